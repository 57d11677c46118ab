import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *
 *  For backup only, when ErrorWindow will not load
 *
 */
public class ErrorReader extends Thread {

  /** the error output stream (errors in star file) **/
  private BufferedReader fIn = null;

  /**
   *  Constructor: create an <code>ErrorReader</code>
   *  ready to read/display data from an <code>InputStream</code>.
   *  After creating this object, call its <code>start</code> method
   *  (inherited from <code>Thread</code>) to execute it.
   */
  public ErrorReader() {
  }

  /**
   *  Constructor: create an <code>ErrorReader</code>
   *  ready to read/display data from an <code>InputStream</code>.
   *  After creating this object, call its <code>start</code> method
   *  (inherited from <code>Thread</code>) to execute it.
   *
   *  @param stream using to initialize the reader
   */
  public ErrorReader(InputStream stream) {
    // Bytes are decoded with the platform default charset.
    fIn = new BufferedReader(new InputStreamReader(stream));
  }
  /**
   *  Configures this object to read from iStream
   *
   *  @param iStream using to initialize the reader
   */
  public void setInputStream(InputStream iStream) {
    // With the no-argument constructor, this must be called before start(), because run() reads
    // from whatever reader is set here.
    fIn = new BufferedReader(new InputStreamReader(iStream));
  }
  /**
   *  Runs this component: handles the reading/display method.
   *  This is called by the <code>Thread.start</code> method:
   *  never invoke this manually.
   */
  public void run () {
    try {
      String inLine;
      // Read lines from the stream and print them
      // to standard error until the stream is exhausted
      // NOTE: this looks in a loop, watching for next line to appear in stream
      //       no way around this for a reader; MUST complete in another thread
      while ((inLine = fIn.readLine()) != null) {
	System.err.println(inLine);
      }
      // The stream is gone; close the stream and exit
      try { fIn.close(); } catch (IOException e) {};
      // This is reached only at end of stream. After a read error the close is skipped and the
      // reader stays set.
      fIn = null;
    } catch(IOException e) {
      // Fatal I/O error: could not read stream.
      System.err.println(e.getMessage());
      // The thread then ends without retrying or closing the stream.
      e.printStackTrace();
    }
  }
}
