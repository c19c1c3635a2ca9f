/*
 * Builds and evaluates a resolution graph for one query over a weighted rule set. The constructor
 * first expands the rules by the dynamic facts if needed. It then grows the graph depth first from
 * the query atom, alternating atom vertices (one edge per matching rule) and rule vertices (one
 * edge per body atom), and stops at atoms no rule matches (leaves) or atoms an earlier vertex
 * subsumes (non-primary). compute repeats passes: init seeds leaves and some non-primary vertices
 * from the current interpretation, then computeIteration walks postOrder so each rule vertex
 * conjoins its body values and each atom vertex disjoins its rules' values. With cycles, passes
 * continue until successive valuations from getValuation are within the accuracy.
 */
package wfd.rg;

import cs.EvaluationParameters;

import db.Domain;
import db.DomainSet;
import db.DynamicFactSet;
import db.FuzzyfierException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import math.EdgeDistance;
import math.Interval;
import math.MultiSet;
import math.WeightedValue;
import math.norms.WeightedConjunction;
import math.norms.WeightedDisjunction;

import wfd.Binding;
import wfd.ComplexNamedValue;
import wfd.Interpretation;
import wfd.MatchingRule;
import wfd.NamedValue;
import wfd.Permutation;
import wfd.Predicate;
import wfd.Rule;
import wfd.RuleSet;
import wfd.Term;
import wfd.Tuple;
import wfd.Unifier;
import wfd.WeightedTerm;
import wfd.semantics.Definite;
import wfd.semantics.KripkeKleene;
import wfd.semantics.Semantics;

/**
 * Resolution graph structure
 */
public class ResolutionGraph {
    /**
     * The root of the resolution graph
     */
    private AtomVertex root;

    /**
     * The vertices of the resolution graph in pre-order (depth first traversal)
     */
    private Vector preOrder;

    /**
     * The vertices of the resolution graph in post-order (depth first traversal)
     */
    private Vector postOrder;

    /**
     * Flag which defines if the resolution graph has cycles or not
     */
    private boolean hasCycles;

    /**
     * The rule set
     */
    private RuleSet rules;

    /**
     * Dynamic facts
     */
    private DynamicFactSet dynamicFacts;

    /**
     * Set of domains
     */
    private DomainSet domains;

    /**
     * Flat to note if the rule set is expanded by the dynamic facts or not
     */
    private boolean expanded;

    /**
     * The leaf vertices
     */
    private Set<AtomVertex> leafVertices;

    /**
     * The non primary vertices
     */
    private Set<AtomVertex> nonPrimaryVertices;

    /**
     * Set which contains the defined predicates in the resolution graph (predicates of the atoms labeling
     * atom vertices in the resolution structure)
     */
    private Set<Predicate> preds;

    /**
     * Constructor
     *
     * @param hasCycles   Flag which defines if the resolution graph has cycles or not
     * @param rules       The rule set
     * @param dynamicFact Dynamic facts
     * @param domain      Set of domains
     * @param expanded    Flat to define if the rule set is expanded by the dynamic facts or not
     * @param query       The query
     * @throws SQLException
     * @throws FuzzyfierException
     * @throws Exception
     */
    public ResolutionGraph(boolean hasCycles, RuleSet rules, DynamicFactSet dynamicFact, DomainSet domain, boolean expanded, Term query) throws SQLException, FuzzyfierException, Exception {
        this.hasCycles = hasCycles;
        this.rules = rules;
        this.dynamicFacts = dynamicFact;
        this.domains = domain;
        this.expanded = expanded;
        // Expansion happens at most once. Afterwards expanded is true, so populateAtomVertex
        // queries the rule set alone instead of passing the dynamic facts and domains to
        // inferenceBase.
        if (!expanded && !rules.isComplete()) {
            dynamicFact.expandInto(rules, domain);
            this.expanded = true;
        }
        preds = new HashSet<>();
        preOrder = new Vector<>();
        leafVertices = new HashSet<>();
        nonPrimaryVertices = new HashSet<>();
        root = new AtomVertex(query, domain);
        // init and computeIteration compare vertex codes by prefix with startsWith, and the root's
        // code is "0".
        root.setCode("0");
        preds.add(query.getPredicate());
        // The root goes into preOrder before population so that subsumedBy, which scans preOrder,
        // can find it as a subsumer of later atoms with the same predicate.
        preOrder.add(root);
        // Builds the whole graph recursively, filling leafVertices, nonPrimaryVertices, preds and
        // preOrder. postOrder must run after this because it skips the leaves and subsumed
        // vertices found here.
        populateAtomVertex(root);
        postOrder();
    }

    /**
     * Returns the root vertex
     *
     * @return Returns the only generated atom vertex with the query in the label
     */
    public AtomVertex getRoot() {
        return root;
    }

