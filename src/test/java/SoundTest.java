// Tests the tunes: playSound starts the tune asked for through MMAPI only while sound is on, the options switch it
// off and on, and hiding then showing the game resumes the music
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest
{
	static final int STARTED = javax.microedition.media.Player.STARTED;

	@Test
	public void tunesPlayOnlyWhileSoundIsOn() throws Throwable
	{
		Phone.run(SoundTest.class, "tunes");
	}

	public static void tunes() throws Exception
	{
		Phone.languageMenu();
		assertTrue("MMAPI players made from /sm.dat", Sound.enabled && (Music.players.length == 8));
		Phone.press(Phone.FIRE);
		Phone.until(28);
		Phone.press(Phone.FIRE);
		Phone.until(0);
		assertEquals(7, Music.currentTrack);
		assertEquals(STARTED, Music.players[7].getState());
		PokerCanvas.instance.hideNotify();
		assertTrue(Music.players[7].getState() != STARTED);
		PokerCanvas.instance.showNotify();
		assertEquals(STARTED, Music.players[7].getState());
		PokerCanvas.menuItems[0].selection = 1;
		Phone.press(Phone.FIRE);
		Phone.until(1);
		Phone.press(Phone.FIRE);
		assertTrue(!PokerCanvas.soundOn && (Music.players[7].getState() != STARTED));
		PokerCanvas.instance.playSound(5);
		assertTrue(Music.players[5].getState() != STARTED);
		Phone.press(Phone.FIRE);
		assertTrue(PokerCanvas.soundOn && (Music.players[7].getState() == STARTED));
		PokerCanvas.instance.playSound(5);
		assertEquals(5, Music.currentTrack);
		assertEquals(STARTED, Music.players[5].getState());
	}
}
