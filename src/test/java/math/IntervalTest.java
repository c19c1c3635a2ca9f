/*
 * Checks that intervals within EPSILON of each other are equal and hash alike, and that interval
 * vectors compare by value and dimension.
 */
package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Equality within EPSILON of the intervals and interval vectors that values and gradients are kept in.
 */
public class IntervalTest {

    @Test
    public void intervalsEqualWithinEpsilonAreOneHashElement() {
        Set<Interval> set = new HashSet<>();
        set.add(new Interval(-4e-13, 0.5));
        // The lower bounds -4e-13 and 4e-13 differ by only 8e-13, so the set treats them as one
        // element.
        assertTrue(set.contains(new Interval(4e-13, 0.5)));
        set.add(new Interval(0.3, 0.7));
        set.add(new Interval(0.4, 0.7));
        // 0.3 and 0.4 differ far beyond EPSILON, so the set holds three elements.
        assertEquals(3, set.size());
    }

    @Test
    public void intervalVectorsCompareByValue() {
        IntervalVector v = new IntervalVector(new MathVector(new double[]{0.1, 0.2}), new MathVector(new double[]{0.3, 0.4}));
        assertEquals(v, v.clone());
        assertEquals(v.hashCode(), v.clone().hashCode());
        assertFalse(v.equals(IntervalVector.zeroIntervalVector(2)));
        // A zero vector differs by value at dimension 2 and by length at dimension 3.
        assertFalse(v.equals(IntervalVector.zeroIntervalVector(3)));
    }
}
