/*
 * Maps output positions to a neuron's input-link indices: first the indices in absolute, then
 * those in relative, and refine can reorder each group by which set in splittedPosWorlds holds the
 * link's predicate. Both behaviours depend on WEIGHTS and STRUCTURE. These are private, start
 * false and are never assigned elsewhere in the class, so rearrange returns its argument,
 * getPosition returns i unchanged, and refine returns at once.
 */
package wfd.nn;

import java.util.Arrays;
import java.util.Set;

import wfd.Predicate;

/**
* Class specifying selection order for a particular Neuron
*/
public class SelectionOrder {
    /** absolute/relative index array */
    private int[] absolute, relative;

    /** flags for class specification */
    private boolean WEIGHTS = false;
    private boolean STRUCTURE = false;


    /** constructor */
    public SelectionOrder(int[] absolute, int[] relative) {
	// The arrays are kept by reference, so refine's rewrites also change the arrays the caller
	// passed in; Neuron passes its own maxWeightIndices and restWeightIndices.
	this.absolute = absolute;
	this.relative = relative;
    }

    // rearranges values according to the selection order
    public double[] rearrange(double[] input) {
	if(!WEIGHTS)
	    return input;

	double[] output = new double[input.length];

	for(int i = 0; i < input.length; i++)
	    output[i] = input[getPosition(i)];

	return output;
    }

    // maps position i to an input index
    public int getPosition(int i) {
	if(!WEIGHTS)
	    return i;

	// Example: with absolute {1, 2} and relative {0}, positions 0, 1 and 2 map to inputs 1, 2 and
	// 0.
	return i < absolute.length ? absolute[i] : relative[i - absolute.length];
    }

    // refining method - independent of weight order
    public void refine(Neuron relatedNeuron, Set[] splittedPosWorlds) {
	if(!STRUCTURE)
	    return;

	if(!(relatedNeuron instanceof ConjunctiveNeuron))   // conjunctive neuron
	    return;

	// refine absolute set
	PositionMapping[] absMaps = new PositionMapping[absolute.length];
	Predicate inputPred;
	for(int i = 0; i < absolute.length; i++) {
	    // A link with a null source is treated as carrying the neuron's own predicate.
	    if(relatedNeuron.getInputLink(absolute[i]).getSource() != null)
		inputPred = (Predicate)relatedNeuron.getInputLink(absolute[i]).getSource();
	    else
		inputPred = relatedNeuron.getPredicate();
	    for(int j = 0; j < splittedPosWorlds.length; j++)
		if(splittedPosWorlds[j].contains(inputPred)){
		    absMaps[i] = new PositionMapping(j, absolute[i]);
		    break;
		}
	}

	// Arrays.sort is stable for objects, so links that fall in the same world set keep their
	// earlier relative order.
	Arrays.sort(absMaps);

	for(int i = 0; i < absolute.length; i++)
	    absolute[i] = absMaps[i].getValue();

	// refine relative set
	PositionMapping[] relMaps = new PositionMapping[relative.length];
	for(int i = 0; i < relative.length; i++) {
	    if(relatedNeuron.getInputLink(relative[i]).getSource() != null)
		inputPred = (Predicate)relatedNeuron.getInputLink(relative[i]).getSource();
	    else
		inputPred = relatedNeuron.getPredicate();
	    for(int j = 0; j < splittedPosWorlds.length; j++)
		if(splittedPosWorlds[j].contains(inputPred)) {
		    relMaps[i] = new PositionMapping(j, relative[i]);
		    break;
		}
	}

	Arrays.sort(relMaps);

	for(int i = 0; i < relative.length; i++)
	    relative[i] = relMaps[i].getValue();
    }

    /** IMPLEMENTATION CLASS */
    private class PositionMapping implements Comparable{
	/** key & value */
	private int key;
	private int value;

	/** constructor */
	PositionMapping(int key, int value) {
	    this.key = key;
	    this.value = value;
	}

	/** getters */
	public int getKey() { return key; }
	public int getValue() { return value; }

	/**
	 * Compares by key (the world-set index) only; value plays no part in the ordering.
	 */
	public int compareTo(Object o) {
	    PositionMapping arg = (PositionMapping)o;
	    if(key < arg.key)
		return -1;
	    else if(key > arg.key)
		return 1;
	    else
		return 0;
	}
    }

}
