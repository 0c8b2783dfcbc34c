/*
 * Checks that the report ends by itself once all cases have succeeded and no more are expected.
 */
package dortanix.jwutils.swing;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AutoTerminateTest {
  @Test public void endsTwoMinutesAfterAllCasesSucceed() throws Exception {
    JWTesting jwa = JWTesting.createReportServer(0);
    int port = jwa.getHttpPort();
    JWTesting.reportAttempt("Done","",1000);
    JWTesting.reportSuccess("Done");
    jwa.noMoreTestcases();
    // Not ended after 110 s, but ended within the next 20 s, so the end falls near two minutes.
    Thread.sleep(110000);
    assertFalse(Web.get(port,"/report.html").contains("(Ended)"));
    Web.waitFor(port,"(Ended)",20);
  }
}
