// Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not available off the phone):
// a 3x4 fixed-point transform, 4096 = 1.0 in m00..m22, m03/m13/m23 the translation.
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	public AffineTrans() {
		setIdentity();
	}

	public void setIdentity() {
		m00 = m11 = m22 = 4096;
		m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0;
	}

	public void set(AffineTrans a) {
		m00 = a.m00; m01 = a.m01; m02 = a.m02; m03 = a.m03;
		m10 = a.m10; m11 = a.m11; m12 = a.m12; m13 = a.m13;
		m20 = a.m20; m21 = a.m21; m22 = a.m22; m23 = a.m23;
	}

	// this = this x a
	public void mul(AffineTrans a) {
		int[][] l = { { m00, m01, m02, m03 }, { m10, m11, m12, m13 }, { m20, m21, m22, m23 } };
		int[][] r = { { a.m00, a.m01, a.m02, a.m03 }, { a.m10, a.m11, a.m12, a.m13 }, { a.m20, a.m21, a.m22, a.m23 } };
		int[][] p = new int[3][4];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				long s = (long) l[i][0] * r[0][j] + (long) l[i][1] * r[1][j] + (long) l[i][2] * r[2][j];
				p[i][j] = (int) (s >> 12) + (j == 3 ? l[i][3] : 0);
			}
		}
		m00 = p[0][0]; m01 = p[0][1]; m02 = p[0][2]; m03 = p[0][3];
		m10 = p[1][0]; m11 = p[1][1]; m12 = p[1][2]; m13 = p[1][3];
		m20 = p[2][0]; m21 = p[2][1]; m22 = p[2][2]; m23 = p[2][3];
	}
}
