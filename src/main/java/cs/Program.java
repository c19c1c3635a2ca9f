/*
 * Loads a text program split into sections of facts, rules, domains, database queries, fuzzifiers,
 * predicate declarations and training facts, then evaluates or trains it. parse sends each line,
 * by the last % header seen, to the shared QuerySet, DomainSet, RuleSet, FactSet and FuzzyfierSet.
 * It then checks predicate consistency and, on success, records whether the predicate graph has
 * cycles. lfp and train build a NeuralNetwork from the rules and run a state to a fixpoint over
 * the facts and computed domains, while resolve answers one term through a ResolutionGraph. Each
 * evaluation method first sets the static WFD accuracy, training flag and semantics.
 */
package cs;

import db.DatabaseRegistry;
import db.Domain;
import db.DomainSet;
import db.DynamicFact;
import db.DynamicFactSet;
import db.FuzzyfierException;
import db.FuzzyfierSet;
import db.QuerySet;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import math.Arithmetic;
import math.Distance;
import math.MathVector;
import math.SComputationResults;
import math.Sets;

import utils.IO;

import wfd.Fact;
import wfd.FactSet;
import wfd.Graph;
import wfd.Interpretation;
import wfd.ParseException;
import wfd.Predicate;
import wfd.Rule;
import wfd.RuleSet;
import wfd.Term;
import wfd.WFD;
import wfd.nn.NeuralNetwork;
import wfd.nn.NeuralNetworkState;
import wfd.rg.ResolutionGraph;
import wfd.semantics.Semantics;

public class Program {

	private DatabaseRegistry dbRegistry;
	private QuerySet querySet;
	private FuzzyfierSet fz;
	private RuleSet rules;
	private FactSet facts;
	private DynamicFactSet dynamicFacts;
	private DomainSet domains;
	private Semantics semantics;
	/**
	 * When true, every dynamic fact is expanded into concrete facts or rules as it is added;
	 * otherwise only facts without a predicate are.
	 */
	private boolean expanded;
	/**
	 * Sends expanded facts into the rule set instead of the fact set.
	 */
	private boolean factsAsRules;
	private boolean allowParameters;
	private boolean useDomains;
	/**
	 * Set by furtherComputations after a successful parse and never reset to false; resolve passes
	 * it to the ResolutionGraph.
	 */
	private boolean hasCycles;
	/**
	 * Created only when parameters are allowed, so getOrderedParameters needs allowParameters to
	 * have been true.
	 */
	private Vector<String> parameterOrder;
	private Set<DynamicFact> trainDynamicFacts;
	
	public Program(DatabaseRegistry registry, 
		boolean expanded, 
		boolean factsAsRules, 
		Semantics semantics, 
		boolean allowParameters,
		boolean useDomains
		) {
		this.dbRegistry = registry;
		this.semantics = semantics;
		this.expanded = expanded;
		this.factsAsRules = factsAsRules;
		this.allowParameters = allowParameters;
		if (allowParameters) {
			parameterOrder = new Vector<String>();
		}
		this.useDomains = useDomains;
		// The query set is built first because the domain set and the dynamic fact set take it,
		// and the rule set takes the domain set.
		querySet = new QuerySet(dbRegistry);
		domains = new DomainSet(useDomains, semantics, querySet);
		rules = new RuleSet(domains);
		facts = new FactSet();
		dynamicFacts = new DynamicFactSet(querySet, semantics);
		fz = new FuzzyfierSet();
		trainDynamicFacts = new HashSet<DynamicFact>();
	}

	public Set<Predicate> getExplicitPredicates() {
		// Keeps only the first level of the topological sort of the predicate graph, dropping
		// members that are not a Predicate; an empty sort gives an empty set.
		Vector s = rules.predicateGraph().topologicalSort();
		Set answer = new HashSet();
		if (s.size() == 0) {
			return answer;
		}
		for (Object p : ((Set)s.get(0))) {
			if (p instanceof Predicate) {
				answer.add((Predicate) p);
			}
		}
		return answer;
	}
	
	public RuleSet getRuleSet() {
		return rules;
	}
	
	public FactSet getFactSet() {
		return facts;
	}
	
