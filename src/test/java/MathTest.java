/*
 * Checks the numeric helpers by hand-worked or desktop Math values: a natural cubic spline through
 * five values, mMath's inverse trigonometry and logarithm, and the in-place and returning forms of
 * Vector3D. The tests share only the constant value table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathTest {
	/**
	 * The sign changes make the curve bend both ways, so a wrong slope at a join would show.
	 */
	private static final float[] VALUES = { 0, 40, -25, 60, 10 };

	@Test
	public void splinePassesThroughItsPointsWithNaturalEnds() {
		// The first argument is the last index of the table, 4 here, which should give 4 segments.
		Spline[] s = Spline.calculateNaturalCubic(VALUES.length - 1, VALUES);
		assertEquals("one segment between two points", VALUES.length - 1, s.length);
		for (int i = 0; i < s.length; i++) {
			assertEquals("segment starts at its point", VALUES[i], s[i].eval(0), 1e-3);
			assertEquals("segment ends at the next point", VALUES[i + 1], s[i].eval(1), 1e-3);
		}
		// zero curvature at both ends (a central difference is exact for a cubic), smooth slope at the joins
		float h = 0.1f;
		// For a cubic, f(h) - 2f(0) + f(-h) is h squared times the second derivative, so zero
		// means no curvature at the start.
		assertEquals(0, s[0].eval(h) - 2 * s[0].eval(0) + s[0].eval(-h), 1e-3);
		Spline last = s[s.length - 1];
		assertEquals(0, last.eval(1 + h) - 2 * last.eval(1) + last.eval(1 - h), 1e-3);
		h = 0.01f;
		for (int i = 0; i + 1 < s.length; i++) {
			// Both sides are central differences over 0.02, so float rounding is magnified; hence
			// the loose tolerance of 0.1.
			assertEquals("slope at a join", (s[i].eval(1 + h) - s[i].eval(1 - h)) / (2 * h), (s[i + 1].eval(h) - s[i + 1].eval(-h)) / (2 * h), 0.1);
		}
	}

	@Test
	public void inverseFunctionsMatchKnownValues() {
		assertEquals(Math.PI / 6, mMath.asin(0.5), 1e-9);
		assertEquals(-Math.PI / 2, mMath.asin(-1), 1e-9);
		assertEquals(Math.PI / 3, mMath.acos(0.5), 1e-9);
		assertEquals(Math.PI, mMath.acos(-1), 1e-9);
		// (-4, -3) lies in the third quadrant, so mMath takes the x < 0, y < 0 branch and
		// subtracts pi, giving about -2.498.
		assertEquals(Math.atan2(-3, -4), mMath.atan2(-3, -4), 1e-9);
		assertEquals(Math.atan2(2, -0.5), mMath.atan2(2, -0.5), 1e-9);
		// x is zero and y negative, so the result is -pi/2 with no division.
		assertEquals(Math.atan2(-1, 0), mMath.atan2(-1, 0), 1e-9);
		assertEquals(0, mMath.ln(1), 1e-12);
		// 350.7 is halved 9 times to about 0.685 with k = 9 before the series runs; 0.013 below is
		// doubled 6 times to 0.832 with k = -6.
		assertEquals(Math.log(350.7), mMath.ln(350.7), 1e-9);
		assertEquals(Math.log(0.013), mMath.ln(0.013), 1e-9);
	}

	@Test
	public void crossProductFollowsTheRightHandRule() {
		Vector3D forward = new Vector3D(0, 0, -1);
		Vector3D up = new Vector3D(0, 1, 0);
		// the road's edge vector: forward x up points right
		Vector3D right = Vector3D.crossProduct(forward, up);
		// (0, 0, -1) x (0, 1, 0) = (0*0 - (-1)*1, -1*0 - 0*0, 0*1 - 0*0) = (1, 0, 0), exact in
		// floats, hence a delta of 0.
		assertEquals(1, right.getx(), 0);
		assertEquals(0, right.getz(), 0);
		assertEquals("the static form leaves its arguments alone", -1, forward.getz(), 0);
		forward.crossProduct(up);
		assertEquals("the in-place form changes this vector", right.toString(), forward.toString());
	}

	@Test
	public void staticFormsReturnNewVectors() {
		Vector3D a = new Vector3D(1, 2, 3);
		Vector3D b = new Vector3D(4, 6, 8);
		Vector3D d = Vector3D.sub(b, a);
		d.scalarMul(2);
		assertEquals("(1.0, 2.0, 3.0)", a.toString());
		// b - a = (3, 4, 5), doubled in place to (6, 8, 10); a still prints as built.
		assertEquals("(6.0, 8.0, 10.0)", d.toString());
		assertEquals("(3.0, 4.0, 5.0)", Vector3D.scalarDiv(2, d).toString());
		assertEquals("(12.0, 16.0, 20.0)", Vector3D.scalarMul(2, d).toString());
		// a . b = 4 + 12 + 24 = 40 > 0; after reverse it is -40.
		assertTrue(a.isFdir(b));
		b.reverse();
		assertTrue(!a.isFdir(b));
		Vector3D zero = new Vector3D();
		zero.normalize();
		assertEquals("a zero vector stays zero", 0, zero.length(), 0);
	}
}
