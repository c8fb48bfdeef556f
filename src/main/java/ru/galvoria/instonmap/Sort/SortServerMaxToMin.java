package ru.galvoria.instonmap.Sort;

import java.util.Comparator;

import ru.galvoria.instonmap.Models.ServerPost;

public class SortServerMaxToMin implements Comparator<ServerPost> {

	@Override
	public int compare(ServerPost e1, ServerPost e2) {		
		// Higher lvl comes first; equal lvl returns 0.
		return (e1.lvl<e2.lvl?1:(e1.lvl==e2.lvl?0:-1));
		
	}

}
