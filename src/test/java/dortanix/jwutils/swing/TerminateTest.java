/*
 * Checks that a /terminate request ends the report. It redirects to report.html, the page then
 * shows (Ended) without its Terminate button, and the report socket stops taking connections.
 */
package dortanix.jwutils.swing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

public class TerminateTest {
  @Test public void terminateButtonEndsTheReport() throws Exception {
    JWTesting jwa = JWTesting.createReportServer(0);
    int port = jwa.getHttpPort();
    JWTesting.reportAttempt("Case","",60000);
    // Waits until the case is in the report before terminating.
    Web.waitFor(port,"Case",10);
    assertTrue(Web.get(port,"/terminate").startsWith("HTTP/1.0 302 Found\r\nLocation: report.html\r\n"));
    String r = Web.get(port,"/report.html");
    assertTrue(r.contains(" (Ended)</h1>"));
    assertFalse(r.contains("Terminate"));
    Properties props = new Properties();
    jwa.prepareTestInstance(props);
    try {
      // Uses the port from the properties that prepareTestInstance fills, the same port a test
      // instance would connect to.
      new Socket("localhost",Integer.parseInt(props.getProperty(JWTesting.JWA_REPORT_PORT))).close();
      fail("The report socket still takes connections");
    } catch (ConnectException x) { }
  }
}
