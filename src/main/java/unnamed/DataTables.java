/*
 * Parses line-based text resources into parallel static arrays for tasks, cups, rank titles,
 * speech lines, levels and tips. Each loader reads the whole stream into a MenuBox, closes the
 * stream, and sizes its arrays to the line count. It then splits every line on '|' and stores the
 * fields by position, parsing numeric fields as byte or short. Any exception is printed and
 * swallowed, so an earlier bad line can leave the arrays allocated but only partly filled.
 */
package unnamed;

import java.io.DataInputStream;

public final class DataTables
{
	public static byte[] taskFilm;
	public static short[] taskCash;
	public static String[] taskTexts;
	public static String[] cupNames;
	public static String[] cupDescriptions;
	public static byte[] cupRanks;
	public static String[] rankTitles;
	public static String[] speechEvents;
	public static String[] speechFirst;
	public static String[] speechSecond;
	public static String[] speechThird;

	public static void loadTasks(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();
			int count = data.lineCount;
			taskFilm = new byte[count];
			taskCash = new short[count];
			taskTexts = new String[count];
			for (int i = 0; i < count; i++)
			{
				// Fields go by position into taskFilm, taskCash and taskTexts. For example,
				// "3|120|text" stores 3, 120 and "text". A number outside byte or short range
				// throws and ends the load.
				String[] arr = MenuBox.split(data.getLine(i), "|");
				taskFilm[i] = Byte.parseByte(arr[0]);
				taskCash[i] = Short.parseShort(arr[1]);
				taskTexts[i] = arr[2];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadCups(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			cupNames = new String[count];
			cupDescriptions = new String[count];
			cupRanks = new byte[count];
			for (int i = 0; i < count; i++)
			{
				String[] arr = MenuBox.split(data.getLine(i), "|");
				cupNames[i] = arr[0];
				cupDescriptions[i] = arr[1];
				cupRanks[i] = Byte.parseByte(arr[2]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadTitles(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();
			int count = data.lineCount;
			rankTitles = new String[count];
			for (int i = 0; i < count; i++)
			{
				String[] arr = MenuBox.split(data.getLine(i), "|");
				// Only the first field of each line is kept; any further fields are ignored.
				rankTitles[i] = arr[0];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadSpeech(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			speechEvents = new String[count];
			speechFirst = new String[count];
			speechSecond = new String[count];
			speechThird = new String[count];
			for (int i = 0; i < count; i++)
			{
				// Each line needs four fields. A shorter line throws
				// ArrayIndexOutOfBoundsException, which is caught below and leaves the remaining
				// entries null.
				String[] arr = MenuBox.split(data.getLine(i), "|");
				speechEvents[i] = arr[0];
				speechFirst[i] = arr[1];
				speechSecond[i] = arr[2];
				
				speechThird[i] = arr[3];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String[] levelNames;
	private static String[] levelOpponents;
	private static String[] levelStories;
	public static short[] levelMoney;
	public static byte[] levelFilm;
	public static String[] levelGoals;
	public static byte[] levelStakes;
	public static short[] levelOpponentMoney;
	
	public static void loadLevels(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			levelNames = new String[count];
			levelOpponents = new String[count];
			levelStories = new String[count];
			levelMoney = new short[count];
			levelFilm = new byte[count];
			levelGoals = new String[count];
			levelStakes = new byte[count];
			levelOpponentMoney = new short[count];
			for (int i = 0; i < count; i++)
			{
				// Eight fields per line in a fixed order: name, opponent, story, money, film,
				// goal, stakes and opponent money. Fields 3, 4, 6 and 7 must parse as numbers.
				String[] arr = MenuBox.split(data.getLine(i), "|");
				levelNames[i] =  arr[0];
				levelOpponents[i] = arr[1];
				levelStories[i] =  arr[2];
				levelMoney[i] = Short.parseShort(arr[3]);
				levelFilm[i] = Byte.parseByte(arr[4]);
				levelGoals[i] = arr[5];
				levelStakes[i] = Byte.parseByte(arr[6]);
				levelOpponentMoney[i] = Short.parseShort(arr[7]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the whole array with consecutive lines, reading lines offset through offset +
	 * array.length - 1 of data.
	 */
	public static void fillArray(String[] array, MenuBox data, int offset)
	{
		for (int i = 0; i < array.length; i++)
			array[i] = data.getLine(offset + i);
	}

	public static String[] extraNames;
	public static String[] extraValues;
	public static String[] extraSingles;
	/** The 15 tips of the guide, from /tips.txt. */
	public static String[] tipTexts;
	
	public static void loadTips(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			extraSingles = new String[count];
			// tipTexts and extraSingles refer to the same array, so both names see the same
			// strings.
			tipTexts = extraSingles;

			for (int i = 0; i < count; i++)
			{
				String[] arr = MenuBox.split(data.getLine(i), "|");
				extraSingles[i] = arr[0];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
