package wfd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import math.Sets;

/**
 * <p>Title: wfd.Graph</p>
 *
 * <p>Description: A directed graph with some useful methods</p>
 */
public class Graph {
  /**
   * edges maps a vertex to the set of its direct successors; vertices also holds vertices without
   * outgoing edges.
   */
  private Set vertices = new HashSet();
  private Map edges = new HashMap();

  public boolean isEmpty() { return vertices.isEmpty(); }

  public Set getVertices() { return vertices; }

  public static Graph merge(Set<Graph> graphs) {
    Graph result = new Graph();
    for (Iterator i = graphs.iterator(); i.hasNext();) {
      Graph g = (Graph)i.next();
      result.vertices.addAll(g.vertices);
      // Successor sets of a shared source vertex are joined into a new set of the result.
      for (Iterator e = g.edges.entrySet().iterator(); e.hasNext();) {
        Map.Entry entry = (Map.Entry)e.next();
        for (Iterator t = ((Set)entry.getValue()).iterator(); t.hasNext();) result.addEdge(entry.getKey(), t.next());
      }
    }
    return result;
  }

  public void addVertex(Object vertex) {
    vertices.add(vertex);
  }

  public void addEdge(Object from, Object to) {
    vertices.add(from); vertices.add(to);
    Set next = (Set)edges.get(from);
    if (next == null) {
      next = new HashSet();
      edges.put(from, next);
    }
    next.add(to);
  }

  public Set children(Object v) {
    Set chi = (Set) edges.get(v);
    // An unknown or sink vertex gets a new empty set; otherwise the live successor set is
    // returned.
    if (chi == null) chi = new HashSet();
    return chi;
  }

  /**
   * Compute all vertices reachable from a vertex
   * @param from Object the start vertex
   * @return Set the set of vertices reachable from the start vertex (the start
   * vertex itself only if it lies on a cycle)
   */
  public Set closure(Object from) {
    // Each round adds all successors of the frontier, and the loop stops once a round adds nothing
    // new. Example: a→b, b→a gives {a, b}; a→b alone gives {b}.
    Set closure = new HashSet();
    Set frontier = new HashSet(); frontier.add(from);
    boolean modified = true;
    while (modified) {
      modified = false;
      Set next = new HashSet();
      for (Iterator f = frontier.iterator(); f.hasNext(); ) {
        Set successors = (Set)edges.get(f.next());
        if (successors != null)
          next.addAll(successors);
      }

      modified = closure.addAll(next);
      frontier = next;
    }
    return closure;
  }

  /**
   * Inverts edges into a map from vertex to its direct predecessors; vertices with no incoming
   * edge get no entry.
   */
  private Map outToIn() {
    Map inMap=new HashMap();

    for(Iterator itr=edges.entrySet().iterator();itr.hasNext();){
      Map.Entry entry=(Map.Entry) itr.next();
      Object from=entry.getKey();
      Set toNodes=(Set) entry.getValue();

      for(Iterator itrToNodes=toNodes.iterator();itrToNodes.hasNext();){
        Object elem=itrToNodes.next();
        Set inNodes=(Set) inMap.get(elem);
        if(inNodes==null){
          inNodes=new HashSet();
          inMap.put(elem,inNodes);
        }
        inNodes.add(from);
      }
    }
    return inMap;
  }

  private static Map cloneMap(Map oldMap){
    Map newMap=new HashMap();

    for (Iterator it = oldMap.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();

      // Each value set is cloned, so removals in the copy leave the original sets intact. Values
      // must be HashSets.
      newMap.put(entry.getKey(),(Set) ((HashSet)entry.getValue()).clone());
    }
    return newMap;
  }

