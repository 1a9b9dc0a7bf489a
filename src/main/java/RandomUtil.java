import java.util.Random;

/**
 * Random number helper that hands out bits of a cached random integer.
 * It also provides some useful often-used mathematical functions.
 */
public final class RandomUtil {
	private static Random random = null;
	private static int seed = 0;

	/**
	 * Calculate a half-distance between given numbers.
	 */
	public static final int halfDistance(int a, int b) {
		// abs makes argument order irrelevant and the shift rounds down: 176 and 131 give 22.
		return Math.abs(a - b) >> 1;
	}

	/**
	 * Takes the low bitCount bits of a cached random int and shifts them away, drawing a new int
	 * when none would remain. With bitCount 3 the result is seed & 7.
	 */
	public static final int nextBits(int bitCount) {
		if (random == null) {
			random = new Random();
			seed = random.nextInt();
		}
		if ((seed >>> bitCount) == 0)
			seed = random.nextInt();
		int result = seed & (pow(2, bitCount) - 1);
		seed = seed >>> bitCount;

		return result;
	}

	/**
	 * A mathematical function - number raised to a power.
	 */
	private static final int pow(int x, int n) {
		int result = 1;
		for (int i = n; i > 0; i--)
			result *= x;
		return result;
	}

	public static final int nextInt(int bitCount, int maxValue) {
		// The result is folded into range by modulo: 3 bits with maxValue 5 map 0..7 onto 0..4.
		return nextBits(bitCount) % maxValue;
	}
}
