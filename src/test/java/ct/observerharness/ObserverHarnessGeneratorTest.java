/*
 * Tests check that the harness generator writes a C file declaring the given variables, declaring
 * each non-null observer function as extern, and emitting a step function that runs the init calls
 * once and then the pre-step, step and post-step calls. Each test writes into its own temporary
 * directory through the generate helper and reads the text back. The tests compare either the
 * whole output or key fragments.
 */
package ct.observerharness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObserverHarnessGeneratorTest {

    /**
     * The record components are named after the interface getters, so the generated accessors
     * implement InterfaceVariable directly; a null default is expected to produce a declaration
     * with no initializer.
     */
    record Variable(String getCBuiltInType, String getGlobalName, String getDefaultValue)
            implements InterfaceVariable {
    }

    /**
     * A null function name marks a phase that the observer takes no part in, and the expected
     * output leaves that name out entirely.
     */
    record Observer(String getInitFunctionName, String getPreStepFunctionName,
            String getStepFunctionName, String getPostStepFunctionName) implements ObserverInfo {
    }

    /**
     * JUnit gives each test a fresh directory, so harness.c is absent before generate runs unless
     * a test creates it first.
     */
    @TempDir
    Path dir;

    private String generate(final List<InterfaceVariable> variables,
            final List<ObserverInfo> observers) throws Exception {
        final File file = dir.resolve("harness.c").toFile();
        new ObserverHarnessGenerator().generateObserverHarness(file, variables, observers);
        return Files.readString(file.toPath());
    }

    @Test
    void writesHarness() throws Exception {
        // Names are mixed with nulls so the expected externs show the grouping by phase (i1, i2,
        // pre2, s1, s2, p1) with each null skipped.
        final String harness = generate(
                List.of(new Variable("int", "a", "1"), new Variable("double", "b", null)),
                List.of(new Observer("i1", null, "s1", "p1"), new Observer("i2", "pre2", "s2", null)));
        // The \s escapes keep the trailing spaces after those heading lines, which a text block
        // would otherwise strip.
        assertEquals("""
                /********************/\s
                /* Observer harness */\s
                /********************/\s

                /* Declaration of variables. */\s
                int a = 1;
                double b;

                /* Extern function declarations. */
                extern void i1(void);
                extern void i2(void);
                extern void pre2(void);
                extern void s1(void);
                extern void s2(void);
                extern void p1(void);

                static char initialized = 0;

                /* Defining the step function of the observer evaluation. */\s
                void btc_observer_eval_step_fct(void) {

                    /* Initialization Phase */
                    if (!initialized) {
                        initialized = 1;
                        i1();
                        i2();
                    }

                    /* Calling Pre-Step functions */
                    pre2();

                    /* Calling Step functions */
                    s1();
                    s2();

                    /* Calling Post-Step functions */
                    p1();

                }

                void btc_exception(void) {
                    // nothing to do here.
                }
                """, harness);
    }

    @Test
    void leavesOutHeadingsOfEmptyPhases() throws Exception {
        // With only an init function and no variables, no "Calling" phase heading should appear,
        // yet the init block and btc_exception remain.
        final String harness = generate(List.of(), List.of(new Observer("i1", null, null, null)));
        assertFalse(harness.contains("Calling"), harness);
        assertTrue(harness.contains("static char initialized = 0;"), harness);
        assertTrue(harness.contains("    if (!initialized) {\n        initialized = 1;\n        i1();\n    }\n"),
                harness);
        assertTrue(harness.contains("void btc_exception(void) {"), harness);
    }

    @Test
    void neverOverwritesExistingFile() throws Exception {
        // The file already holds "keep", so the call must fail rather than replace it.
        final Path file = Files.writeString(dir.resolve("harness.c"), "keep");
        assertThrows(FileAlreadyExistsException.class, () -> new ObserverHarnessGenerator()
                .generateObserverHarness(file.toFile(), List.of(), List.of()));
        // Unchanged content shows the generator stopped before writing anything.
        assertEquals("keep", Files.readString(file));
    }
}
