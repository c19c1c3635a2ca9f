package db;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import math.Interval;

import utils.Utils;

import wfd.ParseException;
import wfd.Predicate;
import wfd.semantics.Semantics;

/**
 * <code>DomainSet</code> maintains the structure of the domains of elements
 * used in <code>db</code> package.
 * It maintains a <code>Map</code> of domains of constants as well as a
 * typing system for the <code>Predicate</code> used in logic programming.
 * <p>NOTE: the domains are computed lazily. That means that they are fetched
 * only when needed. This, however, can be avoid by forcing the computation
 * using the <code>forceCompute</code> method.
 */
public class DomainSet implements Cloneable {

  /** Domain of constants. */
  private Map<String, Domain> domains;
  /** Typing system. */
  private Map<Predicate, Domain[]> tPredicates;
  /** Default values for each declared predicate. */
  private Map<Predicate, Interval> vPredicates;
  /** Connection to the database. */
  private QuerySet querySet;
  /** Semantics used. */
  private Semantics semantics;
  /** Flag to indicate if it's typed or not. */
  private boolean nonTrivial;

  /**
   * Utility class holding a (query, column) pair.
   */
  private class DomainPair {
    /** Database query. */
    String query;
    /** Column to retrive inside this query. */
    String column;

    /**
     * Build a Pair (query, column).
     *
     * @param query a SQL query string.
     * @param column the column of result to be used.
     */
    DomainPair(String query, String column) {
      this.query = query;
      this.column = column;
    }

    /**
     * Return a hashcode for this <code>DomainPair</code> object.
     *
     * @return a hash code representing this <code>DomainPair</code> object.
     */
    public int hashCode() {
      return query.hashCode() + column.hashCode();
    }

    /**
     * Determine if a given object is equal to this object.
     *
     * @param o a given object.
     *
     * @return <code>true</code> iff this is equals to <code>o</code>.
     */
    public boolean equals(Object o) {
      return query.equals(((DomainPair) o).query) &&
             column.equals(((DomainPair) o).column);
    }
  };

  /**
   * Build a new <code>DomainSet</code> object.
   *
   * @param nonTrivialDomain <code>true</code> if the DomainSet is a
   *        non <code>Trivial</code> one; <code>false</code> otherwise.
   * @param semantics the semantics which this program relies on.
   * @param querySet the database query set.
   */
  public DomainSet(boolean nonTrivialDomain, Semantics semantics,
                   QuerySet querySet) {
    this.semantics = semantics;
    nonTrivial = nonTrivialDomain;
    this.querySet = querySet;
    domains = new HashMap<String, Domain>();
    tPredicates = new HashMap<Predicate, Domain[]>();
    vPredicates = new HashMap<Predicate, Interval>();
    // A trivial set holds a single domain under the default name, and getDomain hands it out for
    // every argument.
    if (!nonTrivialDomain)
      domains.put(Domain.DEFAULT_DOMAIN,
                  new Domain(Domain.DEFAULT_DOMAIN, querySet));
  }

  /**
   * Return a clone of this <code>DomainSet</code> object. The maps are
   * copied, while the domains inside them are shared with the original.
   *
   * @return a clone of this <code>DomainSet</code> object.
   */
  public Object clone() {
    try {
      DomainSet result = (DomainSet) super.clone();
      // The maps are copied, so the clone can gain or lose entries on its own. The Domain objects,
      // the Domain arrays and the QuerySet stay shared, so adding a constant to an existing domain
      // or computing it affects both sets.
      result.domains = (HashMap<String, Domain>) ((HashMap) domains).clone();
      result.tPredicates =
        (HashMap<Predicate, Domain[]>) ((HashMap) tPredicates).clone();
      result.vPredicates =
        (HashMap<Predicate, Interval>) ((HashMap) vPredicates).clone();
      result.semantics = semantics;
      result.nonTrivial = nonTrivial;
      return result;
    } catch (CloneNotSupportedException e) {
      // this should not happen
      throw new InternalError();
    }
  }

  /**
   * Compute the domains of this <code>DomainSet</code> object.
   * This method is necessary before using any method that needs domains
   * to be computed. If instead the user does not want to to trust the
   * laziness of the algorithm, the <code>forceCompute</code> method can
   * be used.<br>
   * Basically, this is a debugging method to quickly see the effects of
   * the computation of the domains.
   */
  public void compute() throws Exception {
    // Only domains not yet computed run their queries.
    for (Domain d : domains.values())
      d.compute();
  }

  /**
   * Compute the domains of this <code>DomainSet</code> object from scratch.
   * This method is necessary before using any method that needs domains
   * to be computed. If instead the user does not want to to trust the laziness
   * of the algorithm, the <code>forceCompute</code> method can be used.<br>
   * Basically, this is a debugging method to quickly see the effects of the
   * computation of the domains.
   */
  public void forceCompute() throws Exception {
    for (Domain d : domains.values())
      d.forceCompute();
  }

