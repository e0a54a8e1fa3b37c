package net.brinevio.bukaDEMO;

import mojo.Font;
import mojo.Fonts;
import mojo.Platform;

/**
 * The hub after the splash: one entry for each screen that nothing else opens. Its back button,
 * like the back key, leaves the app.
 */
public final class HubScreen extends BaseScreen {
	/** The more-games carousel (a CoverFlowScreen resource). */
	static final int COVER_FLOW = 210;

	@Override
	public final void handleEvent(int what, Object source, Object data) {
		switch (((Command) source).getId()) {
			case 1:
				Platform.exit();
				break;
			case 2:
				beforeLeave();
				GameMain.instance.pushScreen(Game.newRound());
				break;
			case 3:
				beforeLeave();
				GameMain.instance.pushScreen(new ResultScreen());
				break;
			case 4:
				beforeLeave();
				GameMain.instance.pushScreen(OnlineMenuScreen.instance);
				break;
			case 5:
				beforeLeave();
				GameMain.instance.pushScreen(getScreen(COVER_FLOW));
				break;
			case 6:
				beforeLeave();
				openHelp();
				break;
		}
	}

	@Override
	protected final void build(Group panel) {
		Font font = Fonts.get(1);
		addTextButton(panel, this, 2, localize("Play"), font, -1, 0);
		addTextButton(panel, this, 3, localize("Results"), font, -1, 0);
		addTextButton(panel, this, 4, localize("Online"), font, -1, 0);
		addTextButton(panel, this, 5, localize("More Games"), font, -1, 0);
		addTextButton(panel, this, 6, localize("Help"), font, -1, 0);
		layoutColumn(panel);
	}

	@Override
	protected final void buildOverlay(Group overlay) {
		Command back = addBackButton(overlay);
		back.setId(1);
		back.setListener(this);
	}
}
