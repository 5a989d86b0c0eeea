/*
 * Checks that FileSystem.listFiles prints a 3000-name listing in full within a 60-second
 * preemptive timeout, and that deleteFile still removes its file after setLD_PATH.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Statistics.Printed;

class FileSystemTest {

	@Test
	void aListingLongerThanAPipeHoldsEndsUnderTheGivenLibraryPath(@TempDir Path dir) throws Exception {
		// 3000 long names make the printed listing larger than a pipe buffer holds.
		for (int i = 0; i < 3000; i++) {
			Files.createFile(dir.resolve("a-file-of-the-listing-" + i));
		}
		String printed = assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> Printed.stdout(() -> FileSystem.listFiles(dir.toString())));
		assertTrue(printed.contains("a-file-of-the-listing-2999"));
		// commands go on to run with the library path set
		FileSystem.setLD_PATH(dir.toString());
		FileSystem.deleteFile(dir.resolve("a-file-of-the-listing-0").toString());
		assertFalse(Files.exists(dir.resolve("a-file-of-the-listing-0")));
	}
}
