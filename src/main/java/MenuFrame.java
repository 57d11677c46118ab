import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.gjt.sp.jedit.EBComponent;
import org.gjt.sp.jedit.EBMessage;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;

/**
 *
 * Frame to create the menu for iCIFcheck
 *
 */
public class MenuFrame extends JPanel implements EBComponent
{
  private static final boolean DEBUG = false;

  /** jEdit view **/
  private View fView                 = null;
  /** Boolean: true = "floating" window, false = "docked" **/
  private boolean floating          = true;

  /** reference to the validator plugin **/
  private StarValidatorPlugin plugin = null;

  /** buffer for string manipulations **/
  private StringBuffer fBuf = null;

  /** pop up frame as a context menu **/
  private JPopupMenu fPopup      = null;


  private static MenuFrame fInstance = null;

  /**
   *  Create the object: this is exposed so createFrame can do a
   *  a create a frame with no parameters: just returns fInstance
   *
   * @param  view
   * @param  position
   */
  public static MenuFrame createFrame(View view, String position) {
    // Later calls return the first frame; their view and position are ignored.
    if (fInstance == null) {
      fInstance = new MenuFrame(view, position);
    }
    return fInstance;
  }

  /**
   *  Private constructor: lays out a Panel into an internal frame
   *
   * @param view  JEdit view object
   * @param position either floating or docked
   */
  private MenuFrame(View view, String position) {
    this.fView     = view;

    this.floating  = position.equals("floating");
    this.plugin    = (StarValidatorPlugin) jEdit.getPlugin("StarValidatorPlugin");
    // This must run before createMenus(), which adds tabs to jTabbedPane1.
    this.initComponents();
    this.fBuf   = new StringBuffer();
    // Built before the plugin is given this frame, so the plugin's selection queries see every
    // tab.
    createMenus();
    // for setting buffer, star status
    this.plugin.setMenuFrame(this);
  }

  /**
   *  Create the menu display.
   */
  private void createMenus() {
    FunctionList functionList = new FunctionList();
    // used to scroll for the categories of FunctionList selected
    FunctionList.Function[] tmpFuncList = null;
    JPanel  tmpPanel   = null;
    JScrollPane tmpSPane   = null;
    JButton tmpButton  = null;
    JCheckBox tmpCBox  = null;
    boolean allDataFlag = false;

    // iterate over the number of entries
    String[] cates = functionList.getCategories();
    // Each category gets one tab: a JScrollPane around a JPanel. getSelections, getSortFlag,
    // getReindexFlag and setStateAll rely on that nesting.
    for (int i = 0; i < cates.length; i++) {
      tmpPanel        = new JPanel();
      tmpPanel.setLayout( new BoxLayout(tmpPanel,BoxLayout.Y_AXIS) );
      tmpPanel.setName(cates[i]);
      tmpFuncList = functionList.get(cates[i]);

      // only offer Select/Deselect All if the category has checkboxes
      allDataFlag = true;   for (int ii = 0 ; ii < tmpFuncList.length; ii++)  if (!tmpFuncList[ii].fData) { allDataFlag = false; break; }
      // The buttons appear when at least one function here is not a data function. A tab holding
      // only data buttons gets none.
      if (!allDataFlag) {
	//"Select All" button first
	tmpButton = new JButton("Select All");
	tmpButton.addActionListener(  new ActionListener() {public void actionPerformed(ActionEvent e) { selectAllButtonPressed(e,true);}});
	tmpButton.setMnemonic(KeyEvent.VK_A);
	tmpPanel.add(tmpButton);
	// "Deselect All" button second
	tmpButton = new JButton("Deselect All");
	tmpButton.addActionListener(  new ActionListener() {public void actionPerformed(ActionEvent e) { selectAllButtonPressed(e,false);}});
	tmpButton.setMnemonic(KeyEvent.VK_D);
	tmpPanel.add(tmpButton);
      }
      // third, the functions themselves; either DATA (JButton) or CIF (JCheckBox)
      for (int ii = 0 ; ii < tmpFuncList.length; ii++) {
        // Data functions run as soon as they are clicked and never count in getSelections(); only
        // checkboxes are selections.
        if (tmpFuncList[ii].fData) {
          // data functions are separate, use button
          tmpButton = new JButton(tmpFuncList[ii].getLabel());
          tmpButton.setToolTipText(tmpFuncList[ii].fDescr);
          tmpButton.addActionListener(  new ActionListener() {public void actionPerformed(ActionEvent e) {  dataFuncButtonPressed(e);}});
	  tmpPanel.add(tmpButton);
        } else {
          // otherwise, use checkbox
          tmpCBox   = new JCheckBox(tmpFuncList[ii].getLabel());
          // The initial state comes from the Validator.functions property.
          if (tmpFuncList[ii].fSel) tmpCBox.setSelected(true);
          tmpCBox.setToolTipText(tmpFuncList[ii].fDescr);
	  tmpCBox.addItemListener( new ItemListener() { public void itemStateChanged(ItemEvent e) { checkBoxStateChanged(e);  } } );
	  tmpPanel.add(tmpCBox);
        }
      }
      // finally, add the panel and pane to the tabbedPane
      tmpSPane = new JScrollPane();
      tmpSPane.setViewportView(tmpPanel);
      jTabbedPane1.addTab(cates[i],tmpSPane);
    }

    // deref what I can, trying.
    cates         = null;
    tmpPanel      = null;
    tmpFuncList   = null;
    tmpSPane      = null;
    tmpButton     = null;
    tmpCBox       = null;
    // The widgets keep only label and description strings, so the list can be emptied.
    functionList.clear();
    functionList  = null;
  }

