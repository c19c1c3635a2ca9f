/*
 * Collects NamedValue facts of one fixed arity in a MultiSet with a cardinality for each fact,
 * together with an optional default Interval that carries its own cardinality and a separate
 * IntervalVector. Callers fill it through add, which rejects any fact whose name tuple has a size
 * other than the arity, and through the default-value setters. keys records each accepted name
 * tuple. getValues(Tuple) selects the facts whose names unify with a pattern. equals and hashCode
 * compare the default pair and each fact's cardinality.
 */
package wfd;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import math.Interval;
import math.IntervalVector;
import math.MultiSet;

/**
 * <p>Title: wfd.ComplexNamedValue</p>
 *
 * <p>Description: TNamedValue, Parsed from "{ NamedValue_1, ..., NamedValue_n /
 * v_n }"</p>
 */
public class ComplexNamedValue {
  private MultiSet values;
  private Set keys;
  private int arity;
  private Interval defaultValue;
  private int defaultValueCardinality;
  private IntervalVector defaultsg;

  public ComplexNamedValue(int arity) {
    this.arity = arity;
    values = new MultiSet();
    keys = new HashSet();
    defaultValue = null;
    defaultValueCardinality = 0;
  }

  public int getArity() { return arity; }

  public Interval getDefaultValue() { return defaultValue; }
  public int getDefaultValueCardinality() { return defaultValueCardinality; }
  public void setDefaultValue(Interval defaultValue, int cardinality) {
    this.defaultValue = defaultValue;
    this.defaultValueCardinality = cardinality;
  }
  public void setDefaultValue(Interval defaultValue) {
    setDefaultValue(defaultValue, 1);
  }

  public void setDefaultIntervalVector(IntervalVector value) {
    defaultsg=value;
  }
  public IntervalVector getDefaultIntervalVector() {
    return defaultsg;
  }

  public void increaseDefaultValueCardinality(int num) {
    defaultValueCardinality += num;
  }

  /**
   * The count is clamped at zero and the default is then cleared. For example, a cardinality of 2
   * decreased by 3 gives -1, which is stored as 0 with a null default.
   */
  public void decreaseDefaultValueCardinality(int num) {
    defaultValueCardinality -= num;
    if (defaultValueCardinality <= 0) {
      defaultValueCardinality = 0;
      defaultValue = null;
    }
  }

  public boolean add(NamedValue fact) { return add(fact, 1); }
  /**
   * A fact whose name size differs from arity is not stored and yields false. An accepted fact is
   * added with the given cardinality, and its name goes into keys, a set, so a repeated name is
   * held once.
   */
  public boolean add(NamedValue fact, int cardinality) {
    Tuple key = fact.getName();
    if (key.size() == arity) {
      values.add(fact, cardinality);
      keys.add(key);
      return true;
    } else return false;
  }

  public MultiSet getValues() { return values; }
  
  public Set getConstants() {
	  Set n = getNames();
	  Set c = new HashSet();
	  for(Iterator iter = n.iterator(); iter.hasNext();) {
		  Tuple current = (Tuple) iter.next();
		  c.addAll(current.getConstants());
	  }
	  return c;
  }

  public boolean isEmpty() { return values.size() == 0; }

  public Set getNames() {
    Set names = new HashSet();
    for (Iterator i = values.keySet().iterator(); i.hasNext(); )
      names.add( ( (NamedValue) i.next()).getName());
    return names;
  }

  /**
   * A new Unifier is made for each candidate, so no match state is shared between facts. Each
   * matching element of values() is added to the result with the default add.
   */
  public MultiSet getValues(Tuple args) {
    MultiSet items = new MultiSet();
    Vector v = values.values();
    for (int i = 0; i < v.size(); i++)
      if (new Unifier().unify(args, ( (NamedValue) v.get(i)).getName()))
        items.add(v.get(i));
    return items;
  }

  public int hashCode() {
    MultiSet vals = getValues();
    // A sum of terms, so the iteration order of the multiset does not change the result.
    // The cardinality counts only with a default, as in equals.
    int hashCode = (defaultValue != null ? defaultValue.hashCode() + defaultValueCardinality : 0) + vals.size() + vals.cardinality();
    for (Iterator i = values.keyIterator(); i.hasNext(); ) {
      NamedValue key = (NamedValue) i.next();
      hashCode += key.hashCode() + values.cardinality(key);
    }
    return hashCode;
  }

  public boolean equals(Object obj) {
    if (! (obj instanceof ComplexNamedValue)) return false;
    ComplexNamedValue other = (ComplexNamedValue) obj;
    // The default pair counts only when either side has a default. Two objects that both lack one
    // may still differ in defaultValueCardinality and compare equal.
    if (defaultValue != null || other.defaultValue != null) {
      if (defaultValue == null && other.defaultValue != null) return false;
      else if (defaultValue != null && other.defaultValue == null) return false;
      else if (! defaultValue.equals(other.defaultValue) ||
      defaultValueCardinality != other.defaultValueCardinality) return false;
    }

    MultiSet otherVals = other.getValues();
    // Size and total cardinality are matched first, which lets the loop below walk only this
    // side's keys.
    if (values.size() != otherVals.size() || values.cardinality() != otherVals.
        cardinality())
      return false;
    for (Iterator i = values.keyIterator(); i.hasNext(); ) {
      NamedValue key = (NamedValue) i.next();
      if (! otherVals.contains(key, values.cardinality(key))) return false;
    }

    return true;
  }

  public Set keySet() {
    return keys;
  }

  public String toString() {
    // The default is appended as " /value:cardinality" only when one is set.
    return values.toString() + ( (defaultValue != null) ?
                                " /" + defaultValue + ":" + defaultValueCardinality :
                                "");
  }
}
