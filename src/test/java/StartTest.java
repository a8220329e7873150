// Tests the start: the MIDlet on the phone host reaches the language menu, and every language's texts and the
// computer players load as the game reads them
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startReachesTheLanguageMenuThenEveryLanguageLoads() throws Throwable
	{
		Phone.run(StartTest.class, "languages");
	}

	// Indexes the code reads: menu titles, and strings other than the players' (155 + id, 195 + id)
	static final int[] TITLES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26,
		28, 29, 30, 32, 33, 34, 35, 36, 37, 39, 40, 41, 42, 43};
	static final int[][] STRINGS = {{0, 10}, {12, 25}, {28, 49}, {52, 56}, {58, 59}, {61, 61}, {64, 78}, {80, 95},
		{126, 131}, {140, 153}, {235, 240}, {242, 256}};

	public static void languages() throws Exception
	{
		Phone.languageMenu();
		// Before a language is chosen, strings holds only the five language names.
		assertEquals(5, PokerCanvas.strings.length);
		for (int language = 0; language != 5; language++)
		{
			String name = PokerCanvas.strings[language];
			// Selected directly, without stepping the menu with DOWN.
			PokerCanvas.menuItems[20].selection = language;
			// Any screen but the language menu means the chosen language has loaded.
			Phone.press(Phone.FIRE, -2);
			for (int i = 0; i != TITLES.length; i++)
			{
				assertFalse(name + " title " + TITLES[i], PokerCanvas.menuTitles[TITLES[i]].trim().isEmpty());
			}
			for (int[] range : STRINGS)
			{
				for (int i = range[0]; i <= range[1]; i++)
				{
					assertFalse(name + " string " + i, PokerCanvas.strings[i].trim().isEmpty());
				}
			}
			for (int id = 0; id != BlackjackTable.characterCount; id++)
			{
				// Players' texts sit at 155 + id and 195 + id. With at most 40 players (checked
				// below), the blocks are 155 to 194 and 195 to 234, clear of each other and of the
				// range from 235.
				assertFalse(name + " player " + id, PokerCanvas.strings[155 + id].isEmpty() || PokerCanvas.strings[195 + id].isEmpty());
			}
			// Loading replaced strings, so the names are put back before the language menu is
			// shown again.
			PokerCanvas.strings = new String[] {"English", "Italiano", "Deutsch", "Français", "Español"};
			PokerCanvas.instance.setMenu(20);
		}
		assertTrue(BlackjackTable.characterCount <= 40);
	}
}
