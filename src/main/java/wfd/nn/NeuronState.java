package wfd.nn;

import wfd.ComplexNamedValue;

/*
 * Class with neuron input and output; NOT synchronized
 */

public class NeuronState {
    /** encapsulated neuron */
    private Neuron neuron;

    /** set of EXTERNALLY generated inputs */
    protected ComplexNamedValue[] in;

    /** set of EXTERNALLY generated output */
    protected ComplexNamedValue out;

    /** flag for new input */
    protected boolean newInput;


    /**
    * constructs empty input slots, one per input link, and an empty output,
    * each with the dimension of the corresponding template
    */
    public NeuronState(Neuron neuron) {
		this.neuron = neuron;

		// construct input array
		InputLink[] inputLinks = neuron.getInputLinks();
		in = new ComplexNamedValue[inputLinks.length];
		for(int i = 0; i < inputLinks.length; i++)
		    in[i] = new ComplexNamedValue(inputLinks[i].getTemplate().size());

		// create (empty, but with correct dimension) output vector
		out = new ComplexNamedValue(neuron.getTemplate().size());

		// new input false
		newInput = false;
    }

    /** access to i-th input slot */
    public ComplexNamedValue getInput(int i) { return in[i]; }

    /** access entire input vector */
    public ComplexNamedValue[] getInput() { return in; }

    /** access to neuron output */
    public ComplexNamedValue getOutput() { return out; }

    /** mutator */
    public void setOutput(ComplexNamedValue value) { out = value;}

    /** sets input at position i; flags new input if it changed */
    public void setInput(ComplexNamedValue c, int i) {
		// A null slot always counts as a change. Otherwise equals decides, so an equal but
		// distinct value leaves both the slot and the flag untouched.
		if(in[i] == null) {
		    in[i] = c;
		    newInput = true;
		} else if(!in[i].equals(c)) {
		    newInput = true;
		    in[i] = c;
		}
    }

    /** new input flag */
    public boolean hasNewInput() {
		return newInput;
    }

    /** new input flag triggering */
    public void setNewInput(boolean bFlag) {
		// setInput only ever raises the flag, so callers must clear it here.
		newInput = bFlag;
    }
}
