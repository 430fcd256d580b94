package vellavex.log.utility;

public class CallerStackCalculator {
  /**
   * Creates a string representing the caller of the invoked method.
   *
   * @return String of the form "[at &lt;stack trace element&gt;]"
   */
  @Deprecated
  public static String getCallerString() {
    try {
      // Frames 0 and 1 are normally Thread.getStackTrace and this method, so the walk starts at 2
      // or 3. The loops below skip any remaining frames of this class.
      final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      int index = 0;
      // Get us to the caller.

      if (stackTrace.length > 2) {
        index = 2;
      }
      if (stackTrace.length > 3) {
        index = 3;
      }

      String line = stackTrace[index].toString();
      // The groups are skipped in this fixed order. A class from an earlier group that appears
      // again after a later group is not skipped.
      while (line.startsWith("vellavex.log.utility.CallerStackCalculator")) {
        index++;
        line = stackTrace[index].toString();
      }

      while (line.startsWith("vellavex.log.slf4j.SLF4JErrorHandler")) {
        index++;
        line = stackTrace[index].toString();
      }

      while (line.startsWith("vellavex.log.Log")) {
        index++;
        line = stackTrace[index].toString();
      }

      while (line.startsWith("com.vector.easee.modelmanagement.server.log.ServerLog")) {
        index++;
        line = stackTrace[index].toString();
        if (line.startsWith("com.vector.easee.modelmanagement.server.log.ServerLog")) {
          continue;
        }
        // Keeps the last three dot-separated parts, e.g. "a.b.C.m(C.java:10)" -> "C.m(C.java:10)".
        // The shortened line no longer matches the prefix, so the loop ends.
        final String[] splits = line.split("\\.");
        // Remove some stuff from the caller.
        line = splits[splits.length - 3] + "." + splits[splits.length - 2] + "." + splits[splits.length - 1];
      }

      while (line.startsWith("com.itiv.generalStore.GMediator.trace")) {
        index++;
        // Jump over a call to trace of the GMediator
        line = stackTrace[index].toString();
      }

      while (line.startsWith("com.itiv.generalStore.GMediator.warning")) {
        index++;
        // Jump over a call to warning of the GMediator
        line = stackTrace[index].toString();
      }

      while (line.startsWith("com.itiv.generalStore.GMediator.errorMessage")) {
        index++;
        // Jump over a call to errorMessage of the GMediator
        line = stackTrace[index].toString();
      }

      while (line.startsWith("com.itiv.generalStore.GMediator.logException")) {
        index++;
        // Jump over a call to logException of the GMediator
        line = stackTrace[index].toString();
      }

      while (line.startsWith("vellavex.utilities.timing")) {
        index++;
        // Jump over a call to timing
        line = stackTrace[index].toString();
      }

      return "[at " + line + ']';
    } catch (final Exception e) {
      return "It was not possible to get the caller string: " + e.getMessage();
    }
  }
}
