package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state for the intro speech bubble, the one-time tip overlay and the per-variant deal
 * settings that logState hands to board. Painting advances the animation counters, so each paint
 * method assumes one call per frame.
 */
public final class AchievementScreen implements Screen2 {
    public int selectedIndex;
    private int lastKey = -1;
    public int focusIndex2 = -1;
    private int idleTimer = 0;
    private Board board;
    private boolean visible = true;
    private int lastChoice = -1;
    private int[] moneyGained;
    public static int difficulty;
    public static int bestScore;
    public static int bestScore2;
    private static boolean[] shownFlags;
    private boolean animating4;
    private int animStep3;
    private int fadeStep;
    private MenuBox cardGroup;
    private boolean flagL;
    private int blinkCounter;
    private int frameTick2;
    private int stepIndex;
    private MenuBox subPanel;
    private int dailyPhase;
    private boolean busy2;
    private boolean fadingIn;
    private boolean flagO;
    private byte[] byteBuffer = new byte[3];
    private boolean bonusUnlocked;
    private boolean bombFlash;
    private int flashTick;
    private boolean finalMission;
    private static int resultCode;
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
    private int flagEx;

    private void paintIntro(Graphics graphics) {
        if (!animating4) {
            return;
        }
        // The mirrored bubble sits 30 pixels further left.
        int x = flagL ? 145 : 175;
        int y = 3 + Draw.bobOffsets[fadeStep / 2 % 4];
        // animStep3 runs 0..25. Steps 0 and 25 show only the sprite, steps 1 and 24 a narrow
        // bubble (35), and steps 2..23 the full bubble (80).
        if (animStep3 == 0 || animStep3 == 25) {
            Assets.sheet.prepare(93, (byte) -1, 35);
            if (flagL) {
                GameCanvas.drawMirrored(Assets.sheet.image, x, y + 20, 17);
            } else {
                graphics.drawImage(Assets.sheet.image, x, y + 20, 17);
            }
        } else if (animStep3 >= 1) {
            Draw.drawBubble(graphics, x, y, flagL, (animStep3 == 1 || animStep3 == 24) ? 35 : 80);
        }
        // The card text is shown only on steps 3..22, inside the full-width bubble.
        if (animStep3 >= 3 && animStep3 <= 22) {
            int rowHeight = (cardGroup.lineCount) * MenuBox.lineHeight(true, 3);
            int xLeft = x - 43;
            // This centres the text block in a 73-pixel bubble area. For example, rowHeight 40
            // gives yTop = y + 2 + 16.
            int yTop = y + 2 + (73 - rowHeight) / 2;
            cardGroup.paint(xLeft, yTop, 20, true, 3, true, true, 0, null, true);
        }
        // fadeStep advances every frame but animStep3 only every second frame, so the whole intro
        // lasts 52 frames. The bob index fadeStep / 2 % 4 repeats every 8 frames.
        fadeStep++;
        if (fadeStep % 2 == 0) {
            animStep3++;
            if (animStep3 > 25) {
                animating4 = false;
            }
        }
    }

    private void paintBadge(Graphics graphics, int x, int y) {
        Assets.sheet.getFrame(104);
        graphics.drawImage(Assets.sheet.image, x, 240, 40);
        // blinkCounter cycles 0..29, so the second frame shows on one frame in every 30.
        if (blinkCounter == 28) {
            Assets.sheet.getFrame(105);
            graphics.drawImage(Assets.sheet.image, x - 27, 95, 40);
        }
        blinkCounter = (blinkCounter + 1) % 30;
    }

