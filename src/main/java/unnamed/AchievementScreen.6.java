package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen implements Screen2 {
   public int stage;
   private Board board;
   private int choice = -1;
   private int lastKey = -1;
   private int frameLimit = 10;
   private boolean autoPlay = false;
   private int focusIndex = -1;
   public int focusIndex2 = -1;
   private int flashTimer = 0;
   private int tickCounter = 0;
   private int currentPlayer = 0;
   private int idleTimer = 0;
   private int hintTimer2 = 0;
   private int[] rewardList;
   private int[] costList;
   private MainScreen calendar;
   /**
    * Remembers which key confirmed the menu: -7 or -6.
    */
   private static int exitCode = 0;
   public static boolean firstRun;
   public static int difficulty = 0;
   public static int bestScore = 0;
   public static int achievementIndex = 0;
   public static int bestScore2 = 0;
   public static int bestScore3 = 0;
   private SpriteSystem[] aiPlayers;
   ImageCallback cardRenderer;
   private TextLayout colorScheme;
   public boolean isActive;
   private boolean deferredRefresh = false;
   private int listOffset;
   private int aiTurn = 0;
   private int branchIndex = -1;
   private boolean bombCountdown;
   private int[] messageValues = new int[6];
   private boolean animDone = false;
   private boolean bannerDone = false;
   /**
    * Card spacing in pixels: 12 normally, 0 while the hand is squeezed for sorting.
    */
   private int bannerHeight = 12;
   private boolean bannerFlag;
   private int bannerX;
   private int bannerY;
   private boolean committed;
   private int bannerStep;
   private int bannerAlpha;
   private int comboMultiplier = 1;
   private boolean buyPending;
   public static int debugLevel;
   public static int defaultCup;
   public int mode;
   private int hintTimer;
   private boolean busy2;
   private boolean flagO;
   private boolean finalMission;

   private void drawIntroAnimation(Graphics graphics) {
      switch(DisplayHelper.keyCode) {
      case -5:
      case 103:
         // Confirm asks for screen 3 and falls into the default case, so this frame is still
         // drawn.
         this.deferredRefresh = true;
         this.setScreen(3, true, false);
      default:
         ++this.flashTimer;
         switch(this.flashTimer % 6) {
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
         if (this.flashTimer > 20) {
            this.setScreen(3, true, false);
         }
      }
   }

   // Draws a pile of "count" layers, each 2 pixels below the previous, topped by the full image.
   private static void drawStack(Graphics graphics, int layer, int count, int x, int y, boolean flipped) {
      if (count > 0) {
         int width = MainScreen.getImageSize(0)[0];
         int height = MainScreen.getImageSize(0)[1];
         ResourceBank.stackSprite.load(0);
         if (count > 1) {
            for(int i = 0; i < count - 1; ++i) {
               // Each extra layer is the image's bottom 2 rows, stacked downward from the image's
               // bottom edge. A count of 1 draws only the full image.
               MainScreen.drawRegion(graphics, ResourceBank.stackSprite.image, x - width / 2, y + height + (i << 1), 0, height - 2, width, 2, 20);
            }
         }

         graphics.drawImage(ResourceBank.stackSprite.image, x - width / 2, y, 20);
      }
   }

   private void drawMainMenu(Graphics graphics) {
      if (!MainScreen.openPanel(graphics, 160, 120, 150, 2, -1)) {
         return;
      }
      boolean extraMenu = MainScreen.extraMenuEnabled;
      if (MainScreen.menuConfirmed) {
         if (!SceneRouter.locked) {
            // A confirm made with key -7 always goes to screen 9, whichever row is highlighted.
            if (exitCode == -7) {
               this.setScreen(9, true, false);
               return;
            }
            // With extraMenu on, every row after the first moves down one place, so each case
            // picks between its own action and the previous row's action. Row 1 then opens screen
            // 55.
            switch(this.listOffset) {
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
               this.calendar.controller.start(1);
               return;
            case 2:
               if (extraMenu) {
                  SoundPlayer.stop();
                  this.calendar.controller.start(1);
                  return;
               }
               if (extraMenu) {
                  MainScreen.openScreen(13);
                  return;
               }
               MainScreen.openScreen(13);
               return;
            case 3:
               if (extraMenu) {
                  MainScreen.openScreen(13);
                  return;
               }
               if (extraMenu) {
                  MainScreen.openScreen(3);
                  return;
               }
               MainScreen.openScreen(3);
               return;
            case 4:
               if (extraMenu) {
                  MainScreen.openScreen(3);
                  return;
               }
               if (extraMenu) {
                  SceneRouter.go(2, 0);
                  return;
               }
               SceneRouter.go(2, 0);
               return;
            case 5:
               if (extraMenu) {
                  SceneRouter.go(2, 0);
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
      this.drawTitleBar(graphics, 105, 38 + this.listOffset * spacing - 3, 110);

      int itemHeight = 0;
      for(int i = 0; i < count; ++i) {
         ResourceBank.menuSprite.load(2);
         graphics.drawImage(ResourceBank.menuSprite.image, 160, 38 + i * spacing + 1, 24);
         DisplayHelper.registerTouch(ResourceBank.menuSprite.image, 160, 38 + i * spacing + 1, 20);
         ResourceBank.menuSprite.load(i == this.listOffset ? 1 : 0);
         int width = ResourceBank.menuSprite.image.getWidth();
         itemHeight = ResourceBank.menuSprite.image.getHeight() / 6;
         MainScreen.drawRegion(graphics, ResourceBank.menuSprite.image, 160, 38 + i * spacing, 0, items[i] * itemHeight, width, itemHeight, 17);
      }

      MainScreen.drawHighlight(graphics, 105, 38 + this.listOffset * spacing - 3, 110, 29);
      int arrowY = 38 + this.listOffset * spacing - 3 + 4;
      ResourceBank.menuSprite.load(3);
      graphics.drawImage(ResourceBank.menuSprite.image, 215, arrowY, 20);
      DisplayHelper.registerTouch(ResourceBank.menuSprite.image, 105, arrowY, 24);
      MainScreen.drawCursor(graphics, 160, 28 + this.listOffset * spacing + itemHeight);
      MainScreen.drawSoftKeys(true, true, "确定", "返回", MainScreen.softKeyLeft(), MainScreen.softKeyRight());
      if (this.buyPending) {
         this.buyPending = false;
         // The last row, when not confirmed with -7, asks for confirmation through dialog 15
         // first. Any other row is confirmed at once.
         if (exitCode != -7 && this.listOffset == count - 1) {
            DialogBox.showConfirm(15, "是否返回主菜单？", "是", "否");
         } else {
            MainScreen.menuConfirmed = true;
         }
      }

      if (!DialogBox.isOpen()) {
         int touched;
         // Touch codes are 1000 plus the row. Tapping another row only moves the highlight;
         // tapping the highlighted row confirms it.
         if ((touched = DisplayHelper.keyCode - 1000) >= 0 && touched <= count) {
            if (this.listOffset != touched) {
               this.listOffset = touched;
            } else {
               this.startDelay();
               exitCode = -6;
            }
         }

         switch(DisplayHelper.keyCode) {
         case -7:
            this.startDelay();
            exitCode = -7;
            return;
         case -6:
         case -5:
         case 103:
            this.startDelay();
            exitCode = -6;
            return;
         case -2:
         case 98:
            ++this.listOffset;
            if (this.listOffset > count - 1) {
               this.listOffset = 0;
            }

            MainScreen.playMoveSound();
            break;
         case -1:
         case 116:
            --this.listOffset;
            if (this.listOffset < 0) {
               this.listOffset = count - 1;
            }

            MainScreen.playMoveSound();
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
      Image image = ResourceBank.uiSprite.load(52);
      image.getWidth();
      int height = image.getHeight() / 2;
      graphics.setClip(x + 20, y, width - 40, height);

      for(int i = 0; i < (width - 40) / 20 + 1; ++i) {
         MainScreen.drawRegion(graphics, image, x + 20 + i * 20, y, 20, 0 * height, 20, height, 20);
      }

      // Resets the clip to the whole 320x240 screen so later drawing is not cut off.
      graphics.setClip(0, 0, 320, 240);
      MainScreen.drawRegion(graphics, image, x, y, 0, 0 * height, 20, height, 20);
      DrawUtil.drawTransformed(image, x + width - 20, y, 0, 0 * height, 20, height, 20, 2);
   }

   private void drawCountdown(Graphics graphics) {
      // On even frames the winner's mark is shown and on odd frames it is hidden. After 11 frames
      // it stays shown and screen 7 follows.
      this.board.ownerIndex = this.flashTimer % 2 == 0 ? this.choice : -1;
      ++this.flashTimer;
      switch(this.flashTimer) {
      case 1:
      case 2:
         this.drawPanel(graphics, 109, 38, false, 0);
         break;
      case 3:
      case 4:
         this.drawPanel(graphics, 109, 38, false, 0);
         break;
      default:
         this.drawPanel(graphics, 109, 38, false, 0);
      }

      if (this.flashTimer > 10) {
         this.board.ownerIndex = this.choice;
         this.setScreen(7, true, false);
      }

   }

   private void handleInput(int key) {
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
            if (this.finalMission && this.currentPlayer == 1) {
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
               this.board.bids[this.currentPlayer] = DisplayHelper.randomRange(1, 2);
            }

            // aiPlayers[0] belongs to seat 1 and aiPlayers[1] to seat 2. Bids 1 to 3 play sounds 0
            // to 2; anything else plays sound 3.
            SpriteSystem bidder = this.aiPlayers[this.currentPlayer == 1 ? 0 : 1];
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

            this.playPaiSound(bidder, sound);
            this.commitScores();
            this.bannerFlag = true;
            this.bannerX = 0;
            this.bannerY = this.currentPlayer;
            return;
         }

         if (!DialogBox.isOpen() && !this.busy2) {
            switch(key) {
            case -6:
            case -5:
            case 103:
            case 1000:
            case 1001:
            case 1002:
               if (DisplayHelper.keyCode >= 1000 && DisplayHelper.keyCode <= 1002 && this.aiTurn != DisplayHelper.keyCode - 1000) {
                  this.aiTurn = DisplayHelper.keyCode - 1000;
               }

               // When flagO is set, only the last option is accepted. Whatever the highest bid,
               // the last option always works out to a bid of 3.
               if (this.flagO) {
                  if (this.aiTurn != optionCount - 1) {
                     DialogBox.showMessage("请选择3分", -1);
                     return;
                  }

                  this.board.bids[0] = 3;
                  this.flagO = false;
               } else if (this.aiTurn == 0 && !openingRound) {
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
                  this.board.bids[0] = this.aiTurn + highest + (openingRound ? 1 : 0);
               }

               new StringBuffer().append("fen[0] = ").append(this.board.bids[0]).toString();
               this.commitScores();
               break;
            case -4:
            case 104:
               ++this.aiTurn;
               if (this.aiTurn >= optionCount) {
                  this.aiTurn = 0;
               }

               return;
            case -3:
            case 102:
               --this.aiTurn;
               if (this.aiTurn < 0) {
                  this.aiTurn = optionCount - 1;
               }

               return;
            default:
               return;
            }
         }

      } else {
         if (this.idleTimer == 1) {
            this.advanceTurn(1);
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

   private boolean hasUnsetScore() {
      for(int i = 0; i < this.board.cards.length; ++i) {
         // A negative card value is unresolved and gets replaced through Board.resolveCard.
         if (this.board.cards[i] < 0) {
            return true;
         }
      }

      return false;
   }

   private void resolveUnsetScores() {
      for(int i = 0; i < this.board.cards.length; ++i) {
         if (this.board.cards[i] < 0) {
            this.board.cards[i] = Board.resolveCard(this.board.cards[i]);
         }
      }

   }

   private void applyChoice() {
      this.branchIndex = -1;
      switch(this.currentPlayer) {
      case 0:
         switch(this.choice) {
         case 0:
            this.aiPlayers[0].setAction((byte)0);
            this.aiPlayers[1].setAction((byte)0);
            this.branchIndex = DisplayHelper.randomRange(0, 1);
            return;
         case 1:
            this.aiPlayers[0].setAction((byte)0);
            this.branchIndex = 0;
            this.showDialog(this.aiPlayers[0].getId(), 0, false);
            return;
         case 2:
            this.aiPlayers[1].setAction((byte)0);
            this.branchIndex = 1;
            return;
         default:
            return;
         }
      case 1:
         switch(this.choice) {
         case 0:
            return;
         case 1:
         case 2:
            this.aiPlayers[1].setAction((byte)0);
            this.branchIndex = 1;
            return;
         default:
            return;
         }
      case 2:
         switch(this.choice) {
         case 0:
            return;
         case 1:
         case 2:
            this.aiPlayers[0].setAction((byte)0);
            this.branchIndex = 0;
            return;
         default:
            return;
         }
      default:
      }
   }

   private void clearPendingTotals() {
      // Only entries whose low 4 bits are 13 or 14 zero all three costs.
      switch(this.rewardList[this.currentPlayer] & 15) {
      case 13:
      case 14:
         for(int i = 0; i < 3; ++i) {
            this.costList[i] = 0;
         }
      default:
      }
   }

   private void tryConfirmSelection() {
      if (this.board.dealtCount[this.currentPlayer] > 0 && this.board.canPlay(this.currentPlayer)) {
         this.advanceTurn(1);
         if (this.currentPlayer != 0) {
            this.board.playTurn((byte)this.currentPlayer, 0, false);
            return;
         } else {
            this.board.commitPlay();
            this.hintTimer2 = this.board.findHint();
            // When findHint returns 0, the hint falls back to the index of seat 0's last card.
            if (this.hintTimer2 == 0) {
               this.hintTimer2 = this.getInitialCount();
            }

            if (bestScore == 2 && this.hintTimer == 4) {
               this.startMission2(5);
            }

         }
      } else {
         // Set when the current seat has no cards or canPlay refuses.
         this.bombCountdown = true;
      }
   }

   private int getInitialCount() {
      return this.board.dealtCount[0] - 1;
   }

   private void commitScores() {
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

      // The winner is kept in choice and ownerIndex is cleared so the countdown can blink it. Seat
      // 0 goes to screen 6; other seats play automatically on screen 13.
      this.choice = this.board.ownerIndex;
      this.board.ownerIndex = -1;
      this.committed = true;
      this.bannerStep = 0;
      this.bannerAlpha = 0;
      if (this.choice == 0) {
         this.setScreen(6, true, false);
      } else {
         this.autoPlay = true;
         this.frameLimit = 10;
         this.focusIndex = 6;
         this.setScreen(13, true, false);
      }

   }

   private int getLevelTier() {
      // The deck pile shrinks as seat 0 gets cards: 3 layers below 6 cards, 2 below 12, otherwise
      // 1.
      if (this.board.dealtCount[0] < 6) {
         return 3;
      } else {
         return this.board.dealtCount[0] < 12 ? 2 : 1;
      }
   }

   private void drawScoreRow(Graphics graphics) {
      // Shorter stacks are drawn 2 pixels lower per missing layer so the bottom edge stays fixed.
      // For tier 3 at y=62 and tier 2 at y=64, the bottom is 66 plus the image height either way.
      drawStack(graphics, 0, this.getLevelTier(), 160, 62 + (3 - this.getLevelTier() << 1), false);
      int cardWidth = MainScreen.getImageSize(0)[0];
      MainScreen.getImageSize(0);
      int spacing = this.bannerHeight;
      // While the player's cards are being dealt, the newest one blinks.
      int blink = this.currentPlayer == 0 ? (this.flashTimer % 3 >= 0 && this.flashTimer % 5 <= 0 ? 1 : 0) : 0;
      // Up to 20 cards sit in one row at y=201. Beyond that, cards from index 20 on form a second
      // row at y=141 and the first 20 stay below. Each row is centred over its width of
      // (n-1)*spacing plus one card width.
      if (this.board.dealtCount[0] <= 20) {
         int startX = (320 - ((Math.min(this.board.handSize, 20) - 1) * spacing + cardWidth)) / 2;
         this.drawCardRow(graphics, 0, this.board.dealtCount[0] - blink, startX, 201, 12);
      } else {
         int startX = (320 - ((this.board.handSize - 20 - 1) * spacing + cardWidth)) / 2;
         this.drawCardRow(graphics, 20, this.board.dealtCount[0] - blink, startX, 141, 12);
         this.drawCardRow(graphics, 0, 20, (320 - (spacing * 19 + cardWidth)) / 2, 201, 12);
      }

      if (this.animDone) {
         return;
      }

      // Six flying cards run 3 frames apart. In Java the remainder of a negative number is
      // negative, so early on, cards with a negative step fail the step >= 0 test and are not
      // drawn.
      for(int i = 0; i < 6; ++i) {
         this.messageValues[i] = this.flashTimer - i * 3;
         this.messageValues[i] %= 6;
         int player = this.currentPlayer;
         int step = this.messageValues[i];
         if (this.board.dealtCount[2] < this.board.handSize && (step >= 0 && step <= 6) && player == 0) {
            int width = MainScreen.getImageSize(0)[0];
            MainScreen.getImageSize(0);
            int startY = 62 + (3 - this.getLevelTier() << 1) + 2;
            int targetX;
            int targetY;
            if (this.board.dealtCount[0] <= 20) {
               targetX = (320 - ((Math.min(this.board.handSize, 20) - 1) * 12 + width)) / 2 + this.board.dealtCount[0] * 12;
               targetY = 201;
            } else {
               targetX = (320 - ((this.board.handSize - 20 - 1) * 12 + width)) / 2 + (this.board.dealtCount[0] - 20) * 12;
               targetY = 141;
            }

            // The path runs in 4 steps from the top of the deck to the next free slot in the
            // player's row. Steps 0 to 3 draw a card back, steps 4 and 5 draw the face settling by
            // (12,4) and then (6,2).
            int pathX = ImageCallback.pathPoint(160, startY, targetX, targetY, 4, step)[0];
            int pathY = ImageCallback.pathPoint(160, startY, targetX, targetY, 4, step)[1];
            if (step <= 3) {
               drawStack(graphics, 0, 1, pathX + MainScreen.randomRange(0, step - 2), pathY, step == 1);
            } else {
               // Shows the card most recently dealt to seat 0. Suits below 4 use a 0-based rank
               // column. Suits 4 and 5 are drawn from column 13 of rows 1 and 0.
               byte card = this.board.cards[this.board.dealtCount[0] - 1];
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

               MainScreen.drawCard(graphics, 0, suit, rank, targetX + (step == 4 ? 12 : (step == 5 ? 6 : 0)),
                     targetY + (step == 4 ? 4 : (step == 5 ? 2 : 0)), false);
            }
         }
      }

      ++this.tickCounter;
      // The step only advances while seat 2 still lacks cards, so the flying cards stop once the
      // deal is complete.
      if (this.board.dealtCount[2] < this.board.handSize) {
         ++this.flashTimer;
      }

      this.tickCounter = 0;
   }

   /**
    * Once all cards are dealt, the 12-pixel spacing closes by 3 per frame to 0, the hand is sorted
    * while closed, then it opens to 12 and screen 4 follows.
    */
   private void updateSlideIn() {
      if (this.animDone && this.board.dealtCount[0] >= this.board.handSize) {
         if (this.bannerDone) {
            this.bannerHeight += 3;
            if (this.bannerHeight >= 12) {
               this.bannerHeight = 12;
               this.setScreen(4, true, false);
               this.bannerDone = false;
            }
         }

         if (!this.bannerDone) {
            this.bannerHeight -= 3;
            if (this.bannerHeight <= 0) {
               this.bannerHeight = 0;
               this.board.sortCards();
               this.bannerDone = true;
            }
         }
      }

      // The confirm key skips the deal, filling every hand and calling finishDeal in the same
      // frame.
      if (!this.animDone) {
         switch(DisplayHelper.keyCode) {
         case -5:
         case 103:
            MainScreen.playEffect(1);

            for(int i = 0; i < 3; ++i) {
               this.board.dealtCount[i] = this.board.handSize;
            }

            this.board.finishDeal();
            this.animDone = true;
         default:
         }
      }

      if (!this.animDone) {
         // Every third frame, while it is seat 0's turn, each seat gets one card. Counts are
         // capped at handSize, and the deal ends when seat 2 is full.
         if (this.currentPlayer == 0 && this.flashTimer % 3 == 0) {
            if (this.currentPlayer == 0) {
               this.board.dealStep();
            }

            for(int i = 0; i < 3; ++i) {
               ++this.board.dealtCount[i];
               if (this.board.dealtCount[i] >= this.board.handSize) {
                  this.board.dealtCount[i] = this.board.handSize;
               }
            }

            if (this.board.dealtCount[2] >= this.board.handSize) {
               this.animDone = true;
            }
         }
      }

   }

   private void drawPlayerSlots(Graphics graphics) {
      if (difficulty == 0) {
         MainScreen.fillTranslucent(0, 0, 320, 18, 0, 50);
         this.colorScheme.draw(160, 2, 17, true, 5, true, true, 0, null, true);
      }

      for(int player = 1; player < 3; ++player) {
         this.drawSelectedBadge(graphics, player, this.board.bids[player]);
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
         // Picks the label row; while comboMultiplier is 1 it equals the bid that handleInput sets
         // for option i.
         int label = openingRound ? this.comboMultiplier + i + highestBid : (i == 0 ? 0 : this.comboMultiplier + i + highestBid - 1);
         boolean selected = this.aiTurn == i;
         int x = startX + i * 78;
         ResourceBank.uiSprite.load(24);
         int width = ResourceBank.uiSprite.image.getWidth();
         int height = ResourceBank.uiSprite.image.getHeight() / 2;
         // Each button is the sheet's left half plus a mirrored copy. The top half of the sheet is
         // the selected state and the bottom half the unselected one.
         MainScreen.drawRegion(graphics, ResourceBank.uiSprite.image, x, 170, 0, (selected ? 0 : 1) * height, width, height, 20);
         DrawUtil.drawTransformed(ResourceBank.uiSprite.image, x + width, 170, 0, (selected ? 0 : 1) * height, width, height, 20, 2);
         ResourceBank.uiSprite.load(25);
         int labelWidth = ResourceBank.uiSprite.image.getWidth();
         int labelHeight = ResourceBank.uiSprite.image.getHeight() / 4;
         int labelX = x + ((width << 1) - labelWidth) / 2;
         int labelY = 170 + (height - labelHeight) / 2;
         MainScreen.drawRegion(graphics, ResourceBank.uiSprite.image, labelX, labelY, 0, label * labelHeight, labelWidth, labelHeight, 20);
         if (this.aiTurn == i) {
            MainScreen.drawHighlight(graphics, startX + i * 78, 168, 74, 33);
         }
      }
   }

   private void drawSelectedBadge(Graphics graphics, int player, int bid) {
      // A negative bid means the seat has not bid and no badge is drawn. Seat 1 sits at x=240 and
      // seat 2 at x=80.
      if (bid >= 0) {
         ResourceBank.uiSprite.load(133);
         int width = ResourceBank.uiSprite.image.getWidth();
         int height = ResourceBank.uiSprite.image.getHeight() / 4;
         MainScreen.drawRegion(graphics, ResourceBank.uiSprite.image, player == 1 ? 240 : 80, 145, 0, (bid + 0) * height, width, height, 17);
         if (this.bannerFlag) {
            // Plays frames 83 to 85 over the seat that last bid, then clears bannerFlag.
            ResourceBank.uiSprite.load(83 + this.bannerX);
            graphics.drawImage(ResourceBank.uiSprite.image, this.bannerY == 1 ? 240 : 80, 145 + height / 2, 3);
            ++this.bannerX;
            if (this.bannerX > 2) {
               this.bannerFlag = false;
               this.bannerX = 0;
            }
         }

      }
   }
}
