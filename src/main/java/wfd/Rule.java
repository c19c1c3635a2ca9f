package wfd;

import db.Domain;
import db.DomainSet;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import math.Interval;
import math.WeightedValue;
import math.norms.WeightedConjunction;

import utils.Utils;

/**
 * This class describes a rule. Rules are written as expressions of the form
 * <code>
 * W : atom0 :- W : atom1 & W : atom2 & ... & W : atomN
 * </code> 
 * where atom0 is the head of the rule and the remaining weighted atoms form its body.
 * Rules are normally constructed using the {@link Rule#parseRule(String, boolean, DomainSet)} method.
 */

public class Rule {

	/**
	 * The rule identifier
	 */
	private String id;
	
	/**
	 * rule head
	 */	
	private WeightedTerm head;

	/**
	 * The terms appearing in the rules body
	 */
	private WeightedTerm[] body;
	
	/**
	 * A set of all variables appearing in the rule. 
	 * Note that the set contains strings not Terms
	 */	
	private Set variables;

	/**
	 * does this rule have naf 
	 */	
	private boolean hasNaf;

	/**
	 * is it safe, i.e., all variables in the head appear in the body 
	 */	
	private boolean safe;

	/**
	 * is it complete, i.e., all variables in the body appear in the head.
	 */	
	private boolean complete;

	/**
	 * What is the maximum weight appearing in the body 
	 */	
	private double maxWeight;
	
	/**
	 * The positions in the body, ordered by non-decreasing weight
	 */
	private int[] weightOrder;
	
	/**
	 * What parameter names appear in this rule.
	 * The names are in canonical order: first head's names followed
	 * by body's names 
	 */
	private String[] params;
	
	
	/**
	 * Constructs a new <code>Rule</code> using the given body and head
	 */
	public Rule(WeightedTerm[] body, WeightedTerm head) {
		// Both the body array and the head are stored as given, not copied.
		this.head = head;
		this.body = body;
		
		// compute what terms appear in the rule
		this.variables = new HashSet();
		
		// The variable set is the union over all body atoms. hasNaf stays false unless some body
		// atom is default negated.
		for (int i=0; i < body.length; i++) {
			this.variables.addAll(body[i].getArguments().getVariables());
			if (body[i].isNaf())
				this.hasNaf = true;
		}
		// the following checks whether the set contains all head's variables
		Set headVariables = head.getArguments().getVariables();
		if (this.variables.containsAll(headVariables))
			this.safe = true;
		else {
			this.safe = false;
			// An unsafe rule's variable set also includes the head variables missing from the
			// body.
			this.variables.addAll(headVariables);
		}
		
		// compute the order of the weights in the body
		this.orderWeights();
		
		// the rule is complete if all its variables 
		// appear in the head. If the safety of the rule
		// is not satisfied, then it cannot be complete.
		if (this.safe) {
			if (headVariables.containsAll(this.variables))
				this.complete = true;
			else {
				// not all variables in the rule appear in the head.
				// hence, we need to check whether all variables appears
				// in the atoms with maximum weight
				Set complement = new HashSet();
				// When the head does not hold every variable, the rule still counts as complete if
				// the body atoms that share the maximum weight together hold all of them. For
				// example, with head h(X) and body 0.5:p(X,Y) & 1.0:q(X,Y), the only max atom
				// q(X,Y) covers {X,Y}, so the rule is complete.
				int[] indices = this.getMaxWeightedIndices();
				for (int i=0; i < indices.length; i++) 
					// get all arguments of the weighted term and add
					// the variables
					complement.addAll(body[indices[i]].getArguments().getVariables());
				// are all variables in the body of the rule contained here?
				if (complement.containsAll(this.variables))
					this.complete = true;
				else this.complete = false;
			}
		} else 
			this.complete = false;
	}
	
	
	/**
	 * Is naf used in this rule 
	 */
	public boolean hasNaf(){
		return this.hasNaf;
	}
	
	
	/**
	 * Returns the expected number of different suppression rules 
	 * that will be created per head of this rule. 
	 * This is the cartesian product of the domain sizes of 
	 * the body's variables.
	 */
	public int perHeadNumberOfGroundings(DomainSet domainSet) throws Exception {
		// The result multiplies the domain sizes of variables that occur in the body but not in
		// the head. Each such variable is counted once. Head h(X) with body p(X,Y) & q(Y,Z), where
		// p's second argument ranges over 3 values and q's second over 4, gives 3 * 4 = 12. If
		// there are no body-only variables, the result is 1. The variable set is cast to HashSet
		// here, so any set passed to setVariables must be a HashSet.
		int allGroundings = 1;
		int bodyIndex;

		// create a new set of all variables we are looking to bind
		Set bodyVariables = (Set) ((HashSet) this.variables).clone();
		// we already know values for head's variables,
		// hence, remove them from the set
		bodyVariables.removeAll(this.head.getArguments().getVariables());

		
		bodyIndex = 0;

		// while there are variables to bind and 
		// we have not already examined all atoms ...
		while (bodyVariables.size() > 0 && bodyIndex < this.body.length) {
			// retrive the tuple of the current atom
			Tuple terms = this.body[bodyIndex].getArguments();
			// examine all terms contained by the atom
			for (int termIndex = 0; termIndex < terms.size(); termIndex++) {	
				String term = terms.get(termIndex);
				// ... we found a variable we haven't bound
				if (bodyVariables.contains(term)) {
					// remove bound variable from the set
					bodyVariables.remove(term);

					// The domain comes from the first body atom and position where the variable
					// occurs. Later occurrences are not consulted.
					Domain domain = domainSet.getDomain(
							this.body[bodyIndex].getPredicate())[termIndex];

					// increase the number of expected groundings
					allGroundings = allGroundings * domain.size();
					// stop the for loop
					if (bodyVariables.size() == 0)
						break;
				}
			}
			bodyIndex++;
		}
		return allGroundings;
	}


