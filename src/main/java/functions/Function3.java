/*
 * Generic three-argument callback that returns R, typed as a Kotlin Function.
 */
package functions;

import kotlin.Function;

public interface Function3<P1, P2, P3, R> extends Function<R>
{
	R invoke(P1 a, P2 b, P3 c);
}
