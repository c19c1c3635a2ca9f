package math.norms;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;

/**
 * Lukasiewicz T-norm, max(0, 1 - sum of (1 - xi)). An empty input gives 1.
 */
public class LukasiewiczTNorm extends TNorm
{
	public String toString()
	{
		return "Lukasiewicz";
	}

    public double eval(double [] values)
    {
		return seval(values);
    }

    public Interval eval(Interval [] intervals)
    {
		return seval(intervals);
    }

	/**
	 * Computes the evidential value of the conjuction of the intervals using the Lukasiewicz T-norm
	 * together with the corresponding interval vectors using error propagation.
	 *
	 * @param intervals the array of intervals
	 * @param intervalVectors the array of interval vectors
	 * @return the evidential value of the conjuction
	 */
	public ComputationResults ceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		return sceval(intervals, intervalVectors);
	}

    /**
     * Computes the evidential value of the conjuction of the values using the Lukasiewicz T-norm.
     *
     * @param values the array of values in the conjuncted expressions
     * @return the evidential value of the conjuction using the Lukasiewicz T-norm
     */
    public static double seval(double [] values)
    {
		// For example, 0.8 and 0.9 give 1 - 0.2 - 0.1 = 0.7, and 0.4 and 0.5 give max(0, -0.1) =
		// 0.
		double ret = 1d;
		
        for (int i = 0; i < values.length; ++i)
            ret -= 1d - values[i];

		return Math.max(0d, ret);
    }

    /**
     * Computes the evidential value of the conjuction of the intervals using the Lukasiewicz T-norm.
     *
     * @param intervals the array of control intervals in the conjuncted expressions
     * @return the evidential value of the conjuction using the Lukasiewicz T-norm
     */
    public static Interval seval(Interval [] intervals)
    {
		// ret starts at exactly 1 and is reduced in place by subtract.
		Interval ret = new Interval(1d);
		
        for (int i = 0; i < intervals.length; ++i)
            ret.subtract(Interval.subtract(Interval.UNIT_INTERVAL, intervals[i]));

		return Interval.max(Interval.ZERO_INTERVAL, ret);
    }

	/**
	 * Computes the evidential value of the conjuction of the intervals using the Lukasiewicz T-norm
	 * together with the corresponding interval vectors using error propagation.
	 *
	 * @param intervals the control vector of intervals
	 * @param intervalVectors the array of interval vectors attached to the control intervals
	 * @return the evidential value of the conjuction using the Lukasiewicz T-norm
	 */
	public static ComputationResults sceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		Interval retValue = new Interval(1d);
		IntervalVector ret = IntervalVector.zeroIntervalVector(intervalVectors[0].size());

        for (int i = 0; i < intervals.length; ++i)
		{
            retValue.subtract(Interval.subtract(Interval.UNIT_INTERVAL, intervals[i]));

			// The derivative of 1 - (1 - xi) with respect to xi is +1. Subtracting the negated
			// vector therefore adds each operand's vector unchanged.
			ret.subtract(IntervalVector.multiply(-1d, intervalVectors[i]));
		}

		// The clamp at 0 goes through MaximumSNorm. A result below 0 takes the zero gradient, and
		// a tie with 0 averages the two vectors.
		return MaximumSNorm.sceval(new Interval [] { Interval.ZERO_INTERVAL, retValue }, new IntervalVector [] { IntervalVector.zeroIntervalVector(intervalVectors[0].size()), ret });
	}
}
