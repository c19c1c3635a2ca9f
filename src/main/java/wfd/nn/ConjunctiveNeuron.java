/*
 * Represents one rule as a neuron. It reads the current values of the rule's body predicates and
 * grounds the rule over combinations of its variables' domain constants. For each grounding it
 * merges the weighted body values with the weighted conjunction into one value for the grounded
 * head. The constructor links each variable to a domain; activate then passes the inputs to
 * activateBind. Body weights given as NaN become learnable parameters of the owning network, and
 * when WFD.LEARN is set each value also carries an interval vector over those parameters.
 */
package wfd.nn;

import db.Domain;
import db.DomainSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.WeightedValue;
import math.norms.WeightedConjunction;

import wfd.Binding;
import wfd.ComplexNamedValue;
import wfd.NamedValue;
import wfd.Permutation;
import wfd.Predicate;
import wfd.Rule;
import wfd.Tuple;
import wfd.WFD;
import wfd.WeightedTerm;

/**
 * Represents a conjunctive neuron, representing a rule for a specific predicate.
 * 
 */
public class ConjunctiveNeuron extends Neuron {

	private WeightedConjunction wc;
	
	private Domain[] headDomain;

	/**
	 * variablesArray, variablesDomain and variablesDomainSize are parallel arrays, indexed alike:
	 * variable name, the domain it ranges over, and that domain's size, which drives the grounding
	 * permutation.
	 */
	private String[] variablesArray;
	
	private Domain[] variablesDomain;

	private int[] variablesDomainSize;

	public ConjunctiveNeuron(Rule rule, WeightedConjunction wc, NeuralNetwork nn, DomainSet domains) throws Exception {
		super(nn);
		WeightedTerm head = rule.getHead();
		WeightedTerm[] body = rule.getBody();
		
		InputLink[] inputs = new InputLink[body.length];
		double weight;
		for (int i = 0; i < body.length; ++i) {
			// A NaN weight marks a learnable weight, registered under parameter name i+1; the
			// disjunctive neuron uses name 0 for the rule's head weight.
			if (Double.isNaN(weight = body[i].getWeight())) {
				nn.addWeightParameter(this, i, rule.getParameterName(i+1)); 
			}
			// Input index i equals body position i, which NeuralNetwork.connectRule also uses as
			// the link order.
			inputs[i] = new InputLink(body[i].getPredicate(), weight, body[i].getArguments(), 1, body[i].isNaf());
		}
		
		this.wc = wc;

		super.create(rule, inputs, head.getArguments(), head.getPredicate(), domains);
		
		// Maps each variable to the domain of the first body argument position where it appears;
		// for p(X,Y) :- q(X), r(Y,X), X takes q's first domain and Y takes r's first. Once every
		// variable is mapped, the inner break fires and later terms add nothing.
		Map map = new HashMap();
		Tuple template;
		String var;
		for (int i = 0; i < inputs.length; ++i) {
			template = inputs[i].getTemplate();
			for (int j = 0; j < template.size(); ++j) {
				if (!template.isConstant(j)) {
					var = template.get(j);
					if (!map.containsKey(var)) {
						map.put(var, domains.getDomain(body[i].getPredicate())[j]);
						if (map.size() == variables.size()) {
							break;
						}
					}	
				}
			}
		}

		variablesArray = (String[]) variables.toArray(new String[0]);
		variablesDomain = new Domain[variablesArray.length];
		variablesDomainSize = new int[variablesArray.length];
		// Every variable must occur in some body template so that a domain was found for it above.
		for (int i = 0; i < variablesArray.length; ++i) {
			variablesDomain[i] = (Domain) map.get(variablesArray[i]);
			variablesDomainSize[i] = ((Domain) map.get(variablesArray[i])).size();
		}

		headDomain = domains.getDomain(head.getPredicate());
	}

	public Domain[] getPredicateDomain() {
		return headDomain;
	}

