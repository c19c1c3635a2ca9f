/*
 * Holds the settings used to evaluate a program: a t-norm for propagation, an s-norm for
 * disjunction, a weighted conjunction, a numeric accuracy, a semantics and a domains flag. The
 * no-argument constructor takes the library defaults, with an accuracy of 1E-10 and domains off.
 * parseParameter then overrides single settings from "name=value" text. getWeightedDisjunction
 * builds a new object from the current s-norm and t-norm on each call, so it reflects later
 * overrides.
 */
package cs;

import math.norms.LukasiewiczWeightedConjunction;
import math.norms.SNorm;
import math.norms.StandardWeightedConjunction;
import math.norms.TNorm;
import math.norms.WeightedConjunction;
import math.norms.WeightedDisjunction;

import wfd.semantics.Definite;
import wfd.semantics.KripkeKleene;
import wfd.semantics.Semantics;

public class EvaluationParameters {

	private TNorm tnorm;
	private SNorm snorm;
	private WeightedConjunction wc;
	private double accuracy;
	private boolean useDomains;
	private Semantics semantics;
	
	public EvaluationParameters() {
		this(TNorm.getDefaultTNorm(),
			SNorm.getDefaultSNorm(),
			WeightedConjunction.getDefaultWeightedConjunction(),
			1E-10,
			Semantics.getDefaultSemantics(),
			false);
	}

	public EvaluationParameters(
			TNorm propagation,
			SNorm disjunction, 
			WeightedConjunction weightedConjunction,
			double accuracy, 
			Semantics semantics,
			boolean useDomains) {
		this.tnorm = propagation;
		this.snorm = disjunction;
		this.wc = weightedConjunction;
		this.accuracy = accuracy;
		this.semantics = semantics;
		this.useDomains = useDomains;
	}
	
	public SNorm getSNorm() {
		return snorm;
	}

	public TNorm getTNorm() {
		return tnorm;
	}
	
	public WeightedDisjunction getWeightedDisjunction() {
		return new WeightedDisjunction(snorm, tnorm);
	}

	public WeightedConjunction getWeightedConjunction() {
		return wc;
	}
	
	public double getAccuracy() {
		return accuracy;
	}

	public Semantics getSemantics() {
		return semantics;
	}
	
	public boolean useDomains() {
		return useDomains;
	}
	
	public void setSemantics(Semantics s) {
		this.semantics = s;
	}
	
	/**
	 * Splits at the first '=' and matches the trimmed name without regard to case. Unknown names
	 * and unrecognized weighted-conjunction or semantics values leave every setting unchanged, so
	 * the result is true whenever the method does not throw.
	 */
	public boolean parseParameter(String e) {
		int eq = e.indexOf("=");
		String nm = e.substring(0, eq).trim();
		String ex = e.substring(eq + 1,e.length()).trim();
		if (nm.equalsIgnoreCase("disjunction")) {
			this.snorm = SNorm.getNorm(ex);
		}
		else if (nm.equalsIgnoreCase("propagation")) {
			this.tnorm = TNorm.getNorm(ex);
		}
		else if (nm.equalsIgnoreCase("weighted_conjunction")) {
			if (ex.equalsIgnoreCase("lukasiewicz")) {
				this.wc = new LukasiewiczWeightedConjunction();
			}
			else if (ex.startsWith("standard")) {
				// Reads the two names between the parentheses, split at the first comma:
				// "standard(A, B)" gives the s-norm named A and the t-norm named B.
				String args = ex.substring(ex.indexOf("(") + 1, ex.indexOf(")")).trim();
				int comma = args.indexOf(",");
				String no = args.substring(0,comma).trim();
				String nt = args.substring(comma + 1, args.length()).trim();
				this.wc = new StandardWeightedConjunction(SNorm.getNorm(no), TNorm.getNorm(nt));
			}
		}
		else if (nm.equalsIgnoreCase("accuracy")) {
			accuracy = Double.parseDouble(ex);
		}
		else if (nm.equalsIgnoreCase("semantics")) {
			if (ex.equalsIgnoreCase("DEF")) {
				semantics = new Definite();
			}
			else if (ex.equalsIgnoreCase("KK")) {
				semantics = new KripkeKleene();
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "(" + wc.toString() + "," + 
				tnorm.toString() + "," + 
				snorm.toString() + ")" + " : " + accuracy + ":" + useDomains;
	}
	
	
}
