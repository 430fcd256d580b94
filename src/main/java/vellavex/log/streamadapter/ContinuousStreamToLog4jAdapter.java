package vellavex.log.streamadapter;

import vellavex.log.Log;

import java.io.InputStream;

/**
 * Utility class to route continuous output of an @see {@link InputStream} object to a logger.
 *
 * The @see {@link InputStream} will of course continue to receive data. Calling @see {@link #start()}
 * is NOT blocking. This allows to adapt to time-based streams.
 */
public class ContinuousStreamToLog4jAdapter {

  private final Thread _thread;

  /**
   * Create a @see {@link ContinuousStreamToLog4jAdapter}
   * @param inputStream the stream to be logged
   * @param streamName the name of the stream, used for log messages
   * @param targetLoggerName the name of the logger the stream lines are written to
   */
  public ContinuousStreamToLog4jAdapter(final InputStream inputStream, final String streamName, final String targetLoggerName) {
    // A Thread can be started only once. Calling start() again after the reader has finished
    // throws IllegalThreadStateException.
    _thread = new StreamReaderThread(inputStream, streamName, targetLoggerName);
  }

  /**
   * Start redirecting the stream output.
   */
  public void start() {
    if (_thread.isAlive()) {
      return;
    }
    _thread.start();
  }

  /**
   * Waits until the redirection has ended. Note that you MUST close the stream to break out of the internal reading thread.
   *
   * Never do this from inside the thread.
   */
  public void waitUntilStreamIsClosed() {
    try {
      // Returns only once the reader loop ends, which needs the stream to reach end of input. If
      // interrupted, the exception is logged, the interrupt flag is set again and the method
      // returns early.
      _thread.join();
    } catch (InterruptedException e) {
      Log.logException("", e);
      Thread.currentThread().interrupt();
    }
  }
}