    /**
     * Return the interpretation in the root vertex
     *
     * @param semantics The semantics
     * @return Interpretation
     */
    public Interpretation getRootContents(Semantics semantics) throws Exception {
        ComplexNamedValue cnv = root.getCNV();
        // Each stored name is a key over the label's variables. variableExpansion with the label's
        // arguments turns it back into a full argument tuple, the inverse of the
        // variableRestriction used when values are stored.
        Vector namedValues = cnv.getValues().values();
        Term label = (Term) root.getLabel();
        // Only the root predicate goes into this interpretation, unlike getValuation, which covers
        // all of preds.
        Set predicates = new HashSet<>();
        predicates.add(label.getPredicate());
        Interpretation interpretation = new Interpretation(predicates, domains);
        for (java.util.Iterator iter = namedValues.iterator(); iter.hasNext(); ) {
            NamedValue value = (NamedValue) iter.next();
            interpretation.setValue(new Term(label.getPredicate(), label.getArguments().variableExpansion(value.getName())), value.getValue());
        }
        // Atoms of the root predicate without an explicit value are left to this default.
        interpretation.setDefaultValue(label.getPredicate(), cnv.getDefaultValue());
        return interpretation;
    }

    /**
     * Returns interpretation based on semantics associated with this resolution graph
     *
     * @param semantics - Based on semantics for which interpretation is returned
     * @return Interpretation based on semantics associated with this resolution graph
     * @throws Exception
     */
    public Interpretation getValuation(Semantics semantics) throws Exception {
        Interpretation interpretation = new Interpretation(preds, domains);
        // preOrder holds every atom vertex except the truth-constant atoms, leaves and non-primary
        // vertices included, so each predicate in preds receives values here.
        for (int i = 0; i < preOrder.size(); i++) {
            AtomVertex vertex = (AtomVertex) preOrder.get(i);
            Term label = (Term) vertex.getLabel();
            ComplexNamedValue cnv = vertex.getCNV();
            for (java.util.Iterator iter = cnv.getValues().values().iterator(); iter.hasNext(); ) {
                NamedValue value = (NamedValue) iter.next();
                interpretation.setValue(new Term(label.getPredicate(), label.getArguments().variableExpansion(value.getName())), value.getValue());
            }
            // Each vertex sets the default of its predicate. When several vertices share a
            // predicate, the call for the latest one in preOrder is the last one made.
            interpretation.setDefaultValue(label.getPredicate(), cnv.getDefaultValue());
        }
        return interpretation;
    }

    /**
     * Initializes all leaf vertices contents and the non primary vertices
     *
     * @param interpretation Interpretation
     */
    private void init(Interpretation interpretation) {
        // Leaves have no rules, so their contents come only from the interpretation: the previous
        // pass's valuation, or the empty interpretation compute starts with.
        for (AtomVertex vertex : leafVertices) {
            Term label = (Term) vertex.getLabel();
            vertex.initCNV();
            ComplexNamedValue cnv = vertex.getCNV();
            for (java.util.Iterator iter = interpretation.getExplicitValues(label).iterator(); iter.hasNext(); ) {
                NamedValue value = (NamedValue) iter.next();
                // The full ground tuple is restricted to a key over this label's variables. A null
                // result is skipped, so only tuples the restriction accepts are stored.
                Tuple tuple = label.getArguments().variableRestriction(value.getName());
                if (tuple != null) {
                    cnv.add(new NamedValue(tuple, value.getValue()));
                }
            }
            // The predicate's default is copied as well, so later lookups of groundings without an
            // explicit value fall back to it.
            cnv.setDefaultValue(interpretation.getDefaultValue(label.getPredicate()));
            System.out.println("LEAF-- " + label + " : " + cnv);
        }
        for (AtomVertex vertex : nonPrimaryVertices) {
            AtomVertex destination = (AtomVertex) vertex.getSubsumingEdge().getDestination();
            // Only non-primary vertices whose code starts with their subsumer's code are seeded
            // here. computeIteration copies explicit values solely into subsumed vertices whose
            // code does not start with the subsumer's, so these need the previous pass's values
            // instead.
            if (vertex.getCode().startsWith(destination.getCode())) {
                Term label = (Term) vertex.getLabel();
                vertex.initCNV();
                ComplexNamedValue cnv = vertex.getCNV();
                for (java.util.Iterator iter = interpretation.getExplicitValues(label).iterator(); iter.hasNext(); ) {
                    NamedValue value = (NamedValue) iter.next();
                    Tuple tuple = label.getArguments().variableRestriction(value.getName());
                    if (tuple != null) {
                        cnv.add(new NamedValue(tuple, value.getValue()));
                    }
                }
                cnv.setDefaultValue(interpretation.getDefaultValue(label.getPredicate()));
                System.out.println("NPRI-- " + label + " : " + cnv);
            }
        }
    }

    /**
     * Computes the tree till convergence will be reached
     *
     * @throws Exception
     */
    public void compute(EvaluationParameters parameters) throws Exception {
        EdgeDistance distance = new EdgeDistance();
        Interpretation interpretation = new Interpretation(preds, domains);
        // difference starts at 1, so with an accuracy of 1 or more no pass runs at all.
        double difference = 1;
        while (difference > parameters.getAccuracy()) {
            // init must come before computeIteration: leaves and prefix-coded non-primary vertices
            // are read by rule vertices but never appear in postOrder, so they have no other
            // source of values.
            init(interpretation);
            computeIteration(parameters.getSemantics(), parameters.getWeightedDisjunction(), parameters.getWeightedConjunction());
            // Without cycles a single pass is taken and no valuations are compared.
            if (!hasCycles) {
                break;
            }
            // Convergence is measured on the values of every vertex, which also seed the next pass
            // through init.
            Interpretation newInterpretation = getValuation(parameters.getSemantics());
            // Compares this pass's valuation with the one that seeded it. The loop continues while
            // the distance exceeds the accuracy.
            difference = newInterpretation.distance(distance, interpretation, false);
            interpretation = newInterpretation;
        }
    }

