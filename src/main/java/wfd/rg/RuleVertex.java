package wfd.rg;

import db.Domain;
import db.DomainSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wfd.ComplexNamedValue;
import wfd.Rule;
import wfd.Tuple;

/**
 * Computing graph nodes for rules.
 *
 */

public class RuleVertex extends Vertex {
    /**
     * These hold the rule's perHeadNumberOfGroundings and headNumberOfGroundings, or -1 without
     * domains.
     */
    private int perHeadGroundings;
    private int headGroundings;
    private Set<String> variables;
    /**
     * These three arrays stay null when no domains are given.
     */
    public String[] variablesArray;
    public Domain[] variablesDomain;
    public int[] variablesDomainSize;

    public RuleVertex(Rule label) {
        super(label);
        cnv = new ComplexNamedValue(label.getHead().getArguments().getVariables().size());
        perHeadGroundings = -1;
        headGroundings = -1;
    }

    public RuleVertex(Rule label, DomainSet domains) throws Exception {
        super(label);
        cnv = new ComplexNamedValue(label.getHead().getArguments().getVariables().size());
        if (domains != null) {
            perHeadGroundings = label.perHeadNumberOfGroundings(domains);
            headGroundings = label.headNumberOfGroundings(domains);
            
            // Code for the number of groundings for each variable.
            this.variables = new HashSet<>();
        	// Collects every distinct variable across all body atoms.
        	for (int i = 0; i < label.getBody().length; i++) {
        		this.variables.addAll(label.getBody()[i].getArguments().getVariables());
  			}
            
            Map map = new HashMap();
            int i = 0; 
            // Scans body atoms in order and gives each variable the domain of the first position
            // where it appears. It stops as soon as every variable is in the map. With an empty
            // body the loop is skipped.
            while(map.size() < this.variables.size()) {
	            Tuple arguments = label.getBody()[i].getArguments();
	            for (int j = 0; j < arguments.size(); j++) {
	            	String s = arguments.get(j);
	            	if(this.variables.contains(s) && !map.containsKey(s)) {
	            		map.put(s, domains.getDomain(label.getBody()[i].getPredicate())[j]);
	            		if(map.size() == this.variables.size()) break;
	            	}
	            }
	            i++;
	        }
            
            // The three arrays share indices, so position k holds a variable, its domain and that
            // domain's size. The order follows the set's iteration, not the body.
            variablesArray = this.variables.toArray(new String[0]);
            variablesDomain = new Domain[variablesArray.length];
            variablesDomainSize = new int[variablesArray.length];
            for (int k = 0; k < variablesArray.length; k++) {
            	variablesDomain[k] = (Domain) map.get(variablesArray[k]);
            	variablesDomainSize[k] = ((Domain) map.get(variablesArray[k])).size();
            }
            
        } else {
            perHeadGroundings = -1;
            headGroundings = -1;
        }
    }

    public int perHeadNumberOfGroundings() {
        return perHeadGroundings;
    }

    public int headNumberOfGroundings() {
        return headGroundings;
    }

    public void initCNV() {
        cnv = new ComplexNamedValue(((Rule)label).getHead().getArguments().getVariables().size());
    }
}
