/*
 * A horizontal rule that takes the full offered width and a fixed height, drawn as a line when the
 * height is 1 and as a filled rectangle otherwise.
 */
package net.brinevio.bukaDEMO;

import mojo.Platform;
import mojo.Rect;
import mojo.Renderer;

public final class Divider extends Command {
	private int height = 1;
	private int color = 0xffffffff;

	public Divider() {
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void measure(Rect out, int maxWidth, int maxHeight) {
		// Width is whatever the parent offers; height comes from the field, 1 by default.
		out.x = maxWidth;
		out.y = height;
	}

	public final void draw() {
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;

		Renderer renderer = Platform.getRenderer();
		renderer.setColor(color);
		if (height == 1) {
			renderer.drawLine(x, y, w + x, y);
		} else {
			renderer.fillRect(x, y, w, height);
		}
	}
}
