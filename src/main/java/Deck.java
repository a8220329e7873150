// The 52-card deck the table deals from.
import java.util.Random;

public class Deck
{
	public Random random;
	private Card[] cards;
	private int next;

	/**
	 * With full, index i becomes suit i / 13 and rank i % 13, so index 14 is suit 1, rank 1.
	 */
	public Deck(boolean full)
	{
		random = new Random();
		cards = new Card[52];
		if (full)
		{
			for (int i = 0; i != 52; i++)
			{
				cards[i] = new Card(i / 13, i % 13);
			}
		}
	}

	public void shuffle()
	{
		for (int i = 51; i > 0; i--)
		{
			// j ranges over 0..i inclusive, so a card may stay in place.
			int j = random.nextInt(i + 1);
			Card swap = cards[i];
			cards[i] = cards[j];
			cards[j] = swap;
		}
		// draw starts again from the top of the new order.
		next = 0;
	}

	public Card draw()
	{
		return cards[next++];
	}
}
