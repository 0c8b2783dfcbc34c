/*
 * Test instances connect back over a local socket and send typed frames (attempt, success, fail,
 * screenshot), which a server-side instance folds into one entry per test name. A background
 * thread rewrites an HTML report from those entries every half second, and an optional small web
 * server serves that report and a terminate link. Static client methods share one lazily opened
 * socket whose port they read from launch properties, so the server must be created and the port
 * published before instances report. After noMoreTestcases, a report that stays all-green with an
 * unchanged attempt total for two minutes ends itself.
 */
package dortanix.jwutils.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import dortanix.updater.JWLaunchProperties;

import utils.files.AtomicFileOutputStream;
import utils.files.FileUtil;
import utils.progtools.BatchingTimedThreadLock;
import utils.stream.TinyWebServer;
import utils.swing.borders.SimpleShadowBorder;
import utils.swing.browser.Browser;

/**
 * Collects test case reports from test instances over a socket and writes them to an HTML report.
 */
 
public class JWTesting {
  /**
   * Key under which the report socket's port is published; loadSock reads it to connect and
   * amTesting checks that it is non-empty.
   */
  public static String JWA_REPORT_PORT = "JWAutomation.ReportPort";

  /**
   * Type codes written as the first int of every frame. Layouts: attempt is type, name, details,
   * timeout int; success is type, name; fail is type, name, details; screen is type, name, byte
   * length, PNG bytes. The writers below and SockThread must agree on these.
   */
  private static int JWA_MSG_ATTEMPT = 1;
  private static int JWA_MSG_SUCCESS = 2;  
  private static int JWA_MSG_FAIL = 3;  
  private static int JWA_MSG_SCREEN = 4;    
  
  private BatchingTimedThreadLock btlock = new BatchingTimedThreadLock(2000);
  private ServerSocket ssock;
  private JWAServer tws;

  /**
   * Guards the map and every Entry field that socket threads change.
   */
  private Object LOCK = new Object();

  /**
   * Keyed by test name, holding one Entry per name.
   */
  private HashMap map = new HashMap();

  /**
   * Timestamp in the output folder name, to millisecond resolution, so each run writes to a new
   * folder.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
  private File dir;
  private File report;
    
  /** Entry for recording success / fail */
  private class Entry {
    String name;
    String details = "";
    /**
     * Latest fail deadline over all attempts; until it passes, unmatched attempts show as pending
     * rather than failed.
     */
    long allTimeoutAt;
    long attempts;
    long successes;
    /**
     * Counts explicit fail frames and is shown only in the pending cell; the red count is always
     * attempts minus successes.
     */
    long reportedFails;
    /**
     * Latest PNG bytes; each screenshot frame replaces the previous one.
     */
    byte[] screen;
  }
  
  /**
   * Looks up or creates under LOCK, so two threads seeing a new name at once still share one
   * Entry.
   */
  private Entry getEntry(String name) {
    synchronized(LOCK) {
      Entry existing = (Entry)map.get(name);
      if (existing == null) {
        existing = new Entry();
        existing.name = name;
        map.put(name,existing);
      }
      return existing;
    }
  }

  /**
   * Serves the report folder and handles the "terminate" resource that the report's button
   * requests.
   */
  class JWAServer extends TinyWebServer {
    public JWAServer(int port,File base,boolean listDirs,String slashRedirect) throws IOException {
      super(port,base,listDirs,slashRedirect);
    }
    /**
     * Returns true only for the resource it handled itself.
     */
    public boolean processResource(String res,boolean head) throws IOException{          
      if (res.equals("terminate")) {
        System.out.println("[JWAutomation] Terminating report");
        // terminate joins the update thread and then rewrites the report, so this request waits
        // until the "Ended" version is on disk before redirecting.
        JWTesting.this.terminate();
        respondRedirect(slashRedirect,head);
        return true;
      }
      return false;
    }
  }
  
  /** Overall flag to terminate the GUI and force updating */
  private volatile boolean finished = false;
  /** Absolute system time where UI will finish, is extended if more info comes in after detecting eot */
  private long finishAt = 0;
  /** Number of testcases that will have been run at 'finishAt' version of report */
  private long finishCases = 0;
  /** True if noMoreTestcases() is called */
  private boolean noMoreCases = false;
  
