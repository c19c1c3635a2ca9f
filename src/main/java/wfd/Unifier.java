package wfd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Unifier {
	
	/**
	 * Variable to replacement, either another variable or a constant.
	 */
	private HashMap unifier;
	
	public Unifier() {
		unifier = new HashMap();
	}
	
	public void clear() {
		unifier.clear();
	}

	public void restrict(Tuple t) {
		
		Set s = t.getVariables();
		for (Iterator it = unifier.keySet().iterator(); it.hasNext(); ) {
			if (!s.contains(it.next())) it.remove();
		}
		
	}
	
	/**
	 * Reapplies until nothing changes, so a chain _X -> _Y -> a resolves to a.
	 */
	public Tuple apply(Tuple a) {
		
		String[] tuple = a.toArray();
		
		boolean stop = false;
		while (!stop) {
			stop = true;
			for (int i = 0; i < tuple.length; i++) {
				String n = (String)unifier.get(tuple[i]);
				if (n != null) {
					stop = false;
					tuple[i] = n;
				}
			}
		}
		
		return new Tuple(tuple);
		
	}
	
	/**
	 * Non-null only when a subsumes b, i.e. applying u to a yields b exactly.
	 */
	public static Unifier subsumingUnifier(Tuple a, Tuple b) { 
	
		// returns unifier between a and b
		// such that b.equals(u(a))
		
		Unifier u = new Unifier();
		
		if (!u.unify(a, b)) return null;
		
		if (u.apply(a).equals(b)) return u;
	
		return null;
		
	}
	
	public static boolean mg(Tuple a, Tuple b) { 
		
		// checks whether b is subsumed by a 
		// and tuple elements which do not unify
		// are not both grounded
		
		return subsumingUnifier(a, b) != null;
		
	}
	
	public static boolean doUnify(Tuple a, Tuple b) {
		
		Unifier u = new Unifier();
		return u.unify(a, b);

	}
	
	/**
	 * Bindings pile up on this instance, and any made before a failure remain. After each binding
	 * both sides are reapplied: (_X,_X) with (a,b) binds _X to a, then a vs b fails.
	 */
	public boolean unify(Tuple a, Tuple b) {
		
		// unify a and b
		// whenever possible, make a unify with b
	
		String[] x = apply(a).toArray();
		String[] y = apply(b).toArray();
				
		if (x.length != y.length) return false;
		
		int i = 0;
		while (i < x.length) {
			if (x[i].equals(y[i])) i++;
			else {

				if (x[i].startsWith("_")) unifier.put(x[i], y[i]);
				else if (y[i].startsWith("_")) unifier.put(y[i], x[i]);
				else return false; // cannot unify
				
				// recompute
				x = apply(a).toArray();
				y = apply(b).toArray();
								
				i++;
				
			}
		}
		
		return true;
		
	}	
	
	public String toString() {
		
		return unifier.toString();
		
	}
	
}
