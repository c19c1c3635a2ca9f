package wfd;

import db.Domain;
import db.DomainSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import math.Distance;
import math.Interval;

/**
 * An interpretation of a logical program.
 * It is implemented as a two level map: for each predicate there is a map with argument tuple as key and truth value as value.
 * If the truth value of a predicate is "empty" (no argument tuple values are stored), then a default value is used
 */
public class Interpretation implements Cloneable
{
	/**
	 * Explicit values only: predicate to a map from argument tuple to interval. A tuple missing
	 * here takes the predicate's default value.
	 */
	private Map<Predicate, Map> values;
	private Map<Predicate,Interval> defaultValues;
	/**
	 * Number of argument tuples per predicate. Comparing it with the count of explicit entries
	 * shows when every tuple is set and the default is no longer kept.
	 */
	private Map<Predicate,Integer> predicates;
	/**
	 * Defaults dropped when every tuple got an explicit value, put back when a tuple loses its
	 * explicit value again.
	 */
	private Map<Predicate,Interval> droppedDefaults = new HashMap<Predicate,Interval>();
	
	/**
	 * Construct empty interpretation.
	 * An empty interpretation (with no arguments of predicate set values) has default values for all predicates.
	 * @param predicates Set of predicates for which interpretation can  have values.
	 * @param domains Domains symbols and default values for relevant predicates.
	 * @throws Exception if a default value for some predicate is undefined.
	 */
	public Interpretation(Set<Predicate> predicates, DomainSet domains) throws Exception
	{
		this.values = new TreeMap<Predicate, Map>();
		this.defaultValues = new HashMap<Predicate,Interval>();
		this.predicates =  new TreeMap<Predicate,Integer>();
		
		// Every predicate needs a default value. The first predicate without one aborts
		// construction with an exception.
		for(Predicate p : predicates)
		{
			this.predicates.put(p,Domain.size(domains.getDomain(p)));
			if (domains.defaultValue(p) != null) 
			{
				this.defaultValues.put(p,domains.defaultValue(p));
			}
			else throw new Exception("Default value for predicate '"+p+"' is undefined");
		}	
		// The four special atoms must be registered before the setValue calls below, which ignore
		// predicates not listed here. Each has arity zero, so there is one tuple.
		this.predicates.put(Term.TRUTH_ATOM.getPredicate(),1);
		this.predicates.put(Term.FALSE_ATOM.getPredicate(),1);
		this.predicates.put(Term.UNKNOWN_ATOM.getPredicate(),1);
		this.predicates.put(Term.INCONSISTENT_ATOM.getPredicate(),1);
		
		// A special atom has one tuple and no default, so one explicit value makes it fully set.
		setValue(Term.TRUTH_ATOM, new Interval(1.0,1.0));
		setValue(Term.FALSE_ATOM, new Interval(0.0,0.0));
		setValue(Term.UNKNOWN_ATOM, new Interval(0.0,1.0));
		setValue(Term.INCONSISTENT_ATOM, new Interval(1.0,0.0));
	}
	
