package wfd;

import java.util.Arrays;

/**
 * Generator of cross combinations for integer intervals.
 */
public class Permutation
{
	int[] vals;
	int[] current;
	int count;
	int total;
	boolean jump;
	
	/** Creation of generator for n-dimensional cube with edges of val. */
	public Permutation(int n, int val)
	{
		this.vals = new int[n];
		Arrays.fill(this.vals,val);
		this.init();
	}
	
	/** Creation of generator for specified number of diemnsions and their size. */
	public Permutation(int[] vals)
	{
		this.vals = vals;
		this.init();
	}
	
	/**
	 * current starts at the last combination, so the first next() wraps to all ones. Entries run
	 * from 1 to vals[i]. For example, Permutation(2,4) yields 16 combinations, from 1 1 up to 4 4.
	 */
	private void init()
	{
		this.jump = false;		
		this.total = 1;
		this.current = new int[this.vals.length];
		for (int i = 0; i < this.vals.length; ++i) 
		{
			this.current[i] = this.vals[i];
			// A zero-sized dimension makes total 0, so hasNext is false at once.
			this.total *= this.vals[i];
		}
		this.count = 0;
	}
	
	/** Gets number of rest combinations. */
	public int getRemainingCount()
	{
		return this.total-this.count;
	}
	
	/** True if there is another combination. */
	public boolean hasNext()
	{
		if (this.count < this.total) return true;
		else return false;
	}
	
	/** Generate next cominbation.
	 * @return Index for every dimesnion for next combination. */
	public int[] next()
	{
		if (this.jump)
		{
			this.jump = false;
			return this.current;
		}
			
		if (this.count >= this.total) return null;
		++count;
		for (int i = this.current.length-1; i >= 0; --i)
		{
			if (this.current[i] < this.vals[i]) 
			{
				++this.current[i];
				break;
			}
			else this.current[i] = 1;
		}
		// The same array is returned every time, so callers must copy it to keep a combination.
		return this.current;
	}
	
	/** Skip combinations where first i dimensions are equal with last combination. */
	public void jump(int i)
	{
		if (this.count >= this.total) return;
		int jumpCount = 1;
		for (int j = i+1; j < this.current.length; ++j)
		{
			jumpCount *= this.vals[j];
			this.current[j] = 1;
		}

		for (int ii = i; ii >= 0; --ii)
		{
			if (this.current[ii] < this.vals[ii]) 
			{
				++this.current[ii];
				break;
			}
			else this.current[ii] = 1;
		}
		this.count += jumpCount;
		// The next call to next() returns the already advanced combination without counting again.
		// count has grown by the product of the later dimensions.
		this.jump = true;
	}
	
	public static void main(String[] args) throws Exception
	{
		int[] vals = {3,4,3,1,2};
		Permutation p = new Permutation(2,4);
		while (p.hasNext())
		{
			int[] vals1 = p.next();
			for (int i = 0; i < vals1.length; i++)
				System.out.print(vals1[i]+" ");
			System.out.println();
		}
	}
}
