package wfd.rg;

/**
 * Computing graph edge. It has a source and a destination (<I>edge
 * = (source, destination)</I>).
 * 
 */

public abstract class Edge {
	protected Vertex src;
	protected Vertex dest;

	public Edge(Vertex src, Vertex dest) {
		this.src = src;
		this.dest = dest;
	}

	public Vertex getSource() {
		return src;
	}

	public Vertex getDestination() {
		return dest;
	}

	/**
	 * The source is shown only as a dot; the destination label identifies the edge.
	 */
	public String toString() {
		return "( . " + "--" + " " + dest.getLabel() + ")";
	}
}
