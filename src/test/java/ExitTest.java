// Tests the exit: confirmed in menu 29, it saves the settings and ends the MIDlet
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitAsksThenSavesTheSettingsAndEndsTheMidlet() throws Throwable
	{
		// The phone is started first, so the MIDlet it returns can be compared with the current
		// one after the scenario ends.
		MIDlet midlet = Phone.midlet();
		Phone.run(ExitTest.class, "exit");
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}

	public static void exit() throws Exception
	{
		MenuTest.mainMenu();
		// The difficulty is stepped so that the value loaded back can only match if the exit saved
		// it.
		int difficulty = (PokerCanvas.difficulty + 1) % 3;
		PokerCanvas.difficulty = difficulty;
		// Item 5 opens menu 29; this first confirmation is cancelled with -21 back to the main
		// menu, and then it is asked again.
		MenuTest.choose(5, 29);
		Phone.press(-21, 0);
		MenuTest.choose(5, 29);
		for (int i = 0; (i < 10) && PokerCanvas.running; i++)
		{
			Phone.press(Phone.FIRE);
			Thread.sleep(100);
		}
		assertTrue(!PokerCanvas.running);
		// The difficulty is cleared before loading, so the assert reads the saved value.
		PokerCanvas.difficulty = 0;
		assertTrue(MenuTest.loadSettings());
		assertEquals(difficulty, PokerCanvas.difficulty);
	}
}