	public void addRule(Rule r) {
		rules.addRule(r);
	}
	
	public void parse(File f, Vector errors) throws Exception {
		parse(IO.fileToString(f), errors);
	}
	
	public boolean parse(String str, Vector errors) {
		int mode = 0;
		boolean succ = true;
		// Newlines are returned as their own tokens so lineNo can count them; a blank line trims
		// to empty and is skipped.
		StringTokenizer st = new StringTokenizer(str,"\n", true);
		String line = null;
		int lineNo = 1;
		Set names = new HashSet();
		while (st.hasMoreTokens()) {
			try {
				line = st.nextToken();
				if (line.equals("\n")) {
					lineNo++;
				}
				line = line.trim();
				if ((line.length() == 0) || line.startsWith("//")) {
					continue;
				}
				// Headers match by prefix and only switch the mode; any content line before the
				// first header fails as unrecognized.
				if (line.startsWith("%FACTS")) {
					mode = 1;
					continue;
				}
				if (line.startsWith("%RULES")) {
					mode = 2;
					continue;
				}
				if (line.startsWith("%DOMAINS")) {
					mode = 3;
					continue;
				}
				if (line.startsWith("%DB_QUERIES")) {
					mode = 4;
					continue;
				}
				if (line.startsWith("%FUZZIFIERS")) {
					mode = 5;
					continue;
				}
				if (line.startsWith("%PREDICATES")) {
					mode = 6;
					continue;
				}
				if (line.startsWith("%TRAIN_FACTS")) {
					mode = 7;
					continue;
				}
				if (mode == 1) {
					addDynamicFact(querySet.parseFact(fz, line, semantics));
					continue;
				}
				if (mode == 2) {
					// Parameter names must be unique across all rules; null entries are skipped,
					// and parameterOrder keeps first-appearance order for getOrderedParameters.
					Rule r = Rule.parseRule(line, allowParameters, domains);
					if (allowParameters) {
						String[] pm = r.getParameterNames();
						for (int i = 0; i < pm.length; i++) {
							if (pm[i] != null) {
								if (names.contains(pm[i])) {
									throw new Exception("Parameter " + pm[i] + " is already used.");
								}
								names.add(pm[i]);
								parameterOrder.add(pm[i]);
							}
						}
					}
					rules.addRule(r);
					continue;
				}
				if (mode == 3) {
					// Domain and predicate lines are read but ignored when domains are off.
					if (useDomains) {
						querySet.parseDomain(line, domains);
					}
					continue;
				}
				if (mode == 4) {
					querySet.parseQuery(line);
					continue;
				}
				if (mode == 5) {
					fz.parseFuzzyfier(line);
					continue;
				}
				if (mode == 6) {
					if (useDomains) {
						domains.parsePredicate(line);
					}
					continue;
				}
				if (mode == 7) {
					this.addTrainingFact(querySet.parseFact(fz, line, semantics));
					continue;
				}
				if (mode == 0) {
					throw new Exception("Unrecognized line.");
				}
			}
			catch (ParseException e) {
				succ = false;
				if (errors != null) {
					errors.add("Line " + lineNo + " < " + line + " > : Syntax : \n" + e.getMessage());
				}
			}
			catch (SQLException e) {
				succ = false;
				if (errors != null) {
					errors.add("Line " + lineNo + " < " + line + " > : Query excecution :\n " + e.getMessage());
				}
			}
			catch (FuzzyfierException e) {
				succ = false;
				if (errors != null) {
					errors.add("Line " + lineNo + " < " + line + " > : Fuzzifier evaluation :\n " + e.getMessage());
				}
			}
			catch (Exception e) {
				succ = false;
				if (errors != null) {
					errors.add("Line " + lineNo + " < " + line + " > : " + e.getMessage());
				}
				e.printStackTrace();
			}
		}
		// The consistency check runs even after line errors, and its messages do not change the
		// return value.
		checkPredicateConsistency(errors);
		if (!succ) {
			// On failure only rules and facts are reset; the query set, domains and dynamic facts
			// keep whatever was added before the error.
			rules = new RuleSet(domains);
			facts = new FactSet();
			return false;
		}
		this.furtherComputations();
		return true;
	}
	
