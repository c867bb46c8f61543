/*
 * Base for the game tests. Each test gets a Console on its own temporary world folder, feeds it
 * lines through run, and checks the printed output with exact-line or substring assertions.
 * restart stops the console and opens a new one on the same folder, so saved zones and config
 * files carry over between the two halves of a test.
 */
package dlr.delarosaplay.guardstone;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** A fresh server on a temporary world folder, driven by console lines. */
abstract class GameTest {
    @TempDir
    Path world;
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(world);
    }

    @AfterEach
    void stop() throws IOException {
        // The console is null only when a restart failed to build its new one.
        if (console != null) console.stop();
    }

    void restart() throws Exception {
        console.stop();
        // Cleared before the new Console is built. If that constructor throws, teardown then skips
        // the console that was already stopped.
        console = null;
        console = new Console(world);
    }

    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        // Output of all lines is joined in order, so one assertion can span several steps.
        for (String line : lines) out.addAll(console.run(line));
        return out;
    }

    static void assertShown(List<String> out, String... lines) {
        // Each expected line must match a whole output line exactly, while assertContains below
        // accepts any line containing the fragment.
        for (String line : lines) assertTrue(out.contains(line), () -> "expected \"" + line + "\" in " + out);
    }

    static void assertNotShown(List<String> out, String... lines) {
        for (String line : lines) assertFalse(out.contains(line), () -> "did not expect \"" + line + "\" in " + out);
    }

    static void assertContains(List<String> out, String... fragments) {
        for (String fragment : fragments) {
            assertTrue(out.stream().anyMatch(l -> l.contains(fragment)), () -> "expected a line with \"" + fragment + "\" in " + out);
        }
    }

    /** The 8 blocks around x y z at its height. */
    void ring(int x, int y, int z, String block) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Skips the centre, so a block already at x y z, such as a placed stone, is left
                // in place.
                if (dx != 0 || dz != 0) run("setblock " + (x + dx) + " " + y + " " + (z + dz) + " " + block);
            }
        }
    }
}
