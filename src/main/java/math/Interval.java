/*
 * Represents a pair of doubles, low and high, with end-by-end arithmetic, tolerant comparisons,
 * and constants for truth and knowledge orderings. Most operations pair lows with lows and highs
 * with highs, and nothing enforces low ≤ high, so inverted pairs such as knowledgeTop are valid
 * values. Instance methods change the receiver in place, while their static namesakes return a new
 * Interval. Comparisons and equality go through Arithmetic.ecompare, so ends within EPSILON count
 * as equal.
 */
package math;

import java.text.NumberFormat;
import java.util.Locale;

import math.norms.MaximumSNorm;
import math.norms.MinimumTNorm;

public class Interval implements Cloneable {

	/**
	 * One shared formatter for toString, limited to five fraction digits with English separators.
	 */
	static NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	static {
		nf.setMaximumFractionDigits(5);
	}

	/**
	 * These are shared instances: the in-place methods such as add or bound would change them for
	 * every user, so callers should pass a copy from clone instead.
	 */
	public static final Interval UNIT_INTERVAL = new Interval(1.0);
	public static final Interval ZERO_INTERVAL = new Interval(0.0);
	public static final Interval FULL_INTERVAL = new Interval(0.0,1.0);

	private double low;
	private double high;

	public Interval(double val) {
		low = val;
		high = val;
	}

	public Interval(double low, double high) {
		this.low = low;
		this.high = high;
	}

	@Override
	public Object clone(){
		return new Interval(low, high);
	}


	public double getLowerValue() {
		return low;
	}

	public double getUpperValue() {
		return high;
	}

	/*
	 * max
	 */
	public static Interval max(Interval[] intervals) {
		// An empty array gives [0, 0]; otherwise each end is the largest of its own kind, so the
		// result need not equal any input; e.g. [0.1, 0.9] and [0.5, 0.6] give [0.5, 0.9].
		if(intervals.length == 0) return new Interval(0.0, 0.0);
		double l = intervals[0].low;
		double h = intervals[0].high;
		for(int i=1;i<intervals.length;++i) {
			if(Arithmetic.ecompare(intervals[i].low, l) > 0) l = intervals[i].low;
			if(Arithmetic.ecompare(intervals[i].high, h) > 0) h = intervals[i].high;
		}

		return new Interval(l, h);
	}


	public static Interval max(Interval i1, Interval i2) {
		return max(new Interval[] {i1, i2});
	}

	/*
	 * min
	 */
	public static Interval min(Interval[] intervals) {
		if(intervals.length == 0) return new Interval(0.0, 0.0);
		double l = intervals[0].low;
		double h = intervals[0].high;
		for(int i=1;i<intervals.length;++i) {
			if(Arithmetic.ecompare(intervals[i].low, l) < 0) l = intervals[i].low;
			if(Arithmetic.ecompare(intervals[i].high, h) < 0) h = intervals[i].high;
		}

		return new Interval(l, h);
	}


	public static Interval min(Interval i1, Interval i2) {
		return min(new Interval[] {i1, i2});
	}

	public void multiply(double val){
		this.low*=val;
		this.high*=val;
	}

	public static Interval multiply(double val, Interval interval){
		return new Interval(val*interval.low, val*interval.high);
	}

	public void multiply(Interval interval){
		this.low*=interval.low;
		this.high*=interval.high;
	}

	/**
	 * Raises each end separately, so an even power of negative ends can invert the result; e.g.
	 * [-2, 1] squared gives [4, 1].
	 */
	public static Interval pow(Interval interval, int val){
		return new Interval(Math.pow(interval.low,val), Math.pow(interval.high,val));
	}
	
	/**
	 * Unlike multiply(Interval), which pairs ends, this takes the new ends from all four cross
	 * products of the ends, through MinimumTNorm.seval and MaximumSNorm.seval.
	 */
	public void i_multiply(Interval interval){
		double lv = MinimumTNorm.seval(new double[] {this.low * interval.low, this.low * interval.high, this.high * interval.low, this.high * interval.high});
		double hv = MaximumSNorm.seval(new double[] {this.low * interval.low, this.low * interval.high, this.high * interval.low, this.high * interval.high});
		this.low=lv;
		this.high=hv;
	}

	public static Interval i_multiply(Interval lhs, Interval rhs){
		double lv = MinimumTNorm.seval(new double[] {lhs.low * rhs.low, lhs.low * rhs.high, lhs.high * rhs.low, lhs.high * rhs.high});
		double hv = MaximumSNorm.seval(new double[] {lhs.low * rhs.low, lhs.low * rhs.high, lhs.high * rhs.low, lhs.high * rhs.high});		
		return new Interval(lv, hv);
	}

	/*
	 * Product of multiple intervals.
	 */
	public static Interval multiply(Interval[] intervals) {

		return multiply(intervals, 0, intervals.length);

	}

	/**
	 * Multiplies the ends of the intervals in [from, to) separately; an empty range gives [1, 1].
	 */
	public static Interval multiply(Interval[] intervals, int from, int to) {

		double pl = 1.0;
		double ph = 1.0;

		for(int k=from;k<to;k++) {
			pl *= intervals[k].getLowerValue();
			ph *= intervals[k].getUpperValue();
		}

		return new Interval(pl, ph);
	}

