/*
 * Pairs a tuple name with a truth interval and an optional interval vector. Interpretation builds
 * these from its explicit values, leaving the vector unset.
 */
package wfd;

import math.Interval;
import math.IntervalVector;

/**
 * Predicate value with tuple identifying specific set of constant arguments.
 */
public class NamedValue
{
	private Tuple name;
	private Interval ivl;
	private IntervalVector sg;
	
	public NamedValue(Tuple name, Interval ivl, IntervalVector sg)
	{
		this.name = name;
		this.ivl = ivl;
		this.sg = sg;
	}
	
	public NamedValue(Tuple name, Interval ivl)
	{
		this.name = name;
		this.ivl = ivl;
	}
	
	public Tuple getName()
	{
		return this.name;
	}
	
	public Interval getValue()
	{
		return this.ivl;
	}
	
	public IntervalVector getIntervalVector()
	{
		return this.sg;
	}
	
	public void setIntervalVector(IntervalVector newSg)
	{
		this.sg = newSg;
	}
	
	@Override	
	public String toString()
	{
		// The vector is appended after a slash only when it is set and not zero.
		return name + "=" + ivl + (sg != null && !sg.isZero() ? "/" + sg : "");
	}
	
	/**
	 * Hash and equality use only the name and the interval, so values differing only in their
	 * vector count as duplicates in a HashSet.
	 */
	public int hashCode()
	{
		// A null name is allowed; equals then matches only another null name.
		if (name == null) return ivl.hashCode();
		return name.hashCode() + ivl.hashCode();
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof NamedValue)) return false;
		NamedValue nv = (NamedValue)obj;
		return java.util.Objects.equals(this.name, nv.name) && this.ivl.equals(nv.ivl);
	}
}
