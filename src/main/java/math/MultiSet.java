package math;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Counts occurrences per element. size() is the number of distinct elements; cardinality is the
 * total count and must stay equal to the sum of the stored counts, so writers of the public fields
 * must keep both in step.
 */
public class MultiSet implements Cloneable
{
    public HashMap<Object,Integer> set;
    public int cardinality;
    
    public MultiSet()
    {
        set = new HashMap();
        cardinality = 0;
    }

    public Set keySet()
    {
        return set.keySet();
    }

    /**
     * e.g. {a:2, b:1} gives [a, a, b], in the map's iteration order.
     */
    public Vector values()
    {
        // won't be the case that the cardinality of each element will
        // be 0 so the size of the Vector does equal cardinality().
        Vector result = new Vector();
        
        Iterator i = keyIterator();

        Object element;
        
        while(i.hasNext())
        {
            element = i.next();

            // now, expand in accordance with cardinality
            for(int j=0;j<cardinality(element);j++)
            {
                result.add(element);
            }
        }

        return result;
    }
    
    public Object clone()
    {
        try
        {
            MultiSet clone = (MultiSet)super.clone();
            // The map copy is shallow: elements are shared, but the Integer counts are immutable,
            // so counts change independently.
            clone.set = (HashMap)this.set.clone();
            clone.cardinality = this.cardinality;
            return clone;
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError();
        }   
    }

    public boolean add(Object x)
    {
        return add(x,1);
    }

    /**
     * A zero n changes nothing and stores no entry.
     */
    public boolean add(Object x, int n)
    {
        // returns true if the element is not already in this MultiSet.
        // returns false if the element is already in this MultiSet.

        if(n==0)
        {
            return false;
        }
        
        boolean result = false;

        Integer cardinality = set.get(x);

        if(cardinality==null)
        {
            set.put(x,new Integer(n));
            result = true;
        }
        else
        {
            set.put(x,new Integer(cardinality.intValue()+n));
        }
        
        this.cardinality += n;

        return result;
    }
    
    public boolean addAll(Set s)
    {
        // returns true if this MultiSet did not already contain the element at all.

        boolean result = false;

        Iterator i = s.iterator();
        Object o;

        while(i.hasNext())
        {
            o = i.next();
            result |= add(o,1);
        }

        return result;
    }
    

    public boolean addAll(MultiSet k)
    {
        // returns true if this MultiSet did not already contain the
        // element at all.

        boolean result = false;

        Iterator i = k.keyIterator();
        Object o;

        while(i.hasNext())
        {
            o = i.next();
            // Adds k's full count for each element; the result is true if any element was new
            // here.
            result |= add(o,k.cardinality(o));
        }

        return result;
    }

    public boolean remove(Object x)
    {
        // returns true if element was completely removed
        // returns false if element was partially removed, or if element didn't exist in this MultiSet.

        boolean result = false;

        Integer cardinality = set.get(x);

        if(cardinality!=null)
        {
            // Reaching zero removes the key, so contains(x) turns false and size() shrinks.
            if(cardinality.intValue()-1==0)
            {
                set.remove(x);
                result = true;
            }
            else
            {
                set.put(x,new Integer(cardinality.intValue()-1));
                result = false;
            }

            this.cardinality--;
        }
        
        return result;
    }

    public boolean removeAll(Set s)
    {
        // returns true if the element was completely removed.
        // returns false is the element was partially removed, or if the element didn't exist in this MultiSet.

        boolean result = false;
        Iterator i = s.iterator();
        Object o;

        while(i.hasNext())
        {
            o = i.next();
            // Removes one occurrence per element of s, whatever its count.
            result |= remove(o);
        }

        return result;
    }

