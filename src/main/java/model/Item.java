/*
 * Declares no members; Probe and Pruner take it as their element type.
 */
package model;

public interface Item {
}
