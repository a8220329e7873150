// An amount of chips (a seat's stack or the pot) and the picture of it as stacks of chips.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bankroll
{
	public static int cellWidth;
	public static int cellHeight;
	// The four chip values of the cash game, and of each tournament level
	public static final int[] amounts = {5, 25, 100, 500};
	public static final int[][] amountGrid = {{1, 5, 10, 25}, {5, 25, 50, 100}, {10, 50, 100, 500}, {25, 100, 500, 1000}, {50, 250, 1000, 5000}, {100, 500, 1000, 5000}};
	public int amount;
	private int[] stacks = new int[4];
	
	// Counts the chips of each value that make the amount, highest value first
	public void commit()
	{
		int[] values = amounts;
		if (PokerCanvas.gameMode == 0)
		{
			values = amountGrid[Math.min(PokerCanvas.tournamentLevel, 5)];
		}
		int rest = amount;
		for (int i = 3; i >= 0; i--)
		{
			stacks[i] = rest / values[i];
			rest -= stacks[i] * values[i];
		}
	}
	
	public void setAmount(int amount)
	{
		this.amount = amount;
		commit();
	}
	
	// One stack per chip value from right to left, ending at (x, y) at the bottom right
	public void draw(Graphics g, boolean highlight, int x, int y, boolean fromRight)
	{
		Image[] frames = PokerCanvas.chipFrames[highlight ? 1 : 0];
		int step = frames[0].getWidth() + 1;
		for (int i = 0; i != 4; i++)
		{
			if (stacks[i] > 0)
			{
				g.drawImage(frames[Math.min(stacks[i], frames.length) - 1], x, y, fromRight ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT);
				x += fromRight ? -step : step;
			}
		}
	}
	
	public void saveState(DataOutputStream output) throws IOException
	{
		output.writeInt(amount);
	}
	
	public void loadState(DataInputStream input) throws IOException
	{
		setAmount(input.readInt());
	}
}
