/*
 * Base node of the computing graph: it holds a label, ordered outgoing edges, a value holder that
 * subclasses build in initCNV, and a path-like code string.
 */
package wfd.rg;

import java.util.Vector;

import wfd.ComplexNamedValue;

/**
 * Computing graph nodes. It may contain a label and an outgoing edges set.
 * 
 */

public abstract class Vertex {
    protected Object label;
    protected Vector outEdges;
    protected ComplexNamedValue cnv;
    protected String code;

    public Vertex(Object label) {
        this.label = label;
        this.outEdges = new Vector();
    }

    public abstract void initCNV();

    public ComplexNamedValue getCNV() {return this.cnv;}
    public String getCode() {return code;}
    public void setCode(String code) {
        this.code = code;
    }

    public Vector outcomingEdges() {
        return outEdges;
    }

    public Object getLabel() {
        return this.label;
    }

    public void addEdge(Edge e) {
        int i = outEdges.size();
        this.outEdges.add(e);
        // The destination's code is this vertex's code plus the edge index, so under code "0" the
        // children get "00" and "01"; an unset code gives the prefix "null".
        e.getDestination().setCode(code + i);
    }

    public String toString() {
        return code + ":" + label.toString() + " <<>> " + outEdges.toString() + "\n";
    }
}
