/*
 * GroupUtils.Order returns a new list sorted ascending by compareTo with duplicates kept, so
 * 3,1,2,1 becomes 1,1,2,3, and the input list is left unchanged.
 */
package org.obvazo.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GroupUtilsTest {
	@Test
	public void orderSortsByCompareToIntoANewListAndKeepsTheInput() {
		List<Integer> input = new ArrayList<Integer>(Arrays.asList(3, 1, 2, 1));
		List<Comparable> ordered = GroupUtils.Order(input);
		assertEquals(Arrays.asList(1, 1, 2, 3), ordered);
		assertEquals(Arrays.asList(3, 1, 2, 1), input);
	}
}
