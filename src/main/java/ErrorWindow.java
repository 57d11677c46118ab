import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Utilities;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.EBComponent;
import org.gjt.sp.jedit.EBMessage;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;

/**
 *
 *  This class is used in the plugin to display error messages
 *  from the CIFcheck program. It reads the messages from an
 *  input stream and displays them in a text area.
 *
 *  @see          ErrorReader
 */
public class ErrorWindow extends JPanel implements EBComponent
{
  /** separator between entries in the messages */
  private static final char SEPARATOR = ':';

  /** used for setting buffer/textArea **/
  private View fView = null;

  /** Boolean: true == "floating" window, false== "docked" **/
  private boolean floating = true;

  /** to get at getProperties() **/
  private StarValidatorPlugin plugin = null;

  //////////////////////////////////////////////////////////////////////////////
  // GUI components
  //////////////////////////////////////////////////////////////////////////////

  /** pane containing the message text area, for scrolling **/
  private JScrollPane scrollPane = null;
  /** text area for messages **/
  private JTextArea textArea = null;

  //////////////////////////////////////////////////////////////////////////////
  // Singleton pattern
  //////////////////////////////////////////////////////////////////////////////

  private static ErrorWindow fInstance = null;

  /**
   *  Create the object once; later calls return the existing instance
   *
   * @param  view jEdit view
   * @param  type floating or not
   */
  public static ErrorWindow createWindow(View view, String type) {
    // Later calls return the first instance and ignore their view and type arguments.
    if (fInstance == null) {
      fInstance = new ErrorWindow(view, type);
    }
    return fInstance;
  }

  /**
   *  Create the object for showing error messages
   *  during CIF checking, floating or docked.
   *
   *  @param  view jEdit view
   *  @param  type floating or not
   */
  private ErrorWindow(View view, String type) {
    fView     = view;
    // Any type other than "floating" means docked. A null type throws here.
    floating  = type.equals("floating");
    plugin    = (StarValidatorPlugin) jEdit.getPlugin("StarValidatorPlugin");
    plugin.setErrorWindow(this);// to repaint or have access to the instance

    // text area for the messages
    textArea = new JTextArea();
    textArea.setLineWrap(false);
    textArea.setEditable(false);
    textArea.setSelectionColor(Color.RED);
    textArea.setSelectedTextColor(Color.YELLOW);
    textArea.setSize(300,300);
    textArea.addMouseListener(new MouseAdapter() {
	public void mouseClicked(MouseEvent e) {
	  textAreaMouseClicked(e);}});
    // scroll pane to scroll thru messages
    scrollPane = new JScrollPane();
    scrollPane.setViewportView(textArea);
    // layout of this panel
    this.setLayout( new BorderLayout());
    this.add(scrollPane,BorderLayout.CENTER);

    // A docked window takes its size from the dock; only a floating one asks for 500x300.
    if (floating) this.setPreferredSize(new Dimension( 500,300));
  }

  /**
   *  Get the text area of the ErrorWindow
   *
   *  @return textArea of the error errorWindow
   */
  public JTextArea getTextArea() {
    return this.textArea;
  }

  /**
   *  replace the shown messages with those from the stream
   *
   */
  public void showMessages(InputStream messages) throws IOException {
    // delete old text, start fresh
    clear();
    addMessages(messages);
  }

  /**
   *  append message to message window, instead of complete refresh
   *
   *  @param  messages messages
   */
  public void addMessages(InputStream messages) throws IOException {
    String inLine;
    // This reads on the calling thread until end of stream, then closes the caller's stream. On a
    // read error the stream is left open and the lines read so far stay shown.
    BufferedReader in = new BufferedReader(new InputStreamReader(messages));
    // process lines until the end;  appending newline to each
    while ((inLine = in.readLine()) != null) {
      textArea.append(inLine);
      // readLine() drops the line terminator, so one is added back for each line.
      textArea.append("\n");
    }
    in.close();
  }


  /**
   *  used to write a line to the message window
   *
   *  @param  message messages
   */
  public void add(String message) {

    textArea.append(message);
    textArea.append("\n");
    return;
  }
  /**
   * clear the message window
   */
  public void clear() {
    textArea.setText("");
    textArea.setSelectionStart(0);
    textArea.setSelectionEnd(0);
    return;
  }
  /**
   *  on left click, open buffer @message line for editing
   *
   *  @param  evt click event
   */
  private void textAreaMouseClicked(MouseEvent evt) {
    try {
      // Only the left button jumps. Other clicks leave the selection as it is.
      if (!(evt.getButton() == MouseEvent.BUTTON1)) return;
      // select the clicked message line
      int    pos     = textArea.viewToModel(new Point(evt.getX(),evt.getY()));
      int    begPos  = Utilities.getRowStart(textArea, pos);
      int    endPos  = Utilities.getRowEnd(  textArea, pos);
      String message = textArea.getDocument().getText(begPos,endPos-begPos);
      textArea.setSelectionStart(begPos);
      textArea.setSelectionEnd(endPos);
      // Focus lets the red selection show, marking the clicked message.
      textArea.requestFocus();
      // Messages are expected as text:LINE:text. For example, "name:42:bad value" opens line 42. A
      // line without two colons is only highlighted.
      int begColon = message.indexOf(SEPARATOR);
      if (begColon < 0) return;
      int endColon = message.indexOf(SEPARATOR,begColon+1);
      if (endColon < 0 || endColon - begColon < 1) return;
      // the 2 separators are there, trust message[begColon+1] is a line number
      String ln = message.substring(begColon+1,endColon);
      // The text between the colons is parsed untrimmed, so " 42" or a non-number throws, and the
      // catch below ignores the click.
      int iLine = Integer.parseInt(ln);
      int iPos  = 0;
      // The jump always goes into the first open buffer, whichever buffer is showing.
      Buffer jBuffer = jEdit.getBuffers()[0];  // first buffer; message line numbers start at 1
      // Line numbers past the end clamp to the last line. For example, with 100 lines, 150 goes to
      // the start of line 100.
      if (iLine <= 0)
        iPos = jBuffer.getLineStartOffset( 0);  // top   position
      else if (iLine >= jBuffer.getLineCount() )
        iPos = jBuffer.getLineStartOffset( jBuffer.getLineCount()-1);  // last  position
      else
        iPos = jBuffer.getLineStartOffset( iLine-1);  // line  position
      // need to set the caret at iPos, which is inside the buffer
      fView.setBuffer(jBuffer);
      // The buffer is set first because iPos is an offset within jBuffer.
      fView.getTextArea().moveCaretPosition(iPos);
      fView.getTextArea().requestFocus();
    } catch (Exception e) {
      // ignore it, just don't open it, wrong value or not stuff needed
      return;
    }
    return;
  }
  /*
     *  EBComponent message handler; does nothing
     *
     *  @param  tempMessage message
  */
  public void handleMessage(EBMessage tempMessage) {
  }
}
