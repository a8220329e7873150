// Tests Dialog wrapping, line breaks, centring and paging, and MenuItem selection
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class DialogMenuTest
{
	/**
	 * Shared by every test and built once in fakeDevice; its line height of 11 is the font's 10 px
	 * plus the spacing of 1 passed to the constructor.
	 */
	static TextRenderer renderer;

	// No emulator runs here: a fake device measures every character 6 px wide and the font 10 px high
	@BeforeClass
	public static void fakeDevice() throws Exception
	{
		FontManager fonts = new FontManager()
		{
			public void init() {}
			public int charWidth(Font f, char c) { return 6; }
			public int charsWidth(Font f, char[] c, int offset, int length) { return 6 * length; }
			public int getBaselinePosition(Font f) { return 8; }
			public int getHeight(Font f) { return 10; }
			public int stringWidth(Font f, String s) { return 6 * s.length(); }
		};
		// The proxy device answers only getFontManager, and every other Device call returns null,
		// so these tests can measure text and nothing more.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] {Device.class},
				(proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
		// The resource /f0 must be on the test classpath with four ints (face, style, size and
		// colour); the fake font manager ignores the font it is given, so any values measure
		// alike.
		renderer = new TextRenderer("/f0", 1);
		assertEquals(11, renderer.lineHeight);
	}

	static Dialog dialog(String text, int width, int height)
	{
		return new Dialog(text, null, width, height, renderer);
	}

	/**
	 * The 16 characters of abcdefghijklmnop are wider than a line, so the word is cut after 10
	 * characters and its last 6 share a line with q.
	 */
	@Test
	public void wrapsWordsToWidthAndBreaksLongWords()
	{
		// 60 px = 10 characters a line
		assertArrayEquals(new String[] {"aaaa bbbb", "cccc", "abcdefghij", "klmnop q"},
				dialog("aaaa bbbb cccc abcdefghijklmnop q", 60, 200).lines);
	}

	@Test
	public void markersBreakLinesAndSpaceLineIsBlank()
	{
		// In these Java literals \\N and \\n reach Dialog as a backslash followed by a letter; a
		// line holding only a space comes out empty.
		assertArrayEquals(new String[] {"a", "b", "c d", "", "e"}, dialog("a\\Nb\\nc d\\N \\Ne", 60, 200).lines);
		assertArrayEquals(new String[] {"x", "", "y"}, dialog("x\\n \\ny", 60, 200).lines);
	}

	@Test
	public void centreMarkerCentresEverythingAfterIt()
	{
		Dialog d = dialog("\\c \\Ntitle", 60, 200);
		assertArrayEquals(new String[] {"", "title"}, d.lines);
		assertEquals(0, d.centredFrom);
		d = dialog("ab\\Ncd \\c ef\\Ngh", 60, 200);
		assertArrayEquals(new String[] {"ab", "cd ef", "gh"}, d.lines);
		assertEquals(1, d.centredFrom);
		d = dialog("ab cd", 60, 200);
		assertEquals(d.lines.length, d.centredFrom);
	}

	@Test
	public void pagesAndScrollClampsAtBothEnds()
	{
		// lines advance 11 + 2 = 13 px: 40 px holds 3 lines, 7 lines make pages 0..2
		Dialog d = dialog("1\\N2\\N3\\N4\\N5\\N6\\N7", 60, 40);
		assertEquals(2, d.pageCount);
		// As the asserts show, scroll(1) moves back a page and scroll(2) moves forward: back from
		// page 0 stays at 0, and three steps forward stop at page 2.
		d.scroll(1);
		assertEquals(0, d.pageIndex);
		d.scroll(2);
		d.scroll(2);
		d.scroll(2);
		assertEquals(2, d.pageIndex);
		d.scroll(1);
		assertEquals(1, d.pageIndex);
		// Three lines fit on one 40 px page, so the last page index is 0.
		assertEquals(0, dialog("1\\N2\\N3", 60, 40).pageCount);
		// a page always holds at least one line
		assertEquals(2, dialog("1\\N2\\N3", 60, 5).pageCount);
	}

	@Test
	public void moveSkipsEmptyRowsAndWraps()
	{
		// The -1 entries are empty rows. From 0, down goes to 2 and then 3, then wraps past row 4
		// to 0; up from 0 wraps to 3, then goes to 2 and skips row 1 to reach 0.
		MenuItem menu = new MenuItem(new byte[] {5, -1, 6, 7, -1});
		int[] down = new int[3];
		for (int i = 0; i != 3; i++)
		{
			menu.move(false);
			down[i] = menu.selection;
		}
		assertArrayEquals(new int[] {2, 3, 0}, down);
		menu.move(true);
		assertEquals(3, menu.selection);
		menu.move(true);
		menu.move(true);
		assertEquals(0, menu.selection);
		// A MenuItem with no rows keeps selection 0 when moved.
		MenuItem empty = new MenuItem();
		empty.move(false);
		assertEquals(0, empty.selection);
	}

	@Test
	public void openResetsOrKeepsSelection()
	{
		// open(true) keeps the selection and sets scrollArrows, while open(false) puts the
		// selection on the first non-empty row, which is 1 here.
		MenuItem menu = new MenuItem(new byte[] {-1, 5, 6});
		menu.selection = 2;
		menu.open(true);
		assertEquals(2, menu.selection);
		assertTrue(menu.scrollArrows);
		menu.open(false);
		assertEquals(1, menu.selection);
	}
}
