import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Runs a job's main as its users do, in a JVM of its own in a fresh working directory beside the
 * example's, with the build's class path; Hadoop's local job runner runs it in that JVM.
 */
class HadoopRun {
	static final Path DATA = Path.of("/home/user1/project/data");

	static Path directory(String name, List<String> input) throws Exception {
		Path dir = Path.of("..", name).toAbsolutePath().normalize();
		new ProcessBuilder("rm", "-rf", dir.toString()).start().waitFor();
		Files.createDirectories(dir);
		Files.write(dir.resolve("input.txt"), input);
		return dir;
	}

	/** Runs the main and returns its exit status. */
	static int exit(Path dir, String... mainAndArguments) throws Exception {
		String classPath = Path.of("../classes").toAbsolutePath() + ":" + Path.of("../lib").toAbsolutePath() + "/*";
		ProcessBuilder pb = new ProcessBuilder("java", "-cp", classPath);
		pb.command().addAll(List.of(mainAndArguments));
		Process job = pb.directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("job.log").toFile()).start();
		return job.waitFor();
	}

	/** Runs the main and returns the lines of out/part-00000. */
	static List<String> run(Path dir, String... mainAndArguments) throws Exception {
		assertEquals(0, exit(dir, mainAndArguments), "see " + dir.resolve("job.log"));
		return Files.readAllLines(dir.resolve("out/part-00000"));
	}

	/** The lines of one file in a year's archive. */
	static List<String> archived(String archive, String file) throws Exception {
		Process tar = new ProcessBuilder("tar", "-xzOf", DATA.resolve(archive).toString(), file).start();
		List<String> lines = List.of(new String(tar.getInputStream().readAllBytes()).split("\n"));
		assertEquals(0, tar.waitFor(), file + " in " + archive);
		return lines;
	}
}
