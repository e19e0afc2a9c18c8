/*
 * Runs the game's online score screens on top of an MBoxSession: the upload popup shown after a
 * run, the score ranking list, a paged list of players to challenge, the challenge information
 * page and the give-up page. paintPage and paintNotice are called once per frame; they draw from
 * the state fields and also read GameCanvas.prevKey and pressedKey, so key handling happens while
 * drawing. Replies arrive through onRequestResult and onResponse. These move the state fields
 * forward, and the markers userRequestStep and oppRequestStep decide what a user or opponent data
 * reply leads to. Pages are switched with commands.showPage using the MENU_ ids, and paintPage
 * dispatches on the same ids. The shared lines array and scrollOffset hold whatever wrapped text
 * is on screen at the moment.
 */
package unnamed;

import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as a GameScreen for painting and page messages and as an OnlineListener for session
 * replies; it is constructed with this screen registered in its own MBoxSession.
 */
public final class ChallengeRankCanvas implements GameScreen, OnlineListener
{
    /**
     * Index into session.players of the opponent picked on the player list. It is set when the
     * challenge key is pressed and read again by the retry, give-up success and challenge-info
     * paths, so it must stay valid while those pages are reachable.
     */
    private int selectedIndex;

    /**
     * Host screen that paints backgrounds, switches pages, selects tabs and sets soft-key labels;
     * assigned from the constructor's handler.
     */
    private KeyHandler commands;
    
    /**
     * Online session holding the account API, the cached userInfo, oppInfo and players, and the
     * waiting animation.
     */
    private MBoxSession session;

    /**
     * Passed as the last argument when the session is built, while it is still the empty string
     * set just before.
     */
    private String hint;

    // 上传ID及成绩
    private String dataKey;
    private String dataValue;
    /**
     * Rows of text for the notice, the ranking list and the upload result; whichever of them wrote
     * last decides what is drawn.
     */
    private String[] lines;
    /**
     * Index of the first row of lines on screen; every writer of lines resets it to 0, so a new
     * text never opens partly scrolled.
     */
    private int scrollOffset;

    // 上传状态
    private static final int UPLOAD_CONFIRM = 0;
    private static final int UPLOAD_PROCESSING = 1;
    private static final int UPLOAD_ERROR = 2;
    private static final int UPLOAD_SUCCESS = 3;
    private static final int UPLOAD_START = 4;
    private static final int UPLOAD_CONNECTING = 5;
    private static final int UPLOAD_FETCH_ERROR = 6;
    /**
     * Holds one of the UPLOAD_ values and picks what the upload popup draws. UPLOAD_START is never
     * seen by painting because setState moves on to UPLOAD_PROCESSING at once.
     */
    private int state;
    /**
     * Score of the finished run, stored by startChallenge and compared with the player's and
     * opponent's scores to choose the reward.
     */
    private int myScore;
    /**
     * Text drawn in the UPLOAD_ERROR state; setState also stores the CONFIRM text here, but
     * CONFIRM painting does not read it.
     */
    private String errorMessage;
    /**
     * Read once the popup's closing animation ends: true leaves the upload page through
     * commands.exitUpload, false keeps it.
     */
    private boolean exitOnClose;
    /**
     * userScore and userStatus are copied from session.userInfo when the upload page opens, so the
     * result compares with the values from before the upload even after userInfo is fetched again.
     */
    private int userScore;
    private int userStatus;

    // 排行榜状态
    private static final int RANK_LOADING = 1;
    private static final int RANK_DISPLAY = 2;
    private static final int RANK_TEXT = 3;
    /**
     * Holds 0 or one of the RANK_ values; the ranking page draws its soft keys and reacts to keys
     * only once this is above RANK_LOADING.
     */
    private int listState;

    // 页面
    private static final int MENU_RANKING = 60000;
    private static final int MENU_UPLOAD_OR_LOGIN = 60001;
    private static final int MENU_LOGIN = 60002;
    private static final int MENU_PLAYERS = 60003;
    private static final int MENU_REQUEST = 60004;
    private static final int MENU_GIVEUP = 60005;
    /**
     * On the ranking page the -7 key returns to the menu when this is 0 and to the game when it is
     * 1; onEnter sets it to 0.
     */
    private int menuChoice;

    // 公告
    private String noticeText;
    /**
     * Public flag checked by paintNotice; it is set when a notice arrives and cleared when the -7
     * key dismisses it.
     */
    public boolean noticeVisible;

    /**
     * Left x of the scrolling user label on the player list; it starts at the right edge (320),
     * moves 2 pixels left each frame and restarts at 320 once the whole label has left the screen.
     */
    private int marqueeX;
    /**
     * Set on upload success when no userInfo was loaded yet; it sends the SUCCESS comparison to
     * the freshly fetched userInfo.score instead of the userScore snapshot, and is cleared after
     * one use.
     */
    private boolean firstScoreRecord;

    // 玩家列表
    private int viewMode;
    /**
     * Page of players requested from the server; it starts at 4 and the left/right keys keep it
     * between 1 and 4. It is also the tab index plus one.
     */
    private int pageNum;
    /**
     * Top y of the mirrored header images; the player list, arrows and challenge blocks are placed
     * relative to it.
     */
    private int contentY;

    // 挑战阶段
    private int challengeStep;
    // 放弃阶段
    private int giveupStep;
    /**
     * Frame counter that cycles 0..3; the scroll arrows are drawn 2 pixels out of place on frame 0
     * only, which makes them pulse once every four frames.
     */
    private int blinkFrame;

    // 挑战布局
    private int listX;
    private int maxNameWidth;

    // 玩家请求状态
    private int oppRequestStep;
    private int userRequestStep;
    /**
     * While either loading flag is true, the confirm popup shows a waiting text; painting clears
     * each flag once the matching session field is filled.
     */
    private boolean loadingUser;
    private boolean loadingOpponent;
    /**
     * Frames spent waiting in the confirm popup; after more than 100 of them the popup switches to
     * UPLOAD_FETCH_ERROR.
     */
    private int loadTicks;

    /**
     * Grid list of players on the player list page, configured by setView for VIEW_PLAYERS.
     */
    private ListScroller scroller;

    /**
     * Sets every state field to its starting value, builds the session for a 320x240 screen with
     * this object as the listener, and keeps the handler for page and label calls. Only midlet,
     * display, parent and handler are used.
     */
    public ChallengeRankCanvas(MIDlet midlet, Display display, Displayable parent, int y,
                               int x, int width, int height, int align, int colorBg, 
                               KeyHandler handler)
    {
        commands = null;
        session = null;
        hint = "";
        lines = null;
        scrollOffset = 0;
        state = UPLOAD_CONFIRM;
        myScore = 0;
        errorMessage = "";
        listState = 0;
        menuChoice = 0;
        noticeText = "";
        noticeVisible = false;
        marqueeX = 320;
        firstScoreRecord = false;
        viewMode = VIEW_LOADING;
        pageNum = 4;
        contentY = 72;
        challengeStep = CHALLENGE_STEP_LOADING;
        giveupStep = GIVEUP_CONNECTING;
        blinkFrame = 0;
        listX = 75;
        maxNameWidth = 196;
        oppRequestStep = -1;
        userRequestStep = -1;
 
        // The session is created before commands is set, and it receives the current hint, which
        // is empty at this point.
        session = new MBoxSession(midlet, display, parent, 
                                 -6, -7,
                                 320, 240,
                                 this, 20, 
                                 55, hint);
        
        commands = handler;
        // scroller is created here with this screen passed in, so setView can configure it later
        // without a null check.
        if (scroller == null) {
            scroller = new ListScroller(0, 1, 1, this);
        }
    }

    /**
     * Wraps on "\n" and on the pixel width. The result replaces the shared lines array, which the
     * notice, the ranking text and the upload result all draw from, so the last writer wins. A
     * new text is shown from its first line.
     */
    private void setLines(String text, int width) {
        lines = MenuBox.wrap(text, "\n", width, false);
        scrollOffset = 0;
    }

