// A vector of three floats; the instance methods change this vector, the static ones return a new one.
public class Vector3D {
	private float x, y, z;

	public Vector3D() {
	}

	public Vector3D(Vector3D v) {
		set(v);
	}

	public Vector3D(float x, float y, float z) {
		set(x, y, z);
	}

	public float getx() {
		return x;
	}

	public float gety() {
		return y;
	}

	public float getz() {
		return z;
	}

	public void setx(float x) {
		this.x = x;
	}

	public void sety(float y) {
		this.y = y;
	}

	public void setz(float z) {
		this.z = z;
	}

	/**
	 * The values are copied, so new Vector3D(v) shares nothing with v.
	 */
	public void set(Vector3D v) {
		set(v.x, v.y, v.z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void add(Vector3D v) {
		set(x + v.x, y + v.y, z + v.z);
	}

	public void sub(Vector3D v) {
		set(x - v.x, y - v.y, z - v.z);
	}

	// this = this x v
	public void crossProduct(Vector3D v) {
		set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public void scalarMul(float s) {
		set(x * s, y * s, z * s);
	}

	/**
	 * Dividing by zero gives infinities or NaN; normalize checks the length before it divides.
	 */
	public void scalarDiv(float s) {
		set(x / s, y / s, z / s);
	}

	// a zero vector stays zero
	public void normalize() {
		float l = length();
		if (l > 0)
			scalarDiv(l);
	}

	public void reverse() {
		set(-x, -y, -z);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	// true when v points the same way as this vector
	public boolean isFdir(Vector3D v) {
		// This is the dot product, so perpendicular and zero vectors count as not pointing the
		// same way.
		return x * v.x + y * v.y + z * v.z > 0;
	}

	public static Vector3D add(Vector3D a, Vector3D b) {
		Vector3D r = new Vector3D(a);
		r.add(b);
		return r;
	}

	public static Vector3D sub(Vector3D a, Vector3D b) {
		Vector3D r = new Vector3D(a);
		r.sub(b);
		return r;
	}

	public static Vector3D crossProduct(Vector3D a, Vector3D b) {
		Vector3D r = new Vector3D(a);
		r.crossProduct(b);
		return r;
	}

	public static Vector3D scalarMul(float s, Vector3D v) {
		Vector3D r = new Vector3D(v);
		r.scalarMul(s);
		return r;
	}

	// v / s
	public static Vector3D scalarDiv(float s, Vector3D v) {
		Vector3D r = new Vector3D(v);
		r.scalarDiv(s);
		return r;
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
