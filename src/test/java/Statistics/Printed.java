package Statistics;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs a main and reads back what it prints; checks a printed solution against its problem. */
public class Printed {
	public interface Main {
		void run() throws Exception;
	}

	public static String stdout(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** The numbers of the printed line that starts with "X=". */
	static double[] solution(String printed) {
		String line = printed.lines().filter(l -> l.startsWith("X=")).findFirst().orElseThrow();
		return Arrays.stream(line.substring(2).trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
	}

	/** Each value within its bounds, up to the rounding of two printed decimals (relative). */
	static void within(double[] value, double[] lower, double[] upper, double rounding) {
		for (int i = 0; i < value.length; i++) {
			double slack = 0.01 + rounding * Math.abs(upper[i]);
			assertTrue(value[i] >= lower[i] - slack && value[i] <= upper[i] + slack,
					"value " + i + " = " + value[i] + " outside [" + lower[i] + ", " + upper[i] + "]");
		}
	}
}
