/*
 * Turns text definitions into named SQL queries, facts and domains, and expands facts into logic
 * objects from database rows. parseQuery fills queryMap, which parseFact and parseDomain consult
 * to reject references to undefined queries, so queries must be parsed before the facts and
 * domains that use them. expandDynamicFact hands a parsed fact's query name, a selection and the
 * fact's argument columns to the private query method. That method adds equality conditions to the
 * stored SQL, runs it on a fresh connection from dbRegistry, and returns the open ResultSet.
 * expandDynamicFact reads each row into a Fact or into weighted Rules and closes that connection
 * when done.
 */
package db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import math.Interval;

import utils.Utils;

import wfd.Fact;
import wfd.ParseException;
import wfd.Predicate;
import wfd.Rule;
import wfd.Term;
import wfd.Tuple;
import wfd.WeightedTerm;
import wfd.semantics.Semantics;

public class QuerySet {
    /**
     * Maps the connection name stored in each query to a DatabaseSource; the lookup happens on
     * every query call, so an unknown name only fails when a query runs, not when it is parsed.
     */
    private DatabaseRegistry dbRegistry;
    /**
     * Keyed by the query name given in parseQuery; a second definition with the same name replaces
     * the first in this map.
     */
    private Map<String, DatabaseQuery> queryMap;

    public QuerySet(DatabaseRegistry dbRegistry) {
        this.dbRegistry = dbRegistry;
        queryMap = new HashMap<>();
    }

    /**
     * Holds one parsed query definition: where to run it, the SQL text, and the SELECT column list
     * taken from that text once, at construction.
     */
    private class DatabaseQuery {
        public String dbSource;
        public String dbName;
        public String queryString;
        /**
         * Column expressions between SELECT and FROM, in order; a 1-based position used in a fact
         * maps to index position minus one here.
         */
        String[] attributes;
        /**
         * Index of "WHERE" in queryString, or -1 when there is none; the private query method uses
         * it to decide how to splice in extra conditions.
         */
        int where;

        public DatabaseQuery(String dbSource, String dbName, String queryString) {
            this.dbSource = dbSource;
            this.dbName = dbName;
            this.queryString = queryString;

            // For "SELECT id, name FROM staff WHERE age > 30" this takes "id, name", and the
            // tokenizer below gives attributes {"id", "name"}, while where gets the index of
            // "WHERE".
            String select = queryString.substring(queryString.indexOf("SELECT")+6, queryString.indexOf("FROM")).trim();
            StringTokenizer st = new StringTokenizer(select, ",");
            attributes = new String[st.countTokens()];
            // The array is sized from countTokens before any token is read, so each slot is filled
            // exactly once.
            for (int i = 0; st.hasMoreTokens(); i++)
                attributes[i] = st.nextToken().trim();
            where = queryString.indexOf("WHERE");
        }
    }

    /**
     * Runs a stored query by name with no extra conditions; the caller must close the connection
     * behind the returned ResultSet.
     */
    public ResultSet query(String query) throws SQLException, Exception {
        return query(query, null, null);
    }