	public String[] getOrderedParameters() {
		return parameterOrder.toArray(new String[0]);
	}

	public Set<DynamicFact> getTrainDynamicFacts() {
		return trainDynamicFacts;
	}
	
	public Set expand(DynamicFact df) throws Exception {
		return df.expandInto(null, querySet, domains);
	}

	public void addTrainingFact(DynamicFact df) throws Exception {
		trainDynamicFacts.add(df);
		// Expands into a separate FactSet so training facts never join the program's facts, but
		// their constants still widen each argument's domain.
		Set exp = df.expandInto(new FactSet(), querySet, domains);
		for (Object o : exp) {
			Fact f = (Fact) o;
			String[] cons = f.getArguments().toArray();
			for (int i = 0; i < cons.length; i++) {
				domains.add(domains.getDomain(f.getPredicate(), i).getName(), cons[i]);
			}
		}
	}
	
	public void addDynamicFact(DynamicFact df) throws Exception {
		// Expansion happens when the program is expanded or the fact has no predicate; each
		// expanded fact's constants are added to the domain of its argument position.
		if (expanded || df.getPredicate() == null) {
			if (factsAsRules) {
				df.expandInto(rules, querySet, domains);
			}
			else {
				Set exp = df.expandInto(facts, querySet, domains);
				for (Object o : exp) {
					Fact f = (Fact) o;
					String[] cons = f.getArguments().toArray();
					for (int i = 0; i < cons.length; i++) {
						domains.add(domains.getDomain(f.getPredicate(), i).getName(), cons[i]);
					}
				}
			}
		}
		// Only facts with a predicate are kept as dynamic facts for later evaluation.
		if (df.getPredicate() != null) {
			dynamicFacts.addFact(df);
		}
		// Argument positions not filled by a query contribute their constant to that position's
		// domain.
		for (int i = 0; i < df.cons.length; i++) {
			if (!df.quer[i]) {
				domains.add(domains.getDomain(df.getPredicate(), i).getName(), df.cons[i]);
			}
		}
	}
	
	public void checkPredicateConsistency(Vector errors) {
		Set factPreds = Sets.union(dynamicFacts.predicateSet(), facts.predicateSet());
		Set allPreds = Sets.union(rules.getPredicateBase(), factPreds);
		// Explicit predicates are the first topological level plus those that appear in facts but
		// not in the rule set's predicate base.
		Set explicit = Sets.union(getExplicitPredicates(), 
			Sets.diff(factPreds,rules.getPredicateBase()));
		// With domains on, a non-explicit predicate in the rules must default to the semantics'
		// bottom value, and every predicate from rules or facts must be typed; violations are only
		// reported.
		if (useDomains) {
			Set rulePreds = rules.getPredicateBase();
			for (Predicate p : domains.getPredicateBase()) {
				if (rulePreds.contains(p)) {
					if (!explicit.contains(p)) {
						if (!(domains.defaultValue(p).equals(semantics.bottom()))) {
							if (errors != null) {
								errors.add("Predicate '" + p.toString(true) + "' is not explicit and has a non bottom default value");
							}
						}
					}
				}
			}
			for (Predicate pr : (Set<Predicate>) allPreds) {
				if (!domains.isTyped(pr)) {
					if (errors != null) {
						errors.add("No domain for predicate '" + pr.toString(true) + "' is defined");
					}
				}
			}
		}
		else {
			// Without domains, each queried argument value of a dynamic fact goes into the default
			// domain, which is computed before every predicate is given a trivial typing.
			for (Predicate p : dynamicFacts.predicateSet()) {
				Vector v = dynamicFacts.getFacts(p).values();
				for (DynamicFact dp : (Vector<DynamicFact>) v) {
					for (int i = 0; i < dp.cons.length; i++) {
						if (dp.quer[i]) {
							domains.add(Domain.DEFAULT_DOMAIN, dp.query, dp.cons[i]);
						}
					}
				}
			}
			try {
				domains.getByName(Domain.DEFAULT_DOMAIN).compute();
			} catch (Exception e) {
				if (errors != null) {
					errors.add(e.getMessage());
				}
				e.printStackTrace();
			}
			for (Predicate pr : (Set<Predicate>) allPreds) {
				domains.addTrivialPredicate(pr);
			}
		}
	}

