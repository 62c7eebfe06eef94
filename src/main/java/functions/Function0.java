package functions;

import kotlin.Function;

/**
 * Function with no arguments; invoke returns the result.
 */
public interface Function0<R> extends Function<R>
{
	/**
	 * Called with no arguments; R is the result type.
	 */
	R invoke();
}
