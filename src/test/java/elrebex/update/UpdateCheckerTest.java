/*
 * Starts stubs/update-server.sh as a child process, copies the -D options it prints into this
 * JVM's system properties so that the program's HTTPS request reaches that local server, and runs
 * UpdateChecker against it. check waits up to 30 seconds for the callback that checkForUpdates
 * completes. Each server runs on port 443 and is stopped in a finally block before the next one
 * starts.
 */
package elrebex.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import elrebex.profile2.ColumnSettings;

/**
 * Runs the update check against the stand-in server of stubs/ on port 443 (as the program reaches
 * it: host name through the hosts file, certificate through the trust store the script prints).
 */
class UpdateCheckerTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void useTempProfileDirectory() {
		// Points the settings at the temporary folder and turns proxy use off, so the request goes
		// straight to the local server.
		ColumnSettings.getInstance(dir).getSettings().setUseProxy(false);
	}

	/** Starts stubs/update-server.sh and takes over the JVM options it prints. */
	private static Process startStandIn(String version) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("bash", "stubs/update-server.sh", version, "443")
				.redirectError(ProcessBuilder.Redirect.INHERIT);
		// The script keeps its files under the temporary folder and uses this JVM's Java
		// installation.
		builder.environment().put("UPDATE_STUB_DIR", dir.resolve("stub").toString());
		builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
		Process process = builder.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Scans each line before the listening message for -Dname=value words; reading stops at
		// that message, or at the end of output if the script ends first.
		for (String line = out.readLine(); line != null && !line.startsWith("Update stand-in listening"); line = out.readLine()) {
			for (String option : line.split(" ")) {
				if (option.startsWith("-D")) {
					// Splits at the first '=' only, so a value may itself contain '=' signs.
					String[] pair = option.substring(2).split("=", 2);
					// These become system properties of this JVM, so they affect the connections
					// that the program under test makes later.
					System.setProperty(pair[0], pair[1]);
				}
			}
		}
		// If the script ended before it was listening, the loop stopped at the end of output and
		// this check fails.
		assertTrue(process.isAlive(), "stand-in did not start");
		return process;
	}

	private static void stop(Process process) throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	private static UpdateChecker check() throws Exception {
		CompletableFuture<UpdateChecker> done = new CompletableFuture<>();
		// The callback receives an UpdateChecker, which completes the future.
		new UpdateChecker(done::complete).checkForUpdates();
		// get throws a TimeoutException if the callback has not come within 30 seconds.
		return done.get(30, TimeUnit.SECONDS);
	}

	private static UpdateChecker checkAgainst(String version) throws Exception {
		Process process = startStandIn(version);
		try {
			return check();
		}
		finally {
			stop(process);
		}
	}

	@Test
	void newerAndNotNewerVersion() throws Exception {
		UpdateChecker newer = checkAgainst("2.7");
		assertTrue(newer.isUpdateAvailable());
		// The version is compared as a number: the server's "2.7" reads as 2.7.
		assertEquals(2.7, newer.getLatestVersion());
		assertTrue(newer.isNewerThanCurrent());

		UpdateChecker same = checkAgainst("2.6");
		// isUpdateAvailable is true for an equal version as well; only isNewerThanCurrent tells
		// the two cases apart.
		assertTrue(same.isUpdateAvailable());
		assertFalse(same.isNewerThanCurrent());
	}

	@Test
	void failsWhenStandInIsStopped() throws Exception {
		// The server runs only long enough to set the properties and is then stopped, so the check
		// finds nothing listening and both flags stay false.
		stop(startStandIn("2.7"));
		UpdateChecker failed = check();
		assertFalse(failed.isUpdateAvailable());
		assertFalse(failed.isNewerThanCurrent());
	}
}
