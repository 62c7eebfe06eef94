/*
 * One callback that receives the Job to cancel.
 */
package tasks;

public interface Sink {
    void cancelTask(Job job);
}
