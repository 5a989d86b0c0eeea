/*
 * Runs the viewer end to end in a separate JVM. The JUnit test launches this class's main as a
 * child process, which starts the viewer, waits for its window, records the gage buttons and year
 * labels, and clicks gage A. The child's output goes to a log file. The test then checks that log
 * for the window contents, the click result and the last year's completion, and checks for a
 * MODFLOW output file that the run must write.
 */
package zenneTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display (Xvfb where there is none). */
class RRBProjectViewerTest {

	/**
	 * Run in the viewer's own JVM: starts it as its main does, checks the window once it shows,
	 * clicks gage A while the years run, and leaves the end of the run to end the program.
	 */
	public static void main(String[] args) throws Exception {
		RRBProjectViewer.main(args);
		RRBProjectViewer viewer = null;
		// Polls all frames every 100 ms until an RRBProjectViewer is found and showing, waiting as
		// long as that takes.
		while (viewer == null || !viewer.isShowing()) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames()) {
				viewer = frame instanceof RRBProjectViewer ? (RRBProjectViewer) frame : viewer;
			}
		}
		List<String> gages = new ArrayList<>(), years = new ArrayList<>();
		JButton gageA = null;
		// Only direct children of the content pane are scanned; a label counts as a year tag when
		// its text is exactly four digits.
		for (Component c : viewer.getContentPane().getComponents()) {
			if (c instanceof JButton) {
				gages.add(((JButton) c).getText());
				gageA = "A".equals(((JButton) c).getText()) ? (JButton) c : gageA;
			} else if (c instanceof JLabel && ((JLabel) c).getText().matches("\\d{4}")) {
				years.add(((JLabel) c).getText());
			}
		}
		System.out.println("window: " + viewer.getTitle() + " gages " + gages + " years " + years);
		// System.err is swapped for an in-memory stream during the click, so exceptions printed by
		// gage A's handler can be detected.
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		// invokeAndWait runs the click on the Swing event thread and returns once its handlers
		// finish.
		SwingUtilities.invokeAndWait(gageA::doClick);
		System.setErr(err);
		if (errors.toString().contains("Exception")) {
			System.out.println("gage A failed: " + errors);
			// A nonzero exit status makes the parent test's waitFor assertion fail.
			System.exit(1);
		}
		System.out.println("gage A answered");
	}

	@Test
	void windowShowsGagesAndYearTagsAnswersGageAAndRunsTheYears() throws Exception {
		// Deleting the last year's head file first means that its existence at the end shows this
		// run wrote it.
		Files.deleteIfExists(Path.of("utility/1995/1995_1/waterhead.txt"));
		// The child classpath joins the compiled classes, every jar in lib and the test classes
		// with ':' separators, each resolved from the working directory.
		String classPath = Path.of("../classes").toAbsolutePath() + ":" + Path.of("../lib").toAbsolutePath() + "/*:"
				+ Path.of("../test-classes").toAbsolutePath();
		Path log = Path.of("../viewer.log").toAbsolutePath();
		Process viewer = new ProcessBuilder("java", "-cp", classPath, "zenneTra.RRBProjectViewerTest")
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// waitFor blocks until the child JVM ends; zero means main returned without exit code 1
		// and the viewer's run ended the program.
		assertEquals(0, viewer.waitFor(), "see " + log);

		String printed = Files.readString(log);
		assertTrue(printed.contains("window: Republican River Basin gages [A, B, C, D, E] years [1993, 1994, 1995]"), printed);
		assertTrue(printed.contains("Results:") && printed.contains("gage A answered"), printed);
		assertTrue(printed.contains("year: 1995 finished!!!"), printed);
		// the last year's MODFLOW outputs stay under key 1
		assertTrue(Files.exists(Path.of("utility/1995/1995_1/waterhead.txt")));
	}
}