	public void subtract(Interval interval){
		this.low-=interval.low;
		this.high-=interval.high;
	}

	public static Interval subtract(Interval arg1, Interval arg2){
		return new Interval(arg1.low-arg2.low, arg1.high-arg2.high);
	}

	public void add(Interval interval){
		this.low+=interval.low;
		this.high+=interval.high;
	}

	public static Interval add(Interval arg1, Interval arg2){
		return new Interval(arg1.low+arg2.low, arg1.high+arg2.high);
	}

	/*
	 * Sum of multiple intervals
	 */
	public static Interval add(Interval[] intervals) {

		return add(intervals, 0, intervals.length);

	}

	public static Interval add(Interval[] intervals, int[] coef) {

		return add(intervals, coef, 0, intervals.length);

	}


	/**
	 * Sums the ends over [from, to); an empty range gives [0, 0].
	 */
	public static Interval add(Interval[] intervals, int from, int to) {

		double sl = 0.0;
		double sh = 0.0;

		for(int k=from;k<to;k++) {
			sl += intervals[k].low;
			sh += intervals[k].high;	
		}

		return new Interval(sl, sh);
	}
	
	/**
	 * Scales each end by the integer coefficient at the same index; e.g. [0.2, 0.4] with 2 and
	 * [0.1, 0.3] with -1 give [0.3, 0.5].
	 */
	public static Interval add(Interval[] intervals, int[] coef, int from, int to) {

		double sl = 0.0;
		double sh = 0.0;

		for(int k=from;k<to;k++) {
			sl += (coef[k]*intervals[k].low);
			sh += (coef[k]*intervals[k].high);	
		}

		return new Interval(sl, sh);
	}

	/**
	 * Clamps each end into [min, max]; if min > max, both ends become max because Math.min is
	 * applied last.
	 */
	public void bound (double min, double max) {
		this.low = Math.min(max, Math.max(min, this.low));
		this.high = Math.min(max, Math.max(min, this.high));
	}

	/**
	 * Complement on the unit scale: the ends swap and are each subtracted from 1, so [0.2, 0.7]
	 * becomes [0.3, 0.8].
	 */
	public Interval neg () {
		return new Interval(1.0 - this.high, 1.0 - this.low);
	}

	public static Interval truthBottom(){
		return new Interval(0.0,0.0);
	}

	public static Interval truthTop(){
		return new Interval(1.0,1.0);
	}

	/**
	 * Knowledge bottom is the full [0, 1], and knowledge top below is the inverted [1, 0].
	 */
	public static Interval knowledgeBottom(){
		return  new Interval(0.0,1.0);
	}

	public static Interval knowledgeTop(){
		return  new Interval(1.0,0.0);
	}

	public boolean isTruthBottom(){
		return  Arithmetic.ecompare(low, 0) == 0 && Arithmetic.ecompare(high, 0) == 0;
	}

	public boolean isKnowledgeBottom(){
		return  Arithmetic.ecompare(low, 0) == 0 && Arithmetic.ecompare(high, 1) == 0;
	}

	public boolean isPoint() {
		return  Arithmetic.ecompare(low, high) == 0;
	}    


	/**
	 * True when arg1 lies inside arg2 within tolerance; e.g. [0.2, 0.5] is in [0.2, 0.6].
	 */
	public static boolean isIn(Interval arg1, Interval arg2) {
		return Arithmetic.ecompare(arg1.low, arg2.low) >= 0 && Arithmetic.ecompare(arg1.high, arg2.high) <= 0;
	}
	
	/**
	 * Orders intervals end by end, so intervals whose ends cross, such as [0, 1] and [0.2, 0.8],
	 * are neither leq nor geq.
	 */
	public static boolean isLeq(Interval arg1, Interval arg2) {
		return Arithmetic.ecompare(arg1.low, arg2.low) <= 0 && Arithmetic.ecompare(arg1.high, arg2.high) <= 0;
	}
	
	public static boolean isGeq(Interval arg1, Interval arg2) {
		return Arithmetic.ecompare(arg1.low, arg2.low) >= 0 && Arithmetic.ecompare(arg1.high, arg2.high) >= 0;
	}

	/**
	 * Inverted means low exceeds high by more than EPSILON.
	 */
	public boolean isInverse(){
		return  Arithmetic.ecompare(low, high) > 0;
	}    

	@Override
	public int hashCode() {

		// Intervals equal within EPSILON must share a hash, and no rounding of the ends keeps
		// every such pair together, so all intervals share one.
		return 0;
	}

	@Override 
	public boolean equals(Object obj) {

		// Each end is matched within EPSILON, so ends 0 and 1.2·EPSILON each equal 0.6·EPSILON yet
		// not each other.
		if (obj == null || !(obj instanceof Interval)) return false; 

		double l = ((Interval)obj).getLowerValue();
		double u = ((Interval)obj).getUpperValue();

		return Arithmetic.ecompare(this.low, l) == 0 && Arithmetic.ecompare(this.high, u) == 0;
	}



	@Override
	public String toString() {
		// A point interval prints as a single number.
		if(Arithmetic.ecompare(low, high) == 0) return nf.format(low)+"";
		else return "[" + nf.format(low) + ", " + nf.format(high) + "]";
	}

}
