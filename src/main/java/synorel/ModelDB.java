/*
 * Backs the dataset views of a JavaFX window with one Database instance. It fills the dataset
 * selector, copies a dataset's .hin structure files to a folder the user picks, and builds table
 * rows for one dataset or for all datasets merged. The two inner iterable classes are driven step
 * by step by a caller: setControl first, then reset, then one call per dataset or molecule up to
 * the reported total. Each step filters molecules through the current query and adds rows to an
 * observable list, which is handed to its TableView only on the final step.
 */
package synorel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class ModelDB {
    /**
     * Rows for the all-datasets table; cleared by IterableDatasetList.reset and filled across
     * successive getNextDatasetMergeToTable calls.
     */
    private final ObservableList<ItemFullDB> observableListRowFullDB = 
                                FXCollections.observableArrayList();
    /**
     * Rows for the single-dataset table; IterableDatasetRowList clears it on reset and appends one
     * row per matching molecule.
     */
    private final ObservableList<ItemDataset> observableListRowDataset = 
                                FXCollections.observableArrayList();
    /**
     * Single data source for every method here; the inner classes reach it through the enclosing
     * instance.
     */
    private final Database database = new Database();
    private final IterableDatasetList iterableDatasetList = 
                                new IterableDatasetList();
    private final IterableDatasetRowList iterableDatasetRowList =
                                new IterableDatasetRowList();

    ModelDB() {
    }
/* *********************************************************FILL DROPDOWN CB */
    public void fillDatasetComboBox(ComboBox<String> databaseComboBox) {
        // Names are copied into a list so they can be sorted and prefixed; for names {"beta",
        // "Alpha"} the items become FULL_DB_EXPANDED, FULL_DB_COMPACT, "Alpha", "beta".
        ArrayList<String> datasetName = new ArrayList<>();
        for (String singleDatasetName : database.getAllDatasetNames()) {
            datasetName.add(singleDatasetName);
        }
        datasetName.sort((String a, String b) -> a.compareToIgnoreCase(b));
        // The two whole-database entries are inserted after sorting, so they hold positions 0 and
        // 1 whatever the dataset names are.
        datasetName.add(0, Global.FULL_DB_EXPANDED);
        datasetName.add(1, Global.FULL_DB_COMPACT);
        databaseComboBox.setItems(FXCollections.observableArrayList(
                                            datasetName));
        // Compact view is the default selection; getNextDatasetMergeToTable compares against the
        // same constant.
        databaseComboBox.getSelectionModel().select(
                                Global.FULL_DB_COMPACT);
    }
/* ********************************************************** FULL DB DATASET */
    public final IterableDatasetList getIterableDatasetList() {
        return iterableDatasetList;
    }
/* ******************************************************** DATASET DB GETTER */
    public Database.Dataset getDataset(String datasetName) {
        return database.getDataset(datasetName);
    }
/* ************************************************************ DATASET ROW */
    public final IterableDatasetRowList getIterableDatasetRowList() {
        return iterableDatasetRowList;
    }
/* ************************************************************ GET HIN NAME */
    public String getHinFullPath(String datasetName, String casNumber) {
        // Builds <database dir>/<dataset>/hin/<CAS>.hin without checking that the file exists; the
        // MOL_FORMULA and SMILES_PUB_EPI queries receive this path instead of a molecule field.
        return Configuration.getDatabaseDir() + File.separator + 
                datasetName + File.separator + "hin" + File.separator +
                casNumber + ".hin";
    }
/* ************************************************* EXPORT HIN FILES TO FOLDER */
    public void exportDatasetStructuralFiles(String datasetName, Stage stage) {
        // The first pass only counts how many molecules have a .hin file, so the user is warned
        // before any folder is chosen.
        int countHin = 0, total = 0;
        String hinFolder = "hin", sourceDir, targetDir;
        String hinDir = Configuration.getDatabaseDir() + File.separator + 
                    datasetName + File.separator + hinFolder + File.separator;
        for (Database.Molecule singleMolecule : 
                database.getDataset(datasetName).getMolArray()) {
            String singleFileHin = singleMolecule.getCAS() + ".hin";
            if (Files.exists(Paths.get(hinDir + singleFileHin))) {
                countHin++;
            }
            total++;
        }
        // With no file at all there is nothing to copy, so the method stops before opening the
        // chooser.
        if (countHin == 0) {
            Tool.ShowAlert.show(Alert.AlertType.WARNING, 
                    "Files not available.",
                    "Sorry, no molecular structure files were provided for " +
                    "this dataset.");
            return;
        }
        // A partial set only warns and copying goes on for the files that exist; for example 7
        // files for 10 molecules reports "7 over 10".
        if (countHin < total) {
            Tool.ShowAlert.show(Alert.AlertType.WARNING,
                    "File list incomplete.",
                    "Sorry, only part of the molecular structure files were " +
                    "provided for this dataset." + System.lineSeparator() + 
                    System.lineSeparator() + "Available hin files: " + 
                    countHin + " over " + total + 
                    System.lineSeparator() + System.lineSeparator() +
                    "You can proceed but, please, remember this warning.");
        }
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Select destination folder");
        // showDialog returns null when the dialog is cancelled; the NullPointerException catch
        // below turns that case into a silent return.
        File selectedDirectory = chooser.showDialog(stage);
        try {
            if (selectedDirectory.getPath() == null) {
                return;
            }
        } catch (NullPointerException npe) {
            return;
        }
        // Same folder as hinDir; the file name below is rebuilt from the CAS and the folder name,
        // which gives the same <CAS>.hin name.
        sourceDir = Configuration.getDatabaseDir() + File.separator + 
                    datasetName + File.separator + hinFolder + File.separator;
        targetDir = selectedDirectory.getPath() + File.separator;
        // Copy failures are collected instead of thrown, so one failing file does not stop the
        // rest. Files.copy without options fails with FileAlreadyExistsException when the target
        // exists, and that message is collected here too.
        StringBuffer errors = new StringBuffer();
        for (Database.Molecule singleMolecule : 
                database.getDataset(datasetName).getMolArray()
                ) {
            String singleFileName = singleMolecule.getCAS() + "." + hinFolder;
            try {
                if (Files.exists(
                    Paths.get(sourceDir + singleFileName))) {
                    Files.copy(Paths.get(sourceDir + singleFileName), 
                        Paths.get(targetDir + singleFileName));
                }
            } catch (Exception e) {
                errors.append(e.toString());
                errors.append(System.lineSeparator());
            }
        }
        // One error alert lists every failed copy, one per line; when all copies succeed nothing
        // is shown.
        if (errors.length() > 0) {
            Tool.ShowAlert.show(Alert.AlertType.ERROR,
                    "Cannot export structural files", errors.toString());
        }
    }
/* *************************************************************** TABLE ITEMS */
    public final class ItemDataset {
        /**
         * Read-only JavaFX properties hold one row of the single-dataset table; the values are
         * fixed at construction and exposed through the getters.
         */
        private final ReadOnlyIntegerProperty rowNo;
        private final ReadOnlyStringProperty name;
        private final ReadOnlyStringProperty cas;
        private final ReadOnlyStringProperty smiles;
        private final ReadOnlyDoubleProperty endpoint;
   /**
    * The endpoint is a Double here, parsed by IterableDatasetRowList.next, whereas ItemFullDB
    * keeps it as display text.
    */
   ItemDataset(Integer rowNo, String name, String cas, String smiles, Double endpoint)
        {
            this.rowNo = new SimpleIntegerProperty(rowNo);
            this.name = new SimpleStringProperty(name);
            this.cas = new SimpleStringProperty(cas);
            this.smiles = new SimpleStringProperty(smiles);
            // The Integer and Double arguments are unboxed by the property constructors, so a null
            // rowNo or endpoint throws NullPointerException.
            this.endpoint = new SimpleDoubleProperty(endpoint);
        }
        public final Integer getRowNo() {
            return rowNo.get();
        }
        public final String getName() {
            return name.get();
        }
        public final String getCAS() {
            return cas.get();
        }
        public final String getSmiles() {
            return smiles.get();
        }
        public final Double getEndpoint() {
            return endpoint.get();
        }
        /**
         * Returns the five values as text in column order: row number, name, CAS, SMILES,
         * endpoint.
         */
        public String[] getAllFields() {
            return new String[]{String.valueOf(rowNo.get()),
                                name.get(), cas.get(), smiles.get(),
                                String.valueOf(endpoint.get())};
        }
    }
    /**
     * One row of the all-datasets table. In compact view, endpoint, dataset and reference can each
     * hold several lines joined by the system line separator, one line for each dataset in which
     * the CAS appears; each endpoint line reads "<dataset endpoint>: <value>".
     */
    public final class ItemFullDB {
        private final ReadOnlyIntegerProperty rowNo;
        private final ReadOnlyStringProperty name;
        private final ReadOnlyStringProperty cas;
        private final ReadOnlyStringProperty smiles;
        private final ReadOnlyStringProperty endpoint;
        private final ReadOnlyStringProperty dataset;
        private final ReadOnlyStringProperty reference;
   ItemFullDB(Integer rowNo, String name, String cas, String smiles, 
           String endpoint, String dataset, String refKey)
        {
            this.rowNo = new SimpleIntegerProperty(rowNo);
            this.name = new SimpleStringProperty(name);
            this.cas = new SimpleStringProperty(cas);
            this.smiles = new SimpleStringProperty(smiles);
            this.endpoint = new SimpleStringProperty(endpoint);
            this.dataset = new SimpleStringProperty(dataset);
            this.reference = new SimpleStringProperty(refKey);
        }
        public final Integer getRowNo() {
            return rowNo.get();
        }
        public final String getName() {
            return name.get();
        }
        public final String getCAS() {
            return cas.get();
        }
        public final String getSmiles() {
            return smiles.get();
        }
        public final String getEndpoint() {
            return endpoint.get();
        }
        public final String getDataset() {
            return dataset.get();
        }
        public final String getReference() {
            return reference.get();
        }        
        /**
         * Seven values as text, in the same order as the constructor arguments.
         */
        public String[] getAllFields() {
            return new String[]{String.valueOf(rowNo.get()),
                                name.get(), cas.get(), smiles.get(),
                                endpoint.get(),
                                dataset.get(), reference.get()};
        }
    }
/* ********************************************************** FULL DB ITERABLE */
    private class TableViewFullDBRow {
        /**
         * Working record for compact view, stored in dataForTableView under its CAS, so the CAS
         * itself is not kept here; number is the 1-based row given when the CAS was first seen,
         * and number - 1 is its list index.
         */
        private final Integer number;
        private final String name;
        private final String smiles;
        private final String endpoint;
        private final String dataset;
        private final String reference;
        TableViewFullDBRow(Integer number, String name, String smiles, 
                String endpoint, String dataset, String reference) {
            this.number = number;
            this.name = name;
            this.smiles = smiles;
            this.endpoint = endpoint;
            this.dataset = dataset;
            this.reference = reference;
        }
    }
    public class IterableDatasetList {
        /**
         * Controls supplied by setControl; datasetComboBox decides compact or full view, and
         * listQueryDB gives the query type for every molecule.
         */
        private TableView<ItemFullDB> tableViewFullDB;
        private ComboBox<String> datasetComboBox;
        private ListView<String> listQueryDB;
        private TextField textQueryDB;
        /**
         * Maps CAS to its merged row; used only in compact view and rebuilt by reset.
         */
        private HashMap<String, TableViewFullDBRow> dataForTableView;
        private QueryDatabase query;
        private Set<String> datasetName;
        /**
         * Walks datasetName; each getNextDatasetMergeToTable call consumes one element.
         */
        private Iterator<String> datasetNameIterator;
        /**
         * Next 1-based row number; row n sits at list index n - 1.
         */
        private Integer rowNum;
/* ******************************************************* RESET FOR A NEW QUERY */
        public final void reset() {
            // Must run after setControl, because the QueryDatabase is built from the listQueryDB
            // and textQueryDB stored at that moment; it also restarts the walk at the first
            // dataset name.
            dataForTableView = new HashMap<>();
            datasetName = database.getAllDatasetNames();
            datasetNameIterator = datasetName.iterator();
            query = new QueryDatabase(listQueryDB, textQueryDB);
            rowNum = 1;
            observableListRowFullDB.clear();
        }
/* ************************************************************ SET CONTROLS */
        public final void setControl(TableView<ItemFullDB> tableViewFullDB, 
                    ComboBox<String> datasetComboBox,
                    ListView<String> listQueryDB, TextField textQueryDB) {
            this.tableViewFullDB = tableViewFullDB;
            this.datasetComboBox = datasetComboBox;
            this.listQueryDB = listQueryDB;
            this.textQueryDB = textQueryDB;
        }
/* ************************************************************ GET TOT */
        public final int getDatasetTotNumber() {
            // Number of names fetched at reset, which is how many getNextDatasetMergeToTable calls
            // the caller needs; before the first reset datasetName is null and this throws.
            return datasetName.size();
        }    
/* ******************************************************** GET NEXT SINGLE DATASET */
        public final void getNextDatasetMergeToTable() throws IOException {
            boolean compactView;
            // Read again on every call, so the merge follows the selection of the moment; any item
            // other than FULL_DB_COMPACT, including a dataset name, gives the full view.
            compactView = datasetComboBox.getSelectionModel().getSelectedItem().
                    equals(Global.FULL_DB_COMPACT);
            // Consumes one dataset; once every name is used, a further call throws
            // NoSuchElementException.
            String singleDatasetName = datasetNameIterator.next();
            Database.Dataset singleDataset = database.getDataset(singleDatasetName);
            for (Database.Molecule singleMolecule : 
                    database.getDataset(singleDatasetName).getMolArray()) {
                // A molecule is kept unless the active filter rejects it; query types that the
                // switch does not list leave found true.
                boolean found = true;
                if (query.isFiltered()) {
                        // The query type is read from the list selection again for each molecule.
                        Global.QueryDBType queryType = Global.QueryDBType.getItemFromString(listQueryDB.getSelectionModel().
                                getSelectedItem());
                        switch (queryType) {
                            case CAS: 
                                found = query.isCasMatching(singleMolecule.getCAS());
                                break;
                            case NAME:
                                found = query.isNameMatching(singleMolecule.getName());
                                break;
                            case MOL_FORMULA: 
                                // Formula matching gets the .hin path rather than a stored field,
                                // so its result depends on this dataset's structure file.
                                found = query.isMolFormulaMatching(getHinFullPath(singleDatasetName, singleMolecule.getCAS()));
                                break;
                            case SMILES_DATASET :
                                found = query.isSmilesDatasetMatching(singleMolecule.getSMILES());
                                break;
                            case SMILES_PUB_EPI :
                                found = query.isSmilesPubEpiMatching(getHinFullPath(singleDatasetName, singleMolecule.getCAS()));
                                break;
                            default:
                                break;
                        }
                }
                if (!query.isFiltered() || found) {
                    // The label joins the dataset's endpoint name and this molecule's value;
                    // endpoint "LC50" with value "1.2" gives "LC50: 1.2".
                    String endpoint = database.getDataset(singleDatasetName).getEndpoint() + 
                            ": " +
                            singleMolecule.getEndpoint();
                    if (!compactView) {
                            // Index rowNum - 1 equals the current list size, because reset cleared
                            // the list and every add advances rowNum, so this appends rows in
                            // order.
                            observableListRowFullDB.add(rowNum - 1, new ItemFullDB(
                                rowNum, 
                                singleMolecule.getName(), 
                                singleMolecule.getCAS(), 
                                singleMolecule.getSMILES(), 
                                endpoint, 
                                singleDatasetName, 
                                singleDataset.getSingleLineReference()));
                            rowNum++;
                    }
                    else {
                        //compact view with repeated CAS shown in a single row
                        TableViewFullDBRow data = dataForTableView.put(
                                singleMolecule.getCAS(), 
                                new TableViewFullDBRow(
                                    rowNum,
                                    singleMolecule.getName(), 
                                    singleMolecule.getSMILES(),
                                    endpoint, 
                                    singleDatasetName, 
                                    singleDataset.getSingleLineReference()));
                        // put has already replaced any earlier entry with one carrying the new
                        // rowNum. When an earlier entry comes back, this restores its number and
                        // adds the new endpoint, dataset and reference as extra lines, while name
                        // and SMILES take the latest values. A CAS seen in dataset A and then in B
                        // keeps number 1 and ends with two endpoint lines.
                        if (data != null) {
                            dataForTableView.replace(singleMolecule.getCAS(), 
                                        new TableViewFullDBRow(
                                            data.number,
                                            singleMolecule.getName(),
                                            singleMolecule.getSMILES(),
                                            data.endpoint + System.lineSeparator() +
                                                endpoint, 
                                            data.dataset + System.lineSeparator() +
                                                singleDatasetName, 
                                            data.reference + System.lineSeparator() +
                                                singleDataset.getSingleLineReference()));
                        }
                        else {
                            //placeholder row, filled in after the last dataset is merged
                            observableListRowFullDB.add(rowNum - 1, new ItemFullDB(
                                 0, "", "", "", "", "", ""));
                            // Only a CAS seen for the first time advances rowNum, so numbers stay
                            // contiguous: CAS X and Y in A, then X again in B, give rows 1 and 2
                            // only.
                            rowNum++;
                        }
                    }
                } //query
            } //for Mol
            // Compact rows are written only after the last dataset has been merged, because a CAS
            // can still reappear in a later dataset and extend its row. Every entry overwrites the
            // placeholder at index number - 1, so a placeholder left unfilled would mean a
            // number/index mismatch. In full view no compact row was collected.
            if (!datasetNameIterator.hasNext()) {
                // Each merged entry replaces its placeholder at index number - 1; HashMap order
                // does not matter, because positions come from the stored numbers.
                for (Map.Entry<String, TableViewFullDBRow> entry : dataForTableView.entrySet()) {
                    observableListRowFullDB.set(entry.getValue().number - 1, new ItemFullDB(
                    entry.getValue().number, 
                    entry.getValue().name,
                    entry.getKey(),
                    entry.getValue().smiles,
                    entry.getValue().endpoint,
                    entry.getValue().dataset,
                    entry.getValue().reference));
                }
                // The list is bound to the table at the end of every merge, compact or full.
                tableViewFullDB.setItems(observableListRowFullDB);
            }
        } //GET NEXT
    }
/* ************************************************** ITERABLE DATASET ROWS */
    public class IterableDatasetRowList {
        /**
         * Controls from setControl; listQueryDB also gives the query type for each row.
         */
        private TableView<ItemDataset> tableViewDataset;
        private String datasetName;
        private ListView<String> listQueryDB;
        private TextField textQueryDB;
        private QueryDatabase query;
        private Database.Dataset dataset;
        /**
         * Walks the chosen dataset's molecules; next consumes one per call.
         */
        private Iterator<Database.Molecule> datasetRowIterator;
/* ************************************************************ SET CONTROLS */
        public final void setControl(TableView<ItemDataset> tableViewDataset,
                        ListView<String> listQueryDB, TextField textQueryDB) {
            this.tableViewDataset = tableViewDataset;
            this.listQueryDB = listQueryDB;
            this.textQueryDB = textQueryDB;
        }
/* ******************************************************* RESET FOR A NEW QUERY */
        public final void reset(String datasetName) {
            // Must follow setControl, because the QueryDatabase is built from the stored controls;
            // the dataset name is kept for building .hin paths.
            this.datasetName = datasetName;
            dataset = database.getDataset(datasetName);
            datasetRowIterator = dataset.getMolArray().iterator();    
            query = new QueryDatabase(listQueryDB, textQueryDB);
            observableListRowDataset.clear();    
        }
/* ************************************************************ GET TOT */
        public final int getTotRows() {
            // Molecule count before filtering, which is the number of next calls needed to reach
            // the table binding; molecules the filter rejects still count.
            return dataset.getMolArray().size();
        }
/* ************************************************************ GET NEXT ROW */
        public void next() throws IOException {
            // Throws NoSuchElementException if called more times than getTotRows.
            Database.Molecule singleMolecule = datasetRowIterator.next();
            boolean found = true;
            if (query.isFiltered()) {
                switch (Global.QueryDBType.getItemFromString(listQueryDB.getSelectionModel().
                            getSelectedItem())) {
                        case CAS: 
                            found = query.isCasMatching(singleMolecule.getCAS());
                            break;
                        case NAME:
                            found = query.isNameMatching(singleMolecule.getName());
                            break;
                        case MOL_FORMULA: 
                            found = query.isMolFormulaMatching(getHinFullPath(datasetName, singleMolecule.getCAS()));
                            break;
                        case SMILES_DATASET :
                            found = query.isSmilesDatasetMatching(singleMolecule.getSMILES());
                            break;
                        case SMILES_PUB_EPI :
                            found = query.isSmilesPubEpiMatching(getHinFullPath(datasetName, singleMolecule.getCAS()));
                            break;
                        default:
                            break;
                    }
            }
            // The row number comes from the molecule itself, not from a counter.
            // Double.parseDouble throws NumberFormatException for a non-numeric endpoint and
            // NullPointerException for null, which ends the call before the row is added.
            if (found) {
                observableListRowDataset.add(new ItemDataset(
                        singleMolecule.getNumber(),
                        singleMolecule.getName(), 
                        singleMolecule.getCAS(), 
                        singleMolecule.getSMILES(), 
                        Double.parseDouble(singleMolecule.getEndpoint())));
            }
            // The table gets the list only after the last molecule has been processed, whether or
            // not that molecule matched.
            if (!datasetRowIterator.hasNext()) {
                tableViewDataset.setItems(observableListRowDataset);
            }
        }
    }
}
