package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that runs the card round and the menus as numbered modes. Seat 0 is the local player, and
 * seats 1 and 2 are the others. Level, round, money and the streaks are static, so they outlive
 * any one instance.
 */
public final class AchievementScreen implements Screen2 {
    public int mode;
    private int nextMode = -1;
    public int previousMode = -1;
    private int timer = 0;
    private int subTimer = 0;
    private int currentPlayer = 0;
    private int turnPhase = 0;
    private int initialCount = 0;
    private static int totalGames;
    private Game game;
    private int landlord = -1;
    private boolean handAnimating;
    private static int dealCount;
    private int resultTimer = 0;
    private boolean modeInitEnabled = true;
    private int selectedIndex = -1;
    private int[] playerStates;
    private int[] moneyGain;
    private int[] displayMoney;
    private int[] moneyDelta;
    private MainCanvas canvas;
    private static boolean won;
    private int taskTarget;
    private int taskReward;
    private int selectedItem;
    public static boolean fixedDeal;
    public static int level;
    private static int levelZeroCompleteCount;
    public static int round;
    public static int stage;
    public static int bestRound;
    public static int winStreak;
    private static int[] money;
    private static int taskSeed;
    public static int dailyTask;
    public static boolean taskAccepted;
    private static int taskMonth;
    private static int taskDay;
    private static int taskRewardType;
    private Portrait[] portraits;
    private static Portrait guidePortrait;
    private static boolean[] tutorialOver;
    Motion motion;
    private TextPanel textBox;
    private Image bannerImage;
    private Image bannerBackImage;
    private int[] bottomCardX = new int[3];
    private int[] bottomCardY = new int[3];
    private boolean[] bottomCardVisible = new boolean[3];
    private int bottomCardStartX;
    private int bottomCardStartY;
    private int bottomCardIndex;
    private int bottomCardTimer;
    private int flashTimer = 0;
    private boolean tutorialReplay;
    private int menuIndex;
    private int menuOffset;
    private int resultStep;
    private int selectedLevel;
    private int newLevelIndex = -1;
    private int unlockTimer;
    private boolean unlockNotice;
    private int unlockStep;
    public boolean paused;
    private int[] cursor = new int[2];
    private boolean openCards = false;
    private int tipStep = 0;
    private boolean bonusApplied;
    private boolean speechShown;
    private int speechTimer;
    private String speechText = "";
    private boolean hintShown;
    private int hintTimer;
    private boolean showOpenCards = false;
    private boolean dealDone = false;
    private int handOffset = 12;
    private boolean autoPlay;
    private boolean canOperate;
    private int operateDelay;
    private int settleStep;
    private boolean settleDone;
    private int settleTimer;
    private int listIndex;
    private int listOffset;
    private boolean keyRepeat;
    private int selectCupOffsetX;
    private boolean showSelectCup = true;
    private boolean cupSelected;
    private int usedItem;
    private int usedItemTimer;
    private boolean touchMoved;
    private boolean touchDown;
    private int touchTimer;
    private boolean newRecord;
    private int failedLevel;
    private int failedStage;
    public static int failedRound;
    private int taskTimer;
    private int taskStep;
    private int endTimer;
    private int endStep;
    private boolean endShown;
    public static int selectedTask;
    private int tutorialStep;
    public int landlordWinStreak;
    private int roundTimer;
    private int finalMultiplier;
    private int roundMoney;
    private int bombCount;
    private int rocketCount;
    private boolean flagSpring;
    private boolean flagAntiSpring;
    private boolean flagBomb;
    private boolean flagRocket;
    private boolean flagPlane;
    private boolean flagStraight;
    private boolean flagPairs;
    private boolean flagNoBid;
    private boolean flagDouble;
    private boolean flagFirstWin;
    private boolean flagLastCard;
    private boolean presetDeal;
    private int dealType;
    private int dealBombs;
    private int dealRockets;
    private int dealPlanes;
    private int dealStraights;
    private int dealPairs;
    private int dealTriples;
    private int dealSingles;
    private int dealTwos;
    private int dealAces;
    private int dealOpponentBombs;
    private int dealOpponentRockets;
    private int dealOpponentPlanes;
    private int dealOpponentStraights;
    private int dealOpponentPairs;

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
        MainCanvas.pressedKeys = 0;
        MainCanvas.heldKeys = 0;
        MainCanvas.pointerPressed = false;
        touchDown = false;
        touchTimer = 0;
        touchMoved = false;
        keyRepeat = false;
        // leaving the previous mode
        if (this.mode != previousMode) {
            // Unloading runs only on a real change. The entry switch below also runs when the same
            // mode is entered again.
            switch (previousMode) {
                case 10:
                    {
                        new StringBuffer().append("mode = ").append(mode).toString();
                        Resources.unloadGameImages();
                        break;
                    }
                case 33:
                    Resources.unloadUiImages();
                    Resources.unloadMenuImages();
                    break;
                case 34:
                    Resources.unloadExtraImages();
                    Resources.unloadUiImages();
                    Resources.unloadMenuImages();
                    break;
                case 43:
                    Resources.unloadMenuImages();
                    // Leaving mode 43 releases the level data loaded on entry.
                    releaseLevelData();
                    Sound.playMusic(6);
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
                        Resources.loadUiImages();
                        showTutorial(9);
                    }
                    playerStates[2] = 0;
                    playerStates[1] = 0;
                    timer = 0;
                    subTimer = 0;
                    openCards = false;
                    game.reset();
                    turnPhase = 0;
                    landlord = -1;
                    currentPlayer = 0;
                    if (presetDeal) {
                        applyDealType(6);
                        dealBombs = 0;
                        dealRockets = 0;
                        dealPlanes = 0;
                        dealStraights = 0;
                        dealPairs = 1;
                        dealTriples = 0;
                        dealSingles = 1;
                        dealTwos = 0;
                        dealAces = 1;
                        dealOpponentBombs = 0;
                        dealOpponentPlanes = 0;
                        dealOpponentRockets = 0;
                        dealOpponentStraights = 0;
                        dealOpponentPairs = 1;
                        prepareDeal();
                        game.firstBidder = 1;
                    } else {
                        // percent is drawn once per deal and picks the band for levels above 0.
                        int percent = Util.random(1, 100);
                        int type = 0;
                        if (fixedDeal) {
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
                                            type = Util.random(18, 20);
                                            break;
                                        }
                                        if (percent <= 50) {
                                            type = Util.random(21, 23);
                                            break;
                                        }
                                        if (percent <= 75) {
                                            type = Util.random(24, 26);
                                            break;
                                        }
                                        type = Util.random(27, 29);
                                        break;
                                    case 1:
                                    case 5:
                                        if (percent <= 20) {
                                            type = Util.random(0, 2);
                                            break;
                                        }
                                        if (percent <= 40) {
                                            type = Util.random(3, 5);
                                            break;
                                        }
                                        if (percent <= 50) {
                                            type = Util.random(6, 8);
                                            break;
                                        }
                                        if (percent <= 60) {
                                            type = Util.random(9, 11);
                                            break;
                                        }
                                        if (percent <= 70) {
                                            type = Util.random(12, 14);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = Util.random(15, 17);
                                            break;
                                        }
                                        if (percent <= 85) {
                                            type = Util.random(18, 20);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = Util.random(21, 23);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = Util.random(24, 26);
                                            break;
                                        }
                                        type = Util.random(27, 29);
                                        break;
                                    case 2:
                                        if (percent <= 15) {
                                            type = Util.random(0, 2);
                                            break;
                                        }
                                        if (percent <= 30) {
                                            type = Util.random(3, 5);
                                            break;
                                        }
                                        if (percent <= 45) {
                                            type = Util.random(6, 8);
                                            break;
                                        }
                                        if (percent <= 60) {
                                            type = Util.random(9, 11);
                                            break;
                                        }
                                        if (percent <= 70) {
                                            type = Util.random(12, 14);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = Util.random(15, 17);
                                            break;
                                        }
                                        if (percent <= 85) {
                                            type = Util.random(18, 20);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = Util.random(21, 23);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = Util.random(24, 26);
                                            break;
                                        }
                                        type = Util.random(27, 29);
                                        break;
                                    case 3:
                                        if (percent <= 25) {
                                            type = Util.random(0, 2);
                                            break;
                                        }
                                        if (percent <= 50) {
                                            type = Util.random(3, 5);
                                            break;
                                        }
                                        if (percent <= 65) {
                                            type = Util.random(6, 8);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = Util.random(9, 11);
                                            break;
                                        }
                                        if (percent <= 85) {
                                            type = Util.random(12, 14);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = Util.random(15, 17);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = Util.random(18, 20);
                                            break;
                                        }
                                        type = Util.random(21, 23);
                                        break;
                                    case 4:
                                        if (percent <= 40) {
                                            type = Util.random(0, 2);
                                            break;
                                        }
                                        if (percent <= 70) {
                                            type = Util.random(3, 5);
                                            break;
                                        }
                                        if (percent <= 80) {
                                            type = Util.random(6, 8);
                                            break;
                                        }
                                        if (percent <= 90) {
                                            type = Util.random(9, 11);
                                            break;
                                        }
                                        if (percent <= 95) {
                                            type = Util.random(12, 14);
                                            break;
                                        }
                                        type = Util.random(15, 17);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (type != -1) {
                                applyDealType(type);
                            }
                            // Item effects run after applyDealType, so they overwrite what the
                            // chosen type set. fixedDeal skips both the type and the items.
                            // Halving uses integer division: 3 opponent bombs become 1, and 1
                            // becomes 0.
                            if (Items.active[3]) {
                                dealType = 5;
                            }
                            if (Items.active[0]) {
                                dealOpponentBombs /= 2;
                            }
                            if (Items.active[5]) {
                                dealOpponentRockets = 0;
                                dealOpponentPlanes = 0;
                            }
                        }
                        new StringBuffer().append("per ===============").append(percent).toString();
                        new StringBuffer().append("type ============== ").append(type).toString();
                        prepareDeal();
                    }
                    // Shuffle and deal come after prepareDeal so the deal settings above are in
                    // place. The counters and flags below are reset for every new hand.
                    game.shuffle();
                    game.deal();
                    initialCount = 0;
                    handAnimating = false;
                    roundTimer = 0;
                    finalMultiplier = -1;
                    roundMoney = 0;
                    bombCount = 0;
                    rocketCount = 0;
                    flagSpring = false;
                    flagAntiSpring = false;
                    flagPairs = false;
                    flagBomb = false;
                    flagRocket = false;
                    flagPlane = false;
                    flagStraight = false;
                    flagNoBid = false;
                    flagDouble = false;
                    flagFirstWin = false;
                    flagLastCard = false;
                    canOperate = true;
                    operateDelay = 3;
                    speechShown = false;
                    speechTimer = 0;
                    speechText = "";
                    hintShown = false;
                    hintTimer = 0;
                    autoPlay = false;
                    return;
                }
            case 3:
                game.handSize = 17;
                this.currentPlayer = 0;
                timer = 0;
                // dealCount is static, so it counts deals across all instances.
                dealCount++;
                dealDone = false;
                // With openCards, all three counts are set to the full 17 and every hand is
                // revealed.
                if (openCards) {
                    for (int i = 0; i < 3; i++) {
                        game.cardCounts[i] = game.handSize;
                    }
                    game.revealHands();
                    showOpenCards = true;
                } else {
                    showOpenCards = false;
                }
                handOffset = 12;
                return;
            case 4:
                timer = 0;
                return;
            case 5:
                {
                    new StringBuffer().append("user[0] = ").append(Game.cardsToString(game.hands[0])).toString();
                    new StringBuffer().append("user[1] = ").append(Game.cardsToString(game.hands[1])).toString();
                    new StringBuffer().append("user[2] = ").append(Game.cardsToString(game.hands[2])).toString();
                    new StringBuffer().append("dipai = ").append(Game.cardsToString(game.bottomCards)).toString();
                    if (!tutorialOver[1]) {
                        tipStep = 2;
                        showTutorial(1);
                    } else {
                        tipStep = 0;
                    }
                    timer = 0;
                    // Item 1 gives the first bid to seat 0 and is consumed in the same step.
                    if (Items.active[1]) {
                        game.firstBidder = 0;
                        consumeItem(1);
                    }
                    setCurrentPlayer(game.firstBidder);
                    // -1 marks a seat that has not bid yet.
                    for (int i = 0; i < 3; i++) {
                        game.bids[i] = -1;
                    }
                    if (level == 0) {
                        textBox.setText("\u6309|034\u30016\u952e|02\u9009\u62e9\uff0c|035\u952e|02\u53eb\u5206");
                        textBox.layout(320, true, "/", "|", true, false);
                        textBox.setPosition(320, 240);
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
                Sound.playMusic(6);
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
                // Only an entry from mode 8, the bottom card flight, computes initialCount and
                // applies item 4, which adds 3 to game.multiplier. Entering mode 9 from any other
                // mode leaves both alone.
                if (previousMode == 8) {
                    initialCount = getInitialCount();
                    bonusApplied = false;
                    if (Items.active[4]) {
                        useMultiplierItem();
                        consumeItem(4);
                        game.multiplier += 3;
                    }
                }
                return;
            case 10:
                // Sprites are released before the game images load, and leaving mode 10 unloads
                // those images again.
                if (Resources.gameSprite != null) {
                    Resources.gameSprite.release();
                }
                if (Resources.backgroundSprite != null) {
                    Resources.backgroundSprite.release();
                }
                Resources.loadGameImages();
                Sound.playMusic(3);
                MainCanvas.loadingShown = false;
                return;
            case 11:
                // A score of exactly 0 counts as a loss and resets winStreak.
                if (game.roundScores[0] > 0) {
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
                Sound.playEffect(won ? 78 : 4);
                // portraits[0] and portraits[1] show seats 1 and 2.
                portraits[0].setFace(game.roundScores[1] > 0 ? (byte) 5 : (byte) 4);
                portraits[1].setFace(game.roundScores[2] > 0 ? (byte) 5 : (byte) 4);
                resultStep = 0;
                // roundMoney is the uncapped amount; settlement in mode 12 may cap the real
                // change.
                roundMoney = game.roundScores[0] * Levels.getStake(level);
                finalMultiplier = game.multiplier;
                return;
            case 12:
                {
                    Sound.playMusic(3);
                    settleDone = false;
                    settleTimer = 0;
                    portraits[0].setFace(Util.random(0, 1) == 0 ? (byte) 1 : (byte) 2);
                    portraits[1].setFace(Util.random(0, 1) == 0 ? (byte) 1 : (byte) 2);
                    for (int i = 0; i < 3; i++) {
                        new StringBuffer().append("game.fen1[").append(i).append("] = ").append(game.roundScores[i]).toString();
                    }
                    // round advances on entering settlement, not at the deal. Mode 41 later saves
                    // it as the failed round.
                    round++;
                    settleStep = 0;
                    // a loser cannot pay more than the money he has
                    int capped = 0;
                    for (int i = 0; i < moneyGain.length; i++) {
                        moneyGain[i] = game.roundScores[i] * Levels.getStake(level);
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
                    // moneyDelta keeps the applied change, while displayMoney starts at the new
                    // total.
                    for (int i = 0; i < moneyGain.length; i++) {
                        moneyDelta[i] = moneyGain[i];
                        money[i] += moneyGain[i];
                        displayMoney[i] = money[i];
                        new StringBuffer().append("money[").append(i).append("] = ").append(money[i]).toString();
                        new StringBuffer().append("getMoney[").append(i).append("] = ").append(moneyGain[i]).toString();
                    }
                    return;
                }
            case 13:
                resultTimer = 0;
                return;
            case 14:
                Dialog.setModal(true);
                Dialog.showConfirm(11, "\u662f\u5426\u8fc7\u724c\uff1f\\\uff08\u724c\u5c40\u4e2d\u6309|033|02\u952e\u53ef\u76f4\u63a5\u8fc7\u724c\uff09",
                        "\u662f", "\u5426");
                break;
            case 15:
                timer = 0;
                flashTimer = 0;
                return;
            case 25:
                return;
            case 32:
                loadRanking();
                listOffset = 0;
                listIndex = 0;
                return;
            case 33:
                Animations.reset();
                if (Resources.gameSprite != null) {
                    Resources.gameSprite.release();
                }
                if (Resources.backgroundSprite != null) {
                    Resources.backgroundSprite.release();
                }
                Resources.loadUiImages();
                Resources.loadMenuImages();
                selectedLevel = level;
                unlockNotice = false;
                unlockTimer = 0;
                // The newly opened level loses its isNew mark. Record 2145 makes the unlock notice
                // for index 1 appear only once. It preselects level 5 and is saved at once.
                if (newLevelIndex != -1) {
                    Levels.isNew[newLevelIndex] = false;
                    if (newLevelIndex == 1 && Util.readRecord(2145, 0) == 0) {
                        unlockStep = 0;
                        unlockNotice = true;
                        selectedLevel = 5;
                        Util.writeRecord(1, 2145, 0);
                        Util.saveRecords();
                    }
                }
                initPanel(0);
                initPanel(1);
                cursor[1] = 12;
                Sound.playMusic(3);
                // The message appears only when arriving from mode 40 or 41, with every level
                // cleared and record 2225 still 0. Setting that record afterwards stops it from
                // appearing again.
                if (previousMode != 40 && previousMode != 41 || !Levels.allCleared() || Util.readRecord(2225, 0) != 0) {
                    break;
                }
                Dialog.showMessage("\u606d\u559c\u8fbe\u6210\u6e38\u620f\u901a\u5173\uff0c\u53ef\u9009\u62e9\u4efb\u610f\u5173\u5361\u8fdb\u884c\u6e38\u620f\u3002",
                        -1);
                Util.writeRecord(1, 2225, 0);
                return;
            case 34:
                Resources.loadExtraImages();
                Resources.loadUiImages();
                Resources.loadMenuImages();
                return;
            case 35:
                {
                    Sound.playMusic(6);
                    if (Items.noneSelected()) {
                        selectedItem = -1;
                    }
                    // The chosen item is switched off on entry and tracked through usedItem and
                    // usedItemTimer instead.
                    if (selectedItem != -1) {
                        usedItem = selectedItem;
                        usedItemTimer = 0;
                        Items.active[selectedItem] = false;
                    }
                    if (previousMode == 55) {
                        showSelectCup = false;
                    } else {
                        showSelectCup = true;
                    }
                    // Arriving from mode 55, the cup panel starts 320 pixels to the left.
                    selectCupOffsetX = showSelectCup ? 0 : -320;
                    new StringBuffer().append("showSelectCup = ").append(showSelectCup).toString();
                    new StringBuffer().append("selectCupOffx = ").append(selectCupOffsetX).toString();
                    cupSelected = false;
                    // Item 1 is refused in the special-difficulty hand until tutorial 9 is done.
                    // It is switched off here, not consumed.
                    if (Items.owned[1] && Items.active[1] && isSpecialDifficulty() && !tutorialOver[9]) {
                        Items.active[1] = false;
                        Dialog.showMessage("\u672c\u5c40\u65e0\u6cd5\u4f7f\u7528|03\u5730\u4e3b\u5956|02\uff01", -1);
                        return;
                    }
                    break;
                }
            case 37:
                // A dailyTask of -1 means no task has been picked. The new task, DailyTask.seed,
                // the date and the reward type are written to their record slots and saved
                // together. The accepted flag in record 1345 is reset to 0.
                if (dailyTask == -1) {
                    dailyTask = DailyTask.pickTask(taskSeed);
                    taskMonth = canvas.getMonth();
                    taskDay = canvas.getDay();
                    taskRewardType = DailyTask.pickRewardType(taskSeed);
                    taskAccepted = false;
                    Util.writeRecord(0, 1345, 0);
                    Util.writeRecord(dailyTask, 1313, 0);
                    Util.writeRecord(DailyTask.seed, 1329, 0);
                    Util.writeRecord(taskMonth, 1361, 0);
                    Util.writeRecord(taskDay, 1377, 0);
                    Util.writeRecord(taskRewardType, 1393, 0);
                    Util.saveRecords();
                    new StringBuffer().append("\u6bcf\u65e5\u60ac\u8d4f\uff1a\u3010").append(dailyTask)
                            .append("\u3011\uff0c\u65e5\u671f\uff1a").append(taskMonth).append("\u6708").append(taskDay)
                            .append("\u65e5").toString();
                    return;
                }
                break;
            case 38:
                taskTimer = 0;
                taskAccepted = true;
                return;
            case 39:
                {
                    // The banner images are fetched once and kept after the pack is unloaded, so
                    // later visits skip loading.
                    if (bannerImage == null) {
                        Resources.loadBanner();
                        bannerImage = Resources.bannerPack.getImage(0);
                        bannerBackImage = Resources.bannerPack.getImage(1);
                        Resources.unloadBanner();
                    }
                    Sound.playMusic(6);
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
                    new StringBuffer().append("m0CompleteCount = ").append(levelZeroCompleteCount).toString();
                    // newRecord is compared before bestMoney is overwritten. The best money and
                    // cleared flag of all six levels are then rewritten.
                    newRecord = money[0] > Levels.bestMoney[level];
                    Levels.bestMoney[level] = money[0];
                    Levels.cleared[level] = true;
                    for (int i = 0; i < 6; i++) {
                        Util.writeRecord(Levels.bestMoney[i], 308, i);
                        Util.writeRecord(Levels.cleared[i] ? 1 : 0, 209, i);
                    }
                    Util.writeRecord(levelZeroCompleteCount, 2241, 0);
                    Util.saveRecords();
                    return;
                }
            case 41:
                {
                    // The failed level, stage and round are captured before round is reset to 0
                    // and record 786 is cleared.
                    failedStage = stage;
                    failedLevel = level;
                    failedRound = round;
                    new StringBuffer().append("faild : round = ").append(round).toString();
                    round = 0;
                    Util.writeRecord(0, 786, 0);
                    Util.saveRecords();
                    return;
                }
            case 42:
                endShown = true;
                endTimer = 0;
                endStep = 0;
                return;
            case 43:
                Resources.loadMenuImages();
                Sound.playMusic(2);
                loadLevel(level);
                return;
            case 44:
                {
                    Resources.loadTutorialImages();
                    Sound.playMusic(3);
                    // A replay only restarts the guide at step 1. Otherwise the tutorial is
                    // finished and every tutorialOver flag is saved under record 1761, one slot
                    // per index.
                    if (tutorialReplay) {
                        guidePortrait.setAction(2);
                        tutorialStep = 1;
                        return;
                    }
                    finishTutorial();
                    showTutorial(12);
                    new StringBuffer().append("tutorialOver[12] = ").append(tutorialOver[12]).toString();
                    for (int i = 0; i < tutorialOver.length; i++) {
                        Util.writeRecord(tutorialOver[i] ? 1 : 0, 1761, i);
                    }
                    Util.saveRecords();
                    return;
                }
            case 47:
                menuIndex = 0;
                menuOffset = 0;
                return;
            case 48:
                canvas.setScene((byte) 0, MainCanvas.defaultScene);
                return;
            case 52:
                taskStep = 0;
                taskTarget = DailyTask.getTarget(dailyTask);
                taskReward = DailyTask.getReward(dailyTask);
                return;
            case 57:
                Sound.playMusic(6);
                taskStep = 0;
                taskTarget = selectedTask;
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
        int targetX = landlord == 0 ? 160 - MainCanvas.getImageSize(0)[0] / 2 : landlord == 1 ? 297 - MainCanvas.getImageSize(0)[0] : 23;
        int targetY = landlord == 0 ? 240 - MainCanvas.getImageSize(0)[1] : 151;
        int startX = bottomCardStartX + bottomCardIndex * 38;
        int startY = this.bottomCardStartY;
        // Card k moves on ticks 1+3k to 4+3k and is hidden at 5+3k, so the cards disappear at
        // ticks 5, 8 and 11. bottomCardIndex only advances on the hidden tick, so each card's
        // window is worked out from the index as it stands on that call.
        int flyStart = 1 + bottomCardIndex * 3;
        int flyEnd = 4 + bottomCardIndex * 3;
        int flyDone = 5 + bottomCardIndex * 3;
        if (bottomCardTimer >= flyStart && bottomCardTimer <= flyEnd) {
            bottomCardX[bottomCardIndex] = Motion.interpolate(startX, startY, targetX, targetY, 3, bottomCardTimer - flyStart)[0];
            bottomCardY[bottomCardIndex] = Motion.interpolate(startX, startY, targetX, targetY, 3, bottomCardTimer - flyStart)[1];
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
        // game.firstPlayer.
        if (bottomCardTimer == 20) {
            game.addBottomCards();
            for (int i = 0; i < 3; i++) {
                game.sortHand(i);
                game.analyzeHand(i);
                game.updateHints();
                game.lastPlays[i] = -1;
            }
            setCurrentPlayer(game.firstPlayer);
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
     * Every turn change passes through here, so turnPhase becomes 2 and the turn timer restarts at
     * 0.
     */
    private void setCurrentPlayer(int player) {
        this.currentPlayer = player;
        turnPhase = 2;
        setTurnTimer(0);
    }
}
