// A seat at the table: the human or a computer player, with its chips, cards, choices and statistics.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Besides the table fields, it counts every action and fold for the statistics; wild and loose
 * always follow style.
 */
public final class Player
{
	// What the seat about to act may do, as applyOutcome's types: [0] fold (2); [1] check (1) or call (3);
	// [2] bet (0), raise (4) or 6 when it cannot raise
	public static byte[] choices = new byte[3];
	public static BlackjackTable game;
	// Computer players' play by style (0 tight, 1 solid-aggressive, 2 loose, 3 wild): the strength they need
	// to call and to bet or raise, and how often in a hundred they bluff
	private static final int[] callLine = {17, 15, 12, 13};
	private static final int[] raiseLine = {25, 21, 26, 19};
	private static final int[] bluffRate = {2, 6, 3, 15};
	
	public String name;
	public int playerId;
	public int type;
	public int style;
	public int appearance;
	public int posX;
	public int posY;
	public boolean seated;
	public boolean inRound;
	public Bankroll chips;
	public Hand hand;
	public int committed;
	public byte choice = -1;
	public int marker;
	public int outcome;
	public long score;
	public long currentStrength;
	// At the showdown a beaten hand is still shown: always (wild players), or when of the best hand's kind (loose)
	public boolean wild;
	public boolean loose;
	public boolean isFirst;
	public boolean isLast;
	// False from the human's fold until the hand ends: the rest of the hand may be played out at once
	public boolean finished = true;
	public boolean highlighted;
	// What this seat must put in to call, for the pot odds
	public int toCall;
	// Counted at this table: pots won, flops seen, hands played to the end, pots won at a showdown
	public int potsWon;
	public int flopsSeen;
	public int showdowns;
	public int showdownsWon;
	// Actions taken: fold, check, bet, call, raise, blinds, all in
	public int actionCount;
	public int folds;
	public int checks;
	public int bets;
	public int calls;
	public int raises;
	public int blinds;
	public int allIns;
	// Hands folded before the flop, on the flop, on the turn, on the river
	public int foldsBeforeFlop;
	public int foldsOnFlop;
	public int foldsOnTurn;
	public int foldsOnRiver;
	/**
	 * The chips a bet or raise puts in: the table's bet cursor for the human, decide's figure for
	 * a computer player.
	 */
	private int wager;
	
	public Player()
	{
		chips = new Bankroll();
		// Resetting the hand starts a new hand, which clears the counts at a new table.
		hand = new Hand()
		{
			public void reset()
			{
				super.reset();
				newHand();
			}
		};
	}
	
	// A computer player, as /pd describes it
	public Player(int id, int type, int x, int y)
	{
		// Names start at string 155.
		this(PokerCanvas.strings[155 + id], id, type, x, y);
		style = BlackjackTable.characterStyles[id];
		appearance = BlackjackTable.characterAppearances[id];
		wild = style == 3;
		loose = style == 2;
	}
	
	public Player(String name, int id, int type, int x, int y)
	{
		this();
		this.name = name;
		playerId = id;
		this.type = type;
		posX = x;
		posY = y;
		seated = true;
	}
	
	public void setAppearance(int appearance)
	{
		this.appearance = appearance;
	}
	
	// The first hand at a new table (a new game or tournament level) starts the counts afresh
	private void newHand()
	{
		if (BlackjackTable.roundsPlayed == 0)
		{
			flopsSeen = showdowns = showdownsWon = actionCount = 0;
			folds = checks = bets = calls = raises = blinds = allIns = 0;
			foldsBeforeFlop = foldsOnFlop = foldsOnTurn = foldsOnRiver = 0;
		}
	}
	