    /**
     * Computes one iteration over the tree
     *
     * @param semantics                  The semantics
     * @param disjunction                The disjunction used at this iteration
     * @param weightedConjunction        The conjunction used at this iteration
     */
    private void computeIteration(Semantics semantics, WeightedDisjunction disjunction, WeightedConjunction weightedConjunction) {
        // postOrder puts each vertex after the vertices its edges lead to, leaving out leaves and
        // subsumed vertices. A vertex's children are therefore already computed, seeded by init,
        // or copied from their subsumer when it is processed.
        for (int i = 0; i < postOrder.size(); i++) {
            // Atom vertices disjoin the values of their rules. Everything else in postOrder is a
            // rule vertex, handled in the else branch, which conjoins its body atoms.
            if (postOrder.get(i) instanceof AtomVertex) {
                System.out.println("AV** [" + ((Vertex) postOrder.get(i)).getCode() + "] " + ((Vertex) postOrder.get(i)).getLabel());
                AtomVertex vertex = (AtomVertex) postOrder.get(i);
                Term label = (Term) vertex.getLabel();
                Set vars = new HashSet();
                Map diffVariableNames = new HashMap();
                Map termValues = new HashMap();
                Vector outedges = vertex.outcomingEdges();
                RuleVertex[] defs = new RuleVertex[outedges.size()];
                ComplexNamedValue[] defValues = new ComplexNamedValue[outedges.size()];
                for (int j = 0; j < outedges.size(); j++) {
                    // Every out-edge of an atom vertex leads to a RuleVertex, and defs[j],
                    // defValues[j] and outedges.get(j) stay aligned by index j.
                    defs[j] = (RuleVertex) ((Edge) outedges.get(j)).getDestination();
                    defValues[j] = defs[j].getCNV();
                }
                int[] groundings = new int[defValues.length];
                for (int j = 0; j < defValues.length; j++) {
                    MultiSet values = defValues[j].getValues();
                    System.out.println("**** --- " + j + " " + defs[j].getCode() + " -> " + defValues[j]);
                    for (java.util.Iterator iter = values.keyIterator(); iter.hasNext(); ) {
                        NamedValue value = (NamedValue) iter.next();
                        // The rule vertex stores values keyed by its head variables. Expanding
                        // with the head arguments gives the full head tuple, and restricting that
                        // by this atom's label gives the key this vertex stores under.
                        Tuple tuple = ((Rule) defs[j].getLabel()).getHead().getArguments().variableExpansion(value.getName());
                        Tuple key = label.getArguments().variableRestriction(tuple);
                        // Kripke-Kleene only: counts[j] tallies the explicit values rule j gives
                        // for each key, and groundings[j] counts the keys rule j gives values for.
                        if (semantics instanceof KripkeKleene) {
                            int[] counts = (int[]) diffVariableNames.get(key);
                            if (counts == null) {
                                counts = new int[defs.length];
                                diffVariableNames.put(key, counts);
                            }
                            if (counts[j] == 0) {
                                groundings[j]++;
                            }
                            // Adding the multiplicity rather than 1 makes a value stored twice
                            // count as 2 toward the groundings per head.
                            counts[j] += values.cardinality(value);
                        }
                        MultiSet set = (MultiSet) termValues.get(key);
                        if (set == null) {
                            set = new MultiSet();
                            termValues.put(key, set);
                        }
                        // Each contribution is weighted by the edge's weight, which is the
                        // instantiated rule head's weight set in populateAtomVertex. It is added
                        // with its multiplicity, so repeated values weigh more in the disjunction.
                        set.add(new WeightedValue(((AtomEdge) outedges.get(j)).getWeight(), value.getValue()), values.cardinality(value));
                    }
                }
                // A rule with fewer explicit values for a key than perHeadNumberOfGroundings
                // contributes its default for the rest. For example, 3 groundings per head and 1
                // explicit value adds the default with multiplicity 2. Only rules whose head
                // subsumes the key count. termValues has an entry for every key in
                // diffVariableNames, since both are filled for the same key above.
                if (semantics instanceof KripkeKleene) {
                    for (java.util.Iterator iter = diffVariableNames.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Tuple t = (Tuple) entry.getKey();
                        int[] counts = (int[]) entry.getValue();
                        for (int j = 0; j < counts.length; j++) {
                            if (counts[j] < defs[j].perHeadNumberOfGroundings()) {
                                if (Unifier.subsumingUnifier(((Rule) defs[j].getLabel()).getHead().getArguments(), t) != null) {
                                    // The filler is the rule vertex's own default, weighted by the
                                    // same edge weight as that rule's explicit values.
                                    WeightedValue wv = new WeightedValue(((AtomEdge) outedges.get(j)).getWeight(), ((RuleVertex) ((Edge) outedges.get(j)).getDestination()).getCNV().getDefaultValue());
                                    ((MultiSet) termValues.get(t)).add(wv, defs[j].perHeadNumberOfGroundings() - counts[j]);
                                    // A rule with no explicit value for this key now covers it
                                    // through its default, so one more grounding is counted for
                                    // it.
                                    if (counts[j] == 0) {
                                        groundings[j]++;
                                    }
                                }
                            }
                        }
                    }
                }
                // The vertex's contents are reinitialised before the disjunction results for each
                // key are added.
                vertex.initCNV();
                for (java.util.Iterator iter = termValues.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Tuple tuple = (Tuple) entry.getKey();
                    MultiSet vals = (MultiSet) entry.getValue();
                    // The distinct weighted values of the multiset go to eval with their
                    // multiplicities as integer weights. For example, one weighted value added
                    // with multiplicity 2 and another with 1 give eval two values with weights 2
                    // and 1.
                    WeightedValue wvals[] = (WeightedValue[]) vals.toArray(new WeightedValue[0]);
                    int weights[] = new int[wvals.length];
                    for (int k = 0; k < weights.length; k++) {
                        weights[k] = vals.cardinality(wvals[k]);
                    }
                    vertex.getCNV().add(new NamedValue(tuple, disjunction.eval(wvals, weights)));
                }
                // The default is set only under Kripke-Kleene semantics. Other semantics leave it
                // as initCNV left it.
                if (semantics instanceof KripkeKleene) {
                    // When the keys reach numberOfGroundings, no rule default is needed, and the
                    // predicate's domain default is used.
                    if (termValues.keySet().size() == vertex.numberOfGroundings()) {
                        vertex.getCNV().setDefaultValue(domains.defaultValue(((Term) vertex.getLabel()).getPredicate()));
                    } else {
                        // v collects the rules that left some of their head groundings uncovered,
                        // where headNumberOfGroundings exceeds the groundings counted for them.
                        // For example, a head with 4 groundings of which 3 received keys puts that
                        // rule in v.
                        Vector v = new Vector();
                        for (int j = 0; j < defValues.length; j++) {
                            if (defs[j].headNumberOfGroundings() > groundings[j]) {
                                v.add(j);
                            }
                        }
                        // No rule left groundings uncovered, so the domain default is used.
                        if (v.size() == 0) {
                            vertex.getCNV().setDefaultValue(domains.defaultValue(((Term) vertex.getLabel()).getPredicate()));
                        } else {
                            // The rules in v can share one default when their heads are equal up
                            // to variable names. Failing that, they can share one when all have
                            // the same default value and the same perHeadNumberOfGroundings. In
                            // any other case an Error stops evaluation.
                            boolean same = true;
                            Tuple tuple = ((Rule) defs[((Integer) v.get(0)).intValue()].getLabel()).getHead().getArguments();
                            for (int j = 1; j < v.size(); j++) {
                                if (!tuple.equalsIgnoreVariableNames(((Rule) defs[((Integer) v.get(j)).intValue()].getLabel()).getHead().getArguments())) {
                                    same = false;
                                    break;
                                }
                            }
                            if (!same) {
                                same = true;
                                int groundingsPer = defs[((Integer) v.get(0)).intValue()].perHeadNumberOfGroundings();
                                Interval defaultVal = defValues[((Integer) v.get(0)).intValue()].getDefaultValue();
                                for (int j = 1; j < v.size(); j++) {
                                    if (!defaultVal.equals(defValues[((Integer) v.get(j)).intValue()].getDefaultValue()) || defs[((Integer) v.get(j)).intValue()].perHeadNumberOfGroundings() != groundingsPer) {
                                        same = false;
                                        break;
                                    }
                                }
                            }
                            if (same) {
                                // The default is the disjunction of those rules' defaults, each
                                // weighted by its edge weight and counted
                                // perHeadNumberOfGroundings times. For example, two rules with 2
                                // groundings per head give eval two values with weights 2 and 2.
                                WeightedValue[] wvs = new WeightedValue[v.size()];
                                int[] ws = new int[v.size()];
                                for (int j = 0; j < v.size(); j++) {
                                    int l = ((Integer) v.get(j)).intValue();
                                    wvs[j] = new WeightedValue(((AtomEdge) outedges.get(l)).getWeight(), defValues[l].getDefaultValue());
                                    ws[j] = defs[l].perHeadNumberOfGroundings();
                                }
                                vertex.getCNV().setDefaultValue(disjunction.eval(wvs, ws));
                            } else {
                                throw new Error("DIFFERENT HEAD RULES NOT SUPPORTED");
                            }
                        }
                    }
                }
                // values is read after this vertex's contents are final and is the source copied
                // into every vertex it subsumes.
                Vector values = vertex.getCNV().getValues().values();
                for (java.util.Iterator iter = vertex.getSubsumedVertices().iterator(); iter.hasNext(); ) {
                    AtomVertex vi = (AtomVertex) iter.next();
                    // Every subsumed vertex is reinitialised. Explicit values are copied only when
                    // its code does not start with this vertex's code; init reseeds the others at
                    // the start of the next pass.
                    vi.initCNV();
                    if (!vi.getCode().startsWith(vertex.getCode())) {
                        Term ti = (Term) vi.getLabel();
                        for (int j = 0; j < values.size(); j++) {
                            NamedValue value = (NamedValue) values.get(j);
                            Unifier unifier = new Unifier();
                            // Each value is expanded to a full tuple of this label and unified
                            // with the subsumed vertex's arguments. Only tuples that unify are
                            // kept, restricted to that vertex's variables. A fresh Unifier per
                            // value keeps one tuple's bindings out of the next.
                            Tuple tuple = label.getArguments().variableExpansion(value.getName());
                            if (unifier.unify(tuple, ti.getArguments())) {
                                vi.getCNV().add(new NamedValue(ti.getArguments().variableRestriction(tuple), value.getValue()));
                            }
                        }
                    }
                    // The default is passed on even to vertices that receive no explicit values.
                    vi.getCNV().setDefaultValue(vertex.getCNV().getDefaultValue());
                }
            } else {
                System.out.println("RV-- [" + ((Vertex) postOrder.get(i)).getCode() + "] " + ((Vertex) postOrder.get(i)).getLabel());
                RuleVertex rul = (RuleVertex) postOrder.get(i);
                Rule rule = (Rule) rul.getLabel();
                // populateRuleVertex adds these edges in body order, so edge j and
                // rule.getBody()[j] refer to the same atom, which activateBind relies on.
                Vector outedges = rul.outcomingEdges();
                ComplexNamedValue[] defValues = new ComplexNamedValue[outedges.size()];
                Set vars = new HashSet();
                for (int j = 0; j < outedges.size(); j++) {
                    AtomVertex vi = (AtomVertex) ((Edge) outedges.get(j)).getDestination();
                    Term t = (Term) vi.getLabel();
                    // defValues[j] is keyed by full argument tuples of the body predicate, sized
                    // by its arity, so activateBind can look up ground atoms directly.
                    // Multiplicities are kept.
                    defValues[j] = new ComplexNamedValue(t.getPredicate().getArity());
                    MultiSet values = vi.getCNV().getValues();
                    for (java.util.Iterator iter = values.keyIterator(); iter.hasNext(); ) {
                        NamedValue value = (NamedValue) iter.next();
                        NamedValue m = new NamedValue(t.getArguments().variableExpansion(value.getName()), value.getValue());
                        defValues[j].add(m, values.cardinality(value));
                    }
                    defValues[j].setDefaultValue(vi.getCNV().getDefaultValue());
                    System.out.println(" **** " + j + " * " + defValues[j]);
                    // vars gathers every body variable. The Definite branch of activateBind uses
                    // it to find variables the explicit values leave unbound.
                    vars.addAll(rule.getBody()[j].getArguments().getVariables());
                }
                // A new pregr set per call means duplicate body groundings are filtered only
                // within this rule vertex and this pass.
                ComplexNamedValue cnv = activateBind(rul, semantics, rule, defValues, null, null, vars, new HashSet(), weightedConjunction);
                rul.initCNV();
                MultiSet values = cnv.getValues();
                for (java.util.Iterator iter = values.keyIterator(); iter.hasNext(); ) {
                    NamedValue value = (NamedValue) iter.next();
                    // activateBind keys results by full head tuples. Restricting by the head
                    // arguments turns them into the per-variable keys that computeIteration
                    // expands again with the head.
                    NamedValue m = new NamedValue(rule.getHead().getArguments().variableRestriction(value.getName()), value.getValue());
                    rul.getCNV().add(m, values.cardinality(value));
                }
                rul.getCNV().setDefaultValue(cnv.getDefaultValue());
                System.out.println("RV-- OUT " + rul.getCNV());
            }
        }
    }

