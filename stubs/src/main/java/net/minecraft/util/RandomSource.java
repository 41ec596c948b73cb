// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Backed by java.util.Random here; the host's interface also has setSeed, fork and nextLong, which
 * this stub lacks.
 */
public interface RandomSource {
    boolean m_188499_();
    float m_188501_();
    int m_188503_(int bound);
    double m_188583_();
    double nextDouble();
    int nextInt();

    static RandomSource create() { return new JavaRandom(new Random()); }

    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public double m_188583_() { return random.nextGaussian(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public int nextInt() { return random.nextInt(); }
    }
}
