// Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not available off the phone):
// a texture read from a resource; a missing resource is an IOException, as on the phone.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {
	/**
	 * forModel is ignored and no image is decoded.
	 */
	public Texture(String name, boolean forModel) throws IOException {
		Figure.read(name);
	}
}
