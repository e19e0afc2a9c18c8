package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that runs a three-seat round. It has per-seat arrays of length 3 and two AI players.
 */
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
    private static boolean bombUsed;
    private int cupFrameA;
    public static boolean firstRun;
    public static int difficulty;
    public static int bestScore;
    public static int achievementIndex;
    public static int bestScore2;
    public static int bestScore3;
    private static int[] cupCoins;
    public static int activeLevel;
    private SpriteSystem[] aiPlayers;
    ImageCallback cardRenderer;
    private int frame = 0;
    private boolean active;
    private boolean isLoaded;
    private int saveTick;
    public boolean isActive;
    private boolean waitingInput;
    private int branchIndex = -1;
    private int characterIndex;
    public int mode;

    private void advanceSlot(int step) {
        if (step > 0) {
            this.currentPlayer++;
            // Seats cycle 0, 1, 2, 0, so seat 2 wraps to 0. A step of 0 or less keeps the seat but
            // still clears its reward.
            this.currentPlayer %= 3;
        }

        this.rewardList[this.currentPlayer] = 0;
        if (this.currentPlayer == 0) {
            this.idleTimer = 0;
        }

        if (this.selectedIndex == 5 && this.currentPlayer == 0) {
            this.flashTimer = 0;
        }

        if (this.selectedIndex == 9) {
            // In mode 9 the seat being entered is cleared and marked -1.
            this.board.clearSeat(this.currentPlayer);
            this.board.seatValues[this.currentPlayer] = -1;
        }

    }

    private void resetState() {
        this.flashTimer = 0;
        this.tickCounter = 0;
        this.currentPlayer = 0;
        this.idleTimer = 0;
        this.animCounter2 = 0;
        this.hintTimer2 = 0;
        this.choice = -1;
        this.visible = true;
        this.frameLimit = 10;
        this.autoPlay = false;
        this.focusIndex = -1;
        this.eventCount = 0;
        // All per-seat arrays have length 3 and are indexed by currentPlayer.
        this.rewardList = new int[3];
        this.costList = new int[3];
        this.seatCounters = new int[3];

        int slot;
        for(slot = 0; slot < 3; ++slot) {
            this.rewardList[slot] = 0;
        }

        this.board.startRow = 17;
        this.board.flags[0] = 0;
        this.board.stage = 2;
        cupCoins = new int[3];
        this.leftValues = new int[3];
        this.moneyGained = new int[3];
        this.moneyAfter = new int[3];
        // The two entries start null and must be filled before a cutscene ends.
        this.aiPlayers = new SpriteSystem[2];

    }

    public final void startGame() {
        // prepare runs before the state switch. A first run forces difficulty 0 and opens state
        // 43, otherwise state 33.
        prepare();
        if (firstRun) {
            difficulty = 0;
            applyDifficulty(difficulty);
            setState(43, true, false);
            return;
        }
        setState(33, true, false);
    }

    // Plays the frame-by-frame animation of the current event and returns to state 9 when it ends.
    private void drawCutscene(Graphics graphics) {
        int frameCount = 0;
        // The first seat gets a longer cutscene and is the only seat that fires callbacks.
        boolean firstSeat = this.currentPlayer == 0;
        switch (this.lastChoice) {
            case 1:
            case 7:
                frameCount = firstSeat ? 38 : 14;
                if (this.frame >= 3 && this.frame <= 13) {
                    ResourceBank.effects.load(18);
                    for (int part = 0; part < 2; part++) {
                        DisplayHelper.drawTransformed(ResourceBank.effects.current,
                                0 - part * ResourceBank.effects.current.getWidth()
                                        + (this.frame - 5) % 4 * ResourceBank.effects.current.getWidth() / 4,
                                143, 20, part == 0 ? 0 : 2);
                    }
                }
                if (this.frame >= 2 && this.frame <= 11) {
                    graphics.drawImage(ResourceBank.effects.load(this.lastChoice == 1 ? 31 : 37), 158, 126, 3);
                    graphics.drawImage(ResourceBank.effects.load(32), 205, 126, 3);
                }
                if (this.frame >= 5 && this.frame <= 11) {
                    // The head moves 80 px per frame, from x 80 at frame 5 to 560 at frame 11. The
                    // body segments are right-anchored (24), so each one ends where the previous
                    // one began.
                    int headX = (this.frame - 5 + 1) * 320 / 4;
                    ResourceBank.effects.load(23);
                    graphics.drawImage(ResourceBank.effects.current, headX, 154, 24);
                    int bodyX = headX - ResourceBank.effects.current.getWidth();
                    ResourceBank.effects.load(24);
                    for (int segment = 0; segment < 3; segment++) {
                        graphics.drawImage(ResourceBank.effects.current, bodyX, 154, 24);
                        bodyX -= ResourceBank.effects.current.getWidth();
                    }
                    ResourceBank.effects.load(25);
                    graphics.drawImage(ResourceBank.effects.current, bodyX, 154, 24);
                }
                if (this.frame >= 2 && this.frame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (firstSeat) {
                    // Only seat 0 triggers the midpoint and end callbacks. The break at the
                    // midpoint skips the end check on that tick.
                    if (this.frame == 11) {
                        onCutsceneMidpoint();
                        break;
                    }
                    if (this.frame == 19) {
                        onCutsceneEnd();
                    }
                }
                break;
            case 2:
                // Choice 2 draws nothing. It only waits 6 frames.
                frameCount = 6;
                break;
            case 6:
                frameCount = firstSeat ? 37 : 15;
                if (this.frame >= 2 && this.frame <= 10) {
                    graphics.drawImage(ResourceBank.effects.load(35), 158, 127, 3);
                    graphics.drawImage(ResourceBank.effects.load(36), 209, 127, 3);
                }
                if (this.frame >= 2 && this.frame <= 3) {
                    drawCornerFrame(graphics);
                }
                if (this.frame >= 4 && this.frame <= 15) {
                    // The strip's left edge moves 64 px per frame, from 289 at frame 4 to -415 at
                    // frame 15. The loop draws 320 / width + 1 tiles, so an image 40 px wide gives
                    // 9 tiles across the 320 px screen.
                    int x = 278 - (this.frame - 4 + 1) * 320 / 5 + 75;
                    ResourceBank.effects.load(7);
                    int width = ResourceBank.effects.current.getWidth();
                    int startX = x;
                    for (int tile = 0; tile < 320 / width + 1; tile++) {
                        graphics.drawImage(ResourceBank.effects.current, x, 153, 6);
                        x += width;
                    }
                    for (int tile = 0; tile < 9; tile++) {
                        ResourceBank.sprites.load(114 + tile % 2);
                        graphics.drawImage(ResourceBank.sprites.current, startX + 20 + tile * 40, 153, 3);
                    }
                    ResourceBank.effects.load(8);
                    graphics.drawImage(ResourceBank.effects.current, x, 153, 6);
                    int tailX = x + ResourceBank.effects.current.getWidth();
                    ResourceBank.effects.load(9);
                    graphics.drawImage(ResourceBank.effects.current, tailX, 153, 6);
                }
                if (this.frame >= 4 && this.frame <= 8) {
                    ResourceBank.effects.load(17);
                    graphics.drawImage(ResourceBank.effects.current, 278 - (this.frame - 4 + 1) * 320 / 5, 128, 20);
                }
                if (firstSeat) {
                    if (this.frame == 10) {
                        onCutsceneMidpoint();
                        break;
                    }
                    if (this.frame == 18) {
                        onCutsceneEnd();
                    }
                }
                break;
            case 8:
                frameCount = firstSeat ? 36 : 13;
                if (this.frame == 6 && this.flashTimer % 2 == 0) {
                    playImpact();
                    SoundPlayer.play(8);
                }
                // screen shake on frames 5, 7 and 9
                if (this.frame != 5 && this.frame != 7 && this.frame != 9) {
                    // Both shake offsets are static and must go back to 0 on non-shake frames, or
                    // the last offset stays in place.
                    scrollOffsetX = 0;
                    globalTick = 0;
                } else {
                    scrollOffsetX = -3;
                    globalTick = -3;
                }
                if (this.frame >= 2 && this.frame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (this.frame >= 8 && this.frame <= 9) {
                    ResourceBank.effects.load(38 + this.frame - 8);
                    graphics.drawImage(ResourceBank.effects.current, 160, 235, 40);
                    DisplayHelper.drawMirrored(ResourceBank.effects.current, 160, 235, 36);
                }
                if (this.frame >= 5 && this.frame <= 9) {
                    ResourceBank.effects.load(1 + this.frame - 5);
                    for (int piece = 0; piece < 5; piece++) {
                        graphics.drawImage(ResourceBank.effects.current,
                                piece == 0 ? 130 : piece == 1 ? 190 : piece == 2 ? 160 : piece == 3 ? 110 : 210,
                                piece != 0 && piece != 1 ? piece == 2 ? 158 : 210 : 148, 33);
                    }
                }
                if (this.frame >= 3 && this.frame <= 5) {
                    // The y position is half the image height at frame 3, 146 at frame 4 and 200
                    // at frame 5, anchored bottom-centre (33).
                    graphics.drawImage(ResourceBank.effects.load(bombUsed ? 6 : 0), 160,
                            this.frame == 3 ? ResourceBank.effects.current.getHeight() / 2 : (this.frame - 3 + 1) * 160 / 3 + 40, 33);
                }
                if (this.frame >= 2 && this.frame <= 11) {
                    graphics.drawImage(ResourceBank.effects.load(27), 157, 167, 3);
                    graphics.drawImage(ResourceBank.effects.load(28), 205, 167, 3);
                }
                if (firstSeat) {
                    if (this.frame == 10) {
                        onCutsceneMidpoint();
                        break;
                    }
                    if (this.frame == 17) {
                        onCutsceneEnd();
                        if (this.flashTimer % 2 == 0) {
                            // Doubles the score by shift. The first seat does it at frame 17, the
                            // other seats at frameCount - 1, which is frame 12.
                            this.board.score <<= 1;
                        }
                        applyBonus();
                    }
                    break;
                }
                // Reached only for seats other than 0, because the first-seat branch above always
                // breaks.
                if (this.frame == frameCount - 1 && this.flashTimer % 2 == 0) {
                    this.board.score <<= 1;
                }
                break;
            case 9:
                frameCount = firstSeat ? 36 : 13;
                if (this.frame >= 2 && this.frame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (this.frame == 6 && this.flashTimer % 2 == 0) {
                    playImpact();
                    SoundPlayer.play(8);
                }
                // screen shake on frames 5, 7 and 9
                if (this.frame != 5 && this.frame != 7 && this.frame != 9) {
                    scrollOffsetX = 0;
                    globalTick = 0;
                } else {
                    scrollOffsetX = -3;
                    globalTick = -3;
                }
                if (this.frame == 5 || this.frame == 7) {
                    graphics.setColor(15073297);
                    // Fills the whole 320x240 screen at the current shake offset.
                    graphics.fillRect(scrollOffsetX, globalTick, 320, 240);
                }
                if (this.frame >= 8 && this.frame <= 9) {
                    ResourceBank.effects.load(38 + this.frame - 8);
                    graphics.drawImage(ResourceBank.effects.current, 160, 235, 40);
                    DisplayHelper.drawMirrored(ResourceBank.effects.current, 160, 235, 36);
                }
                if (this.frame >= 5 && this.frame <= 9) {
                    ResourceBank.effects.load(12 + this.frame - 5);
                    graphics.drawImage(ResourceBank.effects.current, 160, 221, 33);
                }
                if (this.frame >= 3 && this.frame <= 5) {
                    ResourceBank.effects.load(11);
                    // The y position is 100, 160 and 220 for frames 3, 4 and 5. Two copies are
                    // drawn, one mirrored.
                    graphics.drawImage(ResourceBank.effects.current, 160, (this.frame - 3 + 1) * 180 / 3 + 40, 36);
                    DisplayHelper.drawMirrored(ResourceBank.effects.current, 160, (this.frame - 3 + 1) * 180 / 3 + 40, 40);
                }
                if (this.frame >= 2 && this.frame <= 11) {
                    graphics.drawImage(ResourceBank.effects.load(33), 156, 168, 3);
                    graphics.drawImage(ResourceBank.effects.load(34), 208, 168, 3);
                    graphics.drawImage(ResourceBank.effects.load(34), 223, 168, 3);
                }
                if (firstSeat) {
                    if (this.frame == 10) {
                        onCutsceneMidpoint();
                        break;
                    }
                    if (this.frame == 17) {
                        onCutsceneEnd();
                        if (this.flashTimer % 2 == 0) {
                            this.board.score <<= 1;
                        }
                        applyBonus();
                    }
                    break;
                }
                if (this.frame == frameCount - 1 && this.flashTimer % 2 == 0) {
                    this.board.score <<= 1;
                }
                break;
            case 127:
                frameCount = firstSeat ? 43 : 14;
                if (this.frame == 7 && this.flashTimer % 2 == 0) {
                    SoundPlayer.play(79);
                }
                if (this.frame >= 2 && this.frame <= 4) {
                    drawCornerFrame(graphics);
                }
                if (this.frame >= 4 && this.frame <= 26) {
                    // Shared sprite frames 1145 to 1167 map to cutscene frames 4 to 26.
                    SpriteSystem.shared.setFrame(1145 + this.frame - 4);
                    SpriteSystem.shared.draw(0, 0, 0);
                }
                if (this.frame >= 3 && this.frame <= 10) {
                    graphics.drawImage(ResourceBank.effects.load(29), 157, 128, 3);
                    graphics.drawImage(ResourceBank.effects.load(30), 205, 128, 3);
                }
                if (this.frame >= 2 && this.frame <= 4) {
                    ResourceBank.sprites.load(83 + this.frame - 2);
                    graphics.drawImage(ResourceBank.sprites.current, 160, 128, 3);
                }
                if (firstSeat) {
                    if (this.frame == 15) {
                        // Set before the midpoint callback runs.
                        this.cupFrameA = 20;
                        onCutsceneMidpoint();
                        break;
                    }
                    if (this.frame == 23) {
                        onCutsceneEnd();
                        if (this.flashTimer % 2 == 0) {
                            this.board.score <<= 1;
                        }
                        applyBonus();
                    }
                }
                break;
            default:
                break;
        }
        this.flashTimer++;
        // the animation advances one frame every second tick
        if (this.flashTimer % 2 == 0) {
            // The frame advances only on even ticks, so each frame is drawn on two ticks and the
            // even checks elsewhere make sounds and score doubling fire once per frame. With
            // frameCount 14, even ticks 2 to 26 give 13 steps, taking frame from 0 to 13, and tick
            // 28 ends the cutscene. With frameCount 0, as for an unmatched lastChoice, 2 < -1 is
            // false, so the cutscene ends on the first even tick.
            if (this.flashTimer < frameCount * 2 - 1) {
                this.frame++;
                this.frame %= frameCount;
                // Returns before the end branch, so for choices 8 and 9 with a branch chosen,
                // startRound takes over as soon as frame 10 is reached and the normal turn advance
                // is skipped.
                if (this.frame == 10 && (this.lastChoice == 8 || this.lastChoice == 9) && this.branchIndex != -1) {
                    startRound(this.aiPlayers[this.branchIndex].getValue(), 0, this.branchIndex == 1);
                    return;
                }
            } else {
                // A bomb resets the board and seat 0 and skips advanceTurn. bombUsed is cleared
                // afterwards so the next cutscene starts without it.
                if (bombUsed) {
                    this.board.reset();
                    this.idleTimer = 0;
                    this.currentPlayer = 0;
                    this.waitingInput = false;
                }
                this.rewardList[this.currentPlayer] = 0;
                this.lastChoice = -1;
                setState(9, true, false);
                if (!bombUsed) {
                    advanceTurn();
                }
                bombUsed = false;
                // Every entry of aiPlayers must be set by now, since getType is called on each. A
                // type-0 player is redrawn as type 1 when randomRange(1, 100) gives at most 75,
                // otherwise as type 2.
                for (int player = 0; player < this.aiPlayers.length; player++) {
                    if (this.aiPlayers[player].getType() == 0) {
                        this.aiPlayers[player].setType(DisplayHelper.randomRange(1, 100) <= 75 ? (byte) 1 : (byte) 2);
                    }
                }
            }
        }
    }

    // Draws the same corner image mirrored into all four corners of the screen.
    private static void drawCornerFrame(Graphics graphics) {
        // Anchors 20, 24, 36 and 40 are top-left, top-right, bottom-left and bottom-right, so each
        // copy sits flush in its corner of the 320x240 screen.
        ResourceBank.effects.load(26);
        graphics.drawImage(ResourceBank.effects.current, 0, 0, 20);
        DisplayHelper.drawMirrored(ResourceBank.effects.current, 320, 0, 24);
        DisplayHelper.drawFlipped(ResourceBank.effects.current, 0, 240, 36);
        DisplayHelper.drawTransformed(ResourceBank.effects.current, 320, 240, 40, 3);
    }

    public final void activate() {
        // Flags are set before the message is shown and the display is refreshed.
        this.isLoaded = true;
        this.saveTick = 0;
        this.active = true;
        DisplayHelper.showMessage(1, 1441, CharacterTable.entries[this.characterIndex]);
        DisplayHelper.refresh();
    }
}
