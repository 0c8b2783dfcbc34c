/*
 * Holds one process-wide set of launch properties in current, where a dynamic table is looked up
 * before a static one. setUpTestProperties fills the statics from the JVM's system properties and
 * installs the instance. getProperty reads through that instance and overrideDynamicProperty
 * writes to it, so writing needs a set-up first.
 */
package dortanix.updater;

import java.util.Properties;

/**
 * The running program's launch properties: static ones that it was launched with, and dynamic ones,
 * set while it runs, that override them.
 */
public class JWLaunchProperties {
  /**
   * Volatile, so an instance installed by one thread is seen by readers on other threads.
   */
  private static volatile JWLaunchProperties current;

  private Properties statics = new Properties();
  private Properties dynamics = new Properties();

  /** Sets up launch properties for a test run from the JVM's system properties (a test instance
      gets its launch properties as -Dkey=value), makes them the current ones and returns them */
  public static JWLaunchProperties setUpTestProperties() {
    JWLaunchProperties lp = new JWLaunchProperties();
    lp.statics.putAll(System.getProperties());
    current = lp;
    return lp;
  }

  /** True once launch properties are set up */
  public static boolean isDortaNixSetup() {
    return current != null;
  }

  public void addStaticProperty(String key,String value) {
    statics.setProperty(key,value);
  }

  /** Sets a dynamic property of the current launch properties, which overrides the static one */
  public static void overrideDynamicProperty(String key,String value) {
    current.dynamics.setProperty(key,value);
  }

  /** The dynamic value, else the static one, else "" (also before any set-up) */
  public static String getProperty(String key) {
    // Read once into a local, so the null check and both lookups see the same instance.
    JWLaunchProperties lp = current;
    if (lp == null)
      return "";
    // For example, static a=1 with dynamic a=2 gives "2", the static alone gives "1", and neither
    // gives "".
    return lp.dynamics.getProperty(key,lp.statics.getProperty(key,""));
  }
}
