/*
 * Checks that QuickSort.lexical orders digits, mixed case, underscores and duplicates exactly as
 * Arrays.sort orders the same Strings by their natural order.
 */
package com.caldalix.cs.fix.util;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class QuickSortTest {

	@Test
	public void lexicalSortMatchesTheStringOrder() {
		String[] a = {"abc", "123", "cba", "AAA", "P", "Zak", "ZAK", "KAZ", "R", "AAA", "P", "P12", "_PPPP", "_12PPPPP"};
		String[] expected = a.clone();
		Arrays.sort(expected);
		QuickSort.lexical.sort(a);
		assertArrayEquals(expected, a);
	}
}
