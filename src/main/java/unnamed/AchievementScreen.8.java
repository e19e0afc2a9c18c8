package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the header, the staged round result and the six-cup grid, and writes and reads saved
 * progress.
 */
public final class AchievementScreen implements Screen2 {
    public int selectedIndex;
    private int lastKey = -1;
    public int focusIndex2 = -1;
    private int tickCounter = 0;
    private int currentPlayer = 0;
    private int idleTimer = 0;
    private int hintTimer2 = 0;
    private static int scrollOffsetX;
    private static int globalTick;
    private Board board;
    private boolean animating;
    private static int animCounter;
    private int frameLimit = 10;
    private int[] rewardList;
    private int[] costList;
    private int[] leftValues;
    private int[] moneyAfter;
    private int[] moneyGained;
    private Draw calendar;
    private static boolean canAfford;
    private static int pendingAction;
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
    private static boolean[] shownFlags;
    ImageCallback cardRenderer;
    private Image backgroundImage;
    private Image footerImage;
    public boolean isActive;
    private int leftRole = 0;
    private int pageCount = 1;
    private boolean bulletHit;
    private int bulletTimer;
    private int bulletSpeed;
    private int comboTimer;
    private boolean comboActive;
    private boolean comboDone;
    private int comboLevel;
    /**
     * Ten rows of three values. initCupArrays sizes the hit and miss arrays by the row count.
     */
    private final int[][] cupTable = {
            {3, 160, 40}, {6, 240, 95}, {6, 80, 200}, {9, 60, 95}, {9, 235, 220}, {11, 256, 160},
            {11, 64, 160}, {13, 160, 180}, {14, 310, 65}, {16, 10, 120}
    };
    private int[] cupHits;
    private int[] cupMisses;
    private int idleFrames2;
    private int idleTicks2;
    private int levelCursor;
    private int levelStep = 1;
    private int levelScore;
    private int animatingCup = -1;
    private boolean animating3;
    private boolean inputEnabled = true;
    private boolean exiting;
    private int hudX;
    private int glowFrame;
    private int awardFrame;
    private int blinkPhase;
    private boolean busy;
    private boolean buyPending;
    public static int debugLevel;
    private int playTime;
    public static int defaultCup;
    public int mode;
    private int dailyPhase;
    private boolean busy2;
    private byte[] byteBuffer = new byte[3];
    private boolean bonusUnlocked;

