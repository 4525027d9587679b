package synorel;

import java.util.ArrayList;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import javafx.util.Pair;
import synorel.Global.DatasetItemType;
import synorel.Tool.ShowAlertLog;
import synorel.Tool.StyledValue;
import synorel.Tool.StyledValueDoubleComparator;
import synorel.Tool.StyledValueIntegerComparator;
import synorel.Tool.StyledValueStringComparator;

import static synorel.Global.DESCRIPTOR_COL_COUNT;
import static synorel.Global.DESCRIPTOR_COL_NAME;
import static synorel.Global.DESCRIPTOR_RANGE_WARNING;
import static synorel.Global.EMPTY_ROW_STR;
import static synorel.Global.ENDPOINT_RANGE_WARNING;
import static synorel.Global.EXTERNAL_DATA_WARNING;
import static synorel.Global.INVALID_RESULT;
import static synorel.Global.NO_ENDPOINT_STR;
import static synorel.Global.NO_NAME_STR;
import static synorel.Global.NO_NUMBER_STR;
import static synorel.Global.RESIDUAL_OUT_OF_THRESHOLD;
import static synorel.Global.ROW_DATA_WARNING;
import static synorel.Global.STANDARD_RES_THRESHOLD;
import static synorel.Tool.NumberFormat.NO_TRAILING_ZEROES;
import static synorel.Tool.createStyledCellCallback;
import static synorel.Tool.getFormattedValueNoTrailingZeroes;
import static synorel.Tool.getFormattedValueTrailingZeroes;
import static synorel.Tool.removeHtmlTags;

public class ModelEQ {

    private final QSARModel qsarModel;
    private ViewEQ viewEQ;
    private ObservableList<String> modelListItems;                              //elementi comboBox dei modelli
    private ArrayList<Pair<String, DatasetItemType>> predictionDatasetTableListItemType;

    /**
     * Constructor
     */
    ModelEQ() {
        qsarModel = new QSARModel();
        viewEQ = null;
    }

    /**
     * Set reference to ViewEQ object
     *
     * @param viewEQ Reference to ViewEQ object
     */
    public void setViewEQReference(ViewEQ viewEQ) {
        this.viewEQ = viewEQ;
    }

    /**
     * Return the list of type for each column of prediction dataset table
     *
     * @return the list of type for each column of prediction dataset table
     */
    public ArrayList<Pair<String, DatasetItemType>> getPredictionDatasetTableListItemType() {
        return predictionDatasetTableListItemType;
    }

    /* COMBO BOX SECTION ************************************************************************************************************************/
    /**
     * Prepare QSAR dataset combo box items
     *
     * @param comboBox Dataset combo box to initialize
     */
    public void prepareDatasetComboBoxItems(ComboBox<String> comboBox) {
        //inizializza lista nomi modelli
        ArrayList<String> modelListArray = new ArrayList();
        for (String modelName : qsarModel.getAllModelsName()) {
            modelListArray.add(modelName);
        }

        //riordina l'array dei nomi
        modelListArray.sort((String o1, String o2) -> o1.compareToIgnoreCase(o2));

        //inserisce in comboBox
        modelListItems = FXCollections.observableArrayList(modelListArray);
        // The combo box receives its own copy of modelListItems.
        comboBox.setItems(FXCollections.observableArrayList(modelListItems));
        comboBox.setPromptText("Click here to select a model");
    }

    /**
     * Return items added to Model Combo Box
     *
     * @return List of items in Model Combo Box
     */
    public ObservableList<String> getItemsForModelComboBox() {
        return modelListItems;
    }

    /**
     * Return the QSARINSModel object specific for modelName model
     *
     * @param modelName My model name
     * @return The QSARINSModel object specific for modelName model
     */
    public QSARModel.QSARINSModel getQSARModel(String modelName) {
        return qsarModel.getModel(modelName);
    }

    /**
     * Load Training Set descriptors' values for a specific model name in table view
     *
     * @param tableView TableView to populate
     * @param modelName Name of a training QSAR model
     */
    public void loadTrainingDatasetTableView(TableView<ObservableList<Object>> tableView, String modelName) {
        //pulisci precedenti
        tableView.getColumns().clear();
        tableView.getItems().clear();

        //recupera il QSAR model
        QSARModel.QSARINSModel qsarINSModel = qsarModel.getModel(modelName);

        //numero di descrittori
        int descriptorNumber = qsarINSModel.getEquationCoefficients().length - 1;

        //colonne
        for (int i = 0; i < descriptorNumber + 2; i++) {
            //TableColumn (ATTENZIONE!! non funziona con Object...)
            final TableColumn column;
            if (i < 2) {
                if (i == 0) {
                    column = new TableColumn(DESCRIPTOR_COL_COUNT);
                    column.setPrefWidth(45);
                } else {
                    column = new TableColumn(DESCRIPTOR_COL_NAME);
                    column.setPrefWidth(100);
                }
            } else {
                column = new TableColumn(qsarINSModel.getDescriptorName(i - 2));
                column.setPrefWidth(100);

                //formatta numeri
                column.setCellFactory(Tool.createFormattedNoTrailingZeroCallback());
            }
            // The lambda below needs an effectively final copy of the loop index; each column then
            // reads its own cell j from the row list.
            final int j = i;

            //ATTENZIONE!! se no non funziona dobbiamo usare una variabile final!
            column.setCellValueFactory(
                    (Callback<TableColumn.CellDataFeatures<ObservableList, Object>, ObservableValue<Object>>) (
                            TableColumn.CellDataFeatures<ObservableList, Object> param) -> new ReadOnlyObjectWrapper<>(param.getValue().get(j)));
            tableView.getColumns().add(column);
        }

        //righe
        double[][] trainingDescriptorSet = qsarINSModel.getTrainingDescriptorSet();
        String[] trainingSetObjectName = qsarINSModel.getTrainingSetObjectName();
        int trainingObjects = qsarINSModel.getTrainingObjectsCount();

        for (int i = 0; i < trainingObjects; i++) {
            //crea una riga
            ObservableList<Object> row = FXCollections.observableArrayList();
            for (int j = 0; j < descriptorNumber + 2; j++) {
                if (j < 2) {
                    if (j == 0) {
                        row.add(i + 1);
                    } else {
                        row.add(trainingSetObjectName[i]);
                    }
                } else {
                    row.add(trainingDescriptorSet[i][j - 2]);
                }
            }

            //inserisce in tableview
            tableView.getItems().add(row);
        }
    }

    /**
     * Add default string value text to a table view row
     *
     * @param selectedRow My selected row to add the default string value
     */
    public void addDefaultStringItem(ObservableList<StyledValue> selectedRow) {
        selectedRow.add(new StyledValue(NO_NAME_STR, IsNumeric.NO, Double.MIN_VALUE, Double.MAX_VALUE, Color.GREY, null, null));
    }

