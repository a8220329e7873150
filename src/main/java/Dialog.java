// A block of word-wrapped text shown one page at a time
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Dialog
{
	public static int lineSpacing = 2;
	public int pageIndex;
	public int pageCount;
	String[] lines;
	// Lines from this index on are centred (lines.length when none are)
	int centredFrom;
	private int width;
	private int linesPerPage;
	private TextRenderer renderer;
	private Vector wrapped;
	private StringBuffer line;
	
	// Markers in the text: \N or \n start a new line, \c centres everything after it
	public Dialog(String text, String title, int width, int height, TextRenderer renderer)
	{
		this.width = width;
		this.renderer = renderer;
		if (title != null)
		{
			text = new StringBuffer().append(title).append("\\N").append(text).toString();
		}
		wrapped = new Vector();
		line = new StringBuffer();
		centredFrom = -1;
		StringBuffer word = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; i++)
		{
			char c = text.charAt(i);
			char next = ' ';
			if (i + 1 < length)
			{
				next = text.charAt(i + 1);
			}
			if ((c == '\\') && ((next == 'N') || (next == 'n')))
			{
				addWord(word);
				endLine();
				i++;
			}
			else if ((c == '\\') && (next == 'c'))
			{
				addWord(word);
				if (centredFrom == -1)
				{
					centredFrom = wrapped.size();
				}
				i++;
			}
			else if (c == ' ')
			{
				addWord(word);
			}
			else
			{
				word.append(c);
			}
		}
		addWord(word);
		if (line.length() > 0)
		{
			endLine();
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		if (centredFrom == -1)
		{
			centredFrom = lines.length;
		}
		linesPerPage = (height + lineSpacing) / (renderer.lineHeight + lineSpacing);
		if (linesPerPage < 1)
		{
			linesPerPage = 1;
		}
		if (lines.length > 0)
		{
			pageCount = (lines.length - 1) / linesPerPage;
		}
	}
	
	// Puts the word on the current line, or on a new one when it does not fit; breaks words wider than the dialog
	private void addWord(StringBuffer word)
	{
		String s = word.toString();
		word.setLength(0);
		while (s.length() > 0)
		{
			String joined = s;
			if (line.length() > 0)
			{
				joined = new StringBuffer().append(line.toString()).append(' ').append(s).toString();
			}
			if (renderer.stringWidth(joined) <= width)
			{
				line.setLength(0);
				line.append(joined);
				return;
			}
			if (line.length() > 0)
			{
				endLine();
			}
			else
			{
				int fit = 1;
				while ((fit < s.length()) && (renderer.stringWidth(s.substring(0, fit + 1)) <= width))
				{
					fit++;
				}
				line.append(s.substring(0, fit));
				endLine();
				s = s.substring(fit);
			}
		}
	}
	
	private void endLine()
	{
		wrapped.addElement(line.toString());
		line.setLength(0);
	}
	
	// 1 = previous page, 2 = next page
	public void scroll(int direction)
	{
		if ((direction == 1) && (pageIndex > 0))
		{
			pageIndex--;
		}
		else if ((direction == 2) && (pageIndex < pageCount))
		{
			pageIndex++;
		}
	}
	
	public void draw(Graphics g, int x, int y)
	{
		int end = Math.min(lines.length, (pageIndex + 1) * linesPerPage);
		for (int i = pageIndex * linesPerPage; i < end; i++)
		{
			if (i >= centredFrom)
			{
				renderer.drawString(g, lines[i], x + (width >> 1), y, 17);
			}
			else
			{
				renderer.drawString(g, lines[i], x, y, 20);
			}
			y += renderer.lineHeight + lineSpacing;
		}
	}
	
	// Draws the page on a box of the given colour
	public void draw(Graphics g, int x, int y, int colour)
	{
		int shown = Math.min(lines.length - pageIndex * linesPerPage, linesPerPage);
		g.setColor(colour);
		g.fillRect(x - 2, y - 2, width + 4, shown * (renderer.lineHeight + lineSpacing) - lineSpacing + 4);
		draw(g, x, y);
	}
}
