/*
 * Shares one report server, started on a free port before all tests and terminated after them. It
 * checks case rows, screenshot files and the folder rules of the web report. Rows from one test
 * can show up in another test's report, so each test picks rows by case name.
 */
package dortanix.jwutils.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reports from this process, screenshots and the web report, on one server */
public class ReportTest {
  static JWTesting jwa;
  static int port;

  @BeforeClass public static void start() throws Exception {
    jwa = JWTesting.createReportServer(0);
    port = jwa.getHttpPort();
  }

  @AfterClass public static void stop() {
    jwa.terminate();
  }

  @Test public void casesShowAttemptsSuccessesAndFails() throws Exception {
    JWTesting.reportAttempt("Passes","easy",60000);
    JWTesting.reportSuccess("Passes");
    JWTesting.reportAttempt("Pending","slow",60000);
    JWTesting.reportAttempt("TimesOut","quick",1000);
    JWTesting.reportFail("TimesOut","broke");
    // Waits for the fail colour, which appears once TimesOut has failed, then reads all three
    // rows.
    String r = Web.waitFor(port,"#FFCCCC",10);
    assertEquals("<b>Passes</b></td><td>easy</td><td align='center'>1</td><td align='center'>1</td><td align='center'>0</td>",Web.row(r,"Passes"));
    // A pending case shows 0 of 1, with a time the pattern limits to 0m 50s–0m 59s or 1m 0s, close
    // to the 60000 ms given.
    assertTrue(Web.row(r,"Pending"),Web.row(r,"Pending").matches(".*slow.*bgcolor='#FFFFDD'>0\\.\\.\\.1\\? \\((0m 5\\ds|1m 0s)\\)</td>"));
    assertTrue(Web.row(r,"TimesOut"),Web.row(r,"TimesOut").endsWith("bgcolor='#FFCCCC'><b style='font-size: 150%'>1</b></td>"));
  }

  @Test public void screenshotsAreServed() throws Exception {
    JFrame frame = new JFrame();
    frame.getContentPane().add(new JButton("Shot"));
    frame.setSize(200,100);
    frame.setVisible(true);
    JWTesting.reportScreenshot("It's shot",frame,true);
    JWTesting.reportScreenshot("Picture",frame.getContentPane(),false);
    String r = Web.waitFor(port,"Picture.png",10);
    assertTrue(Web.row(r,"It's shot").contains("<td align='center'>1</td><td align='center'>1</td><td align='center'>0</td>"));
    assertTrue(Web.row(r,"Picture").contains("<td align='center'>0</td><td align='center'>0</td><td align='center'>0</td>"));
    // The apostrophe becomes '^' in the file name; the request below writes '^' and the space as
    // %5E and %20.
    assertTrue(r.contains("<a href='It^s shot.png'>"));

    String png = Web.get(port,"/It%5Es%20shot.png");
    assertTrue(png.startsWith("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\n"));
    // ISO-8859-1 turns each char back into one byte, so the PNG bytes after the blank line come
    // back exactly.
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(png.substring(png.indexOf("\r\n\r\n")+4).getBytes("ISO-8859-1")));
    int w = frame.getContentPane().getWidth(), h = frame.getContentPane().getHeight();
    // Four extra pixels each way: one pixel of outline on each side, plus two pixels of shadow on
    // the right and bottom.
    assertEquals(w+4,img.getWidth());
    assertEquals(h+4,img.getHeight());
    // Outline round the content, shadow on the last two columns and rows from 2 pixels in
    assertEquals(0xff404040,img.getRGB(0,0));
    assertEquals(0xff404040,img.getRGB(w+1,h+1));
    assertEquals(0,img.getRGB(w+2,1));
    // >>> 24 takes the alpha byte, and any nonzero alpha means shadow was painted there.
    assertTrue(img.getRGB(w+3,2) >>> 24 > 0);
    assertTrue(img.getRGB(2,h+3) >>> 24 > 0);
    assertEquals(0,img.getRGB(1,h+2));
  }

  @Test public void webReportRedirectsAndServesOnlyItsFolder() throws Exception {
    assertTrue(Web.get(port,"/").startsWith("HTTP/1.0 302 Found\r\nLocation: report.html\r\n"));
    assertTrue(Web.get(port,"/report.html?x=1").contains("Terminate</button>"));
    assertTrue(Web.get(port,"/missing.png").startsWith("HTTP/1.0 404"));
    FileOutputStream out = new FileOutputStream(new File("outside.txt"));
    out.close();
    // %2e%2e decodes to "..", so this path leaves the served folder and must get 404.
    assertTrue(Web.get(port,"/%2e%2e/outside.txt").startsWith("HTTP/1.0 404"));
  }
}
