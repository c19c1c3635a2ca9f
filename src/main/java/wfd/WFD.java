/*
 * Holds global settings in public static fields: the numeric tolerance, the active semantics
 * (Kripke-Kleene by default) and a learning flag, each with its setter.
 */
package wfd;

import wfd.semantics.KripkeKleene;
import wfd.semantics.Semantics;

public class WFD {

	public static double EPS = 1e-10;
	public static Semantics SEMANTICS = new KripkeKleene();
	public static boolean LEARN = false;
	
	public static void setAccuracy(double e) {
		EPS = e;
	}
	
	public static void setSemantics(Semantics s) {
		SEMANTICS = s;
	}
	
	public static void setTrain(boolean b) {
		LEARN = b;
	}

}