    /**
     * Computes subtree for a single rule
     * @param rul The currently evaluated rule vertex
     * @param semantics The semantics
     * @param rule The currently evaluated rule
     * @param defValues Valuation of the body in this rule
     * @param groundings Not used
     * @param initIndexes Not used
     * @param vars Set of all the variables
     * @param pregr Set of all previously grounded atoms
     * @param weightedConjunction The weighted conjunction used in this computation
     * @return The ComplexNamedValue produced at this node
     */
    private ComplexNamedValue activateBind(RuleVertex rul, Semantics semantics, Rule rule, ComplexNamedValue[] defValues, Predicate[] groundings, Interpretation initIndexes, Set vars, Set pregr, WeightedConjunction weightedConjunction) {
        int pdef[] = rule.getMaxWeightedIndices();
        int ndef[] = rule.getNonMaxWeightedIndices();
        // n is used as the body length, which holds when the max-weighted and other indices
        // together list each body position once.
        int n = pdef.length + ndef.length;
        Tuple head = rule.getHead().getArguments();
        Tuple t[] = new Tuple[n];
        boolean naf[] = new boolean[n];
        for (int j = 0; j < n; j++) {
            t[j] = rule.getBody()[j].getArguments();
            naf[j] = rule.getBody()[j].isNaf();
        }
        ComplexNamedValue cnv = new ComplexNamedValue(head.size());
        WeightedValue[] vals = new WeightedValue[n];
        if (semantics instanceof Definite) {
            // Only the first domain of the head predicate supplies constants for unbound
            // variables. With no domain the constant list is empty.
            Domain[] dom = domains.getDomain(rule.getHead().getPredicate());
            String[] consts;
            if (dom.length > 0) {
                consts = dom[0].getConstants();
            } else {
                consts = new String[0];
            }
            // Depth-first search over the max-weighted body atoms. Level k keeps in values[k] the
            // candidate explicit values of atom pdef[k] still to try, used from the end of the
            // vector, and in tunif[k] the binding before that atom is bound. pdef[0] is read
            // unconditionally, so this branch needs at least one max-weighted atom.
            int k = 0;
            Binding[] tunif = new Binding[pdef.length];
            Vector[] values = new Vector[pdef.length];
            values[0] = defValues[pdef[0]].getValues().values();
            tunif[0] = new Binding();
            while (true) {
                // If the first max-weighted atom has no explicit values, the search ends at once
                // and cnv stays empty.
                if (values[0].size() > 0) {
                    Binding binding = tunif[k];
                    // binding is the object bind will extend, while tunif[k] is replaced by a
                    // clone of its prior state. The next candidate at this level therefore starts
                    // from the same binding.
                    tunif[k] = (Binding) tunif[k].clone();
                    NamedValue nv = (NamedValue) values[k].lastElement();
                    // A candidate whose tuple conflicts with the bindings so far fails here and is
                    // removed below.
                    if (binding.bind(t[pdef[k]], nv.getName())) {
                        if (k == pdef.length - 1) {
                            // Body variables that the explicit values leave unbound range over the
                            // domain constants. Each assignment Permutation yields binds each free
                            // variable to one constant, with indices counted from 1, hence the
                            // minus one.
                            String[] names = (String[]) binding.freeVariables(vars).toArray(new String[0]);
                            Permutation permutation = new Permutation(names.length, consts.length);
                            while (permutation.hasNext()) {
                                Binding unifier = (Binding) binding.clone();
                                int[] perm = permutation.next();
                                for (int j = 0; j < perm.length; j++) {
                                    unifier.bind(names[j], consts[perm[j] - 1]);
                                }
                                int size = 0;
                                for (int j = 0; j < t.length; j++) {
                                    size += t[j].size();
                                }
                                // bodyGrounding concatenates the grounded arguments of every body atom. For
                                // example, body p(X,Y), q(Y) under X=a, Y=b gives (a,b,b). Because
                                // of pregr, a body grounding reached more than once adds its value
                                // only once.
                                String[] groundArguments = new String[size];
                                int offset = 0;
                                for (int j = 0; j < t.length; j++) {
                                    System.arraycopy(unifier.ground(t[j]).toArray(), 0, groundArguments, offset, t[j].size());
                                    offset += t[j].size();
                                }
                                Tuple bodyGrounding = new Tuple(groundArguments);
                                if (!pregr.contains(bodyGrounding)) {
                                    pregr.add(bodyGrounding);
                                    // The other body atoms are looked up by ground tuple. A
                                    // missing atom counts as the semantics' bottom, negated for a
                                    // naf atom. When several values exist for the tuple, the first
                                    // from toArray is used.
                                    for (int j = 0; j < ndef.length; j++) {
                                        Tuple ts = unifier.ground(t[ndef[j]]);
                                        NamedValue value = null;
                                        if (naf[ndef[j]]) {
                                            MultiSet nset = defValues[ndef[j]].getValues(ts);
                                            if (nset.size() == 0) {
                                                vals[ndef[j]] = new WeightedValue(rule.getBody()[ndef[j]].getWeight(), semantics.bottom().neg());
                                            } else {
                                                value = (NamedValue) nset.toArray()[0];
                                                vals[ndef[j]] = new WeightedValue(rule.getBody()[ndef[j]].getWeight(), value.getValue().neg());
                                            }
                                        } else {
                                            MultiSet set = defValues[ndef[j]].getValues(ts);
                                            if (set.size() == 0) {
                                                vals[ndef[j]] = new WeightedValue(rule.getBody()[ndef[j]].getWeight(), semantics.bottom());
                                            } else {
                                                value = (NamedValue) set.toArray()[0];
                                                vals[ndef[j]] = new WeightedValue(rule.getBody()[ndef[j]].getWeight(), value.getValue());
                                            }
                                        }
                                    }
                                    // Max-weighted atoms take the value in use at each level,
                                    // which is the last element of values[j].
                                    for (int j = 0; j < pdef.length; j++) {
                                        NamedValue value = (NamedValue) values[j].lastElement();
                                        if (naf[pdef[j]]) {
                                            vals[pdef[j]] = new WeightedValue(rule.getBody()[pdef[j]].getWeight(), value.getValue().neg());
                                        } else {
                                            vals[pdef[j]] = new WeightedValue(rule.getBody()[pdef[j]].getWeight(), value.getValue());
                                        }
                                    }
                                    Interval i = weightedConjunction.eval(vals);
                                    // Groundings whose conjunction is bottom are not stored. This
                                    // branch sets no default on cnv.
                                    if (!semantics.isBottom(i)) {
                                        cnv.add(new NamedValue(unifier.ground(head), i));
                                    }
                                }
                            }
                        } else {
                            if (k < pdef.length - 1) {
                                // Descends to the next max-weighted atom, whose candidates are
                                // only the tuples matching its arguments grounded by the current
                                // binding. If none match, the level is undone and the current
                                // candidate is removed below.
                                k = k + 1;
                                values[k] = defValues[pdef[k]].getValues(binding.ground(t[pdef[k]])).values();
                                if (values[k].size() > 0) {
                                    tunif[k] = (Binding) binding.clone();
                                    // continue skips the removal below, so the candidate in use at
                                    // this level stays as the last element while deeper levels are
                                    // searched.
                                    continue;
                                }
                                k = k - 1;
                            }
                        }
                    }
                    // A used candidate is removed. When a level runs out, backtracking climbs past
                    // levels whose only element was the one in use, removing it, then removes the
                    // in-use element one level higher. For example, sizes [2,1,0] at k=2 become
                    // [1,0,0] with k=0.
                    values[k].removeElementAt(values[k].size() - 1);
                    if (values[k].size() == 0) {
                        while (k > 0 && values[k - 1].size() == 1) {
                            k--;
                            values[k].removeElementAt(values[k].size() - 1);
                        }
                        if (k > 0 && values[k - 1].size() > 0) {
                            k--;
                            values[k].removeElementAt(values[k].size() - 1);
                        }
                    }
                    // The search ends when the current level has no candidates left after
                    // backtracking.
                    if (values[k].size() == 0) {
                        break;
                    }
                } else {
                    break;
                }
            }
        } else {
            boolean defined = true;
            // Outside Definite semantics, the rule's default is the conjunction of its body
            // defaults, negated for naf atoms. If any body atom has no default, cdf stays null and
            // cnv gets no default.
            for (int j = 0; j < defValues.length; j++) {
                Interval dv = defValues[j].getDefaultValue();
                if (dv == null) {
                    defined = false;
                    break;
                }
                if (naf[j]) {
                    vals[j] = new WeightedValue(rule.getBody()[j].getWeight(), dv.neg());
                } else {
                    vals[j] = new WeightedValue(rule.getBody()[j].getWeight(), dv);
                }
            }
            Interval cdf = null;
            if (defined) {
                cdf = weightedConjunction.eval(vals);
                cnv.setDefaultValue(cdf);
            }
            // Enumerates every assignment of the rule's variables over their domains, using
            // 1-based indices. A body atom without an explicit value for its grounding takes its
            // default, or its predicate's domain default when it has none. Only results differing
            // from the default are stored, which keeps cnv sparse.
            for (Permutation permutation = new Permutation(rul.variablesDomainSize); permutation.hasNext(); ) {
                Binding binding = new Binding();
                int[] perm = permutation.next();
                for (int i = 0; i < perm.length; i++) {
                    binding.bind(rul.variablesArray[i], rul.variablesDomain[i].getConstants()[perm[i] - 1]);
                }
                for (int j = 0; j < defValues.length; j++) {
                    Tuple ts = binding.ground(t[j]);
                    NamedValue value = null;
                    Interval dv = defValues[j].getDefaultValue();
                    // A body atom without its own default falls back to its predicate's domain
                    // default, so dv is set for every body atom here.
                    if (dv == null) dv = domains.defaultValue(rule.getBody()[j].getPredicate());
                    if (naf[j]) {
                        MultiSet nset = defValues[j].getValues(ts);
                        if (nset.size() == 0) {
                            vals[j] = new WeightedValue(rule.getBody()[j].getWeight(), dv.neg());
                        } else {
                            // With several values for the tuple, the first from toArray is used,
                            // as in the Definite branch.
                            value = (NamedValue) nset.toArray()[0];
                            vals[j] = new WeightedValue(rule.getBody()[j].getWeight(), value.getValue().neg());
                        }
                    } else {
                        MultiSet set = defValues[j].getValues(ts);
                        if (set.size() == 0) {
                            vals[j] = new WeightedValue(rule.getBody()[j].getWeight(), dv);
                        } else {
                            value = (NamedValue) set.toArray()[0];
                            vals[j] = new WeightedValue(rule.getBody()[j].getWeight(), value.getValue());
                        }
                    }
                }
                Interval i = weightedConjunction.eval(vals);
                // When cdf is null, the equals contract makes every assignment's result stored.
                if (!i.equals(cdf)) {
                    cnv.add(new NamedValue(binding.ground(head), i));
                }
            }
        }
        return cnv;
    }

