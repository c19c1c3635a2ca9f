package db;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import math.MultiSet;

import wfd.LogicSet;
import wfd.Predicate;
import wfd.semantics.Semantics;

/** 
 * <code>DynamicFactSet</code> is a set of
 * {@link DynamicFact facts from database}.<br>
 * It uses the following data structures:
 * <ol>
 * <li><code>MultiSet</code> to store the <code>Dynamic</code> facts;</li>
 * <li><code>QuerySet</code> to retrieve data from a database;</li>
 * <li><code>Map</code> to store a fast access to the facts.</li>
 * </ol>
 *
 * <p>The only allowed modification is {@link #addFact addFact}.
 *
 * <p>A <code>DynamicFactSet</code> object leads to a <code>LogicSet</code>
 * object that can be built by rewriting (i.e. expanding) all the dynamic
 * facts and rules. This will produce a <code>LogicSet</code> with the entire
 * <b>database</b> loaded into memory. For this reason, this method can also
 * cause the <code>VirtualMachineError</code> of java, named
 * <code>java.lang.OutOfMemoryError</code>.
 * 
 * <p>Querying a big database without using <code>LIMIT</code>
 * SQL statements (this is not done automatically), can cause memory problems.
 */
public class DynamicFactSet {

  /** Database where dynamic facts are stored. */
  private QuerySet db;

  /** Map the facts to their predicate. */
  private Map predicateMap;

  /**
   * Create a <code>DynamicFactSet</code> for the supplied semantics.
   *
   * @param querySet db where dynamic facts are stored.
   * @param semantics <code>Semantics</code> used for those facts.
   */
  public DynamicFactSet(QuerySet querySet, Semantics semantics) {
    // The semantics argument is not kept.
    db = querySet;
    predicateMap = new HashMap();
  }

  /**
   * Add a new <code>DynamicFact</code> to this <code>DynamicFactSet</code>.
   *
   * @param f a new <code>DynamicFact</code> for this set.
   */
  public void addFact(DynamicFact f) {
    // disregard facts without a predicate
    if (f.getPredicate() == null) return;
    // retrieve the facts with the same predicate
    MultiSet ms = (MultiSet) predicateMap.get(f.getPredicate());
    // if there are none yet, create their set
    if (ms == null) {
      ms = new MultiSet();
      // Facts are grouped by Predicate as a map key, so grouping follows Predicate's equals and
      // hashCode.
      predicateMap.put(f.getPredicate(), ms);
    }
    // add the fact to the set
    ms.add(f);
  }

  /**
   * Return a <code>Set</code> of predicate occurring into this
   * dynamic fact set.
   *
   * @return a <code>Set</code> containing the predicate occurred in this
   *         dynamic fact set.
   */
  public Set<Predicate> predicateSet() {
    // This is a live view of the keys. Only predicates that have at least one fact appear.
    return predicateMap.keySet();
  }

  /**
   * Return all facts with a given predicate.
   *
   * @param pred the predicate of interest.
   *
   * @return a <code>MultiSet</code> with all facts with a given predicate.
   */
  public MultiSet getFacts(Predicate pred) {
    // check if there is any fact with the specified predicate
    MultiSet m = (MultiSet) predicateMap.get(pred);
    // if not, return an empty set
    if (m == null)
      return new MultiSet();
    else
      return m;
  }

  /**
   * Return the database bound to this <code>DynamicFactSet</code>.
   *
   * @return the database.
   */
  public QuerySet getQuerySet() {
    return db;
  }

  /**
   * Rewrite all facts in this <code>DynamicFactSet</code> to new fixed facts.<br>
   * <b>Warning</b>: the result can be very big since the whole database can be
   * loaded into memory. For this reason this method can also cause the
   * <code>VirtualMachineError</code> of java, named
   * <code>java.lang.OutOfMemoryError</code>.
   *
   * @param rs a <code>LogicSet</code> to store the new <code>Fact</code>s.
   * @param ds the domains of the new facts.
   *
   * @throws SQLException  
   * @throws FuzzyfierException  
   */
  public void expandInto(LogicSet rs, DomainSet ds) throws SQLException,
                           FuzzyfierException, Exception {
    Iterator i, i2;
    // predicateMap is a HashMap, so predicates are expanded in no fixed order.
    i = predicateSet().iterator();
    while (i.hasNext()) {
      i2 = getFacts((Predicate) i.next()).values().iterator();
      while (i2.hasNext()) {
        DynamicFact f = (DynamicFact) i2.next();
        // Each fact runs its own query on the bound database. A null rs means the built facts are
        // returned by the call and then discarded.
        f.expandInto(rs, db, ds);
      }
    }
  }

  /**
   * Return a string describing the set.
   *
   * @return a string describing the set.
   */
  public String toString() {
    String result = "";
    Iterator i = predicateMap.values().iterator();
    while (i.hasNext()) {
      // Each predicate's MultiSet is printed on its own line, with no trailing newline.
      result += i.next();
      if (i.hasNext()) result += "\n";
    }
    return result;
  }

}
