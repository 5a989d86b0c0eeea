import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * FileSystem.java
 * 
 * Provides an example for spawning a new process to execute system commands in an operating system.
 *
 */
public class FileSystem {
	// LD_LIBRARY_PATH for the commands started here; null keeps the inherited one.
	private static String ldPath;
	
	/**
	 * Prints all of stderr followed by all of stdout, then waits for exit. stdout is collected
	 * while stderr is read, so that neither pipe fills up. The exit status is never checked, so a
	 * failed command shows up only in its printed stderr.
	 */
	private static void waitForProcess(ProcessBuilder pb) throws InterruptedException, IOException {
		if (ldPath != null)
			pb.environment().put("LD_LIBRARY_PATH", ldPath);
		Process process = pb.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread stdout = new Thread(() -> {
			try {
				process.getInputStream().transferTo(out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		stdout.start();
		String inputLine;
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		while ((inputLine = in.readLine()) != null) 
			System.out.println(inputLine);
		in.close();
		stdout.join();
		process.waitFor();
		in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(out.toByteArray()))); 
		while ((inputLine = in.readLine()) != null) 
			System.out.println(inputLine);
		in.close();	
	}
	
	public static void addLink(String fileName, String linkName) throws InterruptedException, IOException {
		ProcessBuilder pb = new ProcessBuilder("ln", "-s", fileName, linkName);
		// Relative names resolve against the JVM working directory, where the cache symlinks live.
		pb.directory(new File(System.getProperty("user.dir")));
		waitForProcess(pb);
	}
	
	public static void listFiles(String directory) throws InterruptedException, IOException {
		ProcessBuilder pb = new ProcessBuilder("ls", "-la", directory);
		pb.directory(new File(System.getProperty("user.dir")));
		waitForProcess(pb);
	}
	
	public static void deleteFile(String fileName) throws InterruptedException, IOException {
		// No directory is set, so fileName resolves against the inherited working directory.
		ProcessBuilder pb = new ProcessBuilder("rm", fileName);
		waitForProcess(pb);
	}
	
	public static void zipDirectory(String workingDirectory, String dataDirectory, String zipName) throws InterruptedException, IOException {
		// Both zipName and dataDirectory are relative to workingDirectory below.
		ProcessBuilder pb = new ProcessBuilder("tar", "-czf", zipName, dataDirectory);
		pb.directory(new File(System.getProperty("user.dir") + "/" + workingDirectory));
		waitForProcess(pb);
	}	
	
	public static void unzipFile(String workingDirectory, String zipName) throws InterruptedException, IOException {
		ProcessBuilder pb = new ProcessBuilder("tar", "-xzf", zipName);
		pb.directory(new File(System.getProperty("user.dir") + "/" + workingDirectory));
		waitForProcess(pb);
	}
	
	public static void rmUnzipFile(String workingDirectory, String zipName) throws InterruptedException, IOException {
		// "-r" lets this remove an unpacked directory as well as a file.
		ProcessBuilder pb = new ProcessBuilder("rm", "-r", zipName);
		pb.directory(new File(System.getProperty("user.dir") + "/" + workingDirectory));
		waitForProcess(pb);
	}
	
	public static void rmZipFile(String workingDirectory, String zipName) throws InterruptedException, IOException {
		ProcessBuilder pb = new ProcessBuilder("rm", zipName);
		pb.directory(new File(System.getProperty("user.dir") + "/" + workingDirectory));
		waitForProcess(pb);		
	}
	
	public static void chmod(String file, String mode) throws InterruptedException, IOException {		
		// No directory is set, so a relative file resolves against the inherited working
		// directory.
		ProcessBuilder pb = new ProcessBuilder("chmod", mode, file);
		waitForProcess(pb);		
	}
	
	public static void setLD_PATH(String path) throws InterruptedException, IOException {
		ldPath = path;
	}	
}