  /**
   *   Select or deselect all checkboxes of the button's panel
   *
   * @param  e           Event whose source is the JButton pressed
   * @param  select_all flag to select vs deselect all
   */
  private void selectAllButtonPressed(ActionEvent e, boolean select_all) {
    // This works because the button is a direct child of the category panel, next to its
    // checkboxes. Other tabs are untouched.
    JPanel  tmpPanel   = (JPanel) ((JButton) e.getSource()).getParent();
    for (int i = 0; i < tmpPanel.getComponents().length; i++) {
      if (tmpPanel.getComponent(i) instanceof JCheckBox) {
        ((JCheckBox) tmpPanel.getComponent(i)).setSelected(select_all);
      }
    }
  }

  /**
   *   user pressed a JButton for a stand alone data-check function
   *
   *   This is a different sort of called fucntion than the others, so it is here
   *   instead of in the plugin.  The index is extracted and sent to the plugin
   *   with instruction to validate func #  # only
   *
   * @param  e           Event whose source is the JButton pressed
   */
  private void dataFuncButtonPressed(ActionEvent e) {
    String tmpLabel   = ((JButton) e.getSource()).getText();
    //
    int funcNum = Integer.parseInt(tmpLabel.substring(0, tmpLabel.indexOf(':')).trim());
    // Function 89 goes to insertDatumCount() instead of validateData().
    if (funcNum == 89) {  /* not in check list, so report when button pressed */
      plugin.insertDatumCount();
    } else {              /* all is well, pass the buck */
      plugin.validateData(funcNum);
    }
  }

  /**
   *   user checked a check box for a function
   *
   * @param  e           Event whose source is the JCheckBox being changed
   */
  private void checkBoxStateChanged(ItemEvent e) {
    // no action on state change
  }

  /**
   *  EBComponent message handler; does nothing
   *
   * @param  tempMessage message
   */
  public void handleMessage(EBMessage tempMessage) {
  }

  /**
   *  list of selected entries
   *
   * @return int array of selected validation numbers (per dic)
   */
  public int[] getSelections() {
    JPanel  tmpPanel   = null;
    JCheckBox tmpCBox  = null;
    List selList = new ArrayList();
    // Each tab is the JScrollPane built in createMenus, and its view is the category panel.
    for (int i = 0 ; i < jTabbedPane1.getTabCount(); i++) {
      // scroll pane first
      tmpPanel = (JPanel) ((JScrollPane) jTabbedPane1.getComponent(i)).getViewport().getView();
      // pane has series of buttons of data and groups of checkbox; go after chkbox
      for (int ii = 0 ; ii < tmpPanel.getComponents().length; ii++) {
        if (tmpPanel.getComponent(ii) instanceof JCheckBox) {
          tmpCBox = (JCheckBox) tmpPanel.getComponent(ii);
          if (tmpCBox.isSelected()) {
            String tmp = tmpCBox.getText() ;
            // Keeps the text before the first colon, which is the function number. For example,
            // "7: abc" gives "7".
            selList.add(tmp.substring(0,tmp.indexOf(':')).trim());  // index is datadic's
          }
        }
      }
    }
    tmpPanel  = null;
    tmpCBox   = null;
    //
    int[] selNum = null;
    // Returns null, not an empty array, when no box is checked. The order follows the tabs, then
    // position within each tab.
    if (selList.size() > 0) {
      selNum = new int[selList.size()];
      for (int i = 0 ; i < selNum.length; i++)
        selNum[i] = Integer.parseInt((String)selList.get(i));
    }
    selList.clear();
    selList = null;
    return selNum;
  }

