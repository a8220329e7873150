// One menu screen: a title bar over a list of selectable items, and the screen's dialog if any
import javax.microedition.lcdui.Graphics;

public class MenuItem
{
	public static int listTop = 28;
	public static int listHeight;
	public static int listCenterY;
	public static int scrollTarget;
	public static int scrollOffset;
	public static boolean scrollEnabled;
	private static int scrollStep = 1;
	private static TextRenderer renderer;
	private static int background;
	private static int highlight;
	private static int frameWidth;
	public byte[] items;
	/**
	 * Index into items, not a string id; open and move keep it off -1 entries where any selectable
	 * one exists.
	 */
	public int selection;
	/**
	 * Cleared by draw and set to -1 by open.
	 */
	public int dirty;
	public boolean scrollArrows;
	
	public MenuItem()
	{
	}
	
	// Item i shows PokerCanvas.strings[items[i]]; -1 is an empty row that is never selected
	public MenuItem(byte[] items)
	{
		this.items = items;
	}
	
	public static void setStyle(TextRenderer renderer, int background, int highlight, int frame)
	{
		MenuItem.renderer = renderer;
		MenuItem.background = background;
		MenuItem.highlight = highlight;
		MenuItem.frameWidth = frame;
		// The list fills the screen below the title bar, leaving 20 px at the bottom.
		listHeight = PokerCanvas.screenHeight - listTop - 20;
		listCenterY = listTop + (listHeight >> 1);
	}
	
	// Previous or next selectable item, wrapping round at both ends
	public void move(boolean up)
	{
		if (items == null)
		{
			return;
		}
		int index = selection;
		// At most one full lap: when every entry is -1 the loop ends with selection unchanged.
		for (int i = 0; i != items.length; i++)
		{
			if (up)
			{
				if (--index < 0)
				{
					index = items.length - 1;
				}
			}
			else if (++index == items.length)
			{
				index = 0;
			}
			if (items[index] != -1)
			{
				selection = index;
				return;
			}
		}
	}
	
	// fresh: the menu is returned to and keeps its selection; otherwise the first selectable item is selected
	public void open(boolean fresh)
	{
		scrollArrows = true;
		dirty = -1;
		if (fresh)
		{
			return;
		}
		selection = 0;
		if (items != null)
		{
			// Stops at the last item even when it is -1, so selection stays in range for a list of
			// only empty rows.
			while ((selection < items.length - 1) && (items[selection] == -1))
			{
				selection++;
			}
		}
	}
	
	public void draw(Graphics g, int menuId)
	{
		dirty = 0;
		int width = PokerCanvas.screenWidth;
		int center = PokerCanvas.halfWidth;
		g.setClip(0, 0, width, PokerCanvas.screenHeight);
		g.setColor(0x0F3268);
		g.fillRect(0, 0, width, PokerCanvas.screenHeight);
		// Title bar
		g.setColor(0x081A3A);
		g.fillRect(0, 0, width, listTop - 1);
		g.setColor(highlight);
		g.drawLine(0, listTop - 1, width, listTop - 1);
		// Menu 20 is drawn without a title.
		if (menuId != 20)
		{
			String title = PokerCanvas.menuTitles[menuId];
			g.setFont(PokerCanvas.menuFont);
			g.setColor(0xFFFFFF);
			int titleY = (listTop - PokerCanvas.menuFont.getHeight()) >> 1;
			if (scrollOffset > 0)
			{
				// Wide titles ping-pong inside the bar, clear of the scroll arrows
				if ((scrollEnabled) && (PokerCanvas.isDeadlinePassed()))
				{
					// Moves one pixel per step once the deadline has passed, turning round at 0
					// and at scrollOffset; the direction stays in the shared static scrollStep.
					scrollTarget += scrollStep;
					if (scrollTarget >= scrollOffset)
					{
						scrollTarget = scrollOffset;
						scrollStep = -1;
					}
					else if (scrollTarget <= 0)
					{
						scrollTarget = 0;
						scrollStep = 1;
					}
				}
				int left = (width - BlackjackTable.innerWidth) >> 1;
				g.setClip(left, 0, BlackjackTable.innerWidth, listTop - 1);
				// Anchor 20 is TOP|LEFT; the clip keeps the shifted text inside the bar.
				g.drawString(title, left + 2 - scrollTarget, titleY, 20);
			}
			else
			{
				g.setClip(0, 0, width, listTop - 1);
				// Anchor 17 is TOP|HCENTER.
				g.drawString(title, center, titleY, 17);
			}
			g.setClip(0, 0, width, PokerCanvas.screenHeight);
		}
		if (items != null)
		{
			int rowHeight = renderer.lineHeight + 6;
			// Centres the block of rows on listCenterY; e.g. four rows with lineHeight 10 give
			// rowHeight 16 and start 32 px above the centre.
			int rowY = listCenterY - ((items.length * rowHeight) >> 1);
			int barLeft = 14;
			int barWidth = width - (barLeft << 1);
			for (int i = 0; i != items.length; i++)
			{
				int middle = rowY + (rowHeight >> 1);
				if (items[i] != -1)
				{
					if (i == selection)
					{
						g.setColor(highlight);
						g.fillRect(barLeft, rowY + 1, barWidth, rowHeight - 2);
						g.setColor(background);
						// A background fill inset by frameWidth over the highlight fill leaves a
						// highlight border frameWidth pixels thick.
						g.fillRect(barLeft + frameWidth, rowY + 1 + frameWidth, barWidth - (frameWidth << 1), rowHeight - 2 - (frameWidth << 1));
						g.setColor(0xFFFFFF);
						g.fillTriangle(barLeft + 4, middle - 4, barLeft + 4, middle + 4, barLeft + 8, middle);
						int right = barLeft + barWidth - 5;
						g.fillTriangle(right, middle - 4, right, middle + 4, right - 4, middle);
					}
					// Anchor 3 is HCENTER|VCENTER, centring the label on the row.
					renderer.drawString(g, PokerCanvas.strings[items[i]], center, middle, 3);
					// On menu 26 rows 0, 1 and 2 get a checkbox showing the limit, timer and
					// auto-deal options.
					if ((menuId == 26) && (i < 3))
					{
						boolean on = BlackjackTable.limitEnabled;
						if (i == 1)
						{
							on = BlackjackTable.timerEnabled;
						}
						else if (i == 2)
						{
							on = BlackjackTable.autoDealEnabled;
						}
						int boxX = barLeft + barWidth - 22;
						g.setColor(0xFFFFFF);
						g.drawRect(boxX, middle - 4, 8, 8);
						if (on)
						{
							g.fillRect(boxX + 2, middle - 2, 5, 5);
						}
					}
				}
				rowY += rowHeight;
			}
		}
		if (PokerCanvas.dialog != null)
		{
			PokerCanvas.dialog.draw(g, PokerCanvas.boardX, PokerCanvas.boardY);
		}
	}
}
