// Draws text in one colour with the phone's own font, so every language shows
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer
{
	public int lineHeight;
	private Font font;
	private int colour;
	
	// The resource holds four ints: font face, style, size and the colour 0xRRGGBB
	public TextRenderer(String resource, int spacing) throws IOException
	{
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
		int face = in.readInt();
		int style = in.readInt();
		int size = in.readInt();
		colour = in.readInt();
		in.close();
		font = Font.getFont(face, style, size);
		lineHeight = font.getHeight() + spacing;
	}
	
	public int stringWidth(String s)
	{
		return font.stringWidth(s);
	}
	
	public void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		g.setFont(font);
		g.setColor(colour);
		// MIDP refuses VCENTER for text: draw from the top, half a line higher
		if ((anchor & Graphics.VCENTER) != 0)
		{
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			y -= font.getHeight() >> 1;
		}
		g.drawString(s, x, y, anchor);
	}
}
