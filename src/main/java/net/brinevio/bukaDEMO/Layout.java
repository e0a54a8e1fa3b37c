package net.brinevio.bukaDEMO;

import mojo.BaseObject;
import mojo.Rect;

public abstract class Layout extends BaseObject {
	/**
	 * Shared by all layouts. It must be read before child.setBounds, which can recurse into
	 * placeChild for the child's own children and overwrite it.
	 */
	private static final Rect SCRATCH = new Rect();

	// mode 0: absolute size capped at maxSize, 1: percent of maxSize, otherwise 0 (measure the content)
	private static int resolveSize(int mode, int value, int maxSize) {
		// Percent example: maxSize 200 and value 25 give 50. A result of 0, whether from mode 2,
		// an absolute 0 or a percent that rounds to 0, makes the caller measure the content.
		switch (mode) {
			case 0:
				return Math.min(value, maxSize);
			case 1:
				return maxSize * value / 100;
			default:
				return 0;
		}
	}

	/**
	 * Writes the outer size, margins included, into out.x and out.y. A dimension fixed by its
	 * params overrides the measured one. For example, absolute width 50 with 2+2 margins and a
	 * content height of 10 with 3+3 margins give 54 x 16.
	 */
	public static void measureChild(Command child, Rect out, int maxWidth, int maxHeight) {
		// TODO eliminate recursion in some cases, e.g.
		// unfixed width + unfixed height + absolute align
		// unfixed width + fixed height + absolute align
		// fixed width + unfixed height + absolute align
		// fixed width + fixed height + absolute align
		LayoutParams params = child.params;
		int mt = params.marginTop + params.marginBottom;
		int ml = params.marginLeft + params.marginRight;

		int childWidth = resolveSize(params.widthMode, params.width, maxWidth - ml);
		int childHeight = resolveSize(params.heightMode, params.height, maxHeight - mt);

		// The child measures itself, against the space left after margins, only when a dimension
		// was not fixed by its params.
		if (childWidth == 0 || childHeight == 0) {
			child.measure(out, maxWidth - ml, maxHeight - mt);
		}

		if (childWidth != 0) {
			out.x = childWidth;
		}

		if (childHeight != 0) {
			out.y = childHeight;
		}

		out.x += ml;
		out.y += mt;
	}

	/**
	 * Offsets are worked out from the outer size, margins included, and only then is the left or
	 * top margin added. Centering a 40 px child in 100 px adds 30, then marginLeft.
	 */
	public static void placeChild(Command child, int left, int top, int parentWidth, int parentHeight) {
		// TODO eliminate recursion in some cases, e.g.
		// unfixed width + unfixed height + absolute align
		// unfixed width + fixed height + absolute align
		// fixed width + unfixed height + absolute align
		// fixed width + fixed height + absolute align
		measureChild(child, SCRATCH, parentWidth, parentHeight);

		LayoutParams params = child.params;
		int childWidth = SCRATCH.x;
		int childHeight = SCRATCH.y;

		if (childWidth > parentWidth || childHeight > parentHeight) {
			// clamp to the parent if we became bigger than the parent
			childWidth = Math.min(parentWidth, childWidth);
			childHeight = Math.min(parentHeight, childHeight);
		}

		int contentWidth = childWidth - params.marginLeft - params.marginRight;

		// alignment: 0 center, 1 left, 2 right, 5 fill
		switch (params.horizontalAlign) {
			case 1:
				// default
				break;
			case 0:
				left += (parentWidth - childWidth) / 2;
				break;
			case 2:
				left += parentWidth - childWidth;
				break;
			case 5:
				contentWidth = parentWidth - params.marginLeft - params.marginRight;
				break;
			default:
				// An unknown alignment code returns before setBounds, so the child keeps its old
				// bounds.
				return;
		}
		left += params.marginLeft;

		int contentHeight = childHeight - params.marginBottom - params.marginTop;

		// alignment: 0 center, 3 top, 4 bottom, 5 fill
		switch (params.verticalAlign) {
			case 3:
				// default
				break;
			case 0:
				top += (parentHeight - childHeight) / 2;
				break;
			case 4:
				top += parentHeight - childHeight;
				break;
			case 5:
				contentHeight = parentHeight - params.marginBottom - params.marginTop;
				break;
			default:
				return;
		}
		top += params.marginTop;

		child.setBounds(left, top, contentWidth, contentHeight);
	}

	/**
	 * Positions the children of the parent.
	 * @param parent group whose children are placed
	 */
	public void arrange(Group parent) {
	}

	/**
	 * Determines desired size of its children.
	 *
	 * @param out out desired size
	 * @param maxWidth maximum width
	 * @param maxHeight maximum height
	 */
	public void measure(Group parent, Rect out, int maxWidth, int maxHeight) {
	}
}
