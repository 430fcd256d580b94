/*
 * Lets a caller close the log file without the full error handler interface.
 */
package vellavex.log.handler;

public interface ICloseableErrorHandler {

    void closeLogFile();

}
