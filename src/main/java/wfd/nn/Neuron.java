package wfd.nn;

import db.DomainSet;

import java.util.HashSet;
import java.util.Set;

import math.Interval;
import math.IntervalVector;

import wfd.ComplexNamedValue;
import wfd.Predicate;
import wfd.Tuple;
import wfd.WFD;
import wfd.semantics.Definite;
import wfd.semantics.KripkeKleene;

/*
 * Neuron superclass; contains common fields and methods
 */

public abstract class Neuron {
    /** id of the neuron */
    protected Object id;
    /* input to the neuron */
    protected InputLink[] input;

    /** target template corresponding to the neuron */
    protected Tuple template;

    /** target predicate corresponding to the neuron */
    protected Predicate pred;

    /** variables present in the input */
    protected Set variables;

    /* size of the Neuron */
    protected int size;

    /* neural net containing the neuron */
    protected NeuralNetwork nn;

    /* maximal valued input connections */
    protected int[] maxWeightIndices;

    /* non-maximal input connections */
    protected int[] restWeightIndices;

    /* re-ordered weights */
    public double[] orderedWeights;

    /* internal connection selection orders */
    protected SelectionOrder so;

    /* parameter vector */
    protected int[] parameterVector;

    /* domains */
    protected DomainSet domains;

    /** protected constructor */
    protected Neuron(NeuralNetwork nn) {
	this.nn = nn;
    }

    /** initializes the neuron */
    protected void create(Object id, InputLink[] input, Tuple t, Predicate pred,  DomainSet domains) {
	this.id = id;
	this.input = input;
	this.template = t;
	this.pred = pred;

	this.domains = domains;

	// set of variables in the input
	variables = new HashSet();
	// Variables repeated across input templates are collected once, because this is a set.
	for(int i = 0; i < input.length; i++)
	    variables.addAll(input[i].getTemplate().getVariables());

	// size of the neuron
	size = input.length;

	// compute relevant structures
	computeWeightIndices();

	// set up parameters
	createParameterVector();
    }

    /** computes auxiliary structures for weight/position relation */
    public void computeWeightIndices() {
	// compute indices
	int maxCount = 0;
	// Counts the inputs that share the largest weight. Example: weights {0.5, 1.0, 1.0} give bigW
	// 1.0 and maxCount 2, so maxWeightIndices is {1, 2} and restWeightIndices is {0}. bigW starts at
	// 0, so negative weights never count as maximal.
	double bigW = 0, ww[] = new double[input.length];
	for(int i = 0; i < input.length; i++) {
	    ww[i] = input[i].getWeight();

	    if(input[i].getWeight() > bigW) {
		bigW = input[i].getWeight();
		maxCount = 1;
	    } else if (input[i].getWeight() == bigW) {
		maxCount++;
	    }
	}

	// init weight index vectors
	maxWeightIndices = new int[maxCount];
	restWeightIndices = new int[input.length - maxCount];

	// populate index vectors
	int z1 = 0, z2 = 0;
	for(int i = 0; i < input.length; i++) {
	    if(input[i].getWeight() == bigW) { // put in maxWeightIndices
		maxWeightIndices[z1++] = i;
	    } else {
		restWeightIndices[z2++] = i;
	    }
	}

	// initialize selection order
	so = new SelectionOrder(maxWeightIndices, restWeightIndices);
	// rearrange returns ww itself while SelectionOrder's WEIGHTS flag is off.
	orderedWeights = so.rearrange(ww);
    }


    /** creates binding parameters */
    public void createParameterVector() {
	// One parameter index per input link, in link order, as assigned by the network.
	parameterVector = new int[input.length];
	for(int i = 0; i < input.length; i++)
	    parameterVector[i] = nn.getWeightParameter(this, i);
    }

    /* returns maximum value of the weights */
    public double getMaxWeight() {
	// Needs at least one maximal weight. With every weight negative, maxWeightIndices is empty.
	return input[maxWeightIndices[0]].getWeight();
    }


    /**
    * getter for id
    */
    public Object getId() {
	return id;
    }

    /**
    * semantics switching
    */
    protected boolean excludeValueFromOutput(ComplexNamedValue inTv, Interval outTv) {
	// Definite drops outputs equal to bottom. KripkeKleene drops outputs equal to the input's
	// default, so only values that differ from the default are kept.
	return (WFD.SEMANTICS instanceof Definite && WFD.SEMANTICS.bottom().equals(outTv)) ||
	    (WFD.SEMANTICS instanceof KripkeKleene &&
	    inTv.getDefaultValue() != null && inTv.getDefaultValue().equals(outTv));
    }

    /**
    * semantics switching
    */
    protected boolean excludeIntervalVectorFromOutput(ComplexNamedValue inTv, IntervalVector outTv) {
		// Gradient counterpart of excludeValueFromOutput. Under KripkeKleene it checks that the
		// default value is non-null, then compares the default interval vector.
		return (WFD.SEMANTICS instanceof Definite && outTv.isZero()) ||
		    (WFD.SEMANTICS instanceof KripkeKleene &&
		    inTv.getDefaultValue() != null && inTv.getDefaultIntervalVector().equals(outTv));
    }

    /** activation */
    abstract public void activate(NeuronState state);

    /** template getter */
    public Tuple getTemplate() { return template; }

    /** predicate getter */
    public Predicate getPredicate() { return pred; }

    /** input links getter */
    public InputLink[] getInputLinks() { return input; }

    /** input link getter */
    public InputLink getInputLink(int i) { return input[i]; }

    /** selection order getter */
    public SelectionOrder getSelectionOrder() { return so; }

    /** returns size of the neuron */
    public int size() { return input.length; }

    /** string representation */
    public abstract String toString();
}