    private void paintBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        // Anchor 17 is top-centre and 33 bottom-centre, both shifted by scrollOffsetX and
        // globalTick. Players are painted between background and footer, so the footer covers
        // them. Positions are updated after painting and take effect next frame.
        g.drawImage(this.backgroundImage, 160 + scrollOffsetX, globalTick, 17);
        for (int i = 0; i < this.aiPlayers.length; i++) {
            this.aiPlayers[i].paint(g, scrollOffsetX, globalTick);
        }
        g.drawImage(this.footerImage, 160 + scrollOffsetX, 240 + globalTick, 33);
        for (int i = 0; i < this.aiPlayers.length; i++) {
            this.aiPlayers[i].updatePosition(scrollOffsetX, globalTick);
        }
        // The overlay is skipped only while busy2 is set and dailyPhase is 3.
        if (!this.busy2 || this.dailyPhase != 3) {
            drawOverlay(g, false);
        }
    }

    private void resetFlash() {
        this.bulletHit = true;
        this.bulletTimer = 0;
        this.bulletSpeed = 0;
    }

    private void paintHeader(Graphics g) {
        Image teamNo = Assets.images.getImage(90);
        Image levelNumber = Assets.images.getImage(89);
        int w1 = teamNo.getWidth();
        int h1 = teamNo.getHeight() / 2;
        // Image 89 is a strip of 12 equal frames; frames 10 and 11 are drawn as single glyphs
        // beside the numbers. teamNo holds two stacked rows, each half its height.
        int w2 = levelNumber.getWidth() / 12;
        int h2 = levelNumber.getHeight();

        Draw.drawRegion(g, teamNo, 3, 3, 0, 0, w1, h1, 20);
        int x1 = 3 + w1 + 6;
        Draw.drawSprite(g, levelNumber, LevelConfig.getDisplayLevel(difficulty), x1, h1 + 3 - 2, 36, false, 12);
        // The digit count moves the next glyph past the level number. x4 recomputes the same
        // offset for the second row.
        int lvlDigits = String.valueOf(LevelConfig.getDisplayLevel(difficulty)).length();
        int x2 = x1 + lvlDigits * w2 + 2;
        Draw.drawRegion(g, levelNumber, x2, h1 + 3 - 2, w2 * 10, 0, w2, h2, 36);
        int x3 = x2 + (w2 + 2);
        if (this.board.selectedIndex > -1) {
            Draw.drawSprite(g, levelNumber, this.board.slots[this.board.selectedIndex], x3, h1 + 3 - 2, 36, false, 12);
        } else if (selectedIndex != 6) {
            Draw.drawRegion(g, levelNumber, x3, h1 + 3 - 2, w2 * 11, 0, w2, h2, 36);
        }
        int y2 = 3 + h1 + 1;
        Draw.drawRegion(g, teamNo, 3, y2, 0, h1, w1, h1, 20);
        int x4 = 3 + w1 + 6 + lvlDigits * w2 + 2;
        Draw.drawRegion(g, levelNumber, x4, y2 + h1 - 2,
                w2 * 10, 0, w2, h2, 36);
        int x5 = x4 + (w2 + 2);
        Draw.drawSprite(g, levelNumber, this.board.total, x5, y2 + h1 - 2, 36, false, 12);
        // The flash shows four glyphs, bulletSpeed 0 to 3, each for two frames, then turns off;
        // resetFlash restarts it. It sits half a digit right for one-digit totals and a full digit
        // right otherwise.
        if (this.bulletHit) {
            Image bullet = Assets.fonts.getImage(19 + this.bulletSpeed);
            ByteReader.drawGlyph(g, bullet, this.bulletSpeed, x5 + (this.board.total < 10 ? w2 / 2 : w2), (y2 + h1 - 2) - h2 / 2);
            this.bulletTimer++;
            if (this.bulletTimer % 2 == 0) {
                this.bulletSpeed++;
                if (this.bulletSpeed > 3) {
                    this.bulletHit = false;
                    this.bulletSpeed = 0;
                    this.bulletTimer = 0;
                }
            }
        }
    }

    /**
     * Image 134 holds three stacked rows; idx 0 to 2 picks one. It is always drawn top-left.
     */
    private static void drawPanel(Graphics g, int x, int y, int anchor, int idx) {
        Image panel = Assets.images.getImage(134);
        Draw.drawRegion(g, panel, x, y, 0, idx * panel.getHeight() / 3, panel.getWidth(), panel.getHeight() / 3, 20);
    }

    private static boolean canContinue() {
        return currentRank > 0 || Achievements.isFull();
    }

    private void paintResult(Graphics g) {
        // Button layout for beginFrame: 2 when canAfford is false, otherwise 1 if bestScore3
        // exceeds 1, else 0.
        int btnL = canAfford ? (bestScore3 > 1 ? 1 : 0) : 2;
        // When beginFrame returns false, nothing else of the result is drawn or handled this
        // frame.
        if (!Draw.beginFrame(g, 160, 118, 240, 3, btnL)) {
            return;
        }
        if (Draw.backPressed) {
            switch (pendingAction) {
                case -7:
                    // meetsStageCondition is tested before isStageBlocked, so when both hold the
                    // next state is 40, not 41.
                    if (!meetsStageCondition() && !isStageBlocked()) {
                        // On difficulty 0 with level 1 still locked, a page opens instead of state
                        // 33.
                        if (difficulty == 0 && !LevelConfig.levelUnlocked[1]) {
                            Draw.openPage(2);
                            return;
                        }
                        AchievementScreen screen = this;
                        int state = 33;
                        screen.setScreen(state, true, false);
                    } else if (meetsStageCondition()) {
                        int dest = 40;
                        AchievementScreen screen = this;
                        int state = dest;
                        screen.setScreen(state, true, false);
                    } else if (isStageBlocked()) {
                        AchievementScreen screen = this;
                        int state = 41;
                        screen.setScreen(state, true, false);
                    }
                    return;
                case -6: {
                    // A rank above zero or full achievements lead to state 35, otherwise 2.
                    int dest = canContinue() ? 35 : 2;
                    AchievementScreen screen = this;
                    int state = dest;
                    screen.setScreen(state, true, false);
                    return;
                }
                default:
                    break;
            }
        } else {
            // The result rows appear one after another as the timer advances.
            this.comboTimer++;
            // Rows start at ticks 5, 10, 15 and 20. Each early return ends the frame with only the
            // earlier rows drawn.
            if (this.comboTimer < 5) {
                return;
            }
            Image nameBox = Assets.images.getImage(47);
            int w1 = nameBox.getWidth();
            int h1 = nameBox.getHeight() / 2;
            Image digits = Assets.images.getImage(46);
            // Image 46 holds 11 equal frames; frame 10 is drawn between the level and the slot
            // value.
            int w2 = digits.getWidth() / 11;
            int h2 = digits.getHeight();
            int x1 = 160 - 17 - w1;
            int y1 = 118 - 64;
            Draw.drawRegion(g, nameBox, x1, y1, 0, 0, w1, h1, 20);
            int row1Y = y1 + 2;
            int xLvl = 165;
            Draw.drawSprite(g, digits, LevelConfig.getDisplayLevel(difficulty), xLvl, row1Y, 20, false, 11);
            // Two-digit levels take twice the digit width before the separator.
            int w3 = LevelConfig.getDisplayLevel(difficulty) > 9 ? w2 << 1 : w2;
            int x2 = xLvl + (w3 + 2);
            Draw.drawRegion(g, digits, x2, row1Y, w2 * 10, 0, w2, h2, 20);
            Draw.drawSprite(g, digits, this.board.slots[this.board.selectedIndex], x2 + (w2 + 2), row1Y, 20, false, 11);
            if (this.comboTimer < 10) {
                return;
            }
            int w3b = LevelConfig.getDisplayLevel(difficulty) > 9 ? w2 << 1 : w2;
            int x2b = xLvl + (w3b + 2);
            int row2Y = 79;
            Draw.drawRegion(g, nameBox, 160 - 17 - w1, row2Y, 0, h1, w1, h1, 20);
            Draw.drawRegion(g, digits, x2b, row2Y + 2, w2 * 10, 0, w2, h2, 20);
            Draw.drawSprite(g, digits, this.board.total, x2b + (w2 + 2), row2Y + 2, 20, false, 11);
            if (this.comboTimer < 15) {
                return;
            }
            paintRoleCard(g, 95, 152 - 43, 17, this.aiPlayers[1].getRole(), false);
            paintRoleCard(g, 225, 152 - 43, 17, this.aiPlayers[0].getRole(), false);
            drawCursor(g, 100, 152 - 23, 1);
            drawCursor(g, 220, 152 - 23, 1);
            drawPanel(g, 50, 152 - 21, 20, 0);
            drawPanel(g, 135, 152 - 21, 20, 2);
            // The value style is 0 when the gain is positive and 1 otherwise.
            int valW = this.moneyGained[2] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, Assets.images.getImage(77), 2, valW, this.leftValues[2], 50 + 60, 152 - 18, 17, this.moneyGained[2] < 0, 12);
            drawPanel(g, 170, 152 - 21, 20, 0);
            drawPanel(g, 255, 152 - 21, 20, 2);
            int valW2 = this.moneyGained[1] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, Assets.images.getImage(77), 2, valW2, this.leftValues[1], 170 + 60, 152 - 18, 17, this.moneyGained[1] < 0, 12);
            drawPanel(g, 50, 152 - 3, 20, 1);
            drawPanel(g, 135, 152 - 3, 20, 2);
            int valW3 = this.moneyGained[2] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, Assets.images.getImage(77), 2, valW3, this.moneyAfter[2], 50 + 60, 152, 17, this.moneyAfter[2] < 0, 12);
            drawPanel(g, 170, 152 - 3, 20, 1);
            drawPanel(g, 255, 152 - 3, 20, 2);
            int valW4 = this.moneyGained[1] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, Assets.images.getImage(77), 2, valW4, this.moneyAfter[1], 170 + 60, 152, 17, this.moneyAfter[1] < 0, 12);
            if (this.comboTimer < 20) {
                return;
            }
            // Runs once, on the frame the timer is exactly 20. The cup 2 bonus applies only if
            // that cup is equipped and canAfford holds. It adds four times leftValues[0] to
            // moneyAfter[0] (30 adds 120) and copies the result into cupCoins[0] so saveState
            // stores it.
            if (this.comboTimer == 20) {
                if (!Achievements.equipped[2] || !canAfford) {
                    this.comboActive = false;
                } else {
                    startCupAnimation(2);
                    this.moneyAfter[0] += this.leftValues[0] << 2;
                    cupCoins[0] = this.moneyAfter[0];
                    this.comboActive = true;
                }
            }
            drawCursor(g, 160, 152 + 18, 0);
            drawPanel(g, 110, 152 + 22, 20, 0);
            drawPanel(g, 195, 152 + 22, 20, 2);
            int bonusSize = 0;
            if (this.comboActive) {
                // The bonus layout shifts the value left to fit the star and second number. With
                // leftValues[0] = 120 (3 digits), bonusSize is 16 + 21 = 37 and the value starts
                // top-left at 169 - 18 = 151, the star at 151 + 21 + 1 = 173 and the number at
                // 181. Without the bonus the value is centred on 169.
                bonusSize = 16 + String.valueOf(this.leftValues[0]).length() * 7;
            }
            int valW5 = this.moneyGained[0] > 0 ? 0 : 1;
            int bonusAdj = this.comboActive ? 20 : 17;
            Draw.drawValueSprite(g, Assets.images.getImage(77), 2, valW5, this.leftValues[0], 169 - bonusSize / 2, 152 + 25, bonusAdj, this.moneyGained[0] < 0, 12);
            if (this.comboActive) {
                Image star = Assets.images.getImage(136);
                int starX = 169 - bonusSize / 2 + String.valueOf(this.leftValues[0]).length() * 7 + 1;
                int starY = 152 + 26;
                g.drawImage(star, starX, starY, 20);
                int numX = 169 - bonusSize / 2 + String.valueOf(this.leftValues[0]).length() * 7 + 1 + 7 + 1;
                int numY = 152 + 25;
                Draw.drawValueSprite(g, Assets.images.getImage(77), 2, 0, 5, numX, numY, 20, false, 12);
            }
            drawPanel(g, 110, 152 + 40, 20, 1);
            drawPanel(g, 195, 152 + 40, 20, 2);
            int valW6 = this.moneyGained[0] > 0 ? 0 : 1;
            Draw.drawValueSprite(g, Assets.images.getImage(77), 2, valW6, this.moneyAfter[0], 169, 152 + 43, 17, this.moneyAfter[0] < 0, 12);
            paintCupAnimation(g);
            // Saving at tick 29 comes after the bonus at tick 20 and before keys are read from
            // tick 30, so stored coins always include any bonus. The timer passes 29 only once, so
            // this saves once.
            if (this.comboTimer == 20 + 9) {
                saveState();
                this.comboDone = true;
                this.comboLevel = 0;
            }
            if (this.comboTimer < 20 + 10) {
                return;
            }
            // Slide the "saved" banner in, or out once a key was handled.
            if (this.comboDone) {
                // The banner moves 5 px a frame and stops at 18, reaching it in four frames (5,
                // 10, 15, 18). It is drawn at y = 242 - comboLevel.
                this.comboLevel += 5;
                if (this.comboLevel >= 18) {
                    this.comboLevel = 18;
                }
            } else {
                this.comboLevel -= 5;
                if (this.comboLevel <= 0) {
                    this.comboLevel = 0;
                }
            }
            if (!this.busy2) {
                Draw.setButtons(!meetsStageCondition()
                        && !isStageBlocked(), !meetsStageCondition()
                        && !isStageBlocked() ? canAdvanceStage() : true, !meetsStageCondition()
                        && !isStageBlocked() ? "下一局" : "", !meetsStageCondition()
                        && !isStageBlocked() ? "返回" : "继续", Draw.leftKey(), Draw.rightKey());
            }
            String title = "游戏记录成功";
            int y1b = 240 - this.comboLevel + 2;
            Draw.drawText(g, title, 160, y1b, 17, 16775065, 13414, true);
            // A pending buy forces backPressed, so the next frame runs the pendingAction branch
            // above without another key.
            if (this.buyPending) {
                Draw.backPressed = true;
                this.buyPending = false;
            }
            if (this.busy2) {
                return;
            }
            if (this.busy) {
                return;
            }
            // Keys only record pendingAction and start the exit; the screen change happens later,
            // in the backPressed branch. -6 is accepted only while the stage is neither met nor
            // blocked.
            switch (GameCanvas.prevKey) {
                case -6:
                    if (!meetsStageCondition() && !isStageBlocked()) {
                        Draw.navigateBack(1);
                        startDelay();
                        pendingAction = -6;
                        this.comboDone = false;
                        return;
                    }
                    break;
                case -7:
                    if (canAdvanceStage() || meetsStageCondition() || isStageBlocked()) {
                        Draw.navigateBack(1);
                        startDelay();
                        pendingAction = -7;
                        this.comboDone = false;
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
        for (i = 0; i < shownFlags.length; i++) {
            GameCanvas.writeRecordValue(shownFlags[i] ? 1 : 0, 1761, i);
        }
        for (i = 0; i < this.byteBuffer.length; i++) {
            GameCanvas.writeRecordValue(this.byteBuffer[i], 2001, i);
        }
        firstRun = false;
        // firstRun was cleared just above, so this always writes 1 and loadState no longer treats
        // the record as a first run.
        GameCanvas.writeRecordValue(!firstRun ? 1 : 0, 81, 0);
        GameCanvas.writeRecordValue(difficulty, 97, 0);
        for (i = 0; i < 6; i++) {
            GameCanvas.writeRecordValue(LevelConfig.levelUnlocked[i] ? 1 : 0, 113, i);
            GameCanvas.writeRecordValue(LevelConfig.levelCleared[i] ? 1 : 0, 209, i);
            GameCanvas.writeRecordValue(LevelConfig.levelBest[i], 308, i);
        }

        GameCanvas.writeRecordValue(bestScore, 786, 0);
        GameCanvas.writeRecordValue(achievementIndex, 820, 0);
        GameCanvas.writeRecordValue(this.bonusUnlocked ? 1 : 0, 881, 0);
        GameCanvas.writeRecordValue(bestScore2, 900, 0);
        GameCanvas.writeRecordValue(bestScore3, 962, 0);
        for (i = 0; i < 6; i++) {
            GameCanvas.writeRecordValue(Achievements.unlocked[i] ? 1 : 0, 689, i);
        }

        for (i = 0; i < 3; i++) {
            GameCanvas.writeRecordValue(cupCoins[i], 1060, i);
            String fmt = "saveData:money[" + i + "] = " + cupCoins[i];
        }

        GameCanvas.writeRecordValue(this.activeCupIndex, 2081, 0);
        GameCanvas.writeRecordValue(currentRank, 1265, 0);
        GameCanvas.writeRecordValue(menuY, 1282, 0);
        GameCanvas.writeRecordValue(this.playTime, 2164, 0);
        GameCanvas.writeRecordValue(this.leftRole, 1409, 0);
        GameCanvas.writeRecordValue(this.pageCount, 1425, 0);
        GameCanvas.writeRecordValue(blocked ? 1 : 0, 1345, 0);

        GameCanvas.saveRecord();
    }

    public final void loadState() {
        int i;
        for (i = 0; i < shownFlags.length; i++) {
            shownFlags[i] = GameCanvas.readRecordValue(1761, i) == 1;
        }
        for (i = 0; i < this.byteBuffer.length; i++) {
            this.byteBuffer[i] = (byte) GameCanvas.readRecordValue(2001, i);
        }
        // A record with key 81 still 0 counts as a first run. Keys 1313 and 1329 are set to -1
        // before they are read below, so a fresh save loads activeLevel and RewardTable.seed as
        // -1.
        firstRun = GameCanvas.readRecordValue(81, 0) == 0;
        if (firstRun) {
            GameCanvas.writeRecordValue(-1, 1313, 0);
            GameCanvas.writeRecordValue(-1, 1329, 0);
        }
        animStep = GameCanvas.readRecordValue(2241, 0);
        String fmt = "load : m0CompleteCount = " + animStep;
        difficulty = GameCanvas.readRecordValue(97, 0);
        bestScore = GameCanvas.readRecordValue(786, 0);
        this.leftRole = GameCanvas.readRecordValue(1409, 0);
        this.pageCount = GameCanvas.readRecordValue(1425, 0);
        // Both zero is read as an unset record, so pageCount falls back to its initial 1.
        if (this.pageCount == 0 && this.leftRole == 0) {
            this.pageCount = 1;
        }
        for (i = 0; i < 6; i++) {
            LevelConfig.levelUnlocked[i] = GameCanvas.readRecordValue(113, i) == 1;
            LevelConfig.levelCleared[i] = GameCanvas.readRecordValue(209, i) == 1;
            LevelConfig.levelBest[i] = GameCanvas.readRecordValue(308, i);
        }
        // Level 0 is unlocked after loading, whatever the record holds.
        LevelConfig.levelUnlocked[0] = true;
        for (i = 0; i < 6; i++) {
            Achievements.unlocked[i] = GameCanvas.readRecordValue(689, i) == 1;
        }
        for (i = 0; i < 10; i++) {
            // Only the ten ids in LevelConfig.levelIds are loaded, each from the record slot equal
            // to its id.
            Card.collected[LevelConfig.levelIds[i]] = GameCanvas.readRecordValue(1441, LevelConfig.levelIds[i]) == 1;
            Card.shown[LevelConfig.levelIds[i]] = GameCanvas.readRecordValue(1601, LevelConfig.levelIds[i]) == 1;
        }

        this.bonusUnlocked = GameCanvas.readRecordValue(881, 0) == 1;
        bestScore2 = GameCanvas.readRecordValue(900, 0);
        this.activeCupIndex = GameCanvas.readRecordValue(2081, 0);
        String fmtCup = "activeCupIndex ==================== " + this.activeCupIndex;
        currentRank = GameCanvas.readRecordValue(1265, 0);
        // Rank unlocks every cup whose cost it reaches, on top of the saved flags. This only sets
        // flags, never clears them.
        for (i = 0; i < 6; i++) {
            if (Achievements.unlockCost(i) <= currentRank) {
                Achievements.unlocked[i] = true;
            }
        }

        menuY = GameCanvas.readRecordValue(1282, 0);
        this.playTime = GameCanvas.readRecordValue(2164, 0);
        activeLevel = GameCanvas.readRecordValue(1313, 0);
        RewardTable.seed = GameCanvas.readRecordValue(1329, 0);
        blocked = GameCanvas.readRecordValue(1345, 0) == 1;
        dateMonth = GameCanvas.readRecordValue(1361, 0);
        dateDay = GameCanvas.readRecordValue(1377, 0);
        dailySeed = GameCanvas.readRecordValue(1393, 0);
        this.mode = GameCanvas.readRecordValue(1026, 0);

        String dailyInfo = "lastDailyMonth = " + dateMonth + " ,lastDailyDay = " + dateDay + " ,dailyID = " + activeLevel + " ,dailyFinish = " + blocked;
        System.out.println(dailyInfo);

        // A new day resets the daily task.
        if (this.calendar.getMonth() != dateMonth || this.calendar.getDay() != dateDay) {
            blocked = false;
            activeLevel = -1;
            this.mode = 0;
        }

        System.out.println("Month = " + this.calendar.getMonth() + " ,Day = " + this.calendar.getDay() + " ,dailyID = " + activeLevel + ", dailyFinish = " + blocked);
    }

    /**
     * Draws image 56 for side 0 and 57 otherwise: once anchored top-right and once mirrored
     * top-left at the same x, so both halves meet at x. The draw uses Assets.images.current, set
     * by the getImage call.
     */
    private static void drawCursor(Graphics g, int x, int y, int side) {
        int id = side == 0 ? 56 : 57;
        Assets.images.getImage(id);
        g.drawImage(Assets.images.current, x, y, 24);
        GameCanvas.drawMirrored(Assets.images.current, x, y, 20);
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
     * idleTicks2 rises every second call, so 25 ticks, about 50 calls, switch to state 12.
     */
    private void updateIdleTimer() {
        this.idleFrames2++;
        if (this.idleFrames2 % 2 == 0) {
            this.idleTicks2++;
        }
        if (this.idleTicks2 >= 25) {
            int dest = 12;
            AchievementScreen screen = this;
            int state = dest;
            screen.setScreen(state, true, false);
        }
    }

    /**
     * Resets bob and frame count so a restarted animation begins at rest.
     */
    private void startCupAnimation(int cupIdx) {
        this.animating3 = true;
        this.animatingCup = cupIdx;
        this.levelScore = 0;
        this.levelStep = 1;
        this.levelCursor = 0;
    }

    private void paintCupAnimation(Graphics g) {
        if (!this.animating3) {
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
        this.levelCursor += this.levelStep;
        if (this.levelCursor >= 4) {
            this.levelStep = -1;
        }
        if (this.levelCursor <= 0) {
            this.levelStep = 1;
        }
        drawCupIcon(g, xPos, yPos + this.levelCursor, this.animatingCup, true);
        // Cups 1 and 2 stay until animating3 is cleared elsewhere. Every other index is removed
        // after 114 frames.
        if (framesLeft == -1) {
            return;
        }
        this.levelScore++;
        if (this.levelScore >= framesLeft) {
            this.levelScore = 0;
            this.animatingCup = -1;
            this.levelCursor = 0;
            this.animating3 = false;
        }
    }

    /**
     * Base image 38 and cup image 32 + cupIdx each hold two equal frames side by side: the left
     * half for unlocked, the right for locked. The cup is drawn 12 px above the base, both
     * anchored bottom-centre.
     */
    private static void drawCupIcon(Graphics g, int cx, int cy, int cupIdx, boolean unlocked) {
        int cupShape = 38;
        Assets.images.getImage(cupShape);
        int shapeW = Assets.images.current.getWidth() / 2;
        int shapeH = Assets.images.current.getHeight();
        int srcX = unlocked ? 0 : Assets.images.current.getWidth() / 2;
        Draw.drawRegion(g, Assets.images.current, cx, cy, srcX, 0, shapeW, shapeH, 33);
        int cupImg = cupIdx + 32;
        Assets.images.getImage(cupImg);
        shapeW = Assets.images.current.getWidth() / 2;
        shapeH = Assets.images.current.getHeight();
        srcX = unlocked ? 0 : Assets.images.current.getWidth() / 2;
        Draw.drawRegion(g, Assets.images.current, cx, cy - 12, srcX, 0, shapeW, shapeH, 33);
    }

    private void paintCupRow(Graphics g, int scrollX) {
        int startY = 23;
        if (!Draw.beginFrame(g, scrollX + 160, 120, 240, 3, 6)) {
            return;
        }
        // Mission 7 starts at rank 5 while no award is running, no popup is open and
        // Achievements.isFull() is false.
        if (currentRank == 5 && this.activeCupIndex == -1 && !PopupDialog.isActive() && !Achievements.isFull()) {
            startMission2(7);
        }
        if (Draw.backPressed) {
            switch (pendingAction) {
                case -7:
                    AchievementScreen screen = this;
                    int state = 2;
                    screen.setScreen(state, true, false);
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
            Image borderFrame = Assets.images.loadFrame(39, (byte) -1, borderIdx * 15 + 45);
            this.glowFrame = (this.glowFrame + 1) % 18;
            // Cups lie in two rows of three. Columns sit at 95, 160 and 225 by i % 3; rows sit at
            // y 103 and 168. After the last cup, startY stays at 168.
            for (int i = 0; i < 6; i++) {
                int colX = (i % 3 == 0 ? 95 : i % 3 == 2 ? 225 : 160) + scrollX;
                boolean unlocked = Achievements.unlocked[i];
                if (i == this.hudX) {
                    g.drawImage(borderFrame, colX, startY + 5, 33);
                }
                drawCupIcon(g, colX, startY, i, unlocked);
                if (Achievements.equipped[i]) {
                    Image tick = Assets.images.getImage(40);
                    g.drawImage(tick, colX + 5, startY - 2, 36);
                }
                if (!unlocked) {
                    Image lockFrame = Assets.images.loadFrame(68, (byte) 100, 100);
                    g.drawImage(lockFrame, colX, startY, 36);
                }
                // Award frames 5 to 7 show images 83 to 85 over the selected cup.
                if (this.activeCupIndex != -1 && i == this.hudX && this.awardFrame >= 5 && this.awardFrame <= 7) {
                    Assets.images.getImage(83 + this.awardFrame - 5);
                    g.drawImage(Assets.images.current, colX, startY - 5, 3);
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
            drawBadge(g, scrollX + 160, descY);
            // Unlocked cups put the text 10 px below the badge, locked ones 5 px. The cost line
            // sits 19 px lower.
            descY += Achievements.unlocked[this.hudX] ? 10 : 5;
            String desc = Achievements.cupName(this.hudX)
                    + ":" + Achievements.cupDescription(this.hudX);
            int descFg = 16773376;
            int descBg = 1441870;
            Draw.drawText(g, desc, 160 + scrollX, descY, 17, descFg, descBg, true);
            if (!Achievements.unlocked[this.hudX]) {
                descY += 19;
                String costText = "解锁等级：" + Achievements.unlockCost(this.hudX);
                descFg = 15007823;
                descBg = 16773289;
                Draw.drawText(g, costText, 160 + scrollX, descY, 17, descFg, descBg, true);
            }
            // blinkPhase cycles 0..3, so the arrow shifts by 0 or 1 px, each held for two frames.
            int arrowX = 298 + this.blinkPhase / 2 + scrollX;
            Draw.drawMarker(g, arrowX, 62, 1, 3);
            this.blinkPhase = (this.blinkPhase + 1) % 4;
            if (!this.exiting && !PopupDialog.isActive()) {
                Draw.setButtons(true, true, Achievements.equipped[this.hudX] ? "取消" : "使用", "继续", Draw.selectKey(), Draw.rightKey());
            }
            if (Draw.unlockAllAvailable && !Achievements.isFull()) {
                // 20 + 8 + 5 is 33, bottom-centre, so the image rests on the screen's bottom edge
                // at y = 240.
                g.drawImage(Assets.images.getImage(26), 160 + scrollX, 240, 20 + 8 + 5);
            } else {
                g.drawImage(Assets.images.getImage(99), 160 + scrollX, 240, 20 + 8 + 5);
            }
            if (this.buyPending) {
                Draw.backPressed = true;
                this.buyPending = false;
            }
            // Keys are ignored while a popup is open, busy2 is set, an award is running, the
            // screen is exiting, or input is disabled or busy.
            if (PopupDialog.isActive()) {
                return;
            }
            if (this.busy2) {
                return;
            }
            if (this.activeCupIndex != -1) {
                return;
            }
            if (this.exiting) {
                return;
            }
            if (!this.inputEnabled || this.busy) {
                return;
            }
            switch (GameCanvas.prevKey) {
                // -7 only records the action; the change to state 2 happens in the backPressed
                // branch above.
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
                    if (GameCanvas.prevKey >= 1000 && GameCanvas.prevKey <= 1005 && this.hudX != GameCanvas.prevKey - 1000) {
                        this.hudX = GameCanvas.prevKey - 1000;
                        return;
                    }
                    // A locked cup cannot be equipped. With unlockAllAvailable, a yes/no dialog 25
                    // is offered instead of a plain message.
                    if (!Achievements.unlocked[this.hudX]) {
                        if (Draw.unlockAllAvailable) {
                            String title = "|03" + Achievements.cupName(this.hudX);
                            String body = "|02尚未开启，无法使用！是否立即解锁全部奖杯？";
                            String btnA = "是";
                            String btnB = "否";
                            PopupDialog.showButtons(25, title + body, btnA, btnB);
                            return;
                        }
                        String msg = "|03" + Achievements.cupName(this.hudX) + "|02尚未开启，无法使用。";
                        PopupDialog.showMessage(msg, -1);
                        return;
                    }
                    // At most two cups can be equipped. Removing one is always allowed, because
                    // the limit applies only to an unequipped cup.
                    if (!Achievements.equipped[this.hudX] && Achievements.countEquipped() >= 2) {
                        String msg = "奖杯使用数量已达上限，无法使用其它奖杯";
                        PopupDialog.showMessage(msg, -1);
                        return;
                    }
                    // Cup 1 is refused on a special difficulty unless shownFlags[9] is set.
                    if (this.hudX == 1 && isSpecialDifficulty() && !shownFlags[9]) {
                        String msg = "本局无法使用|05地主奖|03！";
                        PopupDialog.showMessage(msg, -1);
                        return;
                    }
                    Achievements.equipped[this.hudX] = !Achievements.equipped[this.hudX];
                    return;
                case -4:
                case 104:
                    // Right steps through all six cups and wraps 5 to 0; left wraps 0 to 5.
                    this.hudX++;
                    if (this.hudX > 5) {
                        this.hudX = 0;
                    }
                    break;
                case -3:
                case 102:
                    this.hudX--;
                    if (this.hudX < 0) {
                        this.hudX = 5;
                        return;
                    }
                    break;
                case -2:
                case 98:
                    // Down moves one row in the 3-by-2 grid and wraps to the same column: 4 + 3 =
                    // 7, and 7 % 3 = 1.
                    this.hudX += 3;
                    if (this.hudX > 5) {
                        this.hudX %= 3;
                        return;
                    }
                    break;
                case -1:
                case 116:
                    // Up wraps the same way: 1 - 3 = -2 becomes 4.
                    this.hudX -= 3;
                    if (this.hudX < 0) {
                        this.hudX = 6 + this.hudX;
                        return;
                    }
                    break;
                // Key 121 stops further input and hides the buttons by setting exiting.
                case 121:
                    pendingAction = 121;
                    this.inputEnabled = false;
                    this.exiting = true;
                    return;
                default:
                    break;
            }
        }
    }
}
