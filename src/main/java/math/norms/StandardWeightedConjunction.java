package math.norms;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.WeightedValue;

/**
 * Represents a standard weighted conjunction.
 *
 */

public class StandardWeightedConjunction extends WeightedConjunction {

    /**
     * The S-norm joins the weight gap with the T-norm of max weight and value. The outer
     * combination always uses MinimumTNorm, whatever T-norm is set here.
     */
    private SNorm snorm;
    private TNorm tnorm;

    /**
     * Constructor
     */
    public StandardWeightedConjunction() {
        // The no-argument form uses MaximumSNorm and MinimumTNorm, which is also what
        // getDefaultWeightedConjunction returns.
        snorm = new MaximumSNorm();
        tnorm = new MinimumTNorm();
    }

    /**
     * Constructor
     */
    public StandardWeightedConjunction(SNorm snorm, TNorm tnorm) {
        this.snorm = snorm;
        this.tnorm = tnorm;
    }
    
    /**
     * Set the S-norm to be used in the indicated standard WC.
     * @param snorm to be used in this formula.
     */
    public void setSNorm(SNorm snorm) {
        this.snorm = snorm;
    }

    /**
     * Set the T-norm to be used in the indicated standard WC.
     * @param tnorm to be used in this formula.
     */
    public void setTNorm(TNorm tnorm) {
        this.tnorm = tnorm;
    }
    
    /**
     * Get the S-norm used in this WC.
     * @return the s-norm used in this WC.
     */
    public SNorm getSNorm() { return snorm; }

    /**
     * Get the T-norm used in this WC.
     * @return the t-norm used in this WC.
     */
    public TNorm getTNorm() { return tnorm; }
    
    /**
     * Evaluate the standard WC on the given inputs.
     * @param values to be evaluated.
     * @return the standard WC evaluated on the inputs.
     */
    public Interval  eval(WeightedValue[] values) {
        return seval(values, snorm, tnorm);
    }

    /**
     * Evaluate the standard WC on the given inputs.
     * @param values to be evaluated.
     * @param steps is the step index of each weighted value.
     * @param maxSteps is the size of the step vectors.
     * @return the standard WC evaluated on the inputs.
     */
    public ComputationResults ceval(WeightedValue[] values, int[] steps, int maxSteps) {
        return sceval(values, snorm, tnorm, steps, maxSteps);
    }

    /**
     * Evaluate the standard WC on the given inputs.
     * @param values to be evaluated.
     * @return the standard WC evaluated on the inputs.
     */
    public static Interval seval(WeightedValue[] values, SNorm snorm, TNorm tnorm) {
        // An empty input gives the degenerate interval [0,0] before findMaxWeight, which reads
        // values[0], is reached.
        if (values.length == 0) return new Interval(0,0);
        double max_weight = findMaxWeight(values);
        Interval[] values2 = new Interval[values.length];
        for (int i=0; i<values.length; i++) {
            // Each input becomes S(maxW - w_i, T(maxW, v_i)), applied to the lower and upper ends
            // separately. With max and min as the norms, maxW 1, w_i 0.4 and v_i [0.2,0.9] give
            // [0.6,0.9], so lighter inputs are lifted toward maxW - w_i.
            double l_eval = snorm.eval(new double[] {max_weight - values[i].getWeight(), tnorm.eval(new double[] {max_weight, values[i].getValue().getLowerValue() }) });
            double u_eval = snorm.eval(new double[] {max_weight - values[i].getWeight(), tnorm.eval(new double[] {max_weight, values[i].getValue().getUpperValue() }) });
            values2[i] = new Interval(l_eval,u_eval);
        }
        // The per-input intervals are combined by MinimumTNorm, not by the configured tnorm.
        return MinimumTNorm.seval(values2);
    }

    /**
     * Evaluate the standard WC on the given inputs.
     * @param values to be evaluated.
     * @param steps is the step index of each weighted value.
     * @param maxSteps is the size of the step vectors.
     * @return the standard WC evaluated on the inputs.
     */
    public static ComputationResults sceval(WeightedValue[] values, SNorm snorm, TNorm tnorm, int[] steps, int maxSteps) {
        // This mirrors the empty case of seval; the step vector is all zeros with length maxSteps.
        if (values.length == 0) return new ComputationResults(new Interval(0),IntervalVector.zeroIntervalVector(maxSteps));
        Interval maxWeight = new Interval(findMaxWeight(values));
        // The max weight's step vector is the mean over every input tied at the maximum weight.
        IntervalVector maxWeightSteps = WeightedConjunction.maxWeightIntervalVector(values, steps, maxSteps);
        Interval[] values2 = new Interval[values.length];
        IntervalVector[] steps2 = new IntervalVector[values.length];
        for (int i=0; i<values.length; i++) {
            ComputationResults cr1 = tnorm.ceval(new Interval[] {maxWeight,values[i].getValue()}, new IntervalVector[] {maxWeightSteps,values[i].getIntervalVector()});
            Interval difWeight = Interval.subtract(maxWeight, new Interval(values[i].getWeight()));
            // The weight gap's step vector is the max-weight vector minus the unit vector at
            // steps[i], so steps needs an entry for each value.
            IntervalVector difSteps = IntervalVector.subtract(maxWeightSteps, IntervalVector.unitIntervalVector(maxSteps, steps[i]));
            // This is the same formula as seval, with each norm also combining the step vectors of
            // its two operands.
            ComputationResults cr2 = snorm.ceval(new Interval[] {difWeight,cr1.getValue()}, new IntervalVector[] {difSteps,cr1.getIntervalVector()});
            values2[i] = cr2.getValue();
            steps2[i] = cr2.getIntervalVector();
        }
        return MinimumTNorm.sceval(values2, steps2);
    }

    /**
     * Check whether a given set of inputs is enough to evaluate the WC.
     * @param weights are the weights entering the WC; the first one is taken as the maximum weight.
     * @param values are the values entering the WC; values of -1 or less are unknown.
     * @return the value of the WC, if all values are known. Else returns -1.
     */
    public double enoughInput(double[] weights, double[] values) {
    	// weights[0] is taken as the maximum weight without checking. weights must be at least as
    	// long as values, or the loop fails before the length check.
    	double max_weight = weights[0];
    	double[] values2 = new double[values.length]; 
    	boolean not_unknown = true;
    	for (int i=0; i<values.length; i++) {
    		// Only values above -1 count as known. One unknown value makes the result -1.
    		if (values[i] > -1) {
    			values2[i] = snorm.eval(new double[] {max_weight - weights[i], tnorm.eval(new double[] {max_weight, values[i] }) });
    			if (values2[i] <= 0 ) continue;
    		} else not_unknown = false;
        }
    	if (not_unknown && values.length == weights.length) {
    		return MinimumTNorm.seval(values2);
    	}
    	return -1;
    }
    
    public String toString() { return "Standard"; }

    public String toString(String[] l) { return StandardWeightedConjunction.stoString(l); }
    
    public static String stoString(String[] l) {
        String result = "";
        return result;
    }


}
