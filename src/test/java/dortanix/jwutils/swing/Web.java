/*
 * Plain-socket HTTP helpers for the tests. get sends one request and reads until the server
 * closes, waitFor polls report.html through get, and row cuts one case's row out of a report.
 */
package dortanix.jwutils.swing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/** The tests' HTTP client and report readers */
class Web {
  /** The whole response to GET path, its bytes as ISO-8859-1 characters */
  static String get(int port,String path) throws IOException {
    Socket s = new Socket("localhost",port);
    // No headers are sent; HTTP/1.0 lets the server close after one response, which ends readAll.
    s.getOutputStream().write(("GET "+path+" HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
    String r = readAll(s.getInputStream());
    s.close();
    return r;
  }

  /** All that the stream gives until its end, its bytes as ISO-8859-1 characters */
  static String readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; )
      bout.write(buf,0,n);
    // ISO-8859-1 maps every byte to one char, so binary bodies survive and can be turned back into
    // bytes.
    return bout.toString("ISO-8859-1");
  }

  /** Polls report.html until it contains text, for up to secs seconds */
  static String waitFor(int port,String text,int secs) throws Exception {
    long end = System.currentTimeMillis() + secs*1000L;
    String r = get(port,"/report.html");
    while (!r.contains(text)) {
      // The deadline is checked only after a miss, so at least one fetch happens even with secs 0.
      if (System.currentTimeMillis() > end)
        throw new AssertionError("No '"+text+"' in the report:\n"+r);
      Thread.sleep(200);
      r = get(port,"/report.html");
    }
    return r;
  }

  /** The case's row of the report, on one line */
  static String row(String report,String name) {
    String r = report.replace("\n","");
    // The closing </b> keeps "Make Tea" from matching a longer name that starts with it.
    int i = r.indexOf("<b>"+name+"</b>");
    return r.substring(i,r.indexOf("</tr>",i));
  }
}