	/**
	 * A member of a topological level that is itself a Set marks the graph as cyclic; the break
	 * leaves only the inner loop.
	 */
	private void furtherComputations() {
		Vector ps = rules.predicateGraph().topologicalSort();
		for (int i = 0; i < ps.size(); i++) {
			for (Object o : ((Set) ps.get(i))) {
				if (o instanceof Set) {
					hasCycles = true;
					break;
				}
			}
		}
	}

	public boolean hasCycles() {
		return hasCycles;
	}
	
	public DomainSet getDomainSet() {
		return domains;
	}

	public Interpretation resolve(
			Term t, 
			EvaluationParameters parms) throws SQLException, FuzzyfierException, Exception {
		// Builds a graph rooted at the term, computes it with the given parameters and returns the
		// root's contents under their semantics.
		ResolutionGraph resGraph = new ResolutionGraph(hasCycles, getRuleSet(), 
			dynamicFacts, domains, expanded, t);
		resGraph.compute(parms);
		return resGraph.getRootContents(parms.getSemantics());
	}
	
	public Interpretation lfp(EvaluationParameters parms) throws Exception {
		WFD.setAccuracy(parms.getAccuracy());
		WFD.setTrain(false);
		WFD.setSemantics(parms.getSemantics());
		NeuralNetwork network = new NeuralNetwork(
			parms.getWeightedDisjunction(), 
			parms.getWeightedConjunction());
		network.create(getRuleSet());
		// A network with parameters returns null here, because no weights are supplied; the
		// overload taking names and values handles that case.
		if (network.getParameterNo() > 0) {
			return null;
		}
		// Domains are computed before the state is initialized from the facts and domains.
		domains.compute();	
		// Compute Fixpoint
		NeuralNetworkState state = network.createState(parms.getSemantics());
		state.init(facts, domains);
		return state.fixpoint();
	}
	
	public Interpretation lfp(
			EvaluationParameters parms, String[] names, double[] values) throws Exception {
		WFD.setAccuracy(parms.getAccuracy());
		WFD.setTrain(false);
		WFD.setSemantics(parms.getSemantics());
		NeuralNetwork network = new NeuralNetwork(
			parms.getWeightedDisjunction(), 
			parms.getWeightedConjunction());
		network.create(getRuleSet());
		// Names and values are paired by index, so values needs at least as many entries as names.
		for (int i = 0; i < names.length; i++) {
			network.updateWeight(names[i], values[i]);
		}
		domains.compute();	
		// Compute Fixpoint
		NeuralNetworkState state = network.createState(parms.getSemantics());
		state.init(facts, domains);
		return state.fixpoint();
	}

