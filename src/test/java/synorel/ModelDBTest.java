/*
 * Exercises ModelDB on the shipped database with bare controls built on the FX thread instead of
 * ViewDB. It fills the combo box and binds both iterable lists, then steps them as many times as
 * they report, checking the compact and expanded full-database tables, one dataset's rows, and
 * each query type's matches, misses and rejected input. The model and controls are static and
 * shared across tests. Each helper therefore sets the combo choice, query type and query text it
 * needs before iterating.
 */
package synorel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs D1 to D4 on the shipped database, through ModelDB's lists and QueryDatabase.
 */
class ModelDBTest {

    private static final String NL = System.lineSeparator();
    private static ModelDB model;
    private static TableView<ModelDB.ItemFullDB> fullTable;
    private static TableView<ModelDB.ItemDataset> datasetTable;
    private static ComboBox<String> combo;
    private static ListView<String> queryList;
    private static TextField queryText;

    @BeforeAll
    static void setUp() throws Exception {
        FxToolkit.start();
        model = new ModelDB();
        FxToolkit.call(() -> {
            fullTable = new TableView<>();
            datasetTable = new TableView<>();
            combo = new ComboBox<>();
            queryList = new ListView<>();
            queryText = new TextField();
            queryList.getSelectionModel().select(Global.QueryDBType.NONE.getString()); // as ViewDB does
            model.fillDatasetComboBox(combo);
            model.getIterableDatasetList().setControl(fullTable, combo, queryList, queryText);
            model.getIterableDatasetRowList().setControl(datasetTable, queryList, queryText);
            return null;
        });
    }

    /**
     * Chooses a full-database view, then merges one dataset per call, getDatasetTotNumber times in
     * all, and returns a snapshot of the table.
     */
    private static List<ModelDB.ItemFullDB> fullDatabase(String view) throws Exception {
        return FxToolkit.call(() -> {
            combo.getSelectionModel().select(view);
            ModelDB.IterableDatasetList list = model.getIterableDatasetList();
            list.reset();
            for (int i = 0; i < list.getDatasetTotNumber(); i++) {
                list.getNextDatasetMergeToTable();
            }
            // A copy is returned because the table's item list stays live and later calls change
            // it.
            return new ArrayList<>(fullTable.getItems());
        });
    }

    /**
     * Sets the query type and text, then steps the row list getTotRows times. Rows the query
     * rejects are not added, so the returned names are the matches.
     */
    private static List<String> datasetNames(String dataset, Global.QueryDBType type, String text) throws Exception {
        return FxToolkit.call(() -> {
            queryList.getSelectionModel().select(type.getString());
            queryText.setText(text);
            ModelDB.IterableDatasetRowList rows = model.getIterableDatasetRowList();
            rows.reset(dataset);
            for (int i = 0; i < rows.getTotRows(); i++) {
                rows.next();
            }
            List<String> names = new ArrayList<>();
            datasetTable.getItems().forEach(item -> names.add(item.getName()));
            return names;
        });
    }

    @Test
    void compactViewMergesSharedCasIntoOneRow() throws Exception {
        // The compact view has one row per CAS number. Benzene's row joins its three datasets,
        // endpoints and references with the line separator, in dataset name order.
        List<ModelDB.ItemFullDB> rows = fullDatabase("FULL DATABASE (compact view)");
        assertEquals(13, rows.size());
        ModelDB.ItemFullDB benzene = rows.get(2);
        assertEquals("71-43-2", benzene.getCAS());
        assertEquals(3, benzene.getRowNo());
        assertEquals("Boiling_point" + NL + "LogKow" + NL + "Water_solubility", benzene.getDataset());
        assertEquals("Boiling point (\u00b0C): 80.1" + NL + "log Kow: 2.13" + NL + "log S (mol/L): -1.64", benzene.getEndpoint());
        assertEquals(3, benzene.getReference().split(NL).length);
    }

    @Test
    void expandedViewHasOneRowPerMoleculeAndDataset() throws Exception {
        FxToolkit.call(() -> {
            fullTable.setItems(FXCollections.observableArrayList()); // as before any compact merge
            return null;
        });
        List<ModelDB.ItemFullDB> rows = fullDatabase("FULL DATABASE");
        // 21 rows, one per molecule in each dataset, against 13 compact rows: 8 rows merge away
        // when CAS numbers are shared. Ethanol at index 8 has row number 9, so row numbers here
        // are the 1-based position.
        assertEquals(21, rows.size());
        assertEquals("Ethanol|LogKow|log Kow: -0.31|9", rows.get(8).getName() + "|" + rows.get(8).getDataset()
                + "|" + rows.get(8).getEndpoint() + "|" + rows.get(8).getRowNo());
    }

