package Statistics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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

	@Test
	void parallelSamplesWaitForEveryTaskAndMatchTheSequentialOnes() throws Exception {
		// long enough tasks that the pool needs more than a second
		ModelSampling.irrgSampleSize = 20000;
		ModelSampling sampling = new ModelSampling(174.179, 63.052, 0.8, 1134.395, 0.75, 6., 6., 20.056, 27.889);
		double[] sequential = sampling.getSamples().clone();
		// a second call starts from empty sums
		assertArrayEquals(sequential, sampling.getSamples(), 1e-9);
		assertArrayEquals(sequential, sampling.parallelGetSamples(), 1e-9 * sequential[2]);

		// each iteration draws new precipitation, so one iteration differs from their mean
		ModelSampling.niter = 1;
		double[] one = sampling.getSamples().clone();
		ModelSampling.niter = 100;
		assertTrue(Math.abs(one[0] - sequential[0]) > 1e-6, one[0] + " against " + sequential[0]);
	}
}
