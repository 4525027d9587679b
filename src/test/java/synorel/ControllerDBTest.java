/*
 * Drives the Database tab as the program assembles it, always touching controls through
 * FxToolkit.call on the FX thread. The first test builds ViewDB, fills ModelDB's combo box, binds
 * the two iterable lists to the view's controls and attaches ControllerDB. It then polls until the
 * asynchronous loading settles and checks the tables, the molecule the 3D viewer holds, and the
 * text Copy leaves on the clipboard. The second test loads hand-written hin files into the viewer
 * and checks that drawing gives real numbers. Private fields of Molecule3D and of its molecule are
 * read by reflection.
 */
package synorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Database tab as the program joins it (View's wiring, ControllerDB), on the shipped database:
 * start, dataset choice, structure loading (D1, D3, D5) and Copy on both tables (D7).
 */
class ControllerDBTest {

    private static final String NL = System.lineSeparator();

    /**
     * Evaluates the condition on the FX thread up to 200 times, 50 ms apart, which is about 10
     * seconds. The final assertTrue makes a timeout fail the test instead of falling through.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !FxToolkit.call(condition); i++) {
            Thread.sleep(50);
        }
        assertTrue(FxToolkit.call(condition));
    }

    /** Field of the molecule the viewer shows. */
    private static Object shown(ViewDB view, String name) throws Exception {
        // Flushing first lets any runLater work queued by a selection, such as a structure load,
        // finish before the field is read.
        FxToolkit.flush();
        Field molecule = Molecule3D.class.getDeclaredField("molecule");
        molecule.setAccessible(true);
        Object shown = molecule.get(view.getMolecule3D());
        // The molecule's runtime class is used, and getDeclaredField finds only fields declared on
        // that exact class, not inherited ones.
        Field field = shown.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(shown);
    }

    private static String copy(ContextMenu menu) throws Exception {
        return FxToolkit.call(() -> {
            for (MenuItem item : menu.getItems()) {
                // The entry is found by its text matching the COPY label. fire runs the handler
                // synchronously, so the clipboard read in the same FX call already holds the
                // copied text.
                if (Global.MenuItemName.COPY.getString().equals(item.getText())) {
                    item.fire();
                }
            }
            return Clipboard.getSystemClipboard().getString();
        });
    }

    @Test
    void databaseTabShowsSelectsAndCopies() throws Exception {
        FxToolkit.start();
        ModelDB model = new ModelDB();
        AtomicBoolean offFxThread = new AtomicBoolean();
        ViewDB view = FxToolkit.call(() -> {
            Stage stage = new Stage();
            ViewDB viewDB = new ViewDB(model, stage);
            // compareAndSet from false records the first selection change seen off the FX thread.
            // Once the flag is true it never goes back, so one stray change anywhere in the test
            // is enough to fail the later check.
            ChangeListener<Object> selection = (observable, oldItem, newItem) -> offFxThread.compareAndSet(false, !Platform.isFxApplicationThread());
            viewDB.getTableViewFullDB().getSelectionModel().selectedItemProperty().addListener(selection);
            viewDB.getTableViewDataset().getSelectionModel().selectedItemProperty().addListener(selection);
            model.fillDatasetComboBox(viewDB.getComboBoxDB());
            model.getIterableDatasetList().setControl(viewDB.getTableViewFullDB(), viewDB.getComboBoxDB(),
                    viewDB.getListQueryDB(), viewDB.getTextQueryDB());
            model.getIterableDatasetRowList().setControl(viewDB.getTableViewDataset(), viewDB.getListQueryDB(),
                    viewDB.getTextQueryDB());
            new ControllerDB(model, viewDB, stage);
            return viewDB;
        });
        // start: the compact full database, its first row drawn
        waitFor(() -> view.getTableViewFullDB().getItems().size() == 13
                && view.getTableViewFullDB().getSelectionModel().getSelectedIndex() == 0);
        // The first compact row is ethanol. The viewer has loaded its structure because the
        // controller selects row 0 once the table is filled.
        assertEquals("64-17-5", shown(view, "cas"));
        assertTrue((Boolean) shown(view, "isStructureFileAvailable"));

        // Copy of a compact row: one line per dataset
        FxToolkit.call(() -> {
            // Index 2 is the third compact row, benzene, which ModelDBTest shows is shared by
            // three datasets.
            view.getTableViewFullDB().getSelectionModel().clearAndSelect(2);
            return null;
        });
        String[] lines = copy(view.getContextMenuFullDB()).split(NL);
        // Four lines are one header plus one line for each of benzene's three datasets
        // (Boiling_point, LogKow, Water_solubility, in that order). That is why lines[2] is the
        // LogKow line.
        assertEquals(4, lines.length);
        assertEquals("No.\tName\tCAS\tSMILES\tEndpoint\tDataset\tReference", lines[0]);
        assertTrue(lines[2].startsWith("3\tBenzene\t71-43-2\tc1ccccc1\tlog Kow: 2.13\tLogKow\tHansch C."), lines[2]);

        // one dataset: its rows, endpoint title, reference and export button
        FxToolkit.call(() -> {
            view.getComboBoxDB().getSelectionModel().select("LogKow");
            view.getComboBoxDB().fireEvent(new ActionEvent()); // as a choice in the drop-down list does
            return null;
        });
        // LogKow holds 8 molecules. The wait also requires the first row to be selected, which the
        // load does when it finishes.
        waitFor(() -> view.getTableViewDataset().getItems().size() == 8
                && view.getTableViewDataset().getSelectionModel().getSelectedIndex() == 0);
        assertEquals("log Kow", view.getTableColumnDatasetEndpoint().getText());
        assertEquals(model.getDataset("LogKow").getMultiLineReference(), view.getTextInfoDB().getText());
        assertFalse(view.getButtonExportStruct().isDisabled());
        // The flag was set by the listeners added before ControllerDB started, so it covers the
        // initial full-database load as well as this dataset load.
        assertFalse(offFxThread.get(), "a load selected its first row off the FX thread");
        // After a dataset is chosen, the dataset table must be the grid's first child.
        assertEquals(view.getTableViewDataset(), view.getGridPaneDB().getChildren().get(0));

        // the molecule without a hin file
        FxToolkit.call(() -> {
            // Index 6 is 1-Octanol, the LogKow molecule with no hin file, so the viewer must
            // report the missing structure instead of drawing it.
            view.getTableViewDataset().getSelectionModel().clearAndSelect(6);
            return null;
        });
        assertFalse((Boolean) shown(view, "isStructureFileAvailable"));
        assertEquals("The molecular structure file is not available.", shown(view, "loadingStructErrorMessage"));
        // The dataset copy uses the endpoint label as the last header. It ends each line,
        // including the last one, with the line separator.
        assertEquals("No.\tName\tCAS\tSMILES\tlog Kow" + NL + "7\t1-Octanol\t111-87-5\tCCCCCCCCO\t3.0" + NL,
                copy(view.getContextMenuDataset()));
        // Hides any alert still open, so the other tests' checks of alert headers start from none.
        FxToolkit.closeAlerts();
    }

    @Test
    void oneAtomAndAnUnknownBondLetterAreDrawn(@TempDir Path dir) throws Throwable {
        Files.createDirectories(dir.resolve("T/hin"));
        // One atom with no bonds: the last number on the atom line is its bond count, zero here.
        Files.writeString(dir.resolve("T/hin/1.hin"), "mol 1\natom 1 - Ar ** - 0 1.0 2.0 3.0 0\nendmol 1\n");
        // Two atoms bonded to each other with the bond letter x, which the test treats as unknown.
        Files.writeString(dir.resolve("T/hin/2.hin"), "mol 1\natom 1 - C ** - 0 0 0 0 1 2 x\natom 2 - O ** - 0 1.4 0 0 1 1 x\nendmol 1\n");
        ViewDB view = FxToolkit.call(() -> {
            ViewDB viewDB = new ViewDB(new ModelDB(), new Stage());
            viewDB.getRadioButtonAtomDispWireframe().setSelected(true);
            viewDB.getCheckBox3DAnimate().setSelected(false);
            return viewDB;
        });
        FxToolkit.closeAlerts(); // the warning where 3D rendering is not supported
        // Backslashes become forward slashes because a backslash is an escape character in a
        // properties file and would strip a Windows path of its separators.
        TemporarySettings.with("database_dir=" + dir.toString().replace('\\', '/'), () -> {
            for (String cas : List.of("1", "2")) {
                FxToolkit.call(() -> {
                    // The dataset name T and the values 1 and 2 select the files T/hin/1.hin and
                    // T/hin/2.hin written above.
                    view.getMolecule3D().load3DMolecule("T", cas, "Molecule " + cas);
                    view.getMolecule3D().draw3DMolecule(true);
                    return null;
                });
                Object atom = ((List<?>) shown(view, "atomData")).get(0);
                Field x = atom.getClass().getDeclaredField("xDispCoord");
                x.setAccessible(true);
                // A NaN display coordinate means the drawing step did not turn the file's
                // coordinates into numbers. The cas value is the failure message, so it names the
                // file that failed.
                assertFalse(Double.isNaN(x.getDouble(atom)), cas);
            }
        });
        // Loading and drawing both files must raise no alert at all.
        assertEquals(List.of(), FxToolkit.closeAlerts());
    }
}
