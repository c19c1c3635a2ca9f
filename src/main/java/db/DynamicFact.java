package db;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import math.Interval;

import wfd.Fact;
import wfd.FactSet;
import wfd.LogicSet;
import wfd.Predicate;
import wfd.Rule;
import wfd.RuleSet;
import wfd.Tuple;

/*
 * A <code>DynamicFact</code> stores a database "dynamic" fact, where
 * unconstrained variables can be "unfolded". The query part is divided in
 * constrained and unconstrained variables.
 */
public class DynamicFact {

  /** Fact's predicate. */
  public Predicate pred;
  /** Fact's interval value. */
  public Interval value;
  /** The query associated with the fact. */
  public String query;
  /** The type of fuzzyfication used to obtain the interval value. */
  public Fuzzyfier fuzzyfier;
  /** Fact's constants. */
  public String[] cons;
  /** Flag to indicate if the corresponding fact argument is constrained. */
  public boolean[] quer;
  /** Column to be used to build the membership value, if unconstrained. */
  public String vCons;
  /** Flag to indicate if the corresponding value is constrained. */
  public boolean vQuer;
  /** Default value in case the query returns no result. */
  public Interval defaultValue;
  /** Fact's original head constant. */
  public String hcons;
  /** Flag to indicate if the fact head is a function. */
  public boolean hquer;

  /** Tuple of arguments. */
  private Tuple args;

  /**
   * Create a new <code>DynamicFact</code>.
   *
   * @param hcons fact's head constant.
   * @param hquer <code>true</code> if the fact head is a function;
   *        <code>false</code> otherwise.
   * @param value fact's interval value.
   * @param query the query associated with the fact.
   * @param fuzzyfier the type of fuzzyfication used to obtain the interval
   *        value.
   * @param defaultValue default value in case the query returns no result.
   * @param cons fact's constants.
   * @param quer array of flags to indicate if the corresponding fact argument
   *        is constrained.
   * @param vCons column to be used to build the membership value, if
   *        unconstrained.
   * @param vQuer flag to indicate if the corresponding value is constrained.
   */
  public DynamicFact(String hcons, boolean hquer, Interval value, String query,
                     Fuzzyfier fuzzyfier, Interval defaultValue, String[] cons,
                     boolean[] quer, String vCons, boolean vQuer) {
    // if the fact head is a function, predicate is null
    if (!hquer)
      this.pred = new Predicate(hcons, cons.length);
    else
      this.pred = null;
    // A null pred, used when the head is a function, makes DynamicFactSet.addFact ignore this
    // fact. cons and quer are stored without copying and must have the same length.
    this.hcons = hcons;
    this.hquer = hquer;
    this.value = value;
    this.query = query;
    this.fuzzyfier = fuzzyfier;
    this.defaultValue = defaultValue;
    this.cons = cons;
    this.quer = quer;
    this.vCons = vCons;
    this.vQuer = vQuer;
    // initialize the arguments, flagged ones get a leading underscore
    String[] args = new String[cons.length];
    // For example, cons {"X", "b"} with quer {true, false} gives the arguments ("_X", "b").
    for (int a = 0; a < cons.length; a++)
      if (quer[a])
        args[a] = "_" + cons[a];
      else
        args[a] = cons[a];
    this.args = new Tuple(args);
  }

  /**
   * This constructor is used when taking away the uncertainty from a fact.
   * In such case, the assumption that the fact is {@link #quer unconstrained}
   * and the {@link #fuzzyfier fuzzyfier} can be discarded.
   *
   * @param hcons fact's head constant.
   * @param value fact's interval value.
   * @param cons fact's constants.
   */
  public DynamicFact(String hcons, Interval value, String[] cons) {
    this.pred = new Predicate(hcons, cons.length);
    this.hcons = hcons;
    this.hquer = false;
    this.value = value;
    this.query = null;
    this.fuzzyfier = null;
    this.defaultValue = null;
    this.cons = cons;
    // All flags false means every argument is constrained, so args is built from cons unchanged.
    this.quer = new boolean[cons.length];
    Arrays.fill(quer, false);
    this.vCons = null;
    this.vQuer = false;
    this.args = new Tuple(cons);
  }

