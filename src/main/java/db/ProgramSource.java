package db;

/**
 * This class represents a program source. It currently holds no data.
 */
public class ProgramSource {

    public ProgramSource() {}


    public String toString() {
        // Always empty, since the class holds no state.
        return "";
    }
}
