import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JTextArea;

/**
 *
 *  This class is used in StarValidator to display messages
 *  from the CIFcheck program. It reads a message stream and
 *  appends the lines to a text area.
 *
 */
public class MessageReader extends Thread {

  /** the message output stream (messages from _other_ parts of flow) **/
  private BufferedReader fIn = null;

  /**
   *  the text area that displays the message (in a frame); append to this
   */
  private JTextArea fWin = null;

  /** to append or not to append messages (if not, set("")) */
  boolean fAppend = false;

  /**
   *  Constructor: create a <code>MessageReader</code>
   *  ready to read/display data from an <code>InputStream</code>.
   *  After creating this object, call its <code>start</code> method
   *  (inherited from <code>Thread</code>) to execute it.
   *
   *
   *  @param iStream reader
   *  @param textA where messages (as text) are displayed
   *  @param doAppend Append messages, don't combine messages.
   */
  public MessageReader(InputStream iStream, JTextArea textA, boolean doAppend) {
    // Bytes are decoded with the platform default charset. Nothing is read until run() starts.
    fIn       = new BufferedReader(new InputStreamReader(iStream));
    fWin      = textA;
    fAppend   = doAppend;
  }

  /**
   *  Runs this component: handles the reading/display method.
   *  This is called by the <code>Thread.start</code> method:
   *  never invoke this manually.
   */
  public void run () {
    try {
      // The text is cleared on this reader thread before the first line, so with doAppend false
      // each run replaces the earlier text.
      if (!fAppend) fWin.setText("");
      String inLine;
      // Read lines from the stream and display them
      // in the text area until the stream is exhausted
      // NOTE: this looks in a loop, watching for next line to appear in stream
      //       no way around this for a reader; MUST complete in another thread
      while ((inLine = fIn.readLine()) != null) {
	// Each line gets its own newline, because readLine() strips the line terminator.
	fWin.append(inLine);
	fWin.append("\n");
      }
      // The stream is gone; close the stream and exit
      try { fIn.close(); } catch (IOException e) {};
      // The reader is closed only at end of stream. After an I/O error it stays open.
      fIn = null;
    } catch(IOException e) {
      // Fatal I/O error: could not read stream.
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
    return;
  }
}