    /**
     * Looks up the named query and runs it with one "column = ?" condition per selection entry.
     * Selection keys are positions into attributes (a fact's argument list), and values are the
     * required strings. An attribute that parses as an integer is a 1-based index into the query's
     * SELECT list; otherwise it is used as the column name itself.
     */
    private ResultSet query(String query, Map<Integer, String> selection, String[] attributes)
            throws SQLException, Exception {
    	DatabaseQuery dbQuery = queryMap.get(query);
        ResultSet rs = null;

        // The registry is asked by the query's connection name; a null result aborts before any
        // connection is opened.
        DatabaseSource dbSource = dbRegistry.get(dbQuery.dbSource);
        if (dbSource == null)
            throw new Exception(
                    "Database connection '" + dbQuery.dbSource + "' is undefined.");

        // A new connection is created on every call. The returned ResultSet depends on this
        // statement and connection, which the caller closes when done with the rows; a statement
        // that fails closes it here.
        Connection conn = dbSource.createConnection(dbQuery.dbName);
        PreparedStatement st = null;

        // Conditions are spliced into a copy, so the stored queryString stays unchanged for later
        // calls.
        StringBuffer sb = new StringBuffer(dbQuery.queryString);
        int commaOrder = 0;
        String conditions = "";
        // Selection values are bound as statement parameters
        List<String> values = new ArrayList<>();
        // Conditions and values are built in the same iteration, so the i-th "?" in the SQL always
        // pairs with values.get(i).
        if (selection != null) {
        	Iterator it = selection.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();

                if (conditions.length() > 0)
                    conditions += " AND ";

                // Example: with attributes {"2", "name"} and selection {0 -> "x"}, the column is
                // "2", which parses as 2 and resolves to the query's second SELECT attribute.
                String column = attributes[((Integer) entry.getKey()).intValue()];
                // A non-numeric attribute throws NumberFormatException here and keeps its text as
                // the column name.
                try {
                    int pos = Integer.parseInt(column);
                    column = dbQuery.attributes[pos - 1];
                } catch (NumberFormatException e) {
                    /* Do nothing */
                }
                // Only the column name goes into the SQL text; the selection value is bound as a
                // parameter, not concatenated.
                conditions +=
                        column
                                + " = ?";
                values.add((String) entry.getValue());
            }
        }
        // With no selection entries the stored query runs unchanged.
        if (conditions.length() > 0) {
            // The conditions go before a GROUP BY or ORDER BY, and a condition the query already
            // has is kept whole in parentheses.
            int end = sb.length();
            // The first GROUP BY or ORDER BY found after the WHERE position becomes the insertion
            // point; when there is no WHERE (where is -1), any found clause qualifies, and a
            // clause that is absent returns -1 and is ignored.
            for (String clause : new String[]{"GROUP BY", "ORDER BY"})
                if (sb.indexOf(clause) > dbQuery.where && sb.indexOf(clause) < end)
                    end = sb.indexOf(clause);
            // Without an existing WHERE, for "SELECT a FROM t ORDER BY a" and condition "a = ?",
            // the result is "SELECT a FROM t  WHERE a = ?  ORDER BY a".
            if (dbQuery.where < 0)
                sb.insert(end, " WHERE " + conditions + " ");
            else {
                // The closing parenthesis goes in first because end lies after where; inserting at
                // where + 5 first would shift the text and leave end pointing at the wrong place.
                sb.insert(end, ") ");
                // Inserted just after the five letters of "WHERE", so "... WHERE b=1 ORDER BY a"
                // becomes "... WHERE  a = ? AND ( b=1 ) ORDER BY a".
                sb.insert(dbQuery.where + 5, " " + conditions + " AND (");
            }
        }
        try {
            // Placeholder indexes in JDBC start at 1, hence i + 1 below.
            st = conn.prepareStatement(sb.toString());
            for (int i = 0; i < values.size(); i++)
                st.setString(i + 1, values.get(i));
            rs = st.executeQuery();
        } catch (SQLException e) {
            // On failure the connection is closed before rethrowing, since no ResultSet will reach
            // the caller to close it.
            conn.close();
            throw e;
        }

