// Build-time generator: turns the readable sources in src/res into the resources the game opens
// (/g0 /g1 /g2 images, /f0 font settings, /languages.dat and /t texts, /pd computer players, /sm.dat tunes).
// Maven runs it before compiling: java ResourceGenerator.java <src/res> <target/classes>
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class ResourceGenerator
{
	static Path source;
	static Path output;

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		source = Path.of(args[0]);
		output = Path.of(args[1]);
		Files.createDirectories(output);
		images();
		font();
		texts();
		players();
		tunes();
	}

	static List<String[]> lines(String name) throws IOException
	{
		List<String[]> result = new ArrayList<>();
		for (String line : Files.readAllLines(source.resolve(name), StandardCharsets.UTF_8))
		{
			line = line.strip();
			if (!line.isEmpty() && !line.startsWith("#"))
			{
				result.add(line.split("\\s+"));
			}
		}
		return result;
	}

	static void write(String name, ByteArrayOutputStream bytes) throws IOException
	{
		Files.write(output.resolve(name), bytes.toByteArray());
	}

	// images.txt: "[g0]" starts a resource; "count N" writes the byte N; "name[*repeat] width height fill border"
	// writes that many placeholder images (a flat fill with a 1 px border), each as an int length and the PNG bytes
	static void images() throws IOException
	{
		ByteArrayOutputStream bytes = null;
		DataOutputStream out = null;
		String resource = null;
		for (String[] f : lines("images.txt"))
		{
			if (f[0].startsWith("["))
			{
				if (resource != null)
				{
					write(resource, bytes);
				}
				resource = f[0].substring(1, f[0].length() - 1);
				bytes = new ByteArrayOutputStream();
				out = new DataOutputStream(bytes);
			}
			else if (f[0].equals("count"))
			{
				out.writeByte(Integer.parseInt(f[1]));
			}
			else
			{
				int repeat = f[0].contains("*") ? Integer.parseInt(f[0].substring(f[0].indexOf('*') + 1)) : 1;
				for (int i = 0; i != repeat; i++)
				{
					byte[] png = placeholder(Integer.parseInt(f[1]) + i * Integer.parseInt(f.length > 5 ? f[5] : "0"),
							Integer.parseInt(f[2]) + i * Integer.parseInt(f.length > 6 ? f[6] : "0"),
							Integer.parseInt(f[3], 16), Integer.parseInt(f[4], 16));
					out.writeInt(png.length);
					out.write(png);
				}
			}
		}
		write(resource, bytes);
	}

	static byte[] placeholder(int width, int height, int fill, int border) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(border));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(fill));
		g.fillRect(1, 1, width - 2, height - 2);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// font.txt: face style size colour (the javax.microedition.lcdui.Font constants, colour as hex RRGGBB)
	static void font() throws IOException
	{
		String[] f = lines("font.txt").get(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i != 3; i++)
		{
			out.writeInt(Integer.parseInt(f[i]));
		}
		out.writeInt(Integer.parseInt(f[3], 16));
		write("f0", bytes);
	}

	// text/languages.txt: "code name" in menu order; text/<code>.txt and text/common.txt: "T<n>=title", "S<n>=string"
	static void texts() throws IOException
	{
		TreeMap<Integer, String> commonTitles = new TreeMap<>();
		TreeMap<Integer, String> commonStrings = new TreeMap<>();
		readTexts("common", commonTitles, commonStrings);
		List<String[]> languages = lines("text/languages.txt");
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		DataOutputStream namesOut = new DataOutputStream(names);
		namesOut.writeInt(languages.size());
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		DataOutputStream blocksOut = new DataOutputStream(blocks);
		for (String[] language : languages)
		{
			namesOut.writeUTF(language[1]);
			TreeMap<Integer, String> titles = new TreeMap<>(commonTitles);
			TreeMap<Integer, String> strings = new TreeMap<>(commonStrings);
			readTexts(language[0], titles, strings);
			chunk(blocksOut, titles);
			chunk(blocksOut, strings);
		}
		write("languages.dat", names);
		write("t", blocks);
	}

	static void readTexts(String code, TreeMap<Integer, String> titles, TreeMap<Integer, String> strings) throws IOException
	{
		for (String line : Files.readAllLines(source.resolve("text/" + code + ".txt"), StandardCharsets.UTF_8))
		{
			if (line.isBlank() || line.startsWith("#"))
			{
				continue;
			}
			int equals = line.indexOf('=');
			int index = Integer.parseInt(line.substring(1, equals));
			TreeMap<Integer, String> target = line.charAt(0) == 'T' ? titles : strings;
			target.put(index, line.substring(equals + 1));
		}
	}

	// a readBytes() chunk: int length, then [int count, UTF entries 0..count-1] ("" where an index is unused)
	static void chunk(DataOutputStream out, TreeMap<Integer, String> entries) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		int count = entries.lastKey() + 1;
		data.writeInt(count);
		for (int i = 0; i != count; i++)
		{
			data.writeUTF(entries.getOrDefault(i, ""));
		}
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
	}

	// players.txt: "id group position style hair skin extra" per computer player, ids in order, groups ascending;
	// "levels l0 .. l5": the player each tournament level seats
	static void players() throws IOException
	{
		List<String[]> players = new ArrayList<>();
		String[] levels = null;
		for (String[] f : lines("players.txt"))
		{
			if (f[0].equals("levels"))
			{
				levels = f;
			}
			else
			{
				players.add(f);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		for (int group = 0; group != 3; group++)
		{
			int count = 0;
			for (String[] player : players)
			{
				count += Integer.parseInt(player[1]) == group ? 1 : 0;
			}
			out.writeByte(count);
		}
		for (String[] player : players)
		{
			out.writeByte(Integer.parseInt(player[0]));
			out.writeByte(Integer.parseInt(player[3]));
		}
		out.writeByte(levels.length - 1);
		for (int i = 1; i != levels.length; i++)
		{
			out.writeByte(Integer.parseInt(levels[i]));
		}
		for (int column : new int[]{2, 4, 5, 6})
		{
			for (String[] player : players)
			{
				out.writeByte(Integer.parseInt(player[column]));
			}
		}
		write("pd", bytes);
	}

	// tunes.txt: "id program tempo note:length ..." (MIDI note numbers, 0 a rest, lengths in sixteenths); /sm.dat is
	// an int count, then for each sound id an int length and a MIDI file
	static void tunes() throws Exception
	{
		List<String[]> tunes = lines("tunes.txt");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(tunes.size());
		for (String[] f : tunes)
		{
			Sequence sequence = new Sequence(Sequence.PPQ, 4);
			Track track = sequence.createTrack();
			int micros = 60000000 / Integer.parseInt(f[2]);
			track.add(new MidiEvent(new MetaMessage(0x51, new byte[]{(byte) (micros >> 16), (byte) (micros >> 8), (byte) micros}, 3), 0));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, Integer.parseInt(f[1]), 0), 0));
			long tick = 0;
			for (int i = 3; i != f.length; i++)
			{
				int note = Integer.parseInt(f[i].substring(0, f[i].indexOf(':')));
				int length = Integer.parseInt(f[i].substring(f[i].indexOf(':') + 1));
				if (note > 0)
				{
					track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 96), tick));
					track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), tick + length));
				}
				tick += length;
			}
			ByteArrayOutputStream midi = new ByteArrayOutputStream();
			MidiSystem.write(sequence, 0, midi);
			out.writeInt(midi.size());
			out.write(midi.toByteArray());
		}
		write("sm.dat", bytes);
	}
}
