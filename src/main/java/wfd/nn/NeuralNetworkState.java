/*
 * Holds the runtime state of a NeuralNetwork's neurons and runs the network until its result
 * settles. The constructor makes one NeuronState for each conjunctive and disjunctive neuron. init
 * must run next: it puts each predicate's facts into the last input slot of its disjunctive
 * neuron, with default or zero values for the other domain tuples, and puts default values over
 * the source domain into each conjunctive input slot. fixpoint then calls nn.simulate repeatedly
 * and reads the disjunctive outputs into a State after each round, until two rounds in a row give
 * equal interpretations or the iteration cap is reached.
 */
package wfd.nn;

import db.Domain;
import db.DomainSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import math.Interval;
import math.IntervalVector;
import math.MultiSet;

import wfd.ComplexNamedValue;
import wfd.Fact;
import wfd.FactSet;
import wfd.Interpretation;
import wfd.NamedValue;
import wfd.Permutation;
import wfd.Predicate;
import wfd.Tuple;
import wfd.Unifier;
import wfd.WFD;
import wfd.semantics.Semantics;

/**
* Class that represents state of a Neural Network
*/
public class NeuralNetworkState {
    /** neural network reference */
    private NeuralNetwork nn;

    /** fact set */
    private FactSet fs;

    /** map of (neuron, neuron state) */
    private Map states;

    /** maximum attempts to reach fixpoint */
    private static int MAX_FIXPOINT_ITERATIONS = 1000;

    /** semantics */
    private Semantics semantics;

    /** domain set */
    private DomainSet domains;

    /** constructor */
    public NeuralNetworkState(NeuralNetwork nn, Semantics semantics) {
	this.nn = nn;
	this.semantics = semantics;

	// Keyed by Neuron; getNeuronState returns null for a neuron that was not registered by this
	// constructor.
	states = new HashMap();

	// conjunction
	Iterator iterator = nn.getConjunctiveNeurons().iterator();
	while(iterator.hasNext()) {
	    Neuron neuron = (Neuron)iterator.next();

	    NeuronState state = new NeuronState(neuron);
	    states.put(neuron, state);
	}

	// disjunction
	iterator = nn.getDisjunctiveNeurons().iterator();
	while(iterator.hasNext()) {
	    Neuron neuron = (Neuron)iterator.next();

	    NeuronState state = new NeuronState(neuron);
	    states.put(neuron, state);
	}
    }

