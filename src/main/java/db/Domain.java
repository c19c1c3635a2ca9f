package db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Domain is a set of strings. New domains can be created by querying
 * a database and/or by adding specific strings to it. A database
 * <code>QuerySet</code> is used to retrieve all the information from the
 * connected database.<br>
 * A domain contains all the data queried from the supplied queries,
 * plus all the explicitly added constants.
 */
public class Domain implements Cloneable {

  /** Domain name. */
  private String name;
  /** Database queries that provide data to this domain. */
  private Vector<String> queries;
  /** Domain's columns. */
  private Vector<String> columns;
  /** Database to connect to. */
  private QuerySet querySet;
  /** Domain's constants. */
  private String[] constants;
  /** Value to indicate if the domain is computed or not. */
  private boolean computed;
  /** Default domain name value. */
  public static String DEFAULT_DOMAIN = "";

  /**
   * Build a new domain and create references to the database query set.
   *
   * @param name the name of the domain.
   * @param querySet the database query set.
   */
  public Domain(String name, QuerySet querySet) {
    this.name = name;
    this.querySet = querySet;
    queries = new Vector<String>();
    columns = new Vector<String>();
    constants = new String[0];
    computed = false;
  }

  /**
   * Given a reference to a domain object, return a clone of it with no
   * references in common.
   *
   * @return a copy of this domain.
   */
  public Object clone() {
    try {
      Domain result = (Domain) super.clone();
      result.name = new String(name);
      // The vectors are copied, and their strings are immutable, so adding sources to the clone
      // leaves the original alone. The QuerySet is shared.
      result.queries = (Vector<String>) queries.clone();
      result.columns = (Vector<String>) columns.clone();
      result.querySet = querySet;
      // The array is copied because getConstants hands out the array itself.
      result.constants = new String[constants.length];
      System.arraycopy(constants, 0, result.constants, 0, constants.length);
      result.computed = computed;
      return result;
    } catch (CloneNotSupportedException e) {
      // this should not happen
      throw new InternalError();
    }
  }

  /**
   * Return the number of elements in this domain.
   *
   * @return the number of elements in this domain.
   */
  public int size() throws SQLException, Exception {
    // May run every source query on the first call.
    if (!computed)
      compute();
    return constants.length;
  }

  /**
   * Return the name of this domain.
   *
   * @return the name of this domain.
   */
  public String getName() {
    return name;
  }

  /**
   * Return the number of element in an array of domains.
   *
   * @param domains an array of <code>Domain</code>.
   *
   * @return the number of element in an array of domains.
   */
  public static int size(Domain[] domains) throws SQLException,
                                                  Exception {
    // The product of the sizes, such as 3 and 4 giving 12. An empty array gives 1. Large domains
    // can overflow int without any error.
    int result = 1;
    for (int a = 0; a < domains.length; a++)
      result *= domains[a].size();
    return result;
  }

  /**
   * Compute the constants set from the database queries.
   */
  public void compute() throws SQLException, Exception {
    if (computed) return;
    forceCompute();
  }

  /**
   * Compute(again) the constants set from the database queries.
   */
  public void forceCompute() throws SQLException, Exception {
    ResultSet rs;
    // A TreeSet leaves the constants sorted and free of duplicates. addConstant and removeConstant
    // rely on this for their binary search.
    Set<String> cons = new TreeSet<String>();
    // collect the values from each query and store them into a set
    for (int a = 0; a < queries.size(); a++) {
      // queries and columns are parallel lists filled together by addSource, so index a pairs a
      // query with its column.
      rs = querySet.query(queries.get(a));
      while (rs.next()) {
        String tmp = null;
        // I check how to retrieve the query results
        try { // if the column is given as a number, use it as index
          // A column given as digits is always used as a 1-based JDBC index, even if a column with
          // that name exists.
          tmp = rs.getString(Integer.parseInt(columns.get(a)));
        } catch (NumberFormatException e) { // otherwise use the name
          tmp = rs.getString(columns.get(a));
        }
        // wasNull refers to the getString just made, so SQL NULL values are skipped.
        if (!rs.wasNull())
          cons.add(tmp);
      }
      rs.getStatement().getConnection().close();
    }
    computed = true;
    // join the set with the constants already added
    for (int a = 0; a < constants.length; a++) {
      cons.add(constants[a]);
    }
    // and then transform the set into an array
    constants = cons.toArray(new String[0]);
  }

  /**
   * Add the information needed to extract data from the database to this
   * domain.
   *
   * @param query a database query.
   * @param column the desired column from the results of the query.
   */
  public void addSource(String query, String column) {
    queries.add(query);
    columns.add(column);
  }

  /**
   * Explicitly add a constant to this domain.
   *
   * @param constant a String representing a domain's item.
   */
  public void addConstant(String constant) {
    // binarySearch needs constants to be sorted. A negative result is -(insertion point)-1.
    // Example: with {"a","c"}, adding "b" gives -2, so "a" is copied, one element ("c") moves to
    // index 2, and "b" goes to index 1.
    int index = Arrays.binarySearch(constants, constant);
    // Duplicates are ignored.
    if (index >= 0) return;
    // create new bigger constants array
    String[] newConst = new String[constants.length + 1];
    // copy all constants until position -index-1
    System.arraycopy(constants, 0, newConst, 0, -index-1);
    // copy all constants from position -index-1 shifting one position on right
    System.arraycopy(constants, -index-1, newConst,
                     -index, constants.length+index+1);
    newConst[-index-1] = constant;
    constants = newConst;
  }

  /**
   * Remove an explicit constant from this domain.
   *
   * @param constant a String representing a domain's item.
   */
  public void removeConstant(String constant) {
    // Constants that are absent are ignored. After computation this can also remove values that
    // came from queries.
    int index = Arrays.binarySearch(constants, constant);
    if (index < 0) return;
    // create new smaller constants array
    String[] newConst = new String[constants.length - 1];
    // copy all constants until just before position index
    System.arraycopy(constants, 0, newConst, 0, index);
    // copy all constants after index one position to the left
    System.arraycopy(constants, index + 1, newConst,
                     index, constants.length - index - 1);
    constants = newConst;
  }

  /**
   * Return the entire domain items.
   *
   * @return the domain's items.
   */
  public String[] getConstants() {
    // The array itself is returned. Before computation it holds only the explicit constants.
    return constants;
  }

  /**
   * Get a particular domain's item.
   *
   * @param i the index to the desired item inside this domain.
   *
   * @return the desired domain's item.
   */
  public String getConstant(int i) {
    // This does not trigger computation. i must be in 0..length-1.
    return constants[i];
  }

  /**
   * Write down the information about this domain.
   *
   * @return a <code>String</code> with information about this domain.
   */
  public String toString() {
    String result = name + ":" + computed + "=" + " {";
    for (int a = 0; a < constants.length; a++) {
      result += constants[a];
      if (a < constants.length - 1)
        result += ", ";
    }
    result += "} " + constants.length;
    return result;
  }

  /**
   * Equality and hash depend only on the name, so two domains with the same name but different
   * sources or constants are equal.
   */
  public int hashCode() {
    return name.hashCode();
  }

  public boolean equals(Object o) {
    return name.equals(((Domain) o).name);
  }

}
