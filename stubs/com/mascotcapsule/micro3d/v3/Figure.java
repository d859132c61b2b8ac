// Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not available off the phone):
// a mesh read from an .mbac resource; a missing resource is an IOException, as on the phone.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure {
	private Texture texture;

	public Figure(String name) throws IOException {
		read(name);
	}

	/**
	 * Reads the bytes only; it builds no mesh, unlike the phone.
	 */
	static void read(String name) throws IOException {
		InputStream in = Figure.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("resource not found: " + name);
		while (in.read() != -1) {
		}
		in.close();
	}

	public void setTexture(Texture t) {
		texture = t;
	}
}
