package unnamed;

/**
 * The six cups: name, description and unlock rank come from /cups.txt (DataTables.loadCups).
 * At most two are equipped before a hand; the screens apply their effects.
 */
public final class Achievements {

	public static boolean[] unlocked = new boolean[6];
	public static boolean[] equipped = new boolean[6];

	public static String cupName(int cup) {
		return DataTables.cupNames[cup];
	}

	public static String cupDescription(int cup) {
		return DataTables.cupDescriptions[cup];
	}

	/** The rank at which the cup unlocks. */
	public static int requiredLevel(int cup) {
		return DataTables.cupRanks[cup];
	}

	public static boolean allUnlocked() {
		for (int i = 0; i < 6; i++)
			if (!unlocked[i])
				return false;
		return true;
	}

	public static int countEquipped() {
		int n = 0;
		for (int i = 0; i < 6; i++)
			if (equipped[i])
				n++;
		return n;
	}

	/** The cup that unlocks first above rank, or -1. */
	public static int nextCup(int rank) {
		int next = -1;
		for (int i = 0; i < 6; i++)
			if (requiredLevel(i) > rank && (next == -1 || requiredLevel(i) < requiredLevel(next)))
				next = i;
		return next;
	}
}