  public Set detectCycles() {
    Map cycles = new HashMap();
    for (Iterator i = vertices.iterator(); i.hasNext(); ) {
      Object v = i.next();
      Set c = closure(v); //Compute vertices reachable from v
      if (c.contains(v)) { //circular dependencies exist
        // Vertices on the same cycle have the same closure, which therefore keys their group.
        // Example: a→b, b→a, b→c gives closure {a, b, c} for both, so a and b form one group.
        Set cycleSet = (Set)cycles.get(c);
        if (cycleSet == null) {
          cycleSet =  new HashSet();
          cycles.put(c, cycleSet);
        }
        cycleSet.add(v);
        cycles.put(c, cycleSet);
      }
    }
    //Return the merged cycle sets
    Set allCycles = new HashSet();
    allCycles.addAll(cycles.values());
    return allCycles;
  }

  public Graph toDAG() {
    // Each vertex on a cycle is replaced by its group set. Edges inside one group then become
    // self-loops, which are dropped.
    Set[] cycles = (Set[])detectCycles().toArray(new Set[0]);
    Graph dag=new Graph();
    // Every vertex, or its group, is kept, including one without edges.
    for (Iterator i = vertices.iterator(); i.hasNext(); ) {
      Object v = i.next();
      for (int j = 0; j < cycles.length; j++) {
        if (cycles[j].contains(v)) {
          v = cycles[j]; break;
        }
      }
      dag.addVertex(v);
    }
    for (Iterator i = edges.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      Object from = e.getKey();
      for (int j = 0; j < cycles.length; j++) {
        if (cycles[j].contains(from)) {
          from = cycles[j]; break;
        }
      }

      Set to = (Set)e.getValue();
      for (Iterator j = to.iterator(); j.hasNext(); ) {
        Object next = j.next();
        for (int k = 0; k < cycles.length; k++) {
          if (cycles[k].contains(next)) {
            next = cycles[k]; break;
          }
        }
        if (! from.equals(next)) dag.addEdge(from, next);
      }
    }
    // A graph that is a single cycle has no edges left after collapsing, so its group is kept as a
    // lone vertex.
    if (dag.isEmpty() && cycles.length > 0) dag.addVertex(cycles[0]);
    return dag;
  }

  /**
   * Break the graph into several subgraphs such that they do not
   * share any vertices
   * @return Graph[] the subgraphs
   */
  public Graph[] connectedSubGraphs() {
    //Compute the closure (connected components) of the vertices of the hypergraph
    Set components = new HashSet();
    // Copied into a Vector so vertices covered by an earlier seed can be removed from the work
    // list.
    Vector v = new Vector(); for (Iterator i = vertices.iterator(); i.hasNext(); ) v.add(i.next());
    for (int i = 0; i < v.size(); i++) {
      Object o = v.get(i);
      // The seed is the vertex plus everything reachable from it; merging overlapping seeds makes
      // edge direction irrelevant.
      Set c = closure(o); c.add(o);
      //Search for existing components having vertices in common with the new component
      Set s = null;
      for (Iterator j = components.iterator(); j.hasNext(); ) {
        Set set = (Set)j.next();
        // Every existing component sharing a vertex is removed and folded into s, so the
        // components stay disjoint.
        if (! Sets.intersect(set, c).isEmpty()) { //Merge set and c together
          if (s == null) s = new HashSet();
          j.remove(); s.addAll(set);
        }
      }
      if (s == null) s = new HashSet();
      s.addAll(c);

      components.add(s);
      //Remove the vertices belonging to the component from the to-be-processed list
      for (int j = i + 1; j < v.size();)
        if (c.contains(v.get(j))) {
          // Vertices already in c need no seed of their own; j advances only when nothing was
          // removed.
          v.remove(j);
        } else j++;
    }

    //Build a set of subgraphs for the connected components
    Graph[] subGraphs = new Graph[components.size()];
    for(int i=0;i<subGraphs.length;i++){
      subGraphs[i]=new Graph();
    }
    // Each subgraph holds all vertices of its component, so one without edges is kept too.
    int n=0;
    for(Iterator c=components.iterator();c.hasNext();n++){
      subGraphs[n].vertices.addAll((Set) c.next());
    }

    for(Iterator itr=edges.entrySet().iterator();itr.hasNext();){
      Map.Entry entry=(Map.Entry) itr.next();

      int index=0;
      // index follows the iteration order of components, matching positions in subGraphs. An edge
      // goes to the component holding its source or any target.
      for(Iterator c=components.iterator();c.hasNext();index++){
        Set component=(Set) c.next();

        if(component.contains(entry.getKey())||
           !Sets.intersect(component,(Set)entry.getValue()).isEmpty()){
          Set children=(Set) entry.getValue();
          for(Iterator childItr=children.iterator();childItr.hasNext();){
            Object child=childItr.next();
            subGraphs[index].addEdge(entry.getKey(),child);
          }
        }

      }
    }

    return subGraphs;
  }

