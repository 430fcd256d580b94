/*
 * Returns the current time as HH:mm:ss.SSS; the method is synchronized because the shared
 * SimpleDateFormat is not thread-safe.
 */
package vellavex.log.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTime {

	private static DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	public static synchronized String getTime() {
		return dateFormat.format(new Date());
	}
}
