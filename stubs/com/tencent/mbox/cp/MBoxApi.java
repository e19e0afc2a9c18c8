/*
 * Stand-in for the Tencent MBox SDK client (its real name is not in the code), which no registry serves, with a
 * local stand-in for its server: no network. The server is one table of players per JVM, seeded with the rivals
 * in players.txt (uid|nickName|sex|score|dataKey|dataValue). Sign-in is immediate; every answer is computed from
 * the table and the request and reaches the listener before the call returns. Its one page of its own is the
 * community page: a plain list of the table's players and their scores, with a command back to the game.
 */
package com.tencent.mbox.cp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MBoxApi {

	private static Vector table;
	/** The signed-in player's row; null until sign-in. */
	private static UserInfo self;
	/** The current or last opponent; status 1 on self says whether the challenge is still open. */
	private static UserInfo opponent;

	private final MBoxListener listener;
	private final Display display;
	private final Displayable parent;
	private UserInfo[] players = new UserInfo[0];

	public MBoxApi(MBoxListener listener, Display display, Displayable parent) {
		this.listener = listener;
		this.display = display;
		this.parent = parent;
		if (table == null) {
			table = load();
		}
	}

	public boolean isLogin() {
		return self != null;
	}

	/** Opens the sign-in page on a phone; here it signs the local player in at once. */
	public void startMBox(int page, int flags) {
		if (self == null) {
			self = new UserInfo();
			self.uid = "0";
			self.nickName = "玩家";
			self.level = 1;
			self.dataKey = "";
			self.dataValue = "";
			table.addElement(self);
		}
	}

	/** The community page: every player of the table with the score, best first; its command goes back to parent. */
	public void openCommunity() {
		List page = new List("QQ社区", Choice.IMPLICIT);
		Vector rows = sorted(1);
		for (int i = 0; i < rows.size(); i++) {
			UserInfo u = (UserInfo) rows.elementAt(i);
			page.append(u.nickName + "  " + u.score, null);
		}
		final Command back = new Command("返回", Command.BACK, 1);
		page.addCommand(back);
		page.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == back) {
					display.setCurrent(parent);
				}
			}
		});
		display.setCurrent(page);
	}

	/** 1001 = own data (answer 7), 1002 = opponent data (answer 8). */
	public void requestData(int id) {
		if (id == 1001) {
			listener.onResponse(7, new ResponseInfo(self != null ? 0 : 1));
		} else if (id == 1002) {
			listener.onResponse(8, new ResponseInfo(opponent != null ? 0 : 1));
		}
	}

	public UserInfo getUserInfo() {
		return self == null ? null : self.copy();
	}

	public UserInfo getOppUserInfo() {
		return opponent == null ? null : opponent.copy();
	}

	/** Keeps the best score with the strings sent with it; a score above the opponent's closes the challenge. */
	public void uploadScore(int score, String dataKey, String dataValue) {
		startMBox(1, 0);
		if (score > self.score) {
			self.score = score;
			self.level = 1 + score / 1000;
			self.dataKey = dataKey;
			self.dataValue = dataValue;
		}
		if (self.status == 1 && score > opponent.score) {
			self.status = 0;
		}
	}

	/** Every player with a score, best first, as "score|nick" rows joined by "|#|"; null when there is none. */
	public String ranking() {
		Vector rows = sorted(1);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			UserInfo u = (UserInfo) rows.elementAt(i);
			if (u.score > 0) {
				sb.append(sb.length() > 0 ? "|#|" : "").append(u.score).append('|').append(u.nickName);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * The other players, page by page, ordered by tab: 1 score, 2 rank level, 3 nearest to the own score, 4 win
	 * streak (answer 9).
	 */
	public void requestPlayerInfo(int tab, int count, int page) {
		if (self == null) {
			listener.onResponse(9, new ResponseInfo(1));
			return;
		}
		Vector rows = sorted(tab);
		rows.removeElement(self);
		int first = (page - 1) * count;
		int n = Math.max(0, Math.min(count, rows.size() - first));
		players = new UserInfo[n];
		for (int i = 0; i < n; i++) {
			players[i] = ((UserInfo) rows.elementAt(first + i)).copy();
		}
		listener.onResponse(9, new ResponseInfo(0));
	}

	public UserInfo[] getPlayersInfo() {
		return players;
	}

	/** Answer 10: 0 joined, -1 already in a challenge, 1 unknown player or not signed in, 2 score not higher. */
	public void joinChallenge(String uid, String dataValue, int score) {
		UserInfo target = find(uid);
		int code;
		if (self == null || target == null || target == self) {
			code = 1;
		} else if (self.status == 1) {
			code = -1;
		} else if (target.score <= self.score) {
			code = 2;
		} else {
			self.status = 1;
			opponent = target;
			code = 0;
		}
		listener.onResponse(10, new ResponseInfo(code));
	}

	/** Answer 11: 0 when the player was challenging uid, else 1. */
	public void giveupChallenge(String uid) {
		int code = 1;
		if (self != null && self.status == 1 && opponent.uid.equals(uid)) {
			self.status = 0;
			code = 0;
		}
		listener.onResponse(11, new ResponseInfo(code));
	}

	private static UserInfo find(String uid) {
		for (int i = 0; i < table.size(); i++) {
			UserInfo u = (UserInfo) table.elementAt(i);
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** A copy of the table ordered by the tab's key, smallest first; ties keep the table's order. */
	private static Vector sorted(int tab) {
		Vector rows = new Vector();
		for (int i = 0; i < table.size(); i++) {
			UserInfo u = (UserInfo) table.elementAt(i);
			int j = rows.size();
			while (j > 0 && key(u, tab) < key((UserInfo) rows.elementAt(j - 1), tab)) {
				j--;
			}
			rows.insertElementAt(u, j);
		}
		return rows;
	}

	private static int key(UserInfo u, int tab) {
		switch (tab) {
		case 2:
			return -number(u.dataKey);
		case 3:
			return Math.abs(u.score - (self == null ? 0 : self.score));
		case 4:
			return -number(u.dataValue);
		default:
			return -u.score;
		}
	}

	private static int number(String s) {
		return s == null || s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	private static Vector load() {
		Vector rows = new Vector();
		try {
			InputStream in = MBoxApi.class.getResourceAsStream("/com/tencent/mbox/cp/players.txt");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				start = end + 1;
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				String[] f = new String[6];
				int from = 0;
				for (int i = 0; i < 6; i++) {
					int bar = i < 5 ? line.indexOf('|', from) : line.length();
					f[i] = line.substring(from, bar);
					from = bar + 1;
				}
				UserInfo u = new UserInfo();
				u.uid = f[0];
				u.nickName = f[1];
				u.sex = Integer.parseInt(f[2]);
				u.score = Integer.parseInt(f[3]);
				u.level = 1 + u.score / 1000;
				u.dataKey = f[4];
				u.dataValue = f[5];
				rows.addElement(u);
			}
		} catch (Exception e) {
			// No table: the stand-in server starts with no rivals.
		}
		return rows;
	}
}
