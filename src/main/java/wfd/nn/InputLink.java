package wfd.nn;

import wfd.Tuple;

/**
 * Represents an input link, which transmits the value of the node from which it starts and the weight of that link.
 * 
 */
public class InputLink {

	/**
	 * from is a Predicate or a Rule. power is 1 for body literals, 0 for the fact link, and the
	 * per-head grounding count for rule inputs.
	 */
	private Object from;
	private double weight;
	private Tuple template;
	private boolean naf;
	private int power;

	public InputLink(Object from, double weight, Tuple template, int power) {
		this(from, weight, template, power, false);
	}

	public InputLink(Object from, double weight, Tuple template, int power, boolean naf) {
		this.from = from;
		this.weight = weight;
		this.template = template;
		this.power = power;
		this.naf = naf;
	}

	public Object getSource() {
		return from;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public Tuple getTemplate() {
		return template;
	}

	public int getPower() {
		return power;
	}

	public boolean isNaf() {
		return naf;
	}

	public String toString() {
		return (naf ? "~" : "") + " >" + (from != null ? from : "") + "< " + "[" + weight + ":" + template + "]";
	}
}
