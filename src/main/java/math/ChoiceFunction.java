/*
 * Finds every index whose value ties, within Arithmetic.EPSILON, with the largest or smallest
 * value of an array.
 */
package math;

import java.util.HashSet;
import java.util.Set;

public class ChoiceFunction {

	public static int[] max(double[] array) {

		if (array.length == 0)
			return new int[0];
		Set<Integer> set = new HashSet<Integer>();
		double value = array[0];
		set.add(0);

		for (int i = 1; i < array.length; ++i) {
			// Ties are judged against the current best, so a later value within EPSILON above it
			// joins the set without replacing it; e.g. {1.0, 1.0 + 1e-13} yields both indices.
			int c = Arithmetic.ecompare(array[i], value);
			if (c > 0) {
				value = array[i];
				set.clear();
				set.add(i);
			} else if (c == 0) {
				set.add(i);
			}
		}

		int[] result = new int[set.size()];
		int j = 0;

		// The order follows HashSet iteration, not array order, so callers reading index 0 get any
		// one of the tied indices.
		for (Integer i : set) 
			result[j++] = i;

		return result;

	}

	public static int[] min(double[] array) {

		if (array.length == 0)
			return new int[0];
		Set<Integer> set = new HashSet<Integer>();
		double value = array[0];
		set.add(0);

		for (int i = 1; i < array.length; ++i) {
			int c = Arithmetic.ecompare(array[i], value);
			if (c < 0) {
				value = array[i];
				set.clear();
				set.add(i);
			} else if (c == 0) {
				set.add(i);
			}
		}

		int[] result = new int[set.size()];
		int j = 0;

		for (int i : set) 
			result[j++] = i;

		return result;
	}

}
