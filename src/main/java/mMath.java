// What CLDC 1.1's Math lacks (asin, acos, atan2, ln), computed with CLDC means.
public class mMath {
	public static double sin(double a) {
		return Math.sin(a);
	}

	public static double cos(double a) {
		return Math.cos(a);
	}

	public static double toDegrees(double a) {
		return Math.toDegrees(a);
	}

	public static double toRadians(double a) {
		return Math.toRadians(a);
	}

	// arc tangent of x by halving the angle down to a short series
	private static double atan(double x) {
		boolean neg = x < 0;
		if (neg)
			x = -x;
		// For x > 1, atan(x) = pi/2 - atan(1/x), so the series only ever sees x <= 1.
		boolean inv = x > 1;
		if (inv)
			x = 1 / x;
		// atan(x) = 2 atan(x / (1 + sqrt(1 + x*x)))
		x = x / (1 + Math.sqrt(1 + x * x));
		// After two halvings the angle is at most pi/16 and its tangent is about 0.2, so 20 terms
		// are plenty. That is why the sum is multiplied by 4.
		x = x / (1 + Math.sqrt(1 + x * x));
		double x2 = x * x, term = x, sum = 0;
		for (int n = 1; n < 40; n += 2) {
			sum += term / n;
			term *= -x2;
		}
		sum *= 4;
		if (inv)
			sum = Math.PI / 2 - sum;
		return neg ? -sum : sum;
	}

	public static double asin(double x) {
		// Out-of-range input is clamped instead of giving NaN, and at +-1 this avoids dividing by
		// zero.
		if (x >= 1)
			return Math.PI / 2;
		if (x <= -1)
			return -Math.PI / 2;
		return atan(x / Math.sqrt(1 - x * x));
	}

	public static double acos(double x) {
		return Math.PI / 2 - asin(x);
	}

	public static double atan2(double y, double x) {
		if (x > 0)
			return atan(y / x);
		if (x < 0)
			return y >= 0 ? atan(y / x) + Math.PI : atan(y / x) - Math.PI;
		if (y > 0)
			return Math.PI / 2;
		if (y < 0)
			return -Math.PI / 2;
		// atan2(0, 0) is 0.
		return 0;
	}

	// natural logarithm: x = m * 2^k with m in [0.5, 1), then the series of atanh
	public static double ln(double x) {
		if (x <= 0)
			return Double.NEGATIVE_INFINITY;
		int k = 0;
		// For example 350.7 is halved 9 times to about 0.685, with k = 9.
		while (x >= 1) {
			x /= 2;
			k++;
		}
		while (x < 0.5) {
			x *= 2;
			k--;
		}
		// With m in [0.5, 1), t lies in (-1/3, 0], so t2 <= 1/9 and the series converges quickly.
		double t = (x - 1) / (x + 1), t2 = t * t, term = t, sum = 0;
		for (int n = 1; n < 60; n += 2) {
			sum += term / n;
			term *= t2;
		}
		// k times ln 2 puts back the factors of 2 taken out above.
		return 2 * sum + k * 0.6931471805599453;
	}
}