	public HashMap<String, Double> train(
			EvaluationParameters parms, 
			Graph program,
			Set<Predicate> roots,
			Interpretation target, 
			Distance distance,
			String[] parameterNames, 
			double[] parameters,
			double rate, 
			int maxIterations) throws Exception {
		WFD.setAccuracy(parms.getAccuracy());
		WFD.setTrain(true);
		WFD.setSemantics(parms.getSemantics());
		Set modules = new HashSet();
		// Only vertices of the given graph that have children count as modules, and only rules
		// whose head predicate is a module are trained.
		for (Predicate p : (Set<Predicate>) program.getVertices()) {
			if (program.children(p) != null) {
				modules.add(p);
			}
		}
		RuleSet rs = new RuleSet(domains);
		for (Rule r : this.rules.getRules()) {
			if (modules.contains(r.getHead().getPredicate())) {
				rs.addRule(r);
			}
		}
		NeuralNetwork network = new NeuralNetwork(
			parms.getWeightedDisjunction(), 
			parms.getWeightedConjunction());
		network.create(rs);
		if (network.getParameterNo() == 0) {
			System.out.println("Program has no parameters");
			return null;
		}
		// Ten-slot window of past errors, started at infinity, so the printed average a stays
		// infinite until ten iterations have filled it.
		double[] w = new double[10];
		Arrays.fill(w, Double.POSITIVE_INFINITY);
		for (int i = 0; i < parameterNames.length; i++) {
			network.updateWeight(parameterNames[i], parameters[i]);
		}
		System.out.print("\n\n-----> ");
		String[] pn = network.parameterNames();
		double[] pv = network.parameterValues();
		for (int i = 0; i < pn.length; i++) {
			System.out.print(pn[i] + " ");
		}
		for (int i = 0; i < pn.length; i++) {
			System.out.print(pv[i] + " ");
		}
		System.out.println();
		
		// One rate per network parameter, also for those not given an initial value.
		double[] ls = new double[pn.length];
		// l holds the current rate per parameter and ls the starting one; after bs[j] sign changes
		// the rate is ls[j]/sqrt(bs[j]), e.g. 0.1 falls to about 0.0707 at bs 2 and to 0.05 at bs
		// 4.
		MathVector l = new MathVector(pn.length, rate);
		Arrays.fill(ls, rate);
		int[] bs = new int[pn.length];
		Arrays.fill(bs, 1);
		double prevError = Double.POSITIVE_INFINITY;
		domains.compute();
		// Starts from the network's values after the given initial weights were applied.
		MathVector p = new MathVector(network.parameterValues());
		network.updateWeights(p);
		NeuralNetworkState state = network.createState(parms.getSemantics());
		state.init(facts, domains);
		state.fixpoint();
		SComputationResults results = state.getState(
			roots).compare(distance, target, roots, domains, network.getParameterNo(), true);
		System.out.println("INIT ERROR " + results.getValue());
		// Stop in the train frame interrupts this thread; the weights reached so far are returned.
		for (int i = 1; i <= maxIterations && !Thread.currentThread().isInterrupted(); i++) {
			// Each step subtracts the rate-scaled result vector from the weights, e.g. weight 0.5,
			// rate 0.1 and component 2 give 0.3, then project(0,1) is applied.
			MathVector np = MathVector.subtract(p, MathVector.pairMultiply(l, results.getVector()));
			np.project(0,1);
			p = np;
			network.updateWeights(p);
			NeuralNetworkState g = network.createState(parms.getSemantics());
			g.init(facts, domains);
			g.fixpoint();
			SComputationResults ng = g.getState(
				roots).compare(distance, target, roots, domains, network.getParameterNo(), true);
			// The error taken here belongs to the previous state, not the new one, so error and
			// prevError trail the weights by one step.
			double error = results.getValue();
			System.arraycopy(w, 1, w, 0, w.length - 1);
			w[w.length - 1] = error;
			double a = 0;
			for (int j = 0; j < w.length; j++) {
				a += w[j];
			}
			a /= w.length;
			// If the error rose, each parameter whose vector component changed sign between the
			// old and new results gets a smaller rate; an unchanged error stops training.
			int erc = Arithmetic.ecompare(prevError,error);
			if (erc < 0) {
				for (int j = 0; j < bs.length; j++) {
					int p1 = Arithmetic.ecompare(results.getVector().get(j), 0);
					int p2 = Arithmetic.ecompare(ng.getVector().get(j), 0);
					if (((p1 < 0) || (p2 < 0)) && ((p1 > 0) || (p2 > 0))) {
						bs[j]++;
						l.setValue(j, ls[j] / Math.sqrt(bs[j]));
					}
				}
			}
			else if (erc == 0) {
				break;
			}
			prevError = error;
			// The new results become the base for the next step's gradient and error.
			results = ng;
			System.out.println(i + " a = " + a);
			System.out.println(i + " e = " + results.getValue());
			System.out.println(i + " l = " + l);
			System.out.println(i + " w = " + p);
		}
		// Returns the last weights reached, keyed by network parameter name, also after an
		// interrupt or early stop.
		HashMap map = new HashMap();
		for (int i = 0; i < pn.length; i++) {
			map.put(pn[i], p.get(i));
		}
		return map;
	}
	
	@Override
	public String toString() {
		// Prints only the rules and the expanded facts, not dynamic facts, domains or queries.
		String ans = "";
		ans += "%RULES\n";
		ans += rules;
		ans += "\n\n";
		ans += "%FACTS\n";
		ans += facts;
		return ans;
	}
	
}
