/*
 * Runs a MIDP game canvas in which a dedicated thread loops at a fixed frame period: it repaints,
 * then passes key flags to the menu handler while a menu is shown, or otherwise advances the boot
 * states and the table game kept in BlackjackTable. Key and command callbacks only raise static
 * flags, which the loop reads and clears once per frame. Boot passes through states 1, 6 and 7,
 * which load image groups, sounds and string tables from length-prefixed resource files and then
 * open the language menu. From there setMenu/showMenu switch menus, build each menu's dialog text
 * and record the previous menu for back navigation. Settings, high-score tables and saved games
 * are written with DataOutputStream into single-record RMS stores, and a failed write turns
 * storage off and queues an error menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class PokerCanvas extends Canvas implements Runnable, CommandListener
{
	/**
	 * Loading progress from 0 to 4. State 7 raises it after each loading phase, and paint fills
	 * loadStep/4 of the progress bar.
	 */
	private int loadStep = 0;
	public static int screenHeight;
	public static int screenWidth;
	public static int halfHeight;
	public static int halfWidth;
	public static int gameMode;
	/**
	 * Used as the frame period in milliseconds: run() sleeps for frameRate minus the time the
	 * frame took.
	 */
	private int frameRate;
	/**
	 * Period in milliseconds of the blink tick that run() sends to BlackjackTable.advanceBlink,
	 * separate from the frame period.
	 */
	private int frameDelay;
	/**
	 * Set by the first failed RMS write and never cleared in this class; while it is set,
	 * readRecord returns null and writeRecord returns false without opening a store.
	 */
	public static boolean storeFailed;
	/**
	 * Raised together with storeFailed; run() clears it at the end of the frame and opens menu 15.
	 */
	public static boolean storeErrorPending;
	public static boolean running;
	/**
	 * False when no SETTINGS record could be read at boot; initGame then installs default tables,
	 * and the first arrival at menu 0 from the language or sound menu saves them.
	 */
	public static boolean settingsFound;
	/**
	 * True only when initGame installed defaults, so confirming a language leads to the sound
	 * question (menu 28) instead of straight to menu 0.
	 */
	public static boolean newGameDefaults;
	public static Random rng;
	private Thread gameThread = null;
	public static PokerMillion2 midlet;
	/**
	 * Replaced as a whole when a language is confirmed in menu 20; until then it holds the table
	 * read from languages.dat.
	 */
	public static String[] strings;
	/**
	 * Filled only once a language is confirmed in menu 20, which is why showMenu skips title
	 * measuring for that menu.
	 */
	public static String[] menuTitles;
	/**
	 * 1, 6 and 7 are the boot steps, 2 runs the table and 5 runs the table with tutorial hints;
	 * stateStep splits the boot states into a one-time setup step 0 and a waiting step 1.
	 */
	public int state;
	public int stateStep;
	public static String debugLabel = null;
	public static int menuId;
	/**
	 * Letter position being edited in name entry (menu 6), and the column of the falling chip in
	 * menu 12; showMenu resets it to 0.
	 */
	public static int menuRow;
	/**
	 * Shared cursor whose meaning depends on the menu: the row on scrolling screens (8, 13, 19),
	 * the restored position in name entry, the tutorial step while state is 5 (showMenu leaves it
	 * untouched for menu 11), and the falling chip's y position in menu 12.
	 */
	public static int menuCursor;
	/**
	 * Menu shown before the current one, recorded by showMenu and used by many back actions;
	 * showing any menu overwrites it, so code that redraws a menu in place must save and restore
	 * it.
	 */
	public static int previousMenuId;
	/**
	 * Set to 0 by menu 0 and to 7 by menu 7; back from menu 25 returns to this id, and menu 27
	 * uses it to choose between browsing every character (0) and the seated opponents.
	 */
	public static int menuVariant;
	public static int boardX;
	public static int boardY;
	public static int dialogWidth;
	public static int dialogHeight;
	/**
	 * Copied from menuCursor when a name is confirmed, restored when name entry reopens, and
	 * stored with the settings.
	 */
	public static int savedCursor;
	/**
	 * True while a menu is active: run() then sends input to handleMenuInput instead of
	 * updateState, and paint draws the menu instead of the state screen.
	 */
	public boolean menuShown;
	public boolean tournamentLocked;
	public static MenuItem[] menuItems;
	public static Dialog dialog;
	private Hand[] exampleHands;
	/**
	 * Column-by-row grid for the menu 12 chip animation: -1 marks an empty cell, any other value
	 * is a chip image index. initGame sizes it from the dialog area and the chip cell size.
	 */
	private byte[][] betGrid;
	private int gridHeight;
	/**
	 * Velocity of the falling chip in pixels per frame; it grows by one each frame and flips to a
	 * third of itself, negated, on each bounce.
	 */
	private int animStep;
	private int animValue;
	/**
	 * True while the animation waits for the deadline before dropping the next chip.
	 */
	private boolean animDone;
	public String[][] playerNames;
	public Hand[] hands;
	public String[] handNames;
	public short[] scores;
	public int[] tournamentScores;
	public byte[][] handKickers;
	/**
	 * Five indices into alphabet, one for each letter of the name being entered.
	 */
	private byte[] nameBuffer;
	/**
	 * 29 one-character strings: A to Z, then space, dot and dash.
	 */
	private String[] alphabet;
	public static String playerName;
	/**
	 * Values chosen on the appearance screen (menu 22) and written into BlackjackTable's card
	 * tables at ownAppearance; upperAlphabet selects which of the two ranges they cycle through.
	 */
	public static int selectedSuit;
	public static int selectedRank;
	public static int selectedSlot;
	public static int selectedValue;
	public static boolean upperAlphabet;
	public static Player infoPlayer;
	/**
	 * Whether menu 27 shows the character panel above the text; up turns it on from the first page
	 * and down turns it off.
	 */
	public static boolean infoShown;
	public BlackjackTable game = null;
	public static boolean newGameFlag;
	public static boolean gameOverFlag;
	public static boolean refreshFlag;
	public static int tournamentLevel;
	public static int tournamentRound;
	public static Image[] backgroundFrames;
	public static Image arrowUp;
	public static Image arrowDown;
	public static Image[] buttonFrames;
	public static Image loadingImage;
	public static Image splashImage;
	public static Image splashImage2;
	public static Image[] cursorFrames;
	public static Image[][] chipFrames;
	public static Image dialogTop;
	public static Image dialogMiddle;
	public static Image dialogFill;
	public static Image dialogBottom;
	public static Image logoImage;
	public static Image dealerButtonImage;
	public static Image[] spinnerFrames;
	public static Image seatMarkerImage;
	public static Image arrowLeft;
	public static Image arrowRight;
	public static Image[] cardBacks;
	public static Image[] cardFronts;
	public static Image tableImage;
	public static Image infoBarImage;
	public static Image buttonImage;
	public static Image iconImage;
	public static Image panelImage;
	public static Image trayImage;
	public Image[][] chipImages;
	public static boolean soundOn;
	/**
	 * Whether a GAME_NORMAL or GAME_TOURNAMENT record exists; menu 5 uses these to skip the
	 * continue question, and both are stored in the settings.
	 */
	public static boolean normalGameSaved;
	public static boolean tournamentGameSaved;
	public static int difficulty;
	public static int highestLevel;
	public static TextRenderer textRenderer;
	public static TextRenderer smallTextRenderer;
	public static int fontHeight;
	public static int statsPage;
	/**
	 * Input flags set by the key and command callbacks. run() calls resetKeys after each frame,
	 * except while up or down is held during name entry or in table state 10.
	 */
	public static boolean keyUp;
	public static boolean keyDown;
	public static boolean keyLeft;
	public static boolean keyRight;
	public static boolean keyFire;
	/**
	 * Left soft key or leftCommand, treated as back; softKeyPending is the right soft key or
	 * rightCommand, treated as confirm alongside keyFire.
	 */
	public static boolean commandPending;
	public static boolean softKeyPending;
	public static boolean starPressed;
	public static boolean hashPressed;
	public static int digitPressed;
	/**
	 * Raw key codes that keyPressed turns into commandPending and softKeyPending before any
	 * game-action mapping.
	 */
	private int leftSoftKeyCode;
	private int rightSoftKeyCode;
	/**
	 * Frame counter from 0 to 3 that limits changes from a held key in name entry to every fourth
	 * frame; keyPressed resets it so a fresh press acts at once.
	 */
	public static int menuArrowStep = 0;
	
	// Soft-key button image per menu: left, right (-1 for none)
	public static final byte[][] menuArrows;
	public static boolean debugFlag = false;
	public static Font menuFont;
	public static PokerCanvas instance;
	/**
	 * Set when the sound toggle is switched while track 7 is playing, so the track is started
	 * again once sound is back on.
	 */
	private static boolean soundPendingOn;
	/**
	 * Set true on the non-fresh path of showMenu(22) and never cleared here; name entry passes it
	 * as the fresh argument when it reopens menu 22.
	 */
	private static boolean tournamentStartFlag;
	private Command leftCommand;
	private Command rightCommand;
	private static boolean scrollUpVisible;
	private static boolean scrollDownVisible;
	/**
	 * Single time limit shared by the boot waits, title scrolling, the tutorial and the chip
	 * animation; every setDeadline call replaces whatever was pending.
	 */
	private static long deadline;
	/**
	 * Set by showNotify so that the next flushRepaint marks the current menu for a full redraw
	 * after the canvas returns.
	 */
	boolean showPending;
	/**
	 * Set by hideNotify when a music track was playing, so showNotify restarts Music.currentTrack.
	 */
	public static boolean musicPending;
	/**
	 * Only one resource stream exists: openResource sets it, readImage and readBytes consume it,
	 * and closeResource closes and clears it, so resources must be read one at a time.
	 */
	public static DataInputStream resourceStream;
	
	public PokerCanvas(PokerMillion2 midlet)
	{
		instance = this;
		setFullScreenMode(true);
		PokerCanvas.midlet = midlet;
		resetKeys();
		// State 1 sets no deadline here; the first updateState call measures the screen, loads
		// settings and starts the 4300 ms splash wait.
		setState(1);
		loadingImage = null;
		menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
	
	/**
	 * Advances one frame of the current state; run() calls it only while no menu is shown. The
	 * boot checks read the field rather than the argument, so when a wait ends and setState moves
	 * on, the next state's step 0 runs in the same call. For example, once state 1's deadline
	 * passes, setState(6) sets a 4300 ms deadline and the state 6 block loads image group 1
	 * straight away.
	 */
	private void updateState(int currentState)
	{
		debugLabel = "updateState";
		if (state == 1)
		{
			if (stateStep == 0)
			{
				screenHeight = getHeight();
				screenWidth = getWidth();
				halfHeight = screenHeight >> 1;
				halfWidth = screenWidth >> 1;
				settingsFound = true;
				if (!loadSettings())
				{
					settingsFound = false;
				}
				// The deadline is set before loading, so the load time counts toward the 4300 ms
				// splash wait instead of adding to it.
				setDeadline(4300);
				loadImages(0);
				stateStep++;
			}
			if (stateStep == 1 && isDeadlinePassed())
			{
				setState(6);
			}
		}
		if (state == 6)
		{
			if (stateStep == 0)
			{
				// Paints once while the previous image is still set, then drops it so the heap is
				// free before the next image group is decoded.
				flushRepaint();
				splashImage2 = null;
				System.gc();
				loadImages(1);
				stateStep++;
			}
			if (stateStep == 1 && isDeadlinePassed())
			{
				setState(7);
			}
		}
		if (state == 7)
		{
			if (stateStep == 0)
			{
				flushRepaint();
				loadingImage = null;
				System.gc();
				loadImages(2);
				// Each raised loadStep is painted at once with flushRepaint, because the loads
				// below block the loop thread and no frame would otherwise be drawn between them.
				loadStep = 1;
				flushRepaint();
				loadImages(3);
				loadStep = 2;
				flushRepaint();
				loadSounds();
				Thread.yield();
				// Only settings read from storage can have turned sound on by now; initGame sets
				// the default afterwards.
				if (settingsFound && soundOn)
				{
					playSound(7);
				}
				loadStep = 3;
				flushRepaint();
				// Needs textRenderer and the chip cell size set by loadImages(1), and the MenuItem
				// list height, so it must run after the image groups.
				initGame();
				loadStep = 4;
				flushRepaint();
				loadingImage = null;
				System.gc();
				stateStep++;
			}
			if (stateStep == 1 && (isDeadlinePassed()))
			{
				System.gc();
				// Clearing menuId first makes -1 the previous menu of the language menu.
				menuId = -1;
				setMenu(20);
				return;
			}
		}
		if (currentState == 2)
		{
			// Table state 2: in normal mode the end screen (menu 14) follows; a tournament goes to
			// the results menu (24), except that winning level 5 moves the table into its own
			// state 15.
			if (BlackjackTable.state == 2)
			{
				if (gameMode == 1)
				{
					setMenu(14);
				}
				else
				{
					if ((tournamentLevel == 5) && (BlackjackTable.place == 1))
					{
						game.setState(15);
					}
					else
					{
						setMenu(24);
					}
				}
			}
			else
			{
				// Back during play: in state 10 it dismisses the start offer and sets a 12 s idle
				// deadline, in state 14 step 7 it frees the panels and returns to menu 0, and
				// otherwise it plays out the round.
				if ((commandPending) && (state != 5))
				{
					if (BlackjackTable.state == 10)
					{
						BlackjackTable.state = 0;
						game.idleDeadline = System.currentTimeMillis() + 12000L;
					}
					else
					{
						if (BlackjackTable.state == 14)
						{
							if (BlackjackTable.stepIndex == 7)
							{
								BlackjackTable.descriptionPanel = null;
								BlackjackTable.infoPanel = null;
								System.gc();
								setMenu(0);
							}
						}
						else
						{
							if (!BlackjackTable.seats[0].finished)
							{
								// Play out the rest of the round without delays
								BlackjackTable.fastMode = true;
								while ((BlackjackTable.state != 8) && (BlackjackTable.state != 7))
								{
									// setDeadline(-1) puts the shared deadline in the past so any
									// isDeadlinePassed check succeeds, and sleepMillis(-1) does
									// not sleep; playSound also stays silent while fastMode is set
									// in state 2. The loop stops when the table reaches state 7 or
									// 8.
									setDeadline(-1);
									sleepMillis(-1);
									game.update();
								}
								BlackjackTable.fastMode = false;
							}
						}
					}
					commandPending = false;
				}
				else
				{
					if ((softKeyPending) || (keyFire))
					{
						// In state 10, confirm accepts the start offer and gives the table one
						// update at once.
						if (BlackjackTable.state == 10)
						{
							softKeyPending = false;
							keyFire = false;
							BlackjackTable.previousState = 10;
							BlackjackTable.state = 0;
							game.startOffered = true;
							game.update();
							return;
						}
						// Fire always goes to the table; the right soft key goes to it only in
						// table states 14 and 15, and otherwise pauses.
						if ((!softKeyPending) || (BlackjackTable.state == 14) || (BlackjackTable.state == 15))
						{
							if (!game.pendingQuit)
							{
								game.update();
							}
						}
						else
						{
							// Adds the time played so far before opening the pause menu; resuming
							// from menu 7 restarts roundStartMillis, so time spent paused is not
							// counted.
							BlackjackTable.roundPlayMillis += System.currentTimeMillis() - BlackjackTable.roundStartMillis;
							setMenu(7);
						}
					}
					else
					{
						if (!game.pendingQuit)
						{
							game.update();
						}
					}
				}
			}
		}
		if (currentState == 5)
		{
			if (BlackjackTable.state == 10)
			{
				if ((softKeyPending) || (keyFire))
				{
					softKeyPending = false;
					keyFire = false;
					BlackjackTable.previousState = 10;
					BlackjackTable.state = 0;
					game.startOffered = true;
					game.update();
					return;
				}
				if (commandPending)
				{
					BlackjackTable.state = 0;
					game.idleDeadline = System.currentTimeMillis() + 12000L;
					commandPending = false;
					return;
				}
			}
			// During the tutorial the right soft key is ignored, except to accept the start offer
			// above.
			softKeyPending = false;
			game.update();
			// Tutorial: show the next hint once the game reaches the matching point
			if (menuCursor == 0)
			{
				if (BlackjackTable.state == 0)
				{
					menuCursor++;
					setMenu(11);
					return;
				}
			}
			else if (menuCursor == 1)
			{
				if ((BlackjackTable.gameStage == 1) && (BlackjackTable.state == 5))
				{
					// Paints the table and waits 800 ms so the reached stage is visible before the
					// hint dialog covers it.
					flushRepaint();
					sleepMillis(800);
					menuCursor++;
					setMenu(11);
					return;
				}
			}
			else if (menuCursor == 2)
			{
				if ((BlackjackTable.gameStage == 2) && (BlackjackTable.state == 5))
				{
					flushRepaint();
					sleepMillis(800);
					menuCursor++;
					setMenu(11);
					return;
				}
			}
			else if (menuCursor == 3)
			{
				if ((BlackjackTable.gameStage == 3) && (BlackjackTable.state == 5))
				{
					flushRepaint();
					sleepMillis(800);
					menuCursor++;
					setMenu(11);
					return;
				}
			}
			else if (menuCursor == 4)
			{
				if ((BlackjackTable.state == 8) || (BlackjackTable.state == 7))
				{
					menuCursor++;
					setMenu(11);
					return;
				}
			}
			else if ((menuCursor == 5) && ((BlackjackTable.gameStage == 0) || (BlackjackTable.state == 2)))
			{
				menuCursor++;
				showMenu(2, true);
			}
		}
	}
	
	/**
	 * Handles one frame of input for the shown menu; itemIndex is the menu id passed by run() or
	 * by the recursive call from name entry. Up and down first move the list selection, then
	 * confirm (fire or right soft key) dispatches on menuId, back (left soft key) navigates away,
	 * and otherwise each screen's own keys edit it. The confirm block always ends at its final
	 * return, so back and edit handling never run in the same frame.
	 */
	private void handleMenuInput(int itemIndex)
	{
		if (keyUp)
		{
			menuItems[itemIndex].move(true);
		}
		else
		{
			if (keyDown)
			{
				menuItems[itemIndex].move(false);
			}
		}
		if ((keyFire) || (softKeyPending))
		{
			int selection = menuItems[itemIndex].selection;
			if (menuId == 30)
			{
				// While settings have never been saved, confirming menu 30 marks them found and
				// returns to the tutorial or the table with the table in state 1; once they are
				// found, confirm does nothing and only back leaves.
				if (!settingsFound)
				{
					settingsFound = true;
					if (state == 5)
					{
						setState(5);
					}
					else
					{
						setState(2);
					}
					BlackjackTable.state = 1;
					return;
				}
			}
			else if (menuId == 31)
			{
				if (selection == 0)
				{
					setMenu(16);
					return;
				}
				if (selection == 1)
				{
					setMenu(27);
					return;
				}
			}
			else
			{
				if (menuId == 29)
				{
					quit();
					return;
				}
				if (menuId == 28)
				{
					// The first entry means sound on.
					soundOn = selection == 0;
					if (soundOn)
					{
						playSound(7);
					}
					setMenu(0);
					return;
				}
				if (menuId == 22)
				{
					// Starts the tournament from the appearance screen with winnings and the four
					// bonus flags cleared.
					BlackjackTable.totalWinnings = 0;
					BlackjackTable.bonusFlags = new byte[]{-1, -1, -1, -1};
					game.setState(14);
					setState(2);
					return;
				}
				if (menuId == 24)
				{
					// Winning a tournament level moves to the next level; any other place ends the
					// run. Both paths show the statistics screen first.
					if (gameMode == 0)
					{
						if (BlackjackTable.place == 1)
						{
							tournamentLevel++;
							newGameFlag = true;
							gameOverFlag = false;
						}
						else
						{
							gameOverFlag = true;
						}
					}
					setMenu(16);
					return;
				}
				if (menuId == 25)
				{
					statsPage = selection;
					setMenu(19);
					return;
				}
				if (menuId == 0)
				{
					if (selection == 0)
					{
						setMenu(18);
						return;
					}
					if (selection == 1)
					{
						setMenu(1);
						return;
					}
					if (selection == 2)
					{
						setMenu(25);
						return;
					}
					if (selection == 3)
					{
						setMenu(2);
						return;
					}
					if (selection == 4)
					{
						setMenu(4);
						return;
					}
					if (selection == 5)
					{
						setMenu(29);
						return;
					}
				}
				else
				{
					if (menuId == 12)
					{
						setMenu(16);
						return;
					}
					if (menuId == 18)
					{
						if (selection == 0)
						{
							gameMode = 1;
						}
						else if (selection == 1)
						{
							gameMode = 0;
						}
						showMenu(5, false);
						debugLabel = null;
						return;
					}
					if (menuId == 20)
					{
						// Language selection: skip the earlier language blocks, then read titles and strings
						openResource("/t");
						int index = 0;
						try
						{
							while (index != selection)
							{
								index++;
								readBytes();
								readBytes();
							}
							System.gc();
							// Each block is a length-prefixed byte array holding an int count
							// followed by that many UTF strings.
							ByteArrayInputStream bytes = new ByteArrayInputStream(readBytes());
							DataInputStream reader = new DataInputStream(bytes);
							menuTitles = new String[reader.readInt()];
							for (int i = 0; i != menuTitles.length; i++)
							{
								menuTitles[i] = reader.readUTF();
							}
							System.gc();
							ByteArrayInputStream bytes2 = new ByteArrayInputStream(readBytes());
							DataInputStream reader2 = new DataInputStream(bytes2);
							strings = new String[reader2.readInt()];
							for (int i = 0; i != strings.length; i++)
							{
								strings[i] = reader2.readUTF();
							}
							reader2.close();
							bytes2.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							System.out.println("DIOMERDA");
						}
						closeResource();
						if (!newGameDefaults)
						{
							setMenu(0);
							return;
						}
						setMenu(28);
						return;
					}
					if (menuId == 16)
					{
						if (BlackjackTable.state == 15)
						{
							setMenu(23);
							return;
						}
						// Reached from the pause menu or menu 31, confirm does nothing; back
						// returns there instead.
						if ((previousMenuId == 7) || (previousMenuId == 31))
						{
							return;
						}
						if (gameMode == 1)
						{
							setMenu(0);
							return;
						}
						setMenu(23);
						return;
					}
					if (menuId == 23)
					{
						if (BlackjackTable.victoryShown)
						{
							BlackjackTable.victoryShown = false;
							if (addHighScore(2, null))
							{
								saveSettings();
							}
							setMenu(0);
							return;
						}
						// A finished tournament is recorded, the table reset and saved;
						// refreshFlag is raised only around this saveGame call, and menu 5's
						// continue path checks the same flag after loading.
						if (gameOverFlag)
						{
							if (addHighScore(2, null))
							{
								saveSettings();
							}
							game.setupTable(false, false);
							gameOverFlag = true;
							refreshFlag = true;
							saveGame();
							refreshFlag = false;
						}
						game.setState(14);
						setState(2);
						return;
					}
					if (menuId == 15)
					{
						setMenu(0);
						return;
					}
					if (menuId == 14)
					{
						setMenu(16);
						return;
					}
					if (menuId == 5)
					{
						if (selection == 0)
						{
							// Continuing a saved tournament clears newGameFlag, which name entry
							// had set for a new one.
							if (gameMode == 0)
							{
								newGameFlag = false;
								loadGame();
								game.startGame(true);
								game.beginRound(true, false);
								if (refreshFlag)
								{
									game.setState(14);
								}
								setState(2);
								return;
							}
							debugLabel = "NEW GAME";
							repaint();
							loadGame();
							game.startGame(true);
							game.beginRound(true, false);
							debugLabel = "STATE_INGAME";
							repaint();
							setState(2);
							return;
						}
						if (selection == 1)
						{
							setMenu(21);
							return;
						}
					}
					else if (menuId == 21)
					{
						if (softKeyPending)
						{
							setMenu(6);
							return;
						}
					}
					else if (menuId == 26)
					{
						// Marks the list for redraw because the three toggles below change the
						// visible labels; entry 3 is a blank row.
						menuItems[26].dirty = -1;
						if (selection == 0)
						{
							BlackjackTable.limitEnabled = !BlackjackTable.limitEnabled;
							return;
						}
						if (selection == 1)
						{
							BlackjackTable.timerEnabled = !BlackjackTable.timerEnabled;
							return;
						}
						if (selection == 2)
						{
							BlackjackTable.autoDealEnabled = !BlackjackTable.autoDealEnabled;
							return;
						}
						if (selection == 4)
						{
							game.startGame(false);
							game.beginRound(true, false);
							setState(2);
							flushRepaint();
							return;
						}
					}
					else if (menuId == 6)
					{
						// Builds the name from the five letter indices; trim removes the spaces
						// used as padding.
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i != nameBuffer.length; i++)
						{
							buffer.append(alphabet[nameBuffer[i]]);
						}
						playerName = new String(buffer).trim();
						savedCursor = menuCursor;
						// In a tournament, the appearance screen is opened and then confirmed at
						// once by a recursive call with softKeyPending set, which runs the menu 22
						// branch and starts the table.
						if (gameMode != 1)
						{
							showMenu(22, tournamentStartFlag);
							softKeyPending = true;
							handleMenuInput(22);
							return;
						}
						// In normal mode a locked tournament sends the player through the options
						// menu 26, whose last entry starts the game.
						if (tournamentLocked)
						{
							setMenu(26);
						}
						else
						{
							game.startGame(false);
							game.beginRound(true, false);
							setState(2);
							flushRepaint();
						}
					}
					else if (menuId == 2)
					{
						// The pre-increment shifts every position up by one, so the first entry
						// opens menu 10, the second starts the tutorial, the third opens menu 8
						// and the fourth menu 13.
						if (++selection == 0)
						{
							setMenu(27);
							return;
						}
						if (selection == 1)
						{
							setMenu(10);
							return;
						}
						if (selection == 2)
						{
							// menuCursor must be 0 before setMenu(11) because showMenu keeps it
							// for that menu; it selects the first hint and counts tutorial steps
							// from there.
							menuCursor = 0;
							setState(5);
							setMenu(11);
							stopSound();
							return;
						}
						if (selection == 3)
						{
							setMenu(8);
							return;
						}
						if (selection == 4)
						{
							setMenu(13);
							return;
						}
					}
					else if (menuId == 3)
					{
						if (selection == 0)
						{
							setMenu(30);
							return;
						}
						if (selection == 1)
						{
							setMenu(8);
							return;
						}
						if (selection == 2)
						{
							setMenu(10);
							return;
						}
						if (selection == 3)
						{
							setMenu(13);
							return;
						}
						if (selection == 4)
						{
							setMenu(17);
							return;
						}
					}
					else
					{
						if ((menuId == 8) || (menuId == 13) || (menuId == 17))
						{
							return;
						}
						if (menuId == 1)
						{
							if (selection == 0)
							{
								// Notes whether the track 7 music was actually playing before
								// sound is stopped and toggled, so it can be started again.
								if ((soundOn) && (Sound.enabled) && (Music.currentTrack == 7) && (Music.players[7].getState() == javax.microedition.media.Player.STARTED))
								{
									soundPendingOn = true;
								}
								stopSound();
								soundOn = !soundOn;
								if (soundOn)
								{
									playSound(7);
								}
								if ((soundOn) && (soundPendingOn))
								{
									soundPendingOn = false;
									playSound(7);
								}
							}
							else if (selection == 1)
							{
								// Difficulty cycles 0, 1, 2, 0.
								difficulty++;
								if (difficulty > 2)
								{
									difficulty = 0;
								}
							}
							// Redisplaying menu 1 would make menu 1 its own previous menu, so the
							// saved id is put back to keep back navigation pointing at the menu
							// that opened the options.
							int previousId = previousMenuId;
							showMenu(menuId, true);
							previousMenuId = previousId;
							return;
						}
						if (menuId == 10)
						{
							return;
						}
						if (menuId == 7)
						{
							if (selection == 0)
							{
								setState(2);
								BlackjackTable.roundStartMillis = System.currentTimeMillis();
								return;
							}
							if (selection == 1)
							{
								setMenu(16);
								return;
							}
							if (selection == 2)
							{
								setMenu(1);
								return;
							}
							if (selection == 3)
							{
								setMenu(25);
								return;
							}
							if (selection == 4)
							{
								setMenu(3);
								return;
							}
							if (selection == 5)
							{
								setMenu(0);
								return;
							}
						}
						else
						{
							if (menuId == 9)
							{
								showMenu(previousMenuId, true);
								return;
							}
							if (menuId == 11)
							{
								// Hides the hint and hands control back to updateState, which
								// shows the next hint when the table reaches the matching point.
								setDeadline(2000);
								menuShown = false;
							}
						}
					}
				}
			}
			return;
		}
		// Back handling: most screens return to previousMenuId, while the rest go to a fixed
		// parent menu.
		if (commandPending)
		{
			if (menuId == 29)
			{
				showMenu(0, true);
				return;
			}
			if (menuId == 1)
			{
				showMenu(previousMenuId, true);
				return;
			}
			if (menuId == 22)
			{
				showMenu(previousMenuId, true);
				return;
			}
			if (menuId == 2)
			{
				showMenu(0, true);
				return;
			}
			if (menuId == 3)
			{
				showMenu(7, true);
				return;
			}
			if (menuId == 4)
			{
				showMenu(previousMenuId, true);
				return;
			}
			if (menuId == 5)
			{
				showMenu(18, true);
				return;
			}
			if (menuId == 21)
			{
				setMenu(5);
				return;
			}
			if (menuId == 6)
			{
				// Back from name entry returns to the continue question only when the current mode
				// has a saved game.
				if (gameMode == 1)
				{
					if (normalGameSaved)
					{
						showMenu(5, true);
						return;
					}
					showMenu(18, true);
					return;
				}
				if (tournamentGameSaved)
				{
					showMenu(5, true);
					return;
				}
				showMenu(18, true);
				return;
			}
			if (menuId == 7)
			{
				setState(2);
				BlackjackTable.roundStartMillis = System.currentTimeMillis();
				return;
			}
			if (menuId == 8)
			{
				showMenu(previousMenuId, true);
				return;
			}
			if (menuId == 9)
			{
				showMenu(previousMenuId, true);
				return;
			}
			if (menuId == 10)
			{
				showMenu(previousMenuId, true);
				return;
			}
			if (menuId == 11)
			{
				showMenu(2, true);
				return;
			}
			if (menuId == 13)
			{
				showMenu(previousMenuId, true);
				return;
			}
			if (menuId == 15)
			{
				setMenu(0);
				return;
			}
			if (menuId == 16)
			{
				// Back from statistics returns to the pause menu or menu 31 if it came from there,
				// except when the table is in state 15.
				if (BlackjackTable.state != 15)
				{
					if (previousMenuId == 7)
					{
						setMenu(7);
						return;
					}
					if (previousMenuId == 31)
					{
						setMenu(31);
						return;
					}
				}
			}
			else
			{
				if (menuId == 17)
				{
					showMenu(previousMenuId, true);
					return;
				}
				if (menuId == 18)
				{
					showMenu(0, false);
					return;
				}
				if (menuId == 25)
				{
					showMenu(menuVariant, true);
					return;
				}
				if (menuId == 19)
				{
					showMenu(previousMenuId, true);
					return;
				}
				if (menuId == 26)
				{
					showMenu(previousMenuId, true);
					return;
				}
				if (menuId == 27)
				{
					showMenu(previousMenuId, true);
					return;
				}
				if (menuId == 31)
				{
					setMenu(7);
					return;
				}
				// Menu 30 can be left with back only after settings have been found.
				if ((menuId == 30) && (settingsFound))
				{
					showMenu(previousMenuId, true);
					return;
				}
			}
		}
		else
		{
			if (menuId == 23)
			{
				// bonusFlags[3] is the highest selectable index on the summary screen; -1 turns
				// off left/right.
				byte maxSelection = BlackjackTable.bonusFlags[3];
				if (maxSelection != -1)
				{
					MenuItem item = menuItems[menuId];
					int selection = item.selection;
					if (keyRight)
					{
						if (++selection > maxSelection)
						{
							selection = maxSelection;
						}
						item.dirty = -1;
					}
					else if (keyLeft)
					{
						if (--selection < 0)
						{
							selection = 0;
						}
						item.dirty = -1;
					}
					item.selection = selection;
				}
			}
			else if (menuId == 27)
			{
				// In variant 0 the browse covers characters 0 to characterCount-1; otherwise it
				// covers seats 1 to seatCount-1, leaving out seat 0.
				int selection = menuItems[menuId].selection;
				int newSelection = selection;
				if (keyLeft)
				{
					newSelection--;
					if (menuVariant == 0)
					{
						if (newSelection < 0)
						{
							newSelection = 0;
						}
					}
					else if (newSelection < 1)
					{
						newSelection = 1;
					}
				}
				else if (keyRight)
				{
					newSelection++;
					if (menuVariant == 0)
					{
						if (newSelection == BlackjackTable.characterCount)
						{
							newSelection = BlackjackTable.characterCount - 1;
						}
					}
					else if (newSelection == BlackjackTable.seatCount)
					{
						newSelection = BlackjackTable.seatCount - 1;
					}
				}
				if (selection != newSelection)
				{
					buildInfoDialog(newSelection);
					menuItems[menuId].selection = newSelection;
					menuItems[menuId].dirty = -1;
				}
			}
			else if (menuId == 22)
			{
				// Appearance editor: up and down move between four rows and wrap; left and right
				// change the value of the selected row.
				int selection = menuItems[menuId].selection;
				if (keyUp)
				{
					if (--selection < 0)
					{
						selection = 3;
					}
					menuItems[menuId].selection = selection;
				}
				else if (keyDown)
				{
					if (++selection == 4)
					{
						selection = 0;
					}
					menuItems[menuId].selection = selection;
				}
				else if (selection == 0)
				{
					if ((keyLeft) || (keyRight))
					{
						upperAlphabet = !upperAlphabet;
						if (upperAlphabet)
						{
							selectedSuit = 0;
							selectedRank = 0;
							selectedSlot = 2;
						}
						else
						{
							selectedSuit = 12;
							selectedRank = 12;
							selectedSlot = 5;
						}
						// selectedValue is the cardTypeTable entry at the first index whose
						// cardValueTable value equals selectedRank.
						for (int i = 0; i != BlackjackTable.characterCount; i++)
						{
							if (BlackjackTable.cardValueTable[i] == selectedRank)
							{
								selectedValue = BlackjackTable.cardTypeTable[i];
								break;
							}
						}
					}
				}
				else if (selection == 1)
				{
					// Ranks wrap inside their set: 0 to 11 or 12 to 17. For example, right from 17
					// gives 12, and left from 12 gives 17.
					int low;
					int high;
					if (upperAlphabet)
					{
						low = 0;
						high = 12;
					}
					else
					{
						low = 12;
						high = 18;
					}
					int previousRank = selectedRank;
					if (keyRight)
					{
						selectedRank++;
						if (selectedRank == high)
						{
							selectedRank = low;
						}
					}
					else if (keyLeft)
					{
						selectedRank--;
						if (selectedRank < low)
						{
							selectedRank = high - 1;
						}
					}
					if (previousRank != selectedRank)
					{
						for (int i = 0; i != BlackjackTable.characterCount; i++)
						{
							if (BlackjackTable.cardValueTable[i] == selectedRank)
							{
								selectedValue = BlackjackTable.cardTypeTable[i];
								break;
							}
						}
					}
				}
				else if (selection == 2)
				{
					int low;
					int high;
					if (upperAlphabet)
					{
						low = 0;
						high = 12;
					}
					else
					{
						low = 12;
						high = 18;
					}
					if (keyRight)
					{
						selectedSuit++;
						if (selectedSuit == high)
						{
							selectedSuit = low;
						}
					}
					else if (keyLeft)
					{
						selectedSuit--;
						if (selectedSuit < low)
						{
							selectedSuit = high - 1;
						}
					}
				}
				else if (selection == 3)
				{
					// The slot cycles through the set's three values and -1 for none; in the first
					// set, right from 2 gives -1 and right again gives 0.
					int low;
					int high;
					if (upperAlphabet)
					{
						low = 0;
						high = 3;
					}
					else
					{
						low = 3;
						high = 6;
					}
					if (keyRight)
					{
						if (selectedSlot == -1)
						{
							selectedSlot = low;
						}
						else
						{
							selectedSlot++;
							if (selectedSlot == high)
							{
								selectedSlot = -1;
							}
						}
					}
					else if (keyLeft)
					{
						if (selectedSlot == -1)
						{
							selectedSlot = high - 1;
						}
						else
						{
							selectedSlot--;
							if (selectedSlot < low)
							{
								selectedSlot = -1;
							}
						}
					}
				}
				// Any direction key writes all four choices into the card tables at ownAppearance,
				// so the preview drawn by paint uses them at once.
				if ((keyUp) || (keyDown) || (keyRight) || (keyLeft))
				{
					BlackjackTable.cardSuitTable[BlackjackTable.ownAppearance] = (byte) selectedSuit;
					BlackjackTable.cardValueTable[BlackjackTable.ownAppearance] = (byte) selectedRank;
					BlackjackTable.cardTypeTable[BlackjackTable.ownAppearance] = (byte) selectedValue;
					BlackjackTable.cardFlagTable[BlackjackTable.ownAppearance] = (byte) selectedSlot;
					menuItems[menuId].dirty = -1;
				}
			}
			else if (menuId == 13)
			{
				if (keyUp)
				{
					menuCursor--;
					if (menuCursor < 0)
					{
						menuCursor = 0;
					}
					menuItems[menuId].dirty = -1;
				}
				else if (keyDown)
				{
					menuCursor++;
					if (menuCursor > 6)
					{
						menuCursor = 6;
					}
					menuItems[menuId].dirty = -1;
				}
			}
			else if (menuId == 6)
			{
				// Letters repeat only every fourth frame while a key is held
				if (menuArrowStep == 0)
				{
					// Down moves to the next letter and wraps from dash (28) to A (0); up wraps
					// the other way.
					if (keyDown)
					{
						nameBuffer[menuRow]++;
						if (nameBuffer[menuRow] >= alphabet.length)
						{
							nameBuffer[menuRow] = 0;
						}
						menuItems[menuId].dirty = -1;
					}
					else if (keyUp)
					{
						nameBuffer[menuRow]--;
						if (nameBuffer[menuRow] < 0)
						{
							nameBuffer[menuRow] = (byte) (alphabet.length - 1);
						}
						menuItems[menuId].dirty = -1;
					}
				}
				menuArrowStep++;
				if (menuArrowStep > 3)
				{
					menuArrowStep = 0;
				}
				// Moving between letter positions is clamped to 0 to 4, without wrapping.
				if (keyRight)
				{
					int lastIndex = nameBuffer.length - 1;
					menuRow++;
					if (menuRow > lastIndex)
					{
						menuRow = lastIndex;
					}
					menuItems[menuId].dirty = -1;
				}
				else if (keyLeft)
				{
					menuRow--;
					if (menuRow < 0)
					{
						menuRow = 0;
					}
					menuItems[menuId].dirty = -1;
				}
			}
			else if (menuId == 8)
			{
				if (keyUp)
				{
					menuCursor--;
					if (menuCursor < 0)
					{
						menuCursor = 0;
					}
					menuItems[menuId].dirty = -1;
				}
				if (keyDown)
				{
					menuCursor++;
					if (menuCursor > 9)
					{
						menuCursor = 9;
					}
					menuItems[menuId].dirty = -1;
				}
			}
			else if (menuId == 19)
			{
				if (statsPage != 1)
				{
					if (keyUp)
					{
						menuCursor--;
						if (menuCursor < 0)
						{
							menuCursor = 0;
						}
						menuItems[menuId].dirty = -1;
					}
					if (keyDown)
					{
						menuCursor++;
						if (menuCursor == 5)
						{
							menuCursor = 4;
						}
						menuItems[menuId].dirty = -1;
					}
				}
			}
			else if (menuId == 12)
			{
				// Dropping-chip animation: fall, bounce, then settle into the first free cell
				if (!animDone)
				{
					// Simple gravity: the y position grows by the velocity and the velocity by one
					// each frame.
					menuCursor += animStep;
					animStep++;
					int targetY = 0;
					int rowIndex = 0;
					// The target is the lowest empty cell of the chosen column; row i sits i cell
					// heights above gridHeight.
					for (int i = 0; i != betGrid[menuRow].length; i++)
					{
						if (betGrid[menuRow][i] == -1)
						{
							targetY = gridHeight - i * Bankroll.cellHeight;
							rowIndex = i;
							break;
						}
					}
					if (menuCursor > targetY)
					{
						menuCursor = targetY;
						// On reaching the target the chip bounces with a third of its speed,
						// reversed; for example, 9 becomes -3 and then -1, and a speed of
						// magnitude 1 settles the chip into the cell.
						animStep = -(animStep / 3);
						if (Math.abs(animStep) == 1)
						{
							betGrid[menuRow][rowIndex] = (byte) animValue;
							animDone = true;
							// Filling the top cell of a column clears the whole grid and waits 3
							// s; otherwise the next chip drops after 125 ms.
							if (rowIndex + 1 == betGrid[menuRow].length)
							{
								for (int i = 0; i != betGrid.length; i++)
								{
									for (int j = 0; j != betGrid[i].length; j++)
									{
										betGrid[i][j] = -1;
									}
								}
								setDeadline(3000);
							}
							else
							{
								setDeadline(125);
							}
						}
					}
					menuItems[menuId].dirty = -1;
				}
				else if (isDeadlinePassed())
				{
					// The next drop starts one cell below boardY, in a random column, with a
					// random chip image and a speed of twice the cell height.
					animStep = Bankroll.cellHeight * 2;
					animDone = false;
					menuRow = randomInt(betGrid.length);
					menuCursor = boardY + Bankroll.cellHeight;
					animValue = randomInt(chipImages[0].length);
				}
			}
			if (itemIndex == 27)
			{
				if (keyUp)
				{
					// Up shows the panel only from the first text page; down hides it and clears
					// keyDown, so the dialog below does not also scroll on that press.
					if ((!infoShown) && (dialog.pageIndex == 0))
					{
						infoShown = true;
						menuItems[menuId].dirty = -1;
					}
				}
				else if ((keyDown) && (infoShown))
				{
					infoShown = false;
					keyDown = false;
					menuItems[menuId].dirty = -1;
				}
			}
			if (dialog != null)
			{
				// Any menu with a dialog scrolls it: 2 moves down and 1 moves up.
				if (keyDown)
				{
					dialog.scroll(2);
					menuItems[menuId].dirty = -1;
				}
				if (keyUp)
				{
					dialog.scroll(1);
					menuItems[menuId].dirty = -1;
				}
			}
		}
	}
	
	/**
	 * Only up and down are cleared on release, because run() keeps those two across frames when
	 * they are held; all other flags are cleared each frame by resetKeys.
	 */
	public final void keyReleased(int keyCode)
	{
		int gameAction = getGameAction(keyCode);
		if (gameAction == UP)
		{
			keyUp = false;
		}
		else
		{
			if (gameAction == DOWN)
			{
				keyDown = false;
			}
		}
	}
	
	/**
	 * Commands raise the same flags as the soft keys, so menus and the table handle both in the
	 * same way.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == leftCommand)
		{
			commandPending = true;
		}
		else
		{
			if (command == rightCommand)
			{
				softKeyPending = true;
			}
		}
	}
	
	/**
	 * Soft keys return early, before any game-action mapping. Keys 2, 4, 6 and 8 also act as
	 * directions and 5 as fire, in addition to the device's own game actions.
	 */
	public final void keyPressed(int keyCode)
	{
		if (keyCode == leftSoftKeyCode)
		{
			commandPending = true;
			return;
		}
		if (keyCode == rightSoftKeyCode)
		{
			softKeyPending = true;
			return;
		}
		int gameAction = getGameAction(keyCode);
		if (keyCode == KEY_NUM1)
		{
			digitPressed = 1;
		}
		else if (keyCode == KEY_NUM2)
		{
			digitPressed = 2;
		}
		else if (keyCode == KEY_NUM3)
		{
			digitPressed = 3;
		}
		else if (keyCode == KEY_NUM4)
		{
			digitPressed = 4;
		}
		else if (keyCode == KEY_NUM5)
		{
			digitPressed = 5;
		}
		else if (keyCode == KEY_NUM6)
		{
			digitPressed = 6;
		}
		else if (keyCode == KEY_NUM7)
		{
			digitPressed = 7;
		}
		else if (keyCode == KEY_NUM8)
		{
			digitPressed = 8;
		}
		else if (keyCode == KEY_NUM9)
		{
			digitPressed = 9;
		}
		else if (keyCode == KEY_NUM0)
		{
			digitPressed = 0;
		}
		if (keyCode == KEY_STAR)
		{
			starPressed = true;
		}
		else if (keyCode == KEY_POUND)
		{
			hashPressed = true;
		}
		if (keyCode == KEY_NUM2)
		{
			keyUp = true;
		}
		else if (keyCode == KEY_NUM4)
		{
			keyLeft = true;
		}
		else if (keyCode == KEY_NUM6)
		{
			keyRight = true;
		}
		else if (keyCode == KEY_NUM8)
		{
			keyDown = true;
		}
		else if (digitPressed == 5)
		{
			keyFire = true;
		}
		if (gameAction == FIRE)
		{
			keyFire = true;
		}
		else if (gameAction == UP)
		{
			keyUp = true;
		}
		else if (gameAction == LEFT)
		{
			keyLeft = true;
		}
		else if (gameAction == RIGHT)
		{
			keyRight = true;
		}
		else if (gameAction == DOWN)
		{
			keyDown = true;
		}
		// Any press restarts the blink phase and the name-entry repeat counter, so a new press
		// changes a letter at once.
		BlackjackTable.flashPhase = true;
		PokerCanvas.menuArrowStep = 0;
	}
	
	private static void loadSounds()
	{
		if (Sound.enabled)
		{
			openResource("/sm.dat");
		}
		if (Sound.enabled)
		{
			Sound.load(resourceStream);
		}
		closeResource();
	}
	
	/**
	 * Ids -1 and 99 are ignored, as are all sounds while the table plays out a round in fast mode.
	 * Id 6 is passed to Sound.play with 0 as its second argument and every other id with 1.
	 */
	public final void playSound(int soundId)
	{
		if ((soundId != -1) && (soundId != 99))
		{
			if ((state == 2) && (BlackjackTable.fastMode))
			{
				return;
			}
			if (soundOn)
			{
				if (soundId == 6)
				{
					Sound.play(soundId, 0);
					return;
				}
				Sound.play(soundId, 1);
			}
			return;
		}
	}
	
	public static void stopSound()
	{
		if (soundOn)
		{
			Sound.stop();
		}
	}
	
	/**
	 * Builds the shared game objects once loading is done: the table and its deck data, the menu
	 * objects, the chip-animation grid, the hand examples and, when no settings were read, default
	 * sound, difficulty and high-score tables.
	 */
	private void initGame()
	{
		leftSoftKeyCode = -21;
		rightSoftKeyCode = -22;
		fontHeight = textRenderer.lineHeight;
		// Gives a string table to use until a language is confirmed in menu 20, which replaces it.
		strings = readStrings("/languages.dat");
		System.gc();
		game = new BlackjackTable(this);
		openResource("/pd");
		BlackjackTable.readDeckConfig(resourceStream);
		closeResource();
		BlackjackTable.cardSuitTable = null;
		BlackjackTable.cardTypeTable = null;
		BlackjackTable.cardFlagTable = null;
		System.gc();
		Player.game = game;
		MenuItem.setStyle(textRenderer, 6645093, 11053479, 1);
		// One slot per menu id; list menus receive their entry ids, and screens that paint draws
		// itself get an empty item.
		menuItems = new MenuItem[32];
		menuItems[0] = new MenuItem(new byte[]{0, 42, 22, 1, 2, 3});
		menuItems[2] = new MenuItem(new byte[]{14, 10, 12, 16});
		menuItems[3] = new MenuItem(new byte[]{59, 12, 14, 16, 10});
		menuItems[4] = new MenuItem();
		menuItems[6] = new MenuItem();
		menuItems[7] = new MenuItem(new byte[]{13, 17, 42, 22, 1, 15});
		menuItems[5] = new MenuItem(new byte[]{4, 5});
		menuItems[8] = new MenuItem();
		menuItems[10] = new MenuItem();
		menuItems[1] = new MenuItem(new byte[]{-1, -1});
		menuItems[9] = new MenuItem();
		menuItems[11] = new MenuItem();
		menuItems[12] = new MenuItem();
		menuItems[13] = new MenuItem();
		menuItems[14] = new MenuItem();
		menuItems[15] = new MenuItem();
		menuItems[16] = new MenuItem();
		menuItems[17] = new MenuItem();
		menuItems[18] = new MenuItem(new byte[]{45, 46});
		menuItems[19] = new MenuItem();
		menuItems[20] = new MenuItem(new byte[]{0, 1, 2, 3, 4});
		menuItems[21] = new MenuItem();
		menuItems[22] = new MenuItem();
		menuItems[23] = new MenuItem();
		menuItems[24] = new MenuItem();
		menuItems[25] = new MenuItem(new byte[]{21, 45, 46});
		menuItems[26] = new MenuItem(new byte[]{23, 24, 25, -1, 28});
		menuItems[27] = new MenuItem();
		menuItems[28] = new MenuItem(new byte[]{6, 7});
		menuItems[29] = new MenuItem();
		menuItems[30] = new MenuItem();
		menuItems[31] = new MenuItem(new byte[]{17, 29});
		System.gc();
		boardX = 10;
		boardY = 33;
		// The dialog is the screen width minus 20 px; a 176 px wide screen gives 156 px. Its
		// height is the menu list height minus 38 px.
		dialogWidth = screenWidth - 5 - 5 - 5 - 5;
		dialogHeight = MenuItem.listHeight - 28 - 5 - 5;
		// The grid fits whole chip cells, so 156 px with 20 px wide cells gives 7 columns.
		int cols = dialogWidth / Bankroll.cellWidth;
		int rows = dialogHeight / Bankroll.cellHeight;
		gridHeight = boardY + dialogHeight;
		betGrid = new byte[cols][rows];
		System.gc();
		// Index i is shown as row i of menu 8, whose label uses hand kind 9 - i.
		exampleHands = new Hand[10];
		exampleHands[9] = new Hand(new Card[]{new Card(0, 10), new Card(3, 7), new Card(1, 4), new Card(2, 1), new Card(0, 0)}, 5);
		exampleHands[8] = new Hand(new Card[]{new Card(1, 9), new Card(2, 9), new Card(3, 6), new Card(2, 4), new Card(1, 1)}, 5);
		exampleHands[7] = new Hand(new Card[]{new Card(0, 11), new Card(3, 11), new Card(1, 1), new Card(2, 1), new Card(0, 5)}, 5);
		exampleHands[6] = new Hand(new Card[]{new Card(1, 4), new Card(2, 4), new Card(3, 4), new Card(2, 12), new Card(1, 8)}, 5);
		exampleHands[5] = new Hand(new Card[]{new Card(0, 11), new Card(3, 10), new Card(1, 9), new Card(2, 8), new Card(0, 7)}, 5);
		exampleHands[4] = new Hand(new Card[]{new Card(1, 10), new Card(1, 8), new Card(1, 6), new Card(1, 5), new Card(1, 0)}, 5);
		exampleHands[3] = new Hand(new Card[]{new Card(1, 9), new Card(2, 9), new Card(3, 9), new Card(2, 5), new Card(1, 5)}, 5);
		exampleHands[2] = new Hand(new Card[]{new Card(1, 7), new Card(2, 7), new Card(3, 7), new Card(0, 7), new Card(1, 12)}, 5);
		exampleHands[1] = new Hand(new Card[]{new Card(0, 10), new Card(0, 9), new Card(0, 8), new Card(0, 7), new Card(0, 6)}, 5);
		exampleHands[0] = new Hand(new Card[]{new Card(1, 12), new Card(1, 11), new Card(1, 10), new Card(1, 9), new Card(1, 8)}, 5);
		alphabet = new String[29];
		char letter = 'A';
		for (int i = 0; i != 26; i++)
		{
			alphabet[i] = String.valueOf(letter);
			letter++;
		}
		alphabet[26] = " ";
		alphabet[27] = ".";
		alphabet[28] = "-";
		nameBuffer = new byte[5];
		newGameDefaults = false;
		// Defaults used when no settings were read; newGameDefaults leads the language menu on to
		// the sound question.
		if (!settingsFound)
		{
			System.gc();
			soundOn = true;
			normalGameSaved = false;
			tournamentGameSaved = false;
			newGameDefaults = true;
			difficulty = 2;
			savedCursor = 2;
			playerNames = new String[3][5];
			scores = new short[5];
			scores[0] = 5500;
			scores[1] = 4250;
			scores[2] = 3700;
			scores[3] = 2800;
			scores[4] = 1650;
			handNames = new String[5];
			BlackjackTable.gameStage = 0;
			hands = new Hand[5];
			hands[0] = new Hand(new Card[]{new Card(0, 8, true), new Card(3, 8, true), new Card(1, 8, true), new Card(2, 1, true), new Card(0, 1, true)}, 5);
			hands[1] = new Hand(new Card[]{new Card(0, 9, true), new Card(0, 6, true), new Card(0, 5, true), new Card(0, 2, true), new Card(0, 0, true)}, 5);
			hands[2] = new Hand(new Card[]{new Card(0, 7, true), new Card(3, 6, true), new Card(1, 5, true), new Card(2, 4, true), new Card(0, 3, true)}, 5);
			hands[3] = new Hand(new Card[]{new Card(1, 10, true), new Card(2, 10, true), new Card(3, 10, true), new Card(2, 4, true), new Card(1, 0, true)}, 5);
			hands[4] = new Hand(new Card[]{new Card(0, 6, true), new Card(3, 6, true), new Card(1, 6, true), new Card(2, 11, true), new Card(0, 2, true)}, 5);
			handKickers = new byte[5][4];
			tournamentScores = new int[5];
			// Tables 0 and 1 share the same default names, and table 2 starts with placeholder
			// dashes.
			for (int i = 0; i != 3; i++)
			{
				if (i == 2)
				{
					playerNames[2][0] = "---";
					playerNames[2][1] = "---";
					playerNames[2][2] = "---";
					playerNames[2][3] = "---";
					playerNames[2][4] = "---";
				}
				else
				{
					playerNames[i][0] = "DAN";
					playerNames[i][1] = "MARK";
					playerNames[i][2] = "JERRY";
					playerNames[i][3] = "STEVE";
					playerNames[i][4] = "JIMMY";
				}
			}
			for (int i = 0; i != 5; i++)
			{
				tournamentScores[i] = 0;
				handKickers[i] = new byte[]{-1, -1, -1, -1};
			}
			tournamentLocked = false;
			BlackjackTable.autoDealEnabled = false;
			BlackjackTable.limitEnabled = false;
			BlackjackTable.timerEnabled = false;
			highestLevel = 0;
		}
	}
	
	/**
	 * Settings are saved before the MIDlet exits.
	 */
	private void quit()
	{
		saveSettings();
		midlet.exitMidlet();
	}
	
	/**
	 * Reads an int count followed by that many UTF strings. On a read error the array stays partly
	 * null, or the method returns null if the count could not be read.
	 */
	private static String[] readStrings(String name)
	{
		System.gc();
		String[] result = null;
		openResource(name);
		try
		{
			result = new String[resourceStream.readInt()];
			for (int i = 0; i != result.length; i++)
			{
				result[i] = resourceStream.readUTF();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		closeResource();
		return result;
	}
	
	/**
	 * Decodes one group of images from length-prefixed resource files. Group 0 shows the first
	 * splash and keeps the second splash and the loading image, group 1 loads the font and table
	 * graphics, and groups 2 and 3 share one stream. Exceptions are printed, so a failed group
	 * leaves its images unset.
	 */
	private void loadImages(int stage)
	{
		try
		{
			if (stage == 0)
			{
				openResource("/g0");
				splashImage = readImage();
				flushRepaint();
				// The first splash is painted and shown for 100 ms, then released before the
				// remaining images are decoded.
				Thread.sleep(100L);
				Thread.yield();
				splashImage = null;
				System.gc();
				splashImage2 = readImage();
				loadingImage = readImage();
				closeResource();
			}
			else if (stage == 1)
			{
				textRenderer = new TextRenderer("/f0", 1);
				System.gc();
				openResource("/g1");
				cardBacks = null;
				cardFronts = null;
				tableImage = null;
				trayImage = null;
				backgroundFrames = new Image[0];
				BlackjackTable.bannerInset = 64;
				BlackjackTable.cardBaseY = 99;
				BlackjackTable.bannerTravel = 124;
				BlackjackTable.viewScaleDivisor = 364 - screenWidth;
				BlackjackTable.viewPixels = -(BlackjackTable.tickCounter - screenWidth);
				logoImage = readImage();
				seatMarkerImage = readImage();
				arrowLeft = readImage();
				arrowRight = readImage();
				arrowUp = readImage();
				arrowDown = readImage();
				// The number of spinner frames is a single byte read from the resource.
				spinnerFrames = new Image[resourceStream.readByte()];
				for (int i = 0; i != spinnerFrames.length; i++)
				{
					spinnerFrames[i] = readImage();
				}
				// Both chip rows refer to the same four Image objects; menu 13 reads row 1 for its
				// first page and row 0 for the others.
				chipImages = new Image[2][];
				chipImages[0] = new Image[4];
				chipImages[1] = new Image[4];
				for (int i = 0; i != 4; i++)
				{
					chipImages[0][i] = readImage();
				}
				for (int i = 0; i != 4; i++)
				{
					chipImages[1][i] = chipImages[0][i];
				}
				dealerButtonImage = readImage();
				System.gc();
				buttonFrames = new Image[3];
				for (int i = 0; i != buttonFrames.length; i++)
				{
					buttonFrames[i] = readImage();
				}
				closeResource();
				// The chip cell size comes from the first chip image; the height is 2 px smaller,
				// so chips stacked in menu 12 overlap by 2 px.
				Bankroll.cellWidth = chipImages[0][0].getWidth();
				Bankroll.cellHeight = chipImages[0][0].getHeight();
				Bankroll.cellHeight -= 2;
			}
			else
			{
				if (stage == 2)
				{
					// The /g2 stream is left open: stage 3 keeps reading chip frames from it and
					// closes it, so loadImages(2) must be followed directly by loadImages(3).
					openResource("/g2");
					cursorFrames = new Image[4];
					for (int i = 0; i != 4; i++)
					{
						cursorFrames[i] = readImage();
					}
				}
				else if (stage == 3)
				{
					System.gc();
					chipFrames = new Image[2][13];
					for (int i = 0; i != 2; i++)
					{
						for (int j = 0; j != 13; j++)
						{
							chipFrames[i][j] = readImage();
						}
					}
					closeResource();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears input so the key that caused the change does not act on the new state, and resets the
	 * step and the menu flag. State 6 and 7 start their boot waits, state 5 forces normal mode and
	 * starts a game for the tutorial, and entering state 2 stops any playing sound.
	 */
	private void setState(int newState)
	{
		resetKeys();
		state = newState;
		stateStep = 0;
		menuShown = false;
		if (state == 1)
		{
			return;
		}
		if (state == 6)
		{
			setDeadline(4300);
		}
		else if (state == 7)
		{
			setDeadline(4000);
		}
		else if (state == 5)
		{
			gameMode = 1;
			game.startGame(false);
			game.beginRound(true, false);
		}
		else if ((state == 2) && (soundOn))
		{
			stopSound();
		}
	}
	
	/**
	 * Builds the menu 27 text for one entry: in variant 0 the index is the character id; otherwise
	 * it is a seat whose playerId is looked up. The header number is 1-based for characters and
	 * the raw seat index for seats.
	 */
	private static void buildInfoDialog(int index)
	{
		int playerIndex;
		if (menuVariant == 0)
		{
			playerIndex = index;
		}
		else
		{
			playerIndex = BlackjackTable.seats[index].playerId;
		}
		infoPlayer = new Player(playerIndex, 1, halfWidth, 0);
		infoPlayer.highlighted = false;
		infoPlayer.posY = BlackjackTable.dealerSeatY;
		StringBuffer buffer = new StringBuffer();
		if (menuVariant == 0)
		{
			buffer.append(new StringBuffer().append(playerIndex + 1).append(" ").toString());
		}
		else
		{
			buffer.append(new StringBuffer().append(index).append(" ").toString());
		}
		buffer.append(new StringBuffer().append("> ").append(strings[(155 + playerIndex)]).append("\\N \\N").toString());
		buffer.append(new StringBuffer().append(strings[62]).append(": ").append(strings[(62 + playerIndex)]).append("\\N").toString());
		buffer.append(new StringBuffer().append(strings[63]).append(": ").append(strings[(102 + playerIndex)]).append("\\N \\N").toString());
		buffer.append(strings[(142 + playerIndex)]);
		dialog = new Dialog(buffer.toString(), null, dialogWidth, dialogHeight, textRenderer);
	}
	
	/**
	 * Always opens the menu with fresh false, which for menu 22 also resets the appearance
	 * choices.
	 */
	public final void setMenu(int menuId)
	{
		showMenu(menuId, false);
	}
	
	/**
	 * Switches to a menu: it clears input, records the previous menu, resets the row and (except
	 * for the tutorial hint menu 11) the cursor, drops the old dialog and then prepares anything
	 * the menu needs. fresh is passed to MenuItem.open, and for menu 22 a true value keeps the
	 * current appearance choices.
	 */
	private void showMenu(int menuId, boolean fresh)
	{
		resetKeys();
		previousMenuId = PokerCanvas.menuId;
		PokerCanvas.menuId = menuId;
		menuRow = 0;
		if (menuId != 11)
		{
			menuCursor = 0;
		}
		dialog = null;
		System.gc();
		menuShown = true;
		MenuItem.scrollTarget = 0;
		MenuItem.scrollOffset = 0;
		MenuItem.scrollEnabled = true;
		System.out.println(new StringBuffer().append("SetMenu ").append(menuId).toString());
		if (PokerCanvas.menuId == 7)
		{
			menuVariant = 7;
		}
		// The summary screen uses the player's name as its title and returns seat 0 to its table
		// position.
		if (PokerCanvas.menuId == 23)
		{
			menuTitles[23] = playerName;
			BlackjackTable.seats[0].posX = BlackjackTable.seatX(0);
			BlackjackTable.seats[0].posY = BlackjackTable.seatY(0);
			game.setState(4);
		}
		else if (PokerCanvas.menuId == 27)
		{
			infoShown = true;
			if (menuVariant == 0)
			{
				buildInfoDialog(0);
			}
			else
			{
				buildInfoDialog(1);
			}
		}
		else if (PokerCanvas.menuId == 24)
		{
			// Result text: levels 0 to 3 show a numbered label, levels 4 and 5 their own labels;
			// the place is followed by the prize, which is zero unless the place is first, and by
			// the playing time.
			StringBuffer buffer = new StringBuffer();
			if (tournamentLevel < 4)
			{
				buffer.append(new StringBuffer().append(strings[47]).append(" ").append(tournamentLevel + 1).toString());
			}
			else if (tournamentLevel == 4)
			{
				buffer.append(strings[58]);
			}
			else if (tournamentLevel == 5)
			{
				buffer.append(strings[48]);
			}
			buffer.append(" - ");
			if (BlackjackTable.place == 1)
			{
				buffer.append(strings[52]);
			}
			else if (BlackjackTable.place == 2)
			{
				buffer.append(strings[53]);
			}
			else if (BlackjackTable.place == 3)
			{
				buffer.append(strings[54]);
			}
			else
			{
				buffer.append(new StringBuffer().append(strings[55]).append(" ").append(BlackjackTable.place).toString());
			}
			buffer.append("\\N \\N");
			if (BlackjackTable.place == 1)
			{
				buffer.append(new StringBuffer().append(strings[245]).append(" $").append(BlackjackTable.prizeMoney).toString());
			}
			else
			{
				buffer.append(new StringBuffer().append(strings[245]).append(" $0").toString());
			}
			buffer.append(new StringBuffer().append("\\N").append(game.timeText).toString());
			if (BlackjackTable.place == 1)
			{
				buffer.append(new StringBuffer().append("\\N \\N").append(strings[(251 + tournamentLevel)]).toString());
				// A first place also sets up 50 sparkles, which paint draws over this menu.
				BlackjackTable.starX = new short[50];
				BlackjackTable.starY = new short[50];
				BlackjackTable.starColor = new int[50];
				for (int i = 0; i != 50; i++)
				{
					BlackjackTable.initStar(i);
				}
				playSound(5);
			}
			dialog = new Dialog(buffer.toString(), null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 13)
		{
			// Opened from the in-game help during a tournament, the chip table starts at the
			// current level; page 0 is the first page.
			if ((gameMode == 0) && (previousMenuId == 3))
			{
				menuCursor = tournamentLevel + 1;
			}
		}
		else if (PokerCanvas.menuId == 5)
		{
			// Without a saved game, go straight to name entry
			int soundId = -1;
			// Without a saved game for the current mode there is nothing to continue, so the local
			// reused here holds the name-entry menu id 6 and the question is skipped.
			if ((gameMode == 0) && (!tournamentGameSaved))
			{
				soundId = 6;
			}
			if ((gameMode == 1) && (!normalGameSaved))
			{
				soundId = 6;
			}
			if (soundId != -1)
			{
				setMenu(soundId);
				return;
			}
		}
		else if (PokerCanvas.menuId == 0)
		{
			menuVariant = 0;
			if (previousMenuId == 16)
			{
				stopSound();
			}
			// On a first run, the default high-score hands are arranged and named in the chosen
			// language and the settings are saved once.
			if ((!settingsFound) && ((previousMenuId == 28) || (previousMenuId == 20)))
			{
				for (int i = 0; i != 5; i++)
				{
					hands[i].arrange(new Card[0], 0, 47, false);
					handNames[i] = strings[(69 + hands[i].kind)];
				}
				playerName = new StringBuffer().append("-").append(strings[127]).append("-").toString();
				saveSettings();
			}
		}
		else if (PokerCanvas.menuId == 22)
		{
			menuTitles[22] = playerName;
			if (!fresh)
			{
				selectedSuit = 0;
				selectedRank = 0;
				selectedSlot = 2;
				upperAlphabet = true;
				tournamentStartFlag = true;
			}
			// The table is reduced to the player's seat only, so the appearance preview shows just
			// the player.
			BlackjackTable.seats = new Player[1];
			BlackjackTable.seats[0] = new Player(playerName, 0, 0, BlackjackTable.seatX(0), BlackjackTable.seatY(0));
			BlackjackTable.seats[0].setAppearance(BlackjackTable.ownAppearance);
			game.setState(4);
			BlackjackTable.firstSeat = 1;
			BlackjackTable.activeSeat = 1;
			gameOverFlag = false;
		}
		else if (PokerCanvas.menuId == 6)
		{
			// Starting a tournament name entry resets it to level 0.
			if (gameMode == 0)
			{
				newGameFlag = true;
				tournamentLevel = 0;
			}
			int length = playerName.length();
			// Each name character is mapped to its alphabet index, and positions past the name
			// become spaces; a character not found in alphabet leaves the previous index.
			for (int i = 0; i != nameBuffer.length; i++)
			{
				String letter;
				if (i >= length)
				{
					letter = " ";
				}
				else
				{
					letter = String.valueOf(playerName.charAt(i));
				}
				for (int j = 0; j != alphabet.length; j++)
				{
					if (alphabet[j].compareTo(letter) == 0)
					{
						nameBuffer[i] = (byte) j;
						break;
					}
				}
			}
			menuCursor = savedCursor;
		}
		else if (PokerCanvas.menuId == 8)
		{
			menuCursor = 0;
		}
		else if (PokerCanvas.menuId == 1)
		{
			// The first entry's label shows the current sound state and the second shows the
			// difficulty.
			if (soundOn)
			{
				menuItems[PokerCanvas.menuId].items[0] = 6;
			}
			else
			{
				menuItems[PokerCanvas.menuId].items[0] = 7;
			}
			if (difficulty == 0)
			{
				menuItems[PokerCanvas.menuId].items[1] = 18;
			}
			else if (difficulty == 1)
			{
				menuItems[PokerCanvas.menuId].items[1] = 8;
			}
			else if (difficulty == 2)
			{
				menuItems[PokerCanvas.menuId].items[1] = 9;
			}
		}
		else if (PokerCanvas.menuId == 4)
		{
			String s = new StringBuffer().append(strings[44]).append(" ").append(midlet.getAppProperty("MIDlet-Version")).append("\\N \\N").append(strings[49]).toString();
			dialog = new Dialog(s, null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 10)
		{
			System.gc();
			dialog = new Dialog(strings[86], null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 15)
		{
			dialog = new Dialog(strings[91], null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 30)
		{
			System.gc();
			// Before settings are found only the right button is shown, which confirms; afterwards
			// only the left button, which goes back.
			if (!settingsFound)
			{
				menuArrows[30] = new byte[]{-1, 0};
			}
			else
			{
				menuArrows[30] = new byte[]{1, -1};
			}
			dialog = new Dialog(strings[61], null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 29)
		{
			dialog = new Dialog(new StringBuffer().append("\\c \\N").append(strings[244]).toString(), null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 11)
		{
			// Hint text for the tutorial step: step 0 uses string 92 and step 1 string 93, and
			// from step 2 on index 94 + k maps to 30 + k; for example, step 4 gives 96 and then
			// 32.
			int index = 92 + menuCursor;
			if (index > 93)
			{
				index = 30 + (index - 94);
			}
			dialog = new Dialog(strings[index], null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 17)
		{
			dialog = new Dialog(strings[80], null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 21)
		{
			dialog = new Dialog(strings[85], null, dialogWidth, dialogHeight, textRenderer);
		}
		else if (PokerCanvas.menuId == 16)
		{
			StringBuffer buffer = new StringBuffer();
			Player player = BlackjackTable.seats[0];
			int roundsPlayed = BlackjackTable.roundsPlayed;
			int showdownCount = player.showdowns;
			int flopCount = player.flopsSeen;
			int actionCount = player.actionCount;
			// Avoid division by zero
			if (roundsPlayed == 0)
			{
				roundsPlayed = 1;
			}
			if (showdownCount == 0)
			{
				showdownCount = 1;
			}
			if (flopCount == 0)
			{
				flopCount = 1;
			}
			if (actionCount == 0)
			{
				actionCount = 1;
			}
			// Each share is the action count times 100, divided by the total actions; the division
			// is integer, so the shares can add up to less than 100.
			int foldShare = player.folds * 100 / actionCount;
			int checkShare = player.checks * 100 / actionCount;
			int betShare = player.bets * 100 / actionCount;
			int callShare = player.calls * 100 / actionCount;
			int raiseShare = player.raises * 100 / actionCount;
			int blindShare = player.blinds * 100 / actionCount;
			int allInShare = player.allIns * 100 / actionCount;
			// Give the rounding remainder to the first non-zero share so the total is 100%
			int adjust = 100 - (foldShare + checkShare + callShare + betShare + raiseShare + blindShare + allInShare);
			// For example, with one fold, one call and one bet out of three actions, each share is
			// 33; the total is 99, so the fold share becomes 34.
			if (adjust > 0)
			{
				if (foldShare != 0)
				{
					foldShare += adjust;
				}
				else if (callShare != 0)
				{
					callShare += adjust;
				}
				else if (betShare != 0)
				{
					betShare += adjust;
				}
				else if (raiseShare != 0)
				{
					raiseShare += adjust;
				}
				else if (checkShare != 0)
				{
					checkShare += adjust;
				}
				else if (allInShare != 0)
				{
					allInShare += adjust;
				}
			}
			buffer.append(new StringBuffer().append(strings[43]).append(" : ").append(BlackjackTable.roundsPlayed).toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[90]).append(" ").append(player.potsWon * 100 / roundsPlayed).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[34]).append(" ").append(player.potsWon * 100 / showdownCount).append("%").toString());
			buffer.append("\\N");
			// Opened from the pause menu during a round, the round in progress is counted in the
			// denominator.
			if ((BlackjackTable.gameStage != 0) && (previousMenuId == 7))
			{
				buffer.append(new StringBuffer().append(strings[39]).append(" ").append(player.flopsSeen * 100 / (BlackjackTable.roundsPlayed + 1)).append("%").toString());
			}
			else
			{
				buffer.append(new StringBuffer().append(strings[39]).append(" ").append(player.flopsSeen * 100 / roundsPlayed).append("%").toString());
			}
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[40]).append(" ").append(player.showdownsWon * 100 / flopCount).append("%").toString());
			buffer.append("\\N \\N");
			buffer.append(strings[35]);
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[95]).append(" ").append(allInShare).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[66]).append(" ").append(foldShare).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[65]).append(" ").append(checkShare).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[64]).append(" ").append(betShare).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[67]).append(" ").append(callShare).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[68]).append(" ").append(raiseShare).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[36]).append(" ").append(blindShare).append("%").toString());
			buffer.append("\\N \\N");
			// An unfinished round counts as a played round in the fold and showdown shares below.
			if ((!player.finished) && (BlackjackTable.roundsPlayed > 0))
			{
				roundsPlayed++;
			}
			int foldedBeforeFlop = player.foldsBeforeFlop * 100 / roundsPlayed;
			int foldedOnFlop = player.foldsOnFlop * 100 / roundsPlayed;
			int foldedOnTurn = player.foldsOnTurn * 100 / roundsPlayed;
			int foldedOnRiver = player.foldsOnRiver * 100 / roundsPlayed;
			int showdownShare = player.showdowns * 100 / roundsPlayed;
			// This equals 100 minus the four fold shares; for example, folds of 40, 10, 5 and 5
			// leave 40.
			int stayedToEnd = showdownShare + (100 - (foldedBeforeFlop + foldedOnFlop + foldedOnTurn + foldedOnRiver + showdownShare));
			buffer.append(strings[41]);
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[37]).append(" ").append(foldedBeforeFlop).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[81]).append(" ").append(foldedOnFlop).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[82]).append(" ").append(foldedOnTurn).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[83]).append(" ").append(foldedOnRiver).append("%").toString());
			buffer.append("\\N");
			buffer.append(new StringBuffer().append(strings[38]).append(" ").append(stayedToEnd).append("%").toString());
			StringBuffer hint = new StringBuffer();
			// A hint is offered only after more than four rounds, and only the first matching rule
			// is used.
			if (roundsPlayed > 4)
			{
				int hintIndex = -1;
				if (foldedBeforeFlop > foldedOnFlop + foldedOnTurn + foldedOnRiver + stayedToEnd)
				{
					hintIndex = 0;
				}
				else if (foldedOnRiver > player.potsWon * 100 / roundsPlayed)
				{
					hintIndex = 1;
				}
				else if (checkShare > betShare + raiseShare + allInShare + blindShare)
				{
					hintIndex = 2;
				}
				else if (allInShare > 25)
				{
					hintIndex = 3;
				}
				if (hintIndex != -1)
				{
					hint.append(new StringBuffer().append(strings[56]).append(" ").append(strings[(247 + hintIndex)]).append("\\N \\N").toString());
				}
			}
			dialog = new Dialog(new StringBuffer().append(hint.toString()).append(buffer.toString()).toString(), null, dialogWidth, dialogHeight, textRenderer);
			// Statistics reached from the pause menu or menu 31 show only a back button (unless
			// the table is in state 15); otherwise only a confirm button.
			if ((BlackjackTable.state == 15) || ((previousMenuId != 7) && (previousMenuId != 31)))
			{
				menuArrows[16] = new byte[]{-1, 0};
			}
			else
			{
				menuArrows[16] = new byte[]{1, -1};
			}
		}
		else if ((PokerCanvas.menuId == 12) || (PokerCanvas.menuId == 14))
		{
			// Both end screens clear the saved-game flag for their mode, record a normal-mode
			// score, play their sound and save settings; menu 12 also empties the chip grid, and
			// animDone with a 3 s deadline delays the first drop.
			if (gameMode == 1)
			{
				normalGameSaved = false;
				addHighScore(1, null);
			}
			else if (PokerCanvas.menuId == 14)
			{
				tournamentGameSaved = false;
			}
			if (PokerCanvas.menuId == 12)
			{
				playSound(6);
				for (int i = 0; i != betGrid.length; i++)
				{
					for (int j = 0; j != betGrid[i].length; j++)
					{
						betGrid[i][j] = -1;
					}
				}
			}
			else
			{
				playSound(3);
			}
			animDone = true;
			setDeadline(3000);
			saveSettings();
			if (PokerCanvas.menuId == 14)
			{
				BlackjackTable.winnerSeat = 0;
			}
		}
		int titleWidth;
		// Titles wider than the header scroll
		if ((PokerCanvas.menuId != 20) && ((titleWidth = 5 + menuFont.stringWidth(menuTitles[menuId])) > BlackjackTable.innerWidth))
		{
			int scrollHint = 0;
			updateScrollArrows();
			if ((scrollUpVisible) || (scrollDownVisible))
			{
				scrollHint = 1;
			}
			if (scrollHint != 0)
			{
				MenuItem.scrollOffset = titleWidth - BlackjackTable.innerWidth;
				setDeadline(1000);
			}
		}
		// Runs after the switch above so that the dialog and flags built there are in place when
		// the item opens.
		menuItems[PokerCanvas.menuId].open(fresh);
		if ((PokerCanvas.menuId == 27) && (menuVariant != 0))
		{
			// Seat browsing starts at seat 1, so the player's own seat is not shown first.
			menuItems[PokerCanvas.menuId].selection = 1;
			return;
		}
		if (PokerCanvas.menuId == 23)
		{
			menuItems[PokerCanvas.menuId].selection = BlackjackTable.bonusFlags[3];
		}
	}
	
	/**
	 * Works out which scroll arrows to show from the current menu: cursor limits for menus 8 (0 to
	 * 9), 19 page 0 (0 to 4) and 13 (0 to 6), and otherwise the dialog's page position. Menu 27 is
	 * handled in paint.
	 */
	private static void updateScrollArrows()
	{
		scrollUpVisible = false;
		scrollDownVisible = false;
		if (menuId == 8)
		{
			if (menuCursor > 0)
			{
				scrollUpVisible = true;
			}
			if (menuCursor < 9)
			{
				scrollDownVisible = true;
				return;
			}
		}
		else if ((dialog != null) && (menuId != 27))
		{
			if (dialog.pageCount > 0)
			{
				if (dialog.pageIndex < dialog.pageCount)
				{
					scrollDownVisible = true;
				}
				if (dialog.pageIndex > 0)
				{
					scrollUpVisible = true;
					return;
				}
			}
		}
		else if (menuId == 19)
		{
			if (statsPage == 0)
			{
				if (menuCursor > 0)
				{
					scrollUpVisible = true;
				}
				if (menuCursor < 4)
				{
					scrollDownVisible = true;
					return;
				}
			}
		}
		else if (menuId == 13)
		{
			if (menuCursor > 0)
			{
				scrollUpVisible = true;
			}
			if (menuCursor < 6)
			{
				scrollDownVisible = true;
			}
		}
	}
	
	/**
	 * Draws either the active menu, with its soft-key buttons, scroll arrows and any
	 * screen-specific content, or the boot screen for the current state; the table itself is drawn
	 * in states 2 and 5. Drawing errors in the menu parts are caught and printed, so one frame's
	 * failure does not stop the loop.
	 */
	public final void paint(Graphics graphics)
	{
		graphics.setFont(menuFont);
		if (menuShown)
		{
			try
			{
				menuItems[menuId].draw(graphics, menuId);
			}
			catch (Exception e)
			{
				System.out.println(new StringBuffer().append("MERDA ").append(menuId).toString());
			}
			try
			{
				// Each menuArrows row holds the buttonFrames index for the left and right soft-key
				// button, and -1 means no button.
				if (menuArrows[menuId][0] != -1)
				{
					graphics.drawImage(buttonFrames[menuArrows[menuId][0]], 1, BlackjackTable.cornerY, 36);
				}
				if (menuArrows[menuId][1] != -1)
				{
					graphics.drawImage(buttonFrames[menuArrows[menuId][1]], screenWidth - 1, BlackjackTable.cornerY, 40);
				}
			}
			catch (Exception e)
			{
				System.out.println("MERDA 2");
			}
			// Menus whose item does not use scroll arrows get no further drawing.
			if (!menuItems[menuId].scrollArrows)
			{
				return;
			}
			updateScrollArrows();
			if (scrollUpVisible)
			{
				graphics.drawImage(arrowUp, BlackjackTable.arrowX, 15, 40);
			}
			if (scrollDownVisible)
			{
				graphics.drawImage(arrowDown, BlackjackTable.arrowX, 18, 24);
			}
			if (menuId == 24)
			{
				if (BlackjackTable.place == 1)
				{
					graphics.setClip(0, 28, screenWidth, screenHeight - 28);
					game.drawSparkles(graphics);
					// Sparkles animate every frame, so the menu is marked for a full redraw each
					// time.
					menuItems[menuId].dirty = -1;
					graphics.setClip(0, 0, screenWidth, screenHeight);
				}
				return;
			}
			if (menuId == 27)
			{
				if (infoShown)
				{
					graphics.setClip(0, 0, screenWidth, screenHeight - 13);
					graphics.drawImage(dialogTop, PokerCanvas.halfWidth, BlackjackTable.dealerSeatY, 24);
					graphics.drawImage(dialogMiddle, PokerCanvas.halfWidth, BlackjackTable.dealerSeatY, 20);
					BlackjackTable.drawSeat(graphics, -1, 0);
					int titleY = BlackjackTable.dealerSeatY + (dialogTop.getHeight() >> 1);
					textRenderer.drawString(graphics, infoPlayer.name, PokerCanvas.halfWidth, titleY, 3);
				}
				int selection = menuItems[menuId].selection;
				int hasPrev = 0;
				int hasNext = 0;
				if (menuVariant == 0)
				{
					if (selection > 0)
					{
						hasPrev = 1;
					}
					if (selection < BlackjackTable.characterCount - 1)
					{
						hasNext = 1;
					}
				}
				else
				{
					if (selection > 1)
					{
						hasPrev = 1;
					}
					if (selection < BlackjackTable.seatCount - 1)
					{
						hasNext = 1;
					}
				}
				int arrowH = arrowLeft.getHeight();
				int arrowW = arrowUp.getWidth();
				int leftArrowX;
				int rightArrowX = screenWidth - (10 + arrowW);
				leftArrowX = rightArrowX - (4 + arrowW);
				int arrowY = MenuItem.listTop + 5;
				if (hasPrev != 0)
				{
					graphics.drawImage(arrowLeft, leftArrowX, arrowY, 24);
				}
				if (hasNext != 0)
				{
					graphics.drawImage(arrowRight, rightArrowX, arrowY, 20);
				}
				// Menu 27 is skipped by updateScrollArrows, so its arrows are worked out here from
				// the dialog pages and the panel state.
				if (dialog.pageCount > 0)
				{
					if (dialog.pageIndex < dialog.pageCount)
					{
						scrollDownVisible = true;
					}
					if (dialog.pageIndex > 0)
					{
						scrollUpVisible = true;
					}
				}
				// The vertical arrows also show that down hides the panel and up shows it again.
				if (infoShown)
				{
					scrollDownVisible = true;
				}
				else
				{
					scrollUpVisible = true;
				}
				int scrollX = rightArrowX - 2;
				if (scrollUpVisible)
				{
					graphics.drawImage(arrowUp, scrollX, arrowY, 40);
				}
				if (scrollDownVisible)
				{
					graphics.drawImage(arrowDown, scrollX, arrowY + arrowH, 24);
				}
				return;
			}
			if (menuId == 19)
			{
				if (statsPage == 0)
				{
					// Page 0 shows one high-score hand at a time, with its rank, name, hand label
					// and cards; pages 1 and 2 list the normal scores and the tournament winnings.
					int rowGap = (fontHeight << 1) / 4;
					int blockHeight = (fontHeight << 1) + (rowGap << 1) + 3 + 15 + 3;
					int rowY = MenuItem.listCenterY - (blockHeight >> 1) + fontHeight - 2;
					String s = new StringBuffer().append(menuCursor + 1).append(". ").append(playerNames[0][menuCursor]).toString();
					textRenderer.drawString(graphics, s, 22, rowY, 36);
					int nameY = rowY + (rowGap + fontHeight);
					textRenderer.drawString(graphics, handNames[menuCursor], 22, nameY, 36);
					hands[menuCursor].draw(graphics, 22, nameY + rowGap, true, true);
				}
				else
				{
					if (statsPage == 1)
					{
						int rowGap = fontHeight * 3 / 2;
						int blockHeight = rowGap * 5 - (fontHeight >> 1);
						int rowY = MenuItem.listCenterY - (blockHeight >> 1);
						int labelWidth = textRenderer.stringWidth("3. ");
						for (int i = 0; i != 5; i++)
						{
							textRenderer.drawString(graphics, new StringBuffer().append(i + 1).append(".").toString(), 20, rowY, 20);
							textRenderer.drawString(graphics, playerNames[1][i], 20 + labelWidth, rowY, 20);
							textRenderer.drawString(graphics, BlackjackTable.formatMoney(scores[i]), screenWidth - 20, rowY, 24);
							rowY += rowGap;
						}
					}
					else
					{
						if (statsPage == 2)
						{
							int rowGap = fontHeight * 3 / 2;
							int blockHeight = rowGap * 5 - (fontHeight >> 1);
							int rowY = MenuItem.listCenterY - (blockHeight >> 1);
							int labelWidth = textRenderer.stringWidth("3. ");
							for (int i = 0; i != 5; i++)
							{
								textRenderer.drawString(graphics, new StringBuffer().append(i + 1).append(".").toString(), 20, rowY, 20);
								textRenderer.drawString(graphics, playerNames[2][i], 20 + labelWidth, rowY, 20);
								textRenderer.drawString(graphics, BlackjackTable.formatMoney(tournamentScores[i]), screenWidth - 20, rowY, 24);
								rowY += rowGap;
							}
						}
					}
				}
			}
			else
			{
				if (menuId == 8)
				{
					int rowGap = fontHeight * 3 / 4;
					int blockHeight = fontHeight + rowGap + 3 + 15 + 3;
					int rowY = MenuItem.listCenterY - (blockHeight >> 1) + fontHeight - 2;
					// The label runs from kind 9 down as the cursor goes from 0 to 9, matching the
					// order of exampleHands.
					String s = new StringBuffer().append("(").append(menuCursor + 1).append(") ").append(strings[(69 + (9 - menuCursor))]).toString();
					textRenderer.drawString(graphics, s, 22, rowY, 36);
					exampleHands[menuCursor].draw(graphics, 22, rowY + rowGap, true, true);
					return;
				}
				if (menuId == 23)
				{
					int blockHeight = 5 + fontHeight * 2;
					int centerX = PokerCanvas.halfWidth;
					int rowY = MenuItem.listCenterY - (blockHeight >> 1);
					textRenderer.drawString(graphics, strings[153], centerX, rowY, 17);
					int valueY = rowY + (fontHeight * 3 >> 1);
					textRenderer.drawString(graphics, BlackjackTable.formatMoney(BlackjackTable.totalWinnings), centerX, valueY, 17);
					return;
				}
				if (menuId == 22)
				{
					graphics.setClip(0, 0, screenWidth, BlackjackTable.footerY);
					int fillX = 23;
					graphics.drawImage(dialogMiddle, 23, BlackjackTable.seatTopY, 20);
					// Fills the header strip leftward from x = 23 in steps of
					// BlackjackTable.frameCount pixels until it passes the left edge.
					while (fillX > 0)
					{
						graphics.drawImage(dialogFill, fillX, BlackjackTable.seatTopY, 24);
						fillX -= BlackjackTable.frameCount;
					}
					BlackjackTable.drawSeat(graphics, 0, 0);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					int blockHeight = 15 + fontHeight * 4;
					int columnX = screenWidth * 3 >> 2;
					int rowY = MenuItem.listCenterY - (blockHeight >> 1);
					int wWidth = textRenderer.stringWidth("W");
					for (int i = 0; i != 4; i++)
					{
						String s;
						if (i == 0)
						{
							if (upperAlphabet)
							{
								s = strings[132];
							}
							else
							{
								s = strings[133];
							}
						}
						else if (i == 1)
						{
							// Both sets display values from 1; for example, rank 14 in the second
							// set displays as 3.
							int value = selectedRank + 1;
							if (!upperAlphabet)
							{
								value -= 12;
							}
							s = new StringBuffer().append(strings[134]).append(" ").append(value).toString();
						}
						else if (i == 2)
						{
							int value = selectedSuit + 1;
							if (!upperAlphabet)
							{
								value -= 12;
							}
							s = new StringBuffer().append(strings[135]).append(" ").append(value).toString();
						}
						else
						{
							if (selectedSlot == -1)
							{
								s = strings[136];
							}
							else
							{
								// Slots 3 to 5 of the second set use the same three labels as
								// slots 0 to 2 of the first.
								int index = 137 + selectedSlot;
								if (!upperAlphabet)
								{
									index -= 3;
								}
								s = strings[index];
							}
						}
						textRenderer.drawString(graphics, s, columnX, rowY, 17);
						if (i == menuItems[menuId].selection)
						{
							int half = textRenderer.stringWidth(s) >> 1;
							graphics.drawImage(arrowLeft, columnX - (half + wWidth), rowY + (fontHeight >> 1), 10);
							graphics.drawImage(arrowRight, columnX + (half + wWidth), rowY + (fontHeight >> 1), 6);
						}
						rowY = rowY + fontHeight + 5;
					}
					return;
				}
				if (menuId == 6)
				{
					int centerX = PokerCanvas.halfWidth;
					int rowY = MenuItem.listCenterY - (fontHeight >> 1);
					int wWidth = textRenderer.stringWidth("W");
					// Letters are spaced a "W" width plus 4 px apart; arrows above and below mark
					// the position being edited.
					int startX = centerX - (wWidth << 1);
					startX -= 8;
					int letterX = startX + wWidth;
					letterX -= (wWidth << 1) >> 1;
					for (int i = 0; i != nameBuffer.length; i++)
					{
						String s = alphabet[nameBuffer[i]];
						textRenderer.drawString(graphics, s, letterX, rowY, 24);
						if (menuRow == i)
						{
							graphics.drawImage(arrowUp, letterX - 1, rowY - 3, 33);
							graphics.drawImage(arrowDown, letterX - 1, rowY + fontHeight + 2, 17);
						}
						letterX += 4 + wWidth;
					}
					return;
				}
				if ((menuId == 12) || (menuId == 14))
				{
					int centerX = PokerCanvas.halfWidth;
					int centerY = MenuItem.listCenterY;
					int rowY = centerY - (fontHeight * 4 + 3 + 9 >> 1);
					textRenderer.drawString(graphics, BlackjackTable.seats[BlackjackTable.activeSeat].name, centerX, rowY, 17);
					int nextY = rowY + (fontHeight + 6);
					textRenderer.drawString(graphics, new StringBuffer().append(strings[43]).append(" : ").append(BlackjackTable.roundsPlayed).toString(), centerX, nextY, 17);
					int nextY2 = nextY + (fontHeight + 3);
					textRenderer.drawString(graphics, new StringBuffer().append(strings[90]).append(" ").append(BlackjackTable.seats[BlackjackTable.activeSeat].potsWon * 100 / BlackjackTable.roundsPlayed).append("%").toString(), centerX, nextY2, 17);
					int nextY3 = nextY2 + (fontHeight + 3);
					textRenderer.drawString(graphics, game.timeText, centerX, nextY3, 17);
					return;
				}
				if (menuId == 13)
				{
					// Page 0 shows the chip values from Bankroll.amounts with chip row 1; page n
					// shows row n-1 of Bankroll.amountGrid with chip row 0.
					int rowIndex;
					if (menuCursor == 0)
					{
						rowIndex = 1;
					}
					else
					{
						rowIndex = 0;
					}
					int top = MenuItem.listCenterY - ((Dialog.lineSpacing << 1) + (fontHeight << 1) + (fontHeight >> 2));
					String s;
					if (menuCursor == 0)
					{
						s = strings[45];
					}
					else
					{
						s = new StringBuffer().append(strings[46]).append(" ").append(menuCursor).toString();
					}
					textRenderer.drawString(graphics, s, 37, top, 6);
					int headerY = top + fontHeight;
					int y = headerY + (fontHeight >> 1);
					for (int i = 0; i != chipImages[rowIndex].length; i++)
					{
						graphics.drawImage(chipImages[rowIndex][i], 37, y, 6);
						y = y + fontHeight + Dialog.lineSpacing;
					}
					int rowY = headerY;
					int valueX = 37 + (Bankroll.cellWidth + 22);
					for (int i = 0; i != Bankroll.amounts.length; i++)
					{
						if (rowIndex == 1)
						{
							textRenderer.drawString(graphics, new StringBuffer().append("$").append(Bankroll.amounts[i]).toString(), valueX, rowY, 20);
						}
						else
						{
							textRenderer.drawString(graphics, new StringBuffer().append("$").append(Bankroll.amountGrid[(menuCursor - 1)][i]).toString(), valueX, rowY, 20);
						}
						rowY = rowY + fontHeight + Dialog.lineSpacing;
					}
				}
			}
			return;
		}
		if (state == 1)
		{
			if (splashImage != null)
			{
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, getWidth(), getHeight());
				graphics.drawImage(splashImage, PokerCanvas.halfWidth, halfHeight, 3);
			}
		}
		else
		{
			if (state == 6)
			{
				if (splashImage2 != null)
				{
					graphics.setColor(995688);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.drawImage(splashImage2, PokerCanvas.halfWidth, screenHeight, 33);
				}
			}
			else
			{
				if (state == 7)
				{
					if (loadingImage != null)
					{
						graphics.drawImage(loadingImage, PokerCanvas.halfWidth, 0, 17);
					}
					// Loading progress bar
					int unit = screenWidth / 28;
					int barWidth = screenWidth - (unit << 1);
					int barY = unit >> 1;
					int barTop = screenHeight - (barY + unit - 1);
					int filled = barWidth * loadStep / 4;
					graphics.setColor(16777215);
					graphics.fillRect(unit, barTop, filled, barY);
				}
			}
		}
		// The table is drawn in states 2 and 5 only while no menu is shown, since menu drawing
		// returns earlier.
		if ((state == 2) || (state == 5))
		{
			try
			{
				debugLabel = "INGAME";
				game.paint(graphics);
			}
			catch (Exception e)
			{
				System.out.println("MERDA 3");
			}
		}
	}
	
	/**
	 * Paints synchronously: serviceRepaints waits until paint has finished, which lets blocking
	 * code such as loading show progress between steps.
	 */
	public final void flushRepaint()
	{
		if (showPending)
		{
			showPending = false;
			if (menuShown)
			{
				menuItems[menuId].dirty = -1;
			}
		}
		repaint();
		serviceRepaints();
	}
	
	/**
	 * run() is the loop that drives the game and must be started once, after construction.
	 */
	public final void startThread()
	{
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	public static void stopRunning()
	{
		running = false;
	}
	
	/**
	 * One iteration: paint, handle menu input or advance the state, clear the keys, send a blink
	 * tick when frameDelay has passed, then sleep out the rest of the frame. A frame that took 20
	 * ms sleeps 40 ms; one that left 5 ms or less sleeps 1 ms, and one that overran does not
	 * sleep.
	 */
	public final void run()
	{
		frameRate = 60;
		frameDelay = 125;
		storeFailed = false;
		storeErrorPending = false;
		long nextTick = 0L;
		running = true;
		while (running)
		{
			long frameStart = System.currentTimeMillis();
			try
			{
				flushRepaint();
				Thread.yield();
				if (menuShown)
				{
					handleMenuInput(menuId);
					// Up and down stay set while held during name entry or in table state 10, so
					// they repeat every frame until keyReleased clears them.
					if ((menuId != 6) || ((!keyDown) && (!keyUp)))
					{
						resetKeys();
					}
				}
				else
				{
					updateState(state);
					if ((BlackjackTable.state != 10) || ((!keyUp) && (!keyDown)))
					{
						resetKeys();
					}
				}
				if (frameStart > nextTick)
				{
					if (game != null)
					{
						BlackjackTable.advanceBlink();
					}
					// If the loop has fallen more than one blink period behind, the next tick is
					// set from now, so missed ticks are not fired one after another.
					if ((nextTick += frameDelay) < frameStart)
					{
						nextTick = frameStart + frameDelay;
					}
				}
				System.gc();
				Thread.yield();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			long elapsed = System.currentTimeMillis() - frameStart;
			long sleepTime = frameRate - elapsed;
			try
			{
				if (sleepTime > 5L)
				{
					Thread.sleep(sleepTime);
				}
				else if (sleepTime > 0L)
				{
					Thread.sleep(1L);
				}
			}
			catch (InterruptedException e) {}
			// The storage error menu is opened here, between frames, after a failed write has
			// raised the flag.
			if (storeErrorPending)
			{
				storeErrorPending = false;
				setMenu(15);
			}
		}
	}
	
	/**
	 * Inserts into one of three top-five tables and returns whether it did: 0 holds hands
	 * (compared with Hand.compare), 1 the best normal-mode score, and 2 the tournament winnings
	 * with their four bonus flags. The entry goes in at the first rank it strictly beats, so a tie
	 * does not displace; lower entries move down one and the fifth is dropped. For example, a
	 * score of 4000 against 5500, 4250, 3700, 2800, 1650 goes in at rank 2, and 1650 is dropped.
	 */
	public final boolean addHighScore(int table, Hand hand)
	{
		for (int rank = 0; rank < 5; rank++)
		{
			if (table == 0)
			{
				if (hand.compare(hands[rank]) == 1)
				{
					for (int j = 4; j > rank; j--)
					{
						hands[j] = hands[j - 1];
						playerNames[table][j] = playerNames[table][(j - 1)];
						handNames[j] = handNames[(j - 1)];
					}
					// The hand's cards are copied into a new Hand, so the stored entry does not
					// change when the original hand is reused.
					Card[] cards = new Card[5];
					for (int j = 0; j != cards.length; j++)
					{
						cards[j] = new Card(hand.suits[j], hand.ranks[j], true);
					}
					Hand newHand = new Hand(cards, 5);
					newHand.arrange(new Card[0], 0, 40, true);
					hands[rank] = newHand;
					playerNames[table][rank] = BlackjackTable.seats[0].name;
					handNames[rank] = strings[(69 + hand.kind)];
					return true;
				}
			}
			else if (table == 1)
			{
				if (BlackjackTable.bestScore > scores[rank])
				{
					for (int j = 4; j > rank; j--)
					{
						playerNames[table][j] = playerNames[table][(j - 1)];
						scores[j] = scores[(j - 1)];
					}
					playerNames[table][rank] = playerName;
					scores[rank] = (short) BlackjackTable.bestScore;
					return true;
				}
			}
			else if (table == 2)
			{
				if (BlackjackTable.totalWinnings > tournamentScores[rank])
				{
					for (int j = 4; j > rank; j--)
					{
						playerNames[table][j] = playerNames[table][(j - 1)];
						tournamentScores[j] = tournamentScores[(j - 1)];
						for (int k = 0; k < 4; k++)
						{
							handKickers[j][k] = handKickers[(j - 1)][k];
						}
					}
					playerNames[table][rank] = playerName;
					tournamentScores[rank] = BlackjackTable.totalWinnings;
					for (int j = 0; j < 4; j++)
					{
						handKickers[rank][j] = BlackjackTable.bonusFlags[j];
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns a value from 0 to bound - 1; bound must be positive.
	 */
	public static int randomInt(int bound)
	{
		return Math.abs(rng.nextInt() % bound);
	}
	
	/**
	 * A value of 0 or less returns without sleeping, which the fast-forward loop relies on.
	 */
	private static void sleepMillis(int millis)
	{
		try
		{
			if (millis > 0)
			{
				Thread.sleep(millis);
			}
			return;
		}
		catch (Exception e) {}
	}
	
	/**
	 * Replaces the single shared deadline; a negative value puts it in the past.
	 */
	protected static final void setDeadline(int millis)
	{
		deadline = System.currentTimeMillis() + millis;
	}
	
	/**
	 * Strictly after: the deadline has passed only once the current time is greater than it.
	 */
	protected static final boolean isDeadlinePassed()
	{
		if (deadline < System.currentTimeMillis())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the record at position index, read as record id index + 1 because RMS ids start at
	 * 1, or null if storage has failed, the record is missing or opening fails. The store is
	 * created if absent.
	 */
	private static byte[] readRecord(String name, int index)
	{
		byte[] bs = null;
		RecordStore store = null;
		if (storeFailed)
		{
			return null;
		}
		try
		{
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > index)
			{
				bs = store.getRecord(index + 1);
			}
		}
		catch (Exception e)
		{
			return null;
		}
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e) {}
		}
		System.gc();
		return bs;
	}
	
	/**
	 * Serializes the table state into the store for the current mode and, when the write succeeds,
	 * marks that mode as having a saved game.
	 */
	public static void saveGame()
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(stream);
		BlackjackTable.saveState(writer);
		byte[] bs = stream.toByteArray();
		if (gameMode == 1)
		{
			if (writeRecord("GAME_NORMAL", bs))
			{
				normalGameSaved = true;
				return;
			}
		}
		else if (writeRecord("GAME_TOURNAMENT", bs))
		{
			tournamentGameSaved = true;
		}
	}
	
	/**
	 * Reads record 0 of the store for the current mode and hands it to BlackjackTable.loadState.
	 */
	private void loadGame()
	{
		debugLabel = "loadGame";
		repaint();
		byte[] bs;
		if (gameMode == 1)
		{
			bs = readRecord("GAME_NORMAL", 0);
		}
		else
		{
			bs = readRecord("GAME_TOURNAMENT", 0);
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(bs);
		BlackjackTable.loadState(new DataInputStream(stream));
	}
	
	/**
	 * Writes every setting and the three high-score tables as one SETTINGS record. The field order
	 * must match loadSettings exactly: the flags and options first, then for each of five ranks
	 * the three names, score, hand, hand name, tournament winnings and four bonus bytes.
	 */
	public final void saveSettings()
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(stream);
		try
		{
			writer.writeBoolean(soundOn);
			writer.writeUTF(playerName);
			writer.writeBoolean(normalGameSaved);
			writer.writeBoolean(tournamentGameSaved);
			writer.writeByte(difficulty);
			writer.writeShort(savedCursor);
			writer.writeBoolean(tournamentLocked);
			writer.writeBoolean(BlackjackTable.autoDealEnabled);
			writer.writeBoolean(BlackjackTable.limitEnabled);
			writer.writeBoolean(BlackjackTable.timerEnabled);
			writer.writeByte(highestLevel);
			for (int i = 0; i != 5; i++)
			{
				for (int j = 0; j != 3; j++)
				{
					writer.writeUTF(playerNames[j][i]);
				}
				writer.writeShort(scores[i]);
				hands[i].save(writer);
				writer.writeUTF(handNames[i]);
				writer.writeInt(tournamentScores[i]);
				for (int k = 0; k != 4; k++)
				{
					writer.writeByte(handKickers[i][k]);
				}
			}
		}
		catch (Exception e) {}
		writeRecord("SETTINGS", stream.toByteArray());
	}
	
	/**
	 * Reads the SETTINGS record in the order saveSettings writes it; returns false if the record
	 * is missing or a read fails, in which case the fields read so far keep their new values.
	 */
	private boolean loadSettings()
	{
		byte[] bs = readRecord("SETTINGS", 0);
		if (bs == null)
		{
			return false;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(bs);
		DataInputStream reader = new DataInputStream(stream);
		try
		{
			soundOn = reader.readBoolean();
			playerName = reader.readUTF();
			normalGameSaved = reader.readBoolean();
			tournamentGameSaved = reader.readBoolean();
			difficulty = reader.readByte();
			savedCursor = reader.readShort();
			tournamentLocked = reader.readBoolean();
			BlackjackTable.autoDealEnabled = reader.readBoolean();
			BlackjackTable.limitEnabled = reader.readBoolean();
			BlackjackTable.timerEnabled = reader.readBoolean();
			highestLevel = reader.readByte();
			playerNames = new String[3][5];
			hands = new Hand[5];
			handNames = new String[5];
			scores = new short[5];
			tournamentScores = new int[5];
			handKickers = new byte[5][4];
			for (int i = 0; i != 5; i++)
			{
				for (int j = 0; j != 3; j++)
				{
					playerNames[j][i] = reader.readUTF();
				}
				scores[i] = reader.readShort();
				hands[i] = new Hand();
				hands[i].load(reader);
				handNames[i] = reader.readUTF();
				tournamentScores[i] = reader.readInt();
				for (int k = 0; k != 4; k++)
				{
					handKickers[i][k] = reader.readByte();
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Deletes the store and creates it again with the data as its only record, so the data is
	 * always record id 1, which readRecord(name, 0) expects. Any failure turns storage off for the
	 * rest of the session and queues the error menu.
	 */
	private static boolean writeRecord(String name, byte[] bs)
	{
		if (storeFailed)
		{
			return false;
		}
		RecordStore store = null;
		try
		{
			try
			{
				RecordStore.deleteRecordStore(name);
			}
			catch (Exception e) {}
			store = RecordStore.openRecordStore(name, true);
			store.addRecord(bs, 0, bs.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			storeFailed = true;
			storeErrorPending = true;
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception e2) {}
			}
			return false;
		}
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (Exception e) {}
		}
		System.gc();
		return true;
	}
	
	/**
	 * Marks the menu for a full redraw on the next flushRepaint and restarts music that hideNotify
	 * had noted.
	 */
	public final void showNotify()
	{
		showPending = true;
		if ((Sound.enabled) && (musicPending))
		{
			playSound(Music.currentTrack);
			musicPending = false;
		}
	}
	
	/**
	 * When the canvas is hidden, notes whether one of tracks 7, 5, 6 or 3 was playing so it can
	 * resume, stops sound, and pauses play into menu 7 unless a menu is already shown or the table
	 * is in state 14 or 15.
	 */
	public final void hideNotify()
	{
		if (soundOn)
		{
			int track;
			// Remember music that was playing so it resumes on showNotify
			if ((Sound.enabled) && (((track = Music.currentTrack) == 7) || (track == 5) || (track == 6) || (track == 3)) && (Music.players[track].getState() == javax.microedition.media.Player.STARTED))
			{
				musicPending = true;
			}
			stopSound();
		}
		if ((!menuShown) && (state == 2) && (BlackjackTable.state != 14) && (BlackjackTable.state != 15))
		{
			setMenu(7);
			flushRepaint();
		}
	}
	
	/**
	 * Clears all input flags; digitPressed goes back to -1, meaning no digit.
	 */
	public static void resetKeys()
	{
		starPressed = false;
		hashPressed = false;
		keyUp = false;
		keyDown = false;
		keyLeft = false;
		keyRight = false;
		keyFire = false;
		commandPending = false;
		softKeyPending = false;
		digitPressed = -1;
	}
	
	/**
	 * The path is absolute, so the class used to look up the resource does not change where it is
	 * read from.
	 */
	private static void openResource(String name)
	{
		System.gc();
		resourceStream = new DataInputStream(name.getClass().getResourceAsStream(name));
	}
	
	/**
	 * Errors on close are only printed, and the stream is always cleared.
	 */
	private static void closeResource()
	{
		try
		{
			resourceStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		resourceStream = null;
		System.gc();
	}
	
	/**
	 * Reads an int length followed by exactly that many bytes.
	 */
	private static byte[] readBytes() throws IOException
	{
		byte[] bs = new byte[resourceStream.readInt()];
		resourceStream.readFully(bs);
		return bs;
	}
	
	/**
	 * Reads an int length followed by that many bytes of encoded image data, and decodes them.
	 */
	private static Image readImage() throws IOException
	{
		int length = resourceStream.readInt();
		byte[] bs = new byte[length];
		resourceStream.readFully(bs);
		return Image.createImage(bs, 0, length);
	}
	
	static
	{
		rng = new Random();
		// One {left, right} pair of buttonFrames indices per menu id, with -1 for no button;
		// showMenu replaces the rows for menus 16 and 30 at run time.
		menuArrows = new byte[][]{{-1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, -1}, {1, 0}, {1, 0}, {1, 0}, {1, -1}, {1, -1}, {1, -1}, {2, 0}, {-1, 0}, {1, -1}, {-1, 0}, {-1, 0}, {1, -1}, {1, -1}, {1, 0}, {1, -1}, {-1, 0}, {2, 0}, {1, 0}, {-1, 0}, {-1, 0}, {1, 0}, {1, 0}, {1, -1}, {-1, 0}, {1, 0}, {1, -1}, {1, 0}};
		soundPendingOn = false;
		tournamentStartFlag = false;
		musicPending = false;
	}
}
