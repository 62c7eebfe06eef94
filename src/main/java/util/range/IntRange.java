/*
 * Closed range of ints from first to last with step 1. It is empty when first exceeds last, as in
 * EMPTY.
 */
package util.range;

public final class IntRange extends IntProgression {
	public static final IntRange EMPTY = new IntRange(1,0);
	public static final Companion Companion = new Companion();

	public final boolean contains(int value){
		return first <= value && value <= this.last;
	}

	@Override
	public final boolean isEmpty(){
		return first > this.last;
	}

	@Override
	public final boolean equals(Object other){
		if( other instanceof IntRange ){
			// Two empty ranges are equal whatever their bounds, for example 1..0 and 5..2.
			// Otherwise both bounds must match.
			if( !isEmpty() || !((IntRange)other).isEmpty() ){
				IntProgression _other = (IntProgression)other;
				if( this.first != _other.first || this.last != _other.last ){
					return false;
				}
			}

			return true;
		}
		return false;
	}

	@Override
	public final int hashCode(){
		// All empty ranges share hash -1, so hashing agrees with equals.
		return isEmpty() ? -1 : this.first*31 + this.last;
	}

	@Override
	public final String toString(){
		return this.first + ".." + this.last;
	}


	public static final class Companion {
	}

	public IntRange( int n, int o ){ super(n,o,1); }
}
