package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen implements PhotoListener {
    // Current screen state
    public int mode;
    private int nextMode = -1;
    public int previousMode = -1;
    // Frame counter for the dealing animation
    private int timer = 0;
    private int subTimer = 0;
    private int currentPlayer = 0;
    private int idleTimer = 0;
    // Number of hand cards drawn so far in the current pass
    private int drawnCount = 0;
    // Selected card in the player's hand
    private int cursorIndex = 0;
    // Screen-shake X offset
    private static int shakeOffsetX;
    // Screen-shake Y offset
    private static int shakeOffsetY;
    // Game board containing cards and game state
    private Board board;
    private int landlord = -1;
    // True while hand cards use the fixed handOffset spacing
    private boolean handAnimating;
    private static int dealCount;
    private int delayLimit = 10;
    private boolean pendingFlag = false;
    private int pendingScreen = -1;
    private int delayTicks = 0;
    private boolean modeInitEnabled = true;
    private int effectCode = -1;
    private int[] seatPlayTypes;
    private int[] assistCount;
    private int[] moneyGain;
    private int[] moneyAfter;
    private int[] moneyDelta;
    // Indicator animation frame counter per player
    private int[] seatCounters;
    private Draw canvas;
    private static boolean bombUsed;
    private static boolean won;
    /**
     * Remembers which key confirmed the menu: -7 or -6.
     */
    /**
     * Static, so the soft key chosen on the rank panel survives the frames between the key press
     * and the popup closing; drawRankPanel dispatches on it only after Draw.popupClosed is
     * set.
     */
    private static int pendingAction;
    // Experience gained, added on the sixth step of the animation
    private int expGain;
    private int extraTime;
    // Cup reached by the last level-up, or -1
    private int activeCupIndex;
    public static boolean firstRun;
    public static int level;
    private static int levelZeroCompleteCount;
    public static int round;
    public static int timeLeft;
    // Number shown next to the medal
    public static int bombItemCount;
    public static int winStreak;
    private static int[] money;
    // Current player level (max 25)
    private static int currentRank;
    // Experience points within the current level
    private static int experience;
    public static int dailyTask;
    public static boolean dailyTaskDone;
    private static int taskMonth;
    private static int taskDay;
    private static int taskRewardType;
    private Card[] aiPlayers;
    private static Card characterPreview;
    private static boolean[] tutorialOver;
    private ImageDecoder imageEncoder;
    ImageCallback cardRenderer;
    private MenuBox textBox;
    private Image backgroundImage;
    private Image footerImage;
    private static boolean shakeActive;
    private static int shakeCounter;
    private static int shakeDuration;
    private int nonZeroPixels;
    private Image customImage;
    // Card layout of the revealed cards
    // Screen X position of each revealed card
    private int[] bottomCardX = new int[3];
    // Screen Y position of each revealed card
    private int[] bottomCardY = new int[3];
    // True if the card in this slot is shown
    private boolean[] bottomCardVisible = new boolean[3];
    private int bottomCardStartX;
    private int bottomCardStartY;
    private int bottomCardIndex;
    private int bottomCardTimer;
    private int effectFrame = 0;
    private int chatTimer;
    private boolean editing;
    private boolean saving;
    private int saveTicks;
    private int previewFrame;
    private int previewTicks;
    private int resultStep;
    private int pointerFrame;
    private int selectedLevel;
    private boolean levelSliding;
    private int animFrame;
    private int newLevelIndex = -1;
    private int unlockTimer;
    private boolean unlockNotice;
    private int panOffset;
    private int unlockStep;
    public boolean showPurchase;
    private String[] menuLabels = {"\u7ee7\u7eed\u672c\u5173", "\u521d\u59cb\u5316\u672c\u5173"};
    private int[] sparkleFrame = new int[2];
    private int[] sparkleX = new int[2];
    private int[] sparkleY = new int[2];
    private int leftRole = 0;
    private int rightRole = 1;
    private int roleScroll;
    private int roleSide;
    private int roleTick;
    private boolean openCards = false;
    private int menuCursor;
    private int bidCursor = 0;
    private boolean panelVisible;
    private boolean panelOpening;
    private int panelWidth;
    private int panelHeight;
    // Left D-pad held
    private boolean leftHeld;
    // Right D-pad held
    private boolean rightHeld;
    // Delay counter for moving the hand cursor
    private int moveTimer;
    private boolean noPlayable;
    private int waitTicks;
    private boolean showHint;
    private int hintCount;
    private String messageText = "";
    private boolean hasMessage = false;
    private int branchIndex = -1;
    private boolean bombCountdown;
    private int bombStep;
    private int[] flyingCardSteps = new int[6];
    private boolean dealFinished = false;
    private boolean handSorted = false;
    /**
     * Card spacing in pixels: 12 normally, 0 while the hand is squeezed for sorting.
     */
    // Card spacing used while animating
    private int handOffset = 12;
    private Image halfImage;
    private boolean bidBubbleShown;
    private int bidBubbleFrame;
    private int bidBubbleSeat;
    // Bounce frame of the selection arrow
    private int markerFrame;
    // True while the landlord mark effect is playing
    private boolean markEffectShown;
    // Frame of the landlord mark effect
    private int markEffectFrame;
    // Timer for the landlord mark effect
    private int markEffectTicks;
    // Held item icon animation timer
    private int itemIconFrame;
    // Timer bar animation counter (0-9)
    private int timerBarFrame;
    // Timer bar fade index (cycles through waveTable, doubled)
    private int timerBarFadeIndex;
    /** Alpha values for the pulsing timer bar. */
    private final int[] waveTable = {0, 20, 40, 60, 80, 100, 80, 60, 40, 20};
    // Ones digit of the timer counter
    private int scoreOnes;
    // Tens digit of the timer counter
    private int scoreTens;
    private int prevScoreOnes;
    private int prevScoreTens;
    private boolean onesChanged;
    private boolean tensChanged;
    // Blink timer for the ones digit
    private int onesAnimTicks;
    // Blink timer for the tens digit
    private int tensAnimTicks;
    private boolean expAnimating;
    private int expStep;
    private int expTicks;
    private boolean burstShown;
    private int burstFrame;
    private int gaugeFlagFrame;
    private boolean gaugeFlagShown;
    private boolean expDone;
    private int dimFrame;
    private boolean expNumberActive;
    private int expNumberStep;
    private int expNumberTicks;
    private boolean multiplierFlash;
    private int multiplierFlashTicks;
    private int multiplierFlashFrame;
    private int comboCount = 0;
    private int bidLabelBase = 1;
    private int settleTicks;
    private boolean cupBonusActive;
    private boolean savedBannerShown;
    private int savedBannerOffset;
    /**
     * Ten rows of three values. initCupArrays sizes the hit and miss arrays by the row count.
     */
    private final int[][] cupTable = {new int[]{3, 160, 40},
            new int[]{6, 240, 95},
            new int[]{6, 80, 200},
            new int[]{9, 60, 95},
            new int[]{9, 235, 220},
            new int[]{11, 256, 160},
            new int[]{11, 64, 160},
            new int[]{13, 160, 180},
            new int[]{14, 310, 65},
            new int[]{16, 10, 120}};
    private int[] cupHits;
    private int[] cupMisses;
    private int idleFrames;
    private int idleTicks;
    private int cupBobOffset;
    private int cupBobStep = 1;
    private int cupAnimFrames;
    private int animatingCup = -1;
    private boolean cupAnimating;
    private int cupOffsetX;
    private boolean showFirstPage = true;
    private boolean exiting;
    private int optionCursor;
    private int glowFrame;
    private int awardFrame;
    private int hudHeight;
    private int blinkPhase;
    private boolean keyDelayRunning;
    private boolean keyDelayDone;
    /**
     * Frame counter for the post-key delay; it is reset by startDelay and counted up by
     * updateDelay.
     */
    private int keyDelayTicks;
    private boolean newRecord;
    private int failedLevel;
    private int failedTimeLeft;
    public static int failedRound;
    private int taskTimer;
    private int resultTicks;
    private int totalExp;
    /**
     * Frame index of the stage-result animation. While endShown is set it stops at 12, which is
     * the only step that reads keys.
     */
    private int endTimer;
    private int endStep;
    private final String[] hudLabels = {"\u7b49\u7ea7\uff1a", "\u79f0\u53f7\uff1a", "\u89e3\u9501\u5956\u676f\uff1a",
            "\u89e3\u9501\u7b49\u7ea7\uff1a", "\u5f53\u524d\u79ef\u5206\uff1a"};
    private boolean endShown;
    public static int reward;
    private MenuBox storyBox;
    private int introFrame;
    private int scrollTicks;
    private int scrollOffset;
    private int[] sparkTypes;
    private int[] sparkX;
    private int[] sparkOffsets;
    private boolean[] sparkShown;
    private final int[] introAlphas = {30, 65, 100, 65};
    private Image[] fadeImages;
    private int fadeIndex;
    private static int shineOffsetA;
    private static int shineOffsetB;
    private static boolean shinePausedA;
    private static boolean shinePausedB;
    private static int shinePauseTicksA;
    private static int shinePauseTicksB;
    private int characterIndex;
    private int characterTab;
    private int bounceFrame;
    /** Photo-taking animation active */
    private boolean photoTaking;
    /** Photo-taking animation frame counter */
    private int photoTimer;
    private boolean customHintShown;
    public int landlordWinStreak;
    private int playCount;
    private int finalMultiplier;
    private int roundMoney;
    private int elapsedTicks;
    private int bombsUsed;
    private boolean autoPlayNext;
    private boolean bombPending;
    private boolean planePlayed;
    private boolean rocketPlayed;
    private boolean straightPlayed;
    private boolean doubleStraightPlayed;
    private boolean lastShortage;
    private boolean bombFollowUp;
    private boolean rocketFollowUp;
    private boolean straightFollowUp;
    private boolean doubleStraightFollowUp;
    private boolean bubbleShown;
    private int bubbleStep;
    private int bubbleBobTick;
    private MenuBox bubbleText;
    private boolean bubbleOnLeft;
    private int blinkCounter;
    private int guideBlinkTicks;
    private int stepIndex;
    private MenuBox subPanel;
    private int tutorialIndex;
    private boolean guideActive;
    private boolean fadingIn;
    private boolean forceBidThree;
    private byte[] playedLevels = new byte[3];
    private boolean itemsEnabled;
    private boolean bombFlash;
    private int flashTick;
    private boolean presetDeal;
    private static int pointerBobIndex;
    private int arrowFrame;
    private int dealType;
    private int singlePercent;
    private int doublePercent;
    private int threePercent;
    private int singleMinNum;
    private int singleMaxNum;
    private int doubleMinNum;
    private int doubleMaxNum;
    private int threeMinNum;
    private int threeMaxNum;
    private int handScore;
    private int bonusScore;
    private int bonusCount;
    private int bonusFlag;
    private int bonusMultiplier;
    private int extraMode;

    static {
        GameCanvas.font.stringWidth("\u6597");
        firstRun = true;
        level = 0;
        bombItemCount = 3;
        dailyTask = -1;
    }

    public AchievementScreen(Draw draw) {
        this.canvas = draw;
        this.board = new Board();
        this.resetState();
        // tutorialOver is static, so each new screen clears all 15 flags for every instance.
        tutorialOver = new boolean[15];
        this.textBox = new MenuBox();
        this.textBox.color = 16775065;
        this.textBox.outlineColor = 13414;
    }

    public final void releaseImages() {
        this.backgroundImage = null;
        this.footerImage = null;
    }

    public static void startShake(int duration) {
        shakeActive = true;
        shakeCounter = 0;
        shakeDuration = duration;
    }

    private static void updateShake() {
        // shakeCounter is raised before the compare, so a duration of 0 or 1 still gives one offset
        // tick. A duration of 5 ends on the fifth call.
        if (shakeActive) {
            shakeOffsetX = -3;
            shakeOffsetY = 3;
            ++shakeCounter;
            if (shakeCounter >= shakeDuration) {
                shakeActive = false;
                shakeOffsetX = 0;
                shakeOffsetY = 0;
            }
        }

    }

    // Stores the sprite as width, height and RGB triples; transparent pixels become magenta.
    private void encodeSprite(int index) {
        Image image;
        int width = (image = Card.customImages[index]).getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        int p;
        for (p = 0; p < pixels.length; ++p) {
            // Alpha 0 becomes 0xFF00FF because the stored form has no alpha byte; loadSpriteData
            // turns that colour back into transparency.
            if (pixels[p] >>> 24 == 0) {
                pixels[p] = 16711935;
            }
        }

        byte[] bytes = new byte[pixels.length * 3 + 2];
        // Width and height get one byte each, and loadSpriteData passes them to createRGBImage as
        // signed bytes. Sprites must therefore be 1 to 127 pixels on each side.
        bytes[0] = (byte) width;
        bytes[1] = (byte) height;

        for (p = 0; p < pixels.length; ++p) {
            for (int c = 0; c < 3; ++c) {
                // Each pixel goes out low byte first: blue, green, red. For 0xFF8040 the bytes are
                // 0x40, 0x80, 0xFF, and loadSpriteData puts them back in the same order.
                bytes[2 + p * 3 + c] = (byte) (pixels[p] >> c * 8);
            }
        }

        this.imageEncoder = new ImageDecoder(index);
        this.imageEncoder.open();

        for (p = 0; p < bytes.length; ++p) {
            ImageDecoder enc = this.imageEncoder;
            byte value = bytes[p];
            int pos;
            // Bytes past the encoder's length are dropped, not stored. The inner loop runs at most
            // once per byte.
            if ((pos = p) < enc.length) {
                int k = pos;

                for (int n = 0; k < enc.length && n < 1; ++n) {
                    enc.buffer[pos] = (byte) (0xFF & value);
                    ++k;
                }
            }

            // This counts non-zero bytes, not pixels. It is not reset here, so it keeps growing
            // across encodeSprite calls.
            if (bytes[p] != 0) {
                ++this.nonZeroPixels;
            }
        }

        this.imageEncoder.finish(true);
        this.imageEncoder = null;
    }

    public final void loadAllSprites() {
        // An exception leaves only that index unloaded; the others still load. The message is
        // read and thrown away.
        for (int i = 0; i < 10; ++i) {
            try {
                loadSpriteData(i);
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    // Rebuilds a sprite from its stored RGB triples, turning magenta back into transparency.
    private void loadSpriteData(int index) {
        // Kinds not marked loaded keep whatever image they have.
        if (!Card.customFlags[index]) {
            return;
        }
        // An image already in memory is never rebuilt, so a replacement set by onEvent or
        // initSlots stays in place.
        if (Card.customImages[index] != null) {
            return;
        }
        this.imageEncoder = new ImageDecoder(index);
        this.imageEncoder.open();
        int total;
        // The size comes from spriteRects, not the stored header. For example, a 20 x 30 rect
        // gives 20 * 30 * 3 + 2 = 1802 bytes.
        byte[] bytes = new byte[total = Card.spriteRects[index][2] * Card.spriteRects[index][3] * 3 + 2];
        this.nonZeroPixels = 0;

        int p;
        for (p = 0; p < total; ++p) {
            ImageDecoder enc = this.imageEncoder;
            int value = 0;
            int pos;
            byte b;
            // Positions past the encoder's length read as 0. Short stored data then gives black,
            // fully opaque pixels.
            if ((pos = p) >= enc.length) {
                b = 0;
            } else {
                int k = pos;

                for (int n = 0; k < enc.length && n < 1; ++n) {
                    value = 255 & enc.buffer[pos];
                    ++k;
                }

                b = (byte) value;
            }

            bytes[p] = b;
            if (bytes[p] != 0) {
                ++this.nonZeroPixels;
            }
        }

        int[] pixels = new int[(bytes.length - 2) / 3];

        for (p = 0; p < pixels.length; ++p) {
            pixels[p] = bytes[2 + p * 3] & 255 |
                    (bytes[2 + p * 3 + 1] & 255) << 8 |
                    (bytes[2 + p * 3 + 2] & 255) << 16 |
                    -16777216;
            // Any opaque pixel that was genuinely 0xFF00FF also comes back transparent, since the
            // stored bytes cannot tell it from a marker.
            if ((pixels[p] & 16777215) == 16711935) {
                pixels[p] = 0;
            }
        }

        // The last argument, true, tells createRGBImage to honour the alpha channel, so the zeroed
        // pixels show as transparent.
        Card.customImages[index] = Image.createRGBImage(pixels, bytes[0], bytes[1], true);
        this.imageEncoder.finish(false);
        this.imageEncoder = null;
    }

    private void startCamera() {
        this.cardRenderer = null;
        this.cardRenderer = new ImageCallback(this);
        // characterPreview must already be set; its bounds and its card are read here.
        this.cardRenderer
                .configure(160, 180, Card.cameraWindow.getWidth(), Card.cameraWindow.getHeight(),
                        characterPreview.getX(),
                        characterPreview.getY(), characterPreview.getWidth(),
                        characterPreview.getHeight(), Card.cameraWindow.getX(), Card.cameraWindow.getY());
        this.cardRenderer.setSource(characterPreview.getDeck().getImage(characterPreview.getFrameIndex()));
        this.cardRenderer.start();
        // The preview enters state 1 while the renderer runs. onEvent moves it to state 2 when an
        // image arrives.
        characterPreview.setState(1);
        this.setScreen(45, true, false);
        this.saving = false;
        this.saveTicks = 0;
    }

    public final void onEvent(int event, Object payload) {
        if (event == 0) {
            this.setScreen(46, true, false);
        } else if (event == 1) {
            // For event 1 the payload must be an Image, or the cast throws.
            Image image = (Image) payload;
            // The image being replaced is kept in customImage before the slot is overwritten.
            this.customImage = Card.customImages[characterPreview.getKind()];
            Card.customImages[characterPreview.getKind()] = image;
            // The slot is marked loaded so that loadSpriteData treats it as present and leaves it
            // alone.
            Card.customFlags[characterPreview.getKind()] = true;
            characterPreview.setState(2);
            this.setScreen(47, true, false);
        }

        // This runs for every event, including ones other than 0 and 1.
        GameCanvas.setPauseFlags(true);
    }

    public static void drawTopBanner(Graphics graphics, int row) {
        ResourceBank.buttons.getImage(10);
        int width = ResourceBank.buttons.image.getWidth();
        // The strip holds five rows, so row must be 0 to 4. Any remainder of the height is never
        // drawn.
        int rowHeight = ResourceBank.buttons.image.getHeight() / 5;
        // Anchor 36 is Graphics.BOTTOM | LEFT, so the slice's lower-left corner sits at (1, 239).
        Draw.drawRegion(graphics, ResourceBank.buttons.image, 1, 239, 0, row * rowHeight, width, rowHeight, 36);
    }

    public static void drawBottomBanner(Graphics graphics, int row) {
        ResourceBank.buttons.getImage(10);
        int width = ResourceBank.buttons.image.getWidth();
        int rowHeight = ResourceBank.buttons.image.getHeight() / 5;
        // Anchor 40 is Graphics.BOTTOM | RIGHT, so the slice's lower-right corner sits at (319,
        // 239).
        Draw.drawRegion(graphics, ResourceBank.buttons.image, 319, 239, 0, row * rowHeight, width, rowHeight, 40);
    }

    private void initSlots(int index) {
        this.aiPlayers[0] = null;
        this.aiPlayers[1] = null;
        // Index 5 takes both kinds from rightRole and leftRole, not from LevelConfig.
        this.aiPlayers[0] = new Card(index == 5 ? (byte) this.rightRole : LevelConfig.getLevelData(index)[0]);
        this.aiPlayers[1] = new Card(index == 5 ? (byte) this.leftRole : LevelConfig.getLevelData(index)[1]);
        // Slot 0 faces left and slot 1 faces right.
        this.aiPlayers[0].setFacingLeft(true);
        this.aiPlayers[1].setFacingLeft(false);
        this.aiPlayers[0].setState(Card.shown[this.aiPlayers[0].getKind()] ? 2 : 0);
        this.aiPlayers[1].setState(Card.shown[this.aiPlayers[1].getKind()] ? 2 : 0);
        this.aiPlayers[0].setEnabled(true);
        this.aiPlayers[1].setEnabled(true);

        for (int i = 0; i < this.aiPlayers.length; ++i) {
            byte kind;
            switch (kind = this.aiPlayers[i].getKind()) {
                case 5:
                    // While this record value is 0, kind 5 shows frame 0 of image set 20. The
                    // continue skips loadSpriteData, so its stored sprite is not loaded.
                    if (GameCanvas.readRecordValue(2113, 0) == 0) {
                        Card.customImages[kind] = ImageSet.open(20).getImage(0);
                        continue;
                    }
                    break;
                case 9:
                    // The same rule applies to kind 9, using record 2129 and frame 1.
                    if (GameCanvas.readRecordValue(2129, 0) == 0) {
                        Card.customImages[kind] = ImageSet.open(20).getImage(1);
                        continue;
                    }
                    break;
            }

            // Only kinds with a stored sprite are rebuilt here; see the early returns in
            // loadSpriteData.
            this.loadSpriteData(kind);
        }

    }

    private void startMission(int index) {
        this.board.firstBidder = 2;
        round = 0;
        winStreak = 0;
        // The time is scaled by 20 * 1000. For example, a level time of 3 gives 60000.
        timeLeft = LevelConfig.getTime(index) * 20 * 1000;
        // Entry 0 gets the level money and entries 1 and 2 get the bonus, so money needs at
        // least three entries.
        money[0] = LevelConfig.getMoney(index);

        int i;
        for (i = 1; i < 3; ++i) {
            money[i] = LevelConfig.getOpponentMoney(index);
        }

        // The per-seat tallies restart at zero for every mission, and loadMission resets them the
        // same way.
        for (i = 0; i < 3; ++i) {
            this.moneyGain[i] = 0;
            this.moneyDelta[i] = 0;
            this.moneyAfter[i] = 0;
        }

        this.initSlots(index);
    }

    private void saveMission(int slot) {
        GameCanvas.writeRecordValue(slot, 97, 0);
        GameCanvas.writeRecordValue(round, 786, 0);
        GameCanvas.writeRecordValue(winStreak, 962, 0);
        // The stored value under 994 only ever rises.
        if (winStreak > GameCanvas.readRecordValue(994, 0)) {
            GameCanvas.writeRecordValue(winStreak, 994, 0);
        }

        GameCanvas.writeRecordValue(this.landlordWinStreak, 1026, 0);
        GameCanvas.writeRecordValue(timeLeft, 820, 0);

        for (int i = 0; i < 3; ++i) {
            GameCanvas.writeRecordValue(money[i], 1060, i);
        }

        GameCanvas.writeRecordValue(this.board.firstBidder, 1249, 0);
    }

    private void loadMission(int slot) {
        // Only the values under 962, 820, 1060 and 1249 are read back. The round and mode
        // values written by saveMission are not restored here.
        winStreak = GameCanvas.readRecordValue(962, 0);
        timeLeft = GameCanvas.readRecordValue(820, 0);

        int i;
        for (i = 0; i < 3; ++i) {
            money[i] = GameCanvas.readRecordValue(1060, i);
        }

        this.board.firstBidder = GameCanvas.readRecordValue(1249, 0);

        for (i = 0; i < 3; ++i) {
            this.moneyGain[i] = 0;
            this.moneyDelta[i] = 0;
            this.moneyAfter[i] = 0;
        }

        // initSlots runs last, after the coins and stage are in place.
        this.initSlots(slot);
    }

    /**
     * Only the init flag and the screen are recorded; forceRefresh has no effect here.
     */
    private void setScreen(int screen, boolean initMode, boolean forceRefresh) {
        this.modeInitEnabled = initMode;
        this.nextMode = screen;
    }

    public final void switchScreen(int screen) {
        this.setScreen(screen, true, false);
    }

    /**
     * Screen that runs the card round and the menus as numbered modes. Seat 0 is the local player, and
     * seats 1 and 2 are the others. Level, round, money and the streaks are static, so they outlive
     * any one instance.
     */
    /**
     * Applies the mode stored in nextMode, where -1 means nothing is pending. previousMode is
     * recorded before the swap so that the switches below can tell where the screen came from.
     * With modeInitEnabled false, only mode and previousMode change: input is kept, and no
     * resources or state are touched.
     */
    public final void applyModeChange() {
        if (nextMode < 0) {
            return;
        }
        previousMode = this.mode;
        this.mode = nextMode;
        nextMode = -1;
        if (!modeInitEnabled) {
            return;
        }
        // Input is cleared so that a key or touch still held from the old mode is not seen by the
        // new one.
        GameCanvas.pressedBits = 0;
        GameCanvas.heldBits = 0;
        GameCanvas.pointerPressed = false;
        keyDelayDone = false;
        keyDelayTicks = 0;
        keyDelayRunning = false;
        cupAnimating = false;
        // leaving the previous mode
        if (this.mode != previousMode) {
            // Unloading runs only on a real change. The entry switch below also runs when the same
            // mode is entered again.
            switch (previousMode) {
                case 10:
                    {
                        ResourceBank.unloadGameImages();
                        break;
                    }
                case 33:
                    ResourceBank.unloadUiImages();
                    ResourceBank.unloadMenuImages();
                    break;
                case 34:
                    ResourceBank.unloadExtraImages();
                    ResourceBank.unloadUiImages();
                    ResourceBank.unloadMenuImages();
                    break;
                case 43:
                    ResourceBank.unloadMenuImages();
                    // Leaving mode 43 releases the level data loaded on entry.
                    releaseStoryText();
                    SoundPlayer.playMusic(6);
                    break;
                default:
                    break;
            }
        }
        // entering the new mode
        switch (this.mode) {
            case 2:
                {
                    showTutorial(0);
                    presetDeal = false;
                    // isSpecialDifficulty reads the static money of seat 1.
                    if (isSpecialDifficulty()) {
                        ResourceBank.loadUiImages();
                        showTutorial(9);
                    }
                    assistCount[2] = 0;
                    assistCount[1] = 0;
                    timer = 0;
                    subTimer = 0;
                    openCards = false;
                    board.reset();
                    idleTimer = 0;
                    landlord = -1;
                    currentPlayer = 0;
                    if (presetDeal) {
                        applyDealType(6);
                        singlePercent = 0;
                        doublePercent = 0;
                        threePercent = 0;
                        singleMinNum = 0;
                        singleMaxNum = 1;
                        doubleMinNum = 0;
                        doubleMaxNum = 1;
                        threeMinNum = 0;
                        threeMaxNum = 1;
                        handScore = 0;
                        bonusCount = 0;
                        bonusScore = 0;
                        bonusFlag = 0;
                        bonusMultiplier = 1;
                        prepareDeal();
                        board.firstBidder = 1;
                    } else {
                        // percent is drawn once per deal and picks the band for levels above 0.
                        int percent = GameCanvas.randomRange(1, 100);
                        int type = 0;
                        if (firstRun) {
                            dealType = 4;
                        } else {
                            // Level 0 follows a fixed sequence by round. Round 0 gets dealType 4
                            // with no applyDealType call, which is why type is -1. Rounds 1 and 2
                            // get types 27 and 25, and any later round keeps type 0.
                            if (level == 0) {
                                switch (round) {
                                    case 0:
                                        type = -1;
                                        dealType = 4;
                                        break;
                                    case 1:
                                        type = 27;
                                        break;
                                    case 2:
                                        type = 25;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // pick the deal type range by chance, weighted per level
                                switch (level) {
                                    case 0:
                                        if (percent <= 25) {
                                            type = GameCanvas.randomRange(18, 20);
                                            break;
                                        }
                                        if (percent <= 50) {
                                            type = GameCanvas.randomRange(21, 23);
                                            break;
                                        }
                                        if (percent <= 75) {
                                            type = GameCanvas.randomRange(24, 26);
                                            break;
                                        }
                                        type = GameCanvas.randomRange(27, 29);
                                        break;
                                    case 1:
                                    case 5:
                                        if (percent <= 20) {
                                            type = GameCanvas.randomRange(0, 2);
                                            break;
                                        }
                                        if (percent <= 40) {
                                            type = GameCanvas.randomRange(3, 5);
                                            break;
                                        }
                                        if (percent <= 50) {
                                            type = GameCanvas.randomRange(6, 8);
                                            break;
                                        }
                                        if (percent <= 60) {
                                            type = GameCanvas.randomRange(9, 11);
                                            break;
                                        }
                                        if (percent <= 70) {
                                            type = GameCanvas.randomRange(12, 14);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = GameCanvas.randomRange(15, 17);
                                            break;
                                        }
                                        if (percent <= 85) {
                                            type = GameCanvas.randomRange(18, 20);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = GameCanvas.randomRange(21, 23);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = GameCanvas.randomRange(24, 26);
                                            break;
                                        }
                                        type = GameCanvas.randomRange(27, 29);
                                        break;
                                    case 2:
                                        if (percent <= 15) {
                                            type = GameCanvas.randomRange(0, 2);
                                            break;
                                        }
                                        if (percent <= 30) {
                                            type = GameCanvas.randomRange(3, 5);
                                            break;
                                        }
                                        if (percent <= 45) {
                                            type = GameCanvas.randomRange(6, 8);
                                            break;
                                        }
                                        if (percent <= 60) {
                                            type = GameCanvas.randomRange(9, 11);
                                            break;
                                        }
                                        if (percent <= 70) {
                                            type = GameCanvas.randomRange(12, 14);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = GameCanvas.randomRange(15, 17);
                                            break;
                                        }
                                        if (percent <= 85) {
                                            type = GameCanvas.randomRange(18, 20);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = GameCanvas.randomRange(21, 23);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = GameCanvas.randomRange(24, 26);
                                            break;
                                        }
                                        type = GameCanvas.randomRange(27, 29);
                                        break;
                                    case 3:
                                        if (percent <= 25) {
                                            type = GameCanvas.randomRange(0, 2);
                                            break;
                                        }
                                        if (percent <= 50) {
                                            type = GameCanvas.randomRange(3, 5);
                                            break;
                                        }
                                        if (percent <= 65) {
                                            type = GameCanvas.randomRange(6, 8);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = GameCanvas.randomRange(9, 11);
                                            break;
                                        }
                                        if (percent <= 85) {
                                            type = GameCanvas.randomRange(12, 14);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = GameCanvas.randomRange(15, 17);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = GameCanvas.randomRange(18, 20);
                                            break;
                                        }
                                        type = GameCanvas.randomRange(21, 23);
                                        break;
                                    case 4:
                                        if (percent <= 40) {
                                            type = GameCanvas.randomRange(0, 2);
                                            break;
                                        }
                                        if (percent <= 70) {
                                            type = GameCanvas.randomRange(3, 5);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = GameCanvas.randomRange(6, 8);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = GameCanvas.randomRange(9, 11);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = GameCanvas.randomRange(12, 14);
                                            break;
                                        }
                                        type = GameCanvas.randomRange(15, 17);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (type != -1) {
                                applyDealType(type);
                            }
                            // Item effects run after applyDealType, so they overwrite what the
                            // chosen type set. firstRun skips both the type and the items.
                            // Halving uses integer division: 3 opponent bombs become 1, and 1
                            // becomes 0.
                            if (Achievements.equipped[3]) {
                                dealType = 5;
                            }
                            if (Achievements.equipped[0]) {
                                handScore /= 2;
                            }
                            if (Achievements.equipped[5]) {
                                bonusScore = 0;
                                bonusCount = 0;
                            }
                        }
                        prepareDeal();
                    }
                    // Shuffle and deal come after prepareDeal so the deal settings above are in
                    // place. The counters and flags below are reset for every new hand.
                    board.shuffle();
                    board.deal();
                    cursorIndex = 0;
                    handAnimating = false;
                    playCount = 0;
                    finalMultiplier = -1;
                    roundMoney = 0;
                    elapsedTicks = 0;
                    bombsUsed = 0;
                    autoPlayNext = false;
                    bombPending = false;
                    lastShortage = false;
                    planePlayed = false;
                    rocketPlayed = false;
                    straightPlayed = false;
                    doubleStraightPlayed = false;
                    bombFollowUp = false;
                    rocketFollowUp = false;
                    straightFollowUp = false;
                    doubleStraightFollowUp = false;
                    markEffectShown = true;
                    markEffectFrame = 3;
                    showHint = false;
                    hintCount = 0;
                    messageText = "";
                    bombCountdown = false;
                    bombStep = 0;
                    bidBubbleShown = false;
                    return;
                }
            case 3:
                board.handSize = 17;
                this.currentPlayer = 0;
                timer = 0;
                // dealCount is static, so it counts deals across all instances.
                dealCount++;
                handSorted = false;
                // With openCards, all three counts are set to the full 17 and every hand is
                // revealed.
                if (openCards) {
                    for (int i = 0; i < 3; i++) {
                        board.cardCounts[i] = board.handSize;
                    }
                    board.finishDeal();
                    dealFinished = true;
                } else {
                    dealFinished = false;
                }
                handOffset = 12;
                return;
            case 4:
                timer = 0;
                return;
            case 5:
                {
                    if (!tutorialOver[1]) {
                        bidCursor = 2;
                        showTutorial(1);
                    } else {
                        bidCursor = 0;
                    }
                    timer = 0;
                    // Item 1 gives the first bid to seat 0 and is consumed in the same step.
                    if (Achievements.equipped[1]) {
                        board.firstBidder = 0;
                        startCupAnimation(1);
                    }
                    setCurrentPlayer(board.firstBidder);
                    // -1 marks a seat that has not bid yet.
                    for (int i = 0; i < 3; i++) {
                        board.bids[i] = -1;
                    }
                    if (level == 0) {
                        textBox.setText("\u6309|034\u30016\u952e|02\u9009\u62e9\uff0c|035\u952e|02\u53eb\u5206");
                        textBox.configure(320, true, "/", "|", true, false);
                        textBox.setSize(320, 240);
                        return;
                    }
                    break;
                }
            case 6:
                timer = 0;
                subTimer = 0;
                return;
            case 7:
                bottomCardStartX = 109;
                bottomCardStartY = 130;
                bottomCardIndex = 0;
                for (int i = 0; i < 3; i++) {
                    // The x values 109, 147 and 185 match the start 109 and step 38 passed to
                    // drawBottomCards and used by drawBottomCardsFly, so all of these must change
                    // together.
                    bottomCardX[i] = 109 + i * 38;
                    bottomCardY[i] = 130;
                    bottomCardVisible[i] = true;
                }
                timer = 0;
                return;
            case 8:
                bottomCardTimer = 0;
                return;
            case 9:
                SoundPlayer.playMusic(6);
                showTutorial(2);
                if (level == 1) {
                    showTutorial(6);
                    if (round > 0 && landlord == 0) {
                        showTutorial(14);
                    }
                    if (tutorialOver[9]) {
                        showTutorial(10);
                    }
                }
                // Only an entry from mode 8, the bottom card flight, computes cursorIndex and
                // applies item 4, which adds 3 to board.multiplier. Entering mode 9 from any other
                // mode leaves both alone.
                if (previousMode == 8) {
                    cursorIndex = getLastCardIndex();
                    noPlayable = false;
                    if (Achievements.equipped[4]) {
                        flashMultiplier();
                        startCupAnimation(4);
                        board.multiplier += 3;
                    }
                }
                return;
            case 10:
                // Sprites are released before the game images load, and leaving mode 10 unloads
                // those images again.
                if (ResourceBank.gameSprite != null) {
                    ResourceBank.gameSprite.release(true);
                }
                if (ResourceBank.backgroundSprite != null) {
                    ResourceBank.backgroundSprite.release(true);
                }
                ResourceBank.loadGameImages();
                SoundPlayer.playMusic(3);
                Draw.loadingShown = false;
                return;
            case 11:
                // A score of exactly 0 counts as a loss and resets winStreak.
                if (board.roundScores[0] > 0) {
                    won = true;
                    winStreak++;
                } else {
                    won = false;
                    winStreak = 0;
                }
                // landlordWinStreak grows only when seat 0 was landlord and won; any other result
                // resets it.
                if (landlord == 0 && won) {
                    landlordWinStreak++;
                } else {
                    landlordWinStreak = 0;
                }
                SoundPlayer.play(won ? 78 : 4);
                // aiPlayers[0] and aiPlayers[1] show seats 1 and 2.
                aiPlayers[0].setAction(board.roundScores[1] > 0 ? 5 : 4);
                aiPlayers[1].setAction(board.roundScores[2] > 0 ? 5 : 4);
                resultStep = 0;
                // roundMoney is the uncapped amount; settlement in mode 12 may cap the real
                // change.
                roundMoney = board.roundScores[0] * LevelConfig.getStake(level);
                finalMultiplier = board.multiplier;
                return;
            case 12:
                {
                    SoundPlayer.playMusic(3);
                    savedBannerShown = false;
                    savedBannerOffset = 0;
                    aiPlayers[0].setAction(GameCanvas.randomRange(0, 1) == 0 ? 1 : 2);
                    aiPlayers[1].setAction(GameCanvas.randomRange(0, 1) == 0 ? 1 : 2);
                    // round advances on entering settlement, not at the deal. Mode 41 later saves
                    // it as the failed round.
                    round++;
                    settleTicks = 0;
                    // a loser cannot pay more than the money he has
                    int capped = 0;
                    for (int i = 0; i < moneyGain.length; i++) {
                        moneyGain[i] = board.roundScores[i] * LevelConfig.getStake(level);
                        // Capping a loss at -money[i] leaves that player at exactly zero. A loss
                        // therefore never takes money below zero, provided it was not negative
                        // before.
                        if (moneyGain[i] < 0 && Math.abs(moneyGain[i]) > money[i]) {
                            moneyGain[i] = -money[i];
                            capped = 1;
                        }
                    }
                    // If any loss was capped, the winners' takings are rebuilt from what the
                    // losers actually pay. Every non-positive gain is added to the pool, capped or
                    // not. Example with a stake of 100 and scores 2, -1, -1: the gains are 200,
                    // -100 and -100. If seat 1 holds only 40, it pays 40 and seat 0 receives 140.
                    if (capped != 0) {
                        int lostTotal = 0;
                        int winnerCount = 0;
                        int winner = -1;
                        for (int i = 0; i < moneyGain.length; i++) {
                            if (moneyGain[i] <= 0) {
                                lostTotal += moneyGain[i];
                            } else {
                                winnerCount++;
                                winner = i;
                            }
                        }
                        if (winnerCount == 1) {
                            moneyGain[winner] = Math.abs(lostTotal);
                        } else {
                            // With two winners, each gets half the pool by integer division,
                            // whatever their uncapped gains were. A pool of 151 pays 75 each, and
                            // one unit is paid to nobody. If no gain is positive, nothing here
                            // changes.
                            for (int i = 0; i < moneyGain.length; i++) {
                                if (moneyGain[i] > 0) {
                                    moneyGain[i] = Math.abs(lostTotal) / 2;
                                }
                            }
                        }
                    }
                    // moneyDelta keeps the applied change, while moneyAfter starts at the new
                    // total.
                    for (int i = 0; i < moneyGain.length; i++) {
                        moneyDelta[i] = moneyGain[i];
                        money[i] += moneyGain[i];
                        moneyAfter[i] = money[i];
                    }
                    return;
                }
            case 13:
                delayTicks = 0;
                return;
            case 14:
                PopupDialog.setFireConfirms(true);
                PopupDialog.showButtons(11, "\u662f\u5426\u8fc7\u724c\uff1f\\\uff08\u724c\u5c40\u4e2d\u6309|033|02\u952e\u53ef\u76f4\u63a5\u8fc7\u724c\uff09",
                        "\u662f", "\u5426");
                break;
            case 15:
                timer = 0;
                effectFrame = 0;
                return;
            case 25:
                return;
            case 32:
                initCupArrays();
                idleTicks = 0;
                idleFrames = 0;
                return;
            case 33:
                Draw.resetOverlay();
                if (ResourceBank.gameSprite != null) {
                    ResourceBank.gameSprite.release(true);
                }
                if (ResourceBank.backgroundSprite != null) {
                    ResourceBank.backgroundSprite.release(true);
                }
                ResourceBank.loadUiImages();
                ResourceBank.loadMenuImages();
                selectedLevel = level;
                unlockNotice = false;
                unlockTimer = 0;
                // The newly opened level loses its unlocked mark until the unlock animation sets it
                // again. Record 2145 makes the unlock notice for index 1 appear only once. It
                // preselects level 5 and is saved at once.
                if (newLevelIndex != -1) {
                    LevelConfig.unlocked[newLevelIndex] = false;
                    if (newLevelIndex == 1 && GameCanvas.readRecordValue(2145, 0) == 0) {
                        unlockStep = 0;
                        unlockNotice = true;
                        selectedLevel = 5;
                        GameCanvas.writeRecordValue(1, 2145, 0);
                        GameCanvas.saveRecord();
                    }
                }
                resetSparkle(0);
                resetSparkle(1);
                sparkleFrame[1] = 12;
                SoundPlayer.playMusic(3);
                // The message appears only when arriving from mode 40 or 41, with every level
                // cleared and record 2225 still 0. Setting that record afterwards stops it from
                // appearing again.
                if (previousMode != 40 && previousMode != 41 || !LevelConfig.allCleared() || GameCanvas.readRecordValue(2225, 0) != 0) {
                    break;
                }
                PopupDialog.showMessage("\u606d\u559c\u8fbe\u6210\u6e38\u620f\u901a\u5173\uff0c\u53ef\u9009\u62e9\u4efb\u610f\u5173\u5361\u8fdb\u884c\u6e38\u620f\u3002",
                        -1);
                GameCanvas.writeRecordValue(1, 2225, 0);
                return;
            case 34:
                ResourceBank.loadExtraImages();
                ResourceBank.loadUiImages();
                ResourceBank.loadMenuImages();
                return;
            case 35:
                {
                    SoundPlayer.playMusic(6);
                    // With every cup unlocked there is no cup left to award.
                    if (Achievements.allUnlocked()) {
                        activeCupIndex = -1;
                    }
                    // The chosen item is switched off on entry and tracked through optionCursor and
                    // awardFrame instead.
                    if (activeCupIndex != -1) {
                        optionCursor = activeCupIndex;
                        awardFrame = 0;
                        Achievements.equipped[activeCupIndex] = false;
                    }
                    if (previousMode == 55) {
                        showFirstPage = false;
                    } else {
                        showFirstPage = true;
                    }
                    // Arriving from mode 55, the cup panel starts 320 pixels to the left.
                    cupOffsetX = showFirstPage ? 0 : -320;
                    exiting = false;
                    // Item 1 is refused in the special-difficulty hand until tutorial 9 is done.
                    // It is switched off here, not consumed.
                    if (Achievements.unlocked[1] && Achievements.equipped[1] && isSpecialDifficulty() && !tutorialOver[9]) {
                        Achievements.equipped[1] = false;
                        PopupDialog.showMessage("\u672c\u5c40\u65e0\u6cd5\u4f7f\u7528|03\u5730\u4e3b\u5956|02\uff01", -1);
                        return;
                    }
                    break;
                }
            case 37:
                // A dailyTask of -1 means no task has been picked. The new task, DailyTask.tier,
                // the date and the reward type are written to their record slots and saved
                // together. The accepted flag in record 1345 is reset to 0.
                if (dailyTask == -1) {
                    dailyTask = DailyTask.pickTask(currentRank);
                    taskMonth = canvas.getMonth();
                    taskDay = canvas.getDay();
                    taskRewardType = DailyTask.pickRewardType(currentRank);
                    dailyTaskDone = false;
                    GameCanvas.writeRecordValue(0, 1345, 0);
                    GameCanvas.writeRecordValue(dailyTask, 1313, 0);
                    GameCanvas.writeRecordValue(DailyTask.tier, 1329, 0);
                    GameCanvas.writeRecordValue(taskMonth, 1361, 0);
                    GameCanvas.writeRecordValue(taskDay, 1377, 0);
                    GameCanvas.writeRecordValue(taskRewardType, 1393, 0);
                    GameCanvas.saveRecord();
                    return;
                }
                break;
            case 38:
                taskTimer = 0;
                dailyTaskDone = true;
                return;
            case 39:
                {
                    // The banner images are fetched once and kept after the pack is unloaded, so
                    // later visits skip loading.
                    if (backgroundImage == null) {
                        ResourceBank.loadBanner();
                        backgroundImage = ResourceBank.bannerPack.getImage(0);
                        footerImage = ResourceBank.bannerPack.getImage(1);
                        ResourceBank.unloadBanner();
                    }
                    SoundPlayer.playMusic(6);
                    return;
                }
            case 40:
                {
                    endShown = true;
                    endTimer = 0;
                    endStep = 0;
                    if (level == 0) {
                        levelZeroCompleteCount++;
                    }
                    // newRecord is compared before LevelConfig.best is overwritten. The best money and
                    // cleared flag of all six levels are then rewritten.
                    newRecord = money[0] > LevelConfig.best[level];
                    LevelConfig.best[level] = money[0];
                    LevelConfig.cleared[level] = true;
                    for (int i = 0; i < 6; i++) {
                        GameCanvas.writeRecordValue(LevelConfig.best[i], 308, i);
                        GameCanvas.writeRecordValue(LevelConfig.cleared[i] ? 1 : 0, 209, i);
                    }
                    GameCanvas.writeRecordValue(levelZeroCompleteCount, 2241, 0);
                    GameCanvas.saveRecord();
                    return;
                }
            case 41:
                {
                    // The failed level, stage and round are captured before round is reset to 0
                    // and record 786 is cleared.
                    failedTimeLeft = timeLeft;
                    failedLevel = level;
                    failedRound = round;
                    round = 0;
                    GameCanvas.writeRecordValue(0, 786, 0);
                    GameCanvas.saveRecord();
                    return;
                }
            case 42:
                endShown = true;
                endTimer = 0;
                endStep = 0;
                return;
            case 43:
                ResourceBank.loadMenuImages();
                SoundPlayer.playMusic(2);
                loadStoryText(level);
                return;
            case 44:
                {
                    ResourceBank.loadTutorialImages();
                    SoundPlayer.playMusic(3);
                    // A replay only restarts the guide at step 1. Otherwise the tutorial is
                    // finished and every tutorialOver flag is saved under record 1761, one slot
                    // per index.
                    if (editing) {
                        characterPreview.setAction(2);
                        characterTab = 1;
                        return;
                    }
                    initCharacterPreview();
                    showTutorial(12);
                    for (int i = 0; i < tutorialOver.length; i++) {
                        GameCanvas.writeRecordValue(tutorialOver[i] ? 1 : 0, 1761, i);
                    }
                    GameCanvas.saveRecord();
                    return;
                }
            case 47:
                previewFrame = 0;
                previewTicks = 0;
                return;
            case 48:
                canvas.requestPay((byte) 0, Draw.payItem);
                return;
            case 52:
                resultTicks = 0;
                expGain = DailyTask.cashReward(dailyTask);
                extraTime = DailyTask.filmReward(dailyTask);
                return;
            case 57:
                SoundPlayer.playMusic(6);
                resultTicks = 0;
                expGain = reward;
                return;
            default:
                break;
        }
    }

    /**
     * True only at level 1 while seat 1 holds 200 or less.
     */
    private static boolean isSpecialDifficulty() {
        if (level == 1 && money[1] <= 200) {
            return true;
        }
        return false;
    }

    // flies the three bottom cards one after another to the landlord's seat
    private void drawBottomCardsFly(Graphics graphics) {
        // Seat 0's target is centred on x 160 and sits against y 240. Seat 1 is right-aligned to x
        // 297 and seat 2 is at x 23, both at y 151. Card size comes from image 0.
        int targetX = landlord == 0 ? 160 - Draw.cardSize(0)[0] / 2 : landlord == 1 ? 297 - Draw.cardSize(0)[0] : 23;
        int targetY = landlord == 0 ? 240 - Draw.cardSize(0)[1] : 151;
        int startX = bottomCardStartX + bottomCardIndex * 38;
        int startY = this.bottomCardStartY;
        // Card k moves on ticks 1+3k to 4+3k and is hidden at 5+3k, so the cards disappear at
        // ticks 5, 8 and 11. bottomCardIndex only advances on the hidden tick, so each card's
        // window is worked out from the index as it stands on that call.
        int flyStart = 1 + bottomCardIndex * 3;
        int flyEnd = 4 + bottomCardIndex * 3;
        int flyDone = 5 + bottomCardIndex * 3;
        if (bottomCardTimer >= flyStart && bottomCardTimer <= flyEnd) {
            bottomCardX[bottomCardIndex] = ImageCallback.pathPoint(startX, startY, targetX, targetY, 3, bottomCardTimer - flyStart)[0];
            bottomCardY[bottomCardIndex] = ImageCallback.pathPoint(startX, startY, targetX, targetY, 3, bottomCardTimer - flyStart)[1];
        }
        if (bottomCardTimer == flyDone) {
            bottomCardVisible[bottomCardIndex] = false;
            bottomCardIndex++;
            // The clamp keeps the index inside the three-element bottom card arrays once the last
            // card is gone. On later ticks the window for index 2 is already past, so nothing
            // moves.
            if (bottomCardIndex > 2) {
                bottomCardIndex = 2;
            }
        }
        drawBottomCards(graphics, 109, 38, true, 0);
        bottomCardTimer++;
        // Only seat 0 is the local player, and only then does the hand animate.
        int isPlayer = landlord == 0 ? 1 : 0;
        // At tick 20 the three cards join the landlord's hand, all hands are re-sorted and
        // re-analysed, and each seat's last play is cleared to -1. The turn then passes to
        // board.ownerIndex.
        if (bottomCardTimer == 20) {
            board.addBottomCards();
            for (int i = 0; i < 3; i++) {
                board.sortHand(i);
                board.analyzeHand(i);
                board.updateHints();
                board.lastPlayTypes[i] = -1;
            }
            setCurrentPlayer(board.ownerIndex);
            if (isPlayer != 0) {
                handAnimating = true;
                handOffset = 10;
            }
        }
        if (isPlayer != 0) {
            // the player's hand dips and rises again after taking the cards
            if (bottomCardTimer >= 20 && bottomCardTimer <= 25) {
                handOffset -= 2;
                if (handOffset < 0) {
                    handOffset = 0;
                    return;
                }
            } else if (bottomCardTimer >= 26 && bottomCardTimer <= 31) {
                handOffset += 2;
                if (handOffset > 10) {
                    handOffset = 10;
                    return;
                }
            } else {
                if (bottomCardTimer == 32) {
                    handAnimating = false;
                    return;
                }
                if (bottomCardTimer > 40) {
                    setScreen(9, true, false);
                    return;
                }
            }
        } else if (bottomCardTimer > 20) {
            // When another seat is landlord the hand does not animate, so mode 9 starts on tick
            // 21, right after the cards are added.
            setScreen(9, true, false);
        }
    }

    // turns the bottom cards face up one by one
    private void drawBottomCardsFlip(Graphics graphics) {
        timer++;
        switch (timer) {
            case 1:
            case 2:
                drawBottomCards(graphics, 109, 38, false, 0);
                break;
            case 3:
            case 4:
                drawBottomCards(graphics, 109, 38, false, 1);
                break;
            case 5:
            case 6:
                drawBottomCards(graphics, 109, 38, false, 2);
                break;
            default:
                drawBottomCards(graphics, 109, 38, true, 0);
                break;
        }
        // timer was reset to 0 on entering mode 7. Ticks 1 to 6 pass indexes 0, 1 and 2, two ticks
        // each. From tick 7 the cards are drawn with the flag true, and after tick 17 the flight
        // in mode 8 begins.
        if (timer > 17) {
            setScreen(8, true, false);
        }
    }

    /**
     * Every turn change passes through here, so idleTimer becomes 2 and the turn timer restarts at
     * 0.
     */
    private void setCurrentPlayer(int player) {
        this.currentPlayer = player;
        idleTimer = 2;
        advanceSlot(0);
    }

    /**
     * Screen that runs a three-seat round. It has per-seat arrays of length 3 and two AI players.
     */
    private void advanceSlot(int step) {
        if (step > 0) {
            this.currentPlayer++;
            // Seats cycle 0, 1, 2, 0, so seat 2 wraps to 0. A step of 0 or less keeps the seat but
            // still clears its play type.
            this.currentPlayer %= 3;
        }

        this.seatPlayTypes[this.currentPlayer] = 0;
        if (this.currentPlayer == 0) {
            this.idleTimer = 0;
        }

        if (this.mode == 5 && this.currentPlayer == 0) {
            this.timer = 0;
        }

        if (this.mode == 9) {
            // In mode 9 the seat being entered is cleared and marked -1.
            this.board.clearSeat(this.currentPlayer);
            this.board.lastPlayTypes[this.currentPlayer] = -1;
        }

    }

    private void resetState() {
        this.timer = 0;
        this.subTimer = 0;
        this.currentPlayer = 0;
        this.idleTimer = 0;
        this.drawnCount = 0;
        this.cursorIndex = 0;
        this.landlord = -1;
        this.modeInitEnabled = true;
        this.delayLimit = 10;
        this.pendingFlag = false;
        this.pendingScreen = -1;
        this.delayTicks = 0;
        // All per-seat arrays have length 3 and are indexed by currentPlayer.
        this.seatPlayTypes = new int[3];
        this.assistCount = new int[3];
        this.seatCounters = new int[3];

        int slot;
        for(slot = 0; slot < 3; ++slot) {
            this.seatPlayTypes[slot] = 0;
        }

        this.board.handSize = 17;
        this.board.cardCounts[0] = 0;
        this.board.firstBidder = 2;
        money = new int[3];
        this.moneyGain = new int[3];
        this.moneyDelta = new int[3];
        this.moneyAfter = new int[3];
        // The two entries start null and must be filled before a cutscene ends.
        this.aiPlayers = new Card[2];

    }

    public final void startGame() {
        // loadState runs before the state switch. A first run forces level 0 and opens state
        // 43, otherwise state 33.
        loadState();
        if (firstRun) {
            level = 0;
            startMission(level);
            setScreen(43, true, false);
            return;
        }
        setScreen(33, true, false);
    }

    // Plays the frame-by-frame animation of the current event and returns to state 9 when it ends.
    private void drawCutscene(Graphics graphics) {
        int frameCount = 0;
        // The first seat gets a longer cutscene and is the only seat that fires callbacks.
        boolean firstSeat = this.currentPlayer == 0;
        switch (this.effectCode) {
            case 1:
            case 7:
                frameCount = firstSeat ? 38 : 14;
                if (this.effectFrame >= 3 && this.effectFrame <= 13) {
                    ResourceBank.effectImages.getImage(18);
                    for (int part = 0; part < 2; part++) {
                        GameCanvas.drawTransformed(ResourceBank.effectImages.image,
                                0 - part * ResourceBank.effectImages.image.getWidth()
                                        + (this.effectFrame - 5) % 4 * ResourceBank.effectImages.image.getWidth() / 4,
                                143, 20, part == 0 ? 0 : 2);
                    }
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 11) {
                    graphics.drawImage(ResourceBank.effectImages.getImage(this.effectCode == 1 ? 31 : 37), 158, 126, 3);
                    graphics.drawImage(ResourceBank.effectImages.getImage(32), 205, 126, 3);
                }
                if (this.effectFrame >= 5 && this.effectFrame <= 11) {
                    // The head moves 80 px per frame, from x 80 at frame 5 to 560 at frame 11. The
                    // body segments are right-anchored (24), so each one ends where the previous
                    // one began.
                    int headX = (this.effectFrame - 5 + 1) * 320 / 4;
                    ResourceBank.effectImages.getImage(23);
                    graphics.drawImage(ResourceBank.effectImages.image, headX, 154, 24);
                    int bodyX = headX - ResourceBank.effectImages.image.getWidth();
                    ResourceBank.effectImages.getImage(24);
                    for (int segment = 0; segment < 3; segment++) {
                        graphics.drawImage(ResourceBank.effectImages.image, bodyX, 154, 24);
                        bodyX -= ResourceBank.effectImages.image.getWidth();
                    }
                    ResourceBank.effectImages.getImage(25);
                    graphics.drawImage(ResourceBank.effectImages.image, bodyX, 154, 24);
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (firstSeat) {
                    // Only seat 0 triggers the midpoint and end callbacks. The break at the
                    // midpoint skips the end check on that tick.
                    if (this.effectFrame == 11) {
                        startExpGauge();
                        break;
                    }
                    if (this.effectFrame == 19) {
                        startExpNumber();
                    }
                }
                break;
            case 2:
                // Effect 2 draws nothing. It only waits 6 frames.
                frameCount = 6;
                break;
            case 6:
                frameCount = firstSeat ? 37 : 15;
                if (this.effectFrame >= 2 && this.effectFrame <= 10) {
                    graphics.drawImage(ResourceBank.effectImages.getImage(35), 158, 127, 3);
                    graphics.drawImage(ResourceBank.effectImages.getImage(36), 209, 127, 3);
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 3) {
                    drawCornerFrame(graphics);
                }
                if (this.effectFrame >= 4 && this.effectFrame <= 15) {
                    // The strip's left edge moves 64 px per frame, from 289 at frame 4 to -415 at
                    // frame 15. The loop draws 320 / width + 1 tiles, so an image 40 px wide gives
                    // 9 tiles across the 320 px screen.
                    int x = 278 - (this.effectFrame - 4 + 1) * 320 / 5 + 75;
                    ResourceBank.effectImages.getImage(7);
                    int width = ResourceBank.effectImages.image.getWidth();
                    int startX = x;
                    for (int tile = 0; tile < 320 / width + 1; tile++) {
                        graphics.drawImage(ResourceBank.effectImages.image, x, 153, 6);
                        x += width;
                    }
                    for (int tile = 0; tile < 9; tile++) {
                        ResourceBank.uiImages.getImage(114 + tile % 2);
                        graphics.drawImage(ResourceBank.uiImages.image, startX + 20 + tile * 40, 153, 3);
                    }
                    ResourceBank.effectImages.getImage(8);
                    graphics.drawImage(ResourceBank.effectImages.image, x, 153, 6);
                    int tailX = x + ResourceBank.effectImages.image.getWidth();
                    ResourceBank.effectImages.getImage(9);
                    graphics.drawImage(ResourceBank.effectImages.image, tailX, 153, 6);
                }
                if (this.effectFrame >= 4 && this.effectFrame <= 8) {
                    ResourceBank.effectImages.getImage(17);
                    graphics.drawImage(ResourceBank.effectImages.image, 278 - (this.effectFrame - 4 + 1) * 320 / 5, 128, 20);
                }
                if (firstSeat) {
                    if (this.effectFrame == 10) {
                        startExpGauge();
                        break;
                    }
                    if (this.effectFrame == 18) {
                        startExpNumber();
                    }
                }
                break;
            case 8:
                frameCount = firstSeat ? 36 : 13;
                if (this.effectFrame == 6 && this.timer % 2 == 0) {
                    playImpact();
                    SoundPlayer.play(8);
                }
                // screen shake on frames 5, 7 and 9
                if (this.effectFrame != 5 && this.effectFrame != 7 && this.effectFrame != 9) {
                    // Both shake offsets are static and must go back to 0 on non-shake frames, or
                    // the last offset stays in place.
                    shakeOffsetX = 0;
                    shakeOffsetY = 0;
                } else {
                    shakeOffsetX = -3;
                    shakeOffsetY = -3;
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (this.effectFrame >= 8 && this.effectFrame <= 9) {
                    ResourceBank.effectImages.getImage(38 + this.effectFrame - 8);
                    graphics.drawImage(ResourceBank.effectImages.image, 160, 235, 40);
                    GameCanvas.drawMirrored(ResourceBank.effectImages.image, 160, 235, 36);
                }
                if (this.effectFrame >= 5 && this.effectFrame <= 9) {
                    ResourceBank.effectImages.getImage(1 + this.effectFrame - 5);
                    for (int piece = 0; piece < 5; piece++) {
                        graphics.drawImage(ResourceBank.effectImages.image,
                                piece == 0 ? 130 : piece == 1 ? 190 : piece == 2 ? 160 : piece == 3 ? 110 : 210,
                                piece != 0 && piece != 1 ? piece == 2 ? 158 : 210 : 148, 33);
                    }
                }
                if (this.effectFrame >= 3 && this.effectFrame <= 5) {
                    // The y position is half the image height at frame 3, 146 at frame 4 and 200
                    // at frame 5, anchored bottom-centre (33).
                    graphics.drawImage(ResourceBank.effectImages.getImage(bombUsed ? 6 : 0), 160,
                            this.effectFrame == 3 ? ResourceBank.effectImages.image.getHeight() / 2 : (this.effectFrame - 3 + 1) * 160 / 3 + 40, 33);
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 11) {
                    graphics.drawImage(ResourceBank.effectImages.getImage(27), 157, 167, 3);
                    graphics.drawImage(ResourceBank.effectImages.getImage(28), 205, 167, 3);
                }
                if (firstSeat) {
                    if (this.effectFrame == 10) {
                        startExpGauge();
                        break;
                    }
                    if (this.effectFrame == 17) {
                        startExpNumber();
                        if (this.timer % 2 == 0) {
                            // Doubles the score by shift. The first seat does it at frame 17, the
                            // other seats at frameCount - 1, which is frame 12.
                            this.board.multiplier <<= 1;
                        }
                        flashMultiplier();
                    }
                    break;
                }
                // Reached only for seats other than 0, because the first-seat branch above always
                // breaks.
                if (this.effectFrame == frameCount - 1 && this.timer % 2 == 0) {
                    this.board.multiplier <<= 1;
                }
                break;
            case 9:
                frameCount = firstSeat ? 36 : 13;
                if (this.effectFrame >= 2 && this.effectFrame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (this.effectFrame == 6 && this.timer % 2 == 0) {
                    playImpact();
                    SoundPlayer.play(8);
                }
                // screen shake on frames 5, 7 and 9
                if (this.effectFrame != 5 && this.effectFrame != 7 && this.effectFrame != 9) {
                    shakeOffsetX = 0;
                    shakeOffsetY = 0;
                } else {
                    shakeOffsetX = -3;
                    shakeOffsetY = -3;
                }
                if (this.effectFrame == 5 || this.effectFrame == 7) {
                    graphics.setColor(15073297);
                    // Fills the whole 320x240 screen at the current shake offset.
                    graphics.fillRect(shakeOffsetX, shakeOffsetY, 320, 240);
                }
                if (this.effectFrame >= 8 && this.effectFrame <= 9) {
                    ResourceBank.effectImages.getImage(38 + this.effectFrame - 8);
                    graphics.drawImage(ResourceBank.effectImages.image, 160, 235, 40);
                    GameCanvas.drawMirrored(ResourceBank.effectImages.image, 160, 235, 36);
                }
                if (this.effectFrame >= 5 && this.effectFrame <= 9) {
                    ResourceBank.effectImages.getImage(12 + this.effectFrame - 5);
                    graphics.drawImage(ResourceBank.effectImages.image, 160, 221, 33);
                }
                if (this.effectFrame >= 3 && this.effectFrame <= 5) {
                    ResourceBank.effectImages.getImage(11);
                    // The y position is 100, 160 and 220 for frames 3, 4 and 5. Two copies are
                    // drawn, one mirrored.
                    graphics.drawImage(ResourceBank.effectImages.image, 160, (this.effectFrame - 3 + 1) * 180 / 3 + 40, 36);
                    GameCanvas.drawMirrored(ResourceBank.effectImages.image, 160, (this.effectFrame - 3 + 1) * 180 / 3 + 40, 40);
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 11) {
                    graphics.drawImage(ResourceBank.effectImages.getImage(33), 156, 168, 3);
                    graphics.drawImage(ResourceBank.effectImages.getImage(34), 208, 168, 3);
                    graphics.drawImage(ResourceBank.effectImages.getImage(34), 223, 168, 3);
                }
                if (firstSeat) {
                    if (this.effectFrame == 10) {
                        startExpGauge();
                        break;
                    }
                    if (this.effectFrame == 17) {
                        startExpNumber();
                        if (this.timer % 2 == 0) {
                            this.board.multiplier <<= 1;
                        }
                        flashMultiplier();
                    }
                    break;
                }
                if (this.effectFrame == frameCount - 1 && this.timer % 2 == 0) {
                    this.board.multiplier <<= 1;
                }
                break;
            case 127:
                frameCount = firstSeat ? 43 : 14;
                if (this.effectFrame == 7 && this.timer % 2 == 0) {
                    SoundPlayer.play(79);
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (this.effectFrame >= 4 && this.effectFrame <= 26) {
                    // Shared sprite frames 1145 to 1167 map to cutscene frames 4 to 26.
                    Card.shared.setFrame(1145 + this.effectFrame - 4);
                    Card.shared.draw(0, 0, 0);
                }
                if (this.effectFrame >= 3 && this.effectFrame <= 10) {
                    graphics.drawImage(ResourceBank.effectImages.getImage(29), 157, 128, 3);
                    graphics.drawImage(ResourceBank.effectImages.getImage(30), 205, 128, 3);
                }
                if (this.effectFrame >= 2 && this.effectFrame <= 4) {
                    ResourceBank.uiImages.getImage(83 + this.effectFrame - 2);
                    graphics.drawImage(ResourceBank.uiImages.image, 160, 128, 3);
                }
                if (firstSeat) {
                    if (this.effectFrame == 15) {
                        // Set before the midpoint callback runs.
                        this.expGain = 20;
                        startExpGauge();
                        break;
                    }
                    if (this.effectFrame == 23) {
                        startExpNumber();
                        if (this.timer % 2 == 0) {
                            this.board.multiplier <<= 1;
                        }
                        flashMultiplier();
                    }
                }
                break;
            default:
                break;
        }
        this.timer++;
        // the animation advances one frame every second tick
        if (this.timer % 2 == 0) {
            // The frame advances only on even ticks, so each frame is drawn on two ticks and the
            // even checks elsewhere make sounds and score doubling fire once per frame. With
            // frameCount 14, even ticks 2 to 26 give 13 steps, taking frame from 0 to 13, and tick
            // 28 ends the cutscene. With frameCount 0, as for an unmatched effectCode, 2 < -1 is
            // false, so the cutscene ends on the first even tick.
            if (this.timer < frameCount * 2 - 1) {
                this.effectFrame++;
                this.effectFrame %= frameCount;
                // Returns before the end branch, so for effects 8 and 9 with a branch chosen,
                // showSpeech takes over as soon as frame 10 is reached and the normal turn advance
                // is skipped.
                if (this.effectFrame == 10 && (this.effectCode == 8 || this.effectCode == 9) && this.branchIndex != -1) {
                    showSpeech(this.aiPlayers[this.branchIndex].getKind(), 0, this.branchIndex == 1);
                    return;
                }
            } else {
                // A bomb resets the board and seat 0 and skips nextPlayer. bombUsed is cleared
                // afterwards so the next cutscene starts without it.
                if (bombUsed) {
                    this.board.reset();
                    this.idleTimer = 0;
                    this.currentPlayer = 0;
                    this.noPlayable = false;
                }
                this.seatPlayTypes[this.currentPlayer] = 0;
                this.effectCode = -1;
                setScreen(9, true, false);
                if (!bombUsed) {
                    nextPlayer();
                }
                bombUsed = false;
                // Every entry of aiPlayers must be set by now, since getAction is called on each. A
                // player with action 0 gets action 1 when randomRange(1, 100) gives at most 75,
                // otherwise action 2.
                for (int player = 0; player < this.aiPlayers.length; player++) {
                    if (this.aiPlayers[player].getAction() == 0) {
                        this.aiPlayers[player].setAction(GameCanvas.randomRange(1, 100) <= 75 ? 1 : 2);
                    }
                }
            }
        }
    }

    // Draws the same corner image mirrored into all four corners of the screen.
    private static void drawCornerFrame(Graphics graphics) {
        // Anchors 20, 24, 36 and 40 are top-left, top-right, bottom-left and bottom-right, so each
        // copy sits flush in its corner of the 320x240 screen.
        ResourceBank.effectImages.getImage(26);
        graphics.drawImage(ResourceBank.effectImages.image, 0, 0, 20);
        GameCanvas.drawMirrored(ResourceBank.effectImages.image, 320, 0, 24);
        GameCanvas.drawMirroredRot180(ResourceBank.effectImages.image, 0, 240, 36);
        GameCanvas.drawTransformed(ResourceBank.effectImages.image, 320, 240, 40, 3);
    }

    public final void startSaving() {
        // Flags are set before the message is shown and the display is refreshed.
        this.saving = true;
        this.saveTicks = 0;
        this.editing = true;
        GameCanvas.writeRecordValue(1, 1441, LevelConfig.ids[this.characterIndex]);
        GameCanvas.saveRecord();
    }

    /**
     * Screen state machine keyed by mode. Each paint call is one frame and also advances that
     * screen's logic, timers and key handling.
     */
    /**
     * Delays, fades and the mission overlay are updated after every screen, including ones without
     * a case.
     */
    public final void paint(Graphics graphics) {
        switch (this.mode) {
            case 2:
                paintBackground(graphics);
                paintHeader(GameCanvas.graphics);
                if (!guideActive) {
                    drawIntroAnimation(graphics);
                }
                paintSpeech(graphics);
                break;
            case 3:
                paintBackground(graphics);
                updateDeal();
                drawDeal(graphics);
                paintHeader(graphics);
                paintTitle(graphics);
                paintSpeech(graphics);
                break;
            case 4:
                paintBackground(graphics);
                paintHeader(graphics);
                drawHand(graphics);
                drawBottomCardsDeal(graphics);
                paintSpeech(graphics);
                break;
            case 5:
                // The key is handled before drawing, so this frame already shows its effect.
                handleBidInput(GameCanvas.prevKey);
                paintBackground(graphics);
                paintHeader(GameCanvas.graphics);
                drawHand(graphics);
                drawBottomCards(graphics, 109, 38, false, 0);
                drawBidOptions(graphics);
                paintCupAnimation(graphics);
                paintSpeech(graphics);
                break;
            case 6:
                paintBackground(graphics);
                paintHeader(graphics);
                drawHand(graphics);
                // Seats 1 and 2 are the opponents. Seat 0's hand is drawn separately.
                for (int seat = 1; seat < 3; seat++) {
                    drawBidBadge(graphics, seat, board.bids[seat]);
                }
                drawCountdown(graphics);
                paintSpeech(graphics);
                break;
            case 7:
                paintBackground(graphics);
                paintHeader(graphics);
                drawHand(graphics);
                for (int seat = 1; seat < 3; seat++) {
                    drawBidBadge(graphics, seat, board.bids[seat]);
                }
                drawBottomCardsFlip(graphics);
                drawSidePanels(graphics);
                paintSpeech(graphics);
                break;
            case 8:
                paintBackground(graphics);
                paintHeader(graphics);
                drawHand(graphics);
                drawSidePanels(graphics);
                for (int seat = 1; seat < 3; seat++) {
                    drawBidBadge(graphics, seat, board.bids[seat]);
                }
                drawBottomCardsFly(graphics);
                paintSpeech(graphics);
                break;
            case 9:
                {
                    paintBackground(graphics);
                    paintHeader(graphics);
                    // During guide steps 6 and 8 the table is left undrawn.
                    if (!guideActive || tutorialIndex != 6 && tutorialIndex != 8) {
                        drawTimerBar(graphics, false);
                    }
                    paintCupAnimation(graphics);
                    int key = GameCanvas.prevKey;
                    turnLogic: {
                        // Turn logic is frozen once the game is over, while a guide is showing,
                        // and during the bomb flash. Drawing below still runs.
                        if (!expAnimating && !guideActive && !bombFlash) {
                            // Bomb sequence, one step per frame. Step 1 plays the bomb. Step 2
                            // compares the outcome with landlord. Step 20 moves to screen 11 and
                            // resets the countdown.
                            if (bombCountdown && !expAnimating) {
                                bombStep++;
                                switch (bombStep) {
                                    case 1:
                                        board.settle((byte) currentPlayer);
                                        break;
                                    case 2:
                                        // Doubling happens when springType is 1 and landlord is not
                                        // 0, or when springType is -1 and landlord is 0. The other
                                        // two pairings fall through to effectCode 127 and the
                                        // effect screen. Any other springType value does neither.
                                        if (board.springType == 1) {
                                            if (landlord != 0) {
                                                // A shift by one doubles the multiplier, for example
                                                // 3 becomes 6.
                                                board.multiplier <<= 1;
                                                flashMultiplier();
                                                break;
                                            }
                                        } else {
                                            if (board.springType != -1) {
                                                break;
                                            }
                                            if (landlord == 0) {
                                                board.multiplier <<= 1;
                                                flashMultiplier();
                                                break;
                                            }
                                        }
                                        effectCode = 127;
                                        switchScreen(15);
                                        break;
                                    default:
                                        break;
                                }
                                if (bombStep >= 20) {
                                    switchScreen(11);
                                    bombStep = 0;
                                    bombCountdown = false;
                                }
                            } else if (idleTimer == 0) {
                                if (currentPlayer == 0) {
                                    waitTicks++;
                                    // (currentPlayer + 3 - 1) % 3 is the previous seat and
                                    // (currentPlayer + 3 - 2) % 3 is the one before it. For seat 0
                                    // these are seats 2 and 1. The + 3 keeps the left operand
                                    // non-negative, because Java's % keeps the sign of the
                                    // dividend.
                                    if (waitTicks >= 20 && board.lastPlays[(currentPlayer + 3 - 1) % 3] == 0L
                                            && board.lastPlays[(currentPlayer + 3 - 2) % 3] == 0L) {
                                        board.lastPlayTypes[(currentPlayer + 3 - 1) % 3] = -1;
                                        board.lastPlayTypes[(currentPlayer + 3 - 2) % 3] = -1;
                                    }
                                    board.clearSeat(0);
                                    board.lastPlayTypes[0] = -1;
                                    // When leading with the whole hand playable, it is played automatically
                                    boolean autoPlayed;
                                    // Auto-play is tried only when neither opponent has played and
                                    // seat 0 has playsLeft 1. Every non-empty card is selected, and the
                                    // whole hand goes out only if it forms a valid play.
                                    if (!board.hasPlayed(1) && !board.hasPlayed(2) && board.players[0].playsLeft == 1) {
                                        for (int card = 0; card < 20; card++) {
                                            // Hand entries use their sign as the selection mark:
                                            // negative means selected and 0 means empty. select
                                            // and deselect flip an entry between the two states.
                                            if (board.hand[card] > 0) {
                                                board.hand[card] = Board.select(board.hand[card]);
                                            }
                                        }
                                        board.collectSelection();
                                        if (board.hasPlayed(0) && board.isValidPlay()) {
                                            for (int card = 0; card < 20; card++) {
                                                // Selected entries are zeroed before removeSelected
                                                // and commitPlay. The same order is used for the
                                                // manual play below.
                                                if (board.hand[card] < 0) {
                                                    board.hand[card] = 0;
                                                }
                                            }
                                            board.removeSelected();
                                            idleTimer = 1;
                                            board.commitPlay(0);
                                            board.playCounts[0]++;
                                            seatCounters[0] = 0;
                                            autoPlayed = true;
                                        } else {
                                            autoPlayed = false;
                                        }
                                    } else {
                                        autoPlayed = false;
                                    }
                                    if (autoPlayed) {
                                        // lastShortage is changed only on seat 0's decision
                                        // frames. The follow-up flags below read whatever value it
                                        // last had, including during opponent turns.
                                        lastShortage = true;
                                        // bombPending survives only into a turn that is
                                        // auto-played, where it sets autoPlayNext. Any turn that
                                        // waits for input clears it in the else branch.
                                        if (bombPending) {
                                            autoPlayNext = true;
                                        }
                                        playCount++;
                                    } else {
                                        lastShortage = false;
                                        bombPending = false;
                                        if (!PopupDialog.isActive() && !panelVisible) {
                                            switch (key) {
                                                case -7:
                                                    // The bomb item needs the full version with items
                                                    // enabled. Each check below ends the key handling
                                                    // with a popup unless all of them pass.
                                                    if (Draw.fullVersion && itemsEnabled) {
                                                        Draw.playSound(1);
                                                        // Bombs can only follow another play. With no seat
                                                        // having played yet, a message is shown instead.
                                                        if (!board.hasPlayed(0) && !board.hasPlayed(1) && !board.hasPlayed(2)) {
                                                            PopupDialog.showMessage("\u70b8\u5f39\u53ea\u80fd\u5728\u8ddf\u724c\u65f6\u4f7f\u7528",
                                                                    -1);
                                                            break;
                                                        }
                                                        // With no bombs left, the purchase dialog is
                                                        // offered.
                                                        if (bombItemCount <= 0) {
                                                            PopupDialog.showButtons(23, "|03\u9053\u5177-\u70b8\u5f39|02\u6570\u91cf\u4e3a|030|02\uff0c\u65e0\u6cd5\u4f7f\u7528\uff01\u662f\u5426\u7acb\u5373\u8d2d\u4e70|0399|02\u679a\u9053\u5177-\u70b8\u5f39\uff1f",
                                                                    "\u662f", "\u5426");
                                                            break;
                                                        }
                                                        // bombUsed is static, so this spends at most one
                                                        // bomb until something else resets the flag.
                                                        if (!bombUsed) {
                                                            effectCode = 8;
                                                            bombUsed = true;
                                                            expGain = 5;
                                                            // Decrement, but never below 0.
                                                            if (--bombItemCount < 0) {
                                                                bombItemCount = 0;
                                                            }
                                                            bombsUsed++;
                                                            bombPending = true;
                                                            switchScreen(15);
                                                        }
                                                    }
                                                    break;
                                                case -6:
                                                    switchScreen(10);
                                                    break;
                                                case -5:
                                                case 103:
                                                    // Play key. A valid selection is played. An invalid
                                                    // one shows the rising hint and clears the
                                                    // selection. With nothing selected this becomes a
                                                    // pass, which is refused when seat 0 is leading.
                                                    board.collectSelection();
                                                    if (board.hasPlayed(0)) {
                                                        if (board.isValidPlay()) {
                                                            seatCounters[0] = 0;
                                                            for (int card = 0; card < 20; card++) {
                                                                if (board.hand[card] < 0) {
                                                                    board.hand[card] = 0;
                                                                }
                                                            }
                                                            board.removeSelected();
                                                            idleTimer = 1;
                                                            board.commitPlay(0);
                                                            board.playCounts[0]++;
                                                            playCount++;
                                                            waitTicks = 0;
                                                            if (board.lastPlays[(currentPlayer + 3 - 1) % 3] == 0L
                                                                    && board.lastPlays[(currentPlayer + 3 - 2) % 3] == 0L) {
                                                                board.lastPlayTypes[(currentPlayer + 3 - 1) % 3] = -1;
                                                                board.lastPlayTypes[(currentPlayer + 3 - 2) % 3] = -1;
                                                            }
                                                            break;
                                                        }
                                                        messageText = "\u9009\u724c\u5931\u8bef \u65e0\u6cd5\u51fa\u724c";
                                                        showHint = true;
                                                        hintCount = 0;
                                                        SoundPlayer.play(76);
                                                        board.clearSeat(0);
                                                        resetSelection();
                                                        break;
                                                    }
                                                    // Leading seat with nothing selected: passing is
                                                    // refused.
                                                    if (!board.hasPlayed(1) && !board.hasPlayed(2)) {
                                                        PopupDialog.showMessage("\u4e0d\u80fd\u8fc7\u724c\uff01", -1);
                                                        board.clearSeat(0);
                                                        board.lastPlayTypes[0] = -1;
                                                        break;
                                                    }
                                                    switchScreen(14);
                                                    break;
                                                case -4:
                                                case 104:
                                                    // A horizontal hold starts only when neither
                                                    // direction is already held, so left and right never
                                                    // run together.
                                                    if (!leftHeld && !rightHeld) {
                                                        moveTimer = 0;
                                                        rightHeld = true;
                                                    }
                                                    break;
                                                case -3:
                                                case 102:
                                                    if (!leftHeld && !rightHeld) {
                                                        moveTimer = 0;
                                                        leftHeld = true;
                                                    }
                                                    break;
                                                case -2:
                                                case 98:
                                                    if (!leftHeld && !rightHeld) {
                                                        // Down on a selected card unselects just that card.
                                                        // On an unselected card it resets the whole
                                                        // selection instead.
                                                        if (cursorIndex >= 0 && board.hand[cursorIndex] < 0) {
                                                            board.hand[cursorIndex] = Board.deselect(board.hand[cursorIndex]);
                                                            break;
                                                        }
                                                        resetSelection();
                                                    }
                                                    break;
                                                case -1:
                                                case 116:
                                                    // Up selects the card under the cursor. autoSelect
                                                    // gets whether seat 0 is leading, together with the
                                                    // cursor position.
                                                    if (!leftHeld && !rightHeld && cursorIndex >= 0 && board.hand[cursorIndex] >= 0) {
                                                        board.hand[cursorIndex] = Board.select(board.hand[cursorIndex]);
                                                        board.autoSelect(!board.hasPlayed(1) && !board.hasPlayed(2), cursorIndex);
                                                    }
                                                    break;
                                                case 109:
                                                    {
                                                        // The played-cards panel opens only when at least
                                                        // one card has been played.
                                                        if (Board.countCards(board.playedCards(), true) <= 0) {
                                                            PopupDialog.showMessage("\u6ca1\u6709\u724c\u53ef\u67e5\u770b", -1);
                                                            break;
                                                        }
                                                        panelVisible = true;
                                                        panelOpening = true;
                                                        break;
                                                    }
                                                case 121:
                                                    // Pass key: ignored while cards are selected, and
                                                    // refused when seat 0 is leading.
                                                    if (!board.hasPlayed(0)) {
                                                        if (!board.hasPlayed(1) && !board.hasPlayed(2)) {
                                                            PopupDialog.showMessage("\u4e0d\u80fd\u8fc7\u724c\uff01", -1);
                                                            board.clearSeat(0);
                                                            board.lastPlayTypes[0] = -1;
                                                            break;
                                                        }
                                                        passTurn();
                                                    }
                                                    break;
                                                case 10000:
                                                    {
                                                        // Pointer hit test on the hand row
                                                        int touchY = GameCanvas.pointerY;
                                                        int touchX = GameCanvas.pointerX;
                                                        // At most 20 cards are spread across the row.
                                                        // Spacing fits the row into 300 px, but is never
                                                        // more than card width minus 10.
                                                        int visibleCards = board.cardCounts[0] > 20 ? 20 : board.cardCounts[0];
                                                        int cardCount = board.cardCounts[0];
                                                        int spacing = 12;
                                                        if (cardCount > 1) {
                                                            // For example, with 17 cards 40 px wide: (300 - 40)
                                                            // / 16 = 16, which is under the cap of 30. The row
                                                            // is then 16 * 16 + 40 = 296 px wide.
                                                            spacing = (300 - Draw.cardSize(0)[0]) / (cardCount - 1);
                                                        }
                                                        if (spacing > Draw.cardSize(0)[0] - 10) {
                                                            spacing = Draw.cardSize(0)[0] - 10;
                                                        }
                                                        int rowWidth = spacing * (visibleCards - 1) + Draw.cardSize(0)[0];
                                                        // - binds tighter than >>, so this is (320 -
                                                        // rowWidth) / 2. With the 296 px row above it gives
                                                        // 12.
                                                        int posX = 320 - rowWidth >> 1;
                                                        int hit;
                                                        if (touchY >= 201 && touchY <= 201 + Draw.cardSize(0)[1] && touchX >= posX
                                                                && touchX <= posX + rowWidth + Draw.cardSize(0)[0] / 2) {
                                                            int index;
                                                            // The last card is wider than the spacing, so
                                                            // touches past the last step clamp to the final
                                                            // index.
                                                            if ((index = (touchX - posX) / spacing) > visibleCards - 1) {
                                                                index = visibleCards - 1;
                                                            }
                                                            hit = index;
                                                        } else {
                                                            hit = -1;
                                                        }
                                                        cursorIndex = hit;
                                                        // A hit outside the row leaves cursorIndex at -1, so
                                                        // no card is toggled.
                                                        if (cursorIndex >= 0 && cursorIndex <= board.cardCounts[0] - 1) {
                                                            if (board.hand[cursorIndex] < 0) {
                                                                board.hand[cursorIndex] = Board.deselect(board.hand[cursorIndex]);
                                                                break;
                                                            }
                                                            if (board.hand[cursorIndex] >= 0) {
                                                                board.hand[cursorIndex] = Board.select(board.hand[cursorIndex]);
                                                                board.autoSelect(!board.hasPlayed(1) && !board.hasPlayed(2), cursorIndex);
                                                            }
                                                        }
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // Opponent turn. A seat with assist turns left spends one, and
                                    // the last aiAct argument is true while it does.
                                    handAnimating = false;
                                    if (assistCount[currentPlayer] > 0) {
                                        assistCount[currentPlayer]--;
                                        board.aiAct((byte) currentPlayer, 1, true);
                                    } else {
                                        board.aiAct((byte) currentPlayer, 1, false);
                                    }
                                    if (board.lastPlays[(currentPlayer + 3 - 1) % 3] == 0L
                                            && board.lastPlays[(currentPlayer + 3 - 2) % 3] == 0L) {
                                        board.lastPlayTypes[(currentPlayer + 3 - 1) % 3] = -1;
                                        board.lastPlayTypes[(currentPlayer + 3 - 2) % 3] = -1;
                                    }
                                    idleTimer = 1;
                                    seatCounters[currentPlayer] = 0;
                                }
                            } else {
                                // Resolution of the play committed on the previous frame. It runs
                                // once per turn, because idleTimer is incremented past 1 below.
                                if (idleTimer == 1) {
                                    chatTimer = 0;
                                    seatPlayTypes[currentPlayer] = 0;
                                    // Seat 0 already committed its play directly. Only opponents
                                    // run the second aiAct phase.
                                    if (currentPlayer != 0) {
                                        board.aiAct((byte) currentPlayer, 2, false);
                                    }
                                    if (board.hasPlayed(currentPlayer)) {
                                        if (currentPlayer != 0) {
                                            board.playCounts[currentPlayer]++;
                                        }
                                        seatPlayTypes[currentPlayer] = board.getPlayType(currentPlayer);
                                        boolean emoteShown = false;
                                        int played = board.countPlayed(currentPlayer, true);
                                        effectCode = -1;
                                        expGain = 0;
                                        // The low four bits of the play type select the kind of
                                        // play. Bits 8 to 11 hold a second field that scales the
                                        // effect for some kinds.
                                        switch (seatPlayTypes[currentPlayer] & 0xf) {
                                            case Board.STRAIGHT:
                                                if (currentPlayer == 0) {
                                                    effectCode = 1;
                                                }
                                                // Effect size by cards played: 5 to 7 gives 4, 8 to
                                                // 10 gives 6, 11 or more gives 10. Fewer than 5
                                                // leaves it at 0.
                                                if (played >= 5 && played <= 7) {
                                                    expGain = 4;
                                                } else if (played >= 8 && played <= 10) {
                                                    expGain = 6;
                                                } else if (played >= 11) {
                                                    expGain = 10;
                                                }
                                                straightPlayed = true;
                                                if (lastShortage) {
                                                    straightFollowUp = true;
                                                }
                                                break;
                                            case Board.PAIRS:
                                                {
                                                    if ((seatPlayTypes[currentPlayer] >> 8 & 0xf) >= 3 && currentPlayer == 0) {
                                                        effectCode = 7;
                                                        // Grows by 5 per step from 3: a field of 3 gives 5,
                                                        // 4 gives 10. It is set only for seat 0.
                                                        expGain = 5 * (1 + (seatPlayTypes[currentPlayer] >> 8 & 0xf) - 3);
                                                    }
                                                    doubleStraightPlayed = true;
                                                    if (lastShortage) {
                                                        doubleStraightFollowUp = true;
                                                    }
                                                    break;
                                                }
                                            case Board.PLANE:
                                            case Board.PLANE_ONES:
                                            case Board.PLANE_PAIRS:
                                                if ((seatPlayTypes[currentPlayer] >> 8 & 0xf) >= 2) {
                                                    effectCode = 6;
                                                    // Shift binds looser than + and -, so this is 4 * (1
                                                    // << (n - 1)) for field n. For example, n 2 gives 8
                                                    // and n 3 gives 16.
                                                    expGain = 4 * (1 << 1 + (seatPlayTypes[currentPlayer] >> 8 & 0xf) - 2);
                                                    planePlayed = true;
                                                    if (currentPlayer != 0) {
                                                        // Seat 1 maps to aiPlayers[0] and seat 2 to
                                                        // aiPlayers[1]. Seat 0 has no entry in aiPlayers.
                                                        playVoice(aiPlayers[currentPlayer == 1 ? 0 : 1], 5);
                                                        emoteShown = true;
                                                    }
                                                }
                                                break;
                                            case Board.BOMB:
                                                effectCode = 8;
                                                expGain = 5;
                                                if (lastShortage) {
                                                    bombFollowUp = true;
                                                }
                                                if (currentPlayer != 0) {
                                                    playVoice(aiPlayers[currentPlayer == 1 ? 0 : 1], 7);
                                                    emoteShown = true;
                                                }
                                                break;
                                            case Board.ROCKET:
                                                effectCode = 9;
                                                expGain = 8;
                                                rocketPlayed = true;
                                                if (lastShortage) {
                                                    rocketFollowUp = true;
                                                }
                                                if (currentPlayer != 0) {
                                                    playVoice(aiPlayers[currentPlayer == 1 ? 0 : 1], 6);
                                                    emoteShown = true;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (currentPlayer == 0) {
                                            SoundPlayer.play(43);
                                        } else if (!emoteShown) {
                                            // An opponent leading a new trick gets the play sound.
                                            // An opponent following with an ordinary play gets an
                                            // emote instead.
                                            if (currentPlayer == 1 && !board.hasPlayed(0) && !board.hasPlayed(2)
                                                    || currentPlayer == 2 && !board.hasPlayed(0) && !board.hasPlayed(1)) {
                                                SoundPlayer.play(43);
                                            } else {
                                                playVoice(aiPlayers[currentPlayer == 1 ? 0 : 1], 4);
                                            }
                                        }
                                        // recordPlay runs exactly once per resolved turn on every
                                        // path. With an effect pending, the turn passes to screen
                                        // 15 instead of calling nextPlayer here.
                                        if (effectCode != -1) {
                                            recordPlay();
                                        }
                                        if (effectCode != -1) {
                                            switchScreen(15);
                                        } else {
                                            recordPlay();
                                            nextPlayer();
                                        }
                                    } else {
                                        recordPlay();
                                        nextPlayer();
                                    }
                                    noPlayable = false;
                                    // noPlayable is recomputed every resolved turn. It is set only
                                    // when seat 0 is next and cannot beat the cards on the table.
                                    if (currentPlayer == 0 && !board.canBeat()) {
                                        noPlayable = true;
                                    }
                                    // If anything called above set idleTimer back to 0, the
                                    // increment is skipped so the next seat can act on the
                                    // following frame. Otherwise the 15-frame pause runs.
                                    if (idleTimer == 0) {
                                        break turnLogic;
                                    }
                                }
                                idleTimer++;
                                if (idleTimer >= 15) {
                                    hasMessage = false;
                                    idleTimer = 0;
                                }
                            }
                        }
                    }
                    drawSidePanels(graphics);
                    for (int seat = 1; seat < 3; seat++) {
                        drawPlayerIndicator(seat, graphics);
                    }
                    if (showHint) {
                        // The clip keeps the rising hint inside the band above the hand row.
                        graphics.setClip(0, 240 - (Draw.cardSize(0)[1] << 1) + 10 + 1, 320, 60);
                        // The hint rises one pixel per frame and is dropped after 26 frames.
                        Draw.drawText(graphics, messageText, 160, 240 - Draw.cardSize(0)[1] - 2 - hintCount, 33, 16775319,
                                10813531, true);
                        hintCount++;
                        if (hintCount >= 26) {
                            showHint = false;
                            messageText = "";
                        }
                        graphics.setClip(0, 0, 320, 240);
                    }
                    drawHand(graphics);
                    drawPlayerIndicator(0, graphics);
                    // The prompt image shows only while seat 0 is waiting to act. Image 130, for
                    // no beatable play, takes precedence over the other two.
                    if (this.currentPlayer == 0 && idleTimer == 0) {
                        boolean drawn = false;
                        if (itemsEnabled && noPlayable) {
                            drawn = true;
                            graphics.drawImage(ResourceBank.uiImages.getImage(130), 160, 240 - (Draw.cardSize(0)[1] << 1), 3);
                        }
                        if (hasSelectedCard()) {
                            if (!drawn) {
                                graphics.drawImage(ResourceBank.uiImages.getImage(102), 160, 240 - (Draw.cardSize(0)[1] << 1), 3);
                            }
                        } else if ((board.hasPlayed(1) || board.hasPlayed(2)) && !drawn) {
                            graphics.drawImage(ResourceBank.uiImages.getImage(98), 160, 240 - (Draw.cardSize(0)[1] << 1), 3);
                        }
                    }
                    drawLandlordMark(graphics, landlord);
                    if (!PopupDialog.isActive() && !guideActive && this.currentPlayer == 0 && !panelVisible) {
                        ResourceBank.uiImages.getImage(74);
                        graphics.drawImage(ResourceBank.uiImages.image, 0, 240, 36);
                    }
                    // The timer ring shows on seat 0's turns without a popup, and during the bomb
                    // flash, only with items enabled.
                    if ((!PopupDialog.isActive() && this.currentPlayer == 0 || bombFlash) && itemsEnabled) {
                        if (bombFlash) {
                            // The flash lasts 45 frames, two frames on and two off, then tutorial
                            // 11 starts.
                            flashTick++;
                            if (flashTick >= 45) {
                                flashTick = 0;
                                bombFlash = false;
                                showTutorial(11);
                            }
                        }
                        if (bombFlash) {
                            Draw.fillTranslucentRect(0, 0, 320, 240, 0, 50);
                            paintPointer(graphics, 308, 194, 17, 3);
                        }
                        drawHeldItemIcon(graphics, 320, 240, 40, true, bombFlash && flashTick % 4 < 2, true);
                    }
                    // Played-cards panel grows open and shrinks closed
                    if (panelVisible) {
                        boolean panelOpen = false;
                        if (panelOpening) {
                            // Opening: width reaches 320 in 4 frames, height reaches 85 in 5 (21,
                            // 42, 63, 84, 85). Cards are drawn only once the height is full.
                            panelWidth += 80;
                            if (panelWidth >= 320) {
                                panelWidth = 320;
                            }
                            panelHeight += 21;
                            if (panelHeight >= 85) {
                                panelHeight = 85;
                                panelOpen = true;
                            }
                        } else {
                            // Closing: width hits 0 after 4 frames and height after 5. Only then
                            // does the panel stop being drawn.
                            panelWidth -= 80;
                            if (panelWidth <= 0) {
                                panelWidth = 0;
                            }
                            panelHeight -= 21;
                            if (panelHeight <= 0) {
                                panelHeight = 0;
                                panelVisible = false;
                            }
                        }
                        Draw.drawPanel(graphics, 160 - panelWidth / 2, 162 - panelHeight / 2, panelWidth, panelHeight);
                        if (panelOpen) {
                            long playedCards = board.playedCards();
                            int count = Board.countCards(playedCards, true);
                            // One row holds 20 cards. For example, 45 cards make 2 full rows plus
                            // 1 partial, so the block moves up by (3 - 1) * h / 4 = h / 2 to stay
                            // centred at y 162.
                            int fullRows = count / 20;
                            int partialRow = count % 20 != 0 ? 1 : 0;
                            int top = 162 - Draw.cardSize(1)[1] / 2 - (fullRows + partialRow - 1) * Draw.cardSize(1)[1] / 4;
                            board.drawCards(graphics, 1, 160, top, playedCards, 20, 10, false, false, false);
                            Draw.drawKeyHint(graphics, 305, 200, 0);
                            // Key 109 closes the panel only while it is fully open.
                            if (GameCanvas.prevKey == 109) {
                                panelOpening = false;
                            }
                        }
                    }
                    // Score counts down in units of 20000, rounded up. For example, 190000 is 9
                    // units with remainder 10000, so 10 units: ones 0, tens 1. The values before
                    // and after this frame's decrement are compared to start the digit animations.
                    int remainderBefore = timeLeft % 20000;
                    int unitsBefore = timeLeft / 20000 + (remainderBefore != 0 ? 1 : 0);
                    prevScoreOnes = unitsBefore % 10;
                    prevScoreTens = unitsBefore / 10;
                    elapsedTicks++;
                    if (!guideActive) {
                        // Drains 70 per frame while no guide is active, so one 20000 unit lasts
                        // about 286 frames. The clamp below keeps the total from going negative.
                        timeLeft -= 70;
                    }
                    if (timeLeft <= 0) {
                        timeLeft = 0;
                    }
                    int remainder = timeLeft % 20000;
                    int units = timeLeft / 20000 + (remainder != 0 ? 1 : 0);
                    scoreOnes = units % 10;
                    scoreTens = units / 10;
                    if (scoreOnes != prevScoreOnes) {
                        onesChanged = true;
                        onesAnimTicks = 0;
                        // units only falls to exactly 10 on the frame timeLeft drops to 200000 or
                        // below from above it. Tutorial 8 therefore starts once per crossing, not
                        // on every frame spent at 10 units.
                        if (units == 10 && itemsEnabled) {
                            showTutorial(8);
                        }
                    }
                    if (scoreTens != prevScoreTens) {
                        tensChanged = true;
                        tensAnimTicks = 0;
                    }
                    if (this.currentPlayer == 0) {
                        chatTimer++;
                        // During seat 0's turn, a random opponent speaks once every 100 frames, on
                        // frames 99, 199 and so on.
                        if (chatTimer % 100 == 99) {
                            int speaker = GameCanvas.randomRange(0, 1);
                            aiPlayers[speaker].setAction(3);
                            showSpeech(aiPlayers[speaker].getKind(), 3, speaker == 1);
                        }
                    }
                    paintSpeech(graphics);
                    break;
                }
            case 10:
                paintBackground(graphics);
                paintHeader(graphics);
                drawTableCards(graphics);
                paintSpeech(graphics);
                drawPauseMenu(graphics);
                break;
            case 11:
                paintBackground(graphics);
                paintHeader(graphics);
                drawTimerBar(graphics, false);
                drawSidePanels(graphics);
                drawHand(graphics);
                drawLandlordMark(graphics, landlord);
                paintRoundResult(graphics);
                paintSpeech(graphics);
                paintSpeech(graphics);
                break;
            case 12:
                paintBackground(graphics);
                paintHeader(graphics);
                paintSpeech(graphics);
                paintSettlement(graphics);
                break;
            case 13:
                delayTicks++;
                // Waits delayLimit frames on this screen, then applies the stored screen and flag.
                if (delayTicks >= delayLimit) {
                    delayTicks = 0;
                    setScreen(pendingScreen, pendingFlag, false);
                }
                paintBackground(graphics);
                paintHeader(GameCanvas.graphics);
                drawHand(graphics);
                drawBottomCards(graphics, 109, 38, false, 0);
                drawBidOptions(graphics);
                paintSpeech(graphics);
                break;
            case 14:
                paintBackground(graphics);
                drawLandlordMark(graphics, landlord);
                paintHeader(graphics);
                drawTableCards(graphics);
                paintSpeech(graphics);
                break;
            case 15:
                paintBackground(graphics);
                paintHeader(graphics);
                drawSidePanels(graphics);
                drawTimerBar(graphics, false);
                drawTableCards(graphics);
                drawLandlordMark(graphics, landlord);
                drawCutscene(graphics);
                drawExpNumber(graphics, expGain, 160, 120);
                paintSpeech(graphics);
                break;
            case 32:
                paintBackground(graphics);
                paintHeader(graphics);
                paintSpeech(graphics);
                updateIdleTimer();
                break;
            case 33:
                paintWorldSelect(graphics);
                break;
            case 34:
                paintRoleSelect(graphics);
                break;
            case 35:
                {
                    paintBackground(graphics);
                    paintSpeech(graphics);
                    // While exiting, both pages are drawn 320 px apart and slide 45 px per frame.
                    // A full slide clamps after 8 frames (7 * 45 = 315). showFirstPage selects the
                    // direction.
                    if (exiting) {
                        paintCupPage(graphics, cupOffsetX);
                        drawRankPanel(graphics, 320 + cupOffsetX);
                    } else if (showFirstPage) {
                        paintCupPage(graphics, cupOffsetX);
                    } else {
                        drawRankPanel(graphics, 320 + cupOffsetX);
                    }
                    if (exiting) {
                        if (showFirstPage) {
                            cupOffsetX += 45;
                            if (cupOffsetX >= 0) {
                                cupOffsetX = 0;
                                exiting = false;
                            }
                            break;
                        }
                        cupOffsetX -= 45;
                        if (cupOffsetX <= -320) {
                            cupOffsetX = -320;
                            exiting = false;
                        }
                    }
                    break;
                }
            case 37:
                paintBackground(graphics);
                paintSpeech(graphics);
                drawDailyTaskOffer(graphics);
                break;
            case 38:
                paintBackground(graphics);
                paintSpeech(graphics);
                drawDailyReward(graphics);
                break;
            case 39:
                paintBackground(graphics);
                paintSpeech(graphics);
                drawStageCondition(graphics);
                break;
            case 40:
                paintBackground(graphics);
                paintSpeech(graphics);
                drawStageClear(graphics);
                break;
            case 41:
                paintBackground(graphics);
                paintSpeech(graphics);
                drawFailScreen(graphics);
                break;
            case 42:
                paintBackground(graphics);
                paintHeader(graphics);
                drawSidePanels(graphics);
                drawTimerBar(graphics, false);
                drawTableCards(graphics);
                drawLandlordMark(graphics, landlord);
                paintSpeech(graphics);
                drawLevelUp(graphics);
                break;
            case 43:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    // Title, logo and scrolling text appear only from frame 6 onward.
                    if (introFrame >= 6) {
                        graphics.drawImage(ResourceBank.titles.getImage(1 + level), 160, 28, 3);
                        Draw.drawCenteredImage(graphics, ResourceBank.intro.getImage(7), 160, 125);
                        graphics.setClip(0, 80, 320, 90);
                        if (GameCanvas.randomRange(0, 10) > 5) {
                            drawSparks(graphics);
                        } else {
                            randomizeSparks();
                        }
                        storyBox.draw(55, 170 - scrollOffset, 20, true, 4, true, false, 0, null);
                        // Text scrolls 1 px every 2 frames. Holding select adds 2 px per frame.
                        scrollTicks++;
                        if (scrollTicks % 2 == 0) {
                            scrollOffset++;
                        }
                        // Once the last line has passed, the sequence ends. The free version in
                        // level 1 goes to the purchase screen, everything else to screen 39.
                        if (scrollOffset >= 110 + storyBox.lineCount * MenuBox.textHeight(true, 4)) {
                            scrollOffset = 0;
                            if (level == 1 && !Draw.fullVersion) {
                                showPurchase = true;
                                Draw.payItem = 0;
                                switchScreen(48);
                            } else {
                                switchScreen(39);
                            }
                        }
                        graphics.setClip(0, 0, 320, 240);
                        // The alpha steps through 30, 65, 100, 65, changing every 2 frames.
                        ResourceBank.intro.getImage(8, (byte) -1, introAlphas[introFrame / 2 % 4]);
                        graphics.drawImage(ResourceBank.intro.image, 160, 210, 17);
                        graphics.drawImage(fadeImages[Draw.blinkFrames[fadeIndex / 3]], 55, 80, 20);
                        // fadeIndex cycles 0 to 11, so fadeIndex / 3 picks blink entries 0 to 3.
                        fadeIndex = (fadeIndex + 1) % 12;
                        if (!Transition.isActive()) {
                            switch (GameCanvas.pressedKey) {
                                case -5:
                                case 103:
                                    scrollOffset += 2;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    graphics.setColor(7763575);
                    MenuBox.drawText("\u8df3\u8fc7", 319, 239, 40, true);
                    if (introFrame >= 1) {
                        ResourceBank.intro.getImage(6);
                        int x;
                        int y;
                        // Image 6 slides in over frames 1 and 2, then stays at its final position.
                        if (introFrame == 1) {
                            x = -22;
                            y = 270;
                        } else if (introFrame == 2) {
                            x = 0;
                            y = 240;
                        } else {
                            x = -2;
                            y = 243;
                        }
                        graphics.drawImage(ResourceBank.intro.image, x, y, 36);
                    }
                    introFrame++;
                    if (!Transition.isActive()) {
                        switch (GameCanvas.prevKey) {
                            // The skip key takes the same exits as the end of the scroll.
                            case -7:
                                Draw.playSound(1);
                                if (level == 1 && !Draw.fullVersion) {
                                    showPurchase = true;
                                    Draw.payItem = 0;
                                    switchScreen(48);
                                    break;
                                }
                                switchScreen(39);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            case 44:
                drawCharacterScreen(graphics);
                break;
            case 45:
                cardRenderer.update();
                cardRenderer.paint(graphics);
                break;
            case 46:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                Draw.drawText(graphics, "\u83b7\u53d6\u5931\u8d25", 160, 120, 17, 16775319, 10813531, true);
                Draw.drawSoftKeys(true, true, "\u91cd\u8bd5", "\u8fd4\u56de", Draw.leftSoftKey(), Draw.rightSoftKey());
                switch (GameCanvas.prevKey) {
                    case -7:
                        switchScreen(44);
                        break;
                    case -6:
                    case -5:
                    case 103:
                        startCamera();
                        break;
                    default:
                        break;
                }
                break;
            case 47:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                Draw.setCanvas(GameCanvas.graphics);
                drawCharacterPreview(graphics, 160, 150);
                if (saving) {
                    // The saving message shows for saveTicks 0 to 10. Encoding runs once, on the
                    // frame where saveTicks is 1.
                    if (saveTicks <= 10) {
                        Draw.drawText(graphics, "\u4fdd\u5b58\u4e2d\uff0c\u8bf7\u7a0d\u5019...", 160, 200, 17, 16775319,
                                10813531, true);
                        if (saveTicks == 1) {
                            encodeSprite(LevelConfig.ids[characterIndex]);
                        }
                        saveTicks++;
                    }
                    // The done message shows for 9 frames. At 20 a record value is written for
                    // character 0 or 1, and the screen returns to the list.
                    if (saveTicks >= 11) {
                        Draw.drawText(graphics, "\u4fdd\u5b58\u5b8c\u6210\u3002", 160, 200, 17, 16775319, 10813531, true);
                        saveTicks++;
                        if (saveTicks >= 20) {
                            if (characterIndex == 0) {
                                GameCanvas.writeRecordValue(1, 2113, 0);
                            } else if (characterIndex == 1) {
                                GameCanvas.writeRecordValue(1, 2129, 0);
                            }
                            customImage = null;
                            switchScreen(44);
                        }
                    }
                    break;
                }
                // Frames 0 to 4 show four tiles in a checkerboard of 114 and 115 that swaps every
                // frame. They are half alpha on the first and last of those frames.
                if (previewFrame <= 4) {
                    for (int slot = 0; slot < 4; slot++) {
                        graphics.drawImage(ResourceBank.uiImages.getImage(previewFrame % 2 == 0 ? slot % 2 == 0 ? 114 : 115 : slot % 2 == 1 ? 114 : 115,
                                (byte) -1, previewFrame != 0 && previewFrame != 4 ? 100 : 50), 76 + slot * 42, 160, 6);
                    }
                }
                if (previewFrame > 0) {
                    Image image = ResourceBank.custom.getImage(11, (byte) -1, previewFrame == 1 ? 50 : 100);
                    Draw.drawRegion(graphics, image, 160, 160, 0, 0, image.getWidth(), image.getHeight() / 2, 3);
                }
                if (previewFrame == 3 || previewFrame == 4) {
                    halfImage = ResourceBank.custom.getImage(11, (byte) -1, 50);
                    Draw.drawRegion(graphics, halfImage, 160, 160, 0, halfImage.getHeight() / 2, halfImage.getWidth(),
                            halfImage.getHeight() / 2, 3);
                }
                // previewFrame advances every second frame.
                previewTicks++;
                if (previewTicks % 2 == 0) {
                    previewFrame++;
                }
                drawTip(graphics, 160, 200, 6, 0);
                Draw.drawSoftKeys(true, true, "\u4fdd\u5b58", "\u8fd4\u56de", Draw.leftSoftKey(), Draw.rightSoftKey());
                if (!PopupDialog.isActive()) {
                    switch (GameCanvas.prevKey) {
                        case -7:
                            // Leaving stores the current custom image in the slot. A null image
                            // also clears the character's custom flag.
                            Card.customImages[LevelConfig.ids[characterIndex]] = customImage;
                            if (Card.customImages[LevelConfig.ids[characterIndex]] == null) {
                                Card.customFlags[characterPreview.getKind()] = false;
                            }
                            characterPreview.setState(1);
                            editing = false;
                            switchScreen(45);
                            cardRenderer.open(1284);
                            break;
                        case -6:
                        case -5:
                        case 103:
                            // An existing custom image needs confirmation before it is
                            // overwritten.
                            if (customImage != null) {
                                PopupDialog.showButtons(16, "\u662f\u5426\u8986\u76d6\u4e4b\u524d\u7684\u81ea\u5b9a\u4e49\u5f62\u8c61\uff1f",
                                        "\u786e\u5b9a", "\u53d6\u6d88");
                                break;
                            }
                            startSaving();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 48:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    switch (Draw.payItem) {
                        case 0:
                            {
                                ResourceBank.payScreen.getImage(0);
                                graphics.drawImage(ResourceBank.payScreen.image, 160, 0, 24);
                                GameCanvas.addTouchArea(ResourceBank.payScreen.image, 160, 0, 20);
                                ResourceBank.payScreen.getImage(1);
                                graphics.drawImage(ResourceBank.payScreen.image, 160, 240, 33);
                                drawGuidePortrait(graphics, 320, 240);
                                // The bouncing arrow shows only while payment is in its first
                                // state.
                                if (Draw.payState == 0) {
                                    graphics.drawImage(ResourceBank.payScreen.getImage(5), 102, 7 + Draw.bounceOffsets[arrowFrame], 20);
                                    arrowFrame = (arrowFrame + 1) % Draw.bounceOffsets.length;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    if (!PopupDialog.isActive()) {
                        // Popup results are acted on only after the popup has closed. State 0
                        // confirms a request, state 3 retries or falls back, state 4 continues to
                        // screen 39.
                        switch (Draw.payState) {
                            case 0:
                                if (PopupDialog.isLeftSelected()) {
                                    canvas.requestPay((byte) 1, Draw.payItem);
                                    PopupDialog.clearActions();
                                    break;
                                }
                                if (PopupDialog.isRightSelected()) {
                                    PopupDialog.clearActions();
                                    switchScreen(33);
                                }
                                break;
                            case 3:
                                if (PopupDialog.isLeftSelected()) {
                                    PopupDialog.clearActions();
                                    switchScreen(48);
                                    break;
                                }
                                if (PopupDialog.isRightSelected()) {
                                    PopupDialog.clearActions();
                                    if (Draw.payItem == 0) {
                                        Draw.openScreen(2);
                                    }
                                }
                                break;
                            case 4:
                                if (PopupDialog.isLeftSelected()) {
                                    switchScreen(39);
                                    PopupDialog.clearActions();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            case 49:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    break;
                }
            case 50:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    // After the popup closes, payItem picks the screen: 0 to 39, 1 to 35, 2 to 9,
                    // 3 to 33.
                    if (!PopupDialog.isActive()) {
                        PopupDialog.clearActions();
                        if (Draw.payItem == 0) {
                            switchScreen(39);
                            break;
                        }
                        if (Draw.payItem == 1) {
                            switchScreen(35);
                            break;
                        }
                        if (Draw.payItem == 2) {
                            switchScreen(9);
                            break;
                        }
                        if (Draw.payItem == 3) {
                            switchScreen(33);
                        }
                    }
                    break;
                }
            case 51:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    if (!PopupDialog.isActive()) {
                        if (PopupDialog.isLeftSelected()) {
                            PopupDialog.clearActions();
                            switchScreen(48);
                            break;
                        }
                        if (PopupDialog.isRightSelected()) {
                            // Cancelling returns to wherever payItem came from. Item 0 reopens
                            // payment instead.
                            if (Draw.payItem == 0) {
                                Draw.openScreen(2);
                            } else if (Draw.payItem == 1) {
                                switchScreen(35);
                            } else if (Draw.payItem == 2) {
                                switchScreen(9);
                            } else if (Draw.payItem == 3) {
                                switchScreen(41);
                            }
                            PopupDialog.clearActions();
                        }
                    }
                    break;
                }
            case 52:
                paintBackground(graphics);
                drawExpNumber(graphics, expGain, 160, 120);
                paintSpeech(graphics);
                // startExpGauge runs on the first frame and startExpNumber 16 frames later.
                if (resultTicks == 0) {
                    startExpGauge();
                    if (extraTime > 0) {
                        // Each unit of extraTime adds 20 * 1000 = 20000, which is one displayed
                        // countdown unit. For example, extraTime 3 adds 60000, which is 3 units.
                        timeLeft += extraTime * 20 * 1000;
                    }
                } else if (resultTicks == 16) {
                    startExpNumber();
                }
                resultTicks++;
                break;
            case 55:
                {
                    paintBackground(graphics);
                    paintSpeech(graphics);
                    if (Draw.drawPopupFrame(graphics, 160, 120, 240, 3, 10)) {
                        // While the shop dialog is open, only the stored key is handled.
                        if (Draw.popupClosed) {
                            switch (pendingAction) {
                                case -7:
                                    switchScreen(previousMode);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // The bomb option is listed only when items are enabled.
                        int optionCount = itemsEnabled ? 2 : 1;
                        for (int option = 0; option < optionCount; option++) {
                            boolean unlocked = false;
                            if (option == 0 && Achievements.allUnlocked()) {
                                unlocked = true;
                            }
                            Draw.drawText(graphics, option == 0 ? "\u5168\u5956\u676f\u5f00\u542f" : "99\u679a\u70b8\u5f39", 100,
                                    83 + option * 50, 17, unlocked ? 12435899 : 4390656, 1441870, true);
                            Draw.drawText(graphics, unlocked ? "\u5df2\u5f00\u542f" : "2\u5143", 220, 83 + option * 50, 17,
                                    unlocked ? 12435899 : 4390656, 1441870, true);
                            if (option == optionCursor) {
                                Draw.drawHighlight(graphics, 50, 77 + option * 50, 220, 24);
                            }
                        }
                        drawDivider(graphics, 160, 183);
                        Draw.drawText(graphics,
                                optionCursor == 0 ? "\u7acb\u5373\u89e3\u9501\u5168\u90e8\u5956\u676f"
                                : "\u7acb\u5373\u83b7\u5f9799\u679a\u70b8\u5f39", 160, 207, 33, 16773376, 1441870, true);
                        Draw.drawSoftKeys(true, true, "\u786e\u5b9a", "\u8fd4\u56de", Draw.leftSoftKey(), Draw.rightSoftKey());
                        if (keyDelayDone) {
                            Draw.popupClosed = true;
                            keyDelayDone = false;
                        }
                        if (!PopupDialog.isActive()) {
                            switch (GameCanvas.prevKey) {
                                case -7:
                                    startDelay();
                                    pendingAction = -7;
                                    break;
                                case -6:
                                case -5:
                                case 103:
                                case 1000:
                                case 1001:
                                    // Keys 1000 and 1001 are taps on the option rows. The first
                                    // tap only moves the highlight, and a tap on the highlighted
                                    // row buys it.
                                    if (GameCanvas.prevKey >= 1000 && GameCanvas.prevKey <= 1001
                                            && optionCursor != GameCanvas.prevKey - 1000) {
                                        optionCursor = GameCanvas.prevKey - 1000;
                                        break;
                                    }
                                    // A bundle already fully owned is refused. A bomb purchase
                                    // while some are held asks for confirmation first.
                                    if (optionCursor == 0 && Achievements.allUnlocked()) {
                                        PopupDialog.showMessage("\u5956\u676f\u5df2\u5168\u90e8\u5f00\u542f\uff0c\u65e0\u6cd5\u91cd\u590d\u8d2d\u4e70",
                                                -1);
                                        break;
                                    }
                                    if (optionCursor == 1 && bombItemCount > 0) {
                                        PopupDialog.showButtons(24, "\u9053\u5177-\u70b8\u5f39\u6301\u6709\u6570\u91cf\u4e0a\u9650\u4e3a99\uff0c\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70\uff1f",
                                                "\u662f", "\u5426");
                                        break;
                                    }
                                    // Option 0 maps to pay item 1 and option 1 to pay item 2.
                                    Draw.payItem = optionCursor == 0 ? (byte) 1 : (byte) 2;
                                    canvas.requestPay((byte) 0, Draw.payItem);
                                    break;
                                case -2:
                                case 98:
                                    // Moving the selection wraps around within optionCount.
                                    optionCursor++;
                                    if (optionCursor > optionCount - 1) {
                                        optionCursor = 0;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    optionCursor--;
                                    if (optionCursor < 0) {
                                        optionCursor = optionCount - 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
            case 57:
                paintBackground(graphics);
                drawExpNumber(graphics, expGain, 160, 120);
                paintSpeech(graphics);
                if (resultTicks == 0) {
                    startExpGauge();
                } else if (resultTicks == 16) {
                    startExpNumber();
                }
                resultTicks++;
                break;
            default:
                break;
        }
        updateDelay();
        updateShake();
        paintGuide(graphics);
    }

    /**
     * Achievements screen.
     */
    /**
     * Layer order matters: each later call draws over the earlier ones, so the status row for the
     * current choice ends up on top.
     */
    public final void paintTableScene(Graphics graphics) {
        paintBackground(graphics);
        paintHeader(graphics);
        drawSidePanels(graphics);
        drawTimerBar(graphics, false);
        drawTableCards(graphics);
        drawLandlordMark(graphics, landlord);
    }

    /** Restarts the round counters and switches to screen 9. */
    public final void passTurn() {
        resetSelection();
        // playCount counts these restarts; achievement goals 11, 19, 27 and 35 only pass while it
        // stays at or below 7, 6, 5 and 4.
        playCount++;
        seatCounters[0] = 0;
        board.lastPlayTypes[0] = -1;
        board.lastPlayTypes[0] = 0;
        idleTimer = 1;
        setScreen(9, true, false);
    }

    private void drawTableCards(Graphics graphics) {
        for (int i = 1; i < 3; i++) {
            drawPlayerIndicator(i, graphics);
        }
        // Slots 1 and 2 go under the overlay and slot 0 goes over it, so only slot 0 stays
        // uncovered.
        drawHand(graphics);
        drawPlayerIndicator(0, graphics);
    }

    /** Animated round result; on a key press checks the goal of the current achievement. */
    private void paintRoundResult(Graphics graphics) {
        // resultStep rises by one per call, so each dialog opens exactly once: the first at
        // offset 0, the second at offset 55.
        if (resultStep == 0) {
            showSpeech(aiPlayers[0].getKind(), board.roundScores[1] > 0 ? 5 : 4, false);
        } else if (resultStep == 55) {
            showSpeech(aiPlayers[1].getKind(), board.roundScores[2] > 0 ? 5 : 4, true);
        }
        // The seats appear in turn: seat 1 from offset 10, seat 2 from offset 15.
        if (resultStep >= 10) {
            drawRemainingCards(graphics, 240, 130, 1, 8, 12);
        }
        if (resultStep >= 15) {
            drawRemainingCards(graphics, 80, 130, 2, 8, 12);
        }
        if (resultStep >= 25) {
            // The prompt sprite blinks, shown for 4 calls and hidden for 4 (offset % 8 of 0..3).
            if (resultStep % 8 < 4) {
                graphics.drawImage(ResourceBank.uiImages.getImage(103), 160, 230, 33);
            }
            // From offset 25 on, any prevKey other than 268435455 ends this screen. The goal is
            // checked only when firstRun is false, and screen 38 is reached only if the goal holds
            // and blocked is false; every other path goes to screen 12.
            if (GameCanvas.prevKey != 268435455) {
                if (!firstRun) {
                    boolean ok = false;
                    switch (dailyTask) {
                        case 0: ok = landlord == 0 && won; break;
                        case 1: ok = won && Achievements.equipped[1]; break;
                        case 2: ok = landlord != 0 && won; break;
                        case 3: ok = roundMoney >= 20; break;
                        case 4: ok = won && planePlayed; break;
                        case 5: ok = won && rocketPlayed; break;
                        case 6: ok = won && straightPlayed; break;
                        case 7: ok = won && doubleStraightPlayed; break;
                        case 8: ok = won && Achievements.equipped[5]; break;
                        case 9: ok = won && finalMultiplier >= 4; break;
                        case 10: ok = roundMoney >= 150; break;
                        case 11: ok = playCount <= 7; break;
                        case 12: ok = straightFollowUp; break;
                        case 13: ok = doubleStraightFollowUp; break;
                        case 14: ok = winStreak >= 3; break;
                        // The elapsedTicks limit tightens by about 571 per tier: 2857, 2285, 1714,
                        // 1142 in cases 15, 23, 30 and 38.
                        case 15: ok = won && elapsedTicks <= 2857; break;
                        case 16: ok = won && Achievements.equipped[4]; break;
                        case 17: ok = won && finalMultiplier >= 6; break;
                        case 18: ok = roundMoney >= 400; break;
                        case 19: ok = playCount <= 6; break;
                        case 20: ok = bombFollowUp; break;
                        case 21: ok = rocketFollowUp; break;
                        case 22: ok = winStreak >= 4; break;
                        case 23: ok = won && elapsedTicks <= 2285; break;
                        case 24: ok = won && Achievements.equipped[3]; break;
                        case 25: ok = won && finalMultiplier >= 8; break;
                        case 26: ok = roundMoney >= 2000; break;
                        case 27: ok = playCount <= 5; break;
                        case 28: ok = autoPlayNext; break;
                        case 29: ok = winStreak >= 5; break;
                        case 30: ok = won && elapsedTicks <= 1714; break;
                        case 31: ok = won && bombsUsed >= 2; break;
                        case 32: ok = won && Achievements.equipped[2]; break;
                        case 33: ok = won && finalMultiplier >= 10; break;
                        case 34: ok = roundMoney >= 5000; break;
                        case 35: ok = playCount <= 4; break;
                        case 36: ok = winStreak >= 10; break;
                        case 37: ok = landlordWinStreak >= 5; break;
                        case 38: ok = won && elapsedTicks <= 1142; break;
                        case 39: ok = won && bombsUsed >= 3; break;
                        default: break;
                    }
                    if (ok && !dailyTaskDone) {
                        setScreen(38, true, false);
                    } else {
                        setScreen(12, true, false);
                    }
                } else {
                    setScreen(12, true, false);
                }
            }
        }
        resultStep++;
    }

    /** Reloads the saved state, keeping the current level, and starts that level. */
    public final void resetWorldMenuTick() {
        // loadState may overwrite level, so it is saved first and written back after
        // the load.
        int savedLevel = level;
        loadState();
        level = savedLevel;
        startMission(level);
        saveMission(level);
        // Level 5 opens screen 34; every other level opens screen 43.
        setScreen(level == 5 ? 34 : 43, true, false);
    }

    // ---- world-select loading transitions -----------------------------------

    /** Enters the chosen level, either resuming it or starting it fresh. */
    public final void showWorldMenu(boolean keepMission) {
        if (keepMission) {
            loadMission(level);
            setScreen(39, true, false);
        } else {
            level = selectedLevel;
            startMission(level);
            saveMission(level);
            setScreen(level == 5 ? 34 : 43, true, false);
        }
    }

    /** Reloads the state and enters the first level, resuming it or starting it fresh. */
    public final void resetWorldMenu(boolean firstOpen) {
        loadState();
        level = 0;
        SoundPlayer.playMusic(6);
        if (firstOpen) {
            loadMission(level);
            setScreen(39, true, false);
        } else {
            startMission(level);
            saveMission(level);
            setScreen(level == 5 ? 34 : 43, true, false);
        }
    }

    // ---- world-select arrows -------------------------------------------------

    /** Draws one frame of the unlock animation beside a card. */
    private static void drawArrow(int x, int originX, boolean rightSide, int index) {
        // Only frames 1168..1174 exist. With index = unlockTimer / 2 and unlockTimer running 0..19,
        // indices 7..9 draw nothing, so the arrows vanish for the last six steps.
        if (index < 0 || index > 6) return;
        Card.shared.setFrame(1168 + index);
        Card.shared.draw(rightSide ? x - Card.shared.getWidth() : x - (Card.shared.getFrameWidth() - Card.shared.getWidth()),
                (130 - Card.shared.getHeight()), rightSide ? 0 : 2);
    }

    // ---- world-select panorama / transition ---------------------------------

    /** world-select with slide animation and rotating card text. */
    private void paintWorldSelect(Graphics graphics) {
        int t = 100; // fade index
        int offsetX = 70;
        // One move is frames 0..7. At frame 4 the fade is 0, and selectedLevel changes there, so the
        // swap happens while the panorama is invisible. The call that sees frame 8 clears
        // levelSliding before anything is drawn, so that frame is already drawn at rest.
        if (levelSliding) {
            if (unlockNotice) {
                // scroll animation
                switch (animFrame) {
                    case 0: t = 75; panOffset = 0; break;
                    case 1: t = 50; panOffset = -64; break;
                    case 2: t = 25; panOffset = -128; break;
                    case 3: t = 0; panOffset = -192; break;
                    case 4: t = 0; panOffset = -256; break;
                    // The scroll leaves to the left down to -256, then comes back from the right
                    // at +128 and settles at 0.
                    case 5: t = 25; panOffset = 128; break;
                    case 6: t = 50; panOffset = 64; break;
                    case 7: t = 75; panOffset = 0; break;
                }
            } else {
                // slide animation
                panOffset = 0;
                switch (animFrame) {
                    case 0: case 7: t = 75; offsetX = 38; break;
                    case 1: case 6: t = 50; offsetX = 6; break;
                    case 2: case 5: t = 25; offsetX = -26; break;
                    case 3: case 4: t = 0; offsetX = -58; break;
                }
            }
            if (animFrame == 4) {
                // Command 102 steps back and every other command steps forward; both wrap within
                // the six levels 0..5.
                if (pendingAction == 102) {
                    selectedLevel--;
                    if (selectedLevel < 0) selectedLevel = 5;
                } else {
                    selectedLevel++;
                    if (selectedLevel > 5) selectedLevel = 0;
                }
            } else if (animFrame > 7) {
                levelSliding = false;
            }
            animFrame++;
        }

        // ---- panorama
        Draw.setCanvas(GameCanvas.graphics);
        graphics.drawImage(ResourceBank.titles.getImage(1 + selectedLevel, (byte) -1, t), 160, 28, 3);
        if (levelSliding) {
            for (int i = 0; i < 4; i++) {
                // Sprites 114 and 115 trade places every two frames, and the scale switches
                // between 100 and 50 every frame.
                graphics.drawImage(ResourceBank.uiImages.getImage(
                    (animFrame / 2 % 2 == 0 ? (i % 2 == 0 ? 114 : 115) : (i % 2 == 1 ? 114 : 115)), (byte) -1,
                    (animFrame % 2 == 0 ? 100 : 50)), 76 + i * 42, 28, 6);
            }
        }
        // unlock
        boolean unlocked = LevelConfig.unlocked[selectedLevel];
        // Level 5 shows the two picked roles (leftRole, rightRole) instead of that level's bounds.
        int rightValue = (selectedLevel == 5) ? leftRole : LevelConfig.getLevelData(selectedLevel)[1];
        int leftValue = (selectedLevel == 5) ? rightRole : LevelConfig.getLevelData(selectedLevel)[0];
        if (selectedLevel == 5) {
            graphics.drawImage(ResourceBank.custom.getImage(10), offsetX - panOffset, 130, 33);
            graphics.drawImage(ResourceBank.custom.getImage(11), 320 - offsetX - panOffset, 130, 33);
        } else {
            Card.drawCard(graphics, offsetX - panOffset, 130, 33, rightValue, !unlocked, true);
            Card.drawCard(graphics, 320 - offsetX - panOffset, 130, 33, leftValue, !unlocked, false);
        }
        paintCoinIcon(graphics, offsetX - panOffset, 130);
        paintCoinIcon(graphics, 320 - offsetX - panOffset, 130);
        if (!levelSliding) {
            if (selectedLevel == 5) {
                graphics.drawImage(ResourceBank.uiImages.getImage(131), offsetX - panOffset, 133, 17);
                graphics.drawImage(ResourceBank.uiImages.getImage(131), 320 - offsetX - panOffset, 133, 17);
            } else {
                paintRoleCard(graphics, offsetX - panOffset, 130, 17, rightValue, !unlocked);
                paintRoleCard(graphics, 320 - offsetX - panOffset, 130, 17, leftValue, !unlocked);
            }
        }
        ResourceBank.titles.getImage(0);
        int titleBarHeight = ResourceBank.titles.image.getHeight();
        // TOP|RIGHT for the image and TOP|LEFT for its mirror, so the two halves meet at x = 160.
        graphics.drawImage(ResourceBank.titles.image, 160, 150, 24);
        GameCanvas.drawMirrored(ResourceBank.titles.image, 160, 150, 20);
        // ---- unlock
        if (newLevelIndex != -1) {
            // Every 25 frames (unlockStep % 25 == 24) the list steps back one level. This repeats
            // while selectedLevel is above 1; when it is not, unlockNotice is cleared and the arrow
            // animation takes over. Example: from level 3 it moves to 2, then to 1, then stops.
            if (unlockNotice) {
                unlockStep++;
                if (unlockStep % 25 == 24) {
                    if (selectedLevel > 1) {
                        levelSliding = true;
                        animFrame = 0;
                        pendingAction = 102;
                    } else {
                        unlockNotice = false;
                    }
                }
            } else {
                // arrows
                drawArrow(offsetX, 130, false, (unlockTimer / 2));
                drawArrow(320 - offsetX, 130, true, (unlockTimer / 2));
                unlockTimer++;
                // The level unlocks halfway through, at step 12. At step 20 the message appears
                // and the animation state resets.
                if (unlockTimer == 12) {
                    LevelConfig.unlocked[newLevelIndex] = true;
                }
                if (unlockTimer >= 20) {
                    PopupDialog.showMessage("第|03" + ImageCallback.levelName(newLevelIndex + 1) + "|02关已开启", -1);
                    newLevelIndex = -1;
                    unlockTimer = 0;
                }
            }
        }
        if (!levelSliding) {
            int textColor = unlocked ? 0xDDFF84 : 0xADADAD;
            // world info
            Draw.drawText(graphics, "初始资金：" + LevelConfig.formatRevenue(selectedLevel) + "万元", 98, 155, 20, textColor, 0x3E0072, true);
            String periodLabel = "拍摄周期：";
            Draw.drawText(graphics, periodLabel, 98, 175, 20, textColor, 0x3E0072, true);
            // icon
            ResourceBank.uiImages.getImage(54);
            graphics.drawImage(ResourceBank.uiImages.image, (98 + MenuBox.width(periodLabel, true)), 171, 20);
            Draw.drawText(graphics, "x", (98 + MenuBox.width(periodLabel, true)) + ResourceBank.uiImages.image.getWidth() + 2, 175, 20, textColor, 0x3E0072, true);
            // A period of -1 means no limit. It is shown as ∞ and drawn 2 px lower.
            Draw.drawText(graphics, (LevelConfig.getTime(selectedLevel) == -1) ? "∞" : ("" + LevelConfig.getTime(selectedLevel)), (98 + MenuBox.width(periodLabel, true)) + MenuBox.width("x", true) + ResourceBank.uiImages.image.getWidth() + 2, 175 + ((LevelConfig.getTime(selectedLevel) == -1) ? 2 : 0), 20, textColor, 0x3E0072, true);
            Draw.drawText(graphics, "票房收入：" + (LevelConfig.best[selectedLevel] == 0 ? "无记录" : ("" + LevelConfig.best[selectedLevel] + "万")), 98, 195, 20, textColor, 0x3E0072, true);
            Draw.drawTabs(graphics, 150 + titleBarHeight - 3, 6, selectedLevel);
            Draw.drawArrow(graphics, 32 - pointerFrame / 2, 150 + titleBarHeight / 2, 0, 4);
            Draw.drawArrow(graphics, 288 + pointerFrame / 2, 150 + titleBarHeight / 2, 1, 6);
            // pointerFrame cycles 0..5, so pointerFrame / 2 moves the side pointers outward by 0, 1 or 2
            // px.
            pointerFrame = (pointerFrame + 1) % 6;
            if (LevelConfig.cleared[selectedLevel]) {
                graphics.drawImage(ResourceBank.uiImages.getImage(92), 320, 150 + titleBarHeight / 2 - 15, 40);
            }
            // soft keys
            if (!unlockNotice && newLevelIndex == -1) {
                Draw.drawSoftKeys(unlocked, true, "确定", "返回", Draw.leftSoftKey(), Draw.rightSoftKey());
            }
            // ---- controls
            if (!PopupDialog.isActive() && !Transition.active && newLevelIndex == -1) {
                switch (GameCanvas.prevKey) {
                    case -7:
                        Draw.playSound(1);
                        Transition.start(2, 0);
                        break;
                    case -6: case -5: case 103:
                        if (!unlocked) {
                            int firstOpen = 0;
                            // The last unlocked index wins, so firstOpen is the highest open
                            // level, or 0 if none is open.
                            for (int i = 0; i < 6; i++) {
                                if (LevelConfig.unlocked[i]) firstOpen = i;
                            }
                            PopupDialog.showMessage("当前关卡尚未开放，请按顺序完成第|03" + ImageCallback.levelName(firstOpen + 1) + "|02关", -1);
                        } else {
                            // enter the level
                            Draw.playSound(1);
                            if (!Draw.fullVersion) {
                                String levelHint = "m0CompleteCount = " + levelZeroCompleteCount;
                                // With debug off, choosing level 0 once levelZeroCompleteCount reaches 2 goes to
                                // screen 48 instead of the level.
                                if (selectedLevel == 0 && levelZeroCompleteCount >= 2) {
                                    showPurchase = false;
                                    Draw.payItem = 0;
                                    setScreen(48, true, false);
                                    break;
                                }
                            }
                            if (LevelConfig.allCleared()) {
                                // A round of 0 starts the level at once. Otherwise the same
                                // level offers the menuLabels choices (popup 13), and a different
                                // level asks for confirmation first (popup 14).
                                if (round == 0) {
                                    level = selectedLevel;
                                    startMission(level);
                                    if (level == 5) {
                                        Transition.start(34, 1);
                                    } else {
                                        setScreen(43, true, false);
                                    }
                                } else if (level == selectedLevel) {
                                    PopupDialog.showOptions(13, "", menuLabels);
                                } else {
                                    PopupDialog.showButtons(14, "当前在第|03" + ImageCallback.levelName(level + 1) +
                                            "|02关中存在未完成牌局记录，如选择开始当前关卡，则之前的记录自动消失，是否继续？", "是", "否");
                                }
                            } else {
                                if (level == selectedLevel) {
                                    if (round == 0) {
                                        startMission(level);
                                        setScreen(level == 5 ? 34 : 43, true, false);
                                    } else {
                                        PopupDialog.showOptions(13, "", menuLabels);
                                    }
                                } else {
                                    // With debug on and no room left, a level other than the
                                    // current one cannot be entered.
                                    if (Draw.fullVersion && !LevelConfig.allUnlocked()) {
                                        PopupDialog.showMessage("当前无法进入，通关后可自由选择关卡", -1);
                                    } else {
                                        level = selectedLevel;
                                        startMission(level);
                                        setScreen(level == 5 ? 34 : 43, true, false);
                                    }
                                }
                            }
                        }
                        break;
                    case -4: case 104:
                        levelSliding = true;
                        animFrame = 0;
                        pendingAction = 104;
                        break;
                    case -3: case 102:
                        levelSliding = true;
                        animFrame = 0;
                        pendingAction = 102;
                        break;
                }
            }
        }

        // ---
        int amplitude;
        for (int i = 0; i < 2; i++) {
            // Each sparkle cycles through frames 0..18. It is visible only for frames 0..8
            // (amplitude below 3), at scale 100 when amplitude is 1 and 50 otherwise. After frame
            // 18 it moves to a new random spot.
            if ((amplitude = (sparkleFrame[i] / 3)) < 3) {
                ResourceBank.titles.getImage(8, (byte) -1, (amplitude == 1 ? 100 : 50));
                graphics.drawImage(ResourceBank.titles.image, sparkleX[i], sparkleY[i], 3);
            }
            sparkleFrame[i]++;
            if (sparkleFrame[i] > 18) {
                resetSparkle(i);
            }
        }
    }

    /** Moves a sparkle to a random spot and restarts its animation. */
    private void resetSparkle(int index) {
        sparkleX[index] = GameCanvas.randomRange(10, 310);
        sparkleY[index] = GameCanvas.randomRange(10, 210);
        sparkleFrame[index] = 0;
    }

    /** Pulsing highlight above the selected role side. */
    private void paintRoleHeader(Graphics graphics) {
        // roleTick runs 0..11, so roleTick / 3 steps through 0..3 and the pulse goes 40, 60, 80,
        // 60.
        int t = (roleTick / 3 == 0) ? 40 : (roleTick / 3 == 1 ? 60 : (roleTick / 3 == 2 ? 80 : 60));
        ResourceBank.titles.getImage(7, (byte) -1, t);
        graphics.drawImage(ResourceBank.titles.image, (roleSide == 0 ? 70 : 250), 0, 24);
        GameCanvas.drawMirrored(ResourceBank.titles.image, (roleSide == 0 ? 70 : 250), 0, 20);
    }

    private void paintRoleSelect(Graphics graphics) {
        Draw.drawBackground(graphics);
        // The unselected card is drawn first and dimmed by the overlay. The header and the
        // selected card are drawn after it, so they stay bright.
        if (roleSide == 0) {
            Card.drawCard(graphics, 250, 130, 33, rightRole, false, false);
            Draw.fillTranslucentRect(0, 0, 320, 240, 0, 30);
            paintRoleHeader(graphics);
            Card.drawCard(graphics, 70, 130, 33, leftRole, false, true);
        } else {
            Card.drawCard(graphics, 70, 130, 33, leftRole, false, true);
            Draw.fillTranslucentRect(0, 0, 320, 240, 0, 30);
            paintRoleHeader(graphics);
            Card.drawCard(graphics, 250, 130, 33, rightRole, false, false);
        }
        // role-select header and selected cards
        graphics.drawImage(ResourceBank.uiImages.getImage(126), 160, 5, 24);
        GameCanvas.drawMirrored(ResourceBank.uiImages.image, 160, 5, 20);
        graphics.drawImage(ResourceBank.uiImages.getImage(135), 160, 8, 17);
        paintCoinIcon(graphics, 70, 130);
        paintCoinIcon(graphics, 250, 130);
        paintRoleCard(graphics, 70, 130, 17, leftRole, false);
        paintRoleCard(graphics, 250, 130, 17, rightRole, false);
        roleTick = ((roleTick + 1) % 12);
        Draw.drawStrip(graphics, 0, 158, 320);
        Draw.drawDivider(graphics, 160, 189);
        for (int i = 0; i < 7; i++) {
            // Adding 10 keeps the index non-negative, since roleScroll can drop to -9. Example:
            // roleScroll -9 and i 0 give (1) % 10 = 1.
            Card.draw(graphics, 22 + i * 46, 189, 3, (roleScroll + i + 10) % 10);
        }
        Draw.drawCounter(graphics, 137, 189, 10, 0);
        Draw.drawCounter(graphics, 183, 189, 6, 1);
        Draw.drawSoftKeys(true, true, "确定", "返回", Draw.leftSoftKey(), Draw.rightSoftKey());
        // tip
        graphics.drawImage(ResourceBank.uiImages.getImage(95), 160, 240, 33);
        // a soft key pressed on the previous frame is acted on now
        if (keyDelayDone) {
            keyDelayDone = false;
            switch (pendingAction) {
                case -7:
                    Draw.playSound(1);
                    Transition.start(33, 1);
                    break;
                case -6:
                    Draw.playSound(1);
                    setScreen(39, true, false);
                    initSlots(level);
                    break;
                default:
            }
        }
        if (!Transition.active) {
            // keyboard input
            int index;
            // Key codes 1000 and 1001 pick the left or right side directly. Codes 1010..1020 pick
            // a role from the strip by its position.
            if ((index = (GameCanvas.prevKey - 1000)) >= 0 && (index <= 1)) {
                roleSide = index;
            }
            // role selection
            if ((index >= 10) && (index <= 20)) {
                index = ((roleScroll + index - 10) % 10);
                switch (roleSide) {
                    case 0:
                        // If the other side already holds the role being picked, the two sides
                        // swap, so both sides never show the same role.
                        int t = leftRole; leftRole = index;
                        if (rightRole == index) rightRole = t; break;
                    case 1:
                        t = rightRole; rightRole = index;
                        if (leftRole == index) leftRole = t; break;
                }
            }
            switch (GameCanvas.prevKey) {
                case -7:
                    startDelay();
                    pendingAction = -7;
                    break;
                case -6:
                    Draw.playSound(1);
                    startDelay();
                    pendingAction = -6;
                    break;
                case -5: case 103:
                    // Slot 3 of the seven shown lies at x = 22 + 3 * 46 = 160, the screen centre,
                    // so confirming takes the middle role.
                    index = ((roleScroll + 3 + 10) % 10);
                    switch (roleSide) {
                        case 0:
                            int t = leftRole; leftRole = index;
                            if (rightRole == index) rightRole = t; break;
                        case 1:
                            t = rightRole; rightRole = index;
                            if (leftRole == index) leftRole = t; break;
                    }
                    break;
                case -4:
                case 104:
                    roleScroll++;
                    // roleScroll stays within -9..9: it wraps from 9 to 0 going up and resets to 0
                    // when it passes -9 going down.
                    if (roleScroll > 9) roleScroll = 0;
                    break;
                case -3:
                case 102:
                    roleScroll--;
                    if (roleScroll < -9) roleScroll = 0;
                    break;
                case 109:
                    // Key 109 flips between side 0 and side 1.
                    roleSide = 1 - roleSide;
                    break;
            }
        }
    }

    // ---- world gallery shared helpers ---------------------------------------

    /** Draws sprite 75 and its mirror image at a card position. */
    private static void paintCoinIcon(Graphics graphics, int x, int y) {
        ResourceBank.uiImages.getImage(75);
        // TOP|LEFT for the sprite and TOP|RIGHT for its mirror, so the pair is symmetric around x.
        graphics.drawImage(ResourceBank.uiImages.image, x, 130, 20);
        GameCanvas.drawMirrored(ResourceBank.uiImages.image, x, 130, 24);
    }

    /** Draws the role strip of sprite 106 picked by index, one tenth of its height. */
    private static void paintRoleCard(Graphics graphics, int x, int y, int count, int index, boolean faceDown) {
        ResourceBank.uiImages.selectFrame(106, faceDown ? (byte) 100 : (byte) -1);
        int w = ResourceBank.uiImages.image.getWidth();
        int h = ResourceBank.uiImages.image.getHeight();
        // The sprite holds 10 equal rows and index 0..9 selects one. Example: with h = 200, index
        // 3 draws rows 60..79.
        Draw.drawRegion(graphics, ResourceBank.uiImages.image, x, y, 0, index * h / 10, w, h / 10, 17);
    }

    /** Draws sprite 101 below the screen centre. */
    private static void paintTitle(Graphics graphics) {
        ResourceBank.uiImages.getImage(101);
        graphics.drawImage(ResourceBank.uiImages.image, 160, 160, 17);
    }

   private void drawIntroAnimation(Graphics graphics) {
      switch(GameCanvas.prevKey) {
      case -5:
      case 103:
         // Confirm asks for screen 3 and falls into the default case, so this frame is still
         // drawn.
         this.openCards = true;
         this.setScreen(3, true, false);
      default:
         ++this.timer;
         switch(this.timer % 6) {
         case 0:
            drawStack(graphics, 0, 6, 160, 62, false);
            break;
         case 1:
            drawStack(graphics, 0, 2, 160, 70, false);
            drawStack(graphics, 0, 2, 170, 62, true);
            drawStack(graphics, 0, 2, 150, 58, true);
            break;
         case 2:
            drawStack(graphics, 0, 2, 160, 70, false);
            drawStack(graphics, 0, 2, 171, 57, true);
            drawStack(graphics, 0, 2, 137, 71, true);
            break;
         case 3:
            drawStack(graphics, 0, 2, 144, 71, true);
            drawStack(graphics, 0, 2, 160, 63, true);
            drawStack(graphics, 0, 2, 171, 57, true);
            break;
         case 4:
            drawStack(graphics, 0, 2, 140, 71, true);
            drawStack(graphics, 0, 2, 160, 63, true);
            drawStack(graphics, 0, 2, 181, 57, true);
            break;
         case 5:
            drawStack(graphics, 0, 2, 177, 69, true);
            drawStack(graphics, 0, 2, 148, 67, true);
            drawStack(graphics, 0, 2, 160, 59, true);
         }

         paintTitle(graphics);
         // After 21 frames the intro ends on its own.
         if (this.timer > 20) {
            this.setScreen(3, true, false);
         }
      }
   }

   // Draws a pile of "count" layers, each 2 pixels below the previous, topped by the full image.
   private static void drawStack(Graphics graphics, int layer, int count, int x, int y, boolean flipped) {
      if (count > 0) {
         int width = Draw.cardSize(0)[0];
         int height = Draw.cardSize(0)[1];
         ResourceBank.cardImages.getImage(0);
         if (count > 1) {
            for(int i = 0; i < count - 1; ++i) {
               // Each extra layer is the image's bottom 2 rows, stacked downward from the image's
               // bottom edge. A count of 1 draws only the full image.
               Draw.drawRegion(graphics, ResourceBank.cardImages.image, x - width / 2, y + height + (i << 1), 0, height - 2, width, 2, 20);
            }
         }

         graphics.drawImage(ResourceBank.cardImages.image, x - width / 2, y, 20);
      }
   }

   private void drawPauseMenu(Graphics graphics) {
      if (!Draw.drawPopupFrame(graphics, 160, 120, 150, 2, -1)) {
         return;
      }
      boolean extraMenu = Draw.shopEnabled;
      if (Draw.popupClosed) {
         if (!Transition.active) {
            // A confirm made with key -7 always goes to screen 9, whichever row is highlighted.
            if (pendingAction == -7) {
               this.setScreen(9, true, false);
               return;
            }
            // With extraMenu on, every row after the first moves down one place, so each case
            // picks between its own action and the previous row's action. Row 1 then opens screen
            // 55.
            switch(this.menuCursor) {
            case 0:
               this.setScreen(9, true, false);
               return;
            case 1:
               if (extraMenu) {
                  this.setScreen(55, true, false);
                  return;
               }
               if (extraMenu) {
                  this.setScreen(55, true, false);
                  return;
               }
               SoundPlayer.stop();
               this.canvas.online.onEnter(1);
               return;
            case 2:
               if (extraMenu) {
                  SoundPlayer.stop();
                  this.canvas.online.onEnter(1);
                  return;
               }
               if (extraMenu) {
                  Draw.openScreen(13);
                  return;
               }
               Draw.openScreen(13);
               return;
            case 3:
               if (extraMenu) {
                  Draw.openScreen(13);
                  return;
               }
               if (extraMenu) {
                  Draw.openScreen(3);
                  return;
               }
               Draw.openScreen(3);
               return;
            case 4:
               if (extraMenu) {
                  Draw.openScreen(3);
                  return;
               }
               if (extraMenu) {
                  Transition.start(2, 0);
                  return;
               }
               Transition.start(2, 0);
               return;
            case 5:
               if (extraMenu) {
                  Transition.start(2, 0);
               }
               break;
            default:
               break;
            }
         }
         return;
      }

      int[] items;
      if (extraMenu) {
         items = new int[]{0, 4, 5, 1, 2, 3};
      } else {
         items = new int[]{0, 5, 1, 2, 3};
      }

      int count = items.length;
      // Spreads the rows over 164 pixels, each at least 25 apart. With 5 rows, (164-125)/4+25 =
      // 34; with 6 rows, (164-150)/5+25 = 27. This needs at least two rows.
      int spacing = (164 - count * 25) / (count - 1) + 25;
      this.drawTitleBar(graphics, 105, 38 + this.menuCursor * spacing - 3, 110);

      int itemHeight = 0;
      for(int i = 0; i < count; ++i) {
         ResourceBank.menuSprite.getImage(2);
         graphics.drawImage(ResourceBank.menuSprite.image, 160, 38 + i * spacing + 1, 24);
         GameCanvas.addTouchArea(ResourceBank.menuSprite.image, 160, 38 + i * spacing + 1, 20);
         ResourceBank.menuSprite.getImage(i == this.menuCursor ? 1 : 0);
         int width = ResourceBank.menuSprite.image.getWidth();
         itemHeight = ResourceBank.menuSprite.image.getHeight() / 6;
         Draw.drawRegion(graphics, ResourceBank.menuSprite.image, 160, 38 + i * spacing, 0, items[i] * itemHeight, width, itemHeight, 17);
      }

      Draw.drawHighlight(graphics, 105, 38 + this.menuCursor * spacing - 3, 110, 29);
      int arrowY = 38 + this.menuCursor * spacing - 3 + 4;
      ResourceBank.menuSprite.getImage(3);
      graphics.drawImage(ResourceBank.menuSprite.image, 215, arrowY, 20);
      GameCanvas.addTouchArea(ResourceBank.menuSprite.image, 105, arrowY, 24);
      Draw.drawCursor(graphics, 160, 28 + this.menuCursor * spacing + itemHeight);
      Draw.drawSoftKeys(true, true, "确定", "返回", Draw.leftSoftKey(), Draw.rightSoftKey());
      if (this.keyDelayDone) {
         this.keyDelayDone = false;
         // The last row, when not confirmed with -7, asks for confirmation through dialog 15
         // first. Any other row is confirmed at once.
         if (pendingAction != -7 && this.menuCursor == count - 1) {
            PopupDialog.showButtons(15, "是否返回主菜单？", "是", "否");
         } else {
            Draw.popupClosed = true;
         }
      }

      if (!PopupDialog.isActive()) {
         int touched;
         // Touch codes are 1000 plus the row. Tapping another row only moves the highlight;
         // tapping the highlighted row confirms it.
         if ((touched = GameCanvas.prevKey - 1000) >= 0 && touched <= count) {
            if (this.menuCursor != touched) {
               this.menuCursor = touched;
            } else {
               this.startDelay();
               pendingAction = -6;
            }
         }

         switch(GameCanvas.prevKey) {
         case -7:
            this.startDelay();
            pendingAction = -7;
            return;
         case -6:
         case -5:
         case 103:
            this.startDelay();
            pendingAction = -6;
            return;
         case -2:
         case 98:
            ++this.menuCursor;
            if (this.menuCursor > count - 1) {
               this.menuCursor = 0;
            }

            Draw.playMoveSound();
            break;
         case -1:
         case 116:
            --this.menuCursor;
            if (this.menuCursor < 0) {
               this.menuCursor = count - 1;
            }

            Draw.playMoveSound();
            return;
         default:
            break;
         }
      }
   }

   /**
    * Builds a bar of the given width from 20-pixel pieces: a left cap, middle tiles clipped to
    * width-40, and a mirrored right cap. Only the top half of the image is used.
    */
   public final void drawTitleBar(Graphics graphics, int x, int y, int width) {
      Image image = ResourceBank.uiImages.getImage(52);
      int height = image.getHeight() / 2;
      graphics.setClip(x + 20, y, width - 40, height);

      for(int i = 0; i < (width - 40) / 20 + 1; ++i) {
         Draw.drawRegion(graphics, image, x + 20 + i * 20, y, 20, 0 * height, 20, height, 20);
      }

      // Resets the clip to the whole 320x240 screen so later drawing is not cut off.
      graphics.setClip(0, 0, 320, 240);
      Draw.drawRegion(graphics, image, x, y, 0, 0 * height, 20, height, 20);
      Draw.drawRegion(image, x + width - 20, y, 0, 0 * height, 20, height, 20, 2);
   }

   private void drawCountdown(Graphics graphics) {
      // On even frames the winner's mark is shown and on odd frames it is hidden. After 11 frames
      // it stays shown and screen 7 follows.
      this.board.ownerIndex = this.timer % 2 == 0 ? this.landlord : -1;
      ++this.timer;
      switch(this.timer) {
      case 1:
      case 2:
         this.drawBottomCards(graphics, 109, 38, false, 0);
         break;
      case 3:
      case 4:
         this.drawBottomCards(graphics, 109, 38, false, 0);
         break;
      default:
         this.drawBottomCards(graphics, 109, 38, false, 0);
      }

      if (this.timer > 10) {
         this.board.ownerIndex = this.landlord;
         this.setScreen(7, true, false);
      }

   }

   private void handleBidInput(int key) {
      int highestBid = 0;

      for(int i = 1; i < 3; ++i) {
         if (this.board.bids[i] > highestBid) {
            highestBid = this.board.bids[i];
         }
      }

      boolean openingRound = this.board.bidRound == 0;
      // Options are bids above the highest AI bid, plus a pass outside the opening round. Opening
      // with highest 0 gives 3 options (bids 1 to 3); a later round with highest 1 gives 3 (pass,
      // 2, 3).
      int optionCount = 4 - highestBid - (openingRound ? 1 : 0);
      // A nonzero idleTimer counts a 20-frame pause after a bid; the turn passes when the count is
      // 1.
      if (this.idleTimer == 0) {
         if (this.currentPlayer != 0) {
            this.board.computeBid(this.currentPlayer);
            if (this.presetDeal && this.currentPlayer == 1) {
               this.board.bids[1] = 3;
            }

            int zeroBids = 0;

            for(int player = 0; player < 3; ++player) {
               if (player != this.currentPlayer && this.board.bids[player] == 0) {
                  ++zeroBids;
               }
            }

            // When both other seats have passed (bid 0), this seat cannot pass and bids
            // randomRange(1, 2).
            if (zeroBids == 2) {
               this.board.bids[this.currentPlayer] = GameCanvas.randomRange(1, 2);
            }

            // aiPlayers[0] belongs to seat 1 and aiPlayers[1] to seat 2. Bids 1 to 3 play sounds 0
            // to 2; anything else plays sound 3.
            Card bidder = this.aiPlayers[this.currentPlayer == 1 ? 0 : 1];
            int sound;
            if (this.board.bids[this.currentPlayer] == 1) {
               sound = 0;
            } else if (this.board.bids[this.currentPlayer] == 2) {
               sound = 1;
            } else if (this.board.bids[this.currentPlayer] == 3) {
               sound = 2;
            } else {
               sound = 3;
            }

            this.playVoice(bidder, sound);
            this.commitBid();
            this.bidBubbleShown = true;
            this.bidBubbleFrame = 0;
            this.bidBubbleSeat = this.currentPlayer;
            return;
         }

         if (!PopupDialog.isActive() && !this.guideActive) {
            switch(key) {
            case -6:
            case -5:
            case 103:
            case 1000:
            case 1001:
            case 1002:
               if (GameCanvas.prevKey >= 1000 && GameCanvas.prevKey <= 1002 && this.bidCursor != GameCanvas.prevKey - 1000) {
                  this.bidCursor = GameCanvas.prevKey - 1000;
               }

               // When forceBidThree is set, only the last option is accepted. Whatever the highest bid,
               // the last option always works out to a bid of 3.
               if (this.forceBidThree) {
                  if (this.bidCursor != optionCount - 1) {
                     PopupDialog.showMessage("请选择3分", -1);
                     return;
                  }

                  this.board.bids[0] = 3;
                  this.forceBidThree = false;
               } else if (this.bidCursor == 0 && !openingRound) {
                  this.board.bids[0] = 0;
               } else {
                  int highest = 0;

                  for(int i = 1; i < 3; ++i) {
                     if (this.board.bids[i] > highest) {
                        highest = this.board.bids[i];
                     }
                  }

                  // Opening round: option i bids i+highest+1. Later rounds: option 0 passes and
                  // option i bids i+highest.
                  this.board.bids[0] = this.bidCursor + highest + (openingRound ? 1 : 0);
               }

               this.commitBid();
               break;
            case -4:
            case 104:
               ++this.bidCursor;
               if (this.bidCursor >= optionCount) {
                  this.bidCursor = 0;
               }

               return;
            case -3:
            case 102:
               --this.bidCursor;
               if (this.bidCursor < 0) {
                  this.bidCursor = optionCount - 1;
               }

               return;
            default:
               return;
            }
         }

      } else {
         if (this.idleTimer == 1) {
            this.advanceSlot(1);
            if (this.idleTimer == 0) {
               return;
            }
         }

         ++this.idleTimer;
         if (this.idleTimer >= 20) {
            this.idleTimer = 0;
         }

      }
   }

   private boolean hasSelectedCard() {
      for(int i = 0; i < this.board.hand.length; ++i) {
         // A negative card value marks a selected card.
         if (this.board.hand[i] < 0) {
            return true;
         }
      }

      return false;
   }

   private void resetSelection() {
      for(int i = 0; i < this.board.hand.length; ++i) {
         if (this.board.hand[i] < 0) {
            this.board.hand[i] = Board.deselect(this.board.hand[i]);
         }
      }

   }

   private void playImpact() {
      this.branchIndex = -1;
      switch(this.currentPlayer) {
      case 0:
         switch(this.landlord) {
         case 0:
            this.aiPlayers[0].setAction(0);
            this.aiPlayers[1].setAction(0);
            this.branchIndex = GameCanvas.randomRange(0, 1);
            return;
         case 1:
            this.aiPlayers[0].setAction(0);
            this.branchIndex = 0;
            this.showSpeech(this.aiPlayers[0].getKind(), 0, false);
            return;
         case 2:
            this.aiPlayers[1].setAction(0);
            this.branchIndex = 1;
            return;
         default:
            return;
         }
      case 1:
         switch(this.landlord) {
         case 0:
            return;
         case 1:
         case 2:
            this.aiPlayers[1].setAction(0);
            this.branchIndex = 1;
            return;
         default:
            return;
         }
      case 2:
         switch(this.landlord) {
         case 0:
            return;
         case 1:
         case 2:
            this.aiPlayers[0].setAction(0);
            this.branchIndex = 0;
            return;
         default:
            return;
         }
      default:
      }
   }

   private void recordPlay() {
      // Only a bomb or a rocket (low 4 bits) zeroes all three assist counts.
      switch(this.seatPlayTypes[this.currentPlayer] & 15) {
      case Board.BOMB:
      case Board.ROCKET:
         for(int i = 0; i < 3; ++i) {
            this.assistCount[i] = 0;
         }
      default:
      }
   }

   private void nextPlayer() {
      if (this.board.cardCounts[this.currentPlayer] > 0 && this.board.canPlay(this.currentPlayer)) {
         this.advanceSlot(1);
         if (this.currentPlayer != 0) {
            this.board.aiAct((byte)this.currentPlayer, 0, false);
            return;
         } else {
            this.board.updateHints();
            this.cursorIndex = this.board.findHint();
            // When findHint returns 0, the hint falls back to the index of seat 0's last card.
            if (this.cursorIndex == 0) {
               this.cursorIndex = this.getLastCardIndex();
            }

            if (round == 2 && this.playCount == 4) {
               this.showTutorial(5);
            }

         }
      } else {
         // Set when the current seat has no cards or canPlay refuses.
         this.bombCountdown = true;
      }
   }

   private int getLastCardIndex() {
      return this.board.cardCounts[0] - 1;
   }

   private void commitBid() {
      // While any seat has not bid (-1), bidding goes on unless the current seat bid 3, which ends
      // it at once.
      if (this.board.bids[0] <= -1 || this.board.bids[1] <= -1 || this.board.bids[2] <= -1) {
         label61: {
            if (this.board.bids[this.currentPlayer] == 3) {
               break label61;
            }

            ++this.idleTimer;
            return;
         }
      }

      if (this.board.bids[this.currentPlayer] == 3) {
         this.board.ownerIndex = this.currentPlayer;
      } else {
         int highest = -1;
         int highestPlayer = -1;

         // Ties go to the lowest seat, since the test is strictly greater. If every seat passes,
         // seat 0 wins because 0 beats the start value of -1.
         for(int player = 0; player < 3; ++player) {
            if (this.board.bids[player] > highest) {
               highest = this.board.bids[player];
               highestPlayer = player;
            }
         }

         this.board.ownerIndex = highestPlayer;
      }

      // The winner is kept in landlord and ownerIndex is cleared so the countdown can blink it. Seat
      // 0 goes to screen 6; other seats play automatically on screen 13.
      this.landlord = this.board.ownerIndex;
      this.board.ownerIndex = -1;
      this.markEffectShown = true;
      this.markEffectFrame = 0;
      this.markEffectTicks = 0;
      if (this.landlord == 0) {
         this.setScreen(6, true, false);
      } else {
         this.pendingFlag = true;
         this.delayLimit = 10;
         this.pendingScreen = 6;
         this.setScreen(13, true, false);
      }

   }

   private int getDeckLayers() {
      // The deck pile shrinks as seat 0 gets cards: 3 layers below 6 cards, 2 below 12, otherwise
      // 1.
      if (this.board.cardCounts[0] < 6) {
         return 3;
      } else {
         return this.board.cardCounts[0] < 12 ? 2 : 1;
      }
   }

   private void drawDeal(Graphics graphics) {
      // Shorter stacks are drawn 2 pixels lower per missing layer so the bottom edge stays fixed.
      // For tier 3 at y=62 and tier 2 at y=64, the bottom is 66 plus the image height either way.
      drawStack(graphics, 0, this.getDeckLayers(), 160, 62 + (3 - this.getDeckLayers() << 1), false);
      int cardWidth = Draw.cardSize(0)[0];
      int spacing = this.handOffset;
      // While the player's cards are being dealt, the newest one blinks.
      int blink = this.currentPlayer == 0 ? (this.timer % 3 >= 0 && this.timer % 5 <= 0 ? 1 : 0) : 0;
      // Up to 20 cards sit in one row at y=201. Beyond that, cards from index 20 on form a second
      // row at y=141 and the first 20 stay below. Each row is centred over its width of
      // (n-1)*spacing plus one card width.
      if (this.board.cardCounts[0] <= 20) {
         int startX = (320 - ((Math.min(this.board.handSize, 20) - 1) * spacing + cardWidth)) / 2;
         this.drawHandRange(graphics, 0, this.board.cardCounts[0] - blink, startX, 201, 12);
      } else {
         int startX = (320 - ((this.board.handSize - 20 - 1) * spacing + cardWidth)) / 2;
         this.drawHandRange(graphics, 20, this.board.cardCounts[0] - blink, startX, 141, 12);
         this.drawHandRange(graphics, 0, 20, (320 - (spacing * 19 + cardWidth)) / 2, 201, 12);
      }

      if (this.dealFinished) {
         return;
      }

      // Six flying cards run 3 frames apart. In Java the remainder of a negative number is
      // negative, so early on, cards with a negative step fail the step >= 0 test and are not
      // drawn.
      for(int i = 0; i < 6; ++i) {
         this.flyingCardSteps[i] = this.timer - i * 3;
         this.flyingCardSteps[i] %= 6;
         int player = this.currentPlayer;
         int step = this.flyingCardSteps[i];
         if (this.board.cardCounts[2] < this.board.handSize && (step >= 0 && step <= 6) && player == 0) {
            int width = Draw.cardSize(0)[0];
            int startY = 62 + (3 - this.getDeckLayers() << 1) + 2;
            int targetX;
            int targetY;
            if (this.board.cardCounts[0] <= 20) {
               targetX = (320 - ((Math.min(this.board.handSize, 20) - 1) * 12 + width)) / 2 + this.board.cardCounts[0] * 12;
               targetY = 201;
            } else {
               targetX = (320 - ((this.board.handSize - 20 - 1) * 12 + width)) / 2 + (this.board.cardCounts[0] - 20) * 12;
               targetY = 141;
            }

            // The path runs in 4 steps from the top of the deck to the next free slot in the
            // player's row. Steps 0 to 3 draw a card back, steps 4 and 5 draw the face settling by
            // (12,4) and then (6,2).
            int pathX = ImageCallback.pathPoint(160, startY, targetX, targetY, 4, step)[0];
            int pathY = ImageCallback.pathPoint(160, startY, targetX, targetY, 4, step)[1];
            if (step <= 3) {
               drawStack(graphics, 0, 1, pathX + Draw.randomRange(0, step - 2), pathY, step == 1);
            } else {
               // Shows the card most recently dealt to seat 0. Suits below 4 use a 0-based rank
               // column. Suits 4 and 5 are drawn from column 13 of rows 1 and 0.
               byte card = this.board.hand[this.board.cardCounts[0] - 1];
               int suit = Board.suitOf(card);
               int rank = Board.rankOf(card);
               if (suit < 4) {
                  --rank;
               } else if (suit == 4) {
                  suit = 1;
                  rank = 13;
               } else if (suit == 5) {
                  suit = 0;
                  rank = 13;
               }

               Draw.drawCard(graphics, 0, suit, rank, targetX + (step == 4 ? 12 : (step == 5 ? 6 : 0)),
                     targetY + (step == 4 ? 4 : (step == 5 ? 2 : 0)), false);
            }
         }
      }

      ++this.subTimer;
      // The step only advances while seat 2 still lacks cards, so the flying cards stop once the
      // deal is complete.
      if (this.board.cardCounts[2] < this.board.handSize) {
         ++this.timer;
      }

      this.subTimer = 0;
   }

   /**
    * Once all cards are dealt, the 12-pixel spacing closes by 3 per frame to 0, the hand is sorted
    * while closed, then it opens to 12 and screen 4 follows.
    */
   private void updateDeal() {
      if (this.dealFinished && this.board.cardCounts[0] >= this.board.handSize) {
         if (this.handSorted) {
            this.handOffset += 3;
            if (this.handOffset >= 12) {
               this.handOffset = 12;
               this.setScreen(4, true, false);
               this.handSorted = false;
            }
         }

         if (!this.handSorted) {
            this.handOffset -= 3;
            if (this.handOffset <= 0) {
               this.handOffset = 0;
               this.board.sortHand(0);
               this.handSorted = true;
            }
         }
      }

      // The confirm key skips the deal, filling every hand and calling finishDeal in the same
      // frame.
      if (!this.dealFinished) {
         switch(GameCanvas.prevKey) {
         case -5:
         case 103:
            Draw.playSound(1);

            for(int i = 0; i < 3; ++i) {
               this.board.cardCounts[i] = this.board.handSize;
            }

            this.board.finishDeal();
            this.dealFinished = true;
         default:
         }
      }

      if (!this.dealFinished) {
         // Every third frame, while it is seat 0's turn, each seat gets one card. Counts are
         // capped at handSize, and the deal ends when seat 2 is full.
         if (this.currentPlayer == 0 && this.timer % 3 == 0) {
            if (this.currentPlayer == 0) {
               this.board.dealStep();
            }

            for(int i = 0; i < 3; ++i) {
               ++this.board.cardCounts[i];
               if (this.board.cardCounts[i] >= this.board.handSize) {
                  this.board.cardCounts[i] = this.board.handSize;
               }
            }

            if (this.board.cardCounts[2] >= this.board.handSize) {
               this.dealFinished = true;
            }
         }
      }

   }

   private void drawBidOptions(Graphics graphics) {
      if (level == 0) {
         Draw.fillTranslucentRect(0, 0, 320, 18, 0, 50);
         this.textBox.draw(160, 2, 17, true, 5, true, true, 0, null);
      }

      for(int player = 1; player < 3; ++player) {
         this.drawBidBadge(graphics, player, this.board.bids[player]);
      }

      if (this.currentPlayer != 0) {
         return;
      }

      int highestBid = 0;

      for(int player = 1; player < 3; ++player) {
         if (this.board.bids[player] > highestBid) {
            highestBid = this.board.bids[player];
         }
      }

      boolean openingRound = this.board.bidRound == 0;
      int optionCount = 4 - highestBid - (openingRound ? 1 : 0);
      // Buttons are 74 wide with 4-pixel gaps, so they sit 78 apart. Three options span 230 pixels
      // and start at x=45.
      int startX = 160 - (optionCount * 74 + 4 * (optionCount - 1)) / 2;

      for(int i = 0; i < optionCount; ++i) {
         // Picks the label row; while bidLabelBase is 1 it equals the bid that handleBidInput sets
         // for option i.
         int label = openingRound ? this.bidLabelBase + i + highestBid : (i == 0 ? 0 : this.bidLabelBase + i + highestBid - 1);
         boolean selected = this.bidCursor == i;
         int x = startX + i * 78;
         ResourceBank.uiImages.getImage(24);
         int width = ResourceBank.uiImages.image.getWidth();
         int height = ResourceBank.uiImages.image.getHeight() / 2;
         // Each button is the sheet's left half plus a mirrored copy. The top half of the sheet is
         // the selected state and the bottom half the unselected one.
         Draw.drawRegion(graphics, ResourceBank.uiImages.image, x, 170, 0, (selected ? 0 : 1) * height, width, height, 20);
         Draw.drawRegion(ResourceBank.uiImages.image, x + width, 170, 0, (selected ? 0 : 1) * height, width, height, 20, 2);
         ResourceBank.uiImages.getImage(25);
         int labelWidth = ResourceBank.uiImages.image.getWidth();
         int labelHeight = ResourceBank.uiImages.image.getHeight() / 4;
         int labelX = x + ((width << 1) - labelWidth) / 2;
         int labelY = 170 + (height - labelHeight) / 2;
         Draw.drawRegion(graphics, ResourceBank.uiImages.image, labelX, labelY, 0, label * labelHeight, labelWidth, labelHeight, 20);
         if (this.bidCursor == i) {
            Draw.drawHighlight(graphics, startX + i * 78, 168, 74, 33);
         }
      }
   }

   private void drawBidBadge(Graphics graphics, int player, int bid) {
      // A negative bid means the seat has not bid and no badge is drawn. Seat 1 sits at x=240 and
      // seat 2 at x=80.
      if (bid >= 0) {
         ResourceBank.uiImages.getImage(133);
         int width = ResourceBank.uiImages.image.getWidth();
         int height = ResourceBank.uiImages.image.getHeight() / 4;
         Draw.drawRegion(graphics, ResourceBank.uiImages.image, player == 1 ? 240 : 80, 145, 0, bid * height, width, height, 17);
         if (this.bidBubbleShown) {
            // Plays frames 83 to 85 over the seat that last bid, then clears bidBubbleShown.
            ResourceBank.uiImages.getImage(83 + this.bidBubbleFrame);
            graphics.drawImage(ResourceBank.uiImages.image, this.bidBubbleSeat == 1 ? 240 : 80, 145 + height / 2, 3);
            ++this.bidBubbleFrame;
            if (this.bidBubbleFrame > 2) {
               this.bidBubbleShown = false;
               this.bidBubbleFrame = 0;
            }
         }

      }
   }

    /**
     * Draws the card table: the hand, the other seats, the revealed cards, the timer bar and the
     * experience gauge. Most draw methods also advance their own animation counters, so each should
     * run once per frame.
     */
    private void drawBottomCards(Graphics g, int x, int y, boolean faceUp, int frame) {
        if (faceUp) {
            int index = 0; // Slot of the revealed card
            for (int k = 0; k < 54; k++) {
                // Bits 0 to 51 are normal cards with suit k & 3 and rank k / 4, so bit 17 is suit
                // 1, rank 4. Bits 52 and 53 are the two jokers. The 1L keeps the shift 64-bit,
                // since an int shift would wrap for bits 32 and up.
                if (((1L << k) & board.bottomCards) > 0L) {
                    if (k == 52) {
                        // Joker, suit 1
                        if (bottomCardVisible[index])
                            Draw.drawCard(g, 0, 1, 13, bottomCardX[index], bottomCardY[index]);
                    } else if (k == 53) {
                        // Joker, suit 0
                        if (bottomCardVisible[index])
                            Draw.drawCard(g, 0, 0, 13, bottomCardX[index], bottomCardY[index]);
                    } else {
                        // Normal card face-up
                        if (bottomCardVisible[index])
                            Draw.drawCard(g, 0, k & 3, k / 4, bottomCardX[index], bottomCardY[index]);
                        index++;
                        if (index > 2) index = 2;
                    }
                }
            }
        } else {
            // Face-down cards row
            ResourceBank.cardImages.getImage(frame);
            for (int slot = 0; slot < board.dealCount; slot++) {
                // Cards sit 38 pixels apart, at x 109, 147 and 185. Anchor 20 is TOP | LEFT.
                g.drawImage(ResourceBank.cardImages.image, 109 + slot * 38 + shakeOffsetX, 130 + shakeOffsetY, 20);
            }
        }
    }

    /**
     * Draw the selection arrow. Direction 2 uses the upper half of the sprite,
     * any other value the lower half.
     */
    private static void drawCardMarker(Graphics g, int x, int y, int frameX, int frame) {
        // Anchor 33 is HCENTER | BOTTOM, so x and y give the bottom center of the arrow.
        Image image = ResourceBank.uiImages.getImage(5);
        int w = image.getWidth();
        int h = image.getHeight() / 2;
        Draw.drawRegion(g, image, x, y, 0, frame == 2 ? 0 : h, w, h, 33);
    }

    /**
     * Draw the player's hand, in one row of up to 20 cards, and move the cursor
     * while the D-pad is held.
     */
    private void drawHand(Graphics g) {
        int count = board.cardCounts[0];
        int spacing = 12;
        drawnCount = 0;
        if (count > 1) {
            // Spreads the hand over 300 pixels: with a 40-pixel card and 11 cards, (300 - 40) / 10
            // gives 26. The cap below keeps at least 10 pixels of each card overlapped, so 3 cards
            // get 30, not 130.
            spacing = (300 - Draw.cardSize(0)[0]) / (count - 1);
        }
        if (spacing > Draw.cardSize(0)[0] - 10) {
            spacing = Draw.cardSize(0)[0] - 10;
        }
        if (handAnimating) {
            spacing = handOffset;
        }
        // Centers the row on the 320-pixel screen, counting at most 20 cards: a row 26 * 10 + 40 =
        // 300 pixels wide gives startX 10.
        int startX = (320 - (spacing * ((count > 20 ? 20 : count) - 1) + Draw.cardSize(0)[0])) / 2;
        int nonEmpty = 0;
        int splitIndex = 0;
        for (int k = 0; k < 20; k++) {
            if (board.hand[k] != 0) {
                nonEmpty++;
            }
            if (nonEmpty == 20) {
                splitIndex = k;
            }
        }
        if (nonEmpty > 20) {
            drawHandRange(g, splitIndex + 1, 20,
                    (320 - (spacing * (board.cardCounts[0] - 20 - 1) + Draw.cardSize(0)[0]) >> 1) + shakeOffsetX,
                    141 + shakeOffsetY, spacing);
            drawHandRange(g, 0, splitIndex + 1, startX + shakeOffsetX, 201 + shakeOffsetY, spacing);
        } else {
            drawHandRange(g, 0, 20, startX + shakeOffsetX, 201 + shakeOffsetY, spacing);
        }
        // The cursor moves one card on the second frame of a press and wraps at both ends. The
        // held flags are cleared after each move, so one press moves exactly one card.
        if (leftHeld || rightHeld) {
            moveTimer++;
            if (moveTimer > 1) {
                moveTimer = 0;
                if (leftHeld) {
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        cursorIndex = board.cardCounts[0] - 1;
                    }
                } else {
                    cursorIndex++;
                    if (cursorIndex > board.cardCounts[0] - 1) {
                        cursorIndex = 0;
                    }
                }
                leftHeld = false;
                rightHeld = false;
            }
        }
    }

    /**
     * Draw the hand cards from index {@code from} up to {@code to}. Negative card
     * values are drawn raised by 10 pixels.
     */
    private void drawHandRange(Graphics g, int from, int to, int x, int y, int spacing) {
        int raisedY = y - 10;
        this.drawnCount = from;
        // True on the frame between the press and the move, when the card under the cursor is
        // nudged 2 pixels toward the move.
        boolean nudging = (leftHeld || rightHeld) && moveTimer == 1;
        for (int k = from; k < to; k++) {
            int shift;
            // drawnCount counts only non-empty slots, so cursorIndex refers to visible cards, not
            // hand slots.
            if (cursorIndex == drawnCount && nudging) {
                shift = leftHeld ? -2 : 2;
            } else {
                shift = 0;
            }
            if (mode == 9 && currentPlayer == 0 && cursorIndex == drawnCount && !nudging && board.cardCounts[0] > 0) {
                if (board.hand[cursorIndex] >= 0) {
                    drawCardMarker(g, x + Draw.cardSize(0)[0] / 2 - 1, y - 2 - Draw.bounceOffsets[markerFrame], 33, 2);
                } else {
                    drawCardMarker(g, x + Draw.cardSize(0)[0] / 2 - 1, raisedY - 2 + Draw.bounceOffsets[markerFrame], 33, 8);
                }
                // There are four bounce frames, so Draw.bounceOffsets needs at least four entries.
                markerFrame = (markerFrame + 1) % 4;
            }
            boolean highlighted = cursorIndex == drawnCount && mode == 9 && currentPlayer == 0;
            if (board.hand[k] != 0) {
                // Suits 0 to 3 are normal cards, whose ranks 1 to 13 are drawn as index 0 to 12.
                // Suits 4 and 5 are jokers drawn at index 13 with suit 1 and 0, as in drawBottomCards.
                // Other suits draw nothing and do not advance x.
                if (Board.suitOf(board.hand[k]) < 4) {
                    // A negative hand value marks a raised card. It is drawn 10 pixels higher, and
                    // the arrow above it uses the other half of the sprite.
                    if (board.hand[k] < 0) {
                        Draw.drawCard(g, 0, Board.suitOf(board.hand[k]), Board.rankOf(board.hand[k]) - 1, x + shift, raisedY, highlighted);
                    } else {
                        Draw.drawCard(g, 0, Board.suitOf(board.hand[k]), Board.rankOf(board.hand[k]) - 1, x + shift, y, highlighted);
                    }
                    if (mode != 3 && !handAnimating) {
                        x += spacing;
                    } else {
                        x += handOffset;
                    }
                } else {
                    switch (Board.suitOf(board.hand[k])) {
                        case 4:
                            if (board.hand[k] < 0) {
                                Draw.drawCard(g, 0, 1, 13, x + shift, raisedY, highlighted);
                            } else {
                                Draw.drawCard(g, 0, 1, 13, x + shift, y, highlighted);
                            }
                            if (mode != 3 && !handAnimating) {
                                x += spacing;
                                break;
                            }
                            x += handOffset;
                            break;
                        case 5:
                            if (board.hand[k] < 0) {
                                Draw.drawCard(g, 0, 0, 13, x + shift, raisedY, highlighted);
                            } else {
                                Draw.drawCard(g, 0, 0, 13, x + shift, y, highlighted);
                            }
                            if (mode != 3 && !handAnimating) {
                                x += spacing;
                                break;
                            }
                            x += handOffset;
                            break;
                        default:
                            break;
                    }
                }
                this.drawnCount++;
            }
        }
    }

    /**
     * Draw the status indicator of one player (0 = bottom, 1 = right, 2 = left).
     */
    private void drawPlayerIndicator(int seat, Graphics g) {
        int state;
        if ((state = board.lastPlayTypes[seat]) < 0) {
            return;
        }
        if (state == 0) {
            ResourceBank.uiImages.getImage(91);
            // Bob offset for each counter value: 1 gives -4, 2 gives 1, 3 gives -1, anything else
            // 0.
            int bob = seatCounters[seat] == 1 ? -4 : seatCounters[seat] == 2 ? 1 : seatCounters[seat] == 3 ? -1 : 0;
            if (seat == 0) {
                g.drawImage(ResourceBank.uiImages.image, 160, 240 - Draw.cardSize(0)[1] - 3 + bob, 33);
            } else {
                g.drawImage(ResourceBank.uiImages.image, seat == 1 ? 240 : 80, bob + 165, 33);
            }
            // Once the counter reaches 3, this return skips the increment. Overlay frames 83 to 85
            // therefore play once, and the counter then stays at 3.
            if (seatCounters[seat] > 2) {
                return;
            }
            ResourceBank.uiImages.getImage(83 + seatCounters[seat]);
            g.drawImage(ResourceBank.uiImages.image, seat == 0 ? 160 : seat == 1 ? 240 : 80,
                    seat == 0 ? 240 - Draw.cardSize(0)[1] - 3 - 12 : 153, 3);
            seatCounters[seat]++;
            seatCounters[seat] %= 4;
        }
        if (state > 0) {
            int size = seat == 0 ? 20 : 6;
            int[] positions = new int[4];
            for (int k = 0; k < 4; k++) {
                positions[k] = Card.seatPositions[k];
            }
            // Positions are packed as x | (y << 16)
            int px = positions[seat] & 0xffff;
            // Unpacks x from the low 16 bits and y from the high bits: 0x00A00050 gives x 80 and y
            // 160.
            int py = positions[seat] >> 16;
            if (board.hasPlayed(seat)) {
                boolean flip = false;
                if (seat == 1) {
                    // The right seat's cards are drawn mirrored.
                    flip = true;
                }
                board.drawCards(g, 1, px, py, board.lastPlays[seat], size, 12, false, flip);
            }
            if (seatCounters[seat] > 2) {
                return;
            }
            ResourceBank.uiImages.getImage(83 + seatCounters[seat]);
            g.drawImage(ResourceBank.uiImages.image, px, py + Draw.cardSize(1)[1] / 2, 3);
            seatCounters[seat]++;
            seatCounters[seat] %= 5;
        }
    }

    private void drawRemainingCards(Graphics g, int x, int y, int cards, int w, int h) {
        board.drawCards(g, 0, x, 130, cards, 8, 12, false, false, false);
    }

    /**
     * Deal three face-down cards one by one, then move on to screen 5.
     */
    private void drawBottomCardsDeal(Graphics g) {
        // Waits four frames, then shows one more face-down card per frame: one at timer 4, two at
        // 5, and all three from 6 on. After the frame at timer 8 it switches to screen 5.
        if (timer < 4) {
            timer++;
            return;
        }
        if (timer <= 8) {
            ResourceBank.cardImages.getImage(0);
            for (int k = 0; k < 3; k++) {
                if (timer >= k + 4) {
                    g.drawImage(ResourceBank.cardImages.image, 109 + k * 38, 130, 20);
                }
            }
        }
        timer++;
        if (timer > 8) {
            setScreen(5, true, false);
        }
    }

    /**
     * Draw the card count panels of the left and right players.
     */
    private void drawSidePanels(Graphics g) {
        int i, j;
        Image image = ResourceBank.uiImages.getImage(88);
        Image digitImage = ResourceBank.uiImages.getImage(87);
        int frameH = image.getHeight();
        int sub = 0;
        // While screen 8 is active and a player is chosen, the revealed slots not yet shown are
        // added to that player's count. The displayed number is capped at 20.
        if (mode == 8 && landlord != 0) {
            for (j = 0; j < bottomCardVisible.length; j++)
                if (!bottomCardVisible[j])
                    sub++;
        }
        // The order is 3, 1, 0. Slot 3 draws nothing, 1 is the right panel with player 1's count,
        // and 0 is the left panel with player 2's count.
        for (j = 0; j < 3; j++) {
            switch (j) {
                case 0:
                    i = 3;
                    break;
                case 1:
                    i = 1;
                    break;
                case 2:
                    i = 0;
                    break;
                default:
                    i = -1;
                    break;
            }
            switch (i) {
                case 0:
                    g.drawImage(image, 32 + shakeOffsetX, 125 + shakeOffsetY, 17);
                    Draw.drawNumber(g, digitImage, Math.min(board.cardCounts[2] + (landlord == 2 ? sub
                            : 0), 20), 32
                            + shakeOffsetX, 125 + shakeOffsetY + frameH / 2, 3, false, 10);
                    break;
                case 1:
                    g.drawImage(image, 288 + shakeOffsetX, 125 + shakeOffsetY, 17);
                    Draw.drawNumber(g, digitImage, Math.min(board.cardCounts[1] + (landlord == 1 ? sub
                            : 0), 20), 288
                            + shakeOffsetX, 125 + shakeOffsetY + frameH / 2, 3, false, 10);
                    break;
            }
        }
    }

    /**
     * Draw the edge icon of one player (0 = bottom, 1 = right, 2 = left), with
     * the effect animation while {@link #markEffectShown} is set.
     *
     * @param g Graphics context
     */
    private void drawLandlordMark(Graphics g, int index) {
        if (index < 0)
            return;
        int x = 0, y = 0, anchor = 0;
        switch (index) {
            case 0:
                x = 13;
                y = 186;
                anchor = 33;
                break;
            case 1:
                x = 288;
                y = 125;
                anchor = 33;
                break;
            case 2:
                x = 32;
                y = 125;
                anchor = 33;
                break;
            default:
                break;
        }
        g.drawImage(ResourceBank.uiImages.getImage(69), x + shakeOffsetX, y + shakeOffsetY, anchor);

        if (markEffectShown) {
            Draw.drawEffect(g, ResourceBank.effectImages.getImage(19 + markEffectFrame), markEffectFrame, x + shakeOffsetX, y + shakeOffsetY - 7);
            // The effect advances every second frame through images 19 to 22, so it lasts 8 frames
            // before markEffectShown clears.
            markEffectTicks++;
            if (markEffectTicks % 2 == 0) {
                markEffectFrame++;
                if (markEffectFrame > 3) {
                    markEffectShown = false;
                    markEffectFrame = 0;
                    markEffectTicks = 0;
                }
            }
        }
    }


    private void drawHeldItemIcon(Graphics g, int x, int y, int anchor, boolean showScore, boolean showProgress, boolean animStep) {
        ResourceBank.uiImages.getImage(16, (byte) (showProgress ? 4 : -1), 100);
        int frameW = ResourceBank.uiImages.image.getWidth() / 3;
        int frameH = ResourceBank.uiImages.image.getHeight();
        // The bounce offset picks one of three frame columns, so its values must lie in 0 to 2.
        // itemIconFrame / 2 holds each offset for two frames.
        Draw.drawRegion(g, ResourceBank.uiImages.image, x, y, Draw.bounceOffsets[itemIconFrame / 2] * frameW, 0, frameW, frameH, anchor);

        if (showScore && bombItemCount > 0) {
            // The score is always drawn at the bottom-right corner, 319 and 239, whatever x and y
            // are.
            Draw.drawNumber(g, ResourceBank.uiImages.getImage(17), bombItemCount, 319, 239, anchor, false, 10);
        }

        if (animStep)
            itemIconFrame = (itemIconFrame + 1) % (Draw.bounceOffsets.length << 1);
    }

    /**
     * Draw the timer bar in the top right corner with its two-digit counter.
     * A changed digit blinks for a few frames.
     *
     * @param g         Graphics context
     * @param highlight Draw the bar with the highlight tint
     */
    private void drawTimerBar(Graphics g, boolean highlight) {
        if (level == 0)
            return;
        int x = 270 + shakeOffsetX;
        int y = shakeOffsetY;
        ResourceBank.uiImages.getImage(27, (byte) (highlight ? 4 : -1), 100);
        g.drawImage(ResourceBank.uiImages.image, x, y, 20);

        if (timerBarFrame > 1) {
            ResourceBank.uiImages.getImage(28, (byte) (highlight ? 4 : -1), 100);
            // Frames 2 to 9 map to columns (timerBarFrame - 2) / 2, which run 0 to 3, each held for
            // two frames. Frames 0 and 1 draw no overlay.
            Draw.drawRegion(g, ResourceBank.uiImages.image, x + 5, y, (timerBarFrame - 2) / 2 * ResourceBank.uiImages.image.getWidth() / 4, 0, ResourceBank.uiImages.image.getWidth() / 4, ResourceBank.uiImages.image.getHeight(), 20);
            Draw.drawRegion(g, ResourceBank.uiImages.image, x + 21, y, (timerBarFrame - 2) / 2 * ResourceBank.uiImages.image.getWidth() / 4, 0, ResourceBank.uiImages.image.getWidth() / 4, ResourceBank.uiImages.image.getHeight(), 20);

        }
        timerBarFrame = (timerBarFrame + 1) % 10;

        // timerBarFadeIndex runs 0 to 19 and is halved, so each alpha in waveTable holds for two frames
        // and one pulse takes 20.
        ResourceBank.uiImages.getImage(29, (byte) -1, waveTable[timerBarFadeIndex / 2]);
        g.drawImage(ResourceBank.uiImages.image, x, y + 23, 10);

        timerBarFadeIndex = (timerBarFadeIndex + 1) % (waveTable.length << 1);

        Image image = ResourceBank.uiImages.getImage(30);
        Image altDigitImage = ResourceBank.uiImages.getImage(31);
        // Image 30 holds 11 glyphs: digits 0 to 9 in columns 0 to 9, then column 10, which is
        // drawn first as a prefix. The three glyphs end at the right edge, so with 10-pixel glyphs
        // the row starts at 290.
        int width = image.getWidth() / 11;
        int height = image.getHeight();
        int offsetX = 320 - width * 3 + shakeOffsetX;
        Draw.drawRegion(g, image, offsetX, y + 18, width * 10, 0, width, height, 20);
        offsetX += width;
        if (tensChanged) {
            // Blink by counter / 2: 0 draws the alternate image, 1 hides the digit, 2 and 4 draw
            // it normally, and 3 raises it 2 pixels. The counter clears after nine frames.
            switch (tensAnimTicks / 2) {
                default:
                    Draw.drawRegion(g, image, offsetX, y + 18, width * scoreTens, 0, width, height, 20);
                    break;
                case 1:
                    break;
                case 0:
                    Draw.drawRegion(g, altDigitImage, offsetX, y + 18, width * scoreTens, 0, width, height, 20);
                    break;
                case 3:
                    Draw.drawRegion(g, image, offsetX, y + 18 - 2, width * scoreTens, 0, width, height, 20);
                    break;
            }
        } else {
            Draw.drawRegion(g, image, offsetX, y + 18, width * scoreTens, 0, width, height, 20);
        }

        offsetX += width;
        if (onesChanged) {
            switch (onesAnimTicks / 2) {
                default:
                    Draw.drawRegion(g, image, offsetX, y + 18, width * scoreOnes, 0, width, height, 20);
                    break;
                case 1:
                    break;
                case 0:
                    Draw.drawRegion(g, altDigitImage, offsetX, y + 18, width * scoreOnes, 0, width, height, 20);
                    break;
                case 3:
                    Draw.drawRegion(g, image, offsetX, y + 18 - 2, width * scoreOnes, 0, width, height, 20);
                    break;
            }
        } else {
            Draw.drawRegion(g, image, offsetX, y + 18, width * scoreOnes, 0, width, height, 20);
        }
        if (onesChanged) {
            onesAnimTicks++;
            if (onesAnimTicks > 8) {
                onesChanged = false;
                onesAnimTicks = 0;
            }
        }

        if (tensChanged) {
            tensAnimTicks++;
            if (tensAnimTicks > 8) {
                tensChanged = false;
                tensAnimTicks = 0;
            }
        }
    }

    /**
     * Starts the experience animation from step 0 with the gauge undimmed.
     */
    private void startExpGauge() {
        expDone = false;
        dimFrame = 0;
        expAnimating = true;
        expStep = 0;
        burstShown = false;
        burstFrame = 0;
        expTicks = 0;
    }

    private void drawExpGauge(Graphics g, boolean highlight) {
        boolean gaugeFull = experience >= LevelConfig.expForLevel(currentRank);
        // After the animation finishes the gauge dims, with alpha 70 for the first two frames and
        // then 35, since dimFrame stops at 3.
        ResourceBank.uiImages.getImage(7, (byte) (highlight ? 4 : -1), !highlight && expDone ? (dimFrame / 2 == 0 ? 70 : 35) : 100);
        int frameW = ResourceBank.uiImages.image.getWidth() / 2;
        int frameH = ResourceBank.uiImages.image.getHeight();
        Draw.drawRegion(g, ResourceBank.uiImages.image, 160, 0, gaugeFull ? frameW : 0, 0, frameW, frameH, 17);
        // The gauge fills in fifths of the level threshold: with a threshold of 100 and 45 points,
        // 45 / 20 gives step 2. Any nonzero amount below one fifth still shows as step 1.
        int k = experience / (LevelConfig.expForLevel(currentRank) / 5);
        if (experience != 0 && k == 0) k = 1;
        if (!gaugeFull && k > 0) {
            // Steps 1 to 3 reveal 4, 6 and 9 pixels from the bottom of the gauge, and step 4 and
            // above reveal 13.
            int revealHeight = k == 1 ? 4 : k == 2 ? 6 : k == 3 ? 9 : 13;
            Draw.drawRegion(g, ResourceBank.uiImages.image, 160, frameH - revealHeight, frameW, frameH - revealHeight, frameW, revealHeight, 17);
            ResourceBank.uiImages.getImage(k + 11, (byte) (highlight ? 4 : -1), !highlight && expDone ? (dimFrame / 2 == 0 ? 70 : 35) : 100);
            frameW = ResourceBank.uiImages.image.getWidth() / 5;
            frameH = ResourceBank.uiImages.image.getHeight();
            // The fill animation cycles through five frames once the sequence is past step 5.
            Draw.drawRegion(g, ResourceBank.uiImages.image, 160, 0, expAnimating && expStep > 5 ? (expStep / 2 % 5) * frameW : 0, 0, frameW, frameH, 17);
        }
        if (expDone) {
            dimFrame++;
            if (dimFrame > 3) dimFrame = 3;
        }
        if (burstShown) {
            // The burst is one quarter image drawn four times, mirrored and flipped about the
            // point 160, height - 1. It is shown for two frames.
            ResourceBank.uiImages.getImage(10);
            int height = ResourceBank.uiImages.image.getHeight();
            g.drawImage(ResourceBank.uiImages.image, 161, -1, 24);
            GameCanvas.drawMirrored(ResourceBank.uiImages.image, 160, -1, 20);
            GameCanvas.drawMirroredRot180(ResourceBank.uiImages.image, 161, height - 1, 24);
            GameCanvas.drawTransformed(ResourceBank.uiImages.image, 160, height - 1, 20, 3);
            burstFrame++;
            if (burstFrame >= 2) {
                burstFrame = 0;
                burstShown = false;
            }
        }
        if (gaugeFlagShown) {
            // Flag images run 114, 114, 115, 115 for gaugeFlagFrame 0 to 3, at full alpha only when
            // gaugeFlagFrame is 1.
            ResourceBank.uiImages.getImage(114 + gaugeFlagFrame / 2, (byte) -1, gaugeFlagFrame != 0 && gaugeFlagFrame == 1 ? 100 : 50);
            g.drawImage(ResourceBank.uiImages.image, 160, 15, 3);
            gaugeFlagFrame++;
            if (gaugeFlagFrame > 3) {
                gaugeFlagFrame = 0;
                gaugeFlagShown = false;
            }
        }
        if (expAnimating) {
            Image image = ResourceBank.uiImages.getImage(45);
            switch (expStep) {
                case 0:
                case 1:
                    // Spark positions for each step. Steps 12 and later draw none.
                    g.drawImage(image, 193, 220, 3);
                    break;
                case 2:
                    g.drawImage(image, 194, 216, 3);
                    g.drawImage(image, 170, 221, 3);
                    break;
                case 3:
                    g.drawImage(image, 192, 214, 3);
                    g.drawImage(image, 165, 174, 3);
                    break;
                case 4:
                    g.drawImage(image, 194, 204, 3);
                    g.drawImage(image, 164, 108, 3);
                    g.drawImage(image, 135, 235, 3);
                    break;
                case 5:
                    g.drawImage(image, 192, 185, 3);
                    g.drawImage(image, 164, 49, 3);
                    g.drawImage(image, 139, 223, 3);
                    break;
                case 6:
                    g.drawImage(image, 183, 137, 3);
                    g.drawImage(image, 143, 202, 3);
                    break;
                case 7:
                    g.drawImage(image, 172, 108, 3);
                    g.drawImage(image, 146, 188, 3);
                    break;
                case 8:
                    g.drawImage(image, 164, 47, 3);
                    g.drawImage(image, 146, 188, 3);
                    break;
                case 9:
                    g.drawImage(image, 153, 157, 3);
                    break;
                case 10:
                    g.drawImage(image, 160, 78, 3);
                    break;
                case 11:
                    g.drawImage(image, 160, 37, 3);
                    break;
            }
            expTicks++;
            if (expTicks % 2 == 0) {
                expStep++;
                // expStep advances every second frame, so step 6 falls on frame 12 and the
                // whole animation lasts 48 frames. Experience is added only on step 6. Steps 6, 9
                // and 12 each start the burst and, unless one is already running, the flag
                // overlay.
                if (expStep == 6 || expStep == 9 || expStep == 12) {
                    if (expStep == 6) {
                        experience += expGain;
                        totalExp += expGain;
                        SoundPlayer.play(0);
                    }
                    burstShown = true;
                    burstFrame = 0;
                    if (!gaugeFlagShown) {
                        gaugeFlagShown = true;
                        gaugeFlagFrame = 0;
                    }
                }
                if (expStep >= 24) {
                    expDone = true;
                    dimFrame = 0;
                    expAnimating = false;
                    expStep = 0;
                    // Cleared so the gained experience is applied only once.
                    expGain = 0;
                    // The level-up check runs only once, when the 24-step animation ends. The
                    // level stops at 25.
                    if (currentRank < 25 && experience >= LevelConfig.expForLevel(currentRank)) {
                        currentRank++;
                        if (currentRank > 25) currentRank = 25;
                        activeCupIndex = -1;
                        // Picks the highest cup index from 0 to 5 whose required level is reached
                        // and which is not unlocked yet. activeCupIndex stays -1 when none
                        // qualifies.
                        for (int l = 0; l < 6; l++) {
                            if (currentRank >= Achievements.requiredLevel(l) && !Achievements.unlocked[l]) {
                                activeCupIndex = l;
                            }
                        }
                        // Experience restarts at 0 on a level-up, so any amount above the
                        // threshold is not carried over.
                        experience = 0;
                        setScreen(42, true, false);
                    } else if (mode == 52) {
                        // Without a level-up, screen 52 goes to 12, and screen 57 goes to 12 in
                        // fast mode, otherwise to 9.
                        setScreen(12, true, false);
                    } else if (mode == 57) {
                        setScreen(Draw.fastMode ? 12 : 9, true, false);
                    }

                    showTutorial(3);
                }
            }
        }
    }

    private void startExpNumber() {
        // Starts the number animation at step 0.
        expNumberActive = true;
        expNumberStep = 0;
        expNumberTicks = 0;
    }

    private void drawExpNumber(Graphics g, int index, int offsetY, int y) {
        if (!expNumberActive) return;
        int x = 0;
        int alpha = 100;
        boolean doubleImpact = false;
        // The number offset drops to 55 by step 2, then rises back from 52 to 37, fading to alpha
        // 75 and 40 in the last two steps. Steps 0, 1 and 8 add the second impact image.
        switch (expNumberStep) {
            case 0:
                x = 15;
                doubleImpact = true;
                break;
            case 1:
                x = 35;
                doubleImpact = true;
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                x = 55;
                break;
            case 4:
            case 5:
            case 9:
                x = 52;
                break;
            case 8:
                x = 52;
                doubleImpact = true;
                break;
            case 10:
                x = 49;
                break;
            case 11:
                x = 46;
                break;
            case 12:
                x = 43;
                break;
            case 13:
                x = 40;
                alpha = 75;
                break;
            case 14:
                x = 37;
                alpha = 40;
                break;
        }
        ResourceBank.uiImages.getImage(43, (byte) -1, alpha);
        Draw.drawNumber(g, ResourceBank.uiImages.image, index, 160, 120 + x, 17, true, 11, 10, 0);
        if (doubleImpact) {
            ResourceBank.uiImages.getImage(44, (byte) -1, 70);
            Draw.drawNumber(g, ResourceBank.uiImages.image, index, 160, 120 + x, 17, true, 11, 10, 0);
        }
        expNumberTicks++;
        // Steps advance every second frame, so the 15 steps take 30 frames before the row stops.
        if (expNumberTicks % 2 == 0) {
            expNumberStep++;
            if (expNumberStep > 14) {
                expNumberStep = 0;
                expNumberActive = false;
            }
        }
    }

    /**
     * Paints the header, the staged round result and the six-cup grid, and writes and reads saved
     * progress.
     */
    private void paintBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        // Anchor 17 is top-centre and 33 bottom-centre, both shifted by shakeOffsetX and
        // shakeOffsetY. Players are painted between background and footer, so the footer covers
        // them. Positions are updated after painting and take effect next frame.
        g.drawImage(this.backgroundImage, 160 + shakeOffsetX, shakeOffsetY, 17);
        for (int i = 0; i < this.aiPlayers.length; i++) {
            this.aiPlayers[i].paint(g, shakeOffsetX, shakeOffsetY);
        }
        g.drawImage(this.footerImage, 160 + shakeOffsetX, 240 + shakeOffsetY, 33);
        for (int i = 0; i < this.aiPlayers.length; i++) {
            this.aiPlayers[i].updatePosition(shakeOffsetX, shakeOffsetY);
        }
        // The overlay is skipped only while guideActive is set and tutorialIndex is 3.
        if (!this.guideActive || this.tutorialIndex != 3) {
            drawExpGauge(g, false);
        }
    }

    private void flashMultiplier() {
        this.multiplierFlash = true;
        this.multiplierFlashTicks = 0;
        this.multiplierFlashFrame = 0;
    }

    private void paintHeader(Graphics g) {
        Image teamNo = ResourceBank.uiImages.getImage(90);
        Image levelNumber = ResourceBank.uiImages.getImage(89);
        int w1 = teamNo.getWidth();
        int h1 = teamNo.getHeight() / 2;
        // Image 89 is a strip of 12 equal frames; frames 10 and 11 are drawn as single glyphs
        // beside the numbers. teamNo holds two stacked rows, each half its height.
        int w2 = levelNumber.getWidth() / 12;
        int h2 = levelNumber.getHeight();

        Draw.drawRegion(g, teamNo, 3, 3, 0, 0, w1, h1, 20);
        int x1 = 3 + w1 + 6;
        Draw.drawNumber(g, levelNumber, LevelConfig.getStake(level), x1, h1 + 3 - 2, 36, false, 12);
        // The digit count moves the next glyph past the level number. x4 recomputes the same
        // offset for the second row.
        int lvlDigits = String.valueOf(LevelConfig.getStake(level)).length();
        int x2 = x1 + lvlDigits * w2 + 2;
        Draw.drawRegion(g, levelNumber, x2, h1 + 3 - 2, w2 * 10, 0, w2, h2, 36);
        int x3 = x2 + (w2 + 2);
        if (this.board.ownerIndex > -1) {
            Draw.drawNumber(g, levelNumber, this.board.bids[this.board.ownerIndex], x3, h1 + 3 - 2, 36, false, 12);
        } else if (mode != 6) {
            Draw.drawRegion(g, levelNumber, x3, h1 + 3 - 2, w2 * 11, 0, w2, h2, 36);
        }
        int y2 = 3 + h1 + 1;
        Draw.drawRegion(g, teamNo, 3, y2, 0, h1, w1, h1, 20);
        int x4 = 3 + w1 + 6 + lvlDigits * w2 + 2;
        Draw.drawRegion(g, levelNumber, x4, y2 + h1 - 2,
                w2 * 10, 0, w2, h2, 36);
        int x5 = x4 + (w2 + 2);
        Draw.drawNumber(g, levelNumber, this.board.multiplier, x5, y2 + h1 - 2, 36, false, 12);
        // The flash shows four glyphs, multiplierFlashFrame 0 to 3, each for two frames, then turns off;
        // flashMultiplier restarts it. It sits half a digit right for one-digit totals and a full digit
        // right otherwise.
        if (this.multiplierFlash) {
            Image flash = ResourceBank.effectImages.getImage(19 + this.multiplierFlashFrame);
            Draw.drawEffect(g, flash, this.multiplierFlashFrame, x5 + (this.board.multiplier < 10 ? w2 / 2 : w2), (y2 + h1 - 2) - h2 / 2);
            this.multiplierFlashTicks++;
            if (this.multiplierFlashTicks % 2 == 0) {
                this.multiplierFlashFrame++;
                if (this.multiplierFlashFrame > 3) {
                    this.multiplierFlash = false;
                    this.multiplierFlashFrame = 0;
                    this.multiplierFlashTicks = 0;
                }
            }
        }
    }

    /**
     * Image 134 holds three stacked rows; idx 0 to 2 picks one. It is always drawn top-left.
     */
    private static void drawPanel(Graphics g, int x, int y, int anchor, int idx) {
        Image panel = ResourceBank.uiImages.getImage(134);
        Draw.drawRegion(g, panel, x, y, 0, idx * panel.getHeight() / 3, panel.getWidth(), panel.getHeight() / 3, 20);
    }

    private static boolean canContinue() {
        return currentRank > 0 || Achievements.allUnlocked();
    }

    private void paintSettlement(Graphics g) {
        // Button layout for drawPopupFrame: 2 when won is false, otherwise 1 if winStreak
        // exceeds 1, else 0.
        int btnL = won ? (winStreak > 1 ? 1 : 0) : 2;
        // When drawPopupFrame returns false, nothing else of the result is drawn or handled this
        // frame.
        if (!Draw.drawPopupFrame(g, 160, 118, 240, 3, btnL)) {
            return;
        }
        if (Draw.popupClosed) {
            switch (pendingAction) {
                case -7:
                    // meetsStageCondition is tested before isStageBlocked, so when both hold the
                    // next state is 40, not 41.
                    if (!meetsStageCondition() && !isStageBlocked()) {
                        // At level 0 with level 1 still locked, a page opens instead of state
                        // 33.
                        if (level == 0 && !LevelConfig.unlocked[1]) {
                            Draw.openScreen(2);
                            return;
                        }
                        setScreen(33, true, false);
                    } else if (meetsStageCondition()) {
                        setScreen(40, true, false);
                    } else if (isStageBlocked()) {
                        setScreen(41, true, false);
                    }
                    return;
                case -6: {
                    // A rank above zero or full achievements lead to state 35, otherwise 2.
                    setScreen(canContinue() ? 35 : 2, true, false);
                    return;
                }
                default:
                    break;
            }
        } else {
            // The result rows appear one after another as the timer advances.
            this.settleTicks++;
            // Rows start at ticks 5, 10, 15 and 20. Each early return ends the frame with only the
            // earlier rows drawn.
            if (this.settleTicks < 5) {
                return;
            }
            Image nameBox = ResourceBank.uiImages.getImage(47);
            int w1 = nameBox.getWidth();
            int h1 = nameBox.getHeight() / 2;
            Image digits = ResourceBank.uiImages.getImage(46);
            // Image 46 holds 11 equal frames; frame 10 is drawn between the level and the slot
            // value.
            int w2 = digits.getWidth() / 11;
            int h2 = digits.getHeight();
            int x1 = 160 - 17 - w1;
            int y1 = 118 - 64;
            Draw.drawRegion(g, nameBox, x1, y1, 0, 0, w1, h1, 20);
            int row1Y = y1 + 2;
            int xLvl = 165;
            Draw.drawNumber(g, digits, LevelConfig.getStake(level), xLvl, row1Y, 20, false, 11);
            // Two-digit levels take twice the digit width before the separator.
            int w3 = LevelConfig.getStake(level) > 9 ? w2 << 1 : w2;
            int x2 = xLvl + (w3 + 2);
            Draw.drawRegion(g, digits, x2, row1Y, w2 * 10, 0, w2, h2, 20);
            Draw.drawNumber(g, digits, this.board.bids[this.board.ownerIndex], x2 + (w2 + 2), row1Y, 20, false, 11);
            if (this.settleTicks < 10) {
                return;
            }
            int w3b = LevelConfig.getStake(level) > 9 ? w2 << 1 : w2;
            int x2b = xLvl + (w3b + 2);
            int row2Y = 79;
            Draw.drawRegion(g, nameBox, 160 - 17 - w1, row2Y, 0, h1, w1, h1, 20);
            Draw.drawRegion(g, digits, x2b, row2Y + 2, w2 * 10, 0, w2, h2, 20);
            Draw.drawNumber(g, digits, this.board.multiplier, x2b + (w2 + 2), row2Y + 2, 20, false, 11);
            if (this.settleTicks < 15) {
                return;
            }
            paintRoleCard(g, 95, 152 - 43, 17, this.aiPlayers[1].getKind(), false);
            paintRoleCard(g, 225, 152 - 43, 17, this.aiPlayers[0].getKind(), false);
            drawCursor(g, 100, 152 - 23, 1);
            drawCursor(g, 220, 152 - 23, 1);
            drawPanel(g, 50, 152 - 21, 20, 0);
            drawPanel(g, 135, 152 - 21, 20, 2);
            // The value style is 0 when the gain is positive and 1 otherwise.
            int gainStyle2 = this.moneyDelta[2] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, ResourceBank.uiImages.getImage(77), 2, gainStyle2, this.moneyGain[2], 50 + 60, 152 - 18, 17, this.moneyDelta[2] < 0, 12);
            drawPanel(g, 170, 152 - 21, 20, 0);
            drawPanel(g, 255, 152 - 21, 20, 2);
            int gainStyle1 = this.moneyDelta[1] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, ResourceBank.uiImages.getImage(77), 2, gainStyle1, this.moneyGain[1], 170 + 60, 152 - 18, 17, this.moneyDelta[1] < 0, 12);
            drawPanel(g, 50, 152 - 3, 20, 1);
            drawPanel(g, 135, 152 - 3, 20, 2);
            int totalStyle2 = this.moneyDelta[2] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, ResourceBank.uiImages.getImage(77), 2, totalStyle2, this.moneyAfter[2], 50 + 60, 152, 17, this.moneyAfter[2] < 0, 12);
            drawPanel(g, 170, 152 - 3, 20, 1);
            drawPanel(g, 255, 152 - 3, 20, 2);
            int totalStyle1 = this.moneyDelta[1] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, ResourceBank.uiImages.getImage(77), 2, totalStyle1, this.moneyAfter[1], 170 + 60, 152, 17, this.moneyAfter[1] < 0, 12);
            if (this.settleTicks < 20) {
                return;
            }
            // Runs once, on the frame the timer is exactly 20. The cup 2 bonus applies only if
            // that cup is equipped and won holds. It adds four times moneyGain[0] to
            // moneyAfter[0] (30 adds 120) and copies the result into money[0] so saveState
            // stores it.
            if (this.settleTicks == 20) {
                if (!Achievements.equipped[2] || !won) {
                    this.cupBonusActive = false;
                } else {
                    startCupAnimation(2);
                    this.moneyAfter[0] += this.moneyGain[0] << 2;
                    money[0] = this.moneyAfter[0];
                    this.cupBonusActive = true;
                }
            }
            drawCursor(g, 160, 152 + 18, 0);
            drawPanel(g, 110, 152 + 22, 20, 0);
            drawPanel(g, 195, 152 + 22, 20, 2);
            int bonusSize = 0;
            if (this.cupBonusActive) {
                // The bonus layout shifts the value left to fit the star and second number. With
                // moneyGain[0] = 120 (3 digits), bonusSize is 16 + 21 = 37 and the value starts
                // top-left at 169 - 18 = 151, the star at 151 + 21 + 1 = 173 and the number at
                // 181. Without the bonus the value is centred on 169.
                bonusSize = 16 + String.valueOf(this.moneyGain[0]).length() * 7;
            }
            int gainStyle0 = this.moneyDelta[0] > 0 ? 0 : 1;
            int bonusAdj = this.cupBonusActive ? 20 : 17;
            Draw.drawValueSprite(g, ResourceBank.uiImages.getImage(77), 2, gainStyle0, this.moneyGain[0], 169 - bonusSize / 2, 152 + 25, bonusAdj, this.moneyDelta[0] < 0, 12);
            if (this.cupBonusActive) {
                Image star = ResourceBank.uiImages.getImage(136);
                int starX = 169 - bonusSize / 2 + String.valueOf(this.moneyGain[0]).length() * 7 + 1;
                int starY = 152 + 26;
                g.drawImage(star, starX, starY, 20);
                int numX = 169 - bonusSize / 2 + String.valueOf(this.moneyGain[0]).length() * 7 + 1 + 7 + 1;
                int numY = 152 + 25;
                Draw.drawValueSprite(g, ResourceBank.uiImages.getImage(77), 2, 0, 5, numX, numY, 20, false, 12);
            }
            drawPanel(g, 110, 152 + 40, 20, 1);
            drawPanel(g, 195, 152 + 40, 20, 2);
            int totalStyle0 = this.moneyDelta[0] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, ResourceBank.uiImages.getImage(77), 2, totalStyle0, this.moneyAfter[0], 169, 152 + 43, 17, this.moneyAfter[0] < 0, 12);
            paintCupAnimation(g);
            // Saving at tick 29 comes after the bonus at tick 20 and before keys are read from
            // tick 30, so stored coins always include any bonus. The timer passes 29 only once, so
            // this saves once.
            if (this.settleTicks == 20 + 9) {
                saveState();
                this.savedBannerShown = true;
                this.savedBannerOffset = 0;
            }
            if (this.settleTicks < 20 + 10) {
                return;
            }
            // Slide the "saved" banner in, or out once a key was handled.
            if (this.savedBannerShown) {
                // The banner moves 5 px a frame and stops at 18, reaching it in four frames (5,
                // 10, 15, 18). It is drawn at y = 242 - savedBannerOffset.
                this.savedBannerOffset += 5;
                if (this.savedBannerOffset >= 18) {
                    this.savedBannerOffset = 18;
                }
            } else {
                this.savedBannerOffset -= 5;
                if (this.savedBannerOffset <= 0) {
                    this.savedBannerOffset = 0;
                }
            }
            if (!this.guideActive) {
                Draw.drawSoftKeys(!meetsStageCondition()
                        && !isStageBlocked(), !meetsStageCondition()
                        && !isStageBlocked() ? canAdvanceStage() : true, !meetsStageCondition()
                        && !isStageBlocked() ? "下一局" : "", !meetsStageCondition()
                        && !isStageBlocked() ? "返回" : "继续", Draw.leftKeyAltStyle(), Draw.rightSoftKey());
            }
            String title = "游戏记录成功";
            int y1b = 240 - this.savedBannerOffset + 2;
            Draw.drawText(g, title, 160, y1b, 17, 16775065, 13414, true);
            // A finished key delay sets Draw.popupClosed, so the next frame runs the pendingAction
            // branch above without another key.
            if (this.keyDelayDone) {
                Draw.popupClosed = true;
                this.keyDelayDone = false;
            }
            if (this.guideActive) {
                return;
            }
            if (this.keyDelayRunning) {
                return;
            }
            // Keys only record pendingAction and start the exit; the screen change happens later,
            // in the Draw.popupClosed branch. -6 is accepted only while the stage is neither met nor
            // blocked.
            switch (GameCanvas.prevKey) {
                case -6:
                    if (!meetsStageCondition() && !isStageBlocked()) {
                        Draw.playSound(1);
                        startDelay();
                        pendingAction = -6;
                        this.savedBannerShown = false;
                        return;
                    }
                    break;
                case -7:
                    if (canAdvanceStage() || meetsStageCondition() || isStageBlocked()) {
                        Draw.playSound(1);
                        startDelay();
                        pendingAction = -7;
                        this.savedBannerShown = false;
                        return;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Writes every persisted field under its record key, then commits with one saveRecord call at
     * the end.
     */
    private void saveState() {
        int i;
        for (i = 0; i < tutorialOver.length; i++) {
            GameCanvas.writeRecordValue(tutorialOver[i] ? 1 : 0, 1761, i);
        }
        for (i = 0; i < this.playedLevels.length; i++) {
            GameCanvas.writeRecordValue(this.playedLevels[i], 2001, i);
        }
        firstRun = false;
        // firstRun was cleared just above, so this always writes 1 and loadState no longer treats
        // the record as a first run.
        GameCanvas.writeRecordValue(!firstRun ? 1 : 0, 81, 0);
        GameCanvas.writeRecordValue(level, 97, 0);
        for (i = 0; i < 6; i++) {
            GameCanvas.writeRecordValue(LevelConfig.unlocked[i] ? 1 : 0, 113, i);
            GameCanvas.writeRecordValue(LevelConfig.cleared[i] ? 1 : 0, 209, i);
            GameCanvas.writeRecordValue(LevelConfig.best[i], 308, i);
        }

        GameCanvas.writeRecordValue(round, 786, 0);
        GameCanvas.writeRecordValue(timeLeft, 820, 0);
        GameCanvas.writeRecordValue(this.itemsEnabled ? 1 : 0, 881, 0);
        GameCanvas.writeRecordValue(bombItemCount, 900, 0);
        GameCanvas.writeRecordValue(winStreak, 962, 0);
        for (i = 0; i < 6; i++) {
            GameCanvas.writeRecordValue(Achievements.unlocked[i] ? 1 : 0, 689, i);
        }

        for (i = 0; i < 3; i++) {
            GameCanvas.writeRecordValue(money[i], 1060, i);
        }

        GameCanvas.writeRecordValue(this.activeCupIndex, 2081, 0);
        GameCanvas.writeRecordValue(currentRank, 1265, 0);
        GameCanvas.writeRecordValue(experience, 1282, 0);
        GameCanvas.writeRecordValue(this.totalExp, 2164, 0);
        GameCanvas.writeRecordValue(this.leftRole, 1409, 0);
        GameCanvas.writeRecordValue(this.rightRole, 1425, 0);
        GameCanvas.writeRecordValue(dailyTaskDone ? 1 : 0, 1345, 0);

        GameCanvas.saveRecord();
    }

    public final void loadState() {
        int i;
        for (i = 0; i < tutorialOver.length; i++) {
            tutorialOver[i] = GameCanvas.readRecordValue(1761, i) == 1;
        }
        for (i = 0; i < this.playedLevels.length; i++) {
            this.playedLevels[i] = (byte) GameCanvas.readRecordValue(2001, i);
        }
        // A record with key 81 still 0 counts as a first run. Keys 1313 and 1329 are set to -1
        // before they are read below, so a fresh save loads dailyTask and DailyTask.tier as
        // -1.
        firstRun = GameCanvas.readRecordValue(81, 0) == 0;
        if (firstRun) {
            GameCanvas.writeRecordValue(-1, 1313, 0);
            GameCanvas.writeRecordValue(-1, 1329, 0);
        }
        levelZeroCompleteCount = GameCanvas.readRecordValue(2241, 0);
        level = GameCanvas.readRecordValue(97, 0);
        round = GameCanvas.readRecordValue(786, 0);
        this.leftRole = GameCanvas.readRecordValue(1409, 0);
        this.rightRole = GameCanvas.readRecordValue(1425, 0);
        // Both zero is read as an unset record, so rightRole falls back to its initial 1.
        if (this.rightRole == 0 && this.leftRole == 0) {
            this.rightRole = 1;
        }
        for (i = 0; i < 6; i++) {
            LevelConfig.unlocked[i] = GameCanvas.readRecordValue(113, i) == 1;
            LevelConfig.cleared[i] = GameCanvas.readRecordValue(209, i) == 1;
            LevelConfig.best[i] = GameCanvas.readRecordValue(308, i);
        }
        // Level 0 is unlocked after loading, whatever the record holds.
        LevelConfig.unlocked[0] = true;
        for (i = 0; i < 6; i++) {
            Achievements.unlocked[i] = GameCanvas.readRecordValue(689, i) == 1;
        }
        for (i = 0; i < 10; i++) {
            // Only the ten ids in LevelConfig.ids are loaded, each from the record slot equal
            // to its id.
            Card.customFlags[LevelConfig.ids[i]] = GameCanvas.readRecordValue(1441, LevelConfig.ids[i]) == 1;
            Card.shown[LevelConfig.ids[i]] = GameCanvas.readRecordValue(1601, LevelConfig.ids[i]) == 1;
        }

        this.itemsEnabled = GameCanvas.readRecordValue(881, 0) == 1;
        bombItemCount = GameCanvas.readRecordValue(900, 0);
        this.activeCupIndex = GameCanvas.readRecordValue(2081, 0);
        currentRank = GameCanvas.readRecordValue(1265, 0);
        // Rank unlocks every cup whose cost it reaches, on top of the saved flags. This only sets
        // flags, never clears them.
        for (i = 0; i < 6; i++) {
            if (Achievements.requiredLevel(i) <= currentRank) {
                Achievements.unlocked[i] = true;
            }
        }

        experience = GameCanvas.readRecordValue(1282, 0);
        this.totalExp = GameCanvas.readRecordValue(2164, 0);
        dailyTask = GameCanvas.readRecordValue(1313, 0);
        DailyTask.tier = GameCanvas.readRecordValue(1329, 0);
        dailyTaskDone = GameCanvas.readRecordValue(1345, 0) == 1;
        taskMonth = GameCanvas.readRecordValue(1361, 0);
        taskDay = GameCanvas.readRecordValue(1377, 0);
        taskRewardType = GameCanvas.readRecordValue(1393, 0);
        this.landlordWinStreak = GameCanvas.readRecordValue(1026, 0);

        String dailyInfo = "lastDailyMonth = " + taskMonth + " ,lastDailyDay = " + taskDay + " ,dailyID = " + dailyTask + " ,dailyFinish = " + dailyTaskDone;
        System.out.println(dailyInfo);

        // A new day resets the daily task.
        if (this.canvas.getMonth() != taskMonth || this.canvas.getDay() != taskDay) {
            dailyTaskDone = false;
            dailyTask = -1;
            this.landlordWinStreak = 0;
        }

        System.out.println("Month = " + this.canvas.getMonth() + " ,Day = " + this.canvas.getDay() + " ,dailyID = " + dailyTask + ", dailyFinish = " + dailyTaskDone);
    }

    /**
     * Draws image 56 for side 0 and 57 otherwise: once anchored top-right and once mirrored
     * top-left at the same x, so both halves meet at x. The draw uses ResourceBank.uiImages.image,
     * set by the getImage call.
     */
    private static void drawCursor(Graphics g, int x, int y, int side) {
        int id = side == 0 ? 56 : 57;
        ResourceBank.uiImages.getImage(id);
        g.drawImage(ResourceBank.uiImages.image, x, y, 24);
        GameCanvas.drawMirrored(ResourceBank.uiImages.image, x, y, 20);
    }

    /**
     * One slot per cupTable row. On reuse, the arrays are zeroed in place rather than reallocated.
     */
    private void initCupArrays() {
        int n = this.cupTable.length;
        if (this.cupHits == null) {
            this.cupHits = new int[n];
            this.cupMisses = new int[n];
        } else {
            for (int i = 0; i < this.cupHits.length; i++) {
                this.cupHits[i] = 0;
                this.cupMisses[i] = 0;
            }
        }
    }

    /**
     * idleTicks rises every second call, so 25 ticks, about 50 calls, switch to state 12.
     */
    private void updateIdleTimer() {
        this.idleFrames++;
        if (this.idleFrames % 2 == 0) {
            this.idleTicks++;
        }
        if (this.idleTicks >= 25) {
            this.setScreen(12, true, false);
        }
    }

    /**
     * Resets bob and frame count so a restarted animation begins at rest.
     */
    private void startCupAnimation(int cupIdx) {
        this.cupAnimating = true;
        this.animatingCup = cupIdx;
        this.cupAnimFrames = 0;
        this.cupBobStep = 1;
        this.cupBobOffset = 0;
    }

    private void paintCupAnimation(Graphics g) {
        if (!this.cupAnimating) {
            return;
        }
        if (this.animatingCup < 0) {
            return;
        }
        int xPos = 0;
        int yPos = 0;
        // -1 keeps the cup shown until it is reset elsewhere.
        int framesLeft = 114;
        switch (this.animatingCup) {
            case 1:
                xPos = 160;
                yPos = 185;
                framesLeft = -1;
                break;
            case 2:
                xPos = 280;
                yPos = 205;
                framesLeft = -1;
                break;
            case 4:
                xPos = 80;
                yPos = 50;
                break;
            default:
                break;
        }
        // The cup bobs between 0 and 4 px; the cursor steps by one and reverses at each end.
        this.cupBobOffset += this.cupBobStep;
        if (this.cupBobOffset >= 4) {
            this.cupBobStep = -1;
        }
        if (this.cupBobOffset <= 0) {
            this.cupBobStep = 1;
        }
        drawCupIcon(g, xPos, yPos + this.cupBobOffset, this.animatingCup, true);
        // Cups 1 and 2 stay until cupAnimating is cleared elsewhere. Every other index is removed
        // after 114 frames.
        if (framesLeft == -1) {
            return;
        }
        this.cupAnimFrames++;
        if (this.cupAnimFrames >= framesLeft) {
            this.cupAnimFrames = 0;
            this.animatingCup = -1;
            this.cupBobOffset = 0;
            this.cupAnimating = false;
        }
    }

    /**
     * Base image 38 and cup image 32 + cupIdx each hold two equal frames side by side: the left
     * half for unlocked, the right for locked. The cup is drawn 12 px above the base, both
     * anchored bottom-centre.
     */
    private static void drawCupIcon(Graphics g, int cx, int cy, int cupIdx, boolean unlocked) {
        int cupShape = 38;
        ResourceBank.uiImages.getImage(cupShape);
        int shapeW = ResourceBank.uiImages.image.getWidth() / 2;
        int shapeH = ResourceBank.uiImages.image.getHeight();
        int srcX = unlocked ? 0 : ResourceBank.uiImages.image.getWidth() / 2;
        Draw.drawRegion(g, ResourceBank.uiImages.image, cx, cy, srcX, 0, shapeW, shapeH, 33);
        int cupImg = cupIdx + 32;
        ResourceBank.uiImages.getImage(cupImg);
        shapeW = ResourceBank.uiImages.image.getWidth() / 2;
        shapeH = ResourceBank.uiImages.image.getHeight();
        srcX = unlocked ? 0 : ResourceBank.uiImages.image.getWidth() / 2;
        Draw.drawRegion(g, ResourceBank.uiImages.image, cx, cy - 12, srcX, 0, shapeW, shapeH, 33);
    }

    private void paintCupPage(Graphics g, int scrollX) {
        int startY = 23;
        if (!Draw.drawPopupFrame(g, scrollX + 160, 120, 240, 3, 6)) {
            return;
        }
        // Tutorial 7 starts at rank 5 while no award is running, no popup is open and
        // Achievements.allUnlocked() is false.
        if (currentRank == 5 && this.activeCupIndex == -1 && !PopupDialog.isActive() && !Achievements.allUnlocked()) {
            showTutorial(7);
        }
        if (Draw.popupClosed) {
            switch (pendingAction) {
                case -7:
                    this.setScreen(2, true, false);
                    break;
                default:
                    break;
            }
            return;
        } else {
            startY += 80;
            // glowFrame cycles 0..17, so each of the six glowTable entries is held for three
            // frames.
            int borderIdx = Draw.glowTable[this.glowFrame / 3];
            Image borderFrame = ResourceBank.uiImages.getImage(39, (byte) -1, borderIdx * 15 + 45);
            this.glowFrame = (this.glowFrame + 1) % 18;
            // Cups lie in two rows of three. Columns sit at 95, 160 and 225 by i % 3; rows sit at
            // y 103 and 168. After the last cup, startY stays at 168.
            for (int i = 0; i < 6; i++) {
                int colX = (i % 3 == 0 ? 95 : i % 3 == 2 ? 225 : 160) + scrollX;
                boolean unlocked = Achievements.unlocked[i];
                if (i == this.optionCursor) {
                    g.drawImage(borderFrame, colX, startY + 5, 33);
                }
                drawCupIcon(g, colX, startY, i, unlocked);
                if (Achievements.equipped[i]) {
                    Image tick = ResourceBank.uiImages.getImage(40);
                    g.drawImage(tick, colX + 5, startY - 2, 36);
                }
                if (!unlocked) {
                    Image lockFrame = ResourceBank.uiImages.getImage(68, (byte) 100, 100);
                    g.drawImage(lockFrame, colX, startY, 36);
                }
                // Award frames 5 to 7 show images 83 to 85 over the selected cup.
                if (this.activeCupIndex != -1 && i == this.optionCursor && this.awardFrame >= 5 && this.awardFrame <= 7) {
                    ResourceBank.uiImages.getImage(83 + this.awardFrame - 5);
                    g.drawImage(ResourceBank.uiImages.image, colX, startY - 5, 3);
                }
                if (i % 3 == 2 && i != 5) {
                    startY += 65;
                }
            }
            // Newly won cup: unlock it mid-animation, then announce and save.
            if (this.activeCupIndex != -1) {
                this.awardFrame++;
                // The cup becomes unlocked at award frame 9, after the frame 5 to 7 icons have
                // played. After frame 15 the popup shows and the flags and index are written and
                // committed at once, not through saveState.
                if (this.awardFrame == 9) {
                    Achievements.unlocked[this.activeCupIndex] = true;
                } else if (this.awardFrame > 15) {
                    String msg = "恭喜获得|03" + Achievements.cupName(this.activeCupIndex) + "|02，按|035键|02使用";
                    PopupDialog.showMessage(msg, -1);
                    for (int i = 0; i < 6; i++) {
                        GameCanvas.writeRecordValue(Achievements.unlocked[i] ? 1 : 0, 689, i);
                    }

                    GameCanvas.writeRecordValue(this.activeCupIndex, 2081, 0);
                    GameCanvas.saveRecord();
                    // Clearing the index ends the award and lets key handling below run again.
                    this.activeCupIndex = -1;
                }
            }
            int descY = startY + 7;
            drawDivider(g, scrollX + 160, descY);
            // Unlocked cups put the text 10 px below the badge, locked ones 5 px. The cost line
            // sits 19 px lower.
            descY += Achievements.unlocked[this.optionCursor] ? 10 : 5;
            String desc = Achievements.cupName(this.optionCursor)
                    + ":" + Achievements.cupDescription(this.optionCursor);
            int descFg = 16773376;
            int descBg = 1441870;
            Draw.drawText(g, desc, 160 + scrollX, descY, 17, descFg, descBg, true);
            if (!Achievements.unlocked[this.optionCursor]) {
                descY += 19;
                String costText = "解锁等级：" + Achievements.requiredLevel(this.optionCursor);
                descFg = 15007823;
                descBg = 16773289;
                Draw.drawText(g, costText, 160 + scrollX, descY, 17, descFg, descBg, true);
            }
            // blinkPhase cycles 0..3, so the arrow shifts by 0 or 1 px, each held for two frames.
            int arrowX = 298 + this.blinkPhase / 2 + scrollX;
            Draw.drawArrow(g, arrowX, 62, 1, 3);
            this.blinkPhase = (this.blinkPhase + 1) % 4;
            if (!this.exiting && !PopupDialog.isActive()) {
                Draw.drawSoftKeys(true, true, Achievements.equipped[this.optionCursor] ? "取消" : "使用", "继续", Draw.leftSoftKey(), Draw.rightSoftKey());
            }
            if (Draw.shopEnabled && !Achievements.allUnlocked()) {
                // 20 + 8 + 5 is 33, bottom-centre, so the image rests on the screen's bottom edge
                // at y = 240.
                g.drawImage(ResourceBank.uiImages.getImage(26), 160 + scrollX, 240, 20 + 8 + 5);
            } else {
                g.drawImage(ResourceBank.uiImages.getImage(99), 160 + scrollX, 240, 20 + 8 + 5);
            }
            if (this.keyDelayDone) {
                Draw.popupClosed = true;
                this.keyDelayDone = false;
            }
            // Keys are ignored while a popup is open, guideActive is set, an award is running, the
            // screen is exiting, or input is disabled or busy.
            if (PopupDialog.isActive()) {
                return;
            }
            if (this.guideActive) {
                return;
            }
            if (this.activeCupIndex != -1) {
                return;
            }
            if (this.exiting) {
                return;
            }
            if (!this.showFirstPage || this.keyDelayRunning) {
                return;
            }
            switch (GameCanvas.prevKey) {
                // -7 only records the action; the change to state 2 happens in the
                // Draw.popupClosed branch above.
                case -7:
                    startDelay();
                    pendingAction = -7;
                    return;
                case -6:
                case -5:
                case 103:
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                    // Touch keys 1000..1005 pick a cup first, a second touch toggles it.
                    if (GameCanvas.prevKey >= 1000 && GameCanvas.prevKey <= 1005 && this.optionCursor != GameCanvas.prevKey - 1000) {
                        this.optionCursor = GameCanvas.prevKey - 1000;
                        return;
                    }
                    // A locked cup cannot be equipped. With Draw.shopEnabled, a yes/no dialog 25
                    // is offered instead of a plain message.
                    if (!Achievements.unlocked[this.optionCursor]) {
                        if (Draw.shopEnabled) {
                            String title = "|03" + Achievements.cupName(this.optionCursor);
                            String body = "|02尚未开启，无法使用！是否立即解锁全部奖杯？";
                            String btnA = "是";
                            String btnB = "否";
                            PopupDialog.showButtons(25, title + body, btnA, btnB);
                            return;
                        }
                        String msg = "|03" + Achievements.cupName(this.optionCursor) + "|02尚未开启，无法使用。";
                        PopupDialog.showMessage(msg, -1);
                        return;
                    }
                    // At most two cups can be equipped. Removing one is always allowed, because
                    // the limit applies only to an unequipped cup.
                    if (!Achievements.equipped[this.optionCursor] && Achievements.countEquipped() >= 2) {
                        String msg = "奖杯使用数量已达上限，无法使用其它奖杯";
                        PopupDialog.showMessage(msg, -1);
                        return;
                    }
                    // Cup 1 is refused on a special difficulty unless tutorialOver[9] is set.
                    if (this.optionCursor == 1 && isSpecialDifficulty() && !tutorialOver[9]) {
                        String msg = "本局无法使用|05地主奖|03！";
                        PopupDialog.showMessage(msg, -1);
                        return;
                    }
                    Achievements.equipped[this.optionCursor] = !Achievements.equipped[this.optionCursor];
                    return;
                case -4:
                case 104:
                    // Right steps through all six cups and wraps 5 to 0; left wraps 0 to 5.
                    this.optionCursor++;
                    if (this.optionCursor > 5) {
                        this.optionCursor = 0;
                    }
                    break;
                case -3:
                case 102:
                    this.optionCursor--;
                    if (this.optionCursor < 0) {
                        this.optionCursor = 5;
                        return;
                    }
                    break;
                case -2:
                case 98:
                    // Down moves one row in the 3-by-2 grid and wraps to the same column: 4 + 3 =
                    // 7, and 7 % 3 = 1.
                    this.optionCursor += 3;
                    if (this.optionCursor > 5) {
                        this.optionCursor %= 3;
                        return;
                    }
                    break;
                case -1:
                case 116:
                    // Up wraps the same way: 1 - 3 = -2 becomes 4.
                    this.optionCursor -= 3;
                    if (this.optionCursor < 0) {
                        this.optionCursor = 6 + this.optionCursor;
                        return;
                    }
                    break;
                // Key 121 stops further input and hides the buttons by setting exiting.
                case 121:
                    pendingAction = 121;
                    this.showFirstPage = false;
                    this.exiting = true;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Screen with the achievement and result popups. Each draw method both paints its popup and reads
     * GameCanvas.prevKey in the same frame, so drawing and input handling must stay in the order
     * shown.
     */
    /**
     * Rank panel shifted horizontally by x; every position is relative to x, with the popup
     * centred at x + 160. Nothing below the frame is drawn until drawPopupFrame returns true.
     */
    private void drawRankPanel(Graphics graphics, int x) {
        if (!Draw.drawPopupFrame(graphics, x + 160, 120, 240, 3, 3)) {
            return;
        }
        if (Draw.popupClosed) {
            // -7 continues to screen 2 and -6 opens screen 55. Any other value, including 114 from
            // the exit key, switches nothing here.
            switch (pendingAction) {
                case -7:
                    setScreen(2, true, false);
                    break;
                case -6:
                    setScreen(55, true, false);
                    return;
                default:
                    break;
            }
            return;
        }
        Draw.drawText(graphics, "当前等级：", x + 100, 58, 17, 16773376, 1441870, true);
        Draw.drawText(graphics, new StringBuffer().append("").append(currentRank).toString(), x + 160, 58, 20, 4390656, 1441870, true);
        Draw.drawText(graphics, "当前称号：", x + 100, 92, 17, 16773376, 1441870, true);
        Draw.drawText(graphics, rankTitle(currentRank), x + 160, 92, 20, 4390656, 1441870, true);
        Draw.drawText(graphics, "下级奖杯：", x + 100, 126, 17, 16773376, 1441870, true);
        // nextCup returns -1 when no further cup exists. The cup name, icon and unlock level are
        // shown only when not all cups are unlocked and a next cup exists.
        Draw.drawText(graphics, !Achievements.allUnlocked() && Achievements.nextCup(currentRank) != -1 ? Achievements.cupName(Achievements.nextCup(currentRank)) : "全奖杯已解锁", x + 160, 126, 20, 15007823, 16773289, true);
        if (!Achievements.allUnlocked() && Achievements.nextCup(currentRank) != -1) {
            drawCupIcon(graphics, x + 160 + 42 + 25, 156, Achievements.nextCup(currentRank), true);
        }
        Draw.drawText(graphics, "解锁等级：", x + 100, 160, 17, 16773376, 1441870, true);
        Draw.drawText(graphics, !Achievements.allUnlocked() && Achievements.nextCup(currentRank) != -1 ? new StringBuffer().append(Achievements.requiredLevel(Achievements.nextCup(currentRank))).append("（未达成）").toString() : "无", x + 160, 160, 20, 15007823, 16773289, true);
        drawDivider(graphics, x + 160, 179);
        if (this.itemsEnabled) {
            Draw.drawText(graphics, "当前持有：", x + 100, 192, 17, 16773376, 1441870, true);
            drawHeldItemIcon(graphics, x + 160, 206, 36, false, false, false);
            Draw.drawText(graphics, new StringBuffer().append(" x ").append(bombItemCount).toString(), x + 197, 192, 20, 4390656, 1441870, true);
        }
        // blinkPhase runs 0,1,2,3 and blinkPhase / 2 gives 0,0,1,1, so the arrow shifts one pixel
        // every two frames.
        Draw.drawArrow(graphics, 22 + this.blinkPhase / 2 + x, 62, 0, 1);
        this.blinkPhase = (this.blinkPhase + 1) % 4;
        if (!this.exiting) {
            Draw.drawSoftKeys(false, true, "商店", "继续", false, Draw.rightSoftKey());
            if (Draw.shopEnabled) {
                // Anchor 36 is BOTTOM|LEFT, so the image sits in the bottom-left corner of the
                // 240-pixel-high screen.
                graphics.drawImage(ResourceBank.uiImages.getImage(111), 0, 240, 36);
            }
        }
        graphics.drawImage(ResourceBank.uiImages.getImage(97), x + 160, 240, 33);
        // keyDelayDone is set when the post-key delay ends. Turning it into popupClosed here lets
        // the next frame take the close branch above.
        if (this.keyDelayDone) {
            Draw.popupClosed = true;
            this.keyDelayDone = false;
        }
        // Keys are read only when no dialog is showing, the panel is not exiting and showFirstPage
        // is false.
        if (!PopupDialog.isActive() && !this.guideActive && !this.exiting && !this.showFirstPage) {
            switch (GameCanvas.prevKey) {
                case -7:
                    Draw.playSound(1);
                    startDelay();
                    pendingAction = -7;
                    return;
                case -6:
                    // The left soft key does anything only while the shop is enabled. Otherwise it
                    // falls through and is ignored.
                    if (Draw.shopEnabled) {
                        Draw.playSound(1);
                        startDelay();
                        pendingAction = -6;
                        return;
                    }
                    break;
                // Key 114 skips the delay and marks the panel as exiting, which hides the soft
                // keys and blocks further key handling on later frames.
                case 114:
                    Draw.playSound(0);
                    pendingAction = 114;
                    this.showFirstPage = true;
                    this.exiting = true;
                    break;
                case 117:
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * An index from titleIndex outside DataTables.rankTitles throws ArrayIndexOutOfBoundsException.
     */
    public static String rankTitle(int rank) {
        int index = LevelConfig.titleIndex(rank);
        return DataTables.rankTitles[index];
    }

    /**
     * Draws image 113 twice at the same point, once with TOP|RIGHT (24) and once mirrored, so the
     * two copies meet at x as one symmetric badge.
     */
    public static void drawDivider(Graphics graphics, int x, int y) {
        ResourceBank.uiImages.getImage(113);
        graphics.drawImage(ResourceBank.uiImages.image, x, y, 24);
        GameCanvas.drawMirrored(ResourceBank.uiImages.image, x, y, 20);
    }

    private static void drawBadgeCentered(Graphics graphics, int y) {
        drawDivider(graphics, 160, y);
    }

    // Starts a short frame delay after a key press; the popup closes once it has run out.
    private void startDelay() {
        this.keyDelayRunning = true;
        this.keyDelayTicks = 0;
        this.keyDelayDone = false;
    }

    private void updateDelay() {
        if (this.keyDelayRunning) {
            this.keyDelayTicks++;
            // The popup closes on the fourth updateDelay call after startDelay. The counter
            // returns to 0 and keyDelayRunning is cleared, so each press yields exactly one close.
            if (this.keyDelayTicks > 3) {
                this.keyDelayDone = true;
                this.keyDelayTicks = 0;
                this.keyDelayRunning = false;
            }
        }
    }

    private void drawStageCondition(Graphics graphics) {
        if (!Draw.drawPopupFrame(graphics, 160, 120, 240, 3, 5)) {
            return;
        }
        // A finished level goes to screen 2. Otherwise, with the shop enabled, dailyTaskDone picks
        // between the continue check (35 or 2) and screen 37. Without the shop, only canContinue
        // decides between 35 and 2.
        if (Draw.popupClosed) {
            int option;
            if (this.firstRun) {
                option = 2;
            } else {
                if (Draw.shopEnabled) {
                    setScreen(dailyTaskDone ? canContinue() ? 35 : 2 : 37, true, false);
                    return;
                }
                if (canContinue()) {
                    option = 35;
                } else {
                    option = 2;
                }
            }
            setScreen(option, true, false);
            return;
        }
        String title = "过关条件：";
        String text = LevelConfig.conditionText(level);
        // The width of title plus condition text centres the pair as one line. For example, a
        // combined width of 200 starts the title at x 60, and the condition follows after the
        // title's own width.
        int width = MenuBox.width(new StringBuffer().append(title).append(text).toString(), true);
        Draw.drawText(graphics, title, 160 - width / 2, 83, 20, 16773376, 1441870, true);
        Draw.drawText(graphics, text, 160 - width / 2 + MenuBox.width(title, true), 83, 20, 15007823, 16773289, true);
        Draw.drawText(graphics, "状态：", 160, 143, 24, 16773376, 1441870, true);
        Draw.drawText(graphics, LevelConfig.cleared[level] ? "已完成" : "未完成", 160, 143, 20, LevelConfig.cleared[level] ? 4390656 : 15007823, LevelConfig.cleared[level] ? 1441870 : 16773289, true);
        drawBadgeCentered(graphics, 180);
        graphics.drawImage(ResourceBank.uiImages.getImage(94), 160, 190, 17);
        Draw.drawSoftKeys(false, true, "", "继续", false, Draw.rightSoftKey());
        if (this.keyDelayDone) {
            Draw.popupClosed = true;
            this.keyDelayDone = false;
        }
        // Keys -7 and 109 both start the close delay; other keys are ignored.
        switch (GameCanvas.prevKey) {
            case -7:
            case 109:
                Draw.playSound(1);
                startDelay();
                break;
            default:
                break;
        }
    }

    private void drawStageClear(Graphics graphics) {
        if (this.endTimer >= 3) {
            Draw.fillTranslucentRect(0, 0, 320, 240, 0, 70);
        }
        // Burst size ramps 0,1,2 over steps 3 to 5, holds 3 for steps 6 to 12, and falls back
        // 2,1,0 over steps 13 to 15. For example, step 14 gives 2 - (14 - 13) = 1.
        if (this.endTimer >= 3 && this.endTimer <= 15) {
            Draw.drawSpinnerFrame(graphics, 160, 118, this.endTimer >= 3 && this.endTimer <= 5 ? this.endTimer - 3 : this.endTimer >= 13 && this.endTimer <= 15 ? 2 - (this.endTimer - 13) : 3);
        }
        if (this.endTimer == 2) {
            Draw.drawCenteredImage(graphics, ResourceBank.uiImages.getImage(60), 160, 23);
        } else if (this.endTimer >= 3 && this.endTimer <= 5) {
            Draw.drawCenteredImage(graphics, ResourceBank.uiImages.getImage(61), 160, 43);
        }
        if (this.endTimer >= 4 && this.endTimer <= 12) {
            int y;
            switch (this.endTimer) {
                case 4:
                    y = 33;
                    break;
                case 5:
                    y = 63;
                    break;
                case 6:
                case 8:
                    y = 113;
                    break;
                default:
                    y = 108;
                    break;
            }
            ResourceBank.uiImages.getImage(71);
            // Anchors 40 (BOTTOM|RIGHT) and the mirrored copy meet at x 160, forming one image
            // centred on the screen.
            graphics.drawImage(ResourceBank.uiImages.image, 160, y - 32, 40);
            GameCanvas.drawMirrored(ResourceBank.uiImages.image, 160, y - 32, 36);
        }
        if (this.endTimer >= 2 && this.endTimer <= 12) {
            ResourceBank.uiImages.getImage(72);
            int y;
            switch (this.endTimer) {
                case 2:
                    y = 55;
                    break;
                case 3:
                    y = 75;
                    break;
                case 4:
                    y = 90;
                    break;
                case 5:
                case 7:
                    y = 100;
                    break;
                case 6:
                case 8:
                    y = 97;
                    break;
                default:
                    y = 100;
                    break;
            }
            graphics.drawImage(ResourceBank.uiImages.image, 160, y + 10 - 32, 3);
        }
        if (this.endTimer >= 6 && this.endTimer <= 12) {
            Draw.drawText(graphics, new StringBuffer().append("过关条件：").append(LevelConfig.conditionText(level)).toString(), 160, 108, 17, 16773376, 1441870, true);
            Draw.drawText(graphics, "状态：", 160, 138, 24, 16773376, 1441870, true);
            Draw.drawText(graphics, LevelConfig.cleared[level] ? "完成" : "未完成", 160, 138, 20, 4390656, 1441870, true);
            drawCursor(graphics, 160, 168, 0);
            int x = 160 - (this.newRecord ? 30 : 0);
            Draw.drawText(graphics, "过关成绩：", x, 182, 24, 16773376, 1441870, true);
            String text = new StringBuffer().append(money[0]).append("万元").toString();
            Draw.drawText(graphics, text, x, 182, 20, 4390656, 1441870, true);
            if (this.newRecord) {
                graphics.drawImage(ResourceBank.uiImages.getImage(76), x + MenuBox.width(text, true) + 5, 189, 6);
            }
        }
        if (this.endTimer >= 4 && this.endTimer <= 13) {
            graphics.drawImage(ResourceBank.uiImages.getImage(124), 160, 0, 17);
            if (this.endTimer == 4 || this.endTimer == 6) {
                graphics.drawImage(ResourceBank.uiImages.getImage(73, (byte) -1, 70), 160, 0, 17);
            }
        }
        if (this.endTimer >= 6 && this.endTimer <= 11) {
            // The two sides pick opposite slots on each step, so the left and right images swap
            // every frame from step 6 to 11.
            for (int side = 0; side < 2; side++) {
                int slot;
                if (side == 0) {
                    if (this.endTimer % 2 != 0) {
                        slot = 1;
                    } else {
                        slot = 0;
                    }
                } else if (this.endTimer % 2 == 0) {
                    slot = 1;
                } else {
                    slot = 0;
                }
                ResourceBank.uiImages.getImage(114 + slot);
                graphics.drawImage(ResourceBank.uiImages.image, side == 0 ? 80 : 240, 33, 3);
            }
            if (this.endTimer % 2 == 0) {
                ResourceBank.uiImages.getImage(114);
                graphics.drawImage(ResourceBank.uiImages.image, 160, -12, 3);
            }
        }
        if (this.endTimer >= 1 && this.endTimer <= 6) {
            drawStarShapes(graphics, this.endTimer - 1);
        }
        // At step 12, a finished delay clears endShown. The steps then run on past 12 through the
        // burst fade-out.
        if (this.endTimer == 12) {
            if (this.keyDelayDone) {
                this.keyDelayDone = false;
                this.endShown = false;
            }
            Draw.drawSoftKeys(false, true, "", "继续", false, Draw.rightSoftKey());
            // The continue key is ignored while a dialog, either busy flag or a scene switch is
            // active, so a press cannot restart the delay before it ends.
            if (!PopupDialog.isActive() && !this.guideActive && !this.keyDelayRunning && !Transition.active) {
                switch (GameCanvas.prevKey) {
                    case -7:
                        Draw.playSound(1);
                        startDelay();
                        break;
                    default:
                        break;
                }
            }
        }
        if (this.endShown) {
            this.endStep++;
            this.endTimer++;
            if (this.endTimer >= 12) {
                this.endTimer = 12;
                return;
            }
        } else {
            this.endStep++;
            this.endTimer++;
            // Checking Transition.active keeps advanceStage and the switch to scene 33
            // from running again on each frame after step 16 while the switch is under way.
            if (this.endTimer >= 16 && !Transition.active) {
                advanceStage();
                Transition.start(33, 1);
            }
        }
    }

    private void drawFailScreen(Graphics graphics) {
        if (!Draw.drawPopupFrame(graphics, 160, 118, 240, 3, 9)) {
            return;
        }
        if (Draw.popupClosed) {
            if (!Transition.active) {
                Transition.start(33, 1);
            }
            return;
        }
        Draw.drawText(graphics, new StringBuffer().append("过关条件：").append(LevelConfig.conditionText(this.failedLevel)).toString(), 160, 81, 17, 16773376, 1441870, true);
        Draw.drawText(graphics, "状态：", 160, 131, 24, 16773376, 1441870, true);
        Draw.drawText(graphics, "失败", 160, 131, 20, 4390656, 1441870, true);
        drawCursor(graphics, 160, 161, 0);
        int failed;
        // failed is 1 when money[0] is zero or negative, which picks the first message and the
        // other soft-key label. Any positive amount picks the second message.
        String msg = (failed = money[0] <= 0 ? 1 : 0) != 0 ? "金钱输光了" : "底片用完了";
        Draw.drawText(graphics, msg, 160, 175, 17, 16773376, 1441870, true);
        // The icon and "x 0" suffix appear only for the second message and only while failedTimeLeft is
        // zero or less. Both are placed just right of the centred message by half its width.
        if (failed == 0 && this.failedTimeLeft <= 0) {
            ResourceBank.uiImages.getImage(54);
            graphics.drawImage(ResourceBank.uiImages.image, 160 + MenuBox.width(msg, true) / 2, 171, 20);
            Draw.drawText(graphics, "x", 160 + MenuBox.width(msg, true) / 2 + ResourceBank.uiImages.image.getWidth() + 2, 175, 20, 14548868, 4063346, true);
            Draw.drawText(graphics, "0", 160 + MenuBox.width(msg, true) / 2 + MenuBox.width("x", true) + ResourceBank.uiImages.image.getWidth() + 2, 175, 20, 14548868, 4063346, true);
        }
        Draw.drawSoftKeys(false, true, "", failed != 0 ? "返回" : "继续", false, Draw.rightSoftKey());
        if (this.keyDelayDone) {
            this.keyDelayDone = false;
            Draw.popupClosed = true;
        }
        if (!this.keyDelayRunning && !PopupDialog.isActive() && !Transition.active) {
            switch (GameCanvas.prevKey) {
                case -7:
                    Draw.playSound(1);
                    // With the shop enabled and money left, the key opens shop page 3 instead of
                    // closing the popup, and no close delay starts.
                    if (Draw.shopEnabled && failed == 0) {
                        Draw.payItem = 3;
                        this.canvas.requestPay((byte) 0, Draw.payItem);
                        return;
                    }
                    startDelay();
                    break;
                default:
                    break;
            }
        }
    }

    private void drawDailyTaskOffer(Graphics graphics) {
        if (!Draw.drawPopupFrame(graphics, 160, 120, 240, 3, 7)) {
            return;
        }
        if (Draw.popupClosed) {
            setScreen(canContinue() ? 35 : 2, true, false);
            return;
        }
        String title = "条件：";
        String text = DailyTask.taskText(dailyTask);
        int width = MenuBox.width(title, true);
        Draw.drawText(graphics, title, 83, 73, 20, 16773376, 1441870, true);
        // The condition text wraps after 8 characters. For example, an 11-character text draws 8
        // characters on the first row and 3 on a second row, one line height lower. Texts of up to
        // 8 characters use one row.
        Draw.drawText(graphics, text.substring(0, Math.min(8, text.length())), width + 83, 73, 20, 15007823, 16773289, true);
        if (text.length() > 8) {
            String rest = text.substring(8, text.length());
            Draw.drawText(graphics, rest, width + 83, 73 + MenuBox.textHeight(true, 5), 20, 15007823, 16773289, true);
        }
        Draw.drawText(graphics, "奖励：", 83, 123, 20, 16773376, 1441870, true);
        String rewardText;
        int rewardWidth = MenuBox.width(rewardText = new StringBuffer().append("+").append(DailyTask.cashReward(dailyTask)).toString(), true);
        Draw.drawText(graphics, rewardText, width + 83, 123, 20, 15007823, 16773289, true);
        graphics.drawImage(ResourceBank.uiImages.getImage(55), width + 83 + rewardWidth + 5, 130, 6);
        if (DailyTask.filmReward(dailyTask) > 0) {
            Draw.drawText(graphics, "奖励：", 83, 145, 20, 16773376, 1441870, true);
            Draw.drawText(graphics, new StringBuffer().append("+").append(DailyTask.filmReward(dailyTask)).toString(), width + 83, 145, 20, 15007823, 16773289, true);
            // The film icon reuses the x position of the cash icon, computed from the width of the
            // cash text, so the two icons line up in one column.
            graphics.drawImage(ResourceBank.uiImages.getImage(54), width + 83 + rewardWidth + 5, 141, 20);
        }
        drawBadgeCentered(graphics, 174);
        graphics.drawImage(ResourceBank.uiImages.getImage(94), 160, 189, 17);
        Draw.drawSoftKeys(false, true, "", "继续", false, Draw.rightSoftKey());
        showTutorial(13);
        if (this.keyDelayDone) {
            Draw.popupClosed = true;
            this.keyDelayDone = false;
        }
        if (!this.guideActive) {
            switch (GameCanvas.prevKey) {
                case -7:
                case 109:
                    Draw.playSound(1);
                    startDelay();
                    break;
                default:
                    break;
            }
        }
    }

    private void drawDailyReward(Graphics graphics) {
        if (!Draw.drawPopupFrame(graphics, 160, 120, 240, 3, 8)) {
            return;
        }
        // taskTimer counts only frames in which the popup frame is fully drawn.
        this.taskTimer++;
        if (Draw.popupClosed) {
            setScreen(52, true, false);
            return;
        }
        Draw.drawText(graphics, "每日悬赏条件达成", 160, 73, 17, 16773376, 1441870, true);
        Draw.drawText(graphics, new StringBuffer().append("(").append(DailyTask.taskText(dailyTask)).append(")").toString(), 160, 93, 17, 16773376, 1441870, true);
        Draw.drawText(graphics, "获得奖励：", 160, 133, 24, 16773376, 1441870, true);
        String rewardText;
        int rewardWidth = MenuBox.width(rewardText = new StringBuffer().append("+").append(DailyTask.cashReward(dailyTask)).toString(), true);
        Draw.drawText(graphics, rewardText, 160, 133, 20, 15007823, 16773289, true);
        graphics.drawImage(ResourceBank.uiImages.getImage(55), rewardWidth + 160 + 5, 140, 6);
        if (DailyTask.filmReward(dailyTask) > 0) {
            Draw.drawText(graphics, new StringBuffer().append("+").append(DailyTask.filmReward(dailyTask)).toString(), 160, 155, 20, 15007823, 16773289, true);
            graphics.drawImage(ResourceBank.uiImages.getImage(54), rewardWidth + 160 + 5, 151, 20);
        }
        drawBadgeCentered(graphics, 187);
        graphics.drawImage(ResourceBank.uiImages.getImage(94), 160, 202, 3);
        // Only key 109 closes this popup, and it closes at once without the frame delay used by
        // the other popups.
        switch (GameCanvas.prevKey) {
            case 109:
                Draw.popupClosed = true;
                break;
            default:
                break;
        }
    }

    private static void drawIcon(Graphics graphics, int x, int y, int extra, int mode) {
        ResourceBank.uiImages.getImage(66);
        // Image 66 is loaded for every mode, but only modes 1 and 2 draw it; any other mode draws
        // nothing.
        switch (mode) {
            case 1:
                GameCanvas.drawTransformed(ResourceBank.uiImages.image, x, y, 3, 5);
                break;
            case 2:
                graphics.drawImage(ResourceBank.uiImages.image, x, y, 3);
                return;
            default:
                break;
        }
    }

    /**
     * stage 0 to 5 matches endTimer 1 to 6; any other stage draws nothing. Each points row holds
     * x,y pairs drawn as rectangles in that row's colour and size.
     */
    private static void drawStarShapes(Graphics graphics, int stage) {
        int[] colors = {16684288, 52479, 16450308, 16187876, 14937604};
        int[] widths = {6, 6, 5, 4, 5};
        int[] heights = {8, 7, 6, 6, 6};
        int[][] points = new int[5][];
        switch (stage) {
            case 0:
                points[0] = new int[]{157, 19};
                points[1] = new int[]{150, 30};
                points[2] = new int[]{156, 35};
                points[3] = new int[]{165, 35};
                points[4] = new int[]{159, 44};
                break;
            case 1:
                points[0] = new int[]{154, 20, 129, 50, 140, 70, 182, 69, 188, 32};
                points[1] = new int[]{154, 42, 163, 36, 133, 59};
                points[2] = new int[]{150, 41, 164, 26, 149, 58, 174, 59};
                points[3] = new int[]{132, 39, 142, 46, 161, 52, 177, 34, 161, 66, 156, 78, 191, 59};
                points[4] = new int[]{141, 35, 115, 59, 190, 47, 170, 74};
                break;
            case 2:
                points[0] = new int[]{92, 50, 145, 43, 124, 74, 177, 49, 181, 70};
                points[1] = new int[]{118, 44, 137, 60, 208, 90};
                points[2] = new int[]{158, 83, 109, 60, 108, 90, 193, 32};
                points[3] = new int[]{132, 36, 118, 107, 92, 106, 191, 41, 199, 65, 175, 100, 171, 111, 225, 105};
                points[4] = new int[]{148, 84, 99, 89, 124, 108, 148, 116, 217, 82, 211, 60, 206, 104};
                break;
            case 3:
                points[0] = new int[]{68, 62, 92, 94, 162, 71, 167, 107, 203, 68, 226, 62, 167, 107};
                points[1] = new int[]{80, 34, 135, 104, 217, 119};
                points[2] = new int[]{92, 66, 117, 91, 91, 127, 188, 110, 193, 32};
                points[3] = new int[]{64, 101, 88, 153, 158, 134, 206, 96, 199, 153, 230, 144, 246, 31, 254, 52, 250, 94};
                points[4] = new int[]{121, 73, 119, 117, 71, 126, 54, 155, 142, 150, 180, 136, 228, 90, 220, 146, 262, 67};
                break;
            case 4:
                points[0] = new int[]{68, 88, 90, 120, 160, 97, 165, 133, 201, 94, 224, 89};
                points[1] = new int[]{78, 60, 133, 130, 215, 145};
                points[2] = new int[]{90, 93, 115, 117, 89, 154, 191, 58, 185, 135};
                points[3] = new int[]{62, 127, 86, 179, 156, 160, 204, 122, 243, 59, 252, 78, 248, 120, 253, 141, 264, 165, 227, 170, 197, 179};
                points[4] = new int[]{119, 99, 117, 143, 69, 152, 54, 181, 140, 176, 178, 162, 218, 172, 226, 116, 260, 93};
                break;
            case 5:
                points[0] = new int[]{68, 154, 92, 186, 162, 163, 203, 160, 226, 155, 167, 199};
                points[1] = new int[]{80, 126, 135, 196, 217, 211};
                points[2] = new int[]{92, 159, 117, 182, 91, 219, 193, 124, 187, 201};
                points[3] = new int[]{64, 193, 88, 245, 158, 226, 206, 188, 199, 246, 246, 124, 254, 144, 251, 186, 255, 207, 266, 231, 229, 237};
                points[4] = new int[]{121, 165, 119, 209, 71, 218, 54, 247, 142, 242, 180, 228, 228, 182, 262, 159, 220, 238};
                break;
            default:
                return;
        }
        for (int row = 0; row < 5; row++) {
            graphics.setColor(colors[row]);
            // The pair count is length / 2, so an odd trailing value in a row is ignored.
            for (int index = 0; index < points[row].length / 2; index++) {
                graphics.fillRect(points[row][index << 1], points[row][(index << 1) + 1], widths[row], heights[row]);
            }
        }
    }

	private void drawLevelUp(Graphics g) {
		if (endTimer >= 3) {
			Draw.fillTranslucentRect(0, 0, 320, 240, 0, 70);
		}
		if (endTimer >= 3 && endTimer <= 15) {
			int type = 3;
			// Spinner type 3 is the steady frame; steps 3..5 give types 0,1,2 and steps 13..15
			// give 2,1,0, so it opens and closes symmetrically.
			if (endTimer >= 3 && endTimer <= 5) {
				type = endTimer - 3;
			} else if (endTimer >= 13 && endTimer <= 15) {
				type = 2 - (endTimer - 13);
			}
			Draw.drawSpinnerFrame(g, 160, 118, type);
		}
		if (endTimer == 2) {
			Draw.drawCenteredImage(g,
					ResourceBank.uiImages.getImage(60), 160, 55);
		} else if (endTimer >= 3 && endTimer <= 5) {
			Draw.drawCenteredImage(g,
					ResourceBank.uiImages.getImage(61), 160, 75);
		}

		if (endTimer == 0) {
			ResourceBank.uiImages.getImage(7);
			int w = ResourceBank.uiImages.image.getWidth() / 2;
			int h = ResourceBank.uiImages.image.getHeight();
			Draw.drawRegion(g, ResourceBank.uiImages.image, 160, 0, w, 0, w, h, 17);
		} else if (endTimer >= 1 && endTimer <= 12) {
			int type = 8 + ((endTimer >= 2 && endTimer <= 4) ? 1 : 0);
			ResourceBank.uiImages.getImage(type);
			g.drawImage(ResourceBank.uiImages.image, 160, 0, 17);
		}
		if (endTimer >= 6 && endTimer <= 12) {
			int y = 61;
			for (int i = 0; i < hudLabels.length; ++i) {
				// The last label (the score row) is only drawn in the full version and sits 23 px higher
				// than its row.
				if (i != hudLabels.length - 1 || Draw.fullVersion) {
					Draw.drawText(g,
							i == 2 && activeCupIndex == -1 ? "下级奖杯："
									: hudLabels[i], 70, y
									- ((i == hudLabels.length - 1) ? 23 : 0),
							20, 0xFFF701, 0xBA1102, true);
				}
				// Values start 10 px right of the label width from hudLabels.
				int textX = 70 + (MenuBox.width(hudLabels[i], true) + 10);
				switch (i) {
				case 0:
					Draw.drawText(g, currentRank - 1 + "", textX, y, 20,
							0xFFF701, 0x0E4478, true);
					drawIcon(g, textX + MenuBox.width(currentRank - 1 + "", true)
							+ 20, y + MenuBox.textHeight(true, 0) / 2, 3, 2);
					Draw
							.drawText(g,
									currentRank + "",
									textX + 20 + MenuBox
											.width(currentRank - 1 + "", true)
											+ 20, y, 20, 0x84FE01, 0x0E4478,
									true);
					break;
				case 1:
					Draw.drawText(g, rankTitle(currentRank - 1), textX, y,
							20, 0xFFF701, 0x0E4478, true);
					drawIcon(g, textX + MenuBox.width(rankTitle(currentRank - 1), true)
							+ 13, y + MenuBox.textHeight(true, 0) / 2, 3, 1);
					Draw.drawText(g, rankTitle(currentRank),
							textX + MenuBox.width(rankTitle(currentRank - 1), true) + 26, y, 20, 0x84FE01,
							0x0E4478, true);
					break;
				case 2:
					String achTitle = Achievements.allUnlocked() ? "全奖杯已解锁"
							: Achievements
									.cupName(activeCupIndex == -1 ? Achievements
											.nextCup(currentRank)
											: activeCupIndex);
					Draw.drawText(g, achTitle, textX, y, 20,
							activeCupIndex == -1 ? 0xE5004F : 0x84FE01,
							activeCupIndex == -1 ? 0xFFF0A9 : 0x0E4478, true);
					if (!Achievements.allUnlocked()) {
						drawCupIcon(
								g,
								textX
										+ 42
										+ 25,
								y + 25,
								activeCupIndex == -1 ? Achievements
										.nextCup(currentRank) : activeCupIndex,
								activeCupIndex != -1);
					}
					break;
				case 3:
					Draw.drawText(g, Achievements.allUnlocked() ? "无"
							: activeCupIndex == -1 ? Achievements
									.requiredLevel(Achievements.nextCup(currentRank))
									+ "（未达成）" : Achievements.requiredLevel(activeCupIndex) + "（已达成）", textX,
							y, 20, activeCupIndex == -1 ? 0xE5004F : 0x84FE01,
							activeCupIndex == -1 ? 0xFFF0A9 : 0x0E4478, true);
					break;
				case 4:
					if (Draw.fullVersion) {
						drawDivider(g, 160, y - 10 - 16);
						Draw.drawText(g, totalExp + "分", textX, y - 23, 20,
								0x84FE01, 0x0E4478, true);
					}
					break;
				}
				// Each row advances by line height + 15, with 10 px extra after rows 1 and 3.
				y += MenuBox.textHeight(true, 5) + 15
						+ ((i == 1 || i == 3) ? 10 : 0);
			}
		}
		if (endTimer >= 4 && endTimer <= 13) {
			Image bg = ResourceBank.uiImages.getImage(122);
			g.drawImage(bg, 160, 0, 17);
			if (endTimer == 4 || endTimer == 6) {
				Image shaking = ResourceBank.uiImages.getImage(67,
						(byte) -1, 70);
				g.drawImage(shaking, 160, 0, 17);
			}
		}

		if (endTimer >= 4 && endTimer <= 10) {
			// the two side images alternate frames
			for (int i = 0; i < 2; ++i) {
				// On odd steps the left image uses 115 and the right 114; on even steps they swap
				// and image 114 is also drawn at the top.
				int imgIndex = i == 0 ? (endTimer % 2 != 0 ? 1 : 0) : (endTimer % 2 == 0 ? 1
						: 0);
				ResourceBank.uiImages.getImage(114 + imgIndex);
				g.drawImage(ResourceBank.uiImages.image, i == 0 ? 80
						: 240, 20, 3);
			}
			if (endTimer % 2 == 0) {
				ResourceBank.uiImages.getImage(114);
				g.drawImage(ResourceBank.uiImages.image, 160, -24 - 1,
						3);
			}
		}

		if (endTimer >= 1 && endTimer <= 6) {
			drawStarShapes(g, endTimer - 1);
		}
		if (endTimer == 11) {
			showTutorial(4);
		}
		if (endTimer == 12) {
			// A finished key delay clears endShown so the next frames run the sequence on past step 12
			// to its exit.
			if (keyDelayDone) {
				keyDelayDone = false;
				endShown = false;
			}
			Draw.drawSoftKeys(hasTrophiesLeft(), true, "上传积分", "继续", Draw.leftSoftKey(),
					Draw.rightSoftKey());
			if (guideActive || keyDelayRunning) {
				// ignore
			} else {
				switch (GameCanvas.prevKey) {
				case -6:
				case -5:
				case 103:
					if (hasTrophiesLeft()) {
						SoundPlayer.playClick();
						canvas.online.startChallenge(totalExp, currentRank
								+ "", GameCanvas.readRecordValue(994, 0) + "");
					}
					break;
				case -7:
					Draw.playSound(1);
					startDelay();
					break;
				}
			}
		}

		if (endShown) {
			endStep++;
			// With endShown set, the sequence holds on step 12, the result screen with buttons;
			// it only runs on to 16 and leaves once endShown is cleared.
			if (++endTimer >= 12) {
				endTimer = 12;
			}
		} else {
			endStep++;
			// After step 15 the screen switches to previousMode, except that 52 is sent to screen
			// 12.
			if (++endTimer >= 16) {
				int id = (previousMode == 52) ? 12
						: previousMode;
				setScreen(id, true, false);
			}
		}
	}

	private static boolean hasTrophiesLeft() {
		// The upload button and its key are only live in debug mode and below rank 25.
		return ((Draw.fullVersion) && currentRank < 25);
	}

	/**
	 * Builds a 210x220 white triangle whose alpha grows downward, scaled by
	 * factor percent.
	 */
	private static Image createFadeImage(int w, int h, int factor) {
		int width = 210;
		int height = 220;
		Image dlg = Image.createImage(width, height);
		Graphics dlgG = dlg.getGraphics();
		dlgG.setColor(0x0);
		dlgG.fillRect(0, 0, width, height);
		dlgG.setColor(0xFFFFFF);
		dlgG.fillTriangle(0, 0, 0, 250, 320, 0);

		int[] rgb = new int[width * height];
		dlg.getRGB(rgb, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				// Clearing the alpha byte first leaves the black background fully transparent;
				// only the white triangle gets an alpha.
				rgb[i * width + j] &= 0xffffff;
				if ((rgb[i * width + j] & 0xffffff) != 0) {
					// Alpha rises with the row and is scaled by factor percent: row 0 gets 5 *
					// factor / 100, row 219 gets (219 * 145 / 220 + 5) = 149 at factor 100, or 149
					// * 60 / 100 = 89 at factor 60, so it stays below 256.
					rgb[i * width + j] |= (((i * 145 / height) + 5) * factor / 100) << 24;
				}
			}
		}
		dlg = Image.createRGBImage(rgb, width, height, true);
		return dlg;
	}

	private void loadStoryText(int id) {
		introFrame = 0;
		scrollOffset = 0;
		try {
			ResourceBank.gutLoader = ImageSet.load("gutpic", 5);
			if (storyBox == null) {
				storyBox = new MenuBox();
			}
			ImageSet txts = ImageSet.load("gut", 0);
			storyBox.setText(txts.getText(id));
			storyBox.color = 0xFFFFFF;
			storyBox.setSize(320, 480);
			storyBox.configure(210, true, "\n", null, false, true);
			txts.release(true);
			if (fadeImages == null) {
				// The three fade images are built once, at 100, 60 and 30 percent, and kept until
				// releaseStoryText.
				fadeImages = new Image[3];
				for (int i = 0; i < fadeImages.length; ++i) {
					fadeImages[i] = createFadeImage(210, 220, (i == 0) ? 100 : (i == 1) ? 60 : 30);
				}
			}
			// Spark arrays are reallocated on every load, so each text starts with fresh sparks.
			sparkTypes = new int[4];
			sparkX = new int[4];
			sparkOffsets = new int[4];
			sparkShown = new boolean[4];
			randomizeSparks();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void randomizeSparks() {
		for (int i = 0; i < sparkTypes.length; ++i) {
			sparkTypes[i] = GameCanvas.randomRange(0, 1);
			sparkX[i] = GameCanvas.randomRange(55, 210);
			// Type 0 sparks always use offset 0; type 1 gets a vertical offset for its two
			// segments.
			sparkOffsets[i] = sparkTypes[i] == 0 ? 0 : GameCanvas.randomRange(0, 45);
			sparkShown[i] = GameCanvas.randomRange(0, 1) == 0;
		}
	}

	private void drawSparks(Graphics g) {
		for (int i = 0; i < sparkTypes.length; ++i) {
			if (sparkShown[i]) {
				// Each spark is a 2 px streak, one dark and one light column, with the shades
				// swapped between segments.
				switch (sparkTypes[i]) {
				// Type 0 draws three fixed segments: y 60..90, 95..150 and 155..170.
				case 0:
					g.setColor(0x565555);
					g.fillRect(sparkX[i], 60, 1, 30);
					g.setColor(0x7C7E7D);
					g.fillRect(sparkX[i] + 1, 60, 1, 30);
					g.setColor(0x7C7E7D);
					g.fillRect(sparkX[i], 60 + 35, 1, 55);
					g.setColor(0x565555);
					g.fillRect(sparkX[i] + 1, 60 + 35, 1, 55);
					g.setColor(0x565555);
					g.fillRect(sparkX[i], 60 + 35 + 55 + 5, 1, 15);
					g.setColor(0x7C7E7D);
					g.fillRect(sparkX[i] + 1, 60 + 35 + 55 + 5, 1, 15);
					break;
				// Type 1 draws two 27 px segments with a 5 px gap, shifted down by sparkOffsets.
				case 1:
					g.setColor(0x565555);
					g.fillRect(sparkX[i], 60 + sparkOffsets[i], 1, 27);
					g.setColor(0x7C7E7D);
					g.fillRect(sparkX[i] + 1, 60 + sparkOffsets[i], 1, 27);
					g.setColor(0x7C7E7D);
					g.fillRect(sparkX[i], 60 + sparkOffsets[i] + 27 + 5, 1, 27);
					g.setColor(0x565555);
					g.fillRect(sparkX[i] + 1, 60 + sparkOffsets[i] + 27 + 5, 1, 27);
					break;
				}
			}
		}
	}

	private void releaseStoryText() {
		if (ResourceBank.gutLoader != null) {
			ResourceBank.gutLoader.release(true);
			ResourceBank.gutLoader = null;
		}
		if (fadeImages != null) {
			for (int i = 0; i < fadeImages.length; ++i) {
				fadeImages[i] = null;
			}
			fadeImages = null;
		}
		// After this the spark arrays are null, so drawSparks and randomizeSparks only work
		// between loadStoryText and releaseStoryText.
		sparkTypes = null;
		sparkX = null;
		sparkOffsets = null;
		sparkShown = null;
	}

	/**
	 * Draws the icon for the given index centred horizontally with a sweeping
	 * shine; variants 0 and 1 keep separate animation state.
	 */
	public static void drawTip(Graphics g, int cx, int cy, int index,
			int variant) {
		int module = -1;
		// Only indices 0..6 map to modules 3..9; any other index draws nothing.
		switch (index) {
		case 0:
			module = 3;
			break;
		case 1:
			module = 4;
			break;
		case 2:
			module = 5;
			break;
		case 3:
			module = 6;
			break;
		case 4:
			module = 7;
			break;
		case 5:
			module = 8;
			break;
		case 6:
			module = 9;
			break;
		}
		if (module == -1) {
			return;
		}
		Image icon = ResourceBank.sprites.getImage(module);
		if (icon == null) {
			return;
		}
		int w = icon.getWidth();
		// The icon is always centred at x 160 and cy.
		g.drawImage(icon, 160, cy, 3);
		// Shine state is static and kept per variant, so every caller using the same variant
		// shares one animation.
		int dx = (variant == 0) ? shineOffsetA : shineOffsetB;
		boolean animating;
		if (variant == 0) {
			animating = shinePausedA;
		} else {
			animating = shinePausedB;
		}
		if (!animating) {
			Image shine = ResourceBank.sprites.getImage(2,
					(byte) -1, 50);
			g.drawImage(shine, 160 - w / 2 + 7 + dx, cy, 3);
		}
		// The shine moves 3 px per call and restarts after reaching w - 14, then is hidden for 15
		// calls; e.g. w = 74 gives 20 calls of sweep and 15 of pause.
		int endX = w - 14;
		if (variant == 0) {
			shineOffsetA += 3;
			if (shineOffsetA >= endX) {
				shineOffsetA = 0;
				shinePausedA = true;
				shinePauseTicksA = 0;
			}
		} else {
			shineOffsetB += 3;
			if (shineOffsetB >= endX) {
				shineOffsetB = 0;
				shinePausedB = true;
				shinePauseTicksB = 0;
			}
		}
		if (animating) {
			if (variant == 0) {
				shinePauseTicksA++;
			} else {
				shinePauseTicksB++;
			}
			int count = (variant == 0) ? shinePauseTicksA : shinePauseTicksB;
			if (count >= 15) {
				if (variant == 0) {
					shineOffsetA = 0;
					shinePausedA = false;
					shinePauseTicksA = 0;
				} else {
					shineOffsetB = 0;
					shinePausedB = false;
					shinePauseTicksB = 0;
				}
			}
		}
	}

	/**
	 * Marks the first two characters as having a custom image unless already
	 * recorded, then builds the preview sprite for the selected character.
	 */
	private void initCharacterPreview() {
		for (int i = 0; i < 2; ++i) {
			boolean selected;
			if (i == 0) {
				selected = GameCanvas.readRecordValue(2113, 0) == 1;
			} else {
				selected = GameCanvas.readRecordValue(2129, 0) == 1;
			}
			// A stored 1 in the record skips this; otherwise the character is marked as having a
			// custom face taken from image set 20.
			if (!selected) {
				Card.customFlags[LevelConfig.ids[i]] = true;
				Card.customImages[LevelConfig.ids[i]] = ImageSet.open(20).getImage(i);
			}
		}

		characterTab = 0;

		characterPreview = new Card(LevelConfig.ids[characterIndex]);
		characterPreview.setEnabled(false);
		// Frame 2 is shown for characters with a custom image, frame 0 otherwise.
		characterPreview.setState(Card.customFlags[characterPreview.getKind()] ? 2 : 0);
		characterPreview.setAnimation(LevelConfig.unlocked[LevelConfig.indexOf(LevelConfig.ids[characterIndex])]);
	}

	/**
	 * Draw the character preview sprite at the given position.
	 */
	public static void drawCharacterPreview(Graphics g, int x, int y) {
		if (characterPreview != null) {
			characterPreview.paint(g, x, y);
		}
	}

	/**
	 * Draws the custom-character screen and handles its keys.
	 */
	private void drawCharacterScreen(Graphics g) {
		GameCanvas.setPauseFlags(GameCanvas.paused);
		int left = 25 - bounceFrame / 2;
		Draw.drawArrow(g, left, 102, 0, 4);
		int right = 295 + bounceFrame / 2;
		Draw.drawArrow(g, right, 102, 1, 6);
		// bounceFrame cycles 0..3, so the arrows move outward by 0, 0, 1, 1 px.
		bounceFrame = (bounceFrame + 1) % 4;

		boolean unlocked = characterPreview.isActive();
		drawCharacterPreview(g, 160, 150);

		int bias = (characterTab == 1) ? 1 : 0;
		Image strip = ResourceBank.uiImages.getImage(19);
		int half = strip.getHeight() / 2;
		// The strip image holds two states stacked; tab 1 shows the top half, tab 0 the bottom
		// half.
		g.setClip(125, 150, 70, half);
		for (int i = 0; i < 8; ++i) {
			Draw.drawRegion(g, strip, 125 + i * 10, 150, 10, bias != 0 ? 0
					: half, 10, half, 20);
		}
		g.setClip(0, 0, 320, 240);
		Draw.drawRegion(g, strip, 115, 150, 0, bias != 0 ? 0
				: half, 10, half, 20);
		Draw.drawRegion(strip, 195, 150, 0, bias != 0 ? 0
				: half, 10, half, 20, 2);

		ResourceBank.sprites.getImage(12);
		// Sprite 12 is split into thirds: top for no custom image, middle for custom image off,
		// bottom for custom image on.
		Draw.drawRegion(g,
				ResourceBank.sprites.image, 160, 152, 0,
				Card.customFlags[LevelConfig.ids[characterIndex]] ? (Card.shown[LevelConfig.ids[characterIndex]] ? ((ResourceBank.sprites.image
								.getHeight() << 1) / 3) : (ResourceBank.sprites.image
								.getHeight() / 3)) : 0, ResourceBank.sprites.image.getWidth(),
				ResourceBank.sprites.image.getHeight() / 3, 17);

		if (characterTab == 1) {
			Draw.drawHighlight(g, 110, 145, 100, 33);
			Draw.drawCursor(g, 160, 161);
		}
		ResourceBank.sprites.getImage(1);
		int w = ResourceBank.sprites.image.getWidth();
		int h = ResourceBank.sprites.image.getHeight() / 2;
		// left half drawn as is, right half mirrored
		Draw.drawRegion(g, ResourceBank.sprites.image, 160,
				180 + (this.photoTaking ? 2 : 0), 0, (!this.photoTaking && characterTab == 0) ? 0 : h, w, h,
				24);
		Draw.drawRegion(ResourceBank.sprites.image, 160,
				180 + (this.photoTaking ? 2 : 0), 0, (!this.photoTaking && characterTab == 0) ? 0 : h, w, h,
				20, 2);
		if (this.photoTaking) {
			ResourceBank.sprites.getImage(0);
			g.drawImage(ResourceBank.sprites.image, 160, 189, 24);
			GameCanvas.drawMirrored(ResourceBank.sprites.image, 160, 189, 20);
		}
		if (characterTab == 0 && !this.photoTaking) {
			Draw.drawHighlight(g, 160 - w - 5, 175, (w << 1) + 10, h + 10);
			Draw.drawCursor(g, 160, 180 + h / 2);
		}
		String btnRight;
		if (characterTab == 0) {
			btnRight = "拍照";
		} else if (Card.customFlags[LevelConfig.ids[characterIndex]]) {
			btnRight = Card.shown[LevelConfig.ids[characterIndex]] ? "关闭" : "开启";
		} else {
			btnRight = "";
		}
		Draw.drawSoftKeys(unlocked && !btnRight.equals(""), true, btnRight, "返回", Draw.leftSoftKey(),
				Draw.rightSoftKey());
		if (unlocked) {
			if (characterTab == 0) {
				drawTip(g, 160, 230, 5, 0);
			} else if (characterTab == 1) {
				drawTip(
						g,
						160,
						230,
						Card.shown[LevelConfig.ids[characterIndex]] ? 1 : 4,
						0);
			}
		}
		if (this.photoTaking) {
			++this.photoTimer;
			// The photo effect lasts 5 frames before the menu is rebuilt.
			if (this.photoTimer >= 5) {
				SoundPlayer.playClick();
				startCamera();
				this.photoTaking = false;
				this.photoTimer = 0;
			}
		}
		if (PopupDialog.isActive() || Transition.active || guideActive || this.photoTaking) {
			// ignore
		} else {
			switch (GameCanvas.prevKey) {
			case -7:
				Draw.playSound(1);
				Transition.start(2, 0);
				return;
			case -6:
			case -5:
			case 103:
			case 1000:
			case 1001:
				// Keys 1000 and 1001 select tab 0 or 1 directly; a press on the other tab only
				// switches to it and does nothing else.
				if (GameCanvas.prevKey >= 1000 && GameCanvas.prevKey <= 1001
						&& characterTab != GameCanvas.prevKey - 1000) {
					characterTab = GameCanvas.prevKey - 1000;
					return;
				}
				Draw.playSound(1);
				if (!characterPreview.isActive()) {
					PopupDialog.showMessage("该角色尚未开启", -1);
					return;
				}
				if (characterTab == 0) {
					if (!Draw.fullVersion) {
						PopupDialog.showMessage(
								"激活正式版本后，大头贴功能将免费使用！",
								-1);
						return;
					}
					this.photoTaking = true;
					return;
				}
				if (!Card.customFlags[LevelConfig.ids[characterIndex]]) {
					PopupDialog.showMessage(
							"尚未设定自定义形象，无法启用，请先进行自定义拍照",
							-1);
					return;
				}
				Card.shown[LevelConfig.ids[characterIndex]] = !Card.shown[LevelConfig.ids[characterIndex]];
				if (Card.shown[LevelConfig.ids[characterIndex]] && !customHintShown) {
					PopupDialog.showMessage(
							"自定义角色已启用，可在原明星出现的关卡看到自定义效果",
							-1);
					customHintShown = true;
				}
				// Both the has-image and the enabled flag are written per character id and saved
				// at once, so the toggle survives a restart.
				GameCanvas.writeRecordValue(
						Card.customFlags[LevelConfig.ids[characterIndex]] ? 1 : 0,
						1441, LevelConfig.ids[characterIndex]);
				GameCanvas.writeRecordValue(
						Card.shown[LevelConfig.ids[characterIndex]] ? 1 : 0,
						1601, LevelConfig.ids[characterIndex]);
				GameCanvas.saveRecord();
				return;
			case -4:
			case 104:
				++characterIndex;
				// characterIndex wraps within 0..9, so LevelConfig.ids must hold at least 10
				// entries.
				if (characterIndex > 9) {
					characterIndex = 0;
				}
				ImageSet.clearCache();
				characterPreview = new Card(
						LevelConfig.ids[characterIndex]);
				characterPreview.setEnabled(false);
				characterPreview.setState(Card.customFlags[LevelConfig.ids[characterIndex]] ? 2 : 0);
				characterPreview.setAnimation(LevelConfig.unlocked[LevelConfig.indexOf(LevelConfig.ids[characterIndex])]);
				return;
			case -3:
			case 102:
				--characterIndex;
				if (characterIndex < 0) {
					characterIndex = 9;
				}
				ImageSet.clearCache();
				characterPreview = new Card(
						LevelConfig.ids[characterIndex]);
				characterPreview.setEnabled(false);
				characterPreview.setState(Card.customFlags[LevelConfig.ids[characterIndex]] ? 2 : 0);
				characterPreview.setAnimation(LevelConfig.unlocked[LevelConfig.indexOf(LevelConfig.ids[characterIndex])]);
				return;
			case -2:
			case 98:
				characterTab = 1 - characterTab;
				Draw.playMoveSound();
				break;
			case -1:
			case 116:
				characterTab = 1 - characterTab;
				Draw.playMoveSound();
				return;
			}
		}
	}

	private static boolean isStageBlocked() {
		// Blocked while money[0] is empty, and at any level above 0 while timeLeft
		// is not positive.
		if (money[0] <= 0) {
			return true;
		}
		if (level != 0 && timeLeft <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the goal of the current stage has been reached.
	 */
	private boolean meetsStageCondition() {
		boolean met;
		switch (level) {
		case 0:
			met = round > 2;
			break;
		case 1:
			met = money[1] <= 0 && money[0] > 0 && itemsEnabled;
			break;
		case 2:
			met = winStreak >= 20;
			break;
		case 3:
			met = finalMultiplier >= 128;
			break;
		case 4:
		case 5:
			met = money[1] <= 0 && money[2] <= 0;
			break;
		default:
			met = false;
			break;
		}
		return met;
	}

	private boolean canAdvanceStage() {
		// True only while the stage goal is not yet met and the stage is not blocked.
		return !meetsStageCondition() && !isStageBlocked();
	}

	/**
	 * Advance to the next level, mark it as unlocked and save the
	 * progress.
	 */
	private void advanceStage() {
		level++;
		round = 0;
		// The level never exceeds 5; at 5 this leaves it at 5 and only resets round.
		if (level >= 5) {
			level = 5;
		}
		// newLevelIndex points at a newly unlocked level below 5 unless every level is now unlocked;
		// an already unlocked level clears it.
		if (!(LevelConfig.unlocked[level])) {
			LevelConfig.unlocked[level] = true;
			if (!(LevelConfig.allUnlocked())) {
				if (level < 5) {
					this.newLevelIndex = level;
				} else {
					this.newLevelIndex = -1;
				}
			}
		} else {
			this.newLevelIndex = -1;
		}
		// All six unlock flags are rewritten, so LevelConfig.unlocked must hold at least 6
		// entries.
		for (int i = 0; i < 6; ++i) {
			GameCanvas.writeRecordValue(
					LevelConfig.unlocked[i] ? 1 : 0, 113, i);
		}
		GameCanvas.writeRecordValue(level, 97, 0);
		GameCanvas.writeRecordValue(round, 786, 0);
		GameCanvas.saveRecord();
	}

	/**
	 * Lays out the given story text and starts its dialog; ignored while guideActive
	 * or while one is already showing.
	 *
	 * @param speaker first key of the text
	 * @param topic second key of the text
	 * @param onLeft stored with the dialog
	 */
	private void showSpeech(int speaker, int topic, boolean onLeft) {
		if (guideActive) {
			return;
		}

		// A second request while a dialog is animating is ignored rather than queued.
		if (!(bubbleShown)) {
			bubbleShown = true;
			bubbleStep = 0;
			bubbleBobTick = 0;
			bubbleOnLeft = onLeft;
			if (bubbleText == null) {
				bubbleText = new MenuBox();
			}
			String text = StoryText.textFor(speaker, topic);
			bubbleText.setText(text);
			bubbleText.color = 0xFFF897;
			bubbleText.outlineColor = 0xA5005B;
			bubbleText.setSize(320, 240);
			bubbleText.offset = 0;
			// Text is wrapped at 90 px with "/" and "|" as separators.
			bubbleText.configure(90, true, "/", "|", false, false);
		}
	}

    /**
     * Screen state for the intro speech bubble, the one-time tip overlay and the per-variant deal
     * settings that prepareDeal hands to board. Painting advances the animation counters, so each paint
     * method assumes one call per frame.
     */
    private void paintSpeech(Graphics graphics) {
        if (!bubbleShown) {
            return;
        }
        // The mirrored bubble sits 30 pixels further left.
        int x = bubbleOnLeft ? 145 : 175;
        int y = 3 + Draw.bounceOffsets[bubbleBobTick / 2 % 4];
        // bubbleStep runs 0..25. Steps 0 and 25 show only the sprite, steps 1 and 24 a narrow
        // bubble (35), and steps 2..23 the full bubble (80).
        if (bubbleStep == 0 || bubbleStep == 25) {
            ResourceBank.uiImages.getImage(93, (byte) -1, 35);
            if (bubbleOnLeft) {
                GameCanvas.drawMirrored(ResourceBank.uiImages.image, x, y + 20, 17);
            } else {
                graphics.drawImage(ResourceBank.uiImages.image, x, y + 20, 17);
            }
        } else if (bubbleStep >= 1) {
            Draw.drawBubble(graphics, x, y, bubbleOnLeft, (bubbleStep == 1 || bubbleStep == 24) ? 35 : 80);
        }
        // The card text is shown only on steps 3..22, inside the full-width bubble.
        if (bubbleStep >= 3 && bubbleStep <= 22) {
            int rowHeight = (bubbleText.lineCount) * MenuBox.textHeight(true, 3);
            int xLeft = x - 43;
            // This centres the text block in a 73-pixel bubble area. For example, rowHeight 40
            // gives yTop = y + 2 + 16.
            int yTop = y + 2 + (73 - rowHeight) / 2;
            bubbleText.draw(xLeft, yTop, 20, true, 3, true, true, 0, null);
        }
        // bubbleBobTick advances every frame but bubbleStep only every second frame, so the whole intro
        // lasts 52 frames. The bob index bubbleBobTick / 2 % 4 repeats every 8 frames.
        bubbleBobTick++;
        if (bubbleBobTick % 2 == 0) {
            bubbleStep++;
            if (bubbleStep > 25) {
                bubbleShown = false;
            }
        }
    }

    private void drawGuidePortrait(Graphics graphics, int x, int y) {
        ResourceBank.uiImages.getImage(104);
        graphics.drawImage(ResourceBank.uiImages.image, x, 240, 40);
        // blinkCounter cycles 0..29, so the second frame shows on one frame in every 30.
        if (blinkCounter == 28) {
            ResourceBank.uiImages.getImage(105);
            graphics.drawImage(ResourceBank.uiImages.image, x - 27, 95, 40);
        }
        blinkCounter = (blinkCounter + 1) % 30;
    }

    private void showTutorial(int phase) {
        this.tutorialIndex = phase;
        // tutorialIndex is stored before this check, so a call for an already shown phase still
        // changes which phase paintGuide tests if an overlay is open. tutorialOver is indexed by
        // phase and must cover every phase passed in.
        if (tutorialOver[phase]) {
            return;
        }
        if (phase == 1) {
            forceBidThree = true;
        } else if (phase == 4) {
            if (Achievements.unlocked[1]) {
                return;
            }
        } else if (phase == 8) {
            int count = 0;
            for (int index = 0; index < playedLevels.length; index++) {
                if (playedLevels[index] > 0) {
                    count++;
                }
            }
            // Phase 8 is never latched in tutorialOver. Instead playedLevels records the levels
            // that have already shown it. The phase is skipped once every slot holds a positive
            // value, or when the current level is already present. Slots start at zero, so a
            // level of 0 always matches and returns here.
            if (count > playedLevels.length - 1) {
                return;
            }
            for (int index = 0; index < playedLevels.length; index++) {
                if (playedLevels[index] == level) {
                    return;
                }
            }
            playedLevels[count + 1] = (byte) level;
        } else if (phase == 9) {
            presetDeal = true;
        } else if (phase == 10) {
            bombItemCount = 3;
        }
        // The latch is set after the side effects above. As a result, forceBidThree, presetDeal and
        // bombItemCount change only on the first showing of their phase.
        if (phase != 8) {
            tutorialOver[phase] = true;
        }
        fadingIn = true;
        guideActive = true;
        stepIndex = 0;
        this.tutorialIndex = phase;
        // subPanel is created once and reused, and each call replaces its text, layout and
        // colours. tipTexts is indexed by phase as well.
        if (this.subPanel == null) {
            this.subPanel = new MenuBox();
        }
        this.subPanel.setText(DataTables.tipTexts[phase]);
        this.subPanel.configure(290, true, "\\", "^", true, false);
        this.subPanel.setSize(320, 75);
        // The RGB values are 0xFFFF77 for the text and 0x003344 for the outline.
        this.subPanel.color = 16777079;
        this.subPanel.outlineColor = 13124;
    }

    private void paintGuide(Graphics graphics) {
        if (!guideActive) {
            return;
        }
        // The dim overlay is drawn every frame while guideActive is set, before the picture and panel.
        Draw.fillTranslucentRect(0, 0, 320, 240, 0, 50);
        int offset = 0;
        // Phase 9 uses a shorter span (95), shows its panel from step 0 and delays its picture by
        // three steps. Every other phase uses a 133 span and shows its panel from step 4.
        int span = tutorialIndex == 9 ? 95 : 133;
        int startGate = tutorialIndex == 9 ? 0 : 4;
        int shift = tutorialIndex == 9 ? 3 : 0;
        // slide-in offset of the side picture for the current step
        switch (stepIndex - shift) {
            case 0:
                break;
            case 1:
                offset = span / 3;
                break;
            case 2:
                offset = (span << 1) / 3;
                break;
            case 3:
                offset = span + 5;
                break;
            default:
                offset = span;
                break;
        }
        if (tutorialIndex == 9) {
            // Phase 9 holds its picture still for the first three steps. Without forcing 0 here, a
            // negative stepIndex - shift would fall to the default branch and place it at the full
            // span at once. After that it goes 0, 31, 63 and comes to rest at step 6 on span + 5 =
            // 100, not on span.
            if (stepIndex < shift) {
                offset = 0;
            }
            GameCanvas.drawMirrored(ResourceBank.tipImages.getImage(1), span + 320 - offset, 155, 40);
        } else {
            // For span 133, steps 0..6 give offsets 0, 44, 88, 138, 133, 133, 133. With a right
            // anchor (40) the x value moves from 453 to 320, so the badge overshoots by 5 pixels
            // at step 3 and settles flush with the right edge.
            drawGuidePortrait(graphics, span + 320 - offset, 240);
        }
        if (stepIndex >= startGate) {
            int width;
            int height;
            // The panel grows in thirds: 106x28, 213x56, then 320x85 from the third step on. It
            // stays centred on (160, 198).
            switch (stepIndex - startGate) {
                case 0:
                    width = 106;
                    height = 28;
                    break;
                case 1:
                    width = 213;
                    height = 56;
                    break;
                default:
                    width = 320;
                    height = 85;
                    break;
            }
            Draw.drawPanel(graphics, 160 - width / 2, 198 - height / 2, width, height);
        }
        // The text and key hint appear only at the top step, so they vanish on the first frame of
        // closing.
        if (stepIndex >= 6) {
            subPanel.draw(10, 160, 20, true, 5, false, true, 3, null);
            Draw.drawKeyHint(graphics, 307, 235, 5);
            switch (GameCanvas.prevKey) {
                case -5:
                case 103:
                    // A close key does nothing until the panel text has fully appeared. Keys are
                    // read from GameCanvas.prevKey, not from this screen's own key fields.
                    if (MenuBox.textComplete) {
                        fadingIn = false;
                    }
                    break;
                default:
                    break;
            }
        }
        if (tutorialIndex == 3) {
            paintPointer(graphics, 160, 35, 17, 2);
            // guideBlinkTicks % 4 < 2 is true for two frames and false for two, so the highlight blinks
            // with a 4-frame period.
            drawExpGauge(graphics, guideBlinkTicks % 4 < 2);
        } else if (tutorialIndex == 6 || tutorialIndex == 8) {
            paintPointer(graphics, 231, 10, 20, 1);
            drawTimerBar(graphics, guideBlinkTicks % 4 < 2);
        }
        guideBlinkTicks++;
        // stepIndex climbs one step per frame to 6 and stays there until a key clears fadingIn. It
        // then falls one step per frame, so the panel and picture play their opening steps in
        // reverse. The overlay ends when it reaches 0.
        if (fadingIn) {
            stepIndex++;
            if (stepIndex >= 6) {
                stepIndex = 6;
                return;
            }
        } else {
            stepIndex--;
            if (stepIndex <= 0) {
                guideActive = false;
                // This runs on every overlay close while phase 10 has been shown and phase 11 has
                // not, so the bonus flash restarts each time.
                if (tutorialOver[10] && !tutorialOver[11]) {
                    itemsEnabled = true;
                    bombFlash = true;
                    flashTick = 0;
                }
                // Phase 9 unloads the UI images and skips the popup check below.
                if (tutorialIndex == 9) {
                    ResourceBank.unloadUiImages();
                    return;
                }
                // Only phase 12 reaches the popup.
                if (tutorialIndex != 11 && tutorialIndex == 12) {
                    PopupDialog.showMessage("当前为游戏预设形象，可随时拍照替换", -1);
                }
            }
        }
    }

    // Draws the pointer image bobbing in the direction given by mode.
    public static void paintPointer(Graphics graphics, int x, int y, int size, int mode) {
        Image image = ResourceBank.uiImages.getImage(4);
        switch (mode) {
            // Mode 0 draws mirrored with no bob. Mode 1 bobs horizontally, and modes 2 and 3 bob
            // vertically in opposite directions. Any other mode draws nothing but still advances
            // the bob.
            case 0:
                GameCanvas.drawMirrored(image, x, y, size);
                break;
            case 1:
                graphics.drawImage(image, x + Draw.bounceOffsets[pointerBobIndex], y, size);
                break;
            case 2:
                GameCanvas.drawTransformed(image, x, y - Draw.bounceOffsets[pointerBobIndex], size, 6);
                break;
            case 3:
                GameCanvas.drawTransformed(image, x, y + Draw.bounceOffsets[pointerBobIndex], size, 5);
                break;
            default:
                break;
        }
        // pointerBobIndex is static and advances on every call. Two pointers drawn in one frame step
        // the shared bob twice, and every instance shares the phase. The % 4 keeps the Draw.bounceOffsets
        // index within 0..3.
        pointerBobIndex = (pointerBobIndex + 1) % 4;
    }

    private static void playVoice(Card speaker, int code) {
        int style = speaker.getVoiceStyle();
        int type = speaker.getVoiceType();
        int soundId = -1;
        // Sound ids come from a table of code (0..7) by type (0..3). Base ids for types 0..3 are
        // 25, 9, 60 and 44, plus the code. Any style other than 0 adds 8. For example, code 2,
        // type 1, style 1 gives 11 + 8 = 19. An unknown code or type plays nothing.
        switch (code) {
            case 0:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 25 : 33;
                        break;
                    case 1:
                        soundId = style == 0 ? 9 : 17;
                        break;
                    case 2:
                        soundId = style == 0 ? 60 : 68;
                        break;
                    case 3:
                        soundId = style == 0 ? 44 : 52;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 26 : 34;
                        break;
                    case 1:
                        soundId = style == 0 ? 10 : 18;
                        break;
                    case 2:
                        soundId = style == 0 ? 61 : 69;
                        break;
                    case 3:
                        soundId = style == 0 ? 45 : 53;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 27 : 35;
                        break;
                    case 1:
                        soundId = style == 0 ? 11 : 19;
                        break;
                    case 2:
                        soundId = style == 0 ? 62 : 70;
                        break;
                    case 3:
                        soundId = style == 0 ? 46 : 54;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 28 : 36;
                        break;
                    case 1:
                        soundId = style == 0 ? 12 : 20;
                        break;
                    case 2:
                        soundId = style == 0 ? 63 : 71;
                        break;
                    case 3:
                        soundId = style == 0 ? 47 : 55;
                        break;
                    default:
                        break;
                }
                break;
            // Codes 4 and 5 take base + 5 and base + 4, the reverse of their order. Keep this swap
            // if the table is rewritten as arithmetic.
            case 4:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 30 : 38;
                        break;
                    case 1:
                        soundId = style == 0 ? 14 : 22;
                        break;
                    case 2:
                        soundId = style == 0 ? 65 : 73;
                        break;
                    case 3:
                        soundId = style == 0 ? 49 : 57;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 29 : 37;
                        break;
                    case 1:
                        soundId = style == 0 ? 13 : 21;
                        break;
                    case 2:
                        soundId = style == 0 ? 64 : 72;
                        break;
                    case 3:
                        soundId = style == 0 ? 48 : 56;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 31 : 39;
                        break;
                    case 1:
                        soundId = style == 0 ? 15 : 23;
                        break;
                    case 2:
                        soundId = style == 0 ? 66 : 74;
                        break;
                    case 3:
                        soundId = style == 0 ? 50 : 58;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (type) {
                    case 0:
                        soundId = style == 0 ? 32 : 40;
                        break;
                    case 1:
                        soundId = style == 0 ? 16 : 24;
                        break;
                    case 2:
                        soundId = style == 0 ? 67 : 75;
                        break;
                    case 3:
                        soundId = style == 0 ? 51 : 59;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (soundId != -1) {
            SoundPlayer.play(soundId);
        }
    }

    /**
     * Variants 0..5 use dealType 1, 6..23 use dealType 2 and 24..29 use dealType 3. Within each
     * group of three, bonusFlag/bonusMultiplier cycle through (0,1), (1,2) and (3,4). handScore
     * alternates between 20 and 40 in groups of three. For deal types 2 and 3, extraMode is 1 exactly
     * when handScore is 40.
     */
    private void applyDealType(int variant) {
        switch (variant) {
            case 0:
                // Deal type 1 variants leave singleMinNum, the multipliers and the offsets at whatever
                // an earlier variant set. prepareDeal does not pass those fields for deal type 1.
                dealType = 1;
                singlePercent = 0;
                doublePercent = 0;
                threePercent = 0;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 0;
                return;
            case 1:
                dealType = 1;
                singlePercent = 0;
                doublePercent = 0;
                threePercent = 0;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 0;
                return;
            case 2:
                dealType = 1;
                singlePercent = 0;
                doublePercent = 0;
                threePercent = 0;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 0;
                return;
            case 3:
                dealType = 1;
                singlePercent = 0;
                doublePercent = 0;
                threePercent = 0;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 0;
                return;
            case 4:
                dealType = 1;
                singlePercent = 0;
                doublePercent = 0;
                threePercent = 0;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 0;
                return;
            case 5:
                dealType = 1;
                singlePercent = 0;
                doublePercent = 0;
                threePercent = 0;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 0;
                return;
            case 6:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 0;
                singleMaxNum = 6;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 0;
                return;
            case 7:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 0;
                singleMaxNum = 6;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 0;
                return;
            case 8:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 0;
                singleMaxNum = 6;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 0;
                return;
            case 9:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 0;
                singleMaxNum = 6;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 1;
                return;
            case 10:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 0;
                singleMaxNum = 6;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 1;
                return;
            case 11:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 0;
                singleMaxNum = 6;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 1;
                return;
            case 12:
                // Level 2 has three tiers. Variants 6..11 use single 0/6, double 3/3 and three
                // 2/2. Variants 12..17 use 7/9, 4/4 and 3/3. Variants 18..23 use 10/12, 5/6 and
                // 4/4. Only 18..23 change bonusCount and bonusScore away from 25.
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 7;
                singleMaxNum = 9;
                doubleMinNum = 4;
                doubleMaxNum = 4;
                threeMinNum = 3;
                threeMaxNum = 3;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 0;
                return;
            case 13:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 7;
                singleMaxNum = 9;
                doubleMinNum = 4;
                doubleMaxNum = 4;
                threeMinNum = 3;
                threeMaxNum = 3;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 0;
                return;
            case 14:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 7;
                singleMaxNum = 9;
                doubleMinNum = 4;
                doubleMaxNum = 4;
                threeMinNum = 3;
                threeMaxNum = 3;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 0;
                return;
            case 15:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 7;
                singleMaxNum = 9;
                doubleMinNum = 4;
                doubleMaxNum = 4;
                threeMinNum = 3;
                threeMaxNum = 3;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 1;
                return;
            case 16:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 7;
                singleMaxNum = 9;
                doubleMinNum = 4;
                doubleMaxNum = 4;
                threeMinNum = 3;
                threeMaxNum = 3;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 1;
                return;
            case 17:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 7;
                singleMaxNum = 9;
                doubleMinNum = 4;
                doubleMaxNum = 4;
                threeMinNum = 3;
                threeMaxNum = 3;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 1;
                return;
            case 18:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 10;
                singleMaxNum = 12;
                doubleMinNum = 5;
                doubleMaxNum = 6;
                threeMinNum = 4;
                threeMaxNum = 4;
                handScore = 20;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 0;
                return;
            case 19:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 10;
                singleMaxNum = 12;
                doubleMinNum = 5;
                doubleMaxNum = 6;
                threeMinNum = 4;
                threeMaxNum = 4;
                handScore = 20;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 0;
                return;
            case 20:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 10;
                singleMaxNum = 12;
                doubleMinNum = 5;
                doubleMaxNum = 6;
                threeMinNum = 4;
                threeMaxNum = 4;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 0;
                return;
            case 21:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 10;
                singleMaxNum = 12;
                doubleMinNum = 5;
                doubleMaxNum = 6;
                threeMinNum = 4;
                threeMaxNum = 4;
                handScore = 40;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 1;
                return;
            case 22:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 10;
                singleMaxNum = 12;
                doubleMinNum = 5;
                doubleMaxNum = 6;
                threeMinNum = 4;
                threeMaxNum = 4;
                handScore = 40;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 1;
                return;
            case 23:
                dealType = 2;
                singlePercent = 50;
                doublePercent = 30;
                threePercent = 20;
                singleMinNum = 10;
                singleMaxNum = 12;
                doubleMinNum = 5;
                doubleMaxNum = 6;
                threeMinNum = 4;
                threeMaxNum = 4;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 1;
                return;
            case 24:
                dealType = 3;
                singlePercent = 70;
                doublePercent = 70;
                threePercent = 60;
                singleMinNum = 0;
                singleMaxNum = 8;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 20;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 0;
                return;
            case 25:
                dealType = 3;
                singlePercent = 70;
                doublePercent = 70;
                threePercent = 60;
                singleMinNum = 0;
                singleMaxNum = 8;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 20;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 0;
                return;
            case 26:
                dealType = 3;
                singlePercent = 70;
                doublePercent = 70;
                threePercent = 60;
                singleMinNum = 0;
                singleMaxNum = 8;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 0;
                return;
            case 27:
                dealType = 3;
                singlePercent = 70;
                doublePercent = 70;
                threePercent = 60;
                singleMinNum = 0;
                singleMaxNum = 8;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 40;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                extraMode = 1;
                return;
            case 28:
                dealType = 3;
                singlePercent = 70;
                doublePercent = 70;
                threePercent = 60;
                singleMinNum = 0;
                singleMaxNum = 8;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 40;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                extraMode = 1;
                return;
            case 29:
                dealType = 3;
                singlePercent = 70;
                doublePercent = 70;
                threePercent = 60;
                singleMinNum = 0;
                singleMaxNum = 8;
                doubleMinNum = 3;
                doubleMaxNum = 3;
                threeMinNum = 2;
                threeMaxNum = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                extraMode = 1;
                break;
            // A variant outside 0..29 changes nothing, so the previous variant's settings stay in
            // force.
            default:
                break;
        }
    }

    private void prepareDeal() {
        switch (dealType) {
            case -1:
            // dealType -1 and 0 both reset the deal. Any value above 5 skips the board entirely
            // but still prints.
            case 0:
                board.resetDeal(0);
                break;
            case 1:
                board.startDeal(Achievements.equipped[0], Achievements.equipped[5], 1, handScore, bonusCount, bonusScore, bonusFlag, bonusMultiplier);
                break;
            case 2:
                // The Achievements.equipped[3] override writes the fields themselves. A later prepareDeal
                // without a new applyDealType still deals with the overridden values. Deal type 2 forces
                // only threes, and deal type 3 forces only singles and doubles.
                if (Achievements.equipped[3]) {
                    threePercent = 100;
                    singlePercent = 0;
                    doublePercent = 0;
                    threeMinNum = 2;
                    threeMaxNum = 3;
                }
                board.setSingle(singlePercent, singleMinNum, singleMaxNum);
                board.setDouble(doublePercent, doubleMinNum, doubleMaxNum);
                board.setThree(threePercent, threeMinNum, threeMaxNum);
                board.setExtraMode(extraMode);
                board.startDeal(Achievements.equipped[0], Achievements.equipped[5], 2, handScore, bonusCount, bonusScore, bonusFlag, bonusMultiplier);
                break;
            case 3:
                if (Achievements.equipped[3]) {
                    threePercent = 0;
                    singlePercent = 100;
                    doublePercent = 100;
                    threeMinNum = 2;
                    threeMaxNum = 3;
                }
                board.setSingle(singlePercent, singleMinNum, singleMaxNum);
                board.setDouble(doublePercent, doubleMinNum, doubleMaxNum);
                board.setThree(threePercent, threeMinNum, threeMaxNum);
                board.setExtraMode(extraMode);
                board.startDeal(Achievements.equipped[0], Achievements.equipped[5], 3, handScore, bonusCount, bonusScore, bonusFlag, bonusMultiplier);
                break;
            // Deal types 4 and 5 pass zeros for all scoring parameters, whatever applyDealType set.
            case 4:
                board.startDeal(Achievements.equipped[0], Achievements.equipped[5], 4, 0, 0, 0, 0, 0);
                break;
            // Deal type 5 always forces threes. It writes the fields only so the printout matches, and
            // it never calls setSingle or setDouble.
            case 5:
                singlePercent = 0;
                doublePercent = 0;
                threePercent = 100;
                extraMode = 0;
                board.setThree(100, 2, 3);
                board.startDeal(Achievements.equipped[0], Achievements.equipped[5], 5, 0, 0, 0, 0, 0);
                break;
            default:
                break;
        }
        // debug dump of the deal settings
        System.out.println("mission = " + level + " , round = " + round);
        System.out.println("paiType =================================== " + dealType);
        System.out.println("threePercent = " + threePercent + ",doublePercent = " + doublePercent + ",singlePercent = " + singlePercent);
        System.out.println("threeMinNum = " + threeMinNum + ",doubleMinNum = " + doubleMinNum + ",singleMinNum = " + singleMinNum);
        System.out.println("threeMaxNum = " + threeMaxNum + ",doubleMaxNum = " + doubleMaxNum + ",singleMaxNum = " + singleMaxNum);
        System.out.println("USE_FeiJi = " + Achievements.equipped[3]);
        System.out.println("");
    }}