	public Object clone()
	{
		try 
		{
			// Explicit intervals are cloned one by one because disturb changes intervals in place.
			// A copy must not see noise applied to the original.
			Interpretation copy = (Interpretation)super.clone();
			copy.values = new TreeMap<Predicate,Map>();
			for (Map.Entry<Predicate,Map> m : this.values.entrySet())
			{
				Predicate p = m.getKey();
				Map pm = m.getValue();
				Map copyM = new TreeMap();
				for (Map.Entry<Tuple,Interval> tm : ((Set<Map.Entry<Tuple,Interval>>)pm.entrySet()))
					copyM.put(tm.getKey(),tm.getValue().clone());
				copy.values.put(p, copyM);
			}
			// Only the map is copied. The default Interval objects stay shared between the
			// original and the copy.
			copy.defaultValues = (HashMap<Predicate,Interval>)((HashMap<Predicate,Interval>)this.defaultValues).clone();
			copy.predicates = (TreeMap<Predicate,Integer>)((TreeMap<Predicate,Integer>)this.predicates).clone();
			copy.droppedDefaults = (HashMap<Predicate,Interval>)((HashMap<Predicate,Interval>)this.droppedDefaults).clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
        {
                // Not reached, because the class implements Cloneable and super.clone therefore
                // does not throw.
                return null;
        }
	}
	
	/**
	 * Reset to default values all values with identificator containing specific constant (name).
	 * @param name Constant name which is checked.
	 */
	public void retractConstant(String name)
	{
		// Removing an explicit entry makes that tuple fall back to the predicate's default in
		// getValue.
		for (Predicate p : this.predicates.keySet())
		{ 
			Map range = values.get(p);
			if (range != null) 
			{
				for (Iterator<Map.Entry<Tuple,Interval>> iter = range.entrySet().iterator(); iter.hasNext(); )
				{
					String[] names = iter.next().getKey().toArray();
					for (int i = 0; i < names.length; i++)
					{
						if (names[i].equals(name))
						{
							iter.remove();
							restoreDefault(p);
							// Stop after the first match, because a second iter.remove for the
							// same entry would throw IllegalStateException.
							break;
						}
					}
				}		
			}
		}		
	}
	
	/**
	 * Sets default values for specified predicate
	 * @param p Predicate
	 * @param v New default value
	 * @return true if p is relevant predicate and not all of its values are set explicitly (the default value is still used)
	 */
	public boolean setDefaultValue(Predicate p, Interval v)
	{
		if (!this.predicates.containsKey(p)) return false;
		// A default can be replaced only while some tuple still lacks an explicit value. Once all
		// tuples are set, it is rejected.
		if (values.get(p) == null || values.get(p).size() < this.predicates.get(p))
		{
			this.defaultValues.put(p,v);
			return true;
		}
		else return false;
	}
	
	/**
	 * Gives default value for specified predicate
	 * @param p Predicate
	 * @return Default value if set (value exists) or null otherwise.
	 */
	public Interval getDefaultValue(Predicate p)
	{
		return this.defaultValues.get(p);
	}

	/**
	 * Sets truth value for specified <b>a</b>
	 * @param a Concrete atom.
	 * @param iv New truth value
	 * @return true if <b>a</b> has relevant predicate and truth value differs from default value
	 */
	public boolean setValue(Term a, double iv)
	{
		return setValue(a,new Interval(iv));
	}
	
	/**
	 * Sets truth value for specified <b>p</b> and tuple i.
	 * @param p Specified predicate.
	 * @param i Values of all arguments for specific tuple.
	 * @param iv New truth value
	 * @return true if p is relevant predicate and truth value differs from default value
	 */
	public boolean setValue(Predicate p, Tuple i, double iv)
	{
		return setValue(p,i,new Interval(iv));
	}
	
	/**
	 * Sets truth value for specified atom <b>a</b>
	 * @param a Concrete atom.
	 * @param v New truth value
	 * @return true if <b>a</b> has relevant predicate and truth value differs from default value
	 */
	public boolean setValue(Term a, Interval v)
	{
		return setValue(a.getPredicate(),a.getArguments(),v);
	}
	
	/**
	 * Sets truth value for specified <b>i</b>
	 * @param p Specified predicate.
	 * @param i Values of all arguments for specific tuple.
	 * @param v New truth value
	 * @return true if p is relevant predicate and truth value differs from default value
	 */
	public boolean setValue(Predicate p, Tuple i, Interval v)
	{
		if (!this.predicates.containsKey(p)) return false;
		Interval curDefaultValue = this.defaultValues.get(p);
		// A value equal to the current default is not stored and false is returned. Once no
		// default is left, every value is stored.
		if (curDefaultValue == null || !curDefaultValue.equals(v))
		{
			Map range = values.get(p);
			if (range == null)
			{
				range = new TreeMap<Tuple,Interval>();
				values.put(p, range);
			}
			range.put(i,v);
			// When the last missing tuple gets a value, the default is dropped. For example, a
			// predicate with 4 tuples loses its default on the 4th distinct explicit entry.
			if (range.size() == this.predicates.get(p)) 
				droppedDefaults.put(p, defaultValues.remove(p));
			//interpretation become definite after this atomic change and default value is removed
			return true;
		}
		else
		{
			// The tuple takes the default again, so an explicit value set before is dropped.
			if (values.get(p) != null) values.get(p).remove(i);
			return false;
		}
	}
	
	private void restoreDefault(Predicate p)
	{
		if (droppedDefaults.containsKey(p)) defaultValues.put(p, droppedDefaults.remove(p));
	}
	
	/**
	 * Forget all explicit truth values for specified predicate.
	 * @param p Specified predicate.
	 * @return true if p is relevant predicate.
	 */
	public boolean resetToDefault(Predicate p)
	{
		if (this.predicates.containsKey(p))
		{
			this.values.remove(p);
			restoreDefault(p);
			return true;
		}
		else return false;
	}
	
	/**
	 * Get value of specified <b>a</b>.
	 * @param a Concrete atom.
	 * @return Value
	 */
	public Interval getValue(Term a)
	{
		return getValue(a.getPredicate(),a.getArguments());
	}
	
	/**
	 * Get truth value of specified <b>i</b>.
	 * @param i Values of all arguments for specific tuple.
	 * @param p Specified predicate.
	 * @return Value or default value if no explicit value exists.
	 */
	public Interval getValue(Predicate p, Tuple i)
	{	
		// The explicit value comes first, then the default. The result is null when the predicate
		// has neither.
		Map range = values.get(p);
		if (range != null)
		{
			Interval r = (Interval)range.get(i);
			if (r != null) return r;
			else return defaultValues.get(p);
		}
		else return defaultValues.get(p);
	}
	
	/**
	 * Gives map for specified predicate.
	 * @param p Specified predicate.
	 * @return Map of explicit values of the predicate or null if there are none.
	 */
	public Map<Tuple,Interval> getValueMap(Predicate p)
	{
		// Returns the stored map itself, not a copy. Writes through it bypass the default
		// bookkeeping in setValue.
		return values.get(p);
	}
	
	/**
	 * Gets set of all values for specified atom.
	 * @param a Concrete atom.
	 * @return Set of NamedValues.
	 */
	public Set<NamedValue> getExplicitValues(Term a)
	{
		return getExplicitValues(a.getPredicate(), a.getArguments());
	}
	
	/**
	 * Gets set of all values for specified <b>p</b> and all tuple <b>t</b> that conforms with <b>i</b> .
	 * @param p Specified predicate.
	 * @param i Values of all arguments for specific tuple.
	 * @return Set of NamedValues which conforms with specific argument values.
	 */
	public Set<NamedValue> getExplicitValues(Predicate p, Tuple i)
	{
		Set<NamedValue> set = new HashSet<NamedValue>();
		Map range = values.get(p);
		if (range != null)
		{	
			for (Map.Entry<Tuple,Interval> entry : (Set<Map.Entry<Tuple,Interval>>)range.entrySet())
			{
				// Only entries whose stored tuple unifies with i are collected. Default values are
				// not included.
				if (Unifier.doUnify(i, entry.getKey()))
				{				
					set.add(new NamedValue(entry.getKey(),entry.getValue()));
				}
			}
		}
		return set;
	}
	
	/**
	 * Gets set of all values for specified <b>p</b>.
	 * @param p Specified predicate.
	 * @return Set of all NamedValues.
	 */
	public Set<NamedValue> getExplicitValues(Predicate p)
	{
		Set<NamedValue> set = new HashSet<NamedValue>();
		Map range = values.get(p);
		if (range != null)
		{	
			for (Map.Entry<Tuple,Interval> entry : (Set<Map.Entry<Tuple,Interval>>)range.entrySet())
			{
				set.add(new NamedValue(entry.getKey(),entry.getValue()));
			}
		}
		return set;	
	}	
	
	/**
	 * Returns set of all predicates which occur in this interpretation's arguments.
	 * @return Set of predicates.
	 */
	public Set<Predicate> getPredicates()
	{
		return this.predicates.keySet();
	}
	
	/**
	 * Calculates distance between two interpretations by whole atom base.
	 * @param df Metric.
	 * @param I2 Second interpretation.
	 * @param average If true distance sum is divided by number of atoms, if false distance sum is returned.
	 * @return Distance.
	 */
	public double distance(Distance df, Interpretation I2, boolean average)
	{
		// There are three passes. First, explicit values here are compared against I2. Second,
		// explicit values found only in I2 are compared against this interpretation. Third, all
		// remaining tuples are compared once through the two defaults, weighted by their count.
		double d = 0;
		Map setPredicateSet = new HashMap();
		int size = 0;
		for (Map.Entry<Predicate,Map> m : (Set<Map.Entry<Predicate,Map>>)values.entrySet())
		{
			Predicate p = m.getKey();
			Map pm = m.getValue();	
			Set pset1 = (Set)setPredicateSet.get(p);
			if (pset1 == null)
			{
				pset1 = new HashSet();
				setPredicateSet.put(p,pset1);
			}
			for (Map.Entry<Tuple,Interval> tm : (Set<Map.Entry<Tuple,Interval>>)pm.entrySet())
			{
				d += df.compute(tm.getValue(), I2.getValue(p,tm.getKey()));
				++size;
				// Compared tuples are recorded per predicate, so the second pass skips them and
				// the third pass subtracts them.
				pset1.add(tm.getKey());
			}
		}
		for (Map.Entry<Predicate,Map> m : (Set<Map.Entry<Predicate,Map>>)I2.values.entrySet())
		{
			Predicate p = m.getKey();
			Map pm = m.getValue();	
			Set pset1 = (Set)setPredicateSet.get(p);
			if (pset1 == null)
			{
				pset1 = new HashSet();
				setPredicateSet.put(p,pset1);
			}
			for (Map.Entry<Tuple,Interval> tm : (Set<Map.Entry<Tuple,Interval>>)pm.entrySet())
			{
				if (pset1.contains(tm.getKey())) continue;
				d += df.compute(tm.getValue(), getValue(p,tm.getKey()));
				++size;
				pset1.add(tm.getKey());
			}
		}
		// Example: a predicate has 10 tuples, 3 explicit here and 2 in I2, one of them shared.
		// Then 4 tuples are compared individually and the other 6 add 6 times the default
		// distance.
		for (Predicate p : this.predicates.keySet())
		{
			int el = this.predicates.get(p);
			Set pset1 = (Set)setPredicateSet.get(p);
			if (pset1 != null) el -= pset1.size();
			if (el > 0)
			{
				d += el*df.compute(getDefaultValue(p), I2.getDefaultValue(p));
				size += el;
			}
		}		
		// Prints the atom count to standard output on every call.
		System.out.println("COUNTI "+size);
		// With average set and no atoms counted, 0/0.0 gives NaN.
		if (average) return d/(double)size; else return d;
	}
	
	/**
	 * Calculates distance between two interpretations by predicates specified with argument.
	 * @param df Metric.
	 * @param I2 Second interpretation.
	 * @param predicateSet Predicates which are used for distance calculation.
	 * @param average If true distance sum is divided by number of atoms, if false distance sum is returned.
	 * @return Distance.
	 */
	public double distance(Distance df, Interpretation I2, Set<Predicate> predicateSet, boolean average)
	{
		double d = 0;
		Map setPredicateSet = new HashMap();
		int size = 0;
		for (Map.Entry<Predicate,Map> m : (Set<Map.Entry<Predicate,Map>>)values.entrySet())
		{
			Predicate p = m.getKey();
			// Predicates outside predicateSet are skipped in all three passes.
			if (!predicateSet.contains(p)) continue;
			Map pm = m.getValue();	
			Set pset1 = (Set)setPredicateSet.get(p);
			if (pset1 == null)
			{
				pset1 = new HashSet();
				setPredicateSet.put(p,pset1);
			}
			for (Map.Entry<Tuple,Interval> tm : (Set<Map.Entry<Tuple,Interval>>)pm.entrySet())
			{
				d += df.compute(tm.getValue(), I2.getValue(p,tm.getKey()));
				++size;
				pset1.add(tm.getKey());
			}
		}
		for (Map.Entry<Predicate,Map> m : (Set<Map.Entry<Predicate,Map>>)I2.values.entrySet())
		{
			Predicate p = m.getKey();
			if (!predicateSet.contains(p)) continue;
			Map pm = m.getValue();	
			Set pset1 = (Set)setPredicateSet.get(p);
			if (pset1 == null)
			{
				pset1 = new HashSet();
				setPredicateSet.put(p,pset1);
			}
			for (Map.Entry<Tuple,Interval> tm : (Set<Map.Entry<Tuple,Interval>>)pm.entrySet())
			{
				if (pset1.contains(tm.getKey())) continue;
				// This interpretation's value is passed first, as in the first pass.
				d += df.compute(getValue(p,tm.getKey()), tm.getValue());
				++size;
				pset1.add(tm.getKey());
			}
		}
		for (Predicate p : this.predicates.keySet())
		{
			if (!predicateSet.contains(p)) continue;
			int el = this.predicates.get(p);
			Set pset1 = (Set)setPredicateSet.get(p);
			if (pset1 != null) el -= pset1.size();
			if (el > 0)
			{
				d += el*df.compute(getDefaultValue(p), I2.getDefaultValue(p));
				size += el;
			}
		}		
		System.out.println("COUNTI "+size+" "+d);
		if (average) return d/(double)size; else return d;
	}
	
	/**
	 * Performs random noise of specified size on specified preidcate values.
	 * @param predicateSet Predicates which are used.
	 * @param noise Noise size (scale of the Gaussian noise).
	 */
	public void disturb(Set<Predicate> predicateSet, double noise)
	{
		// Seeded from the clock, so successive runs give different noise.
		Random r = new Random(System.currentTimeMillis());
		for (Predicate p : predicateSet)
		{
			// Each predicate in predicateSet must have explicit values, otherwise pm is null here.
			// Default values are never disturbed.
			Map pm = values.get(p);	
			for (Iterator it = pm.values().iterator(); it.hasNext(); )
			{
				Interval i = (Interval)(it.next());
				// Changes the stored Interval in place, so objects obtained earlier from getValue,
				// getValueMap or getExplicitValues see the noise. The result is bounded to 0..1.
				i.add(Interval.multiply(noise*r.nextGaussian(),Interval.UNIT_INTERVAL));
				i.bound(0.0, 1.0);
			}
		}	
	}
	
	public boolean isEqual(Interpretation I2)
	{
		// Each explicit value here must equal I2's value, explicit or default, and both sides must
		// have the same defaults and the same number of explicit values per predicate.
		if (this.values.size() != I2.values.size() || !this.defaultValues.equals(I2.defaultValues)) return false;
		for (Map.Entry<Predicate,Map> m : (Set<Map.Entry<Predicate,Map>>)values.entrySet())
		{
			Predicate p = m.getKey();
			Map pm = m.getValue();	
			if (pm.size() != (I2.values.get(p) == null ? 0 : I2.values.get(p).size())) return false;
			for (Map.Entry<Tuple,Interval> tm : (Set<Map.Entry<Tuple,Interval>>)pm.entrySet())
			{	
				Interval I = I2.getValue(p,tm.getKey());
				if (I == null || !tm.getValue().equals(I)) return false;
			}
		}		
		return true;
	}
	
	public String toString() 
	{ 
		String s = "";
		for (Predicate p : this.predicates.keySet())
		{
			// The four special atoms are fixed and left out of the listing.
			if (p.equals(Predicate.TRUTH_PREDICATE) || p.equals(Predicate.FALSE_PREDICATE) || p.equals(Predicate.UNKNOWN_PREDICATE) || p.equals(Predicate.INCONSISTENT_PREDICATE)) continue;
			Map pm = values.get(p);
			if (pm != null) 
				for (Map.Entry<Tuple,Interval> e : (Set<Map.Entry<Tuple,Interval>>)pm.entrySet())
					s += p.toString() + e.getKey() + " = " + e.getValue() + "\n";
			//Default value is printed if the predicate still has one
			Interval dv = this.defaultValues.get(p);
			if (dv != null)
			{
				// A tuple of distinct variables stands for every tuple without an explicit value.
				s += p.toString() + Tuple.distinctVariablesTuple(p.getArity()) + "=" + dv + "\n";		
			}
		}
		return s; 
	}
}
