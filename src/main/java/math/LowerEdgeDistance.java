/*
 * Measures two intervals by their lower ends alone, as half the squared difference. ccompute also
 * returns the gradient of that measure and, when constraints is set, adds a linear penalty on how
 * far the first lower end exceeds the second.
 */
package math;

public class LowerEdgeDistance extends Distance {

	@Override
	public double compute(Interval first, Interval second) {
		double l = first.getLowerValue() - second.getLowerValue();		
		// E.g. lower ends 0.6 and 0.2 give 0.5 · 0.16 = 0.08.
		double distance = 0.5*l*l;
		
		return distance;
	}
	
	@Override
	public SComputationResults ccompute(Interval first, Interval second, IntervalVector firstGradient, IntervalVector secondGradient) {
		
		// Storing both signs of the difference lets max choose its absolute value, and a tie near
		// zero averages the opposite gradients to zero.
		double[] l = new double[] {first.getLowerValue() - second.getLowerValue(), 
				second.getLowerValue() - first.getLowerValue()};
		MathVector[] dl = new MathVector[] {MathVector.subtract(firstGradient.getLowerIntervalVector(), secondGradient.getLowerIntervalVector()),
				MathVector.subtract(secondGradient.getLowerIntervalVector(), firstGradient.getLowerIntervalVector())};
		
		
		int[] l_index = ChoiceFunction.max(l);
		
		// Lower part
		MathVector gradient = MathVector.zeroVector(firstGradient.size());
		for(int i=0;i<l_index.length;i++) gradient.add(dl[l_index[i]]);
		gradient.multiply((1.0)/((double)l_index.length)); 
		gradient.multiply(l[l_index[0]]);
		
		double distance =  0.5 * l[l_index[0]] * l[l_index[0]];
		
		if(constraints) {
			// This penalty uses constrParam unhalved and is always linear, since q is not read
			// here; e.g. an excess of 0.4 with constrParam 10 adds 4.0.
			double[] cl = new double[] {0.0, first.getLowerValue() - second.getLowerValue()};
			MathVector[] cdl = new MathVector[] {MathVector.zeroVector(firstGradient.size()), 
					MathVector.subtract(firstGradient.getLowerIntervalVector(), secondGradient.getLowerIntervalVector())};
			
			int[] cl_index = ChoiceFunction.max(cl);
			
			MathVector cgradient = MathVector.zeroVector(firstGradient.size());
			for(int i=0;i<cl_index.length;i++) cgradient.add(cdl[cl_index[i]]);
			cgradient.multiply((constrParam)/((double)cl_index.length)); 
		
			gradient.add(cgradient);
			
			distance += constrParam * cl[cl_index[0]];
		}

		return new SComputationResults(distance, gradient);
	}
	
	@Override
	public String toString() {
		return "Lower Edge";
	}
	

}
