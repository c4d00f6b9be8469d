// Host stand-in: plain replacement for Minecraft's RandomSource; a java.util.Random underneath.
package net.minecraft.util;

import java.util.Random;

/**
 * This is a final class here, while Minecraft's RandomSource is an interface.
 */
public final class RandomSource {
    private final Random random;
    private RandomSource(long seed) { random = new Random(seed); }
    public static RandomSource create(long seed) { return new RandomSource(seed); }
    public static RandomSource create() { return new RandomSource(System.nanoTime()); }
    public int nextInt(int bound) { return random.nextInt(bound); }
    public double nextDouble() { return random.nextDouble(); }
    public float nextFloat() { return random.nextFloat(); }
}
