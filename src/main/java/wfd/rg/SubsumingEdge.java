package wfd.rg;

import wfd.Unifier;

/**
 * Computing graph edge between each atom and its subsuming.
 * 
 */

public class SubsumingEdge extends Edge {
	
	protected Unifier unifier;
	
	/**
	 * Links an atom vertex to the atom vertex that subsumes it, keeping the unifier between them.
	 */
	public SubsumingEdge(AtomVertex src, AtomVertex dest, Unifier unifier) {
		super(src, dest);
		this.unifier = unifier;
	}

	public Unifier getUnifier() {
		return unifier;
	}
	
	public String toString() {
		return "SE " + super.toString() + ":" + unifier;
	}
}
