package math.norms;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.WeightedValue;

/**
 * Represents a weighted disjunction.
 *
 */

public class WeightedDisjunction {

    /**
     * Unlike the conjunction, each input is scaled by its own weight rather than measured against
     * the maximum weight.
     */
    private SNorm snorm;
    private TNorm tnorm;

    /**
     * Constructor
     */
    public WeightedDisjunction(SNorm snorm, TNorm tnorm) {
        // There are no setters, so these norms stay fixed for the life of the object.
        this.snorm = snorm;
        this.tnorm = tnorm;
    }

    /**
     * Get the S-norm used in this WD.
     * @return the s-norm used in this WD.
     */
    public SNorm getSNorm() { return snorm; }

    /**
     * Get the T-norm used in this WD.
     * @return the t-norm used in this WD.
     */
    public TNorm getTNorm() { return tnorm; }
    
    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @return the standard WD evaluated on the inputs.
     */
    public Interval eval(WeightedValue[] values) {
        return seval(values,snorm,tnorm);
    }

    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @param weightIndices contain the disjoint weight indices of the wd inputs.
     * @return the standard WD evaluated on the inputs.
     */
    public Interval eval(WeightedValue[] values, int[] weightIndices) {
        return seval(values, weightIndices,snorm, tnorm);
    }

    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @param steps is the step index of each weighted value.
     * @param maxSteps is the size of the step vectors.
     * @return the standard WD evaluated on the inputs.
     */
    public ComputationResults ceval(WeightedValue[] values, int[] steps, int maxSteps) {
        return ceval(values, snorm, tnorm, steps, maxSteps);
    }

    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @param weightIndices contain the disjoint weight indices of the wd inputs.
     * @param steps is the step index for each value index.
     * @param maxSteps is the size of the step vectors.
     * @return the standard WD evaluated on the inputs.
     */
    public ComputationResults ceval(WeightedValue[] values, int[] weightIndices, int[] steps, int maxSteps) {
        return ceval(values, weightIndices, snorm, tnorm, steps, maxSteps);
    }

    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @return the standard WD evaluated on the inputs.
     */
    public static Interval seval(WeightedValue[] values, SNorm snorm, TNorm tnorm) {
        Interval[] values2 = new Interval[values.length];
        for (int i=0; i<values.length; i++) {
            // Each input becomes T(w_i, v_i) on both ends, and the S-norm then joins them. With
            // min and max as the norms, w_i 0.5 and v_i [0.2,0.8] give [0.2,0.5], so the weight
            // caps what an input can contribute.
            double l_eval = tnorm.eval(new double[] {values[i].getWeight(), values[i].getValue().getLowerValue() }) ;
            double u_eval = tnorm.eval(new double[] {values[i].getWeight(), values[i].getValue().getUpperValue() }) ;
            values2[i] = new Interval(l_eval,u_eval);
        }
        return snorm.eval(values2);
    }

    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @param weightIndices containing the disjoint positions
     * @return the standard WD evaluated on the inputs.
     */
    public static Interval seval(WeightedValue[] values, int[] weightIndices, SNorm snorm, TNorm tnorm) {
        Interval[] values2 = new Interval[values.length];
        for (int i=0; i<values.length; i++) {
            double l_eval = tnorm.eval(new double[] {values[i].getWeight(), values[i].getValue().getLowerValue() }) ;
            double u_eval = tnorm.eval(new double[] {values[i].getWeight(), values[i].getValue().getUpperValue() }) ;
            values2[i] = new Interval(l_eval,u_eval);
        }
        // The per-input step matches the other seval; only the final S-norm sees weightIndices,
        // which it uses to group the inputs.
        return snorm.eval(values2,weightIndices);
    }

    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @param steps is the step index of each weighted value.
     * @param maxSteps is the size of the step vectors.
     * @return the standard WD evaluated on the inputs.
     */
    public static ComputationResults ceval(WeightedValue[] values, SNorm snorm, TNorm tnorm, int[] steps, int maxSteps) {
    	Interval[] values2 = new Interval[values.length];
        IntervalVector[] steps2 = new IntervalVector[values.length];
        for (int i=0; i<values.length; i++) {
        	// The weight's step vector is the unit vector at steps[i], so steps is indexed by
        	// position in values.
        	ComputationResults cr1 = tnorm.ceval(new Interval[] {new Interval(values[i].getWeight()),values[i].getValue()}, new IntervalVector[] {IntervalVector.unitIntervalVector(maxSteps,steps[i]),values[i].getIntervalVector()});
        	values2[i] = cr1.getValue();
        	steps2[i] = cr1.getIntervalVector();
    	}
        return snorm.ceval(values2,steps2);
    }

    /**
     * Evaluate the standard WD on the given inputs.
     * @param values to be evaluated.
     * @param weightIndices contain the disjoint weight indices of the wd inputs.
     * @param steps is the step index for each value index.
     * @param maxSteps is the size of the step vectors.
     * @return the standard WD evaluated on the inputs.
     */
    public static ComputationResults ceval(WeightedValue[] values, int[] weightIndices, SNorm snorm, TNorm tnorm, int[] steps, int maxSteps) {
        Interval[] values2 = new Interval[values.length];
        IntervalVector[] steps2 = new IntervalVector[values.length];
        for (int i=0; i<values.length; i++) {
            // Here steps is indexed by each value's getIndex(), not by its position in values, so
            // it must cover every index those values report.
            ComputationResults cr1 = tnorm.ceval(new Interval[] {new Interval(values[i].getWeight()),values[i].getValue()}, new IntervalVector[] {IntervalVector.unitIntervalVector(maxSteps,steps[values[i].getIndex()]),values[i].getIntervalVector()});
            values2[i] = cr1.getValue();
            steps2[i] = cr1.getIntervalVector();
        }
        // As in seval, weightIndices reaches only the S-norm and is passed along unchanged with
        // the per-input results and step vectors.
        return snorm.ceval(values2,steps2,weightIndices);
    }

    public String toString() { return "WeightedDisjuntion["+snorm+","+tnorm+"]"; }


}
