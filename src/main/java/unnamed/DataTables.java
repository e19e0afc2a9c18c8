package unnamed;

import java.io.DataInputStream;

/**
 * Each loader reads "|"-separated lines into parallel arrays, where index i is line i.
 */
public final class DataTables
{
	public static byte[] typeCodes;
	public static short[] typeValues;
	public static String[] typeNames;
	public static String[] pairKeys;
	public static String[] pairValues;
	public static byte[] pairFlags;
	public static String[] singleNames;
	public static String[] recordKeys;
	public static String[] recordFirst;
	public static String[] recordSecond;
	public static String[] recordThird;

	public static void loadTypes(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			// The loader closes the stream itself, so callers must not read from it afterwards.
			din.close();
			int count = data.lineCount;
			typeCodes = new byte[count];
			typeValues = new short[count];
			typeNames = new String[count];
			// Arrays are allocated before the loop, so a short line or bad number stops loading;
			// the exception is printed and later entries stay null or 0.
			for (int i = 0; i < count; i++)
			{
				String[] arr = MenuBox.split(data.getLine(i), "|");
				// Values must fit a byte (-128..127) or a short (-32768..32767), or parsing
				// throws.
				typeCodes[i] = Byte.parseByte(arr[0]);
				typeValues[i] = Short.parseShort(arr[1]);
				typeNames[i] = arr[2];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadPairs(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			pairKeys = new String[count];
			pairValues = new String[count];
			pairFlags = new byte[count];
			for (int i = 0; i < count; i++)
			{
				String[] arr = MenuBox.split(data.getLine(i), "|");
				pairKeys[i] = arr[0];
				pairValues[i] = arr[1];
				pairFlags[i] = Byte.parseByte(arr[2]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadNames(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();
			int count = data.lineCount;
			singleNames = new String[count];
			for (int i = 0; i < count; i++)
			{
				String[] arr = MenuBox.split(data.getLine(i), "|");
				singleNames[i] = arr[0];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadRecords(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			recordKeys = new String[count];
			recordFirst = new String[count];
			recordSecond = new String[count];
			recordThird = new String[count];
			for (int i = 0; i < count; i++)
			{
				String[] arr = MenuBox.split(data.getLine(i), "|");
				recordKeys[i] = arr[0];
				recordFirst[i] = arr[1];
				recordSecond[i] = arr[2];
				
				recordThird[i] = arr[3];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String[] detailNames;
	private static String[] detailValues;
	private static String[] detailExtras;
	public static short[] detailShorts;
	public static byte[] detailBytes;
	public static String[] detailTexts;
	public static byte[] detailFlags;
	public static short[] detailCodes;
	
	public static void loadDetails(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			detailNames = new String[count];
			detailValues = new String[count];
			detailExtras = new String[count];
			detailShorts = new short[count];
			detailBytes = new byte[count];
			detailTexts = new String[count];
			detailFlags = new byte[count];
			detailCodes = new short[count];
			for (int i = 0; i < count; i++)
			{
				// Each line needs at least eight fields.
				String[] arr = MenuBox.split(data.getLine(i), "|");
				detailNames[i] =  arr[0];
				detailValues[i] = arr[1];
				detailExtras[i] =  arr[2];
				detailShorts[i] = Short.parseShort(arr[3]);
				detailBytes[i] = Byte.parseByte(arr[4]);
				detailTexts[i] = arr[5];
				detailFlags[i] = Byte.parseByte(arr[6]);
				detailCodes[i] = Short.parseShort(arr[7]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the whole array from consecutive lines starting at offset; the array length sets how
	 * many lines are read.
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
	
	public static void loadExtras(DataInputStream din)
	{
		try
		{
			final MenuBox data = new MenuBox();
			data.load(din);
			din.close();

			int count = data.lineCount;
			// Only the first field of each line is kept.
			extraSingles = new String[count];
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
