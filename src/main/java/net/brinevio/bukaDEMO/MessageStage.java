package net.brinevio.bukaDEMO;

import mojo.Font;
import mojo.Fonts;
import mojo.Platform;
import mojo.Renderer;

/**
 * A status message shown over the screen's own stage (the background), which is drawn dimmed but
 * gets no input. Its back button reports to the bound screen as that screen's backCommand. With a
 * dismiss target, a tap anywhere else makes that screen leave through goToNextScreen.
 */
public final class MessageStage extends FocusGroup {
	private FocusGroup background;
	private final ListItem message = new ListItem();
	private final Button backButton;
	private BaseScreen dismissTarget;

	public MessageStage() {
		setLayout(new BoundingLayout());
		setBounds(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		message.setBounds(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		message.setLayoutParams(LayoutParams.FILL);
		message.setAlignment(16 | 32);
		addChild(message);
		backButton = BaseScreen.addBackButton(this);
	}

	/**
	 * The back button reports to the screen, and the dismiss target is cleared until
	 * setDismissTarget sets it again.
	 */
	public final void bind(BaseScreen screen) {
		backButton.setListener(screen);
		screen.backCommand = backButton;
		dismissTarget = null;
	}

	public final void setBackground(FocusGroup background) {
		this.background = background;
	}

	public final FocusGroup getBackground() {
		return background;
	}

	public final void setMessage(String text) {
		Font font = Fonts.get(10);
		message.setText(font.wrap(GameMain.screenWidth - 40, text), font);
		layoutChildren();
	}

	public final void setDismissTarget(BaseScreen screen) {
		dismissTarget = screen;
	}

	public final void draw() {
		if (background != null) {
			background.draw();
		}
		Renderer renderer = Platform.getRenderer();
		renderer.setColor(0xA0000000);
		renderer.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		super.draw();
	}

	/**
	 * A release outside the back button dismisses the message when a dismiss target is set.
	 */
	public final void onRelease(int x, int y) {
		super.onRelease(x, y);
		if (dismissTarget != null && !backButton.getBounds().contains(x, y)) {
			BaseScreen screen = dismissTarget;
			dismissTarget = null;
			screen.goToNextScreen();
		}
	}
}
