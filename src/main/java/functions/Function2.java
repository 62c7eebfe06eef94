/*
 * Generic two-argument callback that returns R, typed as a Kotlin Function.
 */
package functions;

import kotlin.Function;

public interface Function2<P1, P2, R> extends Function<R>
{
	R invoke(P1 a, P2 b);
}
