/*
 * Builds small databases in a temporary folder and checks three things. Database leaves out each
 * dataset it cannot read and keeps the others. Each failure shows an alert and writes a log entry
 * naming the dataset. Exporting structures of a dataset with no hin files only shows a warning.
 */
package synorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Database's error path and the export's first check (D6), on small databases in a temporary
 * folder named by a temporary synorel.cfg.
 */
class DatabaseTest {

    /**
     * Endpoint line, one reference line, the empty line that ends the reference, then one molecule
     * row with all five tab-separated fields.
     */
    private static final String GOOD = "log Kow\nA. Author (2000).\n\n1\tEthanol\t64-17-5\tCCO\t-0.31\n";

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.ISO_8859_1);
    }

    @Test
    void unreadableDatasetIsReportedAndTheOthersLoad(@TempDir Path dir) throws Throwable {
        FxToolkit.start();
        FxToolkit.closeAlerts();
        write(dir.resolve("Good/dataset.txt"), GOOD);
        // Broken's molecule row has only two fields, so building its Dataset fails on the missing
        // third field. NoFile has no dataset.txt, so opening it fails.
        write(dir.resolve("Broken/dataset.txt"), "log Kow\nA. Author (2000).\n\n1\tEthanol\n");
        Files.createDirectories(dir.resolve("NoFile"));
        TemporarySettings.with("database_dir=" + dir.toString().replace('\\', '/'), () -> assertEquals(Set.of("Good"), new Database().getAllDatasetNames()));
        // The alerts come in name order because the names are sorted ignoring case before any
        // dataset is read. Good, sorted between them, loads without an alert.
        assertEquals(List.of("Cannot load Broken dataset file", "Cannot load NoFile dataset file"), FxToolkit.closeAlerts());
        String log = Files.readString(Paths.get(Configuration.getLogFileName()), StandardCharsets.ISO_8859_1);
        assertTrue(log.contains("Cannot load Broken dataset file") && log.contains("Cannot load NoFile dataset file"));
    }

    @Test
    void exportWithoutAnyHinFileWarnsAndAsksForNoFolder(@TempDir Path dir) throws Throwable {
        FxToolkit.start();
        FxToolkit.closeAlerts();
        write(dir.resolve("Good/dataset.txt"), GOOD);
        TemporarySettings.with("database_dir=" + dir.toString().replace('\\', '/'), () -> FxToolkit.call(() -> {
            // Good has no hin folder, so the only expected result is the single warning alert
            // checked below.
            new ModelDB().exportDatasetStructuralFiles("Good", null);
            return null;
        }));
        assertEquals(List.of("Files not available."), FxToolkit.closeAlerts());
    }
}
