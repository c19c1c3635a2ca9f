/*
 * Identifies a predicate by its name and arity. Equality, hashing and ordering all use both, so
 * one name with different arities gives distinct predicates. This keeps them apart as keys in the
 * tree and hash maps used by Interpretation.
 */
package wfd;

public class Predicate implements Comparable
{
	private String name;
	private int arity;
	/**
	 * The four zero-arity constants are named for truth, falsity, unknown and inconsistent atoms;
	 * isSpecialPredicate tests for them with equals, and Interpretation's toString skips them.
	 */
	public static Predicate TRUTH_PREDICATE = new Predicate("t",0);
	public static Predicate FALSE_PREDICATE = new Predicate("f",0);
	public static Predicate UNKNOWN_PREDICATE = new Predicate("u",0);
	public static Predicate INCONSISTENT_PREDICATE = new Predicate("i",0);
	
	public Predicate(String name, int arity)
	{
		this.name = name;
		this.arity = arity;
	}

	public String getName() 
	{
		return this.name;
	}
	
	public int getArity()
	{
		return this.arity;
	}
	
	public boolean isSpecialPredicate()
	{
		return (this.equals(TRUTH_PREDICATE) || this.equals(FALSE_PREDICATE) || this.equals(UNKNOWN_PREDICATE) || this.equals(INCONSISTENT_PREDICATE));
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Predicate)) return false;
		return this.name.equals(((Predicate)obj).getName()) && this.arity == ((Predicate)obj).getArity();
	}
	
	public int hashCode()
	{
		if (name != null) 
			return name.hashCode() + this.arity;
		else 
			return 0;
	}
	
	/**
	 * Orders by name first and then by arity, for example p/1 before p/2 before q/0, which agrees
	 * with equals.
	 */
	public int compareTo(Object o)
	{
		Predicate p = (Predicate)o;
		int r = this.name.compareTo(p.getName());
		if (r != 0) return r; // if name are different than predicates are not equal
		if (this.arity < p.getArity()) return -1;
		if (this.arity > p.getArity()) return 1;
		return 0;		
	}
	
	public String toString()
	{
		return name;
	}
	
	/**
	 * With printArity true the result is, for example, p/2 instead of p.
	 */
	public String toString(boolean printArity)
	{
		return name + (printArity ? "/" + arity : "");
	}
	
	/**
	 * Common variable tuple. It creates a tuple of distinct variable with arity size.
	 * @return A variable tuple of distinct variable.
	 */
	public Tuple createVariableTuple()
	{
		// Builds a tuple of arity distinct variables, named by Tuple.variableName for positions 0
		// to arity-1; arity 0 gives an empty tuple.
		String[] args = new String[this.arity];
		for (int i=0; i < args.length; i++)
			args[i] = Tuple.variableName(i);
		return new Tuple(args);
	}

}