    /**
     * Builds the post-order list of vertices starting from the root
     */
    private void postOrder() {
        // The list is rebuilt from scratch; the constructor calls this once, after the graph is
        // populated.
        postOrder = new Vector();
        postOrder(root);
    }

    /**
     * Helper for postOrder(); skips leaf vertices and subsumed atom vertices
     */
    private void postOrder(Vertex vertex) {
        // Leaves and vertices with a subsuming edge get contents from init or from their subsumer,
        // never by computation, so they and anything below them are skipped. Both kinds have no
        // out-edges, since populateAtomVertex returns before adding rule edges.
        if (leafVertices.contains(vertex)) {
            return;
        }
        if (vertex instanceof AtomVertex) {
            if (((AtomVertex) vertex).getSubsumingEdge() != null) {
                return;
            }
        }
        Vector outedges = vertex.outcomingEdges();
        for (int i = 0; i < outedges.size(); i++) {
            postOrder(((Edge) outedges.get(i)).getDestination());
        }
        // Adding a vertex after its children yields post-order: rule vertices after their body
        // atoms, atom vertices after their rules.
        postOrder.add(vertex);
    }

    /**
     * Pairs a subsuming vertex with the unifier under which it subsumes another vertex.
     */
    private class SubsumingVertex {
        public AtomVertex vertex;
        public Unifier unifier;

