/*
 * Single method returning an Object, whose type each implementer chooses.
 */
package flags;

public interface ValueSupplier {
    Object createComponent();
}
