/*
 * Measures how far apart two intervals are by the squared difference of their midpoints. ccompute
 * also builds a matching vector from the bounds of two IntervalVectors and returns it with the
 * value in an SComputationResults. Both compute and ccompute go through diff, so the value v from
 * ccompute equals compute for the same intervals.
 */
package math;

public class MidDistance extends Distance
{
    private double diff(Interval x, Interval y)
    {        
        double xmid = (x.getUpperValue() + x.getLowerValue())/2;
        double ymid = (y.getUpperValue() + y.getLowerValue())/2;

        // signed difference of the midpoints
        return xmid - ymid;
    }
    
    /**
     * With x = [0, 2] and y = [4, 6], the midpoints are 1 and 5, diff is -4 and the result is 16.
     */
    public double compute(Interval x, Interval y)
    {
        double diff = this.diff(x,y);

        return diff*diff;
    }

    public SComputationResults ccompute(Interval x, Interval y, IntervalVector sgx, IntervalVector sgy)
    {
        double diff = this.diff(x,y);
        
        // both signs of the difference are candidates

        double[] p = new double[2];

        // Squaring loses the sign, so each sign is kept as a choice; for diff -4, p is {-4, 4}.
        p[0] = diff;
        p[1] = -diff;

        // now, "expand" to sg values

        MathVector p0 =
            MathVector.multiply(0.5,
                                MathVector.subtract(
                                    MathVector.add(sgx.getUpperIntervalVector(),sgx.getLowerIntervalVector()),
                                    MathVector.add(sgy.getUpperIntervalVector(),sgy.getLowerIntervalVector())));

        
        // p0 is the midpoint difference of the bound vectors: half of (sgx upper + lower) minus
        // (sgy upper + lower). delta pairs p0 and its negation with the two entries of p.
        MathVector[] delta = new MathVector[2];
        
        delta[0] = p0;
        delta[1] = MathVector.multiply(-1.0,p0);
        
        int[] argmax = ChoiceFunction.max(p);

        // here, delta vector is just arithmetic average...
        MathVector sg = MathVector.zeroVector(sgx.size());
        
        for(int i=0;i<argmax.length;i++)
        {
            sg.add(delta[argmax[i]]);            
        }

        // Averages the deltas at the indices ChoiceFunction.max returned; if both indices come
        // back, p0 and -p0 cancel to zero. The next line then scales the average by the chosen
        // entry of p.
        sg.multiply(1.0/argmax.length);

        sg.multiply(p[argmax[0]]);
        
        double v = p[argmax[0]]*p[argmax[0]];

        // if necessary, account for constraints
                  
        SComputationResults results = null;

        
        // When the inherited constraints flag is set, the value and vector go through
        // accountConstraints instead of being returned as they are.
        if(constraints)
        {
            results = accountConstraints(v,sg,x,y,sgx,sgy);
        }
        else
        {
            results = new SComputationResults(v,sg);
        }
        
        return results;
    }

    public String toString()
    {
        return "Midpoint";
    }

}
