package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.EventSource;
import mojo.Platform;
import mojo.Rect;

/**
 * Base of the widgets: bounds set by the layouts, layout params, a parent group, an id and a tag
 * for the listener, and the input calls that FocusGroup routes. A widget reports to its listener
 * through onMessage.
 *
 * A Command can also be a resource (see Resources): load reads the id of a screen resource and a
 * heading, and execute opens that screen with the heading as its title.
 */
public class Command extends EventSource {
	protected final Rect bounds = new Rect();
	LayoutParams params = LayoutParams.NONE;
	public boolean visible = true;
	private Group parent;
	private int id;
	private String tag;
	private boolean focusable;

	// resource command: the screen to open and its heading
	private int screenId;
	private String heading;

	public void setBounds(int left, int top, int width, int height) {
		bounds.set(left, top, width, height);
	}

	public final Rect getBounds() {
		return bounds;
	}

	/**
	 * Writes the wanted width and height into out.x and out.y. A plain command wants no space.
	 */
	public void measure(Rect out, int maxWidth, int maxHeight) {
		out.x = 0;
		out.y = 0;
	}

	public void draw() {
	}

	/**
	 * The innermost command at the point; Group searches its children.
	 */
	public Command hitTest(int x, int y) {
		return this;
	}

	public void onPress(int x, int y) {
	}

	public void onDrag(int x, int y) {
	}

	public void onRelease(int x, int y) {
	}

	public void onKeyPressed(int keyCode) {
	}

	/**
	 * Tells the listener: handleEvent(what, this, data).
	 */
	public void onMessage(int what, Object data) {
		notifyListeners(what, data);
	}

	public final void setLayoutParams(LayoutParams params) {
		this.params = params;
	}

	public final LayoutParams getLayoutParams() {
		return params;
	}

	public final void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public final boolean isFocusable() {
		return focusable;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final String getTag() {
		return tag;
	}

	final void setParent(Group parent) {
		this.parent = parent;
	}

	public final Group getParent() {
		return parent;
	}

	/**
	 * Resource data: the id of the screen resource to open, then its heading (localized).
	 */
	public void load(DataReader reader) {
		screenId = reader.readInt();
		heading = reader.readString();
	}

	/**
	 * Opens the screen resource over the current screen; back returns to it.
	 */
	public void execute() {
		BaseScreen screen = (BaseScreen) Resources.get(screenId);
		screen.heading = Platform.localize(heading);
		GameMain.instance.pushScreen(screen);
	}
}
