/*
 * Shows a menu of text labels above one or two buttons and turns a button press into a result for
 * a listener. build adds each non-blank label as a wrapped list item. buildOverlay adds the
 * buttons for the current mode, with this screen as their listener. handleEvent maps a press to
 * close, which returns to the previous screen and then notifies the listener.
 */
package net.brinevio.bukaDEMO;

import mojo.Font;
import mojo.Fonts;
import mojo.Listener;

public final class MenuScreen extends BaseScreen
{
	/**
	 * Selects the buttons in buildOverlay: 1 adds only the id-1 button, while 2 and 3 first add an
	 * id-2 button, each with a different label model; any other value adds none.
	 */
	private int mode = 0x3;
	private String[] labels;
	private Listener listener;
	
	public MenuScreen(int pHeaderId, String[] pLabels)
	{
		labels = pLabels;
	}
	
	/**
	 * The listener is told the result once the menu has closed.
	 */
	public final void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Goes back to the screen that opened the menu, then reports result (0 from the back button,
	 * 1 from the ok button) to the listener as handleEvent(result, this, data).
	 */
	private void close(int result, Object data)
	{
		goBackToPrevious();
		if(listener != null)
		{
			listener.handleEvent(result, this, data);
		}
	}
	
	@Override
	public final void handleEvent(final int MessageID, final Object sender, final Object data)
	{
		// The sender must be a Command; ids other than 1 and 2 are ignored.
		int str = ((Command) sender).getId();
		
		if(str == 2)
		{
			Sound.play();
			close(0, null);
		}
		else if (str == 1)
		{
			Sound.play();
			close(1, null);
		}
	}
	
	@Override
	protected final void build(Group group)
	{
		placeCentered(group, 20, percentOfWidth(10));

		group.setLayout(new LinearLayout(4, 2));
		// Every label is wrapped to this width, read once before the loop.
		int localized = group.getBounds().width;
		LayoutParams params = new LayoutParams();
		params.horizontalAlign = 5;
		params.marginTop = 4;
		params.marginBottom = 4;
		
		Font font = Fonts.get(10);
		for(int i = 0; i < labels.length; i++)
		{
			String str = labels[i];
			if(!TextUtil.isBlank(str))
			{
				String menuStr = font.wrap(localized, str);
				ListItem item = new ListItem();
				
				item.setLayoutParams(params);
				item.setText(menuStr, font);
				item.setColor(-1);
				item.setAlignment(16);
				group.addChild(item);
			}
		}
	}
	
	@Override
	protected final void buildOverlay(Group group)
	{
		Command cmd;
		
		if(mode == 1)
		{
			cmd = addIconLabel(group, null, ModelLoader.load(8), -1);
			cmd.setId(1);
			cmd.setListener(this);
		}
		else if(mode == 2)
		{
			cmd = addLabel(group, null, ModelLoader.load(6), -1);
			cmd.setId(2);
			cmd.setListener(this);
			
			cmd = addIconLabel(group, null, ModelLoader.load(8), -1);
			cmd.setId(1);
			cmd.setListener(this);
		}
		else if(mode == 3)
		{
			cmd = addLabel(group, null, ModelLoader.load(3), -1);
			cmd.setId(2);
			cmd.setListener(this);
			
			cmd = addIconLabel(group, null, ModelLoader.load(8), -1);
			cmd.setId(1);
			cmd.setListener(this);
		}
	}
}
