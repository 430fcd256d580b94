/*
 * Copies printed output into two print streams by handing each byte, byte range and flush to the
 * first stream and then to the second.
 */
package vellavex.log.utility;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A print stream that writes everything to both given streams.
 */
public class DuplicatingPrintStream extends PrintStream {

	public DuplicatingPrintStream(final PrintStream first, final PrintStream second, boolean autoFlush) {
		super(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				first.write(b);
				second.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// The whole range goes to each stream in one call, so bulk writes are not split
				// into single bytes.
				first.write(b, off, len);
				second.write(b, off, len);
			}

			@Override
			public void flush() throws IOException {
				first.flush();
				second.flush();
			}
		}, autoFlush);
	}
}
