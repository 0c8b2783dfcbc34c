/*
 * Starts Instance in a child JVM, either with the properties that prepareTestInstance fills or
 * without them, and checks what it prints and reports.
 */
package dortanix.jwutils.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** Test instances in other JVMs, started with the driver's launch properties or without them */
public class InstanceTest {
  /** Runs Instance with the properties as -D options; returns its output and errors */
  static String runInstance(Properties props) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    // The class path is relative, so the tests must run from the directory that holds classes and
    // test-classes.
    cmd.add("classes" + File.pathSeparator + "test-classes");
    for (String k : props.stringPropertyNames())
      cmd.add("-D" + k + "=" + props.getProperty(k));
    cmd.add(Instance.class.getName());
    // Errors are merged into the output, so the NumberFormatException count below can see them.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Read to the end before waitFor, so the child never blocks on a full pipe; a nonzero exit
    // fails the test.
    String out = Web.readAll(p.getInputStream());
    assertEquals(0,p.waitFor());
    return out;
  }

  @Test public void instanceWithThePortReportsBack() throws Exception {
    JWTesting jwa = JWTesting.createReportServer(0);
    Properties props = new Properties();
    jwa.prepareTestInstance(props);
    assertTrue(runInstance(props).contains("amTesting true"));
    String r = Web.waitFor(jwa.getHttpPort(),"Remote",10);
    assertTrue(Web.row(r,"Remote").contains("<td align='center'>1</td><td align='center'>1</td><td align='center'>0</td>"));
  }

  @Test public void instanceWithoutThePortSendsNothing() throws Exception {
    // Splitting on the exception text gives one more part than there are occurrences, so 2 parts
    // means exactly one occurrence.
    String out = runInstance(new Properties());
    assertTrue(out,out.contains("amTesting false"));
    // loadSock prints its error once and then stays quiet
    assertEquals(out,2,out.split("java.lang.NumberFormatException:").length);
  }
}