    private void startMission2(int dailyPhase) {
        this.dailyPhase = dailyPhase;
        // dailyPhase is stored before this check, so a call for an already shown phase still
        // changes which phase paintMission tests if an overlay is open. shownFlags is indexed by
        // phase and must cover every phase passed in.
        if (shownFlags[dailyPhase]) {
            return;
        }
        if (dailyPhase == 1) {
            flagO = true;
        } else if (dailyPhase == 4) {
            if (Achievements.unlocked[1]) {
                return;
            }
        } else if (dailyPhase == 8) {
            int count = 0;
            for (int index = 0; index < byteBuffer.length; index++) {
                if (byteBuffer[index] > 0) {
                    count++;
                }
            }
            // Phase 8 is never latched in shownFlags. Instead byteBuffer records the difficulties
            // that have already shown it. The phase is skipped once every slot holds a positive
            // value, or when the current difficulty is already present. Slots start at zero, so a
            // difficulty of 0 always matches and returns here.
            if (count > byteBuffer.length - 1) {
                return;
            }
            for (int index = 0; index < byteBuffer.length; index++) {
                if (byteBuffer[index] == difficulty) {
                    return;
                }
            }
            byteBuffer[count + 1] = (byte) difficulty;
        } else if (dailyPhase == 9) {
            finalMission = true;
        } else if (dailyPhase == 10) {
            bestScore2 = 3;
        }
        // The latch is set after the side effects above. As a result, flagO, finalMission and
        // bestScore2 change only on the first showing of their phase.
        if (dailyPhase != 8) {
            shownFlags[dailyPhase] = true;
        }
        fadingIn = true;
        busy2 = true;
        stepIndex = 0;
        this.dailyPhase = dailyPhase;
        // subPanel is created once and reused, and each call replaces its text, layout and
        // colours. tipTexts is indexed by phase as well.
        if (this.subPanel == null) {
            this.subPanel = new MenuBox();
        }
        this.subPanel.setText(DataTables.tipTexts[dailyPhase]);
        this.subPanel.layout(290, true, "\\", "^", true, false);
        this.subPanel.setSize(320, 75);
        // The RGB values are 0xFFFF77 for the text and 0x003344 for the outline.
        this.subPanel.textColor = 16777079;
        this.subPanel.outlineColor = 13124;
    }

