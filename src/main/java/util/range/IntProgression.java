package util.range;

import kotlin.collections.IntIterator;

/**
 * The ints from first to last in steps of step.
 */
public class IntProgression {
	public final int first;
	public final int last;
	public final int step;

	public IntProgression( int first, int last, int step ){
		this.first = first;
		this.last = last;
		this.step = step;
	}

	public boolean isEmpty(){
		// Empty when step points away from last; e.g. (1, 5, -1) is empty and (5, 1, -1) is not;
		// step 0 is treated as descending.
		return step > 0 ? first > last : first < last;
	}

	public final IntIterator iterator(){
		return new IntProgressionIterator(first, last, step);
	}
}
