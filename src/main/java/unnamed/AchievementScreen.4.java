package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state machine keyed by currentScreen. Each paint call is one frame and also advances that
 * screen's logic, timers and key handling.
 */
public final class AchievementScreen implements Screen2 {
    public int currentScreen;
    private int lastScreen = -1;
    public int returnScreen = -1;
    private int roundCount = 0;
    private int currentPlayer = 0;
    private int idleTimer = 0;
    private int cursorIndex = 0;
    private static int frameCounter;
    private Board board;
    private int choice = -1;
    private boolean busy;
    private static int tickCount;
    private int delayLimit = 10;
    private boolean pendingFlag = false;
    private int pendingScreen = -1;
    private int delayTicks = 0;
    private boolean firstPaint = true;
    private int lastChoice = -1;
    private int[] rewardList;
    private int[] assistCount;
    private int[] seatCounters;
    private Draw payment;
    private static boolean bombUsed;
    private static int pendingKey;
    private int cupFrameA;
    private int extraTime;
    public static boolean soundOn;
    public static int difficulty;
    public static int stageIndex;
    public static int bestScore;
    public static int bonusValue;
    public static int activeLevel;
    public static int achievementIndex;
    private Card[] characters;
    private static Card selectedCharacter;
    ImageCallback cardRenderer;
    private Image customImage;
    private int chatTimer;
    private boolean editing;
    private boolean saving;
    private int saveTicks;
    private int animFrame;
    private int animTicks;
    public boolean showPurchase;
    private boolean panelVisible;
    private boolean panelOpening;
    private int panelWidth;
    private int panelHeight;
    private boolean leftHeld;
    private boolean rightHeld;
    private int detailIndex;
    private boolean noPlayable;
    private int waitTicks;
    private boolean showHint;
    private int hintCount;
    private String messageText = "";
    private boolean hasMessage = false;
    private boolean bombCountdown;
    private int bombStep;
    private Image halfImage;
    private int scoreOnes;
    private int scoreTens;
    private int scoreMaxOnes;
    private int scoreMaxTens;
    private boolean onesChanged;
    private boolean tensChanged;
    private int onesAnimTicks;
    private int tensAnimTicks;
    private boolean gameOver;
    private int cupOffsetX;
    private boolean showFirstPage = true;
    private boolean exiting;
    private int shopIndex;
    private boolean shopRefresh;
    public static int menuIndex;
    private int resultTicks;
    public static int recordCount;
    private TextLayout creditsText;
    private int introFrame;
    private int scrollTicks;
    private int scrollOffset;
    private final int[] shakeOffsets = {30, 65, 100, 65};
    private Image[] characterFrames;
    private int frameIndex;
    private int characterIndex;
    public int selectedOption;
    private int playCount;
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
    private int guideStep;
    private boolean guideActive;
    private boolean itemsEnabled;
    private boolean bombFlash;
    private int flashTick;
    private int arrowFrame;

