package functions;

import kotlin.Function;

/**
 * Function with no arguments; get returns the result.
 */
public interface ResultSupplier<R> extends Function<R>
{
	R get();
}
