/*
 * Builds and runs a network for a rule program: one conjunctive neuron per rule and one
 * disjunctive neuron per predicate. Rule links carry each rule's output to its head predicate, and
 * predicate links carry each body predicate's output to the rule. create must run first, since it
 * builds the neuron maps and link sets. Each simulate call copies outputs along links into neuron
 * states held by a NeuralNetworkState, so values advance one layer per step. The class also
 * registers learnable link weights, giving each a parameter index shared by learning vectors and
 * the neurons' interval vectors.
 */
package wfd.nn;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import math.MathVector;
import math.norms.WeightedConjunction;
import math.norms.WeightedDisjunction;

import wfd.Predicate;
import wfd.Rule;
import wfd.RuleSet;
import wfd.WeightedTerm;
import wfd.semantics.Semantics;

/**
 * Implementation of the neural network representing a logic program. 
 * 
 */
public class NeuralNetwork {

	private WeightedConjunction wc;

	private WeightedDisjunction wd;

	/**
	 * Keyed by neuron id; lookups here pass the rule.
	 */
	private Map conjunctiveNeurons;

	/**
	 * Keyed by neuron id; lookups here pass the predicate.
	 */
	private Map disjunctiveNeurons;

	private Set factLinks;

	private Set ruleLinks;

	private Set predLinks;

	private RuleSet program;

	/**
	 * Predicate groups in the topological order of the predicate graph, with nested groups
	 * flattened.
	 */
	private Set[] predicateOrder;

	/**
	 * Maps each learnable input link to its parameter index; parameterNames maps a parameter name
	 * to the same link.
	 */
	private Map parameterMap;

	private Map parameterNames;

	/**
	 * Next free parameter index, and so the count of parameters.
	 */
	private int parameters = 0;

	public NeuralNetwork(WeightedDisjunction wd, WeightedConjunction wc) {
		this.wc = wc;
		this.wd = wd;
		
		parameterMap = new HashMap();
		parameterNames = new HashMap();
	}

	public RuleSet getRules() {
		return program;
	}

	public WeightedConjunction getWeightedConjunction() {
		return wc;

	}
	public WeightedDisjunction getWeightedDisjunction() {
		return wd;
	}

	public NeuralNetworkState createState(Semantics sem) {
		return new NeuralNetworkState(this, sem);
	}

	public Collection<DisjunctiveNeuron> getDisjunctiveNeurons() {
		return disjunctiveNeurons.values();
	}

	public Collection<ConjunctiveNeuron> getConjunctiveNeurons() {
		return conjunctiveNeurons.values();
	}

	public DisjunctiveNeuron getDisjunctiveNeuron(Object predicate) {
		return (DisjunctiveNeuron) disjunctiveNeurons.get(predicate);
	}

	public ConjunctiveNeuron getConjunctiveNeuron(Object pred) {
		return (ConjunctiveNeuron) conjunctiveNeurons.get(pred);
	}

	public Set getDisjunctiveNeurons(Set set) {
		Set ret = new HashSet();
		Iterator i1 = disjunctiveNeurons.values().iterator();
		Neuron n;
		while (i1.hasNext()) {
			n = (Neuron) i1.next();
			if (set.contains(n.getPredicate())) {
				ret.add(n);
			}
		}
		return ret;
	}

	/**
	 * Identifies one input link of one neuron, so the link can act as a map key and its weight can
	 * be read or set through the neuron.
	 */
	private class NeuronInput {

		Neuron neuron;
		
		int input;
		
		NeuronInput(Neuron neuron, int input) {
			this.neuron = neuron;
			this.input = input;
		}
		
		public int hashCode() {
			return neuron.hashCode() + input;
		}
		
		public boolean equals(Object obj) {
			return neuron.equals(((NeuronInput) obj).neuron) && input == ((NeuronInput) obj).input;
		}

		public double getWeight() {
			return neuron.getInputLink(input).getWeight();
		}
		