	/**
	 * Returns the expected number of different suppression rules 
	 * that will be created per body grounding. 
	 * This is the cartesian product of the domain sizes of 
	 * the head's variables.
	 */
	public int headNumberOfGroundings(DomainSet domainSet) throws Exception {
		int allGroundings = 1;
		// create a new set of all variables we are looking to bind, which
		// are the head's variables
		Set headVariables = this.head.getArguments().getVariables();
		// examine all terms contained by the atom's tuple
		Tuple terms = this.head.getArguments();
		// Each distinct head variable is counted once, at its first position. A head with no
		// variables gives 1, and h(X,X) with X ranging over 5 values gives 5.
		for (int termIndex = 0; termIndex < terms.size() && 
		headVariables.size() > 0; 
		termIndex++) {
			String term = terms.get(termIndex);
			// ... we found a variable we haven't bound
			if (headVariables.contains(term)) {
				// remove bound variable from the set
				headVariables.remove(term);

				Domain domain = domainSet.getDomain(
						this.head.getPredicate())[termIndex];

				// increase the number of expected groundings
				allGroundings = allGroundings * domain.size();
			}
		}

		return allGroundings;
	}


	/**
	 * Gets the maximum weight of any literal in the rules body.
	 */
	public double getMaxWeight() {
		return this.maxWeight;
	}


	/**
	 * Returns an array of the indices of all literals having the maximum weight
	 */
	public int[] getMaxWeightedIndices() {
		int count = 0;
		// The maximum starts at 0, so a body whose weights are all 0 returns every index. A NaN
		// weight is neither greater than nor equal to the maximum, so it is never selected.
		// Weights 0.5, 1.0, 1.0 give indices {1, 2}.
		double max = 0;
		for (int i=0; i < this.body.length; i++) {
			if (this.body[i].getWeight() > max) {
				max = this.body[i].getWeight();
				count = 1;
			} else if (this.body[i].getWeight() == max) {
				count +=1;
			}
		} 
		int[] result = new int[count];
		int j = 0;
		for (int i=0; i < this.body.length; i++) {
			if (this.body[i].getWeight() == max) {
				result[j]=i;
				j+=1;
			}
		} 
		return result;
	}


