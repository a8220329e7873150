// Test stand-in for a sound card: one mixer whose output line takes the audio and discards it in real time,
// so that MMAPI's MIDI players can be made and started on a machine without sound
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * As a MixerProvider it offers a single mixer. Each mixer and line it hands out is a dynamic proxy
 * driven by the same handler logic.
 */
public class SilentAudio extends MixerProvider
{
	static final Mixer.Info MIXER = new Mixer.Info("Silent", "tests", "discards what it plays", "1")
	{
	};
	/**
	 * The line it advertises is 44.1 kHz, 16-bit, stereo, signed and little-endian.
	 */
	static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(44100, 16, 2, true, false));

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] {MIXER};
	}

	public Mixer getMixer(Mixer.Info info)
	{
		// A new proxy mixer is returned for whatever info is asked for.
		return (Mixer) proxy(Mixer.class);
	}

	static Object proxy(Class<?> type)
	{
		return Proxy.newProxyInstance(SilentAudio.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler()
		{
			// Each proxy keeps its own format, and keeps this default until open is given an
			// AudioFormat.
			AudioFormat format = new AudioFormat(44100, 16, 2, true, false);

			public Object invoke(Object self, Method method, Object[] args) throws Exception
			{
				String name = method.getName();
				Class<?> result = method.getReturnType();
				if (name.equals("open") && (args != null) && (args[0] instanceof AudioFormat))
				{
					format = (AudioFormat) args[0];
				}
				if (name.equals("write"))
				{
					int length = (Integer) args[2];
					// write sleeps for as long as the bytes would take to play, with a minimum of
					// 1 ms. For example, 4096 bytes at 44100 frames of 4 bytes take 4096000 /
					// 176400 = 23 ms.
					Thread.sleep(Math.max(1, length * 1000L / (long) (format.getFrameRate() * format.getFrameSize())));
					return length;
				}
				if (name.equals("getLine"))
				{
					// Every getLine call gets a new line proxy, whatever info it is given.
					return proxy(SourceDataLine.class);
				}
				if (name.equals("getFormat"))
				{
					return format;
				}
				if (name.equals("getMixerInfo"))
				{
					return MIXER;
				}
				if (name.equals("getLineInfo"))
				{
					return LINE;
				}
				if (name.equals("getSourceLineInfo"))
				{
					return new Line.Info[] {LINE};
				}
				if (name.equals("isLineSupported"))
				{
					return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
				}
				if (name.equals("equals"))
				{
					return self == args[0];
				}
				if (name.equals("toString"))
				{
					return "silent";
				}
				if ((result == boolean.class) || (result == Boolean.class))
				{
					// Methods starting with "is" answer true, so the line reports itself as open
					// or running, except methods about controls or synchronisation; every other
					// boolean is false.
					return name.startsWith("is") && !name.contains("Control") && !name.contains("Synchron");
				}
				if ((result == int.class) || (result == long.class) || (result == float.class))
				{
					// getBufferSize and available report 8192 bytes and getMaxLines reports -1,
					// the sampled API's NOT_SPECIFIED; everything else is 0, with longs widened
					// and floats set to 0.
					Object size = name.equals("getBufferSize") || name.equals("available") ? 8192 : (name.equals("getMaxLines") ? -1 : 0);
					return result == long.class ? (Object) Long.valueOf(((Integer) size).longValue())
							: (result == float.class ? (Object) Float.valueOf(0) : size);
				}
				// Array results come back empty, so the proxies offer, for example, no controls.
				if (result.isArray())
				{
					return java.lang.reflect.Array.newInstance(result.getComponentType(), 0);
				}
				if (name.equals("hashCode"))
				{
					return System.identityHashCode(self);
				}
				// Any other call, including void ones such as start and close, does nothing.
				return null;
			}
		});
	}
}
