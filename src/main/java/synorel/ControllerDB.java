package synorel;

import java.util.ArrayList;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

/**
 * controller for all the user interface elements of the Database tab
 */
public class ControllerDB {

    //main windows and its model
    private final ViewDB viewDB;
    private final ModelDB modelDB;
    private final Stage stage;


    ControllerDB(ModelDB modelDB, ViewDB viewDB, Stage stage) {
        this.viewDB = viewDB;
        this.modelDB = modelDB;
        this.stage = stage;
        // The events are hooked up before the full database is loaded, so the selection of the
        // first row draws its molecule.
        hookupEvents();
        updateDatabaseView();
    }


    /**
     * hookup events for all the user interface elements in the tab: database widgets
     */
    private void hookupEvents() {

        //change the whole database or the dataset to visualize
        viewDB.getComboBoxDB().setOnAction(event -> changeDataset());

        //copy to clipboard the content of the full database table view

        //context menu for the full database view table view
        for (MenuItem menuItem : viewDB.getContextMenuFullDB().getItems()) {

            //check if this leaf is a separator
            if (menuItem instanceof SeparatorMenuItem) continue;

            //select all leaf
            if ((menuItem.getText()).equals(Global.MenuItemName.SELECT_ALL.getString()))
                menuItem.setOnAction((event -> viewDB.getTableViewFullDB().getSelectionModel().selectAll()));

            //copy to clipboard leaf
            if ((menuItem.getText()).equals(Global.MenuItemName.COPY.getString()))
                menuItem.setOnAction((event -> copyDatabaseTableViewDatabaseToClipboard()));

        }

        //copy with ctrl-c
        viewDB.getTableViewFullDB().setOnKeyPressed(event -> {

            // Ctrl+C copies the same rows as the context menu Copy entry.
            if (event.isControlDown() && event.getCode() == KeyCode.C)
                copyDatabaseTableViewDatabaseToClipboard();

        });

        //copy to clipboard the content of the dataset table view

        //context menu for the dataset view table view
        for (MenuItem menuItem : viewDB.getContextMenuDataset().getItems()) {

            //check if this leaf is a separator
            if (menuItem instanceof SeparatorMenuItem) continue;

            //select all leaf
            if ((menuItem.getText()).equals(Global.MenuItemName.SELECT_ALL.getString()))
                menuItem.setOnAction((event -> viewDB.getTableViewDataset().getSelectionModel().selectAll()));

            //copy to clipboard leaf
            if ((menuItem.getText()).equals(Global.MenuItemName.COPY.getString()))
                menuItem.setOnAction((event -> copyDatasetTableViewDatabaseToClipboard()));

        }

        //copy with ctrl-c
        viewDB.getTableViewDataset().setOnKeyPressed(event -> {

            // Ctrl+C copies the same rows as the context menu Copy entry.
            if (event.isControlDown() && event.getCode() == KeyCode.C)
                copyDatasetTableViewDatabaseToClipboard();

        });

        //query type selection and tooltip update
        viewDB.getListQueryDB().getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> {
            // The query box stays disabled until a query type has been chosen; once enabled it is
            // not disabled again here.
            if (newItem != null) {
                viewDB.getHBoxQuery().setDisable(false);
                viewDB.getLabelQuery().setText(Global.QUERY_LABEL);
                new Help().setTooltip(viewDB.getTextQueryDB(), Help.SelectedTip.TEXT_QUERY_DB, Global.QueryDBType.getItemFromString(newItem));
            }
        });

        //query data
        viewDB.getTextQueryDB().setOnAction(event -> filterData());
        viewDB.getButtonQueryDB().setOnAction(event -> filterData());

        //reset query text
        viewDB.getButtonQueryReset().setOnAction(event -> {
            // Clearing the text before filtering makes the reload run with an empty query, which
            // shows all items again.
            viewDB.getTextQueryDB().setText("");
            filterData();
        });

        //export structural files
        viewDB.getButtonExportStruct().setOnAction(event -> modelDB.exportDatasetStructuralFiles(viewDB.getComboBoxDB().getSelectionModel().getSelectedItem(), stage));

