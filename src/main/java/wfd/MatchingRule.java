package wfd;

import java.util.Comparator;

/**
 * Class for holding a rule with unifier for head.
 */
public class MatchingRule
{
	private Rule rule;
	private Unifier un;
	
	/**
	 * Creation of matching rule.
	 */
	public MatchingRule(Rule rule, Unifier un)
	{
		this.rule = rule;
		this.un = un;
	}
	
	/**
	 * Gets rule.
	 */
	public Rule getRule()
	{
		return rule;
	}
	
	/**
	 * Gets unifier
	 */
	public Unifier getUnifier()
	{
		return un;
	}
	
	public String toString()
	{
		return rule + " by " + un;
	}
	
	/**
	 * Returns comparator which compares matching rules for strength of heads, weaker heads will be ordered first.
	 * @return Comparator.
	 */
	public static Comparator strengthComparator()
	{
	    return new Comparator()
	    {
	      // Orders by ascending head weight, so weaker heads come first. Equal weights, and NaN,
	      // compare as 0, so a sorted set would keep only one such rule.
	      public int compare(Object obj1, Object obj2)
	      {
	        // Compare the head weights
	        double weight1 = ((MatchingRule) obj1).getRule().getHead().getWeight();
	        double weight2 = ((MatchingRule) obj2).getRule().getHead().getWeight();
	        if (weight1 < weight2) return -1;
	        else if (weight1 > weight2) return 1;
	        else return 0;
	      }
	    };
	}
}
