/*
 * Serves the files under base over HTTP/1.0 from a daemon thread that takes one connection at a
 * time, answers one request and closes it. handle parses the request line and passes GET and HEAD
 * paths first to processResource, which subclasses override, and then to serve. serve redirects
 * the empty path, answers files or optional directory listings, and otherwise gives 404. Every
 * answer goes through respond by way of the out field, which only the accept thread uses.
 */
package utils.stream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

/** A tiny HTTP/1.0 server of the files in one folder, on a daemon thread of its own; one request a connection */
public class TinyWebServer {
  protected String slashRedirect;
  private File base;
  private boolean listDirs;
  private ServerSocket ssock;
  /** Where the response to the request being handled goes */
  private OutputStream out;

  /** Listens on the port (0: any free port); "" redirects to slashRedirect */
  public TinyWebServer(int port,File base,boolean listDirs,String slashRedirect) throws IOException {
    this.base = base;
    this.listDirs = listDirs;
    this.slashRedirect = slashRedirect;
    ssock = new ServerSocket(port);
    Thread t = new Thread("TinyWebServer") {
      public void run() {
        // The loop ends only when accept throws, as when ssock is closed. A failing request is
        // printed and its socket is still closed, so the next connection can be accepted.
        while (true) {
          Socket s;
          try {
            s = ssock.accept();
          } catch (IOException x) { return; }
          try {
            handle(s);
          } catch (Exception x) { x.printStackTrace(); }
          try {
            s.close();
          } catch (IOException x) { }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  public int getPort() {
    // With port 0 this is the port the system picked.
    return ssock.getLocalPort();
  }

  /** Called first for every GET or HEAD, with the path without its leading '/' and its query, decoded.
      Returns true if it has answered. */
  public boolean processResource(String res,boolean head) throws IOException {
    return false;
  }

  /** Answers the request being handled with a redirect to location */
  protected void respondRedirect(String location,boolean head) throws IOException {
    respond("302 Found","Location: "+location,new byte[0],head);
  }

  private void respond(String status,String header,byte[] body,boolean head) throws IOException {
    // Content-Length is the body's length even for HEAD, so HEAD gets the same headers as GET,
    // just without the body.
    String h = "HTTP/1.0 "+status+"\r\n"+header+"\r\nContent-Length: "+body.length+"\r\n\r\n";
    out.write(h.getBytes("ISO-8859-1"));
    if (!head)
      out.write(body);
  }

  private void handle(Socket s) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),"ISO-8859-1"));
    out = new BufferedOutputStream(s.getOutputStream());
    String req = in.readLine();
    // Reads the headers too, as closing with unread input resets the connection
    for (String l = req; l != null && l.length() > 0; l = in.readLine());
    if (req == null)
      return;
    String[] parts = req.split(" ");
    boolean head = parts[0].equals("HEAD");
    // A blank or one-word line gets 501, and so does any method other than the exact,
    // case-sensitive GET or HEAD.
    if (parts.length < 2 || !(head || parts[0].equals("GET"))) {
      respond("501 Not Implemented","Content-Type: text/plain","Not implemented".getBytes(),false);
    } else {
      String res = parts[1];
      if (res.indexOf('?') >= 0)
        res = res.substring(0,res.indexOf('?'));
      // URLDecoder turns '+' into a space, so '+' is first written as %2B to keep it literal;
      // "/a+b%20c" becomes "a+b c".
      res = URLDecoder.decode(res.replace("+","%2B"),"UTF-8");
      if (res.startsWith("/"))
        res = res.substring(1);
      if (!processResource(res,head))
        serve(res,head);
    }
    out.flush();
  }

  private void serve(String res,boolean head) throws IOException {
    if (res.length() == 0) {
      respondRedirect(slashRedirect,head);
      return;
    }
    File f = new File(base,res);
    // Canonical paths compared with a trailing separator admit only paths strictly below base.
    // "../x" resolves above base, and a sibling folder such as "base2" fails the prefix "base/".
    boolean inside = f.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
    if (inside && f.isFile()) {
      String type = res.endsWith(".html") ? "text/html" : res.endsWith(".png") ? "image/png" : "application/octet-stream";
      respond("200 OK","Content-Type: "+type,Files.readAllBytes(f.toPath()),head);
    } else if (inside && f.isDirectory() && listDirs) {
      String[] names = f.list();
      Arrays.sort(names);
      String dirPath = res.endsWith("/") ? res : res + "/";
      StringBuilder sb = new StringBuilder("<html><body>\n");
      for (int i = 0; i < names.length; i++) {
        // Encodes the whole relative path, then turns '+' back into %20 and %2F back into '/', so
        // "d/My File" becomes "d/My%20File".
        String link = URLEncoder.encode(dirPath + names[i],"UTF-8").replace("+","%20").replace("%2F","/");
        sb.append("<a href='/"+link+"'>"+names[i]+"</a><br>\n");
      }
      respond("200 OK","Content-Type: text/html",sb.append("</body></html>").toString().getBytes("UTF-8"),head);
    } else {
      respond("404 Not Found","Content-Type: text/plain","Not found".getBytes(),head);
    }
  }
}