		public void setWeight(double w) {
			neuron.getInputLink(input).setWeight(w);
		}
	}

	public int getParameterNo() {
		return parameters;
	}

	public void addWeightParameter(Neuron neuron, int input, String name) {
		NeuronInput ni = new NeuronInput(neuron, input);
		parameterNames.put(name, ni);
		// Indices follow call order; during create, rule body weights are registered before head
		// weights because conjunctive neurons are built first.
		parameterMap.put(ni, new Integer(parameters++));
	}

	public int getWeightParameter(Neuron neuron, int input) {
		// Returns -1 when that input's weight is not a parameter.
		Object index = parameterMap.get(new NeuronInput(neuron, input));
		return index != null ? ((Integer) index).intValue() : -1;
	}
	
	public void updateWeights(MathVector vector) {
		NeuronInput ni;
		// Each learnable weight takes the vector entry at its parameter index, then its neuron
		// runs computeWeightIndices, once for each parameter it owns.
		for (Iterator i = parameterMap.keySet().iterator(); i.hasNext(); ) {
			ni = (NeuronInput) i.next();
			ni.setWeight(vector.get(((Integer) parameterMap.get(ni)).intValue()));
			ni.neuron.computeWeightIndices();
		}
	}
	
	public void updateWeight(String name, double value) {
		// Unregistered names are ignored.
		NeuronInput ni = (NeuronInput) parameterNames.get(name);
		if (ni == null) {
			return;
		}
		ni.setWeight(value);
		ni.neuron.computeWeightIndices();
	}

	public String[] parameterNames() {
		// Entry k holds the name of parameter index k, matching parameterValues.
		String[] ret = new String[parameters];
		for (Iterator i = parameterNames.keySet().iterator(); i.hasNext(); ) {
			String name = (String) i.next();
			NeuronInput ni = (NeuronInput) parameterNames.get(name);
			ret[((Integer) parameterMap.get(ni)).intValue()] = name;
		}
		return ret;
	}

	public double[] parameterValues() {
		double[] ret = new double[parameters];
		for (Iterator i = parameterMap.keySet().iterator(); i.hasNext(); ) {
			NeuronInput ni = (NeuronInput) i.next();
			ret[((Integer) parameterMap.get(ni)).intValue()] = ni.getWeight();
		}
		return ret;
	}
			
	/**
	 * Step order matters: conjunctive neurons must exist before addPredicateRules looks them up by
	 * rule, and disjunctive neurons before connectRule looks them up by body predicate.
	 */
	public void create(RuleSet program) throws Exception {
		conjunctiveNeurons = new HashMap();
		disjunctiveNeurons = new HashMap();
		factLinks = new HashSet();
		ruleLinks = new HashSet();
		predLinks = new HashSet();
		this.program = program;
	
		// creating conjunctive neurons for rules
		Iterator iter;
		Set rules = program.getRules();
		for (iter = rules.iterator(); iter.hasNext();) {
			Rule r = (Rule) iter.next();
			neuronAdded(new ConjunctiveNeuron(r, wc, this, program.getDomains()));
		}

		// creating disjunctive neurons for predicates
		Iterator pred = program.getPredicateBase().iterator();
		while (pred.hasNext()) {
			this.addPredicateRules((Predicate) pred.next());
		}

		// creating links from body predicates to rules
		for (iter = rules.iterator(); iter.hasNext();) {
			this.connectRule((Rule) iter.next());
		}

		// Members of a group that are themselves sets are merged into that group.
		Vector topOrder = program.predicateGraph().topologicalSort();
		predicateOrder = new Set[topOrder.size()];
		for (int i = 0; i < topOrder.size(); ++i) {
			predicateOrder[i] = new HashSet();
			Object o;
			for (iter = ((Set) topOrder.get(i)).iterator(); iter.hasNext(); ) {
				o = iter.next();
				if (o instanceof Set) {
					predicateOrder[i].addAll((Set) o);
				} else {
					predicateOrder[i].add(o);
				}
			}
		}

		Neuron neuron;
		for (iter = conjunctiveNeurons.values().iterator(); iter.hasNext(); ) {
			neuron = (Neuron) iter.next();
			// Refines each rule's selection order against the finished predicate order, so this
			// must come last.
			neuron.getSelectionOrder().refine(neuron, getPredicateOrder());
		}
	}

