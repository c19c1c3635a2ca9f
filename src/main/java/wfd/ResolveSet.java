/*
 * Keeps ResolveEntry objects in insertion order in a Vector and refuses any entry equal to one
 * already held. Because add scans the list linearly, each insertion costs time proportional to the
 * current size.
 */
package wfd;

import java.util.Iterator;
import java.util.Vector;

public class ResolveSet
{
	private Vector elements;
	
	public ResolveSet()
	{
		this.elements = new Vector();
	}
	
	/**
	 * Adds specified entry to resolve set if equal element doesn't exists.
	 * @return false if entry already exists, true on success.
	 */
	public boolean add(ResolveEntry resEntry)
	{
		for (int i = 0; i < this.elements.size(); i++)
			if (((ResolveEntry)(this.elements.get(i))).equals(resEntry)) return false;
		this.elements.add(resEntry);
		return true;
	}
	
	public void clear()
	{
		this.elements.clear();
	}
	
	public int size()
	{
		return this.elements.size();
	}
	
	public Iterator iterator()
	{
		return this.elements.iterator();
	}
	
	public String toString()
	{
		String s = "";
		for (int i = 0; i < this.elements.size(); i++)
		{
			// Each entry prints on its own line as its index, its head and its comma-separated
			// body.
			s = s + "RESOLVE SET " + i + " " + ((ResolveEntry)this.elements.get(i)).getHead() + " = [";
			Tuple[] body = ((ResolveEntry)this.elements.get(i)).getBody();
			for (int j = 0; j < body.length; j++)
			{
				s = s + body[j];
				if (j < body.length - 1) s += ",";
			}
			s += "]\n";
		}
		return s;
	}
}