  public Vector topologicalSort() {
    //Obtain sub-graphs of directly/indirectly connected vertices
    Graph[] subgraphs = connectedSubGraphs();
    //Build a DAG for each subgraph
    Vector[] orders = new Vector[subgraphs.length];
    int max=0;
    for(int i=0;i<subgraphs.length;i++){
      // Each subgraph yields a vector of levels; level 0 holds vertices with no predecessors.
      orders[i]=subgraphs[i].toDAG().sort();
      if(orders[i].size()>max){
        max=orders[i].size();
      }
    }
    //Merge all the topological orders into one, putting together stratified components
    Vector sortedOrder=new Vector();
    // Levels with the same index from all subgraphs are unioned, and shorter orders simply stop
    // contributing. Example: [{a}, {b}] and [{c}] give [{a, c}, {b}].
    for(int i=0;i<max;i++){
      Set orderSet=new HashSet();
      sortedOrder.add(orderSet);
      for(int j=0;j<orders.length;j++){
        if(i<orders[j].size()){
          orderSet.addAll((Set)orders[j].get(i));
        }
      }
    }

    return sortedOrder;
  }

  /**
   * Conduct a topological sort on the vertices of the graph.  It is assumed that
   * the predicate dependency does not contain any cycles
   * @return Vector a stratification of the vertices represented by a vector of
   * sets. Each set in the vector is a stratification level and each subset
   * represents a groups of vertices that are parallel to each other, i.e. no
   * such pair x and y exists such that y is reachable from x
   */
  private Vector sort() {
    Map inMap = outToIn();
    Vector orders=new Vector();

    // Works on a copy so vertices stays intact; vertices must be a HashSet.
    Set reduceSet = (Set) ((HashSet) vertices).clone();
    boolean notEmpty = true;
    while (notEmpty) {
      // Removals go into newIn while the round still reads inMap, so a vertex freed in this round
      // lands in the next level.
      Map newIn = cloneMap(inMap);
      Set currentOrder = new HashSet();
      notEmpty = false;
      for (Iterator i = reduceSet.iterator(); i.hasNext(); ) {
        Object current = i.next();
        Set inside = (Set) inMap.get(current);
        if (inside == null) { //arrive a edge node
          //delete current from all node list of newIn
          for (Iterator it = newIn.keySet().iterator(); it.hasNext(); ) {
            Set thisSet = (Set) newIn.get(it.next());
            if (thisSet != null && thisSet.contains(current)) {
              // The loop goes on only while some round removes an edge. Vertices on a cycle never
              // lose all predecessors and are left out of the result.
              notEmpty = thisSet.remove(current);
              if (thisSet.size() == 0) {
                // An emptied predecessor set is dropped so that vertex reads as having no
                // predecessors in the next round.
                it.remove();
              }
            }
          }
          currentOrder.add(current);
          i.remove();
        }
      }
      // A round that frees no vertex adds no empty level.
      if (currentOrder.size() > 0) {
        orders.add(currentOrder);
      }
      inMap = newIn;
    }

    return orders;
  }

  public String toString() {
    return "vertices: " + vertices.toString() + "\nedges: " + edges.toString();
  }
}
