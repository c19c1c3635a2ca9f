package wfd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title: wfd.Binding</p>
 *
 * <p>Description: An variable binding maintains the mapping of variable names
 * to constants during rule grounding</p>
 */
public class Binding implements Cloneable {
  /**
   * Maps a variable name to the constant bound to it; keys and values are Strings.
   */
  private HashMap bind = new HashMap();

  public void clear() { bind.clear(); }

  public Object clone() {
     try {
       Binding b = (Binding) super.clone();
       // The map is copied so the clone can add bindings without changing this one.
       b.bind = (HashMap) bind.clone();
       return b;
     } catch (CloneNotSupportedException e) {
       throw new InternalError();
    }
  }

  /**
   * Bind a variable to a value
   * @param variable String The variable
   * @param value String Its binding
   * @return boolean Whether the operation succeeds
   */
  public boolean bind(String variable, String value) {
    String v = (String) bind.get(variable);
    // A variable already bound to a different value makes the call fail and leaves the map
    // unchanged; rebinding the same value succeeds.
    if (v != null && ! v.equals(value)) return false;
    bind.put(variable, value);
    return true;
  }

  /** Bind a tuple of variables with another tuple of values
   * @param variables Tuple The tuple of variables
   * @param values Tuple Their bindings
   * @return boolean Whether the binding succeeds
   */
  public boolean bind(Tuple variables, Tuple values) {
    String[] vars = variables.toArray();
    String[] vals = values.toArray();
    HashMap fresh = new HashMap();
    for (int i = 0; i < vars.length; i++) {
      String v;
      // Names starting with "_" are variables; any other entry is a constant that must equal the
      // value at the same position. An unbound variable must take the same value at each of its
      // positions in this tuple.
      if (vars[i].startsWith("_")) {
        v = (String) bind.get(vars[i]);
        if (v == null) v = (String) fresh.put(vars[i], vals[i]);
      } else {
        v = vars[i];
      }
      // A null v is a variable not yet bound, which matches any value.
      if (v != null && ! v.equals(vals[i])) return false;
    }
    // Bindings are written only after every position has passed the check, so a failed call
    // changes nothing. values needs at least as many entries as variables.
    for (int i = 0; i < vars.length; i++) {
      if (vars[i].startsWith("_")) bind.put(vars[i], vals[i]);
    }
    return true;
  }

  /** Ground a tuple of variables using this binding
   * @param variables Tuple The tuple of variables to be grounded
   * @return Tuple A tuple of constants binded to the variables, using the variable
   * itself in case the binding is null
   */
  public Tuple ground(Tuple variables) {
    String[] vars = variables.toArray();
    String[] grounds = new String[vars.length];
    for (int i = 0; i < vars.length; i++) {
      grounds[i] = (String) bind.get(vars[i]);
      // Unbound names, including constants, are passed through unchanged.
      if (grounds[i] == null) grounds[i] = vars[i];
    }
    return new Tuple(grounds);
  }

  /**
   * Return the binding of a variable
   * @param variable String The variable
   * @return String Its binding
   */
  public String getValue(String variable) {
    return (String) bind.get(variable);
  }

  /**
   * Return the set of variables that have been binded
   * @return Set The variable set
   */
  public Set getVariables() { return bind.keySet(); }

  /**
  * Return the set of unbinded variables
  * @param variables Set The set of variables to be evaluated
  * @return Set The set of unbinded variables
  */
 public Set freeVariables(Set variables) {
   Set free = new HashSet();
   for (Iterator i = variables.iterator(); i.hasNext(); ) {
     Object var = i.next();
     if (! bind.keySet().contains(var)) free.add(var);
   }
   return free;
 }

  public String toString() {
    String s = "";
    for (Iterator i = bind.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry) i.next();
      // Output looks like "_x/a _y/b ", in HashMap order with a trailing space.
      s += e.getKey() + "/" + e.getValue() + " ";
    }
    return s;
  }
}
