// Plays the game's tunes and effects through MMAPI; goes silent where no player can be made.
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound
{
	public static boolean enabled = true;
	
	// /sm.dat: an int count, then for each sound id an int length and a MIDI file
	public static void load(DataInputStream input)
	{
		try
		{
			Music.players = new Player[input.readInt()];
			for (int i = 0; i != Music.players.length; i++)
			{
				byte[] bytes = new byte[input.readInt()];
				input.readFully(bytes);
				Music.players[i] = Manager.createPlayer(new ByteArrayInputStream(bytes), "audio/midi");
				if (Music.players[i].getState() == Player.CLOSED)
				{
					// no sound device: the game goes on silently
					enabled = false;
					return;
				}
				Music.players[i].realize();
				Music.players[i].prefetch();
			}
		}
		catch (Exception e)
		{
			enabled = false;
		}
	}
	
	// Stops what plays and starts tune id, count times (0: over and over)
	public static void play(int id, int count)
	{
		if (!enabled)
		{
			return;
		}
		stop();
		try
		{
			Player player = Music.players[id];
			player.setLoopCount(count == 0 ? -1 : count);
			player.setMediaTime(0);
			player.start();
			Music.currentTrack = id;
		}
		catch (Exception e)
		{
		}
	}
	
	public static void stop()
	{
		if ((!enabled) || (Music.currentTrack == -1))
		{
			return;
		}
		try
		{
			Music.players[Music.currentTrack].stop();
		}
		catch (Exception e)
		{
		}
	}
}