  /**
   * Test whether a program is Trivial or not.
   *
   * @return <code>true</code> iff all predicates of this program are
   *         Trivial ones as defined in the <code>Predicate</code> definition.
   */
  public boolean isTrivial() {
    return !nonTrivial;
  }

  /**
   * Add a trivial <code>Predicate</code> to this <code>DomainSet</code>.
   *
   * @param p the desired <code>Predicate</code>.
   */
  public void addTrivialPredicate(Predicate p) {
    // Trivial predicates go only into vPredicates, so getPredicateBase and isTyped do not report
    // them.
    vPredicates.put(p, semantics.bottom());
  }

  /**
   * Return the predicate base of this program.
   *
   * @return a <code>Set</code> of all predicate used in this program.
   */
  public Set<Predicate> getPredicateBase() {
    // The returned set is the map's live key view.
    return tPredicates.keySet();
  }

  /**
   * Return the corresponding <code>Domain</code> object.
   *
   * @param name of the wanted domain.
   *
   * @return the corresponding <code>Domain</code> of this set.
   */
  public Domain getByName(String name) {
    return domains.get(name);
  }

  /**
   * Add a database query and column to a certain <code>Domain</code>.<br>
   * If the domain does not exist yet, it is created.
   *
   * @param name the name of the domain.
   * @param query a database query.
   * @param column the column of the query to be retrieved.
   */
  public void add(String name, String query, String column) {
    Domain d = domains.get(name);
    if (d == null) {
      d = new Domain(name, querySet);
      domains.put(name, d);
    }
    d.addSource(query, column);
  }

  /**
   * Add a constant to a certain <code>Domain</code>.<br>
   * If the domain does not exist yet, it is created.
   *
   * @param name the name of the domain.
   * @param constant a string containing the constant's value.
   */
  public void add(String name, String constant) {
    Domain d = domains.get(name);
    if (d == null) {
      d = new Domain(name, querySet);
      domains.put(name, d);
    }
    d.addConstant(constant);
  }

  /**
   * Remove a constant from a certain <code>Domain</code>.<br>
   * Nothing happens if the domain does not exist.
   *
   * @param name the name of the domain.
   * @param constant a string containing the constant's value.
   */
  public void remove(String name, String constant) {
    Domain d = domains.get(name);
    if (d != null) {
      d.removeConstant(constant);
    }
  }

