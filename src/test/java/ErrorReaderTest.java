import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The backup reader, without jEdit: each line of its stream on its own line of standard error */
public class ErrorReaderTest {

  @Test
  public void printsEachLineOnItsOwnLine() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true));
    try {
      ErrorReader reader = new ErrorReader(new ByteArrayInputStream("a:1: one\nb:2: two\n".getBytes()));
      reader.start();
      reader.join();
    } finally {
      System.setErr(err);
    }
    assertEquals("a:1: one" + System.lineSeparator() + "b:2: two" + System.lineSeparator(), out.toString());
  }
}
