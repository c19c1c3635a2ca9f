package db;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.nfunk.jep.JEP;
import org.nfunk.jep.ParseException;

import utils.Utils;

/**
 * This class defines a fuzzifier, i.e. a one-dimensional, continuous function constructed by a series of
 * other functions, which are applied in a given order depending either on a function evaluation or a logical
 * condition.
 *
 * The form of such a definition is
 *
 *   fuzzifierName(x) = { condition_1 : f_1(x)
 *                      | condition_2 : f_2(x)
 *                      | ...
 *                      | f_n(x) }
 *
 * where
 *
 *  * fuzzifierName is an alphanumeric macro name.
 *
 *  * x is the only alphanumeric parameter of the fuzzifier.
 *
 *  * The condition_i must be one-dimensional logical functions of x, while
 *    f_i's i=1,... must be one-dimensional numeric functions of x. The logical functions must return 1
 *    in the cases we want the corresponding function to be applied and 0 in all other cases.
 *
 *  * If the last part without condition is present, then the fuzzifier is defined also for cases in which
 *    no preceding conditions hold.
 */

public class Fuzzyfier {

    /** Macro name of the fuzzifier */
    private String fname;

    /** Parameter variable like 'a' in mf(a) */
    private String arg;

    /** The functions, keyed by their condition in definition order */
    private Map functions;

    /**
     * Instantiates a new fuzzyfier object from the given string definition.
     * The function and its definitions are checked.
     *
     * @throws ParseException Parse exception in case the expressions are not valid
     * @throws FuzzyfierException Fuzzyfier exception in case the expression does not evaluate correctly
     */
    public Fuzzyfier(String definition) throws ParseException, FuzzyfierException {

        // Find main parts necessary to understand the fuzzifier's definition

        int equalsIndex = definition.indexOf("=");
        // The first '=' ends the head, so an '=' inside the body, as in "x==1", stays in the body.
        if (equalsIndex < 0) throw new ParseException("Missing '=' from fuzzifier definition.");
        String head = definition.substring(0, equalsIndex).trim();

        int openParen = head.indexOf("(");
        int closeParen = head.indexOf(")");
        if (openParen < 0) throw new ParseException("Missing opening '(' from fuzzifier definition.");
        if (closeParen < 0) throw new ParseException("Missing closing ')' from fuzzifier definition.");

        fname = head.substring(0, openParen).trim();
        if (fname.length() == 0) throw new ParseException("Missing fuzzifier name.");
        if (!Utils.isAlphanumeric(fname)) throw new ParseException("Not allowed charaters in '" + fname + "'.");
        arg = head.substring(openParen+ 1, closeParen).trim();
        if (!Utils.isAlphanumeric(arg)) throw new ParseException("Not allowed charaters in variable '" + arg + "'.");

        // The head is trimmed, so only spaces may sit between ')' and '='; for example, "f(x) y =
        // {x}" is rejected.
        if (head.length() > closeParen+1) throw new ParseException("Extra characters after '" + head.substring(0, closeParen+1) + "'.");

        String rest = definition.substring(equalsIndex+1).trim();
        int openBrace = rest.indexOf("{");
        // Both braces are the first ones found, so a second '}' leaves text after the first one
        // and is rejected by the check below.
        int closeBrace = rest.indexOf("}");
        if (openBrace < 0) throw new ParseException("Missing opening '{' from fuzzifier body.");
        if (closeBrace < 0) throw new ParseException("Missing closing '}' from fuzzyfier body.");

        if (rest.length() > closeBrace+1) throw new ParseException("Extra characters after '" + rest.substring(0, closeBrace+1) + "'.");

        String bodyText = rest.substring(openBrace+1, closeBrace).trim();

        // Tokenize functions into different pieces
        functions = new LinkedHashMap();
        // Every '|' in the body starts a new part and empty parts are dropped, so no condition or
        // function can contain '|' or '||'.
        StringTokenizer tokenizer = new StringTokenizer(bodyText, "|");

        if (tokenizer.countTokens() == 0) throw new ParseException("Missing fuzzifier body.");

        // Check condition/function pair
        JEP jep = new JEP();
        jep.addStandardFunctions();
        jep.addStandardConstants();
        while (tokenizer.hasMoreTokens()) {
            String part = tokenizer.nextToken().trim();

            // Split condition : function
            int colonIndex = part.indexOf(":");
            String condition;
            String expression;

            // If there was no condition, this is the part for the everything else case
            if (colonIndex < 0) {
                // A null key marks the 'everything else' part. Putting an existing key replaces
                // its expression but keeps its first position, so a repeated condition or a second
                // else part overrides the earlier one in place.
                condition = null;   // This is special case, the else part
                expression = part;
            }
            // Otherwise split the part into its condition and its function
            else {
                condition = part.substring(0, colonIndex).trim();
                expression = part.substring(colonIndex + 1).trim();
            }

            // Try and evaluate the expressions
            jep.addVariable(arg, 0);
            if (condition != null) {
                jep.parseExpression(condition);
                if (jep.hasError()) {
                    throw new FuzzyfierException("Error evaluation fuzzifier condition '" + condition + "' : " + jep.getErrorInfo());
                }
            }
            jep.parseExpression(expression);
            if (jep.hasError()) {
                throw new FuzzyfierException("Error evaluation fuzzifier condition '" + expression + "' : " + jep.getErrorInfo());
            }

            // If everything has passed the check, store the condition/function pair ('everything else' under null)
            functions.put(condition, expression);
        }
    }

    public String getName() {
        return fname;
    }

    /** Evaluates the fuzzifier at the given value of x. */
    public double evaluate(double value) throws FuzzyfierException {

        // Initialize evaluator
        JEP jep = new JEP();
        jep.addStandardFunctions();
        jep.addStandardConstants();
        // A fresh parser for each call means no parameter value is shared between calls.
        jep.addVariable(arg, value);

        // Check each condition
        for (Iterator iterator = functions.keySet().iterator(); iterator.hasNext();) {
            String condition = (String) iterator.next();

            // Conditions are tried in definition order and the first whose value is greater than 0
            // wins, so any positive value counts as true and zero or negative as false.
            if (condition != null) {
                jep.parseExpression(condition);
                if (jep.hasError()) {
                    throw new FuzzyfierException("Error evaluation fuzzifier condition '" + condition + "' : " + jep.getErrorInfo());
                }

                // If it holds return the function value of the corresponding function
                if (jep.getValue() > 0) {
                    jep.parseExpression((String)functions.get(condition));
                    if (jep.hasError()) {
                        throw new FuzzyfierException("Error evaluation fuzzifier condition '" + functions.get(condition) + "' : " + jep.getErrorInfo());
                    }
                    return jep.getValue();
                }
            }
            else {
                // There was no such conditions, evaluate the function for 'everything else'
                jep.parseExpression((String)functions.get(condition));
                if (jep.hasError()) {
                    throw new FuzzyfierException("Error evaluation fuzzifier condition '" + functions.get(condition) + "' : " + jep.getErrorInfo());
                }
                // The else part ends the search wherever it stands, so conditions stored after it
                // are never tried.
                return jep.getValue();
            }
        }

        // No condition held and no 'everything else' part was defined
        return 0;
    }

    public String toString() {
        // The else part shows under the key null in the map's text.
        return fname + "(" + arg + ") = " + functions;
    }

}
