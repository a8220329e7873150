// A player's cards or the board, with the evaluation of the best five-card poker hand they make.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Hand
{
	/**
	 * Indexed by Card.rank, 0 for the two up to 12 for the ace; the ace-low straight code in
	 * evaluate and straightTop depends on the ace being 12.
	 */
	private static final String[] RANK_SYMBOLS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
	/**
	 * Indexed by Card.suit; draw colours suits 1 and 2 red, so the order here must match
	 * SUIT_SHAPES and that test.
	 */
	private static final String[] SUIT_SYMBOLS = {"\u2660", "\u2665", "\u2666", "\u2663"};
	/**
	 * One row of seven bits per line, the leftmost pixel in bit 0x40; drawSuit reads them as a 7x7
	 * bitmap.
	 */
	private static final int[][] SUIT_SHAPES = {
		{0x08, 0x1C, 0x3E, 0x7F, 0x7F, 0x08, 0x1C},
		{0x36, 0x7F, 0x7F, 0x3E, 0x1C, 0x08, 0x00},
		{0x08, 0x1C, 0x3E, 0x7F, 0x3E, 0x1C, 0x08},
		{0x1C, 0x1C, 0x7F, 0x7F, 0x6B, 0x08, 0x1C}};

	/**
	 * Category of the last evaluated five, 0 high card up to 8 straight flush and 9 for one topped
	 * by the ace.
	 */
	public int kind;
	public String description;
	/**
	 * The best five from the last evaluate, best-to-worst as taken; unfilled slots are -1 when
	 * fewer than five cards were known.
	 */
	public int[] ranks;
	public int[] suits;
	/**
	 * Strength averaged over random completions when cards are still to come, otherwise equal to
	 * exact.
	 */
	public long value;

	private Card[] places;
	private int count;
	/**
	 * Strength of the known cards alone; compare uses this, never the sampled value.
	 */
	private long exact;

	// evaluation work space: the cards sorted by rank high to low, and which of them are in the best five
	private int[] sortedRanks;
	private int[] sortedSuits;
	private boolean[] used;
	private int taken;

	public Hand()
	{
		this(2);
	}

	public Hand(int size)
	{
		places = new Card[size];
		ranks = new int[5];
		suits = new int[5];
	}

	public Hand(Card[] cards, int count)
	{
		this(count);
		for (int i = 0; i != count; i++)
		{
			places[i] = cards[i];
		}
		this.count = count;
	}

	public void add(Card c)
	{
		// No bounds check beyond the array: adding past the size given to the constructor throws.
		places[count++] = c;
	}

	public void setCard(int i, Card c)
	{
		places[i] = c;
		// Setting a slot past the end extends count, so the slots in between must already hold
		// cards before they are read.
		if (i >= count)
		{
			count = i + 1;
		}
	}

	public Card card(int i)
	{
		return i < count ? places[i] : null;
	}

	public void reset()
	{
		count = 0;
	}

	public Card[] cards()
	{
		// Two passes: count the real cards first to size the result exactly, then copy them,
		// skipping board placeholders (rank -1).
		int real = 0;
		for (int i = 0; i != count; i++)
		{
			if (places[i].rank >= 0)
			{
				real++;
			}
		}
		Card[] result = new Card[real];
		real = 0;
		for (int i = 0; i != count; i++)
		{
			if (places[i].rank >= 0)
			{
				result[real++] = places[i];
			}
		}
		return result;
	}

	public void arrange(Card[] board, int toCome, int seed, boolean quick)
	{
		// A fixed seed makes the sampled completions, and so value, repeat exactly for the same
		// cards.
		deal(board, toCome, new Random(seed), quick);
	}

	public void deal(Card[] board, int toCome, Random random, boolean quick)
	{
		Card[] held = cards();
		int n = held.length + board.length;
		int[] cardRanks = new int[n + toCome];
		int[] cardSuits = new int[n + toCome];
		boolean[] inPlay = new boolean[52];
		for (int i = 0; i != n; i++)
		{
			Card c = i < held.length ? held[i] : board[i - held.length];
			cardRanks[i] = c.rank;
			cardSuits[i] = c.suit;
			// Marks the 52 card ids (suit * 13 + rank) already seen, so sampled cards never
			// duplicate a known one.
			inPlay[c.suit * 13 + c.rank] = true;
		}
		sortedRanks = new int[n + toCome];
		sortedSuits = new int[n + toCome];
		used = new boolean[n + toCome];

		if (toCome > 0)
		{
			// average strength over random completions
			int samples = quick ? 8 : 32;
			long total = 0;
			for (int s = 0; s != samples; s++)
			{
				for (int i = n; i != n + toCome; i++)
				{
					int id;
					do
					{
						// Rejection sampling: redraws until an unseen id comes up, which always
						// ends since at most a few of the 52 are in play.
						id = random.nextInt(52);
					}
					while (inPlay[id]);
					inPlay[id] = true;
					cardSuits[i] = id / 13;
					cardRanks[i] = id % 13;
				}
				total += evaluate(cardRanks, cardSuits, n + toCome);
				for (int i = n; i != n + toCome; i++)
				{
					// Unmarks this sample's cards so the next sample may draw them again.
					inPlay[cardSuits[i] * 13 + cardRanks[i]] = false;
				}
			}
			value = total / samples;
		}

		// Evaluated after the sampling on purpose: evaluate overwrites kind, ranks and suits, so
		// running it last leaves them describing the known cards rather than the final random
		// completion.
		exact = evaluate(cardRanks, cardSuits, n);
		if (toCome == 0)
		{
			value = exact;
		}

		StringBuffer text = new StringBuffer();
		for (int i = 0; i != taken; i++)
		{
			if (i > 0)
			{
				text.append(' ');
			}
			// Only the taken cards are listed, e.g. "A♠ A♥ K♦ 9♣ 4♠"; with fewer than five known
			// cards the text is shorter.
			text.append(RANK_SYMBOLS[ranks[i]]).append(SUIT_SYMBOLS[suits[i]]);
		}
		description = text.toString();
	}

	public int compare(Hand other)
	{
		// Hands whose best five match on kind and every rank tie, whatever the suits.
		if (exact > other.exact)
		{
			return 1;
		}
		return exact < other.exact ? -1 : 0;
	}

	public void save(DataOutputStream output) throws IOException
	{
		Card[] held = cards();
		output.writeByte(held.length);
		for (int i = 0; i != held.length; i++)
		{
			output.writeByte(held[i].suit);
			output.writeByte(held[i].rank);
			output.writeBoolean(held[i].faceUp);
		}
	}

	public void load(DataInputStream input) throws IOException
	{
		count = input.readByte();
		// Grows the array when the saved hand holds more cards than the current size, and never
		// shrinks it.
		places = new Card[Math.max(count, places.length)];
		for (int i = 0; i != count; i++)
		{
			int suit = input.readByte();
			int rank = input.readByte();
			places[i] = new Card(suit, rank, input.readBoolean());
		}
		// Seed 0 and nothing to come: no random draws are made, it just recomputes exact, value,
		// kind and description from the loaded cards.
		arrange(new Card[0], 0, 0, false);
	}

	public int draw(Graphics g, int x, int y, boolean outlined, boolean reveal)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		for (int i = 0; i != count; i++)
		{
			Card c = places[i];
			if (c.rank < 0)
			{
				g.setColor(0x55AA77);
				// An empty board place is drawn as an outline only.
				g.drawRect(x, y, 13, 19);
			}
			else
			{
				if (c.faceUp || reveal)
				{
					g.setColor(0xFFFFFF);
					g.fillRect(x, y, 14, 20);
					g.setColor(c.suit == 1 || c.suit == 2 ? 0xCC0000 : 0x000000);
					g.drawString(RANK_SYMBOLS[c.rank], x + 7, y, Graphics.TOP | Graphics.HCENTER);
					drawSuit(g, c.suit, x + 4, y + 12);
				}
				else
				{
					g.setColor(0x2244AA);
					g.fillRect(x, y, 14, 20);
					g.setColor(0x7799EE);
					g.drawRect(x + 2, y + 2, 9, 15);
				}
				if (outlined)
				{
					g.setColor(0x222222);
					g.drawRect(x, y, 13, 19);
				}
			}
			// Cards are 14 px wide and overlap nothing: each one advances by 15, and the returned
			// x lies 15 past the last card's left edge.
			x += 15;
		}
		return x;
	}

	// a 7x7 suit shape with its top-left at (x, y), one bit a pixel
	private static void drawSuit(Graphics g, int suit, int x, int y)
	{
		for (int row = 0; row != 7; row++)
		{
			for (int col = 0; col != 7; col++)
			{
				if ((SUIT_SHAPES[suit][row] & (0x40 >> col)) != 0)
				{
					g.fillRect(x + col, y + row, 1, 1);
				}
			}
		}
	}

	// sets kind, ranks and suits to the best five of the n cards and returns their exact strength
	private long evaluate(int[] cardRanks, int[] cardSuits, int n)
	{
		int[] rankCount = new int[13];
		int[] suitCount = new int[4];
		for (int i = 0; i != n; i++)
		{
			int j = i;
			// Insertion sort by rank, high to low; equal ranks keep arrival order, so take picks
			// the earlier card first.
			while (j > 0 && sortedRanks[j - 1] < cardRanks[i])
			{
				sortedRanks[j] = sortedRanks[j - 1];
				sortedSuits[j] = sortedSuits[j - 1];
				j--;
			}
			sortedRanks[j] = cardRanks[i];
			sortedSuits[j] = cardSuits[i];
			// used is indexed by sorted position and only the first n slots are cleared; take
			// never looks beyond n.
			used[i] = false;
			rankCount[cardRanks[i]]++;
			suitCount[cardSuits[i]]++;
		}

		int flushSuit = -1;
		for (int i = 0; i != 4; i++)
		{
			if (suitCount[i] >= 5)
			{
				flushSuit = i;
			}
		}
		int quads = -1;
		int trips = -1;
		int pair = -1;
		int secondPair = -1;
		for (int r = 12; r >= 0; r--)
		{
			if (rankCount[r] == 4 && quads < 0)
			{
				quads = r;
			}
			else if (rankCount[r] == 3 && trips < 0)
			{
				trips = r;
			}
			else if (rankCount[r] >= 2)
			{
				if (pair < 0)
				{
					pair = r;
				}
				else if (secondPair < 0)
				{
					secondPair = r;
				}
			}
		}

		taken = 0;
		int top;
		// The assignment inside the test stores the straight-flush top for use in the branch.
		if (flushSuit >= 0 && (top = straightTop(flushSuit, n)) >= 0)
		{
			kind = top == 12 ? 9 : 8;
			takeStraight(top, flushSuit, n);
		}
		else if (quads >= 0)
		{
			kind = 7;
			take(quads, -1, 4, n);
		}
		else if (trips >= 0 && pair >= 0)
		{
			kind = 6;
			take(trips, -1, 3, n);
			take(pair, -1, 2, n);
		}
		else if (flushSuit >= 0)
		{
			kind = 5;
			take(-1, flushSuit, 5, n);
		}
		else if ((top = straightTop(-1, n)) >= 0)
		{
			kind = 4;
			takeStraight(top, -1, n);
		}
		else if (trips >= 0)
		{
			kind = 3;
			take(trips, -1, 3, n);
		}
		else if (secondPair >= 0)
		{
			kind = 2;
			take(pair, -1, 2, n);
			take(secondPair, -1, 2, n);
		}
		else if (pair >= 0)
		{
			kind = 1;
			take(pair, -1, 2, n);
		}
		else
		{
			kind = 0;
		}
		// kickers, high to low
		take(-1, -1, 5 - taken, n);
		for (int i = taken; i < 5; i++)
		{
			ranks[i] = -1;
			suits[i] = -1;
		}

		long strength = kind;
		for (int i = 0; i != 5; i++)
		{
			int r = ranks[i];
			if (i == 4 && r == 12 && (kind == 4 || kind == 8))
			{
				// the ace of an ace-low straight counts below the two
				r = -1;
			}
			// Base-14 digits: kind first, then each rank plus one (an empty slot adds 0), so each
			// kind spans 14^5 = 537824 values and a higher kind always wins.
			strength = strength * 14 + r + 1;
		}
		// The added one keeps even an empty hand's strength above zero.
		return strength + 1;
	}

	// the high card of the best straight among the sorted cards (of that suit, or any suit when suit is -1), or -1
	private int straightTop(int suit, int n)
	{
		boolean[] present = new boolean[13];
		for (int i = 0; i != n; i++)
		{
			if (suit < 0 || sortedSuits[i] == suit)
			{
				present[sortedRanks[i]] = true;
			}
		}
		// An ace starts the run at 1, so A-2-3-4-5 reaches a run of 5 at the five and returns top
		// 3.
		int run = present[12] ? 1 : 0;
		int top = -1;
		for (int r = 0; r != 13; r++)
		{
			run = present[r] ? run + 1 : 0;
			if (run >= 5)
			{
				// Later (higher) tops overwrite earlier ones, so the best straight is returned.
				top = r;
			}
		}
		return top;
	}

	private void takeStraight(int top, int suit, int n)
	{
		for (int i = 0; i != 5; i++)
		{
			// top - 4 is -1 only for the five-high straight, and the ace (12) fills that slot.
			take(top - i < 0 ? 12 : top - i, suit, 1, n);
		}
	}

	// moves up to howMany of the highest unused cards of that rank and suit (-1: any) into the best five
	private void take(int rank, int suit, int howMany, int n)
	{
		for (int i = 0; i != n && howMany > 0; i++)
		{
			if (!used[i] && (rank < 0 || sortedRanks[i] == rank) && (suit < 0 || sortedSuits[i] == suit))
			{
				used[i] = true;
				ranks[taken] = sortedRanks[i];
				suits[taken] = sortedSuits[i];
				taken++;
				howMany--;
			}
		}
	}
}