    /**
     * Delays, fades and the mission overlay are updated after every screen, including ones without
     * a case.
     */
    public final void paint(Graphics graphics) {
        switch (this.currentScreen) {
            case 2:
                paintBackground(graphics);
                paintHeader(GameCanvas.graphics);
                if (!guideActive) {
                    drawIntroAnimation(graphics);
                }
                paintIntro(graphics);
                break;
            case 3:
                paintBackground(graphics);
                updateSlideIn();
                drawScoreRow(graphics);
                paintHeader(graphics);
                paintTitle(graphics);
                paintIntro(graphics);
                break;
            case 4:
                paintBackground(graphics);
                paintHeader(graphics);
                drawStatusBar(graphics);
                drawTableArea(graphics);
                paintIntro(graphics);
                break;
            case 5:
                // The key is handled before drawing, so this frame already shows its effect.
                handleKey(GameCanvas.prevKey);
                paintBackground(graphics);
                paintHeader(GameCanvas.graphics);
                drawStatusBar(graphics);
                drawPanel(graphics, 109, 38, false, 0);
                drawOptions(graphics);
                drawPlayerInfo(graphics);
                paintIntro(graphics);
                break;
            case 6:
                paintBackground(graphics);
                paintHeader(graphics);
                drawStatusBar(graphics);
                // Seats 1 and 2 are the opponents. Seat 0's hand is drawn separately.
                for (int seat = 1; seat < 3; seat++) {
                    drawOpponentHand(graphics, seat, board.seatCards[seat]);
                }
                drawCountdown(graphics);
                paintIntro(graphics);
                break;
            case 7:
                paintBackground(graphics);
                paintHeader(graphics);
                drawStatusBar(graphics);
                for (int seat = 1; seat < 3; seat++) {
                    drawOpponentHand(graphics, seat, board.seatCards[seat]);
                }
                drawDealFrames(graphics);
                eraseAllSeats(graphics);
                paintIntro(graphics);
                break;
            case 8:
                paintBackground(graphics);
                paintHeader(graphics);
                drawStatusBar(graphics);
                eraseAllSeats(graphics);
                for (int seat = 1; seat < 3; seat++) {
                    drawOpponentHand(graphics, seat, board.seatCards[seat]);
                }
                paintDealAnimation(graphics);
                paintIntro(graphics);
                break;
            case 9:
                {
                    paintBackground(graphics);
                    paintHeader(graphics);
                    // During guide steps 6 and 8 the table is left undrawn.
                    if (!guideActive || guideStep != 6 && guideStep != 8) {
                        drawTable(graphics, false);
                    }
                    drawPlayerInfo(graphics);
                    int key = GameCanvas.prevKey;
                    turnLogic: {
                        // Turn logic is frozen once the game is over, while a guide is showing,
                        // and during the bomb flash. Drawing below still runs.
                        if (!gameOver && !guideActive && !bombFlash) {
                            // Bomb sequence, one step per frame. Step 1 plays the bomb. Step 2
                            // compares the outcome with choice. Step 20 moves to screen 11 and
                            // resets the countdown.
                            if (bombCountdown && !gameOver) {
                                bombStep++;
                                switch (bombStep) {
                                    case 1:
                                        board.playBomb((byte) currentPlayer);
                                        break;
                                    case 2:
                                        // Doubling happens when winnerSide is 1 and choice is not
                                        // 0, or when winnerSide is -1 and choice is 0. The other
                                        // two pairings fall through to lastChoice 127 and the
                                        // effect screen. Any other winnerSide value does neither.
                                        if (board.winnerSide == 1) {
                                            if (choice != 0) {
                                                // A shift by one doubles the multiplier, for example
                                                // 3 becomes 6.
                                                board.multiplier <<= 1;
                                                onScoreDoubled();
                                                break;
                                            }
                                        } else {
                                            if (board.winnerSide != -1) {
                                                break;
                                            }
                                            if (choice == 0) {
                                                board.multiplier <<= 1;
                                                onScoreDoubled();
                                                break;
                                            }
                                        }
                                        lastChoice = 127;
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
                                    board.clearSelection(0);
                                    board.lastPlayTypes[0] = -1;
                                    // When leading with the whole hand playable, it is played automatically
                                    boolean autoPlayed;
                                    // Auto-play is tried only when neither opponent has played and
                                    // seat 0 has role 1. Every non-empty card is selected, and the
                                    // whole hand goes out only if it forms a valid play.
                                    if (!board.hasPlayed(1) && !board.hasPlayed(2) && board.players[0].role == 1) {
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
                                                        Draw.clearKey(1);
                                                        // Bombs can only follow another play. With no seat
                                                        // having played yet, a message is shown instead.
                                                        if (!board.hasPlayed(0) && !board.hasPlayed(1) && !board.hasPlayed(2)) {
                                                            PopupDialog.showMessage("\u70b8\u5f39\u53ea\u80fd\u5728\u8ddf\u724c\u65f6\u4f7f\u7528",
                                                                    -1);
                                                            break;
                                                        }
                                                        // With no bombs left, the purchase dialog is
                                                        // offered.
                                                        if (bonusValue <= 0) {
                                                            PopupDialog.showButtons(23, "|03\u9053\u5177-\u70b8\u5f39|02\u6570\u91cf\u4e3a|030|02\uff0c\u65e0\u6cd5\u4f7f\u7528\uff01\u662f\u5426\u7acb\u5373\u8d2d\u4e70|0399|02\u679a\u9053\u5177-\u70b8\u5f39\uff1f",
                                                                    "\u662f", "\u5426");
                                                            break;
                                                        }
                                                        // bombUsed is static, so this spends at most one
                                                        // bomb until something else resets the flag.
                                                        if (!bombUsed) {
                                                            lastChoice = 8;
                                                            bombUsed = true;
                                                            cupFrameA = 5;
                                                            // Decrement, but never below 0.
                                                            if (--bonusValue < 0) {
                                                                bonusValue = 0;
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
                                                        board.clearSelection(0);
                                                        resetSelection();
                                                        break;
                                                    }
                                                    // Leading seat with nothing selected: passing is
                                                    // refused.
                                                    if (!board.hasPlayed(1) && !board.hasPlayed(2)) {
                                                        PopupDialog.showMessage("\u4e0d\u80fd\u8fc7\u724c\uff01", -1);
                                                        board.clearSelection(0);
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
                                                        detailIndex = 0;
                                                        rightHeld = true;
                                                    }
                                                    break;
                                                case -3:
                                                case 102:
                                                    if (!leftHeld && !rightHeld) {
                                                        detailIndex = 0;
                                                        leftHeld = true;
                                                    }
                                                    break;
                                                case -2:
                                                case 98:
                                                    if (!leftHeld && !rightHeld) {
                                                        // Down on a selected card unselects just that card.
                                                        // On an unselected card it resets the whole
                                                        // selection instead.
                                                        if (board.hand[cursorIndex] < 0) {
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
                                                    if (!leftHeld && !rightHeld && board.hand[cursorIndex] >= 0) {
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
                                                            board.clearSelection(0);
                                                            board.lastPlayTypes[0] = -1;
                                                            break;
                                                        }
                                                        passTurn();
                                                    }
                                                    break;
                                                case 10000:
                                                    {
                                                        // Pointer hit test on the hand row
                                                        int touchY = 0;
                                                        int touchX = 0;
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
                                                        new StringBuffer().append("posX = ").append(posX).toString();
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
                                                            new StringBuffer().append("n = ").append(index).toString();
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
                                    busy = false;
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
                                    rewardList[currentPlayer] = 0;
                                    // Seat 0 already committed its play directly. Only opponents
                                    // run the second aiAct phase.
                                    if (currentPlayer != 0) {
                                        board.aiAct((byte) currentPlayer, 2, false);
                                    }
                                    if (board.hasPlayed(currentPlayer)) {
                                        if (currentPlayer != 0) {
                                            board.playCounts[currentPlayer]++;
                                        }
                                        rewardList[currentPlayer] = board.getPlayType(currentPlayer);
                                        boolean emoteShown = false;
                                        int played = board.countPlayed(currentPlayer, true);
                                        lastChoice = -1;
                                        cupFrameA = 0;
                                        // The low four bits of the play type select the kind of
                                        // play. Bits 8 to 11 hold a second field that scales the
                                        // effect for some kinds.
                                        switch (rewardList[currentPlayer] & 0xf) {
                                            case 6:
                                                if (currentPlayer == 0) {
                                                    lastChoice = 1;
                                                }
                                                // Effect size by cards played: 5 to 7 gives 4, 8 to
                                                // 10 gives 6, 11 or more gives 10. Fewer than 5
                                                // leaves it at 0.
                                                if (played >= 5 && played <= 7) {
                                                    cupFrameA = 4;
                                                } else if (played >= 8 && played <= 10) {
                                                    cupFrameA = 6;
                                                } else if (played >= 11) {
                                                    cupFrameA = 10;
                                                }
                                                straightPlayed = true;
                                                if (lastShortage) {
                                                    straightFollowUp = true;
                                                }
                                                break;
                                            case 7:
                                                {
                                                    if ((rewardList[currentPlayer] >> 8 & 0xf) >= 3 && currentPlayer == 0) {
                                                        lastChoice = 7;
                                                        // Grows by 5 per step from 3: a field of 3 gives 5,
                                                        // 4 gives 10. It is set only for seat 0.
                                                        cupFrameA = 5 * (1 + (rewardList[currentPlayer] >> 8 & 0xf) - 3);
                                                    }
                                                    doubleStraightPlayed = true;
                                                    if (lastShortage) {
                                                        doubleStraightFollowUp = true;
                                                    }
                                                    new StringBuffer().append("outShuangshun ============== ")
                                                            .append(doubleStraightPlayed).toString();
                                                    break;
                                                }
                                            case 8:
                                            case 9:
                                            case 10:
                                                if ((rewardList[currentPlayer] >> 8 & 0xf) >= 2) {
                                                    lastChoice = 6;
                                                    // Shift binds looser than + and -, so this is 4 * (1
                                                    // << (n - 1)) for field n. For example, n 2 gives 8
                                                    // and n 3 gives 16.
                                                    cupFrameA = 4 * (1 << 1 + (rewardList[currentPlayer] >> 8 & 0xf) - 2);
                                                    planePlayed = true;
                                                    if (currentPlayer != 0) {
                                                        // Seat 1 maps to characters[0] and seat 2 to
                                                        // characters[1]. Seat 0 has no entry in characters.
                                                        playEmote(characters[currentPlayer == 1 ? 0 : 1], 5);
                                                        emoteShown = true;
                                                    }
                                                }
                                                break;
                                            case 13:
                                                lastChoice = 8;
                                                cupFrameA = 5;
                                                if (lastShortage) {
                                                    bombFollowUp = true;
                                                }
                                                if (currentPlayer != 0) {
                                                    playEmote(characters[currentPlayer == 1 ? 0 : 1], 7);
                                                    emoteShown = true;
                                                }
                                                break;
                                            case 14:
                                                lastChoice = 9;
                                                cupFrameA = 8;
                                                rocketPlayed = true;
                                                if (lastShortage) {
                                                    rocketFollowUp = true;
                                                }
                                                if (currentPlayer != 0) {
                                                    playEmote(characters[currentPlayer == 1 ? 0 : 1], 6);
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
                                                playEmote(characters[currentPlayer == 1 ? 0 : 1], 4);
                                            }
                                        }
                                        // recordPlay runs exactly once per resolved turn on every
                                        // path. With an effect pending, the turn passes to screen
                                        // 15 instead of calling nextPlayer here.
                                        if (lastChoice != -1) {
                                            recordPlay();
                                        }
                                        if (lastChoice != -1) {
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
                    eraseAllSeats(graphics);
                    for (int seat = 1; seat < 3; seat++) {
                        eraseRegion(seat, graphics);
                    }
                    if (showHint) {
                        // The clip keeps the rising hint inside the band above the hand row.
                        graphics.setClip(0, 240 - (Draw.cardSize(0)[1] << 1) + 10 + 1, 320, 60);
                        // The hint rises one pixel per frame and is dropped after 26 frames.
                        Draw.drawOutlined(graphics, messageText, 160, 240 - Draw.cardSize(0)[1] - 2 - hintCount, 33, 16775319,
                                10813531, true);
                        hintCount++;
                        if (hintCount >= 26) {
                            showHint = false;
                            messageText = "";
                        }
                        graphics.setClip(0, 0, 320, 240);
                    }
                    drawStatusBar(graphics);
                    eraseRegion(0, graphics);
                    // The prompt image shows only while seat 0 is waiting to act. Image 130, for
                    // no beatable play, takes precedence over the other two.
                    if (this.currentPlayer == 0 && idleTimer == 0) {
                        boolean drawn = false;
                        if (itemsEnabled && noPlayable) {
                            drawn = true;
                            graphics.drawImage(ResourceBank.ui.get(130), 160, 240 - (Draw.cardSize(0)[1] << 1), 3);
                        }
                        if (hasUnsetScore()) {
                            if (!drawn) {
                                graphics.drawImage(ResourceBank.ui.get(102), 160, 240 - (Draw.cardSize(0)[1] << 1), 3);
                            }
                        } else if ((board.hasPlayed(1) || board.hasPlayed(2)) && !drawn) {
                            graphics.drawImage(ResourceBank.ui.get(98), 160, 240 - (Draw.cardSize(0)[1] << 1), 3);
                        }
                    }
                    drawChoice(graphics, choice);
                    if (!PopupDialog.isActive() && !guideActive && this.currentPlayer == 0 && !panelVisible) {
                        ResourceBank.ui.get(74);
                        graphics.drawImage(ResourceBank.ui.current, 0, 240, 36);
                    }
                    // The timer ring shows on seat 0's turns without a popup, and during the bomb
                    // flash, only with items enabled.
                    if ((!PopupDialog.isActive() && this.currentPlayer == 0 || bombFlash) && itemsEnabled) {
                        if (bombFlash) {
                            // The flash lasts 45 frames, two frames on and two off, then mission
                            // 11 starts.
                            flashTick++;
                            if (flashTick >= 45) {
                                flashTick = 0;
                                bombFlash = false;
                                startMission2(11);
                            }
                        }
                        if (bombFlash) {
                            Draw.dimRect(0, 0, 320, 240, 0, 50);
                            paintSpinner(graphics, 308, 194, 17, 3);
                        }
                        drawTimerRing(graphics, 320, 240, 40, true, bombFlash && flashTick % 4 < 2, true);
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
                        Draw.fillPanel(graphics, 160 - panelWidth / 2, 162 - panelHeight / 2, panelWidth, panelHeight);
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
                            Draw.drawCloseIcon(graphics, 305, 200, 0);
                            // Key 109 closes the panel only while it is fully open.
                            if (GameCanvas.prevKey == 109) {
                                panelOpening = false;
                            }
                        }
                    }
                    // Score counts down in units of 20000, rounded up. For example, 190000 is 9
                    // units with remainder 10000, so 10 units: ones 0, tens 1. The values before
                    // and after this frame's decrement are compared to start the digit animations.
                    int remainderBefore = bestScore % 20000;
                    int unitsBefore = bestScore / 20000 + (remainderBefore != 0 ? 1 : 0);
                    scoreMaxOnes = unitsBefore % 10;
                    scoreMaxTens = unitsBefore / 10;
                    elapsedTicks++;
                    if (!guideActive) {
                        // Drains 70 per frame while no guide is active, so one 20000 unit lasts
                        // about 286 frames. The clamp below keeps the total from going negative.
                        bestScore -= 70;
                    }
                    if (bestScore <= 0) {
                        bestScore = 0;
                    }
                    int remainder = bestScore % 20000;
                    int units = bestScore / 20000 + (remainder != 0 ? 1 : 0);
                    scoreOnes = units % 10;
                    scoreTens = units / 10;
                    if (scoreOnes != scoreMaxOnes) {
                        onesChanged = true;
                        onesAnimTicks = 0;
                        // units only falls to exactly 10 on the frame bestScore drops to 200000 or
                        // below from above it. Mission 8 therefore starts once per crossing, not
                        // on every frame spent at 10 units.
                        if (units == 10 && itemsEnabled) {
                            startMission2(8);
                        }
                    }
                    if (scoreTens != scoreMaxTens) {
                        tensChanged = true;
                        tensAnimTicks = 0;
                    }
                    if (this.currentPlayer == 0) {
                        chatTimer++;
                        // During seat 0's turn, a random opponent speaks once every 100 frames, on
                        // frames 99, 199 and so on.
                        if (chatTimer % 100 == 99) {
                            int speaker = GameCanvas.randomRange(0, 1);
                            characters[speaker].setEmotion((byte) 3);
                            showDialog(characters[speaker].getIndex(), 3, speaker == 1);
                        }
                    }
                    paintIntro(graphics);
                    break;
                }
            case 10:
                paintBackground(graphics);
                paintHeader(graphics);
                drawMainMenu(graphics);
                paintIntro(graphics);
                paintMenuPopup(graphics);
                break;
            case 11:
                paintBackground(graphics);
                paintHeader(graphics);
                drawTable(graphics, false);
                eraseAllSeats(graphics);
                drawStatusBar(graphics);
                drawChoice(graphics, choice);
                paintUnlockHints(graphics);
                paintIntro(graphics);
                paintIntro(graphics);
                break;
            case 12:
                paintBackground(graphics);
                paintHeader(graphics);
                paintIntro(graphics);
                paintResult(graphics);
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
                drawStatusBar(graphics);
                drawPanel(graphics, 109, 38, false, 0);
                drawOptions(graphics);
                paintIntro(graphics);
                break;
            case 14:
                paintBackground(graphics);
                drawChoice(graphics, choice);
                paintHeader(graphics);
                drawMainMenu(graphics);
                paintIntro(graphics);
                break;
            case 15:
                paintBackground(graphics);
                paintHeader(graphics);
                eraseAllSeats(graphics);
                drawTable(graphics, false);
                drawMainMenu(graphics);
                drawChoice(graphics, choice);
                drawEffect(graphics);
                drawMultiplier(graphics, cupFrameA, 160, 120);
                paintIntro(graphics);
                break;
            case 32:
                paintBackground(graphics);
                paintHeader(graphics);
                paintIntro(graphics);
                updateIdleTimer();
                break;
            case 33:
                paintTitleMenu(graphics);
                break;
            case 34:
                paintSettings(graphics);
                break;
            case 35:
                {
                    paintBackground(graphics);
                    paintIntro(graphics);
                    // While exiting, both pages are drawn 320 px apart and slide 45 px per frame.
                    // A full slide clamps after 8 frames (7 * 45 = 315). showFirstPage selects the
                    // direction.
                    if (exiting) {
                        drawFirstPage(graphics, cupOffsetX);
                        drawSecondPage(graphics, 320 + cupOffsetX);
                    } else if (showFirstPage) {
                        drawFirstPage(graphics, cupOffsetX);
                    } else {
                        drawSecondPage(graphics, 320 + cupOffsetX);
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
                paintIntro(graphics);
                paintHelp(graphics);
                break;
            case 38:
                paintBackground(graphics);
                paintIntro(graphics);
                paintAbout(graphics);
                break;
            case 39:
                paintBackground(graphics);
                paintIntro(graphics);
                paintModeSelect(graphics);
                break;
            case 40:
                paintBackground(graphics);
                paintIntro(graphics);
                paintRules(graphics);
                break;
            case 41:
                paintBackground(graphics);
                paintIntro(graphics);
                paintShop(graphics);
                break;
            case 42:
                paintBackground(graphics);
                paintHeader(graphics);
                eraseAllSeats(graphics);
                drawTable(graphics, false);
                drawMainMenu(graphics);
                drawChoice(graphics, choice);
                paintIntro(graphics);
                paintPauseMenu(graphics);
                break;
            case 43:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    // Title, logo and scrolling text appear only from frame 6 onward.
                    if (introFrame >= 6) {
                        graphics.drawImage(ResourceBank.titles.get(1 + difficulty), 160, 28, 3);
                        Draw.drawCentered(graphics, ResourceBank.intro.get(7), 160, 125);
                        graphics.setClip(0, 80, 320, 90);
                        if (GameCanvas.randomRange(0, 10) > 5) {
                            drawSparkle(graphics);
                        } else {
                            updateSparkle();
                        }
                        creditsText.draw(55, 170 - scrollOffset, 20, true, 4, true, false, 0, null);
                        // Text scrolls 1 px every 2 frames. Holding select adds 2 px per frame.
                        scrollTicks++;
                        if (scrollTicks % 2 == 0) {
                            scrollOffset++;
                        }
                        // Once the last line has passed, the sequence ends. The free version in
                        // difficulty 1 goes to the purchase screen, everything else to screen 39.
                        if (scrollOffset >= 110 + creditsText.lineCount() * TextLayout.lineHeight(true, 4)) {
                            scrollOffset = 0;
                            if (difficulty == 1 && !Draw.fullVersion) {
                                showPurchase = true;
                                Draw.payItem = 0;
                                switchScreen(48);
                            } else {
                                switchScreen(39);
                            }
                        }
                        graphics.setClip(0, 0, 320, 240);
                        // The alpha steps through 30, 65, 100, 65, changing every 2 frames.
                        ResourceBank.intro.getAlpha(8, (byte) -1, shakeOffsets[introFrame / 2 % 4]);
                        graphics.drawImage(ResourceBank.intro.current, 160, 210, 17);
                        graphics.drawImage(characterFrames[Draw.blinkFrames[frameIndex / 3]], 55, 80, 20);
                        // frameIndex cycles 0 to 11, so frameIndex / 3 picks blink entries 0 to 3.
                        frameIndex = (frameIndex + 1) % 12;
                        if (!Transition.isActive()) {
                            switch (GameCanvas.currentKey) {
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
                    TextLayout.drawString("\u8df3\u8fc7", 319, 239, 40, true);
                    if (introFrame >= 1) {
                        ResourceBank.intro.get(6);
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
                        graphics.drawImage(ResourceBank.intro.current, x, y, 36);
                    }
                    introFrame++;
                    if (!Transition.isActive()) {
                        switch (GameCanvas.prevKey) {
                            // The skip key takes the same exits as the end of the scroll.
                            case -7:
                                Draw.clearKey(1);
                                if (difficulty == 1 && !Draw.fullVersion) {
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
                paintCharacterList(graphics);
                break;
            case 45:
                cardRenderer.update();
                cardRenderer.paint(graphics);
                break;
            case 46:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                Draw.drawOutlined(graphics, "\u83b7\u53d6\u5931\u8d25", 160, 120, 17, 16775319, 10813531, true);
                Draw.setSoftKeys(true, true, "\u91cd\u8bd5", "\u8fd4\u56de", Draw.leftKeyAnchor(), Draw.rightKeyAnchor());
                switch (GameCanvas.prevKey) {
                    case -7:
                        switchScreen(44);
                        break;
                    case -6:
                    case -5:
                    case 103:
                        retryLoad();
                        break;
                    default:
                        break;
                }
                break;
            case 47:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                Draw.prepareGraphics(GameCanvas.graphics);
                drawCustomPreview(graphics, 160, 150);
                if (saving) {
                    // The saving message shows for saveTicks 0 to 10. Encoding runs once, on the
                    // frame where saveTicks is 1.
                    if (saveTicks <= 10) {
                        Draw.drawOutlined(graphics, "\u4fdd\u5b58\u4e2d\uff0c\u8bf7\u7a0d\u5019...", 160, 200, 17, 16775319,
                                10813531, true);
                        if (saveTicks == 1) {
                            encodeSprite(LevelConfig.customSlots[characterIndex]);
                        }
                        saveTicks++;
                    }
                    // The done message shows for 9 frames. At 20 a record value is written for
                    // character 0 or 1, and the screen returns to the list.
                    if (saveTicks >= 11) {
                        Draw.drawOutlined(graphics, "\u4fdd\u5b58\u5b8c\u6210\u3002", 160, 200, 17, 16775319, 10813531, true);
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
                if (animFrame <= 4) {
                    for (int slot = 0; slot < 4; slot++) {
                        graphics.drawImage(ResourceBank.ui.getAlpha(animFrame % 2 == 0 ? slot % 2 == 0 ? 114 : 115 : slot % 2 == 1 ? 114 : 115,
                                (byte) -1, animFrame != 0 && animFrame != 4 ? 100 : 50), 76 + slot * 42, 160, 6);
                    }
                }
                if (animFrame > 0) {
                    Image image = ResourceBank.custom.getAlpha(11, (byte) -1, animFrame == 1 ? 50 : 100);
                    Draw.drawRegion(graphics, image, 160, 160, 0, 0, image.getWidth(), image.getHeight() / 2, 3);
                }
                if (animFrame == 3 || animFrame == 4) {
                    halfImage = ResourceBank.custom.getAlpha(11, (byte) -1, 50);
                    Draw.drawRegion(graphics, halfImage, 160, 160, 0, halfImage.getHeight() / 2, halfImage.getWidth(),
                            halfImage.getHeight() / 2, 3);
                }
                // animFrame advances every second frame.
                animTicks++;
                if (animTicks % 2 == 0) {
                    animFrame++;
                }
                drawTip(graphics, 160, 200, 6, 0);
                Draw.setSoftKeys(true, true, "\u4fdd\u5b58", "\u8fd4\u56de", Draw.leftKeyAnchor(), Draw.rightKeyAnchor());
                if (!PopupDialog.isActive()) {
                    switch (GameCanvas.prevKey) {
                        case -7:
                            // Leaving stores the current custom image in the slot. A null image
                            // also clears the character's custom flag.
                            Card.customImages[LevelConfig.customSlots[characterIndex]] = customImage;
                            if (Card.customImages[LevelConfig.customSlots[characterIndex]] == null) {
                                Card.customFlags[selectedCharacter.getIndex()] = false;
                            }
                            selectedCharacter.setMode(1);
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
                                ResourceBank.payScreen.get(0);
                                graphics.drawImage(ResourceBank.payScreen.current, 160, 0, 24);
                                GameCanvas.addTouchArea(ResourceBank.payScreen.current, 160, 0, 20);
                                ResourceBank.payScreen.get(1);
                                graphics.drawImage(ResourceBank.payScreen.current, 160, 240, 33);
                                drawSoftKeys(graphics, 320, 240);
                                // The bouncing arrow shows only while payment is in its first
                                // state.
                                if (Draw.payState == 0) {
                                    graphics.drawImage(ResourceBank.payScreen.get(5), 102, 7 + Draw.bounceOffsets[arrowFrame], 20);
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
                                if (PopupDialog.isConfirmed()) {
                                    payment.requestPay((byte) 1, Draw.payItem);
                                    PopupDialog.dismiss();
                                    break;
                                }
                                if (PopupDialog.isCancelled()) {
                                    PopupDialog.dismiss();
                                    switchScreen(33);
                                }
                                break;
                            case 3:
                                if (PopupDialog.isConfirmed()) {
                                    PopupDialog.dismiss();
                                    switchScreen(48);
                                    break;
                                }
                                if (PopupDialog.isCancelled()) {
                                    PopupDialog.dismiss();
                                    if (Draw.payItem == 0) {
                                        Draw.openPayment(2);
                                    }
                                }
                                break;
                            case 4:
                                if (PopupDialog.isConfirmed()) {
                                    switchScreen(39);
                                    PopupDialog.dismiss();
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
                        PopupDialog.dismiss();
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
                        if (PopupDialog.isConfirmed()) {
                            PopupDialog.dismiss();
                            switchScreen(48);
                            break;
                        }
                        if (PopupDialog.isCancelled()) {
                            // Cancelling returns to wherever payItem came from. Item 0 reopens
                            // payment instead.
                            if (Draw.payItem == 0) {
                                Draw.openPayment(2);
                            } else if (Draw.payItem == 1) {
                                switchScreen(35);
                            } else if (Draw.payItem == 2) {
                                switchScreen(9);
                            } else if (Draw.payItem == 3) {
                                switchScreen(41);
                            }
                            PopupDialog.dismiss();
                        }
                    }
                    break;
                }
            case 52:
                paintBackground(graphics);
                drawMultiplier(graphics, cupFrameA, 160, 120);
                paintIntro(graphics);
                // Round start runs on the first frame and round finish 16 frames later.
                if (resultTicks == 0) {
                    startRound();
                    if (extraTime > 0) {
                        // Each unit of extraTime adds 20 * 1000 = 20000, which is one displayed
                        // countdown unit. For example, extraTime 3 adds 60000, which is 3 units.
                        bestScore += extraTime * 20 * 1000;
                    }
                } else if (resultTicks == 16) {
                    finishRound();
                }
                resultTicks++;
                break;
            case 55:
                {
                    paintBackground(graphics);
                    paintIntro(graphics);
                    if (Draw.drawPopupFrame(graphics, 160, 120, 240, 3, 10)) {
                        // While the shop dialog is open, only the stored key is handled.
                        if (Draw.dialogOpen) {
                            switch (pendingKey) {
                                case -7:
                                    switchScreen(returnScreen);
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
                            Draw.drawOutlined(graphics, option == 0 ? "\u5168\u5956\u676f\u5f00\u542f" : "99\u679a\u70b8\u5f39", 100,
                                    83 + option * 50, 17, unlocked ? 12435899 : 4390656, 1441870, true);
                            Draw.drawOutlined(graphics, unlocked ? "\u5df2\u5f00\u542f" : "2\u5143", 220, 83 + option * 50, 17,
                                    unlocked ? 12435899 : 4390656, 1441870, true);
                            if (option == shopIndex) {
                                Draw.drawHighlight(graphics, 50, 77 + option * 50, 220, 24);
                            }
                        }
                        drawShopIcon(graphics, 160, 183);
                        Draw.drawOutlined(graphics,
                                shopIndex == 0 ? "\u7acb\u5373\u89e3\u9501\u5168\u90e8\u5956\u676f"
                                : "\u7acb\u5373\u83b7\u5f9799\u679a\u70b8\u5f39", 160, 207, 33, 16773376, 1441870, true);
                        Draw.setSoftKeys(true, true, "\u786e\u5b9a", "\u8fd4\u56de", Draw.leftKeyAnchor(), Draw.rightKeyAnchor());
                        if (shopRefresh) {
                            Draw.dialogOpen = true;
                            shopRefresh = false;
                        }
                        if (!PopupDialog.isActive()) {
                            switch (GameCanvas.prevKey) {
                                case -7:
                                    closeShop();
                                    pendingKey = -7;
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
                                            && shopIndex != GameCanvas.prevKey - 1000) {
                                        shopIndex = GameCanvas.prevKey - 1000;
                                        break;
                                    }
                                    // A bundle already fully owned is refused. A bomb purchase
                                    // while some are held asks for confirmation first.
                                    if (shopIndex == 0 && Achievements.allUnlocked()) {
                                        PopupDialog.showMessage("\u5956\u676f\u5df2\u5168\u90e8\u5f00\u542f\uff0c\u65e0\u6cd5\u91cd\u590d\u8d2d\u4e70",
                                                -1);
                                        break;
                                    }
                                    if (shopIndex == 1 && bonusValue > 0) {
                                        PopupDialog.showButtons(24, "\u9053\u5177-\u70b8\u5f39\u6301\u6709\u6570\u91cf\u4e0a\u9650\u4e3a99\uff0c\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70\uff1f",
                                                "\u662f", "\u5426");
                                        break;
                                    }
                                    // Option 0 maps to pay item 1 and option 1 to pay item 2.
                                    Draw.payItem = shopIndex == 0 ? (byte) 1 : (byte) 2;
                                    payment.requestPay((byte) 0, Draw.payItem);
                                    break;
                                case -2:
                                case 98:
                                    // Moving the selection wraps around within optionCount.
                                    shopIndex++;
                                    if (shopIndex > optionCount - 1) {
                                        shopIndex = 0;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    shopIndex--;
                                    if (shopIndex < 0) {
                                        shopIndex = optionCount - 1;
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
                drawMultiplier(graphics, cupFrameA, 160, 120);
                paintIntro(graphics);
                if (resultTicks == 0) {
                    startRound();
                } else if (resultTicks == 16) {
                    finishRound();
                }
                resultTicks++;
                break;
            default:
                break;
        }
        updateDelay();
        updateFade();
        paintMission(graphics);
    }
}