	public void beginTurn()
	{
		int owed = BlackjackTable.roundBet - committed;
		// Capped at the chips, as the seat can call no more than it has.
		toCall = Math.min(owed, chips.amount);
		choices[0] = 2;
		choices[1] = (byte) (owed > 0 ? 3 : 1);
		if (BlackjackTable.roundBet == 0)
		{
			choices[2] = 0;
		}
		else if (chips.amount > owed)
		{
			choices[2] = 4;
		}
		else
		{
			choices[2] = 6;
		}
	}
	
	// The most this seat may put in now under the limit option: what it owes and one fixed raise,
	// the big blind before the turn and twice that from the turn on
	public int limit()
	{
		int step = BlackjackTable.maxBet;
		if (BlackjackTable.gameStage >= 2)
		{
			step <<= 1;
		}
		return BlackjackTable.roundBet - committed + step;
	}
	
	public int placeBet(int blind)
	{
		// A short stack posts what it has; the return is the amount actually posted.
		int posted = Math.min(blind, chips.amount);
		chips.setAmount(chips.amount - posted);
		committed += posted;
		actionCount++;
		blinds++;
		return posted;
	}
	
	// Carries out this seat's choice: the human's from the table, a computer player's its own
	public void playTurn(int seat)
	{
		int owed = BlackjackTable.roundBet - committed;
		int action = choice;
		// Set before decide, which overwrites it for a computer player.
		wager = game.betCursor;
		if (type != 0)
		{
			action = decide(owed);
		}
		int put = 0;
		if (action == 3)
		{
			put = owed;
		}
		else if ((action == 0) || (action == 4))
		{
			put = wager;
		}
		// A seat without enough goes all in with what it has.
		put = Math.min(put, chips.amount);
		chips.setAmount(chips.amount - put);
		committed += put;
		// Counted all in only when chips were put in and none are left.
		count(action, (put > 0) && (chips.amount == 0));
		if (action == 4)
		{
			// The called part goes to the pot here, the raise through applyOutcome
			BlackjackTable.roundWinnings += owed;
			BlackjackTable.bankroll.setAmount(BlackjackTable.bankroll.amount + owed);
			// Leaves only the raise itself for applyOutcome, so owed is not added to the pot
			// twice.
			put -= owed;
		}
		BlackjackTable.applyOutcome(action, put);
	}
	
	private void count(int action, boolean allIn)
	{
		actionCount++;
		// An all in is counted in place of its action, but a fold still counts by stage below.
		if (allIn)
		{
			allIns++;
		}
		else if (action == 2)
		{
			folds++;
		}
		else if (action == 1)
		{
			checks++;
		}
		else if (action == 0)
		{
			bets++;
		}
		else if (action == 3)
		{
			calls++;
		}
		else
		{
			raises++;
		}
		if (action == 2)
		{
			// Set on any fold, whoever's seat this is.
			finished = false;
			if (BlackjackTable.gameStage == 0)
			{
				foldsBeforeFlop++;
			}
			else if (BlackjackTable.gameStage == 1)
			{
				foldsOnFlop++;
			}
			else if (BlackjackTable.gameStage == 2)
			{
				foldsOnTurn++;
			}
			else
			{
				foldsOnRiver++;
			}
		}
	}
	