    @Test
    void datasetViewListsItsMoleculesWithItsEndpoint() throws Exception {
        assertEquals(List.of("Ethanol", "Acetone", "Benzene", "Toluene", "Phenol", "Chlorobenzene", "1-Octanol",
                "(E)-2-Hexenal"), datasetNames("LogKow", Global.QueryDBType.NAME, ""));
        // 1-Octanol's endpoint is held as the number 3.0, not as text.
        assertEquals(3.0, datasetTable.getItems().get(6).getEndpoint());
        assertEquals("log Kow", model.getDataset("LogKow").getEndpoint());
        // The LogKow reference spans two lines of its dataset file.
        assertEquals(2, model.getDataset("LogKow").getMultiLineReference().split(NL).length);
        assertEquals("Boiling point (\u00b0C)", model.getDataset("Boiling_point").getEndpoint());
    }

    @Test
    void eachQueryTypeMatchesAndMisses() throws Exception {
        // 1-Octanol has no hin file in LogKow: the formula and topology queries just miss it
        assertEquals(List.of("(E)-2-Hexenal"), datasetNames("LogKow", Global.QueryDBType.NAME, "(e)-2"));
        assertEquals(List.of("Benzene", "Chlorobenzene"), datasetNames("LogKow", Global.QueryDBType.NAME, "ENZ"));
        assertEquals(List.of(), datasetNames("LogKow", Global.QueryDBType.NAME, "2-(2"));
        assertEquals(List.of("Phenol"), datasetNames("LogKow", Global.QueryDBType.MOL_FORMULA, "C6H6O"));
        assertEquals(List.of(), datasetNames("LogKow", Global.QueryDBType.MOL_FORMULA, "C8H18O"));
        // An empty CAS part matches any value: 108-- finds 108-88-3, 108-95-2 and 108-90-7. In
        // -1?-, the ? stands for one character, so only ethanol's 64-17-5 matches.
        assertEquals(List.of("Toluene", "Phenol", "Chlorobenzene"), datasetNames("LogKow", Global.QueryDBType.CAS, "108--"));
        assertEquals(List.of("Ethanol"), datasetNames("LogKow", Global.QueryDBType.CAS, "-1?-"));
        assertEquals(List.of(), datasetNames("LogKow", Global.QueryDBType.CAS, "999--"));
        // The dataset SMILES query compares the written string, so CCO matches ethanol and OCC
        // does not. The structure query that follows finds ethanol from OCC, and chlorobenzene
        // from a form written with alternating double bonds.
        assertEquals(List.of("Ethanol"), datasetNames("LogKow", Global.QueryDBType.SMILES_DATASET, "CCO"));
        assertEquals(List.of(), datasetNames("LogKow", Global.QueryDBType.SMILES_DATASET, "OCC"));
        assertEquals(List.of("Ethanol"), datasetNames("LogKow", Global.QueryDBType.SMILES_PUB_EPI, "OCC"));
        assertEquals(List.of("Chlorobenzene"), datasetNames("LogKow", Global.QueryDBType.SMILES_PUB_EPI, "C1=CC=CC=C1Cl"));
        assertEquals(List.of(), datasetNames("LogKow", Global.QueryDBType.SMILES_PUB_EPI, "CCCCCCCCO"));
        // The single-carbon query C finds nothing in Water_solubility, so the structure query does
        // not match just a part of a larger molecule.
        assertEquals(List.of(), datasetNames("Water_solubility", Global.QueryDBType.SMILES_PUB_EPI, "C"));
        // naphthalene with a ring digit used again, and with a branch after a branch that holds a branch
        assertEquals(List.of("Naphthalene"), datasetNames("Water_solubility", Global.QueryDBType.SMILES_PUB_EPI, "c1cccc(c1ccc1)c1"));
        // Both queries write naphthalene differently from the dataset, yet each finds it.
        assertEquals(List.of("Naphthalene"), datasetNames("Water_solubility", Global.QueryDBType.SMILES_PUB_EPI, "c(c(ccc1)ccc2)(c1)c2"));
        // None of the accepted queries above may raise an alert.
        assertEquals(List.of(), FxToolkit.closeAlerts());
    }

    @Test
    void rejectedQueryIsReportedAndFiltersNothing() throws Exception {
        FxToolkit.closeAlerts();
        // A rejected query filters nothing, so all 8 LogKow rows stay. Each rejection raises one
        // alert, checked in order below by its header text.
        assertEquals(8, datasetNames("LogKow", Global.QueryDBType.CAS, "1234567-1-1").size());
        assertEquals(8, datasetNames("LogKow", Global.QueryDBType.SMILES_PUB_EPI, "1CC1").size());
        assertEquals(List.of("Malformed CAS number: 1234567-1-1", "Malformed input"), FxToolkit.closeAlerts());
    }
}
