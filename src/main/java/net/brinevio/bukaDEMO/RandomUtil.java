/*
 * Pseudo-random ints from a 48-bit linear congruential generator seeded with the clock, plus
 * linear interpolation and clamping helpers.
 */
package net.brinevio.bukaDEMO;

public final class RandomUtil
{
    private static long seed = mojo.Platform.getTimeMillis();

    public static int nextIntUpTo(int maxValue)
    {
        // Includes maxValue; the 31-bit draw is never negative.
        return nextBits(31) % (maxValue + 1);
    }

    public static int nextIntInRange(int minValue, int maxValue)
    {
        return (nextBits(31) % (maxValue - minValue + 1)) + minValue;
    }

    /**
     * ratio is 16.16 fixed point: low 10, high 30 and ratio 0x8000 give 20.
     */
    public static int lerpFixed(int low, int high, int ratio)
    {
        return ((((high - low) * ratio)) >> 16) + low;
    }

    public static int lerpDivided(int minValue, int maxValue, int numerator, int denom)
    {
        return (((maxValue - minValue) * numerator) / denom) + minValue;
    }

    public static Object randomElement(Object[] values)
    {
        return values[nextIntUpTo(values.length - 1)];
    }

    public static int randomAround(int value, int range)
    {
        // Spreads by range percent: value 200 with range 10 gives a result from 180 to 220.
        int delta = Math.abs((value * range) / 100);
        return nextIntInRange(value - delta, value + delta);
    }

    public static int clampRange(int value, int min, int max)
    {
        // Value 5 with min 10 and max 20 adds 5 and 0 to give 10; value 25 adds 0 and -5 to give
        // 20.
        int range = min - value;
        int offset = max - value;
        // Branch-free max(range, 0) + min(offset, 0)
        return (range & ~(range >> 31)) + value + (offset & (offset >> 31));
    }

    public static boolean chance(int x)
    {
        // True for x of the 100 values from 0 to 99, so x is a percent chance.
        return nextIntInRange(0, 99) < x;
    }

    private static int nextBits(int bits)
    {
        // Keeps the low 48 bits of the state, then returns its top bits.
        seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        return (int)(seed >>> (48 - bits));
    }
}
