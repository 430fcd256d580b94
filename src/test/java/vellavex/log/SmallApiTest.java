/*
 * Checks small pieces of the logging API in a plain JVM: message formatting through
 * Log.formatString and the exception types, the UUID and XMIID printers, level lookup by name, and
 * the agent properties of the running VM. For missing resource-bundle keys, the messages are
 * caught by a RecordingListener. The listener is added just before the lookups and removed just
 * after them, so the three expected entries are all it holds.
 */
package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.artifactprinting.UUIDInformationBuilder;
import vellavex.log.exception.GConnectionFailedException;
import vellavex.log.exception.GException;
import vellavex.log.exception.GRuntimeException;
import vellavex.log.exception.UserShownRuntimeException;
import vellavex.log.utility.MessagesUtil;
import vellavex.log.utility.VmSupportCompat;
import vellavex.log.utility.XMIIDInformationBuilder;

import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class SmallApiTest {

	@Test
	void formatStringAndExceptionMessages() {
		// A {n} placeholder takes the argument at index n, so "a {0} b" with 1 gives "a 1 b". A
		// null argument prints as the word null.
		assertEquals("a 1 b", Log.formatString("a {0} b", 1));
		assertEquals("a null b", Log.formatString("a {0} b", (Object) null));
		// With no arguments the pattern comes back exactly as given, doubled quote included.
		assertEquals("It''s {0}", Log.formatString("It''s {0}"));
		// Exception logging has to be switched on before the malformed pattern is formatted,
		// because the check after it reads entry 0 of the handler's exception log.
		Log.getErrorHandler().enableLogExceptions();
		// An unclosed brace cannot be formatted, so the expected result is the raw pattern
		// followed by each argument in single quotes: 'a' and '3'.
		assertEquals("Bad {x parameters: 'a' '3'", Log.formatString("Bad {x", "a", 3));
		assertEquals("The message format is wrong for: Bad {x parameters: 'a' '3'", Log.getErrorHandler().getExceptionLog().get(0));

		final Exception cause = new IllegalStateException("cause");
		assertEquals("a and b", new GException("{0} and {1}", "a", "b").getMessage());
		assertEquals("p 1", new GException("p {0}", new Object[] { 1 }).getMessage());
		final GException withCause = new GException("failed {0}", "x", cause);
		assertEquals("failed x", withCause.getMessage());
		assertSame(cause, withCause.getException());
		// An Error as the last argument is not kept, so getException gives null. The
		// IllegalStateException above, by contrast, comes back as the same instance.
		assertNull(new GException("failed {0}", "x", new Error()).getException());

		final GConnectionFailedException connection = new GConnectionFailedException("down", cause);
		assertInstanceOf(GRuntimeException.class, connection);
		assertEquals("down", connection.getMessage());
		assertSame(cause, connection.getCause());
		// Built from a cause alone, the exception takes the cause's message, "cause".
		final UserShownRuntimeException shown = new UserShownRuntimeException(cause);
		assertEquals("cause", shown.getMessage());
	}

	@Test
	void smallHelpers() {
		// Each printer gives a label, the value and the platform line separator, so the expected
		// text uses System.lineSeparator rather than a fixed newline.
		assertEquals("UUID: 42" + System.lineSeparator(), UUIDInformationBuilder.build("42").print());
		assertEquals("XMIID: _x1" + System.lineSeparator(), XMIIDInformationBuilder.build("_x1").print());
		// Lookup ignores case but needs the full name: "warning" finds WARNING, while "WARN" gives
		// null.
		assertEquals(LogLevelEnum.WARNING, LogLevelEnum.getIgnoringCase("warning"));
		assertNull(LogLevelEnum.getIgnoringCase("WARN"));

		final RecordingListener listener = new RecordingListener();
		Log.addMessageListener(listener);
		// A missing key falls back to the key itself and reports a warning to the listener.
		assertEquals("missing.key", Messages.getString("missing.key"));
		// No bundle exists for SmallApiTest, so opening it reports an error, and the lookup after
		// it again returns the key and adds a warning.
		final ResourceBundle none = MessagesUtil.getResourceBundle(SmallApiTest.class);
		assertEquals("other.key", MessagesUtil.getString(none, SmallApiTest.class, "other.key"));
		Log.removeMessageListener(listener);
		// Only the first line of each entry is compared, since the first entry also carries a
		// stack location after a newline.
		assertEquals(List.of("warning: missing entry for key \"missing.key\" in resource bundle vellavex.log.Messages",
				"error: unable to open resource bundle vellavex.log.SmallApiTest",
				"warning: missing entry for key \"other.key\" in resource bundle vellavex.log.SmallApiTest"),
				listener.entries.stream().map(e -> e.split("\n")[0]).toList());
		// The warning names where the key was asked for.
		assertTrue(listener.entries.get(0).matches("(?s).*\n\tvellavex\\.log\\.SmallApiTest\\.smallHelpers\\(SmallApiTest\\.java:\\d+\\)"),
				listener.entries.get(0));

		assertTrue(VmSupportCompat.getAgentProperties().containsKey("sun.java.command"));
	}
}
