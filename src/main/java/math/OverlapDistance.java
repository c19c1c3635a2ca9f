/*
 * Measures the gap between two intervals, zero when they overlap, and scores it as half its
 * square. ccompute also builds a matching vector from the bounds of two IntervalVectors. Unlike
 * the midpoint version, ccompute returns its result directly with no constraint handling.
 */
package math;

public class OverlapDistance extends Distance
{
    private double diff(Interval x, Interval y)
    {        
        // x = [0, 1] and y = [3, 5] give max(2, max(-5, 0)) = 2, so compute returns 0.5 * 2 * 2 =
        // 2.
        return Math.max(y.getLowerValue()-x.getUpperValue(), Math.max(x.getLowerValue()-y.getUpperValue(), 0));
    }
   
    public double compute(Interval x, Interval y)
    {
        double diff = this.diff(x,y);

        return 0.5*diff*diff;
    }

    public SComputationResults ccompute(Interval x, Interval y, IntervalVector sgx, IntervalVector sgy)
    {        
        // inline computation of distance and selection of
        // appropriate delta

        // choices are:
        // index 0 - yl - xu
        // index 1 - xl - yu
        // index 2 - 0
        
        double[] d = new double[3];

        d[0] = y.getLowerValue() - x.getUpperValue();
        d[1] = x.getLowerValue() - y.getUpperValue();
        d[2] = 0;
        
        int[] indices = ChoiceFunction.max(d);

        double[] p = new double[1];

        // The largest of the three choices is the gap. It is 0 when the intervals overlap, and
        // then sg comes out zero.
        p[0] = d[indices[0]];
        
        // now, "expand" to sg values
        
        MathVector[] delta = new MathVector[3];
        
        delta[0] = MathVector.subtract(sgy.getLowerIntervalVector(),sgx.getUpperIntervalVector());
        delta[1] = MathVector.subtract(sgx.getLowerIntervalVector(),sgy.getUpperIntervalVector());
        delta[2] = MathVector.zeroVector(sgx.size());

        MathVector sg = MathVector.zeroVector(sgx.size());
        
        for(int i=0;i<indices.length;i++)
        {
            sg.add(delta[indices[i]]);            
        }

        // Averages the deltas at the chosen indices, in case ChoiceFunction.max returns more than
        // one.
        sg.multiply(1.0/indices.length);

        sg.multiply(p[0]);
     
        double v = 0.5*p[0]*p[0];
        
        return new SComputationResults(v,sg);
    }

    public String toString()
    {
        return "Overlap";
    }

}
