/*
 * Static helpers that return a new HashSet for the intersection, union or difference of two sets
 * and leave both inputs unchanged. intersect and diff test membership with the other set's
 * contains.
 */
package math;

public class Sets
{
    public static java.util.Set intersect(java.util.Set x, java.util.Set y)
    {
        java.util.Set z = new java.util.HashSet();

        java.util.Iterator i = x.iterator();

        Object o;

        while(i.hasNext())
        {
            o = i.next();

            if(y.contains(o))
            {
                z.add(o);
            }
        }

        return z;
    }

    /**
     * Copies x, then y; HashSet.add drops duplicates, so an element found in both sets appears
     * once.
     */
    public static java.util.Set union(java.util.Set x, java.util.Set y)
    {
        java.util.Set z = new java.util.HashSet();

        java.util.Iterator i;
        
        i = x.iterator();

        Object o;

        while(i.hasNext())
        {
            o = i.next();
            z.add(o);

        }

        i = y.iterator();

        while(i.hasNext())
        {
            o = i.next();
            z.add(o);
        }

        return z;
    }

    /**
     * Argument order matters: diff({1,2,3}, {2}) gives {1,3}.
     */
    public static java.util.Set diff(java.util.Set y, java.util.Set x)
    {
        // result comprises elements that are in y and not in x
        java.util.Set z = new java.util.HashSet();

        java.util.Iterator i = y.iterator();

        Object o;

        while(i.hasNext())
        {
            o = i.next();

            if(!x.contains(o))
            {
                z.add(o);
            }
            
        }

        return z;
    }

}
