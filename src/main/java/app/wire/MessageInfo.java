/*
 * Declares read access to a field description, one flag and an integer kind.
 */
package app.wire;

public interface MessageInfo {
    FieldInfo getFieldInfo();

    boolean isFlagSet();

    int getKind();
}
