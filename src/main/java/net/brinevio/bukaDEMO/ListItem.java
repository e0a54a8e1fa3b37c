package net.brinevio.bukaDEMO;

import mojo.Font;
import mojo.Platform;
import mojo.Rect;
import mojo.Renderer;

/**
 * A text widget: one or more lines ('\n') in one font and colour, placed in its bounds by the
 * alignment bits (16 horizontal centre, 8 right, 32 vertical centre, 64 bottom). A focusable item
 * reports a tap (press and release inside it) as message 0.
 */
public final class ListItem extends Command {
	private String text;
	private TextRenderer label;
	private int color = -1;
	private int alignment;
	private int minHeight;
	private boolean pressed;

	public final void setText(String text, Font font) {
		if (label == null) {
			label = font.createLabel();
		}
		this.text = text;
		label.setText(text, alignment);
	}

	public final String getText() {
		return text;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
		if (label != null) {
			label.setText(text, alignment);
		}
	}

	public final void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	/**
	 * The label's size (the widest line, the line height times the line count), at least minHeight
	 * high.
	 */
	public final void measure(Rect out, int maxWidth, int maxHeight) {
		out.x = label.getWidth();
		out.y = Math.max(minHeight, label.getHeight());
	}

	public final void draw() {
		Renderer renderer = Platform.getRenderer();
		// Like IconWidget, the renderer's translation is added here (ScrollList scrolls with it).
		int x = bounds.x + renderer.getTranslateX();
		int y = bounds.y + renderer.getTranslateY();
		if ((alignment & 16) != 0) {
			x += bounds.width / 2;
		} else if ((alignment & 8) != 0) {
			x += bounds.width;
		}
		if ((alignment & 32) != 0) {
			y += bounds.height / 2;
		} else if ((alignment & 64) != 0) {
			y += bounds.height;
		}
		renderer.setColor(color);
		label.draw(x, y, alignment);
	}

	public final void onPress(int x, int y) {
		pressed = true;
	}

	public final void onRelease(int x, int y) {
		if (pressed) {
			pressed = false;
			if (bounds.contains(x, y)) {
				onMessage(0, null);
			}
		}
	}
}
