package math.norms;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.MathVector;

/**
 * Product T-norm. An empty input gives 1.
 */
public class ProbabilisticTNorm extends TNorm
{
	public String toString()
	{
		return "Probabilistic Product";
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
	 * Computes the evidential value of the conjuction of the intervals using the Probabilistic T-norm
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
     * Computes the evidential value of the conjuction of the values using the Probabilistic T-norm.
     *
     * @param values the array of values in the conjuncted expressions
     * @return the evidential value of the conjuction using the Probabilistic T-norm
     */
    public static double seval(double [] values)
    {
		// For example, 0.5 and 0.8 give 0.4.
		double ret = 1d;
		
        for (int i = 0; i < values.length; ++i)
            ret *= values[i];

		return ret;
    }

    /**
     * Computes the evidential value of the conjuction of the intervals using the Probabilistic T-norm.
     *
     * @param intervals the array of control intervals in the conjuncted expressions
     * @return the evidential value of the conjuction using the Probabilistic T-norm
     */
    public static Interval seval(Interval [] intervals)
    {
		return Interval.multiply(intervals);
    }

	/**
	 * Computes the evidential value of the conjuction of the intervals using the Probabilistic T-norm
	 * together with the corresponding interval vectors using error propagation.
	 *
	 * @param intervals the control vector of intervals
	 * @param intervalVectors the array of interval vectors attached to the control intervals
	 * @return the evidential value of the conjuction using the Probabilistic T-norm
	 */
	public static ComputationResults sceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		// intervalVectors needs one vector per interval, and its first entry fixes the size.
		Interval ret = Interval.multiply(intervals);
		MathVector mvlower = MathVector.zeroVector(intervalVectors[0].size());
		MathVector mvupper = MathVector.zeroVector(intervalVectors[0].size());

        for (int i = 0; i < intervals.length ; ++i)
		{
			// By the product rule, the derivative for operand i is the product of all the other
			// operands, built from the ranges before and after i. For 0.5 and 0.8 the vector is
			// 0.8 * v0 + 0.5 * v1. The lower and upper vectors each use the matching bound of that
			// partial product.
			Interval retPart = Interval.multiply(new Interval [] { Interval.multiply(intervals, 0, i), Interval.multiply(intervals, i + 1, intervals.length) });

			mvlower.add(MathVector.multiply(retPart.getLowerValue(), intervalVectors[i].getLowerIntervalVector()));
			mvupper.add(MathVector.multiply(retPart.getUpperValue(), intervalVectors[i].getUpperIntervalVector()));
		}

		return new ComputationResults(ret, new IntervalVector(mvlower, mvupper));
	}
}
