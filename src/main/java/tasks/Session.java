/*
 * Built from a Sink, a Runners and a flag; it keeps no fields.
 */
package tasks;

import model.Runners;

public final class Session {
    public Session(Sink sink, Runners runners, boolean flag) {
    }
}
