package components;

/**
 * Declares no members; it is passed to InstanceFactory.registerComponents as a type only.
 */
public interface InstanceContainer {
}
