/*
 * Opens a URL with Desktop.browse where the platform supports it, and otherwise starts xdg-open
 * without waiting for it.
 */
package utils.swing.browser;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/** Shows pages in the desktop's browser */
public class Browser {
  /** Uses the desktop's BROWSE where it is supported, else the command xdg-open, whose output goes to the console */
  public static void openURL(URL url) throws IOException {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      try {
        // A URL that is not a valid URI is thrown as an IOException wrapping the
        // URISyntaxException.
        Desktop.getDesktop().browse(url.toURI());
      } catch (URISyntaxException x) { throw new IOException(x); }
    } else {
      new ProcessBuilder("xdg-open",url.toString()).inheritIO().start();
    }
  }
}
