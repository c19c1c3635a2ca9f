/*
 * Represents one predicate as a neuron. It gathers the grounded head values produced by each rule
 * for that predicate, plus a fact input, groups them by ground tuple, and merges each group with
 * the weighted disjunction. Input i carries rule i of the ordered rule list, and the last input is
 * the fact link for the predicate itself. Every domain tuple that received no value gets the
 * predicate's default value, so the output covers the whole domain.
 */
package wfd.nn;

import db.Domain;
import db.DomainSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import math.ComputationResults;
import math.Interval;
import math.IntervalVector;
import math.MultiSet;
import math.WeightedValue;
import math.norms.WeightedDisjunction;

import wfd.ComplexNamedValue;
import wfd.NamedValue;
import wfd.Permutation;
import wfd.Predicate;
import wfd.Rule;
import wfd.Tuple;
import wfd.WFD;

/**
 * Represents a disjunctive neuron, unifying result for one predicate.
 * 
 */
public class DisjunctiveNeuron extends Neuron {
	
	private WeightedDisjunction wd;

	private int domainSize;

	public DisjunctiveNeuron(Predicate predicate, Vector rules, WeightedDisjunction wd, NeuralNetwork nn, DomainSet domains) throws Exception {
		super(nn);
		Tuple template;
		Rule rule;

		template = predicate.createVariableTuple();
		// One link per rule plus a trailing fact link; NeuralNetwork relies on the fact link being
		// last when it skips it.
		InputLink[] inputs = new InputLink[rules.size()+1];
		double weight;
		for (int i = 0; i < rules.size(); ++i) {
			rule = (Rule) rules.get(i);
			// A NaN head weight becomes a learnable parameter named by the rule's parameter name
			// 0, keyed by this neuron's input i.
			if (Double.isNaN(weight = rule.getHead().getWeight())) {
				nn.addWeightParameter(this, i, rule.getParameterName(0));
			}
			inputs[i] = new InputLink(rule, weight, rule.getHead().getArguments(), rule.perHeadNumberOfGroundings(domains));
		}
		// The fact link has weight 1, power 0 and the plain variable tuple as its template.
		inputs[rules.size()] = new InputLink(predicate, 1, template, 0);

		domainSize = Domain.size(domains.getDomain(predicate));

		this.wd = wd;

		super.create(predicate, inputs, template, predicate, domains);
	}

	public void activate(NeuronState state) {
		// Unlike the conjunctive neuron, this runs whether or not new input arrived.
		ComplexNamedValue[] grounds = state.getInput();
		
		// Maps each ground tuple to a multiset of the weighted values collected from all inputs.
		Map ret = new HashMap();
		
		for (int i = 0; i < grounds.length; ++i) {
			if (!grounds[i].isEmpty()) {
				MultiSet values = grounds[i].getValues();
				Iterator iterator = values.keyIterator();
				while (iterator.hasNext()) {
					NamedValue named = (NamedValue) iterator.next();
					MultiSet set = (MultiSet) ret.get(named.getName());
					if (set == null) {
						set = new MultiSet();
						ret.put(named.getName(), set);
					}
					// Each value takes the weight of the link it arrived on; in learning mode the
					// link index is kept too.
					WeightedValue w = new WeightedValue(input[i].getWeight(), named.getValue());
					if (WFD.LEARN) {
						w.setIntervalVector(named.getIntervalVector());
						w.setIndex(i);
					}
					// Repeated values keep their count, so a rule yielding one value twice for a
					// tuple adds it with cardinality 2.
					set.add(w, values.cardinality(named));
				}
			}
		}

		Map.Entry entry;
		Tuple tuple;
		MultiSet set;
		WeightedValue[] wvs;
		NamedValue namedValue;
		ComplexNamedValue result = new ComplexNamedValue(template.size());
		ComputationResults results;
		Set computed = new HashSet();
		Interval val;
		for (Iterator it = ret.entrySet().iterator(); it.hasNext(); ) {
			entry = (Map.Entry) it.next();
			tuple = (Tuple) entry.getKey();
			set = (MultiSet) entry.getValue();
			results = null;
			
			wvs = (WeightedValue[]) (set.toArray(new WeightedValue[0]));
			// multiplicity[i] is how often wvs[i] occurs, so the disjunction gets counts in place
			// of repeated entries.
			int[] multiplicity = new int[wvs.length];
			for (int i = 0; i < wvs.length; ++i) {
				multiplicity[i] = set.cardinality(wvs[i]);
			}
			if (WFD.LEARN) {
				results = wd.ceval(wvs, multiplicity, parameterVector, nn.getParameterNo());
				val = results.getValue();
			} else {
				val = wd.eval(wvs, multiplicity);
			}

			namedValue = new NamedValue(tuple, val);
			if (WFD.LEARN) {
				namedValue.setIntervalVector(results.getIntervalVector());
			}
			result.add(namedValue);
			// Remembered so the default pass below adds no second value for this tuple.
			computed.add(tuple);
		}

		// A failure in the default pass is only printed; the output then holds whatever was added
		// so far.
		try {
			Domain[] gtemplate = domains.getDomain(pred);

			// Walks the tuples built from the predicate's domains; with two columns of size 2 that
			// is 4 tuples, and only those not in computed get the default.
			Permutation perm = new Permutation(domains.getDomainDimension(gtemplate));
			val = domains.defaultValue(pred);
			while (perm.hasNext()) {
				int[] nums = perm.next();
				String[] cols = new String[gtemplate.length];
				for (int i = 0; i < cols.length; ++i) {
					cols[i] = gtemplate[i].getConstant(nums[i]-1);
				}
				Tuple temptuple = new Tuple(cols);
				if (!computed.contains(temptuple)) {
					NamedValue temp = new NamedValue(temptuple, val);
					if (WFD.LEARN) {
						// A default value depends on no parameter, so its vector is all zeros.
						temp.setIntervalVector(IntervalVector.zeroIntervalVector(nn.getParameterNo()));
					}
					result.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		state.setOutput(result);
		state.setNewInput(false);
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
		ret += "DN : " + id + " : " + template + " : ";
		ret += arg;

		return ret;
	}
}
