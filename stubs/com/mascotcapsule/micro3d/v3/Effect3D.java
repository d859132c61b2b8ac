// Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not available off the phone):
// the render effect; only the transparency switch is kept.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
	private boolean transparency;

	public void setTransparency(boolean transparency) {
		this.transparency = transparency;
	}
}
