/*
 * Describes one C global variable by its type, name and optional initial value.
 */
package ct.observerharness;

public interface InterfaceVariable {

    String getCBuiltInType();

    String getGlobalName();

    String getDefaultValue();
}
