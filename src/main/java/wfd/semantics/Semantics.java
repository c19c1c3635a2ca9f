/*
 * Base type for semantics, plus a name registry. A static block maps each subclass's toString name
 * to its class name. getSemanticsNames lists those keys, and getSemantics builds a fresh instance
 * from a name by reflection.
 */
package wfd.semantics;

import java.util.HashMap;
import java.util.Map;

import math.Interval;

public abstract class Semantics {

    protected Semantics() {}

    public abstract boolean isIntervalValued();

    public abstract boolean isBottom(Interval i);

    public abstract Interval bottom();

    public abstract boolean supportsNaf();

    protected static Map<String, String> semantics = new HashMap<String, String>();

    static {
        // This static initialisation block will be executed before any of the static methods will.
        try {
            // Keys come from making one instance of each class, so they match toString, e.g.
            // "Kripke-Kleene"; a reflection failure prints a trace and skips any later entries.
            semantics.put(((Semantics)Class.forName("wfd.semantics.Definite").newInstance()).toString(),
                    "wfd.semantics.Definite");
            semantics.put(((Semantics)Class.forName("wfd.semantics.KripkeKleene").newInstance()).toString(),
                    "wfd.semantics.KripkeKleene");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String[] getSemanticsNames(){
        String[] names = new String[semantics.size()];
        int i = 0;
        // Order follows the HashMap, so it is not fixed.
        for (String s: semantics.keySet()){
            names[i++] = s;
        }
        return names;
    }

    public static Semantics getDefaultSemantics(){
        return new KripkeKleene();
    }

    public static Semantics getSemantics(String name){
        String sem = semantics.get(name);
        // An unknown name, or a reflection failure, yields null rather than the default.
        if (sem != null)
            try {
                return(Semantics) Class.forName(sem).newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        return null;
    }
}
