/*
 * Lays out children inside the rectangles they already occupy and reports the size of their union,
 * with out.x and out.y carrying width and height.
 */
package net.brinevio.bukaDEMO;

import mojo.Rect;

public final class BoundingLayout extends Layout {
	public BoundingLayout() {
	}
	public void arrange(Group parent) {
		int n = parent.getChildCount();

		// Each child's current bounds are its placement area, so placeChild re-measures and aligns
		// it within its own rectangle.
		for (int i = 0; i < n; i++) {
			Command child = parent.getChild(i);
			Rect childBounds = child.getBounds();

			placeChild(child,
				childBounds.x,
				childBounds.y,
				childBounds.width,
				childBounds.height);
		}
	}

	public void measure(Group parent, Rect out, int maxWidth, int maxHeight) {
		int n = parent.getChildCount();

		if (n == 0) {
			out.x = 0;
			out.y = 0;
			return;
		}

		int minLeft = Integer.MAX_VALUE;
		int minTop = Integer.MAX_VALUE;
		int maxRight = Integer.MIN_VALUE;
		int maxBottom = Integer.MIN_VALUE;

		for (int i = 0; i < n; ++i) {
			Command child = parent.getChild(i);
			Rect childBounds = child.getBounds();

			// TODO respect params
			minLeft = Math.min(minLeft, childBounds.x);
			minTop = Math.min(minTop, childBounds.y);

			maxRight = Math.max(maxRight, childBounds.x + childBounds.width);
			maxBottom = Math.max(maxBottom, childBounds.y + childBounds.height);
		}

		// Children at (10,10,20,20) and (40,5,10,10) give width 50-10 = 40 and height 30-5 = 25.
		out.x = maxRight - minLeft;
		out.y = maxBottom - minTop;
	}
}
