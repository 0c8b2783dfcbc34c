/*
 * Runs the JWTesting demo with System.out captured, then checks what it printed and the report it
 * serves on port 5555.
 */
package dortanix.jwutils.swing;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DemoTest {
  @Test public void demoClicksAndReports() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bout,true));
    try {
      JWTesting.main(new String[0]);
    } finally {
      // Restored in finally, so a failing demo does not leave later output captured.
      System.setOut(old);
    }
    assertTrue(bout.toString().contains("Woot!"));
    // Waits for the Make Tea screenshot link before reading the rows.
    String r = Web.waitFor(5555,"Make Tea.png",10);
    assertTrue(Web.row(r,"Make Tea").contains("<td align='center'>1</td><td align='center'>1</td><td align='center'>0</td>"));
    assertTrue(Web.row(r,"Make Coffee").contains("bgcolor='#FFFFDD'"));
    assertTrue(Web.get(5555,"/Make%20Tea.png").startsWith("HTTP/1.0 200 OK"));
  }
}
