/*
 * Pairs an Interval with an IntervalVector, stored as given and returned by the getters without
 * copying.
 */
package math;

public class ComputationResults {
	
	private Interval value ;
	private IntervalVector intervalVector;
	
	public ComputationResults(Interval value, IntervalVector intervalVector){
		
		this.value=value;
		this.intervalVector=intervalVector;
	}
	
	public Interval getValue(){
		return this.value;
	}


	public IntervalVector getIntervalVector(){
		return this.intervalVector;
	}
	
	
	
}
