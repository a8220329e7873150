// A playing card, or an empty place on the board (suit and rank -1).
public class Card
{
	public int suit;
	public int rank;
	public boolean faceUp;

	public Card()
	{
		suit = -1;
		rank = -1;
	}

	public Card(int suit, int rank)
	{
		this.suit = suit;
		this.rank = rank;
	}

	public Card(int suit, int rank, boolean faceUp)
	{
		this.suit = suit;
		this.rank = rank;
		this.faceUp = faceUp;
	}
}
