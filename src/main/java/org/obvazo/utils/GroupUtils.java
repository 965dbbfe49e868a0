/*
 * Sorts a copy of a raw list by the elements' own compareTo and leaves the caller's list
 * unchanged; a null list gives an empty one, and elements that cannot be compared with each other
 * throw ClassCastException.
 */
package org.obvazo.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupUtils {
	/**
	 * A new list of the elements in their natural (compareTo) order, so equal keys such as rows of one day sit
	 * together; the sort is stable. The elements' compareTo chooses the direction.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<Comparable> Order(List list) {
		List<Comparable> ordered = new ArrayList<Comparable>();
		if (list != null) {
			ordered.addAll(list);
			Collections.sort((List) ordered);
		}
		return ordered;
	}
}
