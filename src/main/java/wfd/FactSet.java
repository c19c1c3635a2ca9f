package wfd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import math.MultiSet;

/**
 * <p>Title: wfd.FactSet</p>
 *
 * <p>Description: A set of functional triples, used as a knowledge base of facts </p>
 */
public class FactSet extends LogicSet {
  /**
   * Facts are grouped by predicate so getFacts needs no scan; constants keeps every argument
   * constant in sorted order.
   */
  private Map<Predicate, MultiSet> predicateMap = new HashMap<Predicate, MultiSet>();
  private Set constants = new TreeSet();

  public FactSet() {}

  public FactSet(File f) throws Exception {
    this(f.getPath());
  }

  public FactSet(String path) throws Exception {
    try (BufferedReader br = new BufferedReader(new FileReader(path))) {
      String line = br.readLine();
      while (line != null) {
        // Only lines starting exactly with "//" and blank lines are skipped; an indented comment
        // goes to parseFact. Any malformed line throws and stops loading.
        if (! (line.startsWith("//") || line.trim().length() == 0)) {
          Fact f =  Fact.parseFact(line);
          addFact(f);
        }
        line = br.readLine();
      }
    }
  }

  public void addFact(String s) throws Exception {
    // Null strings, comments and blank strings are ignored without error.
    if (s != null && ! s.startsWith("//") && s.trim().length() > 0){
      addFact(Fact.parseFact(s));
    }
  }

  /** Add a fact into the set
   * @param fact TFact
   */
  public void addFact(Fact fact) {
    Predicate p = fact.getPredicate();
    MultiSet sameP = predicateMap.get(p);
    if (sameP == null) {
      sameP = new MultiSet();
      predicateMap.put(p, sameP);
    }
    sameP.add(fact);
    Tuple arg = fact.getArguments();
    constants.addAll(arg.getConstants());
  }

  public Set<Predicate> predicateSet() {
    return predicateMap.keySet();
  }

  /**
   * Return all the facts with a specific predicate
   * @param p Predicate The predicate for the facts
   * @return MultiSet All the facts with the predicate
   */
  public MultiSet getFacts(Predicate p) {
    MultiSet facts = predicateMap.get(p);
    // For an unknown predicate a fresh empty multiset is returned, never null, and adding to it
    // does not change this set. For a known predicate the stored multiset itself is returned.
    if (facts == null)
      return new MultiSet();
    else
      return facts;
  }

  public String toString() {
    String s = "";
    // One line per predicate group, in HashMap order.
    for (Iterator i = predicateMap.values().iterator(); i.hasNext(); ) {
      s += i.next();
      if (i.hasNext())
        s += "\n";
    }
    return s;
  }

  public String toRuleMLString(String positiveOrNot) {
	    String r = "";
	    for (Iterator i = predicateMap.values().iterator(); i.hasNext(); ) {
	      MultiSet ms = (MultiSet) i.next();
	      Vector v = ms.values();
	      for(int j=0;j<v.size();j++) {
	    	  r+=((Fact) v.get(j)).toRuleMLString(positiveOrNot)+"\n";
	    	  // Each atom is followed by a line holding a single space.
	    	  r+=" "+"\n";
	      }
	    }
	    return r;
	  }

}
