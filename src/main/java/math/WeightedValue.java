package math;

public class WeightedValue
{
    private double weight;
    private Interval ivl;

    private IntervalVector sg;
    private int index;
    
    public WeightedValue(double weight, Interval ivl)
    {
        this(weight,ivl,null);
    }
    
    public WeightedValue(double weight, Interval ivl, IntervalVector sg)
    {
        this.weight = weight;
        this.ivl = ivl;
        this.sg = sg;
    }

    public double getWeight()
    {
        return weight;
    }

    public Interval getValue()
    {
        return ivl;
    }

    public void setIndex(int i)
    {
        index = i;
    }

    public int getIndex()
    {
        return index;
    }
    
    public void setIntervalVector(IntervalVector sg)
    {
        this.sg = sg;
    }

    public IntervalVector getIntervalVector()
    {
        return sg;
    }

    /**
     * Combines the interval's hash and, when present, the vector's hash. The weight is left out,
     * since weights equal within EPSILON must share a hash.
     */
    public int hashCode()
    {
        return ivl.hashCode() + (sg!=null?sg.hashCode():0);
    }

    /**
     * index plays no part in equality or hashing. Weights are compared through
     * Arithmetic.ecompare; a null vector equals only another null vector.
     */
    public boolean equals(Object o)
    {
        if(o instanceof WeightedValue)
        {
            WeightedValue v = (WeightedValue)o;

            boolean result = ((Arithmetic.ecompare(weight,v.weight)==0) && ivl.equals(v.ivl));

            if(sg==null && v.sg==null)
            {
                return result;
            }
            else if(sg==null && v.sg!=null || sg!=null && v.sg==null)
            {
                return false;
            }
            // at this point we know both sg and v.sg is non-null
            else
            {
                return result && sg.equals(v.sg);
            }
        }
        else
        {
            return false;
        }
    }

    public String toString()
    {
        return "(" + weight + ": " + ivl + (sg!=null?","+sg:"") + ")";
    }

}
