package math.norms;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import math.Arithmetic;
import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.MathVector;

/**
 * Minimum T-norm, the smallest operand.
 */
public class MinimumTNorm extends TNorm
{
	public String toString()
	{
		return "Min";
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
	 * Computes the evidential value of the conjuction of the intervals using the Minimum T-norm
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
     * Computes the evidential value of the conjuction of the values using the Minimum T-norm.
     *
     * @param values the array of values in the conjuncted expressions
     * @return the evidential value of the conjuction using the Minimum T-norm
     */
    public static double seval(double [] values)
    {
		// An empty input gives 0.
		if (values.length == 0)
		{
			return 0d;
		}
		
		double ret = values[0];

        for (int i = 1; i < values.length; ++i)
		{
			if (values[i] < ret)
			{
				ret = values[i];
			}
		}

		return ret;
    }

    /**
     * Computes the evidential value of the conjuction of the intervals using the Minimum T-norm.
     *
     * @param intervals the array of control intervals in the conjuncted expressions
     * @return the evidential value of the conjuction using the Minimum T-norm
     */
    public static Interval seval(Interval [] intervals)
    {
		return Interval.min(intervals);
    }

	/**
	 * Computes the evidential value of the conjuction of the intervals using the Minimum T-norm
	 * together with the corresponding interval vectors using error propagation.
	 *
	 * @param intervals the control vector of intervals
	 * @param intervalVectors the array of interval vectors attached to the control intervals
	 * @return the evidential value of the conjuction using the Minimum T-norm
	 */
	public static ComputationResults sceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		// intervalVectors must still hold an element even when intervals is empty, because its
		// first entry fixes the vector size.
		if (intervals.length == 0)
		{
			return new ComputationResults(new Interval(0d), IntervalVector.zeroIntervalVector(intervalVectors[0].size()));
		}
		
		// This mirrors MaximumSNorm.sceval with the comparisons reversed. For each bound, the set
		// collects every index tying the current minimum under Arithmetic.ecompare, and the
		// gradient is the mean of their vectors. For example, lower bounds 0.2, 0.2 and 0.5 give a
		// lower value of 0.2 and the mean of the first two lower vectors. LukasiewiczSNorm relies
		// on this averaging for its clamp at 1.
		Set lowerSet = new HashSet();
		Set upperSet = new HashSet();
		double vlower = intervals[0].getLowerValue();
		double vupper = intervals[0].getUpperValue();
		lowerSet.add(Integer.valueOf(0));
		upperSet.add(Integer.valueOf(0));

        for (int i = 1; i < intervals.length; ++i)
		{
			int result = Arithmetic.ecompare(intervals[i].getLowerValue(), vlower);
			
			if (result < 0)
			{
				vlower = intervals[i].getLowerValue();
				lowerSet.clear();
				lowerSet.add(Integer.valueOf(i));
			}
			else if (result == 0)
			{
				lowerSet.add(Integer.valueOf(i));
			}
			
			result = Arithmetic.ecompare(intervals[i].getUpperValue(), vupper);

			if (result < 0)
			{
				vupper = intervals[i].getUpperValue();
				upperSet.clear();
				upperSet.add(Integer.valueOf(i));
			}
			else if (result == 0)
			{
				upperSet.add(Integer.valueOf(i));
			}
		}

		MathVector mvlower = MathVector.zeroVector(intervalVectors[0].size());

		for (Iterator it = lowerSet.iterator(); it.hasNext();)
		{
			int i = ((Integer)it.next()).intValue();
			mvlower.add(intervalVectors[i].getLowerIntervalVector());
		}

		mvlower.multiply(1d / lowerSet.size());

		MathVector mvupper = MathVector.zeroVector(intervalVectors[0].size());

		for (Iterator it = upperSet.iterator(); it.hasNext();)
		{
			int i = ((Integer)it.next()).intValue();
			mvupper.add(intervalVectors[i].getUpperIntervalVector());
		}

		mvupper.multiply(1d / upperSet.size());
		
		return new ComputationResults(new Interval(vlower, vupper), new IntervalVector(mvlower, mvupper));
	}
}
