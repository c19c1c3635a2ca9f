/*
 * Base for interval distance measures. Subclasses supply compute for a value alone and ccompute
 * for a value with a gradient, and may call the shared accountConstraints helpers to add a penalty
 * when the first interval's ends exceed the second's. A static registry, filled when the class
 * loads, maps each registered subclass's toString name to its class name, and getDistance builds a
 * fresh instance by reflection from that name. The setters change per-instance parameters:
 * constraints switches the penalty on, constrParam scales it, q picks a linear or squared penalty,
 * and upperParam is left to subclasses.
 */
package math;

import java.util.HashMap;
import java.util.Map;

public abstract class Distance {

	protected static Map<String, String> distances = new HashMap<String, String>();
	protected boolean constraints = false;
	protected double constrParam = 10.0;
	protected double upperParam = 1.0;
	protected int q = 1;


	static {
		// Each instance is created only to read its toString name; both registrations share one
		// try, so a reflection failure is printed and skips that entry and any after it.
		try {
			Distance edgeDistance = (Distance) Class.forName("math.EdgeDistance").newInstance();
			distances.put(edgeDistance.toString(), "math.EdgeDistance");
			Distance midDistance = (Distance) Class.forName("math.MidDistance").newInstance();
			distances.put(midDistance.toString(), "math.MidDistance");						
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/*
	 * Constraint Params
	 */
	public void setQ(int q) {
		this.q = q;
	}

	public void setConstrained(boolean constraints) {
		this.constraints = constraints;
	}

	public void setConstrainedParameter(double constrParam) {
		this.constrParam = constrParam;
	}

	public void setUpperParameter(double upperParam) {
		this.upperParam = upperParam;		
	}

	/*
	 * Basic compute methods
	 */
	public abstract double compute(Interval first, Interval second);
	public abstract SComputationResults ccompute(Interval first, Interval second, IntervalVector firstGradient, IntervalVector secondGradient);

	/**
	 * Penalises only the amount by which the first interval's ends exceed the second's; a first
	 * interval at or below the second on both ends gets no penalty.
	 */
	protected double accountConstraints(double distance, Interval first, Interval second) {		

		// Index 0 is a floor of zero and index 1 the excess, so max picks the positive part; e.g.
		// lower ends 0.7 and 0.5 give l = {0, 0.2} and select index 1.
		double[] l = new double[] {0.0, first.getLowerValue() - second.getLowerValue()};
		double[] u = new double[] {0.0, first.getUpperValue() - second.getUpperValue()};
		
		int[] l_index = ChoiceFunction.max(l);
		int[] u_index = ChoiceFunction.max(u);		
		
		if (q == 1) {
			// With constrParam 10, a lower excess of 0.2 and no upper excess, q == 1 adds 5 · 0.2
			// = 1.0, while q == 2 adds 5 · 0.04 = 0.2.
			return distance + (constrParam / 2.0) * (l[l_index[0]] + u[u_index[0]]);
		} else if (q == 2) {
			return distance + (constrParam / 2.0) * (l[l_index[0]]*l[l_index[0]] + u[u_index[0]]*u[u_index[0]]);
		}

		// Any other q leaves the distance without a penalty.
		return distance;
	}

	/**
	 * Adds the same penalty and also adds its gradient into the given gradient in place, so the
	 * returned results hold that same, changed vector.
	 */
	protected SComputationResults accountConstraints(double distance, MathVector gradient, Interval first, Interval second, IntervalVector firstGradient, IntervalVector secondGradient) {		

		double[] l = new double[] {0.0, + first.getLowerValue() - second.getLowerValue()};
		double[] u = new double[] {0.0, + first.getUpperValue() - second.getUpperValue()};
		// Each derivative lines up with its entry in l or u: a zero vector for the floor, and the
		// difference of the lower or upper gradient vectors for the excess.
		MathVector[] dl = new MathVector[] {MathVector.zeroVector(firstGradient.size()), 
				MathVector.subtract(firstGradient.getLowerIntervalVector(), secondGradient.getLowerIntervalVector())};
		MathVector[] du = new MathVector[] {MathVector.zeroVector(firstGradient.size()), 
				MathVector.subtract(firstGradient.getUpperIntervalVector(), secondGradient.getUpperIntervalVector())};
		
		int[] l_index = ChoiceFunction.max(l);
		int[] u_index = ChoiceFunction.max(u);		

		if (q == 1) {

			MathVector ldg = MathVector.zeroVector(firstGradient.size());
			// When the excess is within EPSILON of zero, both indices are selected and their
			// derivatives are averaged, giving half the excess derivative at the kink.
			for(int i=0;i<l_index.length;i++) ldg.add(dl[l_index[i]]);
			ldg.multiply((constrParam / 2.0)/((double)l_index.length)); 
			
			MathVector udg = MathVector.zeroVector(firstGradient.size());
			for(int i=0;i<u_index.length;i++) udg.add(du[u_index[i]]);
			udg.multiply((constrParam / 2.0)/((double)u_index.length)); 
			
			gradient.add(ldg);
			gradient.add(udg);

			distance += (constrParam / 2.0) * (l[l_index[0]] + u[u_index[0]]);

		} else if (q == 2) {
			MathVector ldg = MathVector.zeroVector(firstGradient.size());
			for(int i=0;i<l_index.length;i++) ldg.add(dl[l_index[i]]);
			ldg.multiply((constrParam)/((double)l_index.length)); 
			// The derivative of (constrParam / 2) · e² is constrParam · e · de, hence the extra
			// factor of the selected excess.
			ldg.multiply(l[l_index[0]]);
			
			MathVector udg = MathVector.zeroVector(firstGradient.size());
			for(int i=0;i<u_index.length;i++) udg.add(du[u_index[i]]);
			udg.multiply((constrParam)/((double)u_index.length)); 
			udg.multiply(u[u_index[0]]);
			
			gradient.add(ldg);
			gradient.add(udg);

			distance += (constrParam / 2.0) * (l[l_index[0]]*l[l_index[0]] + u[u_index[0]]*u[u_index[0]]);

		}

		return new SComputationResults(distance, gradient);
	}

	/**
	 * The order of names follows HashMap iteration.
	 */
	public static String[] getDistanceNames() {
		String[] names = new String[distances.size()];
		int i = 0;
		for(String name : distances.keySet()) names[i++] = name;

		return names;
	}

	/**
	 * Returns a new instance on each call, or null when the name is not registered or reflection
	 * fails.
	 */
	public static Distance getDistance(String name) {
		String clazz = distances.get(name);
		if (clazz != null) {
			try {
				return (Distance) Class.forName(clazz).newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}						
		}

		return null;
	}
}
