/*
 * Wraps an object with an integer cardinality so that sorting orders the wrappers by cardinality
 * alone.
 */
package math;

public class SortObject implements Comparable
{
    private int cardinality;
    private Object obj;

    public SortObject(int cardinality, Object obj)
    {
        this.cardinality = cardinality;

        this.obj = obj;
    }

    public int getCardinality()
    {
        return cardinality;
    }

    public Object getObject()
    {
        return obj;
    }
    
    /**
     * Orders ascending by cardinality and ignores the wrapped object, so equal cardinalities
     * compare as 0. Passing an object that is not a SortObject throws ClassCastException.
     */
    public int compareTo(Object o)
    {
        if(this.cardinality > ((SortObject)o).cardinality)
        {
            return 1;
        }
        else if(this.cardinality < ((SortObject)o).cardinality)
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }
}
