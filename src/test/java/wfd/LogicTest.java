/*
 * Unit tests of the wfd structures that grounding, the fixpoint, queries and training use:
 * bindings, graphs, interpretations, named values, rule sets and tuples. Programs are built with
 * the parse helper from source text, and tuples with tuple.
 */
package wfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import cs.EvaluationParameters;
import cs.Program;
import db.DatabaseRegistry;
import math.Interval;

/**
 * Bindings, graphs, interpretations, rule sets and tuples that grounding, the fixpoint, queries and
 * training rest on.
 */
public class LogicTest {

    /**
     * Builds a program over a fresh DatabaseRegistry with the default semantics and parses the
     * source; each test passes its program text whole.
     */
    static Program parse(String source) {
        Program program = new Program(new DatabaseRegistry(), true, false,
            new EvaluationParameters().getSemantics(), true, false);
        program.parse(source, null);
        return program;
    }

    static Tuple tuple(String... names) {
        return new Tuple(names);
    }

    @Test
    public void aRepeatedVariableBindsOnlyEqualValues() {
        Binding binding = new Binding();
        // Binding _X to a and then to b fails, and the getValue check shows that _X stays unbound.
        assertFalse(binding.bind(tuple("_X", "_X"), tuple("a", "b")));
        assertEquals(null, binding.getValue("_X"));
        assertTrue(binding.bind(tuple("_X", "_X"), tuple("a", "a")));
        assertEquals("a", binding.getValue("_X"));
    }

    @Test
    public void topologicalSortKeepsVerticesWithoutEdges() {
        Graph graph = new Graph();
        graph.addEdge("a", "b");
        graph.addVertex("c");
        // The sort returns layers: a and c, which have no incoming edge, come first, and then b; c
        // has no edges at all and is still kept.
        assertEquals(Arrays.asList(new HashSet(Arrays.asList("a", "c")), Collections.singleton("b")),
            graph.topologicalSort());
    }

    @Test
    public void mergeKeepsTheEdgesOfEveryGraph() {
        Graph first = new Graph();
        first.addEdge("a", "b");
        Graph second = new Graph();
        second.addEdge("a", "c");
        Graph merged = Graph.merge(new HashSet(Arrays.asList(first, second)));
        // The merged graph gives a the children of both graphs.
        assertEquals(new HashSet(Arrays.asList("b", "c")), merged.children("a"));
        merged.addEdge("a", "d");
        // Adding an edge to the merged graph leaves the first graph unchanged.
        assertEquals(Collections.singleton("b"), first.children("a"));
    }

    @Test
    public void interpretationValuesFallBackToTheDefault() throws Exception {
        Interpretation lfp = parse("%FACTS\nq(a) = 0.8\nq(b) = 0.3\nr(a) = 0.5\n")
            .lfp(new EvaluationParameters());
        Predicate r = new Predicate("r", 1);
        // r(b) has no fact, so it gets r's default interval.
        Interval none = lfp.getValue(Term.parse("r(b)"));
        // A value equal to the default takes the place of the explicit one.
        lfp.setValue(Term.parse("r(a)"), none);
        assertEquals(none, lfp.getValue(Term.parse("r(a)")));
        // Once r(a) holds the default value, the value map has no explicit entry for it.
        assertEquals(null, lfp.getValueMap(r).get(tuple("a")));

        // q has every tuple set, so it has no default until a tuple is removed again.
        assertEquals(null, lfp.getDefaultValue(new Predicate("q", 1)));
        Interpretation retracted = (Interpretation) lfp.clone();
        // Retracting the constant a drops q(a), which then falls back to the default, while q(b)
        // keeps 0.3.
        retracted.retractConstant("a");
        assertEquals(none, retracted.getValue(Term.parse("q(a)")));
        assertEquals(new Interval(0.3), retracted.getValue(Term.parse("q(b)")));
        // Resetting q to its default clears its remaining explicit value for q(b).
        lfp.resetToDefault(new Predicate("q", 1));
        assertEquals(none, lfp.getValue(Term.parse("q(b)")));
    }

    @Test
    public void valuesWithoutANameCompareByTheirInterval() {
        // Values without a name are equal when their intervals are; a named value with the same
        // interval is not equal to an unnamed one.
        assertEquals(new NamedValue(null, new Interval(0.5)), new NamedValue(null, new Interval(0.5)));
        assertFalse(new NamedValue(null, new Interval(0.5)).equals(new NamedValue(tuple("a"), new Interval(0.5))));
    }

    @Test
    public void predicateGraphStopsAtACycleOutsideTheGivenPredicates() {
        Program program = parse("%FACTS\nr(a) = 0.5\n%RULES\np(_X) :- q(_X)\nq(_X) :- p(_X)\nq(_X) :- r(_X)\n");
        Predicate p = new Predicate("p", 1);
        // With r as the given predicate, the graph from p follows q back to p, and the test
        // expects the edge from q to lead to "#p" at that point.
        Graph graph = program.getRuleSet().predicateGraph(Collections.singleton(new Predicate("r", 1)), p);
        assertTrue(graph.children(new Predicate("q", 1)).contains(new Predicate("#p", 1)));
    }

    @Test
    public void aClonedRuleSetKeepsItsOwnIndex() throws Exception {
        RuleSet rules = parse("%RULES\np(_X) :- q(_X)\n").getRuleSet();
        RuleSet copy = (RuleSet) rules.clone();
        copy.addRule(Rule.parseRule("p(_X) :- r(_X)", false, rules.getDomains()));
        Predicate p = new Predicate("p", 1);
        // Adding a rule to the clone gives it two rules for p, while the original keeps one.
        assertEquals(2, copy.getOrderedRuleBase(p).size());
        assertEquals(1, rules.getOrderedRuleBase(p).size());
    }

    @Test
    public void renamingApartAvoidsTheOtherTuplesVariables() {
        Set<String> other = new HashSet(Arrays.asList("_X", "_Xx"));
        // Only _X clashes with the other tuple's variables, so _X is given a new name outside the
        // set and _Y stays as it is.
        Tuple renamed = tuple("_X", "_Y").rename(other);
        assertFalse(renamed.toString(), other.contains(renamed.get(0)));
        assertEquals("_Y", renamed.get(1));
        Rule rule = parse("%RULES\np(_X) :- q(_X)\n").getRuleSet().getRules().iterator().next();
        // Renaming a rule apart also moves its head variable away from the given names.
        String head = rule.rename(other).getHead().getArguments().get(0);
        assertFalse(head, other.contains(head));
    }
}