	/**
	 * Returns an array of the indices of all literals having a non-maximum weight
	 */
	public int[] getNonMaxWeightedIndices() {
		int count = 0;
		double max = 0;
		for (int i=0; i < this.body.length; i++) {
			if (this.body[i].getWeight() > max) {
				max = this.body[i].getWeight();
				count = 1;
			} else if (this.body[i].getWeight() == max) {
				count +=1;
			}
		} 
		// The array is sized as the body length minus the number of maximum-weight atoms. With
		// weights 0.5, 1.0, 1.0 this returns {0}.
		int[] result = new int[this.body.length - count];
		int j = 0;
		for (int i=0; i < this.body.length; i++) {
			if (this.body[i].getWeight() < max) {
				result[j]=i;
				j+=1;
			}
		} 
		return result;
	}


	/**
	 * Evaluates the body of the rule according to the assignment of
	 * truth values to its literals, using the supplied conjunction 
	 * operator to combine their values.
	 */
	public double eval(WeightedConjunction weightedConjunction, double[] atomEvals) {
		// atomEvals[i] must hold the value of body atom i in body order. Default-negated atoms
		// have their value negated before they are combined.
		WeightedValue[] weightedValues = new WeightedValue[this.body.length];
		// create weighted values using our list of weights and 
		// the given truth values, which are dictated by the herbrand interpretation
		// and which are thus passed to this method by reference.
		// Neither the weights nor the truth values order are allowed to change.
		// Furthermore we need to negate the truth value of default negated atoms.
		for (int i=0; i < this.body.length; i++) {
			if (this.body[i].isNaf())
				weightedValues[i] = new WeightedValue(
						this.body[i].getWeight(), 
						new Interval(atomEvals[i]).neg());
			else weightedValues[i] = new WeightedValue(
					this.body[i].getWeight(), 
					new Interval(atomEvals[i]));
		}
		// evaluate the weighted values and return the lower bound
		return weightedConjunction.eval(weightedValues).getLowerValue();
	}
	

