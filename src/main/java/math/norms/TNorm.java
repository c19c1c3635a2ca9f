package math.norms;

import java.util.HashMap;
import java.util.Map;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;

/**
 * Represents a t-norm. A t-norm is an n-ary Interval operation which is
 * commutative, associative, non-decreasing and has -1 as zero element.
 */

public abstract class TNorm {

    protected static Map<String, String> norms;

    /** The list of T-norm names and class names */
    static {
        // This maps each t-norm's toString() name to its class name. Each listed class needs an
        // accessible no-argument constructor.
        norms = new HashMap<String, String>();
        // One try covers all three registrations. A failure prints its trace and skips every
        // registration after it, leaving the map partial.
        try {
            TNorm tnorm1 = (TNorm)Class.forName("math.norms.LukasiewiczTNorm").newInstance();
            norms.put(tnorm1.toString(), "math.norms.LukasiewiczTNorm");
            TNorm tnorm2 = (TNorm)Class.forName("math.norms.MinimumTNorm").newInstance();
            norms.put(tnorm2.toString(), "math.norms.MinimumTNorm");
            TNorm tnorm3 = (TNorm)Class.forName("math.norms.ProbabilisticTNorm").newInstance();
            norms.put(tnorm3.toString(), "math.norms.ProbabilisticTNorm");
        } catch (IllegalAccessException e) {e.printStackTrace();
        } catch (InstantiationException e) {e.printStackTrace();
        } catch (ClassNotFoundException e) {e.printStackTrace();}
    }
    
    /**
     * Evaluate the T-norm with the given values.
     * @param values is the list of values to be evaluated.
     * @return the the result of the evaluation of the T-norm.
     */
    public abstract double eval(double[] values);

    /**
     * Evaluate the T-norm with the given values.
     * @param values is the list of values to be evaluated.
     * @return the the result of the evaluation of the T-norm.
     */
    public abstract Interval eval(Interval[] values);

    /**
     * Evaluate the T-norm with the given values and position information.
     * @param values is the list of values to be evaluated.
     * @param steps contains the interval vector of each value.
     * @return the result of the evaluation of the T-norm.
     */
    public abstract ComputationResults ceval(Interval[] values, IntervalVector[] steps);

    /**
     * Return an array of T-norm names.
     * @return a String array of T-norm names.
     */
    public static String[] getNormNames() {
        String[] names = new String[norms.size()];
        int j = 0;
        // The order follows HashMap iteration, not the order of registration.
        for(String key : norms.keySet()) names[j++] = key;
        return names;
    }

    /**
     * Returns a default t-norm.
     * @return the default t-norm.
     */
    public static TNorm getDefaultTNorm() {
        return new ProbabilisticTNorm();
    }
    
    /**
     * Get the named TNorm
     * @param name of the t-norm to return
     * @return the TNorm with the given name
     */
    public static TNorm getNorm(String name) {
        // This returns null for an unregistered name or a failed instantiation. Otherwise it
        // builds a new instance on every call.
        String classname = norms.get(name);
        if (classname != null) {
            try {
                return (TNorm)Class.forName(classname).newInstance();
            } catch (IllegalAccessException e) {e.printStackTrace();
            } catch (InstantiationException e) {e.printStackTrace();
            } catch (ClassNotFoundException e) {e.printStackTrace();}
        }
        return null;
    }

}
