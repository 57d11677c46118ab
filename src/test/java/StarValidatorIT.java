/*
 * Starts a real jEdit on a fresh settings folder that holds the packaged plugin jar, opens a small
 * STAR file, and drives the plugin through its actions and dockable windows the way a user would.
 * The setup and all tests share the static `file` and `view`, so the tests run in name order. `a_`
 * must come first, while the boxes still have their starting state. Most tests begin with
 * `freshFile` so that earlier rewrites or inserts don't leak into them. Swing components are only
 * touched through `edt`, and slow work is awaited by polling with `waitFor`.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.io.VFSManager;
import org.gjt.sp.jedit.jEdit;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts jEdit with the packaged plugin jar in a fresh settings folder and drives the plugin
 * through its windows and actions, as a user does. The checker is stubs/checker, on PATH.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StarValidatorIT {

  /** an unclosed save frame (line 12), a loop with a short row (13), a ? (8), rows out of order */
  static final String STAR = "data_test\nsave_frame_one\n_Item.Name  one\nloop_\n_Atom.Id\n_Atom.Type\n"
      + "30 C\n9 ?\n10 N\nstop_\nsave_\nsave_frame_two\nloop_\n_Bond.Id\n_Bond.Order\n1 single\n2\nstop_\n";

  static Path file;
  static View view;

  @BeforeClass
  public static void startJEdit() throws Exception {
    Path dir = Paths.get("target", "it").toAbsolutePath();
    // Deletes in reverse path order, so each child comes before its parent folder and every
    // directory is already empty when its turn comes.
    if (Files.exists(dir)) try (var walk = Files.walk(dir)) {
      walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }
    Files.createDirectories(dir.resolve("settings/jars"));
    // jEdit loads plugin jars from the `jars` folder of its settings folder, so copying the jar
    // here is what installs the plugin.
    Files.copy(Paths.get("target", "StarValidator.jar"), dir.resolve("settings/jars/StarValidator.jar"));
    file = dir.resolve("test.star");
    Files.writeString(file, STAR);
    // `-noserver` keeps this instance apart from any jEdit already running, and `-norestore` stops
    // it reopening buffers from an earlier session.
    jEdit.main(new String[] {"-settings=" + dir.resolve("settings"), "-noserver", "-nosplash", "-norestore",
        file.toString()});
    // `main` returns before startup has finished, so we wait until a view exists.
    waitFor(() -> jEdit.isStartupDone() && jEdit.getActiveView() != null);
    view = jEdit.getActiveView();
  }

  static void waitFor(Callable<Boolean> done) throws Exception {
    // Polls up to 300 times at 100 ms, about 30 seconds, then checks once more, so a condition
    // that turns true at the last moment still passes.
    for (int i = 0; i < 300 && !done.call(); i++) Thread.sleep(100);
    assertTrue("timed out", done.call());
  }

  /**
   * Runs the job on the event thread and returns its result. The list is a holder, because the
   * lambda can't assign a local variable, and checked exceptions are wrapped because `Runnable`
   * can't throw them.
   */
  static <T> T edt(Callable<T> job) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) return job.call();
    List<T> result = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.add(job.call());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return result.get(0);
  }

  static JComponent dockable(String name) throws Exception {
    return edt(() -> {
      // Adding the window first makes sure it exists before it is looked up.
      view.getDockableWindowManager().addDockableWindow(name);
      return view.getDockableWindowManager().getDockable(name);
    });
  }

  /**
   * Depth-first search. A match that is itself a container is searched too, so nested matches are
   * found.
   */
  static <T extends Component> List<T> all(Container parent, Class<T> cls) {
    List<T> found = new ArrayList<>();
    for (Component c : parent.getComponents()) {
      if (cls.isInstance(c)) found.add(cls.cast(c));
      if (c instanceof Container) found.addAll(all((Container) c, cls));
    }
    return found;
  }

  static <T extends AbstractButton> T button(Class<T> cls, String label) throws Exception {
    for (T b : all(dockable("validator.functions"), cls)) if (b.getText().equals(label)) return b;
    throw new AssertionError("no " + label);
  }

  /** checks just the given function boxes */
  static void check(String... labels) throws Exception {
    edt(() -> {
      // Every box not named is unchecked. With no labels, all boxes end up unchecked, as `d_`
      // needs.
      for (JCheckBox box : all(dockable("validator.functions"), JCheckBox.class))
        box.setSelected(List.of(labels).contains(box.getText()));
      return null;
    });
  }

  static JTextArea messages() throws Exception {
    // Takes the first text area inside the Messages window as its message text.
    return all(dockable("validator.messages"), JTextArea.class).get(0);
  }

  static void action(String name) throws Exception {
    // Invokes the action on the event thread against the test view, the same way a menu would.
    edt(() -> { jEdit.getAction(name).invoke(view); return null; });
  }

  /** the test file back as written, in the buffer too */
  static void freshFile() throws Exception {
    Files.writeString(file, STAR);
    // Reload is asynchronous: wait for the I/O requests, then poll until the buffer holds STAR
    // exactly.
    edt(() -> { view.getBuffer().reload(view); return null; });
    edt(() -> { VFSManager.waitForRequests(); return null; });
    waitFor(() -> edt(() -> view.getBuffer().getText().equals(STAR)));
  }

  static String finding(int line, String text) {
    // Same form as the checker's findings: path, 1-based line, text, newline.
    return file + ":" + line + ": " + text + "\n";
  }

  @Test
  public void a_validateShowsFindingsAtTheirLines() throws Exception {
    freshFile();
    // first of all, with the boxes checked at start (1 and 2): the plugin is not active yet
    action("validator.validate");
    JTextArea text = messages();
    // Only the start is checked, because the summary lines come later from standard error on a
    // separate reader thread.
    assertTrue(text.getText(), text.getText().startsWith(
        finding(12, "save frame frame_two is not closed") + finding(13, "loop of 2 tags holds 3 values")));
    waitFor(() -> text.getText().endsWith("function 1: 1 finding\nfunction 2: 1 finding\n"));
  }

  @Test
  public void b_functionsWindowShowsTabsOfFunctions() throws Exception {
    JTabbedPane tabs = all(dockable("validator.functions"), JTabbedPane.class).get(0);
    assertEquals(2, tabs.getTabCount());
    assertEquals("Checks", tabs.getTitleAt(0));
    assertEquals("Data", tabs.getTitleAt(1));
    // Check boxes are listed with their selected state and plain buttons with their text only.
    assertEquals("[Select All, Deselect All, 1: Save frames true, 2: Loops true, 80: Sort false, 85: Reindex false]",
        labels(tabs, 0));
    assertEquals("[50: Unknown values, 89: Datum count]", labels(tabs, 1));
  }

  static String labels(JTabbedPane tabs, int tab) {
    List<String> labels = new ArrayList<>();
    // Each tab is a scroll pane whose view is the panel of buttons.
    JPanel panel = (JPanel) ((JScrollPane) tabs.getComponentAt(tab)).getViewport().getView();
    for (Component c : panel.getComponents()) {
      AbstractButton b = (AbstractButton) c;
      labels.add(b instanceof JCheckBox ? b.getText() + " " + b.isSelected() : b.getText());
    }
    return labels.toString();
  }

  @Test
  public void c_selectAllButtonsAndActions() throws Exception {
    check("1: Save frames");
    edt(() -> { button(JButton.class, "Select All").doClick(); return null; });
    for (JCheckBox box : all(dockable("validator.functions"), JCheckBox.class)) assertTrue(box.isSelected());
    edt(() -> { button(JButton.class, "Deselect All").doClick(); return null; });
    for (JCheckBox box : all(dockable("validator.functions"), JCheckBox.class)) assertFalse(box.isSelected());
    action("validator.select-all");
    for (JCheckBox box : all(dockable("validator.functions"), JCheckBox.class)) assertTrue(box.isSelected());
    action("validator.unselect-all");
    for (JCheckBox box : all(dockable("validator.functions"), JCheckBox.class)) assertFalse(box.isSelected());
  }

  @Test
  public void d_validateWithNoBoxRunsNothing() throws Exception {
    freshFile();
    check();
    // This inserts 9 characters and makes the buffer dirty. With no box checked, `validate`
    // returns before the save step of `runChecker`.
    edt(() -> { view.getBuffer().insert(0, "# edited\n"); return null; });
    action("validator.validate");
    assertTrue(messages().getText().endsWith("No function is selected\n"));
    // not saved, so the checker did not run
    assertTrue(edt(() -> view.getBuffer().isDirty()));
    // Removes the 9 inserted characters and saves, which restores the file on disk.
    edt(() -> { view.getBuffer().remove(0, 9); view.getBuffer().save(view, null); VFSManager.waitForRequests(); return null; });
  }

  @Test
  public void e_validateSortsAndReindexesTheRows() throws Exception {
    freshFile();
    check("80: Sort", "85: Reindex");
    action("validator.validate");
    edt(() -> { VFSManager.waitForRequests(); return null; });
    // Rows are sorted by Id and then renumbered: 9, 10, 30 become 1, 2, 3, so "9 ?" becomes "1 ?",
    // "10 N" becomes "2 N" and "30 C" becomes "3 C".
    String sorted = STAR.replace("30 C\n9 ?\n10 N\n", "1 ?\n2 N\n3 C\n");
    // The buffer is reloaded only after the checker exits, so poll for the rewritten text.
    waitFor(() -> edt(() -> view.getBuffer().getText().equals(sorted)));
  }

  @Test
  public void f_unknownValuesButtonAddsBelow() throws Exception {
    freshFile();
    check("1: Save frames");
    action("validator.validate");
    // The Data button runs `validateData`, which adds below the shown text, so the line-12 finding
    // stays first and the line-8 finding follows it.
    edt(() -> { button(JButton.class, "50: Unknown values").doClick(); return null; });
    String text = messages().getText();
    assertTrue(text, text.startsWith(finding(12, "save frame frame_two is not closed")));
    assertTrue(text, text.contains(finding(8, "unknown value for _Atom.Type")));
    assertTrue(text, text.indexOf(":8:") > text.indexOf(":12:"));
  }

  @Test
  public void g_datumCountButtonInsertsAtCaret() throws Exception {
    freshFile();
    int caret = edt(() -> view.getBuffer().getLineStartOffset(10));
    edt(() -> { view.getTextArea().setCaretPosition(caret); return null; });
    edt(() -> { button(JButton.class, "89: Datum count").doClick(); return null; });
    // The counts match the rows: three Atom rows and two Bond rows.
    String loop = "loop_\n   _Datum.Type\n   _Datum.Count\n   Atom 3\n   Bond 2\nstop_\n";
    assertEquals(STAR.substring(0, caret) + loop + STAR.substring(caret), edt(() -> view.getBuffer().getText()));
    // Takes the loop back out and saves, so the file on disk is the original again.
    edt(() -> { view.getBuffer().remove(caret, loop.length()); view.getBuffer().save(view, null); VFSManager.waitForRequests(); return null; });
  }

  @Test
  public void h_clickOnFindingMovesCaretToItsLine() throws Exception {
    freshFile();
    check("2: Loops");
    action("validator.validate");
    JTextArea text = messages();
    edt(() -> { view.getTextArea().setCaretPosition(0); return null; });
    edt(() -> {
      // Finds the on-screen box of the ":13:" text and clicks one pixel inside it.
      Rectangle at = text.modelToView(text.getText().indexOf(":13:"));
      text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
          InputEvent.BUTTON1_DOWN_MASK, at.x + 1, at.y + 1, 1, false, MouseEvent.BUTTON1));
      return null;
    });
    assertEquals(12, (int) edt(() -> view.getTextArea().getCaretLine()));
  }
}
