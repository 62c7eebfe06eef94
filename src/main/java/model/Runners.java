/*
 * Carries one mutable static DEFAULT instance and nothing else.
 */
package model;

public final class Runners {
    public static Runners DEFAULT;
}
