/*
 * Checks Program parsing, least fixpoints, top-down query resolution and weight training against
 * exact printed results. Most tests parse source text through a shared helper with default
 * evaluation parameters. They then compare either the error strings, which carry the line number
 * and text of the faulty line, or the toString of an Interpretation. Programs with cycles are
 * parsed twice, once for lfp and once with the other flag pair for resolve, so both paths are held
 * to the same values. Training tests build a target fixpoint from chosen weights and check that
 * train moves the starting weights toward it.
 */
package cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import db.DatabaseRegistry;
import math.Distance;
import wfd.Graph;
import wfd.Interpretation;
import wfd.Predicate;
import wfd.Term;

/**
 * Parsing, fixpoint and query rules that the Parse, Compute and Execute buttons rest on.
 */
public class ProgramTest {

    /**
     * Builds each program on a fresh, empty DatabaseRegistry; callers pass null for errors when
     * they expect none.
     */
    static Program parse(String source, boolean expanded, boolean factsAsRules, Vector errors) {
        EvaluationParameters ev = new EvaluationParameters();
        Program program = new Program(new DatabaseRegistry(), expanded, factsAsRules, ev.getSemantics(), true, false);
        program.parse(source, errors);
        return program;
    }

    @Test
    public void parseErrorsNameTheirLines() {
        Vector errors = new Vector();
        parse("q(a) = 0.5\n%FACTS\nq(b)\nq(c) = [0.2, x]\n%RULES\np(_X) :- 1.5: q(_X)\n"
            + "w: p(_X) :- q(_X)\nw: r(_X) :- q(_X)\n", true, false, errors);
        assertEquals(5, errors.size());
        assertEquals("Line 1 < q(a) = 0.5 > : Unrecognized line.", errors.get(0));
        assertEquals("Line 3 < q(b) > : Syntax : \nMissing '=' from fact definition.", errors.get(1));
        assertEquals("Line 4 < q(c) = [0.2, x] > : Syntax : \nNot a number: 'x'.", errors.get(2));
        assertEquals("Line 6 < p(_X) :- 1.5: q(_X) > : Syntax : \nWeight must be between 0 and 1.", errors.get(3));
        assertEquals("Line 8 < w: r(_X) :- q(_X) > : Parameter w is already used.", errors.get(4));
    }

    @Test
    public void databaseErrorsNameTheirLines() {
        Vector errors = new Vector();
        parse("%DB_QUERIES\nsongs[nowhere:db] = SELECT title FROM song\nall[nowhere:db] = SELECT * FROM song\n"
            + "%FUZZIFIERS\nfast(x) { x }\n%FACTS\nq(<songs:title>) = 1\nq(<other:title>) = 1\n", true, false, errors);
        assertEquals(4, errors.size());
        assertEquals("Line 3 < all[nowhere:db] = SELECT * FROM song > : Syntax : \n"
            + "No * allowed after SELECT. Attributes should be explicity listed.", errors.get(0));
        assertEquals("Line 5 < fast(x) { x } > : Missing '=' from fuzzifier definition.", errors.get(1));
        assertEquals("Line 7 < q(<songs:title>) = 1 > : Database connection 'nowhere' is undefined.", errors.get(2));
        assertEquals("Line 8 < q(<other:title>) = 1 > : Syntax : \nUndefined query 'other'.", errors.get(3));
    }

    @Test
    public void weightedRulesGiveTheirFixpointValues() throws Exception {
        Program program = parse("%FACTS\nq(a) = 0.8\nq(b) = [0.2, 0.4]\n%RULES\n"
            + "p(_X) :- 0.5: q(_X)\n0.5: s(_X) :- q(_X)\n", true, false, null);
        // A weight after ':-' caps the body value: q(a) 0.8 gives p(a) 0.5, and q(b) [0.2, 0.4]
        // passes unchanged. A weight before the head scales it: 0.5 × 0.8 gives s(a) 0.4, and q(b)
        // gives s(b) [0.1, 0.2].
        assertEquals("p(a) = 0.5\np(b) = [0.2, 0.4]\nq(a) = 0.8\nq(b) = [0.2, 0.4]\n"
            + "s(a) = 0.4\ns(b) = [0.1, 0.2]\n", program.lfp(new EvaluationParameters()).toString());
    }

