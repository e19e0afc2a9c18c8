package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Achievements screen.
 */
public final class AchievementScreen implements Screen2 {
    public int selectedIndex;
    private int lastKey = -1;
    public int focusIndex2 = -1;
    private int tickCounter = 0;
    private int currentPlayer = 0;
    private int idleTimer = 0;
    private int hintTimer2 = 0;
    private Board board;
    private int choice = -1;
    private int frameLimit = 10;
    private int[] seatCounters;
    private static boolean canAfford;
    private static int lastCommand;
    public static boolean firstRun;
    public static int difficulty;
    private static int animStep;
    public static int bestScore;
    public static int achievementIndex;
    public static int bestScore2;
    public static int bestScore3;
    public static int activeLevel;
    public static boolean blocked;
    private Card[] aiPlayers;
    ImageCallback cardRenderer;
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
    private boolean buyPending;
    public static int debugLevel;
    public static int defaultCup;
    public int mode;
    private int hintTimer;
    private int comboCount2;
    private int modeTarget;
    private int bidIndex;
    private int bidAmount;
    private boolean autoPlayNext;
    private boolean bombDoubled;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    private boolean flagG;
    private boolean flagH;
    private boolean flagI;
    private boolean flagJ;

    /**
     * Layer order matters: each later call draws over the earlier ones, so the status row for the
     * current choice ends up on top.
     */
    public final void paint(Graphics graphics) {
        paintBackground(graphics);
        paintHeader(graphics);
        paintResult(graphics);
        paintBoard(graphics, false);
        paintWorlds(graphics);
        drawStatusRow(graphics, choice);
    }

    /** Restarts the round counters and switches to screen 9. */
    public final void tick() {
        resolveUnsetScores();
        // hintTimer counts these restarts; achievement goals 11, 19, 27 and 35 only pass while it
        // stays at or below 7, 6, 5 and 4.
        hintTimer++;
        seatCounters[0] = 0;
        board.slots[0] = -1;
        board.slots[0] = 0;
        idleTimer = 1;
        setScreen(9, true, false);
    }

    private void paintWorlds(Graphics graphics) {
        for (int i = 1; i < 3; i++) {
            paintSlot(i, graphics);
        }
        // Slots 1 and 2 go under the overlay and slot 0 goes over it, so only slot 0 stays
        // uncovered.
        paintOverlay(graphics);
        paintSlot(0, graphics);
    }