  /**
   * Return this fact's predicate.
   *
   * @return this fact's predicate.
   */
  public Predicate getPredicate() {
    return pred;
  }

  /**
   * Return this fact's arguments. Unconstrained arguments begin with an
   * underscore symbol '_'.
   *
   * @return this fact's arguments.
   */
  public Tuple getArguments() {
    return args;
  }

  /**
   * Expand this <code>DynamicFact</code> to a <code>Set</code> of new
   * <code>Fact</code> objects. Those facts will be added to the supplied
   * <code>LogicSet</code>, as rules if it's a <code>RuleSet</code> and as
   * facts otherwise.<br>
   * It can throw a <em>FuzzyfierException</em> if the data retrieved from the
   * database doesn't match with its interpretation when it builds new facts.
   *
   * @param target the <code>LogicSet</code> to add the new
   *        <code>Fact</code>s to.
   * @param querySet the database to connect to.
   * @param domainSet the domains of the new facts.
   * @see QuerySet#expandDynamicFact(DynamicFact, boolean, Map, DomainSet)
   *
   * @throws SQLException  
   * @throws FuzzyfierException  
   *
   * @return the new <code>Set</code> of <code>Fact</code>s built.
   */
  public Set expandInto(LogicSet target, QuerySet querySet,
                        DomainSet domainSet) throws SQLException,
                        FuzzyfierException, Exception {
    // No query parameters are passed.
    return expandInto(target, querySet, null, domainSet);
  }

  /**
   * Expand this <code>DynamicFact</code> to a <code>Set</code> of new
   * <code>Fact</code> objects. Those facts will be added to the supplied
   * <code>LogicSet</code>, as rules if it's a <code>RuleSet</code> and as
   * facts otherwise.<br>
   * It can throw a <em>FuzzyfierException</em> if the data retrieved from the
   * database doesn't match with its interpretation when it builds new facts.
   *
   * @param target the <code>LogicSet</code> to add the new
   *        <code>Fact</code>s.
   * @param querySet the database to connect to.
   * @param querySetConfig a <code>Map</code> containing the parameters for
   *        the query.
   * @param domainSet the domains of the new facts.
   * @see QuerySet#expandDynamicFact(DynamicFact, boolean, Map, DomainSet)
   *
   * @throws SQLException  
   * @throws FuzzyfierException  
   *
   * @return the new <code>Set</code> of <code>Fact</code>s built.
   */
  public Set expandInto(LogicSet target, QuerySet querySet,
                        Map<Integer, String> querySetConfig,
                        DomainSet domainSet) throws SQLException,
                        FuzzyfierException, Exception {
    boolean useTarget, isRuleSet;
    // With a null target the facts are only built and returned, not stored anywhere.
    if (target == null) {
      useTarget = false;
      isRuleSet = false;
    } else {
      useTarget = true;
      // Any target that is not a RuleSet is cast to FactSet below, so other LogicSet types fail
      // with ClassCastException.
      if (target instanceof RuleSet)
        isRuleSet = true;
      else
        isRuleSet = false;
    }
    // isRuleSet tells the query set whether to build rules or facts, and the casts below rely on
    // that element type.
    Set s = querySet.expandDynamicFact(this, isRuleSet, querySetConfig,
                                       domainSet);
    if (!useTarget) {
      return s;
    }
    if (isRuleSet) {
      for (Rule r : (Set<Rule>) s) {
        ((RuleSet) target).addRule(r);
      }
    } else {
      for (Fact f : (Set<Fact>) s) {
        ((FactSet) target).addFact(f);
      }
    }
    // The same set is returned whether or not it was added to the target.
    return s;
  }

}