  /**
   *  is the sort function (80) turned on?
   *
   * @return flag
   */
  public boolean getSortFlag() {
    JPanel  tmpPanel   = null;
    JCheckBox tmpCBox  = null;
    for (int i = 0 ; i < jTabbedPane1.getTabCount(); i++) {
      // scroll pane first
      tmpPanel = (JPanel) ((JScrollPane) jTabbedPane1.getComponent(i)).getViewport().getView();
      // pane has series of buttons of data and groups of checkbox; go after chkbox
      for (int ii = 0 ; ii < tmpPanel.getComponents().length; ii++) {
        if (tmpPanel.getComponent(ii) instanceof JCheckBox) {
          tmpCBox = (JCheckBox) tmpPanel.getComponent(ii);
          if (tmpCBox.isSelected()) {
            String tmp = tmpCBox.getText() ;
            String indx = tmp.substring(0, tmp.indexOf(':'));
            // Parsed untrimmed, unlike getSelections(). Labels from getLabel() put no space before
            // the colon.
            if (Integer.parseInt(indx) == 80) return true;
          }
        }
      }
    }
    return false;
  }

  /**
   *  is the reindex function (85) turned on?
   *
   * @return flag
   */
  public boolean getReindexFlag() {
    JPanel  tmpPanel   = null;
    JCheckBox tmpCBox  = null;
    for (int i = 0 ; i < jTabbedPane1.getTabCount(); i++) {
      // scroll pane first
      tmpPanel = (JPanel) ((JScrollPane) jTabbedPane1.getComponent(i)).getViewport().getView();
      // pane has series of buttons of data and groups of checkbox; go after chkbox
      for (int ii = 0 ; ii < tmpPanel.getComponents().length; ii++) {
        if (tmpPanel.getComponent(ii) instanceof JCheckBox) {
          tmpCBox = (JCheckBox) tmpPanel.getComponent(ii);
          if (tmpCBox.isSelected()) {
            String tmp  = tmpCBox.getText() ;
            String indx = tmp.substring(0, tmp.indexOf(':'));
            // The same scan as getSortFlag(), but looking for function 85.
            if (Integer.parseInt(indx) == 85) return true;
          }
        }
      }
    }
    return false;
  }

  /**
   *  Set all checkboxes to the given state
   *
   * @param  state      flag
   */
  public void setStateAll(boolean state) {
    // Data-function buttons are skipped; only checkboxes change state.
    JPanel  tmpPanel   = null;
    for (int i = 0 ; i < jTabbedPane1.getTabCount(); i++) {
      // scroll pane first
      tmpPanel = (JPanel) ((JScrollPane) jTabbedPane1.getComponent(i)).getViewport().getView();
      // pane has series of buttons of data and groups of checkbox; go after chkbox
      for (int ii = 0 ; ii < tmpPanel.getComponents().length; ii++)
        if (tmpPanel.getComponent(ii) instanceof JCheckBox)
          ((JCheckBox) tmpPanel.getComponent(ii)).setSelected(state);
    }
  }

  /**
   *  Set all selections true
   */
  public void selectAll() {
    setStateAll(true);
    return;
  }

  /**
   *  Set all selections false
   */
  public void unselectAll() {
    setStateAll(false);
    return;
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    jTabbedPane1 = new javax.swing.JTabbedPane();

    this.setLayout( new java.awt.BorderLayout());
    this.add(jTabbedPane1,  java.awt.BorderLayout.CENTER);
  }//GEN-END:initComponents

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JTabbedPane jTabbedPane1;
  // End of variables declaration//GEN-END:variables
}
