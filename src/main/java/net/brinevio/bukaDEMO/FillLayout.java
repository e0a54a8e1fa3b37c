/*
 * Stacks every child over the parent's full bounds, each aligned by its own params, and measures
 * as exactly the space offered.
 */
package net.brinevio.bukaDEMO;

import mojo.Rect;

public final class FillLayout extends Layout {
	public FillLayout() {
	}
	public void arrange(Group parent) {
		Rect childBounds = parent.getBounds();
		int cx = childBounds.x;
		int cy = childBounds.y;
		int cw = childBounds.width;
		int ch = childBounds.height;

		int n = parent.getChildCount();
		for (int i = 0; i < n; i++) {
			Command child = parent.getChild(i);

			// Children overlap, and later ones draw over earlier ones because Group draws in index
			// order.
			placeChild(child, cx, cy, cw, ch);
		}
	}

	public void measure(Group parent, Rect out, int maxWidth, int maxHeight) {
		// just pass-through
		out.x = maxWidth;
		out.y = maxHeight;
	}
}
