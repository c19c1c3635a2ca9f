package math.norms;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;

/**
 * Probabilistic sum, 1 - product of (1 - xi). An empty input gives 0.
 */
public class ProbabilisticSNorm extends SNorm
{
	public String toString()
	{
		return "Probabilistic Sum";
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

	public ComputationResults ceval(Interval [] intervals, IntervalVector [] intervalVectors)
	{
		return null;
	}

	public ComputationResults ceval(Interval [] intervals, IntervalVector [] intervalVectors, int [] counts)
	{
		return null;
	}

    /**
     * Computes the evidential value of the disjunction of the values using the Probabilistic S-norm.
     *
     * @param values the array of values in the disjuncted expressions
     * @return the evidential value of the disjunction using the Probabilistic S-norm
     */
    public static double seval(double [] values)
    {
		// For example, 0.5 and 0.5 give 1 - 0.5 * 0.5 = 0.75.
		double ret = 1d;
		
        for (int i = 0; i < values.length; ++i)
		{
			ret *= 1d - values[i];
		}

		return 1d - ret;
    }

	public static double seval(double [] values, int [] counts)
	{
		double ret = 1d;

		for (int i = 0; i < values.length; ++i)
		{
			// A count n repeats the operand n times. A count of 0 makes the factor 1 and drops the
			// operand. For example, 0.5 with count 2 gives 1 - 0.25 = 0.75.
			ret *= Math.pow(1d - values[i], counts[i]);
		}

		return 1d - ret;
	}

    /**
     * Computes the evidential value of the disjunction of the intervals using the Probabilistic S-norm.
     *
     * @param intervals the array of control intervals in the disjuncted expressions
     * @return the evidential value of the disjunction using the Probabilistic S-norm
     */
    public static Interval seval(Interval [] intervals)
    {
		// ret starts at exactly 1 and is multiplied in place.
		Interval ret = new Interval(1d);
		
        for (int i = 0; i < intervals.length; ++i)
		{
			ret.multiply(Interval.subtract(Interval.UNIT_INTERVAL, intervals[i]));
		}

		return Interval.subtract(Interval.UNIT_INTERVAL, ret);
    }

	public static Interval seval(Interval [] intervals, int [] counts)
	{
		Interval ret = new Interval(1d);

		for (int i = 0; i < intervals.length; ++i)
		{
			ret.multiply(Interval.pow(Interval.subtract(Interval.UNIT_INTERVAL, intervals[i]), counts[i]));
		}

		return Interval.subtract(Interval.UNIT_INTERVAL, ret);
	}
}
