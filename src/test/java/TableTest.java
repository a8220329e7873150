// Tests the poker table through BlackjackTable's own states: seating, blinds, betting, the showdown, pots,
// chips, statistics and the saved game
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class TableTest
{
	@Test
	public void everyTournamentLevelAndTheCashGameSeatAFullTable() throws Throwable
	{
		Phone.run(TableTest.class, "seating");
	}

	@Test
	public void manyHandsKeepEveryChipAndCountTheStatistics() throws Throwable
	{
		Phone.run(TableTest.class, "manyHands");
	}

	@Test
	public void tournamentLevelPlaysToItsResultWithBlindsDoublingEverySevenHands() throws Throwable
	{
		Phone.run(TableTest.class, "tournamentLevel");
	}

	@Test
	public void blindsPostAtMostTheChipsHeld() throws Throwable
	{
		Phone.run(TableTest.class, "shortBlind");
	}

	@Test
	public void uncalledStakeIsRefundedAtTheShowdown() throws Throwable
	{
		Phone.run(TableTest.class, "refund");
	}

	@Test
	public void tiedHandsSplitThePotAndTheBestHandWinsIt() throws Throwable
	{
		Phone.run(TableTest.class, "showdowns");
	}

	@Test
	public void savedGameResumesTheSameTable() throws Throwable
	{
		Phone.run(TableTest.class, "saveAndLoad");
	}

	@Test
	public void starKeyAddsFourStepsToTheBetAmountWithinTheLimitAndTheChipsAndElsewhereStepsTheInfoBar() throws Throwable
	{
		Phone.run(TableTest.class, "starKey");
	}

	@Test
	public void turnTimerRunningOutInTheBetAmountChecksOrFolds() throws Throwable
	{
		Phone.run(TableTest.class, "turnTimer");
	}

	static BlackjackTable game()
	{
		return PokerCanvas.instance.game;
	}

	public static void seating() throws Exception
	{
		Phone.atTable();
		Player human = BlackjackTable.seats[0];
		// Levels 0 to 5: level 5 seats 6, the others 10. Group = level / 2, so 0, 0, 1, 1, 2, 2.
		for (int level = 0; level <= 5; level++)
		{
			PokerCanvas.gameMode = 0;
			PokerCanvas.tournamentLevel = level;
			// Only the human stays, so setupTable has to fill every other seat.
			BlackjackTable.seats = new Player[] {human};
			game().setupTable(false, false);
			assertFullTable(level == 5 ? 6 : 10, level / 2);
			boolean featured = false;
			for (Player seat : BlackjackTable.seats)
			{
				featured |= seat.playerId == BlackjackTable.levelOpponents[level] && seat != human;
			}
			assertTrue("level " + level + " seats its player", featured);
			// Computer players start with 100 × the level's first betTable entry.
			assertEquals(BlackjackTable.betTable[level][0] * 100, BlackjackTable.seats[3].chips.amount);
		}
		PokerCanvas.gameMode = 1;
		game().setupTable(false, false);
		assertFullTable(6, -1);
		// The cash game seats 6 and gives the human $1000.
		assertEquals(1000, BlackjackTable.seats[0].chips.amount);
		game().beginRound(true, false);
	}

	// Every seat taken by a different computer player of the group; the table ends by players who sit there
	static void assertFullTable(int seats, int group)
	{
		assertEquals(seats, BlackjackTable.seatCount);
		Set<Integer> ids = new HashSet<>();
		// Seat 0 is the human and is skipped.
		for (int i = 1; i != seats; i++)
		{
			Player seat = BlackjackTable.seats[i];
			assertTrue(seat.seated && ids.add(seat.playerId));
			assertTrue(group == -1 || BlackjackTable.characterGroup(seat.playerId) == group);
			boolean end = (i == 1) || (i == seats - 1);
			// Players whose cardValueTable entry is at least 18 sit only at seats 1 and seats-1.
			assertEquals("seat " + i, end, BlackjackTable.cardValueTable[seat.playerId] >= 18);
			assertEquals(PokerCanvas.strings[155 + seat.playerId], seat.name);
		}
	}

	// The human plays at random (folds, checks, calls, bets, raises, goes all in, plays folded hands out with the
	// left soft key) and starts again when bust; the chips at the table change only when a newcomer sits down
	// with $1000; the statistics count every hand and action
	public static void manyHands() throws Exception
	{
		Phone.atTable();
		// Fixed seed, so every run plays the same choices.
		Random random = new Random(7);
		int chips = Phone.chipsInPlay();
		for (int hands = 0; hands < 60; )
		{
			// The human's turn in the action menu.
			if ((BlackjackTable.state == 0) && (BlackjackTable.activeSeat == 0) && (BlackjackTable.stepIndex == 0))
			{
				int choice = random.nextInt(10);
				// 40 % item 0, 40 % item 1, 20 % item 2. An item without a line falls back to 1.
				BlackjackTable.menuIndex = choice < 4 ? 0 : (choice < 8 ? 1 : 2);
				if (game().menuLines[BlackjackTable.menuIndex] == null)
				{
					BlackjackTable.menuIndex = 1;
				}
				PokerCanvas.keyFire = true;
			}
			else if (BlackjackTable.state == 10)
			{
				// `#` in 1 of 10 bet amount frames.
				PokerCanvas.hashPressed = random.nextInt(10) == 0;
				Phone.step();
				PokerCanvas.keyFire = true;
			}
			else if (!BlackjackTable.seats[0].inRound && (random.nextInt(20) == 0))
			{
				// The left soft key in 1 of 20 frames while the human is out of the hand.
				PokerCanvas.commandPending = true;
			}
			int seated = BlackjackTable.activeSeatCount;
			int rounds = BlackjackTable.roundsPlayed;
			Phone.step();
			// Counts only completed hands; the loop ends after 60.
			hands += BlackjackTable.roundsPlayed - rounds;
			if (BlackjackTable.activeSeatCount > seated)
			{
				// A newcomer brings $1000 to the table.
				chips += 1000;
			}
			assertEquals("chips at the table", chips, Phone.chipsInPlay());
			// State 2: the game is over. A new one starts and the chip count restarts from it.
			if (BlackjackTable.state == 2)
			{
				Phone.atTable();
				chips = Phone.chipsInPlay();
			}
		}
		Player human = BlackjackTable.seats[0];
		assertEquals(human.actionCount, human.folds + human.checks + human.bets + human.calls
				+ human.raises + human.blinds + human.allIns);
		int ended = human.foldsBeforeFlop + human.foldsOnFlop + human.foldsOnTurn + human.foldsOnRiver + human.showdowns;
		// The human's last hand may have ended before roundsPlayed counts it, hence + 1.
		assertTrue(ended == BlackjackTable.roundsPlayed || ended == BlackjackTable.roundsPlayed + 1);
		assertTrue(human.potsWon <= human.showdowns && human.showdownsWon <= human.flopsSeen && human.flopsSeen <= ended + 1);
	}

	// Level 0 with a human who always folds: the blinds double after every seventh hand until the human is out,
	// then the result screen shows the place
	public static void tournamentLevel() throws Exception
	{
		Phone.atTable();
		PokerCanvas.gameMode = 0;
		PokerCanvas.tournamentLevel = 0;
		// Only the human, so startGame seats level 0's players.
		BlackjackTable.seats = new Player[] {BlackjackTable.seats[0]};
		BlackjackTable.bonusFlags = new byte[] {-1, -1, -1, -1};
		game().startGame(false);
		game().beginRound(true, false);
		while (BlackjackTable.state != 2)
		{
			if ((BlackjackTable.state == 0) && (BlackjackTable.activeSeat == 0))
			{
				// Item 0 every turn, folding as the scenario's comment says.
				BlackjackTable.menuIndex = 0;
				PokerCanvas.keyFire = true;
			}
			int rounds = BlackjackTable.roundsPlayed;
			int blind = BlackjackTable.minBet;
			Phone.step();
			// Blinds change only between hands. For example, after hand 7 they go from 10 to 20,
			// with maxBet 40.
			if ((BlackjackTable.roundsPlayed == rounds) && (BlackjackTable.minBet != blind))
			{
				assertEquals(rounds + " hands", 0, rounds % 7);
				assertEquals(blind * 2, BlackjackTable.minBet);
				assertEquals(BlackjackTable.minBet * 2, BlackjackTable.maxBet);
			}
		}
		// More than 7 hands, so the blinds doubled at least once.
		assertTrue(BlackjackTable.roundsPlayed > 7 && BlackjackTable.minBet > 1);
		assertTrue(BlackjackTable.place > 1);
		Phone.step();
		// One more frame leaves state 2 for the result menu 24.
		assertEquals(24, PokerCanvas.menuId);
	}

	// At the human's turn `*` steps the info bar; in the bet amount (state 10) it adds four steps instead
	public static void starKey() throws Exception
	{
		Phone.atTable();
		// No limit, so only the chips cap the bet.
		BlackjackTable.limitEnabled = false;
		while ((BlackjackTable.state != 0) || (BlackjackTable.activeSeat != 0) || (BlackjackTable.stepIndex != 0))
		{
			Phone.step();
		}
		int info = BlackjackTable.infoMode;
		PokerCanvas.starPressed = true;
		Phone.step();
		// The info bar cycles through four modes, 3 wrapping to 0.
		assertEquals((info + 1) % 4, BlackjackTable.infoMode);
		BlackjackTable.menuIndex = 2;
		PokerCanvas.keyFire = true;
		Phone.step();
		assertEquals(10, BlackjackTable.state);
		int amount = game().betCursor;
		info = BlackjackTable.infoMode;
		PokerCanvas.starPressed = true;
		Phone.step();
		// For example, cursor 40 and step 20 give min(120, chips).
		assertEquals(Math.min(amount + BlackjackTable.betStep * 4, BlackjackTable.seats[0].chips.amount), game().betCursor);
		assertEquals(info, BlackjackTable.infoMode);
		// more than the chips under the limit stops at the limit; a full raise that costs more than the chips is all in
		Player human = BlackjackTable.seats[0];
		BlackjackTable.limitEnabled = true;
		// One chip more than the limit, so the limit caps the bet.
		human.chips.amount = human.limit() + 1;
		PokerCanvas.starPressed = true;
		Phone.step();
		assertEquals(human.limit(), game().betCursor);
		BlackjackTable.limitEnabled = false;
		// One chip short of a full raise. For example, roundBet 40, committed 20, step 20 gives 39
		// chips.
		human.chips.amount = BlackjackTable.roundBet - human.committed + BlackjackTable.betStep - 1;
		PokerCanvas.keyLeft = true;
		Phone.step();
		assertEquals(human.chips.amount, game().betCursor);
	}

	// With the turn timer on, time running out in the bet amount checks or folds, as it does in the action menu
	public static void turnTimer() throws Exception
	{
		Phone.atTable();
		BlackjackTable.timerEnabled = true;
		while ((BlackjackTable.state != 0) || (BlackjackTable.activeSeat != 0) || (BlackjackTable.stepIndex != 0))
		{
			Phone.step();
		}
		BlackjackTable.menuIndex = 2;
		PokerCanvas.keyFire = true;
		Phone.step();
		assertEquals(10, BlackjackTable.state);
		byte expected = Player.choices[(Player.choices[1] == 1) ? 1 : 0];
		BlackjackTable.seats[0].choice = -1;
		// A deadline already passed.
		BlackjackTable.turnDeadline = System.currentTimeMillis() - 1;
		for (int i = 0; (i < 10) && (BlackjackTable.seats[0].choice == -1); i++)
		{
			Phone.step();
		}
		// Switched off before asserting, so a failure does not leave the timer on for later
		// scenarios in this JVM.
		BlackjackTable.timerEnabled = false;
		assertEquals(expected, BlackjackTable.seats[0].choice);
		assertTrue(BlackjackTable.state != 10);
	}

	// A seat with fewer chips than the small blind posts them all and is all in
	public static void shortBlind() throws Exception
	{
		Phone.atTable();
		int pot = BlackjackTable.bankroll.amount;
		// In state 1 the active seat posts the small blind.
		Player small = BlackjackTable.seats[BlackjackTable.activeSeat];
		small.chips.setAmount(10);
		int chips = Phone.chipsInPlay();
		while (BlackjackTable.state == 1)
		{
			Phone.step();
		}
		assertEquals(0, small.chips.amount);
		assertEquals(10, small.committed);
		// The pot grows by the short 10 plus maxBet.
		assertEquals(pot + 10 + BlackjackTable.maxBet, BlackjackTable.bankroll.amount);
		assertEquals(chips, Phone.chipsInPlay());
		assertEquals(1, BlackjackTable.bustCount);
	}

	// Heads up at the showdown, the part of the larger stake that was not called goes back to its owner
	public static void refund() throws Exception
	{
		Phone.atTable();
		for (int i = 0; i != BlackjackTable.seatCount; i++)
		{
			// Heads up: only seats 1 and 2 are in.
			BlackjackTable.seats[i].inRound = i == 1 || i == 2;
		}
		BlackjackTable.playersLeft = 2;
		BlackjackTable.seats[1].committed = 500;
		BlackjackTable.seats[2].committed = 300;
		int chips = BlackjackTable.seats[1].chips.amount;
		BlackjackTable.bankroll.setAmount(800);
		game().setState(7);
		// 500 − 300 = 200 uncalled goes back, and the pot drops from 800 to 600.
		assertEquals(chips + 200, BlackjackTable.seats[1].chips.amount);
		assertEquals(600, BlackjackTable.bankroll.amount);
	}

	// A board that every hand plays (a royal flush) splits the pot between all hands still in; then a royal flush
	// of the human's own wins the whole pot and enters the best-hands table
	public static void showdowns() throws Exception
	{
		Phone.atTable();
		// The board alone makes the hand, so each of 3 players gets 600 / 3 = 200.
		showdown(new Card[] {new Card(0, 12), new Card(0, 11), new Card(0, 10), new Card(0, 9), new Card(0, 8)}, 3);
		int[] before = new int[3];
		for (int i = 0; i != 3; i++)
		{
			before[i] = BlackjackTable.seats[i].chips.amount;
		}
		playShowdown();
		for (int i = 0; i != 3; i++)
		{
			assertEquals(before[i] + 200, BlackjackTable.seats[i].chips.amount);
		}
		// Only the human's two suit-0 cards complete the suited run, so the human wins the whole
		// 600.
		showdown(new Card[] {new Card(0, 12), new Card(0, 11), new Card(0, 10), new Card(1, 2), new Card(2, 3)}, 3);
		BlackjackTable.seats[0].hand.setCard(0, new Card(0, 9));
		BlackjackTable.seats[0].hand.setCard(1, new Card(0, 8));
		// The human's cards changed after showdown evaluated them.
		evaluate();
		int chips = BlackjackTable.seats[0].chips.amount;
		playShowdown();
		assertEquals(chips + 600, BlackjackTable.seats[0].chips.amount);
		assertEquals(9, PokerCanvas.instance.hands[0].kind);
		assertEquals(PokerCanvas.strings[78], PokerCanvas.instance.handNames[0]);
	}

	// Seats 0 .. players-1 hold low cards and are in the hand, the river is dealt, a $600 pot
	static void showdown(Card[] board, int players)
	{
		BlackjackTable.board = new Hand(board, 5);
		for (int i = 0; i != BlackjackTable.seatCount; i++)
		{
			Player seat = BlackjackTable.seats[i];
			seat.inRound = i < players;
			// Hole cards of suits 1 to 3 and ranks 0 and 1 never join the board's suit 0.
			seat.hand = new Hand(new Card[] {new Card(1 + i % 3, 0, true), new Card(1 + (i + 1) % 3, 1, true)}, 2);
		}
		BlackjackTable.playersLeft = players;
		BlackjackTable.gameStage = 3;
		BlackjackTable.firstSeat = BlackjackTable.seatCount - 1;
		BlackjackTable.bankroll.setAmount(600);
		evaluate();
	}

	static void evaluate()
	{
		for (int i = 0; i != BlackjackTable.seatCount; i++)
		{
			BlackjackTable.seats[i].hand.deal(BlackjackTable.board.cards(), 0, new Random(), false);
		}
	}

	static void playShowdown() throws Exception
	{
		game().setState(7);
		// State 1 is the next hand's blinds, so the pot has been paid out.
		while (BlackjackTable.state != 1)
		{
			Phone.step();
		}
	}

	// The game as saved after a hand and read back (the record store GAME_NORMAL) is the same table
	public static void saveAndLoad() throws Exception
	{
		Phone.atTable();
		// 200 frames with the human acting at every turn, so hands are played before saving.
		for (int i = 0; i != 200; i++)
		{
			PokerCanvas.keyFire = (BlackjackTable.state == 0) && (BlackjackTable.activeSeat == 0);
			Phone.step();
		}
		Player[] seats = BlackjackTable.seats;
		int rounds = BlackjackTable.roundsPlayed;
		PokerCanvas.saveGame();
		Method loadGame = PokerCanvas.class.getDeclaredMethod("loadGame");
		loadGame.setAccessible(true);
		loadGame.invoke(PokerCanvas.instance);
		// A different array shows the seats were read back, not kept.
		assertTrue(seats != BlackjackTable.seats);
		assertEquals(rounds, BlackjackTable.roundsPlayed);
		assertEquals(seats.length, BlackjackTable.seatCount);
		for (int i = 0; i != seats.length; i++)
		{
			Player seat = BlackjackTable.seats[i];
			assertEquals(seats[i].name, seat.name);
			assertEquals(seats[i].playerId, seat.playerId);
			assertEquals(seats[i].chips.amount, seat.chips.amount);
			assertEquals(seats[i].seated, seat.seated);
			assertEquals(seats[i].flopsSeen, seat.flopsSeen);
			assertEquals(seats[i].actionCount, seat.actionCount);
		}
		assertEquals(seats[0].name, PokerCanvas.playerName);
	}
}
