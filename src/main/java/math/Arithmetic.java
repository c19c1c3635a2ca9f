/*
 * Compares two doubles with a shared tolerance, so any difference within EPSILON counts as equal.
 */
package math;

public class Arithmetic {

	public static double EPSILON = 1.0E-12;

	public static int ecompare(double a, double b) {
		double d = a - b;
		if (Math.abs(d) <= EPSILON)
			return 0;
		else if (d > 0.0)
			return 1;
		else
			return -1;
	}

}
