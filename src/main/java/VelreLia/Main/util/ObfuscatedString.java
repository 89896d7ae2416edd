package VelreLia.Main.util;

/*
 * Holds a string that the program keeps hidden as an array of longs.
 * This class deliberately has no decoder: toString() gives an opaque rendering
 * of the longs (their hex digits), never the hidden text. It never throws.
 */
public final class ObfuscatedString
{
	private final long[] obfuscated;

	public ObfuscatedString(long[] obfuscated)
	{
		this.obfuscated = obfuscated == null ? new long[0] : obfuscated.clone();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (long l : obfuscated)
			sb.append(Long.toHexString(l));
		return sb.toString();
	}
}
