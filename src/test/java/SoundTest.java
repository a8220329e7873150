// Tests the tunes: playSound starts the tune asked for through MMAPI only while sound is on, the options switch it
// off and on, and hiding then showing the game resumes the music
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest
{
	/**
	 * MMAPI's started state, read from the Player interface.
	 */
	static final int STARTED = javax.microedition.media.Player.STARTED;

	@Test
	public void tunesPlayOnlyWhileSoundIsOn() throws Throwable
	{
		Phone.run(SoundTest.class, "tunes");
	}

	// Fire on the options' sound item, again where the loop lost the key
	static void switchSound() throws Exception
	{
		boolean on = PokerCanvas.soundOn;
		// Loops until the setting flips, because `press` can lose a key.
		while (PokerCanvas.soundOn == on)
		{
			Phone.press(Phone.FIRE);
		}
	}

	public static void tunes() throws Exception
	{
		Phone.languageMenu();
		// Eight players, so tracks 0 to 7 are valid.
		assertTrue("MMAPI players made from /sm.dat", Sound.enabled && (Music.players.length == 8));
		Phone.press(Phone.FIRE, 28);
		Phone.press(Phone.FIRE, 0);
		// Reaching menu 0 starts track 7.
		assertEquals(7, Music.currentTrack);
		assertEquals(STARTED, Music.players[7].getState());
		PokerCanvas.instance.hideNotify();
		assertTrue(Music.players[7].getState() != STARTED);
		PokerCanvas.instance.showNotify();
		assertEquals(STARTED, Music.players[7].getState());
		// Item 1 of menu 0 opens menu 1, the options.
		while (PokerCanvas.menuItems[0].selection != 1)
		{
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE, 1);
		switchSound();
		assertTrue(!PokerCanvas.soundOn && (Music.players[7].getState() != STARTED));
		// While sound is off, playSound must leave player 5 stopped.
		PokerCanvas.instance.playSound(5);
		assertTrue(Music.players[5].getState() != STARTED);
		switchSound();
		assertTrue(PokerCanvas.soundOn && (Music.players[7].getState() == STARTED));
		PokerCanvas.instance.playSound(5);
		assertEquals(5, Music.currentTrack);
		assertEquals(STARTED, Music.players[5].getState());
	}
}
