/*
 * One shared Random for the program; srand swaps in a seeded instance so later rand calls repeat
 * the same sequence.
 */
package com.dorletec.system;

import java.util.Random;

public class XRandom {
	public static Random rand = new Random();
    
	public static void srand(long aseed) {
    rand = new Random(aseed);
	}

	public static int rand() {
		return (rand.nextInt());
	}

	/**
	 * Returns the current instance; a reference taken before srand keeps the old one.
	 */
	public static Random getRandom() {
		return rand;
	}
}
