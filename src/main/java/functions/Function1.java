/*
 * Generic one-argument callback that returns R, typed as a Kotlin Function.
 */
package functions;

import kotlin.Function;

public interface Function1<P1, R> extends Function<R>
{
	R invoke(P1 a);
}
