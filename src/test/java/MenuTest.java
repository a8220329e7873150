// Tests the menus a player goes through: options, high scores, help and the tutorial, about, the pause menu in a
// hand and the cash-game options, each reached from the main menu by the game's own menu handler
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void difficultyStepsInTheOptionsAndTheSettingsKeepItAndTheHighScores() throws Throwable
	{
		Phone.run(MenuTest.class, "options");
	}

	@Test
	public void aBetterCashGameGoesFirstInTheHighScoresAndTheirPageShowsIt() throws Throwable
	{
		Phone.run(MenuTest.class, "highScores");
	}

	@Test
	public void helpShowsItsPagesAndTheTutorialPlaysAHandWithEveryHint() throws Throwable
	{
		Phone.run(MenuTest.class, "help");
	}

	@Test
	public void aboutShowsTheVersionFromTheMidletProperties() throws Throwable
	{
		Phone.run(MenuTest.class, "about");
	}

	@Test
	public void pauseMenuOpensInAHandAndOnHidingAndContinueGoesBack() throws Throwable
	{
		Phone.run(MenuTest.class, "pause");
	}

	@Test
	public void cashGameOptionsSetTheNewTableOnceTheTournamentIsWon() throws Throwable
	{
		Phone.run(MenuTest.class, "cashGameOptions");
	}

	static PokerCanvas canvas()
	{
		return PokerCanvas.instance;
	}

	// The main menu: on the first start through the language and sound menus, from a hand through the pause menu,
	// else opened from the menu shown
	static void mainMenu() throws Exception
	{
		Phone.until(-3);
		// Strings still null or only five entries long is taken as the first start.
		if ((PokerCanvas.strings == null) || (PokerCanvas.strings.length == 5))
		{
			Phone.languageMenu();
			Phone.press(Phone.FIRE, 28);
			choose(1, 0);
		}
		else if (Phone.shows(-1))
		{
			Phone.press(-22, 7);
			choose(5, 0);
		}
		else
		{
			canvas().setMenu(0);
			Phone.until(0);
		}
	}

	// Down to item `item` of the menu shown, once the game has opened it
	static void select(int item) throws Exception
	{
		// Gives the game time to open the menu before its selection is read.
		Thread.sleep(50);
		while (PokerCanvas.menuItems[PokerCanvas.menuId].selection != item)
		{
			Phone.press(Phone.DOWN);
		}
	}

	// Fire on item `item` of the menu shown, until the game shows menu `next`
	static void choose(int item, int next) throws Exception
	{
		select(item);
		Phone.press(Phone.FIRE, next);
	}

	// The first line of the page shown, once the game has made it
	static String page() throws Exception
	{
		// Waits up to about a second for the dialog.
		for (int i = 0; (i < 100) && (PokerCanvas.dialog == null); i++)
		{
			Thread.sleep(10);
		}
		return PokerCanvas.dialog.lines[0].trim();
	}

	// The page shown starts with text `index`, as wrapped on the screen
	static void assertPage(int index) throws Exception
	{
		String first = page();
		// Only the start is compared, since the page is wrapped; an empty first line cannot pass.
		assertTrue(index + ": " + first, !first.isEmpty() && PokerCanvas.strings[index].startsWith(first));
	}

	static boolean loadSettings() throws Exception
	{
		// loadSettings is private, so it is called by reflection.
		Method load = PokerCanvas.class.getDeclaredMethod("loadSettings");
		load.setAccessible(true);
		return (Boolean) load.invoke(canvas());
	}

	public static void options() throws Exception
	{
		mainMenu();
		choose(1, 1);
		int difficulty = PokerCanvas.difficulty;
		select(1);
		while (PokerCanvas.difficulty == difficulty)
		{
			Phone.press(Phone.FIRE);
		}
		assertEquals((difficulty + 1) % 3, PokerCanvas.difficulty);
		// Row 1 of menu 1 shows string 18, 8 or 9 by difficulty.
		assertEquals(new byte[] {18, 8, 9}[PokerCanvas.difficulty], PokerCanvas.menuItems[1].items[1]);
		Phone.press(-21, 0);
		short best = canvas().scores[0];
		String name = canvas().playerNames[1][0];
		canvas().saveSettings();
		// Scrambled after saving, so the load must restore each value.
		PokerCanvas.difficulty = difficulty;
		canvas().scores[0] = 0;
		canvas().playerNames[1][0] = "";
		assertTrue(loadSettings());
		assertEquals((difficulty + 1) % 3, PokerCanvas.difficulty);
		assertEquals(best, canvas().scores[0]);
		assertEquals(name, canvas().playerNames[1][0]);
	}

	// A new best score goes first and moves the others down; one below all five is not entered
	public static void highScores() throws Exception
	{
		mainMenu();
		short[] scores = canvas().scores;
		short best = scores[0];
		BlackjackTable.bestScore = best + 1;
		assertTrue(canvas().addHighScore(1, null));
		assertEquals(best + 1, scores[0]);
		assertEquals(best, scores[1]);
		// Equal to the fifth score is not good enough to enter.
		BlackjackTable.bestScore = scores[4];
		assertTrue(!canvas().addHighScore(1, null));
		choose(2, 25);
		choose(1, 19);
		assertEquals(1, PokerCanvas.statsPage);
		Phone.press(-21, 25);
	}

	// Rules, hand rankings and chip values from the help menu; the tutorial deals a hand and shows its hints as
	// the hand reaches them (the human checks or calls), then goes back to the help menu
	public static void help() throws Exception
	{
		mainMenu();
		choose(3, 2);
		choose(0, 10);
		assertPage(86);
		Phone.press(-21, 2);
		choose(2, 8);
		Phone.press(-21, 2);
		choose(3, 13);
		Phone.press(-21, 2);
		choose(1, 11);
		assertEquals(5, canvas().state);
		// One page per menuCursor; all six bits seen make 63.
		int[] hints = {92, 93, 30, 31, 32, 33};
		int seen = 0;
		for (int i = 0; (i < 2000) && !Phone.shows(2); i++)
		{
			if (Phone.shows(11))
			{
				assertPage(hints[PokerCanvas.menuCursor]);
				seen |= 1 << PokerCanvas.menuCursor;
			}
			if (canvas().menuShown || ((BlackjackTable.state == 0) && (BlackjackTable.activeSeat == 0)))
			{
				// Item 1 is the check or call for the human.
				BlackjackTable.menuIndex = 1;
				Phone.press(Phone.FIRE);
			}
			PokerCanvas.setDeadline(-1);
			Thread.sleep(25);
		}
		assertEquals(63, seen);
		Phone.until(2);
	}

	public static void about() throws Exception
	{
		mainMenu();
		choose(4, 4);
		String version = PokerCanvas.midlet.getAppProperty("MIDlet-Version");
		assertTrue((version != null) && page().equals(PokerCanvas.strings[44] + " " + version));
		Phone.press(-21, 0);
	}

	// A new cash game (no game saved, the introduction seen) from the main menu to the name entry's fire, until
	// menu `next` shows
	static void newCashGame(boolean tournamentWon, int next) throws Exception
	{
		mainMenu();
		canvas().tournamentLocked = tournamentWon;
		PokerCanvas.normalGameSaved = false;
		PokerCanvas.settingsFound = true;
		choose(0, 18);
		choose(0, 6);
		Phone.press(Phone.FIRE, next);
	}

	public static void pause() throws Exception
	{
		newCashGame(false, -1);
		Phone.press(-22, 7);
		choose(0, -1);
		// Hiding the game during a hand must open the pause menu 7.
		canvas().hideNotify();
		assertTrue(Phone.shows(7));
		canvas().showNotify();
		Phone.press(-21, -1);
		Phone.press(-22, 7);
		choose(5, 0);
	}

	// Once the tournament is won, a new cash game asks for the options first: the limit switched there holds at
	// the table that "start" deals
	public static void cashGameOptions() throws Exception
	{
		newCashGame(true, 26);
		boolean limit = BlackjackTable.limitEnabled;
		select(0);
		while (BlackjackTable.limitEnabled == limit)
		{
			Phone.press(Phone.FIRE);
		}
		assertEquals(!limit, BlackjackTable.limitEnabled);
		choose(4, -1);
		assertEquals(!limit, BlackjackTable.limitEnabled);
		assertEquals(1, PokerCanvas.gameMode);
	}
}
