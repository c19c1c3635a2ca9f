/*
 * Holds a lower and an upper MathVector and applies each vector operation to both in step, as
 * Interval does for a pair of doubles. Instance methods change the held vectors in place, while
 * static methods build new vectors. The constructor and getters share the given vectors instead of
 * copying them, so a change through one reference shows in the other. size reports the lower
 * vector's length, so both vectors are expected to have the same length.
 */
package math;

public class IntervalVector implements Cloneable {

	private MathVector low;
	private MathVector high;

	private IntervalVector(int size) {
		low = MathVector.zeroVector(size);
		high = MathVector.zeroVector(size);
	}


	public IntervalVector(MathVector low, MathVector high){  
		this.low= low;
		this.high=high;   
	}

	/**
	 * Deep copy: both MathVectors are cloned, so in-place operations on the copy leave this one
	 * untouched.
	 */
	@Override
	public Object clone(){
		try {
			IntervalVector iv=(IntervalVector) super.clone();
			iv.low=(MathVector)this.low.clone();
			iv.high = (MathVector)this.high.clone();
			return iv;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public static IntervalVector zeroIntervalVector(int size){
		return new IntervalVector(MathVector.zeroVector(size), 
				MathVector.zeroVector(size));
	}
	public boolean isZero(){
		return  low.isZero() && high.isZero();
	}

	public static IntervalVector unitCube(int size){
		return new IntervalVector(MathVector.zeroVector(size), MathVector.unitVector(size));
	}


	/**
	 * A negative index gives the zero vector instead of a unit vector.
	 */
	public static IntervalVector unitIntervalVector(int size, int index){
		if(index<0) return zeroIntervalVector(size);
		return new IntervalVector(MathVector.unitVector(size, index), 
				MathVector.unitVector(size, index));
	}

	public MathVector getLowerIntervalVector(){
		return low;
	}

	public MathVector getUpperIntervalVector(){
		return high;
	}

	/**
	 * Swaps the lower and upper vector references without touching their entries.
	 */
	public void flip(){
		MathVector swap;
		swap=this.low;
		this.low=this.high;
		this.high=swap;
	}

	public void add(IntervalVector vector){
		low.add(vector.low);
		high.add(vector.high);
	}

	public static IntervalVector add(IntervalVector v1, IntervalVector v2){
		return add(new IntervalVector[] {v1, v2});
	}

	/**
	 * An empty array gives a vector of size zero; otherwise the size comes from the first element.
	 */
	public static IntervalVector add(IntervalVector[] vectors){
		if(vectors.length == 0) return zeroIntervalVector(0);

		MathVector l = MathVector.zeroVector(vectors[0].size());
		MathVector h = MathVector.zeroVector(vectors[0].size());
		for(int i=0; i<vectors.length;++i){
			l.add(vectors[i].low);
			h.add(vectors[i].high);
		}

		return new IntervalVector(l, h);
	}
	
	/**
	 * Scales each element by its integer coefficient before summing; coef needs at least
	 * vectors.length entries.
	 */
	public static IntervalVector add(IntervalVector[] vectors, int[] coef){
		if(vectors.length == 0) return zeroIntervalVector(0);

		MathVector l = MathVector.zeroVector(vectors[0].size());
		MathVector h = MathVector.zeroVector(vectors[0].size());
		for(int i=0; i<vectors.length;++i){
			l.add(MathVector.multiply(coef[i], vectors[i].low));
			h.add(MathVector.multiply(coef[i], vectors[i].high));
		}

		return new IntervalVector(l, h);
	}

	public void subtract(IntervalVector vector){
		low.subtract(vector.low);
		high.subtract(vector.high);
	}

	public static IntervalVector subtract(IntervalVector v1, IntervalVector v2){
		return new IntervalVector(MathVector.subtract(v1.low, v2.low),
				MathVector.subtract(v1.high, v2.high));
	}

	public void multiply(double arg){
		low.multiply(arg);
		high.multiply(arg);
	}

	public static IntervalVector multiply(double arg, IntervalVector vector){
		return new IntervalVector(MathVector.multiply(arg, vector.low), 
				MathVector.multiply(arg, vector.high));
	}

	public int size() {
		return low.size();
	}

	/**
	 * Sums both parts' hashes, since equals compares both parts.
	 */
	@Override
	public int hashCode() {
		return low.hashCode() + high.hashCode();
	}

	@Override 
	public boolean equals(Object obj) {
		if (obj instanceof IntervalVector) {
			return low.equals(((IntervalVector)obj).low) && high.equals(((IntervalVector)obj).high);
		}

		return false;
	}

	@Override
	public String toString() {
		return "<" + low.toString() + "-" + high.toString() + ">";
	}
}
