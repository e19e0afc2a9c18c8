package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen with the achievement and result popups. Each draw method both paints its popup and reads
 * DisplayHelper.keyCode in the same frame, so drawing and input handling must stay in the order
 * shown.
 */
public final class AchievementScreen implements Screen2 {
    public int selectedIndex;
    private int lastKey = -1;
    public int focusIndex2 = -1;
    private int tickCounter = 0;
    private int currentPlayer = 0;
    private int idleTimer = 0;
    private int hintTimer2 = 0;
    private boolean animating;
    private static int animCounter;
    private int frameLimit = 10;
    private boolean autoPlay = false;
    private int[] moneyAfter;
    private MainScreen calendar;
    /**
     * Static, so the soft key chosen on the rank panel survives the frames between the key press
     * and the popup closing; drawRankPanel dispatches on it only after MainScreen.popupClosed is
     * set.
     */
    private static int pendingAction;
    public static boolean levelDone;
    public static int levelIndex;
    public static int scoreRecord;
    public static int rewardLevel;
    public static int heldCount;
    private static int[] cupCoins;
    private static int currentRank;
    public static int levelRank;
    public static boolean showCoins;
    private boolean inputEnabled = true;
    private boolean exiting;
    private int blinkPhase;
    private boolean busy;
    private boolean buyPending;
    /**
     * Frame counter for the post-key delay; it is reset by startDelay and counted up by
     * updateDelay.
     */
    private int cardsLeft;
    private boolean bonusLabelShifted;
    private int failedStage;
    private int hudStep;
    public static int debugLevel;
    private int idleFrames;
    /**
     * Frame index of the stage-result animation. While animDone2 is set it stops at 12, which is
     * the only step that reads keys.
     */
    private int animStep2;
    private int frameTick;
    private boolean animDone2;
    private boolean busy2;
    private boolean bonusUnlocked;

