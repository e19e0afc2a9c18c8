package unnamed;

import java.util.Random;

/**
 * The forty daily tasks, in five tiers of rising difficulty, from /tasks.txt
 * (DataTables.loadTasks): film reward, cash reward, text. The screens check the goals.
 */
public final class DailyTask {

	/** First task of each tier, and the end. */
	private static final int[] TIERS = { 0, 8, 15, 23, 30, 40 };
	private static final Random random = new Random();
	/** The tier of the last task picked. */
	public static int tier = -1;

	/** A random task of the tier of the player's rank. */
	public static int pickTask(int rank) {
		tier = Math.min(Math.max(rank, 0) / 5, 4);
		return TIERS[tier] + random.nextInt(TIERS[tier + 1] - TIERS[tier]);
	}

	public static int pickRewardType(int rank) {
		return random.nextInt(3);
	}

	public static String taskText(int id) {
		return DataTables.taskTexts[id];
	}

	/** Cash paid for the task, in 10,000 yuan. */
	public static int cashReward(int id) {
		return DataTables.taskCash[id];
	}

	/** Rolls of film paid for the task. */
	public static int filmReward(int id) {
		return DataTables.taskFilm[id];
	}
}
