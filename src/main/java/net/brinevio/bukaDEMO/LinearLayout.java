/*
 * Places children in equal slots in a row or column with fixed spacing between them, and measures
 * as n copies of the largest child plus the gaps.
 */
package net.brinevio.bukaDEMO;

import mojo.IntFormat;
import mojo.Rect;
import mojo.TextBuffer;

public final class LinearLayout extends Layout {
	/**
	 * Both statics are shared by every group using them, including Group's default.
	 */
	public static final LinearLayout VERTICAL = new LinearLayout(0, 2);
	public static final LinearLayout HORIZONTAL = new LinearLayout(0, 1);

	/**
	 * One scratch rect reused by every instance during measure.
	 */
	private static final Rect SCRATCH2 = new Rect();

	private int spacing;
	// 1 places children side by side, any other value stacks them vertically
	private int direction = 1;

	public LinearLayout() {
	}

	public LinearLayout(int spacing, int direction) {
		this.spacing = spacing;
		this.direction = direction;
	}

	public final void writeAttributes(TextBuffer output) {
		super.writeAttributes(output);
		IntFormat.append(output.append(" spacing="), spacing);
		IntFormat.append(output.append(" direction="), direction);
	}

	public final void arrange(Group parent) {
		if (parent.isEmpty()) {
			return;
		}

		if (direction == 1) {
			// TODO weighting

			int n = parent.getChildCount();
			Rect bounds = parent.getBounds();
			int cx = bounds.x;
			int cy = bounds.y;
			// Width 100, 3 children, spacing 5: each slot is (100-10)/3 = 30 at x offsets 0, 35
			// and 70; any remainder of the division is left unused.
			int cw = (bounds.width - (n - 1) * spacing) / n;
			int ch = bounds.height;

			for (int i = 0; i < n; i++) {
				Command child = parent.getChild(i);

				placeChild(child, cx, cy, cw, ch);

				cx += spacing + cw;
			}
		} else {
			// TODO weighting

			int n = parent.getChildCount();
			Rect bounds = parent.getBounds();
			int cx = bounds.x;
			int cy = bounds.y;
			int cw = bounds.width;
			int ch = (bounds.height - (n - 1) * spacing) / n;

			for (int i = 0; i < n; i++) {
				Command child = parent.getChild(i);

				placeChild(child, cx, cy, cw, ch);

				cy += spacing + ch;
			}
		}
	}

	public final void measure(Group parent, Rect out, int maxWidth, int maxHeight) {
		int n = parent.getChildCount();

		if (n == 0) {
			out.x = 0;
			out.y = 0;
			return;
		}

		if (direction == 1) {
			// Each child is measured against an equal share of the axis length.
			maxWidth /= n;
		} else {
			maxHeight /= n;
		}

		Rect child = SCRATCH2;

		int forcedWidth = 0;
		int forcedHeight = 0;

		for (int i = 0; i < n; ++i) {
			measureChild(parent.getChild(i), child, maxWidth, maxHeight);

			forcedWidth = Math.max(forcedWidth, child.x);
			forcedHeight = Math.max(forcedHeight, child.y);
		}

		if (direction == 1) {
			// Children 20, 30 and 25 wide with spacing 5 give 3*30 + 2*5 = 100; the other axis
			// keeps the largest child size.
			forcedWidth = n * forcedWidth + (n - 1) * spacing;
		} else {
			forcedHeight = n * forcedHeight + (n - 1) * spacing;
		}

		out.x = forcedWidth;
		out.y = forcedHeight;
	}
}
