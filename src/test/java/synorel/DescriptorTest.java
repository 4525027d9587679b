/*
 * Runs Descriptor's import for the Log_Kow model, which starts PaDEL-Descriptor as a separate
 * process on a background task. It checks the rows added to the prediction table, their
 * range-check marks and numbering, and that the temporary CSV is gone after both success and
 * failure. Two direct tests cover picking the PaDEL-Descriptor folder from the models' list file
 * and rejecting a CSV that lacks a model descriptor. One ModelEQ and one ViewEQ, built on the FX
 * thread before all tests, are shared by the import tests.
 */
package synorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.collections.ObservableList;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import synorel.Tool.StyledValue;

class DescriptorTest {

    private static ModelEQ modelEQ;
    private static ViewEQ viewEQ;

    @BeforeAll
    static void setUp() throws Exception {
        // The temporary folder must exist before any import, since the CSV is written there and
        // the tests assert it is empty afterwards.
        Tool.TempDir.create();
        FxToolkit.call(() -> {
            modelEQ = new ModelEQ();
            viewEQ = new ViewEQ(new Stage());
            modelEQ.prepareDatasetComboBoxItems(viewEQ.getComboBoxQSARModel());
            modelEQ.setViewEQReference(viewEQ);
            return null;
        });
    }

    @AfterAll
    static void tearDown() {
        Tool.TempDir.delete();
    }

    /** Loads the model's table and imports a file as the Import button does; returns the row count before. */
    private static int importFile(File file) throws Exception {
        return FxToolkit.call(() -> {
            // The model is selected in the combo box first because the FX-thread step adds rows
            // only while the selected model is still the one the descriptors were calculated for.
            viewEQ.getComboBoxQSARModel().getSelectionModel().select("Log_Kow");
            modelEQ.loadPredictionDatasetTableView(viewEQ.getTableViewPredictionDataset(), "Log_Kow");
            int before = viewEQ.getTableViewPredictionDataset().getItems().size();
            // Returns as soon as the service starts. The rows arrive later through
            // Platform.runLater, which is why callers wait.
            new Descriptor(modelEQ, viewEQ).calculateAndImportDescriptors(modelEQ.getQSARModel("Log_Kow"), file);
            return before;
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for up to 600 tries, about a minute, to leave time for the external
        // process. It does not fail on timeout; the caller's assertions report it. The flush then
        // lets any row-adding runLater still queued finish.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        FxToolkit.flush();
    }

    private static List<ObservableList<StyledValue>> rows() throws Exception {
        // The copy is taken on the FX thread so the items are not read while that thread changes
        // them.
        return FxToolkit.call(() -> List.copyOf(viewEQ.getTableViewPredictionDataset().getItems()));
    }

    @Test
    void importAddsOneRangeCheckedRowPerMoleculeBeforeTheEmptyRow(@TempDir Path dir) throws Exception {
        Path smiles = dir.resolve("import.smi");
        // Two molecules, each written as a SMILES followed by its name after a space.
        Files.writeString(smiles, "CCO ethanol\nCCCCCCCCCCCCCCCC hexadecane\n");
        int before = importFile(smiles.toFile());
        waitFor(() -> rows().size() == before + 2);

        List<ObservableList<StyledValue>> rows = rows();
        assertEquals(before + 2, rows.size());
        // New rows go in before the table's trailing empty row. For example, if the table held
        // only that row, before is 1: ethanol lands at 0, hexadecane at 1, and the empty row moves
        // to 2.
        ObservableList<StyledValue> ethanol = rows.get(before - 1);
        assertEquals("ethanol", ethanol.get(1).value);
        // Column 0 is the row number and column 1 the name; the descriptors follow in the table's
        // order.
        assertEquals(-0.076, ethanol.get(2).value);
        assertEquals(20.23, ethanol.get(3).value);
        assertEquals("Optional", ethanol.get(4).value);
        assertEquals("OK", ethanol.get(5).value);
        ObservableList<StyledValue> hexadecane = rows.get(before);
        assertEquals("hexadecane", hexadecane.get(1).value);
        // Hexadecane's first descriptor is shown in red and its row is marked Warning, while
        // ethanol's row is OK.
        assertEquals(Color.RED, hexadecane.get(2).color);
        assertEquals("Warning", hexadecane.get(5).value);
        assertEquals("Type name here", rows.get(before + 1).get(1).value);
        // After renumbering, rows are numbered 1 to n with no gap, the empty row included.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(i + 1, rows.get(i).get(0).value);
        }
        // The finally block deleted the CSV, so the temporary folder holds nothing.
        assertEquals(0, Tool.TempDir.getTempDir().list().length);
    }

    @Test
    void unreadableStructureFileGivesErrorAndNoRow(@TempDir Path dir) throws Exception {
        Path log = Path.of(Configuration.getLogFileName());
        // Removing the log first makes the wait below see only this run's message.
        Files.deleteIfExists(log);
        Path bad = dir.resolve("bad.sdf");
        // PaDEL-Descriptor gets no usable structure from this file. The error is logged, and no
        // runLater adding rows is queued.
        Files.writeString(bad, "not a structure\n");
        int before = importFile(bad.toFile());
        waitFor(() -> Files.exists(log) && Files.readString(log).contains("Cannot calculate descriptors"));

        assertTrue(Files.readString(log).contains("Cannot calculate descriptors"));
        assertEquals(before, rows().size());
        assertEquals(0, Tool.TempDir.getTempDir().list().length);
    }

    @Test
    void paDELFolderIsChosenFromTheModelsListFile() throws Exception {
        // Boiling_point is listed in the models' list file and Log_Kow is not, so only the first
        // gets the 2.18 folder.
        assertEquals(Configuration.getPaDEL218Dir(), Descriptor.getPaDELDir("Boiling_point"));
        assertEquals(Configuration.getPaDELDir(), Descriptor.getPaDELDir("Log_Kow"));
    }

    @Test
    void csvLackingAModelDescriptorIsRejected(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("out.csv");
        // The header has only Name and XLogP. Looking up TopoPSA gives -1, so readDescriptorRows
        // throws before reading any molecule row.
        Files.writeString(csv, "Name,XLogP\n\"ethanol\",-0.076\n");
        assertThrows(Tool.CustomException.class, () -> Descriptor.readDescriptorRows(csv.toFile(), List.of("XLogP", "TopoPSA")));
    }
}