    /**
    * initializes current state with values starting from fact set
    */
    public void init(FactSet fs, DomainSet domains) throws Exception {
	// fs and domains are kept because fixpoint passes them to State.toInterpretation, so init has
	// to run before fixpoint.
	this.fs = fs;
	this.domains = domains;

	// initialize disjunctive nodes with facts
	DisjunctiveNeuron outputNeuron;
	Predicate factPredicate;
	ComplexNamedValue inputNamedValue;

	Iterator iterator = nn.getDisjunctiveNeurons().iterator();
	while(iterator.hasNext()) {
	    outputNeuron = (DisjunctiveNeuron)iterator.next();
	    factPredicate = (Predicate)outputNeuron.getId();

	    // fetch facts of the predicate
	    inputNamedValue = new ComplexNamedValue(factPredicate.getArity());

	    // facts is a multiset, so a fact that appears twice keeps its count through
	    // facts.cardinality below.
	    MultiSet facts =  fs.getFacts(factPredicate);

	    NamedValue v;

	    // set facts
	    Set factNames = new HashSet();
	    Iterator keys = facts.keyIterator();
	    while(keys.hasNext()) {
		Fact f = (Fact)keys.next();
		v = new NamedValue(f.getArguments(), f.getValue());
		// In learning mode each value starts with a zero gradient vector, one entry per network
		// parameter, so the gradients that simulation adds start from nothing.
		if(WFD.LEARN)
		    v.setIntervalVector(IntervalVector.zeroIntervalVector(nn.getParameterNo()));
		inputNamedValue.add(v, facts.cardinality(f));
		// The argument tuple is recorded so that the domain walk below skips tuples that already
		// have a fact.
		factNames.add(f.getArguments());
	    }

	    // set rest
	    Domain[] d = domains.getDomain(factPredicate);
	    Interval defaultValue = domains.defaultValue(factPredicate);

	    // Permutation yields one index combination per tuple of the cartesian domain, with 1-based
	    // indices, hence current[j] - 1; for example, domains of sizes 2 and 3 give 6 tuples.
	    Permutation p = new Permutation(domains.getDomainDimension(d));
	    int[] current;
	    String[] valueTuple;
	    Tuple t;
	    boolean subsume;

	    while(p.hasNext()) {
		current = p.next();

		valueTuple = new String[d.length];
		for(int j = 0; j < valueTuple.length; j++)
		    valueTuple[j] = d[j].getConstant(current[j] - 1);

		t = new Tuple(valueTuple);

		// if fact not in db, enter it
		if(!factNames.contains(t)) {

		    // A tuple with no fact gets ZERO_INTERVAL if the template of any input link except the
		    // last (the fact slot filled below) subsumes it, and the predicate's default value
		    // otherwise.
		    subsume = false;
		    for(int j = 0; j < outputNeuron.size() - 1; j++) {
			Tuple body = outputNeuron.getInputLink(j).getTemplate();
			if(Unifier.subsumingUnifier(body, t) != null) {
			    subsume = true;
			    break;
			}
		    }

		    if(!subsume)
			v = new NamedValue(t, defaultValue);
		    else
			v = new NamedValue(t, Interval.ZERO_INTERVAL);
		    if(WFD.LEARN)
			v.setIntervalVector(IntervalVector.zeroIntervalVector(nn.getParameterNo()));
		    inputNamedValue.add(v);
		}
	    }

	    // Act like it's 'new' by adding it
	    getNeuronState(outputNeuron).setInput(inputNamedValue, outputNeuron.size() - 1);
	}


	// input for conjunction neurons
	ConjunctiveNeuron conjunctionNeuron;
	InputLink[] inputLinks;
	InputLink inputLink;

	// Conjunctive inputs do not use facts: each link's slot holds every tuple of its source
	// predicate's domain at that predicate's default value.
	iterator = nn.getConjunctiveNeurons().iterator();
	while(iterator.hasNext()) {
	    conjunctionNeuron = (ConjunctiveNeuron)iterator.next();
	    inputLinks = conjunctionNeuron.getInputLinks();

	    for(int i = 0; i < inputLinks.length; i++) {
		inputLink = inputLinks[i];

		// source predicate of the input link
		factPredicate = (Predicate)inputLink.getSource();

		inputNamedValue = new ComplexNamedValue(factPredicate.getArity());

		Domain[] d = domains.getDomain(factPredicate);
		Interval defaultValue = domains.defaultValue(factPredicate);

		Permutation p = new Permutation(domains.getDomainDimension(d));
		while(p.hasNext()) {
		    int[] current = p.next();

		    String[] valueTuple = new String[d.length];
		    for(int j = 0; j < valueTuple.length; j++)
			valueTuple[j] = d[j].getConstant(current[j] - 1);

		    Tuple t = new Tuple(valueTuple);
		    NamedValue v = new NamedValue(t, defaultValue);
		    if(WFD.LEARN)
			v.setIntervalVector(IntervalVector.zeroIntervalVector(nn.getParameterNo()));

		    inputNamedValue.add(v);
		}

		// setInput raises the neuron's new-input flag only when the slot's contents differ from
		// what it held.
		getNeuronState(conjunctionNeuron).setInput(inputNamedValue, i);
	    }
	}
    }

    /**
    *  neuron getter
    */
    public NeuronState getNeuronState(Neuron n) { return (NeuronState) states.get(n); }

    /**
    * state getter
    */
    public State getState() throws Exception {
	State s = new State();
	Iterator iterator = nn.getDisjunctiveNeurons().iterator();
	DisjunctiveNeuron d;

	while(iterator.hasNext()) {
	    d = (DisjunctiveNeuron)iterator.next();
	    // The State holds the same ComplexNamedValue object that the neuron state returns as its
	    // output.
	    s.set((Predicate)(d.getId()), getNeuronState(d).getOutput());
	}

	return s;
    }

    /**
    * partial state getter
    */
    public State getState(Set<Predicate> id) throws Exception {
	State s = new State();
	Iterator iterator = nn.getDisjunctiveNeurons().iterator();
	DisjunctiveNeuron d;

	while(iterator.hasNext()) {
	    d = (DisjunctiveNeuron)iterator.next();
	    // Filters on getPredicate but stores under getId, the same key that getState() uses.
	    if(id.contains(d.getPredicate()))
		s.set((Predicate)(d.getId()), getNeuronState(d).getOutput());
	}

	return s;
    }


    /**
    * simulates the network until the interpretation stops changing
    */
    public Interpretation fixpoint() throws Exception {
	// One simulation runs before the loop so that there is an old and a new state to compare; the
	// loop adds at most MAX_FIXPOINT_ITERATIONS more.
	State oldState = getState();
	nn.simulate(this);
	State newState = getState();

	Interpretation I = null;
	Interpretation J = null;

	// prepare
	int c = 0;
	I = oldState.toInterpretation(semantics, domains, fs);
	J = newState.toInterpretation(semantics, domains, fs);

	while(c++ < MAX_FIXPOINT_ITERATIONS && !I.isEqual(J)) {
	    oldState = newState;
	    nn.simulate(this);
	    newState = getState();

	    I = oldState.toInterpretation(semantics, domains, fs);
	    J = newState.toInterpretation(semantics, domains, fs);
	}

	// Gives the last state's interpretation whether the loop stopped on equality or on the cap.
	return newState.toInterpretation(semantics, domains, fs);
    }
}
