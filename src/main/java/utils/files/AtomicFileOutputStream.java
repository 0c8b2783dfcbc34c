/*
 * Sends all writes to a sibling file named after the target plus ".tmp". On close it shuts that
 * file and moves it over the target in one atomic move.
 */
package utils.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Writes to a temporary file beside the target, and on close moves it over the target in one step,
    so that readers never see a half-written file */
public class AtomicFileOutputStream extends FileOutputStream {
  private File target;
  private File temp;

  public AtomicFileOutputStream(File target) throws IOException {
    this(target,new File(target.getPath() + ".tmp"));
  }

  /**
   * The public constructor builds temp once and passes it here, because super(temp) has to come
   * before any other statement.
   */
  private AtomicFileOutputStream(File target,File temp) throws IOException {
    super(temp);
    this.target = target;
    this.temp = temp;
  }

  public void close() throws IOException {
    // Closing first puts every byte in the temp file before it replaces the target.
    super.close();
    Files.move(temp.toPath(),target.toPath(),StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING);
  }
}
