package db;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a set of fuzzifiers.
 */
public class FuzzyfierSet {

    /** All the added fuzzyfiers are stored here */
    private Map fuzzyfiers;

    /** Creates an empty set */
    public FuzzyfierSet() {
        fuzzyfiers = new HashMap();
    }

    /** Declares a fuzzifier by parsing its definition and storing it in this set */
    public void parseFuzzyfier(String definition) throws Exception {
        Fuzzyfier fuzzyfier = new Fuzzyfier(definition);
        // Keyed by name, so a definition reusing a name replaces the earlier fuzzifier. A
        // definition that fails to parse throws before the put and leaves the set unchanged.
        fuzzyfiers.put(fuzzyfier.getName(), fuzzyfier);
    }

    /** Returns true if the fuzzyfier does exist, false otherwise */
    public boolean isDefined(String name) {
        return fuzzyfiers.containsKey(name);
    }

    /** Returns the fuzzyfier with the given name, or null if no such fuzzyfier exists */
    public Fuzzyfier get(String name) {
        return (Fuzzyfier)fuzzyfiers.get(name);
    }

    /** Class string representation */
    public String toString() {
        return fuzzyfiers.toString();
    }

}
