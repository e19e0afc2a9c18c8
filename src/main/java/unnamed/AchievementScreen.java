package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen implements Screen2 {
    public int selectedIndex;
    private int lastKey = -1;
    public int focusIndex2 = -1;
    private int flashTimer = 0;
    private int tickCounter = 0;
    private int currentPlayer = 0;
    private int idleTimer = 0;
    private int animCounter2 = 0;
    private int hintTimer2 = 0;
    private static int scrollOffsetX;
    private static int globalTick;
    private Board board;
    private int choice = -1;
    private boolean animating;
    private static int animCounter;
    private int frameLimit = 10;
    private boolean autoPlay = false;
    private int focusIndex = -1;
    private int eventCount = 0;
    private boolean visible = true;
    private int lastChoice = -1;
    private int[] rewardList;
    private int[] costList;
    private int[] leftValues;
    private int[] moneyAfter;
    private int[] moneyGained;
    private int[] seatCounters;
    private Draw draw;
    private static boolean bombUsed;
    private static boolean canAfford;
    private static int roundCounter;
    private int cupFrameA;
    private int bonusValue;
    private int activeCupIndex;
    public static boolean firstRun;
    public static int difficulty;
    private static int animStep;
    public static int bestScore;
    public static int achievementIndex;
    public static int bestScore2;
    public static int bestScore3;
    private static int[] cupCoins;
    private static int currentRank;
    private static int menuY;
    public static int activeLevel;
    public static boolean blocked;
    private static int dateMonth;
    private static int dateDay;
    private static int dailySeed;
    private Card[] aiPlayers;
    private static Card characterPreview;
    private static boolean[] shownFlags;
    private ImageDecoder imageEncoder;
    ImageCallback cardRenderer;
    private MenuBox colorScheme;
    private Image backgroundImage;
    private Image footerImage;
    private static boolean fadeActive;
    private static int fadeCounter;
    private static int fadeDuration;
    private int nonZeroPixels;
    private Image customImage;
    private int[] cardX = new int[3];
    private int[] cardY = new int[3];
    private boolean[] cardFlipped = new boolean[3];
    private int cardBaseX;
    private int cardBaseY;
    private int cardIndex;
    private int animFrame2;
    private int frame = 0;
    private int idleTicks;
    private boolean active;
    private boolean isLoaded;
    private int saveTick;
    private int rowOffset;
    private int rowCount;
    private int columnOffset;
    private int itemCount;
    private int itemIndex;
    private boolean animating2;
    private int animFrame;
    private int hoverIndex = -1;
    private int pageIndex;
    private boolean forceNewRound;
    private int panOffset;
    private int lastRound;
    public boolean isActive;
    private String[] menuLabels = {"\u7ee7\u7eed\u672c\u5173", "\u521d\u59cb\u5316\u672c\u5173"};
    private int[] menuFrame = new int[2];
    private int[] sparkleX = new int[2];
    private int[] sparkleY = new int[2];
    private int leftRole = 0;
    private int pageCount = 1;
    private int roleScroll;
    private int roleSide;
    private int roleTick;
    private boolean deferredRefresh = false;
    private int listOffset;
    private int aiTurn = 0;
    private boolean hasNext;
    private boolean hasPrevious;
    private int pageCount2;
    private int pageCursor;
    private boolean leftHeld;
    private boolean rightHeld;
    private int detailIndex;
    private boolean waitingInput;
    private int confirmIndex;
    private boolean showHint;
    private int hintCount;
    private String messageText = "";
    private boolean hasMessage = false;
    private int branchIndex = -1;
    private boolean bombCountdown;
    private int bombStep;
    private int[] messageValues = new int[6];
    private boolean animDone = false;
    private boolean bannerDone = false;
    private int bannerHeight = 12;
    private Image bannerImage;
    private boolean bannerFlag;
    private int bannerX;
    private int bannerY;
    private int bannerTimer;
    private boolean committed;
    private int bannerStep;
    private int bannerAlpha;
    private int bannerSpeed;
    private int bannerTarget;
    private int bannerIndex;
    private final int[] waveTable = {0, 20, 40, 60, 80, 100, 80, 60, 40, 20};
    private int scoreOnes;
    private int scoreTens;
    private int prevScoreOnes;
    private int prevScoreTens;
    private boolean onesChanged;
    private boolean tensChanged;
    private int enemyCount;
    private int enemyIndex;
    private boolean enemyAlive;
    private int enemyTimer;
    private int enemyX;
    private boolean enemyShown;
    private int enemyHp;
    private int enemyType;
    private boolean enemyFlag;
    private boolean enemyDone;
    private int bulletCount;
    private boolean bulletActive;
    private int bulletX;
    private int bulletY;
    private boolean bulletHit;
    private int bulletTimer;
    private int bulletSpeed;
    private int comboCount = 0;
    private int comboMultiplier = 1;
    private int comboTimer;
    private boolean comboActive;
    private boolean comboDone;
    private int comboLevel;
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
    private int idleFrames2;
    private int idleTicks2;
    private int levelCursor;
    private int levelStep = 1;
    private int levelScore;
    private int animatingCup = -1;
    private boolean animating3;
    private int cupOffsetX;
    private boolean inputEnabled = true;
    private boolean exiting;
    private int hudX;
    private int glowFrame;
    private int awardFrame;
    private int hudHeight;
    private int blinkPhase;
    private boolean busy;
    private boolean buyPending;
    private int cardsLeft;
    private boolean bonusLabelShifted;
    private int failedStage;
    private int hudStep;
    public static int sharedCounter;
    private int idleFrames;
    private int scoreY;
    private int playTime;
    private int animStep2;
    private int frameTick;
    private final String[] hudLabels = {"\u7b49\u7ea7\uff1a", "\u79f0\u53f7\uff1a", "\u89e3\u9501\u5956\u676f\uff1a",
            "\u89e3\u9501\u7b49\u7ea7\uff1a", "\u5f53\u524d\u79ef\u5206\uff1a"};
    private boolean animDone2;
    public static int defaultCup;
    private MenuBox cardAnim;
    private int hudRow;
    private int fxCounter;
    private int hudCount;
    private int[] itemCosts;
    private int[] itemLevels;
    private int[] itemStates;
    private boolean[] itemFlags;
    private final int[] shakeOffsets = {30, 65, 100, 65};
    private Image[] faceImages;
    private int faceIndex;
    private static int photoOffsetA;
    private static int photoOffsetB;
    private static boolean photoDoneA;
    private static boolean photoDoneB;
    private static int photoTimerA;
    private static int photoTimerB;
    private int characterIndex;
    private int afterTutorialStep;
    private int bounceFrame;
    private boolean photoTaking;
    private int photoTimer;
    private boolean customHintShown;
    public int mode;
    private int hintTimer;
    private int comboCount2;
    private int modeTarget;
    private int bidIndex;
    private int bidAmount;
    private boolean autoPlayNext;
    private boolean bombPending;
    private boolean bombDoubled;
    private boolean refreshPending;
    private boolean redrawNeeded;
    private boolean inputLocked;
    private boolean soundPlayed;
    private boolean effectShown;
    private boolean tipShown;
    private boolean dialogOpen;
    private boolean resultShown;
    private boolean animating4;
    private int animStep3;
    private int fadeStep;
    private MenuBox cardGroup;
    private boolean groupVisible;
    private int blinkCounter;
    private int frameTick2;
    private int stepIndex;
    private MenuBox subPanel;
    private int dailyPhase;
    private boolean busy2;
    private boolean fadingIn;
    private boolean fadingOut;
    private byte[] byteBuffer = new byte[3];
    private boolean bonusUnlocked;
    private boolean bombFlash;
    private int flashTick;
    private boolean finalMission;
    private static int resultCode;
    private int scrollIndex;
    private int bidLevel;
    private int cardCounter1;
    private int cardCounter2;
    private int cardCounter3;
    private int cardCounter4;
    private int cardMultiplier1;
    private int cardOffset1;
    private int cardMultiplier2;
    private int cardOffset2;
    private int cardMultiplier3;
    private int handScore;
    private int bonusScore;
    private int bonusCount;
    private int bonusFlag;
    private int bonusMultiplier;
    private int bonusExtra;

    static {
        GameCanvas.font.stringWidth("\u6597");
        firstRun = true;
        difficulty = 0;
        bestScore2 = 3;
        activeLevel = -1;
    }

    public AchievementScreen(Draw draw) {
        this.draw = draw;
        this.board = new Board();
        this.resetState();
        // shownFlags is static, so each new screen clears all 15 flags for every instance.
        shownFlags = new boolean[15];
        this.colorScheme = new MenuBox();
        this.colorScheme.color = 16775065;
        this.colorScheme.spacing = 13414;
    }

    public final void releaseImages() {
        this.backgroundImage = null;
        this.footerImage = null;
    }

    public static void startFade(int duration) {
        fadeActive = true;
        fadeCounter = 0;
        fadeDuration = duration;
    }

    private static void updateFade() {
        // fadeCounter is raised before the compare, so a duration of 0 or 1 still gives one offset
        // tick. A duration of 5 ends on the fifth call.
        if (fadeActive) {
            scrollOffsetX = -3;
            globalTick = 3;
            ++fadeCounter;
            if (fadeCounter >= fadeDuration) {
                fadeActive = false;
                scrollOffsetX = 0;
                globalTick = 0;
            }
        }

    }

    // Stores the sprite as width, height and RGB triples; transparent pixels become magenta.
    private void encodeSprite(int index) {
        Image image;
        int width = (image = Card.images[index]).getWidth();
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
                // 0x40, 0x80, 0xFF, and the loop at 440 puts them back in the same order.
                bytes[2 + p * 3 + c] = (byte) (pixels[p] >> c * 8);
            }
        }

        byte[] bytesCopy = bytes;
        this.imageEncoder = new ImageDecoder(index);
        this.imageEncoder.open();

        for (p = 0; p < bytesCopy.length; ++p) {
            ImageDecoder enc = this.imageEncoder;
            byte value = bytesCopy[p];
            int index2 = p;
            byte valueCopy = value;
            ImageDecoder encCopy = enc;
            int pos;
            // Bytes past the encoder's length are dropped, not stored. The inner loop runs at most
            // once per byte.
            if ((pos = 0 + index2) < encCopy.length) {
                int k = pos;

                for (int n = 0; k < encCopy.length && n < 1; ++n) {
                    encCopy.buffer[pos] = (byte) (0xFF & valueCopy);
                    ++k;
                }
            }

            // This counts non-zero bytes, not pixels. It is not reset here, so it keeps growing
            // across encodeSprite calls.
            if (bytesCopy[p] != 0) {
                ++this.nonZeroPixels;
            }
        }

        this.imageEncoder.finish(true);
        this.imageEncoder = null;
    }

    public final void loadAllSprites() {
        try {
            // One exception ends the loop, so later indices stay unloaded. The message is read and
            // thrown away.
            for (int i = 0; i < 10; ++i) {
                loadSpriteData(i);
            }

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    // Rebuilds a sprite from its stored RGB triples, turning magenta back into transparency.
    private void loadSpriteData(int index) {
        // Kinds not marked loaded keep whatever image they have.
        if (!Card.loaded[index]) {
            return;
        }
        // An image already in memory is never rebuilt, so a replacement set by onEvent or
        // initSlots stays in place.
        if (Card.images[index] != null) {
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
            if ((pos = 0 + p) >= enc.length) {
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

        Image[] images = Card.images;
        byte[] bytesCopy = bytes;
        int[] pixels = new int[(bytes.length - 2) / 3];

        for (p = 0; p < pixels.length; ++p) {
            pixels[p] = bytesCopy[2 + p * 3] & 255 |
                    (bytesCopy[2 + p * 3 + 1] & 255) << 8 |
                    (bytesCopy[2 + p * 3 + 2] & 255) << 16 |
                    -16777216;
            // Any opaque pixel that was genuinely 0xFF00FF also comes back transparent, since the
            // stored bytes cannot tell it from a marker.
            if ((pixels[p] & 16777215) == 16711935) {
                pixels[p] = 0;
            }
        }

        // The last argument, true, tells createRGBImage to honour the alpha channel, so the zeroed
        // pixels show as transparent.
        images[index] = Image.createRGBImage(pixels, bytesCopy[0], bytesCopy[1], true);
        this.imageEncoder.finish(false);
        this.imageEncoder = null;
    }

    private void initMenu() {
        this.cardRenderer = null;
        this.cardRenderer = new ImageCallback(this);
        // characterPreview must already be set; its bounds and its card are read here.
        this.cardRenderer
                .configure(160, 180, Card.fontData.getAscent(), Card.fontData.getDescent(),
                        characterPreview.getX(),
                        characterPreview.getY(), characterPreview.getWidth(),
                        characterPreview.getHeight(), Card.fontData.getSpacing(), Card.fontData.getBaseline());
        this.cardRenderer.setSource(characterPreview.getDeck().getCard(characterPreview.getIndex()));
        this.cardRenderer.start();
        // The preview enters state 1 while the renderer runs. onEvent moves it to state 2 when an
        // image arrives.
        characterPreview.setState(1);
        int screenId = 45;
        this.setScreen(screenId, true, false);
        this.isLoaded = false;
        this.saveTick = 0;
    }

    public final void onEvent(int event, Object payload) {
        if (event == 0) {
            int screenId = 46;
            this.setScreen(screenId, true, false);
        } else if (event == 1) {
            // For event 1 the payload must be an Image, or the cast throws.
            Image image = (Image) payload;
            // The image being replaced is kept in customImage before the slot is overwritten.
            this.customImage = Card.images[characterPreview.getKind()];
            Card.images[characterPreview.getKind()] = image;
            // The slot is marked loaded so that loadSpriteData treats it as present and leaves it
            // alone.
            Card.loaded[characterPreview.getKind()] = true;
            characterPreview.setState(2);
            int screenId = 47;
            this.setScreen(screenId, true, false);
        }

        // This runs for every event, including ones other than 0 and 1.
        GameCanvas.setPauseFlags(true);
    }

    public static void drawTopBanner(Graphics graphics, int row) {
        Assets.spriteSheet.load(10);
        int width = Assets.spriteSheet.strip.getWidth();
        // The strip holds five rows, so row must be 0 to 4. Any remainder of the height is never
        // drawn.
        int rowHeight = Assets.spriteSheet.strip.getHeight() / 5;
        // Anchor 36 is Graphics.BOTTOM | LEFT, so the slice's lower-left corner sits at (1, 239).
        Draw.drawSheetSlice(graphics, Assets.spriteSheet.strip, 1, 239, 0, row * rowHeight, width, rowHeight, 36);
    }

    public static void drawBottomBanner(Graphics graphics, int row) {
        Assets.spriteSheet.load(10);
        int width = Assets.spriteSheet.strip.getWidth();
        int rowHeight = Assets.spriteSheet.strip.getHeight() / 5;
        // Anchor 40 is Graphics.BOTTOM | RIGHT, so the slice's lower-right corner sits at (319,
        // 239).
        Draw.drawSheetSlice(graphics, Assets.spriteSheet.strip, 319, 239, 0, row * rowHeight, width, rowHeight, 40);
    }

    private void initSlots(int index) {
        this.aiPlayers[0] = null;
        this.aiPlayers[1] = null;
        // Index 5 takes both kinds from pageCount and leftRole, not from LevelConfig.
        this.aiPlayers[0] = new Card((byte) (index == 5 ? (byte) this.pageCount : LevelConfig.getLevelData(index)[0]));
        this.aiPlayers[1] = new Card((byte) (index == 5 ? (byte) this.leftRole : LevelConfig.getLevelData(index)[1]));
        // Slot 0 faces left and slot 1 faces right.
        this.aiPlayers[0].setFacingLeft(true);
        this.aiPlayers[1].setFacingLeft(false);
        this.aiPlayers[0].setState(Card.flags[this.aiPlayers[0].getKind()] ? 2 : 0);
        this.aiPlayers[1].setState(Card.flags[this.aiPlayers[1].getKind()] ? 2 : 0);
        this.aiPlayers[0].setEnabled(true);
        this.aiPlayers[1].setEnabled(true);

        for (int i = 0; i < this.aiPlayers.length; ++i) {
            byte kind;
            switch (kind = this.aiPlayers[i].getKind()) {
                case 5:
                    // While this record value is 0, kind 5 shows frame 0 of image set 20. The
                    // continue skips loadSpriteData, so its stored sprite is not loaded.
                    if (GameCanvas.readRecordValue(2113, 0) == 0) {
                        Card.images[kind] = Resources.getImageSet(20).getFrame(0);
                        continue;
                    }
                    break;
                case 9:
                    // The same rule applies to kind 9, using record 2129 and frame 1.
                    if (GameCanvas.readRecordValue(2129, 0) == 0) {
                        Card.images[kind] = Resources.getImageSet(20).getFrame(1);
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
        this.board.stage = 2;
        bestScore = 0;
        bestScore3 = 0;
        // The time is scaled by 20 * 1000. For example, a level time of 3 gives 60000.
        achievementIndex = LevelConfig.getTime(index) * 20 * 1000;
        // Entry 0 gets the level money and entries 1 and 2 get the bonus, so cupCoins needs at
        // least three entries.
        cupCoins[0] = LevelConfig.getMoney(index);

        int i;
        for (i = 1; i < 3; ++i) {
            cupCoins[i] = LevelConfig.getBonus(index);
        }

        for (i = 0; i < cupCoins.length; ++i) {
            (new StringBuffer()).append("money[").append(i).append("] = ")
                    .append(cupCoins[i]).toString();
        }

        // The per-seat tallies restart at zero for every mission, and loadMission resets them the
        // same way.
        for (i = 0; i < 3; ++i) {
            this.leftValues[i] = 0;
            this.moneyGained[i] = 0;
            this.moneyAfter[i] = 0;
        }

        this.initSlots(index);
    }

    private void saveMission(int slot) {
        GameCanvas.writeRecordValue(slot, 97, 0);
        GameCanvas.writeRecordValue(bestScore, 786, 0);
        GameCanvas.writeRecordValue(bestScore3, 962, 0);
        // The stored value under 994 only ever rises.
        if (bestScore3 > GameCanvas.readRecordValue(994, 0)) {
            GameCanvas.writeRecordValue(bestScore3, 994, 0);
        }

        GameCanvas.writeRecordValue(this.mode, 1026, 0);
        GameCanvas.writeRecordValue(achievementIndex, 820, 0);

        for (int i = 0; i < 3; ++i) {
            GameCanvas.writeRecordValue(cupCoins[i], 1060, i);
            (new StringBuffer()).append("saveMissionData:money[")
                    .append(i).append("] = ").append(cupCoins[i]).toString();
        }

        GameCanvas.writeRecordValue(this.board.stage, 1249, 0);
    }

    private void loadMission(int slot) {
        // Only the values under 962, 820, 1060 and 1249 are read back. The bestScore and mode
        // values written by saveMission are not restored here.
        bestScore3 = GameCanvas.readRecordValue(962, 0);
        achievementIndex = GameCanvas.readRecordValue(820, 0);

        int i;
        for (i = 0; i < 3; ++i) {
            cupCoins[i] = GameCanvas.readRecordValue(1060, i);
            (new StringBuffer()).append("loadMissionData:money[").append(i).append("] = ")
                    .append(cupCoins[i]).toString();
        }

        this.board.stage = GameCanvas.readRecordValue(1249, 0);

        for (i = 0; i < 3; ++i) {
            this.leftValues[i] = 0;
            this.moneyGained[i] = 0;
            this.moneyAfter[i] = 0;
        }

        // initSlots runs last, after the coins and stage are in place.
        this.initSlots(slot);
    }

    /**
     * Only the visibility and the key are recorded; forceRefresh has no effect here.
     */
    private void setScreen(int key, boolean isVisible, boolean forceRefresh) {
        this.visible = isVisible;
        this.lastKey = key;
    }

    public final void showScreen(int screen) {
        this.setScreen(screen, true, false);
    }
}
