/*
 * A horizontal value picker: pressing or dragging maps the x position to a value up to maxValue,
 * setValue sends a message only on change, and draw shows the track with a left part of the fill
 * image matching the value.
 */
package net.brinevio.bukaDEMO;

import mojo.Image;
import mojo.Platform;
import mojo.Rect;
import mojo.Renderer;

public final class Slider extends Command {
	private Image fillImage;
	private Image trackImage;

	private int thickness;

	private int value;
	private int minValue;
	private int maxValue;

	public Slider() {
		setFocusable(true);
		minValue = 0;
		maxValue = 100;
	}

	public final void onRelease(int x, int y) {
	}

	public final void measure(Rect out, int maxWidth, int maxHeight) {
		out.x = trackImage.getWidth();
		out.y = trackImage.getHeight() + thickness * 2;
	}

	public final void draw() {
		Renderer renderer = Platform.getRenderer();
		// Width 200, value 25, max 100 gives 50 px of fill; maxValue must be nonzero.
		int fillWidth = bounds.width * value / maxValue;

		int x = bounds.x;
		int y = bounds.y + thickness;

		trackImage.draw(x, y, 0);

		if (fillWidth > 0) {
			renderer.useTexture(fillImage.getTexture());
			renderer.drawRegion(fillImage, 0, 0, fillWidth, fillImage.getHeight(), 0, x, y, 0);
		}
	}

	private void setValueFromPixel(int pixelValue) {
		// Width 200, max 100: pixel 1 gives 1, and pixel 200 gives 101, which setValue's
		// clampRange cuts to 100.
		int value = pixelValue * maxValue / bounds.width;
		if (pixelValue > 0) {
			++value;
		}
		setValue(value);
	}

	public final void setImages(Image trackImage, Image fillImage) {
		this.trackImage = trackImage;
		this.fillImage = fillImage;
	}

	public final void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void onPress(int x, int y) {
		setValueFromPixel(x - bounds.x);
	}

	public void onDrag(int x, int y) {
		setValueFromPixel(x - bounds.x);
	}

	public final void setValue(int value) {
		value = RandomUtil.clampRange(value, 0, maxValue);
		if (this.value == value) {
			return;
		}

		this.value = value;
		// The message argument is the new value.
		onMessage(this.value, null);
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}
}
