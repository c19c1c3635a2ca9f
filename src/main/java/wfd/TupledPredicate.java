/*
 * Pairs a predicate with a set of argument tuples. The Term constructor starts the set from that
 * term's arguments, and the other constructor keeps the given set.
 */
package wfd;

import java.util.HashSet;
import java.util.Set;

public class TupledPredicate {

		private Predicate pred;
		private Set tuples;
		
		public TupledPredicate(Predicate pred, Set tuples) {
			this.pred = pred;
			this.tuples = tuples;
		}
		
		public TupledPredicate(Term t) {
			pred = t.getPredicate();
			tuples = new HashSet();
			tuples.add(t.getArguments());
		}
		
		public Predicate getPredicate() { return pred; }
		public Set getTuples() { return tuples; }
		
}