    /**
     * Draws the shared lines in 20-pixel rows starting at scrollOffset, after applying this
     * frame's scroll key, and adds a scroll bar at barX only when not all rows fit. With
     * areaHeight 185, nine rows are visible; with 20 lines a down press is allowed while
     * scrollOffset + 9 < 20, so the last offset is 11, and the final page ends exactly on the last
     * line.
     */
    private void drawScrollableList(int x, int y, int barX, int areaHeight, 
                                    int anchor, int textColor, int shadowColor) {
        int lineHeight = 20;
        int visibleCount = areaHeight / lineHeight;
        int total = lines.length;
        
        // pressedKey is read on each call, so scrolling happens once per frame in which a key is
        // down, not once per press.
        int keyState = GameCanvas.pressedKey;
        if (keyState == -2 || keyState == 'b') {
            if (scrollOffset + visibleCount < total) {
                scrollOffset = GameCanvas.nextIndex(scrollOffset, total, false);
            }
        } else if (keyState == -1 || keyState == 't') {
            if (scrollOffset > 0) {
                scrollOffset = GameCanvas.prevIndex(scrollOffset, total, false);
            }
        }
        
        int drawY = y;
        // The track is drawn as an outline plus an inner line, and the thumb is drawn over the
        // same inner column.
        if (visibleCount < total) {
            GameCanvas.graphics.setColor(9546);
            GameCanvas.graphics.drawRect(barX, y, 2, areaHeight);
            
            GameCanvas.graphics.setColor(745597);
            GameCanvas.graphics.fillRect(barX + 1, y, 1, areaHeight);
            
            GameCanvas.graphics.setColor(4848122);
            // Thumb height and position are proportional to the rows shown and to the offset: with
            // areaHeight 185, 9 visible rows out of 20 give 9*185/20 = 83 pixels, and offset 5
            // gives a thumb top of y + 925/20 = y + 46.
            int barHeight = (visibleCount * areaHeight) / total;
            int barY = y + (scrollOffset * areaHeight) / total;
            GameCanvas.graphics.fillRect(barX + 1, barY, 1, barHeight);
        }
        
        GameCanvas.graphics.setColor(0);
        
        // Stops at total as well, so a last page shorter than visibleCount draws only the rows
        // that exist.
        for (int idx = scrollOffset; idx < scrollOffset + visibleCount && idx < total; idx++)
        {
            Draw.drawText(GameCanvas.graphics, lines[idx], x, drawY, anchor, textColor, shadowColor);
            drawY += lineHeight;
        }
    }

    /**
     * Only some states have side effects. CONFIRM and ERROR keep the text. PROCESSING starts the
     * session wait. SUCCESS builds the result text and AchievementScreen.reward. START switches to
     * PROCESSING and only then sends the upload, so a state set by the upload's result replaces
     * the processing state and is not replaced by it.
     */
    private void setState(int newState, String text) {
        state = newState;
        switch (newState) {
        case UPLOAD_CONFIRM:
        case UPLOAD_ERROR:
            errorMessage = text;
            return;
        case UPLOAD_PROCESSING:
            session.startWaiting(2);
            return;
        case UPLOAD_SUCCESS:
            String result;
            // 残留的调试字符串，结果不使用
            new StringBuffer().append("`qqnet.userInfo.status = ").append(session.userInfo.status).toString();
			// With a challenge open (status 1 at upload time), the run is judged against the
			// opponent's score: strictly higher wins and sets reward 50, otherwise 20.
			if(session.userInfo!=null&&userStatus==1)
			{
				if(myScore>session.oppInfo.score)
				{
					result = "恭喜您超越了对手的最高积分记录，挑战成功！";
					AchievementScreen.reward = 50;
				}
				else
				{
					result = "您上传的积分未能超越对手的成绩，挑战失败！";
					AchievementScreen.reward = 20;
				}
				
			}
			else
			{
            	// With no earlier snapshot, the comparison uses the userInfo fetched after the
            	// upload and accepts a tie: score 300 against a stored 300 still counts as a new
            	// record with reward 20.
            	if(firstScoreRecord)
				{
					if(myScore>=session.userInfo.score)
					{
						result="恭喜您成功打破了自己的最高积分记录。";
						AchievementScreen.reward = 20;
					}
					else
					{
						result="您的本次积分低于以往的最高记录，上传无效，请继续努力！";
						AchievementScreen.reward = 10;
					}
					firstScoreRecord = false;
				}
				else
				{
					// With a snapshot, only a strictly higher score counts: myScore 120 against
					// userScore 120 gives the "below record" text and reward 10.
					if (myScore > userScore) {
						result = "恭喜您成功打破了自己的最高积分记录。";
						AchievementScreen.reward = 20;
					} else {
						result = "您的本次积分低于以往的最高记录，上传无效，请继续努力！";
						AchievementScreen.reward = 10;
					}
				}
				
			}
			
            // The result text is wrapped to 280 pixels to fit inside the popup, replacing whatever
            // lines held before.
            setLines(result, 280);
            return;
            
        case UPLOAD_START:
            // requestMode is set to 0 for the upload, while the data requests in this class set it
            // to 1 first.
            MBoxSession.requestMode = 0;
            // The state switch comes before the upload call, so a result delivered while the
            // upload is being sent lands on PROCESSING and is not overwritten afterwards.
            setState(UPLOAD_PROCESSING, "正在上传...");
            session.uploadScore(myScore, dataKey, dataValue, "");
            break;
        default:
        	break;
        }
    }

    /**
     * Stores the ranking in lines before setting listState, so painting never sees RANK_DISPLAY or
     * RANK_TEXT with old rows. RANK_DISPLAY splits the reply into one "score|nickname" row per
     * entry, RANK_TEXT wraps a message to 310 pixels, and RANK_LOADING only changes the state.
     */
    private void setListState(int newState, String data) {
        switch (newState) {
        case RANK_DISPLAY:
            lines = MenuBox.split(data, "|#|");
            scrollOffset = 0;
            break;
        case RANK_TEXT:
            setLines(data, 310);
            break;
        default:
        	break;
        }
        listState = newState;
    }

    /**
     * Draws a notice centered on the screen while noticeVisible is set; the -7 key clears the
     * notice and the shared lines. The block height is 20 pixels per line minus 2, so three lines
     * (58 pixels) start at (240 - 58) / 2 = 91. A single line is drawn from noticeText itself, not
     * from the wrapped row.
     */
    public final void paintNotice(Graphics g) {
        if (GameCanvas.prevKey == -7) {
            lines = null;
            noticeVisible = false;
        }
        if (!noticeVisible) {
            return;
        }
        
        commands.paintBackground();
        g.setColor(0);
        
        // An empty noticeText draws only the background, so lines is read only when there is text
        // to show.
        if (noticeText.length() > 0) {
            int lineHeight = 20;
            int contentHeight = lineHeight * lines.length - 2;
            int startY = (240 - contentHeight) / 2;
            
            if (lines.length == 1) {
                Draw.drawText(GameCanvas.graphics, noticeText, 160, startY, 
                          Graphics.TOP | Graphics.HCENTER, 0, 16777215);
                return;
            }
            
            for (int idx = 0; idx < lines.length; idx++) {
                Draw.drawText(GameCanvas.graphics, lines[idx], 160, 
                          startY + idx * lineHeight, Graphics.TOP | Graphics.HCENTER, 
                          0, 16777215);
            }
        }
    }

    public final void setCommandsVisible(boolean visible) {
        commands.setVisible(visible);
    }

    /**
     * Receives the outcome of numbered session requests. On error, request 2 (the upload) shows
     * the retry popup, requests 1 and 6 become a notice, 3 shows the message as ranking text, 4
     * puts a payment failure text into lines, and 7 shows the player list's error view.
     */
    public final void onRequestResult(int request, boolean error, String data) {
        if (error) {
            switch (request) {
            case 2:
                setState(UPLOAD_ERROR, data);
                break;
            case 1:
            case 6:
                noticeText = data;
                setLines(noticeText, 310);
                noticeVisible = true;
                break;
            case 3:
                setListState(RANK_TEXT, data);
                break;
            case 4:
                String errorMsg = "Q币支付失败：" + data;
                setLines(errorMsg, 310);
                break;
            case 7:
                setView(pageNum, VIEW_ERROR);
                break;
            default:
                break;
            }
            return;
        }
        
        switch (request) {
        // After a successful upload the user record is fetched again with USER_REQ_RESULT;
        // onResponse then fetches the opponent if needed and ends in setState(UPLOAD_SUCCESS).
        // firstScoreRecord remembers whether a user record had been loaded before the upload.
        case 2:
            if (session.userInfo != null) {
                firstScoreRecord = false;
            } else {
                firstScoreRecord = true;
            }
            userRequestStep = USER_REQ_RESULT;
            MBoxSession.requestMode = 1;
            session.api.requestData(REQ_USER_DATA);
            return;
            
        case 3:
            // The ranking reply may be the literal text "null", which is treated the same as no
            // data.
            if (data != null && !data.equals("null")) {
                setListState(RANK_DISPLAY, data);
            } else {
                setListState(RANK_TEXT, "无排行榜数据");
            }
            return;
            
        case 4:
            commands.onPaymentSuccess();
            return;
            
        case 7:
            setView(pageNum, VIEW_ERROR);
            return;
        default:
        	return;
        }
    }

