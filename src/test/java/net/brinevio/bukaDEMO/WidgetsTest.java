package net.brinevio.bukaDEMO;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gl.GlStandIn;
import launcher.Host;
import mojo.Rect;

/**
 * The widget rules the screens rest on: layout arithmetic, focus routing, list scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public final class WidgetsTest {

	/** A widget that wants a fixed size and notes the input it is given. */
	private static final class Box extends Command {
		final int w;
		final int h;
		final List<String> got = new ArrayList<String>();

		Box(int w, int h, LayoutParams params) {
			this.w = w;
			this.h = h;
			setLayoutParams(params);
		}

		@Override
		public void measure(Rect out, int maxWidth, int maxHeight) {
			out.x = w;
			out.y = h;
		}

		@Override
		public void onPress(int x, int y) {
			got.add("press " + x + "," + y);
		}

		@Override
		public void onDrag(int x, int y) {
			got.add("drag " + x + "," + y);
		}

		@Override
		public void onKeyPressed(int key) {
			got.add("key " + key);
		}
	}

	private static LayoutParams params(int h, int v, int top, int right, int bottom, int left) {
		LayoutParams p = LayoutParams.create(h, v);
		p.marginTop = top;
		p.marginRight = right;
		p.marginBottom = bottom;
		p.marginLeft = left;
		return p;
	}

	private static String at(Command c) {
		Rect r = c.getBounds();
		return r.x + "," + r.y + " " + r.width + "x" + r.height;
	}

	private static String placed(LayoutParams p, int w, int h) {
		Box box = new Box(w, h, p);
		box.setBounds(-1, -1, -1, -1);
		Layout.placeChild(box, 10, 20, 100, 50);
		return at(box);
	}

	@Test
	public void placeChildAppliesMarginsAlignmentsAndSizeModes() {
		// margins: top 2, right 5, bottom 4, left 3 around a 40 x 10 child, in 100 x 50 at 10,20
		assertEquals("39,39 40x10", placed(params(0, 0, 2, 5, 4, 3), 40, 10));
		assertEquals("13,22 40x10", placed(params(1, 3, 2, 5, 4, 3), 40, 10));
		assertEquals("65,56 40x10", placed(params(2, 4, 2, 5, 4, 3), 40, 10));
		assertEquals("13,22 92x44", placed(params(5, 5, 2, 5, 4, 3), 40, 10));
		// a child wider than the parent is not centred off its left edge, and is clamped to it
		assertEquals("13,39 92x10", placed(params(0, 0, 2, 5, 4, 3), 150, 10));
		// an unknown alignment keeps the old bounds
		assertEquals("-1,-1 -1x-1", placed(params(7, 0, 0, 0, 0, 0), 40, 10));

		// absolute width (capped at the space left), percent height of the space inside the margins
		LayoutParams sized = params(1, 3, 2, 5, 4, 3);
		sized.setWidth(30, 0);
		sized.setHeight(50, 1);
		assertEquals("13,22 30x22", placed(sized, 1, 1));
		sized.setWidth(500, 0);
		assertEquals("13,22 92x22", placed(sized, 1, 1));

		// measureChild: the comment's example, absolute width 50 with 2+2 margins, content height
		// 10 with 3+3 margins
		LayoutParams m = params(0, 0, 3, 2, 3, 2);
		m.setWidth(50, 0);
		Rect out = new Rect();
		Layout.measureChild(new Box(7, 10, m), out, 200, 200);
		assertEquals("54x16", out.x + "x" + out.y);
	}

	private static Group group(Layout layout, Command... children) {
		Group g = new Group();
		g.setLayout(layout);
		for (Command child : children) {
			g.addChild(child);
		}
		return g;
	}

	@Test
	public void linearFillAndBoundingLayoutsPlaceTheirChildren() {
		// side by side: equal shares of (101 - 2 * 5) / 3 = 30, spacing 5
		Box a = new Box(10, 10, LayoutParams.FILL);
		Box b = new Box(10, 10, LayoutParams.FILL);
		Box c = new Box(10, 10, params(1, 3, 0, 0, 0, 0));
		Group row = group(new LinearLayout(5, 1), a, b, c);
		row.setBounds(0, 4, 101, 20);
		assertEquals("0,4 30x20 35,4 30x20 70,4 10x10", at(a) + " " + at(b) + " " + at(c));
		// stacked: (100 - 2 * 4) / 3 = 30 high each
		Box d = new Box(10, 10, LayoutParams.FILL);
		Box e = new Box(10, 10, params(2, 4, 0, 0, 0, 0));
		Group column = group(new LinearLayout(4, 2), new Box(1, 1, LayoutParams.FILL), d, e);
		column.setBounds(10, 0, 50, 100);
		assertEquals("10,34 50x30 50,88 10x10", at(d) + " " + at(e));
		// measure: n times the largest child plus the gaps, against a 1/n share
		Rect out = new Rect();
		group(new LinearLayout(4, 1), new Box(20, 5, LayoutParams.NONE), new Box(8, 9, LayoutParams.NONE),
			new Box(3, 3, LayoutParams.NONE)).measure(out, 300, 300);
		assertEquals("68x9", out.x + "x" + out.y);
		group(new LinearLayout(4, 2)).measure(out, 300, 300);
		assertEquals("0x0", out.x + "x" + out.y);
		// an empty group is left alone (no division by its child count)
		group(new LinearLayout(4, 2)).layoutChildren();

		// fill: every child gets the whole parent
		Box f1 = new Box(10, 10, LayoutParams.FILL);
		Box f2 = new Box(10, 10, params(2, 4, 0, 0, 0, 0));
		Group fill = group(new FillLayout(), f1, f2);
		fill.setBounds(5, 5, 60, 40);
		assertEquals("5,5 60x40 55,35 10x10", at(f1) + " " + at(f2));
		fill.measure(out, 70, 80);
		assertEquals("70x80", out.x + "x" + out.y);

		// bounding: children are placed again in their own bounds; measure is their union
		Box g1 = new Box(20, 5, LayoutParams.NONE);
		g1.setBounds(10, 0, 20, 5);
		Box g2 = new Box(5, 5, LayoutParams.NONE);
		g2.setBounds(0, 10, 5, 5);
		Box g3 = new Box(4, 4, params(2, 4, 0, 0, 0, 0));
		g3.setBounds(100, 100, 20, 20);
		Group bounding = group(new BoundingLayout(), g1, g2, g3);
		bounding.layoutChildren();
		assertEquals("10,0 20x5 0,10 5x5 116,116 4x4", at(g1) + " " + at(g2) + " " + at(g3));
		group(new BoundingLayout(), g1, g2).measure(out, 1, 1);
		assertEquals("30x15", out.x + "x" + out.y);
	}

	@Test
	public void focusGroupRoutesInputToTheFocusedWidget() {
		FocusGroup stage = new FocusGroup();
		stage.setLayout(new BoundingLayout());
		final List<String> heard = new ArrayList<String>();
		Button button = new Button();
		button.setId(7);
		button.setListener((what, source, data) -> heard.add(what + " from " + ((Command) source).getId()));
		ListItem text = new ListItem();
		text.setText("OK", mojo.Fonts.get(1));
		text.setLayoutParams(LayoutParams.FILL);
		button.addChild(text);
		button.setBounds(0, 0, 100, 50);
		stage.addChild(button);
		Box probe = new Box(10, 10, LayoutParams.FILL);
		probe.setFocusable(true);
		probe.setBounds(0, 100, 100, 50);
		stage.addChild(probe);
		Group plain = new Group();
		plain.setLayoutParams(LayoutParams.FILL);
		plain.setBounds(0, 200, 100, 50);
		stage.addChild(plain);
		// a hidden widget over the button takes no press
		Box hidden = new Box(100, 50, LayoutParams.FILL);
		hidden.setFocusable(true);
		hidden.visible = false;
		hidden.setBounds(0, 0, 100, 50);
		stage.addChild(hidden);
		stage.setBounds(0, 0, 200, 300);

		// a press on the button's text goes to the button, which reports a release inside it
		stage.onPress(10, 10);
		stage.onRelease(20, 20);
		stage.onPress(10, 10);
		stage.onRelease(150, 20);
		assertEquals("[0 from 7]", heard.toString());

		// through the screen: keys reach the widget pressed last, a drag keeps the pressed one
		BaseScreen screen = new BaseScreen();
		screen.setStage(stage);
		screen.onPointerPressed(5, 105);
		screen.onPointerDragged(5, 10);
		screen.onKeyPressed(17);
		screen.onPointerReleased(5, 10);
		screen.onKeyPressed(18);
		assertEquals("[press 5,105, drag 5,10, key 17, key 18]", probe.got.toString());

		// a press on no focusable widget focuses nothing; a drag from there picks the widget under it
		probe.got.clear();
		screen.onPointerPressed(5, 210);
		screen.onKeyPressed(17);
		screen.onPointerDragged(5, 110);
		screen.onPointerDragged(5, 10);
		assertEquals("[drag 5,110, drag 5,10]", probe.got.toString());
		assertEquals("[0 from 7]", heard.toString());
	}

	@Test
	public void scrollListScrollsByDragAndFlingAndPressesTheRowUnderTheFinger() throws Exception {
		// the renderer that the list draws with
		new Host().start();
		final List<Integer> tapped = new ArrayList<Integer>();
		ScrollList list = new ScrollList();
		for (int i = 0; i < 10; i++) {
			Button row = new Button();
			row.setId(i);
			row.setListener((what, source, data) -> tapped.add(((Command) source).getId()));
			row.addChild(new Box(100, 30, LayoutParams.FILL));
			list.addChild(row);
		}
		Group frame = group(LinearLayout.VERTICAL, list);
		frame.setBounds(0, 20, 200, 100);
		// 300 of content in a 100 high list
		assertEquals("0,20 200x100", at(list));
		assertEquals("0,50 200x30", at(list.getChild(1)));

		list.onPress(50, 65);
		list.onRelease(50, 70);
		assertEquals("[1]", tapped.toString());

		// a move of up to 4 px is still a press; past it the list scrolls and the row is let go
		list.onPress(50, 100);
		list.onDrag(50, 97);
		assertEquals(0, Host.get(list, "scrollOffset"));
		list.onDrag(50, 80);
		list.onDrag(50, 60);
		assertEquals(40, Host.get(list, "scrollOffset"));
		list.onRelease(50, 60);
		assertEquals("[1]", tapped.toString());

		// the release flings on at half the last move a frame, slowing by half a pixel a frame
		list.draw();
		assertEquals(50, Host.get(list, "scrollOffset"));
		for (int i = 0; i < 40; i++) {
			list.draw();
		}
		assertEquals(150, Host.get(list, "scrollOffset"));

		// a press now lands on the row under the finger in the scrolled content
		list.onPress(50, 25);
		list.onRelease(50, 25);
		assertEquals("[1, 5]", tapped.toString());

		// the drag stops at both ends
		list.onPress(50, 100);
		list.onDrag(50, -400);
		assertEquals(200, Host.get(list, "scrollOffset"));
		list.onDrag(50, 400);
		assertEquals(0, Host.get(list, "scrollOffset"));
		list.onRelease(50, 400);

		// a pressed button that has a highlight colour fills its bounds while pressed
		Button row = (Button) list.getChild(0);
		row.scrollToEnd(0);
		int before = GlStandIn.draws;
		row.draw();
		int idle = GlStandIn.draws - before;
		row.onPress(5, 25);
		before = GlStandIn.draws;
		row.draw();
		assertEquals(idle + 1, GlStandIn.draws - before);
	}
}
