package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * int progression을 순회하는 iterator class
 *
 * @param first  iterator의 초기값을 의미한다.
 * @param last   iteration의 마지막 값
 * @param step   iteration step
 */
public final class IntProgressionIterator extends IntIterator {
	public final int step;
	public final int end;
	public boolean hasRemaining;
	public int next;

	public IntProgressionIterator( int first, int last, int step ){
		this.step = step;
		this.end = last;
		// An empty progression starts with hasRemaining false, so hasNext is false at once.
		this.hasRemaining = this.step > 0 ? first <= end : first >= end;
		this.next = this.hasRemaining ? first : end;
	}

	@Override
	public final boolean hasNext(){
		return this.hasRemaining;
	}

	@Override
	public final int nextInt(){
		int value = this.next;
		// Stops on exact equality with end, so first and last must be reached exactly by whole
		// steps of step.
		if( value == end) {
			if (this.hasRemaining ) {
				this.hasRemaining = false;
			} else {
				throw new NoSuchElementException();
			}
		}else{
			this.next = value + this.step;
		}
		return value;
	}
}