    /** Animated round result; on a key press checks the goal of the current achievement. */
    private void paintUnlockHints(Graphics graphics) {
        // columnOffset rises by one per call, so each dialog opens exactly once: the first at
        // offset 0, the second at offset 55.
        if (columnOffset == 0) {
            showDialog(aiPlayers[0].getCardId(), board.counts[1] > 0 ? 5 : 4, false);
        } else if (columnOffset == 55) {
            showDialog(aiPlayers[1].getCardId(), board.counts[2] > 0 ? 5 : 4, true);
        }
        // The seats appear in turn: seat 1 from offset 10, seat 2 from offset 15.
        if (columnOffset >= 10) {
            drawSeat(graphics, 240, 130, 1, 8, 12);
        }
        if (columnOffset >= 15) {
            drawSeat(graphics, 80, 130, 2, 8, 12);
        }
        if (columnOffset >= 25) {
            // The prompt sprite blinks, shown for 4 calls and hidden for 4 (offset % 8 of 0..3).
            if (columnOffset % 8 < 4) {
                graphics.drawImage(Assets.sprites.select(103), 160, 230, 33);
            }
            // From offset 25 on, any prevKey other than 268435455 ends this screen. The goal is
            // checked only when firstRun is false, and screen 38 is reached only if the goal holds
            // and blocked is false; every other path goes to screen 12.
            if (GameCanvas.prevKey != 268435455) {
                if (!firstRun) {
                    boolean ok = false;
                    switch (activeLevel) {
                        case 0: ok = choice == 0 && canAfford; break;
                        case 1: ok = canAfford && Achievements.earned[1]; break;
                        case 2: ok = choice != 0 && canAfford; break;
                        case 3: ok = modeTarget >= 20; break;
                        case 4: ok = canAfford && bombDoubled; break;
                        case 5: ok = canAfford && flagC; break;
                        case 6: ok = canAfford && flagD; break;
                        case 7: ok = canAfford && flagE; break;
                        case 8: ok = canAfford && Achievements.earned[5]; break;
                        case 9: ok = canAfford && comboCount2 >= 4; break;
                        case 10: ok = modeTarget >= 150; break;
                        case 11: ok = hintTimer <= 7; break;
                        case 12: ok = flagI; break;
                        case 13: ok = flagJ; break;
                        case 14: ok = bestScore3 >= 3; break;
                        // The bidIndex limit tightens by about 571 per tier: 2857, 2285, 1714,
                        // 1142 in cases 15, 23, 30 and 38.
                        case 15: ok = canAfford && bidIndex <= 2857; break;
                        case 16: ok = canAfford && Achievements.earned[4]; break;
                        case 17: ok = canAfford && comboCount2 >= 6; break;
                        case 18: ok = modeTarget >= 400; break;
                        case 19: ok = hintTimer <= 6; break;
                        case 20: ok = flagG; break;
                        case 21: ok = flagH; break;
                        case 22: ok = bestScore3 >= 4; break;
                        case 23: ok = canAfford && bidIndex <= 2285; break;
                        case 24: ok = canAfford && Achievements.earned[3]; break;
                        case 25: ok = canAfford && comboCount2 >= 8; break;
                        case 26: ok = modeTarget >= 2000; break;
                        case 27: ok = hintTimer <= 5; break;
                        case 28: ok = autoPlayNext; break;
                        case 29: ok = bestScore3 >= 5; break;
                        case 30: ok = canAfford && bidIndex <= 1714; break;
                        case 31: ok = canAfford && bidAmount >= 2; break;
                        case 32: ok = canAfford && Achievements.earned[2]; break;
                        case 33: ok = canAfford && comboCount2 >= 10; break;
                        case 34: ok = modeTarget >= 5000; break;
                        case 35: ok = hintTimer <= 4; break;
                        case 36: ok = bestScore3 >= 10; break;
                        case 37: ok = mode >= 5; break;
                        case 38: ok = canAfford && bidIndex <= 1142; break;
                        case 39: ok = canAfford && bidAmount >= 3; break;
                        default: break;
                    }
                    if (ok && !blocked) {
                        setScreen(38, true, false);
                    } else {
                        setScreen(12, true, false);
                    }
                } else {
                    setScreen(12, true, false);
                }
            }
        }
        columnOffset++;
    }

    /** Reloads the saved state, keeping the current level, and starts that level. */
    public final void resetWorldMenuTick() {
        // loadState may overwrite difficulty, so the level is saved first and written back after
        // the load.
        int savedDifficulty = difficulty;
        loadState();
        difficulty = savedDifficulty;
        startMission(difficulty);
        saveMission(difficulty);
        // Level 5 opens screen 34; every other level opens screen 43.
        setScreen(difficulty == 5 ? 34 : 43, true, false);
    }

    // ---- world-select loading transitions -----------------------------------

    /** Enters the chosen level, either resuming it or starting it fresh. */
    public final void showWorldMenu(boolean keepMission) {
        if (keepMission) {
            loadMission(difficulty);
            setScreen(39, true, false);
        } else {
            difficulty = itemIndex;
            startMission(difficulty);
            saveMission(difficulty);
            setScreen(difficulty == 5 ? 34 : 43, true, false);
        }
    }

    /** Reloads the state and enters the first level, resuming it or starting it fresh. */
    public final void resetWorldMenu(boolean firstOpen) {
        loadState();
        difficulty = 0;
        Draw.setTheme(6);
        if (firstOpen) {
            loadMission(difficulty);
            setScreen(39, true, false);
        } else {
            startMission(difficulty);
            saveMission(difficulty);
            setScreen(difficulty == 5 ? 34 : 43, true, false);
        }
    }

    // ---- world-select arrows -------------------------------------------------

