/*
 * Keeps a registry of S-norm implementations keyed by their toString display name, filled once by
 * a static initializer, and creates a fresh instance from a name on request; subclasses supply the
 * eval and ceval evaluations.
 */
package math.norms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;

public abstract class SNorm
{
	/**
	 * Maps display name to fully qualified class name; each key comes from calling toString on a
	 * temporary instance of that class.
	 */
	protected static Map norms = new HashMap();

	/**
	 * A reflection failure is only printed, so that norm and any registered after it in this block
	 * are left out of the map, and getNorm then returns null for their names.
	 */
	static
	{
		try
		{
			norms.put((((SNorm)(Class.forName("math.norms.LukasiewiczSNorm")).newInstance())).toString(), "math.norms.LukasiewiczSNorm");
			norms.put((((SNorm)(Class.forName("math.norms.MaximumSNorm")).newInstance())).toString(), "math.norms.MaximumSNorm");
			norms.put((((SNorm)(Class.forName("math.norms.ProbabilisticSNorm")).newInstance())).toString(), "math.norms.ProbabilisticSNorm");
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
    public abstract double eval(double [] values);

	public abstract double eval(double [] values, int [] counts);

    public abstract Interval eval(Interval [] intervals);

	public abstract Interval eval(Interval [] intervals, int [] counts);

	public abstract ComputationResults ceval(Interval [] intervals, IntervalVector [] intervalVectors);

	public abstract ComputationResults ceval(Interval [] intervals, IntervalVector [] intervalVectors, int [] counts);

	public static String [] getNormNames()
	{
		String [] ret = new String [norms.size()];

		int i = 0;

		// Order follows HashMap iteration, so callers should not rely on a fixed order of names.
		for (Iterator it = norms.keySet().iterator(); it.hasNext();)
		{
			ret[i++] = (String)it.next();
		}

		return ret;
	}

	public static SNorm getDefaultSNorm()
	{
		return new MaximumSNorm();
	}

	public static SNorm getNorm(String name)
	{
		String dyn = (String)norms.get(name);

		if (dyn != null)
		{
			try
			{
				// Each call builds a new instance; an unknown name or a reflection failure yields
				// null.
				return (SNorm)(Class.forName(dyn)).newInstance();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			return null;
		}
	}
}
