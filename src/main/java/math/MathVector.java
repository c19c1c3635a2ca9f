/*
 * Holds a fixed-length vector of doubles and offers arithmetic on it in two styles. Instance
 * methods such as add, subtract, multiply and project change this vector in place. Static methods
 * such as add, subtract, multiply and pairMultiply build and return a new vector and leave their
 * arguments unchanged. Binary operations pair entries by position, so callers must pass vectors of
 * equal size. Zero and equality tests go through Arithmetic.ecompare rather than ==.
 */
package math;

import java.text.NumberFormat;
import java.util.Arrays;

public class MathVector implements Cloneable
{
    // values held as a primitive double array
    private double[] vec;

    /**
     * Entries start at 0.0, since Java zero-fills new double arrays; zeroVector and the static
     * builders rely on this.
     */
    private MathVector(int dim)
    {
        vec = new double[dim];
    }

    /**
     * Keeps the given array itself, so later writes through either this vector or the caller's
     * array are seen by both.
     */
    public MathVector(double[] vec)
    {
        this.vec = vec;
    }

    public MathVector(int dim, double value)
    {
        this(dim);

        Arrays.fill(vec,value);
    }

    /**
     * Gives the copy its own array, so changes to the clone don't reach the original.
     */
    public Object clone() 
    {
        try {
            MathVector s = (MathVector)super.clone();
            s.vec = new double[vec.length];
            System.arraycopy(vec,0,s.vec,0,vec.length);
            return s;
        } 
        catch (CloneNotSupportedException e) 
        {
            return null;
        }        
    }

    /**
     * Clamps each entry into [min, max] in place. With min 0 and max 1, entries -0.2 and 1.5
     * become 0 and 1, and entries already in range are untouched.
     */
    public void project(double min, double max)
    {
        for(int i = 0; i < vec.length; i++)
        {
            if(vec[i] < min)
            {
                vec[i] = min;
            }
            else if (vec[i] > max)
            {
                vec[i] = max;
            }                
        }
    }

    /**
     * Euclidean length, the square root of the sum of squares: (3, 4) gives 5.
     */
    public double norm()
    {
        double sum = 0.0;

        for(int i=0;i<vec.length;i++)
        {
            sum += vec[i]*vec[i];
        }

        return Math.sqrt(sum);
    }

    public void setValue(int index, double value)
    {
        vec[index]= value;
    }

    public double get(int index)
    {
        return vec[index];
    }

    public static MathVector randomVector(int dim, double min, double max)
    {
        MathVector result = new MathVector(dim);

        double value;
        
        for(int i=0;i<dim;i++)
        {
            // Math.random() lies in [0, 1), so each entry lies in [min, max). With min -1, max 3
            // and a draw of 0.5, the entry is 1.
            value = min + (max-min)*Math.random();
            result.vec[i] = value;
        }

        return result;
    }

    public static MathVector zeroVector(int dim)
    {
        return new MathVector(dim);
    }

    /**
     * Returns true for an empty vector. Otherwise it returns false at the first entry that
     * Arithmetic.ecompare does not rate equal to 0.0.
     */
    public boolean isZero()
    {
        for(int i=0;i<vec.length;i++)
        {
            if(!(Arithmetic.ecompare(vec[i],0.0)==0))
            {
                return false;
            }
        }
        
        return true;       
    }

    /**
     * Sets every entry to 1.0 rather than scaling to length one; for dim 4 the norm is 2.
     */
    public static MathVector unitVector(int dim)
    {
        MathVector result = new MathVector(dim);

        Arrays.fill(result.vec, 1.0);

        return result;
    }

    /**
     * All zeros except 1.0 at index: dim 3 and index 1 give (0, 1, 0). An index outside 0..dim-1
     * throws ArrayIndexOutOfBoundsException.
     */
    public static MathVector unitVector(int dim, int index)
    {
        MathVector result = new MathVector(dim);

        result.setValue(index,1.0);
        
        return result;
    }

    public void add(MathVector v)
    {
        for(int i=0;i<vec.length;i++)
        {
            vec[i] += v.vec[i];
        }
    }

    public static MathVector add(MathVector v, MathVector w)
    {
        MathVector[] summands = {v,w};

        return MathVector.add(summands);
    }

    /**
     * Sums entries position by position into a fresh vector whose length comes from the first
     * summand. Summing (1, 2) and (3, 4) gives (4, 6). An empty array yields a vector of length
     * zero.
     */
    public static MathVector add(MathVector[] summands)
    {
        if(summands.length==0)
        {
            return new MathVector(0);
        }
        
        MathVector sum = new MathVector(summands[0].size());
        
        for(int i = 0; i < summands.length; i++)
        {
            for(int j = 0; j < summands[i].size(); j++)
            {
                sum.vec[j] += summands[i].vec[j];
            }
        }

        return sum;
    }
    
    /**
     * Returns minuend minus subtrahend as a new vector whose length is taken from the minuend.
     */
    public static MathVector subtract(MathVector minuend, MathVector subtrahend)
    {
        // algorithm only defined if minuend.size() == subtrahend.size()

        if(minuend.size()==0)
        {
            return new MathVector(0);
        }

        MathVector difference = new MathVector(minuend.size());
        
        for(int i = 0; i < minuend.size(); i++)
        {
            difference.vec[i] = minuend.vec[i] - subtrahend.vec[i];
        }

        return difference;
    }
    
    public void subtract(MathVector w)
    {
        for(int i=0;i<vec.length;i++)
        {
            vec[i] -= w.vec[i];
        }
    }

    public void multiply(double d)
    {
        for(int i=0;i<vec.length;i++)
        {
            vec[i] *= d;
        }
    }

    /**
     * Scales a copy and leaves v as it was: 2 times (1, -3) gives (2, -6).
     */
    public static MathVector multiply(double d, MathVector v)
    {
        MathVector result = new MathVector(v.size());
        
        for(int i=0;i<v.size();i++)
        {
            result.vec[i] = d*v.vec[i];
        }

        return result;
    }

    /**
     * Entry-wise product: (1, 2) and (3, 4) give (3, 8).
     */
    public static MathVector pairMultiply(MathVector v, MathVector w)
    {
        // algorithm only defined if v.size() == w.size()
        
        MathVector result = new MathVector(w.size());
        
        for(int i=0;i<w.size();i++)
        {
            result.vec[i] = v.vec[i]*w.vec[i];
        }

        return result;
    }

    /**
     * Equal when both have the same size and each pair of entries matches within EPSILON. The hash
     * is the size alone, since equality within EPSILON allows no finer one.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MathVector) || ((MathVector)obj).size() != size()) return false;
        for (int i = 0; i < vec.length; i++)
        {
            if (Arithmetic.ecompare(vec[i], ((MathVector)obj).vec[i]) != 0) return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return size();
    }

    public int size()
    {
        return vec.length;
    }

    /**
     * Shared by every instance and set up once in the static block below. It formats with exactly
     * five fraction digits in the default locale.
     */
    static NumberFormat nf;

    static
    {
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(5);
        nf.setMinimumFractionDigits(5);
    }
    
    /**
     * Writes the entries through nf, separated by semicolons. In an English locale, (1, 2.5)
     * prints as (1.00000;2.50000).
     */
    public String toString()
    {
        String result="(";

        for(int i=0;i<vec.length;i++)
        {
            result += nf.format(vec[i]);

            if(i<vec.length-1)
            {
                result += ";";
            }
        }

        result += ")";

        return result;
    }

}