    /** Draws one frame of the unlock animation beside a card. */
    private static void drawArrow(int x, int originX, boolean rightSide, int index) {
        // Only frames 1168..1174 exist. With index = pageIndex / 2 and pageIndex running 0..19,
        // indices 7..9 draw nothing, so the arrows vanish for the last six steps.
        if (index < 0 || index > 6) return;
        Card.sprite.select(1168 + index);
        Card.sprite.draw(rightSide ? x - Card.sprite.getWidth() : x - (Card.sprite.getCount() - Card.sprite.getWidth()),
                (130 - Card.sprite.getHeight()), rightSide ? 0 : 2);
    }

    // ---- world-select panorama / transition ---------------------------------

    /** world-select with slide animation and rotating card text. */
    private void paintWorldSelect(Graphics graphics) {
        int t = 100; // fade index
        int offsetX = 70;
        // One move is frames 0..7. At frame 4 the fade is 0, and itemIndex changes there, so the
        // swap happens while the panorama is invisible. The call that sees frame 8 clears
        // animating2 before anything is drawn, so that frame is already drawn at rest.
        if (animating2) {
            if (forceNewRound) {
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
                if (lastCommand == 102) {
                    itemIndex--;
                    if (itemIndex < 0) itemIndex = 5;
                } else {
                    itemIndex++;
                    if (itemIndex > 5) itemIndex = 0;
                }
            } else if (animFrame > 7) {
                animating2 = false;
            }
            animFrame++;
        }

        // ---- drawWorldPanorama
        Draw.setCanvas(GameCanvas.graphics);
        graphics.drawImage(Assets.badges.loadScaled(1 + itemIndex, (byte) -1, t), 160, 28, 3);
        if (animating2) {
            for (int i = 0; i < 4; i++) {
                // Sprites 114 and 115 trade places every two frames, and the scale switches
                // between 100 and 50 every frame.
                graphics.drawImage(Assets.sprites.loadScaled(
                    (animFrame / 2 % 2 == 0 ? (i % 2 == 0 ? 114 : 115) : (i % 2 == 1 ? 114 : 115)), (byte) -1,
                    (animFrame % 2 == 0 ? 100 : 50)), 76 + i * 42, 28, 6);
            }
        }
        // unlock
        boolean unlocked = LevelConfig.unlocked[itemIndex];
        // Level 5 shows the two picked roles (leftRole, pageCount) instead of that level's bounds.
        int rightValue = (itemIndex == 5) ? leftRole : (int) LevelConfig.getBounds(itemIndex)[1];
        int leftValue = (itemIndex == 5) ? pageCount : (int) LevelConfig.getBounds(itemIndex)[0];
        if (itemIndex == 5) {
            graphics.drawImage(Assets.icons.select(10), offsetX - panOffset, 130, 33);
            graphics.drawImage(Assets.icons.select(11), 320 - offsetX - panOffset, 130, 33);
        } else {
            Card.drawCard(graphics, offsetX - panOffset, 130, 33, rightValue, !unlocked, true);
            Card.drawCard(graphics, 320 - offsetX - panOffset, 130, 33, leftValue, !unlocked, false);
        }
        paintCoinIcon(graphics, offsetX - panOffset, 130);
        paintCoinIcon(graphics, 320 - offsetX - panOffset, 130);
        if (!animating2) {
            if (itemIndex == 5) {
                graphics.drawImage(Assets.sprites.select(131), offsetX - panOffset, 133, 17);
                graphics.drawImage(Assets.sprites.select(131), 320 - offsetX - panOffset, 133, 17);
            } else {
                paintRoleCard(graphics, offsetX - panOffset, 130, 17, rightValue, !unlocked);
                paintRoleCard(graphics, 320 - offsetX - panOffset, 130, 17, leftValue, !unlocked);
            }
        }
        Assets.badges.select(0);
        Assets.badges.image.getWidth();
        int selBadgeH2 = Assets.badges.image.getHeight();
        // TOP|RIGHT for the image and TOP|LEFT for its mirror, so the two halves meet at x = 160.
        graphics.drawImage(Assets.badges.image, 160, 150, 24);
        GameCanvas.drawMirrored(Assets.badges.image, 160, 150, 20);
        // ---- unlock
        if (hoverIndex != -1) {
            // Every 25 frames (lastRound % 25 == 24) the list steps back one level. This repeats
            // while itemIndex is above 1; when it is not, forceNewRound is cleared and the arrow
            // animation takes over. Example: from level 3 it moves to 2, then to 1, then stops.
            if (forceNewRound) {
                lastRound++;
                if (lastRound % 25 == 24) {
                    if (itemIndex > 1) {
                        animating2 = true;
                        animFrame = 0;
                        lastCommand = 102;
                    } else {
                        forceNewRound = false;
                    }
                }
            } else {
                // arrows
                drawArrow(offsetX, 130, false, (pageIndex / 2));
                drawArrow(320 - offsetX, 130, true, (pageIndex / 2));
                pageIndex++;
                // The level unlocks halfway through, at step 12. At step 20 the message appears
                // and the animation state resets.
                if (pageIndex == 12) {
                    LevelConfig.unlocked[hoverIndex] = true;
                }
                if (pageIndex >= 20) {
                    PopupDialog.showMessage("第|03" + ImageCallback.levelName(hoverIndex + 1) + "|02关已开启", -1);
                    hoverIndex = -1;
                    pageIndex = 0;
                }
            }
        }
        if (!animating2) {
            int textColor = unlocked ? 0xDDFF84 : 0xADADAD;
            String prefix = "";
            // world info
            Draw.drawText(graphics, "初始资金：" + prefix + LevelConfig.formatRevenue(itemIndex) + "万元", 98, 155, 20, textColor, 0x3E0072, true);
            String periodLabel = "拍摄周期：";
            Draw.drawText(graphics, periodLabel, 98, 175, 20, textColor, 0x3E0072, true);
            // icon
            Assets.sprites.select(54);
            graphics.drawImage(Assets.sprites.image, (98 + MenuBox.measureWidth(periodLabel, true)), 171, 20);
            Draw.drawText(graphics, "x", (98 + MenuBox.measureWidth(periodLabel, true)) + Assets.sprites.image.getWidth() + 2, 175, 20, textColor, 0x3E0072, true);
            // An ammo value of -1 means no limit. It is shown as ∞ and drawn 2 px lower.
            Draw.drawText(graphics, (LevelConfig.ammo(itemIndex) == -1) ? "∞" : ("" + LevelConfig.ammo(itemIndex)), (98 + MenuBox.measureWidth(periodLabel, true)) + MenuBox.measureWidth("x", true) + Assets.sprites.image.getWidth() + 2, 175 + ((LevelConfig.ammo(itemIndex) == -1) ? 2 : 0), 20, textColor, 0x3E0072, true);
            Draw.drawText(graphics, "票房收入：" + prefix + (LevelConfig.revenue[itemIndex] == 0 ? "无记录" : ("" + LevelConfig.revenue[itemIndex] + "万")), 98, 195, 20, textColor, 0x3E0072, true);
            Draw.drawTabs(graphics, 150 + selBadgeH2 - 3, 6, itemIndex);
            Draw.drawPointer(graphics, 32 - itemCount / 2, 150 + selBadgeH2 / 2, 0, 4);
            Draw.drawPointer(graphics, 288 + itemCount / 2, 150 + selBadgeH2 / 2, 1, 6);
            // itemCount cycles 0..5, so itemCount / 2 moves the side pointers outward by 0, 1 or 2
            // px.
            itemCount = (itemCount + 1) % 6;
            if (LevelConfig.starred[itemIndex]) {
                graphics.drawImage(Assets.sprites.select(92), 320, 150 + selBadgeH2 / 2 - 15, 40);
            }
            // soft keys
            if (!forceNewRound && hoverIndex == -1) {
                Draw.drawSoftKeys(unlocked, true, "确定", "返回", Draw.getLeftKey(), Draw.getRightKey());
            }
            // ---- controls
            if (!PopupDialog.isActive() && !Transition.active && hoverIndex == -1) {
                switch (GameCanvas.prevKey) {
                    case -7:
                        Draw.setMode(1);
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
                            // enterGame
                            Draw.setMode(1);
                            if (!Draw.debugEnabled) {
                                String levelHint = "m0CompleteCount = " + animStep;
                                // With debug off, choosing level 0 once animStep reaches 2 goes to
                                // screen 48 instead of the level.
                                if (itemIndex == 0 && animStep >= 2) {
                                    isActive = false;
                                    Draw.lastInput = 0;
                                    setScreen(48, true, false);
                                    break;
                                }
                            }
                            if (LevelConfig.canAdd()) {
                                // A bestScore of 0 starts the level at once. Otherwise the same
                                // level offers the menuLabels choices (popup 13), and a different
                                // level asks for confirmation first (popup 14).
                                if (bestScore == 0) {
                                    difficulty = itemIndex;
                                    startMission(difficulty);
                                    if (difficulty == 5) {
                                        Transition.start(34, 1);
                                    } else {
                                        setScreen(43, true, false);
                                    }
                                } else if (difficulty == itemIndex) {
                                    PopupDialog.showOptions(13, "", menuLabels);
                                } else {
                                    PopupDialog.showButtons(14, "当前在第|03" + ImageCallback.levelName(difficulty + 1) +
                                            "|02关中存在未完成牌局记录，如选择开始当前关卡，则之前的记录自动消失，是否继续？", "是", "否");
                                }
                            } else {
                                if (difficulty == itemIndex) {
                                    if (bestScore == 0) {
                                        startMission(difficulty);
                                        setScreen(difficulty == 5 ? 34 : 43, true, false);
                                    } else {
                                        PopupDialog.showOptions(13, "", menuLabels);
                                    }
                                } else {
                                    // With debug on and no room left, a level other than the
                                    // current one cannot be entered.
                                    if (Draw.debugEnabled && !LevelConfig.hasRoom()) {
                                        PopupDialog.showMessage("当前无法进入，通关后可自由选择关卡", -1);
                                    } else {
                                        difficulty = itemIndex;
                                        startMission(difficulty);
                                        setScreen(difficulty == 5 ? 34 : 43, true, false);
                                    }
                                }
                            }
                        }
                        break;
                    case -4: case 104:
                        animating2 = true;
                        animFrame = 0;
                        lastCommand = 104;
                        break;
                    case -3: case 102:
                        animating2 = true;
                        animFrame = 0;
                        lastCommand = 102;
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
            if ((amplitude = (menuFrame[i] / 3)) < 3) {
                Assets.badges.loadScaled(8, (byte) -1, (amplitude == 1 ? 100 : 50));
                graphics.drawImage(Assets.badges.image, sparkleX[i], sparkleY[i], 3);
            }
            menuFrame[i]++;
            if (menuFrame[i] > 18) {
                resetSparkle(i);
            }
        }
    }

    /** Moves a sparkle to a random spot and restarts its animation. */
    private void resetSparkle(int index) {
        sparkleX[index] = GameCanvas.randomRange(10, 310);
        sparkleY[index] = GameCanvas.randomRange(10, 210);
        menuFrame[index] = 0;
    }

    /** Pulsing highlight above the selected role side. */
    private void paintRoleHeader(Graphics graphics) {
        // roleTick runs 0..11, so roleTick / 3 steps through 0..3 and the pulse goes 40, 60, 80,
        // 60.
        int t = (roleTick / 3 == 0) ? 40 : (roleTick / 3 == 1 ? 60 : (roleTick / 3 == 2 ? 80 : 60));
        Assets.badges.loadScaled(7, (byte) -1, t);
        graphics.drawImage(Assets.badges.image, (roleSide == 0 ? 70 : 250), 0, 24);
        GameCanvas.drawMirrored(Assets.badges.image, (roleSide == 0 ? 70 : 250), 0, 20);
    }

    private void paintRoleSelect(Graphics graphics) {
        Draw.clearBackground(graphics);
        // The unselected card is drawn first and dimmed by the overlay. The header and the
        // selected card are drawn after it, so they stay bright.
        if (roleSide == 0) {
            Card.drawCard(graphics, 250, 130, 33, pageCount, false, false);
            Draw.fillOverlay(0, 0, 320, 240, 0, 30);
            paintRoleHeader(graphics);
            Card.drawCard(graphics, 70, 130, 33, leftRole, false, true);
        } else {
            Card.drawCard(graphics, 70, 130, 33, leftRole, false, true);
            Draw.fillOverlay(0, 0, 320, 240, 0, 30);
            paintRoleHeader(graphics);
            Card.drawCard(graphics, 250, 130, 33, pageCount, false, false);
        }
        // role-select header and selected cards
        graphics.drawImage(Assets.sprites.select(126), 160, 5, 24);
        GameCanvas.drawMirrored(Assets.sprites.image, 160, 5, 20);
        graphics.drawImage(Assets.sprites.select(135), 160, 8, 17);
        paintCoinIcon(graphics, 70, 130);
        paintCoinIcon(graphics, 250, 130);
        paintRoleCard(graphics, 70, 130, 17, leftRole, false);
        paintRoleCard(graphics, 250, 130, 17, pageCount, false);
        roleTick = ((roleTick + 1) % 12);
        Draw.drawRule(graphics, 0, 158, 320);
        Draw.drawDivider(graphics, 160, 189);
        for (int i = 0; i < 7; i++) {
            // Adding 10 keeps the index non-negative, since roleScroll can drop to -9. Example:
            // roleScroll -9 and i 0 give (1) % 10 = 1.
            Card.drawCardIndex(graphics, 22 + i * 46, 189, 3, (roleScroll + i + 10) % 10);
        }
        Draw.drawCounter(graphics, 137, 189, 10, 0);
        Draw.drawCounter(graphics, 183, 189, 6, 1);
        Draw.drawSoftKeys(true, true, "确定", "返回", Draw.getLeftKey(), Draw.getRightKey());
        // tip
        graphics.drawImage(Assets.sprites.select(95), 160, 240, 33);
        // a soft key pressed on the previous frame is acted on now
        if (buyPending) {
            buyPending = false;
            switch (lastCommand) {
                case -7:
                    Draw.setMode(1);
                    Transition.start(33, 1);
                    break;
                case -6:
                    Draw.setMode(1);
                    setScreen(39, true, false);
                    initSlots(difficulty);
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
                        if (pageCount == index) pageCount = t; break;
                    case 1:
                        t = pageCount; pageCount = index;
                        if (leftRole == index) leftRole = t; break;
                }
            }
            switch (GameCanvas.prevKey) {
                case -7:
                    startDelay();
                    lastCommand = -7;
                    break;
                case -6:
                    Draw.setMode(1);
                    startDelay();
                    lastCommand = -6;
                    break;
                case -5: case 103:
                    // Slot 3 of the seven shown lies at x = 22 + 3 * 46 = 160, the screen centre,
                    // so confirming takes the middle role.
                    index = ((roleScroll + 3 + 10) % 10);
                    switch (roleSide) {
                        case 0:
                            int t = leftRole; leftRole = index;
                            if (pageCount == index) pageCount = t; break;
                        case 1:
                            t = pageCount; pageCount = index;
                            if (leftRole == index) leftRole = t; break;
                    }
                    break;
                case -4:
                case 104:
                    roleScroll++;
                    // roleScroll stays within -9..9: it wraps from 9 to 0 going up and resets to 0
                    // when it passes -9 going down.
                    if (roleScroll > 9) roleScroll = 0;
                    String tt = "iSelRoleFilm = " + roleScroll;
                    break;
                case -3:
                case 102:
                    roleScroll--;
                    if (roleScroll < -9) roleScroll = 0;
                    tt = "iSelRoleFilm = " + roleScroll;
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
        Assets.sprites.select(75);
        // TOP|LEFT for the sprite and TOP|RIGHT for its mirror, so the pair is symmetric around x.
        graphics.drawImage(Assets.sprites.image, x, 130, 20);
        GameCanvas.drawMirrored(Assets.sprites.image, x, 130, 24);
    }

    /** Draws the role strip of sprite 106 picked by index, one tenth of its height. */
    private static void paintRoleCard(Graphics graphics, int x, int y, int count, int index, boolean faceDown) {
        Assets.sprites.load(106, faceDown ? (byte) 100 : (byte) -1);
        int w = Assets.sprites.image.getWidth();
        int h = Assets.sprites.image.getHeight();
        // The sprite holds 10 equal rows and index 0..9 selects one. Example: with h = 200, index
        // 3 draws rows 60..79.
        Draw.drawImagePart(graphics, Assets.sprites.image, x, y, 0, index * h / 10, w, h / 10, 17);
    }

    /** Draws sprite 101 below the screen centre. */
    private static void paintTitle(Graphics graphics) {
        Assets.sprites.select(101);
        graphics.drawImage(Assets.sprites.image, 160, 160, 17);
    }

}
