package de.dalvatec.numeric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

import org.junit.jupiter.api.Test;

/** A kernel and the Representer built on it evaluate known values. */
class RepresenterTest {

	@Test
	void gaussianKernelAndRepresenterEvaluate() {
		GVector a = new GVector(new double[] {1, 2});
		GVector o = new GVector(new double[] {0, 0});
		assertEquals(5, Matrices.distanceSquared(a, o), 1e-12);
		// |a-o|^2 = 1 + 4 = 5; with gamma 2: exp(-4 * 5) = exp(-20).
		assertEquals(Math.exp(-20), new GaussianKernel(2).eval(a, o), 1e-15); // exp(-gamma^2 |a-o|^2)
		assertEquals(1, a.getElement(0), 0); // the kernel leaves its arguments alone

		// points (0,0) and (1,0) as columns, coefficients 2 and -1
		GMatrix points = new GMatrix(2, 2, new double[] {0, 1, 0, 0});
		Representer f = new Representer(new GaussianKernel(1), points, new GVector(new double[] {2, -1}));
		// f(1,0) = 2*exp(-1) - 1*exp(0), and f(0,0) = 2*exp(0) - exp(-1).
		assertEquals(2 * Math.exp(-1) - 1, f.eval(new GVector(new double[] {1, 0})), 1e-12);
		assertEquals(2 - Math.exp(-1), f.eval(o), 1e-12);

		assertThrows(MismatchedSizeException.class, () -> Matrices.distanceSquared(a, new GVector(3)));
		// There must be one coefficient for each point column: 3 against 2 is rejected.
		assertThrows(MismatchedSizeException.class,
				() -> new Representer(new GaussianKernel(1), points, new GVector(3)));
	}
}
