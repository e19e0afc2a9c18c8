package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the card table: the hand, the other seats, the revealed cards, the timer bar and the
 * experience gauge. Most draw methods also advance their own animation counters, so each should
 * run once per frame.
 */
public final class AchievementScreen implements Screen2 {
    public int selectedIndex;             // Current screen state
    private int pendingState = -1;
    public int selectedOption = -1;
    private int dealTimer = 0;            // Frame counter for the dealing animation
    private int frameCount = 0;
    private int subState = 0;
    private int phase = 0;
    private int drawnCount = 0;           // Number of hand cards drawn so far in the current pass
    private int cursorIndex = 0;          // Selected card in the player's hand
    private static int scrollOffsetX;     // Slide-in/out X offset
    private static int globalTick;        // Slide-in/out Y offset
    private Board board;                  // Game board containing cards and game state
    private int choice = -1;
    private boolean animating;            // True while hand cards use the fixed bannerHeight spacing
    private int[] seatCounters;           // Indicator animation frame counter per player
    private int cupFrameA;                // Experience gained, added on the sixth step of the animation
    private int activeCupIndex;           // Cup reached by the last level-up, or -1
    public static boolean enabled;
    public static int difficulty;
    public static int bestScore2;         // Number shown next to the medal
    private static int currentRank;       // Current player level (max 25)
    private static int menuY;             // Experience points within the current level

    // Card layout of the revealed cards
    private int[] cardX = new int[3];           // Screen X position of each revealed card
    private int[] cardY = new int[3];           // Screen Y position of each revealed card
    private boolean[] cardFlipped = new boolean[3];      // True if the card in this slot is shown
    private boolean leftHeld;   // Left D-pad held
    private boolean rightHeld;  // Right D-pad held
    private int moveTimer;      // Delay counter for moving the hand cursor
    private int bannerHeight = 12;              // Card spacing used while animating
    private int arrowFrame;     // Bounce frame of the selection arrow
    private boolean committed;  // True while the edge icon effect is playing
    private int bannerStep;     // Frame of the edge icon effect
    private int bannerAlpha;    // Timer for the edge icon effect
    private int bannerSpeed;    // Medal animation timer
    private int bannerTarget;   // Timer bar animation counter (0-9)
    private int bannerIndex;    // Timer bar fade index (cycles through waveTable, doubled)

    /** Alpha values for the pulsing timer bar. */
    private final int[] waveTable = { 0, 20, 40, 60, 80, 100, 80, 60, 40, 20 };
    private int scoreOnes;          // Ones digit of the timer counter
    private int scoreTens;          // Tens digit of the timer counter
    private boolean onesChanged;
    private boolean tensChanged;
    private int enemyCount;        // Blink timer for the ones digit
    private int enemyIndex;        // Blink timer for the tens digit
    private boolean enemyAlive;
    private int enemyTimer;
    private int enemyX;
    private boolean enemyY;
    private int enemyHp;
    private int enemyType;
    private boolean enemyFlag;
    private boolean enemyDone;
    private int bulletCount;
    private boolean bulletActive;
    private int bulletX;
    private int bulletY;
    private int playTime;

    private void drawSeats(Graphics g, int x, int y, boolean faceUp, int frame) {
        if (faceUp) {
            int index = 0; // Slot of the revealed card
            for (int k = 0; k < 54; k++) {
                // Bits 0 to 51 are normal cards with suit k & 3 and rank k / 4, so bit 17 is suit
                // 1, rank 4. Bits 52 and 53 are the two jokers. The 1L keeps the shift 64-bit,
                // since an int shift would wrap for bits 32 and up.
                if (((1L << k) & board.cardMask) > 0L) {
                    if (k == 52) {
                        // Joker, suit 1
                        if (cardFlipped[index])
                            Draw.drawCard(g, 0, 1, 13, cardX[index], cardY[index]);
                    } else if (k == 53) {
                        // Joker, suit 0
                        if (cardFlipped[index])
                            Draw.drawCard(g, 0, 0, 13, cardX[index], cardY[index]);
                    } else {
                        // Normal card face-up
                        if (cardFlipped[index])
                            Draw.drawCard(g, 0, k & 3, k / 4, cardX[index], cardY[index]);
                        index++;
                        if (index > 2) index = 2;
                    }
                }
            }
        } else {
            // Face-down cards row
            Resources.cardImages.get(frame + 0);
            for (int j1 = 0; j1 < board.dealCount; j1++) {
                // Cards sit 38 pixels apart, at x 109, 147 and 185. Anchor 20 is TOP | LEFT.
                g.drawImage(Resources.cardImages.current, 109 + j1 * 38 + scrollOffsetX, 130 + globalTick, 20);
            }
        }
    }

