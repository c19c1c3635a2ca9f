/*
 * Combines weighted intervals into one interval with a Lukasiewicz-style weighted conjunction. The
 * result starts at findMaxWeight(wvalues), each element lowers it by weight times (1 - value), and
 * the result is clamped at zero. seval works on the interval bounds alone. sceval builds the same
 * sum through ProbabilisticTNorm and MaximumSNorm, so an interval vector of length maxSteps is
 * carried along by error propagation.
 */
package math.norms;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.WeightedValue;

public class LukasiewiczWeightedConjunction extends WeightedConjunction
{
	public String toString()
	{
		return "Lukasiewicz";
	}

    public Interval eval(WeightedValue [] wvalues)
    {
		return seval(wvalues);
    }

    /**
     * Computes the evidential value of the weighted conjuction of the
     * intervals using the Lukasiewicz weighted T-norm (T-value).
     *
     * @param wvalues the array of weighted intervals
     * @return the evidential value of the weighted conjuction using the Lukasiewicz T-operator
     */
    public static Interval seval(WeightedValue [] wvalues)
    {
		if (wvalues.length == 0)
		{
			return new Interval(0d, 0d);
		}

		// Worked case: a start of 1 and one element of weight 0.5 with value [0.2, 0.6] gives
		// lower 1 - 0.5*0.8 = 0.6 and upper 1 - 0.5*0.4 = 0.8.
		double vlower = findMaxWeight(wvalues);
		double vupper = vlower;
		
        for (int i = 0; i < wvalues.length; i++)
		{
            vlower -= wvalues[i].getWeight() * (1d - wvalues[i].getValue().getLowerValue());
            vupper -= wvalues[i].getWeight() * (1d - wvalues[i].getValue().getUpperValue());
		}

		return new Interval(Math.max(0d, vlower), Math.max(0d, vupper));
    }

	public ComputationResults ceval(WeightedValue [] wvalues, int [] steps, int maxSteps)
	{
		return sceval(wvalues, steps, maxSteps);
	}

	public static ComputationResults sceval(WeightedValue [] wvalues, int [] steps, int maxSteps)
	{
		if (wvalues.length == 0)
		{
			return new ComputationResults(new Interval(0d), IntervalVector.zeroIntervalVector(maxSteps));
		}

		Interval value = new Interval(findMaxWeight(wvalues));
		IntervalVector intervalVector = maxWeightIntervalVector(wvalues, steps, maxSteps);

		// steps needs one entry per element of wvalues.
		for (int i = 0; i < wvalues.length; i++)
		{
			// Each term weight*(1 - value) is built as a product so its vector gets both parts:
			// the value's vector negated for 1 - value, and a unit vector at steps[i] for the
			// weight.
			ComputationResults localResults = ProbabilisticTNorm.sceval(new Interval [] { Interval.subtract(Interval.UNIT_INTERVAL, wvalues[i].getValue()), new Interval(wvalues[i].getWeight()) },
																	    new IntervalVector [] { IntervalVector.multiply(-1d, wvalues[i].getIntervalVector()), IntervalVector.unitIntervalVector(maxSteps, steps[i]) });

			value.subtract(localResults.getValue());
			intervalVector.subtract(localResults.getIntervalVector());
		}

		return MaximumSNorm.sceval(new Interval [] { Interval.ZERO_INTERVAL, value }, new IntervalVector [] { IntervalVector.zeroIntervalVector(maxSteps), intervalVector });
	}

	public double enoughInput(double [] weights, double [] values)
	{
		return -1d;
	}
}