        return rs;
    }

    /**
     * Parses a definition of the form "name[source:database] = SELECT ...", for example
     * "people[main:hr] = SELECT id, name FROM staff". Each piece is checked in order, and the
     * first problem raises a ParseException. Nothing is stored unless every check passes.
     */
    public void parseQuery(String query)
            throws ParseException {
        int equalsPos = query.indexOf("=");
        if (equalsPos == -1)
            throw new ParseException("Missing '=' from query definition.");

        String head = query.substring(0, equalsPos).trim();

        int beginPos = head.indexOf("[");
        int endPos = head.indexOf("]");

        if (beginPos < 0)
            throw new ParseException("Missing opening '[' from query definition.");
        if (endPos < 0)
            throw new ParseException("Missing closing ']' from query definition.");

        // Anything after the ']' in the head, such as "people[main:hr]x", is rejected.
        if (head.length() > endPos + 1)
            throw new ParseException(
                    "Extra characters after '" + head.substring(0, endPos + 1) + "'.");

        // The name is the text before '['; it, the source and the database name must each be
        // non-empty and pass Utils.isAlphanumeric.
        String name = head.substring(0, beginPos).trim();
        if (name.length() == 0)
            throw new ParseException("Missing query name.");
        if (!Utils.isAlphanumeric(name))
            throw new ParseException("Not allowed charaters in '" + name + "'.");

        // The bracket content is split at its first ':' into connection name and database name.
        String conn = head.substring(beginPos + 1, endPos).trim();

        int colon = conn.indexOf(":");
        if (colon < 0)
            throw new ParseException("Missing ':' from query definition.");

        String dbSource = conn.substring(0, colon).trim();
        if (dbSource.length() == 0)
            throw new ParseException("Missing database connection name.");
        if (!Utils.isAlphanumeric(dbSource))
            throw new ParseException("Not allowed charaters in '" + dbSource + "'.");

        String dbName = conn.substring(colon + 1).trim();
        if (dbName.length() == 0)
            throw new ParseException("Missing database name.");
        if (!Utils.isAlphanumeric(dbName))
            throw new ParseException("Not allowed charaters in '" + dbName + "'.");

        // Everything after the first '=' is kept as the SQL, so '=' signs inside the query itself
        // are preserved.
        String queryString = query.substring(equalsPos + 1).trim();
        if (queryString.length() == 0)
            throw new ParseException("Missing query.");

        // The query only needs to contain SELECT somewhere; the SELECT list is cut from just after
        // it up to the first FROM.
        int selectPos = queryString.indexOf("SELECT");

        if (selectPos < 0)
            throw new ParseException("Only SELECT queries are allowed.");
        String select = queryString.substring(selectPos + 6, queryString.indexOf("FROM")).trim();
        // An explicit column list is required because facts refer to SELECT columns by position
        // and the DatabaseQuery constructor splits this list into attributes.
        if (select.indexOf("*") >= 0)
            throw new ParseException(
                    "No * allowed after SELECT. Attributes should be explicity listed.");

        // Storing happens last, so a definition that fails any check leaves queryMap unchanged.
        queryMap.put(name, new DatabaseQuery(dbSource, dbName, queryString));
    }

    @Override
    public String toString() {
        return queryMap.toString();
    }

    /**
     * Parses "head = value" into a DynamicFact. The head is a predicate name or a "<query:column>"
     * reference, optionally followed by "(arg, ...)" whose arguments are constants or
     * "<query:column>" references. The value is a number, an interval "[min, max]", or
     * "fuzzifier(what)" with an optional default number or interval. Every query reference in one
     * fact must name the same query; the first one found is stored in hQuery and checked against
     * queryMap.
     */
    public DynamicFact parseFact(FuzzyfierSet fuzzifiers, String fact, Semantics semantics)
            throws SQLException, ParseException, Exception {
        int equalsPos = fact.indexOf("=");
        if (equalsPos < 0)
            throw new ParseException("Missing '=' from fact definition.");

        String head = fact.substring(0, equalsPos).trim();
        String value = fact.substring(equalsPos + 1).trim();

        String name = null;
        boolean dynamicName = false;
        String[] cons = null;
        boolean[] consQuery = null;
        String hQuery = null;
        Fuzzyfier fuzzyfier = null;
        // Used as the fact's default value unless a fuzzifier clause gives one after its closing
        // ')'.
        Interval defaultValue = semantics.bottom();
        String vCon = null;
        boolean vQuer = false;

        // The presence of '(' in the head is the only thing that separates an argument list from a
        // bare predicate.
        int beginTuplePos = head.indexOf("(");
        if (beginTuplePos < 0) {
            // Predicate without arguments

            String predicate = head;

            // A head such as "<people:role>" takes the predicate name from a column of each row of
            // query "people".
            if (predicate.startsWith("<")) {
            	int colonPos = predicate.indexOf(":");
                int endPos = predicate.indexOf(">");
                if (colonPos < 0)
                    throw new ParseException("Missing ':' from query reference.");
                if (endPos < 0)
                    throw new ParseException("Missing closing '>' from query reference.");
                
                String queryName = predicate.substring(1, colonPos).trim();

                // At this point hQuery is still null, so this branch records the query and checks
                // that it is defined.
                if (hQuery == null) {
                	hQuery = queryName;
                	if (!queryMap.containsKey(queryName))
                        throw new ParseException("Undefined query '" + queryName + "'.");
                }
            	else {

                    if (hQuery.length() == 0)
                        throw new ParseException("Missing query name.");
                    if (!Utils.isAlphanumeric(hQuery))
                        throw new ParseException(
                                "Not allowed charaters in query '" + hQuery + "'.");

                    if (!hQuery.equals(queryName))
                        throw new ParseException(
                                "Fact contains more that one queries: '"
                                        + hQuery
                                        + "' and '"
                                        + queryName
                                        + "'.");
                }

                // For "<people:role>" this yields "role", a column reference resolved per row in
                // expandDynamicFact.
                name = head.substring(colonPos + 1, endPos).trim();
                dynamicName = true;
                if (!Utils.isAlphanumeric(name))
                    throw new ParseException(
                            "Not allowed charaters in query column '" + name + "'.");

                if (predicate.length() > endPos + 1)
                    throw new ParseException(
                            "Extra characters after query '"
                                    + head.substring(0, endPos + 1)
                                    + "'.");
            }
            else {
                if (!Utils.isAlphanumeric(predicate))
                    throw new ParseException("Not allowed charaters in '" + predicate + "'.");

                name = head;
            }

            // A predicate without arguments gets an empty constant list, giving arity 0.
            cons = new String[0];
        }
        else {

            // The search for ')' starts at the '(' position; it only checks that one exists.
            int endTuplePos = head.indexOf(")", beginTuplePos);
            if (endTuplePos < 0)
                throw new ParseException("Missing closing ')' from fact definition.");

            String predicate = head.substring(0, beginTuplePos).trim();

            if (predicate.startsWith("<")) {
                int colonPos = predicate.indexOf(":");
                int endPos = predicate.indexOf(">");
                if (colonPos < 0)
                    throw new ParseException("Missing ':' from query reference.");
                if (endPos < 0)
                    throw new ParseException("Missing closing '>' from query reference.");

                String queryName = predicate.substring(1, colonPos).trim();

                if (hQuery == null) {
                	hQuery = queryName;
                	if (!queryMap.containsKey(queryName))
                        throw new ParseException("Undefined query '" + queryName + "'.");
                }
            	else {

                    if (hQuery.length() == 0)
                        throw new ParseException("Missing query name.");
                    if (!Utils.isAlphanumeric(hQuery))
                        throw new ParseException(
                                "Not allowed charaters in query '" + hQuery + "'.");

                    if (!hQuery.equals(queryName))
                        throw new ParseException(
                                "Fact contains more that one queries: '"
                                        + hQuery
                                        + "' and '"
                                        + queryName
                                        + "'.");
                }

                name = head.substring(colonPos + 1, endPos).trim();
                dynamicName = true;
                if (!Utils.isAlphanumeric(name))
                    throw new ParseException(
                            "Not allowed charaters in query column '" + name + "'.");

                if (predicate.length() > endPos + 1)
                    throw new ParseException(
                            "Extra characters after query '"
                                    + head.substring(0, endPos + 1)
                                    + "'.");
            }
            else {
                if (!Utils.isAlphanumeric(predicate))
                    throw new ParseException("Not allowed charaters in '" + predicate + "'.");

                name = predicate;
            }

            // The argument text runs from after '(' to the second-to-last character of the head,
            // so the ')' is expected to end the head.
            String argumentList = head.substring(beginTuplePos + 1, head.length() - 1).trim();
            StringTokenizer st = new StringTokenizer(argumentList, ",");
            cons = new String[st.countTokens()];
            consQuery = new boolean[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
                String element = st.nextToken().trim();

                // Arguments starting with '_' are variables, which a fact may not contain.
                if (element.startsWith("_")) {
                    throw new ParseException("Fact contains variable '" + element + "'.");
                }
                else if (element.startsWith("<")) {

                    int colonPos = element.indexOf(":");
                    int endPos = element.indexOf(">");
                    if (colonPos < 0)
                        throw new ParseException("Missing ':' from query reference.");
                    if (endPos < 0)
                        throw new ParseException("Missing closing '>' from query reference.");

                    String queryName = element.substring(1, colonPos).trim();

                    // Argument references after a predicate reference must name the query already
                    // stored in hQuery, or a ParseException reports both names.
                    if (hQuery == null) {
                    	hQuery = queryName;
                    	if (!queryMap.containsKey(queryName))
                            throw new ParseException("Undefined query '" + queryName + "'.");
                	}
                    else {

                        if (hQuery.length() == 0)
                            throw new ParseException("Missing query name.");
                        if (!Utils.isAlphanumeric(hQuery))
                            throw new ParseException(
                                    "Not allowed charaters in query '" + hQuery + "'.");

                        if (!hQuery.equals(queryName))
                            throw new ParseException(
                                    "Fact contains more that one queries: '"
                                            + hQuery
                                            + "' and '"
                                            + queryName
                                            + "'.");
                    }

                    // The column part may be a name or a 1-based position; expandDynamicFact tries
                    // it as an integer first.
                    cons[i] = element.substring(colonPos + 1, endPos).trim();
                    consQuery[i] = true;
                    if (!Utils.isAlphanumeric(cons[i]))
                        throw new ParseException(
                                "Not allowed charaters in query column '" + cons[i] + "'.");

                    // Characters after the '>' within one argument, such as "<q:c>x", are
                    // rejected.
                    if (element.length() > endPos + 1)
                        throw new ParseException(
                                "Extra characters after query '"
                                        + element.substring(0, endPos + 1)
                                        + "'.");
                }
                else {
                    // Plain arguments are constants copied into every expanded tuple.
                    if (!Utils.isAlphanumeric(element))
                        throw new ParseException("Not allowed charaters in " + element);

                    cons[i] = element;
                    consQuery[i] = false;
                }
            }
        }

        // Stays null for a fuzzifier value, where the truth value is only computed per row from
        // the fuzzifier.
        Interval factValue = null;

        try {
        	// A plain number such as "0.7" becomes the point interval [0.7, 0.7]; any other value
        	// text makes parseDouble throw and falls through to the forms below.
        	factValue = new Interval(Double.parseDouble(value), Double.parseDouble(value));
        }
        catch (Exception e) {
            // For "[0.2, 0.9]" the text between the brackets is split at its first comma into 0.2
            // and 0.9; anything after the ']' is not checked here.
            if(value.startsWith("[")) {
            	int endValPos = value.indexOf("]");
            	if (endValPos < 0)
            		throw new ParseException("Missing closing ']' from interval definition.");
            	
            	String valueInt = value.substring(1, endValPos).trim();
            	int commaPos = valueInt.indexOf(",");
            	if (commaPos < 0)
            		throw new ParseException("Not an interval: '" + valueInt + "'.");
            	String min = valueInt.substring(0, commaPos).trim();
            	String max = valueInt.substring(commaPos + 1).trim();

                double minValue = 0;
                double maxValue = 0;

                try {
                    minValue = Double.parseDouble(min);
                }
                catch (Exception e2) {
                    throw new ParseException("Not a number: '" + min + "'.");
                }
                try {
                    maxValue = Double.parseDouble(max);
                }
                catch (Exception e2) {
                    throw new ParseException("Not a number: '" + max + "'.");
                }

            	factValue = new Interval(minValue, maxValue);
            }
            else {
                // The remaining form is "name(what) default", for example "tall(<people:height>)
                // [0, 0.1]".
                int beginFuzzyPos = value.indexOf("(");
                int endFuzzyPos = value.indexOf(")");
                if (beginFuzzyPos < 0)
                    throw new ParseException("Missing opening '(' from fuzzifier reference.");
                if (endFuzzyPos < 0)
                    throw new ParseException("Missing closing ')' from fuzzifier reference.");

                String fuzzyfierName = value.substring(0, beginFuzzyPos).trim();
                if (fuzzyfierName.length() == 0)
                    throw new ParseException("Missing fuzzifier name.");
                String what = value.substring(beginFuzzyPos + 1, endFuzzyPos).trim();

                if (!fuzzifiers.isDefined(fuzzyfierName))
                    throw new ParseException("Undefined fuzzyfier '" + fuzzyfierName + "'.");

                fuzzyfier = fuzzifiers.get(fuzzyfierName);

                // The optional default is whatever follows the fuzzifier's ')'; it replaces
                // semantics.bottom() and is used for rows whose value column is NULL.
                String def = value.substring(endFuzzyPos + 1).trim();
                if (def.length() > 0) {
                    // An interval default such as "[0, 0.1]" must end the value text, while a bare
                    // number must parse as a whole.
                    if (def.startsWith("[")) {
                        int endValPos = def.indexOf("]");
                        if (endValPos < 0)
                            throw new ParseException(
                                    "Missing closing ']' from interval definition.");

                        if (def.length() > endValPos + 1)
                            throw new ParseException(
                                    "Extra characters after fact '"
                                            + value.substring(0, endValPos + 1)
                                            + "'.");

                        String valueInterval = def.substring(1, endValPos).trim();
                        int commaPos = valueInterval.indexOf(",");
                        if (commaPos < 0)
                            throw new ParseException("Not an interval: '" + valueInterval + "'.");

                        String min = valueInterval.substring(0, commaPos).trim();
                        String max = valueInterval.substring(commaPos + 1).trim();

                        double minValue = 0;
                        double maxValue = 0;

                        try {
                            minValue = Double.parseDouble(min);
                        }
                        catch (Exception e2) {
                            throw new ParseException("Not a number: '" + min + "'.");
                        }
                        try {
                            maxValue = Double.parseDouble(max);
                        }
                        catch (Exception e2) {
                            throw new ParseException("Not a number: '" + max + "'.");
                        }
                        defaultValue = new Interval(minValue, maxValue);

                    }
                    else {
                        try {
                            double dValue = Double.parseDouble(def);
                            defaultValue = new Interval(dValue, dValue);
                        }
                        catch (Exception e2) {
                            throw new ParseException("Not a number: '" + def + "'.");
                        }
                    }

                }

                // The fuzzifier input is either a query column, read per row, or a constant that
                // expandDynamicFact parses as a double.
                if (what.startsWith("<")) {

                    int colonPos = what.indexOf(":");
                    int endPos = what.indexOf(">");
                    if (colonPos < 0)
                        throw new ParseException("Missing ':' from query reference.");
                    if (endPos < 0)
                        throw new ParseException("Missing closing '<' from query reference.");

                    String queryName = what.substring(1, colonPos).trim();

                    if (hQuery == null) {
                    	hQuery = queryName;
                    	if (!queryMap.containsKey(queryName))
                            throw new ParseException("Undefined query '" + queryName + "'.");
                	}
                    else {

                        if (hQuery.length() == 0)
                            throw new ParseException("Missing query name.");
                        if (!Utils.isAlphanumeric(hQuery))
                            throw new ParseException(
                                    "Not allowed charaters in query '" + hQuery + "'.");

                        if (!hQuery.equals(queryName))
                            throw new ParseException(
                                    "Fact contains more that one queries: '"
                                            + hQuery
                                            + "' and '"
                                            + queryName
                                            + "'.");
                    }
                    vCon = what.substring(colonPos + 1, endPos).trim();
                    vQuer = true;
                    if (!Utils.isAlphanumeric(vCon))
                        throw new ParseException(
                                "Not allowed charaters in query column '" + vCon + "'.");

                    if (what.length() > endPos + 1)
                        throw new ParseException(
                                "Extra characters after query '"
                                        + what.substring(0, endPos + 1)
                                        + "'.");
                }
                else {
                    if (!Utils.isAlphanumeric(what))
                        throw new ParseException("Not allowed charaters in " + what);

                    // A constant input is stored as text here, so a non-numeric constant that
                    // passes the alphanumeric check only fails when the fact is expanded.
                    vCon = what;
                    vQuer = false;
                }
            }
        }
        // Arguments and their query flags travel as parallel arrays, with entry i of cons
        // described by entry i of consQuery.
        return new DynamicFact(name, dynamicName, factValue, hQuery, fuzzyfier, defaultValue, cons, consQuery, vCon, vQuer);
    }

    /**
     * Returns a set of Fact objects, or Rule objects when interval is true, for one parsed fact. A
     * fact with a query yields one entry per usable row, and a fact without one yields at most
     * one. Entries whose value equals domainSet's default for the predicate are left out. The
     * selection is passed to query unchanged, restricting rows by argument position.
     */
    public Set expandDynamicFact(DynamicFact fact, boolean interval, Map<Integer, String> selection, DomainSet domainSet)
            throws SQLException, FuzzyfierException, Exception {
        Set output = new HashSet();

        Predicate name = fact.getPredicate();

        // A fact with no query reference needs no database access and is handled in the else
        // branch.
        if (fact.query!= null) {
            ResultSet rs;

            // fact.cons doubles as the attribute list, so selection keys are positions in the
            // fact's arguments.
            rs = query(fact.query, selection, fact.cons);

            try {
            while (rs.next()) {
            	// When the predicate name comes from a column, it is rebuilt for each row with
            	// arity fact.cons.length.
            	if (fact.hquer){
                    String hCon;
                    try {
                    	// A numeric reference reads by 1-based column index, for example "2" reads
                    	// the second column; otherwise the text is used as a column label.
                    	hCon = rs.getString(Integer.parseInt(fact.hcons));
                    }  catch (NumberFormatException e) {
                    	hCon = rs.getString(fact.hcons);
                    }
                    // The name read from the row is passed through check before becoming a
                    // predicate, as tuple values are.
                    name = new Predicate(check(hCon), fact.cons.length);

                }

                String[] tuple = new String[fact.cons.length];

                boolean ignore = false;
                for (int i = 0; i < fact.cons.length; i++) {
                    // Query arguments are read from the current row, and constant arguments are
                    // copied from the fact.
                    if (fact.quer[i]) {
                        try {
                            tuple[i] = rs.getString(Integer.parseInt(fact.cons[i]));
                        }  catch (NumberFormatException e) {
                            tuple[i] = rs.getString(fact.cons[i]);
                        }
                        // wasNull refers to the column just read; a SQL NULL in any argument
                        // column drops the whole row.
                        if (rs.wasNull()) {
                            tuple[i] = null;
                            ignore = true;
                            break;
                        }
                        // Row values pass through check so that spaces and the characters it
                        // removes cannot appear in the constant.
                        tuple[i] = check(tuple[i]);
                    }
                    else {
                        tuple[i] = fact.cons[i];
                        tuple[i] = check(tuple[i]);
                    }
                }

                if (ignore)
                    continue;

                Interval value;
                // A fuzzifier maps the input number to a crisp truth degree; without one, every
                // row gets the fact's fixed value.
                if (fact.fuzzyfier != null) {
                    if (fact.vQuer) {
                        double degree;
                        try {
                            degree = rs.getDouble(Integer.parseInt(fact.vCons));
                        }  catch (NumberFormatException e) {
                            degree = rs.getDouble(fact.vCons);
                        }
                        // A NULL input column yields the default value parsed after the fuzzifier,
                        // or semantics.bottom() if none was given.
                        if (rs.wasNull())
                            value = fact.defaultValue;
                        else {
                            double crispValue = fact.fuzzyfier.evaluate(degree);
                            value = new Interval(crispValue, crispValue);
                        }
                    }
                    else {
                    	// A constant fuzzifier input is parsed on every row, so a non-numeric
                    	// constant throws NumberFormatException here.
                    	double degree = Double.parseDouble(fact.vCons);
                        double crispValue = fact.fuzzyfier.evaluate(degree);
                        value = new Interval(crispValue, crispValue);
                    }
                }
                else
                    value = fact.value;

                // Values equal to the predicate's default are skipped.
                if (value == null || domainSet.defaultValue(name).equals(value))
                    continue;
                
                //Check if there is a null tuple
                for (int i = 0; i < tuple.length; i++) {
                	if (tuple[i]==null) {
                		ignore = true;
                		System.out.println("Ignored null value ");
                		break;
                	}
                }
                if (ignore)
                    continue;
                
                
                // When interval is false each entry is a plain Fact carrying the whole Interval.
                if (!interval)
                	output.add(new Fact(name, new Tuple(tuple), value));
                else if (value.isPoint()) {
                	// A point value v becomes one rule whose head has weight v and whose body is
                	// TRUTH_ATOM with weight 1.0.
                	WeightedTerm headFact = new WeightedTerm(value.getLowerValue(), name, new Tuple(tuple));
                	WeightedTerm[] body = new WeightedTerm[1];
                	body[0] = new WeightedTerm(1.0, Term.TRUTH_ATOM);
                	output.add(new Rule(body, headFact));
                }
                else {
                	// A proper interval becomes two rules on the same tuple: for [0.3, 0.8],
                	// weight 0.3 with body INCONSISTENT_ATOM and weight 0.8 with body
                	// UNKNOWN_ATOM.
                	WeightedTerm headFact = new WeightedTerm(value.getLowerValue(), name, new Tuple(tuple));
                	WeightedTerm[] body = new WeightedTerm[1];
                	body[0] = new WeightedTerm(1.0, Term.INCONSISTENT_ATOM);
                	output.add(new Rule(body, headFact));
                  	headFact = new WeightedTerm(value.getUpperValue(), name, new Tuple(tuple));
                  	body = new WeightedTerm[1];
                	body[0] = new WeightedTerm(1.0, Term.UNKNOWN_ATOM);
                	output.add(new Rule(body, headFact));
                }
            }
            } finally {
                // Closing goes through the ResultSet to its statement's connection, the connection
                // query opened, and runs even when a row throws.
                rs.getStatement().getConnection().close();
            }
        }
        else {
            // The same default check and Fact-or-Rule choice as the query branch, applied once
            // with the constant arguments.
            if (fact.value != null && !domainSet.defaultValue(name).equals(fact.value))
            	if (!interval)
            		output.add(new Fact(name, new Tuple(fact.cons), fact.value));
            	else if(fact.value.isPoint()) {
                	WeightedTerm headFact = new WeightedTerm(fact.value.getLowerValue(), name, new Tuple(fact.cons));
                	WeightedTerm[] body = new WeightedTerm[1];
                	body[0] = new WeightedTerm(1.0, Term.TRUTH_ATOM);
                	output.add(new Rule(body, headFact));
            	}
                else {
                	WeightedTerm headFact = new WeightedTerm(fact.value.getLowerValue(), name, new Tuple(fact.cons));
                	WeightedTerm[] body = new WeightedTerm[1];
                	body[0] = new WeightedTerm(1.0, Term.INCONSISTENT_ATOM);
                	output.add(new Rule(body, headFact));
                   	headFact = new WeightedTerm(fact.value.getUpperValue(), name, new Tuple(fact.cons));
                  	body = new WeightedTerm[1];
                	body[0] = new WeightedTerm(1.0, Term.UNKNOWN_ATOM);
                	output.add(new Rule(body, headFact));
                }
        }
       return output;
    }

    /**
     * Parses "name = part + part ..." where each part is a literal set "{a, b}" or a query column
     * "<query:column>", and adds each part to domainSet under the domain name. Query parts are
     * stored as the query and column names, not their rows.
     */
    public void parseDomain(String domain, DomainSet domainSet) throws ParseException {
        int equalsPos = domain.indexOf("=");
        if (equalsPos == -1)
            throw new ParseException("Missing '=' from domain definition.");

        String domainName = domain.substring(0, equalsPos).trim();
        // Splitting on '+' means a set member cannot contain '+'.
        String[] parts = domain.substring(equalsPos + 1).trim().split("\\+");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();

            if (part.startsWith("{")) {
                int endPos = part.indexOf("}");
                if (endPos < 0)
                    throw new ParseException("Missing closing '}' from set definition.");

                String elements = part.substring(1, endPos).trim();
                if (part.length() > endPos + 1)
                    throw new ParseException(
                            "Extra characters after query '" + part.substring(0, endPos + 1) + "'.");

                // For "{red, green}" each trimmed member is checked and added separately.
                String[] members = elements.split(",");
                for (int j = 0; j < members.length; j++) {
                    members[j] = members[j].trim();
                    if (!Utils.isAlphanumeric(members[j]))
                        throw new ParseException("Not allowed charaters in set '" + elements + "'.");

                    domainSet.add(domainName, members[j]);
                }
            }
            else {
                // Any part that is not a set must be a "<query:column>" reference to an already
                // parsed query.
                if (!part.startsWith("<"))
                    throw new ParseException("Missing opening '<' from query reference.");

                int colonPos = part.indexOf(":");
                int endPos = part.indexOf(">");
                if (colonPos < 0)
                    throw new ParseException("Missing ':' from query reference.");
                if (endPos < 0)
                    throw new ParseException("Missing closing '>' from query reference.");

                String queryName = part.substring(1, colonPos).trim();
                if (!queryMap.containsKey(queryName))
                    throw new ParseException("Undefined query '" + queryName + "'.");

                String column = part.substring(colonPos + 1, endPos).trim();
                if (!Utils.isAlphanumeric(column))
                    throw new ParseException(
                            "Not allowed charaters in query column '" + column + "'.");

                if (part.length() > endPos + 1)
                    throw new ParseException(
                            "Extra characters after query '" + part.substring(0, endPos + 1) + "'.");

                domainSet.add(domainName, queryName, column);
            }
        }
    }

	/**
	 * Rewrites a value into a name-safe form: one whitespace character at the very start or end is
	 * dropped, any other whitespace becomes '_', and the characters '(', ')', '&', ':' and ',' are
	 * removed. For " New York (NY) " the result is "New_York_NY". Null passes through as null.
	 */
	private String check(String element) {
		if (element== null)
			return null;
        StringBuffer sb = new StringBuffer();
        char[] chars = element.toCharArray();
        for (int i = 0; i < chars.length; i++) {
        	// Only the first and last positions are tested, so in "  a" the second leading space
        	// becomes '_'.
        	if (Character.isSpace(chars[i]) && (i==0 || i == chars.length-1))
        		continue;
        	if (Character.isSpace(chars[i]))
        		sb.append('_');
        	else if (chars[i]=='(' || chars[i]==')'  || chars[i]=='&' ||
        			chars[i]==':' ||
        			chars[i]==',')
        		continue;
        	else sb.append(chars[i]);
       }
        // A value made only of removed characters, such as "()", comes back as an empty string.
        return sb.toString();
	 }
}
