// The tunes loaded from /sm.dat, one MMAPI player per sound id, and the one playing now.
import javax.microedition.media.Player;

public final class Music
{
	public static int currentTrack = -1;
	public static Player[] players;
}
