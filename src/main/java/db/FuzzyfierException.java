package db;

/**
 * This exception represents a problem during the evaluation of a fuzzifier.
 *
 */
public class FuzzyfierException extends Exception {

    /**
     * Thrown with a message naming the failing expression and the parser's error text.
     */
    public FuzzyfierException(String msg) {
        super(msg);
    }

}