	public void neuronAdded(Neuron neuron) {
		// Neurons of any other kind are not stored.
		if (neuron instanceof DisjunctiveNeuron) {
			disjunctiveNeurons.put(neuron.getId(), neuron);
		} else if (neuron instanceof ConjunctiveNeuron){
			conjunctiveNeurons.put(neuron.getId(), neuron);
		}
	}

	private void addPredicateRules(Predicate predicate) throws Exception {
		// The same ordered list sets the disjunctive neuron's input indices and the link orders
		// below, so rule i feeds input i.
		Vector rules = program.getOrderedRuleBase(predicate);

		DisjunctiveNeuron neuron = new DisjunctiveNeuron(predicate, rules, wd, this, program.getDomains());
		neuronAdded(neuron);
		
		Rule rule;
		for (int i = 0; i < rules.size(); ++i) {
			rule = (Rule) rules.get(i);
			ruleLinks.add(new Link((Neuron) conjunctiveNeurons.get(rule), neuron, i));
		}
	}

	private void connectRule(Rule rule) {
		WeightedTerm[] rb = rule.getBody();
		for (int i = 0; i < rb.length; ++i) {
			// Link order i equals body position i, the index of the conjunctive neuron's input for
			// that term.
			predLinks.add(new Link((Neuron) disjunctiveNeurons.get(rb[i].getPredicate()), (Neuron) conjunctiveNeurons.get(rule), i));
		}
	}
	
	/* ================================
	 * Execution
	 * ================================ 
	 */

	public void simulate(NeuralNetworkState nns) {
		// One full step: every rule fires on the predicate values delivered by the previous call,
		// and its output feeds the predicate neurons. Those outputs then go back to the rules for
		// the next call. Rules fire first so the predicates see this step's rule results.
		for (Iterator iterator = conjunctiveNeurons.values().iterator(); iterator.hasNext();) {
			Neuron n = (Neuron) iterator.next();
			n.activate(nns.getNeuronState(n));
		}
		
		Neuron n;
		// Copies each rule's output into its slot in the head predicate's neuron.
		for (Iterator iterator = ruleLinks.iterator(); iterator.hasNext();) {
			Link ll = (Link) iterator.next();
			n = ll.getToNeuron();
			nns.getNeuronState(n).setInput(nns.getNeuronState(ll.getFromNeuron()).getOutput(), ll.getOrder());
		}
		for (Iterator iterator = disjunctiveNeurons.values().iterator(); iterator.hasNext();) {
			Neuron n1 = (Neuron) iterator.next();
			n1.activate(nns.getNeuronState(n1));
		}

		// Delivered now, but read only when the rules fire on the next call.
		for (Iterator iterator = predLinks.iterator(); iterator.hasNext();) {
			Link ll = (Link) iterator.next();
			n = ll.getToNeuron();
			nns.getNeuronState(n).setInput(nns.getNeuronState(ll.getFromNeuron()).getOutput(), ll.getOrder());
		}
	}

