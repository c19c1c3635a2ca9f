package wfd.rg;

import wfd.Unifier;

/**
 * Computing graph edge from an atom vertex to a rule vertex.
 * 
 */

public class AtomEdge extends Edge {
	protected double weight;
	protected Unifier unifier;
	
	/**
	 * Stores the weight and unifier as given; only the weight is exposed here.
	 */
	public AtomEdge(AtomVertex src, RuleVertex dest, double weight, Unifier unifier) {
		super(src, dest);
		this.weight = weight;
		this.unifier = unifier;
	}
	
	public double getWeight() {
		return this.weight;
	}

	public String toString() {
		return "AE " + super.toString() + ":" + weight + ", " + unifier;
	}
}
