import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.EditPlugin;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.io.VFSManager;
import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.util.Log;

/**
 *
 * The plugin: runs the outside checker program (property Validator.command)
 * on the buffer's file and shows what it says in the Messages window
 *
 */
public class StarValidatorPlugin extends EditPlugin
{
  /** name of the Functions window (dockables.xml) **/
  private static final String FUNCTIONS = "validator.functions";
  /** name of the Messages window (dockables.xml) **/
  private static final String MESSAGES  = "validator.messages";

  /** the Functions window, set by MenuFrame **/
  private MenuFrame fMenuFrame     = null;
  /** the Messages window, set by ErrorWindow **/
  private ErrorWindow fErrorWindow = null;

  /**
   *  get a jEdit property
   *
   * @param  name      property name
   * @param  required  say so on standard error when it is missing
   * @return the value, or null
   */
  public String getProperty(String name, boolean required) {
    String val = jEdit.getProperty(name);
    if (val == null && required) {
      System.err.print("Missing property: ");
      System.err.println(name);
    }
    return val;
  }

  /**
   *  keep the Functions window
   *
   * @param  frame the window
   */
  public void setMenuFrame(MenuFrame frame) {
    fMenuFrame = frame;
  }

  /**
   *  keep the Messages window
   *
   * @param  window the window
   */
  public void setErrorWindow(ErrorWindow window) {
    fErrorWindow = window;
  }

  /**
   *  run the functions checked in the Functions window on the view's buffer
   *
   * @param  view jEdit view
   */
  public void validate(View view) {
    if (!view.getDockableWindowManager().isDockableWindowVisible(FUNCTIONS))
      view.getDockableWindowManager().addDockableWindow(FUNCTIONS);
    int[] sel = fMenuFrame.getSelections();
    if (sel == null) {
      view.getDockableWindowManager().addDockableWindow(MESSAGES);
      fErrorWindow.add("No function is selected");
      return;
    }
    Buffer buffer = view.getBuffer();
    try {
      Process proc = runChecker(view, buffer, sel);
      showOutput(view, proc, true);
      // the checker rewrote the file: show the sorted and renumbered rows
      if (fMenuFrame.getSortFlag() || fMenuFrame.getReindexFlag()) {
        proc.waitFor();
        buffer.reload(view);
      }
    } catch (Exception e) {
      Log.log(Log.ERROR, this, e);
    }
  }

  /**
   *  run one data function on the active buffer; its findings go below the
   *  messages already shown
   *
   * @param  funcNum function number
   */
  public void validateData(int funcNum) {
    View view = jEdit.getActiveView();
    try {
      showOutput(view, runChecker(view, view.getBuffer(), new int[] {funcNum}), false);
    } catch (IOException e) {
      Log.log(Log.ERROR, this, e);
    }
  }

  /**
   *  run the datum count (89) on the active buffer and insert its loop at the caret
   */
  public void insertDatumCount() {
    View view = jEdit.getActiveView();
    try {
      Process proc = runChecker(view, view.getBuffer(), new int[] {89});
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      proc.getInputStream().transferTo(out);
      view.getBuffer().insert(view.getTextArea().getCaretPosition(), out.toString());
      showOutput(view, proc, false);
    } catch (IOException e) {
      Log.log(Log.ERROR, this, e);
    }
  }

  /**
   *  save the buffer if it is dirty, then start the checker on its file
   *
   * @param  view    jEdit view
   * @param  buffer  buffer to check
   * @param  funcs   function numbers
   * @return the checker's process
   */
  private Process runChecker(View view, Buffer buffer, int[] funcs) throws IOException {
    if (buffer.isDirty()) {
      buffer.save(view, null);
      VFSManager.waitForRequests();
    }
    List cmd = new ArrayList();
    String[] tmpCmd = getProperty("Validator.command", true).trim().split("\\s+");
    for (int i = 0; i < tmpCmd.length; i++) cmd.add(tmpCmd[i]);
    cmd.add(buffer.getPath());
    for (int i = 0; i < funcs.length; i++) cmd.add(String.valueOf(funcs[i]));
    return new ProcessBuilder(cmd).start();
  }

  /**
   *  show the checker's findings (standard output) and its other messages
   *  (standard error) in the Messages window; to standard error when that
   *  window can't be had
   *
   * @param  view     jEdit view
   * @param  proc     the checker's process
   * @param  replace  replace the shown text, else add below it
   */
  private void showOutput(View view, Process proc, boolean replace) throws IOException {
    view.getDockableWindowManager().addDockableWindow(MESSAGES);
    if (fErrorWindow == null) {
      new ErrorReader(proc.getInputStream()).start();
      new ErrorReader(proc.getErrorStream()).start();
      return;
    }
    if (replace) fErrorWindow.showMessages(proc.getInputStream());
    else         fErrorWindow.addMessages(proc.getInputStream());
    new MessageReader(proc.getErrorStream(), fErrorWindow.getTextArea(), true).start();
  }
}
