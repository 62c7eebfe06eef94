/*
 * Declares no members; Sink.cancelTask takes it as its argument.
 */
package tasks;

public interface Job {
}