	/**
	 * Evaluates the body of the rule according to the given  
	 * assignment of truth intervals to its literals, using 
	 * the supplied conjunction operator to combine them.
	 */
	public Interval eval(WeightedConjunction weightedConjunction, Interval[] atomEvals) {
		WeightedValue[] weightedValues = new WeightedValue[this.body.length];
		// create weighted values using our list of weights and 
		// the given truth values, which are dictated by the herbrand interpretation
		// and which are thus passed to this method by reference.
		// Neither the weights nor the truth values order are allowed to change.
		// Furthermore we need to negate the truth value of default negated atoms.
		for (int i=0; i < this.body.length; i++) {
			if (this.body[i].isNaf())
				weightedValues[i] = new WeightedValue(
						this.body[i].getWeight(), 
						atomEvals[i].neg());
			else weightedValues[i] = new WeightedValue(
					this.body[i].getWeight(), 
					atomEvals[i]);
		}
		// evaluate the weighted values and return the resulting interval
		return weightedConjunction.eval(weightedValues);
	}

	
	/**
	 * Renames the rule's variables that appear in the given set to fresh names.
	 * A renamed rule is returned, while the original rule remains unchanged. 
	 */
	public Rule rename(Set mapping) {
		// first, get all the variables appearing in the rule
		Set vars = new HashSet();
		vars.addAll(this.head.getArguments().getVariables());
		for (int i=0; i < this.body.length; i++) 
			vars.addAll(this.body[i].getArguments().getVariables());

		// check if we need to rename any of these variables
		Map renames = new HashMap();
		for(Iterator i = vars.iterator(); i.hasNext();) {
			String v2 = (String) i.next();
			// If v2 appears in the given set we must rename this variable
			// to a name not used in the rule nor by another renaming.
			if (mapping.contains(v2)) {
				String v1 = v2;
				// A renamed variable gets "x" appended until the name is used neither in the rule,
				// in the given set nor by an earlier renaming. Because vars holds the original name,
				// at least one "x" is always added. With variables X and Xx and mapping {X}, X
				// becomes Xxx.
				// Which fresh name a variable receives depends on the set's iteration order.
				while  (vars.contains(v1) || mapping.contains(v1) ||
						renames.values().contains(v1))
					v1 = v1+"x";
				renames.put(v2, v1);
			} else renames.put(v2, v2);
		}

		// now create a new rule by renaming the head
		WeightedTerm newHead = new WeightedTerm(this.head.getWeight(), this.head.getPredicate(), 
				this.head.getArguments().rename(renames),
				this.head.isNaf());
		// and the body 
		WeightedTerm[] newBody = new WeightedTerm[this.body.length]; 
		// The result goes through the constructor, so variables, safety, completeness and weight
		// order are recomputed. The new rule has no id and no parameter names.
		for (int i=0; i < this.body.length; i++) {
			newBody[i] = new WeightedTerm(this.body[i].getWeight(), this.body[i].getPredicate(), 
					this.body[i].getArguments().rename(renames),
					this.body[i].isNaf());
		}
		// must reconstruct variables, as variables have changed names
		return new Rule(newBody, newHead);
	}
	

	
	/**
	 * Applies the substitutions contained in the given unifier
	 * to the rule's variables. A renamed rule is returned, 
	 * while the original rule remains unchanged. 
	 */
	public Rule applyUnifier(Unifier unifier) {
		// now create a new rule by renaming the head
		WeightedTerm newHead = new WeightedTerm(this.head.getWeight(), this.head.getPredicate(), 
				unifier.apply(this.head.getArguments()),
				this.head.isNaf());
		// and the body 
		WeightedTerm[] newBody = new WeightedTerm[this.body.length]; 
		// As in rename, the new rule is rebuilt by the constructor and carries no id or parameter
		// names.
		for (int i=0; i < this.body.length; i++) {
			newBody[i] = new WeightedTerm(this.body[i].getWeight(), this.body[i].getPredicate(), 
					unifier.apply(this.body[i].getArguments()),
					this.body[i].isNaf());
		}
		// must reconstruct variables, as variables might have changed names
		return new Rule(newBody, newHead);
	}

	
	public void setId(String s) {
		this.id = s;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * Get the head of the rule
	 */
	public WeightedTerm getHead() {
		return this.head;
	}

	
	/**
	 * Get the rules body
	 */
	public WeightedTerm[] getBody() {
		// This returns the internal array. Changing it does not update the cached variables,
		// safety, completeness or weight order.
		return this.body;
	}
	
	
	/**
	 * Set the set of variables appearing in this rule.
	 */
	public void setVariables(Set vars) {
		// perHeadNumberOfGroundings clones this set as a HashSet, so another Set type makes it
		// fail.
		this.variables = vars;
	}
	
	
	/**
	 * Get the set of variables appearing in this rule
	 */
	public Set getVariables() {
		return this.variables;
	}
	
	
	/**
	 * Is the rule safe, i.e., each variable in the head of the rule 
	 * also appears in its body.
	 */
	public boolean isSafe() {
		return this.safe;
	}

	
	/**
	 * Is the rule complete, i.e., each variable in the body of the rule
	 * also appears in its head.
	 */
	public boolean isComplete() {
		return this.complete;
	}

	
	/**
	 * Creates a new rule from the supplied string.
	 * 
	 * @throws ParseException if the rule is malformed
	 */
	public static Rule parseRule(String rule,
			boolean parseWeightAsParam,
			DomainSet domainSet) 
	throws ParseException {
		rule = rule.trim();

		// The map contains as keys all variables used so far and
		// as values their domains, so that every variable is checked
		// to have the same domain wherever it appears.

		// if domains are trivial, then don't bother with typing

		Map typing = null;
		if (!domainSet.isTrivial())
			typing = new HashMap();


		// The rule is split at the first ":-". The head is everything before it.
		int i = rule.indexOf(":-");
		if (i < 0)
			throw new ParseException("Missing ':-' from rule definition.");

		String ruleHeadStr = rule.substring(0,i).trim();
		String ruleBodyStr = rule.substring(i+2).trim();

		if (ruleHeadStr.length() == 0)
			throw new ParseException("Missing rule head.");
		if (ruleBodyStr.length() == 0)
			throw new ParseException("Missing rule body.");

		// Parse the body of the rule
		StringTokenizer tokenizer;
		WeightedTerm[] ruleBody;
		String[] params;

		tokenizer = new StringTokenizer(ruleBodyStr, "&");
		if (tokenizer.countTokens() == 0)
			throw new ParseException("Missing rule body.");

		// One body atom is created per "&"-separated token. params has one more slot than the
		// body, and slot 0 belongs to the head.
		ruleBody = new WeightedTerm[tokenizer.countTokens()];		
		// params holds the weight parameter names: index 0 for the head,
		// followed by one entry per body atom
		params = new String[ruleBody.length+1];
		String atom;
		double weight;
		int firstBraket, secondBraket, indexB=0;
		int bodyIndex = 0;

		// process one weighted-term at a time
		while (tokenizer.hasMoreTokens()) {
			atom = tokenizer.nextToken().trim();
			// process atom's weight
			int j = atom.indexOf(":");
			if (j < 0)
				weight = 1.0;
			else {
				String tmp = atom.substring(0,j).trim();
				try {
					weight = Double.parseDouble(tmp);
					// This ParseException is not a NumberFormatException, so it passes through the
					// catch below unchanged. Both bounds are inclusive.
					if (weight < 0 || weight > 1) 
						throw new ParseException("Weight must be between 0 and 1.");
				} catch (NumberFormatException e) {
					// A non-numeric weight is allowed only in parameter mode. The weight becomes
					// NaN and the name is stored at bodyIndex+1. Slots for numeric weights stay
					// null.
					if (parseWeightAsParam) {
						// if this is a parameter
						// set current regex as weight value 
						weight = Double.NaN;
						// check if weight contains only alphanumerics
						if (!Utils.isAlphanumeric(tmp))
							throw new ParseException(
									"Not allowed charaters in parameter '"+
									tmp+"'.");
						else params[bodyIndex+1] = tmp;
					} else  
						throw new ParseException("Not a number: '"+tmp+"'.");
				}
			}


			// now process the weighted atom
			if (j+1 >= atom.length())
				throw new ParseException("Missing body atom.");
			// When no weight was given, j is -1, so the whole token is taken as the atom.
			atom = atom.substring(j+1).trim();

			// is this atom default negated 
			boolean isNaf = false;
			// A leading "~" after the weight marks default negation. This is only recognised in
			// body atoms.
			if (atom.startsWith("~")) {
				isNaf = true;
				atom = atom.substring(1).trim();
			}
			// Now process the atom, which is of the form
			// pred_name [ ( arg ( , arg )* ) ] 
			// atom predicate
			String ruleBodyName;
			// predicate's argumentss
			String[] ruleBodyArgs;
			firstBraket = atom.indexOf("(");

			if (firstBraket < 0) {
				// atom is 0-ary
				ruleBodyName = atom;
				if (!Utils.isAlphanumeric(ruleBodyName))
					throw new ParseException("Not allowed charaters in '"+ruleBodyName+"'.");
				ruleBodyArgs = new String[0];
			} else {
				// predicate name preceeds opening bracket
				ruleBodyName = atom.substring(0,firstBraket).trim();
				if (!Utils.isAlphanumeric(ruleBodyName))
					throw new ParseException("Not allowed charaters in '"+ruleBodyName+"'.");

				// check for matching brackets
				secondBraket = atom.indexOf(")",firstBraket);    
				// Only the existence of ")" after "(" is checked. The arguments are taken up to
				// the atom's last character, so ")" is expected to end it. Both "p()" and "p"
				// yield no arguments.
				if (secondBraket < 0)
					throw new ParseException("Missing closing ')' from atom '"+ruleBodyName+"'.");
				// terms are supposed to be separated by ','
				String terms = atom.substring(firstBraket+1,
						atom.length()-1).trim();                                
				StringTokenizer t = new StringTokenizer(terms,",");
				// set up to hold terms
				ruleBodyArgs = new String[t.countTokens()]; 
				indexB = 0;
				while (t.hasMoreTokens()) {
					String tmp = t.nextToken().trim();
					if (!Utils.isAlphanumeric(tmp))
						throw new ParseException("Not allowed charaters in '"+tmp+"'.");
					ruleBodyArgs[indexB++] = tmp;
				}
			}

			Predicate ruleBodyPred = new Predicate(ruleBodyName,ruleBodyArgs.length);
			Tuple ruleBodyTrms = new Tuple(ruleBodyArgs);

			ruleBody[bodyIndex] = new WeightedTerm(weight, ruleBodyPred, ruleBodyTrms, isNaf);


			// Typing is skipped for trivial domain sets, where typing stays null. The first
			// occurrence of a variable fixes its domain, and every later occurrence must have an
			// equal domain.
			if (!domainSet.isTrivial()) {

				// check variables in this atom against the argument domains
				for (int j2=0; j2 < ruleBodyTrms.size(); j2++) {
					//	 ... if this is a variable
					if (!ruleBodyTrms.isConstant(j2)) {
						// check if variable has been used before
						Domain d1 = ((Domain) typing.get(ruleBodyArgs[j2])); 
						if (d1 == null) {
							// no, use the domain of this argument position
							Domain d2 = domainSet.getDomain(ruleBodyPred, j2);
							if (d2 == null) 
								throw new ParseException(
										"No domain is defined for predicate '"+
										ruleBodyPred.toString(true) + "'");
							typing.put(ruleBodyArgs[j2],d2);
						} else {
							// yes, domains must be the same
							Domain d2 = domainSet.getDomain(ruleBodyPred, j2);
							if (d2 == null) 
								throw new ParseException(
										"No domain is defined for predicate '"+
										ruleBodyPred.toString(true) + "'");
							if (!d1.equals(d2))
								throw new ParseException("Rule is not well-typed.");
						}
					}
				}	 
			}
			bodyIndex++;
		}
		

		// Parse the head of the clause

		i = ruleHeadStr.indexOf(":");
		// Head weight rules match the body's: the default is 1.0, the range is [0,1], and a
		// parameter name goes into params[0].
		if (i < 0)
			weight = 1.0;
		else {
			String tmp = ruleHeadStr.substring(0,i).trim();
			try {
				weight = Double.parseDouble(tmp);
				if (weight < 0 || weight > 1) 
					throw new ParseException("Weight must be between 0 and 1.");
			} catch (NumberFormatException e) {
				if (parseWeightAsParam) {
					// if this is a parameter
					// set current regex as weight value 
					weight = Double.NaN;
					// check if weight contains only alphanumerics
					if (!Utils.isAlphanumeric(tmp))
						throw new ParseException(
								"Not allowed charaters in parameter '"+
								tmp+"'.");
					else params[0] = tmp;
				} else  
					throw new ParseException("Not a number: '"+tmp+"'.");
			}
		}

		if (i+1 >= ruleHeadStr.length())
			throw new ParseException("Missing head atom.");
		ruleHeadStr = ruleHeadStr.substring(i+1).trim();

		// Now parse the rule's head
		String ruleHeadName;
		String[] ruleHeadArgs;
		firstBraket = ruleHeadStr.indexOf("(");

		if (firstBraket < 0) {
			ruleHeadName = ruleHeadStr;
			if (!Utils.isAlphanumeric(ruleHeadName))
				throw new ParseException("Not allowed charaters in '"+ruleHeadName+"'.");
			ruleHeadArgs = new String[0];
		} else {
			// predicate name preceeds opening bracket
			ruleHeadName = ruleHeadStr.substring(0,firstBraket).trim();
			if (!Utils.isAlphanumeric(ruleHeadName))
				throw new ParseException("Not allowed charaters in '"+ruleHeadName+"'.");

			// check for matching brackets
			secondBraket = ruleHeadStr.indexOf(")",firstBraket);    
			if (secondBraket < 0)
				throw new ParseException("Missing closing ')' from atom '"+ruleHeadName+"'.");
			// terms are supposed to be separated by ','
			String terms = ruleHeadStr.substring(firstBraket+1,
					ruleHeadStr.length()-1).trim();                                
			StringTokenizer t = new StringTokenizer(terms,",");
			// set up to hold terms
			ruleHeadArgs = new String[t.countTokens()]; 
			indexB = 0;
			while (t.hasMoreTokens()) {
				String tmp = t.nextToken().trim();
				if (!Utils.isAlphanumeric(tmp))
					throw new ParseException("Not allowed charaters in '"+tmp+"'.");
				ruleHeadArgs[indexB++] = tmp;
			}
		}

		// Create the predicate and the arguments
		Predicate ruleHeadPred = new Predicate(ruleHeadName, ruleHeadArgs.length);
		Tuple ruleHeadArgsTuple = new Tuple(ruleHeadArgs);		

		WeightedTerm head = new WeightedTerm(weight, ruleHeadPred, ruleHeadArgsTuple);


		// The head is checked after the body, so a head variable already typed in the body must
		// have the same domain here. Only head-only variables take their domain from the head.
		if (!domainSet.isTrivial()) {
			// check variables in this atom against the argument domains
			for (i=0; i < ruleHeadArgsTuple.size(); i++) {
				//	 ... if this is a variable
				if (!ruleHeadArgsTuple.isConstant(i)) {
					// check if variable has been used before
					Domain d1 = ((Domain) typing.get(ruleHeadArgs[i])); 
					if (d1 == null) {
						// no, use the domain of this argument position
						Domain d2 = domainSet.getDomain(ruleHeadPred, i);
						if (d2 == null) 
							throw new ParseException(
									"No domain is defined for predicate '"+
									ruleHeadPred.toString(true) + "'");
						typing.put(ruleHeadArgs[i],d2);
					} else {
						// yes, domains must be the same
						Domain d2 = domainSet.getDomain(ruleHeadPred, i);
						if (d2 == null) 
							throw new ParseException(
									"No domain is defined for predicate '"+
									ruleHeadPred.toString(true) + "'");
						if (!d1.equals(d2)) {
							throw new ParseException("Rule is not well-typed.");
						}
					}
				}
			}
		}

		// all done, return the result
		Rule r = new Rule(ruleBody, head);
		r.setParameterNames(params);
		// An unsafe rule is rejected. An incomplete rule is only reported on standard output and
		// still returned.
		if (!r.isSafe())
			throw new ParseException("Rule is not safe.");
		if (!r.isComplete())
			System.out.println("Rule "+r+" is not complete.");
		return r;
	}
	
	
	/**
	 * Gets the name associated with the i-th atom of this rule. 
	 * The parameter name is null, if numeric weight is given.
	 * The first atom has index 0, which corresponds to the head.
	 */
	public String getParameterName(int i) {
		// Index 0 is the head and index i is body atom i-1. Rules not built by parseRule have no
		// names until setParameterNames is called.
		return this.params[i];
	}
	

	/**
	 * Gets the list of parameter names associated with the
	 * atoms of this rule. The parameter name is null, if numeric weight is given.
	 * The first parameter name (index 0) corresponds to the head's parameter.
	 */
	public String[] getParameterNames() {
		return this.params;
	}

	
	/**
	 * Sets the list of parameter names associated with the
	 * atoms of this rule. The parameter name is null, if numeric weight is given.
	 * The first parameter name (index 0) corresponds to the head's parameter.
	 */
	public void setParameterNames(String[] s) {
		this.params = s;
	}

	
	/**
	 * Converts the rule to its string representation.
	 */
	public String toString() {
		// first add head, followed by implication and body	
		String result = "" + this.head.toString();
		// This form uses "<-" and ", ", so its output is not accepted by parseRule, which needs
		// ":-" and "&".
		result = result + " <- ";
		for (int i=0; i < this.body.length; i++) {
			result = result + this.body[i].toString();
			if (i < this.body.length -1 )
				result = result + ", ";
		}
		return result;
	}


	/**
	 * The following constructs a RuleML representation of this rule.
	 */
	public String toRuleMLString(String posNeg, String implies, String andPheadB) {		
		String result = "";

		result = result + "<implies"+
		" kind=\""+implies+"\">\n";
		result = result + "   <oid><ind>"+this.id+"</ind></oid>\n";
		result = result + "   <degree>\n";
		result = result + "      <data>"+this.head.getWeight()+"</data>\n";		
		result = result + "   </degree>\n";				
		result = result + "   <head>\n";
		result = result + 
		"      <atom kind=\""+posNeg+"\">\n";
		result = result + 
		"         <op><rel>"+this.head.getPredicate().toString()+"</rel></op>\n";
		// Arguments starting with "_" are written as RuleML variables, and all others as
		// individuals.
		String[] args = this.head.getArguments().toArray();
		for (int i = 0; i < args.length; i++) 
			if (args[i].startsWith("_"))
				result = result + 
				"         <var>"+args[i]+"</var>\n";
			else result = result + 
			"         <ind>"+args[i]+"</ind>\n";
		result = result + 
		"      </atom>\n";
		result = result + 
		"   </head>\n";
		result = result + "   <body>\n";
		result = result + 
		"      <and kind=\""+andPheadB+"\">\n";
		for (int i=0; i <this.body.length; i++) {			
			result = result + 
			"         <atom>\n";
			result = result + "            <degree>\n";
			result = result + "               <data>"+ this.body[i].getWeight()+"</data>\n";		
			result = result + "            </degree>\n";				
			result = result + 
			"            <op><rel>"+this.body[i].getPredicate().toString()+"</rel></op>\n";
			args = this.body[i].getArguments().toArray();
			for (int j = 0; j < args.length; j++) 
				if (args[j].startsWith("_"))
					result = result + 
					"            <var>"+args[j]+"</var>\n";
				else result = result + 
				"            <ind>"+args[j]+"</ind>\n";
			result = result + 
			"         </atom>\n";
		}
		result = result + 
		"      </and>\n";
		result = result + 
		"   </body>\n";
		result = result + 
		"</implies>\n";

		return result;
	}

	
	private void orderWeights() {
		// This method creates an array of the indices of
		// body's atoms. This array must be order after
		// each element's weight in non-decreasing order
		// as it will be traversed from left to right when
		// assigning truth value. Moreover we compute and
		// save the maximum weight.        

		PositionMapping[] tmp = new PositionMapping[this.body.length];
		for (int i = 0; i < this.body.length; i++)
			tmp[i] = new PositionMapping(this.body[i].getWeight(),i);		
		// Arrays.sort on objects is stable, so equal weights keep their body order. Weights 0.9,
		// 0.3, 0.9 give weightOrder [1, 0, 2] and maxWeight 0.9.
		Arrays.sort(tmp);
		// This reads the last sorted element, so the body must hold at least one atom.
		this.maxWeight = tmp[tmp.length - 1].getKey();
		this.weightOrder = new int[this.body.length]; 
		for (int i=0; i < tmp.length; i++) 
			this.weightOrder[i] = tmp[i].getIndex();		
	}


	public static Comparator strengthComparator() {
		return new Comparator() {
			// Rules are ordered by ascending head weight. Equal weights compare as 0.
			public int compare(Object a, Object b) {
				double w1 = ((Rule) a).getHead().getWeight();
				double w2 = ((Rule) b).getHead().getWeight();
				if (w1 < w2)
					return -1;
				else if (w1 > w2)
					return 1;
				else return 0;
			}
		};
	}

	
	private class PositionMapping implements Comparable {
		
		private double weight;		
		private int index;

		PositionMapping(double weight, int index) {
			this.weight = weight;
			this.index = index;
		}

		
		public double getKey() {
			return this.weight;
		}

		public int getIndex() {
			return this.index;
		}

		/**
		 * Only the weight is compared. The index plays no part, so ties keep the order given by
		 * the stable sort.
		 */
		public int compareTo(Object a) {
			PositionMapping b = (PositionMapping) a;
			if (this.weight < b.weight)
				return -1;
			else if (this.weight > b.weight)
				return 1;
			else return 0;
		}
	}

}
