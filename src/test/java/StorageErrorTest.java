// Tests the storage error: on a phone whose record store is full, the first settings the game saves fail, the
// game says so (menu 15) and goes on to the main menu
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

public class StorageErrorTest
{
	// A full record store: every record added is refused
	static final class FullStorage extends MemoryRecordStoreManager
	{
		public int getSizeAvailable(RecordStoreImpl store)
		{
			// No room, so every record the game adds is refused.
			return 0;
		}
	}

	@Test
	public void aFullRecordStoreShowsTheStorageErrorThenTheMainMenu() throws Throwable
	{
		// Starts the phone first, so its record store manager can be replaced before the game
		// saves its first settings.
		Phone.midlet();
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new FullStorage());
		Phone.run(StorageErrorTest.class, "fullStorage");
	}

	public static void fullStorage() throws Exception
	{
		Phone.languageMenu();
		Phone.press(Phone.FIRE, 28);
		MenuTest.choose(1, 15);
		MenuTest.assertPage(91);
		// Fire leaves the storage error for the main menu.
		Phone.press(Phone.FIRE, 0);
	}
}