    /**
     * Handles the page messages for the ranking and the upload popup. Opening the ranking shows
     * the loading text and requests the list. Opening the upload popup first copies the player's
     * current score and status for the later comparison.
     */
    public final void onMessage(int msgId) {
        switch (msgId) {
        case MENU_RANKING:
            setListState(RANK_LOADING, "");
            session.requestRanking();
            return;
            
        case MENU_UPLOAD_OR_LOGIN:
            if (session.userInfo != null) {
                userScore = session.userInfo.score;
                userStatus = session.userInfo.status;
            }
            // When isLogin() is false the upload starts right away with no confirm popup; when it
            // is true, the confirm popup is shown with the run's score.
            if (!session.api.isLogin()) {
                exitOnClose = false;
                setState(UPLOAD_START, "正在上传...");
                return;
            }
            
            String msg = new StringBuffer()
                .append("本次成绩为：").append(myScore)
                .append("，强烈推荐您免费上传积分，联网挑战其他玩家！")
                .toString();
            setState(UPLOAD_CONFIRM, msg);
            break;
        default:
        	break;
        }
    }

    /**
     * Draws the page given by pageId and handles that page's keys for this frame. Each case reads
     * GameCanvas.prevKey after drawing its soft keys, so a key press takes effect during the same
     * paint.
     */
    public final void paintPage(int pageId, Graphics g) {
        switch (pageId) {
        case MENU_RANKING:
            commands.paintBackground();
            
            g.setColor(16711680);
            Draw.drawText(GameCanvas.graphics, "积分排行榜", 
                      160, 16, 
                      Graphics.TOP | Graphics.HCENTER, 4390656, 1441870);
            
            g.setColor(0);
            AchievementScreen.drawDivider(g, 160, 50);
            
            switch (listState) {
            case RANK_LOADING:
                Draw.drawText(GameCanvas.graphics, "正在获取积分...", 
                          160, 55, 
                          Graphics.TOP | Graphics.HCENTER, 4390656, 1441870);
                // The waiting animation advances only while this page is painted in the loading
                // state.
                session.updateWaiting();
                break;
            case RANK_DISPLAY:
                int lineCount = lines.length;
                if (lineCount <= 0) {
                    Draw.drawText(GameCanvas.graphics, "无积分数据", 
                              160, 55, 
                              Graphics.TOP | Graphics.HCENTER, 4390656, 1441870);
                } else {
                    // Scrolls the ranking exactly as drawScrollableList does, but with a fixed
                    // window of six rows.
                    int keyCode = GameCanvas.pressedKey;
                    if (keyCode == -2 || keyCode == 'b') {
                        if (scrollOffset + 6 < lines.length) {
                            scrollOffset = GameCanvas.nextIndex(scrollOffset, lines.length, false);
                        }
                    } else if (keyCode == -1 || keyCode == 't') {
                        if (scrollOffset > 0) {
                            scrollOffset = GameCanvas.prevIndex(scrollOffset, lines.length, false);
                        }
                    }
                    
                    int barX = 310;
                    int barHeight = 132;
                    int barY = 75;
                    
                    if (6 < lines.length) {
                        GameCanvas.graphics.setColor(9546);
                        GameCanvas.graphics.drawRect(barX, barY, 2, barHeight);
                        GameCanvas.graphics.setColor(745597);
                        GameCanvas.graphics.fillRect(barX + 1, barY, 1, barHeight);
                        GameCanvas.graphics.setColor(4848122);
                        
                        // With 12 rows the thumb is 6*132/12 = 66 pixels tall, and at offset 3 it
                        // starts at 75 + 3*132/12 = 108.
                        int thumbHeight = 6 * barHeight / lines.length;
                        int thumbY = barY + (scrollOffset * barHeight) / lines.length;
                        GameCanvas.graphics.fillRect(barX + 1, thumbY, 1, thumbHeight);
                    }
                    
                    GameCanvas.graphics.setColor(0);
                    
                    Draw.drawText(GameCanvas.graphics, "排名", 20, 55, 
                              Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                    Draw.drawText(GameCanvas.graphics, "分数", 175, 55, 
                              Graphics.TOP | Graphics.RIGHT, 16773376, 1441870);
                    Draw.drawText(GameCanvas.graphics, "QQ昵称", 185, 55, 
                              Graphics.TOP | Graphics.LEFT, 16773376, 1441870);
                    
                    int rowY = 75;
                    // Each row "1200|Tom" is drawn as rank j+1 at x 20, the score "1200"
                    // right-aligned at 175 and the nickname left-aligned at 185. A row with no "|"
                    // after its first character is left blank but still takes its 20 pixels.
                    for (int j = scrollOffset; j < scrollOffset + 6 && j < lines.length; j++)
                    {
                        int nick_index = lines[j].indexOf("|");
                        if (nick_index > 0) {
                            Draw.drawText(GameCanvas.graphics, "" + (j + 1), 20, rowY, 
                                      Graphics.TOP | Graphics.HCENTER, 4390656, 1441870);
                            Draw.drawText(GameCanvas.graphics, lines[j].substring(0, nick_index), 
                                      175, rowY, Graphics.TOP | Graphics.RIGHT, 
                                      4390656, 1441870);
                            
                            String nick = lines[j].substring(nick_index + 1, lines[j].length());
                            // A nickname wider than 100 pixels is shortened to its first four
                            // characters plus "...".
                            if (GameCanvas.font.stringWidth(nick) > 100) {
                                nick = nick.substring(0, 4) + "...";
                            }
                            Draw.drawText(GameCanvas.graphics, nick, 185, rowY, 
                                      Graphics.TOP | Graphics.LEFT, 4390656, 1441870);
                        }
                        rowY += 20;
                    }
                }
                break;
            case RANK_TEXT:
                drawScrollableList(
                    160,
                    55, 
                    310,
                    185,
                    Graphics.TOP | Graphics.HCENTER,
                    4390656, 1441870);
                break;
            default:
            	break;
            }
            
            // The soft keys appear only after the ranking has loaded or failed, so the page cannot
            // be left while the list is still loading.
            if (listState > RANK_LOADING) {
                Draw.drawSoftKeys(true, true, "QQ社区", "返回", 
                            Draw.leftKeyAltStyle(), Draw.rightSoftKey());
                
                switch (GameCanvas.prevKey) {
                case -7:
                    if (menuChoice == 0) {
                        commands.returnToMenu();
                    } else if (menuChoice == 1) {
                        commands.returnToGame();
                    }
                    break;
                case -6:
                    session.openCommunity();
                    break;
                default:
                	break;
                }
            }
            return;
            
        case MENU_UPLOAD_OR_LOGIN:
            commands.paintOverlayBackground();
            
            // Content is drawn only when drawPopupFrame returns true; when popupClosed is also
            // set, only the close handling runs.
            if (Draw.drawPopupFrame(g, 160, 118, 240, 3, 11)) {
                // After the popup's closing animation, exitUpload runs only if the player chose to
                // cancel or close (exitOnClose true). A retry or upload clears the flag and keeps
                // the page.
                if (Draw.popupClosed) {
                    if (exitOnClose) {
                        commands.exitUpload();
                    }
                    return;
                }
                
                // A local copy of contentY is offset for each row, so the shifts never build up
                // across frames.
                int contentStartY = contentY;
                
                switch (state) {
                case UPLOAD_CONFIRM: {
                    // Polls the session each frame instead of waiting for a callback; the return
                    // skips the soft keys, so the popup cannot be confirmed or cancelled until the
                    // data is in or loadTicks passes 100.
                    if (loadingUser || loadingOpponent) {
                        contentStartY += 15;
                        Draw.drawText(g, "正在获取数据...", 160, 
                                    contentStartY + 20, 
                                    Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                        
                        if (session.userInfo != null) {
                            loadingUser = false;
                        }
                        if (session.oppInfo != null) {
                            loadingOpponent = false;
                        }
                        
                        loadTicks++;
                        if (loadTicks > 100) {
                            state = UPLOAD_FETCH_ERROR;
                        }
                        return;
                    }
                    
                    contentStartY -= 10;
                    
                    // A challenge is shown only when both records are loaded and the player's
                    // status is 1; otherwise the opponent fields show the placeholder text.
                    boolean hasOpponent = session.userInfo != null && 
                                         session.oppInfo != null && 
                                         session.userInfo.status == 1;
                    
                    // The reward is previewed with the same amounts as the SUCCESS result (50/20
                    // against an opponent, 20/10 against the player's own score), but the
                    // comparison uses the live userInfo.score. For example, a run of 300 against
                    // an opponent's 250 shows 50.
                    if (hasOpponent) {
                        AchievementScreen.reward = 
                            myScore > session.oppInfo.score ? 50 : 20;
                    } else {
                        AchievementScreen.reward = 
                            session.userInfo == null ? 10 :
                            myScore > session.userInfo.score ? 20 : 10;
                    }
                    
                    String opponentLabel = "挑战对手：";
                    Draw.drawText(g, opponentLabel, 100, contentStartY, 
                                Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                    
                    // Places the value column in the middle of the space to the right of the
                    // label: with a label width of 80, valueGap is 240 - 40 - 20 = 180 and values
                    // are centered at 80 + 40 + 90 = 210.
                    int valueGap = 240 - MenuBox.width(opponentLabel, false) / 2 - 20;
                    // Names longer than five characters are cut to four characters plus "~" so
                    // they fit the value column.
                    String opponentName = hasOpponent ? 
                        (session.oppInfo.nickName.length() <= 5 ? 
                            session.oppInfo.nickName : 
                            session.oppInfo.nickName.substring(0, 4) + "~") : 
                        "无";
                    Draw.drawText(g, opponentName, 
                                80 + MenuBox.width(opponentLabel, false) / 2 + valueGap / 2, 
                                contentStartY, Graphics.TOP | Graphics.HCENTER, 
                                4390656, 1441870);
                    
                    contentStartY += 25;
                    Draw.drawText(g, "对手积分：", 100, contentStartY, 
                                Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                    
                    String opponentScore = hasOpponent ? 
                        session.oppInfo.score + "分" : "无";
                    Draw.drawText(g, opponentScore, 
                                80 + MenuBox.width(opponentLabel, false) / 2 + valueGap / 2, 
                                contentStartY, Graphics.TOP | Graphics.HCENTER, 
                                4390656, 1441870);
                
                    contentStartY += 35;
                    Draw.drawText(g, "上传成功后可获得奖励", 160, 
                                contentStartY, Graphics.TOP | Graphics.HCENTER, 
                                16773376, 1441870);
                    
                    contentStartY += 25;
                    String rewardStr = "" + AchievementScreen.reward;
                    // The number and the icon (image 55, placed 15 pixels after the number) are
                    // centered as one block whose width is the number's width plus 25. A 20-pixel
                    // number gives a width of 45, so the text starts at 160 - 22 = 138 and the
                    // icon at 138 + 20 + 15 = 173.
                    int rewardWidth = MenuBox.width(rewardStr, false) + 25;
                    Draw.drawText(g, rewardStr, 
                                160 - rewardWidth / 2, 
                                contentStartY, Graphics.TOP | Graphics.LEFT, 
                                4390656, 1441870);
                    g.drawImage(
                        ResourceBank.uiImages.getImage(55), 
                        160 - rewardWidth / 2 + 
                        MenuBox.width(rewardStr, false) + 15, 
                        contentStartY, Graphics.TOP | Graphics.LEFT
                    );
                    
                    AchievementScreen.drawDivider(g, 160, 174);
                    
                    // The whole label is measured so that its two differently colored parts, drawn
                    // separately, are centered together.
                    String scoreLabel = "当前积分：" + myScore + "分";
                    int scoreWidth = MenuBox.width(scoreLabel, false);
                    Draw.drawText(g, "当前积分：", 
                                160 - scoreWidth / 2, 
                                184, Graphics.TOP | Graphics.LEFT, 
                                16773376, 1441870);
                    
                    Draw.drawText(g, myScore + "分", 
                                160 - scoreWidth / 2 + 
                                MenuBox.width("当前积分：", false),
                                184, Graphics.TOP | Graphics.LEFT, 
                                4390656, 1441870);
                    
                    Draw.drawSoftKeys(true, true, "上传", "取消", 
                                Draw.leftSoftKey(), Draw.rightSoftKey());
                    
                    // -7 zeroes the reward and closes the popup with exitOnClose set, which leaves
                    // the upload page after the animation. -6 and -5 start the upload and keep the
                    // page.
                    switch (GameCanvas.prevKey) {
                    case -7:
                        AchievementScreen.reward = 0;
                        exitOnClose = true;
                        Draw.popupClosed = true;
                        break;
                    case -6:
                    case -5:
                        exitOnClose = false;
                        setState(UPLOAD_START, "正在上传...");
                        break;
                    }
                    break;
                }
                    
                case UPLOAD_PROCESSING:
                    contentStartY += 15;
                    Draw.drawText(g, "正在上传...", 160, 
                                contentStartY + 20, 
                                Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                    session.updateWaiting();
                    break;
                    
                case UPLOAD_ERROR:
                    contentStartY += 15;
                    Draw.drawText(g, errorMessage, 160, 
                                contentStartY + 20, 
                                Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                    
                    // The retry key sends the same score and data again through UPLOAD_START, and
                    // cancel closes the popup with the reward zeroed.
                    Draw.drawSoftKeys(true, true, "重新上传", "取消上传", 
                                Draw.leftSoftKey(), Draw.rightSoftKey());
                    
                    switch (GameCanvas.prevKey) {
                    case -7:
                        exitOnClose = true;
                        Draw.popupClosed = true;
                        AchievementScreen.reward = 0;
                        break;
                    case -6:
                        exitOnClose = false;
                        setState(UPLOAD_START, "正在上传...");
                        break;
                    }
                    break;
                    
                case UPLOAD_SUCCESS: {
                    contentStartY -= 10;
                    
                    // The result text is drawn in rows of up to 12 (240 / 20), and the lines below
                    // move down by 18 pixels per text line plus 35. For two lines that is 18*2 +
                    // 35 = 71.
                    if (lines != null) {
                        drawScrollableList(
                            20, contentStartY, 0, 240, 
                            Graphics.TOP | Graphics.LEFT, 
                            16773376, 1441870
                        );
                        contentStartY += 18 * lines.length + 35;
                    }
                    
                    Draw.drawText(g, "本次上传获得奖励", 160, 
                                contentStartY, Graphics.TOP | Graphics.HCENTER, 
                                16773376, 1441870);
                    
                    contentStartY += 20;
                    String rewardStr = "" + AchievementScreen.reward;
                    int rewardWidth = MenuBox.width(rewardStr, false) + 25;
                    Draw.drawText(g, rewardStr, 
                                160 - rewardWidth / 2, 
                                contentStartY, Graphics.TOP | Graphics.LEFT, 
                                4390656, 1441870);
                    
                    g.drawImage(
                        ResourceBank.uiImages.getImage(55), 
                        160 - rewardWidth / 2 + 
                        MenuBox.width(rewardStr, false) + 15, 
                        contentStartY, Graphics.TOP | Graphics.LEFT
                    );
                    
                    AchievementScreen.drawDivider(g, 160, 174);
                    
                    String scoreLabel = "当前积分：" + myScore + "分";
                    int scoreWidth = MenuBox.width(scoreLabel, false);
                    Draw.drawText(g, "当前积分：", 
                                160 - scoreWidth / 2, 
                                184, Graphics.TOP | Graphics.LEFT, 
                                16773376, 1441870);
                    
                    Draw.drawText(g, myScore + "分", 
                                160 - scoreWidth / 2 + 
                                MenuBox.width("当前积分：", false),
                                184, Graphics.TOP | Graphics.LEFT, 
                                4390656, 1441870);
                    
                    Draw.drawSoftKeys(true, true, "QQ社区", "继续", 
                                Draw.leftSoftKey(), Draw.rightSoftKey());
                    
                    // Keys are ignored while a PopupDialog is showing, so dismissing it does not
                    // also trigger this page's keys.
                    if (!PopupDialog.isActive()) {
                        switch (GameCanvas.prevKey) {
                        case -7:
                            exitOnClose = true;
                            Draw.popupClosed = true;
                            break;
                        case -6:
                            exitOnClose = false;
                            session.close();
                            break;
                        }
                    }
                    break;
                }
                    
                case UPLOAD_CONNECTING:
                    contentStartY += 15;
                    Draw.drawText(g, "连接中...", 160, 
                                contentStartY + 20, 
                                Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                    break;
                    
                // The retry key calls startChallenge again with the stored score, key and value,
                // which resets the loading flags and the frame counter.
                case UPLOAD_FETCH_ERROR:
                    contentStartY += 15;
                    Draw.drawText(g, "获取数据失败！", 160, 
                                contentStartY + 20, 
                                Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                    
                    Draw.drawSoftKeys(true, true, "重新获取", "取消上传", 
                                Draw.leftSoftKey(), Draw.rightSoftKey());
                    
                    switch (GameCanvas.prevKey) {
                    case -7:
                        exitOnClose = true;
                        Draw.popupClosed = true;
                        AchievementScreen.reward = 0;
                        break;
                    case -6:
                        exitOnClose = false;
                        startChallenge(myScore, dataKey, dataValue);
                        break;
                    }
                    break;
                }
            }
            return;
            
        // Login page: without a login it asks the player to sign in and offers the login screen.
        // Once isLogin() is true, the next paint moves on to page 3 of the player list.
        case MENU_LOGIN:
            commands.paintBackground();
            
            if (!session.api.isLogin()) {
                Draw.drawText(GameCanvas.graphics, "请先登录QQ", 
                            160, 120, 
                            Graphics.TOP | Graphics.HCENTER, 0, 16777215);
                commands.setLeftLabel("确定", 0);
                commands.setRightLabel("返回", 0);
                
                switch (GameCanvas.prevKey) {
                case -7:
                    commands.returnToMenu();
                    break;
                case -6:
                case -5:
                case 'g':
                    openLogin();
                    break;
                }
                return;
            }
            setView(3, VIEW_LOADING);
            break;
            
        case MENU_PLAYERS:
            commands.paintBackground();
            commands.selectTab(pageNum - 1);
            
            // The value returned by getImage is ignored; the drawing below uses uiImages.image,
            // the picture this call makes current.
            ResourceBank.uiImages.getImage(23);
            GameCanvas.graphics.drawImage(ResourceBank.uiImages.image, 
                                     160, 
                                     contentY, 
                                     Graphics.TOP | Graphics.RIGHT);
            
            // The mirrored copy drawn left-anchored at x 160 completes the right half of the header
            // started by the right-anchored image.
            GameCanvas.graphics.drawRegion(
                ResourceBank.uiImages.image,
                0, 0, 
                ResourceBank.uiImages.image.getWidth(), 
                ResourceBank.uiImages.image.getHeight(),
                Sprite.TRANS_MIRROR,
                160, 
                contentY,
                Graphics.TOP | Graphics.LEFT
            );
            
            // VIEW_LOADING shows the wait text, VIEW_PLAYERS the list with the player's own line
            // on top, and VIEW_ERROR a retry prompt.
            switch (viewMode) {
            case VIEW_LOADING:
                Draw.drawText(GameCanvas.graphics, "数据获取中", 
                            160, 120, 
                            Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                session.updateWaiting();
                break;
                
            case VIEW_PLAYERS:
                if (scroller.getCount() == 0) {
                    Draw.drawText(GameCanvas.graphics, "暂无数据", 
                                160, 120, 
                                Graphics.TOP | Graphics.HCENTER, 16773376, 1441870);
                } else {
                    // 仅校验数据格式，结果不使用
                    String userDataStr = session.userInfo.dataKey;
                    if (userDataStr != null && !userDataStr.equals("")) {
                        Integer.parseInt(userDataStr);
                    }
                    
					userDataStr = session.userInfo.dataValue;
                    if (userDataStr != null && !userDataStr.equals("")) {
                        Integer.parseInt(userDataStr);
                    }
                    
					// A translucent strip across the top 26 pixels holds the scrolling line with
					// the player's level, nickname and score.
					Draw.fillTranslucentRect(
                        0, 0, 320, 26, 
                        16777215, 20
                    );
					
                    String userLabel = 
                        "[LV" + session.userInfo.level + "]" + 
                        session.userInfo.nickName + 
                        "：" + session.userInfo.score + "分";
					
					// The clip keeps the moving label inside the strip and is reset to the full
					// 320x240 screen right after, so later drawing is not cut.
					GameCanvas.graphics.setClip(10, 5, 300, 18);
					GameCanvas.graphics.setColor(16777215);
					Draw.drawText(
						GameCanvas.graphics,
						userLabel,
						marqueeX,
						5,
						Graphics.TOP | Graphics.LEFT,
						16711680, 16777215
                    );
					GameCanvas.graphics.setClip(
                        0, 0, 320, 240
                    );
					
					// With a 200-pixel label, x falls from 320 by 2 per frame and resets after
					// passing -200, so one pass takes (320 + 200) / 2 = 260 frames.
					marqueeX -= 2;
					if (marqueeX < -GameCanvas.font.stringWidth(userLabel))
						marqueeX = 320;
					
                    scroller.paint();
                    blinkFrame = (blinkFrame + 1) & 3;
                    
                    // The up and down arrows are the same image rotated either way; each is drawn
                    // only when the scroller can move in its direction.
                    if (scroller.canScrollUp()) {
                        ResourceBank.uiImages.getImage(0);
                        GameCanvas.graphics.drawRegion(
                            ResourceBank.uiImages.image, 0, 0,
                            ResourceBank.uiImages.image.getWidth(),
                            ResourceBank.uiImages.image.getHeight(),
                            Sprite.TRANS_ROT270,
                            160,
                            contentY + 9 + (blinkFrame == 0 ? -2 : 0),
                            Graphics.BOTTOM | Graphics.HCENTER
                        );
                    }
                    
                    if (scroller.canScrollDown()) {
                        ResourceBank.uiImages.getImage(0);
                        GameCanvas.graphics.drawRegion(
                            ResourceBank.uiImages.image, 0, 0,
                            ResourceBank.uiImages.image.getWidth(),
                            ResourceBank.uiImages.image.getHeight(),
                            Sprite.TRANS_ROT90,
                            160,
                            contentY + 206 + 9 + (blinkFrame == 0 ? 2 : 0),
                            Graphics.TOP | Graphics.HCENTER
                        );
                    }
                }
                
                // The challenge key is enabled only when the list has players.
                Draw.drawSoftKeys(scroller.getCount() != 0, true, "挑战", "返回", 
                            Draw.leftSoftKey(), Draw.rightSoftKey());
                
                if (!PopupDialog.isActive()) {
                    switch (GameCanvas.prevKey) {
                    case -7:
                        commands.returnToMenu();
                        break;
                    case -6:
                    case -5:
                    case 'g':
                        selectedIndex = scroller.getSelectedIndex();
                        // Only players with a strictly higher score can be challenged: with an own
                        // score of 500, a player with 500 is refused with a message and no request
                        // is sent.
                        if (selectedIndex >= 0 && session.userInfo.score >= session.players[selectedIndex].score) {
                            PopupDialog.showMessage("请选择分数比你高的对手开始挑战。", -1);
                            break;
                        }
                        if (selectedIndex >= 0) {
                            joinChallenge(selectedIndex, CHALLENGE_STEP_LOADING);
                        }
                        break;
                    case -2:
                    case 'b':
                        scroller.scrollDown(false);
                        break;
                    case -1:
                    case 't':
                        scroller.scrollUp(false);
                        break;
                    }
                }
                break;
                
            case VIEW_ERROR:
                Draw.drawText(GameCanvas.graphics, "获取数据异常！", 
                            160, 120, 
                            Graphics.TOP | Graphics.HCENTER, 0, 16777215);
                
                Draw.drawSoftKeys(true, true, "重试", "返回", 
                            Draw.leftSoftKey(), Draw.rightSoftKey());
                
                switch (GameCanvas.prevKey) {
                case -7:
                    commands.returnToMenu();
                    break;
                case -6:
                    setView(pageNum, VIEW_LOADING);
                    break;
                }
                break;
            }
            
            // Page switching is blocked while loading or while a PopupDialog is showing, so a page
            // change cannot start a second request during a wait.
            if (viewMode == VIEW_LOADING || PopupDialog.isActive()) {
                return;
            }
            
            switch (GameCanvas.prevKey) {
            case -4:
            case 'h':
                // A step that gives 5 goes back to 1, and a step back that gives 0 goes to 4, so
                // the pages used with requestPlayerInfo and selectTab(pageNum - 1) never reach 5
                // or 0.
                pageNum = GameCanvas.nextIndex(pageNum, 6, true);
                if (pageNum == 5) {
                    pageNum = 1;
                }
                setView(pageNum, VIEW_LOADING);
                break;
            case -3:
            case 'f':
                pageNum = GameCanvas.prevIndex(pageNum, 5, true);
                if (pageNum == 0) {
                    pageNum = 4;
                }
                setView(pageNum, VIEW_LOADING);
                break;
            }
            return;
            
        // Challenge page: a shared header, then the opponent's block above the divider at contentY
        // + 92 and the player's own block below it.
        case MENU_REQUEST:
            commands.paintBackground();
            
            commands.selectTab(-1);
            
            Draw.drawText(g, "挑战信息", 160, 40, 
                        Graphics.TOP | Graphics.HCENTER, 16305661, 6291857);
            ResourceBank.uiImages.getImage(22);
            GameCanvas.graphics.drawImage(ResourceBank.uiImages.image, 
                                     160, 
                                     contentY, 
                                     Graphics.TOP | Graphics.RIGHT);
					
            GameCanvas.graphics.drawRegion(
                ResourceBank.uiImages.image,
                0, 0,
                ResourceBank.uiImages.image.getWidth(),
                ResourceBank.uiImages.image.getHeight(),
                Sprite.TRANS_MIRROR,
                160,
                contentY,
                Graphics.TOP | Graphics.LEFT
            );
            
            AchievementScreen.drawDivider(
                GameCanvas.graphics,
                160,
                contentY + 92
            );

            switch (challengeStep) {
            case CHALLENGE_STEP_LOADING:
                Draw.drawText(
                    GameCanvas.graphics,
                    "正在连接服务器",
                    160,
                    120,
                    Graphics.TOP | Graphics.HCENTER,
                    16773376, 
                    1441870
                );
                // Returns before the soft keys are drawn, so no key acts while the join request is
                // still waiting.
                session.updateWaiting();
                return;
                
            case CHALLENGE_STEP_INFO: {
                Graphics gfx = GameCanvas.graphics;
                int x = listX + 20;
                int y = contentY + 6;
                String opponentLabel = 
                    "[Lv" + session.oppInfo.level + "]" +
                    session.oppInfo.nickName + 
                    "（" + (session.oppInfo.sex == 1 ? "女" : "男") + "）：";
                // A name line wider than maxNameWidth keeps only the first two characters of the
                // nickname plus "~".
                if (GameCanvas.font.stringWidth(opponentLabel) > maxNameWidth) {
                    opponentLabel = 
                        "[Lv" + session.oppInfo.level + "]" +
                        session.oppInfo.nickName.substring(0, 2) +
                        "~（" + (session.oppInfo.sex == 1 ? "女" : "男") + "）：";
                }
                
                Draw.drawText(
                    gfx,
                    opponentLabel, 
                    listX,
                    y,
                    Graphics.TOP | Graphics.LEFT, 
                    13238031, 2032485
                );
                
                String scoreLabel = "当前积分：";
                int scoreLabelWidth = MenuBox.width(scoreLabel, false);
                Draw.drawText(
                    gfx, scoreLabel, x, y + 19, 
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );
                
                String opponentScore = session.oppInfo.score + "";
                int opponentScoreWidth = MenuBox.width(opponentScore, false);
                Draw.drawText(
                    gfx, opponentScore, 
                    x + scoreLabelWidth, y + 19, 
                    Graphics.TOP | Graphics.LEFT, 
                    16711680, 2032485
                );

                Draw.drawText(
                    gfx, 
                    session.oppInfo.score + "", 
                    x + scoreLabelWidth, y + 19, 
                    Graphics.TOP | Graphics.LEFT, 
                    16711680, 2032485
                );
                Draw.drawText(
                    gfx, "分", 
                    x + scoreLabelWidth + opponentScoreWidth, y + 19, 
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );

                // dataKey is the level number, shown with a rank title and the "级" suffix, and
                // dataValue is the best win streak shown with "连胜". The opponent's values are
                // parsed without an empty check.
                String levelPrefix = 
                    AchievementScreen.rankTitle(Integer.parseInt(session.oppInfo.dataKey)) + "(";
                int levelPrefixWidth = MenuBox.width(levelPrefix, false);
                Draw.drawText(
                    gfx, levelPrefix, 
                    x, y + 38, 
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );
                
                String opponentLevel = session.oppInfo.dataKey + "";
                int opponentLevelWidth = MenuBox.width(opponentLevel, false);
                Draw.drawText(
                    gfx, opponentLevel,
                    x + levelPrefixWidth, y + 38,
                    Graphics.TOP | Graphics.LEFT,
                    16711680, 2032485
                );
                Draw.drawText(
                    gfx, "级)",
                    x + levelPrefixWidth + opponentLevelWidth, 
                    y + 38, 
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );

                int bestLabelWidth = MenuBox.width("最高：", false);
                Draw.drawText(
                    gfx, "最高：",
                    x, y + 57,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );
                
                String opponentBest = Integer.parseInt(session.oppInfo.dataValue) + "";
                int opponentBestWidth = MenuBox.width(opponentBest, false);
                Draw.drawText(
                    gfx, opponentBest,
                    x + bestLabelWidth,
                    y + 57,
                    Graphics.TOP | Graphics.LEFT, 
                    16711680, 2032485
                );
                
                Draw.drawText(
                    gfx, "连胜",
                    x + bestLabelWidth + opponentBestWidth,
                    y + 57,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );

                y = contentY + 92 + 6;
                String myLabel = 
                    "[Lv" + session.userInfo.level + "]" +
                    session.userInfo.nickName + 
                    "（" + (session.userInfo.sex == 1 ? "女" : "男") + "）：";
                if (GameCanvas.font.stringWidth(myLabel) > maxNameWidth) {
                    myLabel = 
                        "[Lv" + session.userInfo.level + "]" +
                        session.userInfo.nickName.substring(0, 2) +
                        "~（" + (session.userInfo.sex == 1 ? "女" : "男") + "）：";
                }
                
                Draw.drawText(
                    gfx, myLabel,
                    listX, y,
                    Graphics.TOP | Graphics.LEFT,
                    13238031, 2032485
                );
                
                int myScoreLabelWidth = MenuBox.width(scoreLabel, false);
                Draw.drawText(
                    gfx, scoreLabel,
                    x, y + 19,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );
                
                String myScoreText = "" + session.userInfo.score;
                int myScoreWidth = MenuBox.width(myScoreText, false);
                Draw.drawText(
                    gfx, myScoreText,
                    x + myScoreLabelWidth, y + 19,
                    Graphics.TOP | Graphics.LEFT, 
                    16711680, 2032485
                );
                
                Draw.drawText(
                    gfx, "分",
                    x + myScoreLabelWidth + myScoreWidth,
                    y + 19,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );

                // The player's own level and streak fall back to 0 when their strings are null or
                // empty.
                int myLevelValue = 0;
                String myLevelStr = session.userInfo.dataKey;
                if (myLevelStr != null && !myLevelStr.equals("")) {
                    myLevelValue = Integer.parseInt(myLevelStr);
                }
                
                int myBestValue = 0;
                String myBestStr = session.userInfo.dataValue;
                if (myBestStr != null && !myBestStr.equals("")) {
                    myBestValue = Integer.parseInt(myBestStr);
                }

                String myLevelPrefix = 
                    AchievementScreen.rankTitle(myLevelValue) + "(";
                int myLevelPrefixWidth = MenuBox.width(myLevelPrefix, false);
                Draw.drawText(
                    gfx, myLevelPrefix,
                    x, y + 38,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );
                
                String myLevel = "" + myLevelValue;
                int myLevelWidth = MenuBox.width(myLevel, false);
                Draw.drawText(
                    gfx, myLevel,
                    x + myLevelPrefixWidth, 
                    y + 38,
                    Graphics.TOP | Graphics.LEFT, 
                    16711680, 2032485
                );
                
                Draw.drawText(
                    gfx, "级)",
                    x + myLevelPrefixWidth + myLevelWidth, 
                    y + 38,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );

                int myBestLabelWidth = MenuBox.width("最高：", false);
                Draw.drawText(
                    gfx, "最高：",
                    x, y + 57,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );
                
                String myBest = "" + myBestValue;
                int myBestWidth = MenuBox.width(myBest, false);
                Draw.drawText(
                    gfx, myBest,
                    x + myBestLabelWidth, 
                    y + 57,
                    Graphics.TOP | Graphics.LEFT, 
                    16711680, 2032485
                );
                
                Draw.drawText(
                    gfx, "连胜",
                    x + myBestLabelWidth + myBestWidth,
                    y + 57,
                    Graphics.TOP | Graphics.LEFT, 
                    16776960, 2032485
                );
    
                Draw.drawSoftKeys(
                    true, true,
                    "切换对手",
                    "继续",
                    Draw.leftSoftKey(),
                    Draw.rightSoftKey()
                );

                // -7 returns to the menu and -6 reopens the player list with the current page so
                // another opponent can be picked.
                if (!PopupDialog.isActive()) {
                    switch (GameCanvas.prevKey) {
                    case -7:
                        commands.returnToMenu();
                        break;
                    case -6:
                        setView(pageNum, VIEW_PLAYERS);
                        break;
                    }
                }
                break;
            }
                
            case CHALLENGE_STEP_ERROR:
                Draw.drawText(
                    GameCanvas.graphics,
                    "挑战异常！",
                    160,
                    120,
                    Graphics.TOP | Graphics.HCENTER,
                    16773376, 
                    1441870
                );
                
                Draw.drawSoftKeys(
                    true, true,
                    "重试",
                    "返回",
                    Draw.leftSoftKey(),
                    Draw.rightSoftKey()
                );
                
                // The retry key repeats the join with the same selectedIndex; the back key reopens
                // the player list.
                switch (GameCanvas.prevKey) {
                case -7:
                    setView(pageNum, VIEW_PLAYERS);
                    break;
                case -6:
                    joinChallenge(selectedIndex, CHALLENGE_STEP_LOADING);
                    break;
                }
                break;
                
            case CHALLENGE_STEP_ALREADY:
                Draw.drawText(
                    GameCanvas.graphics,
                    "正在挑战其他选手，无法继续" + session.oppInfo.nickName, 
                    160,
                    120, 
                    Graphics.TOP | Graphics.HCENTER, 
                    0, 16777215
                );
                
                Draw.drawSoftKeys(
                    true, true,
                    "继续",
                    "放弃",
                    Draw.leftSoftKey(),
                    Draw.rightSoftKey()
                );
                
                // When a challenge is already running, -7 gives it up through giveUp and -6
                // resumes the game.
                switch (GameCanvas.prevKey) {
                case -7:
                    giveUp(GIVEUP_CONNECTING);
                    break;
                case -6:
                    commands.resumeGame();
                    break;
                }
                break;
            }
            return;
            
        case MENU_GIVEUP:
            commands.paintBackground();
            GameCanvas.graphics.setColor(0);
            
            switch (giveupStep) {
            case GIVEUP_CONNECTING:
                Draw.drawText(
                    GameCanvas.graphics, 
                    "正在连接服务器",
                    160,
                    120,
                    Graphics.HCENTER,
                    0, 16777215
                );
                break;
                
            // After a successful give-up, -6 immediately joins a challenge against the player
            // chosen before.
            case GIVEUP_SUCCESS:
                Draw.drawText(
                    GameCanvas.graphics,
                    "放弃成功",
                    160,
                    120,
                    Graphics.TOP | Graphics.HCENTER,
                    0, 16777215
                );
                commands.setLeftLabel("继续挑战", 0);
                if (GameCanvas.prevKey == -6) {
                    joinChallenge(selectedIndex, CHALLENGE_STEP_LOADING);
                }
                break;
                
            case GIVEUP_ERROR:
                Draw.drawText(
                    GameCanvas.graphics,
                    "放弃失败",
                    160,
                    120,
                    Graphics.TOP | Graphics.HCENTER,
                    0, 16777215
                );
                commands.setLeftLabel("重试", 0);
                commands.setRightLabel("返回", 0);
                
                if (GameCanvas.prevKey == -6) {
                    giveUp(GIVEUP_CONNECTING);
                } else if (GameCanvas.prevKey == -7) {
                    setView(pageNum, VIEW_PLAYERS);
                }
                break;
            }
            return;
        default:
        	return;
        }
    }

    /**
     * Closes the session on every call; key 0 then goes back to the menu and key 1 back to the
     * game, and both show the commands again.
     */
    public final void onSoftKey(int key) {
        session.close();
        
        if (key == 0) {
            commands.returnToMenu();
            setCommandsVisible(true);
        }
        
        if (key == 1) {
            commands.returnToGame();
            setCommandsVisible(true);
        }
    }

    /**
     * Opening this screen always lands on the ranking page with -7 returning to the menu.
     */
    public final void onEnter(int arg) {
        menuChoice = 0;
        commands.showPage(MENU_RANKING);
    }

    /**
     * Entry point after a run: stores the score and the two upload strings, resets the confirm
     * popup and its wait counters, and shows the upload page. When logged in, the needed records
     * are requested first and the popup waits on the loading flags.
     */
    public final void startChallenge(int score, String key, String value) {
        dataKey = key;
        dataValue = value;
        myScore = score;
        state = UPLOAD_CONFIRM;
        loadingUser = false;
        loadingOpponent = false;
        loadTicks = 0;
        // Clearing userInfo makes the user record get fetched again for this upload, since it is
        // cleared right before the login check.
        session.userInfo = null;
        
        if (session.api.isLogin()) {
            if (session.userInfo != null && 
                session.userInfo.status == 1 && 
                session.oppInfo == null) {
                loadingOpponent = true;
                loadTicks = 0;
                // The commands are hidden while the records load; they come back through
                // setCommandsVisible(true) in onSoftKey.
                setCommandsVisible(false);
                MBoxSession.requestMode = 1;
                oppRequestStep = OPP_REQ_UPLOAD;
                session.api.requestData(REQ_OPP_DATA);
            } else {
                if (session.userInfo != null) {
                    commands.showPage(MENU_UPLOAD_OR_LOGIN);
                    return;
                }
                
                // The user data reply with USER_REQ_UPLOAD either asks for the opponent's record
                // (status 1 with no oppInfo) or shows the upload page.
                loadingUser = true;
                loadTicks = 0;
                setCommandsVisible(false);
                MBoxSession.requestMode = 1;
                userRequestStep = USER_REQ_UPLOAD;
                session.api.requestData(REQ_USER_DATA);
            }
        }
        
        commands.showPage(MENU_UPLOAD_OR_LOGIN);
    }

    /**
     * Shows the player list page and sets the view. VIEW_LOADING requests the player's own record
     * first if it is missing (USER_REQ_LOAD_PLAYERS comes back here) and otherwise requests the
     * given page of players. VIEW_PLAYERS loads the received players into the scroller.
     */
    private void setView(int num, int mode) {
        commands.showPage(MENU_PLAYERS);
        
        viewMode = mode;
        pageNum = num;
        
        switch (viewMode) {
        case VIEW_LOADING:
            MBoxSession.requestMode = 1;
            
            if (session.userInfo == null) {
                userRequestStep = USER_REQ_LOAD_PLAYERS;
                session.api.requestData(REQ_USER_DATA);
            } else {
                session.api.requestPlayerInfo(pageNum, 10, 1);
            }
            
            // The wait started here is advanced by updateWaiting in the VIEW_LOADING paint.
            session.startWaiting(7);
            break;
            
        case VIEW_PLAYERS:
            // The scroller gets one row per player with two cells each, three rows per page, and
            // the first player selected; drawPlayerRow draws cell 0 with the name and level and
            // cell 1 with the score and streak.
            session.players = session.api.getPlayersInfo();
            for (int idx = 0; idx < session.players.length; idx++) {
                new StringBuffer().append("玩家数据").append(session.players[idx].dataValue).toString();
            }
            
            scroller.reset(0);
            scroller.setBounds(10, contentY + 15, 300, 206);
            scroller.setGrid(session.players.length, 2);
            scroller.setRowSpacing(10);
            scroller.setPageSize(3);
            scroller.setItemCount(session.players.length);
            scroller.setColumnWidth(0, 60);
            scroller.setColumnWidth(1, 40);
            scroller.select(0);
            break;
        }
    }

    /**
     * Shows the challenge page at the given step. Only LOADING sends a request: it joins the
     * chosen player's challenge and the RESP_JOIN reply continues in onResponse. INFO also shows a
     * success message; ERROR and ALREADY only change what is drawn.
     */
    private void joinChallenge(int index, int step) {
        commands.showPage(MENU_REQUEST);
        challengeStep = step;
        
        switch (challengeStep) {
        case CHALLENGE_STEP_LOADING:
            MBoxSession.requestMode = 1;
            session.api.joinChallenge(
                session.players[index].uid, 
                session.players[index].dataValue, 
                session.players[index].score
            );
            session.startWaiting(7);
            break;
            
        case CHALLENGE_STEP_INFO:
            PopupDialog.showMessage(
                "恭喜你，宣战成功。请前往主菜单[进入游戏]，并在本日内超越对手！",
                -1
            );
            break;
        }
    }

    /**
     * Shows the give-up page and re-reads the opponent from the API before each use. Only the
     * CONNECTING step sends the give-up, and its RESP_GIVEUP reply calls back here with SUCCESS or
     * ERROR.
     */
    private void giveUp(int step) {
        commands.showPage(MENU_GIVEUP);
        session.oppInfo = session.api.getOppUserInfo();
        giveupStep = step;
        
        switch (giveupStep) {
        case GIVEUP_CONNECTING:
            MBoxSession.requestMode = 1;
            session.api.giveupChallenge(session.oppInfo.uid);
            break;
        }
    }

    /**
     * Starts the login flow and shows the login page, which moves on to the player list once
     * isLogin() becomes true.
     */
    private void openLogin() {
        session.api.startMBox(1, 17);
        commands.showPage(MENU_LOGIN);
    }

    /**
     * Hides the commands, then opens page 3 of the player list when logged in, or the login page
     * when not.
     */
    public final void loadRanking() {
        commands.setVisible(false);
        
        if (session.api.isLogin()) {
            setView(3, VIEW_LOADING);
            return;
        }
        
        openLogin();
    }

    /**
     * Handles the numbered API replies and chains the requests. Joining goes RESP_JOIN, then
     * opponent data (OPP_REQ_CHALLENGE), then user data (USER_REQ_CHALLENGE), then the challenge
     * info page. A join code of -1 fetches the opponent and shows the "already challenging" step.
     */
    public final void onResponse(int requestId, ResponseInfo response) {
        switch (requestId) {
        case RESP_USER_DATA:
            int code = response.getCode();
            if (code == 0) {
                session.userInfo = session.api.getUserInfo();
                
                // The step recorded when the request was sent decides the next move; a successful
                // reply with no matching step does nothing further.
                if (userRequestStep == USER_REQ_SHOW_PLAYERS) {
                    setView(pageNum, VIEW_PLAYERS);
                    return;
                }
                
                if (userRequestStep == USER_REQ_UPLOAD) {
                    if (session.userInfo.status == 1 && session.oppInfo == null) {
                        loadingOpponent = true;
                        loadTicks = 0;
                        MBoxSession.requestMode = 1;
                        oppRequestStep = OPP_REQ_UPLOAD;
                        session.api.requestData(
                            REQ_OPP_DATA
                        );
                        return;
                    }
                    
                    commands.showPage(MENU_UPLOAD_OR_LOGIN);
                    return;
                }
                
                if (userRequestStep == USER_REQ_LOAD_PLAYERS) {
                    setView(pageNum, VIEW_LOADING);
                    return;
                }
                
                if (userRequestStep == USER_REQ_CHALLENGE) {
                    joinChallenge(selectedIndex, CHALLENGE_STEP_INFO);
                    return;
                }
                
                // After an upload, a player with status 1 and no opponent record fetches it first
                // (OPP_REQ_RESULT), so the SUCCESS comparison has oppInfo; otherwise the result is
                // shown now.
                if (userRequestStep == USER_REQ_RESULT) {
                    if (userStatus == 1 && session.oppInfo == null) {
                        loadingOpponent = true;
                        loadTicks = 0;
                        MBoxSession.requestMode = 1;
                        oppRequestStep = OPP_REQ_RESULT;
                        session.api.requestData(
                            REQ_OPP_DATA
                        );
                        return;
                    }
                    
                    setState(UPLOAD_SUCCESS, "");
                    return;
                }
                break;
            }
            
            // Any failed user data reply shows the player list error view, whatever step requested
            // it.
            setView(pageNum, VIEW_ERROR);
            break;
            
        case RESP_OPP_DATA:
            code = response.getCode();
            if (code == 0) {
                session.oppInfo = session.api.getOppUserInfo();
                
                if (oppRequestStep == OPP_REQ_CHALLENGE) {
                    userRequestStep = USER_REQ_CHALLENGE;
                    session.api.requestData(REQ_USER_DATA);
                    return;
                }
                
                if (oppRequestStep == OPP_REQ_BUSY) {
                    joinChallenge(selectedIndex, CHALLENGE_STEP_ALREADY);
                    return;
                }
                
                if (oppRequestStep == OPP_REQ_UPLOAD) {
                    commands.showPage(MENU_UPLOAD_OR_LOGIN);
                    return;
                }
                
                if (oppRequestStep == OPP_REQ_RESULT) {
                    setState(UPLOAD_SUCCESS, "");
                    return;
                }
                break;
            }
            
            // Any failed opponent data reply shows the challenge error page, whatever step
            // requested it.
            joinChallenge(selectedIndex, CHALLENGE_STEP_ERROR);
            return;
            
        case RESP_PLAYERS:
            code = response.getCode();
            if (code == 0) {
                session.players = session.api.getPlayersInfo();
                setView(pageNum, VIEW_PLAYERS);
                return;
            }
            
            setView(pageNum, VIEW_ERROR);
            return;
            
        case RESP_JOIN:
            code = response.getCode();
            if (code == 0) {
                oppRequestStep = OPP_REQ_CHALLENGE;
                session.api.requestData(REQ_OPP_DATA);
                return;
            }
            
            // -1 means the player already has a challenge; the opponent is fetched so its nickname
            // can be shown on the "already challenging" page.
            if (code == -1) {
                oppRequestStep = OPP_REQ_BUSY;
                session.api.requestData(REQ_OPP_DATA);
                return;
            }
            
            joinChallenge(selectedIndex, CHALLENGE_STEP_ERROR);
            return;
            
        case RESP_GIVEUP:
            code = response.getCode();
            if (code == 0) {
                giveUp(GIVEUP_SUCCESS);
                return;
            }
            
            giveUp(GIVEUP_ERROR);
            return;
        default:
        	break;
        }
    }

    /**
     * Draws one cell of a player row; mode 0 is the only drawn layout. Cell 0 paints the
     * full-width 44-pixel highlight when selected, then the name with sex and the level; cell 1
     * right-aligns the score and the win streak 6 pixels in from its right edge.
     */
    public final void drawPlayerRow(int x, int y, int width, int index, int side, boolean selected, int mode) {
        switch (mode) {
        case 0:
            if (side == 0) {
                if (selected) {
                    GameCanvas.graphics.setColor(871036);
                    GameCanvas.graphics.fillRect(0, y, 320, 44);
                }
                
                GameCanvas.graphics.setColor(16777215);
                
                String nameStr = 
                    session.players[index].nickName + 
                    "（" + (session.players[index].sex == 1 ? "女" : "男") + "）";
                // A name wider than 118 pixels keeps its first four characters plus "~".
                if (GameCanvas.font.stringWidth(nameStr) > 118) {
                    nameStr = 
                        session.players[index].nickName.substring(0, 4) + 
                        "~（" + (session.players[index].sex == 1 ? "女" : "男") + "）";
                }
                
                Draw.drawText(
                    GameCanvas.graphics, nameStr,
                    x + 6,
                    y + 1,
                    Graphics.TOP | Graphics.LEFT,
                    13238031, 2032485
                );
                
                String levelStr = 
                    AchievementScreen.rankTitle(
                        Integer.parseInt(session.players[index].dataKey)
                    ) + "(";
                int levelWidth = MenuBox.width(levelStr, false);
                Draw.drawText(
                    GameCanvas.graphics, levelStr,
                    x + 6,
                    y + 23,
                    Graphics.TOP | Graphics.LEFT,
                    16776960, 2032485
                );
                
                String keyStr = session.players[index].dataKey + "";
                int keyWidth = MenuBox.width(keyStr, false);
                Draw.drawText(
                    GameCanvas.graphics, keyStr,
                    x + 6 + levelWidth,
                    y + 23,
                    Graphics.TOP | Graphics.LEFT,
                    16711680, 2032485
                );
                
                Draw.drawText(
                    GameCanvas.graphics, "级)",
                    x + 6 + levelWidth + keyWidth,
                    y + 23,
                    Graphics.TOP | Graphics.LEFT,
                    16776960, 2032485
                );
            }
            
            if (side == 1) {
                GameCanvas.graphics.setColor(16777215);
                
                Draw.drawText(
                    GameCanvas.graphics, "分",
                    x + width - 6,
                    y + 1,
                    Graphics.TOP | Graphics.RIGHT,
                    16776960, 2032485
                );
                
                // The number's right edge sits one pixel left of the measured suffix, so the
                // number and "分" or "连胜" read as one right-aligned group.
                Draw.drawText(
                    GameCanvas.graphics, 
                    "" + session.players[index].score,
                    x + width - 6 - MenuBox.width("分", false) - 1,
                    y + 1,
                    Graphics.TOP | Graphics.RIGHT,
                    16711680, 2032485
                );
                
                Draw.drawText(
                    GameCanvas.graphics, "连胜",
                    x + width - 6,
                    y + 23,
                    Graphics.TOP | Graphics.RIGHT,
                    16776960, 2032485
                );
                
                Draw.drawText(
                    GameCanvas.graphics, 
                    Integer.parseInt(session.players[index].dataValue) + "",
                    x + width - 6 - MenuBox.width("连胜", false) - 1,
                    y + 23,
                    Graphics.TOP | Graphics.RIGHT,
                    16711680, 2032485
                );
            }
            break;
        default:
            break;
        }
    }

    // 请求编号
    private static final int REQ_USER_DATA = 1001;
    private static final int REQ_OPP_DATA = 1002;

    // 回应编号
    private static final int RESP_USER_DATA = 7;
    private static final int RESP_OPP_DATA = 8;
    private static final int RESP_PLAYERS = 9;
    private static final int RESP_JOIN = 10;
    private static final int RESP_GIVEUP = 11;

    // 玩家请求步骤
    private static final int USER_REQ_LOAD_PLAYERS = 0;
    private static final int USER_REQ_SHOW_PLAYERS = 1;
    private static final int USER_REQ_UPLOAD = 2;
    private static final int USER_REQ_CHALLENGE = 3;
    private static final int USER_REQ_RESULT = 4;
    
    // 对手请求步骤
    private static final int OPP_REQ_CHALLENGE = 0;
    private static final int OPP_REQ_BUSY = 1;
    private static final int OPP_REQ_UPLOAD = 2;
    private static final int OPP_REQ_RESULT = 3;
    
    // 放弃挑战状态
    private static final int GIVEUP_CONNECTING = 0;
    private static final int GIVEUP_SUCCESS = 1;
    private static final int GIVEUP_ERROR = 2;
    
    // 挑战步骤
    private static final int CHALLENGE_STEP_LOADING = 0;
    private static final int CHALLENGE_STEP_INFO = 1;
    private static final int CHALLENGE_STEP_ERROR = 2;
    private static final int CHALLENGE_STEP_ALREADY = 3;
    
    // 视图模式
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_PLAYERS = 1;
    private static final int VIEW_ERROR = 2;
}
