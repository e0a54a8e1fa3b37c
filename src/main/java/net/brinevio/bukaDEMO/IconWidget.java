/*
 * A leaf that shows one frame of an image centred in its bounds, sizes itself to that image, and
 * sends message 0 as soon as it is pressed.
 */
package net.brinevio.bukaDEMO;

import mojo.Image;
import mojo.Platform;
import mojo.Rect;
import mojo.Renderer;

public final class IconWidget extends Command {
	private Image icon;
	private int frame = -1;

	public IconWidget() {
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
	}

	public final void measure(Rect out, int maxWidth, int maxHeight) {
		// icon must be set before measuring or drawing.
		out.x = icon.getWidth();
		out.y = icon.getHeight();
	}

	public final void draw() {
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;

		Renderer renderer = Platform.getRenderer();
		// Bounds are shifted by the renderer's current translation, such as the offset a
		// ScrollList applies, before the image is drawn.
		x += renderer.getTranslateX();
		y += renderer.getTranslateY();

		icon.setFrame(frame);
		icon.draw(x + w / 2, y + h / 2, 48);
	}

	public final void onPress(int x, int y) {
		onMessage(0, null);
	}
}
