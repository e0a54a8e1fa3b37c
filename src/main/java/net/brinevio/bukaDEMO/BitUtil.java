/*
 * Integer bit tricks: rounding up to a power of two by smearing the top set bit downward, counting
 * set bits in parallel, and counting trailing zeros.
 */
package net.brinevio.bukaDEMO;

public final class BitUtil
{

    public static int nextPowerOfTwo(int n)
    {
        // For n = 5, this gives 4, which smears to 7, so the result is 8; a power of two returns
        // itself and 0 returns 0.
        --n;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        n |= n >> 1;
        ++n;
        return n;
    }

    public static int bitCount(int n)
    {
        n = (n & 0x55555555) + ((n >> 1) & 0x55555555);
        n = (n & 0x33333333) + ((n >> 2) & 0x33333333);
        n = (n & 0x0f0f0f0f) + ((n >> 4) & 0x0f0f0f0f);
        n = (n & 0x00ff00ff) + ((n >> 8) & 0x00ff00ff);
        n = (n & 0x0000ffff) + ((n >> 16) & 0x0000ffff);
        return n;
    }

    public static int trailingZeros(int n)
    {
        // For n = 12, -n & n is 4 and 4 - 1 is 3, which has two set bits; n = 0 gives -1, so the
        // result is 32.
        return bitCount((-n & n) - 1);
    }
}