  /**
   * Parse a predicate definition and store its data in internal data
   * structures.<br>
   * Example of predicate definitions:<br>
   * <ul>
   * <li><code>pred[Domain1, Domain2]</code></li>
   * <li><code>pred[Domain1]: 0.5</code></li>
   * <li><code>pred[Domain1, Domain2, Domain3]: [0.0, 0.7]</code></li>
   * </ul>
   *
   * @param line the predicate definition line to be decoded.
   *
   * @throws ParseException
   */
  public void parsePredicate(String line) throws ParseException {
    // In a trivial set, definitions are ignored without being parsed, so syntax errors are not
    // reported.
    if (!nonTrivial)
      return;

    Interval i;
    String pred, tmp;
    int start, end, sep;
    // Bottom is the default when the definition has no ':'.
    i = semantics.bottom();
    // Splits at the first ':'. For example, "p[D]: 0.5" gives pred "p[D]" and the interval [0.5,
    // 0.5].
    sep = line.indexOf(":");
    if (sep != -1) { // has default value
      // Get (pred, tmp): pred is always present, tmp is the default assignment
      pred = line.substring(0, sep).trim();
      tmp = line.substring(sep + 1).trim();
      if (tmp.length() <= 0)
        throw new ParseException("Missing default value.");
      if (tmp.startsWith("[")) { // is a interval [a, b]
        int sep2 = tmp.indexOf("]");
        if (sep2 < 0)
          throw new ParseException("Missing closing \']\' from interval " +
                                   "definition.");
        // The closing ']' must end the default value text.
        if (tmp.length() > sep2 + 1)
          throw new ParseException("Extra characters after value \'" +
                                   tmp.substring(0, sep2 + 1) + "\'.");
        tmp = tmp.substring(1, sep2).trim();
        // Splits at the first comma, so "[0.0, 0.7]" gives 0.0 and 0.7.
        int sep3 = tmp.indexOf(",");
        if (sep3 < 0)
          throw new ParseException("Not an interval: \'" + tmp + "\'.");
        String low = tmp.substring(0, sep3).trim(),
               high = tmp.substring(sep3 + 1).trim();
        double d1 = 0.0,
               d2 = 0.0;
        try {
          d1 = Double.parseDouble(low);
        } catch (Exception e) {
          throw new ParseException("Not a number: \'" + low + "\'.");
        }
        try {
          d2 = Double.parseDouble(high);
        } catch (Exception e) {
          throw new ParseException("Not a number: \'" + high + "\'.");
        }
        i = new Interval(d1, d2);
      } else { // is a single value
        double d;
        try {
          d = Double.parseDouble(tmp);
        } catch (Exception e) {
          throw new ParseException("Not a number: \'" + tmp + "\'.");
        }
        i = new Interval(d, d);
      }
    } else { // has no default value assumed
      pred = line.trim();
    }
    start = pred.indexOf("[");
    end = pred.indexOf("]");
    if (start < 0) throw new ParseException("Missing opening \'[\' from predicate definition.");
    if (end < 0) throw new ParseException("Missing closing \']\' from predicate definition.");
    // Nothing may follow the domain list's ']'.
    if (pred.length() > end + 1) {
      throw new ParseException("Extra characters after \'" +
                               pred.substring(0, end+1) + "\'.");
    }
    String predName = pred.substring(0, start).trim();
    if (predName.length() == 0)
      throw new ParseException("Missing predicate name.");
    if (!Utils.isAlphanumeric(predName)) {
      throw new ParseException("Not allowed charaters in \'" + predName +
                               "\'.");
    }
    // first build an array of domains, then get the predicate
    String[] domainNames = pred.substring(start + 1, end).trim().split(",");
    Domain[] tmpDomains = new Domain[domainNames.length];
    for (int a = 0; a < domainNames.length; a++) {
      // trim the domain names
      domainNames[a] = domainNames[a].trim();
      if (!domains.containsKey(domainNames[a]) )
        throw new ParseException("Undefined domain \'" + domainNames[a] +
                                 "\'.");
      tmpDomains[a] = domains.get(domainNames[a]);
    }
    // A definition equal to an earlier predicate replaces its domains and default.
    Predicate p = new Predicate(predName, domainNames.length);
    // store data in internal structures
    tPredicates.put(p, tmpDomains);
    vPredicates.put(p, i);
  }

  /**
   * Return the default predicate value for a certain predicate. If the
   * program is Trivial, the method always returns the bottom value of the
   * semantics.
   *
   * @param p a certain <code>Predicate</code>.
   *
   * @return the default value if any, <code>null</code> for an undeclared
   *         predicate of a non Trivial program.
   */
  public Interval defaultValue(Predicate p) {
    // Gives null for a predicate not declared in a non-trivial set.
    if (nonTrivial)
      return vPredicates.get(p);
    else
      return semantics.bottom();
  }

  /**
   * Test whether a certain predicate is typed or not.
   *
   * @return <code>true</code> iff the predicate is typed.
   */
  public boolean isTyped(Predicate p) {
    if (nonTrivial)
      return tPredicates.containsKey(p);
    else
      return false;
  }

  /**
   * Return an array of integers containing the dimension of the array of
   * domains supplied as parameter.
   *
   * @param domains an array of <code>Domain</code> to treat.
   *
   * @return an array of integers containing the domains' dimensions.
   */
  public int[] getDomainDimension(Domain[] domains) throws Exception {
    // Calling size here computes each domain, which may run database queries.
    int[] result = new int[domains.length];
    for (int a = 0; a < domains.length; a++) {
      result[a] = domains[a].size();
    }
    return result;
  }

  /**
   * Given a <code>Predicate</code>, return its domain list.
   *
   * @param p a certain <code>Predicate</code>.
   *
   * @return all the <code>Domain</code>'s arguments of the predicate.
   */
  public Domain[] getDomain(Predicate p) {
    if (nonTrivial) {
      return tPredicates.get(p);
    } else {
      // A trivial set builds a fresh array per call, with one default domain for each argument.
      Domain[] result = new Domain[p.getArity()];
      for (int a = 0; a < result.length; a++)
        result[a] = domains.get(Domain.DEFAULT_DOMAIN);
      return result;
    }
  }

  /**
   * Return the <code>Domain</code> of a certain predicate's argument.
   *
   * @param p a certain <code>Predicate</code>.
   * @param i the i-th argument of that predicate.
   *
   * @return the desired the <code>Domain</code> of a certain predicate's
   *         argument.
   */
  public Domain getDomain(Predicate p, int i) {
    if (nonTrivial) {
      // Gives null for an untyped predicate. i is not range-checked against the arity.
      Domain[] tmp = tPredicates.get(p);
      if (tmp == null)
        return null;
      else
        return tmp[i];
    } else {
      return domains.get(Domain.DEFAULT_DOMAIN);
    }
  }

}
