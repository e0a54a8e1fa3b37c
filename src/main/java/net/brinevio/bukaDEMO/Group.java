/*
 * A command owning an ordered, growable child array and a layout: measuring and arranging go to
 * the layout, drawing runs first to last, and hit testing runs last to first so later children sit
 * on top. Changing bounds re-arranges the children.
 */
package net.brinevio.bukaDEMO;

import mojo.Platform;
import mojo.Rect;

public class Group extends Command {
	private static final Command[] EMPTY_CHILDREN = new Command[0];
	private Command[] children = EMPTY_CHILDREN;
	private int childCount;
	/**
	 * The default is the shared HORIZONTAL instance, so children sit side by side until setLayout
	 * is called.
	 */
	private Layout layout = LinearLayout.HORIZONTAL;

	/**
	 * Gets a child.
	 */
	public final Command getChild(int index) {
		return children[index];
	}

	public final void setBounds(int left, int top, int width, int height) {
		super.setBounds(left, top, width, height);
		// refresh children
		if (childCount > 0) {
			// setLayout alone does not re-arrange; the new layout applies on the next setBounds.
			layoutChildren();
		}
	}

	public void measure(Rect out, int width, int height) {
		layout.measure(this, out, width, height);
	}

	public final void setLayout(Layout newLayout) {
		layout = newLayout;
	}

	public final void addChild(Command child) {
		int newChildCount = childCount + 1;
		if (children.length < newChildCount) {
			// Capacity rounds up to a multiple of 4 with a quarter extra: the first add allocates
			// 4, and a fifth add gives (5+1+3)&~3 = 8.
			Command[] newChildren = new Command[newChildCount + children.length/4 + 3 & ~3];
			Platform.copyObjects(children, 0, newChildren, 0, children.length);
			children = newChildren;
		}
		children[childCount++] = child;
		child.setParent(this);
	}

	public Command hitTest(int x, int y) {
		// The topmost visible child containing the point wins and the search recurses into it;
		// otherwise the group itself is returned.
		for (int i = childCount - 1; i >= 0; --i) {
			Command child = children[i];
			if (child.visible && child.getBounds().contains(x, y)) {
				return child.hitTest(x, y);
			}
		}
		return this;
	}

	public void draw() {
		for (int i = 0; i < childCount; ++i) {
			Command child = children[i];
			if (child.visible) {
				child.draw();
			}
		}
	}

	public final boolean isEmpty() {
		return childCount == 0;
	}

	public final int getChildCount() {
		return childCount;
	}

	public final void removeAll() {
		for (int i = childCount - 1; i >= 0; --i) {
			Command consumer = children[i];
			if (i != --childCount) {
				Platform.copyObjects(children, i + 1, children, i, childCount - i);
			}
			children[childCount] = null;
			consumer.setParent(null);
		}
	}

	public final Layout getLayout() {
		return layout;
	}

	public void layoutChildren() {
		layout.arrange(this);
	}
}
