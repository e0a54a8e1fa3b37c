/*
 * A pressable group that sends message 0 when a press is released inside its bounds, tinting its
 * bounds while held before drawing its children.
 */
package net.brinevio.bukaDEMO;

import mojo.Platform;
import mojo.Renderer;

public final class Button extends Group {
	private boolean pressed;
	private int scrollDelta;

	public Button() {
		setFocusable(true);
		setLayoutParams(LayoutParams.FILL);
	}

	public final void onRelease(int x, int y) {
		if (pressed) {
			pressed = false;
			// A release outside the bounds only clears the pressed state, so sliding off cancels
			// the click.
			if (bounds.contains(x, y)) {
				onMessage(0, null);
			}
		}
	}

	public final void scrollToEnd(int delta) {
		scrollDelta = 1 << 30;
	}

	public final void draw() {
		int offset = 0;
		if (pressed) {
			offset = scrollDelta;
		}

		// scrollDelta stays 0 until scrollToEnd runs, so no fill is drawn before then.
		if (offset != 0) {
			Renderer renderer = Platform.getRenderer();
			renderer.setColor(offset);
			renderer.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		super.draw();
	}

	public final void onPress(int x, int y) {
		pressed = true;
	}
}
