package utils;

/**
 * <p>Title: utils.Utils</p>
 *
 * <p>Description: Some general utility methods</p>
 */
public class Utils {

  /**
   * Check whether a string only contains letters, digits, '_', '/' and '.'
   * @param s String The string to be checked
   * @return boolean
   */
  public static boolean isAlphanumeric(String s) {
    // Null is rejected, but an empty string skips the loop and is accepted.
    if (s == null) return false;
    // Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
    for (int i = 0; i < s.length(); i++)
      if (! (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '/' || s.charAt(i) == '.')) return false;
    return true;
  }

  /**
   * Return the sting of an array of objects with the format "obj0, obj1, ..., objn"
   * @param array Object[]
   * @return String
   */
  public static String arrayToString(Object[] array) {
    String s = "";
    for (int i = 0; i < array.length; i++) {
      s += array[i];
      // The separator goes only between elements, so {a, b} gives "a, b" and an empty array gives
      // "".
      if (i < array.length - 1) s += ", ";
    }
    return s;
  }

  /**
   * Reorder the elements of the array with an array of integers.
   * @param array Object[] The array to be reordered
   * @param reorder int[] The integer array that specifies the new positions of
   * elements in the original array, e.g. reorder[0]=2 means that array[0] should
   * now be placed in array[2]
   * @return Object[] The reordered array
   */
  public static Object[] reorder(Object[] array, int[] reorder) {
    Object[] newArray = new Object[array.length];
    // reorder must be a permutation of 0..length-1. Example: array {x, y, z} with reorder {2, 0,
    // 1} gives {y, z, x}.
    for (int i = 0; i < array.length; i++)
      newArray[reorder[i]] = array[i];
    return newArray;
  }
}
