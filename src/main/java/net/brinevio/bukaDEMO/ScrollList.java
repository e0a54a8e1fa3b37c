/*
 * A vertically scrolling column: measure records the children's full height, layoutChildren
 * arranges them against it, and draw clips to the visible bounds and shifts by scrollOffset. A
 * press goes to the focusable child under it until the finger moves more than 4 px, then the list
 * scrolls and a release flings with decaying speed. measure must run before layoutChildren, since
 * contentHeight is 0 until then.
 */
package net.brinevio.bukaDEMO;

import mojo.Platform;
import mojo.Display;
import mojo.Rect;
import mojo.Renderer;

public final class ScrollList extends Group {

	private int scrollOffset;
	/**
	 * 16.16 fixed point pixels per frame.
	 */
	private int velocity;
	private int dragVelocity;
	private int lastY;
	private int contentHeight;
	private boolean dragging;
	private Command activeChild;
	private Rect viewport = new Rect();

	public ScrollList() {
		setFocusable(true);
		// The layout runs with the full content height; see layoutChildren.
		setLayout(LinearLayout.VERTICAL);
		setLayoutParams(LayoutParams.FILL);
	}

	public final void onRelease(int x, int y) {
		if (activeChild != null) {
			activeChild.onRelease(x, scrollOffset + y);
		}
		if (dragging) {
			// detach touch from list
			velocity = dragVelocity;
		}
	}

	public final void measure(Rect out, int maxWidth, int maxHeight) {
		// Unlimited height lets the layout report the full content height.
		super.measure(out, maxWidth, Integer.MAX_VALUE);

		this.contentHeight = out.y;

		// clamp results
		out.x = Math.min(out.x, maxWidth);
		out.y = Math.min(out.y, maxHeight);
	}

	public Command hitTest(int x, int y) {
		// Claims every point so parents route all touches here; onPress does the child hit test
		// itself.
		return this;
	}

	public final void draw() {
		// Each frame moves by velocity>>16 pixels, then velocity shrinks toward 0 by a step
		// clampRange limits to 0x8000: 10<<15 moves 5 px and reaches 0 after 10 frames.
		int scrollLimit = Math.max(0, contentHeight - bounds.height);

		// apply the freefall
		scrollOffset = RandomUtil.clampRange(scrollOffset - (velocity >> 16), 0, scrollLimit);

		// damp the velocity
		velocity += RandomUtil.clampRange(-velocity, -0x8000, 0x8000);
		viewport.x = bounds.x;
		// The visible area expressed in content coordinates, where children's bounds live.
		viewport.y = bounds.y + scrollOffset;
		viewport.width = bounds.width;
		viewport.height = bounds.height;

		Renderer renderer = Platform.getRenderer();
		renderer.setClip(0, bounds.y, Display.width, bounds.height);

		renderer.translate(0, -scrollOffset);
		for (int i = 0, n = getChildCount(); i < n; ++i) {
			Command child = getChild(i);
			if (!child.visible) {
				continue;
			}

			Rect view = viewport;
			Rect childBounds = child.getBounds();

			boolean visible;

			if (childBounds == view) {
				// same rectangle as the viewport, always visible
				visible = true;
			} else {
				// visible only if it overlaps the viewport
				visible = (childBounds.x < view.x + view.width && childBounds.y < view.y + view.height) &&
					(childBounds.x + childBounds.width > view.x && childBounds.y + childBounds.height > view.y);
			}

			if (visible) {
				child.draw();
			}
		}
		// Undo the translation so later drawing is not shifted.
		renderer.translate(0, scrollOffset);

		renderer.resetClip();
	}

	public final void onPress(int x, int y) {
		velocity = dragVelocity = 0;
		lastY = y;
		dragging = false;

		activeChild = null;

		int childX = x;
		// Adding scrollOffset turns screen y into content y.
		int childY = y + scrollOffset;

		Command child = super.hitTest(childX, childY);
		if (child != null) {
			while (!child.isFocusable()) {
				child = child.getParent();
			}

			if (child == this) {
				child = null;
			}
		}

		activeChild = child;
		if (activeChild != null) {
			// offset must be already added
			activeChild.onPress(childX, childY);
		}
	}

	public final void onDrag(int x, int y) {
		int scrollLimit = Math.max(0, contentHeight - bounds.height);

		int delta = y - lastY;
		// A 10 px move stores 10<<15, which draw applies as 5 px per frame.
		dragVelocity = delta << 15;

		// lastY does not advance before dragging starts, so the 4 px threshold counts from the
		// press point.
		if (!dragging && Math.abs(delta) > 4) {
			dragging = true;

			if (activeChild != null) {
				// release old entity
				activeChild.onRelease(-1, -1);
				activeChild = null;
			}
		}

		if (dragging) {
			scrollOffset = RandomUtil.clampRange(scrollOffset - delta, 0, scrollLimit);

			lastY = y;
		}
	}

	public final void layoutChildren() {
		// lay out children against the full content height instead of the visible height
		int h = bounds.height;
		// Restoring the height keeps drawing and parent hit tests on the visible area.
		bounds.height = contentHeight;
		getLayout().arrange(this);
		bounds.height = h;
	}
}
