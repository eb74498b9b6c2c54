package com.prilaren.texteditassist.util;

import java.util.Random;

public class RandomUtils {

    private static final Random random = new Random();

    /** A whole number from min (inclusive) to max (exclusive). */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
