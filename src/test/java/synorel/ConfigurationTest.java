/*
 * Checks Configuration's round trip through its settings file. With the file removed, loading must
 * write the default folders and an unset licence flag. Agreeing and saving must keep the flag, and
 * an edit made straight to the file text must be read back on the next load.
 */
package synorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * S1/S2: a missing synorel.cfg is written with the defaults, the licence agreement is kept across
 * a save and a load, and a path edited in the file is used.
 */
class ConfigurationTest {

    @Test
    void defaultsAreWrittenAndAgreementAndEditedPathAreKept() throws Throwable {
        TemporarySettings.with("", () -> {
            // Deleting the file makes loadConfiguration meet a missing settings file, so the
            // properties read next are exactly the ones it wrote.
            Files.delete(TemporarySettings.FILE);
            Configuration.loadConfiguration();
            Properties written = new Properties();
            try (InputStream input = new FileInputStream(TemporarySettings.FILE.toFile())) {
                written.load(input);
            }
            assertEquals("database", written.getProperty("database_dir"));
            assertEquals("models", written.getProperty("models_dir"));
            assertEquals("false", written.getProperty("is_licence_agreeded"));
            assertFalse(Configuration.isLicenceAgreeded());

            Configuration.agreeLicence();
            Configuration.saveConfiguration();
            String text = Files.readString(TemporarySettings.FILE, StandardCharsets.ISO_8859_1);
            // The edit is a plain text replace rather than going through Properties, so the test
            // covers a hand-edited file. It matches only because the saved default line is exactly
            // database_dir=database.
            Files.writeString(TemporarySettings.FILE, text.replace("database_dir=database", "database_dir=other_database"),
                    StandardCharsets.ISO_8859_1);
            Configuration.loadConfiguration();
            assertTrue(Configuration.isLicenceAgreeded());
            assertEquals("other_database", Configuration.getDatabaseDir());
        });
    }
}
