// Example: writes an observer harness for two variables and two observers to the path given as
// the first argument. Run from the project root after `mvn -B verify`:
//   java -cp target/classes examples/ObserverHarnessExample.java target/harness.c

import ct.observerharness.InterfaceVariable;
import ct.observerharness.ObserverHarnessGenerator;
import ct.observerharness.ObserverInfo;
import java.io.File;
import java.util.List;

public class ObserverHarnessExample {

    record Variable(String getCBuiltInType, String getGlobalName, String getDefaultValue)
            implements InterfaceVariable {
    }

    record Observer(String getInitFunctionName, String getPreStepFunctionName,
            String getStepFunctionName, String getPostStepFunctionName) implements ObserverInfo {
    }

    public static void main(final String[] args) throws Exception {
        new ObserverHarnessGenerator().generateObserverHarness(new File(args[0]),
                List.of(new Variable("int", "speed", "0"), new Variable("double", "torque", null)),
                List.of(new Observer("obs1_init", null, "obs1_step", null),
                        new Observer(null, "obs2_pre", "obs2_step", "obs2_post")));
    }
}