    /**
     * Rank panel shifted horizontally by x; every position is relative to x, with the popup
     * centred at x + 160. Nothing below the frame is drawn until drawPopupFrame returns true.
     */
    private void drawRankPanel(Graphics graphics, int x) {
        if (!MainScreen.drawPopupFrame(graphics, x + 160, 120, 240, 3, 3)) {
            return;
        }
        if (MainScreen.popupClosed) {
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
        MainScreen.drawOutlinedText(graphics, "当前等级：", x + 100, 58, 17, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, new StringBuffer().append("").append(currentRank).toString(), x + 160, 58, 20, 4390656, 1441870, true);
        MainScreen.drawOutlinedText(graphics, "当前称号：", x + 100, 92, 17, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, getRankName(currentRank), x + 160, 92, 20, 4390656, 1441870, true);
        MainScreen.drawOutlinedText(graphics, "下级奖杯：", x + 100, 126, 17, 16773376, 1441870, true);
        // nextCup returns -1 when no further cup exists. The cup name, icon and unlock level are
        // shown only when not all cups are unlocked and a next cup exists.
        MainScreen.drawOutlinedText(graphics, !UnlockFlags.allCupsUnlocked() && UnlockFlags.nextCup(currentRank) != -1 ? UnlockFlags.cupName(UnlockFlags.nextCup(currentRank)) : "全奖杯已解锁", x + 160, 126, 20, 15007823, 16773289, true);
        if (!UnlockFlags.allCupsUnlocked() && UnlockFlags.nextCup(currentRank) != -1) {
            drawCupIcon(graphics, x + 160 + 42 + 25, 156, UnlockFlags.nextCup(currentRank), true);
        }
        MainScreen.drawOutlinedText(graphics, "解锁等级：", x + 100, 160, 17, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, !UnlockFlags.allCupsUnlocked() && UnlockFlags.nextCup(currentRank) != -1 ? new StringBuffer().append(UnlockFlags.cupLevel(UnlockFlags.nextCup(currentRank))).append("（未达成）").toString() : "无", x + 160, 160, 20, 15007823, 16773289, true);
        drawBadge(graphics, x + 160, 179);
        if (this.bonusUnlocked) {
            MainScreen.drawOutlinedText(graphics, "当前持有：", x + 100, 192, 17, 16773376, 1441870, true);
            drawHeldItemIcon(graphics, x + 160, 206, 36, false, false, false);
            MainScreen.drawOutlinedText(graphics, new StringBuffer().append(" x ").append(heldCount).toString(), x + 197, 192, 20, 4390656, 1441870, true);
        }
        // blinkPhase runs 0,1,2,3 and blinkPhase / 2 gives 0,0,1,1, so the arrow shifts one pixel
        // every two frames.
        MainScreen.drawArrow(graphics, 22 + this.blinkPhase / 2 + x, 62, 0, 1);
        this.blinkPhase = (this.blinkPhase + 1) % 4;
        if (!this.exiting) {
            MainScreen.drawSoftKeys(false, true, "商店", "继续", false, MainScreen.softKeyMode());
            if (MainScreen.shopEnabled) {
                // Anchor 36 is BOTTOM|LEFT, so the image sits in the bottom-left corner of the
                // 240-pixel-high screen.
                graphics.drawImage(ResourceBank.images.getImage(111), 0, 240, 36);
            }
        }
        graphics.drawImage(ResourceBank.images.getImage(97), x + 160, 240, 33);
        // buyPending is set when the post-key delay ends. Turning it into popupClosed here lets
        // the next frame take the close branch above.
        if (this.buyPending) {
            MainScreen.popupClosed = true;
            this.buyPending = false;
        }
        // Keys are read only when no dialog is showing, the panel is not exiting and inputEnabled
        // is false.
        if (!DialogBox.isShowing() && !this.busy2 && !this.exiting && !this.inputEnabled) {
            switch (DisplayHelper.keyCode) {
                case -7:
                    MainScreen.playSound(1);
                    startDelay();
                    pendingAction = -7;
                    return;
                case -6:
                    // The left soft key does anything only while the shop is enabled. Otherwise it
                    // falls through and is ignored.
                    if (MainScreen.shopEnabled) {
                        MainScreen.playSound(1);
                        startDelay();
                        pendingAction = -6;
                        return;
                    }
                    break;
                // Key 114 skips the delay and marks the panel as exiting, which hides the soft
                // keys and blocks further key handling on later frames.
                case 114:
                    MainScreen.playSound(0);
                    pendingAction = 114;
                    this.inputEnabled = true;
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
     * An index from titleIndex outside rankTitles throws ArrayIndexOutOfBoundsException.
     */
    public static String getRankName(int rank) {
        int index = DataStore.titleIndex(rank);
        return TextTable.rankTitles[index];
    }

    /**
     * Draws image 113 twice at the same point, once with TOP|RIGHT (24) and once mirrored, so the
     * two copies meet at x as one symmetric badge.
     */
    public static void drawBadge(Graphics graphics, int x, int y) {
        ResourceBank.images.getImage(113);
        graphics.drawImage(ResourceBank.images.current, x, y, 24);
        DisplayHelper.drawMirrored(ResourceBank.images.current, x, y, 20);
    }

    private static void drawBadgeCentered(Graphics graphics, int y) {
        drawBadge(graphics, 160, y);
    }

    // Starts a short frame delay after a key press; the popup closes once it has run out.
    private void startDelay() {
        this.busy = true;
        this.cardsLeft = 0;
        this.buyPending = false;
    }

    private void updateDelay() {
        if (this.busy) {
            this.cardsLeft++;
            // The popup closes on the fourth updateDelay call after startDelay. The counter
            // returns to 0 and busy is cleared, so each press yields exactly one close.
            if (this.cardsLeft > 3) {
                this.buyPending = true;
                this.cardsLeft = 0;
                this.busy = false;
            }
        }
    }

    private void drawStageCondition(Graphics graphics) {
        if (!MainScreen.drawPopupFrame(graphics, 160, 120, 240, 3, 5)) {
            return;
        }
        // A finished level goes to screen 2. Otherwise, with the shop enabled, showCoins picks
        // between the continue check (35 or 2) and screen 37. Without the shop, only canContinue
        // decides between 35 and 2.
        if (MainScreen.popupClosed) {
            AchievementScreen screen;
            int option;
            if (this.levelDone) {
                screen = this;
                option = 2;
            } else {
                if (MainScreen.shopEnabled) {
                    setScreen(showCoins ? canContinue() ? 35 : 2 : 37, true, false);
                    return;
                }
                screen = this;
                if (canContinue()) {
                    option = 35;
                } else {
                    option = 2;
                }
            }
            screen.setScreen(option, true, false);
            return;
        }
        String title = "过关条件：";
        String text = UnlockTable.conditionText(levelIndex);
        // The width of title plus condition text centres the pair as one line. For example, a
        // combined width of 200 starts the title at x 60, and the condition follows after the
        // title's own width.
        int width = TextLayout.stringWidth(new StringBuffer().append(title).append(text).toString(), true);
        MainScreen.drawOutlinedText(graphics, title, 160 - width / 2, 83, 20, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, text, 160 - width / 2 + TextLayout.stringWidth(title, true), 83, 20, 15007823, 16773289, true);
        MainScreen.drawOutlinedText(graphics, "状态：", 160, 143, 24, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, UnlockTable.completed[levelIndex] ? "已完成" : "未完成", 160, 143, 20, UnlockTable.completed[levelIndex] ? 4390656 : 15007823, UnlockTable.completed[levelIndex] ? 1441870 : 16773289, true);
        drawBadgeCentered(graphics, 180);
        graphics.drawImage(ResourceBank.images.getImage(94), 160, 190, 17);
        MainScreen.drawSoftKeys(false, true, "", "继续", false, MainScreen.softKeyMode());
        if (this.buyPending) {
            MainScreen.popupClosed = true;
            this.buyPending = false;
        }
        // Keys -7 and 109 both start the close delay; other keys are ignored.
        switch (DisplayHelper.keyCode) {
            case -7:
            case 109:
                MainScreen.playSound(1);
                startDelay();
                break;
            default:
                break;
        }
    }

    private void drawStageAnimation(Graphics graphics) {
        if (this.animStep2 >= 3) {
            MainScreen.fillTranslucentRect(0, 0, 320, 240, 0, 70);
        }
        // Burst size ramps 0,1,2 over steps 3 to 5, holds 3 for steps 6 to 12, and falls back
        // 2,1,0 over steps 13 to 15. For example, step 14 gives 2 - (14 - 13) = 1.
        if (this.animStep2 >= 3 && this.animStep2 <= 15) {
            MainScreen.drawBurst(graphics, 160, 118, this.animStep2 >= 3 && this.animStep2 <= 5 ? this.animStep2 - 3 : this.animStep2 >= 13 && this.animStep2 <= 15 ? 2 - (this.animStep2 - 13) : 3);
        }
        if (this.animStep2 == 2) {
            MainScreen.drawCenteredImage(graphics, ResourceBank.images.getImage(60), 160, 23);
        } else if (this.animStep2 >= 3 && this.animStep2 <= 5) {
            MainScreen.drawCenteredImage(graphics, ResourceBank.images.getImage(61), 160, 43);
        }
        if (this.animStep2 >= 4 && this.animStep2 <= 12) {
            int y;
            switch (this.animStep2) {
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
            ResourceBank.images.getImage(71);
            // Anchors 40 (BOTTOM|RIGHT) and the mirrored copy meet at x 160, forming one image
            // centred on the screen.
            graphics.drawImage(ResourceBank.images.current, 160, y - 32, 40);
            DisplayHelper.drawMirrored(ResourceBank.images.current, 160, y - 32, 36);
        }
        if (this.animStep2 >= 2 && this.animStep2 <= 12) {
            ResourceBank.images.getImage(72);
            int y;
            switch (this.animStep2) {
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
            graphics.drawImage(ResourceBank.images.current, 160, y + 10 - 32, 3);
        }
        if (this.animStep2 >= 6 && this.animStep2 <= 12) {
            MainScreen.drawOutlinedText(graphics, new StringBuffer().append("过关条件：").append(UnlockTable.conditionText(levelIndex)).toString(), 160, 108, 17, 16773376, 1441870, true);
            MainScreen.drawOutlinedText(graphics, "状态：", 160, 138, 24, 16773376, 1441870, true);
            MainScreen.drawOutlinedText(graphics, UnlockTable.completed[levelIndex] ? "完成" : "未完成", 160, 138, 20, 4390656, 1441870, true);
            drawCursor(graphics, 160, 168, 0);
            int x = 160 - (this.bonusLabelShifted ? 30 : 0);
            MainScreen.drawOutlinedText(graphics, "过关成绩：", x, 182, 24, 16773376, 1441870, true);
            String text = new StringBuffer().append(cupCoins[0]).append("万元").toString();
            MainScreen.drawOutlinedText(graphics, text, x, 182, 20, 4390656, 1441870, true);
            if (this.bonusLabelShifted) {
                graphics.drawImage(ResourceBank.images.getImage(76), x + TextLayout.stringWidth(text, true) + 5, 189, 6);
            }
        }
        if (this.animStep2 >= 4 && this.animStep2 <= 13) {
            graphics.drawImage(ResourceBank.images.getImage(124), 160, 0, 17);
            if (this.animStep2 == 4 || this.animStep2 == 6) {
                graphics.drawImage(ResourceBank.images.getTintedImage(73, (byte) -1, 70), 160, 0, 17);
            }
        }
        if (this.animStep2 >= 6 && this.animStep2 <= 11) {
            // The two sides pick opposite slots on each step, so the left and right images swap
            // every frame from step 6 to 11.
            for (int side = 0; side < 2; side++) {
                ResourceLoader loader = ResourceBank.images;
                int slot;
                if (side == 0) {
                    if (this.animStep2 % 2 != 0) {
                        slot = 1;
                    } else {
                        slot = 0;
                    }
                } else if (this.animStep2 % 2 == 0) {
                    slot = 1;
                } else {
                    slot = 0;
                }
                loader.getImage(114 + slot);
                graphics.drawImage(ResourceBank.images.current, side == 0 ? 80 : 240, 33, 3);
            }
            if (this.animStep2 % 2 == 0) {
                ResourceBank.images.getImage(114);
                graphics.drawImage(ResourceBank.images.current, 160, -12, 3);
            }
        }
        if (this.animStep2 >= 1 && this.animStep2 <= 6) {
            drawStarShapes(graphics, this.animStep2 - 1);
        }
        // At step 12, a finished delay clears animDone2. The steps then run on past 12 through the
        // burst fade-out.
        if (this.animStep2 == 12) {
            if (this.buyPending) {
                this.buyPending = false;
                this.animDone2 = false;
            }
            MainScreen.drawSoftKeys(false, true, "", "继续", false, MainScreen.softKeyMode());
            // The continue key is ignored while a dialog, either busy flag or a scene switch is
            // active, so a press cannot restart the delay before it ends.
            if (!DialogBox.isShowing() && !this.busy2 && !this.busy && !SceneRouter.switching) {
                switch (DisplayHelper.keyCode) {
                    case -7:
                        MainScreen.playSound(1);
                        startDelay();
                        break;
                    default:
                        break;
                }
            }
        }
        if (this.animDone2) {
            this.frameTick++;
            int frame = this.frameTick;
            if (0 == 0) {
                this.animStep2++;
                if (this.animStep2 >= 12) {
                    this.animStep2 = 12;
                    return;
                }
            }
        } else {
            this.frameTick++;
            int frame = this.frameTick;
            if (0 == 0) {
                this.animStep2++;
                // Checking SceneRouter.switching keeps advanceStage and the switch to scene 33
                // from running again on each frame after step 16 while the switch is under way.
                if (this.animStep2 >= 16 && !SceneRouter.switching) {
                    advanceStage();
                    SceneRouter.switchTo(33, 1);
                }
            }
        }
    }

    private void drawFailScreen(Graphics graphics) {
        if (!MainScreen.drawPopupFrame(graphics, 160, 118, 240, 3, 9)) {
            return;
        }
        if (MainScreen.popupClosed) {
            if (!SceneRouter.switching) {
                SceneRouter.switchTo(33, 1);
            }
            return;
        }
        MainScreen.drawOutlinedText(graphics, new StringBuffer().append("过关条件：").append(UnlockTable.conditionText(this.failedStage)).toString(), 160, 81, 17, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, "状态：", 160, 131, 24, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, "失败", 160, 131, 20, 4390656, 1441870, true);
        drawCursor(graphics, 160, 161, 0);
        int failed;
        // failed is 1 when cupCoins[0] is zero or negative, which picks the first message and the
        // other soft-key label. Any positive amount picks the second message.
        String msg = (failed = cupCoins[0] <= 0 ? 1 : 0) != 0 ? "金钱输光了" : "底片用完了";
        MainScreen.drawOutlinedText(graphics, msg, 160, 175, 17, 16773376, 1441870, true);
        // The icon and "x 0" suffix appear only for the second message and only while hudStep is
        // zero or less. Both are placed just right of the centred message by half its width.
        if (failed == 0 && this.hudStep <= 0) {
            ResourceBank.images.getImage(54);
            graphics.drawImage(ResourceBank.images.current, 160 + TextLayout.stringWidth(msg, true) / 2, 171, 20);
            MainScreen.drawOutlinedText(graphics, "x", 160 + TextLayout.stringWidth(msg, true) / 2 + ResourceBank.images.current.getWidth() + 2, 175, 20, 14548868, 4063346, true);
            MainScreen.drawOutlinedText(graphics, "0", 160 + TextLayout.stringWidth(msg, true) / 2 + TextLayout.stringWidth("x", true) + ResourceBank.images.current.getWidth() + 2, 175, 20, 14548868, 4063346, true);
        }
        MainScreen.drawSoftKeys(false, true, "", failed != 0 ? "返回" : "继续", false, MainScreen.softKeyMode());
        if (this.buyPending) {
            this.buyPending = false;
            MainScreen.popupClosed = true;
        }
        if (!this.busy && !DialogBox.isShowing() && !SceneRouter.switching) {
            switch (DisplayHelper.keyCode) {
                case -7:
                    MainScreen.playSound(1);
                    // With the shop enabled and money left, the key opens shop page 3 instead of
                    // closing the popup, and no close delay starts.
                    if (MainScreen.shopEnabled && failed == 0) {
                        MainScreen.shopPage = 3;
                        this.calendar.openScreen((byte) 0, MainScreen.shopPage);
                        return;
                    }
                    startDelay();
                    break;
                default:
                    break;
            }
        }
    }

    private void drawConditionReward(Graphics graphics) {
        if (!MainScreen.drawPopupFrame(graphics, 160, 120, 240, 3, 7)) {
            return;
        }
        if (MainScreen.popupClosed) {
            setScreen(canContinue() ? 35 : 2, true, false);
            return;
        }
        String title = "条件：";
        String text = RewardTable.taskText(levelRank);
        int width = TextLayout.stringWidth(title, true);
        MainScreen.drawOutlinedText(graphics, title, 83, 73, 20, 16773376, 1441870, true);
        // The condition text wraps after 8 characters. For example, an 11-character text draws 8
        // characters on the first row and 3 on a second row, one line height lower. Texts of up to
        // 8 characters use one row.
        MainScreen.drawOutlinedText(graphics, text.substring(0, Math.min(8, text.length())), width + 83, 73, 20, 15007823, 16773289, true);
        if (text.length() > 8) {
            String rest = text.substring(8, text.length());
            int row = 1;
            MainScreen.drawOutlinedText(graphics, rest, width + 83, 73 + TextLayout.lineHeight(true, 5), 20, 15007823, 16773289, true);
        }
        MainScreen.drawOutlinedText(graphics, "奖励：", 83, 123, 20, 16773376, 1441870, true);
        String rewardText;
        int rewardWidth = TextLayout.stringWidth(rewardText = new StringBuffer().append("+").append(RewardTable.cashReward(levelRank)).toString(), true);
        MainScreen.drawOutlinedText(graphics, rewardText, width + 83, 123, 20, 15007823, 16773289, true);
        graphics.drawImage(ResourceBank.images.getImage(55), width + 83 + rewardWidth + 5, 130, 6);
        if (RewardTable.filmReward(levelRank) > 0) {
            MainScreen.drawOutlinedText(graphics, "奖励：", 83, 145, 20, 16773376, 1441870, true);
            MainScreen.drawOutlinedText(graphics, new StringBuffer().append("+").append(RewardTable.filmReward(levelRank)).toString(), width + 83, 145, 20, 15007823, 16773289, true);
            // The film icon reuses the x position of the cash icon, computed from the width of the
            // cash text, so the two icons line up in one column.
            graphics.drawImage(ResourceBank.images.getImage(54), width + 83 + rewardWidth + 5, 141, 20);
        }
        drawBadgeCentered(graphics, 174);
        graphics.drawImage(ResourceBank.images.getImage(94), 160, 189, 17);
        MainScreen.drawSoftKeys(false, true, "", "继续", false, MainScreen.softKeyMode());
        startMission2(13);
        if (this.buyPending) {
            MainScreen.popupClosed = true;
            this.buyPending = false;
        }
        if (!this.busy2) {
            switch (DisplayHelper.keyCode) {
                case -7:
                case 109:
                    MainScreen.playSound(1);
                    startDelay();
                    break;
                default:
                    break;
            }
        }
    }

    private void drawDailyReward(Graphics graphics) {
        if (!MainScreen.drawPopupFrame(graphics, 160, 120, 240, 3, 8)) {
            return;
        }
        // idleFrames counts only frames in which the popup frame is fully drawn.
        this.idleFrames++;
        if (MainScreen.popupClosed) {
            setScreen(52, true, false);
            return;
        }
        MainScreen.drawOutlinedText(graphics, "每日悬赏条件达成", 160, 73, 17, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, new StringBuffer().append("(").append(RewardTable.taskText(levelRank)).append(")").toString(), 160, 93, 17, 16773376, 1441870, true);
        MainScreen.drawOutlinedText(graphics, "获得奖励：", 160, 133, 24, 16773376, 1441870, true);
        String rewardText;
        int rewardWidth = TextLayout.stringWidth(rewardText = new StringBuffer().append("+").append(RewardTable.cashReward(levelRank)).toString(), true);
        MainScreen.drawOutlinedText(graphics, rewardText, 160, 133, 20, 15007823, 16773289, true);
        graphics.drawImage(ResourceBank.images.getImage(55), rewardWidth + 160 + 5, 140, 6);
        if (RewardTable.filmReward(levelRank) > 0) {
            MainScreen.drawOutlinedText(graphics, new StringBuffer().append("+").append(RewardTable.filmReward(levelRank)).toString(), 160, 155, 20, 15007823, 16773289, true);
            graphics.drawImage(ResourceBank.images.getImage(54), rewardWidth + 160 + 5, 151, 20);
        }
        drawBadgeCentered(graphics, 187);
        graphics.drawImage(ResourceBank.images.getImage(94), 160, 202, 3);
        // Only key 109 closes this popup, and it closes at once without the frame delay used by
        // the other popups.
        switch (DisplayHelper.keyCode) {
            case 109:
                MainScreen.popupClosed = true;
                break;
            default:
                break;
        }
    }

    private static void drawIcon(Graphics graphics, int x, int y, int extra, int mode) {
        ResourceBank.images.getImage(66);
        // Image 66 is loaded for every mode, but only modes 1 and 2 draw it; any other mode draws
        // nothing.
        switch (mode) {
            case 1:
                DisplayHelper.drawTransformed(ResourceBank.images.current, x, y, 3, 5);
                break;
            case 2:
                graphics.drawImage(ResourceBank.images.current, x, y, 3);
                return;
            default:
                break;
        }
    }

    /**
     * stage 0 to 5 matches animStep2 1 to 6; any other stage draws nothing. Each points row holds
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
}
