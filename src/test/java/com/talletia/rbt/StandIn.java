package com.talletia.rbt;

import com.talletia.rbt.fusion.SharedContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The service stand-in (stubs/server/SceneServer.java) as a child process on loopback, with the
 * app pointed at it: {@code start()} in a test's @Before, {@code stop()} in its @After.
 *
 * Every start is a fresh server (no state) on the port of the first one, kept in a system
 * property: the actions read SharedContent.URL once, when their class loads.
 */
public final class StandIn {
	private static final String PORT = "rbt.standin.port";
	private static Process process;

	private StandIn() {
	}

	/** Starts a fresh stand-in and points SharedContent.URL and UPDATE_URL at it. */
	public static void start() throws IOException {
		stop();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/server/SceneServer.java", System.getProperty(PORT, "0"))
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("LISTENING ")) {
			System.out.println("stand-in: " + line);
		}
		if (line == null) {
			stop();
			throw new IOException("the stand-in ended before LISTENING");
		}
		System.setProperty(PORT, line.substring("LISTENING ".length()).trim());
		drain(out);
		SharedContent.URL = url();
		SharedContent.UPDATE_URL = url() + "/mobileupdate.txt";
	}

	/** http://127.0.0.1:port, where the stand-in listens. */
	public static String url() {
		return "http://127.0.0.1:" + System.getProperty(PORT);
	}

	/** The latest verification code that the stand-in "sent" to number (GET /sms/number). */
	public static String smsCode(String number) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url() + "/sms/" + number).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} finally {
			c.disconnect();
		}
	}

	public static void stop() {
		if (process != null) {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process = null;
		}
	}

	/** Keeps reading the server's output (its SMS lines) so that it never blocks on a full pipe. */
	private static void drain(final BufferedReader out) {
		Thread t = new Thread(() -> {
			try {
				String l;
				while ((l = out.readLine()) != null) {
					System.out.println("stand-in: " + l);
				}
			} catch (IOException ignored) {
			}
		}, "stand-in output");
		t.setDaemon(true);
		t.start();
	}
}