    @Test
    public void cyclicQueryConvergesToTheFixpoint() throws Exception {
        String source = "%FACTS\nr(a) = 0.8\nr(b) = [0.2, 0.4]\n%RULES\n"
            + "p(_X) :- 0.5: q(_X)\nq(_X) :- 0.9: p(_X)\nq(_X) :- r(_X)\n";
        EvaluationParameters ev = new EvaluationParameters();
        Program computed = parse(source, true, false, null);
        // p and q depend on each other through the first two rules.
        assertTrue(computed.hasCycles());
        String lfp = computed.lfp(ev).toString();
        // Only the prefix is checked because the r tuples follow.
        assertTrue(lfp, lfp.startsWith("p(a) = 0.5\np(b) = [0.2, 0.5]\nq(a) = 0.8\nq(b) = [0.2, 0.5]\n"));
        // The same source is parsed with the other flag pair, and resolve must reach the same q
        // values as lfp.
        String answer = parse(source, false, true, null).resolve(Term.parse("q(_X)"), ev).toString();
        assertEquals("q(a) = 0.8\nq(b) = [0.2, 0.5]\n", answer);
    }

    @Test
    public void queryThroughACycleBelowTheRootConvergesToTheFixpoint() throws Exception {
        String source = "%FACTS\nu(a) = 0.5\n%RULES\nq(_X) :- u(_X)\n0.9: q(_X) :- p(_X)\np(_X) :- q(_X)\n"
            + "s(_X) :- q(_X)\n";
        EvaluationParameters ev = new EvaluationParameters();
        // q(a) takes u(a) 0.5 and passes it to s(a), while the q and p cycle sits below s, the
        // queried root.
        assertTrue(parse(source, true, false, null).lfp(ev).toString().contains("s(a) = 0.5\n"));
        assertEquals("s(a) = 0.5\n", parse(source, false, true, null).resolve(Term.parse("s(_X)"), ev).toString());
    }

    @Test
    public void queryAnswersRulesWithConstantsAndOverlappingHeads() throws Exception {
        EvaluationParameters ev = new EvaluationParameters();
        // Only r(a, b) has a as its first argument, so p(b) = 0.5 and r(b, c) contributes nothing;
        // the answer ends with the line for the unbound p(_x).
        assertEquals("p(b) = 0.5\np(_x)=[0, 1]\n", parse("%FACTS\nr(a, b) = 0.5\nr(b, c) = 0.7\n%RULES\n"
            + "p(_X) :- r(a, _X)\n", false, true, null).resolve(Term.parse("p(_X)"), ev).toString());
        // Both rules give p(a); the order in which the graph takes them varies from run to run.
        for (int i = 0; i < 10; i++) {
            // p(a) gets 0.5 from q(a), and the second rule gets u(a) 0.6 and u(b) 0.7 through its
            // free _Y; the answer must be the largest, 0.7, whatever the order.
            assertEquals("p(a) = 0.7\np(_x)=[0, 1]\n", parse("%FACTS\nq(a) = 0.5\nu(a) = 0.6\nu(b) = 0.7\n"
                + "%RULES\np(_X) :- q(_X)\np(a) :- u(_Y)\n", false, true, null).resolve(Term.parse("p(_X)"), ev).toString());
        }
    }

    static final Predicate FAST = new Predicate("FAST", 1);

