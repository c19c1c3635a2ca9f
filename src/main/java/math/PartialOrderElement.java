/*
 * Declares comparison and union for elements of a partial order.
 */
package math;

public interface PartialOrderElement
{
    public int poCompare(PartialOrderElement e);

    public PartialOrderElement poUnion(PartialOrderElement e);

}
