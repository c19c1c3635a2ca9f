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
 * Maximum S-norm, the largest operand. Every counts argument is ignored for the values, because
 * repeating an operand cannot change a maximum.
 */
public class MaximumSNorm extends SNorm
{
	public String toString()
	{
		return "Max";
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
	 * Computes the evidential value of the disjunction of the intervals using the Maximum S-norm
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
     * Computes the evidential value of the disjunction of the values using the Maximum S-norm.
     *
     * @param values the array of values in the disjuncted expressions
     * @return the evidential value of the disjunction using the Maximum S-norm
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
			if (values[i] > ret)
			{
				ret = values[i];
			}
		}

		return ret;
    }

	public static double seval(double [] values, int [] counts)
	{
		return seval(values);
	}

    /**
     * Computes the evidential value of the disjunction of the intervals using the Maximum S-norm.
     *
     * @param intervals the array of control intervals in the disjuncted expressions
     * @return the evidential value of the disjunction using the Maximum S-norm
     */
    public static Interval seval(Interval [] intervals)
    {
		return Interval.max(intervals);
    }

	public static Interval seval(Interval [] intervals, int [] counts)
	{
		return seval(intervals);
	}

	/**
	 * Computes the evidential value of the disjunction of the intervals using the Maximum S-norm
	 * together with the corresponding interval vectors using error propagation.
	 *
	 * @param intervals the control vector of intervals
	 * @param intervalVectors the array of interval vectors attached to the control intervals
	 * @return the evidential value of the disjunction using the Maximum S-norm
	 */
	public static ComputationResults sceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		// intervalVectors must still hold an element even when intervals is empty, because its
		// first entry fixes the size of the zero vector.
		if (intervals.length == 0)
		{
			return new ComputationResults(new Interval(0d), IntervalVector.zeroIntervalVector(intervalVectors[0].size()));
		}
	
		// The lower and upper bounds are tracked separately, so each bound's maximum may come from
		// a different operand. Each set holds every index whose bound ties the current maximum
		// under Arithmetic.ecompare. A strictly larger bound clears the set and restarts it.
		Set lowerSet = new HashSet();
		Set upperSet = new HashSet();
		double vlower = intervals[0].getLowerValue();
		double vupper = intervals[0].getUpperValue();
		lowerSet.add(Integer.valueOf(0));
		upperSet.add(Integer.valueOf(0));

        for (int i = 1; i < intervals.length; ++i)
		{
			int result = Arithmetic.ecompare(intervals[i].getLowerValue(), vlower);
			
			if (result > 0)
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

			if (result > 0)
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

		// The lower gradient is the mean of the tied operands' lower vectors, so two tied operands
		// each contribute half. Both sets always hold index 0 or a later index, so the divisor is
		// never 0.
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

	public static ComputationResults sceval(Interval [] intervals, IntervalVector [] intervalVectors, int [] counts)
	{
		if (intervals.length == 0)
		{
			return new ComputationResults(new Interval(0d), IntervalVector.zeroIntervalVector(intervalVectors[0].size()));
		}
	
		// This is the same tie tracking as the uncounted version; only the averaging step below
		// differs.
		Set lowerSet = new HashSet();
		Set upperSet = new HashSet();
		double vlower = intervals[0].getLowerValue();
		double vupper = intervals[0].getUpperValue();
		lowerSet.add(Integer.valueOf(0));
		upperSet.add(Integer.valueOf(0));

        for (int i = 1; i < intervals.length; ++i)
		{
			int result = Arithmetic.ecompare(intervals[i].getLowerValue(), vlower);
			
			if (result > 0)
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

			if (result > 0)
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

		// Ties are averaged with counts as weights, so an operand with count 3 weighs three times
		// one with count 1. The counts of the tied indices must sum above 0; otherwise 1d / 0
		// gives an infinite scale factor.
		int lowerN = 0, upperN = 0;

		for (Iterator it = lowerSet.iterator(); it.hasNext();)
		{
			int i = ((Integer)it.next()).intValue();
			lowerN += counts[i];
		}

		for (Iterator it = upperSet.iterator(); it.hasNext();)
		{
			int i = ((Integer)it.next()).intValue();
			upperN += counts[i];
		}

		MathVector mvlower = MathVector.zeroVector(intervalVectors[0].size());

		for (Iterator it = lowerSet.iterator(); it.hasNext();)
		{
			int i = ((Integer)it.next()).intValue();
			mvlower.add(MathVector.multiply(counts[i], intervalVectors[i].getLowerIntervalVector()));
		}

		mvlower.multiply(1d / lowerN);

		MathVector mvupper = MathVector.zeroVector(intervalVectors[0].size());

		for (Iterator it = upperSet.iterator(); it.hasNext();)
		{
			int i = ((Integer)it.next()).intValue();
			mvupper.add(MathVector.multiply(counts[i], intervalVectors[i].getUpperIntervalVector()));
		}

		mvupper.multiply(1d / upperN);

		return new ComputationResults(new Interval(vlower, vupper), new IntervalVector(mvlower, mvupper));
	}
}