    /**
     * Add string value text to a table view row
     *
     * @param selectedRow My selected row to add the default string value
     * @param str String to add to selected row
     */
    public void addStringItem(ObservableList<StyledValue> selectedRow, String str) {
        selectedRow.add(new StyledValue(str, IsNumeric.NO, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
    }

    /**
     * Add numeric string value text to a table view row
     *
     * @param selectedRow My selected row to add the default string value
     * @param str Numeric string to add to selected row
     */
    public void addNumericStringItem(ObservableList<StyledValue> selectedRow, String str) {
        selectedRow.add(new StyledValue(str, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
    }

    /**
     * Add default value to a table view row
     *
     * @param selectedRow My selected row to add the default string value
     * @param val Integer value to add
     */
    public void addIntegerItem(ObservableList<StyledValue> selectedRow, Integer val) {
        selectedRow.add(new StyledValue(val, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
    }

    /**
     * Add double value to a table view row
     *
     * @param selectedRow My selected row to add the default string value
     * @param val Double value to add
     */
    public void addDoubleItem(ObservableList<StyledValue> selectedRow, Double val) {
        selectedRow.add(new StyledValue(val, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
    }

    /**
     * Add double warning value to a table view row
     *
     * @param selectedRow My selected row to add the default string value
     * @param val Double warning value to add
     * @param warning Tooltip warning error
     */
    public void addWarningDoubleItem(ObservableList<StyledValue> selectedRow, Double val, String warning) {
        selectedRow.add(new StyledValue(val, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null, warning));
    }

    /**
     * Add default descriptor value for default item
     *
     * @param selectedRow My selected row to add the default string value
     * @param qsarINSModel QSARModel object
     * @param descriptorNumber Descriptor's number
     */
    public void addDefaultDescriptorItem(ObservableList<StyledValue> selectedRow, QSARModel.QSARINSModel qsarINSModel, int descriptorNumber) {
        selectedRow.add(new StyledValue(NO_NUMBER_STR,
                 IsNumeric.YES,
                 qsarINSModel.getDescriptorMinValueTrainingSet(descriptorNumber), 
                 qsarINSModel.getDescriptorMaxValueTrainingSet(descriptorNumber), 
                 Color.GREY,
                 DESCRIPTOR_RANGE_WARNING,
                 null));
    }

    /**
     * Add Not a Number (NaN) descriptor
     *
     * @param selectedRow My selected row to add the NaN descriptor item
     */
    public void addNaNWarningDescriptorItem(ObservableList<StyledValue> selectedRow) {
        selectedRow.add(new StyledValue(Double.NaN, IsNumeric.YES,
                Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, ROW_DATA_WARNING, "Not a number"));
    }

    /**
     * Add valid value for Descriptor item
     *
     * @param selectedRow My selected row to add the correct descriptor item
     * @param qsarINSModel QSARModel object
     * @param val Descriptor value
     * @param descriptorNumber Descriptor's number
     */
    public void addOKDescriptorItem(ObservableList<StyledValue> selectedRow, QSARModel.QSARINSModel qsarINSModel, Double val, int descriptorNumber) {
        selectedRow.add(new StyledValue(val, IsNumeric.YES,
                qsarINSModel.getDescriptorMinValueTrainingSet(descriptorNumber), 
                qsarINSModel.getDescriptorMaxValueTrainingSet(descriptorNumber), 
                Color.BLACK, DESCRIPTOR_RANGE_WARNING, null));
    }

    /**
     * Add warning value for Descriptor item
     *
     * @param selectedRow My selected row to add the warning descriptor item
     * @param qsarINSModel QSARModel object
     * @param val Descriptor value
     * @param descriptorNumber Descriptor's number
     */
    public void addWarningDescriptorItem(ObservableList<StyledValue> selectedRow, QSARModel.QSARINSModel qsarINSModel, Double val, int descriptorNumber) {
        selectedRow.add(new StyledValue(val, IsNumeric.YES,
                qsarINSModel.getDescriptorMinValueTrainingSet(descriptorNumber), 
                qsarINSModel.getDescriptorMaxValueTrainingSet(descriptorNumber), 
                Color.RED, DESCRIPTOR_RANGE_WARNING, DESCRIPTOR_RANGE_WARNING + System.lineSeparator()
                + "(" + getFormattedValueNoTrailingZeroes(qsarINSModel.getDescriptorMinValueTrainingSet(descriptorNumber)) 
                + " ÷ " + getFormattedValueNoTrailingZeroes(qsarINSModel.getDescriptorMaxValueTrainingSet(descriptorNumber)) + ")"));
    }

    /**
     * Add default endpoint value item
     *
     * @param selectedRow My selected row to add the default endpoint item
     * @param qsarINSModel QSARModel object
     */
    public void addDefaultEndpointItem(ObservableList<StyledValue> selectedRow, QSARModel.QSARINSModel qsarINSModel) {
        selectedRow.add(new StyledValue(NO_ENDPOINT_STR,
                IsNumeric.YES,
                qsarINSModel.getEndpointMinValueTrainingSet(), 
                qsarINSModel.getEndpointMaxValueTrainingSet(), 
                Color.GREY, ENDPOINT_RANGE_WARNING, null));
    }

    /**
     * Add warning value for endpoint value item
     *
     * @param selectedRow My selected row to add the warning endpoint item
     * @param qsarINSModel QSARModel object
     * @param val Endpoint value
     */
    public void addWarningEndpointItem(ObservableList<StyledValue> selectedRow, QSARModel.QSARINSModel qsarINSModel, Double val) {
        selectedRow.add(new StyledValue(val, IsNumeric.YES,
                qsarINSModel.getEndpointMinValueTrainingSet(), 
                qsarINSModel.getEndpointMaxValueTrainingSet(), 
                Color.RED, ENDPOINT_RANGE_WARNING, ENDPOINT_RANGE_WARNING + System.lineSeparator()
                + "(" + getFormattedValueNoTrailingZeroes(qsarINSModel.getEndpointMinValueTrainingSet()) 
                + " ÷ " + getFormattedValueNoTrailingZeroes(qsarINSModel.getEndpointMaxValueTrainingSet()) + ")"));
    }

    /**
     * Add valid value for endpoint value item
     *
     * @param selectedRow My selected row to add the valid endpoint item
     * @param qsarINSModel QSARModel object
     * @param val Endpoint value
     */
    public void addOKEndpointItem(ObservableList<StyledValue> selectedRow, QSARModel.QSARINSModel qsarINSModel, Double val) {
        selectedRow.add(new StyledValue(val, IsNumeric.YES,
                qsarINSModel.getEndpointMinValueTrainingSet(), 
                qsarINSModel.getEndpointMaxValueTrainingSet(), 
                Color.BLACK, ENDPOINT_RANGE_WARNING, null));
    }

    /**
     * Add default status value item
     *
     * @param selectItem My selected item to add the default status
     */
    public void addDefaultStatusItem(ObservableList<StyledValue> selectItem) {
        selectItem.add(new StyledValue(EMPTY_ROW_STR, IsNumeric.NO,
                Double.MIN_VALUE, Double.MAX_VALUE, Color.GREY, EXTERNAL_DATA_WARNING, null));
    }

    /**
     * Add status value (warning or OK value) item
     *
     * @param selectItem My selected item to add the status item
     * @param lineWithError Warning or OK value item
     */
    public void addStatusItem(ObservableList<StyledValue> selectItem, boolean lineWithError) {
        if (lineWithError) {
            selectItem.add(new StyledValue("Warning", IsNumeric.NO,
                    Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null, ROW_DATA_WARNING));
        } else {
            selectItem.add(new StyledValue("OK", IsNumeric.NO,
                    Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
        }
    }

    /**
     * Update status value (warning or OK value) item
     *
     * @param selectItem My selected item to add the status item
     * @param lineWithError Warning or OK value item
     */
    public void updateStatusItem(ObservableList<StyledValue> selectItem, boolean lineWithError) {
        if (lineWithError) {
            // The status is the last cell of a prediction dataset row, so it is replaced in place
            // at size - 1.
            selectItem.set(selectItem.size() - 1, new StyledValue("Warning", IsNumeric.NO,
                    Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null, ROW_DATA_WARNING));
        } else {
            selectItem.set(selectItem.size() - 1, new StyledValue("OK", IsNumeric.NO,
                    Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
        }
    }

    /**
     * Load Training Set predicted endpoint in table view for a specific model name
     *
     * @param tableView TableView to populate with model's predicted endpoints
     * @param hatTableColumn Table View column for HAT value
     * @param modelName Name of a training QSAR model
     */
    public void loadTrainingEndpointTableView(TableView<ObservableList<StyledValue>> tableView, 
                                              TableColumn<ObservableList<StyledValue>, StyledValue> hatTableColumn, 
                                              String modelName) {
        //pulisci precedenti
        tableView.getItems().clear();

        //recupera il QSAR model
        QSARModel.QSARINSModel qsarINSModel = qsarModel.getModel(modelName);

        //recupera gli endpoint sperimentali
        double[] trainingExperimentalEndpointSet = qsarINSModel.getTrainingExperimentalEndpointSet();

        //calcola gli endpoints predetti
        double[] predictedEndpointSet = Statistic.predictResponseByModelEquation(qsarINSModel.getEquationCoefficients(),
                qsarINSModel.getTrainingDescriptorSet());

        //calcola gli endpoint predetti con equazioni con singolo LOO
        double[] predictedEndpointSetByLOOEq = qsarINSModel.getPredictedEndpointSetByLOOEq();

        //calcola residual leverage
        double[][] hat = Statistic.calculateHAT(qsarINSModel.getTrainingDescriptorSet());

        //adatta nome colonna
        hatTableColumn.setText("HAT i/i (h* = " + getFormattedValueTrailingZeroes(qsarINSModel.getInternalValidationHstar()) + ")");

        //righe
        String[] trainingSetObjectName = qsarINSModel.getTrainingSetObjectName();
        // One row per training object, each carrying the same index into names, endpoints,
        // predictions and the HAT matrix.
        int trainingObjects = qsarINSModel.getTrainingObjectsCount(); //numero di righe uguale a numero training objects

        for (int i = 0; i < trainingObjects; i++) {
            //crea una riga
            ObservableList<StyledValue> row = FXCollections.observableArrayList();

            //crea la riga con il numero di riga
            addIntegerItem(row, i + 1);

            //crea la riga con il nome del composto iniziale [1]
            addStringItem(row, trainingSetObjectName[i]);

            //crea la riga con l'endpoint sperimentale [2]
            addDoubleItem(row, trainingExperimentalEndpointSet[i]);

            //crea la riga con l'endpoint predetto
            addDoubleItem(row, predictedEndpointSet[i]);

            //crea la riga con i valori di HAT
            //aggiunge il valore del residual leverato (proprio valore o se non possibile, valore infinito o NaN)
            Double hatValue = hat[i][i];
            // A value above h* is marked red first. Infinity is also caught here, so only NaN
            // reaches the next branch.
            if (hatValue > qsarINSModel.getInternalValidationHstar()) {
                //bound hat value too
                row.add(new StyledValue(hatValue,
                        IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null,
                        "HAT value is bigger than h* (" + getFormattedValueTrailingZeroes(qsarINSModel.getInternalValidationHstar()) + ")"));
            } else if (hatValue.isInfinite() || hatValue.isNaN()) {
                addWarningDoubleItem(row, hatValue, INVALID_RESULT);
            } else {
                addDoubleItem(row, hatValue);
            }

            //crea la riga con il residual
            addDoubleItem(row, predictedEndpointSet[i] - trainingExperimentalEndpointSet[i]);

            //crea la riga con il residual standardizzato
            Double standardizedResidual = (predictedEndpointSet[i] - trainingExperimentalEndpointSet[i])
                    / (qsarINSModel.getFittingS() * StrictMath.sqrt(1 - hat[i][i]));
            // An absolute value above 2.5 is flagged. NaN fails this test and falls to the
            // invalid-result branch.
            if (StrictMath.abs(standardizedResidual) > STANDARD_RES_THRESHOLD) {
                //bound predicted value with red
                row.add(new StyledValue(standardizedResidual,
                        IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null,
                        RESIDUAL_OUT_OF_THRESHOLD + System.lineSeparator()
                        + "Value" + getFormattedValueTrailingZeroes(standardizedResidual) + ", threshold " + STANDARD_RES_THRESHOLD));

            } else if (standardizedResidual.isInfinite() || standardizedResidual.isNaN()) {
                addWarningDoubleItem(row, standardizedResidual, INVALID_RESULT);
            } else {
                addDoubleItem(row, standardizedResidual);
            }

            //crea la riga con l'endpoint training set predetto con eq LOO
            addDoubleItem(row, predictedEndpointSetByLOOEq[i]);

            //crea la riga con il residual
            addDoubleItem(row, predictedEndpointSetByLOOEq[i] - trainingExperimentalEndpointSet[i]);

            //crea la riga con il residual standardizzato
            Double standardizedResidualLOO = (predictedEndpointSetByLOOEq[i] - trainingExperimentalEndpointSet[i])
                    / (qsarINSModel.getFittingS() * StrictMath.sqrt(1 - hat[i][i]));
            if (StrictMath.abs(standardizedResidualLOO) > STANDARD_RES_THRESHOLD) {
                //bound predicted value with red
                row.add(new StyledValue(standardizedResidualLOO,
                        IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null,
                        RESIDUAL_OUT_OF_THRESHOLD + System.lineSeparator()
                        + "Value" + getFormattedValueTrailingZeroes(standardizedResidualLOO) + ", threshold " + STANDARD_RES_THRESHOLD));

            } else if (standardizedResidualLOO.isInfinite() || standardizedResidualLOO.isNaN()) {
                addWarningDoubleItem(row, standardizedResidualLOO, INVALID_RESULT);
            } else {
                addDoubleItem(row, standardizedResidualLOO);
            }

            //inserisce in tableview
            tableView.getItems().add(row);
        }

        //rinfresca la tableView
        tableView.refresh();
    }

    /**
     * Load Prediction Set descriptors' values and endpoints for a specific model name in table view
     *
     * @param tableView TableView to populate
     * @param modelName Name of a training QSAR model
     */
    public void loadPredictionDatasetTableView(TableView<ObservableList<StyledValue>> tableView, String modelName) {
        //pulisci precedenti
        tableView.getColumns().clear();
        tableView.getItems().clear();

        //recupera il QSAR model
        QSARModel.QSARINSModel qsarINSModel = qsarModel.getModel(modelName);

        //numero di descrittori
        int descriptorNumber = qsarINSModel.getEquationCoefficients().length - 1;

        //definisce posizione colonna inizio descrittori, endpoint e status
        int firstDescriptorPosition = 2;
        int endpointPosition = firstDescriptorPosition + descriptorNumber;
        int statusPosition = endpointPosition + 1;

        //definisce type item prediction dataset
        predictionDatasetTableListItemType = new ArrayList<>();

        //colonne
        for (int i = 0; i < firstDescriptorPosition + descriptorNumber + 1 + 1; i++) {
            //TableColumn (ATTENZIONE!! non funziona con Object...)
            final TableColumn column;
            if (i < firstDescriptorPosition) {
                if (i == 0) {
                    column = new TableColumn(DESCRIPTOR_COL_COUNT);
                    column.setPrefWidth(45);
                    column.setEditable(false);
                    column.setComparator(new StyledValueIntegerComparator());
                    predictionDatasetTableListItemType.add(new Pair(DESCRIPTOR_COL_COUNT, DatasetItemType.INFO));
                } else {
                    column = new TableColumn(DESCRIPTOR_COL_NAME);
                    column.setPrefWidth(100);
                    column.setComparator(new StyledValueStringComparator());
                    predictionDatasetTableListItemType.add(new Pair(DESCRIPTOR_COL_NAME, DatasetItemType.NAME));
                    // The handler is queued with Platform.runLater, so the row check runs after
                    // the current edit-commit event has finished on the FX thread.
                    column.setOnEditCommit(
                            event -> {
                                // Checks the selected row and appends a fresh empty row once it
                                // and the last row have all descriptors typed.
                                Platform.runLater(() -> addEmptyTableViewRowAndAcceptCurrentIfComplete(tableView, qsarINSModel, firstDescriptorPosition, descriptorNumber));
                            }
                    );
                }
            } else if (i < endpointPosition) {
                column = new TableColumn(qsarINSModel.getDescriptorName(i - firstDescriptorPosition));
                column.setPrefWidth(100);
                column.setComparator(new StyledValueDoubleComparator());
                predictionDatasetTableListItemType.add(new Pair(qsarINSModel.getDescriptorName(i - firstDescriptorPosition), DatasetItemType.DESCRIPTOR));
                column.setOnEditCommit(
                        event -> {
                            Platform.runLater(() -> addEmptyTableViewRowAndAcceptCurrentIfComplete(tableView, qsarINSModel, firstDescriptorPosition, descriptorNumber));
                        }
                );
            } else if (i < statusPosition) {
                column = new TableColumn(removeHtmlTags(qsarINSModel.getEndpointNameWithUnitMeasure()));
                column.setPrefWidth(100);
                column.setComparator(new StyledValueDoubleComparator());
                predictionDatasetTableListItemType.add(new Pair(qsarINSModel.getEndpointName(), DatasetItemType.ENDPOINT));
                column.setOnEditCommit(
                        event -> {
                            Platform.runLater(() -> addEmptyTableViewRowAndAcceptCurrentIfComplete(tableView, qsarINSModel, firstDescriptorPosition, descriptorNumber));
                        }
                );
            } else {
                column = new TableColumn("Status");
                column.setPrefWidth(100);
                column.setComparator(new StyledValueStringComparator());
                // Status is derived from the other cells, so it is not editable.
                column.setEditable(false);
                // The status entry gets INFO, so addAllPredictionDataToModel falls into the
                // default branch and skips it.
                predictionDatasetTableListItemType.add(new Pair("Status", DatasetItemType.INFO)); //not important
            }

            //formatta numeri senza zeri finali
            column.setCellFactory(createStyledCellCallback(NO_TRAILING_ZEROES));
            
            final int j = i;

            //ATTENZIONE!! se no non funziona dobbiamo usare una variabile final!
            column.setCellValueFactory(
                    (Callback<TableColumn.CellDataFeatures<ObservableList, Object>, ObservableValue<Object>>) (
                            TableColumn.CellDataFeatures<ObservableList, Object> param) -> new ReadOnlyObjectWrapper<>(param.getValue().get(j)));
            tableView.getColumns().add(column);
        }

        //righe
        double[][] allPredictionDescriptorSet = qsarINSModel.getAllPredictionDescriptorSet();
        Tool.CheckedValue[] allPredictionExperimentalEndpointSet = qsarINSModel.getAllPredictionExperimentalEndpointSet();
        String[] allPredictionSetObjectName = qsarINSModel.getAllPredictionSetObjectName();
        int predictionObjects = qsarINSModel.getPredictionObjectsCount();

        for (int i = 0; i < predictionObjects; i++) {
            //crea una riga
            ObservableList<StyledValue> row = FXCollections.observableArrayList();
            // Set by any out-of-range descriptor or endpoint. It is read when the status cell is
            // built, and that cell comes last in the row, so the status reflects every cell before
            // it.
            boolean lineWithError = false;
            for (int j = 0; j < firstDescriptorPosition + descriptorNumber + 1 + 1; j++) {
                if (j < firstDescriptorPosition) {
                    if (j == 0) {
                        addIntegerItem(row, i + 1);
                    } else {
                        addStringItem(row, allPredictionSetObjectName[i]);
                    }
                } else if (j < endpointPosition) {

                    // Descrittori (visualizzati tutti e gli errori di range riscontrati)
                    if ((allPredictionDescriptorSet[i][j - firstDescriptorPosition] < qsarINSModel.getDescriptorMinValueTrainingSet(j - firstDescriptorPosition))
                            || (allPredictionDescriptorSet[i][j - firstDescriptorPosition] > qsarINSModel.getDescriptorMaxValueTrainingSet(j - firstDescriptorPosition))) {
                        addWarningDescriptorItem(row, qsarINSModel, allPredictionDescriptorSet[i][j - firstDescriptorPosition], j - firstDescriptorPosition);
                        lineWithError = true;
                    } else {
                        addOKDescriptorItem(row, qsarINSModel, allPredictionDescriptorSet[i][j - firstDescriptorPosition], j - firstDescriptorPosition);
                    }
                } else if (j < statusPosition) {

                    //Endpoint
                    if (!allPredictionExperimentalEndpointSet[i].isMissing) {
                        //è presente
                        if ((allPredictionExperimentalEndpointSet[i].value < qsarINSModel.getEndpointMinValueTrainingSet())
                                || (allPredictionExperimentalEndpointSet[i].value > qsarINSModel.getEndpointMaxValueTrainingSet())) {
                            //not ok
                            addWarningEndpointItem(row, qsarINSModel, allPredictionExperimentalEndpointSet[i].value);
                            lineWithError = true;
                        } else {
                            addOKEndpointItem(row, qsarINSModel, allPredictionExperimentalEndpointSet[i].value);
                        }
                    } else {
                        //non esiste
                        addDefaultEndpointItem(row, qsarINSModel);
                    }
                } else {
                    //status
                    addStatusItem(row, lineWithError);
                }
            }

            //inserisce in tableview
            tableView.getItems().add(row);
        }

        //Ultima riga vuota (valori di default)
        addEmptyTableViewRowAndAcceptCurrentIfComplete(tableView, qsarINSModel, firstDescriptorPosition, descriptorNumber);

    }

    //Ultima riga vuota (valori di default)
    private void addEmptyTableViewRowAndAcceptCurrentIfComplete(TableView<ObservableList<StyledValue>> tableView, QSARModel.QSARINSModel qsarINSModel, int firstDescriptorPosition, int descriptorNumber) {
        // On an empty table the else branch only appends an empty row.
        if (tableView.getItems().size() > 0) {
            //se la tabella non è vuota allora: accetta la riga se completa (= quindi senza problemi => warning = false) altrimenti aggiungi una riga vuota
            int rowCount = tableView.getItems().size(); //rows = number

            ObservableList<StyledValue> selectedRow = tableView.getSelectionModel().getSelectedItem();
            // With no selection there is nothing to validate, so only an empty row is added.
            if (selectedRow == null) {
                //aggiungi una riga vuota e termina
                addEmptyEdpointDatasetTableViewRow(tableView, qsarINSModel, firstDescriptorPosition, descriptorNumber);
                return;
            }
            // The endpoint and status are the last two cells, so size - 3 is the index of the last
            // descriptor. A row of 7 cells has its last descriptor at 4.
            int lastDescriptorPosition = selectedRow.size() - 3;

            //cerca il primo placeholder tra nome e descrittori
            int i = 1; //posizionati all'inizio della riga dove ci sono vere e proprie tipizzazioni (trascura la cella 0 col numero)
            // Stops at the first placeholder: "Type name here" at index 1, or "Type value here" in
            // a descriptor cell. If there is none, i ends at lastDescriptorPosition + 1.
            while (i <= lastDescriptorPosition) {
                //ci sono celle tipizzate? (verifica che le celle selezionate e che verranno accettate siano tipizzate)
                if (((i == 1) ? (((selectedRow.get(i).value instanceof String) && ((String) selectedRow.get(i).value).equals(NO_NAME_STR))) 
                        : ((selectedRow.get(i).value instanceof String) && ((String) selectedRow.get(i).value).equals(NO_NUMBER_STR)))) {
                    //non c'è tipizzazione
                    break;
                }
                i++;
            }
            // The status is updated before the early return below, so a partly typed row still
            // shows Warning or OK.
            boolean lineWithError = !areTableRowAllValidValues(selectedRow, qsarINSModel);

            // The status is always the last cell, so it is replaced at size - 1.
            updateStatusItem(selectedRow, lineWithError);
            
            tableView.refresh();

            //continua solo se non c'è placeholder prima dell'ultimo descrittore
            if (i < lastDescriptorPosition) {
                return;
            }

            boolean columnName = true; //parte da "true" poiché vuol dire che non c'è placeholder
            int j = 1; //posizionati all'inizio della riga dove c'è il nome dell'oggetto
            if (((selectedRow.get(j).value instanceof String))) {
                if (((String) selectedRow.get(j).value).equals(NO_NAME_STR)) {
                    columnName = false;
                } else {
                    columnName = true;
                }
            } else {
                columnName = false;
            }

            //se ci sono celle numeriche tipizzate e sono numeri ok con valori NON NaN allora, se non va bene si aggiunga una riga vuota
            boolean columnNumbersNaN = false;

            Double val = Double.NaN;

            j = 2; //posizionati all'inizio della riga dove c'è almeno una cella numerica descrittore
            while (j <= lastDescriptorPosition) {

                if (selectedRow.get(j).value instanceof Double) {
                    //che valore ha? se NaN allora accetta ma diventa warning
                    val = (Double) selectedRow.get(j).value;
                    if (val.isNaN()) {
                        columnNumbersNaN = false;
                        break;
                    } else if (j >= (selectedRow.size() - 1)) {
                        //ultima cella: accetta e fai nulla (continua a cercare qualche descrittore non tipizzato).
                    }
                }

                j++;
            }

            //accetta la riga ma prima controlla se c'è la riga sotto
            ObservableList<StyledValue> lastRow;
            // This is the last row in the table, which may differ from the selected row. A new
            // empty row is added only when both are fully typed, so a trailing empty row that is
            // still there blocks a duplicate.
            lastRow = tableView.getItems().get(rowCount - 1);
            //se la riga attuale E l'ultima riga VALIDE sono piene allora: aggiungi una riga vuota
            if (areAllDescriptorsTyped(selectedRow) && areAllDescriptorsTyped(lastRow)) {
                // ## AGGIUNGI UNA RIGA ## ultimo controllo!
                addEmptyEdpointDatasetTableViewRow(tableView, qsarINSModel, firstDescriptorPosition, descriptorNumber);
            }

        } else {
            //se la tabella è vuota allora aggiungi una riga vuota
            addEmptyEdpointDatasetTableViewRow(tableView, qsarINSModel, firstDescriptorPosition, descriptorNumber);
        }

    }

    /**
     * True only when no name or descriptor cell still holds its placeholder text. The endpoint and
     * status cells are excluded because their defaults ("Optional", "Empty row") are not
     * placeholders.
     */
    private boolean areAllDescriptorsTyped(ObservableList<StyledValue> tableRow) {
        // ATTENZIONE!! NON CONSIDERARE COLONNA ENDPOINT!
        // ATTENZIONE!! NON CONSIDERARE ANCHE optional e empty row!
        int i = 1;
        // Scans indices 1..size-3 (name and descriptors). A full scan leaves i at size - 2, which
        // the check below tests.
        while (i < tableRow.size() - 2) {
            if (((tableRow.get(i).value instanceof String) && ((i == 1) ? (((String) tableRow.get(i).value).equals(NO_NAME_STR)) : ((String) tableRow.get(i).value).equals(NO_NUMBER_STR)))) {
                //non c'è tipizzazione
                break;
            }
            i++;
        }
        if (i == tableRow.size() - 2) {
            return true;
        }
        return false;
    }

    /**
     * Checks the descriptor cells (2..size-3) against the training range of each descriptor, and
     * the endpoint cell (size-2) against the endpoint training range. NaN and infinite values
     * fail.
     */
    private boolean areTableRowAllValidValues(ObservableList<StyledValue> tableRow, QSARModel.QSARINSModel qsarINSModel) {
        int i = 2; //cerca dai descrittori fino all'endpoint

        // ATTENZIONE!! NON CONSIDERARE ANCHE optional e empty row!
        while (i < tableRow.size() - 1) {
            if (i < tableRow.size() - 2) {
                //descrittori
                if ((tableRow.get(i).value instanceof Double)) {
                    Double tableCellValue = (Double) tableRow.get(i).value;
                    if (tableCellValue.isNaN() || tableCellValue.isInfinite()) {
                        return false;
                    } else if ((tableCellValue < qsarINSModel.getDescriptorMinValueTrainingSet(i - 2)) || (tableCellValue > qsarINSModel.getDescriptorMaxValueTrainingSet(i - 2))) {
                        return false;
                    }
                }
            } else {
                //fuori il for per l'endpoint
                if ((tableRow.get(i).value instanceof Double)) {
                    Double tableCellValue = (Double) tableRow.get(i).value;
                    if (tableCellValue.isNaN() || tableCellValue.isInfinite()) {
                        return false;
                    } else if ((tableCellValue < qsarINSModel.getEndpointMinValueTrainingSet()) || (tableCellValue > qsarINSModel.getEndpointMaxValueTrainingSet())) {
                        return false;
                    }
                }
            }
            i++;
        }
        return true;
    }

    /**
     * Add table view value to model
     *
     * @param tableView TableView to use to update model
     * @param qsarINSModel QSAR model object to which add the table view content
     * @return True if all values are right and so are added to model, false otherwise
     */
    public boolean addAllPredictionDataToModel(TableView<ObservableList<StyledValue>> tableView, QSARModel.QSARINSModel qsarINSModel) {
        //ottieni predizioni
        int predictionObjects = tableView.getItems().size();

        //cancella interi predictionset in model
        qsarINSModel.deleteAllPredictionMolecules();

        //ottieni valori singole righe (SC=Single Compound) finora inseriti nel prediction dataset e controllali prima di aggiungerli
        for (int i = 0; i < predictionObjects - 1; i++) {

            // Rows are read from the table held by viewEQ, so viewEQ must be set before this is
            // called.
            ObservableList<StyledValue> selectedRow = viewEQ.getTableViewPredictionDataset().getItems().get(i);

            //creare dei valori temporanei
            String nameCompoundString = "no name";
            ArrayList<Double> descriptorsDoubleArray = new ArrayList<>();
            Double endpointDouble = 0.0;

            //ciclo per riga (singolo composto)
            for (int j = 0; j < predictionDatasetTableListItemType.size(); j++) {
                StyledValue item = selectedRow.get(j);

                //tratta ogni elemento secondo il tipo di attributo
                switch (predictionDatasetTableListItemType.get(j).getValue()) {
                    case NAME:
                        // The name cell is expected to hold a String. A name left as the
                        // placeholder rejects the whole import.
                        nameCompoundString = (String) item.value;
                        if (nameCompoundString.equals(NO_NAME_STR)) {
                            return false;
                        }
                        break;
                    case DESCRIPTOR:
                        //verifica il warning
                        if (checkIfDoubleAndValidOne(item)) {
                            //aggiunge in arraylist
                            descriptorsDoubleArray.add((Double) item.value);
                        } else {
                            return false;
                        }
                        break;
                    case ENDPOINT:
                        //endpoint opzionale: se non valido vale NaN
                        if (checkIfDoubleAndValidOne(item)) {
                            endpointDouble = (Double) item.value;
                        } else {
                            endpointDouble = Double.NaN;
                        }
                        break;
                    default:
                        break;
                }
            }

            //aggiungi al prediction set del modello
            qsarINSModel.addPredictionMolecule(nameCompoundString, descriptorsDoubleArray, endpointDouble);
        }

        //ridisegna display QSARModel
        if (viewEQ != null) {
            viewEQ.getWebViewQSARModel().getEngine().loadContent(new QSARModelDisplay(getQSARModel(qsarINSModel.getName())).getHTMLqsarEquationAndStatistics());
            loadPredictionEndpointTableView(viewEQ.getTableViewPredictionEndpoint(), viewEQ.getStyledPredictionTableColumnTrainingHAT(), qsarINSModel.getName());
        }
        return true;
    }

    //check if StyledValue contains a Double value and doesn't contain NaN or any Infinite value
    private boolean checkIfDoubleAndValidOne(StyledValue item) {
        // Accepts only a finite Double. Strings such as "Optional" or "Type value here" return
        // false.
        return (item.value instanceof Double)
                && (!((Double) item.value).isNaN())
                && (!((Double) item.value).isInfinite());
    }

    //add new row in prediction dataset
    private void addEmptyEdpointDatasetTableViewRow(TableView<ObservableList<StyledValue>> tableView, QSARModel.QSARINSModel qsarINSModel, int firstDescriptorPosition, int descriptorNumber) {
        //crea una riga
        ObservableList<StyledValue> row = FXCollections.observableArrayList();
        for (int j = 0; j < firstDescriptorPosition + descriptorNumber + 1 + 1; j++) {
            //crea prima le 2 colonne di default (no. e name)
            if (j < firstDescriptorPosition) {
                if (j == 0) {
                    addIntegerItem(row, tableView.getItems().size() + 1);
                } else {
                    addDefaultStringItem(row);
                }
            } else if (j < firstDescriptorPosition + descriptorNumber) {
                addDefaultDescriptorItem(row, qsarINSModel, j - firstDescriptorPosition);
            } else if (j < firstDescriptorPosition + descriptorNumber + 1) {
                //endpoint di default
                addDefaultEndpointItem(row, qsarINSModel);
            } else {
                //status
                addDefaultStatusItem(row);
            }
        }
        //inserisce in tableview
        tableView.getItems().add(row);
    }
    
    /**
     * Renumber rows in prediction dataset (StyledValue table)
     * 
     * @param modelName QSAR Model currently active
     */
    public void renumberPredictionDatasetTableViewRows(String modelName) {
        // Renumbers from 1 in table order by writing the value field of the existing first cell in
        // place. The caller must refresh the table to show the change.
        int predictionObjects = viewEQ.getTableViewPredictionDataset().getItems().size();
        for (int i = 0; i < predictionObjects; i++) {
            ObservableList<StyledValue> selectedRow = viewEQ.getTableViewPredictionDataset().getItems().get(i);
            selectedRow.get(0).value = i + 1;
        }
        //se non ci sono righe nella tabella, azzera il modello e ricarica la tabella
        if (predictionObjects < 1) {
            getQSARModel(modelName).deleteAllPredictionMolecules();
            loadPredictionDatasetTableView(viewEQ.getTableViewPredictionDataset(), modelName);
        }

    }

    /**
     * Copy selected rows to clipboard in plain text without styles
     *
     * @param tableView TableView to read items from to write to clipboard
     */
    public void copyNotStyledTableViewToClipboard(TableView<ObservableList<Object>> tableView) {

        //creo un buffer
        StringBuffer clipboardString = new StringBuffer();

        //prima aggiungo la riga dei headers
        for (int i = 0; i < tableView.getColumns().size(); i++) {
            // Header text may span lines. Line separators become two spaces so the header stays on
            // one tab-separated line.
            clipboardString.append(tableView.getColumns().get(i).getText().replace(System.lineSeparator(), "  "));
            if (i < (tableView.getColumns().size() - 1)) {
                clipboardString.append("\t");
            } else {
                clipboardString.append(System.lineSeparator());
            }
        }

        //scorro solo su quelli selezionati!
        int selectedRowsNum = tableView.getSelectionModel().getSelectedItems().size();

        for (int i = 0; i < selectedRowsNum; i++) {
            ObservableList<Object> selectedRow = tableView.getSelectionModel().getSelectedItems().get(i);

            for (int k = 0; k < selectedRow.size(); k++) {

                // Only Integer, Double and String cells produce text. Other cells leave an empty
                // field, but the tab is still written.
                if (selectedRow.get(k) instanceof Integer || selectedRow.get(k) instanceof Double) {
                    clipboardString.append(String.valueOf(selectedRow.get(k)));
                }
                if (selectedRow.get(k) instanceof String) {
                    clipboardString.append((String) selectedRow.get(k));
                }

                //non aggiungere il separatore di colonna e di riga per l'ultimo elemento della riga
                if (k < tableView.getColumns().size() - 1) {
                    clipboardString.append("\t");
                } else {
                    //a capo solo alla fine
                    clipboardString.append(System.lineSeparator());
                }
            }
        }

        //crea un clipboard content per contenere i dati
        final ClipboardContent clipboardContent = new ClipboardContent();
        clipboardContent.putString(clipboardString.toString());

        //copia in clipboard il clipboardstring in formato content
        Clipboard.getSystemClipboard().setContent(clipboardContent);
    }

    /**
     * Copy selected rows to clipboard in plain text with styles
     *
     * @param tableView TableView to read items from to write to clipboard
     */
    public void copyStyledTableViewToClipboard(TableView<ObservableList<StyledValue>> tableView) {

        //creo un buffer
        StringBuffer clipboardString = new StringBuffer();

        //aggiungo riga header
        for (int i = 0; i < tableView.getColumns().size(); i++) {
            clipboardString.append(tableView.getColumns().get(i).getText().replace(System.lineSeparator(), "  "));
            if (i < (tableView.getColumns().size() - 1)) {
                clipboardString.append("\t");
            } else {
                //a capo solo alla fine
                clipboardString.append(System.lineSeparator());
            }
        }

        //scorro solo su quelli selezionati!
        int selectedRowsNum = tableView.getSelectionModel().getSelectedItems().size();

        for (int i = 0; i < selectedRowsNum; i++) {
            ObservableList<StyledValue> selectedRow = tableView.getSelectionModel().getSelectedItems().get(i);

            for (int k = 0; k < selectedRow.size(); k++) {

                StyledValue selectedCell = selectedRow.get(k);

                // Cell text comes from the StyledValue's value. The colour and tooltip are not
                // copied.
                if (selectedCell.value instanceof Integer || selectedCell.value instanceof Double) {
                    clipboardString.append(String.valueOf(selectedCell.value));
                }
                if (selectedCell.value instanceof String) {

                    clipboardString.append((String) selectedCell.value);

                }
                //non aggiungere il separatore di colonna per l'ultimo elemento della riga
                if (k < tableView.getColumns().size() - 1) {
                    clipboardString.append("\t");
                } else {
                    //a capo solo alla fine
                    clipboardString.append(System.lineSeparator());
                }
            }
        }

        //crea un clipboard content per contenere i dati
        final ClipboardContent clipboardContent = new ClipboardContent();
        clipboardContent.putString(clipboardString.toString());

        //copia in clipboard il clipboardstring in formato content
        Clipboard.getSystemClipboard().setContent(clipboardContent);

    }

    /**
     * Paste data from clipboard to data table view containing prediction compounds
     *
     * @param modelName Name of QSAR Model to analyze
     */
    public void copyPredictionDatasetFromClipboard(String modelName) {
        //recupera testo dalla clipboard
        String text = Clipboard.getSystemClipboard().getString();

        // A clipboard with no string content pastes nothing.
        if (text == null) {
            //non fare nulla e termina routine
            return;
        }
        addPredictionDatasetRows(modelName, text);
    }

    /**
     * Add tab-separated rows (name, descriptors, optional endpoint) to the data table view
     * containing prediction compounds, before its trailing empty row
     *
     * @param modelName Name of QSAR Model to analyze
     * @param text Rows to add
     */
    public void addPredictionDatasetRows(String modelName, String text) {
        //recupera il QSAR model
        QSARModel.QSARINSModel qsarINSModel = qsarModel.getModel(modelName);

        //numero di descrittori
        int descriptorNumber = qsarINSModel.getEquationCoefficients().length - 1; //trascura intercetta

        //definisce posizione colonna inizio descrittori,endpoint e status
        int firstDescriptorPosition = 2;
        int endpointPosition = firstDescriptorPosition + descriptorNumber;
        int statusPosition = endpointPosition + 1;

        // The table is expected to end with the empty placeholder row. It is taken off here so
        // pasted rows go before it, then renumbered and put back at the end.
        int rowCount = viewEQ.getTableViewPredictionDataset().getItems().size();
        //tira via riga aggiunta
        ObservableList<StyledValue> lastRow = viewEQ.getTableViewPredictionDataset().getItems().get(rowCount - 1);
        viewEQ.getTableViewPredictionDataset().getItems().remove(rowCount - 1);

        try (Scanner rows = new Scanner(text)) {
            int k = 0;
            // Each clipboard line becomes a table row. The loop stops once only whitespace is
            // left.
            while (rows.hasNext()) {
                String row = rows.nextLine();
                Scanner columns = new Scanner(row);
                // Fields are tab-separated, matching the clipboard format written by the copy
                // methods. Fields beyond name, descriptors and endpoint are ignored.
                columns.useDelimiter("\t");

                //crea una nuova riga per ogni riga incollata
                ObservableList<StyledValue> tableRow;
                tableRow = FXCollections.observableArrayList();

                boolean lineWithError = false;

                //crea la riga sotto
                for (int j = 0; j < firstDescriptorPosition + descriptorNumber + 1 + 1; j++) {

                    //crea prima le 2 colonne di default (no. e name)
                    if (j < firstDescriptorPosition) {
                        if (j == 0) {
                            // The number is the current row count + 1, so pasted rows continue the
                            // numbering of the existing rows.
                            addIntegerItem(tableRow, viewEQ.getTableViewPredictionDataset().getItems().size() + 1);
                        } else {
                            // A missing field leaves the name placeholder, so the row stays
                            // incomplete.
                            String nameString = columns.hasNext() ? columns.next() : NO_NAME_STR;
                            addStringItem(tableRow, nameString);
                        }
                    } else if (j < endpointPosition) {
                        // DESCRITTORI
                        //input
                        String numberString = columns.hasNext() ? columns.next() : NO_NUMBER_STR;

                        //controlla se numero valido..
                        boolean isNumber = true;
                        Double valueNumber = 0.0;
                        try {
                            //if double?
                            valueNumber = Double.valueOf(numberString);
                        } catch (Exception e) {
                            //no?
                            isNumber = false;
                        }
                        if (isNumber) {
                            //controlla se è nel range
                            if ((valueNumber < qsarINSModel.getDescriptorMinValueTrainingSet(j - firstDescriptorPosition)) 
                                || (valueNumber > qsarINSModel.getDescriptorMaxValueTrainingSet(j - firstDescriptorPosition))) {
                                //se no OUT
                                addWarningDescriptorItem(tableRow, qsarINSModel, valueNumber, j - firstDescriptorPosition);
                                lineWithError = true;
                            } else {
                                //ok
                                addOKDescriptorItem(tableRow, qsarINSModel, valueNumber, j - firstDescriptorPosition);
                            }
                        } else {
                            //warning
                            addNaNWarningDescriptorItem(tableRow);
                            lineWithError = true;
                        }
                    } else if (j < endpointPosition + 1) {
                        // ENDPOINT
                        String numberString = columns.hasNext() ? columns.next() : NO_NUMBER_STR;

                        //controlla se numero valido..
                        boolean isNumber = true;
                        Double valueNumber = 0.0;
                        try {
                            //if double?
                            valueNumber = Double.valueOf(numberString);
                        } catch (Exception e) {
                            //no?
                            isNumber = false;
                        }
                        if (isNumber) {
                            //controlla se è nel range
                            if ((valueNumber < qsarINSModel.getEndpointMinValueTrainingSet()) 
                                || (valueNumber > qsarINSModel.getEndpointMaxValueTrainingSet())) {
                                //se no OUT
                                addWarningEndpointItem(tableRow, qsarINSModel, valueNumber);
                                lineWithError = true;
                            } else {
                                //ok
                                addOKEndpointItem(tableRow, qsarINSModel, valueNumber);
                            }
                        } else {
                            //optional
                            addDefaultEndpointItem(tableRow, qsarINSModel);
                        }

                    } else {
                        // STATUS
                        addStatusItem(tableRow, lineWithError);
                    }
                }
                //inserisce in tableview
                viewEQ.getTableViewPredictionDataset().getItems().add(tableRow);
                k++;
            }
        } catch (Exception e) {
            // An exception is logged and stops the paste. Rows already added stay, and the empty
            // row is still put back below.
            ShowAlertLog.log(Alert.AlertType.ERROR, e,
                    "Cannot paste data from clipboard",
                    "Malformed input, please check your data.");
        }

        //rinumera riga vuota
        StyledValue rowNumberCell = new StyledValue(viewEQ.getTableViewPredictionDataset().getItems().size() + 1, //indice
                false,
                Double.MIN_VALUE,
                Double.MAX_VALUE,
                Color.BLACK,
                null,
                null);
        // Index 0 of the saved empty row gets the next number. After 4 existing rows and 3 pasted
        // rows it shows 8.
        lastRow.set(0, rowNumberCell);
        //ripristina riga vuota
        viewEQ.getTableViewPredictionDataset().getItems().add(lastRow);
    }

    /**
     * Load Prediction Set predicted endpoint in table view for a specific model name
     *
     * @param tableView TableView to populate with model's predicted endpoints
     * @param hatTableColumn TableView HAT column for HAT
     * @param modelName Name of a training QSAR model
     */
    public void loadPredictionEndpointTableView(TableView<ObservableList<StyledValue>> tableView, 
                                                TableColumn<ObservableList<StyledValue>, StyledValue> hatTableColumn, 
                                                String modelName) {
        //pulisci precedenti
        tableView.getItems().clear();

        //recupera il QSAR model
        QSARModel.QSARINSModel qsarINSModel = qsarModel.getModel(modelName);

        //se non ci sono righe, TERMINA
        if (qsarINSModel.getPredictionObjectsCount() < 1) {
            return;
        }

        //recupera gli endpoint sperimentali
        Tool.CheckedValue[] allPredictionExperimentalEndpointSet = qsarINSModel.getAllPredictionExperimentalEndpointSet();

        //calcola gli endpoints predetti
        double[] predictedEndpointSet = Statistic.predictResponseByModelEquation(qsarINSModel.getEquationCoefficients(), qsarINSModel.getAllPredictionDescriptorSet());

        //calcola residual leverage
        double[][] hat = Statistic.calculatePredictionHAT(qsarINSModel.getTrainingDescriptorSet(), qsarINSModel.getAllPredictionDescriptorSet());

        //adatta nome colonna
        hatTableColumn.setText("HAT i/i (h* = " + getFormattedValueTrailingZeroes(qsarINSModel.getInternalValidationHstar()) + ")");

        //righe
        String[] allPredictionSetObjectName = qsarINSModel.getAllPredictionSetObjectName();
        double[][] allPredictionDescriptorSet = qsarINSModel.getAllPredictionDescriptorSet(); //numero di righe uguale al numero di oggetti con previsione
        int descriptorNumber = qsarINSModel.getEquationCoefficients().length - 1; //trascura intercetta
        double[] descriptorMinValue = new double[descriptorNumber];
        double[] descriptorMaxValue = new double[descriptorNumber];
        for (int i = 0; i < descriptorNumber; i++) {
            //trascura intercetta
            descriptorMinValue[i] = qsarINSModel.getDescriptorMinValueTrainingSet(i);
            descriptorMaxValue[i] = qsarINSModel.getDescriptorMaxValueTrainingSet(i);
        }
        double endpointMinValue = qsarINSModel.getEndpointMinValueTrainingSet();
        double endpointMaxValue = qsarINSModel.getEndpointMaxValueTrainingSet();

        String[] descriptorName = qsarINSModel.getDescriptorName();

        int predictionObjects = qsarINSModel.getPredictionObjectsCount();
        for (int i = 0; i < predictionObjects; i++) {
            //crea una riga
            ObservableList<StyledValue> row = FXCollections.observableArrayList();

            //crea la riga con il numero di riga
            addIntegerItem(row, i + 1);

            //crea la riga con il nome del composto [1]
            addStringItem(row,allPredictionSetObjectName[i]);

            //crea la riga con l'endpoint se esiste [2]
            if (!allPredictionExperimentalEndpointSet[i].isMissing) {
                //è presente
                if ((allPredictionExperimentalEndpointSet[i].value < endpointMinValue)
                        || (allPredictionExperimentalEndpointSet[i].value > endpointMaxValue)) {

                    //non ok
                    String warningText = "Experimental endpoint out of training range" + System.lineSeparator()
                            + qsarINSModel.getEndpointName() + " = " + getFormattedValueNoTrailingZeroes(allPredictionExperimentalEndpointSet[i].value)
                            + " (range " + getFormattedValueNoTrailingZeroes(endpointMinValue)
                            + " ÷ " + getFormattedValueNoTrailingZeroes(endpointMaxValue) + ")";
                    row.add(new StyledValue(allPredictionExperimentalEndpointSet[i].value,
                            IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null,
                            warningText));
                } else {
                    row.add(new StyledValue(allPredictionExperimentalEndpointSet[i].value, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
                }
            } else {
                row.add(new StyledValue("Not provided", IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.GREY, null, null));
            }

            //aggiunge l'endpoint predetto con eventuale warning sul range dei descrittori
            //verifica range
            StringBuffer descriptorRangeDetails = new StringBuffer();
            boolean lineWithError = false;
            // Every out-of-range descriptor adds its name, value and training range to the
            // tooltip, and any single one flags the row.
            for (int j = 0; j < descriptorNumber; j++) {
                if ((allPredictionDescriptorSet[i][j] < descriptorMinValue[j])
                        || (allPredictionDescriptorSet[i][j] > descriptorMaxValue[j])) {
   
                    descriptorRangeDetails.append(System.lineSeparator() + descriptorName[j]
                            + " = " + getFormattedValueNoTrailingZeroes(allPredictionDescriptorSet[i][j])
                            + " (range " + getFormattedValueNoTrailingZeroes(descriptorMinValue[j])
                            + " ÷ " + getFormattedValueNoTrailingZeroes(descriptorMaxValue[j]) + ")");
                }
            }
            //aggiunge warning se almeno un descrittore è fuori range
            if (descriptorRangeDetails.length() > 0) {
                // The heading is added only when at least one descriptor is out of range, so an
                // in-range row gets no tooltip.
                descriptorRangeDetails.insert(0, DESCRIPTOR_RANGE_WARNING);
                addWarningDoubleItem(row, predictedEndpointSet[i], descriptorRangeDetails.toString());
                lineWithError = true;
            } else {
                Double outputEndpoint = predictedEndpointSet[i];
                if (outputEndpoint.isInfinite() || outputEndpoint.isNaN()) {
                    addWarningDoubleItem(row, outputEndpoint, INVALID_RESULT);
                    lineWithError = true;
                } else {
                    addDoubleItem(row, outputEndpoint);
                }
            }

            //aggiunge il valore del residual leverato (proprio valore o se superiore a H* allora segnala warning)
            Double hatValue = hat[i][i];
            // Infinity is larger than h*, so it gets the h* warning here. Only NaN reaches the
            // invalid-result branch.
            if (hatValue > qsarINSModel.getInternalValidationHstar()) {
                row.add(new StyledValue(hatValue,
                        IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null,
                        "HAT value is bigger than h* (" + getFormattedValueTrailingZeroes(qsarINSModel.getInternalValidationHstar()) + ")"));
                lineWithError = true;
            } else if (hatValue.isInfinite() || hatValue.isNaN()) {
                addWarningDoubleItem(row, hatValue, INVALID_RESULT);
            } else {
                addDoubleItem(row, hatValue);
            }

            //aggiunge il residual (if possibile)
            if (!allPredictionExperimentalEndpointSet[i].isMissing) {
                Double residual = predictedEndpointSet[i] - allPredictionExperimentalEndpointSet[i].value;
                if (residual.isInfinite() || residual.isNaN()) {
                    addWarningDoubleItem(row, residual, INVALID_RESULT);
                    lineWithError = true;
                } else {
                    addDoubleItem(row, residual);
                }
            } else {
                // Stored as a numeric-flagged string so the column keeps one kind of cell when no
                // residual can be computed.
                addNumericStringItem(row, "Need experimental endpoint");
            }

            //aggiunge il residual standardizzato  (if possibile) (proprio valore o se superiore a 2.5 allora segnala warning)
            if (!allPredictionExperimentalEndpointSet[i].isMissing) {
                // Residual divided by s·sqrt(1 - h). With s = 0.5, h = 0.19 and a residual of
                // 1.35: 1.35 / (0.5·0.9) = 3.0, which is above 2.5 and flagged.
                Double standardizedResidual = (predictedEndpointSet[i] - allPredictionExperimentalEndpointSet[i].value)
                        / (qsarINSModel.getFittingS() * StrictMath.sqrt(1 - hat[i][i]));
                // NaN fails this comparison and reaches the invalid-result branch, while an
                // infinite value is caught here as out of threshold.
                if (StrictMath.abs(standardizedResidual) > STANDARD_RES_THRESHOLD) {
                    row.add(new StyledValue(standardizedResidual,
                            IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED, null,
                            RESIDUAL_OUT_OF_THRESHOLD + System.lineSeparator()
                            + "Value" + getFormattedValueTrailingZeroes(standardizedResidual) + ", threshold " + STANDARD_RES_THRESHOLD));
                    lineWithError = true;
                } else if (standardizedResidual.isInfinite() || standardizedResidual.isNaN()) {
                    addWarningDoubleItem(row, standardizedResidual, INVALID_RESULT);
                } else {
                    addDoubleItem(row, standardizedResidual);
                }
            } else {
                addNumericStringItem(row, "Need experimental endpoint");
            }
            //aggiunge STATUS
            addStatusItem(row, lineWithError);

            //inserisce in tableview
            tableView.getItems().add(row);
        }
        tableView.refresh();
    }

    //inner class
    private static class IsNumeric {

        /**
         * Readable names for the numeric flag passed to StyledValue.
         */
        public static boolean YES = true;
        public static boolean NO = false;
    }

}