    /**
     * Draw the selection arrow. Direction 2 uses the upper half of the sprite,
     * any other value the lower half.
     */
    private static void drawCupMarker(Graphics g, int x, int y, int frameX, int frame) {
        // Anchor 33 is HCENTER | BOTTOM, so x and y give the bottom center of the arrow.
        Image image = Resources.uiImages.get(5);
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
        if (animating) {
            spacing = bannerHeight;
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
        boolean selectable = false;
        if (subState != 0) {
            if (selectedIndex != 3) {
                selectable = true;
            }
        } else if (selectedIndex == 15) {
            selectable = true;
        }
        if (nonEmpty > 20) {
            drawHandRange(g, splitIndex + 1, 20,
                    (320 - (spacing * (board.cardCounts[0] - 20 - 1) + Draw.cardSize(0)[0]) >> 1) + scrollOffsetX,
                    141 + globalTick, spacing);
            drawHandRange(g, 0, splitIndex + 1, startX + scrollOffsetX, 201 + globalTick, spacing);
            if (selectable && board.cardCounts[0] > 0) {
                Draw.cardSize(0);
                Draw.cardSize(0);
            }
        } else {
            drawHandRange(g, 0, 20, startX + scrollOffsetX, 201 + globalTick, spacing);
            if (selectable && board.cardCounts[0] > 0) {
                Draw.cardSize(0);
            }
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
            if (selectedIndex == 9 && subState == 0 && cursorIndex == drawnCount && !nudging && board.cardCounts[0] > 0) {
                if (board.hand[cursorIndex] >= 0) {
                    drawCupMarker(g, x + Draw.cardSize(0)[0] / 2 - 1, y - 2 - Draw.bounceOffsets[arrowFrame], 33, 2);
                } else {
                    drawCupMarker(g, x + Draw.cardSize(0)[0] / 2 - 1, raisedY - 2 + Draw.bounceOffsets[arrowFrame], 33, 8);
                }
                // There are four bounce frames, so Draw.bounceOffsets needs at least four entries.
                arrowFrame = (arrowFrame + 1) % 4;
            }
            boolean highlighted = cursorIndex == drawnCount && selectedIndex == 9 && subState == 0;
            if (board.hand[k] != 0) {
                // Suits 0 to 3 are normal cards, whose ranks 1 to 13 are drawn as index 0 to 12.
                // Suits 4 and 5 are jokers drawn at index 13 with suit 1 and 0, as in drawSeats.
                // Other suits draw nothing and do not advance x.
                if (Board.suitOf(board.hand[k]) < 4) {
                    // A negative hand value marks a raised card. It is drawn 10 pixels higher, and
                    // the arrow above it uses the other half of the sprite.
                    if (board.hand[k] < 0) {
                        Draw.drawCard(g, 0, Board.suitOf(board.hand[k]), Board.rankOf(board.hand[k]) - 1, x + shift, raisedY, highlighted);
                    } else {
                        Draw.drawCard(g, 0, Board.suitOf(board.hand[k]), Board.rankOf(board.hand[k]) - 1, x + shift, y, highlighted);
                    }
                    if (selectedIndex != 3 && !animating) {
                        x += spacing;
                    } else {
                        x += bannerHeight;
                    }
                } else {
                    switch (Board.suitOf(board.hand[k])) {
                        case 4:
                            if (board.hand[k] < 0) {
                                Draw.drawCard(g, 0, 1, 13, x + shift, raisedY, highlighted);
                            } else {
                                Draw.drawCard(g, 0, 1, 13, x + shift, y, highlighted);
                            }
                            if (selectedIndex != 3 && !animating) {
                                x += spacing;
                                break;
                            }
                            x += bannerHeight;
                            break;
                        case 5:
                            if (board.hand[k] < 0) {
                                Draw.drawCard(g, 0, 0, 13, x + shift, raisedY, highlighted);
                            } else {
                                Draw.drawCard(g, 0, 0, 13, x + shift, y, highlighted);
                            }
                            if (selectedIndex != 3 && !animating) {
                                x += spacing;
                                break;
                            }
                            x += bannerHeight;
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
        if ((state = board.playerStates[seat]) < 0) {
            return;
        }
        if (state == 0) {
            Resources.uiImages.get(91);
            // Bob offset for each counter value: 1 gives -4, 2 gives 1, 3 gives -1, anything else
            // 0.
            int bob = seatCounters[seat] == 1 ? -4 : seatCounters[seat] == 2 ? 1 : seatCounters[seat] == 3 ? -1 : 0;
            if (seat == 0) {
                g.drawImage(Resources.uiImages.current, 160, 240 - Draw.cardSize(0)[1] - 3 + bob, 33);
            } else {
                g.drawImage(Resources.uiImages.current, seat == 1 ? 240 : 80, bob + 165, 33);
            }
            // Once the counter reaches 3, this return skips the increment. Overlay frames 83 to 85
            // therefore play once, and the counter then stays at 3.
            if (seatCounters[seat] > 2) {
                return;
            }
            Resources.uiImages.get(83 + seatCounters[seat]);
            g.drawImage(Resources.uiImages.current, seat == 0 ? 160 : seat == 1 ? 240 : 80,
                    seat == 0 ? 240 - Draw.cardSize(0)[1] - 3 - 12 : 153, 3);
            seatCounters[seat]++;
            seatCounters[seat] %= 4;
        }
        if (state > 0) {
            int size = seat == 0 ? 20 : 6;
            int[] positions = new int[4];
            for (int k = 0; k < 4; k++) {
                positions[k] = Layout.seatPositions[k];
            }
            // Positions are packed as x | (y << 16)
            int px = positions[seat] & 0xffff;
            // Unpacks x from the low 16 bits and y from the high bits: 0x00A00050 gives x 80 and y
            // 160.
            int py = positions[seat] >> 16;
            if (board.hasCards(seat)) {
                boolean flip = false;
                if (seat == 1) {
                    // The right seat's cards are drawn mirrored.
                    flip = true;
                }
                board.drawCards(g, 1, px, py, board.playerCards[seat], size, 12, false, flip);
            }
            if (seatCounters[seat] > 2) {
                return;
            }
            Resources.uiImages.get(83 + seatCounters[seat]);
            g.drawImage(Resources.uiImages.current, px, py + Draw.cardSize(1)[1] / 2, 3);
            seatCounters[seat]++;
            seatCounters[seat] %= 5;
        }
    }

    private void drawBoardRow(Graphics g, int x, int y, int cards, int w, int h) {
        board.drawCards(g, 0, x, 130, cards, 8, 12, false, false, false);
    }

    /**
     * Deal three face-down cards one by one, then move on to screen 5.
     */
    private void drawDealing(Graphics g) {
        // Waits four frames, then shows one more face-down card per frame: one at timer 4, two at
        // 5, and all three from 6 on. After the frame at timer 8 it switches to screen 5.
        if (dealTimer < 4) {
            dealTimer++;
            return;
        }
        if (dealTimer <= 8) {
            Resources.cardImages.get(0);
            for (int k = 0; k < 3; k++) {
                if (dealTimer >= k + 4) {
                    g.drawImage(Resources.cardImages.current, 109 + k * 38, 130, 20);
                }
            }
        }
        dealTimer++;
        if (dealTimer > 8) {
            setScreen(5, true, false);
        }
    }

    /**
     * Draw the card count panels of the left and right players.
     */
    private void drawSidePanels(Graphics g) {
        int i, j;
        Image image = Resources.uiImages.get(88);
        Image image2 = Resources.uiImages.get(87);
        int frameW = image.getWidth();
        int frameH = image.getHeight();
        int sub = 0;
        // While screen 8 is active and a player is chosen, the revealed slots not yet shown are
        // added to that player's count. The displayed number is capped at 20.
        if (selectedIndex == 8 && choice != 0) {
            for (j = 0; j < cardFlipped.length; j++)
                if (!cardFlipped[j])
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
                    g.drawImage(image, 32 + scrollOffsetX, 125 + globalTick, 17);
                    Draw.drawNumber(g, image2, Math.min(board.cardCounts[2] + (choice == 2 ? sub
                            : 0), 20), 32
                            + scrollOffsetX, 125 + globalTick + frameH / 2, 3, false, 10);
                    break;
                case 1:
                    g.drawImage(image, 288 + scrollOffsetX, 125 + globalTick, 17);
                    Draw.drawNumber(g, image2, Math.min(board.cardCounts[1] + (choice == 1 ? sub
                            : 0), 20), 288
                            + scrollOffsetX, 125 + globalTick + frameH / 2, 3, false, 10);
                    break;
            }
        }
    }

    /**
     * Draw the edge icon of one player (0 = bottom, 1 = right, 2 = left), with
     * the effect animation while {@link #committed} is set.
     *
     * @param g Graphics context
     */
    private void drawEdgeIcons(Graphics g, int index) {
        if (index < 0)
            return;
        int x = 0, y = 0, type = 0;
        switch (index) {
            case 0:
                x = 13;
                y = 186;
                type = 33;
                break;
            case 1:
                x = 288;
                y = 125;
                type = 33;
                break;
            case 2:
                x = 32;
                y = 125;
                type = 33;
                break;
            default:
                break;
        }
        g.drawImage(Resources.uiImages.get(69), x + scrollOffsetX, y + globalTick, type);

        if (committed) {
            ByteReader.drawEffect(g, Resources.effectImages.get(19 + bannerStep), bannerStep, x + scrollOffsetX, y + globalTick - 7);
            // The effect advances every second frame through images 19 to 22, so it lasts 8 frames
            // before committed clears.
            bannerAlpha++;
            if (bannerAlpha % 2 == 0) {
                bannerStep++;
                if (bannerStep > 3) {
                    committed = false;
                    bannerStep = 0;
                    bannerAlpha = 0;
                }
            }
        }
    }


    private void drawMedal(Graphics g, int x, int y, int anchor, boolean showScore, boolean showProgress, boolean animStep) {
        Resources.uiImages.load(16, (((byte) (showProgress ? 4 : -1))), 100);
        int frameW = Resources.uiImages.current.getWidth() / 3;
        int frameH = Resources.uiImages.current.getHeight();
        // The bounce offset picks one of three frame columns, so its values must lie in 0 to 2.
        // bannerSpeed / 2 holds each offset for two frames.
        Draw.drawRegion(g, Resources.uiImages.current, x, y, Draw.bounceOffsets[bannerSpeed / 2] * frameW, 0, frameW, frameH, anchor);

        if (showScore && bestScore2 > 0) {
            // The score is always drawn at the bottom-right corner, 319 and 239, whatever x and y
            // are.
            Draw.drawNumber(g, Resources.uiImages.get(17), bestScore2, 319, 239, anchor, false, 10);
        }

        if (animStep)
            bannerSpeed = (bannerSpeed + 1) % (Draw.bounceOffsets.length << 1);
    }

    /**
     * Draw the timer bar in the top right corner with its two-digit counter.
     * A changed digit blinks for a few frames.
     *
     * @param g         Graphics context
     * @param highlight Draw the bar with the highlight tint
     */
    private void drawTimerBar(Graphics g, boolean highlight) {
        if (difficulty == 0)
            return;
        int x = 270 + scrollOffsetX;
        int y = 0 + globalTick;
        Resources.uiImages.load(27, ((byte) (highlight ? 4 : -1)), 100);
        g.drawImage(Resources.uiImages.current, x, y, 20);

        if (bannerTarget > 1) {
            Resources.uiImages.load(28, ((byte) (highlight ? 4 : -1)), 100);
            // Frames 2 to 9 map to columns (bannerTarget - 2) / 2, which run 0 to 3, each held for
            // two frames. Frames 0 and 1 draw no overlay.
            Draw.drawRegion(g, Resources.uiImages.current, x + 5, y, (bannerTarget - 2) / 2 * Resources.uiImages.current.getWidth() / 4, 0, Resources.uiImages.current.getWidth() / 4, Resources.uiImages.current.getHeight(), 20);
            Draw.drawRegion(g, Resources.uiImages.current, x + 21, y, (bannerTarget - 2) / 2 * Resources.uiImages.current.getWidth() / 4, 0, Resources.uiImages.current.getWidth() / 4, Resources.uiImages.current.getHeight(), 20);

        }
        bannerTarget = (bannerTarget + 1) % 10;

        // bannerIndex runs 0 to 19 and is halved, so each alpha in waveTable holds for two frames
        // and one pulse takes 20.
        Resources.uiImages.load(29, ((byte) -1), waveTable[bannerIndex / 2]);
        g.drawImage(Resources.uiImages.current, x, y + 23, 10);

        bannerIndex = (bannerIndex + 1) % (waveTable.length << 1);

        Image image = Resources.uiImages.get(30);
        Image image2 = Resources.uiImages.get(31);
        // Image 30 holds 11 glyphs: digits 0 to 9 in columns 0 to 9, then column 10, which is
        // drawn first as a prefix. The three glyphs end at the right edge, so with 10-pixel glyphs
        // the row starts at 290.
        int width = image.getWidth() / 11;
        int height = image.getHeight();
        int offsetX = 320 - width * 3 + scrollOffsetX;
        Draw.drawRegion(g, image, offsetX, y + 18, width * 10, 0, width, height, 20);
        offsetX += width;
        if (tensChanged) {
            // Blink by counter / 2: 0 draws the alternate image, 1 hides the digit, 2 and 4 draw
            // it normally, and 3 raises it 2 pixels. The counter clears after nine frames.
            switch (enemyIndex / 2) {
                default:
                    Draw.drawRegion(g, image, offsetX, y + 18, width * scoreTens, 0, width, height, 20);
                    break;
                case 1:
                    break;
                case 0:
                    Draw.drawRegion(g, image2, offsetX, y + 18, width * scoreTens, 0, width, height, 20);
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
            switch (enemyCount / 2) {
                default:
                    Draw.drawRegion(g, image, offsetX, y + 18, width * scoreOnes, 0, width, height, 20);
                    break;
                case 1:
                    break;
                case 0:
                    Draw.drawRegion(g, image2, offsetX, y + 18, width * scoreOnes, 0, width, height, 20);
                    break;
                case 3:
                    Draw.drawRegion(g, image, offsetX, y + 18 - 2, width * scoreOnes, 0, width, height, 20);
                    break;
            }
        } else {
            Draw.drawRegion(g, image, offsetX, y + 18, width * scoreOnes, 0, width, height, 20);
        }
        if (onesChanged) {
            enemyCount++;
            if (enemyCount > 8) {
                onesChanged = false;
                enemyCount = 0;
            }
        }

        if (tensChanged) {
            enemyIndex++;
            if (enemyIndex > 8) {
                tensChanged = false;
                enemyIndex = 0;
            }
        }
    }

    /**
     * Starts the experience animation from step 0 with the gauge undimmed.
     */
    private void resetEnemies() {
        enemyDone = false;
        bulletCount = 0;
        enemyAlive = true;
        enemyTimer = 0;
        enemyY = false;
        enemyHp = 0;
        enemyX = 0;
    }

    private void drawEnemyWave(Graphics g, boolean highlight) {
        boolean flag = menuY >= Levels.expForLevel(currentRank);
        // After the animation finishes the gauge dims, with alpha 70 for the first two frames and
        // then 35, since bulletCount stops at 3.
        Resources.uiImages.load(7, ((byte) (highlight ? 4 : -1)), !highlight && enemyDone ? (bulletCount / 2 == 0 ? 70 : 35) : 100);
        int frameW = Resources.uiImages.current.getWidth() / 2;
        int frameH = Resources.uiImages.current.getHeight();
        Draw.drawRegion(g, Resources.uiImages.current, 160, 0, flag ? frameW : 0, 0, frameW, frameH, 17);
        // The gauge fills in fifths of the level threshold: with a threshold of 100 and 45 points,
        // 45 / 20 gives step 2. Any nonzero amount below one fifth still shows as step 1.
        int k = menuY / (Levels.expForLevel(currentRank) / 5);
        if (menuY != 0 && k == 0) k = 1;
        if (!flag && k > 0) {
            // Steps 1 to 3 reveal 4, 6 and 9 pixels from the bottom of the gauge, and step 4 and
            // above reveal 13.
            int type = k == 1 ? 4 : k == 2 ? 6 : k == 3 ? 9 : 13;
            Draw.drawRegion(g, Resources.uiImages.current, 160, 0 + frameH - type, frameW, frameH - type, frameW, type, 17);
            Resources.uiImages.load(k + 11, ((byte) (highlight ? 4 : -1)), !highlight && enemyDone ? (bulletCount / 2 == 0 ? 70 : 35) : 100);
            frameW = Resources.uiImages.current.getWidth() / 5;
            frameH = Resources.uiImages.current.getHeight();
            // The fill animation cycles through five frames once the sequence is past step 5.
            Draw.drawRegion(g, Resources.uiImages.current, 160, 0, enemyAlive && enemyTimer > 5 ? (enemyTimer / 2 % 5) * frameW : 0, 0, frameW, frameH, 17);
        }
        if (enemyDone) {
            bulletCount++;
            if (bulletCount > 3) bulletCount = 3;
        }
        if (enemyY) {
            // The burst is one quarter image drawn four times, mirrored and flipped about the
            // point 160, height - 1. It is shown for two frames.
            Resources.uiImages.get(10);
            Resources.uiImages.current.getWidth();
            int height = Resources.uiImages.current.getHeight();
            g.drawImage(Resources.uiImages.current, 161, -1, 24);
            ImageUtil.drawMirrored(Resources.uiImages.current, 160, -1, 20);
            ImageUtil.drawFlipped(Resources.uiImages.current, 161, height - 1, 24);
            ImageUtil.drawTransformed(Resources.uiImages.current, 160, height - 1, 20, 3);
            enemyHp++;
            if (enemyHp >= 2) {
                enemyHp = 0;
                enemyY = false;
            }
        }
        if (enemyFlag) {
            // Flag images run 114, 114, 115, 115 for enemyType 0 to 3, at full alpha only when
            // enemyType is 1.
            Resources.uiImages.load(114 + enemyType / 2, ((byte) -1), enemyType != 0 && enemyType == 1 ? 100 : 50);
            g.drawImage(Resources.uiImages.current, 160, 15, 3);
            enemyType++;
            if (enemyType > 3) {
                enemyType = 0;
                enemyFlag = false;
            }
        }
        if (enemyAlive) {
            Image image = Resources.uiImages.get(45);
            switch (enemyTimer) {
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
            enemyX++;
            if (enemyX % 2 == 0) {
                enemyTimer++;
                // enemyTimer advances every second frame, so step 6 falls on frame 12 and the
                // whole animation lasts 48 frames. Experience is added only on step 6. Steps 6, 9
                // and 12 each start the burst and, unless one is already running, the flag
                // overlay.
                if (enemyTimer == 6 || enemyTimer == 9 || enemyTimer == 12) {
                    if (enemyTimer == 6) {
                        menuY += cupFrameA;
                        playTime += cupFrameA;
                        SoundPlayer.play(0);
                    }
                    enemyY = true;
                    enemyHp = 0;
                    if (!enemyFlag) {
                        enemyFlag = true;
                        enemyType = 0;
                    }
                }
                if (enemyTimer >= 24) {
                    enemyDone = true;
                    bulletCount = 0;
                    enemyAlive = false;
                    enemyTimer = 0;
                    // Cleared so the gained experience is applied only once.
                    cupFrameA = 0;
                    // The level-up check runs only once, when the 24-step animation ends. The
                    // level stops at 25.
                    if (currentRank < 25 && menuY >= Levels.expForLevel(currentRank)) {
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
                        menuY = 0;
                        setScreen(42, true, false);
                    } else if (selectedIndex == 52) {
                        // Without a level-up, screen 52 goes to 12, and screen 57 goes to 12 in
                        // fast mode, otherwise to 9.
                        setScreen(12, true, false);
                    } else if (selectedIndex == 57) {
                        setScreen(Draw.fastMode ? 12 : 9, true, false);
                    }

                    new StringBuffer().append("exp = ").append(menuY).toString();
                    new StringBuffer().append("level = ").append(currentRank).toString();
                    new StringBuffer().append("activeCupIndex = ").append(activeCupIndex).toString();
                    startMission2(3);
                }
            }
        }
    }

    private void resetBullets() {
        // Starts the bullet row at step 0.
        bulletActive = true;
        bulletX = 0;
        bulletY = 0;
    }

    private void drawBulletRow(Graphics g, int index, int offsetY, int y) {
        if (!bulletActive) return;
        int x = 0;
        int alpha = 100;
        boolean doubleImpact = false;
        // The bullet offset drops to 55 by step 2, then rises back from 52 to 37, fading to alpha
        // 75 and 40 in the last two steps. Steps 0, 1 and 8 add the second impact image.
        switch (bulletX) {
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
        Resources.uiImages.load(43, ((byte) -1), alpha);
        Draw.drawSprite(g, Resources.uiImages.current, index, 160, 120 + x, 17, true, 11, 10, 0);
        if (doubleImpact) {
            Resources.uiImages.load(44, ((byte) -1), 70);
            Draw.drawSprite(g, Resources.uiImages.current, index, 160, 120 + x, 17, true, 11, 10, 0);
        }
        bulletY++;
        // Steps advance every second frame, so the 15 steps take 30 frames before the row stops.
        if (bulletY % 2 == 0) {
            bulletX++;
            if (bulletX > 14) {
                bulletX = 0;
                bulletActive = false;
            }
        }
    }

}
