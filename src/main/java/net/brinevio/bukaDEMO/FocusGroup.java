package net.brinevio.bukaDEMO;

/**
 * Routes onPress/onDrag/onRelease/onKeyPressed events to the focused child.
 */
public class FocusGroup extends Group {
	private Command focused;

	public FocusGroup() {
		setFocusable(true);
		// focused == this means no child has focus, so events are not forwarded.
		focused = this;
	}

	private Command findFocusTarget(int x, int y) {
		Command consumer = hitTest(x, y);
		if (consumer == null) {
			consumer = this;
		} else {
			// Climbs to the nearest focusable ancestor. This loop ends at this group, which is
			// focusable.
			while (!consumer.isFocusable()) {
				consumer = consumer.getParent();
			}
		}

		return consumer;
	}

	/**
	 * focused is not cleared here, so onKeyPressed keeps reaching the last pressed child.
	 */
	public void onRelease(int x, int y) {
		if (focused == this) {
			return;
		}

		focused.onRelease(x, y);
	}

	public final void onKeyPressed(int keyCode) {
		if (focused != this) {
			// if we have focus, notify children
			focused.onKeyPressed(keyCode);
		}
	}

	public final void onPress(int x, int y) {
		focused = findFocusTarget(x, y);
		if (focused != this) {
			// if we have focus, notify child
			focused.onPress(x, y);
		}
	}

	/**
	 * A drag keeps the target chosen on press. It picks a new one only when the press found no
	 * child.
	 */
	public final void onDrag(int x, int y) {
		if (focused == this) {
			focused = findFocusTarget(x, y);
		}
		if (focused != this) {
			// if we have focus, notify child
			focused.onDrag(x, y);
		}
	}
}
