package math.norms;

import math.ComputationResults;
import math.Interval;
import math.WeightedValue;

public class ProbabilisticWeightedConjunction extends WeightedConjunction
{
	public String toString()
	{
		return "Probablistic";
	}

    public Interval eval(WeightedValue [] wvalues)
    {
		return seval(wvalues);
    }

    /**
     * Computes the evidential value of the weighted conjuction of the
     * intervals using the Probabilistic weighted T-norm.
     *
     * @param wvalues the array of weighted intervals
     * @return the evidential value of the weighted conjuction using the Probabilistic T-operator
     */
    public static Interval seval(WeightedValue [] wvalues)
    {
		// No operands give [0, 0].
		if (wvalues.length == 0)
		{
			return new Interval(0d, 0d);
		}

		// The result is max(0, maxWeight + product of xi^wi - 1), computed per bound. With all
		// weights 1 this is the plain product, so 0.5 and 0.8 give 0.4. A weight of 0 makes its
		// factor 1.
		double maxWeight = findMaxWeight(wvalues);
		double vlower = 1d;
		double vupper = 1d;
		
        for (int i = 0; i < wvalues.length; i++)
		{
            vlower *= Math.pow(wvalues[i].getValue().getLowerValue(), wvalues[i].getWeight());
            vupper *= Math.pow(wvalues[i].getValue().getUpperValue(), wvalues[i].getWeight());
		}

		return new Interval(Math.max(maxWeight + vlower - 1d, 0d), Math.max(maxWeight + vupper - 1d, 0d));
    }

	public ComputationResults ceval(WeightedValue [] wvalues, int [] steps, int maxSteps)
	{
		return null;
	}

	public double enoughInput(double [] weights, double [] values)
	{
		return -1d;
	}
}
