/*
 * Pairs a distance value with its vector, as built by the ccompute methods.
 */
package math;

public class SComputationResults
{
    private double v;
    private MathVector sg;
    
    public SComputationResults(double v, MathVector sg)
    {
        this.v = v;
        this.sg = sg;
    }

    public double getValue()
    {
        return v;
    }

    public MathVector getVector()
    {
        return sg;
    }
}
