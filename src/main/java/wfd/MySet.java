/*
 * Extends HashSet with constructors that fill it from one object or from an array. Static helpers
 * build a new union or difference and test subset and disjointness by checking membership for each
 * element of the first set.
 */
package wfd;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MySet extends HashSet 
{
	public MySet(Object o) 
	{
		add(o);
	}
	
	public MySet(Object[] o) 
	{
		for (int i = 0; i < o.length; i++) add(o[i]);
	}
	
	public static Set union(Set s1, Set s2) 
	{
		Set u = new HashSet();
		u.addAll(s1);
		u.addAll(s2);
		return u;
	}
	
	public static Set difference(Set s1, Set s2) 
	{
		Set u = new HashSet();
		for (Iterator s1i = s1.iterator(); s1i.hasNext(); ) 
		{
			Object o = s1i.next();
			if (!s2.contains(o)) u.add(o);
		}
		return u;
	}
	
	/**
	 * An empty s1 yields true, since no element can fail the check.
	 */
	public static boolean isSubset(Set s1, Set s2) 
	{
		for (Iterator s1i = s1.iterator(); s1i.hasNext(); ) 
		{
			Object o = s1i.next();
			if (!s2.contains(o)) return false;
		}
		return true;
	}
	
	public static boolean disjoint(Set s1, Set s2) 
	{
		for (Iterator s1i = s1.iterator(); s1i.hasNext(); )
		{
			Object o = s1i.next();
			if (s2.contains(o)) return false;
		}
		return true;
	}
}
