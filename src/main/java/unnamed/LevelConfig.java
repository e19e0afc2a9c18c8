package unnamed;

/**
 * The six levels ("films") and the stars who sit at the table. Level rows come from /levels.txt
 * (DataTables.loadLevels): name, opponents, story, money, film, goal, stake, opponents' money.
 * Rank titles come from /titles.txt (DataTables.loadTitles), one for each rank 0..25.
 */
public final class LevelConfig {

	public static boolean[] unlocked = new boolean[6];
	public static boolean[] cleared = new boolean[6];
	public static int[] best = new int[6];
	/** The star kinds in gallery order; levels 0..4 seat them two by two. */
	public static byte[] ids = { 5, 9, 0, 1, 2, 3, 4, 6, 7, 8 };

	/** The kinds of the right (seat 1) and left (seat 2) opponents. */
	public static byte[] getLevelData(int level) {
		return level < 5 ? new byte[] { ids[level * 2], ids[level * 2 + 1] } : new byte[] { 0, 1 };
	}

	/** The level in which star kind id plays. */
	public static int indexOf(int id) {
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == id)
				return i / 2;
		return 0;
	}

	/** Seat 0's starting money, in 10,000 yuan. */
	public static int getMoney(int level) {
		return DataTables.levelMoney[level];
	}

	public static String formatRevenue(int level) {
		return String.valueOf(getMoney(level));
	}

	/** Each opponent's starting money. */
	public static int getOpponentMoney(int level) {
		return DataTables.levelOpponentMoney[level];
	}

	/** Rolls of film (20 s each), -1 for no limit. */
	public static int getTime(int level) {
		return DataTables.levelFilm[level];
	}

	/** Money per point. */
	public static int getStake(int level) {
		return DataTables.levelStakes[level];
	}

	public static String conditionText(int level) {
		return DataTables.levelGoals[level];
	}

	public static boolean allCleared() {
		for (int i = 0; i < 6; i++)
			if (!cleared[i])
				return false;
		return true;
	}

	public static boolean allUnlocked() {
		for (int i = 0; i < 6; i++)
			if (!unlocked[i])
				return false;
		return true;
	}

	/** Experience that takes rank to the next. */
	public static int expForLevel(int rank) {
		return 20 + 10 * rank;
	}

	/** The line of the rank's title in DataTables.rankTitles. */
	public static int titleIndex(int rank) {
		return Math.max(0, Math.min(rank, DataTables.rankTitles.length - 1));
	}
}
