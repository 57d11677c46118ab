import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import org.gjt.sp.jedit.jEdit;

/**
 *
 * To work with validation functions
 *
 */
public class FunctionList {

  private static final boolean DEBUG = false;

  /** class function, subset of ALL validation, used for local purposes **/
  class Function {
    /** function type or category of function ("simple brief", etc) */
    public String  fCat   = null;
    /** Name of the function */
    public String  fName  = null;
    /** function number, used by jCIFcheck */
    public int     fNum   =   -1;
    /** Description of the function */
    public String  fDescr = null;
    /** is this a data type function (T/F) */
    public boolean fData  = false;
    /** is this function currently selected (T/F) */
    public boolean fSel   = false;

    /** Constructor */
    public Function() {
    }

    /**
     * get the function as a string to display in GUI
     *
     * @return String
     */
    public String getLabel() {
      // The number must come first, followed by a colon, because MenuFrame parses it back from the
      // label. For example, number 12 and name "abc" give "12: abc".
      StringBuffer sBuf = new StringBuffer();
      sBuf.append(fNum);
      sBuf.append(": ");
      sBuf.append(fName);
      return sBuf.toString();
    }
  }

  /** list of validation functions **/
  private List fList = null;

  /**
   *  Constructor: get the list of functions from the property file
   */
  public FunctionList() {
    String val;
    StringTokenizer tok;
    StarValidatorPlugin plugin =  (StarValidatorPlugin) jEdit.getPlugin("StarValidatorPlugin");
    // get the number of functions
    String maxCnt = plugin.getProperty("Validator.func.count",true);
    // Without a count property the list stays null and no function is loaded.
    if (maxCnt == null) return;

    // A non-numeric count throws NumberFormatException out of the constructor.
    int max = Integer.parseInt(maxCnt);
    StringBuffer sBuf = new StringBuffer();
    Function tmpFunc = null;
    fList = new ArrayList();

    for (int i = 0; i < max; i++) {
      sBuf.setLength(0);
      sBuf.append("Validator.func.name");
      sBuf.append(i);
      val = plugin.getProperty(sBuf.toString(),false);
      // Missing indices are skipped, so fNum is the property index and not the list position. With
      // count 5 and name2 absent, the list holds 0, 1, 3 and 4.
      if (val == null) continue;
      tmpFunc = new Function();
      tmpFunc.fName =  val;
      tmpFunc.fNum  =  i;
      //
      sBuf.setLength(0);
      sBuf.append("Validator.func.category");
      sBuf.append(i);
      val = plugin.getProperty(sBuf.toString(),false);
      tmpFunc.fCat = val;
      //
      sBuf.setLength(0);
      sBuf.append("Validator.func.description");
      sBuf.append(i);
      val = plugin.getProperty(sBuf.toString(),false);
      tmpFunc.fDescr = val;
      //
      sBuf.setLength(0);
      sBuf.append("Validator.func.data");
      sBuf.append(i);
      val = plugin.getProperty(sBuf.toString(),false);
      // Only a value that starts with Y or y after trimming marks a data function.
      if (val != null && val.trim().toUpperCase().startsWith("Y")){
	tmpFunc.fData = true;
      }


      // got something
      fList.add(tmpFunc);
    }
    //
    tmpFunc = null;
    sBuf    = null;

    // use the selected functions included in the 'functions' list from above
    val = plugin.getProperty("Validator.functions",false);
    if (val == null) return;
    // Numbers are separated by whitespace. Unknown numbers select nothing, and repeats do no harm.
    tok = new StringTokenizer(val);
    // run through the StringTokenizer; index selected functions
    while (tok.hasMoreTokens()) {
      val = tok.nextToken();
      try  {
	int intVal = Integer.parseInt(val);
	for (int i = 0 ; i < fList.size(); i++)
	  if (((Function)fList.get(i)).fNum == intVal) ((Function)fList.get(i)).fSel = true;
      } catch (NumberFormatException e) {
	System.err.print("Not a number: ");
	System.err.print(val);
	System.err.print(" -- parsing ");
	System.err.println("Validator.functions");
      }
    }
    tok = null;
  }

  /**
   *  clear the list, get smaller. Well, get empty anyway
   */
  public void clear() {
    fList.clear();
  }

  /**
   *  return function from list
   *
   * @param  i  list item number
   * @return Function
   */
  public Function get(int i) {
      return (Function) fList.get(i);
  }

  /**
   *  return all functions from list with a cate=given param
   *
   * @param  cat  category to get
   * @return array of Function
   */
  public Function[] get(String cat) {
    Function tmpFunc = null;
    List returnList = new ArrayList();
    for (int i = 0 ; i < fList.size() ; i++) {
      tmpFunc = (Function) fList.get(i);
      if (Objects.equals(tmpFunc.fCat,cat)) returnList.add(tmpFunc);
    }
    // Returns null, not an empty array, when no function has this category.
    if (returnList.size() < 1) return null;

    Function[] lists = new Function[returnList.size()];
    for (int i = 0 ; i < returnList.size(); i++) {
      lists[i]= (Function) returnList.get(i);
    }
    returnList = null;
    return lists;
  }

  /**
   * get the function categories ---------
   *
   * @return String[]
   */
  public String[] getCategories() {
    List cats = new ArrayList();
    Function tmpFunc = null;
    boolean found = false;

    for (int i = 0 ; i < fList.size(); i++) {
      tmpFunc = (Function) fList.get(i);
      found   = false;
      for (int j = 0 ; j < cats.size(); j++) {
	if (Objects.equals(tmpFunc.fCat,cats.get(j))) { found = true; break; }
      }
      // Categories keep first-seen order, which becomes the tab order in MenuFrame.
      if (!found) cats.add(tmpFunc.fCat);
    }
    // nothing ==> don't care
    if (cats.size() < 1) {
      tmpFunc = null;
      cats    = null;
      return null;
    }
    // got something, copy the categories into an array
    String[] catReturn = new String[cats.size()];
    for (int i = 0 ; i < cats.size(); i++) catReturn[i] = (String) cats.get(i);

    cats    = null;
    tmpFunc = null;

    // return
    return catReturn;
  }
}