    /** Trains w from its start toward the fixpoint made with w = 0.5. */
    static Interpretation[] train(double start, double[] trained) throws Exception {
        EvaluationParameters ev = new EvaluationParameters();
        Program program = parse("%FACTS\nROCK(s1) = 0.8\nROCK(s2) = 0.4\n%RULES\nw: FAST(_X) :- ROCK(_X)\n",
            true, false, null);
        String[] names = {"w"};
        Interpretation target = program.lfp(ev, names, new double[]{0.5});
        Set<Predicate> goal = Collections.singleton(FAST);
        // The graph covers FAST and ROCK and is rooted at FAST, the goal that the error is
        // measured on.
        Graph graph = program.getRuleSet().predicateGraph(new HashSet(Arrays.asList(FAST, new Predicate("ROCK", 1))), FAST);
        Distance distance = Distance.getDistance(Distance.getDistanceNames()[0]);
        // 0.1 is passed as the rate, and get("w") reads the trained w from the result.
        trained[0] = program.train(ev, graph, goal, target, distance, names, new double[]{start}, 0.1, 100).get("w");
        return new Interpretation[]{target, program.lfp(ev, names, new double[]{start}),
            program.lfp(ev, names, trained)};
    }

    @Test
    public void trainingLowersTheErrorTowardTheTargetWeights() throws Exception {
        double[] w = new double[1];
        Interpretation[] fixpoints = train(0.2, w);
        // Starting from 0.2, training must end within 0.05 of the target weight 0.5.
        assertEquals(0.5, w[0], 0.05);
        Distance distance = Distance.getDistance(Distance.getDistanceNames()[0]);
        Set<Predicate> goal = Collections.singleton(FAST);
        // The trained fixpoint must be closer to the target on FAST than the starting fixpoint
        // was.
        assertTrue(fixpoints[0].distance(distance, fixpoints[2], goal, true)
            < fixpoints[0].distance(distance, fixpoints[1], goal, true));
    }

    @Test
    public void parameterFixpointLeavesTuplesNoRuleDerivesAtTheirDefault() throws Exception {
        Program program = parse("%FACTS\nq(a) = 0.8\nq(b) = 0.4\n%RULES\nw: p(a) :- q(a)\n", true, false, null);
        Interpretation lfp = program.lfp(new EvaluationParameters(), new String[]{"w"}, new double[]{0.5});
        // With w = 0.5 and q(a) = 0.8, the head weight gives p(a) 0.5 × 0.8 = 0.4.
        assertEquals("0.4", lfp.getValue(Term.parse("p(a)")).toString());
        // No rule derives p(b), so it keeps the default [0, 1].
        assertEquals("[0, 1]", lfp.getValue(Term.parse("p(b)")).toString());
    }

    @Test
    public void trainingAGraphOfPartOfTheProgramRatesItsOwnParameters() throws Exception {
        EvaluationParameters ev = new EvaluationParameters();
        Program program = parse("%FACTS\nROCK(s1) = 0.8\nROCK(s2) = 0.4\n%RULES\nw: FAST(_X) :- ROCK(_X)\n"
            + "v: SLOW(_X) :- ROCK(_X)\n", true, false, null);
        String[] names = {"w", "v"};
        Interpretation target = program.lfp(ev, names, new double[]{0.5, 0.5});
        // The graph holds only FAST and ROCK, so v's rule lies outside it and only w is rated.
        Graph graph = program.getRuleSet().predicateGraph(new HashSet(Arrays.asList(FAST, new Predicate("ROCK", 1))), FAST);
        Distance distance = Distance.getDistance(Distance.getDistanceNames()[0]);
        // The large rate overshoots, so the rate of the graph's one parameter is lowered on the way.
        assertEquals(0.5, program.train(ev, graph, Collections.singleton(FAST), target, distance, names,
            new double[]{0.4, 0.2}, 3, 100).get("w"), 0.05);
    }

    @Test
    public void anInterruptEndsTrainingWithTheWeightsReached() throws Exception {
        double[] w = new double[1];
        // With the interrupt flag set before training starts, train must return the starting
        // weight; the finally clears the flag so it does not reach later tests on this thread.
        Thread.currentThread().interrupt();
        try {
            train(0.2, w);
        } finally {
            Thread.interrupted();
        }
        // Zero tolerance: not one step may have moved w from its start.
        assertEquals(0.2, w[0], 0);
    }
}