  /** Orders entries by name */
  class EntryComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Entry e1 = (Entry) o1;
      Entry e2 = (Entry) o2;
      return e1.name.compareTo(e2.name);
    }
  }
  
  /** Lock to prevent multiple threads writing the report at the same time */
  private Object write_LOCK = new Object();

  /**
   * Copies the entries under LOCK and then writes outside it, so socket threads can keep recording
   * during file output. write_LOCK serializes the update thread, terminate and the web request.
   * After writing, it runs the auto-finish check.
   */
  private void updateReport() {
    Object [] entries;
    synchronized(LOCK) {
      entries = map.values().toArray();
    }
    // Ensures only one write at a time
    synchronized(write_LOCK) {
      PrintStream pout = null;
      try {
        long totalCases = 0;
        boolean completeSuccess = false;
        // PrintStream does not throw IOException from print calls, so write errors do not reach
        // the catch below.
        pout = new PrintStream(new BufferedOutputStream(new AtomicFileOutputStream(report)));

        pout.println("<html>");
        pout.println("<body style='font-family: sans-serif'>");
        // Once finished, the header loses its terminate button.
        if (finished) {
          pout.println("<h1>"+dir.getName()+" (Ended)</h1>");
        } else {
          pout.print("<h1>"+dir.getName() + "  ");

          // Button that requests the 'terminate' URL
          pout.println("<button formmethod='get' onclick='window.location=\"/terminate\"'>Terminate</button>");
          pout.println("</h1>");
        }
        
        // Sorting by name keeps row order stable between rewrites.
        Arrays.sort(entries,new EntryComparator());
        
        pout.println("<table border='0' cellspacing='5' width='100%'>");
        pout.println("<tr>");
        pout.println("<td>");
        pout.print("Case");
        pout.println("</td>");
        pout.println("<td>");
        pout.print("Details");
        pout.println("</td>");
        pout.println("<td align='center'>");
        pout.print("Attempts");
        pout.println("</td>");
        pout.println("<td align='center'>");
        pout.print("Successes");
        pout.println("</td>");
        pout.println("<td align='center'>");
        pout.print("Fails");
        pout.println("</td>");
        pout.println("</tr>");
        int completeSuccesses = 0;
        for (int i = 0; i < entries.length; i++) {
          Entry entry = (Entry) entries[i];
          // Sum of attempts over all entries; the finish check compares it across passes to spot
          // new attempts.
          totalCases += entry.attempts;
          
          pout.println("<tr>");
          pout.println("<td><b>");
          pout.print(entry.name);
          pout.println("</b></td>");
          pout.println("<td>");
          pout.print(entry.details);
          pout.println("</td>");
          pout.println("<td align='center'>");
          pout.print(entry.attempts);
          pout.println("</td>");
          pout.println("<td align='center'>");
          pout.print(entry.successes);
          pout.println("</td>");
          // Gap between attempts and successes; it goes negative when successes outnumber
          // attempts, for example a success with no attempt.
          long inferred = entry.attempts - entry.successes;
          // Pending yellow cell while not finished and before the deadline. Example: 0 reported
          // fails, gap 1, deadline 95 s away gives rem 95, so the cell reads "0...1? (1m 35s)".
          // Pending rows do not count as complete successes.
          if (!finished && System.currentTimeMillis() <= entry.allTimeoutAt && inferred!=0) {
            pout.println("<td align='center' bgcolor='#FFFFDD'>");
            pout.print(entry.reportedFails);
            long rem = entry.allTimeoutAt - System.currentTimeMillis();
            rem /= 1000;
            long mins =(rem/60);
            long secs =(rem%60);
            pout.print("..."+inferred + "? (" + mins+ "m "+secs+"s)") ;
            pout.println("</td>");
          } else if (inferred>0) {
            pout.println("<td align='center' bgcolor='#FFCCCC'><b style='font-size: 150%'>");
            pout.print(entry.attempts - entry.successes);
            pout.println("</b></td>");
          } else {
            pout.println("<td align='center'>");
            pout.print(entry.attempts - entry.successes);
            pout.println("</td>");
            completeSuccesses++;
          }
          pout.println("</tr>");
          if (entry.screen!=null) {
            pout.println("<tr>");
            pout.println("<td></td>");
            pout.println("<td>");
            // The name is used inside single-quoted HTML attributes
            String fname = entry.name.replace('\'','^') + ".png";
            File screenFile = new File(dir,fname);
            // Names whose path resolves outside the report folder, such as ones with "..", get no
            // file and no image.
            if (isInsideDir(screenFile)) {
              // The screenshot file is rewritten on every report pass, not only when it changes.
              FileUtil.writeFile(screenFile,entry.screen);
              pout.println();
              pout.print("<a href='"+fname+"'><img border='0' height='250' src='"+fname+"'></a>");
            }
            pout.println("</td>");
            pout.println("<td></td>");
            pout.println("<td></td>");
            pout.println("</tr>");                
          }
        }
        // With no entries, 0 equals 0, so an empty report counts as complete success.
        if (completeSuccesses == entries.length)
          completeSuccess = true;
        pout.println("</table>");
        pout.println("</body>");
        pout.println("</html>");
        pout.close();

        // The first all-green pass sets a deadline 120 s away and records the attempt total. A
        // pass with a different total clears the deadline, so the next green pass restarts the two
        // minutes. A pass past the deadline with the same total terminates. Any non-green pass, or
        // a pass before noMoreTestcases, clears the deadline.
        if (!finished && completeSuccess && noMoreCases) {
          // No more failures; if the number of re-attempts leads to same number of successes, we are done
          if (finishAt == 0) {
            finishAt = System.currentTimeMillis() + 120000;
            finishCases = totalCases;
          } else if (finishCases != totalCases) {
            // more incoming - resume UI
            finishAt = 0;
          } else if (System.currentTimeMillis() > finishAt)  {
            // time to finish; no join since this may run on the update thread itself
            terminateInternal(false);
          }
        } else {
          finishAt = 0; 
        }

      } catch (Exception x) { x.printStackTrace(); } 
      finally { if (pout != null) pout.close(); }
    }
  }

  /**
   * A trailing separator stops a sibling folder that shares the prefix from matching; "run" must
   * not accept a file in "run2".
   */
  private boolean isInsideDir(File f) throws IOException {
    String base = dir.getCanonicalPath() + File.separator;
    return f.getCanonicalPath().startsWith(base);
  }

  /**
   * Setting finished stops the update loop and changes the header. Closing the server socket makes
   * accept throw, which ends SSockThread, but connections already open keep being read. join waits
   * for the update loop before the final rewrite.
   */
  private void terminateInternal(boolean join) {
    finished = true;
    try {
      ssock.close();
    } catch (Exception x) { x.printStackTrace(); }
    if (join) {
      try {
        updatey.join();
      } catch (Exception x) { x.printStackTrace(); }
    }
    updateReport();
  }
  
  private void ongoingUpdateReport() {
  }
  
  /** Port for the web report, or -1 for none. The report socket uses any free port. */
  private JWTesting(int twsPort) throws IOException {
    // Port 0 lets the system pick any free port.
    ssock = new ServerSocket(0); 
    // Launch properties must exist before the port can be overridden in them.
    if (!JWLaunchProperties.isDortaNixSetup())
      JWLaunchProperties.setUpTestProperties();
    // Publishing the port in this process lets the static report methods in the same JVM connect,
    // as main does.
    JWLaunchProperties.overrideDynamicProperty(JWA_REPORT_PORT,""+ssock.getLocalPort());
    System.out.println("[JWAutomation] Listening on " + ssock.getLocalPort());
    // Start accepting connections
    SSockThread sst = new SSockThread();
    sst.start();

    dir = new File("JWAutomation-" + sdf.format(new Date()));
    dir.mkdirs();
    report = new File(dir,"report.html");
    if (twsPort != -1) {
      tws = new JWAServer(twsPort,dir,false,"report.html");
    }
    // The first report is written before the update thread starts, so the file exists from the
    // start.
    updateReport();
    updatey = new UpdateThread();
    updatey.start();
  }
  
  private UpdateThread updatey;
  /**
   * Rewrites every 500 ms. If a rewrite takes over 200 ms, it logs the time and sleeps that long
   * again, capped at 5 s; 800 ms of writing adds an 800 ms pause.
   */
  private class UpdateThread extends Thread {
    boolean die = false;
    public void run() {
      try {
      while (!finished){
        Thread.sleep(500);
        long T = System.currentTimeMillis();
        updateReport();
        T=System.currentTimeMillis()-T;
        if (T>200) {
          System.out.println("Updatey " + T);
          Thread.sleep(Math.min(5000,T));
        }
      }
      } catch (Exception x) { x.printStackTrace(); }
    }
  }
  
  /**
   * Starts one reader thread per connection; the loop ends silently once accept throws, as it does
   * after the socket closes.
   */
  private class SSockThread extends Thread {
    public void run() {
      try  {
        while (true) {
          Socket s = ssock.accept();
          SockThread st = new SockThread(s);
          st.start();
        }
      } catch (Exception e) { return; }
    }
  }
  
  /**
   * Reads frames until the stream ends or anything is thrown, then closes its socket.
   */
  private class SockThread extends Thread {
    Socket sock;
    public SockThread(Socket sock) {
      this.sock=sock;
    }
    
    public void run() {             
      try {

        System.out.println("[Report] New instance connected back");

        DataInputStream din = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
        while (true) {
          int type = din.readInt();
          String name = din.readUTF();
          // The entry is created before the type is checked, so a success or screenshot without an
          // earlier attempt still gets a row.
          Entry entry = getEntry(name);
          if (type==JWA_MSG_ATTEMPT) {
            String details = din.readUTF();
            int millis = din.readInt();
            synchronized(LOCK) {
              entry.details = details;
              entry.attempts++;
              // Keeps the latest deadline: an attempt at t with 10000 ms, then one at t+1 s with
              // 2000 ms, leaves the deadline at t+10 s.
              entry.allTimeoutAt = Math.max(entry.allTimeoutAt,System.currentTimeMillis() + millis);
            }
          } else if (type == JWA_MSG_SUCCESS) {
            synchronized(LOCK) { entry.successes++; }
          } else if (type == JWA_MSG_FAIL) {
            // Fail details are read only to reach the next frame and are then dropped.
            din.readUTF();
            synchronized(LOCK) { entry.reportedFails++; }
          } else if (type == JWA_MSG_SCREEN) {
            // Length-prefixed body; readFully blocks until all bytes have arrived.
            byte [] dat = new byte[din.readInt()];
            din.readFully(dat);
            synchronized(LOCK) {
              entry.screen = dat;
            }
          }
          ongoingUpdateReport();
        } 
      } catch (Throwable e) {
        try { sock.close(); } catch (IOException x) { }
        return;
      }
    }
  }

  /**
   * Client-side state: one socket per JVM shared by every report call, with writes serialized so
   * frames from different threads never interleave.
   */
  private static Object reportSock_LOCK = new Object();
  private static Socket reportSock;
  private static DataOutputStream reportDout;
  /**
   * Cleared on the first connection failure and never reset, so later report calls do nothing.
   */
  private static boolean reportSockOK = true;
  
  /**
   * The flag check outside the lock lets calls skip locking once reporting is disabled.
   */
  private static void loadSock() {
    if (!reportSockOK)
      return;
    synchronized(reportSock_LOCK) {
      if (reportSock == null) {
        try {
          // A missing or non-numeric port throws here, is caught below, and disables reporting.
          int port = Integer.parseInt(JWLaunchProperties.getProperty(JWA_REPORT_PORT));
          System.out.println("[JWAutomation] Creating socket to localhost:" + port);
          reportSock = new Socket("localhost",port);
          reportDout = new DataOutputStream(new BufferedOutputStream(reportSock.getOutputStream()));
        } catch (Throwable t) {
          t.printStackTrace();
          reportSockOK = false;
        }
      }
    }
  
  }
  

  /**
   * Demo: starts a report with web port 5555, sends two attempts but only one success, drives a
   * small frame and sends a screenshot. "Make Coffee" shows as pending for 10 s and then as a
   * failure.
   */
  public static void main(String [] args) throws Exception {
    JWLaunchProperties tests = JWLaunchProperties.setUpTestProperties();

    // Properties to pass on to the test instances
    Properties props = new Properties();
    JWTesting jwa = JWTesting.createReportServer();
    jwa.prepareTestInstance(props);
    tests.addStaticProperty(JWA_REPORT_PORT,props.getProperty(JWA_REPORT_PORT));
    
    reportAttempt("Make Tea","Will involve use of the kettle, could be risky",10000);
    reportAttempt("Make Coffee","Will involve use of the kettle, could be risky",10000);
    reportSuccess("Make Tea");
    
    JFrame frame = new JFrame();
    JPanel panel = new JPanel();
    frame.getContentPane().add(panel);
    JButton jb = new JButton("Woot");
    panel.add(jb);
    jb.addActionListener(new ButtonListener());
    frame.setBounds(0,0,640,480);
    frame.setVisible(true);
    
    JPopupMenu men = new JPopupMenu();
    men.add("onemenu");
    men.add("twomenu");
    men.show(panel,0,0);
    
    JWAutomate.hitMenu(frame, "twomenu");
    JWAutomate.hitButton(frame.getContentPane(),"oot");
    
    // Passing false sends only the screen frame, since "Make Tea" already has its success.
    reportScreenshot("Make Tea",frame,false);
    Thread.sleep(1000);
  }
  static class ButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      System.out.println("Woot!");
    }
  }
  

  /** Name of the fake shared config folder, null if not set */   
  public static String FAKE_CONFIG_FOLDER = null;
  
  /** Sets a fake shared config folder name made from the current time and a random number */   
  public static void createFakeAllAppVersionsSharedFolder() {
    // Takes the last five digits of the millisecond clock plus a random int below one billion; a
    // clock ending in 1234567 gives "34567".
    FAKE_CONFIG_FOLDER = "JWAppsSharedConfig_"+ (System.currentTimeMillis() % 100000)+"_"+ ((int)(Math.random() * 1000000000));
  }

  /** Sets a fake shared config folder name made from the given name */   
  public static void createFakeAllAppVersionsSharedFolder(String name) {
    FAKE_CONFIG_FOLDER = "JWAppsSharedConfig_"+name;
  }
  
  /** Get the port number the report is now at */  
  public int getHttpPort() {
    return tws.getPort();
  }
  
  /** Open the browser to view the report */
  public void openBrowser() throws IOException {
    Browser.openURL(new URL("http://localhost:"+getHttpPort()));
  }
  
  /** Indicate that no further testcases can be added. When all attempts are a success,
      the server lets enough time elapse to allow any 'delayed' resend attempts to finish,
      and then terminates itself. */
  public void noMoreTestcases() {
    // Only takes effect through the auto-finish check in updateReport.
    noMoreCases = true;
  }

  /** Shut down the server, e.g. when you want to view an aborted report. 
      If no more testcases can or will be added you can use noMoreTestcases() to trigger
      an automatic close, which will occur once all attempts are successful and no delayed
      re-attempts occur. */
  public void terminate() {
    // Joins the update thread, so it must not be called from that thread, because a thread joining
    // itself waits forever; updateReport calls terminateInternal(false) instead.
    terminateInternal(true);
  }
  
  /** Create, and start accepting connections from the testing clients */
  public static JWTesting createReportServer() throws IOException  {
    // The default web report port is 5555.
    return createReportServer(5555);
  }

  /** Use the given port for the http-based 'web report' */
  public static JWTesting createReportServer(int webPort) throws IOException  {
    return new JWTesting(webPort);
  }
    
  /** Sets the JWAutomation.ReportPort property in the given launch properties, so that
      test instances started with them report back to this server. */
  public void prepareTestInstance(Properties launchProperties) throws IOException {
    // Child instances launched with these properties connect to this server's report socket.
    launchProperties.setProperty(JWA_REPORT_PORT,""+ssock.getLocalPort());
  }
  
  /** Returns true if a report port is set in the launch properties */
  public static boolean amTesting() {
    // False when launch properties are not set up or the port is empty.
    if (!JWLaunchProperties.isDortaNixSetup())
      return false;
    if (JWLaunchProperties.getProperty(JWA_REPORT_PORT).length()==0)
      return false;
    return true;
  }
  
  /**
   * Report an attempt on one test topic
   * @param timeoutFailMillis If success is not reported within this number of milliseconds, it is
   * treated as failure.
   */
  public static void reportAttempt(String name,String details,int timeoutFailMillis) { 
    // writeUTF needs a non-null string, so null details are sent as empty.
    if (details == null)
      details = "";
    // If connecting fails, reportDout stays null and the write below is skipped.
    loadSock();   
    synchronized(reportSock_LOCK) {
      try {
        if (reportDout!=null) {
          reportDout.writeInt(JWA_MSG_ATTEMPT);
          reportDout.writeUTF(name);
          reportDout.writeUTF(details);
          reportDout.writeInt(timeoutFailMillis);
          // Flushing each frame sends it at once despite the buffered stream, so the server sees
          // attempts as they happen.
          reportDout.flush();
        }
      }       
      catch (Exception x) { x.printStackTrace(); }
    }
  }

  /** Report a success for a test topic */
  public static void reportSuccess(String name) {
    // Uses the same connect-then-lock pattern as reportAttempt.
    loadSock();
    synchronized(reportSock_LOCK) {
      try {
        if (reportDout!=null) {
          reportDout.writeInt(JWA_MSG_SUCCESS);
          reportDout.writeUTF(name);
          reportDout.flush();
        }
      }           
      catch (Exception x) { x.printStackTrace(); }
    }
  }
  
  /** In case the failure isn't timed out, report the failure explicitly */
  public static void reportFail(String name,String details) {
    loadSock();
    synchronized(reportSock_LOCK) {
      try {
        if (reportDout!=null) {
          reportDout.writeInt(JWA_MSG_FAIL);
          reportDout.writeUTF(name);
          reportDout.writeUTF(details);
          reportDout.flush();
        }
      }           
      catch (Exception x) { x.printStackTrace(); }
    }
  }
  /** 
   * Report a screenshot of the frame's content pane for the named test topic
   * @param standaloneSuccess if you call reportSuccess anyway, set this false, otherwise it
   * can let you take screenshots which show success without needing to explicitly 'report a success'
   * each time. */
  public static void reportScreenshot(String name,JFrame frame,boolean standaloneSuccess) {
    reportScreenshot(name,frame.getContentPane(),standaloneSuccess);
  }

  /** 
   * Report a screenshot of the component for the named test topic.
   * @param standaloneSuccess if you call reportSuccess anyway, set this false, otherwise it
   * can let you take screenshots which show success without needing to explicitly 'report a success'
   * each time. 
   */
  public static void reportScreenshot(String name,Component comp,boolean standaloneSuccess) {
    loadSock();
    // Canvas 4 px larger than the component each way, so a 100x50 component gives 104x54. The
    // component is painted at offset 1,1 through a clipped child graphics, and the border is
    // painted over the area enclosing it.
    BufferedImage bimg = new BufferedImage(comp.getWidth()+4,comp.getHeight()+4,BufferedImage.TYPE_INT_ARGB);        
    Graphics g = bimg.getGraphics();
    comp.paintAll(g.create(1,1,comp.getWidth(),comp.getHeight()));
    SimpleShadowBorder ssb = new SimpleShadowBorder(false);
    ssb.paintBorder(null,g,0,0,comp.getWidth()+1,comp.getHeight()+1);

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    try {
      // Encoding happens before the lock is taken, so other reporters are not held up by it.
      ImageIO.write(bimg,"PNG",bout);
      synchronized(reportSock_LOCK) {
        if (reportDout!=null) {
          // Wrap the screenshot in an attempt and a success
          if (standaloneSuccess) {
            reportDout.writeInt(JWA_MSG_ATTEMPT);
            reportDout.writeUTF(name);
            reportDout.writeUTF("");
            reportDout.writeInt(5000);
          }
          reportDout.writeInt(JWA_MSG_SCREEN);
          reportDout.writeUTF(name);
          // Byte count matching the server's readInt and readFully.
          reportDout.writeInt(bout.size());
          reportDout.write(bout.toByteArray());
          if (standaloneSuccess) {
            reportDout.writeInt(JWA_MSG_SUCCESS);
            reportDout.writeUTF(name);
          }
          reportDout.flush();
        }
      }
    }
    catch (Exception x) { x.printStackTrace(); }
  }
}
