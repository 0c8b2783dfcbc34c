/*
 * Runs in the JVM that InstanceTest starts.
 */
package dortanix.jwutils.swing;

import dortanix.updater.JWLaunchProperties;

/** A test instance run in a JVM of its own: prints amTesting() and reports a case */
public class Instance {
  public static void main(String[] args) {
    // Set up first, so amTesting and the reports read the -D properties given on the command line.
    JWLaunchProperties.setUpTestProperties();
    System.out.println("amTesting " + JWTesting.amTesting());
    JWTesting.reportAttempt("Remote","from another JVM",60000);
    JWTesting.reportSuccess("Remote");
  }
}
