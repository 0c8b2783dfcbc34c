/*
 * Writes a whole byte array through AtomicFileOutputStream; close, run in finally, performs the
 * move over the target.
 */
package utils.files;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** File helpers */
public class FileUtil {
  /** Writes the bytes as the file's content, replacing it in one step */
  public static void writeFile(File f,byte[] data) throws IOException {
    OutputStream out = new AtomicFileOutputStream(f);
    try {
      out.write(data);
    } finally {
      out.close();
    }
  }
}
