/*
 * Holds a head tuple, an ordered body of tuples and a binding, with a value that starts at -1 to
 * mean not computed. The constructor gathers every variable of the head and the body into one set.
 * ResolveSet relies on equals to reject duplicate entries.
 */
package wfd;

import java.util.HashSet;
import java.util.Set;

public class ResolveEntry
{
	private Tuple head;
	private Tuple[] body;
	private double value; //-1 for not computed
	private Unifier binding;
	private Set variables; 
	
	ResolveEntry(Tuple head, Tuple[] body, Unifier binding)
	{
		this.head = head;
		this.body = body;
		this.value = -1.0;
		this.binding = binding;
		this.variables = new HashSet();
		this.variables.addAll(head.getVariables());
		for (int i = 0; i < body.length; i++) 
			this.variables.addAll(body[i].getVariables());
	}
	
	public Tuple getHead()
	{
		return this.head;
	}
	
	public Tuple[] getBody()
	{
		return this.body;
	}

	public double getValue()
	{
		return this.value;
	}
	
	public Set getVariables()
	{
		return this.variables;
	}
	
	public void setValue(double value)
	{
		this.value = value;
	}
	
	/**
	 * Compares the head, then the body element by element in order; the binding, value and
	 * variables are ignored.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ResolveEntry)) return false;
		if (((ResolveEntry)obj).getHead().equals(this.head))
		{
			Tuple[] otherBody = ((ResolveEntry)obj).getBody();
			if (otherBody.length != this.body.length) return false;
			for (int i = 0; i < this.body.length; i++) 
				if (!this.body[i].equals(otherBody[i])) return false;
			return true;
		}
		else return false;
	}
	
	/**
	 * Sums the head and body hashes, so reordering the body keeps the hash while equals still
	 * tells the entries apart.
	 */
	public int hashCode()
	{
		int h = this.head.hashCode();
		for (int i = 0; i < this.body.length; ++i)
			h += this.body[i].hashCode();
		return h;
	}
	
	public String toString()
	{
		String s = this.head + " = [";
		for (int i = 0; i < this.body.length; i++)
		{
			s = s + this.body[i];
			if (i < this.body.length - 1) s += ",";
		}
		return s + "]";
	}
}
