/*
 * Stores a batching span in milliseconds, which its constructor sets once.
 */
package utils.progtools;

/** A lock for work batched over a span of time. Its callers only construct it, so only the
    constructor is here. */
public class BatchingTimedThreadLock {
  /**
   * Kept exactly as given, with no range check.
   */
  private long millis;

  /** Batches over the given number of milliseconds */
  public BatchingTimedThreadLock(long millis) {
    this.millis = millis;
  }
}
