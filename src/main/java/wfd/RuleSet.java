/*
 * Indexes logic rules by head predicate and gathers the constants they mention into per-predicate
 * argument domains. addRule gives each rule an id, files it under its head predicate and gives
 * every body predicate an entry even without rules; it also records whether any rule uses negation
 * as failure and whether all rules are complete. inferenceBase passes the goal's variables to each
 * candidate rule's rename and keeps the rules whose head unifies with the goal; its other form
 * also expands matching dynamic facts into rules. predicateGraph turns the index into predicate
 * dependency edges, and its query form walks them outward from one predicate.
 */
package wfd;

import db.Domain;
import db.DomainSet;
import db.DynamicFact;
import db.DynamicFactSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class RuleSet extends LogicSet implements Cloneable {
   
	private Set<Rule> rules;
	/**
	 * Body-only predicates map to an empty vector, so getPredicateBase lists them while
	 * inferenceBase finds no rules for them.
	 */
	private Map<Predicate, Vector> heads;
	/**
	 * Starts true for an empty set and is never reset once an incomplete rule arrives.
	 */
	private boolean complete;
	private boolean hasNaf;
	/**
	 * Source of rule ids: the first added rule gets R_0, the next R_1.
	 */
	private int counter = 0;
	private DomainSet domains;
	
	public RuleSet(DomainSet domains) {
		
		rules = new HashSet<Rule>();
		heads = new TreeMap<Predicate, Vector>();
		counter = 0;
		complete = true;
		this.domains = domains;
		
	}
	
	/**
	 * The rules set, the heads map and its rule vectors are new, so adding a rule to one copy
	 * leaves the other's index as it was. The rules themselves are shared.
	 */
	public Object clone() {
		try { 
		RuleSet o = (RuleSet)super.clone();
		o.rules = (Set)(((HashSet)rules).clone());
		o.heads = (Map)(((TreeMap)heads).clone());
		// TreeMap.clone copies only the map, so each vector is cloned as well.
		for (Map.Entry<Predicate, Vector> e : o.heads.entrySet()) e.setValue((Vector)e.getValue().clone());
		o.complete = complete;
		o.hasNaf = hasNaf;
		o.counter = counter;
		o.domains = (DomainSet)domains.clone();
		return o;
		} catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
	
	public DomainSet getDomains() { return domains; }
	
	public boolean hasNaf() { return hasNaf; }
	
	public void addRule(Rule r) {

		if (r != null) {
			
			// Any id the rule already had is overwritten.
			r.setId("R_"+(counter++));
			
			rules.add(r);
			
			Predicate p = r.getHead().getPredicate();
			Tuple t = r.getHead().getArguments();
			
			Vector v = heads.get(p);
			if (v == null) {
				v = new Vector();
				heads.put(p, v);
			}
						
			v.add(r);
			
			// add new constants occurring in head
			// to domain
			Domain dom[] = domains.getDomain(p);
			// Each argument position has its own domain, so the array from getDomain must be at
			// least as long as the tuple.
			for (int i = 0; i < t.size(); i++) {
				if (t.isConstant(i)) 
					dom[i].addConstant(t.get(i));
			}
		
			WeightedTerm[] body = r.getBody();
			for (int i = 0; i < body.length; i++) {
				
				p = body[i].getPredicate();
				t = body[i].getArguments();
				
				// Body predicates are registered without the rule itself.
				v = heads.get(p);
				if (v == null) {
					v = new Vector();
					heads.put(p, v);
				}
				
				// add new constants occurring in body 
				// to domain
				dom = domains.getDomain(p);
				for (int j = 0; j < t.size(); j++) {
					if (t.isConstant(j)) 
						dom[j].addConstant(t.get(j));
				}
				
			}
			
			if (r.hasNaf()) hasNaf = true;

			if (!r.isComplete()) complete = false;
			
		}
		
	}

	public boolean isComplete() { return complete; }
	
	public Set<Predicate> getPredicateBase() { return heads.keySet(); }
	
	/**
	 * Rules come back as MatchingRule pairs with their unifier. Goal p(a,_X) and head p(_Y,_Z)
	 * give {_Y=a, _X=_Z}. An unknown predicate or no unifying head gives an empty set.
	 */
	public Set inferenceBase(Term goal) {
		
		Set base = new HashSet();
		
		Vector v = heads.get(goal.getPredicate());
		if (v != null) {
			
			Tuple tuple = goal.getArguments();
			
			for (Iterator it = v.iterator(); it.hasNext(); ) {
				
				Rule rule = (Rule)it.next();
					
				// Unifier treats equal names as one variable, so this rename comes before
				// unifying.
				rule = rule.rename(tuple.getVariables());
				Tuple head = rule.getHead().getArguments();
				
				// check whether rule is ground or mgu of tuple and head
				// exists
				Unifier u = new Unifier();					
				if (u.unify(tuple, head)) base.add(new MatchingRule(rule, u));
				
			}	
		}
		
		return base;
		
	}
	
	public Set inferenceBase(Term goal, DynamicFactSet facts, DomainSet domains) throws Exception {
		
		Set base = inferenceBase(goal);
				
		Vector f = facts.getFacts(goal.getPredicate()).values();
		if (f != null) {
			
			Tuple tuple = goal.getArguments();
									
			for (Iterator it1 = f.iterator(); it1.hasNext(); ) {
				
				DynamicFact fact = (DynamicFact)it1.next();
	
				// Renamed with the goal's variables for the same reason as the rules above.
				Tuple fact_tuple = fact.getArguments().rename(tuple.getVariables());
				Unifier u = new Unifier();
				if (u.unify(tuple, fact_tuple)) {
					
					// Here domains is the parameter, which hides the field.
					RuleSet rs = new RuleSet(domains);
					Map binding = new HashMap();
					// Maps a position to the goal's constant where the fact has a variable: goal
					// p(a,_X) with fact p(_Y,b) gives {0=a}.
					for (int i = 0; i < tuple.size(); i++) {
						if (tuple.isConstant(i) && !fact_tuple.isConstant(i))
							binding.put(i, tuple.get(i));
					}
					
					fact.expandInto(rs, facts.getQuerySet(), binding, domains);
					base.addAll(rs.inferenceBase(goal));
					
				}
					
			}
			
		}
			
		return base;
		
	}
	
	public Graph predicateGraph() { return predicateGraph(false); }
	
	/**
	 * Edges run from body predicate to head predicate, or head to body when forward. Special
	 * predicates get no edges.
	 */
	public Graph predicateGraph(boolean forward) {
		
		Graph g = new Graph();
		
		for (Iterator it = heads.entrySet().iterator(); it.hasNext(); ) {
			
			Map.Entry entry = (Map.Entry)it.next();
			
			Predicate p = (Predicate)entry.getKey();
			Vector v = (Vector)entry.getValue();
			for (int i = 0; i < v.size(); i++) {
				Rule r = (Rule)v.get(i);
				WeightedTerm[] body = r.getBody();
				for (int j = 0; j < body.length; j++) {
					if (!body[j].getPredicate().isSpecialPredicate()) {
						if (forward)
							g.addEdge(p, body[j].getPredicate());
						else
							g.addEdge(body[j].getPredicate(), p);
			
					}
				}
			}
						
		}
		
		return g;
			
	}
		
	/**
	 * Builds the forward graph and its cycles once, then grows a graph rooted at query. Predicates
	 * in f get an edge but are not searched past.
	 */
	public Graph predicateGraph(Set f, Predicate query) {
		
		Graph g = predicateGraph(true);
		
		Set<Set> cycles = g.detectCycles();
		
		Graph dependency_graph = new Graph();
		dependency_graph.addVertex(query);
		return addDependencies(f, query, g, cycles, dependency_graph);
				
	} 
	
	private Graph addDependencies(Set f, Predicate query, Graph extended_g, Set<Set> cycles, Graph dependency_graph) {
		
		// returns graph including f and all heads of rules of f 
		// which can be derived (can be replaced by lower level) from query (derivation graph)
		// cycles: set of non-trivial cycles
		
	
		for (Iterator it = extended_g.children(query).iterator(); it.hasNext(); ) {
			
			Predicate p = (Predicate)it.next();
			
			// check whether cycle containing p
			// and append #
			Predicate n = p;
			for (Iterator it2 = cycles.iterator(); it2.hasNext(); ) {
				Set s = (Set)it2.next();
				// A child already in the graph that lies on a non-trivial cycle is added under a
				// "#"-prefixed name instead, and the search does not go on from it.
				if (dependency_graph.getVertices().contains(p) && s.contains(p)) {
					n = new Predicate("#"+p.getName(), p.getArity());
					break;
				}
			}
			
			dependency_graph.addEdge(query, n);
			// n == p compares references, so it holds only when no "#" name was made.
			if (!f.contains(p) && n == p) {
				dependency_graph = addDependencies(f, p, extended_g, cycles, dependency_graph);
			}
		
		}		

		return dependency_graph;
		
	}
	
	/**
	 * The returned vector is the one stored in heads. The empty vector for an unknown predicate is
	 * not stored.
	 */
	public Vector getOrderedRuleBase(Predicate query) {
		Vector v = heads.get(query);
		if (v == null) return new Vector();
		else return v;
	}
	
	/**
	 * The internal set itself.
	 */
	public Set<Rule> getRules() { return rules; }
	
	public String toString() {
		
		String res = "";
		
		for (Iterator it = rules.iterator(); it.hasNext(); ) res += ((Rule)it.next())+"\n";

		// Rules appear in HashSet iteration order.
		return res + "DOM: " + domains;
		
	}

	public String toRuleMLString(String predicate_url, String arg_url, String description) {
		
		String s = "";
		
		for (Iterator it = rules.iterator(); it.hasNext(); ) 
			s += ((Rule)it.next()).toRuleMLString(predicate_url, arg_url, description)+"\n "+"\n";
	
		return s;
	}
	
}
