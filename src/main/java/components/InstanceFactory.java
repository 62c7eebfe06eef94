package components;

public interface InstanceFactory {
    /**
     * The result is typed Object, so callers must cast it to the type they expect.
     */
    Object registerComponents(InstanceContainer container);
}
