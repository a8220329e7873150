// Test helper: runs the MIDlet on MicroEmulator's Headless host, as a phone runs it, and runs test scenarios
// inside the MIDlet's own class loader so that they see the game's classes and statics.
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public final class Phone
{
	/**
	 * Null until the first start finds the MIDlet; all tests in one JVM share this one phone and
	 * the game's statics.
	 */
	private static MIDlet midlet;

	// Starts the phone once per test JVM, with the MIDlet's properties as the README's start command gives them,
	// and waits for the MIDlet
	public static synchronized MIDlet midlet() throws Exception
	{
		if (midlet == null)
		{
			Headless.main(new String[] {"--propertiesjad", "target/pokermillion2.jad", "PokerMillion2"});
			// Waits up to 200 × 50 ms = 10 s. If no MIDlet shows up, null is returned and the next
			// call starts Headless again.
			for (int i = 0; (i < 200) && (midlet == null); i++)
			{
				Thread.sleep(50);
				midlet = MIDletBridge.getCurrentMIDlet();
			}
		}
		return midlet;
	}

	// Runs the static method `scenario` of `test` with the classes the MIDlet runs with
	public static void run(Class<?> test, String scenario) throws Throwable
	{
		// A second copy of the test class, resolved by the MIDlet's loader, so its references to
		// PokerCanvas reach the running game's statics. `scenario` must be public, static and take
		// no arguments.
		Class<?> inside = midlet().getClass().getClassLoader().loadClass(test.getName());
		try
		{
			inside.getMethod(scenario).invoke(null);
		}
		catch (InvocationTargetException e)
		{
			// Rethrows the scenario's own failure, so JUnit reports the assertion instead of the
			// reflection wrapper.
			throw e.getCause();
		}
	}

	// --- used inside scenarios ---

	// Lets the game's own loop run, skipping its waits, until it shows menu `id` (see shows)
	public static void until(int id) throws InterruptedException
	{
		// At least 400 × 25 ms = 10 s before giving up.
		for (int i = 0; i < 400; i++)
		{
			// Cleared on every pass, because the game sets a new wait at each screen.
			PokerCanvas.setDeadline(-1);
			if (shows(id))
			{
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("the game did not reach " + id + " but " + PokerCanvas.menuId);
	}

	// Whether the game shows menu `id`; -1: the table, -2: any screen but the language menu, -3: the game is
	// loaded. (Scenarios run in the MIDlet's class loader, whose class rewriting reads no lambdas: hence codes.)
	static boolean shows(int id)
	{
		PokerCanvas canvas = PokerCanvas.instance;
		// menuItems stays null until the game has loaded, so every code first needs both checks.
		return (canvas != null) && (PokerCanvas.menuItems != null) && ((id == -3)
				|| ((id == -2) && (PokerCanvas.menuId != 20))
				|| ((id == -1) && !canvas.menuShown && (canvas.state == 2))
				|| ((PokerCanvas.menuId == id) && canvas.menuShown));
	}

	// Waits for the language menu, the first screen a player acts on
	public static void languageMenu() throws InterruptedException
	{
		until(20);
	}

	// A key press, and the wait until the game's loop has read it (a key pressed while the loop resets the keys
	// is lost, as on a phone: callers check the effect)
	public static void press(int keyCode) throws InterruptedException
	{
		PokerCanvas.instance.keyPressed(keyCode);
		PokerCanvas.instance.keyReleased(keyCode);
		// Up to 100 × 20 ms = 2 s for the loop to consume the key flags. It returns even if a flag
		// is still set.
		for (int i = 0; (i < 100) && (PokerCanvas.keyFire || PokerCanvas.keyDown || PokerCanvas.softKeyPending || PokerCanvas.commandPending); i++)
		{
			Thread.sleep(20);
		}
	}

	// Presses the key until the game shows menu `id`
	public static void press(int keyCode, int id) throws InterruptedException
	{
		// Up to 10 presses, each followed by up to 20 × 25 ms = 500 ms. `until` then allows 10 s
		// more before failing.
		for (int i = 0; (i < 10) && !shows(id); i++)
		{
			press(keyCode);
			for (int j = 0; (j < 20) && !shows(id); j++)
			{
				PokerCanvas.setDeadline(-1);
				Thread.sleep(25);
			}
		}
		until(id);
	}

	/**
	 * Keypad digit key codes.
	 */
	public static final int FIRE = '5';
	public static final int DOWN = '8';

	// A new cash game at its first hand's blinds (state 1); the first one reached through the menus
	public static void atTable() throws Exception
	{
		until(-3);
		// seats stays null until a game has been set up in this JVM. Later scenarios reuse the
		// running game and start a new cash game directly.
		if (BlackjackTable.seats == null)
		{
			cashGame();
			return;
		}
		PokerCanvas.gameMode = 1;
		PokerCanvas.instance.game.startGame(false);
		PokerCanvas.instance.game.beginRound(true, false);
	}

	// From the language menu through the player's own menus to a new cash game at the table, then stops the
	// game's loop so that the scenario plays the table step by step (see step)
	public static void cashGame() throws Exception
	{
		languageMenu();
		press(FIRE, 28);
		press(FIRE, 0);
		press(FIRE, 18);
		press(FIRE, 6);
		press(FIRE, 30);
		press(FIRE, -1);
		// From here only step advances the table. The pause lets a frame already running end
		// first.
		PokerCanvas.stopRunning();
		Thread.sleep(300);
	}

	private static Method updateState;

	// One frame of the game's loop at the table (PokerCanvas.updateState), with its waits skipped (fast mode, as
	// when the left soft key plays a hand out)
	public static void step() throws Exception
	{
		// updateState is not public; it is looked up once and kept.
		if (updateState == null)
		{
			updateState = PokerCanvas.class.getDeclaredMethod("updateState", int.class);
			updateState.setAccessible(true);
		}
		PokerCanvas.setDeadline(-1);
		BlackjackTable.bannerDeadline = 0;
		BlackjackTable.fastMode = true;
		updateState.invoke(PokerCanvas.instance, PokerCanvas.instance.state);
		// Key flags a scenario set for this frame do not carry into the next one.
		PokerCanvas.resetKeys();
	}

	// Chips at the table: every seat's, the pot and a pot on its way to its winners (state 8, step 1)
	public static int chipsInPlay()
	{
		// bankroll holds the pot.
		int total = BlackjackTable.bankroll.amount;
		if ((BlackjackTable.state == 8) && (BlackjackTable.stepIndex == 1))
		{
			// In state 8, step 1, each winner's share has left the pot but is not yet on a seat.
			// For example, 2 winners at 300 each adds 600.
			total += PokerCanvas.instance.game.potShare * BlackjackTable.winnerSeats.length;
		}
		for (int i = 0; i != BlackjackTable.seatCount; i++)
		{
			total += BlackjackTable.seats[i].chips.amount;
		}
		return total;
	}
}
