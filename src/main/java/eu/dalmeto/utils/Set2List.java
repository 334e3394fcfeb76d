package eu.dalmeto.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Set2List {

	/**
	 * Each call replaces this field with a fresh list, so an earlier returned list is not changed.
	 */
	List<String> list;

	/***********
	 * copies a set into a new list
	 * 
	 * @param inputSet
	 *            the set to be converted
	 * @return the list
	 */
	public List<String> getList(Set<String> inputSet) {
		list = new ArrayList<String>();
		for (String string : inputSet)
			list.add(string);
		return list;
	}

}
