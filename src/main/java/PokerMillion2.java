// The MIDlet: creates the game canvas on the first start and ends the application when asked.
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class PokerMillion2 extends MIDlet
{
	private PokerCanvas canvas;
	
	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new PokerCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startThread();
		}
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean unconditional)
	{
		PokerCanvas.stopRunning();
	}
	
	public void exitMidlet()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