	public void simulate(NeuralNetworkState nns, Set predicates) {
		Iterator iterator;
		Neuron n;
		Link ll;

		// Restricted step: fires only the rules whose head is one of the given predicates, found
		// through each disjunctive neuron's rule links.
		for (iterator = predicates.iterator(); iterator.hasNext();) {
			Predicate p = (Predicate) iterator.next();
			InputLink[] fl = getDisjunctiveNeuron(p).getInputLinks();
			// skip fact link
			for (int i = 0; i < fl.length - 1; ++i) {
				// The link source is the rule, which keys the conjunctive neuron map.
				ConjunctiveNeuron cn = getConjunctiveNeuron(fl[i].getSource());
				cn.activate(nns.getNeuronState(cn));
			}
		}
		for (iterator = ruleLinks.iterator(); iterator.hasNext();) {
			ll = (Link) iterator.next();
			n = ll.getToNeuron();
			// Only predicate neurons in the set receive the new rule outputs.
			if (predicates.contains(n.getPredicate())) {
				nns.getNeuronState(n).setInput(nns.getNeuronState(ll.getFromNeuron()).getOutput(), ll.getOrder());
			}
		}
		for (iterator = predicates.iterator(); iterator.hasNext();) {
			Predicate p = (Predicate) iterator.next();
			DisjunctiveNeuron dn = getDisjunctiveNeuron(p);
			dn.activate(nns.getNeuronState(dn));
		}
		Set inputPredicates = getInputPredicates(predicates);
		for (iterator = predLinks.iterator(); iterator.hasNext();) {
			ll = (Link) iterator.next();
			n = ll.getFromNeuron();
			Neuron n1 = ll.getToNeuron();
			// Outputs of the updated predicates reach every rule that reads them, including rules
			// whose head is outside the set.
			if (predicates.contains(n.getPredicate())) {
				nns.getNeuronState(n1).setInput(nns.getNeuronState(n).getOutput(), ll.getOrder());
			}
		}
	}

	/**
	 * Collects the body predicates of every rule whose head is in the given set, skipping the fact
	 * link as simulate does.
	 */
	public Set getInputPredicates(Set predicates) {
		Set ret = new HashSet();
		for (Iterator iterator = predicates.iterator(); iterator.hasNext();) {
			Predicate p = (Predicate) iterator.next();
			InputLink[] fl = getDisjunctiveNeuron(p).getInputLinks();
			// skip fact link
			for (int i = 0; i < fl.length - 1; ++i) {
				InputLink[] fl1 = getConjunctiveNeuron(fl[i].getSource()).getInputLinks();
				for (int j = 0; j < fl1.length; ++j) {
					ret.add(fl1[j].getSource());
				}
			}
		}
		return ret;
	}

	public Set[] getPredicateOrder() {
		return predicateOrder;
	}

	public String toString() {
		// Prints the norms, both neuron groups, the three link sets and the predicate order.
		String ret = wd + "\n" + wc;
		ret += "\n\n";

		Iterator iter;
		ret += "\n\n";

		ret += "Nr = [\n";
		for (iter = conjunctiveNeurons.values().iterator(); iter.hasNext();) {
			ret += iter.next();
			if (iter.hasNext()) {
				ret += "\n";
			}
		}
		ret += "]";
		ret += "\n\n";

		ret += "Np = [\n";
		for (iter = disjunctiveNeurons.values().iterator(); iter.hasNext();) {
			ret += iter.next();
			if (iter.hasNext()) {
				ret += "\n";
			}
		}
		ret += "]";
		ret += "\n\n";

		ret += "Lf = [\n";
		for (iter = factLinks.iterator(); iter.hasNext();) {
			ret += iter.next();
			if (iter.hasNext()) {
				ret += "\n";
			}
		}
		ret += "]";
		ret += "\n\n";

		ret += "Lr = [\n";
		for (iter = ruleLinks.iterator(); iter.hasNext();) {
			ret += iter.next();
			if (iter.hasNext()) {
				ret += "\n";
			}
		}
		ret += "]";
		ret += "\n\n";

		ret += "Lp = [\n";
		for (iter = predLinks.iterator(); iter.hasNext();) {
			ret += iter.next();
			if (iter.hasNext()) {
				ret += "\n";
			}
		}
		ret += "]";
		ret += "\n\n";

		ret += "ORDERING : ";
		for (int i = 0; i < predicateOrder.length; ++i) {
			ret += predicateOrder[i] + " ";
		}
		ret += "\n\n";
		return ret;
	}
}
