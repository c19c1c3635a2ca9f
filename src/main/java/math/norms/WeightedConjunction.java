package math.norms;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import math.Arithmetic;
import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.WeightedValue;

/**
 * Represents an abstract weighted conjunction.
 *
 */

public abstract class WeightedConjunction {
    
    protected static Map<String, String> norms;
    
    /** The list of weighted conjunction names and class names */
    static {
        // This is the same name-to-class registry as in TNorm, keyed by toString(), which every
        // subclass must define.
        norms = new HashMap<String, String>();
        try {
            // Each subclass is constructed while this class is still initializing, so subclass
            // constructors must not rely on norms being filled. A failure skips the registrations
            // after it.
            WeightedConjunction wc1 = (WeightedConjunction)Class.forName("math.norms.LukasiewiczWeightedConjunction").newInstance();
            norms.put(wc1.toString(), "math.norms.LukasiewiczWeightedConjunction");
            WeightedConjunction wc2 = (WeightedConjunction)Class.forName("math.norms.StandardWeightedConjunction").newInstance();
            norms.put(wc2.toString(), "math.norms.StandardWeightedConjunction");
        } catch (IllegalAccessException e) {e.printStackTrace();
        } catch (InstantiationException e) {e.printStackTrace();
        } catch (ClassNotFoundException e) {e.printStackTrace();}
    }


    /**
     * Evaluate the weighted conjunction on the given inputs.
     * @param values to be evaluated.
     * @return the WC evaluated on the inputs.
     */
    public abstract Interval eval(WeightedValue[] values);

    /**
     * Evaluate the weighted conjunction on the given inputs.
     * @param values to be evaluated.
     * @param steps is the step index of each weighted value.
     * @param maxSteps is the size of the step vectors.
     * @return the WC evaluated on the inputs.
     */
    public abstract ComputationResults ceval(WeightedValue[] values, int[] steps, int maxSteps);

    /**
     * Return a String array of weighted conjunction names.
     * @return a String array of weighted conjunction names.
     */
    public static String[] getWeightedConjunctionNames() {
        String[] names = new String[norms.size()];
        int j = 0;
        // The order follows HashMap iteration, not the order of registration.
        for(String key : norms.keySet()) names[j++] = key;
        return names;
    }

    /**
     * Return the default WC to be used.
     * @return the default WC.
     */
    public static WeightedConjunction getDefaultWeightedConjunction() {
        return new StandardWeightedConjunction();
    }
    
    /**
     * Get the named WC
     * @param name of the WC to return
     * @return the WC with the given name
     */
    public static WeightedConjunction getWeightedConjunction(String name) {
        // This returns null for an unknown name or a failed instantiation, and a fresh instance
        // otherwise.
        String classname = norms.get(name);
        if (classname != null) {
            try {
                return (WeightedConjunction)Class.forName(classname).newInstance();
            } catch (IllegalAccessException e) {e.printStackTrace();
            } catch (InstantiationException e) {e.printStackTrace();
            } catch (ClassNotFoundException e) {e.printStackTrace();}
        }
        return null;
    }
    
    /**
     * Find the maximum weight of the weighted values.
     * @param values indicate the weighted values
     * @return the maximum weight
     */
    protected static double findMaxWeight(WeightedValue[] values) {
        // values must hold at least one element. On ties under Arithmetic.ecompare, the first
        // maximum found is kept.
        double maxWeight = values[0].getWeight();
        for (int i=1;i<values.length;i++) 
            if (Arithmetic.ecompare(values[i].getWeight(), maxWeight) > 0) maxWeight = values[i].getWeight();
        return maxWeight;
    }
    
    /**
     * Find the indices of weighted values with maximum weight.
     * @param values indicate the weighted values.
     * @return the indices of the weighted values with maximum weight.
     */
    protected static int[] findMaxWeightIndices(WeightedValue[] values) {
        Vector<Integer> indices = new Vector<Integer>();
        double maxWeight = values[0].getWeight();
        indices.add(0);
        for (int i=1;i<values.length;i++) {
            // A strictly greater weight restarts the list and a tie appends to it, so the indices
            // come back in ascending order.
            int comparison = Arithmetic.ecompare(values[i].getWeight(), maxWeight);
            if (comparison > 0) {
                maxWeight = values[i].getWeight();
                indices.clear();
                indices.add(i);
            } else if (comparison == 0) {
                indices.add(i);
            }
        }
        int[] weightIndices = new int[indices.size()];
        for (int i=0; i<indices.size(); i++) weightIndices[i] = indices.get(i);
        return weightIndices;
    }
    
    /**
     * Find the mean interval vector of the weighted values with maximum weight.
     * @param values indicate the weighted values.
     * @param steps is the step index of each weighted value; negative indices are skipped.
     * @param maxSteps is the size of the interval vector.
     * @return the mean unit interval vector of the values with maximum weight
     */
    protected static IntervalVector maxWeightIntervalVector(WeightedValue[] values, int[] steps, int maxSteps) {
        int[] maxWeightIndices = WeightedConjunction.findMaxWeightIndices(values);
        IntervalVector maxWeightSteps = IntervalVector.zeroIntervalVector(maxSteps);
        // Only max-weight inputs with a non-negative step are summed, but the divisor counts all
        // of them. Steps 1 and 3 out of 4 give (0, 0.5, 0, 0.5); if the second step were -1, the
        // result would be (0, 0.5, 0, 0).
        for (int i=0; i<maxWeightIndices.length; i++)
            if (steps[maxWeightIndices[i]] >= 0) maxWeightSteps.add(IntervalVector.unitIntervalVector(maxSteps,steps[maxWeightIndices[i]]));
        maxWeightSteps.multiply( 1.0/maxWeightIndices.length);
        return maxWeightSteps;
    }


    /**
     * Check whether a given set of inputs is enough to evaluate the WC.
     * @param weights are the weights entering the WC
     * @param values are the values entering the WC
     * @return the value of the WC, if the inputs are enough. Else returns -1.
     */
    public abstract double enoughInput(double[] weights, double[] values);
    
    public abstract String toString();

}
