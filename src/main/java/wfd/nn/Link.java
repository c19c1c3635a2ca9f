/*
 * A directed edge between two neurons; order names the input slot of the target that receives the
 * source's output when NeuralNetwork propagates values.
 */
package wfd.nn;

/**
 * Represents an unweighted link between two neurons.
 * 
 * 
 */
public class Link {

	private Neuron from;
	private Neuron to;
	private int order;

	public Link(Neuron from, Neuron to, int order) {
		this.from = from;
		this.to = to;
		this.order = order;
	}

	public Neuron getFromNeuron() {
		return from;
	}

	public Neuron getToNeuron() {
		return to;
	}

	public int getOrder() {
		return order;
	}

	public String toString() {
		return (from != null ? from.getId() : ".") + " -> " + (to != null ? to.getId() : ".") + " : " + order;
	}
}
