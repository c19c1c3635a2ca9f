/*
 * Holds an argument list of strings in which a leading "_" marks a variable and anything else a
 * constant. Renaming, position projection and grounding counts work on that convention. poCompare
 * and meet compare tuples through Unifier after renaming one apart from the other.
 */
package wfd;

import db.Domain;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class Tuple implements Cloneable, Comparable {

	private String[] tuple;

	public Tuple() { 
		tuple = new String[0]; 
	}
	
	/**
	 * Keeps the caller's array itself. toArray and clone copy.
	 */
	public Tuple(String[] t) { 
		tuple = t; 
	}
	
	public String[] toArray() {
		String[] c = new String[tuple.length];
		System.arraycopy(tuple, 0, c, 0, tuple.length);
		return c;
	}
	
	public Object clone() { return new Tuple(toArray()); }
	
	/**
	 * Compares position by position over this tuple's length, so the other tuple must be at least
	 * as long.
	 */
	public int compareTo(Object o) {
		
		String[] b = ((Tuple)o).tuple;
	
		for (int i = 0; i < tuple.length; i++) {
			int v = tuple[i].compareTo(b[i]);
			if (v != 0) return v;
		}
		
		return 0;
	}
	
	/**
	 * (_X,a,_X,_Y) with domain sizes 3,5,3,4 counts _X once and _Y once: 3*4 = 12. A tuple without
	 * variables gives 1.
	 */
	public int numberOfGroundings(Domain[] dom) throws SQLException, Exception {
		
		// returns the number of groundings of tuple
		
		Set vars = getVariables();
		int n = 1;
		for (int i = 0; vars.size() > 0 && i < tuple.length; i++) {
			String var = tuple[i];
			if (vars.contains(var)) {
				vars.remove(var);
				n *= dom[i].size();
			}
		}
		
		return n;
		
	}

	public boolean hasVariables() {

		for (int i = 0; i < tuple.length; i++) {
			if (tuple[i].startsWith("_")) return true;
		}

		return false;

	}
	
	/**
	 * Variables also in vars get "x" appended until the name clashes with neither own variables,
	 * vars nor names already chosen. (_X,_Y) with {_X} gives (_Xx,_Y).
	 */
	public Tuple rename(Set<String> vars) {

		Set s = getVariables();
		Map<String, String> m = new HashMap<String, String>();
		for (Iterator<String> it = s.iterator(); it.hasNext(); ) {
			String v = it.next();
			if (vars.contains(v)) {
				String n = v;
				while (s.contains(n) || vars.contains(n) || m.values().contains(n)) n = n+"x";
				m.put(v, n);
			} else m.put(v, v);
		}
		
		return ((Tuple)clone()).rename(m);
		
	}
	
	public String get(int id) {
		return tuple[id];
	}
	
	/**
	 * Every variable must be a key in v, otherwise its slot becomes null. Constants are kept.
	 */
	public Tuple rename(Map<String, String> v) {

		String[] c = new String[tuple.length];
		for (int i = 0; i < tuple.length; i++) {
			if (tuple[i].startsWith("_"))
				c[i] = v.get(tuple[i]);
			else c[i] = tuple[i];
		}

		return new Tuple(c);

	}

	public int size() {
		return tuple.length;
	}

	/**
	 * (_X,a,_Y) against (1,a,2) gives (1,2). Against (1,b,2) it gives null. A repeated variable
	 * takes each value separately.
	 */
	public Tuple variableRestriction(Tuple t) {
				
		Vector v = new Vector();
		for (int i = 0; i < tuple.length; i++) {
			if (tuple[i].startsWith("_")) {
				v.add(t.get(i));
			} else if (!tuple[i].equals(t.get(i))) return null;
		}
		
		return new Tuple((String[])v.toArray(new String[0]));
		
	}
	
	/**
	 * Reverse of variableRestriction: (_X,a,_Y) with (1,2) gives (1,a,2).
	 */
	public Tuple variableExpansion(Tuple restriction) {
		
		Vector c = new Vector();
		for (int i = 0, index = 0; i < tuple.length; i++) {
			if (tuple[i].startsWith("_"))
				c.add(restriction.get(index++));
			else c.add(tuple[i]);
		}

		return new Tuple((String[])c.toArray(new String[0]));
		
	}
	
	public Set<String> getVariables() {
		Set s = new HashSet();
		for (int i = 0; i < tuple.length; i++) {
			if (tuple[i].startsWith("_")) s.add(tuple[i]);
		}

		return s;
	}

	public boolean isConstant(int n) { 
		return !tuple[n].startsWith("_"); 
	}
	
	public Set getConstants() {
		
		Set s = new HashSet();
		for (int i = 0; i < tuple.length; i++) {
			if (!tuple[i].startsWith("_")) s.add(tuple[i]);
		}
		
		return s;
		
	}
	
	public static String variableName(int i) {
		// The leading "_" makes the name a variable.
		return "_x_"+i;
	}
	
	public boolean equals(Object o) {
		
		if (!(o instanceof Tuple)) return false;
		
		String[] a = ((Tuple)o).toArray();
		if (tuple.length != a.length) return false;

		for (int i = 0; i < tuple.length; i++) {
			if (!tuple[i].equals(a[i])) return false;
		}
		
		return true;
	}
	
	/**
	 * True when each tuple subsumes the other, so (_X,a) equals (_Y,a).
	 */
	public boolean equalsIgnoreVariableNames(Object o) {
		
		if (!(o instanceof Tuple)) return false;
		
		String[] a = ((Tuple)o).toArray();
		if (tuple.length != a.length) return false;

		if (Unifier.subsumingUnifier(this, (Tuple)o) == null ||
		    Unifier.subsumingUnifier((Tuple)o, this) == null) 
			return false;
		
		return true;
	}
	
	/**
	 * An order-free sum, so (a,b) and (b,a) hash alike.
	 */
	public int hashCode() {
		
		if (tuple == null) return 0;
		
		int n = 0;
		for (int i = 0; i < tuple.length; i++) {
			n += (tuple[i] != null ? tuple[i].hashCode() : 0);
		}
		
		return n;
		
	}
	
	public String toString() {
		
		String s = "(";
		for (int i = 0; i < tuple.length; i++) {
			
			s += tuple[i];
			
			if (i < tuple.length-1) s += ",";
			
		}
		
		s += ")";
		
		return s;
		
	}

	/**
	 * n = 3 gives (_x,__x,___x). Each name is distinct.
	 */
	public static Tuple distinctVariablesTuple(int n) {

		String var = "x";
		String[] s = new String[n];
		for (int i = 0; i < n; i++) {
			var = "_"+var;
			s[i] = var;
		}

		return new Tuple(s);

	}
	
	/**
	 * 0 when each tuple subsumes the other, -1 when only a subsumes b, 1 when only b subsumes a,
	 * -2 otherwise. (_X,b) against (a,b) gives -1.
	 */
	public static int poCompare(Tuple a, Tuple b) {
		
		b = b.rename(a.getVariables());
		
		Unifier m = Unifier.subsumingUnifier(a, b);
		Unifier n = Unifier.subsumingUnifier(b, a);
		if (m != null && n != null) return 0;
		else if (m != null) return -1;
		else if (n != null) return 1;
		
		return -2;
		
	}

	public int poCompare(Tuple t) { return poCompare(this, t); }
	
	public Tuple meet(Tuple t) { return meet(this, t); }
	
	/**
	 * (_X,b) and (a,_Y) unify with _X=a and _Y=b, giving (a,b). Returns null if they cannot unify.
	 */
	public static Tuple meet(Tuple a, Tuple b) {
		
		b = b.rename(a.getVariables());
		
		Unifier u = new Unifier();
		if (u.unify(a, b)) return u.apply(a); 
		
		return null;
		
	}
	
	/**
	 * An empty collection gives null. A single tuple is returned itself.
	 */
	public static Tuple meet(Collection<Tuple> tuples) {
		
		Tuple meet = null;
		for (Iterator<Tuple> it = tuples.iterator(); it.hasNext(); ) {
			Tuple t = it.next();
			if (meet == null) {
				meet = t;				
			} else {
				meet = meet(meet, t);
				if (meet == null) return null; // no meet
			}
		}
		
		return meet;
		
	}

}
