// Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not available off the phone):
// the layout keeps the view transform it is given (the live object) and the projection.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
	private AffineTrans trans;
	private int zNear, zFar, angle;
	private int centerX, centerY;

	public void setAffineTrans(AffineTrans trans) {
		this.trans = trans;
	}

	public AffineTrans getAffineTrans() {
		return trans;
	}

	public void setPerspective(int zNear, int zFar, int angle) {
		this.zNear = zNear;
		this.zFar = zFar;
		this.angle = angle;
	}

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}
}
