/*
 * Builds the C source of an observer harness as text and writes it to a new file. It first
 * declares every interface variable as a global, then declares an extern void function for each
 * non-null observer function name, and then defines btc_observer_eval_step_fct, which runs the
 * init functions only on its first call and then calls the pre-step, step and post-step functions
 * in that order on every call. It ends with an empty btc_exception. Three helpers each take a
 * getter that picks one function name per observer, so one loop serves all four phases.
 */
package ct.observerharness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.function.Function;

public class ObserverHarnessGenerator {

    public void generateObserverHarness(
            final File harnessFile,
            final List<InterfaceVariable> variables,
            final List<ObserverInfo> observers) throws IOException {

        final StringBuilder sb = new StringBuilder();

        sb.append("/********************/ \n");
        sb.append("/* Observer harness */ \n");
        sb.append("/********************/ \n");
        sb.append("\n");
        sb.append("/* Declaration of variables. */ \n");
        for (final InterfaceVariable variable : variables) {
            // A null default gives a declaration with no initializer, e.g. "int x;" rather than
            // "int x = 0;".
            final String defaultValue = variable.getDefaultValue();
            sb.append(variable.getCBuiltInType() + " " + variable.getGlobalName()
                    + (defaultValue != null ? " = " + defaultValue : "")
                    + ";\n");
        }
        sb.append("\n");

        sb.append("/* Extern function declarations. */\n");
        // Externs are grouped by phase, not by observer, so one observer with all four names gets
        // one line in each of four groups.
        createExternDeclarations(sb, observers, obs -> obs.getInitFunctionName());
        createExternDeclarations(sb, observers, obs -> obs.getPreStepFunctionName());
        createExternDeclarations(sb, observers, obs -> obs.getStepFunctionName());
        createExternDeclarations(sb, observers, obs -> obs.getPostStepFunctionName());
        sb.append("\n");

        // A static flag keeps its value between calls of the generated step function, which is
        // what limits the init phase to the first call.
        sb.append("static char initialized = 0;\n");
        sb.append("\n");

        sb.append("/* Defining the step function of the observer evaluation. */ \n");
        sb.append("void btc_observer_eval_step_fct(void) {\n");
        sb.append("\n");

        sb.append("    /* Initialization Phase */\n");
        sb.append("    if (!initialized) {\n");
        sb.append("        initialized = 1;\n");
        // The init block is always emitted, even when no observer has an init function; an empty
        // if body is still valid C.
        createFunctionCalls(sb, "        ", observers, obs -> obs.getInitFunctionName());
        sb.append("    }\n");
        sb.append("\n");

        // The guard only drops the phase comment and blank line, because with no names the loop
        // would emit no calls anyway.
        if (anyExists(observers, obs -> obs.getPreStepFunctionName())) {
            sb.append("    /* Calling Pre-Step functions */\n");
            createFunctionCalls(sb, "    ", observers, obs -> obs.getPreStepFunctionName());
            sb.append("\n");
        }

        if (anyExists(observers, obs -> obs.getStepFunctionName())) {
            sb.append("    /* Calling Step functions */\n");
            createFunctionCalls(sb, "    ", observers, obs -> obs.getStepFunctionName());
            sb.append("\n");
        }

        if (anyExists(observers, obs -> obs.getPostStepFunctionName())) {
            sb.append("    /* Calling Post-Step functions */\n");
            createFunctionCalls(sb, "    ", observers, obs -> obs.getPostStepFunctionName());
            sb.append("\n");
        }

        sb.append("}\n");
        sb.append("\n");

        sb.append("void btc_exception(void) {\n");
        sb.append("    // nothing to do here.\n");
        sb.append("}");
        sb.append("\n");

        // With CREATE_NEW the write fails with FileAlreadyExistsException if the file exists, so
        // an existing harness is never overwritten.
        Files.writeString(harnessFile.toPath(), sb.toString(), StandardOpenOption.CREATE_NEW);

    }

    private void createExternDeclarations(final StringBuilder sb,
            final List<ObserverInfo> observers,
            final Function<ObserverInfo, String> obsFct) {
        for (final ObserverInfo observer : observers) {
            final String fctName = obsFct.apply(observer);
            if (fctName != null) {
                sb.append("extern void " + fctName + "(void);\n");
            }
        }
    }

    /**
     * Each call is written on its own line after the given indent, e.g. "    foo();".
     */
    private void createFunctionCalls(final StringBuilder sb, final String indent,
            final List<ObserverInfo> observers,
            final Function<ObserverInfo, String> obsFct) {
        for (final ObserverInfo observer : observers) {
            final String fctName = obsFct.apply(observer);
            if (fctName != null) {
                sb.append(indent + fctName + "();\n");
            }
        }
    }

    /**
     * Returns false for an empty list or when the getter gives null for every observer.
     */
    private boolean anyExists(final List<ObserverInfo> observers,
            final Function<ObserverInfo, String> obsFct) {
        return observers.stream().anyMatch(o -> obsFct.apply(o) != null);
    }
}
