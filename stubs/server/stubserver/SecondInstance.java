package stubserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for a second device: another instance of the app, in a JVM of its own under
 * Robolectric, so that its singletons and storage are its own. The peer is a JUnit class (not
 * named like a test, so surefire doesn't run it alone) that drives that instance; it gets this
 * JVM's settings, talks through its standard output (read with await) and input (send), and ends
 * when close() is called.
 */
public final class SecondInstance implements Closeable {
	private static final String[] SETTINGS = { "sns.url", "catalog.url", "feedback.url", "epg.url", "suggest.url",
			"clock.url", "resolver.url", "http.proxyHost", "http.proxyPort", "sns.ice.server", "robolectric.usePreinstrumentedJars", "java.library.path" };

	private final Process process;
	private final PrintStream input;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	/** properties: further "name=value" settings for the peer. */
	public SecondInstance(Class<?> peer, String... properties) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		for (String name : SETTINGS) {
			if (System.getProperty(name) != null) {
				command.add("-D" + name + "=" + System.getProperty(name));
			}
		}
		for (String p : properties) {
			command.add("-D" + p);
		}
		command.add("org.junit.runner.JUnitCore");
		command.add(peer.getName());
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		input = new PrintStream(process.getOutputStream(), true, "UTF-8");
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
					for (String line = out.readLine(); line != null; line = out.readLine()) {
						lines.add(line);
					}
				} catch (IOException e) {
					// the peer has ended
				}
			}
		}, "SecondInstance");
		reader.setDaemon(true);
		reader.start();
	}

	/** The first line the peer prints that starts with prefix, or null after timeoutMs. */
	public String await(String prefix, long timeoutMs) throws InterruptedException {
		// Real time: under Robolectric, System.currentTimeMillis in this class reads the paused clock.
		long end = Instant.now().toEpochMilli() + timeoutMs;
		for (long left = timeoutMs; left > 0; left = end - Instant.now().toEpochMilli()) {
			String line = lines.poll(left, TimeUnit.MILLISECONDS);
			// JUnitCore prints a dot, with no line end, as the peer's test starts
			if (line != null && line.replaceFirst("^\\.+", "").startsWith(prefix)) {
				return line.replaceFirst("^\\.+", "");
			}
		}
		return null;
	}

	public void send(String line) {
		input.println(line);
	}

	@Override
	public void close() {
		process.destroy();
	}
}