    private void paintMission(Graphics graphics) {
        if (!busy2) {
            return;
        }
        // The dim overlay is drawn every frame while busy2 is set, before the picture and panel.
        Draw.fillOverlay(0, 0, 320, 240, 0, 50);
        int offset = 0;
        // Phase 9 uses a shorter span (95), shows its panel from step 0 and delays its picture by
        // three steps. Every other phase uses a 133 span and shows its panel from step 4.
        int span = dailyPhase == 9 ? 95 : 133;
        int startGate = dailyPhase == 9 ? 0 : 4;
        int shift = dailyPhase == 9 ? 3 : 0;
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
        if (dailyPhase == 9) {
            // Phase 9 holds its picture still for the first three steps. Without forcing 0 here, a
            // negative stepIndex - shift would fall to the default branch and place it at the full
            // span at once. After that it goes 0, 31, 63 and comes to rest at step 6 on span + 5 =
            // 100, not on span.
            if (stepIndex < shift) {
                offset = 0;
            }
            GameCanvas.drawMirrored(Assets.extraSheet.getFrame(1), span + 320 - offset, 155, 40);
        } else {
            // For span 133, steps 0..6 give offsets 0, 44, 88, 138, 133, 133, 133. With a right
            // anchor (40) the x value moves from 453 to 320, so the badge overshoots by 5 pixels
            // at step 3 and settles flush with the right edge.
            paintBadge(graphics, span + 320 - offset, 240);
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
            subPanel.paint(10, 160, 20, true, 5, false, true, 3, null, true);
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
        if (dailyPhase == 3) {
            drawPointer(graphics, 160, 35, 17, 2);
            // frameTick2 % 4 < 2 is true for two frames and false for two, so the highlight blinks
            // with a 4-frame period.
            drawFlashB(graphics, frameTick2 % 4 < 2);
        } else if (dailyPhase == 6 || dailyPhase == 8) {
            drawPointer(graphics, 231, 10, 20, 1);
            drawFlashA(graphics, frameTick2 % 4 < 2);
        }
        frameTick2++;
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
                busy2 = false;
                // This runs on every overlay close while phase 10 has been shown and phase 11 has
                // not, so the bonus flash restarts each time.
                if (shownFlags[10] && !shownFlags[11]) {
                    bonusUnlocked = true;
                    bombFlash = true;
                    flashTick = 0;
                }
                // Phase 9 hands control to Assets.onTipClosed and skips the popup check below.
                if (dailyPhase == 9) {
                    Assets.onTipClosed();
                    return;
                }
                // Only phase 12 reaches the popup.
                if (dailyPhase != 11 && dailyPhase == 12) {
                    PopupDialog.showMessage("当前为游戏预设形象，可随时拍照替换", -1);
                }
            }
        }
    }

    // Draws the pointer image bobbing in the direction given by mode.
    public static void drawPointer(Graphics graphics, int x, int y, int size, int mode) {
        Image image = Assets.sheet.getFrame(4);
        switch (mode) {
            // Mode 0 draws mirrored with no bob. Mode 1 bobs horizontally, and modes 2 and 3 bob
            // vertically in opposite directions. Any other mode draws nothing but still advances
            // the bob.
            case 0:
                GameCanvas.drawMirrored(image, x, y, size);
                break;
            case 1:
                graphics.drawImage(image, x + Draw.bobOffsets[resultCode], y, size);
                break;
            case 2:
                GameCanvas.drawTransformed(image, x, y - Draw.bobOffsets[resultCode], size, 6);
                break;
            case 3:
                GameCanvas.drawTransformed(image, x, y + Draw.bobOffsets[resultCode], size, 5);
                break;
            default:
                break;
        }
        // resultCode is static and advances on every call. Two pointers drawn in one frame step
        // the shared bob twice, and every instance shares the phase. The % 4 keeps the bobOffsets
        // index within 0..3.
        resultCode = (resultCode + 1) % 4;
    }

    private static void playPaiSound(Card sprites, int code) {
        int first = sprites.getStyle();
        int second = sprites.getType();
        int soundId = -1;
        // Sound ids come from a table of code (0..7) by type (0..3). Base ids for types 0..3 are
        // 25, 9, 60 and 44, plus the code. Any style other than 0 adds 8. For example, code 2,
        // type 1, style 1 gives 11 + 8 = 19. An unknown code or type plays nothing.
        switch (code) {
            case 0:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 25 : 33;
                        break;
                    case 1:
                        soundId = first == 0 ? 9 : 17;
                        break;
                    case 2:
                        soundId = first == 0 ? 60 : 68;
                        break;
                    case 3:
                        soundId = first == 0 ? 44 : 52;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 26 : 34;
                        break;
                    case 1:
                        soundId = first == 0 ? 10 : 18;
                        break;
                    case 2:
                        soundId = first == 0 ? 61 : 69;
                        break;
                    case 3:
                        soundId = first == 0 ? 45 : 53;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 27 : 35;
                        break;
                    case 1:
                        soundId = first == 0 ? 11 : 19;
                        break;
                    case 2:
                        soundId = first == 0 ? 62 : 70;
                        break;
                    case 3:
                        soundId = first == 0 ? 46 : 54;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 28 : 36;
                        break;
                    case 1:
                        soundId = first == 0 ? 12 : 20;
                        break;
                    case 2:
                        soundId = first == 0 ? 63 : 71;
                        break;
                    case 3:
                        soundId = first == 0 ? 47 : 55;
                        break;
                    default:
                        break;
                }
                break;
            // Codes 4 and 5 take base + 5 and base + 4, the reverse of their order. Keep this swap
            // if the table is rewritten as arithmetic.
            case 4:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 30 : 38;
                        break;
                    case 1:
                        soundId = first == 0 ? 14 : 22;
                        break;
                    case 2:
                        soundId = first == 0 ? 65 : 73;
                        break;
                    case 3:
                        soundId = first == 0 ? 49 : 57;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 29 : 37;
                        break;
                    case 1:
                        soundId = first == 0 ? 13 : 21;
                        break;
                    case 2:
                        soundId = first == 0 ? 64 : 72;
                        break;
                    case 3:
                        soundId = first == 0 ? 48 : 56;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 31 : 39;
                        break;
                    case 1:
                        soundId = first == 0 ? 15 : 23;
                        break;
                    case 2:
                        soundId = first == 0 ? 66 : 74;
                        break;
                    case 3:
                        soundId = first == 0 ? 50 : 58;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (second) {
                    case 0:
                        soundId = first == 0 ? 32 : 40;
                        break;
                    case 1:
                        soundId = first == 0 ? 16 : 24;
                        break;
                    case 2:
                        soundId = first == 0 ? 67 : 75;
                        break;
                    case 3:
                        soundId = first == 0 ? 51 : 59;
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
     * Variants 0..5 use bidLevel 1, 6..23 use bidLevel 2 and 24..29 use bidLevel 3. Within each
     * group of three, bonusFlag/bonusMultiplier cycle through (0,1), (1,2) and (3,4). handScore
     * alternates between 20 and 40 in groups of three. For levels 2 and 3, flagEx is 1 exactly
     * when handScore is 40.
     */
    private void configureLevel(int variant) {
        switch (variant) {
            case 0:
                // Level-1 variants leave cardCounter4, the multipliers and the offsets at whatever
                // an earlier variant set. logState does not pass those fields for level 1.
                bidLevel = 1;
                cardCounter1 = 0;
                cardCounter2 = 0;
                cardCounter3 = 0;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 0;
                return;
            case 1:
                bidLevel = 1;
                cardCounter1 = 0;
                cardCounter2 = 0;
                cardCounter3 = 0;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 0;
                return;
            case 2:
                bidLevel = 1;
                cardCounter1 = 0;
                cardCounter2 = 0;
                cardCounter3 = 0;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 0;
                return;
            case 3:
                bidLevel = 1;
                cardCounter1 = 0;
                cardCounter2 = 0;
                cardCounter3 = 0;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 0;
                return;
            case 4:
                bidLevel = 1;
                cardCounter1 = 0;
                cardCounter2 = 0;
                cardCounter3 = 0;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 0;
                return;
            case 5:
                bidLevel = 1;
                cardCounter1 = 0;
                cardCounter2 = 0;
                cardCounter3 = 0;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 0;
                return;
            case 6:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 0;
                cardMultiplier1 = 6;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 0;
                return;
            case 7:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 0;
                cardMultiplier1 = 6;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 0;
                return;
            case 8:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 0;
                cardMultiplier1 = 6;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 0;
                return;
            case 9:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 0;
                cardMultiplier1 = 6;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 1;
                return;
            case 10:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 0;
                cardMultiplier1 = 6;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 1;
                return;
            case 11:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 0;
                cardMultiplier1 = 6;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 1;
                return;
            case 12:
                // Level 2 has three tiers. Variants 6..11 use single 0/6, double 3/3 and three
                // 2/2. Variants 12..17 use 7/9, 4/4 and 3/3. Variants 18..23 use 10/12, 5/6 and
                // 4/4. Only 18..23 change bonusCount and bonusScore away from 25.
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 7;
                cardMultiplier1 = 9;
                cardOffset1 = 4;
                cardMultiplier2 = 4;
                cardOffset2 = 3;
                cardMultiplier3 = 3;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 0;
                return;
            case 13:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 7;
                cardMultiplier1 = 9;
                cardOffset1 = 4;
                cardMultiplier2 = 4;
                cardOffset2 = 3;
                cardMultiplier3 = 3;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 0;
                return;
            case 14:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 7;
                cardMultiplier1 = 9;
                cardOffset1 = 4;
                cardMultiplier2 = 4;
                cardOffset2 = 3;
                cardMultiplier3 = 3;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 0;
                return;
            case 15:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 7;
                cardMultiplier1 = 9;
                cardOffset1 = 4;
                cardMultiplier2 = 4;
                cardOffset2 = 3;
                cardMultiplier3 = 3;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 1;
                return;
            case 16:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 7;
                cardMultiplier1 = 9;
                cardOffset1 = 4;
                cardMultiplier2 = 4;
                cardOffset2 = 3;
                cardMultiplier3 = 3;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 1;
                return;
            case 17:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 7;
                cardMultiplier1 = 9;
                cardOffset1 = 4;
                cardMultiplier2 = 4;
                cardOffset2 = 3;
                cardMultiplier3 = 3;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 1;
                return;
            case 18:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 10;
                cardMultiplier1 = 12;
                cardOffset1 = 5;
                cardMultiplier2 = 6;
                cardOffset2 = 4;
                cardMultiplier3 = 4;
                handScore = 20;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 0;
                return;
            case 19:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 10;
                cardMultiplier1 = 12;
                cardOffset1 = 5;
                cardMultiplier2 = 6;
                cardOffset2 = 4;
                cardMultiplier3 = 4;
                handScore = 20;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 0;
                return;
            case 20:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 10;
                cardMultiplier1 = 12;
                cardOffset1 = 5;
                cardMultiplier2 = 6;
                cardOffset2 = 4;
                cardMultiplier3 = 4;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 0;
                return;
            case 21:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 10;
                cardMultiplier1 = 12;
                cardOffset1 = 5;
                cardMultiplier2 = 6;
                cardOffset2 = 4;
                cardMultiplier3 = 4;
                handScore = 40;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 1;
                return;
            case 22:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 10;
                cardMultiplier1 = 12;
                cardOffset1 = 5;
                cardMultiplier2 = 6;
                cardOffset2 = 4;
                cardMultiplier3 = 4;
                handScore = 40;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 1;
                return;
            case 23:
                bidLevel = 2;
                cardCounter1 = 50;
                cardCounter2 = 30;
                cardCounter3 = 20;
                cardCounter4 = 10;
                cardMultiplier1 = 12;
                cardOffset1 = 5;
                cardMultiplier2 = 6;
                cardOffset2 = 4;
                cardMultiplier3 = 4;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 1;
                return;
            case 24:
                bidLevel = 3;
                cardCounter1 = 70;
                cardCounter2 = 70;
                cardCounter3 = 60;
                cardCounter4 = 0;
                cardMultiplier1 = 8;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 20;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 0;
                return;
            case 25:
                bidLevel = 3;
                cardCounter1 = 70;
                cardCounter2 = 70;
                cardCounter3 = 60;
                cardCounter4 = 0;
                cardMultiplier1 = 8;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 20;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 0;
                return;
            case 26:
                bidLevel = 3;
                cardCounter1 = 70;
                cardCounter2 = 70;
                cardCounter3 = 60;
                cardCounter4 = 0;
                cardMultiplier1 = 8;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 20;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 0;
                return;
            case 27:
                bidLevel = 3;
                cardCounter1 = 70;
                cardCounter2 = 70;
                cardCounter3 = 60;
                cardCounter4 = 0;
                cardMultiplier1 = 8;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 40;
                bonusCount = 50;
                bonusScore = 50;
                bonusFlag = 0;
                bonusMultiplier = 1;
                flagEx = 1;
                return;
            case 28:
                bidLevel = 3;
                cardCounter1 = 70;
                cardCounter2 = 70;
                cardCounter3 = 60;
                cardCounter4 = 0;
                cardMultiplier1 = 8;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 40;
                bonusCount = 40;
                bonusScore = 40;
                bonusFlag = 1;
                bonusMultiplier = 2;
                flagEx = 1;
                return;
            case 29:
                bidLevel = 3;
                cardCounter1 = 70;
                cardCounter2 = 70;
                cardCounter3 = 60;
                cardCounter4 = 0;
                cardMultiplier1 = 8;
                cardOffset1 = 3;
                cardMultiplier2 = 3;
                cardOffset2 = 2;
                cardMultiplier3 = 2;
                handScore = 40;
                bonusCount = 25;
                bonusScore = 25;
                bonusFlag = 3;
                bonusMultiplier = 4;
                flagEx = 1;
                break;
            // A variant outside 0..29 changes nothing, so the previous variant's settings stay in
            // force.
            default:
                break;
        }
    }

    private void logState() {
        switch (bidLevel) {
            case -1:
            // bidLevel -1 and 0 both reset the deal. Any value above 5 skips the board entirely
            // but still prints.
            case 0:
                board.resetDeal(0);
                break;
            case 1:
                board.startDeal(Achievements.settings[0], Achievements.settings[5], 1, handScore, bonusCount, bonusScore, bonusFlag, bonusMultiplier);
                break;
            case 2:
                // The settings[3] override writes the fields themselves. A later logState without
                // a new configureLevel still deals with the overridden values. Level 2 forces only
                // threes, and level 3 forces only singles and doubles.
                if (Achievements.settings[3]) {
                    cardCounter3 = 100;
                    cardCounter1 = 0;
                    cardCounter2 = 0;
                    cardOffset2 = 2;
                    cardMultiplier3 = 3;
                }
                board.setSingle(cardCounter1, cardCounter4, cardMultiplier1);
                board.setDouble(cardCounter2, cardOffset1, cardMultiplier2);
                board.setThree(cardCounter3, cardOffset2, cardMultiplier3);
                board.setExtraMode(flagEx);
                board.startDeal(Achievements.settings[0], Achievements.settings[5], 2, handScore, bonusCount, bonusScore, bonusFlag, bonusMultiplier);
                break;
            case 3:
                if (Achievements.settings[3]) {
                    cardCounter3 = 0;
                    cardCounter1 = 100;
                    cardCounter2 = 100;
                    cardOffset2 = 2;
                    cardMultiplier3 = 3;
                }
                board.setSingle(cardCounter1, cardCounter4, cardMultiplier1);
                board.setDouble(cardCounter2, cardOffset1, cardMultiplier2);
                board.setThree(cardCounter3, cardOffset2, cardMultiplier3);
                board.setExtraMode(flagEx);
                board.startDeal(Achievements.settings[0], Achievements.settings[5], 3, handScore, bonusCount, bonusScore, bonusFlag, bonusMultiplier);
                break;
            // Levels 4 and 5 pass zeros for all scoring parameters, whatever configureLevel set.
            case 4:
                board.startDeal(Achievements.settings[0], Achievements.settings[5], 4, 0, 0, 0, 0, 0);
                break;
            // Level 5 always forces threes. It writes the fields only so the printout matches, and
            // it never calls setSingle or setDouble.
            case 5:
                cardCounter1 = 0;
                cardCounter2 = 0;
                cardCounter3 = 100;
                flagEx = 0;
                board.setThree(100, 2, 3);
                board.startDeal(Achievements.settings[0], Achievements.settings[5], 5, 0, 0, 0, 0, 0);
                break;
            default:
                break;
        }
        // debug dump of the deal settings
        System.out.println("mission = " + difficulty + " , round = " + bestScore);
        System.out.println("paiType =================================== " + bidLevel);
        System.out.println("threePercent = " + cardCounter3 + ",doublePercent = " + cardCounter2 + ",singlePercent = " + cardCounter1);
        System.out.println("threeMinNum = " + cardOffset2 + ",doubleMinNum = " + cardOffset1 + ",singleMinNum = " + cardCounter4);
        System.out.println("threeMaxNum = " + cardMultiplier3 + ",doubleMaxNum = " + cardMultiplier2 + ",singleMaxNum = " + cardMultiplier1);
        System.out.println("USE_FeiJi = " + Achievements.settings[3]);
        System.out.println("");
    }
}