        public SubsumingVertex(AtomVertex vertex, Unifier unifier) {
            this.vertex = vertex;
            this.unifier = unifier;
        }
    }

    /**
     * Unifies to determine the subsuming vertex in the resolution graph of the currently instantiated vertex.
     */
    private SubsumingVertex subsumedBy(AtomVertex vertex) {
        // preOrder's last element is skipped because populateRuleVertex has just appended the
        // vertex being tested. For the root, preOrder has one element, so nothing is scanned.
        for (int i = 0; i < preOrder.size() - 1; i++) {
            if (preOrder.get(i) instanceof AtomVertex) {
                AtomVertex node = (AtomVertex) preOrder.get(i);
                if (!((Term) node.getLabel()).getPredicate().equals(((Term) vertex.getLabel()).getPredicate())) {
                    continue;
                }
                // The first earlier vertex in pre-order with the same predicate whose arguments
                // subsume the new vertex's wins. subsumingUnifier returns null when they do not.
                Unifier unifier = Unifier.subsumingUnifier(((Term) node.getLabel()).getArguments(), ((Term) vertex.getLabel()).getArguments());
                if (unifier != null) {
                    return new SubsumingVertex((AtomVertex) preOrder.get(i), unifier);
                }
            }
        }
        return null;
    }

    /**
     * Returns true if the given term is one of the truth, false, unknown or inconsistent atoms
     */
    private boolean tfuiTerm(Term t) {
        // These four constant atoms are kept out of preds and preOrder and never get a subsuming
        // edge.
        return t.equals(Term.TRUTH_ATOM) || t.equals(Term.FALSE_ATOM) || t.equals(Term.UNKNOWN_ATOM) || t.equals(Term.INCONSISTENT_ATOM);
    }