	// A computer player's choice from its cards, what it owes, the pot, its style and the difficulty (the easier,
	// the less exactly it reads its cards); sets wager, the chips a bet or raise puts in
	private int decide(int owed)
	{
		if (chips.amount == 0)
		{
			// No chips left, so only a check or an all-in call remains.
			return choices[1];
		}
		// 537824 is 14^5, the weight of the kind in Hand.evaluate's strength. For such a score
		// this is ten times the kind plus tenths from the top ranks: a pair of jacks rates 17.
		int strength = (int) (score * 10 / 537824L);
		if (BlackjackTable.gameStage == 0)
		{
			strength = startingStrength();
		}
		int pot = BlackjackTable.bankroll.amount;
		int roll = PokerCanvas.randomInt(100);
		// At least betStep, else half, three quarters or all of the pot (2 to 4 quarters): 100,
		// 150 or 200 of a 200 pot.
		int size = Math.max(BlackjackTable.betStep, pot * (2 + roll % 3) / 4);
		if (style == 3)
		{
			size <<= 1;
		}
		if (strength >= 36)
		{
			// A strength of 36 or more puts in every chip.
			size = chips.amount;
		}
		if (BlackjackTable.isLimited())
		{
			// The limit option overrides every size with the one fixed step.
			size = limit() - owed;
		}
		// Owed is included because playTurn puts in wager and takes owed back out for a raise.
		wager = owed + size;
		// Difficulty 0 spreads the read over nine values, difficulty 2 over five.
		int noise = 4 - PokerCanvas.difficulty;
		strength += PokerCanvas.randomInt(2 * noise + 1) - noise;
		// each raise in this round asks for a better hand to raise again
		boolean raise = (choices[2] != 6) && ((strength >= raiseLine[style] + 4 * BlackjackTable.raiseCount) || ((roll < bluffRate[style]) && (BlackjackTable.raiseCount == 0)));
		// Nothing owed, so it bets or checks, never folds.
		if (owed <= 0)
		{
			return raise ? choices[2] : 1;
		}
		// After three raises in the round it only calls or folds.
		if (raise && (BlackjackTable.raiseCount < 3))
		{
			return 4;
		}
		// the bigger the price against the pot and against its own chips, the better the hand it calls with
		int need = callLine[style] + owed * 10 / (pot + owed) + Math.min(owed, chips.amount) * 10 / chips.amount;
		return strength >= need ? 3 : 2;
	}

	// Before the flop: a pair rates 20 (twos) to 32 (aces); other hands by their ranks, suited and connected
	private int startingStrength()
	{
		Card high = hand.card(0);
		Card low = hand.card(1);
		if (high.rank < low.rank)
		{
			high = hand.card(1);
			low = hand.card(0);
		}
		if (high.rank == low.rank)
		{
			return 20 + high.rank;
		}
		int strength = 8 + (high.rank + low.rank) / 2;
		if (high.suit == low.suit)
		{
			strength += 2;
		}
		if (high.rank - low.rank == 1)
		{
			strength++;
		}
		return strength;
	}
	
	/**
	 * The order must match loadState; the counts are written as 16-bit shorts. wild and loose are
	 * not written, as loadState derives them from style.
	 */
	public void saveState(DataOutputStream output) throws IOException
	{
		output.writeUTF(name);
		output.writeByte(playerId);
		output.writeByte(type);
		output.writeByte(style);
		output.writeByte(appearance);
		output.writeShort(posX);
		output.writeShort(posY);
		output.writeBoolean(seated);
		chips.saveState(output);
		int[] counts = {potsWon, flopsSeen, showdowns, showdownsWon, actionCount, folds, checks, bets, calls, raises, blinds, allIns, foldsBeforeFlop, foldsOnFlop, foldsOnTurn, foldsOnRiver};
		for (int i = 0; i != counts.length; i++)
		{
			output.writeShort(counts[i]);
		}
	}
	
	public void loadState(DataInputStream input) throws IOException
	{
		name = input.readUTF();
		playerId = input.readByte();
		type = input.readByte();
		style = input.readByte();
		appearance = input.readByte();
		posX = input.readShort();
		posY = input.readShort();
		seated = input.readBoolean();
		chips.loadState(input);
		wild = style == 3;
		loose = style == 2;
		potsWon = input.readShort();
		flopsSeen = input.readShort();
		showdowns = input.readShort();
		showdownsWon = input.readShort();
		actionCount = input.readShort();
		folds = input.readShort();
		checks = input.readShort();
		bets = input.readShort();
		calls = input.readShort();
		raises = input.readShort();
		blinds = input.readShort();
		allIns = input.readShort();
		foldsBeforeFlop = input.readShort();
		foldsOnFlop = input.readShort();
		foldsOnTurn = input.readShort();
		foldsOnRiver = input.readShort();
	}
}
