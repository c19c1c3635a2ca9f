/*
 * Graph node for an atom term. It sizes a value holder by the atom's variable count and may store
 * a grounding count. It links atoms by subsumption: each vertex keeps its subsuming edge and the
 * set of vertices that point to it.
 */
package wfd.rg;

import db.DomainSet;

import java.util.HashSet;
import java.util.Set;

import wfd.ComplexNamedValue;
import wfd.Term;

/**
 * Computing graph nodes for atoms.
 * 
 */

public class AtomVertex extends Vertex {
	
	// Subsuming variables
	private SubsumingEdge se;
	private Set subsumedVertices = new HashSet();
	private int ng;

    public AtomVertex(Term label) {
		super(label);
        cnv = new ComplexNamedValue(label.getArguments().getVariables().size());
        ng = -1;
    }

    /**
     * With null domains the grounding count stays -1, as with the one-argument constructor.
     */
    public AtomVertex(Term label, DomainSet domains) throws Exception {
		super(label);
		cnv = new ComplexNamedValue(label.getArguments().getVariables().size());
		if (domains != null)
			ng = label.getArguments().numberOfGroundings(domains.getDomain(label.getPredicate()));
		else
			ng = -1;
    }

    public int numberOfGroundings() {
        return ng;
    }

    public void initCNV() {
        cnv = new ComplexNamedValue(((Term)label).getArguments().getVariables().size());
    }
    
    public void addSubsumedVertex(AtomVertex v) {
    	subsumedVertices.add(v);
    }
    
    public java.util.Set getSubsumedVertices() {
    	return subsumedVertices;
    }
    
    public void setSubsumingEdge(SubsumingEdge e) {
    	((AtomVertex) e.getDestination()).addSubsumedVertex(this);
    	se = e;
    }
    
    public SubsumingEdge getSubsumingEdge() {
    	return se;
    }
}
