package synorel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.function.Executable;

/**
 * Test helper: runs code with a temporary synorel.cfg in the working folder, then puts back the
 * file that was there (or none) and the settings it gives.
 */
final class TemporarySettings {

    static final Path FILE = Path.of("synorel.cfg");

    private TemporarySettings() {
    }

    /**
     * pSettings replaces the whole file while pBody runs; the previous content is written back
     * even if pBody throws.
     */
    static void with(String pSettings, Executable pBody) throws Throwable {
        byte[] previous = Files.exists(FILE) ? Files.readAllBytes(FILE) : new byte[0];
        try {
            Files.writeString(FILE, pSettings + "\n");
            Configuration.loadConfiguration();
            pBody.execute();
        } finally {
            // an empty file brings every default back
            Files.write(FILE, previous);
            Configuration.loadConfiguration();
            // An existing but empty file also gives length 0, so it is removed too.
            if (previous.length == 0) {
                Files.delete(FILE);
            }
        }
    }
}
