package wfd;

import java.util.StringTokenizer;

import math.Interval;

/**
 * <p>Title: wfd.Fact</p>
 *
 * <p> Description: TFact, in the form of {PPredicate,TTuple:TInterval}.</p>
 */
public class Fact extends Term {
	/**
	 * Truth value as an interval; a single number v is stored as [v, v].
	 */
	private Interval value;

	public Fact(Predicate predicate, Tuple arguments, double value) {
		this(predicate, arguments, new Interval(value));
	}

	/**
	 * Construct a fact
	 * @param predicate Predicate the predicate symbol
	 * @param arguments Tuple the argument list
	 * @param value Interval the truth value
	 */
	public Fact(Predicate predicate, Tuple arguments, Interval value) {
		super(predicate, arguments);
		this.value = value;
	}

	/**
	 * Parse a string as a fact in the form "p{(a1, ..., an)} = v"
	 * or "p{} = v", where p is a predicate, a1, ..., an are constants, and
	 * v is the truth value
	 * @param s String An input string
	 * @return Fact The parsed fact
	 * @throws Exception The string is not in the above form
	 */
	public static Fact parseFact(String s) throws Exception {
		//Split the truth value part
		int i = s.indexOf("=");
		// The head is everything before the first '='. A string without '=' makes substring throw.
		String head = s.substring(0, i).trim();
		String body= s.substring(i + 1).trim();

		//Split the predicate symbol and its argument list
		i = head.indexOf("(");
		String predicateSymbol;
		String[] args;
		if (i < 0) {
			predicateSymbol = head;
			args = new String[0];
		} else {
			predicateSymbol = head.substring(0, i).trim();
			// The last character of the head is dropped as the closing bracket. Example: "p(a, b)"
			// gives "a, b".
			String argStr = head.substring(i + 1, head.length() - 1).trim();
			//Split the argument list
			StringTokenizer st = new StringTokenizer(argStr, ",");
			// StringTokenizer treats consecutive commas as one, so "p(a,,b)" yields two arguments.
			args = new String[st.countTokens()];
			i = 0;
			while (st.hasMoreTokens()) {
				String arg = st.nextToken().trim();
				// A leading "_" marks a variable, as in Binding; facts must be ground.
				if (arg.startsWith("_"))
					throw new Exception("FACT CONTAINS VARIABLES: " + s);
				args[i++] = arg;
			}
		}

		//Parse the truth value, either a single number or an interval "[l, r]"
		Interval value;
		try {
			// A plain number is tried first. If that fails, the outer brackets are stripped and
			// the rest is split at the first comma. Example: "[0.2, 0.8]" gives Interval(0.2,
			// 0.8).
			double dv = Double.parseDouble(body);
			value=new Interval(dv,dv);
		} catch(Exception e) {
		    body=body.substring(1,body.length()-1).trim();
			int index=body.indexOf(",");
			String a1=body.substring(0,index).trim();
			String a2=body.substring(index+1).trim();
			value=new Interval(Double. parseDouble(a1),Double. parseDouble(a2));
                }

		// The predicate arity is the argument count, so "p = 1" has arity 0.
		return new Fact(new Predicate(predicateSymbol, args.length), new Tuple(
				args), value);
	}

	/**
	 * Get the interval associated with the fact
	 * @return Interval The value of this interval
	 */
	public Interval getValue() {
		return value;
	}

	/**
	 * Set the interval associated with the fact
	 * @param newValue Interval The new value
	 */
	public void setValue(Interval newValue) {
		value = newValue;
	}

	public boolean equals(Object o) {
		// Equality also needs equal truth values, so the same atom with different intervals counts
		// as a different fact.
		return super.equals(o) && value.equals( ( (Fact) o).getValue());
	}

	public int hashCode() {
		return super.hashCode() + value.hashCode();
	}

	/**
	 * String representation of the fact
	 * @return String
	 */
	public String toString() {
		return super.toString()
				+ ":"
				+ value;
	}

	/**
	 * Emits one RuleML atom: the predicate inside op/rel and one ind element per argument, with
	 * positiveOrNot as the kind attribute.
	 */
	public String toRuleMLString(String positiveOrNot) {
		String r = "";

		r += "<atom kind=\"" +positiveOrNot + "\">\n";
		r += "   <op><rel>"+this.getPredicate().toString()+"</rel></op>\n";
		String[] args = this.getArguments().toArray();

		for(int i=0;i<args.length;i++){
			r+= "   <ind>"+args[i]+"</ind>\n";
		}
		r += "</atom>\n";

		return r;

	}

}
