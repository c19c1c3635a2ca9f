/*
 * Measures the gap between two intervals as a weighted mean of their squared end differences, with
 * upperParam weighting the upper end. ccompute also returns the gradient of that measure, built
 * from the ends' gradient vectors, and adds the base class penalty when constraints is set.
 */
package math;

public class EdgeDistance extends Distance {
		
	@Override
	public double compute(Interval first, Interval second) {
		double l = first.getLowerValue() - second.getLowerValue();
		double u = first.getUpperValue() - second.getUpperValue();
		
		// E.g. end differences of 0.2 and 0.4 with upperParam 1 give (0.04 + 0.16) / 2 = 0.1.
		double distance = (l*l + this.upperParam*u*u) / (1.0 + this.upperParam);
		if(constraints) distance = accountConstraints(distance, first, second);
		
		return distance;
	}
	
	@Override
	public SComputationResults ccompute(Interval first, Interval second, IntervalVector firstGradient, IntervalVector secondGradient) {
		
		// Each difference is stored with both signs so that max picks its absolute value, and dl
		// or du holds the gradient difference with the matching sign.
		double[] l = new double[] {+ first.getLowerValue() - second.getLowerValue(),
				+ second.getLowerValue() - first.getLowerValue()};
		double[] u = new double[] {+ first.getUpperValue() - second.getUpperValue(),
				+ second.getUpperValue() - first.getUpperValue()};
		MathVector[] dl = new MathVector[] {
				MathVector.subtract(firstGradient.getLowerIntervalVector(), secondGradient.getLowerIntervalVector()),
				MathVector.subtract(secondGradient.getLowerIntervalVector(), firstGradient.getLowerIntervalVector())};
		MathVector[] du = new MathVector[] {
				MathVector.subtract(firstGradient.getUpperIntervalVector(), secondGradient.getUpperIntervalVector()),
				MathVector.subtract(secondGradient.getUpperIntervalVector(), firstGradient.getUpperIntervalVector())};

		int[] l_index = ChoiceFunction.max(l);
		int[] u_index = ChoiceFunction.max(u);

		// Lower part
		MathVector lowerPart = MathVector.zeroVector(firstGradient.size());
		for(int i=0;i<l_index.length;i++) lowerPart.add(dl[l_index[i]]);
		// When a difference is within EPSILON of zero, both signs tie and their opposite gradients
		// average to zero.
		lowerPart.multiply((1.0)/((double)l_index.length)); 
		lowerPart.multiply(l[l_index[0]]);

		// Upper part
		MathVector upperPart = MathVector.zeroVector(firstGradient.size());
		for(int i=0;i<u_index.length;i++) upperPart.add(du[u_index[i]]);
		upperPart.multiply((this.upperParam)/((double)u_index.length)); 
		upperPart.multiply(u[u_index[0]]);

		MathVector gradient = MathVector.add(lowerPart, upperPart);
		// Multiplying by 2 / (1 + upperParam) completes the derivative of the weighted mean of
		// squares.
		gradient.multiply(2.0/(1.0+this.upperParam));

		double distance = (l[l_index[0]]*l[l_index[0]] + this.upperParam*u[u_index[0]]*u[u_index[0]]) / (1.0 + this.upperParam);
		SComputationResults sresults = null;

		if(constraints) {
			// The helper adds the penalty gradient into this gradient in place.
			sresults = accountConstraints(distance, gradient, first, second, firstGradient, secondGradient);
		}else {
			sresults = new SComputationResults(distance, gradient);
		}

		return sresults;
	}
	

	@Override
	public String toString() {
		return "Euclidian";
	}
		
}
