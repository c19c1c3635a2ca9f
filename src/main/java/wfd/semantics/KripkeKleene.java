/*
 * Interval-valued semantics whose bottom is the knowledge-ordered least interval; unlike Definite
 * it supports negation as failure.
 */
package wfd.semantics;

import math.Interval;

public class KripkeKleene extends Semantics {

    public boolean isIntervalValued() { return true;}

    public Interval bottom() {
        return Interval.knowledgeBottom();
    }

    public boolean isBottom(Interval i) {
        return i.isKnowledgeBottom();
    }

    public boolean supportsNaf() { return true;}

    public String toString() {
        return "Kripke-Kleene";
    }
}