        //react to change of selection
        viewDB.getTableViewFullDB().getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            // The zoom is reset before a new molecule is loaded, so each structure opens at the
            // default zoom.
            reset3DTranforms();
            updateDatabaseMolView(newSelection);
        });
        viewDB.getTableViewDataset().getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            reset3DTranforms();
            if (newSelection != null) {
                String selectedDataset = viewDB.getComboBoxDB().getSelectionModel().getSelectedItem();
                // Dataset rows load their structure from the selected dataset name, while
                // full-database rows pass their own dataset names.
                viewDB.getMolecule3D().load3DMolecule(selectedDataset, newSelection.getCAS(), newSelection.getName());
                viewDB.getMolecule3D().draw3DMolecule(true);
            }
        });

        //remember position of drag mouse
        viewDB.getGraphicContextMol().getCanvas().setOnMousePressed(mouseEvent -> viewDB.getMolecule3D().setEnterDragMouseCoo(mouseEvent.getX(), mouseEvent.getY()));
        //get dragging position of the mouse
        viewDB.getGraphicContextMol().getCanvas().setOnMouseDragged(mouseEvent -> {
            // Each drag event redraws without resetting the view, so the rotation follows the
            // mouse.
            viewDB.getMolecule3D().setDraggingMouseCoo(mouseEvent.getX(), mouseEvent.getY());
            viewDB.getMolecule3D().draw3DMolecule(false);
        });
        //stop update the drag position of the mouse
        viewDB.getGraphicContextMol().getCanvas().setOnMouseReleased(mouseEvent -> {
            // On release the current rotation and translation are kept as the base for the next
            // drag.
            viewDB.getMolecule3D().storeRotationAndTranslation();
            viewDB.getMolecule3D().setDragMouseStatus(false);
        });
        //change zoom
        viewDB.getSlider3DZoom().valueProperty().addListener(ev -> viewDB.getMolecule3D().draw3DMolecule(false));

        //change color style
        viewDB.getCheckBox3DColor().selectedProperty().addListener(event -> viewDB.getMolecule3D().draw3DMolecule(false));
        //invert background
        viewDB.getCheckBox3DInvBackgr().selectedProperty().addListener(event -> {
            // The background is inverted before the redraw so the new colours are used.
            viewDB.getMolecule3D().invertBackground();
            viewDB.getMolecule3D().draw3DMolecule(false);
        });
        //animation
        viewDB.getCheckBox3DAnimate().selectedProperty().addListener(event -> viewDB.getMolecule3D().draw3DMolecule(false));
        //change element symbol display
        viewDB.getRadioButtonElemSymbolsButCH().selectedProperty().addListener(event -> viewDB.getMolecule3D().draw3DMolecule(false));
        viewDB.getRadioButtonAllElemSymbols().selectedProperty().addListener(event -> viewDB.getMolecule3D().draw3DMolecule(false));
        viewDB.getRadioButtonNoElemSymbols().selectedProperty().addListener(event -> viewDB.getMolecule3D().draw3DMolecule(false));
        //change atom display
        viewDB.getRadioButtonAtomDispWireframe().selectedProperty().addListener(event -> viewDB.getMolecule3D().updateRemoving3DSpheres());
        viewDB.getRadioButtonAtomDispEmpirical().selectedProperty().addListener(event -> viewDB.getMolecule3D().updateAdding3DSpheres());
        viewDB.getRadioButtonAtomDispCalculated().selectedProperty().addListener(event -> viewDB.getMolecule3D().updateAdding3DSpheres());
        viewDB.getRadioButtonAtomDispVanderWaals().selectedProperty().addListener(event -> viewDB.getMolecule3D().updateAdding3DSpheres());

    }


    /**
     * change the database view: full database or dataset only
     */
    private void changeDataset() {

        //clear info text box
        viewDB.getTextInfoDB().setText("");

        //clear query text of last dataset
        viewDB.getTextQueryDB().setText("");

        // Any failure, including an empty combo selection, is reported in an alert instead of
        // being thrown to the event handler.
        try {

            //current database selection
            String selectedDataset = viewDB.getComboBoxDB().getSelectionModel().getSelectedItem();

            //full database view
            if (selectedDataset.equals(Global.FULL_DB_COMPACT) || selectedDataset.equals(Global.FULL_DB_EXPANDED)) {

                //update all fields in the full database model
                updateDatabaseView();

                //show full database table view on the view
                viewDB.getGridPaneDB().getChildren().clear();
                // The grid is cleared first, so only one of the two table views is shown at a
                // time.
                viewDB.getGridPaneDB().getChildren().add(viewDB.getTableViewFullDB());

                //done
                viewDB.getButtonExportStruct().setDisable(true);

            } //single dataset view
            else {

                //update all fields in the dataset view
                updateDatasetView();

                //show dataset view on the gridpane
                viewDB.getGridPaneDB().getChildren().clear();
                viewDB.getGridPaneDB().getChildren().add(viewDB.getTableViewDataset());

                //dataset endpoint label
                viewDB.getTableColumnDatasetEndpoint().setText(modelDB.getDataset(selectedDataset).getEndpoint());

                //update info text field
                String datasetReference = modelDB.getDataset(selectedDataset).getMultiLineReference();
                viewDB.getTextInfoDB().setText(datasetReference);

                //done
                viewDB.getButtonExportStruct().setDisable(false);
            }

        } catch (Exception e) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot change database view", e.toString());
        }

    }


    /**
     * perform the data query: fetch database or datasets items that contain the query in all their items
     */
    private void filterData() {

        //perform query
        try {

            // A query that contains whitespace is refused with an error alert and no view is
            // reloaded.
            if (!Tool.containsWhitespace(viewDB.getTextQueryDB().getText())) {

                //get dataset name
                String selectedDataset = viewDB.getComboBoxDB().getSelectionModel().getSelectedItem();

                //full database query
                if (selectedDataset.equals(Global.FULL_DB_COMPACT) || selectedDataset.equals(Global.FULL_DB_EXPANDED))
                    updateDatabaseView();
                    //single dataset query
                else
                    updateDatasetView();

            } else {
                Tool.ShowAlert.show(Alert.AlertType.ERROR, "Malformed input", "Please remove white spaces or special characters");
            }

        } catch (Exception e) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot filter data", e.toString());
        }
    }


    /**
     * update the full database view
     */
    private void updateDatabaseView() {

        //creates a Service object for a set of items
        Service<Void> service = new Service<Void>() {
            // Every update builds a new Service and rebinds the controls to it, so the table and
            // query controls follow whichever job started most recently.
            @Override
            protected Task<Void> createTask() {
                //create a Task as member class
                return new Task<Void>() {

                    @Override
                    protected Void call() {

                        //check for errors
                        try {

                            //start the iterator
                            modelDB.getIterableDatasetList().reset();

                            //loop until no more files
                            for (int i = 0; i < modelDB.getIterableDatasetList().getDatasetTotNumber(); i++) {
                                // Progress is reported as (i + 1) of the total, so it reaches 1.0
                                // on the last dataset; resetting it to 0 of 1 afterwards empties
                                // the bar.
                                updateProgress(i + 1, modelDB.getIterableDatasetList().getDatasetTotNumber());
                                modelDB.getIterableDatasetList().getNextDatasetMergeToTable();
                            }

                            //reset progress and preselect item
                            updateProgress(0, 1);
                            // Selecting the first row fires the selection listener, which resets
                            // the zoom and loads that molecule into the 3D view.
                            Platform.runLater(() -> viewDB.getTableViewFullDB().getSelectionModel().selectFirst());

                        } catch (Exception e) {
                            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot display database", e.toString());
                        }

                        //done
                        Platform.runLater(()-> viewDB.getTableViewFullDB().refresh());
                        return null;

                    }

                };
            }
        };

        //bind query controls
        bindQueryControls(service);

        //bind progress display
        viewDB.getProgressBarQuery().progressProperty().bind(service.progressProperty());

        //restart service
        service.restart();

    }


    /**
     * update the database view: single dataset
     */
    private void updateDatasetView() {

        //creates a Service object for a set of items
        Service<Void> service = new Service<Void>() {
            // Every update builds a new Service and rebinds the controls to it, so the table and
            // query controls follow whichever job started most recently.
            @Override
            protected Task<Void> createTask() {
                //create a Task as member class
                return new Task<Void>() {

                    @Override
                    protected Void call() {

                        //check for errors
                        try {

                            //start the iterator
                            modelDB.getIterableDatasetRowList().reset(viewDB.getComboBoxDB().getSelectionModel().getSelectedItem());

                            //loop over all rows
                            for (int i = 0; i < modelDB.getIterableDatasetRowList().getTotRows(); i++) {
                                // Progress is reported as (i + 1) of the total rows, reaching 1.0
                                // on the last row before it is reset to 0 of 1.
                                updateProgress(i + 1, modelDB.getIterableDatasetRowList().getTotRows());
                                modelDB.getIterableDatasetRowList().next();
                            }

                            //reset progress and preselect item
                            updateProgress(0, 1);
                            // Selecting the first row fires the dataset selection listener, which
                            // loads that molecule into the 3D view.
                            Platform.runLater(() -> viewDB.getTableViewDataset().getSelectionModel().selectFirst());

                        } catch (Exception e) {
                            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot display dataset", e.toString());
                        }

                        //done
                        Platform.runLater(()-> viewDB.getTableViewDataset().refresh());
                        return null;

                    }

                };
            }
        };

        //bind query controls
        bindQueryControls(service);

        //bind progress display
        viewDB.getProgressBarQuery().progressProperty().bind(service.progressProperty());

        //restart service
        service.restart();

    }


    /**
     * query controls binding to perform an asynchronous job related to the given service
     *
     * @param service the service whose running state drives the controls
     */
    private void bindQueryControls(Service<Void> service) {

        //full database table view
        viewDB.getTableViewFullDB().disableProperty().bind(service.runningProperty());

        //dataset table view
        viewDB.getTableViewDataset().disableProperty().bind(service.runningProperty());

        //query controls
        viewDB.getVBoxQueryGroup().disableProperty().bind(service.runningProperty());

        //progress bar status
        viewDB.getProgressBarQuery().disableProperty().bind(service.runningProperty().not());

    }


    /**
     * update 3D view of the molecule
     *
     * @param selectedItem the selected full database item
     */
    private void updateDatabaseMolView(ModelDB.ItemFullDB selectedItem) {

        // Holds the index of the first line separator in the dataset names, or -1 when there is
        // none.
        int iCarriageReturn;

        if (selectedItem != null) {

            //position of the first line separator in the dataset names
            iCarriageReturn = selectedItem.getDataset().indexOf(System.lineSeparator());

            //compact view uses only the first line
            String selectedDataset = viewDB.getComboBoxDB().getSelectionModel().getSelectedItem();
            // In the compact view only the text before the first line separator is passed to the
            // 3D loader; when there is no separator (index -1) the whole dataset string is used.
            if (selectedDataset.equals(Global.FULL_DB_COMPACT) && iCarriageReturn >= 0) {
                viewDB.getMolecule3D().load3DMolecule(selectedItem.getDataset().substring(0, iCarriageReturn), selectedItem.getCAS(), selectedItem.getName());
            } else {
                viewDB.getMolecule3D().load3DMolecule(selectedItem.getDataset(), selectedItem.getCAS(), selectedItem.getName());
            }

            //given the actual preferences draw the molecule
            viewDB.getMolecule3D().draw3DMolecule(true);

        }

    }


    /**
     * reset zoom of the 3D displayed structure
     */
    private void reset3DTranforms() {
        // Setting the slider fires the zoom listener, which redraws the molecule.
        viewDB.getSlider3DZoom().setValue(viewDB.getDefaultSlider3DZoomPos());
    }


    /**
     * copy selected item properties from database table view to clipboard
     */
    private void copyDatabaseTableViewDatabaseToClipboard() {

        //current table view
        TableView<ModelDB.ItemFullDB> tableView = viewDB.getTableViewFullDB();

        //buffer used to add all selected elements in the table view
        StringBuffer stringBuffer = new StringBuffer();

        //take all columns of the table view
        ObservableList<TableColumn<ModelDB.ItemFullDB, ?>> columns = tableView.getColumns();

        //add the title row
        for (int i = 0; i < columns.size(); i++) {
            // The header row uses the column titles as shown, tab-separated, ending with the
            // platform line separator.
            stringBuffer.append(columns.get(i).getText());
            if (i < columns.size() - 1) {
                stringBuffer.append("\t");
            } else {
                stringBuffer.append(System.lineSeparator());
            }
        }

        //add the selected rows of the table view
        ObservableList<ModelDB.ItemFullDB> selectedItems = tableView.getSelectionModel().getSelectedItems();
        // Each selected item can expand to several clipboard rows, one per structural line, each
        // repeating the item's leading fields.
        for (ModelDB.ItemFullDB item : selectedItems) {

            //retrieve all dataset fields
            String[] allItems = item.getAllFields();
            StringBuffer structuralBuffer = new StringBuffer();

            //loop up to structural type
            int iStructureType = allItems.length - 3;
            // Walks indices up to and including iStructureType = length - 3, so the last three
            // fields (atom, bond and xCloud blocks) are read at i, i + 1 and i + 2 in the final
            // pass; with fewer than three fields the index goes negative and nothing is appended
            // for that item.
            for (int i = 0; i <= iStructureType; i++) {

                //collect the leading fields, repeated on every structural row
                if (i < iStructureType) {
                    // Leading fields are joined with tabs but no trailing tab, because each
                    // structural row below adds its own tab after this prefix; e.g. 5 fields give
                    // 2 leading fields "a\tb".
                    structuralBuffer.append(allItems[i]);
                    if (i < iStructureType - 1)
                        structuralBuffer.append("\t");
                }
                //structure-related fields
                else {

                    //retrieve the structural info
                    ArrayList<String> atomContent = new ArrayList<>(), bondContent = new ArrayList<>(), xCloudContent = new ArrayList<>();

                    //create the scanner
                    try (Scanner atomScanner = new Scanner(allItems[i]);) {

                        //add all the lines
                        while (atomScanner.hasNext())
                            atomContent.add(atomScanner.nextLine());

                    }

                    //create the scanner
                    try (Scanner bondScanner = new Scanner(allItems[i + 1]);) {

                        //add all the lines
                        while (bondScanner.hasNext())
                            bondContent.add(bondScanner.nextLine());

                    }

                    //create the scanner
                    try (Scanner xCloudScanner = new Scanner(allItems[i + 2]);) {

                        //add all the lines
                        while (xCloudScanner.hasNext())
                            xCloudContent.add(xCloudScanner.nextLine());

                    }

                    //the loop is via atomic rows
                    for (int ii = 0; ii < atomContent.size(); ii++) {

                        //previous fields
                        stringBuffer.append(structuralBuffer);
                        // One output row is written per atom line, with the bond and xCloud lines
                        // of the same index beside it, so those two blocks must have at least as
                        // many lines as the atom block or get(ii) throws.
                        stringBuffer.append("\t");

                        //atom info
                        stringBuffer.append(atomContent.get(ii));
                        stringBuffer.append("\t");

                        //bond info
                        stringBuffer.append(bondContent.get(ii));
                        stringBuffer.append("\t");

                        //xCloud info
                        stringBuffer.append(xCloudContent.get(ii));

                        //end of this row
                        stringBuffer.append(System.lineSeparator());

                    }

                }
            }
        }

        //write clipboard
        final ClipboardContent content = new ClipboardContent();
        // The clipboard gets plain tab-separated text, which can be pasted into a spreadsheet.
        content.putString(stringBuffer.toString());
        Clipboard.getSystemClipboard().setContent(content);
    }


    /**
     * copy selected item properties from dataset table view to clipboard
     */
    private void copyDatasetTableViewDatabaseToClipboard() {

        //current table view
        TableView<ModelDB.ItemDataset> tableView = viewDB.getTableViewDataset();

        //buffer used to add all selected elements in the table view
        StringBuffer stringBuffer = new StringBuffer();

        //take all columns of the table view
        ObservableList<TableColumn<ModelDB.ItemDataset, ?>> columns = tableView.getColumns();

        //add the title row
        for (int i = 0; i < columns.size(); i++) {
            // The header row uses the column titles as shown, tab-separated, ending with the
            // platform line separator.
            stringBuffer.append(columns.get(i).getText());
            if (i < columns.size() - 1) {
                stringBuffer.append("\t");
            } else {
                stringBuffer.append(System.lineSeparator());
            }
        }

        //add the selected rows of the table view
        ObservableList<ModelDB.ItemDataset> selectedItems = tableView.getSelectionModel().getSelectedItems();
        for (ModelDB.ItemDataset item : selectedItems) {

            //retrieve all dataset fields
            String[] allItems = item.getAllFields();

            //dataset fields
            for (int i = 0; i < allItems.length; i++) {

                //append the item, line breaks replaced by spaces
                stringBuffer.append(allItems[i].replace(System.lineSeparator(), "  "));

                // Tabs separate fields and the last field ends the row with the platform line
                // separator.
                if (i < allItems.length - 1)
                    stringBuffer.append("\t");
                else
                    stringBuffer.append(System.lineSeparator());

            }

        }

        //write clipboard
        final ClipboardContent content = new ClipboardContent();
        // The clipboard gets plain tab-separated text, which can be pasted into a spreadsheet.
        content.putString(stringBuffer.toString());
        Clipboard.getSystemClipboard().setContent(content);

    }


}
