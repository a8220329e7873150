/*
 * Runs a card table: nearly all table state sits in static fields, update() advances it by one
 * frame through a numbered state machine, and paint() draws it. setState does each state's
 * one-time setup, such as dealing, focusing the camera or building the winner list. updateState
 * then walks that state's stages using stepIndex, PokerCanvas deadlines and the camera's scroll
 * phase. Chips move between each Player's stack and the shared bankroll pot, which settling splits
 * among tied winners. readDeckConfig must run before setupTable, pickCharacter or loadState use
 * its arrays, and saveState and loadState use one field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class BlackjackTable
{
	/**
	 * Only the value 0 is acted on here: the constructor then sets the card counts, and setupTable
	 * builds the board hand from them.
	 */
	public static int variant = 0;

	/**
	 * These layout values are computed from PokerCanvas's screen size once, when this class is
	 * initialized, so the screen size must already be set by then.
	 */
	public static final int textWidth = PokerCanvas.screenWidth - 8;
	public static final int textHeight = PokerCanvas.screenHeight;
	public static final int panelWidth = PokerCanvas.screenWidth - 6;
	public static final int innerWidth = panelWidth - 15;
	public static final int cornerY = PokerCanvas.screenHeight - 1;
	public static final int seatTopY = PokerCanvas.screenHeight - 48;
	public static final int footerY = PokerCanvas.screenHeight - 19;
	public static final int dealerSeatY = seatTopY;
	public static final int markerY = PokerCanvas.screenHeight - 24;
	public static final int statusY = PokerCanvas.screenHeight - 8;
	public static final int moneyY = PokerCanvas.screenHeight - 21;
	public static final int timerY = PokerCanvas.screenHeight - 31;
	public static final int chipX = PokerCanvas.screenWidth - 2;
	public static final int chipY = PokerCanvas.screenHeight - 15;
	public static final int betArrowY = PokerCanvas.screenHeight - 9;
	public static final int bottomY = PokerCanvas.screenHeight;
	public static final int arrowX = PokerCanvas.screenWidth - 4;
	public static final int frameCount = 8;

	/**
	 * Left offset that centers a 74-pixel strip on screen; drawTable uses it as the board's
	 * default x. For example, a 176-pixel screen gives (176 - 74) >> 1 = 51.
	 */
	public static final int halfViewOffset = (PokerCanvas.screenWidth - 74) >> 1;

	/**
	 * Indexed by bannerIndexA and bannerIndexB in paint's state 14 to put a panel on the right
	 * (true) or on the left; the six entries cover the indexes 0 to 5 used there.
	 */
	public static boolean[] sideFlags = { true, false, true, false, true, false };

	public static int tickCounter;
	/**
	 * Distance in pixels inside which updateScroll stops accelerating and starts braking; the
	 * static block sets it to 16 + 12 + 8 + 4 = 40.
	 */
	public static int settleThreshold;
	/**
	 * Set to characterCount by readDeckConfig, which is the index of the extra last slot in each
	 * of the four card tables.
	 */
	public static int ownAppearance;
	public static int viewMargin;
	public static int viewScaleDivisor;
	public static int cardBaseY;
	public static int viewWidthHalf;
	public static int scrollStep;
	public static int bannerInset;
	/**
	 * Together with viewScaleDivisor, scales viewLeft into the background image's x in drawTable,
	 * so the backdrop can scroll at a different rate than the table.
	 */
	public static int viewPixels;
	/**
	 * Camera center in world x; viewLeft and viewRight are derived from it as scrollPos minus half
	 * the screen and that plus the screen width.
	 */
	public static int scrollPos;
	public static int viewLeft;
	public static int viewRight;
	public static int scrollSpeed;
	/**
	 * Scroll phase read by updateScroll: 3 waits out animDeadline before moving, 0 moves toward
	 * scrollTarget, 2 waits out animDeadline after arriving, and 1 is at rest.
	 */
	public static int scrollState;
	public static int scrollTarget;
	/**
	 * Table width in world pixels, and the limit used for scroll clamping and the right table end:
	 * 364 and 352 at ten seats, 196 and 184 at six.
	 */
	public static int worldWidth;
	public static int worldLimit;
	public static int selectedSeat;
	/**
	 * End of the current scroll wait (phase 2 or 3); fastMode leaves it unchanged, so the wait
	 * then lasts only until the previous deadline.
	 */
	public static long animDeadline;
	public static boolean isScrolling;
	public static int characterCount;
	/**
	 * Tables read by readDeckConfig and indexed by a character's appearance byte; cardValueTable
	 * decides end-seat eligibility in sitsAtTableEnd and pickCharacter.
	 */
	public static byte[] cardValueTable;
	public static byte[] cardSuitTable;
	public static byte[] cardTypeTable;
	public static byte[] cardFlagTable;
	/**
	 * Parallel arrays with one entry per character, read in pairs by readDeckConfig.
	 */
	public static byte[] characterAppearances;
	public static byte[] characterStyles;
	/**
	 * One fixed opponent character per tournament level, indexed by tournamentLevel in setupTable
	 * and by level in the state 14 panel texts.
	 */
	public static byte[] levelOpponents;
	/**
	 * Banner slide: bannerX starts at minus bannerTravel and rises by bannerSpeed each frame to 0,
	 * where the text is drawn and held until bannerDeadline.
	 */
	public static int bannerTravel;
	public static int bannerX;
	public static int bannerSpeed;
	public static boolean bannerActive = false;
	public static long bannerDeadline;
	public static String bannerTop;
	public static String bannerBottom;
	/**
	 * Cursor animation while dealing in state 1: a sprite travels from the table center to
	 * walkSeat's position, showing the middle spinner image.
	 */
	public static int walkSeat;
	public static int cursorX;
	public static int cursorY;
	public static int cursorStartX;
	public static int cursorTargetY;
	public static int cursorFrame;
	/**
	 * Counts completed laps of the deal cursor in state 1; at 2 the human's hand panel starts
	 * sliding up.
	 */
	public static int tutorialStep;
	/**
	 * Y of the human's hand panel; it is drawn only while above panelRestY, and it rests fully
	 * raised at screenHeight - 35.
	 */
	public static int panelY;
	public static Hand board;
	public static int infoMode;
	/**
	 * Seat 0's share, in percent, of the summed strength of all seats still in the round;
	 * evaluateHands sets it, and sets it to 0 at gameStage 3.
	 */
	public static int winChance;
	/**
	 * Index of the first seat emptied by removeBustedSeats, or -1; states 12 and 13 move it on to
	 * further empty seats.
	 */
	public static int pendingSeat;
	public static int newCharacter;
	/**
	 * One flag per character index, so pickCharacter never seats a character twice; saved and
	 * loaded with the game.
	 */
	public static boolean[] characterTaken;
	public static Dialog messagePanel;
	/**
	 * When true, the top bar shows the row of seat squares instead of the info bar; digit 0
	 * toggles it.
	 */
	public static boolean showInfo;
	public static boolean flashPhase;
	public static long turnDeadline;
	public static boolean timerEnabled;
	public static boolean victoryShown;
	public static int place;
	public static int bestScore;
	public static int turnIndex;
	public static int scrollX;
	public static int scrollY;
	public static int introSpeed;
	public static int bobSpeed;
	/**
	 * In state 14, bannerIndexB holds the current level and bannerIndexA the level before it; both
	 * pick text and sideFlags entries, and in step 8 they become the first card-back images of the
	 * two scrolling rows.
	 */
	public static int bannerIndexA;
	public static int bannerIndexB;
	public static int messageIndex;
	public static Dialog descriptionPanel;
	public static Dialog infoPanel;
	public static Dialog titlePanel;
	public static int totalWinnings;
	public static int prizeMoney;
	/**
	 * Bonus markers written when a tournament level is won (indexes 0 to 3), and saved with a
	 * length prefix in tournament games.
	 */
	public static byte[] bonusFlags;
	/**
	 * Positions and colors of 50 sparkles, allocated on entering state 15; drawSparkles needs them
	 * in place.
	 */
	public static short[] starX;
	public static short[] starY;
	public static int[] starColor;
	public static boolean autoDealEnabled;
	public static boolean limitEnabled;
	public static int randomSeat;
	/**
	 * Card counts, set only for variant 0: two cards per player, three board cards at the first
	 * board stage, and shoeSize 7, which leaves shoeSize - cardsPerHand = 5 board slots.
	 */
	public static int cardsPerHand;
	public static int cardsToDeal;
	public static int shoeSize;
	/**
	 * The three action labels that updateHints builds for the human's turn; a null third entry
	 * hides that choice from the left/right menu.
	 */
	public String[] menuLines;
	public static int headerHeight;
	public static int footerHeight;
	/**
	 * Y at or below which the human's hand panel is hidden; paint draws the panel only while
	 * panelY is above it.
	 */
	public static int panelRestY;
	public static int minBet;
	public static int maxBet;
	/**
	 * Minimum and maximum bet outside tournament mode.
	 */
	public final byte[] defaultBets = new byte[] { 25, 50 };
	/**
	 * One row per tournament level, {min bet, max bet}. setupTable also gives each tournament seat
	 * 100 times the row's min bet, so level 3 starts everyone with 2500.
	 */
	public static final short[][] betTable = new short[][]{
			{ 1,    2    },
			{ 5,    10   },
			{ 10,   20   },
			{ 25,   50   },
			{ 50,   100  },
			{ 100,  200  },
	};
	/**
	 * The pot: bets add to it through setAmount, and the settling steps take each winner's share
	 * out of it.
	 */
	public static Bankroll bankroll;
	/**
	 * Each winner's equal integer share of the pot, bankroll.amount / winnerSeats.length, set when
	 * state 8 starts.
	 */
	public int potShare;
	/**
	 * Per-stage pot statistics with six entries indexed by gameStage; each entry to state 5 adds
	 * the pot to the sum and updates the average.
	 */
	public int[] stageAverage;
	public short[] stageCount;
	public short[] stageSum;
	/**
	 * Seats tied for the best hand, in table order after firstSeat; rebuilt each time state 8
	 * starts.
	 */
	public static byte[] winnerSeats;
	/**
	 * Idle hint timer for the human's turn: idleStep alternates 1 and 2 every 1.5 s after
	 * idleDeadline passes, and idleArmed is cleared once the human acts.
	 */
	public long idleDeadline;

	private int idleStep = 0;

	private boolean idleArmed = true;

	public static Deck cardDeck;
	public int dealtCount;
	public static Card[] boardCards;
	/**
	 * The values the board reports after each of evaluateHands' two deal calls.
	 */
	public static long handValue;
	public static long handPotential;
	public static Player[] seats;
	/**
	 * Seat whose turn or reveal is in progress; most states move it on with the nextSeat helpers.
	 */
	public static int activeSeat;
	/**
	 * Dealer seat: startRound moves it on each new hand, and it is the start and end point of the
	 * reveal and winner scans.
	 */
	public static int firstSeat;
	public static int seatCount;
	public static int maxSeats;
	/**
	 * Seat at which the current betting round closes; a bet or raise in applyOutcome moves it to
	 * the bettor, so every other seat must act again.
	 */
	public static int lastSeat;
	/**
	 * Seats still holding cards this hand; folds in applyOutcome lower it, and a value of 1 ends
	 * the hand.
	 */
	public static int playersLeft;
	public static int activeSeatCount;
	/**
	 * Seats that ran out of chips this hand; track 5 subtracts it from playersLeft to decide
	 * whether betting can still happen.
	 */
	public static int bustCount;
	/**
	 * Per-seat message shown in place of the chip count until the matching deadline passes.
	 */
	public static String[] seatMessages;
	public static long[] seatMessageDeadline;
	/**
	 * Cycles 0, 1, 2 in advanceBlink; drawSeat hides the focused winner's hand while it is 0, so
	 * the hand blinks.
	 */
	public static int blinkPhase;
	public static int winnerSeat;

	/**
	 * When set, the human's next turn takes Player.choices[2] without waiting for input.
	 */
	public boolean startOffered;
	public int betCursor;
	public static int state;
	public static int previousState;
	/**
	 * Sub-step within the current state; setState resets it to 0, and updateState advances it.
	 */
	public static int stepIndex;
	public static int menuIndex;
	public static int roundWinnings;
	/**
	 * Amount every seat must have in for this betting round; betStep is the raise increment, set
	 * to maxBet once the blinds are posted.
	 */
	public static int roundBet;
	public static int betStep;
	public static int raiseCount;
	public static int roundsPlayed;
	public static long totalPlayMillis;
	public static long roundPlayMillis;
	public static long roundStartMillis;
	public static int levelIndex;
	/**
	 * When true, scroll waits get no new animDeadline and board deals skip the forced repaint.
	 */
	public static boolean fastMode;

	/**
	 * The hand of the first seat revealed in state 7; later seats are compared against it.
	 */
	public Hand focusHand;
	public boolean pendingQuit = false;

	public String timeText;
	/**
	 * Board stage, raised by each entry to state 5; 0 is betting before the board, and at 3 a
	 * closed betting round goes to the reveal.
	 */
	public static int gameStage;
	public static PokerCanvas engine;


	static {
		settleThreshold = 0;

		// Adds 16, 12, 8 and 4, so settleThreshold is 40.
		for (int i = 16; i > 0; i -= 4) {
			settleThreshold += i;
		}

		flashPhase = false;
		fastMode = false;
	}

	/**
	 * Sets fresh defaults; setupTable or loadState must still build seats before update or paint
	 * use them.
	 */
	public BlackjackTable(PokerCanvas menu) {
        engine = menu;
        seatCount = 0;
        bankroll = new Bankroll();
        menuLines = new String[3];
        blinkPhase = 0;
        // updateState has no handler for state 3, so the table stays idle until setState or
        // beginRound moves it on.
        state = 3;

        if (variant == 0) {
            cardsPerHand = 2;
            cardsToDeal = 3;
            shoeSize = 7;
        }

        // Hidden position of the human's hand panel: the screen height less the header and footer
        // heights.
        panelRestY = PokerCanvas.screenHeight - (footerHeight + headerHeight);
	}

    /**
     * Called once per animation tick: blinkPhase runs 0, 1, 2, 0, and flashPhase toggles on every
     * call.
     */
    public static void advanceBlink() {
		blinkPhase = blinkPhase + 1;

		if (blinkPhase > 2) {
			blinkPhase = 0;
		}

        flashPhase = !flashPhase;
	}

	/**
	 * Clamps a proposed bet: first to the seat limit when limits apply, then to the human's chips;
	 * otherwise raises it to the minimum raise, roundBet - committed + betStep, still capped at
	 * the chips. With roundBet 20, committed 5 and betStep 10 the minimum is 25, so 10 becomes 25;
	 * with only 18 chips, any proposal ends at 18.
	 */
	private int clampCursor(int proposed) {
		if (isLimited()) {
			int limit = seats[0].limit();

			if (proposed > limit) {
				proposed = limit;
			}
		}

		// A proposal above the stack returns the stack as it is, so the minimum check below
		// applies only to proposals within it.
		if (proposed > seats[0].chips.amount) {
			proposed = seats[0].chips.amount;
		} else {
			int minimum = roundBet - seats[0].committed + betStep;

			if (proposed < minimum) {
				proposed = minimum;

				if (proposed > seats[0].chips.amount) {
					proposed = seats[0].chips.amount;
				}
			}
		}

        return proposed;
	}

	/**
	 * Jumps the view straight to a seat; indexes past the table end, which digit 9 can produce at
	 * a six-seat table, are ignored.
	 */
	private static void selectSeat(int index) {
		if (index >= seatCount) {
            return;
        }

		selectedSeat = index;
		scrollToSeat(seats[index].posX);
	}

	/**
	 * Uses setScrollTarget only for its clamping, then replaces its wait phase with phase 1 and
	 * moves the camera at once, so no scroll animation plays.
	 */
	private static void scrollToSeat(int x) {
		setScrollTarget(x);
		scrollSpeed = 0;
		scrollPos = scrollTarget;
		scrollState = 1;
		viewLeft = scrollPos - PokerCanvas.halfWidth;
		viewRight = viewLeft + PokerCanvas.screenWidth;
	}

	/**
	 * Starts an animated pan: phase 3 waits 250 ms, then updateScroll moves the camera. The target
	 * is clamped so the view stays within 0 to worldLimit + 12; with halfWidth 88 and worldLimit
	 * 352, a target of 20 becomes 88 and 340 becomes 276.
	 */
	private static void setScrollTarget(int x) {
		// A pan interrupted in progress restarts from rest, so its speed is dropped.
		if (scrollState != 0) {
			scrollSpeed = 0;
		}

		scrollState = 3;
		isScrolling = true;

		if (!fastMode) {
			animDeadline = System.currentTimeMillis() + 250L;
		}

		if (x - PokerCanvas.halfWidth < 0) {
			x = PokerCanvas.halfWidth;
		} else if (x + PokerCanvas.halfWidth > worldLimit + 12) {
			x = worldLimit + 12 - PokerCanvas.halfWidth;
		}

		scrollTarget = x;
	}

	/**
	 * Pans to a seat by pages. Outside state 15, seat 0 never moves the view, and a seat whose
	 * viewWidthHalf-wide box already fits in view leaves it alone. Otherwise the target snaps to
	 * seat 1, 5 or 9 for the seat groups 1–3, 4–6 and 7 up, so seat 6 pans to seat 5; seat 9
	 * occurs only at ten seats. State 15 focuses the exact seat.
	 */
	private static void focusSeat(int index) {
		Player seat = seats[index];
		int originalIndex = index;

		if (state != 15) {
			if (index == 0) {
				return;
			}

			int x = seat.posX - (viewWidthHalf >> 1);

			if (x > viewLeft && x + viewWidthHalf < viewRight) {
				return;
			}

			if (index < 4) {
				index = 1;
			} else if (index < 7) {
				index = 5;
			} else {
				index = 9;
			}
		}

		// A page seat that is empty is not used as the target; the requested seat is used instead.
		if (originalIndex != index && !seats[index].seated) {
			index = originalIndex;
		}

		selectedSeat = index;

		seat = seats[index];
		setScrollTarget(seat.posX);
	}

	/**
	 * True only when the view is at rest after its settle wait.
	 */
	private static boolean isStopped() {
		if (scrollState == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only while the camera is actually moving, not during either wait phase.
	 */
	private static boolean isMoving() {
		if (scrollState == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One frame of camera motion. While farther than settleThreshold away, the speed grows by 4 up
	 * to 16; once within it, the speed drops by 4 to a floor of 4, and the camera snaps when the
	 * gap is at most the speed. A 100 px pan moves 4, 8, 12, 16, 16, 16, then 12, 8, 4, and snaps
	 * on the tenth frame.
	 */
	private static void updateScroll() {
		if (scrollState == 0) {
			int delta = Math.abs(scrollTarget - scrollPos);

			// isScrolling is set true again only by setScrollTarget, so once braking starts it
			// continues to the end of this pan.
			if (delta <= settleThreshold) {
				isScrolling = false;
			}

			if (isScrolling) {
				if (scrollSpeed < 16) {
					scrollSpeed += 4;

					if (scrollSpeed > 16) {
						scrollSpeed = 16;
					}
				}
			} else if (scrollSpeed > 4) {
				scrollSpeed -= 4;

				if (scrollSpeed < 4) {
					scrollSpeed = 4;
				}
			} else {
				scrollSpeed = 4;
			}

			// On arrival, phase 2 holds the view for 400 ms before isStopped reports rest, which
			// gives callers a pause on the new seat.
			if (delta <= scrollSpeed) {
				scrollPos = scrollTarget;
				scrollState = 2;

				if (!fastMode) {
					animDeadline = System.currentTimeMillis() + 400L;
				}

				scrollSpeed = 0;
			} else {
				if (scrollTarget > scrollPos) {
					scrollPos += scrollSpeed;
				} else {
					scrollPos -= scrollSpeed;
				}
			}

			viewLeft = scrollPos - PokerCanvas.halfWidth;
			viewRight = viewLeft + PokerCanvas.screenWidth;
		} else if (scrollState == 2) {
			if (animDeadline <= System.currentTimeMillis()) {
				scrollState = 1;
			}
		} else if (scrollState == 3) {
			if (animDeadline <= System.currentTimeMillis()) {
				scrollState = 0;
			}
		}
	}

	/**
	 * Refreshes hand strengths. With deal set, the board is asked to deal twice, its values go to
	 * handPotential and handValue, and each seat in the round gets a deal that sets its score. On
	 * every call, each seat's hand is then dealt against boardCards with no extra cards, and its
	 * value becomes currentStrength and is added into winChance.
	 */
	private static void evaluateHands(boolean deal) {
		boardCards = board.cards();

		if (deal) {
			board.deal(new Card[0], shoeSize - boardCards.length, cardDeck.random, true);
			handPotential = board.value;
			board.deal(new Card[0], cardsPerHand, cardDeck.random, true);
			handValue = board.value;
		}

		winChance = 0;

		for (int i = 0; i != seatCount; ++i) {
			if (seats[i].inRound) {
				if (deal) {
					seats[i].hand.deal(boardCards, shoeSize - cardsPerHand - boardCards.length, cardDeck.random, false);
					seats[i].score = seats[i].hand.value;
				}

				seats[i].hand.deal(boardCards, 0, cardDeck.random, false);
				seats[i].currentStrength = seats[i].hand.value;

				winChance = (int) (winChance + seats[i].currentStrength);
			}
		}

		// Seat 0's share as a percentage of the total: strengths 30, 50 and 20 give 30 * 100 / 100
		// = 30. The cast applies to currentStrength before the multiply.
		if (gameStage == 3) {
			winChance = 0;
		} else {
			winChance = (int) seats[0].currentStrength * 100 / winChance;
		}
	}

	/**
	 * Reads character and level data in a fixed order: a skipped int, three counts summed into
	 * characterCount, an appearance and a style byte per character, a length-prefixed opponent
	 * list, then four tables of characterCount bytes each. On a read error the stack trace is
	 * printed, and the arrays stay filled as far as the read got.
	 */
	public static void readDeckConfig(DataInputStream input) {
		try {
			input.readInt();
			characterCount = input.readByte() + input.readByte() + input.readByte();
			characterAppearances = new byte[characterCount];
			characterStyles = new byte[characterCount];

			for (int i = 0; i != characterCount; ++i) {
				characterAppearances[i] = input.readByte();
				characterStyles[i] = input.readByte();
			}

			levelOpponents = new byte[input.readByte()];

			for (int i = 0; i != levelOpponents.length; ++i) {
				levelOpponents[i] = input.readByte();
			}

			// Each of the four tables gets one slot more than the data fills; ownAppearance
			// indexes that last slot, which stays 0.
			ownAppearance = characterCount;
			cardValueTable = new byte[characterCount + 1];
			cardSuitTable = new byte[characterCount + 1];
			cardTypeTable = new byte[characterCount + 1];
			cardFlagTable = new byte[characterCount + 1];

			for (int i = 0; i != characterCount; ++i) {
				cardValueTable[i] = input.readByte();
			}

			for (int i = 0; i != characterCount; ++i) {
				cardSuitTable[i] = input.readByte();
			}

			for (int i = 0; i != characterCount; ++i) {
				cardTypeTable[i] = input.readByte();
			}

			for (int i = 0; i != characterCount; ++i) {
				cardFlagTable[i] = input.readByte();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called once per frame; the state passed down is the one current at the start of the frame.
	 */
	public final void update() {
		updateState(state);
	}

	/**
	 * Advances one frame of the state named by track. Scroll and banner motion always run first,
	 * then the shared keys, then the block for track. Most blocks wait on PokerCanvas's deadline
	 * and on the camera, and several call setState, which resets stepIndex and the keys.
	 */
	private void updateState(int track) {
		updateScroll();
		updateBanner();

		// Star steps infoMode through 0 to 3, except in bet entry (state 10), where it adds four
		// bet steps instead.
		if (PokerCanvas.starPressed && track != 10) {
			infoMode++;

			if (infoMode > 3) {
				infoMode = 0;
			}

			PokerCanvas.starPressed = false;
		}

		if (PokerCanvas.digitPressed == 0) {
			showInfo = !showInfo;
		}

        // Digits 7 and 9 page the view left or right by seat group: 7 goes from seats 4–6 to seat
        // 2 and from seat 7 up to seat 5; 9 goes from seats 0–3 to seat 5 and from seats 4–6 to
        // seat 8.
        if (PokerCanvas.digitPressed == 7) {
			int index = -1;

			if (selectedSeat > 6) {
				index = 5;
			} else if (selectedSeat > 3) {
				index = 2;
			}

			if (index != -1) {
                selectSeat(index);
			}
		} else if (PokerCanvas.digitPressed == 9) {
			int index = -1;

			if (selectedSeat < 4) {
				index = 5;
			} else if (selectedSeat < 7) {
				index = 8;
			}

			if (index != -1) {
                selectSeat(index);
			}
		}

		// Pays tied winners one at a time: step 0 waits for the camera, then shows a banner for
		// 1250 ms; step 1 moves potShare from the pot to that seat and pans to the next winner.
		if (track == 16) {
			if (!PokerCanvas.isDeadlinePassed()) {
				return;
			}

			Player seat = seats[winnerSeats[turnIndex]];

			if (stepIndex == 0) {
				if (isStopped()) {
					showBannerLines(PokerCanvas.strings[243], seat.name + " - " + formatMoney(potShare));
					PokerCanvas.setDeadline(1250);
					++stepIndex;
				}
			} else if (stepIndex == 1) {
				bankroll.amount -= potShare;
				bankroll.commit();
				seat.chips.amount += potShare;
				seat.chips.commit();
				engine.playSound(4);
				turnIndex++;

				if (turnIndex == winnerSeats.length) {
					// switch straight to settling without re-running its setup
					state = 8;
					stepIndex = 2;
				} else {
					focusSeat(winnerSeats[turnIndex]);
                    stepIndex = 0;
				}
			}
		} else if (track == 15) {
			if (!PokerCanvas.isDeadlinePassed()) {
				return;
			}

			if (stepIndex == 0) {
				focusSeat(0);
				++stepIndex;
			} else if (PokerCanvas.softKeyPending) {
				PokerCanvas.tournamentGameSaved = false;
				engine.tournamentLocked = true;
                engine.saveSettings();
                engine.setMenu(16);
				PokerCanvas.stopSound();
                return;
			}
		}

		// Level intro and outro sequence. Fire or the soft key cuts the current wait short
		// (deadline -1) and moves step 1 or step 5 ahead; step 8 runs every frame without waiting
		// on the deadline. The block always returns, so no later block runs for this track.
		if (track == 14) {
			if (PokerCanvas.keyFire || PokerCanvas.softKeyPending) {
				PokerCanvas.setDeadline(-1);

				if (stepIndex == 1) {
					stepIndex = 2;
				}

				if (stepIndex == 5) {
					stepIndex = 6;
				}
			}

			if (stepIndex != 8 && !PokerCanvas.isDeadlinePassed()) {
				return;
			}

			// Step 0 starts a 5600 ms wait, during which paint shows the description panel of step
			// 1.
			if (stepIndex == 0) {
				PokerCanvas.setDeadline(5600);
				stepIndex = 1;
			} else if (stepIndex == 1) {
				if (PokerCanvas.keyFire || PokerCanvas.softKeyPending) {
					if (PokerCanvas.tournamentLevel > 5) {
						PokerCanvas.setDeadline(8000);
						stepIndex = 8;
					} else {
						PokerCanvas.setDeadline(1000);
						stepIndex = 2;
					}
				}
			} else if (stepIndex == 2) {
				// On game over the wait is not renewed, so step 3 follows at once and waits for a
				// key that returns to menu 0.
				if (!PokerCanvas.gameOverFlag) {
					PokerCanvas.setDeadline(6200);
				}

				stepIndex = 3;
			} else if (stepIndex == 3) {
				if (PokerCanvas.gameOverFlag) {
					if (PokerCanvas.keyFire || PokerCanvas.softKeyPending) {
                        engine.setMenu(0);
						engine.menuShown = true;
                        return;
					}
				} else if (PokerCanvas.keyFire || PokerCanvas.softKeyPending) {
					stepIndex = 7;
				}
			} else if (stepIndex == 4) {
				// Slides scrollX from its negative start to 0, speeding up by 4 per frame to at
				// most 30, then holds for 2200 ms.
				scrollX += introSpeed;

				if (scrollX < 0) {
					introSpeed += 4;

					if (introSpeed > 30) {
						introSpeed = 30;
					}
				} else {
					scrollX = 0;
					introSpeed = 10;
					PokerCanvas.setDeadline(2200);
					stepIndex = 5;
				}
			} else if (stepIndex == 5) {
				PokerCanvas.setDeadline(3800);
				stepIndex = 6;
			} else if (stepIndex == 6) {
				stepIndex = 7;
			} else if (stepIndex == 7) {
				if (PokerCanvas.keyFire || PokerCanvas.softKeyPending) {
					beginRound(true, false);
					descriptionPanel = null;
					infoPanel = null;
					System.gc();
				}
			}

			// Two rows of card backs scroll in opposite directions for 8 s before the victory
			// screen. When a row has moved a full image width, it shifts back by scrollStep and
			// its first image index steps by 2, wrapping within 0 to 5, so paint's loops, which
			// step the same way, draw a seamless row. Both speeds grow by 4 per frame up to 15.
			if (stepIndex == 8) {
				scrollX += introSpeed;
				scrollY -= bobSpeed;

				if (scrollX >= PokerCanvas.screenWidth) {
					scrollX -= scrollStep;
					bannerIndexA -= 2;

					if (bannerIndexA < 0) {
						bannerIndexA = 5;
					}
				}

				if (scrollY + scrollStep <= 0) {
					scrollY += scrollStep;
					bannerIndexB += 2;

					if (bannerIndexB > 5) {
						bannerIndexB = 0;
					}
				}

				bobSpeed += 4;
				introSpeed += 4;

				if (bobSpeed > 15) {
					bobSpeed = 15;
				}

				if (introSpeed > 15) {
					introSpeed = 15;
				}

				if (PokerCanvas.isDeadlinePassed()) {
                    setState(15);
				}
			}

			return;
		}

		// Announces an emptied seat: a 3000 ms message (paint shows messagePanel during step 1),
		// then an 800 ms pause, then cleanup.
		if (track == 13) {
			if (!PokerCanvas.isDeadlinePassed()) {
				return;
			}

			if (stepIndex == 0) {
				PokerCanvas.setDeadline(3000);
				++stepIndex;
			} else if (stepIndex == 1) {
				PokerCanvas.setDeadline(800);
				++stepIndex;
			} else if (stepIndex == 2) {
				messagePanel = null;
				System.gc();

				// Outside gameMode 1 no replacement is seated: the announced character is freed,
				// and any other empty seat whose character is still marked taken is announced
				// next, before the next round starts.
				if (PokerCanvas.gameMode != 1) {
					characterTaken[seats[pendingSeat].playerId] = false;
					int j = -1;

					for (int i = 1; i != seatCount; ++i) {
						if (!seats[i].seated && characterTaken[seats[i].playerId]) {
							j = i;
							break;
						}
					}

					if (j != -1) {
						pendingSeat = j;
                        setState(13);
					} else {
						beginRound(false, false);

						if (engine.state != 5) {
							PokerCanvas.saveGame();
						}
					}
				} else {
                    // In gameMode 1 a replacement is picked for the empty seat.
                    setState(12);
				}
			}
		}

		// Seats the character chosen in setState(12) at pendingSeat with 1000 chips. If a seat is
		// still not seated, pendingSeat moves to it and the flow passes through state 13 again, so
		// empty seats are filled one by one before the round starts.
		if (track == 12) {
			if (!PokerCanvas.isDeadlinePassed()) {
				return;
			}

			if (stepIndex == 0) {
				characterTaken[newCharacter] = true;
				seats[pendingSeat] = new Player(newCharacter, 1, seatX(pendingSeat), seatY(pendingSeat));
				seats[pendingSeat].potsWon = 0;
				seats[pendingSeat].chips.amount = 1000;
				seats[pendingSeat].chips.commit();
				activeSeatCount++;
				PokerCanvas.setDeadline(1500);
				int j = -1;

				for (int i = 1; i != seatCount; ++i) {
					if (!seats[i].seated) {
						j = i;
						break;
					}
				}

				if (j != -1) {
					pendingSeat = j;
					PokerCanvas.setDeadline(0);
					stepIndex = 2;
				} else {
					stepIndex++;
				}
			}

			if (stepIndex == 1) {
				beginRound(false, false);
			}

			if (stepIndex == 2) {
				if (!bannerActive) {
                    setState(13);
				}
			}
		}

		// Deals and posts the blinds; without saved settings the game leaves for menu 30 first.
		if (track == 1) {
			if (!PokerCanvas.settingsFound) {
                engine.setMenu(30);
				return;
			}

			// After the first blind the cursor walks from seat to seat, and each arrival starts it
			// toward the next seated seat. startCursor(0) does not animate, so the loop passes
			// over the human at once. Each time the walk reaches firstSeat a lap is counted, and
			// after two laps, one per dealt card, the human's panel starts rising.
			if (tutorialStep < 2 && stepIndex > 0) {
				if (stepCursor()) {
					do {
						if (walkSeat == firstSeat) {
							tutorialStep++;

							if (tutorialStep == 2) {
								PokerCanvas.setDeadline(800);
								panelY = panelRestY;
								break;
							}

							startCursor(nextActiveSeat(walkSeat));
						} else {
							startCursor(nextActiveSeat(walkSeat));
						}
					} while (walkSeat == 0);
				}
			} else if (tutorialStep == 2) {
				// Raises the human's hand panel 4 px per frame to screenHeight - 35; the frame it
				// arrives does nothing else.
				int offset = PokerCanvas.screenHeight - 35;

				if (panelY > offset) {
					panelY -= 4;

					if (panelY <= offset) {
						panelY = offset;
						return;
					}
				}
			}

			if (!PokerCanvas.isDeadlinePassed()) {
				return;
			}

			// Step 0: the seat after the dealer posts minBet, and placeBet's return, the amount
			// taken, goes to the pot. The 800 ms deadline set after it replaces the 2500 ms one,
			// so step 1 follows after 800 ms.
			if (stepIndex == 0) {
				if (isStopped()) {
					showBanner(PokerCanvas.strings[19]);
					PokerCanvas.setDeadline(2500);
					int won = seats[activeSeat].placeBet(minBet);

					if (won > 0) {
						engine.playSound(4);
					}

					if (seats[activeSeat].chips.amount < 1) {
						bustCount++;
					}

					roundWinnings += won;
					bankroll.setAmount(bankroll.amount + won);
					startCursor(activeSeat);
					PokerCanvas.setDeadline(800);
					stepIndex++;
				}
			} else if (stepIndex == 1) {
				focusSeat(nextActiveSeat(activeSeat));
				stepIndex++;
			} else if (stepIndex == 2) {
				// Step 2: the next seat posts maxBet, which also becomes the amount to match and
				// the raise step.
				if (isStopped()) {
					activeSeat = nextActiveSeat(activeSeat);
					showBanner(PokerCanvas.strings[20]);
					int won = seats[activeSeat].placeBet(maxBet);

					if (won > 0) {
						engine.playSound(4);
					}

					if (seats[activeSeat].chips.amount < 1) {
						bustCount++;
					}

					roundWinnings += won;
					bankroll.setAmount(bankroll.amount + won);
					roundBet = maxBet;
					betStep = maxBet;
					PokerCanvas.setDeadline(2500);
					stepIndex = stepIndex + 1;
				}
			} else if (stepIndex == 3) {
				// Step 3: once the banner clears, action starts at the next seat still in the
				// round with chips, which also becomes lastSeat; if there is none, it stays on the
				// seat that posted maxBet.
				if (!bannerActive) {
					activeSeat = nextSeatWithChips(activeSeat, activeSeat);
					focusSeat(activeSeat);
					lastSeat = activeSeat;
					stepIndex++;
				}
			} else if (panelY == PokerCanvas.screenHeight - 35) {
                setState(0);
				evaluateHands(false);
			}
		}

		// After the new-blinds banner, continues beginRound without running startRound again,
		// since it already ran.
		if (track == 11) {
			if (PokerCanvas.isDeadlinePassed()) {
                beginRound(false, true);
			}

			return;
		}

		// Bet amount entry: right adds one step, star adds four, hash goes all-in and left takes
		// one off, each passed through clampCursor.
		if (track == 10) {
			if (PokerCanvas.keyRight || PokerCanvas.hashPressed || PokerCanvas.starPressed) {
				if (PokerCanvas.keyRight) {
					betCursor += betStep;
				} else if (PokerCanvas.starPressed) {
					betCursor += betStep * 4;
				} else if (PokerCanvas.hashPressed) {
					betCursor = seats[0].chips.amount;
				}

				betCursor = clampCursor(betCursor);
			} else if (PokerCanvas.keyLeft) {
				betCursor -= betStep;
				betCursor = clampCursor(betCursor);
			} else if (isTimerEnabled()) {
				if (turnDeadline < System.currentTimeMillis()) {
					state = 0;
				}
			}
		} else if (track == 0) {
			// Betting. Computer seats wait for their think deadline, while the human's turn skips
			// it; every turn waits for the camera to rest.
			if (!PokerCanvas.isDeadlinePassed() && activeSeat != 0) {
				return;
			}

			if (!isStopped()) {
				return;
			}

			if (stepIndex == 0) {
			    if (activeSeat == 0) {
                    // While the human waits, idleStep alternates 1 and 2 every 1.5 s once
                    // idleDeadline passes, which drives the idle hint.
                    if (idleArmed && idleDeadline < System.currentTimeMillis()) {
                        idleStep = idleStep + 1;

                        if (idleStep > 2) {
                            idleStep = 1;
                        }

                        idleDeadline = System.currentTimeMillis() + 1500L;
                    }

                    boolean next = false;

                    // A pending start offer acts for the human with choices[2].
                    if (startOffered) {
                        startOffered = false;
                        seats[0].choice = Player.choices[2];
                        next = true;
                    } else if (!PokerCanvas.keyFire && !PokerCanvas.softKeyPending) {
                        // Left and right move through menuLines, stopping at 0, at the last entry,
                        // and before a null entry.
                        if (PokerCanvas.keyLeft) {
                            menuIndex -= 1;

                            if (menuIndex < 0) {
                                menuIndex = 0;
                            }
                        } else if (PokerCanvas.keyRight) {
                            menuIndex += 1;

                            if (menuIndex == menuLines.length) {
                                menuIndex -= 1;
                            }

                            if (menuLines[menuIndex] == null) {
                                menuIndex -= 1;
                            }
                        }
                    } else {
                        // A choice of 6 does nothing; 0 and 4 open the amount entry of state 10,
                        // and any other choice is taken at once.
                        byte choice = Player.choices[menuIndex];

                        if (choice != 6) {
                            // bet and raise choices open the amount selector
                            if (choice == 0 || choice == 4) {
                                setState(10);
                                return;
                            }

                            seats[0].choice = choice;

                            next = true;
                        }
                    }

                    // With no choice made, the turn waits unless the timer is on and expired; then
                    // it takes choices[1] when that equals 1, and choices[0] otherwise.
                    if (!next) {
						if (!isTimerEnabled() || turnDeadline >= System.currentTimeMillis()) {
							return;
						}

						int bot = 0;

						if (Player.choices[1] == 1) {
							bot = 1;
						}

						seats[0].choice = Player.choices[bot];
					}

					// Marks the human as having acted, so updateHints uses the longer 12 s idle
					// delay next time.
					idleArmed = false;
			    }

				seats[activeSeat].playTurn(activeSeat);

				// A single remaining player ends the hand at once.
				if (playersLeft == 1) {
                    setState(8);
                    return;
                }

				// Moves to the next seat still in the round with chips, stopping at lastSeat;
				// reaching lastSeat closes the betting round.
				activeSeat = nextSeatWithChips(activeSeat, lastSeat);

				if (activeSeat == 0) {
					turnDeadline = System.currentTimeMillis() + 5000L;
				}

				// On a closed round, one player left goes to settling; gameStage 3 waits 1500 ms
				// and then reveals hands through step 1 and state 7; earlier stages deal more
				// board cards in state 5.
				if (activeSeat == lastSeat) {
					if (playersLeft == 1) {
                        setState(8);
					} else if (gameStage == 3) {
						PokerCanvas.setDeadline(1300 + 200);
						++stepIndex;
						return;
					} else {
                        setState(5);
					}
				} else {
					// A deadline just past clears the seat's old message, so its chips show during
					// its turn.
					seatMessageDeadline[activeSeat] = System.currentTimeMillis() - 1L;
					seats[activeSeat].beginTurn();

					if (activeSeat == 0) {
						updateHints();
					}

					// Think time for the next turn by difficulty: 2000, 1400 or 800 ms;
					// engine.state 5 also uses 1400 unless difficulty is 0.
					if (PokerCanvas.difficulty == 0) {
						PokerCanvas.setDeadline(2000);
					} else if ((PokerCanvas.difficulty == 1) || (engine.state == 5)) {
						PokerCanvas.setDeadline(1400);
					} else if (PokerCanvas.difficulty == 2) {
						PokerCanvas.setDeadline(800);
					}

					focusSeat(activeSeat);
				}
			} else if (stepIndex == 1) {
				if (PokerCanvas.isDeadlinePassed()) {
                    setState(7);
				}
			}
		}

		// Reveals hands one seat at a time, starting after the dealer. A seat shows its cards when
		// it is the human, when focusHand does not beat it (compare returns 1 for the better hand,
		// as state 8 uses it), when it is wild, or when it is loose and matches focusHand's kind
		// above 1. Otherwise it mucks through applyOutcome type 5, which does not use the amount.
		if (track == 7) {
			if (stepIndex == 0) {
				PokerCanvas.setDeadline(1000);
				++stepIndex;
			}

			if (stepIndex == 1) {
				if (PokerCanvas.isDeadlinePassed()) {
					Player player = seats[activeSeat];

					PokerCanvas.setDeadline(2000);
					boolean win = false;

					if (activeSeat == 0 || focusHand.compare(player.hand) != 1 || player.wild
							|| player.loose && player.hand.kind == focusHand.kind && focusHand.kind > 1) {
						win = true;
					}

					if (win) {
						engine.playSound(1);
						for (int i = 0; i != cardsPerHand; ++i) {
							player.hand.card(i).faceUp = true;
						}
					} else {
						applyOutcome(5, 666);
					}

					if (win) {
						if (activeSeat == 0) {
							showBannerLines(PokerCanvas.strings[127] + " - " + PokerCanvas.strings[69 + player.hand.kind], player.hand.description);
						} else {
							showBannerLines(player.name + " - " + PokerCanvas.strings[69 + player.hand.kind], player.hand.description);
						}
					} else {
						showBanner(player.name + " - " + PokerCanvas.strings[94]);
					}

					++stepIndex;
				}
			}

			// After 2 s, moves to the next seat with cards. The scan ends at firstSeat, and if
			// firstSeat has folded the reveal finishes instead of showing it.
			if (stepIndex == 2 && PokerCanvas.isDeadlinePassed()) {
				if (activeSeat == firstSeat) {
					stepIndex = 3;
                    PokerCanvas.setDeadline(500);
				} else {
					stepIndex = 0;
					activeSeat = nextSeatWithHand(activeSeat, firstSeat);

					if (activeSeat == firstSeat && !seats[activeSeat].inRound) {
						stepIndex = 3;
                        PokerCanvas.setDeadline(500);
					} else {
						focusSeat(activeSeat);
					}
				}
			}

			if (stepIndex == 3) {
				if (PokerCanvas.isDeadlinePassed()) {
                    setState(8);
				}
			}
		}

		// Deals board cards, waiting for the deadline and for the camera to stop moving. At
		// gameStage 1, the first board deal, cardsToDeal cards come 350 ms apart; later stages
		// deal one card. The last card is followed by a 1200 ms pause.
		if (track == 5) {
			if (!PokerCanvas.isDeadlinePassed()) {
				return;
			}

			if (isMoving()) {
				return;
			}

			if (stepIndex == 0) {
				if (PokerCanvas.isDeadlinePassed()) {
					if (gameStage == 1) {
						PokerCanvas.setDeadline(250);
						++stepIndex;
					} else {
						engine.playSound(1);
						Card card = cardDeck.draw();
						card.faceUp = true;
						board.setCard(dealtCount, card);
						++dealtCount;
						PokerCanvas.setDeadline(350 + 850);
						stepIndex = 2;
					}
				}
			}

			if (stepIndex == 1) {
				if (PokerCanvas.isDeadlinePassed()) {
					engine.playSound(1);
					Card card = cardDeck.draw();
					card.faceUp = true;
					board.setCard(dealtCount, card);
					++dealtCount;

					if (dealtCount == cardsToDeal) {
						PokerCanvas.setDeadline(350 + 850);
						++stepIndex;
					} else {
						PokerCanvas.setDeadline(350);
					}
				}
			}

			// Forces a repaint, so the new card shows before the hands are evaluated with deal
			// set.
			if (stepIndex == 2) {
				if (!fastMode) {
					engine.flushRepaint();
				}

				evaluateHands(true);

				++stepIndex;
			}

			// If fewer than two seats in the round still have chips, no betting can happen: the
			// game deals on, or at stage 3 reveals hands; otherwise a betting round starts.
			if (stepIndex == 3) {
				if (PokerCanvas.isDeadlinePassed()) {
					int active = playersLeft - bustCount;

					if (active < 2) {
						if (gameStage == 3) {
                            setState(7);
						} else {
                            setState(5);
						}
					} else {
                        setState(0);
					}
				}
			}
		}

		// This block tests state, not track, so the direct hand-off from state 16 can run step 2
		// in the same frame.
		if (state == 8) {
			if (stepIndex == 0 && PokerCanvas.isDeadlinePassed()) {
				// Takes every winner's share out of the pot at once; the remainder of the integer
				// division stays in the pot, so a 101 pot split two ways pays 50 each and leaves
				// 1.
				bankroll.amount -= potShare * winnerSeats.length;
				bankroll.commit();
				System.gc();
				stepIndex++;
				PokerCanvas.setDeadline(1000);
				return;
			}

			if (stepIndex == 1) {
				if (PokerCanvas.isDeadlinePassed()) {
					boolean isPlayerWinner = false;

					for (int i = 0; i != winnerSeats.length; ++i) {
						if (winnerSeats[i] == 0) {
							isPlayerWinner = true;
						}

						seats[winnerSeats[i]].chips.amount += potShare;
						seats[winnerSeats[i]].chips.commit();
					}

					PokerCanvas.setDeadline(1000);
					stepIndex++;

					if (PokerCanvas.soundOn) {
						engine.flushRepaint();
					}

					// No sound plays here when the human is among the winners; a sole human win
					// already played one in setState(8).
					if (!isPlayerWinner) {
						engine.playSound(4);
					}

					return;
				}
			} else if (stepIndex == 2) {
				if (PokerCanvas.isDeadlinePassed()) {
					// Adds this hand's time to the session total, which the game-over time text
					// below uses.
					roundPlayMillis += System.currentTimeMillis() - roundStartMillis;
					totalPlayMillis += roundPlayMillis;

					removeBustedSeats();

					if (PokerCanvas.gameMode == 1 && seats[0].chips.amount > bestScore) {
						bestScore = seats[0].chips.amount;
					}

					// Game over when one seat remains or the human has busted. The play time is
					// split into hours and minutes, so 125 minutes gives 2 and 5. A busted human
					// places one behind the seats left, at activeSeatCount + 1.
					if (activeSeatCount == 1 || !seats[0].seated) {
						int hours = 0;
						int minutes = (int) (totalPlayMillis / 60000L);

						if (minutes < 0) {
							minutes = 0;
						}

						while (minutes > 59) {
							hours += 1;
							minutes -= 60;
						}

						timeText = minutes + PokerCanvas.strings[88];

						if (hours > 0) {
							timeText = hours + PokerCanvas.strings[87] + " " + timeText;
						}

						timeText = PokerCanvas.strings[89] + " : " + timeText;

						if (!seats[0].seated) {
							winnerSeat = -1;
							activeSeat = 0;
							place = activeSeatCount + 1;
						} else {
							place = 1;
						}

                        setState(2);
                        return;
					}

					// With an emptied seat, state 13 announces it before the next round;
					// engine.state 5 skips this.
					if (engine.state != 5 && pendingSeat != -1) {
                        setState(13);
						return;
					}

					beginRound(false, false);

					if (engine.state != 5) {
						PokerCanvas.saveGame();
					}
				}
			}
		}
	}

	/**
	 * Applies a seat's action to the hand. Types 0 and 4 add the amount to roundBet and the pot
	 * and make the seat lastSeat, so the others must answer; type 4 also counts a raise. Type 1
	 * only shows a message. Types 2 and 5 take the seat out of the hand and turn its cards down.
	 * Type 3 adds to the pot without changing roundBet or lastSeat. Messages show for 2.5 s.
	 */
	public static void applyOutcome(int type, int amount) {
		seats[activeSeat].outcome = type;
		seatMessageDeadline[activeSeat] = System.currentTimeMillis() + 2500L;

		if (type == 0) {
			engine.playSound(4);
			seatMessages[activeSeat] = PokerCanvas.strings[64] + " " + formatMoney(amount);

			// If the amount makes the message wider than 48 px, only the label is shown.
			if (PokerCanvas.textRenderer.stringWidth(seatMessages[activeSeat]) > 48) {
				seatMessages[activeSeat] = PokerCanvas.strings[64];
			}

			lastSeat = activeSeat;
			roundBet += amount;
			roundWinnings += amount;
			bankroll.setAmount(bankroll.amount + amount);
		} else if (type == 1) {
			engine.playSound(0);
			seatMessages[activeSeat] = PokerCanvas.strings[65];
		} else if (type == 5) {
			engine.playSound(2);
			playersLeft = playersLeft - 1;
			seatMessages[activeSeat] = PokerCanvas.strings[94];

			for (int i = 0; i != cardsPerHand; ++i) {
				seats[activeSeat].hand.card(i).faceUp = false;
			}

			seats[activeSeat].inRound = false;
		} else if (type == 2) {
			engine.playSound(2);
			playersLeft = playersLeft - 1;

			if (activeSeat != 0) {
				seatMessages[activeSeat] = PokerCanvas.strings[66];
			} else {
				// The human gets no fold message; a deadline of 0 shows the chips at once.
				seatMessageDeadline[activeSeat] = 0L;
			}

			for (int i = 0; i != cardsPerHand; ++i) {
				seats[activeSeat].hand.card(i).faceUp = false;
			}

			seats[activeSeat].inRound = false;
		} else if (type == 3) {
			engine.playSound(4);
			seatMessages[activeSeat] = PokerCanvas.strings[67];
			roundWinnings += amount;
			bankroll.setAmount(bankroll.amount + amount);
		} else if (type == 4) {
			engine.playSound(4);
			seatMessages[activeSeat] = PokerCanvas.strings[68] + " " + formatMoney(amount);

			if (PokerCanvas.textRenderer.stringWidth(seatMessages[activeSeat]) > 48) {
				seatMessages[activeSeat] = PokerCanvas.strings[68];
			}

			lastSeat = activeSeat;
			roundBet += amount;
			roundWinnings += amount;
			bankroll.setAmount(bankroll.amount + amount);
			raiseCount++;
		}

		// A seat left with no chips counts as busted for this hand and, unless it mucked, shows
		// strings[95] in place of its message.
		if (seats[activeSeat].chips.amount < 1) {
			bustCount++;
		}

		if (type != 5) {
			if (seats[activeSeat].chips.amount == 0) {
				seatMessages[activeSeat] = PokerCanvas.strings[95];
			}
		}
	}

	/**
	 * World x of each seat: the human at a quarter of the screen width, seat 1 and the last seat
	 * 20 px inside the table ends, and middle seats 42 px apart starting at 56. At ten seats with
	 * worldWidth 364, seat 2 is at 56, seat 8 at 308 and seat 9 at 344.
	 */
	public static int seatX(int seat) {
		if (seat == 0) {
			return PokerCanvas.screenWidth >> 2;
		} else if (seat == 1) {
			return 20;
		} else if (seat == seatCount - 1) {
			return worldWidth - 20;
		} else {
			return 56 + (seat - 2) * 42;
		}
	}

	/**
	 * End seats sit lower (51) than middle seats (39); the human uses seatTopY.
	 */
	public static int seatY(int seat) {
		if (seat == 0) {
			return seatTopY;
		} else if (seat == 1 || seat == seatCount - 1) {
			return 51;
		} else {
			return 39;
		}
	}

	/* ==== SEAT / TURN NAVIGATION ===================================================== */

	private static int nextActiveSeat(int seat) {
		// Steps forward around the table, wrapping to 0, to the next seated seat; the start seat
		// comes back only after a full lap. At least one seat must be seated for the loop to end.
		do {
			seat++;

			if (seat == seatCount) {
				seat = 0;
			}
		} while (!seats[seat].seated);

		return seat;
	}

	/**
	 * Like nextActiveSeat but looks for a seat still in the hand, and returns last as soon as it
	 * is reached even if that seat has folded; callers test inRound where that matters. A last of
	 * -1 never stops the scan early.
	 */
	public static int nextSeatWithHand(int seat, int last) {
		do {
			seat++;

			if (seat == seatCount) {
				seat = 0;
			}

			if (seat == last) {
				return seat;
			}
		} while (!seats[seat].inRound);

		return seat;
	}

	/**
	 * Like nextSeatWithHand, but also needs chips above 0, so all-in seats are passed over in
	 * betting.
	 */
	private static int nextSeatWithChips(int seat, int last) {
		do {
			seat++;

			if (seat == seatCount) {
				seat = 0;
			}

			if (seat == last) {
				return seat;
			}
		} while (!seats[seat].inRound || seats[seat].chips.amount <= 0);

		return seat;
	}

	/**
	 * Prepares the human's turn menu. The idle hint waits 5 s, or 12 s after a turn in which the
	 * human acted, which also restarts the hint cycle. Entry 1, the default, shows the amount to
	 * match, or strings[95] once that reaches the stack. Entry 2 opens amount entry when
	 * choices[2] is 0 or 4 and is removed otherwise. Both callers run only on the human's turn, so
	 * activeSeat is seat 0.
	 */
	private void updateHints() {
		if (idleArmed) {
			idleDeadline = System.currentTimeMillis() + 5000L;
		} else {
			idleDeadline = System.currentTimeMillis() + 12000L;
			idleStep = 0;
			idleArmed = true;
		}

		String separator = " $";
		menuIndex = 1;
		menuLines[0] = PokerCanvas.strings[66];

		if (Player.choices[1] == 1) {
			menuLines[1] = PokerCanvas.strings[65];
		} else {
			int amount = roundBet - seats[activeSeat].committed;

			if (amount >= seats[0].chips.amount) {
				menuLines[1] = PokerCanvas.strings[95];
			} else {
				menuLines[1] = PokerCanvas.strings[67] + separator + formatAmountNoSign(amount);
			}
		}

		if (Player.choices[2] == 0) {
			menuLines[2] = PokerCanvas.strings[64] + "...";
		} else if (Player.choices[2] == 4) {
			menuLines[2] = PokerCanvas.strings[68] + "...";
		} else {
			if (Player.choices[1] == 3) {
				menuIndex = 1;
			} else {
				menuIndex = 0;
			}

			menuLines[2] = null;
		}
	}

	/**
	 * Adds thousands commas from 9999 up: 12345 gets one insert at 2 for $12,345, and 1234567 gets
	 * inserts at 4 and 1 for $1,234,567. 9999 itself becomes $9,999, while 9998 stays $9998.
	 */
	public static String formatMoney(int amount) {
		if (amount < 9999) {
			return '$' + Integer.toString(amount);
		}

		StringBuffer buffer = new StringBuffer(amount + "");
		int limit = buffer.length() - 1;

		for (int i = limit - 2; i > 0; i -= 3) {
			buffer.insert(i, ',');
		}

		return '$' + buffer.toString();
	}

	/**
	 * formatAmount always starts with '$', which is dropped here.
	 */
	private static String formatAmountNoSign(int amount) {
		String value = formatAmount(amount);

		return value.substring(1, value.length());
	}

	/**
	 * Amounts below 1000 and exactly 1,000,000 have short forms; all others go through
	 * formatMoney, so 1000 to 9998 still print without commas.
	 */
	private static String formatAmount(int amount) {
		if (amount < 1000) {
			return '$' + Integer.toString(amount);
		}

		if (amount == 1000000) {
			return "$1m";
		}

		return formatMoney(amount);
	}

	/**
	 * Builds the table and, for a new game, saves it.
	 */
	public final void startGame(boolean resume) {
		setupTable(resume, true);
	}

	/**
	 * Builds or rebuilds the table. For a new game it creates seats, picks opponents and sets
	 * chips and bets; on resume it uses seats and characterTaken as loadState left them and only
	 * restores the world sizes. Tournament mode needs seats[0] to exist already, since the human
	 * is taken from it.
	 */
	public final void setupTable(boolean resume, boolean autoStart) {
		// A target of 0 clamps to halfWidth, which puts the view at the left table end.
		scrollToSeat(0);
		infoMode = 0;

		if (!resume) {
			characterTaken = new boolean[characterCount];

			for (int i = 0; i != characterCount; ++i) {
				characterTaken[i] = false;
			}
		}

		showInfo = false;
		victoryShown = false;
		PokerCanvas.gameOverFlag = false;

		if (PokerCanvas.gameMode == 0) {
            Player human = seats[0];
            human.seated = true;
            levelIndex = PokerCanvas.tournamentLevel;

            if (levelIndex >= PokerCanvas.backgroundFrames.length) {
                levelIndex = PokerCanvas.backgroundFrames.length - 1;
            }

            if (!resume) {
                PokerCanvas.tournamentRound = 0;
                PokerCanvas.refreshFlag = false;

                // Level 5 plays at six seats, all other levels at ten.
                if (PokerCanvas.tournamentLevel == 5) {
                    maxSeats = 6;
                    seatCount = 6;
                    worldWidth = 196;
                    worldLimit = 184;
                } else {
                    maxSeats = 10;
                    seatCount = 10;
                    worldWidth = 364;
                    worldLimit = 352;
                }

                seats = new Player[seatCount];
                seats[0] = human;
                seats[0].potsWon = 0;
                byte[] seatCharacters = new byte[seatCount - 1];
                byte[] groupCounts;

                // All opponents come from one character group: levels 0–1 from group 0, 2–3 from
                // group 1, and 4 up from group 2.
                if (PokerCanvas.tournamentLevel == 0) {
                    groupCounts = new byte[]{(byte) (seatCount - 1), 0, 0};
                } else if (PokerCanvas.tournamentLevel == 1) {
                    groupCounts = new byte[]{(byte) (seatCount - 1), 0, 0};
                } else if (PokerCanvas.tournamentLevel == 2) {
                    groupCounts = new byte[]{0, (byte) (seatCount - 1), 0};
                } else if (PokerCanvas.tournamentLevel == 3) {
                    groupCounts = new byte[]{0, (byte) (seatCount - 1), 0};
                } else {
                    groupCounts = new byte[]{0, 0, (byte) (seatCount - 1)};
                }

                // each level has one fixed opponent; one who sits at a table end takes the first slot, others sit mid-table
                byte levelOpponent = levelOpponents[PokerCanvas.tournamentLevel];
                // seatCharacters[k] sits at seat k + 1: slot 0 is seat 1 at the left end, slot
                // seatCount - 2 is the last seat at the right end, and the middle slot seatCount
                // >> 1 is seat 6 at ten seats or seat 4 at six.
                int opponentGroup = characterGroup(levelOpponent);
                int opponentSlot;

                if (sitsAtTableEnd(levelOpponent)) {
                    seatCharacters[0] = levelOpponent;
                    opponentSlot = 0;
                    characterTaken[levelOpponent] = true;
                } else {
                    opponentSlot = seatCount >> 1;
                    seatCharacters[opponentSlot] = levelOpponent;
                    characterTaken[levelOpponent] = true;
                    // A mid-table opponent leaves the left end to a random end-seat character from
                    // its own group, whose place is counted off here; the opponent's own place is
                    // counted off just below.
                    seatCharacters[0] = pickCharacter(opponentGroup, true);
                    groupCounts[opponentGroup]--;
                }

                groupCounts[opponentGroup]--;

                int endGroup;

                // The right-end character comes from a random group that still has places.
                do {
                    endGroup = PokerCanvas.randomInt(groupCounts.length);
                } while (groupCounts[endGroup] < 1);

                seatCharacters[seatCount - 2] = pickCharacter(endGroup, true);
                groupCounts[endGroup]--;
                int slot = 1;
                int group = 0;

                // Fills the remaining slots in order, group 0 first, stepping over the opponent's
                // slot.
                while (true) {
                    if (groupCounts[group] > 0) {
                        if (slot == opponentSlot) {
                            slot++;
                        }

                        seatCharacters[slot] = pickCharacter(group, false);
                        groupCounts[group]--;
                        slot++;
                        continue;
                    }

                    group++;

                    if (group < 3) {
                        continue;
                    }

                    break;
                }

                // Everyone starts with 100 times the level's min bet, and prizeMoney is the sum:
                // level 2 gives 1000 each, so 10000 at ten seats.
                int startingChips = betTable[PokerCanvas.tournamentLevel][0] * 100;
                prizeMoney = 0;

                Player seat;

                for (int seatIndex = 0; seatIndex != seatCount; seatIndex++) {
                    if (seatIndex > 0) {
                        seats[seatIndex] = new Player(seatCharacters[seatIndex - 1], 1, seatX(seatIndex), seatY(seatIndex));
                    }

                    seat = seats[seatIndex];
                    seat.potsWon = 0;
                    seat.chips.amount = startingChips;
                    prizeMoney += startingChips;
                    seat.chips.commit();
                }
            } else {
                // With both at -1, the next state 14 has no previous level to describe and skips
                // its first panel.
                bannerIndexA = -1;
                bannerIndexB = -1;

                if (seatCount == 10) {
                    worldWidth = 364;
                    worldLimit = 352;
                } else {
                    worldWidth = 196;
                    worldLimit = 184;
                }
            }
        } else {
            // Other modes always play at six seats.
            worldWidth = 196;
            worldLimit = 184;

            if (!resume) {
                // A random background from randomInt(highestLevel + 1), clamped to the images
                // available.
                levelIndex = PokerCanvas.randomInt(PokerCanvas.highestLevel + 1);

                if (levelIndex >= PokerCanvas.backgroundFrames.length) {
                    levelIndex = PokerCanvas.backgroundFrames.length - 1;
                }

                maxSeats = 6;
                seatCount = 6;
                bestScore = 0;
                seats = new Player[seatCount];
                byte[] groupCounts;

                // The five opponents split 1/2/2 or 2/2/1 across the groups, at even odds; the
                // left-end character may come from any group and uses up one of its group's
                // places.
                if (PokerCanvas.randomInt(100) < 50) {
                    groupCounts = new byte[]{1, 2, 2};
                } else {
                    groupCounts = new byte[]{2, 2, 1};
                }

                byte[] seatCharacters = new byte[seatCount - 1];

                seatCharacters[0] = pickCharacter(-1, true);
                groupCounts[characterGroup(seatCharacters[0])]--;

                int endGroup;

                do {
                    endGroup = PokerCanvas.randomInt(groupCounts.length);
                } while (groupCounts[endGroup] < 1);

                seatCharacters[seatCount - 2] = pickCharacter(endGroup, true);
                groupCounts[endGroup]--;
                int slot = 1;
                int group = 0;

                while (true) {
                    if (groupCounts[group] > 0) {
                        seatCharacters[slot] = pickCharacter(group, false);
                        groupCounts[group]--;
                        slot++;
                        continue;
                    }

                    group++;

                    if (group < 3) {
                        continue;
                    }

                    break;
                }

                seats[0] = new Player(PokerCanvas.playerName, 0, 0, seatX(0), seatY(0));
                seats[0].potsWon = 0;

                Player seat;

                for (int seatIndex = 0; seatIndex != seatCount; seatIndex++) {
                    PokerCanvas.debugLabel = PokerCanvas.debugLabel + String.valueOf(seatIndex);

                    if (seatIndex > 0) {
                        int startingX = seatX(seatIndex);
                        int posY = seatY(seatIndex);
                        seats[seatIndex] = new Player(seatCharacters[seatIndex - 1], 1, startingX, posY);
                    }

                    seat = seats[seatIndex];
                    seat.potsWon = 0;
                    // Outside tournaments every seat starts with 1000 chips.
                    seat.chips.amount = 1000;
                    seat.chips.commit();
                }

                PokerCanvas.debugLabel = "RIECCOMI QUA1234";
			}
		}

		PokerCanvas.debugLabel = "RIECCOMI QUA!!!!asdasda";

		if (variant == 0) {
			// A board of shoeSize - cardsPerHand slots, which is five for variant 0.
			board = new Hand(shoeSize - cardsPerHand);
		}

		// Taken from seats, so a resumed game uses the size loadState restored.
		seatCount = seats.length;
		seatMessages = new String[seatCount];
		seatMessageDeadline = new long[seatCount];

		if (!resume) {
			activeSeatCount = seatCount;
			roundsPlayed = 0;
			totalPlayMillis = 0L;
			firstSeat = 0;
			bankroll = new Bankroll();

			// Fresh games take the bet sizes from betTable for the level or from defaultBets;
			// resumed games keep the loaded ones.
			if (PokerCanvas.gameMode == 0) {
				minBet = betTable[PokerCanvas.tournamentLevel][0];
				maxBet = betTable[PokerCanvas.tournamentLevel][1];
			} else {
				minBet = defaultBets[0];
				maxBet = defaultBets[1];
			}
		}

		stageSum = new short[6];
		stageCount = new short[6];
		stageAverage = new int[6];

		for (int i = 0; i != 4; ++i) {
			stageSum[i] = 0;
			stageCount[i] = 0;
			stageAverage[i] = 0;
		}

		startOffered = false;

		if (!resume) {
			if (autoStart) {
				if (engine.state != 5) {
					PokerCanvas.saveGame();
				}
			}
		}
	}

	/**
	 * Each of these three options applies only outside tournament mode and when engine.state is
	 * not 5.
	 */
	private static boolean isAutoDealing() {
		return autoDealEnabled && PokerCanvas.gameMode != 0 && engine.state != 5;
	}

	public static boolean isLimited() {
		return limitEnabled && PokerCanvas.gameMode != 0 && engine.state != 5;
	}

	private static boolean isTimerEnabled() {
		return timerEnabled && PokerCanvas.gameMode != 0 && engine.state != 5;
	}

	/**
	 * A character whose appearance has a cardValueTable entry of 18 or more is an end-seat
	 * character.
	 */
	private static boolean sitsAtTableEnd(int character) {
		if (cardValueTable[characterAppearances[character]] < 18) {
			return false;
		}

		return true;
	}

	/**
	 * Draws random character indexes until one is free, has a value in the range for the seat type
	 * ([18, 24) for end seats, [0, 18) otherwise) and is in the given group, where -1 allows any
	 * group; the pick is then marked taken. Such a character must exist, or the loop does not end.
	 */
	private static byte pickCharacter(int group, boolean endSeat) {
		int min = 0;
		int max = 18;

		if (endSeat) {
			min = 18;
			max = 24;
		}

		int index;
		byte appearance;
		do {
			index = PokerCanvas.randomInt(characterCount);
			appearance = characterAppearances[index];
		} while (characterTaken[index] || cardValueTable[appearance] >= max || cardValueTable[appearance] < min || (group != -1 && characterGroup(index) != group));

		characterTaken[index] = true;

		return (byte) index;
	}

	/**
	 * Groups are fixed ranges of character index: 0–11, 12–27, and 28 up.
	 */
	public static int characterGroup(int character) {
		if (character < 12) {
			return 0;
		} else if (character < 28) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Unseats every seated seat with no chips and records the first one as pendingSeat. Outside
	 * tournament mode an opponent's character is freed here; tournaments free it after announcing
	 * it in state 13.
	 */
	private static void removeBustedSeats() {
		pendingSeat = -1;

		for (int i = 0; i != seatCount; ++i) {
			if (seats[i].seated && seats[i].chips.amount == 0) {
				if (PokerCanvas.gameMode != 0 && i != 0) {
					characterTaken[seats[i].playerId] = false;
				}

				seats[i].seated = false;
				seats[i].inRound = false;
				activeSeatCount--;

				if (pendingSeat == -1) {
					pendingSeat = i;
				}
			}
		}
	}

	/**
	 * Starts the cursor toward a seat; for seat 0 it only records walkSeat, which the deal loop in
	 * updateState passes over.
	 */
	private static void startCursor(int seatIndex) {
		walkSeat = seatIndex;

		if (seatIndex == 0) {
			return;
		}

		cursorY = cardBaseY - 20;
		cursorX = worldWidth >> 1;
		cursorStartX = seats[walkSeat].posX;
		cursorTargetY = seats[walkSeat].posY;
		cursorFrame = PokerCanvas.spinnerFrames.length >> 1;
		stepCursor();
	}

	/**
	 * Moves the cursor 8 px up and shifts x by the remaining x gap divided by the remaining number
	 * of steps, so it reaches the seat's x as it reaches its y. For a 162 px gap with 48 px, six
	 * steps, left, x moves 162 * 8 / -48 = -27. Returns true on arrival; cursorStartX holds the
	 * target seat's x.
	 */
	private static boolean stepCursor() {
		if (cursorY != cursorTargetY) {
			cursorX += (cursorX - cursorStartX) * 8 / (cursorTargetY - cursorY);
			cursorY -= 8;
		}

		if (cursorY <= cursorTargetY) {
			cursorY = cursorTargetY;

			return true;
		}

		return false;
	}

	/**
	 * Top bar text by infoMode: 1 shows the human's hand kind and description while the panel is
	 * up and the human is in the hand, 2 the win chance, and 3 the pot odds as n : 1. The bar
	 * background is drawn even without text. Nothing is drawn while dealing, revealing or
	 * announcing seats.
	 */
	private static void drawInfoBar(Graphics gfx) {
		if (state == 7 || state == 1 || state == 12 || state == 13) {
			return;
		}

		if (showInfo) {
			return;
		}

		String text = null;

		if (infoMode == 1) {
			if ((panelY < panelRestY) && (seats[0].inRound)) {
				text = PokerCanvas.strings[69 + seats[0].hand.kind] + " - " + seats[0].hand.description;
			}
		} else if (infoMode == 2) {
			if (winChance > 0) {
				text = PokerCanvas.strings[129] + " - " + winChance + "%";
			}
		} else if (infoMode == 3) {
			if (seats[0].toCall > 0) {
				// Integer pot odds: a 300 pot with 40 to call shows 7 : 1.
				int odds = bankroll.amount / seats[0].toCall;

				text = PokerCanvas.strings[128] + " - " + odds + " : 1";
			} else {
				text = PokerCanvas.strings[128] + " - 0 : 0";
			}
		}

		if (text != null) {
			if (PokerCanvas.infoBarImage != null) {
				gfx.drawImage(PokerCanvas.infoBarImage, PokerCanvas.halfWidth, 0, 0x11);
				PokerCanvas.textRenderer.drawString(gfx, text, PokerCanvas.halfWidth, 3, 0x11);
			} else {
				drawHeader(gfx);
				PokerCanvas.textRenderer.drawString(gfx, text, PokerCanvas.halfWidth, 3, 0x11);
			}
		} else {
			if (PokerCanvas.infoBarImage == null) {
				drawHeader(gfx);
			} else {
				gfx.drawImage(PokerCanvas.infoBarImage, PokerCanvas.halfWidth, 0, 0x11);
			}
		}
	}

	/**
	 * Top bar used when no image is loaded: an 11 px fill with a 1 px line beneath it.
	 */
	private static void drawHeader(Graphics gfx) {
		gfx.setColor(0);
		gfx.fillRect(0, 0, PokerCanvas.screenWidth, 11);
		gfx.setColor(4234678);
		gfx.fillRect(0, 11, PokerCanvas.screenWidth, 1);
	}

    /**
     * Draws the sliding banner. With buttonImage, a start cap, ten iconImage tiles and panelImage
     * as the end cap are laid out from bannerX; right anchors (24, TOP|RIGHT) make each tile end
     * where the next begins, and tiles wholly off the left edge are skipped. Text appears only
     * once the banner rests at x 0: one line at y 7, or two at 3 and 10. Without images a
     * full-width strip is drawn, also only at rest.
     */
    private static void drawBanner(Graphics gfx) {
		if (PokerCanvas.tableImage != null || PokerCanvas.buttonImage != null) {
			if (PokerCanvas.buttonImage != null) {
                int prevWidth = PokerCanvas.buttonImage.getWidth();
                int cursorPos;

                if ((cursorPos = bannerX + prevWidth) > 0) {
                    gfx.drawImage(PokerCanvas.buttonImage, cursorPos, 0, 24);
                }

                int glyphWidth = PokerCanvas.iconImage.getWidth();

				cursorPos += glyphWidth;

				for (int i = 0; i != 10; ++i) {
					if (cursorPos > 0) {
						gfx.drawImage(PokerCanvas.iconImage, cursorPos, 0, 24);
					}

					cursorPos += glyphWidth;
				}

				gfx.drawImage(PokerCanvas.panelImage, cursorPos - glyphWidth, 0, 20);
			} else {
				gfx.drawImage(PokerCanvas.tableImage, bannerX, 0, 20);
			}

			if (bannerX == 0) {
				if (bannerBottom == null) {
					PokerCanvas.textRenderer.drawString(gfx, bannerTop, bannerX + 22, 7, 20);
				} else {
					PokerCanvas.textRenderer.drawString(gfx, bannerTop, bannerX + 22, 3, 20);
					PokerCanvas.textRenderer.drawString(gfx, bannerBottom, bannerX + 22, 10, 20);
				}
            }
		} else if (bannerX == 0) {
			gfx.setColor(4947153);
			gfx.fillRect(0, 1, PokerCanvas.screenWidth, 16);
			gfx.setColor(7397113);
			gfx.fillRect(0, 0, PokerCanvas.screenWidth, 1);
			gfx.fillRect(0, 17, PokerCanvas.screenWidth, 1);

			if (bannerBottom == null) {
                PokerCanvas.textRenderer.drawString(gfx, bannerTop, PokerCanvas.halfWidth, 7, 17);
			} else {
                PokerCanvas.textRenderer.drawString(gfx, bannerTop, PokerCanvas.halfWidth, 3, 17);
                PokerCanvas.textRenderer.drawString(gfx, bannerBottom, PokerCanvas.halfWidth, 10, 17);
			}
		}
	}

	private static void showBanner(String text) {
        showBannerLines(text, null);
	}

	/**
	 * A banner already showing just takes the new text and restarts its 2400 ms hold; otherwise a
	 * new banner starts sliding in from -bannerTravel at speed 15.
	 */
	private static void showBannerLines(String top, String bottom) {
		bannerTop = top;
		bannerBottom = bottom;

		if (bannerActive) {
			bannerDeadline = System.currentTimeMillis() + 2400L;
		} else {
			bannerActive = true;
			bannerX = -bannerTravel;
			bannerSpeed = 15;
		}
	}

	/**
	 * The banner speeds up by 5 per frame to 30 and stops at 0; with a bannerTravel of 120 it
	 * moves to -100, -75, -45, -15 and then 0. It is held for 2400 ms and then disappears without
	 * sliding out.
	 */
	private static void updateBanner() {
		if (!bannerActive) {
			return;
		}

		if (bannerX < 0) {
			if (bannerSpeed < 30) {
				bannerSpeed += 5;

				if (bannerSpeed > 30) {
					bannerSpeed = 30;
				}
			}

			bannerX += bannerSpeed;

			if (bannerX >= 0) {
				bannerX = 0;
				bannerDeadline = System.currentTimeMillis() + 2400L;
			}
		} else if (bannerDeadline < System.currentTimeMillis()) {
			bannerActive = false;
		}
	}

    public static void initStar(int index) {
		PokerCanvas.randomInt(100);
		int maxStars;

		// Respawns a star at a random x, above the top edge by randomInt(50) in state 15 or by
		// randomInt(28) otherwise, with one of three colors chosen by a roll below 33, below 67,
		// or higher.
		starX[index] = (short) PokerCanvas.randomInt(PokerCanvas.screenWidth);

		if (state == 15) {
			maxStars = 50;
		} else {
			maxStars = 28;
		}

		starY[index] = (short) -PokerCanvas.randomInt(maxStars);

		int roll;

		if ((roll = PokerCanvas.randomInt(100)) < 33) {
			starColor[index] = 16777215;
		} else if (roll < 67) {
			starColor[index] = 16776960;
		} else {
			starColor[index] = 16755366;
		}
	}

	/**
	 * Enters a state. Keys are cleared so a held key is not taken as input in the new state;
	 * previousState lets state 8 know whether it came from the reveal of state 7; stepIndex
	 * restarts. Each branch below does its state's one-time setup.
	 */
	public final void setState(int newState) {
		PokerCanvas.resetKeys();
		previousState = state;
		state = newState;
		stepIndex = 0;

		// Tournament game over: a first place adds the human's chips to totalWinnings and sets the
		// level's bonus markers, and reaching a new highest level is saved.
		if (state == 2) {
			if (PokerCanvas.gameMode == 0) {
				if (place == 1) {
					totalWinnings += seats[0].chips.amount;

					int i = -1;

					if (PokerCanvas.tournamentLevel == 1) {
						i = 0;
					} else if (PokerCanvas.tournamentLevel == 2) {
						bonusFlags[0] = 0;
						i = 1;
					} else if (PokerCanvas.tournamentLevel == 3) {
						i = 2;
					} else if (PokerCanvas.tournamentLevel == 4) {
						bonusFlags[1] = 0;
						i = 3;
					} else if (PokerCanvas.tournamentLevel == 5) {
						bonusFlags[2] = 0;
					}

					if (i != -1) {
						bonusFlags[3] = (byte) i;
					}
				}

				if (PokerCanvas.tournamentLevel > PokerCanvas.highestLevel) {
					PokerCanvas.highestLevel = PokerCanvas.tournamentLevel;
                    engine.saveSettings();
				}
			}
		} else if (state == 16) {
            turnIndex = 0;
            activeSeat = winnerSeats[turnIndex];
            focusSeat(activeSeat);
        } else if (state == 15) {
            // Victory: the human is drawn at the middle seat's position, the view jumps to the
            // left end, and 50 stars are seeded.
            victoryShown = true;

            seats[0].posX = seatX(seatCount >> 1);
            seats[0].posY = seatY(seatCount >> 1);

            scrollToSeat(0);
            PokerCanvas.setDeadline(1000);

            starX = new short[50];
            starY = new short[50];
            starColor = new int[50];

            for (int i = 0; i != 50; i++) {
				initStar(i);
            }

            engine.playSound(6);
        } else if (state == 14) {
			// Both card-back rows start one image width off-screen; bannerIndexA takes the level
			// just finished, and bannerIndexB the new one.
			scrollX = -scrollStep;
			scrollY = -scrollStep;
			introSpeed = 10;
			bobSpeed = 10;
			bannerIndexA = bannerIndexB;
			bannerIndexB = PokerCanvas.tournamentLevel;

			// Past the last level the victory screen starts at once, with bannerIndexB drawn from
			// randomInt(2).
			if (PokerCanvas.tournamentLevel > 5) {
				scrollY = PokerCanvas.screenWidth;
				bannerIndexB = PokerCanvas.randomInt(2);
				PokerCanvas.newGameFlag = false;
                setState(15);
				return;
			}

			PokerCanvas.setDeadline(1000);
			boolean showDescriptionPanel = true;

			// Game over shows only the message panel. Level 0 and a resumed table (bannerIndexA of
			// -1) have no previous level, so they skip the description panel by starting at step
			// 2.
			if (PokerCanvas.gameOverFlag) {
				messageIndex = 242;
				showDescriptionPanel = false;
			} else {
				messageIndex = 235 + PokerCanvas.tournamentLevel;

				if (PokerCanvas.tournamentLevel == 0) {
					showDescriptionPanel = false;
				}
			}

			if (showDescriptionPanel && bannerIndexA != -1) {
				String tweak = PokerCanvas.strings[147 + bannerIndexA];
				String combined = "> " + PokerCanvas.strings[155 + levelOpponents[bannerIndexA]] + "\\n " + "\\n" + tweak;

				descriptionPanel = new Dialog(combined, null, textWidth, textHeight, PokerCanvas.textRenderer);
			} else {
				bannerIndexA = -1;
				stepIndex = 2;
			}

			int idx = 141 + bannerIndexB;
			String extra = PokerCanvas.strings[idx];
			String combined = "> " + PokerCanvas.strings[155 + levelOpponents[bannerIndexB]] + "\\n " + "\\n" + extra;

			infoPanel = new Dialog(combined, null, textWidth, textHeight, PokerCanvas.textRenderer);

			// For a new game the table is built now, while the intro plays, with resume false.
			if (PokerCanvas.newGameFlag && !PokerCanvas.gameOverFlag) {
				startGame(!PokerCanvas.newGameFlag);
				PokerCanvas.newGameFlag = false;
			}

			titlePanel = new Dialog(PokerCanvas.strings[messageIndex], null, PokerCanvas.screenWidth - 8, PokerCanvas.screenHeight, PokerCanvas.textRenderer);

			// refreshFlag jumps straight to step 7, which waits for the key that starts the round.
			if (PokerCanvas.refreshFlag) {
				stepIndex = 7;
				PokerCanvas.refreshFlag = false;
			}
		} else if (state == 13) {
			// Pans to the empty seat and builds its announcement panel.
			setScrollTarget(seats[pendingSeat].posX);

			int idx = 195 + seats[pendingSeat].playerId;
			String name = PokerCanvas.strings[idx];

			messagePanel = new Dialog(name, null, PokerCanvas.screenWidth - 8, PokerCanvas.screenHeight, PokerCanvas.textRenderer);
            PokerCanvas.setDeadline(800);
        }

		// Picks the replacement character, an end-seat type for seat 1 or the last seat, pans to
		// that seat and announces it.
		if (state == 12) {
			boolean endSeat = false;

			if (pendingSeat == 1 || pendingSeat == seatCount - 1) {
				endSeat = true;
			}

			newCharacter = pickCharacter(-1, endSeat);
			setScrollTarget(seatX(pendingSeat));
			String top = PokerCanvas.strings[131];
			String bottom = PokerCanvas.strings[155 + newCharacter];

			showBannerLines(top, bottom);
            PokerCanvas.setDeadline(1500);
		}

        // Shows the new blind sizes for 4000 ms; the return skips all later setup.
        if (state == 11) {
			String top = PokerCanvas.strings[246];
			String bottom = '$' + Integer.toString(minBet) + ", $" + maxBet;

			showBannerLines(top, bottom);
            PokerCanvas.setDeadline(4000);
            return;
        }

        // Amount entry starts at the minimum raise.
        if (state == 10) {
			betCursor = roundBet - seats[0].committed + betStep;
			betCursor = clampCursor(betCursor);
		}

		// Deals two cards to every seated seat and starts the deal walk at the seat after the
		// dealer.
		if (state == 1) {
			menuIndex = 0;

			for (int i = 0; i != seatCount; ++i) {
				if (seats[i].seated) {
					seats[i].hand.add(cardDeck.draw());
					seats[i].hand.add(cardDeck.draw());
				}
			}

			tutorialStep = 0;
			walkSeat = activeSeat = nextActiveSeat(firstSeat);
			focusSeat(activeSeat);
		}

		if (state == 7) {
			PokerCanvas.setDeadline(1000);
			activeSeat = nextSeatWithHand(firstSeat, firstSeat);
			focusSeat(activeSeat);
			focusHand = seats[activeSeat].hand;

			// heads-up: return the uncalled part of the larger stake
			if (playersLeft == 2) {
				// Finds the largest stake, at the first seat holding it, and returns its excess
				// over the first smaller stake still in the hand: stakes of 300 and 200 return 100
				// to the 300 seat and take 100 from the pot.
				int amount = 0;
				int limit = -1;

				for (int i = 0; i != seatCount; ++i) {
					if (seats[i].inRound && seats[i].committed > amount) {
						amount = seats[i].committed;
						limit = i;
					}
				}

				for (int i = 0; i != seatCount; ++i) {
					if (seats[i].inRound && seats[i].committed < amount) {
						if (seats[limit].inRound && i != limit) {
							if (seats[limit].committed == amount) {
								int refund = amount - seats[i].committed;

								seats[limit].chips.amount += refund;
								seats[limit].chips.commit();
								bankroll.amount -= refund;
								bankroll.commit();
								break;
							}
						}
					}
				}
			}
		} else if (state == 0) {
			// A new betting round. After stage 0 the bets restart at 0 and action starts after the
			// dealer; at stage 0 the roundBet and activeSeat left by the blinds are kept.
			raiseCount = 0;

			if (PokerCanvas.difficulty == 0) {
				PokerCanvas.setDeadline(2000);
			} else if ((PokerCanvas.difficulty == 1) || (engine.state == 5)) {
				PokerCanvas.setDeadline(1400);
			} else if (PokerCanvas.difficulty == 2) {
				PokerCanvas.setDeadline(800);
			}

			if (gameStage != 0) {
				roundWinnings = 0;
				roundBet = 0;

				activeSeat = nextSeatWithChips(firstSeat, -1);
				lastSeat = activeSeat;
				betStep = maxBet;

				for (int i = 0; i != seatCount; ++i) {
					seats[i].committed = 0;
				}
			} else {
				betStep = maxBet;
			}

			seats[activeSeat].beginTurn();

			if (activeSeat == 0) {
				updateHints();
				turnDeadline = System.currentTimeMillis() + 5000L;
			}

			for (int i = 0; i != seatCount; ++i) {
				seats[i].choice = -1;
				seats[i].marker = 0;
			}

			focusSeat(activeSeat);
		} else if (state == 5) {
			// Adds the pot to this stage's statistics before gameStage moves on; entering stage 1
			// also counts flopsSeen for each seat in the hand.
			stageSum[gameStage] += bankroll.amount;
			stageCount[gameStage]++;
			stageAverage[gameStage] = (short) (stageSum[gameStage] / stageCount[gameStage]);
			PokerCanvas.setDeadline(500);
			++gameStage;

			if (gameStage == 1) {
				for (int i = 0; i != seatCount; ++i) {
					if (seats[i].inRound) {
						seats[i].flopsSeen++;
					}
				}
			}
		} else if (state == 8) {
			// Settling: counts showdowns for the seats still in, then finds the winners.
			for (int i = 0; i != seatCount; ++i) {
				if (seats[i].inRound) {
					seats[i].showdowns++;
				}
			}
			seats[0].finished = true;

			// collect the best hand and every hand tied with it
			activeSeat = nextSeatWithHand(firstSeat, -1);
			Hand bestHand = seats[activeSeat].hand;
			winnerSeats = new byte[1];

			winnerSeats[0] = (byte) activeSeat;

			// The scan starts at the first seat in the hand after the dealer and ends at
			// firstSeat, which comes back even when folded, so it is compared only if still in. A
			// better hand restarts the winner list, and an equal one is appended.
			if (playersLeft != 1) {
				do {
					activeSeat = nextSeatWithHand(activeSeat, firstSeat);

					if (activeSeat != firstSeat || seats[firstSeat].inRound) {
						int result = seats[activeSeat].hand.compare(bestHand);

						if (result == 1) {
							winnerSeats = new byte[1];
							winnerSeats[0] = (byte) activeSeat;
							bestHand = seats[activeSeat].hand;
						} else if (result == 0) {
							byte[] previous = winnerSeats;
							winnerSeats = new byte[winnerSeats.length + 1];

							for (int i = 0; i != previous.length; ++i) {
								winnerSeats[i] = previous[i];
							}

							winnerSeats[previous.length] = (byte) activeSeat;
						}
					}
				} while (activeSeat != firstSeat);
			}

			potShare = bankroll.amount / winnerSeats.length;

			if (winnerSeats.length == 1) {
				winnerSeat = winnerSeats[0];
				activeSeat = winnerSeat;
			} else {
				activeSeat = winnerSeats[0];
			}

			PokerCanvas.setDeadline(1000);

			boolean humanWinner = false;

			for (int i = 0; i != winnerSeats.length; ++i) {
				seats[winnerSeats[i]].potsWon++;

				if (previousState == 7) {
					seats[winnerSeats[i]].showdownsWon++;
				}

				if (winnerSeats[i] == 0) {
					humanWinner = true;
				}
			}

			roundsPlayed++;

			// A sole winner gets a banner, and a human win with at least one board stage records a
			// high score; ties go to state 16, which pays each winner in turn.
			if (winnerSeats.length == 1) {
				focusSeat(activeSeat);
				String txt = seats[activeSeat].name + " " + PokerCanvas.strings[126] + " " + formatMoney(potShare);

				showBanner(txt);

				if (humanWinner) {
					if (gameStage >= 1) {
						engine.addHighScore(0, seats[0].hand);
					}

					engine.playSound(5);
					return;
				}
			} else {
                setState(16);
			}
		}
	}

	/**
	 * Prepares a new hand and reports whether the blinds went up. The raise applies when
	 * roundsPlayed is a positive multiple of 7 and fewer than seven raises have happened: minBet
	 * doubles and maxBet becomes twice the new minBet, so 10/20 becomes 20/40. A fresh shuffled
	 * deck is made, and the dealer moves on unless resuming.
	 */
	private boolean startRound(boolean resume) {
		winChance = 0;
		boolean blindsRaised = false;
		int level;

		// tournament blinds double every seven hands
		if (PokerCanvas.gameMode == 0 && PokerCanvas.tournamentRound < 7 && (level = roundsPlayed / 7) > 0 && level * 7 == roundsPlayed) {
			minBet = minBet << 1;
			maxBet = minBet << 1;
			blindsRaised = true;
			PokerCanvas.tournamentRound++;
		}

		cardDeck = new Deck(true);
		cardDeck.shuffle();

		if (!resume) {
			firstSeat = nextActiveSeat(firstSeat);
		}

		activeSeat = nextActiveSeat(firstSeat);

		// The pot is not emptied between hands; roundWinnings starts from what it carries over.
		bankroll.commit();
		roundWinnings = bankroll.amount;
		playersLeft = activeSeatCount;
		bustCount = 0;

		for (int i = 0; i != seatCount; ++i) {
			seats[i].hand.reset();
			seats[i].committed = 0;
			seats[i].toCall = 0;
			seatMessages[i] = null;
			seatMessageDeadline[i] = 0L;

			if (seats[i].seated) {
				seats[i].inRound = true;
			}

			seats[i].isFirst = false;
			seats[i].isLast = false;
		}

		// The seat after the dealer is flagged first, and the one after that last.
		seats[activeSeat].isFirst = true;
		int n = nextActiveSeat(activeSeat);
		seats[n].isLast = true;

		// A fresh board of blank cards; drawTable uses its first card's faceUp to place the pot
		// label.
		dealtCount = 0;
		Card[] cards = new Card[shoeSize - cardsPerHand];

		for (int i = 0; i != cards.length; ++i) {
			cards[i] = new Card();
		}

		board = new Hand(cards, cards.length);
		boardCards = new Card[0];
		panelY = panelRestY;
		gameStage = 0;

		return blindsRaised;
	}

	/**
	 * Starts a hand. If startRound raised the blinds, state 11 shows the new sizes first, and its
	 * handler calls back here with skipSetup true so startRound does not run twice.
	 */
	public final void beginRound(boolean resume, boolean skipSetup) {
		if (!skipSetup && startRound(resume)) {
            setState(11);
            return;
		}

		roundPlayMillis = 0L;
		roundStartMillis = System.currentTimeMillis();

		// Auto-deal picks a random seated opponent, never seat 0; at least one opponent must be
		// seated.
		if (isAutoDealing()) {
			do {
				randomSeat = 1 + PokerCanvas.randomInt(seatCount - 1);
			} while (!seats[randomSeat].seated);
		} else {
			randomSeat = -1;
		}

        setState(1);
	}

	/**
	 * Writes the table in the exact order loadState reads it, with a middle block that depends on
	 * the mode; counts and seat indexes go out as single bytes. characterTaken is written with
	 * characterCount entries, so a load needs the same character data. A write error is printed
	 * and leaves the stream part-written.
	 */
	public static void saveState(DataOutputStream output) {
		try {
			output.writeByte(activeSeat);
			output.writeByte(firstSeat);
			output.writeByte(seatCount);
			output.writeByte(maxSeats);
			output.writeByte(activeSeatCount);
			output.writeByte(bustCount);
			output.writeShort(roundsPlayed);
			output.writeLong(totalPlayMillis);
			output.writeShort(minBet);
			output.writeShort(maxBet);

			if (PokerCanvas.gameMode == 1) {
				output.writeByte(levelIndex);
				output.writeShort(bestScore);
			} else {
				output.writeByte(PokerCanvas.tournamentRound);
				output.writeInt(totalWinnings);
				output.writeInt(prizeMoney);
				output.writeBoolean(PokerCanvas.refreshFlag);
				output.writeByte(bonusFlags.length);

				for (int i = 0; i != bonusFlags.length; ++i) {
					output.writeByte(bonusFlags[i]);
				}

				output.writeByte(PokerCanvas.tournamentLevel);
				output.writeByte(PokerCanvas.selectedSuit);
				output.writeByte(PokerCanvas.selectedRank);
				output.writeByte(PokerCanvas.selectedValue);
				output.writeByte(PokerCanvas.selectedSlot);
			}

			for (int i = 0; i != characterCount; ++i) {
				output.writeBoolean(characterTaken[i]);
			}

			bankroll.saveState(output);

			for (int i = 0; i != seatCount; ++i) {
				seats[i].saveState(output);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads what saveState wrote, in the same order; gameMode must already match the saved game.
	 * Seats are new Players filled by Player.loadState, and the human's name is restored from seat
	 * 0.
	 */
	public static void loadState(DataInputStream input) {
		try {
			activeSeat = input.readByte();
			firstSeat = input.readByte();
			seatCount = input.readByte();
			maxSeats = input.readByte();
			activeSeatCount = input.readByte();
			bustCount = input.readByte();
			roundsPlayed = input.readShort();
			totalPlayMillis = input.readLong();
			minBet = input.readShort();
			maxBet = input.readShort();

			if (PokerCanvas.gameMode == 1) {
				levelIndex = input.readByte();
				bestScore = input.readShort();
			} else {
				PokerCanvas.tournamentRound = input.readByte();
				totalWinnings = input.readInt();
				prizeMoney = input.readInt();
				PokerCanvas.refreshFlag = input.readBoolean();
				bonusFlags = new byte[input.readByte()];

				for (int i = 0; i != bonusFlags.length; ++i) {
					bonusFlags[i] = input.readByte();
				}

				PokerCanvas.tournamentLevel = input.readByte();
				PokerCanvas.selectedSuit = input.readByte();
				PokerCanvas.selectedRank = input.readByte();
				PokerCanvas.selectedValue = input.readByte();
				PokerCanvas.selectedSlot = input.readByte();
			}

			characterTaken = new boolean[characterCount];

			for (int i = 0; i != characterCount; ++i) {
				characterTaken[i] = input.readBoolean();
			}

			bankroll = new Bankroll();
			bankroll.loadState(input);

			seats = new Player[seatCount];

			for (int i = 0; i != seatCount; ++i) {
				seats[i] = new Player();
				seats[i].loadState(input);
			}

			PokerCanvas.playerName = seats[0].name;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Draws one seat relative to the view; menu 27 draws PokerCanvas.infoPlayer instead. Empty
     * seats draw only their name, and only during state 13 announcements, in tournaments only
     * while their character is still taken. Nothing is drawn in states 4 and 15.
     */
    public static void drawSeat(Graphics g, int seat, int scrollOffset) {
		Player seatObj;

		if (PokerCanvas.menuId == 27) {
			seatObj = PokerCanvas.infoPlayer;
		} else {
			seatObj = seats[seat];

			if (!seatObj.seated && seat != 0) {
				if (PokerCanvas.gameMode == 0) {
					if (state != 13) {
						return;
					}

					if ((state == 13)) {
						if (!characterTaken[seatObj.playerId]) {
							return;
						}
					}
				} else {
					if ((state == 12 && stepIndex == 0 && seat == pendingSeat)) {
						return;
					}
				}
			}
		}

		int x = seatObj.posX;
		int y = seatObj.posY;
		boolean top = false;

		if (seat == 1 || seat == (seatCount - 1)) {
			top = true;
		}

		if (state == 4 || state == 15) {
			return;
		}

		if (!seatObj.seated) {
			if (state == 13) {
				drawText(g, seatObj.name, x - scrollOffset, y - 18, -1, 0x11);
			}

			return;
		}

		if (seat == firstSeat) {
			g.drawImage(PokerCanvas.dealerButtonImage, x - scrollOffset - 19, y + 3, 20);
		}

		Card card;

		// During reveals and settling a face-up hand is drawn; in state 8 the focused seat's hand
		// blinks with blinkPhase during steps 0 and 1.
		if (state == 7 || state == 8) {
			if ((card = seatObj.hand.card(0)) != null && card.faceUp) {
				if (state == 7 || blinkPhase > 0 || state == 8 && (activeSeat != seat || stepIndex > 1)) {
					seatObj.hand.draw(g, x - 14 - scrollOffset, y - 9, true, true);
				}
			}
		}

		// The marker shows on every winner in state 8 except the focused one, and on the acting
		// seat while betting (except in step 1 of state 0), while entering a bet, while dealing,
		// or before step 2 of a reveal.
		boolean mark = false;

		if (state == 8 && activeSeat != seat) {
			for (int i = 0; i != winnerSeats.length; i++) {
				if (winnerSeats[i] == seat) {
					mark = true;

					break;
				}
			}
		}

		if (activeSeat == seat || mark) {
			if (state == 10 || (state == 0 && stepIndex != 1) || (state == 1 || (state == 7 && stepIndex < 2))) {
				mark = true;
			}
		}

		if (mark) {
			g.drawImage(PokerCanvas.seatMarkerImage, x - scrollOffset, y, 0x11);
		}

		String text;

		// An opponent out of the hand shows strings[66] unless it mucked (outcome 5); otherwise an
		// unexpired message shows, or else the chip count.
		if (!seatObj.seated) {
			text = PokerCanvas.strings[84];
		} else if (!seatObj.inRound && seat != 0 && seatObj.outcome != 5) {
			text = PokerCanvas.strings[66];
		} else if (seatMessageDeadline[seat] > System.currentTimeMillis()) {
			text = seatMessages[seat];
		} else {
			text = formatMoney(seatObj.chips.amount);
		}

		// Seats showing their cards in states 7 and 8 get no label.
		if (!seatObj.inRound || (state != 7 && state != 8)) {
			int bg = 0x3a3a3a;
			int anchor = 0x11;
			int vX = x - scrollOffset;

			// keep the edge seats' labels inside the table
			if (top) {
				// A label that would cross a table end is anchored to that end instead: at seat 1
				// (x 20), a 50 px label has a half width of 25, so 20 - 25 ≤ 0 and it is
				// left-aligned at world x 1.
				int numX = PokerCanvas.textRenderer.stringWidth(text) >> 1;

				if (x - numX <= 0) {
					vX = 1 - scrollOffset;
					anchor = 20;
				} else if (x + numX >= worldWidth) {
					vX = worldWidth - 1 - scrollOffset;
					anchor = 24;
				}
			}

			drawText(g, text, vX, y - 9, bg, anchor);
		}

		drawText(g, seatObj.name, x - scrollOffset, y - 18, -1, 0x11);
	}

	/**
	 * Top bar of small squares, one per opponent, colored by whether it is still in the hand; at
	 * ten seats an extra 3 px gap follows seats 3 and 6. The start x centers the row: nine squares
	 * span 8 * 6 + 3 = 51 px, plus two gaps makes 57, which matches 6 + 27 + 24.
	 */
	private static void drawSeatRow(Graphics gfx) {
		if (state == 7 || state == 1 || state == 12 || state == 13) {
			return;
		}

		int extra = 0;

		if (maxSeats == 10) {
			extra = 3;
		}

		if (PokerCanvas.infoBarImage == null) {
			drawHeader(gfx);
		} else {
			gfx.drawImage(PokerCanvas.infoBarImage, PokerCanvas.halfWidth, 0, 0x11);
		}

		int startX = PokerCanvas.halfWidth - ((extra << 1) + (maxSeats - 1) * 3 + (maxSeats - 2) * 3 >> 1);

		for (int i = 1; i != maxSeats; ++i) {
			int color;

			if (seats[i].inRound) {
				color = 16777215;
			} else {
				color = 16203583;
			}

			gfx.setColor(color);
			gfx.fillRect(startX, 4, 3, 3);
			startX += 6;

			if (i == 3 || i == 6) {
				startX += extra;
			}
		}
	}

	/**
	 * Draws text anchored at its center (0x11), at its right (24) or at its left, and skips text
	 * wholly off-screen; a color other than -1 fills a box 1 px larger on each side behind it.
	 */
	private static void drawText(Graphics gfx, String text, int x, int y, int color, int alignment) {
		int textWidth = PokerCanvas.textRenderer.stringWidth(text);

		if (alignment == 0x11) {
			x -= textWidth >> 1;
		} else if (alignment == 24) {
			x -= textWidth;
		}

		if (x < PokerCanvas.screenWidth && (x + textWidth > 0)) {
		    if (color == -1) {
				PokerCanvas.textRenderer.drawString(gfx, text, x, y, 20);
			} else {
				gfx.setColor(color);
				gfx.fillRect(x - 1, y - 1, textWidth + 2, PokerCanvas.fontHeight + 2);
				PokerCanvas.textRenderer.drawString(gfx, text, x, y, 20);
			}
		}
	}

	/**
	 * Draws the backdrop, the table, the seats, and the board with its pot. The table is a
	 * rectangle with half-ellipse ends in 64 x 60 arc boxes at y 39, each drawn only when its
	 * world end is in view. clipX is the screen x of an end's box: the left box sits at world x
	 * 12, so a viewLeft of 0 gives clipX 12. Tables under ten seats always draw the right end.
	 */
	private static void drawTable(Graphics gfx) {
		boolean clipLeft = false;
		boolean clipRight = false;
		int color = 1162086;
		int clipX;

		if (viewLeft < 76) {
			clipLeft = true;
			clipX = -(64 - (76 - viewLeft));
		} else {
			if (viewRight > worldLimit - 64) {
				clipRight = true;
				clipX = PokerCanvas.screenWidth - (64 - (worldLimit - viewRight));
			} else {
				clipX = 0;
			}
		}

		if (seatCount < 10) {
			clipRight = true;
		}

		// The background moves at viewPixels / viewScaleDivisor of the table's speed; a levelIndex
		// of -1 uses a plain fill instead.
		if (levelIndex > -1) {
			gfx.drawImage(PokerCanvas.backgroundFrames[levelIndex], viewLeft * viewPixels / viewScaleDivisor, 0, 20);
			gfx.setColor(color);
		} else {
			gfx.setColor(2823256);
			gfx.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
			gfx.setColor(color);
		}

		if (clipLeft && clipRight) {
			gfx.fillArc(clipX, 39, 64, 60, 90, 180);
			clipX += 32;

			int midWidth = PokerCanvas.screenWidth - (viewRight - (worldLimit - 32));

			gfx.fillRect(clipX, 39, midWidth - clipX, 60);
			gfx.fillArc(midWidth - 32, 39, 64, 60, 90, -180);
		} else if (clipRight) {
			gfx.fillArc(clipX, 39, 64, 60, 90, -180);
			gfx.fillRect(0, 39, clipX + 32, 60);
		} else {
			if (clipLeft) {
				gfx.fillArc(clipX, 39, 64, 60, 90, 180);
				clipX += 32;
			}

			gfx.fillRect(clipX, 39, PokerCanvas.screenWidth - clipX, 60);
		}

		if (seatCount < 10 && state == 15) {
			gfx.setColor(0);
			gfx.drawString(PokerCanvas.playerName, (worldWidth >> 1) - viewLeft, 66, 17);
		}

		// While dealing, the moving cursor sprite is drawn during the walk, and a second one stays
		// at the deck position in the table center.
		if (state == 1) {
			if (tutorialStep < 2 && stepIndex > 0) {
				gfx.drawImage(PokerCanvas.spinnerFrames[cursorFrame], cursorX - viewLeft, cursorY, 17);
			}

			gfx.drawImage(PokerCanvas.spinnerFrames[PokerCanvas.spinnerFrames.length >> 1], (worldWidth >> 1) - viewLeft, cardBaseY - 20, 17);
		} else {
			// The victory screen stops after the human's seat.
			if (state == 15) {
				drawSeat(gfx, 0, viewLeft);

				return;
			}
		}

		int nextX = -1;
		int prevX = -1;

		// Draws the seats in view plus the nearest one beyond each side, so their labels can reach
		// into the screen; the loop stops at the second seat past the right edge.
		for (int i = 1; i < seatCount; i++) {
			int seatX;

			if ((seatX = seatX(i)) >= viewLeft && seatX <= viewRight) {
				drawSeat(gfx, i, viewLeft);
			} else {
				if (i > 1) {
					prevX = seatX(i - 1);
				}

				if (i < (seatCount - 1)) {
					nextX = seatX(i + 1);
				}

				if (seatX > viewRight) {
					if (prevX < viewRight) {
						drawSeat(gfx, i, viewLeft);
					} else {
						break;
					}
				} else if (seatX < viewLeft) {
					if (nextX > viewLeft) {
						drawSeat(gfx, i, viewLeft);
					}
				}
			}
		}

		if (state != 11 && state != 13 && state != 12) {
			// The board is centered on screen but kept at least 44 px inside the world's ends.
			// With worldWidth 196, viewLeft 20 and halfViewOffset 51, potX is 71, and 71 + 74 fits
			// within 152, so the board stays at 51.
			int potX = viewLeft + halfViewOffset;
			int handX;

			if (potX < 44) {
				handX = 44 - viewLeft;
			} else if (potX + 74 > worldWidth - 44) {
				handX = potX - (potX + 74 - (worldWidth - 44)) - viewLeft;
			} else {
				handX = halfViewOffset;
			}

			int handRight = board.draw(gfx, handX, 60, true, false);
			int alignment;

			// The pot amount is centered on screen while the board is face down; otherwise it is
			// right-aligned just left of the board, or, when that would start left of a quarter of
			// the screen, left-aligned after the board's right edge as returned by board.draw.
			if (!board.card(0).faceUp) {
				handX = PokerCanvas.halfWidth;
				alignment = 0x11;
			} else {
				handX -= 2;

				if (handX < PokerCanvas.screenWidth >> 2) {
					handX = handRight + 2;
					alignment = 20;
				} else {
					alignment = 24;
				}
			}

			if (bankroll.amount > 0) {
				drawText(gfx, formatMoney(bankroll.amount), handX, 72, -1, alignment);
			}
		}
	}

	/**
	 * Draws each of the 50 stars as a vertical dash (roll below 50), a white cross (above 80) or a
	 * horizontal dash, then lets it fall 6 px or respawns it. In state 15, stars below y 39
	 * respawn with a 35% chance per frame or at maxY (five sixths down); elsewhere any star
	 * respawns at a 10% chance or at screenHeight - 13.
	 */
	public final void drawSparkles(Graphics gfx) {
		int maxY;

		if (state == 15) {
			maxY = PokerCanvas.screenHeight * 5 / 6;
		} else {
			maxY = PokerCanvas.screenHeight - 13;
		}

		for (int i = 0; i != 50; i++) {
			gfx.setColor(starColor[i]);

			int roll;
			if ((roll = PokerCanvas.randomInt(100)) < 50) {
				gfx.fillRect(starX[i], starY[i] - 1, 1, 3);
			} else if (roll > 80) {
				gfx.setColor(16777215);
				gfx.fillRect(starX[i], starY[i] - 2, 1, 5);
				gfx.fillRect(starX[i] - 2, starY[i], 5, 1);
			} else {
				gfx.fillRect(starX[i] - 1, starY[i], 3, 1);
			}

			boolean shouldRecycle = true;

			if (state == 15) {
				if (starY[i] > 39) {
					if (PokerCanvas.randomInt(100) < 35 || starY[i] >= maxY) {
						initStar(i);
						shouldRecycle = false;
					}
				}
			} else {
				if (PokerCanvas.randomInt(100) < 10 || starY[i] >= maxY) {
					initStar(i);
					shouldRecycle = false;
				}
			}

			if (shouldRecycle) {
				starY[i] += 6;
			}
		}
	}

	/**
	 * Draws a frame for the current state. States 15 and 14 draw their own screens and return; all
	 * other states draw the table, the human's money, the top bar and hand panel, the tray, and
	 * the bottom line for the turn.
	 */
	public final void paint(Graphics gfx) {
		if (state == 15) {
			gfx.setColor(0);
			gfx.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
			drawTable(gfx);

			if (stepIndex != 0) {
				drawSparkles(gfx);
                gfx.drawImage(PokerCanvas.buttonFrames[0], PokerCanvas.screenWidth - 1, cornerY, 40);
			}

			return;
		}

		if (state == 14) {
			gfx.setColor(0);
			gfx.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);

			// Step 8 draws the two card-back rows: the top one leftwards from scrollX with the
			// image index falling by 2, and the bottom one rightwards from scrollY, anchored to
			// the screen bottom (36, BOTTOM|LEFT). It then draws a white band with two title
			// lines, one ending just above the center and one starting at it.
			if (stepIndex == 8) {
				int centerX = scrollX;
				int imageIndex = bannerIndexA;

				do {
					gfx.drawImage(PokerCanvas.cardBacks[imageIndex], centerX, 0, 20);
					centerX -= scrollStep;
					imageIndex -= 2;

					if (imageIndex < 0) {
						imageIndex = 5;
					}
				} while (centerX + scrollStep > 0);

				int centerX0 = scrollY;
				int imageIndex0 = bannerIndexB;

				do {
					gfx.drawImage(PokerCanvas.cardBacks[imageIndex0], centerX0, PokerCanvas.screenHeight, 36);
					centerX0 += scrollStep;
					imageIndex0 += 2;

					if (imageIndex0 > 5) {
						imageIndex0 = 0;
					}
				} while (centerX0 < PokerCanvas.screenWidth);

				int centerY = PokerCanvas.halfHeight;
				gfx.setColor(16777215);
				gfx.fillRect(0, bannerInset, PokerCanvas.screenWidth, PokerCanvas.screenHeight - (bannerInset << 1));
				PokerCanvas.smallTextRenderer.drawString(gfx, PokerCanvas.menuTitles[42], PokerCanvas.halfWidth, centerY - 2, 0x21);
				PokerCanvas.smallTextRenderer.drawString(gfx, PokerCanvas.menuTitles[43], PokerCanvas.halfWidth, centerY, 0x11);

				return;
			}

			int panelX;

			// Step 1 shows the description panel on the side sideFlags gives, and step 3 the title
			// panel. From step 5 the level heading shows, from step 6 the info panel too, and step
			// 7 adds the start button unless the game is past the last level, or at level 4
			// without first place.
			if (stepIndex < 2) {
                if (sideFlags[bannerIndexA]) {
					panelX = PokerCanvas.screenWidth - (4 + textWidth);
                } else {
                    panelX = 4;
                }

				if (stepIndex == 1) {
					descriptionPanel.draw(gfx, panelX, 4);
				}
			} else if (stepIndex == 3) {
				titlePanel.draw(gfx, 4, 4);

				if (PokerCanvas.gameOverFlag) {
                    gfx.drawImage(PokerCanvas.buttonFrames[0], PokerCanvas.screenWidth, PokerCanvas.screenHeight, 40);
                }
            } else {
                if (stepIndex > 4) {
                    gfx.setColor(16777215);
                    gfx.fillRect(0, 24, PokerCanvas.screenWidth, 29);

                    String txt1;

                    if (PokerCanvas.tournamentLevel < 4) {
                        txt1 = PokerCanvas.menuTitles[41] + " " + (PokerCanvas.tournamentLevel + 1);
                    } else if (PokerCanvas.tournamentLevel == 4) {
                        txt1 = PokerCanvas.menuTitles[39];
                    } else {
                        txt1 = PokerCanvas.menuTitles[40];
                    }

                    gfx.setColor(0);
                    gfx.drawString(txt1, PokerCanvas.halfWidth, 21, 17);
					gfx.drawString(PokerCanvas.menuTitles[32 + PokerCanvas.tournamentLevel], PokerCanvas.halfWidth, 18 + PokerCanvas.menuFont.getHeight() + 3, 17);
				}

				if (stepIndex > 5) {
					if (sideFlags[bannerIndexB]) {
						panelX = PokerCanvas.screenWidth - (4 + textWidth);
	                } else {
	                    panelX = 4;
	                }

	                infoPanel.draw(gfx, panelX, 57);
	            }

	            if (stepIndex == 7) {
	                boolean drawButtonB = true;

	                if (PokerCanvas.tournamentLevel >= 4) {
	                    if (PokerCanvas.tournamentLevel > 5) {
	                        drawButtonB = false;
	                    } else if (PokerCanvas.tournamentLevel == 4 && place > 1) {
	                        drawButtonB = false;
	                    }
	                }

	                if (drawButtonB) {
	                    gfx.drawImage(PokerCanvas.buttonFrames[2], 1, PokerCanvas.screenHeight - 1, 36);
	                }
	            }
	        }

	        if (stepIndex == 7 || stepIndex == 1 || stepIndex == 3) {
                gfx.drawImage(PokerCanvas.buttonFrames[0], PokerCanvas.screenWidth - 1, PokerCanvas.screenHeight - 1, 40);
	        }

	        return;
		}

		if (state == 1 && !PokerCanvas.settingsFound) {
			return;
		}

		boolean showMessage = state == 13 && stepIndex == 1;

		drawTable(gfx);
		drawText(gfx, formatMoney(seats[0].chips.amount), 4, moneyY, -1, 20);

		seats[0].chips.draw(gfx, false, chipX, chipY, true);

		// Turn countdown in whole seconds, rounded up: 2300 ms left gives 2 + 1 = 3; an overrun of
		// a second or more shows 0.
		if (isTimerEnabled() && (state == 0 || state == 10) && activeSeat == 0) {
			int seconds = (int) (turnDeadline - System.currentTimeMillis()) / 1000;

			if (++seconds < 0) {
				seconds = 0;
			}

			drawText(gfx, PokerCanvas.strings[140] + " " + seconds, 4, timerY, -1, 20);
		}

		// Only one top bar shows: a banner first, then the seat row, then the info bar when
		// infoMode is set.
		if (bannerActive) {
			drawBanner(gfx);
		} else if (showInfo) {
			drawSeatRow(gfx);
		} else if (infoMode > 0) {
			drawInfoBar(gfx);
		}

		if (firstSeat == 0) {
            gfx.drawImage(PokerCanvas.dealerButtonImage, 38, markerY, 20);
        }

        // The hand panel is drawn while raised; once the human is out of the hand it slides down 4
        // px per frame until hidden.
        if (seats[0].inRound) {
            if (panelY < panelRestY) {
                seats[0].hand.draw(gfx, 49, panelY, true, true);
                gfx.drawImage(PokerCanvas.logoImage, 74, panelY + 7, 20);
            }
        } else {
            if (panelY < panelRestY) {
                panelY += 4;
				seats[0].hand.draw(gfx, 49, panelY, true, true);
                gfx.drawImage(PokerCanvas.logoImage, 74, panelY + 7, 20);
            }
        }

        if (PokerCanvas.trayImage != null) {
            gfx.drawImage(PokerCanvas.trayImage, PokerCanvas.halfWidth, PokerCanvas.screenHeight, 33);
        } else {
            gfx.setColor(0);
            gfx.fillRect(0, PokerCanvas.screenHeight - 11, PokerCanvas.screenWidth, 11);
            gfx.setColor(4234678);
            gfx.fillRect(0, PokerCanvas.screenHeight - 12, PokerCanvas.screenWidth, 1);
        }

		// On the human's turn, the selected menu line shows with arrows where a move is possible;
		// the right arrow hides when the next entry is null.
		if (state == 0 && activeSeat == 0) {
			String txt = menuLines[menuIndex];

			PokerCanvas.textRenderer.drawString(gfx, txt, PokerCanvas.halfWidth, statusY, 17);
			int halfText = PokerCanvas.textRenderer.stringWidth(txt) >> 1;

			boolean showLeft = (menuIndex > 0);
			boolean showRight = (menuIndex < (menuLines.length - 1) && menuLines[menuIndex + 1] != null);
			int arrowW = PokerCanvas.arrowLeft.getWidth();

			if (showLeft) {
                gfx.drawImage(PokerCanvas.arrowLeft, PokerCanvas.halfWidth - (halfText + arrowW), betArrowY, 24);
            }

			if (showRight) {
                gfx.drawImage(PokerCanvas.arrowRight, PokerCanvas.halfWidth + (halfText + arrowW), betArrowY, 20);
            }
		} else if (state == 10) {
			String txt = formatMoney(betCursor);

			PokerCanvas.textRenderer.drawString(gfx, txt, PokerCanvas.halfWidth, statusY, 17);
			int halfText = PokerCanvas.textRenderer.stringWidth(txt) >> 1;

			// An arrow shows only when a step in that direction would change the clamped amount.
			boolean showLeft = (clampCursor(betCursor - betStep) < betCursor);
			boolean showRight = (clampCursor(betCursor + betStep) > betCursor);
			int arrowW = PokerCanvas.arrowLeft.getWidth();

			gfx.setColor(0);
			gfx.fillRect(0, PokerCanvas.screenHeight - 5, 12, 5);
			gfx.fillRect(PokerCanvas.screenWidth - 12, PokerCanvas.screenHeight - 5, 12, 5);
            gfx.drawImage(PokerCanvas.buttonFrames[2], 1, bottomY, 36);
            gfx.drawImage(PokerCanvas.buttonFrames[0], PokerCanvas.screenWidth - 1, bottomY, 40);

            if (showLeft) {
                gfx.drawImage(PokerCanvas.arrowLeft, PokerCanvas.halfWidth - (halfText + arrowW), betArrowY, 24);
            }

            if (showRight) {
                gfx.drawImage(PokerCanvas.arrowRight, PokerCanvas.halfWidth + (halfText + arrowW), betArrowY, 20);
            }
		} else if (engine.state != 5) {
			PokerCanvas.textRenderer.drawString(gfx, PokerCanvas.strings[42], PokerCanvas.screenWidth - 10, statusY, 24);

            if (!seats[0].inRound && (state == 0 || state == 5)) {
                PokerCanvas.textRenderer.drawString(gfx, PokerCanvas.strings[130], 10, statusY, 20);
            }
        }

        // The state 13 announcement panel is drawn last, over everything else, during its 3000 ms
        // step.
        if (showMessage) {
            messagePanel.draw(gfx, 4, 4, 0);
        }
    }
}
