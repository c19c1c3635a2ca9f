/*
 * Maps each predicate to the ComplexNamedValue the network computed for it, turns that map into an
 * Interpretation, and measures its distance to a target interpretation. toInterpretation copies
 * every computed value and adds the facts of predicates the network does not compute. Each compare
 * method walks a predicate's explicit values, then target entries those values lack, then the
 * remaining domain tuples, which are charged once at default values and multiplied by their count.
 * The gradient variants also add up the vectors that Distance.ccompute returns, and they skip
 * pairs with zero values as each one's test defines.
 */
package wfd.nn;

import db.Domain;
import db.DomainSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import math.Distance;
import math.Interval;
import math.IntervalVector;
import math.MathVector;
import math.MultiSet;
import math.SComputationResults;

import wfd.ComplexNamedValue;
import wfd.Fact;
import wfd.FactSet;
import wfd.Interpretation;
import wfd.NamedValue;
import wfd.Predicate;
import wfd.Term;
import wfd.Tuple;
import wfd.semantics.Semantics;

/**
* Class that represents the values of the predicates computed by the network
*/
public class State {
    /** state */
    private Map<Predicate, ComplexNamedValue> state = new HashMap<>();

    /** setter */
    public void set(Predicate p, ComplexNamedValue c) { state.put(p, c); }

    /** getter */
    public ComplexNamedValue get(Predicate p) { return state.get(p); }

    /** returns interpretation */
    public Interpretation toInterpretation(Semantics semantics, DomainSet domains, FactSet fs) throws Exception {
	// The interpretation gets slots for computed predicates and fact predicates alike, because
	// both kinds are written below.
	Set predicateSet = new HashSet();
	predicateSet.addAll(state.keySet());
	predicateSet.addAll(fs.predicateSet());
	Interpretation m = new Interpretation(predicateSet, domains);
	Iterator iter = state.entrySet().iterator();

	ComplexNamedValue c;
	Map.Entry entry;
	Predicate p;
	int i;
	NamedValue v;
	Vector values;

	Set presentPred = new HashSet();

	// rule-only dependencies
	while(iter.hasNext()) {
	    entry = (Map.Entry)iter.next();

	    p = (Predicate) entry.getKey();
	    c = (ComplexNamedValue) entry.getValue();

	    // For computed predicates only the network's values are written; their facts reach the
	    // result only through the neuron inputs that init loaded.
	    values = c.getValues().values();

	    for(i = 0; i < values.size(); i++) {
		v = (NamedValue)values.get(i);
		m.setValue(new Term(p, v.getName()), v.getValue());
	    }

	    presentPred.add(p);
	}

	// fact-only dependencies
	Iterator iterator = fs.predicateSet().iterator();
	while(iterator.hasNext()) {
	    p = (Predicate)iterator.next();
	    // For a predicate with facts but no neuron, the facts are written as they are, and the
	    // domain default covers every other tuple.
	    if(!presentPred.contains(p)) {
		Vector facts = fs.getFacts(p).values();
		for(i = 0; i < facts.size(); i++) {
		    Fact f = (Fact)facts.get(i);
		    m.setValue(f, f.getValue());
		}
		m.setDefaultValue(p, domains.defaultValue(p));
	    }
	}

	return m;
    }

    /** comparison with interpretation m; averaged over the compared values if normalize is set */
    public double compare(Distance distance, Interpretation m, DomainSet domains, boolean normalize) throws Exception {
    Iterator mappings = state.entrySet().iterator();
    double d = 0;
    int total = 0;

    ComplexNamedValue c;
    Map.Entry entry;
    Predicate p;
    NamedValue v;

    Set elements;

    while(mappings.hasNext()) {
        entry = (Map.Entry)mappings.next();

        p = (Predicate) entry.getKey();
        c = (ComplexNamedValue) entry.getValue();

        // elements found in the input
        elements = new HashSet();

        Iterator iterator =  c.getValues().keyIterator();
        while(iterator.hasNext()) {
        v = (NamedValue) iterator.next();
        // The multiset is walked by key, so each distinct value is compared once whatever its
        // multiplicity.
        d += distance.compute( v.getValue(), m.getValue(p, v.getName()) );
        total++;

        elements.add(v.getName());
        }

        // leftover elements IN BOTH
        Map valueMap = m.getValueMap(p);
        // Target entries that the computed values do not name are compared against the computed
        // default value.
        if(valueMap != null) { // in case input was built over empty m
            iterator = valueMap.entrySet().iterator();
            while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            if(!elements.contains(entry.getKey())) {
                d += distance.compute( c.getDefaultValue(), m.getValue(p, (Tuple)entry.getKey()));
                total++;
                elements.add(entry.getKey());
            }
            }
        }

        // default values verification
        int dim = Domain.size(domains.getDomain(p)) - elements.size();
        // dim counts the domain tuples neither side names; for example, a domain of size 10 with 4
        // tuples already compared adds 6 times the default-to-default distance, and 6 to total.
        if(dim > 0) {
            d += dim * distance.compute(c.getDefaultValue(), m.getDefaultValue(p));
            total += dim;
        }
    }