	public void activate(NeuronState state) {
		// Without fresh input the previous output stays in place.
		if (!state.hasNewInput()) {
			return;
		}
		ComplexNamedValue[] grounds = state.getInput();
		
		// This stays true only when every input is empty. One non-empty input is enough to evaluate
		// the rule.
		boolean allEmpty = true;
		for (int i = 0; i < grounds.length; ++i) {
			allEmpty &= grounds[i].isEmpty();
		}
		
		if (!allEmpty) {
			ComplexNamedValue ret;
			Predicate[] predicates = new Predicate[input.length];
			Tuple[] templates = new Tuple[input.length];
			boolean[] naf = new boolean[input.length];
			for (int i = 0; i < input.length; ++i) {
				predicates[i] = (Predicate) input[i].getSource(); 
				templates[i] = input[i].getTemplate();
				naf[i] = input[i].isNaf();
			}
			// The head template grounded here is the one given to super.create.
			ret = activateBind(state.getInput(), template, predicates, templates, naf, new HashSet());
			state.setOutput(ret);
		} else {
			// When every input is empty the output is an empty value of the head's arity.
			state.setOutput(new ComplexNamedValue(template.size()));
		}
		state.setNewInput(false);
	}

 	private ComplexNamedValue activateBind(ComplexNamedValue[] neighbourhood, 
 			Tuple headTemplate, Predicate[] predicateNeighbourhood, Tuple[] templateNeighbourhood, boolean[] naf, Set restrictions) {
		ComplexNamedValue result = new ComplexNamedValue(headTemplate.size());
		
		WeightedValue[] values = new WeightedValue[size];

		// One head value is added per combination, so a variable missing from the head yields
		// several values for one head tuple, which DisjunctiveNeuron keeps apart by multiset
		// cardinality.
		Permutation permutation = new Permutation(variablesDomainSize);
		while (permutation.hasNext()) {
			int[] combination = permutation.next();
			
			Binding binding = new Binding();
			for (int i = 0; i < combination.length; ++i) {
				// Combination entries are shifted down by one before indexing the domain.
				binding.bind(variablesArray[i], variablesDomain[i].getConstant(combination[i]-1));
			}

			Tuple groundTemplate;
			ComplexNamedValue cnv;
			NamedValue nv;
			
			for (int i = 0; i < neighbourhood.length; ++i) {
				groundTemplate = binding.ground(templateNeighbourhood[i]);
				cnv = neighbourhood[i];
				// Takes the first value stored for the grounded body atom; a value must exist for
				// the tuple, which disjunctive neurons provide by filling every tuple of their
				// domain with a default.
				nv = (NamedValue) (cnv.getValues(groundTemplate).toArray())[0];
				// A negated-as-failure literal contributes the negation of its value, still under
				// the link weight.
				if (naf[i]) {
					values[i] = new WeightedValue(input[i].getWeight(), nv.getValue().neg());
				} else {
					values[i] = new WeightedValue(input[i].getWeight(), nv.getValue());
				}
				if (WFD.LEARN) {
					if (naf[i]) {
						// For a naf literal the interval vector is scaled by -1 and then flipped
						// to go with the negated value.
						IntervalVector vector = IntervalVector.multiply(-1.0, nv.getIntervalVector());
						vector.flip();
						values[i].setIntervalVector(vector);
					} else {
						values[i].setIntervalVector(nv.getIntervalVector());
					}
				}
			}

			ComputationResults results = null;
			Interval val;
			if (WFD.LEARN) {
				// results stays null outside learning mode, so its interval vector is read only
				// under WFD.LEARN.
				results = wc.ceval(values, parameterVector, nn.getParameterNo());
				val = results.getValue();
			} else { 
				val = wc.eval(values);
			}
			NamedValue nrv = new NamedValue(binding.ground(headTemplate), val);
			if (WFD.LEARN) {
				nrv.setIntervalVector(results.getIntervalVector());
			}
			result.add(nrv);
		}

		return result;
	}

	public String toString() {
		String ret = "";

        String arg = "[";
        for (int i = 0; i < input.length; ++i) {
                arg += input[i].toString();
                if (i < input.length - 1) {
                        arg += ", ";
                }
        }
        arg += "]";
        ret += "CN " + id.getClass().getName() + (id instanceof Rule ? " " + ((Rule) id).getId() + " : " : " ") + pred + " " + template + " :: ";
        ret += arg;

        return ret;
	}
	public SelectionOrder getSelectionOrder() {
		return so;
	}
}
