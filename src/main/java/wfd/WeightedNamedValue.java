/*
 * Adds a double weight to a NamedValue of tuple and interval. toString wraps the parent's text and
 * the weight in angle brackets.
 */
package wfd;

import math.Interval;

public class WeightedNamedValue extends NamedValue {

	private double weight;
	
	public WeightedNamedValue(NamedValue v, double w) { this(v.getName(), v.getValue(), w); }
	
	public WeightedNamedValue(Tuple t, Interval i, double w) {
		super(t, i);
		weight = w;
	}
	
	public double getWeight() { return weight; }
	
	public String toString() {
		
		return "<"+super.toString()+","+weight+">";
		
	}
	
}
