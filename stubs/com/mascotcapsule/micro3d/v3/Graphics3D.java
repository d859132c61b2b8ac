// Stand-in for the phone's MascotCapsule Micro3D v3 renderer (not available off the phone):
// it checks its arguments as the phone does and draws nothing.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private Graphics bound;

	public void bind(Graphics g) {
		if (g == null)
			throw new NullPointerException();
		if (bound != null)
			throw new IllegalStateException("already bound");
		bound = g;
	}

	public void release(Graphics g) {
		bound = null;
	}

	public void flush() {
		if (bound == null)
			throw new IllegalStateException("not bound");
	}

	/**
	 * Only checks its arguments here and draws nothing, unlike the phone's renderer, which draws
	 * the figure.
	 */
	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
		if (figure == null || layout == null || effect == null)
			throw new NullPointerException();
		if (bound == null)
			throw new IllegalStateException("not bound");
	}

	public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command,
			int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
		if (texture == null || layout == null || effect == null || vertexCoords == null || normals == null
				|| textureCoords == null || colors == null)
			throw new NullPointerException();
		if (bound == null)
			throw new IllegalStateException("not bound");
	}
}
