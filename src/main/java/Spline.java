// One segment of a natural cubic spline: a + b*u + c*u^2 + d*u^3 for u in [0, 1].
public class Spline {
	private float a, b, c, d;

	public Spline(float a, float b, float c, float d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	public float eval(float u) {
		return ((d * u + c) * u + b) * u + a;
	}

	// n segments through the n+1 values x[0..n], with zero curvature at both ends
	public static Spline[] calculateNaturalCubic(int n, float[] x) {
		// n must be at least 1 and x must hold n+1 values.
		float[] gamma = new float[n + 1];
		float[] delta = new float[n + 1];
		float[] D = new float[n + 1];

		// solve the tridiagonal system [2 1; 1 4 1; ...; 1 2] D = 3 (x[i+1] - x[i-1])
		gamma[0] = 1.0f / 2.0f;
		// Forward elimination: gamma holds the reciprocal pivots.
		for (int i = 1; i < n; i++)
			gamma[i] = 1 / (4 - gamma[i - 1]);
		gamma[n] = 1 / (2 - gamma[n - 1]);

		delta[0] = 3 * (x[1] - x[0]) * gamma[0];
		for (int i = 1; i < n; i++)
			delta[i] = (3 * (x[i + 1] - x[i - 1]) - delta[i - 1]) * gamma[i];
		delta[n] = (3 * (x[n] - x[n - 1]) - delta[n - 1]) * gamma[n];

		// Back substitution: D[i] is the slope at value i.
		D[n] = delta[n];
		for (int i = n - 1; i >= 0; i--)
			D[i] = delta[i] - gamma[i] * D[i + 1];

		Spline[] s = new Spline[n];
		// Each segment gives x[i] at u = 0 and x[i+1] at u = 1, with slopes D[i] and D[i+1].
		for (int i = 0; i < n; i++)
			s[i] = new Spline(x[i], D[i], 3 * (x[i + 1] - x[i]) - 2 * D[i] - D[i + 1],
					2 * (x[i] - x[i + 1]) + D[i] + D[i + 1]);
		return s;
	}
}
