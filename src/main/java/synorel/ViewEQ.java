/*
 * Builds the JavaFX "Models" tab: one outer tab whose content is a TabPane of seven sub-tabs for
 * model selection, training descriptors, training endpoint, user descriptors, predictions, four
 * performance graphs and an info page. The constructor stores the stage and then calls
 * createModelEquationTab once, which creates and assigns every control field; nothing is rebuilt
 * later. Other code reaches the controls through the getters to fill tables, enable tabs and
 * attach handlers, so the class itself holds layout and a few local behaviours: tab colour changes
 * on selection, and toggling the prediction table's Paste item from the clipboard. Most sub-tabs
 * start disabled, and the graph split pane starts hidden.
 */
package synorel;

import java.io.IOException;
import java.util.ArrayList;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.ScatterChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ViewEQ {

    
    /**
     * Identifies the four performance charts; one CombinedChart is created per constant.
     * graphIndex is separate from ordinal(): HAT_VS_PRED_MODEL_EQ is declared last (ordinal 3) but
     * carries index 0, while the other three have index = ordinal + 1.
     */
    public enum GraphType {

        EXP_VS_PRED_MODEL_EQ(1),
        EXP_VS_RESID_MODEL_EQ(2),
        HAT_VS_STD_RESID_MODEL_EQ(3),
        HAT_VS_PRED_MODEL_EQ(0);

        /**
         * Fixed per constant at declaration; the values 0 to 3 are each used once.
         */
        private final int graphIndex;

        GraphType(int graphIndex) {

            this.graphIndex = graphIndex;

        }

        public int getGraphIndex() {

            return graphIndex;

        }

    }

    private final Stage stage;
    private final Tab viewTab;
    private GridPane gridPaneQSARModel;
    private ComboBox<String> comboBoxQSARModel;
    private WebView webViewQSARModel;
    /**
     * Rows are ObservableList<Object>, unlike the other three tables whose rows hold
     * Tool.StyledValue cells.
     */
    private TableView<ObservableList<Object>> tableViewTrainingDataset;
    private GridPane gridPaneTrainingDataset;
    private ContextMenu contextMenuTrainingDataset;
    private TableView<ObservableList<Tool.StyledValue>> tableViewTrainingEndpoint;
    private GridPane gridPaneTrainingEndpoint;
    /**
     * Kept as a field, unlike the other columns, so it stays reachable through its getter after
     * construction; it belongs to the training endpoint table.
     */
    private TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> styledTrainingTableColumnTrainingHAT;
    /**
     * Despite "Training" in its name, this column is added to the prediction endpoint table at
     * position 4.
     */
    private TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> styledPredictionTableColumnTrainingHAT;
    private ContextMenu contextMenuTrainingEndpoint;
    private Tab tabTrainingDataset;
    private Tab tabTrainingEndpoint;
    private Tab tabPredictionDataset;
    private TableView<ObservableList<Tool.StyledValue>> tableViewPredictionDataset;
    private GridPane gridPanePredictionDataset;
    private ContextMenu contextMenuPredictionDataset;
    private Tab tabPredictionEndpoint;
    private TableView<ObservableList<Tool.StyledValue>> tableViewPredictionEndpoint;
    private GridPane gridPanePredictionEndpoint;
    private ContextMenu contextMenuPredictionEndpoint;
    private Button buttonImportAndCalcDescr;
    private Button buttonApplyModel;
    private PerformanceGraph performanceGraph;
    /**
     * Filled by buildHBoxGraphForSplitPane in GraphType declaration order, so entry i matches
     * GraphType.values()[i].
     */
    private ArrayList<CombinedChart> combinedScatterChart;
    private Tab tabModelPerformanceGraph;
    private SplitPane splitPanePerformanceGraph;
    private Button buttonCalculateGraphs;
    private Hyperlink hyperlinkQMRF;
    private Hyperlink hyperlinkSDF;
    private Hyperlink hyperlinkAbout;
    private Hyperlink hyperlinkQuickStart;
    private Hyperlink hyperlinkManual;
    private Hyperlink hyperlinkHowTo;

    /**
     * The stage must be assigned before createModelEquationTab runs, because
     * buildHBoxGraphForSplitPane passes it to each CombinedChart; swapping the two lines would
     * hand the charts a null stage.
     */
    ViewEQ(Stage stage) throws IOException {

        this.stage = stage;

        viewTab = createModelEquationTab();

    }

    /**
     * Returns the outer "Models" tab, not one of its sub-tabs.
     */
    public final Tab getTabModelEquation() {

        return viewTab;

    }

    public final GridPane getGridPaneQSARModel() {

        return gridPaneQSARModel;

    }

    public final ComboBox<String> getComboBoxQSARModel() {

        return comboBoxQSARModel;

    }

    public final WebView getWebViewQSARModel() {

        return webViewQSARModel;

    }

    public final TableView<ObservableList<Object>> getTableViewTrainingDataset() {

        return tableViewTrainingDataset;

    }

    public final TableView<ObservableList<Tool.StyledValue>> getTableViewTrainingEndpoint() {

        return tableViewTrainingEndpoint;

    }

    public final TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> getStyledTrainingTableColumnTrainingHAT() {

        return styledTrainingTableColumnTrainingHAT;

    }

    public final TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> getStyledPredictionTableColumnTrainingHAT() {

        return styledPredictionTableColumnTrainingHAT;

    }

    public final Tab getTabPredictionDataset() {

        return tabPredictionDataset;

    }

    public final TableView<ObservableList<Tool.StyledValue>> getTableViewPredictionDataset() {

        return tableViewPredictionDataset;

    }

    public final ContextMenu getContextMenuTrainingDataset() {

        return contextMenuTrainingDataset;

    }

    public final ContextMenu getContextMenuTrainingEndpoint() {

        return contextMenuTrainingEndpoint;

    }

    public final ContextMenu getContextMenuPredictionDataset() {

        return contextMenuPredictionDataset;

    }

    public final ContextMenu getContextMenuPredictionEndpoint() {

        return contextMenuPredictionEndpoint;

    }

    public final Tab getTabTrainingDataset() {

        return tabTrainingDataset;

    }

    public final Tab getTabTrainingEndpoint() {

        return tabTrainingEndpoint;

    }

    public final Tab getTabPredictionEndpoint() {

        return tabPredictionEndpoint;

    }

    public final TableView<ObservableList<Tool.StyledValue>> getTableViewPredictionEndpoint() {

        return tableViewPredictionEndpoint;

    }

    public final Button getButtonImportAndCalculateDescriptors() {

        return buttonImportAndCalcDescr;

    }

    public final Button getButtonApplyModel() {

        return buttonApplyModel;

    }

    public final PerformanceGraph getPerformanceGraph() {

        return performanceGraph;

    }

    /**
     * Returns the field itself, so changes made through it affect the charts shown in the graph
     * tab.
     */
    public final ArrayList<CombinedChart> getListCombinedScatterChart() {

        return combinedScatterChart;

    }

    public final Tab getTabModelPerformanceGraph() {

        return tabModelPerformanceGraph;

    }

    public final SplitPane getSplitPanePerformanceGraph() {

        return splitPanePerformanceGraph;

    }

    public final Button getButtonCalculateGraphs() {

        return buttonCalculateGraphs;

    }

    public final Hyperlink getHyperlinkQMRF() {

        return hyperlinkQMRF;

    }

    public final Hyperlink getHyperlinkSDF() {

        return hyperlinkSDF;

    }

    public final Hyperlink getHyperlinkAbout() {

        return hyperlinkAbout;

    }

    public final Hyperlink getHyperlinkQuickStart() {

        return hyperlinkQuickStart;

    }

    public final Hyperlink getHyperlinkManual() {

        return hyperlinkManual;

    }

    public final Hyperlink getHyperlinkHowTo() {

        return hyperlinkHowTo;

    }
    
    /**
     *
     * @return ModelEquationTab
     */
    private Tab createModelEquationTab() {

        // QSAR Model
        // Model Controls + WebView
        gridPaneQSARModel = new GridPane();
        // Row 0 of this grid holds the combo box and links, row 1 the web view, with 5 px padding
        // and vertical gap.
        gridPaneQSARModel.setPadding(new Insets(5));
        gridPaneQSARModel.setVgap(5);

        comboBoxQSARModel = new ComboBox<>();
        comboBoxQSARModel.setPrefWidth(300.0);

        hyperlinkQMRF = new Hyperlink("Click here for the QSAR model reporting format (QMRF).");
        hyperlinkQMRF.setStyle("-fx-font-size: 11px");
        // Both links start disabled and stay so until a caller enables them through
        // getHyperlinkQMRF and getHyperlinkSDF.
        hyperlinkQMRF.setDisable(true);
        hyperlinkSDF = new Hyperlink(" Click here to export the corresponding SDF file.");
        hyperlinkSDF.setStyle("-fx-font-size: 11px");
        hyperlinkSDF.setDisable(true);
        HBox linkBox = new HBox(hyperlinkQMRF, hyperlinkSDF);

        // The links sit to the right of the combo box, vertically centred with 10 px between them.
        HBox qsarModelBox = new HBox(comboBoxQSARModel, linkBox);
        qsarModelBox.setAlignment(Pos.CENTER_LEFT);
        qsarModelBox.setSpacing(10);
        gridPaneQSARModel.add(qsarModelBox, 0, 0);

        webViewQSARModel = new WebView();
        HBox webViewBox = new HBox(webViewQSARModel);
        webViewBox.getStyleClass().add("hbox-border");
        // The three grow settings let the web view take all space left below the controls in both
        // directions; without them it would keep its preferred size.
        HBox.setHgrow(webViewQSARModel, Priority.ALWAYS);
        GridPane.setHgrow(webViewBox, Priority.ALWAYS);
        GridPane.setVgrow(webViewBox, Priority.ALWAYS);
        gridPaneQSARModel.add(webViewBox, 0, 1);

        Tab tabModelSelection = new Tab("Model selection", gridPaneQSARModel);
        tabModelSelection.setClosable(false);
        // The style set here is the unselected gradient; the listener below switches to the
        // lighter gradient while the tab is selected and back when it loses selection.
        tabModelSelection.setStyle("-fx-background-color: linear-gradient(#007000, #00a000);");

        tabModelSelection.setOnSelectionChanged((event) -> {

            if (tabModelSelection.isSelected()) {

                tabModelSelection.setStyle("-fx-background-color: linear-gradient(#009700, #00c700);");

            } else {

                tabModelSelection.setStyle("-fx-background-color: linear-gradient(#007000, #00a000);");

            }

        });

        // TrainingTableViewDataset
        tableViewTrainingDataset = new TableView<>();
        // The table menu button lets the user hide or show columns.
        tableViewTrainingDataset.setTableMenuButtonVisible(true);

        // Multiple selection lets the Copy item act on several rows at once.
        tableViewTrainingDataset.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        gridPaneTrainingDataset = new GridPane();
        GridPane.setHgrow(tableViewTrainingDataset, Priority.ALWAYS);
        GridPane.setVgrow(tableViewTrainingDataset, Priority.ALWAYS);
        gridPaneTrainingDataset.add(tableViewTrainingDataset, 0, 0);

        // TrainingTableViewDataset Context Menu
        contextMenuTrainingDataset = new ContextMenu(new MenuItem(Global.MenuItemName.COPY.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()));

        // Item order fixes the positions other code sees through getContextMenuTrainingDataset:
        // Copy at 0, separator at 1, Select all at 2.
        tableViewTrainingDataset.setContextMenu(contextMenuTrainingDataset);

        tabTrainingDataset = new Tab("Training descriptors", gridPaneTrainingDataset);
        tabTrainingDataset.setClosable(false);
        tabTrainingDataset.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);");

        tabTrainingDataset.setOnSelectionChanged((event) -> {

            if (tabTrainingDataset.isSelected()) {

                tabTrainingDataset.setStyle("-fx-background-color: linear-gradient(#b390fb, #c3a0fb);");

            } else {

                tabTrainingDataset.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);");

            }

        });

        // Starts disabled; code filling this table re-enables it via getTabTrainingDataset.
        tabTrainingDataset.setDisable(true);

        // TrainingTableViewEndpoint
        tableViewTrainingEndpoint = new TableView<>();
        tableViewTrainingEndpoint.setTableMenuButtonVisible(true);

        tableViewTrainingEndpoint.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // [0] No.
        // [1] Name
        // [2] ExpVal
        // [3] PredVal
        // [4] HAT ii
        // [5] Resid
        // [6] StdResid
        // [7] PredVal CV
        // [8] Resid CV
        // [9] StdResid CV
        styledTrainingTableColumnTrainingHAT
                = Tool.createStyledFormattedTableColumnDouble("HAT i/i ", 4, 180.0, Tool.NumberFormat.TRAILING_ZEROES);

        // The second argument of each factory is the index of the value read from the row list,
        // per the mapping above; here 0 for "No.", built with the integer-comparator helper.
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledColumnWithIntegerComparator("No.", 0, 45.0));
        // Name uses the plain styled column here, while the prediction table builds its Name
        // column with the string-comparator helper.
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledTableColumn("Name", 1, 100.0));
        // Only the experimental value uses the no-trailing-zeroes factory and format; the computed
        // columns that follow all use TRAILING_ZEROES.
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedNoTrailingTableColumnDouble("Experimental endpoint", 2, 180.0, Tool.NumberFormat.NO_TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Estimated endpoint", 3, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        // Added fifth so its display position matches data index 4, keeping columns in the same
        // order as the row values.
        tableViewTrainingEndpoint.getColumns().add(styledTrainingTableColumnTrainingHAT);
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Residual", 5, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Standardized residual", 6, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Estimated endpoint (CV)", 7, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Residual (CV)", 8, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Standardized residual (CV)", 9, 180.0, Tool.NumberFormat.TRAILING_ZEROES));

        gridPaneTrainingEndpoint = new GridPane();
        GridPane.setHgrow(tableViewTrainingEndpoint, Priority.ALWAYS);
        GridPane.setVgrow(tableViewTrainingEndpoint, Priority.ALWAYS);
        gridPaneTrainingEndpoint.add(tableViewTrainingEndpoint, 0, 0);

        // ContextMenuTrainingEndpoint
        contextMenuTrainingEndpoint = new ContextMenu(new MenuItem(Global.MenuItemName.COPY.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()));

        // Same three-item layout as the training dataset menu: Copy 0, separator 1, Select all 2.
        tableViewTrainingEndpoint.setContextMenu(contextMenuTrainingEndpoint);

        tabTrainingEndpoint = new Tab("Training endpoint", gridPaneTrainingEndpoint);
        tabTrainingEndpoint.setClosable(false);
        tabTrainingEndpoint.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);");

        tabTrainingEndpoint.setOnSelectionChanged((event) -> {

            if (tabTrainingEndpoint.isSelected()) {

                tabTrainingEndpoint.setStyle("-fx-background-color: linear-gradient(#b390fb, #c3a0fb);");

            } else {

                tabTrainingEndpoint.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);");

            }

        });

        // Disabled until endpoint results are available and a caller enables it.
        tabTrainingEndpoint.setDisable(true);

        // PredictionTableViewDataset
        tableViewPredictionDataset = new TableView<>();
        // The only editable table here, and the only one without a table menu button, since its
        // menu also offers paste, delete and clear.
        tableViewPredictionDataset.setEditable(true);

        // Multiple selection supports copying and deleting several rows together.
        tableViewPredictionDataset.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        gridPanePredictionDataset = new GridPane();
        GridPane.setHgrow(tableViewPredictionDataset, Priority.ALWAYS);
        GridPane.setVgrow(tableViewPredictionDataset, Priority.ALWAYS);
        gridPanePredictionDataset.add(tableViewPredictionDataset, 0, 0);

        // PredictionTableViewDataset Context Menu
        contextMenuPredictionDataset = new ContextMenu(new MenuItem(Global.MenuItemName.COPY.getString()),
                new MenuItem(Global.MenuItemName.PASTE.getString()),
                new MenuItem(Global.MenuItemName.DELETE.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()),
                new MenuItem(Global.MenuItemName.CLEAR_ALL.getString()));

        // Item positions: Copy 0, Paste 1, Delete 2, separator 3, Select all 4, Clear all 5; the
        // Paste toggling below relies on index 1, so inserting an item before it would toggle the
        // wrong one.
        tableViewPredictionDataset.setContextMenu(contextMenuPredictionDataset);

        // Disable 'Paste' if clipboard is empty
        contextMenuPredictionDataset.getItems().get(1).setDisable(true);

        // Rechecked each time the menu opens, because the clipboard can change between openings;
        // getString returns null when the clipboard holds no text, which disables Paste, and any
        // text (even an empty string) enables it.
        contextMenuPredictionDataset.setOnShowing((WindowEvent event) -> {

            if (Clipboard.getSystemClipboard().getString() == null) {

                contextMenuPredictionDataset.getItems().get(1).setDisable(true);

            } else {

                contextMenuPredictionDataset.getItems().get(1).setDisable(false);

            }

        });

        // LoadAndCalculateDescr
        buttonImportAndCalcDescr = new Button("Import and calculate descriptors...");

        buttonApplyModel = new Button("Apply model");

        // Both buttons share one centred row above the table, 30 px apart.
        HBox buttonBox = new HBox(buttonImportAndCalcDescr, buttonApplyModel);
        buttonBox.setPadding(new Insets(5));
        buttonBox.setSpacing(30.0);
        buttonBox.setAlignment(Pos.CENTER);

        VBox predictionDatasetBox = new VBox(buttonBox, gridPanePredictionDataset);
        predictionDatasetBox.setAlignment(Pos.CENTER);
        // Lets the table take the height left under the button row.
        VBox.setVgrow(gridPanePredictionDataset, Priority.ALWAYS);

        tabPredictionDataset = new Tab("User descriptors", predictionDatasetBox);
        tabPredictionDataset.setClosable(false);
        // Unlike the training tabs, this tab keeps the default style with no selection listener,
        // and starts disabled.
        tabPredictionDataset.setDisable(true);

        // PredictionTableViewEndpoint
        tableViewPredictionEndpoint = new TableView<>();
        // Same layout pattern as the training endpoint table, with the Status column at index 7
        // replacing the cross-validation columns.
        tableViewPredictionEndpoint.setTableMenuButtonVisible(true);

        tableViewPredictionEndpoint.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // [0] No.
        // [1] Name
        // [2] ExpVal
        // [3] PredVal
        // [4] HAT ii
        // [5] Resid
        // [6] StdResid
        // [7] Status
        styledPredictionTableColumnTrainingHAT
                = Tool.createStyledFormattedTableColumnDouble("HAT i/i ", 4, 180.0, Tool.NumberFormat.TRAILING_ZEROES);

        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledColumnWithIntegerComparator("No.", 0, 45.0));
        // Built with the string-comparator helper, unlike the training table's Name column.
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledColumnWithStringComparator("Name", 1, 100.0));
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedNoTrailingTableColumnDouble("Experimental endpoint", 2, 180.0, Tool.NumberFormat.NO_TRAILING_ZEROES));
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Estimated endpoint", 3, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewPredictionEndpoint.getColumns().add(styledPredictionTableColumnTrainingHAT);
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Residual", 5, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Standardized residual", 6, 180.0, Tool.NumberFormat.TRAILING_ZEROES));
        // Status is read from index 7 and uses the string-comparator helper, as Name does.
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledColumnWithStringComparator("Status", 7, 100.0));

        gridPanePredictionEndpoint = new GridPane();
        GridPane.setHgrow(tableViewPredictionEndpoint, Priority.ALWAYS);
        GridPane.setVgrow(tableViewPredictionEndpoint, Priority.ALWAYS);
        gridPanePredictionEndpoint.add(tableViewPredictionEndpoint, 0, 0);

        // ContextMenuPredictionEndpoint
        contextMenuPredictionEndpoint = new ContextMenu(new MenuItem(Global.MenuItemName.COPY.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()));

        // Same Copy / separator / Select all layout as the training endpoint menu.
        tableViewPredictionEndpoint.setContextMenu(contextMenuPredictionEndpoint);

        tabPredictionEndpoint = new Tab("Predictions", gridPanePredictionEndpoint);
        tabPredictionEndpoint.setClosable(false);
        // Disabled until predictions exist.
        tabPredictionEndpoint.setDisable(true);

        // PerformanceGraph
        performanceGraph = new PerformanceGraph();

        // Starts empty and is filled by the next call; it must be empty there, or chart indices
        // would no longer match GraphType order.
        combinedScatterChart = new ArrayList<>();

        // Returns one HBox per CombinedChart, in the same order, so four with the current
        // GraphType.
        ArrayList<HBox> graphHBoxes = buildHBoxGraphForSplitPane(combinedScatterChart);

        // Grow constraints are set before the HBoxes go into their grid panes so each chart fills
        // its cell.
        for (int i = 0; i < graphHBoxes.size(); i++) {

            GridPane.setHgrow(graphHBoxes.get(i), Priority.ALWAYS);
            GridPane.setVgrow(graphHBoxes.get(i), Priority.ALWAYS);

        }

        // Add graphs in grid panes
        GridPane gridPaneChart0 = new GridPane();
        // Indices 0 to 3 are read directly, so this layout expects exactly four GraphType
        // constants; fewer would throw IndexOutOfBoundsException and more would leave charts
        // unplaced.
        gridPaneChart0.add(graphHBoxes.get(0), 0, 0);

        GridPane gridPaneChart1 = new GridPane();
        gridPaneChart1.add(graphHBoxes.get(1), 0, 0);

        GridPane gridPaneChart2 = new GridPane();
        gridPaneChart2.add(graphHBoxes.get(2), 0, 0);

        GridPane gridPaneChart3 = new GridPane();
        gridPaneChart3.add(graphHBoxes.get(3), 0, 0);

        // The top row shows charts 0 and 1 and the bottom row 2 and 3; in declaration order that
        // is EXP_VS_PRED and EXP_VS_RESID on top, HAT_VS_STD_RESID and HAT_VS_PRED below.
        SplitPane splitPaneTop = new SplitPane(gridPaneChart0, gridPaneChart1);
        splitPaneTop.setOrientation(Orientation.HORIZONTAL);
        // 0.5 splits the row evenly; each two-item split pane has exactly one divider, index 0.
        splitPaneTop.setDividerPosition(0, 0.5);

        SplitPane splitPaneBottom = new SplitPane(gridPaneChart2, gridPaneChart3);
        splitPaneBottom.setOrientation(Orientation.HORIZONTAL);
        splitPaneBottom.setDividerPosition(0, 0.5);

        // Keep the top and bottom dividers aligned
        splitPaneTop.getDividers().get(0).positionProperty()
                .bindBidirectional(splitPaneBottom.getDividers().get(0).positionProperty());

        // A vertical split stacks the two rows, giving a 2x2 grid whose column divider is shared
        // through the binding above.
        splitPanePerformanceGraph = new SplitPane(splitPaneTop, splitPaneBottom);
        splitPanePerformanceGraph.setOrientation(Orientation.VERTICAL);
        splitPanePerformanceGraph.setDividerPosition(0, 0.5);
        // Starts hidden while the button above it stays visible; code outside this method shows it
        // once graphs are computed.
        splitPanePerformanceGraph.setVisible(false);

        buttonCalculateGraphs = new Button("Calculate graphs");
        HBox graphButtonBox = new HBox(buttonCalculateGraphs);
        graphButtonBox.setPadding(new Insets(5.0));
        graphButtonBox.setAlignment(Pos.CENTER);

        VBox performanceGraphBox = new VBox(graphButtonBox, splitPanePerformanceGraph);
        performanceGraphBox.setAlignment(Pos.CENTER);
        VBox.setVgrow(splitPanePerformanceGraph, Priority.ALWAYS);

        tabModelPerformanceGraph = new Tab("Graphs", performanceGraphBox);
        tabModelPerformanceGraph.setClosable(false);
        // Disabled until a caller enables it through getTabModelPerformanceGraph.
        tabModelPerformanceGraph.setDisable(true);

        // InfoTab
        hyperlinkAbout = new Hyperlink("About QSARINS-Chem");
        // The four info links share the same 16 px bold style.
        hyperlinkAbout.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        hyperlinkQuickStart = new Hyperlink("QSARINS-Chem quick start");
        hyperlinkQuickStart.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        hyperlinkManual = new Hyperlink("QSARINS-Chem manual");
        hyperlinkManual.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        hyperlinkHowTo = new Hyperlink("QSARINS-Chem HOWTO");
        hyperlinkHowTo.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");

        // Shown in green with the same font size and weight as the links.
        Label licenceLabel = new Label(" Agreeded licence");
        licenceLabel.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;-fx-text-fill: #008000;");

        // InfoTab
        GridPane infoGridPane = new GridPane();
        // Column 0 stacks the links in rows 0 to 3, a blank spacer in row 4, then the licence
        // label and scrolling licence text.
        infoGridPane.setPadding(new Insets(10));

        infoGridPane.add(hyperlinkAbout, 0, 0);
        infoGridPane.add(hyperlinkQuickStart, 0, 1);
        infoGridPane.add(hyperlinkManual, 0, 2);
        infoGridPane.add(hyperlinkHowTo, 0, 3);
        // Empty label acting as a spacer between the links and the licence block.
        infoGridPane.add(new Label(""), 0, 4);
        infoGridPane.add(licenceLabel, 0, 5);
        infoGridPane.add(Info.getLicenceScrollText(640.0, 5.0), 0, 6);

        Tab tabInfo = new Tab("Info", infoGridPane);
        tabInfo.setClosable(false);
        // Same pattern as the other coloured tabs: darker gradient when unselected, lighter while
        // selected.
        tabInfo.setStyle("-fx-background-color: linear-gradient(#a0963c, #b0a64c);");

        tabInfo.setOnSelectionChanged((event) -> {

            if (tabInfo.isSelected()) {

                tabInfo.setStyle("-fx-background-color: linear-gradient(#c0b65c, #d0c66c);");

            } else {

                tabInfo.setStyle("-fx-background-color: linear-gradient(#a0963c, #b0a64c);");

            }

        });

        // Sub-tab order: model selection, training descriptors, training endpoint, user
        // descriptors, predictions, graphs, info.
        TabPane subTabPane = new TabPane(tabModelSelection, tabTrainingDataset, tabTrainingEndpoint, tabPredictionDataset, tabPredictionEndpoint, tabModelPerformanceGraph, tabInfo);
        // Adds the "sub-tab-pane" style class so a stylesheet can target this inner TabPane.
        subTabPane.getStyleClass().add("sub-tab-pane");

        Tab tabModels = new Tab("Models", subTabPane);
        tabModels.setClosable(false);

        // The outer tab wraps the whole sub-tab pane and cannot be closed.
        return tabModels;

    }

    /**
     * Creates an ArrayList of HBoxes needed to display in the SplitPane with
     * the following content: HBox > StackPane > Chart + LineChart > and
     * ScrollPane with options of the Chart
     *
     * @param combinedCharts - ArrayList that is filled with one CombinedChart
     * per GraphType
     * @return ArrayList of HBoxes where each HBox contains a stackPane Chart,
     * LineChart and ScrollPane with options of the chart
     */
    private ArrayList<HBox> buildHBoxGraphForSplitPane(ArrayList<CombinedChart> combinedCharts) {

        // Appends one CombinedChart per GraphType to the caller's list, each given the stored
        // stage; entries already in the list would shift every later index.
        for (int i = 0; i < GraphType.values().length; i++) {

            combinedCharts.add(new CombinedChart(stage));

        }

        // Chart > hBoxChart > HBoxPane
        //             |
        //       scrollPaneOpt
        
        ArrayList<HBox> hBoxes = new ArrayList<>();
        // Kept parallel to combinedCharts: entry i is the stack pane of chart i, since both are
        // added in the same loop step.
        ArrayList<StackPane> stackPanes = new ArrayList<>();

        for (int i = 0; i < combinedCharts.size(); i++) {

            stackPanes.add(combinedCharts.get(i).getStackPaneChart());

            // The line chart is added first and the scatter chart second, and StackPane paints
            // later children on top, so points lie over lines; both are aligned top-left so their
            // plot areas overlap.
            LineChart lineChart = combinedCharts.get(i).getLineChart();
            StackPane.setAlignment(lineChart, Pos.TOP_LEFT);
            stackPanes.get(i).getChildren().add(lineChart);

            ScatterChart scatterChart = combinedCharts.get(i).getScatterChart();
            StackPane.setAlignment(scatterChart, Pos.TOP_LEFT);
            stackPanes.get(i).getChildren().add(scatterChart);

            // The empty-chart warning is added last, so it is drawn above both charts and centred.
            StackPane.setAlignment(combinedCharts.get(i).getLabelEmptyChartWarning(), Pos.CENTER);
            stackPanes.get(i).getChildren().add(combinedCharts.get(i).getLabelEmptyChartWarning());

            // Each HBox holds the stacked charts on the left and the chart's options scroll pane
            // on the right.
            hBoxes.add(new HBox());
            hBoxes.get(i).getChildren().add(stackPanes.get(i));

            hBoxes.get(i).getChildren().add(combinedCharts.get(i).getScrollPaneOptions());

            // Only the stack pane grows horizontally, so the options pane keeps its preferred
            // width and the charts take the rest.
            HBox.setHgrow(stackPanes.get(i), Priority.ALWAYS);

        }

        // The returned list has the same length and order as combinedCharts.
        return hBoxes;

    }

}
