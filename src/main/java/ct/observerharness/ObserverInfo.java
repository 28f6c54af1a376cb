/*
 * Names an observer's C functions for each phase; null means none.
 */
package ct.observerharness;

public interface ObserverInfo {

    String getInitFunctionName();

    String getPreStepFunctionName();

    String getPostStepFunctionName();

    String getStepFunctionName();
}
