/*
 * Two-valued semantics: bottom is the truth-ordered least interval, values are not intervals, and
 * negation as failure is unsupported.
 */
package wfd.semantics;

import math.Interval;

public class Definite extends Semantics {

    public boolean isIntervalValued() { return false;}

    public Interval bottom() {
        return Interval.truthBottom();
    }

    public boolean isBottom(Interval i) {
        return i.isTruthBottom();
    }

    public boolean supportsNaf() { return false;}

    public String toString() {
        return "Definite";
    }
}
