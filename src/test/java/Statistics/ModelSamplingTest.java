package Statistics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ModelSamplingTest {

	@Test
	void sampledYieldLiesBetweenDrylandAndFullYield() throws Exception {
		String printed = Printed.stdout(() -> ModelSampling.main(new String[0]));
		Matcher m = Pattern.compile("average irrigation depth: (\\S+) average crop yield: (\\S+) variance: (\\S+)")
				.matcher(printed);
		assertTrue(m.find(), printed);
		double depth = Double.parseDouble(m.group(1));
		double yield = Double.parseDouble(m.group(2));
		double second = Double.parseDouble(m.group(3));
		// main's crop: yd 63.052, ym 174.179, kc 0.8, PET 1134.395 mm, beta 0.75
		assertTrue(depth > 0 && depth <= 0.8 * 1134.395 / 25.4 / 0.75, "depth " + depth);
		assertTrue(yield >= 63.052 && yield <= 174.179, "yield " + yield);
		assertTrue(second >= yield * yield * (1 - 1e-9) && second <= 174.179 * 174.179, "second moment " + second);
	}
}