    System.out.println("COUNTS " + total);

    // With normalize set, the result is the mean distance per compared tuple.
    return normalize ? d / total : d;
    }



    /** comparison returning both distance and gradient */
    public SComputationResults compare(Distance distance, Interpretation m, DomainSet domains, int paramno, boolean normalize) throws Exception {
	Iterator mappings = state.entrySet().iterator();
	double d = 0;
	MathVector grad = MathVector.zeroVector(paramno);
	IntervalVector zeroIntervalVector = IntervalVector.zeroIntervalVector(paramno);
	int total = 0;
	int nonZCnt = 0;

	ComplexNamedValue c;
	Map.Entry entry;
	Predicate p;
	NamedValue v;
	Interval val;

	Set elements;

	while(mappings.hasNext()) {
	    entry = (Map.Entry)mappings.next();

	    p = (Predicate) entry.getKey();
	    c = (ComplexNamedValue) entry.getValue();

	    // elements found in the input
	    elements = new HashSet();

	    Iterator iterator =  c.getValues().keyIterator();
	    while(iterator.hasNext()) {
		v = (NamedValue) iterator.next();
		val = m.getValue(p, v.getName());
		// A skipped entry still counts in total and elements but not in nonZCnt, and in this
		// method normalization divides by nonZCnt.
		if(val.equals(Interval.ZERO_INTERVAL) && Interval.isLeq(val, v.getValue())) {
		    // IGNORE THE VALUE; NO CHANGE POSSIBLE
		} else {
		    // PROCEED WITH DISTANCE COMPUTATION
		    SComputationResults r = distance.ccompute(v.getValue(), val, v.getIntervalVector(), zeroIntervalVector);

		    d += r.getValue();
		    grad.add(r.getVector());

		    nonZCnt++;
		}

		total++;
		elements.add(v.getName());
	    }

	    // leftover elements
	    Map valueMap = m.getValueMap(p);
	    if(valueMap != null) { // in case input was built over empty m
		iterator = valueMap.entrySet().iterator();
		while(iterator.hasNext()) {
		    entry = (Map.Entry)iterator.next();
		    if(!elements.contains(entry.getKey())) {
			val = m.getValue(p, (Tuple)entry.getKey());
			// state.get(p) is the same object as c, so the default value and default gradient come
			// from the predicate under comparison.
			if(val.equals(Interval.ZERO_INTERVAL) && Interval.isLeq(val, state.get(p).getDefaultValue())) {
			    // IGNORE THE VALUE; NO CHANGE POSSIBLE
			} else {
			    // PROCEED WITH DISTANCE COMPUTATION
			    SComputationResults r = distance.ccompute(c.getDefaultValue(), val, state.get(p).getDefaultIntervalVector(), zeroIntervalVector);

			    d += r.getValue();
			    grad.add(r.getVector());

			    nonZCnt++;
			}

			total++;
			elements.add(entry.getKey());
		    }
		}
	    }

	    // default values verification
	    int dim = Domain.size(domains.getDomain(p)) - elements.size();
	    if(dim > 0) {
		val = m.getDefaultValue(p);
		if(val.equals(Interval.ZERO_INTERVAL) && Interval.isLeq(val, state.get(p).getDefaultValue())) {
		    // IGNORE THE VALUE; NO CHANGE POSSIBLE
		} else {
		    // PROCEED WITH DISTANCE COMPUTATION
		    SComputationResults r = distance.ccompute(c.getDefaultValue(), val, state.get(p).getDefaultIntervalVector(), zeroIntervalVector);

		    // The distance and its gradient are both scaled by dim, because every uncovered tuple
		    // yields the same default pair.
		    d += dim * r.getValue();
		    grad.add(MathVector.multiply(dim, r.getVector()));

		    nonZCnt += dim;
		}

		total += dim;
	    }
	}

	System.out.println("COUNTS NZ/ALL : " + nonZCnt + "/" + total);

	// Normalizes by the count of entries actually compared, not by total.
	return new SComputationResults(normalize ? d / nonZCnt : d, grad);
    }



    /** comparison constrained only on a subset of the predicates */
    public SComputationResults compare(Distance distance, Interpretation m, Set<Predicate> subset, DomainSet domains, int paramno, boolean normalize) throws Exception {
	Iterator mappings = state.entrySet().iterator();
	double d = 0;
	MathVector grad = MathVector.zeroVector(paramno);
	IntervalVector zeroIntervalVector = IntervalVector.zeroIntervalVector(paramno);
	int total = 0;
	int nonZCnt = 0;

	ComplexNamedValue c;
	Map.Entry entry;
	Predicate p;
	NamedValue v;
	Interval val;

	Set elements;

	while(mappings.hasNext()) {
	    entry = (Map.Entry)mappings.next();
	    p = (Predicate) entry.getKey();
	    // Predicates outside subset add nothing to the distance, the gradient or either count.
	    if(!subset.contains(p))
		continue;

	    c = (ComplexNamedValue) entry.getValue();

	    // elements found in the input
	    elements = new HashSet();

	    Iterator iterator =  c.getValues().keyIterator();
	    while(iterator.hasNext()) {
		v = (NamedValue) iterator.next();
		val = m.getValue(p, v.getName());
		// Unlike the previous overload, this skips an entry when either side is exactly
		// ZERO_INTERVAL, not only when the target is zero.
		if(val.equals(Interval.ZERO_INTERVAL) || v.getValue().equals(Interval.ZERO_INTERVAL)) {
		    // IGNORE THE VALUE; NO CHANGE POSSIBLE
		} else {
		    // PROCEED WITH DISTANCE COMPUTATION
		    SComputationResults r = distance.ccompute(v.getValue(), val, v.getIntervalVector(), zeroIntervalVector);

		    d += r.getValue();
		    grad.add(r.getVector());

		    nonZCnt++;
		}

		total++;
		elements.add(v.getName());
	    }

	    // leftover elements
	    Map valueMap = m.getValueMap(p);
	    if(valueMap != null) { // in case input was built over empty m
		iterator = valueMap.entrySet().iterator();
		while(iterator.hasNext()) {
		    entry = (Map.Entry)iterator.next();
		    if(!elements.contains(entry.getKey())) {
			val = m.getValue(p, (Tuple)entry.getKey());
			if(val.equals(Interval.ZERO_INTERVAL) || state.get(p).getDefaultValue().equals(Interval.ZERO_INTERVAL)) {
			    // IGNORE THE VALUE; NO CHANGE POSSIBLE
			} else {
			    // PROCEED WITH DISTANCE COMPUTATION
			    SComputationResults r = distance.ccompute(c.getDefaultValue(), val, state.get(p).getDefaultIntervalVector(), zeroIntervalVector);

			    d += r.getValue();
			    grad.add(r.getVector());

			    nonZCnt++;
			}

			total++;
			elements.add(entry.getKey());
		    }
		}
	    }

	    // default values verification
	    int dim = Domain.size(domains.getDomain(p)) - elements.size();
	    if(dim > 0) {
		val = m.getDefaultValue(p);
		if(val.equals(Interval.ZERO_INTERVAL) || state.get(p).getDefaultValue().equals(Interval.ZERO_INTERVAL)) {
		    // IGNORE THE VALUE; NO CHANGE POSSIBLE
		} else {
		    // PROCEED WITH DISTANCE COMPUTATION
		    SComputationResults r = distance.ccompute(c.getDefaultValue(), val, state.get(p).getDefaultIntervalVector(), zeroIntervalVector);

		    d += dim * r.getValue();
		    grad.add(MathVector.multiply(dim, r.getVector()));

		    nonZCnt += dim;
		}

		total += dim;
	    }
	}

	System.out.println("COUNTS NZ/ALL : " + nonZCnt + "/" + total);

	return new SComputationResults(normalize ? d / nonZCnt : d, grad);
    }

    public int size() { return state.size(); }

    public Interval getValue(Predicate p, Tuple t) {
	// Returns the value of the first key in the tuple's multiset; a tuple with no entry gives the
	// interval [0,0], not the predicate's default.
	MultiSet v = state.get(p).getValues(t);
	if(v != null)
	    return  ((NamedValue)v.keyIterator().next()).getValue();
	else
	    return new Interval(0,0);
    }

    public int hashCode() {
	if(state == null)
	    return 0;
	Predicate k;
	int c = 0;
	Iterator ii = state.keySet().iterator();
	while(ii.hasNext()) {
	    k = (Predicate) ii.next();
	    // Adding up the per-entry hashes gives the same result in any iteration order, which
	    // matches the order-free test in equals.
	    c += k.hashCode() + state.get(k).hashCode();
	}

	return c;
    }

    public boolean equals(Object o) {
	if(!(o instanceof State))
	    return false;
	State s = (State)o;

	// Equal sizes plus a matching value for every key of this state mean that both maps hold the
	// same entries.
	if(size() != s.size())
	    return false;

	Iterator iterator = state.keySet().iterator();
	while(iterator.hasNext()) {
	    Predicate k = (Predicate)iterator.next();
	    if(!get(k).equals(s.get(k)))
		return false;
	}

	return true;
    }

    public String toString() {
	String s = "";
	Iterator iterator = state.entrySet().iterator();

	Map.Entry e;
	while(iterator.hasNext()) {
	    e = (Map.Entry)iterator.next();
	    s += e.getKey() + " = " + e.getValue() + "\n";
	}

	return s;
    }
}
