package unnamed;

import java.util.Random;

/**
 * The stars' speech bubbles, from /speech.txt (DataTables.loadSpeech): one line per event with
 * three ways to say it. Events: 0 landlord chosen, 1 and 2 playing, 3 waiting for the player,
 * 4 lost, 5 won, 6 rocket, 7 bomb.
 */
public final class StoryText {

	private static final Random random = new Random();

	public static String textFor(int characterId, int event) {
		for (int i = 0; i < DataTables.speechEvents.length; i++)
			if (DataTables.speechEvents[i].equals(String.valueOf(event))) {
				// Each star leans to one way of saying it.
				int way = (characterId + random.nextInt(2)) % 3;
				return way == 0 ? DataTables.speechFirst[i] : way == 1 ? DataTables.speechSecond[i] : DataTables.speechThird[i];
			}
		return "";
	}
}
