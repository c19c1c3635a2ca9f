/*
 * Represents an atom: a predicate, an argument tuple and a negation-as-failure flag, printed as a
 * leading "^". parse turns text such as "p(a,_X)" into a term whose predicate arity is the
 * argument count. Equality covers predicate, arguments and the flag.
 */
package wfd;

import java.util.StringTokenizer;

public class Term implements Cloneable {

	protected Predicate pred;
	protected Tuple args;
	protected boolean naf;

	public static Term TRUTH_ATOM = new Term(Predicate.TRUTH_PREDICATE, new Tuple());
	public static Term FALSE_ATOM = new Term(Predicate.FALSE_PREDICATE, new Tuple());
	public static Term UNKNOWN_ATOM = new Term(Predicate.UNKNOWN_PREDICATE, new Tuple());
	public static Term INCONSISTENT_ATOM = new Term(Predicate.INCONSISTENT_PREDICATE, new Tuple());

	public Term(Predicate p, Tuple t) {
		this(p, t, false);
	}
	
	public Term(Predicate p, Tuple t, boolean naf) {
		pred = p;
		args = t;
		this.naf = naf;
	}

	public boolean isNaf() { return naf; }
	
	public Predicate getPredicate() { return pred; }
	public Tuple getArguments() { return args; }

	public static Term parse(String s) throws Exception { return parse(s, true); }

	/**
	 * "p(a,_X)" splits at the first "(" into "p" and "a,_X". The last character is dropped as the
	 * closing parenthesis. Tokens are not trimmed. "p" or "p()" gives arity 0. With var false any
	 * "_" token throws.
	 */
	public static Term parse(String s, boolean var) throws Exception {
		 
		String[] a = null;
		String pname = null;
		
		int n = s.indexOf("(");
		if (n < 0) {
			pname = s;
			a = new String[0];
		} else {
			pname = s.substring(0, n);
			String arg = s.substring(n+1,s.length()-1);
			StringTokenizer st = new StringTokenizer(arg, ",");
			a = new String[st.countTokens()];
			int c = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (!var && token.startsWith("_"))
					throw new Exception("QUERY CONTAINS VARIABLES");
				a[c++] = token;
			}
		}
		
		return new Term(new Predicate(pname, a.length), new Tuple(a));
		
	}

	public Object clone() {
		// The tuple is copied and the predicate is shared.
		return new Term(pred, (Tuple)args.clone(), naf);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Term)) return false;
		return (pred.equals(((Term)o).getPredicate()) && args.equals(((Term)o).getArguments()) && naf == ((Term)o).naf);
	}

	/**
	 * Leaves out naf, so p(a) and ^p(a) hash alike yet are unequal.
	 */
	public int hashCode() {
		if (pred == null || args == null) return 0;
		return pred.hashCode()+args.hashCode();
	}

	public String toString() {
		return (naf ? "^" : "")+pred.toString() + args.toString();
	}

}
