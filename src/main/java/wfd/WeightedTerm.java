/*
 * Attaches a double weight to a term. Equality also needs the exact same weight. hashCode is
 * inherited, so equal weighted terms still hash alike.
 */
package wfd;

public class WeightedTerm extends Term {

	private double weight;

	/**
	 * The naf flag of t is not carried over.
	 */
	public WeightedTerm(double w, Term t) { this(w, t.getPredicate(), t.getArguments(), false); }
	public WeightedTerm(double w, Predicate p, Tuple t) { this(w, p, t, false); }
	
	public WeightedTerm(double w, Predicate p, Tuple t, boolean naf) {
		super(p, t, naf);
		weight = w;
	}
	
	public double getWeight() { return weight; }
	
	public boolean equals(Object o) { 
		if (!(o instanceof WeightedTerm)) return false;
		return super.equals(o) && 
		       weight == ((WeightedTerm)o).getWeight();
		
	}
	
	public String toString() {
		return weight+":"+super.toString();
	}
	
}
