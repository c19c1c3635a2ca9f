package wfd.rg;

/**
 * Computing graph edge from a rule vertex to an atom vertex.
 * 
 */

public class RuleEdge extends Edge {
	
	protected double weight;

	/**
	 * Connects a rule vertex to an atom vertex with a fixed weight.
	 */
	public RuleEdge(RuleVertex src, AtomVertex dest, double weight) {
		super(src, dest);
		this.weight = weight;
	}

	public double getWeight() {
		return this.weight;
	}

	public String toString() {
		return "RE " + super.toString() + ":" + weight;
	}
}
