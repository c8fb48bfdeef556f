/*
 * Comparator that orders InstPost values by delegating to their own compareTo.
 */
package ru.galvoria.instonmap.Sort;

import java.util.Comparator;

import ru.galvoria.instonmap.Models.InstPost;

public class SortInst implements Comparator<InstPost> {

	@Override
	public int compare(InstPost o1, InstPost o2) {
		return o1.compareTo(o2);
	}

}