    /**
     * Creates vertices and edges starting with the root vertex and calling populateRuleVertex which on its turn calls this method
     * @throws Exception
     */
    private void populateAtomVertex(AtomVertex vertex) throws Exception {
        SubsumingVertex subsumingVertex = subsumedBy(vertex);
        if (subsumingVertex != null) {
            // A truth-constant atom that an earlier vertex subsumes returns with no edge and is
            // recorded neither as leaf nor as non-primary. postOrder then includes it as an atom
            // vertex without rules.
            if (!tfuiTerm((Term) vertex.getLabel())) {
                vertex.setSubsumingEdge(new SubsumingEdge(vertex, subsumingVertex.vertex, subsumingVertex.unifier));
                nonPrimaryVertices.add(vertex);
            }
            return;
        }
        Set matchRules;
        // inferenceBase is given the dynamic facts and domains only while the rule set is not
        // expanded.
        if (expanded) {
            matchRules = rules.inferenceBase((Term) vertex.getLabel());
        } else {
            matchRules = rules.inferenceBase((Term) vertex.getLabel(), dynamicFacts, domains);
        }
        if (matchRules.size() == 0) {
            // An atom no rule matches is a leaf. Its contents come from init on each pass.
            leafVertices.add(vertex);
            return;
        }
        Tuple vertexArgs = ((Term) vertex.getLabel()).getArguments();
        MatchingRule[] array = (MatchingRule[]) matchRules.toArray(new MatchingRule[0]);
        // Rules are sorted with the strength comparator and visited from the end of the array, so
        // the rule the comparator puts last gets the first edge.
        Arrays.sort(array, MatchingRule.strengthComparator());
        for (int i = array.length - 1; i >= 0; i--) {
            MatchingRule mr = array[i];
            Unifier unifier = mr.getUnifier();
            // The rule is instantiated with the full unifier before restrict is called on that
            // same unifier, which is then stored on the edge.
            Rule nr = mr.getRule().applyUnifier(unifier);
            RuleVertex ruleVertex = new RuleVertex(nr, domains);
            unifier.restrict(vertexArgs);
            // The edge weight is the instantiated rule's head weight, which computeIteration
            // applies to every value this rule contributes.
            vertex.addEdge(new AtomEdge(vertex, ruleVertex, nr.getHead().getWeight(), unifier));
            populateRuleVertex(ruleVertex);
        }
    }

    /**
     * Creates vertices and edges starting with the root vertex and calling populateAtomVertex which on its turn calls this method
     * @throws Exception
     */
    private void populateRuleVertex(RuleVertex vertex) throws Exception {
        Rule rule = (Rule) vertex.getLabel();
        for (int i = 0; i < rule.getBody().length; i++) {
            WeightedTerm body = rule.getBody()[i];
            // The body atom's weight is not part of the vertex label; it is kept on the RuleEdge
            // instead.
            Term term = new Term(body.getPredicate(), body.getArguments());
            AtomVertex atomVertex = new AtomVertex(term, domains);
            if (!tfuiTerm(term)) {
                preds.add(body.getPredicate());
                // Appending before recursing keeps preOrder in pre-order and makes this atom the
                // last element, which subsumedBy skips.
                preOrder.add(atomVertex);
            }
            vertex.addEdge(new RuleEdge(vertex, atomVertex, body.getWeight()));
            // Each body atom is expanded depth first before the next one, so later body atoms can
            // be subsumed by vertices created under earlier ones.
            populateAtomVertex(atomVertex);
        }
    }
}
