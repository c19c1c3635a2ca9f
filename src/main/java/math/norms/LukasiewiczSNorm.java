package math.norms;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;

/**
 * Lukasiewicz S-norm, the bounded sum min(1, x1 + ... + xn). An empty input gives 0.
 */
public class LukasiewiczSNorm extends SNorm
{
	public String toString()
	{
		return "Lukasiewicz";
	}

    public double eval(double [] values)
    {
		return seval(values);
    }

	public double eval(double [] values, int [] counts)
	{
		return seval(values, counts);
	}

    public Interval eval(Interval [] intervals)
    {
		return seval(intervals);
    }

	public Interval eval(Interval [] intervals, int [] counts)
	{
		return seval(intervals, counts);
	}

	/**
	 * Computes the evidential value of the disjunction of the intervals using the Lukasiewicz S-norm
	 * together with the corresponding interval vectors using error propagation.
	 *
	 * @param intervals the array of intervals
	 * @param intervalVectors the array of interval vectors
	 * @return the evidential value of the disjunction
	 */
	public ComputationResults ceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		return sceval(intervals, intervalVectors);
	}

	public ComputationResults ceval(Interval [] intervals, IntervalVector [] intervalVectors, int [] counts)
	{
		return sceval(intervals, intervalVectors, counts);
	}

    /**
     * Computes the evidential value of the disjunction of the values using the Lukasiewicz S-norm.
     *
     * @param values the array of values in the disjuncted expressions
     * @return the evidential value of the disjunction using the Lukasiewicz S-norm
     */
    public static double seval(double [] values)
    {
		// The sum is clamped only once, at the end. For example, 0.6 and 0.7 give 1, and 0.3 and
		// 0.2 give 0.5. Only the upper side is clamped, so a negative sum is returned as is.
		double ret = 0d;
		
        for (int i = 0; i < values.length; ++i)
            ret += values[i];

		return Math.min(1d, ret);
    }

	public static double seval(double [] values, int [] counts)
	{
		// Each value is added counts[i] times. For example, 0.3 and 0.2 with counts 2 and 1 give
		// min(1, 0.8) = 0.8. counts needs an entry for every value.
		double ret = 0d;

		for (int i = 0; i < values.length; ++i)
			ret += counts[i] * values[i];

		return Math.min(1d, ret);
	}

    /**
     * Computes the evidential value of the disjunction of the intervals using the Lukasiewicz S-norm.
     *
     * @param intervals the array of control intervals in the disjuncted expressions
     * @return the evidential value of the disjunction using the Lukasiewicz S-norm
     */
    public static Interval seval(Interval [] intervals)
    {
		return Interval.min(Interval.UNIT_INTERVAL, Interval.add(intervals));
    }

	public static Interval seval(Interval [] intervals, int [] counts)
	{
		return Interval.min(Interval.UNIT_INTERVAL, Interval.add(intervals, counts));
	}

	/**
	 * Computes the evidential value of the disjunction of the intervals using the Lukasiewicz S-norm
	 * together with the corresponding interval vectors using error propagation.
	 *
	 * @param intervals the control vector of intervals
	 * @param intervalVectors the array of interval vectors attached to the control intervals
	 * @return the evidential value of the disjunction using the Lukasiewicz S-norm
	 */
	public static ComputationResults sceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		// min(1, sum) is built as a two-term minimum so that MinimumTNorm picks the gradient. The
		// constant 1 carries a zero vector and the sum carries the summed vectors. When the sum
		// ties with 1 under Arithmetic.ecompare, the two vectors are averaged, which halves the
		// gradient. intervalVectors must be non-empty, because its first element fixes the vector
		// size.
		Interval [] minIntervals = new Interval [2];
		IntervalVector [] minIntervalVectors = new IntervalVector [2];

		minIntervals[0] = Interval.UNIT_INTERVAL;
		minIntervalVectors[0] = IntervalVector.zeroIntervalVector(intervalVectors[0].size());
		minIntervals[1] = Interval.add(intervals);
		minIntervalVectors[1] = IntervalVector.add(intervalVectors);

		return MinimumTNorm.sceval(minIntervals, minIntervalVectors);
	}

	public static ComputationResults sceval(Interval [] intervals, IntervalVector [] intervalVectors, int [] counts)
	{
		Interval [] minIntervals = new Interval [2];
		IntervalVector [] minIntervalVectors = new IntervalVector [2];

		// This is the same as the uncounted version, except that each interval and vector is
		// scaled by its count before summing.
		minIntervals[0] = Interval.UNIT_INTERVAL;
		minIntervalVectors[0] = IntervalVector.zeroIntervalVector(intervalVectors[0].size());
		minIntervals[1] = Interval.add(intervals, counts);
		minIntervalVectors[1] = IntervalVector.add(intervalVectors, counts);

		return MinimumTNorm.sceval(minIntervals, minIntervalVectors);

	}
}
