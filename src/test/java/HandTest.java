// Tests of the poker hand evaluation in Hand, and of a hand saved and loaded again.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class HandTest
{
	// cards as suit, rank pairs
	private static Hand hand(int... suitRank)
	{
		// With an odd count of numbers, the last one is unused.
		Card[] cards = new Card[suitRank.length / 2];
		for (int i = 0; i < cards.length; i++)
		{
			cards[i] = new Card(suitRank[2 * i], suitRank[2 * i + 1]);
		}
		Hand h = new Hand(cards, cards.length);
		// With no board cards, arrange evaluates only the hand's own cards; the tests then read
		// kind, ranks, suits, value and description.
		h.arrange(new Card[0], 0, 1, false);
		return h;
	}

	@Test
	public void recognisesEveryKind()
	{
		// One example of each kind, from the strongest (9) down to high card (0); each example
		// must beat the next one.
		Hand[] examples = {
			hand(1, 12, 1, 11, 1, 10, 1, 9, 1, 8), // royal flush
			hand(0, 10, 0, 9, 0, 8, 0, 7, 0, 6),
			hand(1, 7, 2, 7, 3, 7, 0, 7, 1, 12),
			hand(1, 9, 2, 9, 3, 9, 2, 5, 1, 5),
			hand(1, 10, 1, 8, 1, 6, 1, 5, 1, 0),
			hand(0, 11, 3, 10, 1, 9, 2, 8, 0, 7),
			hand(1, 4, 2, 4, 3, 4, 2, 12, 1, 8),
			hand(0, 11, 3, 11, 1, 1, 2, 1, 0, 5),
			hand(1, 9, 2, 9, 3, 6, 2, 4, 1, 1),
			hand(0, 10, 3, 7, 1, 4, 2, 1, 0, 0), // high card
		};
		for (int i = 0; i < examples.length; i++)
		{
			assertEquals(9 - i, examples[i].kind);
			if (i > 0)
			{
				assertEquals(1, examples[i - 1].compare(examples[i]));
			}
		}
		// A full house lists its three 9s before its pair; two pair lists the higher pair, then
		// the lower pair, then the kicker.
		assertArrayEquals(new int[] {9, 9, 9, 5, 5}, examples[3].ranks);
		assertArrayEquals(new int[] {11, 11, 1, 1, 5}, examples[7].ranks);
		// Ranks 12 to 8 print as A, K, Q, J and 10, and suit 1 prints as the heart sign.
		assertEquals("A\u2665 K\u2665 Q\u2665 J\u2665 10\u2665", examples[0].description);
	}

	@Test
	public void aceLowStraightIsTheLowestStraight()
	{
		// An ace (12) with ranks 0 to 3 is kind 4, a straight; the ace is ranked last, so this
		// straight loses to the one from 0 to 4.
		Hand wheel = hand(0, 12, 1, 0, 2, 1, 3, 2, 0, 3);
		assertEquals(4, wheel.kind);
		assertArrayEquals(new int[] {3, 2, 1, 0, 12}, wheel.ranks);
		assertEquals(-1, wheel.compare(hand(0, 4, 1, 0, 2, 1, 3, 2, 0, 3)));
		// The same five ranks in a single suit make kind 8.
		assertEquals(8, hand(1, 12, 1, 0, 1, 1, 1, 2, 1, 3).kind);
	}

	@Test
	public void straightFlushBeatsFlush()
	{
		Hand straightFlush = hand(2, 0, 2, 1, 2, 2, 2, 3, 2, 4);
		Hand flush = hand(1, 12, 1, 11, 1, 10, 1, 9, 1, 7);
		assertEquals(1, straightFlush.compare(flush));
		assertEquals(-1, flush.compare(straightFlush));
	}

	@Test
	public void kickersAndPairsDecide()
	{
		// same pair of jacks, ace kicker against king kicker
		assertEquals(1, hand(0, 9, 1, 9, 2, 12, 3, 5, 0, 2).compare(hand(2, 9, 3, 9, 0, 11, 1, 10, 1, 8)));
		// kings and twos beat queens and jacks
		assertEquals(1, hand(0, 11, 1, 11, 2, 0, 3, 0, 0, 3).compare(hand(0, 10, 1, 10, 2, 9, 3, 9, 0, 12)));
		// same two pairs, the kicker decides
		assertEquals(-1, hand(0, 11, 1, 11, 2, 0, 3, 0, 0, 3).compare(hand(2, 11, 3, 11, 0, 0, 1, 0, 0, 4)));
	}

	@Test
	public void sameRanksInOtherSuitsTie()
	{
		// The suits differ but the ranks match, so compare gives 0 and value is equal: suits take
		// no part in the ordering.
		Hand a = hand(0, 12, 1, 12, 2, 8, 3, 5, 0, 1);
		Hand b = hand(2, 12, 3, 12, 1, 8, 0, 5, 1, 1);
		assertEquals(0, a.compare(b));
		assertEquals(a.value, b.value);
	}

	@Test
	public void picksBestFiveOfSeven()
	{
		// deal adds the board to the two held cards and keeps the best five. From 3, 3, 3, 12, 12,
		// 11, 11 the best is the three 3s with the pair of 12s, a full house of kind 6.
		Hand h = new Hand();
		h.add(new Card(0, 3));
		h.add(new Card(1, 3));
		Card[] board = {new Card(2, 3), new Card(3, 12), new Card(0, 12), new Card(1, 11), new Card(2, 11)};
		h.deal(board, 0, null, false);
		assertEquals(6, h.kind);
		assertArrayEquals(new int[] {3, 3, 3, 12, 12}, h.ranks);

		// The new 7 in suit 0 makes five suit-0 cards: 9, 7, 5, 3 and 2. The seven cards also hold
		// a straight from 2 to 7, but the flush (kind 5) outranks the straight (kind 4).
		h.setCard(1, new Card(0, 7));
		Card[] suited = {new Card(0, 9), new Card(0, 2), new Card(0, 5), new Card(1, 4), new Card(2, 6)};
		h.deal(suited, 0, null, false);
		assertEquals(5, h.kind);
		assertArrayEquals(new int[] {9, 7, 5, 3, 2}, h.ranks);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0}, h.suits);
	}

	@Test
	public void handSavedWithoutCardsTakesCardsOnceLoaded() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An empty hand that is saved and loaded must still take cards afterwards; two adds give
		// two cards.
		new Hand().save(new DataOutputStream(bytes));
		Hand h = new Hand();
		h.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		h.add(new Card(0, 12));
		h.add(new Card(1, 12));
		assertEquals(2, h.cards().length);
	}
}