    /**
     * Elements whose count is at least alpha; e.g. {a:3, b:1} with alpha 2 gives {a}.
     */
    public java.util.Set alpha(int alpha)
    {
        java.util.Set result = new HashSet();
        Map.Entry entry;
        Iterator i = set.entrySet().iterator();

        while(i.hasNext())
        {
            entry = (java.util.Map.Entry)i.next();
            if(((Integer)entry.getValue()).intValue() >= alpha)
            {
                result.add(entry.getKey());
            }
        }

        return result;
    }
    
    public void clear()
    {
        set.clear();
        this.cardinality = 0;
    }

    public boolean contains(Object x)
    {        
        return set.containsKey(x);
    }

    public boolean contains(Object x, int cardinality)
    {
        // An absent element counts as having cardinality 0.
        return (set.containsKey(x) && set.get(x).intValue()==cardinality) || (!set.containsKey(x) && cardinality==0);
    }

    public int cardinality(Object x)
    {
        Integer cardinality = set.get(x);

        if(cardinality==null)
        {
            return 0;
        }
        else
        {
            return cardinality.intValue();
        }
    }

    public int cardinality()
    {
        return cardinality;
    }
    
    public int size()
    {
        return set.size();
    }

    public boolean isEmpty()
    {
        return cardinality==0;
    }

    public Iterator keyIterator()
    {
        return set.keySet().iterator();
    }

    /**
     * Distinct elements only; repeats are not expanded as in values().
     */
    public Object[] toArray()
    {
        return set.keySet().toArray();
    }

    public Object[] toArray(Object[] a)
    {
        return set.keySet().toArray(a);
    }

    public MultiSet diff(Set s)
    {
        // result.cardinality(x) is the maximum of 0 or the cardinality(x) less #(elements of s equal to x)
        
        java.util.Iterator i = keyIterator();
        MultiSet result = new MultiSet();

        Object element;
        
        while(i.hasNext())
        {
            element = i.next();

            // A count that drops to 0 is skipped by add, so the element is left out; e.g. count 1
            // with the element in s.
            result.add(element,cardinality(element)-(s.contains(element)?1:0));
        }
        
        return result;
    }

    public MultiSet diff(MultiSet k)
    {
        // result.cardinality(x) is the maximum of 0 or the cardinality(x) less k.cardinality(x)

        java.util.Iterator i = keyIterator();
        MultiSet result = new MultiSet();

        Object element;
        
        while(i.hasNext())
        {
            element = i.next();

            // e.g. {a:3, b:1} minus {a:1, b:2} gives {a:2}; b falls to 0 and is dropped.
            result.add(element,Math.max(0,cardinality(element)-(k.cardinality(element))));
        }
        
        return result;
    }


    public static MultiSet intersection(MultiSet x, MultiSet y)
    {
        MultiSet result = new MultiSet();

        // A null argument gives an empty result rather than an exception.
        if(x==null || y==null)
        {
            return result;
        }
        
        // iterate over the multiset with fewer distinct elements
        if(x.size() > y.size())
        {
            // The swap does not change the result, since min is symmetric; it only shortens the
            // loop.
            MultiSet temp = x;
            x = y;
            y = temp;
        }

        // is element in x also in y?

        java.util.Iterator i = x.keyIterator();

        Object element;
        int cardinality;
        
        while(i.hasNext())
        {
            element = i.next();

            // e.g. {a:2, b:1} and {a:5} give {a:2}.
            cardinality = Math.min(x.cardinality(element),y.cardinality(element));

            if(cardinality > 0)
            {
                result.add(element,cardinality);
            }
        }
        
        return result;
    }

    public String toString()
    {
        String s = "[";

        java.util.Iterator i = keyIterator();

        Object element;
        
        while(i.hasNext())
        {
            element = i.next();

            s += element;

            // Counts of 1 are omitted: [a: 3, b].
            if(cardinality(element) > 1)
            {
                s += ": " + cardinality(element);
            }
            
            if(i.hasNext())
            {
                s += ", ";
            }
        }
        
        s += "]";
        
        return s;
    }
}
