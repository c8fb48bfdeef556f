/*
 * Comparator that orders ServerPost values by delegating directly to their own compareTo.
 */
package ru.galvoria.instonmap.Sort;

import java.util.Comparator;

import ru.galvoria.instonmap.Models.ServerPost;

public class SortServer implements Comparator<ServerPost>  {
	

	@Override
	public int compare(ServerPost o1, ServerPost o2) {
		return o1.compareTo(o2);
		
	}

}
