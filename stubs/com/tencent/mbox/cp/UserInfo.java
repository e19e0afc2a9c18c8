/* Stand-in for the Tencent MBox SDK's player record (its real name is not in the code): one row of MBoxApi's table. */
package com.tencent.mbox.cp;

public class UserInfo {

	public String uid;
	public String nickName;
	/** 1 = female. */
	public int sex;
	public int level;
	public int score;
	/** 1 = in a challenge. */
	public int status;
	/** The game's two uploaded strings: its rank level and its best win streak. */
	public String dataKey;
	public String dataValue;

	UserInfo copy() {
		UserInfo u = new UserInfo();
		u.uid = uid;
		u.nickName = nickName;
		u.sex = sex;
		u.level = level;
		u.score = score;
		u.status = status;
		u.dataKey = dataKey;
		u.dataValue = dataValue;
		return u;
	}
}
