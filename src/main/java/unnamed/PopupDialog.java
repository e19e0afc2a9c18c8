/*
 * Draws one popup at a time on a 320 by 240 screen. It can show a timed or dismissable message, a
 * message with confirm and cancel labels, a selectable option list, or an amount picker. All state
 * is static: a show method sets mode, resultCode and the text layout and starts the opening
 * animation. paint is called each frame; it grows or shrinks the box, draws the content once fully
 * open and reads GameCanvas.prevKey to move the selection or close. A close sets leftPressed or
 * rightPressed, and when the shrink ends with a resultCode other than -1 the DialogHost gets
 * onLeft or onRight. init must run first to set the host, colours, font options and margins.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 通用弹窗对话框（消息 / 选择 / 选项 / 数字输入）
public final class PopupDialog
{
	// Margin
	private static int margin = 7;
	// Padding
	private static int padding = 7;

	// Is visible
	private static boolean visible;

	// Mode
	private static byte mode;
	
	// Open-depth counter (increments on each open, decrements on each close)
	private static int openDepth = 0;
	
	// Result code (identifies which dialog instance)
	private static int resultCode = -1;
	
	// Pending result to execute after dialog closes
	private static int pendingResult = -1;



// --- 标题布局 ---
	
	private static boolean hasTitle;
	/**
	 * Shared text layout for the current message or title. layoutText rewrites it on every show
	 * call, so only one dialog's text exists at a time.
	 */
	private static MenuBox layout = new MenuBox();

	// 结果回调
	private static ResultListener listener;

	// 自动关闭的帧计时器（duration == -1 时不自动关闭）
	private static int frameCount;
	private static int duration;

	// 动画状态：打开中 / 关闭中 / 完全打开
	private static boolean opening;
	private static boolean closing;
	private static boolean fullyOpen;

	private static boolean fullHeight = false;
	private static int contentHeight;

	private static String confirmLabel;
	private static String cancelLabel;

	private static int value;
	private static int minValue;
	private static int maxValue;

	private static String[] options;
	private static String[] messages = null;
	private static boolean hasMessages = false;
	private static int messageIndex = 0;
	private static int messageDuration = 0;
	private static Image titleIcon;
	private static Image icon;
	private static int boxColor;
	private static int boxAlpha = 95;
	/**
	 * Current animated box size, stepped in paint towards the target size while opening and
	 * towards zero while closing.
	 */
	private static int boxWidth;
	private static int boxHeight;
	private static int screenWidth = 320;
	private static int screenHeight = 240;

	private static boolean leftPressed;
	private static boolean rightPressed;
	private static int selectedIndex;
	private static int highlightColor;
	private static int normalColor;
	private static int selectedColor;

	private static String colourMark;
	private static String lineBreak;
	private static boolean wrapText;
	private static boolean flagS;
	private static boolean fontFlag;
	private static int lineSpacing;
	private static DialogHost callback;      // Callback

	private static int alignMode;
	private static int alignOffset;
	private static boolean drawButtons;
	private static boolean fireConfirms;
	private static int animFrame;
	private static boolean hasConfirmLabel;
	private static boolean hasCancelLabel;

	// Initialize (with callback)
	public static void init(DialogHost callback)
	{
		PopupDialog.callback = callback;
		fontFlag = true;
		lineSpacing = 5;
		colourMark = "|";
		lineBreak = "\\";
		wrapText = true;
		flagS = false;
		// Highlight, normal and layout text colour start as one shared value, while the selected
		// option uses a separate colour.
		highlightColor = normalColor = layout.color = 0xFFFF77;
		selectedColor = 0x42FF00;

		screenWidth = 320;
		screenHeight = 240;
		fullHeight = false;

		titleIcon = null;

		boxColor = (255 << 16) | (255 << 8) | 255;
		boxAlpha = 95;

		margin = 15;
		padding = 15;

		icon = null;

		listener = null;
	}

	/**
	 * Opens a dialog chosen by GameCanvas.prevKey, using the labels in actionNames. It does
	 * nothing while a dialog or message queue is active, so repeated presses don't stack dialogs;
	 * key codes other than the five listed do nothing.
	 */
	public static void showKeyMenu()
	{
		String[] actionNames = { "000", "111", "222" };

		if (isActive()) return;

		switch (GameCanvas.prevKey)
		{
		
		case 117: // 显示提示信息
			PopupDialog.showMessage("提示信息。按5返回", -1);
			break;

		case 106: // 显示选项菜单（操作选择）
			PopupDialog.showOptions(1, "以下选项：", actionNames);
			break;

		case 109: // 显示确认对话框（二选一）
			PopupDialog.showButtons(0, "是否返回主菜单？", "是", "否");
			break;

		case 118: // 显示消息队列（连续多条消息）
			// Queues all three labels. The first is shown now, and paint opens the rest one by one
			// as each closes, then calls callback.onResult because pendingResult is 3.
			messages = actionNames;
			hasMessages = true;
			messageIndex = 0;
			// Each queued message closes itself after 20 frames.
			messageDuration = 20;
			showMessage(messages[messageIndex], messageDuration);
			++messageIndex;
			pendingResult = 3;
			break;

		case 110: // 显示数字输入框（范围 0–100）
		{
			String message = "数量";

			// Sets up the amount picker directly rather than through a show method: mode 3,
			// resultCode 2, and a range of 0 to 100 starting at 0.
			mode = 3;
			PopupDialog.resultCode = 2;
			openDepth++;
			opening = true;
			closing = false;
			fullyOpen = false;
			visible = true;

			contentHeight = 0;
			hasTitle = false;

			if ((message != null) && (!message.equals("")))
			{
				hasTitle = true;
				layoutText(message, screenWidth - (margin << 1));
				contentHeight = (layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing)) + 5;
			}

			int amountHeight = MenuBox.textHeight(fontFlag, lineSpacing);
			// Reserves two extra text lines. With text height h and a one-line title,
			// contentHeight = (h + 5) + h + 5 + 2h.
			int extraHeight = (MenuBox.textHeight(fontFlag, lineSpacing) << 1);

			contentHeight += amountHeight + 5 + extraHeight;

			minValue = 0;
			maxValue = 100;
			value = minValue;
			break;
		}

		default:
			break;
		}
	}

	// Set whether the fire keys also confirm
	public static void setFireConfirms(boolean enabled)
	{
		fireConfirms = enabled;
	}
	
	// Set if drawing buttons
	public static void setDrawButtons(boolean draw)
	{
		drawButtons = draw;
	}
	
	// Set alignment
	public static void setAlignment(int mode, int offset)
	{
		alignMode = mode;
		alignOffset = offset;
	}
	
	// Return result code
	public static int getResultCode()
	{
		return resultCode;
	}
	
	// Return pending result
	public static int getPendingResult()
	{
		return pendingResult;
	}
	
	// Is the dialog active
	public static boolean isActive()
	{
		return visible || hasMessages;
	}
	
	// Get selected index
	public static int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	// Get left selected status
	public static boolean isLeftSelected()
	{
		// Reports the confirm press only for dialogs opened with resultCode -1, such as messages
		// and showConfirm. Other dialogs deliver it through callback.onLeft instead.
		return resultCode != -1 ? false : leftPressed;
	}

	// Get right selected status
	public static boolean isRightSelected()
	{
		return rightPressed;
	}

	// Clear action status
	public static void clearActions()
	{
		leftPressed  = rightPressed = false;
	}

	/**
	 * Runs one frame: advances the message queue while hidden; otherwise animates and draws the
	 * box, and once fully open draws the current mode's content and handles this frame's key.
	 */
	public static void paint(Graphics g)
	{
		if (!visible)
		{
			if (hasMessages)
			{
				// A hidden dialog with a queue opens the next message. Once all messages are shown
				// the queue is cleared, and callback.onResult runs when pendingResult is set.
				if (messageIndex < messages.length)
				{
					showMessage(messages[messageIndex], messageDuration);
					messageIndex++;
					return;
				}
				messages = null;
				messageIndex = 0;
				hasMessages = false;
				if (pendingResult != -1)
					callback.onResult();
			}
			return;
		}
		
		int boxW = screenWidth;
		int boxH = screenHeight;

		// Limit the box height to fit the content
		if (!fullHeight)
		{
			// Without fullHeight, the box is cut to contentHeight plus padding on both sides,
			// unless two text lines need more. Example: contentHeight 40 and padding 15 give a
			// height of 70.
			if (boxH > contentHeight + (padding << 1))
				boxH = contentHeight + (padding << 1);
			
			// Set to a minimum height
			if (boxH < (MenuBox.textHeight(fontFlag, lineSpacing) << 1) + (padding << 1))
				boxH = (MenuBox.textHeight(fontFlag, lineSpacing) << 1) + (padding << 1);
		}

		// Expand the box
		if (opening)
		{
			fullyOpen = false;
			// Each frame adds a fifth of the target and clamps, and only the height overshooting
			// marks the box fully open. With boxH 100 the heights are 20, 40, 60, 80, 100; the
			// sixth frame overshoots, clamps to 100 and sets fullyOpen.
			if ((boxWidth += (boxW / 5)) > boxW)
				boxWidth = boxW;
			if ((boxHeight += (boxH / 5)) > boxH)
			{
				boxHeight = boxH;
				fullyOpen = true;
				opening = false;
			}
		}
		// Close the box
		else
		if (closing)
		{
			fullyOpen = false;
			if ((boxWidth -= (boxW / 5)) < 0)
				boxWidth = 0;
			// When the height drops below zero the dialog hides and resets alignment, drawButtons
			// and fireConfirms for the next dialog. Only a resultCode other than -1 then calls
			// onLeft or onRight, and both flags are cleared before each call.
			if ((boxHeight -= (boxH / 5)) < 0)
			{
				boxHeight = 0;
				closing = false;
				visible = false;
				
				setAlignment(0, 0);
				drawButtons = false;
				fireConfirms = false;
				
				// Perform action on exit
				if (resultCode != -1)
				{
					if (leftPressed)
					{
						clearActions();
						callback.onLeft();
					}
					if (rightPressed)
					{
						clearActions();
						callback.onRight();
					}
				}
			}
		}
	
		// The box is centred on the 320-pixel width. alignMode 0 centres it vertically, shifted by
		// alignOffset. Mode 1 puts its centre alignOffset + boxH/2 from the top, and any other
		// mode puts it the same distance from the bottom.
		int boxX = (320 - boxWidth) / 2;
		int boxY = alignMode == 0 ? (240 - boxHeight) / 2 + alignOffset:
			   (alignMode == 1 ? (alignOffset + (boxH / 2) - (boxHeight / 2)):
			   (240 - alignOffset - (boxH / 2) - (boxHeight / 2)));
		
		drawBox(g, boxX, boxY, boxWidth, boxHeight);

		if (!fullyOpen)
			return;

		// Centres the laid-out text within the target height; subtracting one lineSpacing drops
		// the gap after the last line.
		int baseY = boxY + (boxH / 2) - ((layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing) - lineSpacing) / 2);

		switch (mode)
		{
		
		// Message
		case 0:
			layout.draw
			(
				(drawButtons ? boxX + margin : 160),
				baseY,
				(drawButtons ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER),
				fontFlag, lineSpacing, true, true, 2, listener
			);

			// No auto close: draw the close indicator
			if (duration == -1)
			{
				if (!drawButtons)
				{
					g.drawImage(ResourceBank.uiImages.getImage(100), 160, boxY + boxHeight + 1 - 10, Graphics.TOP | Graphics.HCENTER);

					// Short-cut to close the Dialog
					if ((GameCanvas.prevKey == 103) || (GameCanvas.prevKey == -5))
						close();
				}
			}
			else
			if (++frameCount >= duration)
				close();
			break;

		// 按钮：显示确定/取消标签，两端各一
		case 1:
			layout.draw
			(
				(drawButtons ? boxX + margin : 160),
				baseY,
				(drawButtons ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER),
				fontFlag, lineSpacing, true, true, 2, listener
			);

			// Draw the button images at the screen corners
			if (drawButtons)
			{
				if (hasConfirmLabel)
				{
					// The confirm label is drawn at the bottom-left corner and the cancel label at the
					// bottom-right; the image is picked by the label text.
					g.drawImage
					(
						ResourceBank.buttons.getImage(confirmLabel.equals("继续") ? 3 : 4),
						1,
						239,
						Graphics.BOTTOM | Graphics.LEFT
					);
				}
				
				if (hasCancelLabel)
				{
					g.drawImage
					(
						ResourceBank.buttons.getImage(cancelLabel.equals("继续") ? 3 : cancelLabel.equals("取消") ? 2 : 6),
						319,
						239,
						Graphics.BOTTOM | Graphics.RIGHT
					);
				}
			}
			else
			{
				// 设置按钮颜色
				g.setColor(highlightColor);

				// 绘制按钮背景方块
				drawBox(g, 25, boxY + boxHeight, 50, 30);
				// The two 50 by 30 label boxes sit directly under the dialog at x 25 and 245. Each
				// label is centred in its box at x 50 and 270.
				drawBox(g, 245, boxY + boxHeight, 50, 30);

				// 绘制按钮文本
				MenuBox.drawText
				(
					confirmLabel,
					50,
					(boxY + boxHeight + (30 - MenuBox.textHeight(fontFlag, 0)) / 2),
					Graphics.TOP | Graphics.HCENTER, fontFlag
				);

				MenuBox.drawText
				(
					cancelLabel,
					270,
					(boxY + boxHeight + (30 - MenuBox.textHeight(fontFlag, 0)) / 2),
					Graphics.TOP | Graphics.HCENTER, fontFlag
				);

				
			}
			
			// With fireConfirms set, the fire keys also act as the confirm label.
			if (fireConfirms)
			{
				switch (GameCanvas.prevKey)
				{

				case -5:
				case 103: 
					if (hasConfirmLabel)
					{
						leftPressed = true;
						close();
						selectedIndex = -1;
					}
					break;
				}
			}
			
			// Soft keys: -7 acts as the cancel label and sets rightPressed, -6 acts as the confirm
			// label and sets leftPressed.
			switch (GameCanvas.prevKey)
			{
			case -7:
				if (hasCancelLabel)
				{
					rightPressed = true;
					close();
					selectedIndex = -1;
				}
				break;
			case -6:
				if (hasConfirmLabel)
				{
					leftPressed = true;
					close();
					selectedIndex = -1;
				}
				break;
			}
			break;

		// Options
		case 2:
			// Layout each option
			int indexY = baseY = boxY + (boxH / 2) - ((options.length * MenuBox.textHeight(fontFlag, lineSpacing) - lineSpacing) / 2);

			if (hasTitle)
			{
				baseY -= ((layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing) - lineSpacing) / 2);
				layout.draw((layout.lineCount == 1 ? 160 : boxX + margin), baseY, (layout.lineCount == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT), fontFlag, lineSpacing, true, true, 2, listener);
				indexY = (baseY += layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing) + 5);
			}

			for (int i = 0; i < options.length; i++)
			{
				g.setColor(selectedIndex == i ? selectedColor : normalColor);
				MenuBox.drawText(options[i], 160, indexY, Graphics.TOP | Graphics.HCENTER, fontFlag);

				// The pointer sits 10 pixels left of the centred option text, using the font's
				// string width to find that text's left edge.
				if (selectedIndex == i)
					AchievementScreen.paintPointer(g, 160 - GameCanvas.font.stringWidth(options[i]) / 2 - 10, (indexY + MenuBox.textHeight(fontFlag, 0) / 2), 10, 1);

				indexY += (MenuBox.textHeight(fontFlag, lineSpacing));
			}

			switch (GameCanvas.prevKey)
			{

			case -6:
			case -5:
			case 103:
				leftPressed = true;
				close();
				break;

			case -7:
				rightPressed = true;
				close();
				break;

			case -1:
			case 116:
				// Codes -1 and 116 move the selection up, and -2 and 98 move it down, wrapping at
				// both ends. For example, with 3 options, moving up from 0 selects 2.
				if (--selectedIndex < 0)
					selectedIndex = options.length - 1;
				break;

			case -2:
			case 98:
				if (++selectedIndex > options.length - 1)
					selectedIndex = 0;
				break;
			}
			break;

		// Amount
		case 3: 
			if (hasTitle)
			{
				layout.draw((layout.lineCount == 1 ? 160 : boxX + margin), baseY, (layout.lineCount == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT), fontFlag, lineSpacing, true, true, 2, listener);
				baseY += layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing) + 5;
			}

			g.setColor(0xff00ff);
			MenuBox.drawText("" + value, 160, baseY, Graphics.TOP | Graphics.HCENTER);

			animFrame = (animFrame + 1) % 4;

			// Buttons
			g.setColor(highlightColor);
			
			final int labelY = boxY + boxH - padding - 1;
			final int backLabelX = boxX + boxW - margin;
			
			MenuBox.drawText("确认", boxX + margin, labelY, Graphics.BOTTOM | Graphics.LEFT);
			MenuBox.drawText("返回", backLabelX, labelY, Graphics.BOTTOM | Graphics.RIGHT);

			// When GameCanvas.idleFrames exceeds 5, pressedKey is read instead of prevKey, so the
			// amount can keep stepping on each frame while pressedKey holds an adjust key.
			int pendingKey = GameCanvas.idleFrames > 5 ? GameCanvas.pressedKey  : GameCanvas.prevKey;
			
			switch (pendingKey)
			{

			// Increase the amount
			case -4:
			case 104:
				if (value < maxValue)
					++value;
				break;

			// Decrease the amount
			case -3:
			case 102:
				if (value > minValue)
					--value;
				break;

			case -6:
			case -5:
			case 103:
				leftPressed = true;
				close();
				break;

			// Closes without setting leftPressed, so no confirm is reported; getValue still
			// returns the last value.
			case -7:
				close();
				break;
			}
			break;
		}
	}

	// Show message
	public static void showMessage(String message, int duration)
	{
		// resultCode -1 means a closing message never calls onLeft or onRight. A message without a
		// timeout that has an icon reserves extra height for it.
		mode = 0;
		resultCode = -1;
		openDepth++;
		
		PopupDialog.frameCount = 0;
		PopupDialog.duration = duration;
		opening = true;
		closing = false;
		fullyOpen = false;
		visible = true;

		layoutText(message, screenWidth - (margin << 1));
		contentHeight = layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing);

		if (duration == -1 && icon != null)
			contentHeight += icon.getHeight();

		// 播放操作提示音
		if (!drawButtons)
			SoundPlayer.play(77);
	}

	// Show confirm box
	public static void showConfirm(String message, String confirmLabel, String cancelLabel)
	{
		// Uses resultCode -1, so the outcome is read through isLeftSelected and isRightSelected
		// instead of host callbacks.
		showButtons(-1
				, message
				, confirmLabel
				, cancelLabel);
	}

	// Show buttons box
	public static void showButtons(int resultCode, String message, String confirmLabel, String cancelLabel)
	{
		mode = 1;
		PopupDialog.resultCode = resultCode;
		openDepth++;
		
		PopupDialog.opening = true;
		PopupDialog.closing = false;
		PopupDialog.fullyOpen = false;
		PopupDialog.visible = true;

		PopupDialog.confirmLabel = confirmLabel;
		PopupDialog.cancelLabel= cancelLabel;
		
		// A null or empty label turns off both its drawing and its key, so a one-button dialog
		// passes null or "" for the other label.
		hasConfirmLabel = confirmLabel != null && !confirmLabel.equals("");
		hasCancelLabel = cancelLabel != null && !cancelLabel.equals("");
		
		layoutText(message, screenWidth - (margin << 1));
		contentHeight = layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing);

		// 播放操作提示音
		if (!drawButtons)
			SoundPlayer.play(77);
	}

	// Show options
	public static void showOptions(int actionCode, String message, String[] options)
	{
		mode = 2;
		PopupDialog.resultCode = actionCode;
		openDepth++;
		
		selectedIndex = 0;
		
		opening = true;
		closing = false;
		fullyOpen = false;
		visible = true;

		// Title of the options
		contentHeight = 0;
		hasTitle = false;  // default value of hasTitle is false
		
		if ((message != null) && (!message.equals("")))
		{
			hasTitle = true;
			layoutText(message, screenWidth - (margin << 1));
            contentHeight = layout.lineCount * MenuBox.textHeight(fontFlag, lineSpacing) + 5;
		}
		
		PopupDialog.options = options;
		
		// Option height
		contentHeight += options.length * MenuBox.textHeight(fontFlag, lineSpacing);
	}

	// Get amount value
	public static int getValue()
	{
		return PopupDialog.value;
	}

	// Close dialog
	public static void close()
	{
		// Only starts the shrink animation. The dialog stays visible, and the host callbacks fire
		// in a later paint once the height passes zero.
		openDepth--;
		frameCount = 0;
		closing = true;
		fullyOpen = false;
	}

	private static void drawBox(Graphics g, int x, int y, int w, int h)
	{
		Draw.drawPanel(g, x, y, w, h);
	}

	// Build text layout
	private static void layoutText(String text, int width)
	{
		layout.setText(text);
		// Lays out the text for the full 320 by 240 area, wrapping at width; the show methods pass
		// the screen width minus both margins, 290 after init.
		layout.setSize(320, 240);
		layout.configure(width, fontFlag, lineBreak, colourMark, wrapText, flagS);
	}
}
