package synorel;

import java.io.File;
import java.io.IOException;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SnapshotParameters;
import javafx.scene.SubScene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

/**
 * A class for the View of the MVC program structure for the Database.<br>
 * View creates the GUI components of the database tab, including the 3D
 * space for molecule rendering.
 */
public class ViewDB {

    private final Tab viewTab;
    private final Stage stage;

    private TableView<ModelDB.ItemFullDB> tableViewFullDB;
    private ContextMenu contextMenuFullDB;
    private TableView<ModelDB.ItemDataset> tableViewDataset;
    private ContextMenu contextMenuDataset;
    private TableColumn<ModelDB.ItemDataset, Double> tableColumnDatasetEndpoint;
    private GridPane gridPaneDB;
    private GridPane gridPaneShowMol;
    private ComboBox<String> comboBoxDB;
    private TextArea textInfoDB;
    private Label labelFilter;
    private ListView<String> listQueryDB;
    private Label labelQuery;
    private TextField textQueryDB;
    private Button buttonQueryDB;
    private Button buttonQueryReset;
    private HBox hboxQuery;
    private VBox vboxQueryGroup;
    private ProgressBar progressBarQuery;
    private Button buttonExportStruct;
    // Is the full 3D renderer available?
    private final boolean is3DSupported = Platform.isSupported(ConditionalFeature.SCENE3D);
    private ResizableCanvas canvasMol;
    private ResizableCanvas canvasMolTitle;
    private Group groupMol3DView;
    private final Molecule3D molecule3D;
    private Slider slider3DZoom;
    private double defaultSlider3DZoomPos;
    // 3D customization controls
    private RadioButton radioButtonRotate;
    private RadioButton radioButtonTranslate;
    private CheckBox checkBox3DColor;
    private CheckBox checkBox3DInvBackgr;
    private CheckBox checkBox3DAnimate;
    private RadioButton radioButtonElemSymbolsButCH;
    private RadioButton radioButtonAllElemSymbols;
    private RadioButton radioButtonNoElemSymbols;
    private RadioButton radioButtonAtomDispWireframe;
    private RadioButton radioButtonAtomDispEmpirical;
    private RadioButton radioButtonAtomDispCalculated;
    private RadioButton radioButtonAtomDispVanderWaals;
    
    /**
     * Constructor of View object.
     * @param db Molecular database Model object.
     * @param stage Main application window.
     * @throws IOException Problem with I/O.
     */
    ViewDB (ModelDB db, Stage stage) throws IOException {
        // Warn user if Full 3D rendering is not supported.
        if (!is3DSupported) {
            Tool.ShowAlert.show(Alert.AlertType.WARNING, "Full 3D rendering not supported", 
                    "Your hardware does not support full 3D rendering of the molecules. Only wireframe rendering will be available.");
        }
        this.viewTab = createDatabaseTab();
        // Molecule3D is given this view, so every widget must already exist when it is built;
        // createDatabaseTab therefore has to run first. The stage is assigned after both, so
        // handlers that use it work only once the constructor has returned.
        molecule3D = new Molecule3D(db, this);
        this.stage = stage;
    }
    
    /**
     * Getter for the database Tab.
     * @return Database Tab.
     */
    public final Tab getTab () { return viewTab; }
    /***************** Database Tab Getters *************************************/    
    /**
     * Getter for all molecules with structures table View.
     * @return {@link TableView} with all molecules with structures in database. 
     */
    public final TableView<ModelDB.ItemFullDB> getTableViewFullDB () { return tableViewFullDB; }
    /**
     * Getter for the {@link ContextMenu} of the all molecules with structures
     * table.
     * @return {@link ContextMenu} attached to the all molecules with structures
     *         table. 
     */
    public final ContextMenu getContextMenuFullDB () { return contextMenuFullDB; }
    /**
     * Getter for the current dataset table view.
     * @return Molecules in a dataset selected
     */
    public final TableView<ModelDB.ItemDataset> getTableViewDataset () { return tableViewDataset; }
    /**
     * Getter for the {@link ContextMenu} of the dataset table View.
     * @return {@link ContextMenu} attached to the dataset table View. 
     */
    public final ContextMenu getContextMenuDataset () { return contextMenuDataset; }  
    /**
     * Getter for the endpoint column of the dataset table View.
     * @return Last column of the dataset table view.
     */
    public final TableColumn<ModelDB.ItemDataset, Double> getTableColumnDatasetEndpoint () { 
        return tableColumnDatasetEndpoint; 
    }
    /**
     * GridPane holding the table of all molecules in the database.
     * @return Left panel with the full database table.
     */
    public final GridPane getGridPaneDB () { return gridPaneDB; }
    /**
     * GridPane for showing molecules from a dataset.
     * @return Lower right panel for molecules structure display.
     */
    public final GridPane getGridPaneShowMol () { return gridPaneShowMol; }
    /**
     * ComboBox of datasets to be loaded from database.
     * @return Dataset selection ComboBox.
     */
    public final ComboBox<String> getComboBoxDB () { return comboBoxDB; }
    /**
     * TextArea for showing information on the dataset.
     * @return TextArea with information on the dataset.
     */
    public final TextArea getTextInfoDB () { return textInfoDB; }
    /**
     * Label of the query filter ListView for the label update from controller.
     * @return Query filter label.
     */
    public final Label getLabelFilter () { return labelFilter; }
    /**
     * ListView for query filter for the searching dataset.
     * @return ListView for dataset query filter.
     */
    public final ListView<String> getListQueryDB () { return listQueryDB; }     
    /**
     * Label of the query TextField for the label update from controller.
     * @return Query label.
     */
    public final Label getLabelQuery () { return labelQuery; }     
    /**
     * TextField for query string to search inside molecular dataset.
     * @return TextField for the Query string.
     */
    public final TextField getTextQueryDB () { return textQueryDB; }     
    /**
     * Getter for the Submit button of the dataset.
     * @return Database search submit button.
     */
    public final Button getButtonQueryDB () { return buttonQueryDB; }  
    /**
     * Getter for the Reset button of the dataset query.
     * @return Reset button for the dataset query.
     */
    public final Button getButtonQueryReset () { return buttonQueryReset; }     
    /**
     * <p>HBox for query controls: textQueryDB, buttonQueryDB, and buttonQueryReset.</p>
     * @return HBox of query controls.
     */
    public final HBox getHBoxQuery () { return hboxQuery; }       
    
    /**
     * Gives the controller the column that holds the dataset picker, the info text, the filter
     * list and the query row.
     */
    public final VBox getVBoxQueryGroup () { return vboxQueryGroup; }
    
    /**
     * Progress bar for query execution.
     * @return Progress bar object to control its progress and visibility.
     */
    public final ProgressBar getProgressBarQuery () { return progressBarQuery; }
    /**
     * Button to export dataset molecules structure to molecular file.
     * @return The export button object.
     */
    public final Button getButtonExportStruct () { return buttonExportStruct; }
    /**
     * Check if Full 3D rendering is supported by hardware.
     * @return True if Full 3D rendering supported.
     */
    public final boolean is3Supported () { return is3DSupported; }
    /**
     * Graphics context for two-dimensional (2D) canvas.
     * @return 2D canvas for molecule rendering.
     */
    public final GraphicsContext getGraphicContextMol () { 
        return canvasMol.getGraphicsContext2D(); 
    }
    /**
     * Graphics context for two-dimensional (2D) canvas (just title for 3D).
     * @return 2D canvas for title.
     */
    public final GraphicsContext getGraphicContextMolTitle () { 
        return canvasMolTitle.getGraphicsContext2D(); 
    }
    
    /**
     * 3D Group for rendering molecules structure.
     * @return 3D group for molecule rendering.
     */
    public final Group getMol3DViewGroup () { return groupMol3DView; }
    /**
     * 3D molecular structure renderer.
     * @return Molecule as 3D scene object.
     */
    public final Molecule3D getMolecule3D () { return molecule3D; }
    /**
     * 3D Zoom slider for the molecule 3D view.
     * @return Slider's object.
     */
    public final Slider getSlider3DZoom () { return slider3DZoom; }
    /**
     * Getter for default position of 3D zoom control slider (Zoom-Factor).
     * @return Default position of the 3D zoom slider. 
     */
    public final double getDefaultSlider3DZoomPos() { return defaultSlider3DZoomPos; }
    /**
     * Getter for 3D rotate radio button.
     * @return 3D rotation radio button.
     */
    public final RadioButton getRadioButton3DRotate () { return radioButtonRotate; }
    /**
     * Getter for 3D translation radio button.
     * @return 3D translation radio button.
     */
    public final RadioButton getRadioButton3DTranslate () { 
        return radioButtonTranslate; 
    }
    /**
     * Getter for 3D coloring check box.
     * @return 3D coloring check box.
     */
    public final CheckBox getCheckBox3DColor () { return checkBox3DColor; }  
    /**
     * Getter for 3D inverse background check box.
     * @return 3D inverse background check box.
     */
    public final CheckBox getCheckBox3DInvBackgr () { return checkBox3DInvBackgr; }    
    /**
     * Getter for the 3D animation check box.
     * @return 3D animation check box.
     */
    public final CheckBox getCheckBox3DAnimate () { return checkBox3DAnimate; }
    /**
     * Getter for the element symbols but CH in 3D rendering toggle radio button.
     * @return Element symbols but CH radio button.
     */
    public final RadioButton getRadioButtonElemSymbolsButCH () {
        return radioButtonElemSymbolsButCH;
    }
    /**
     * Getter for the element symbols in 3D rendering toggle radio button.
     * @return Element symbols radio button.
     */
    public final RadioButton getRadioButtonAllElemSymbols () {
        return radioButtonAllElemSymbols;
    }
    /**
     * Getter for no atom labels in 3D rendering toggle radio button.
     * @return No element symbols radio button.
     */
    public final RadioButton getRadioButtonNoElemSymbols () {
        return radioButtonNoElemSymbols;
    }
    /**
     * Getter of toggle radio button for the wireframe atom display mode in 3D 
     * rendering.
     * @return Wireframe mode button. 
     */
    public final RadioButton getRadioButtonAtomDispWireframe () {
        return radioButtonAtomDispWireframe;
    }
    /**
     * Getter of toggle radio button for the empirical atom display mode in 3D
     * rendering.
     * @return Empirical atom display mode button. 
     */
    public final RadioButton getRadioButtonAtomDispEmpirical () {
        return radioButtonAtomDispEmpirical;
    }
    /**
     * Getter for the calculation atom display mode toggle radio button in 3D 
     * rendering.
     * @return Calculation atom display mode button. 
     */
    public final RadioButton getRadioButtonAtomDispCalculated () {
        return radioButtonAtomDispCalculated;
    }
    /**
     * Getter for the Van der Waals volume atom radii in 3D rendering toggle 
     * radio button.
     * @return Van der Waals atom radii toggle radio button. 
     */
    public final RadioButton getRadioButtonAtomDispVanderWaals () {
        return radioButtonAtomDispVanderWaals;
    }

    // Create database tab
    private Tab createDatabaseTab() throws IOException {
        tableViewFullDB = new TableView<>();
        tableViewFullDB.setTableMenuButtonVisible(true);
        tableViewFullDB.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tableViewFullDB.setTooltip(new Tooltip(Global.MULTIPLE_SELECTION_HINT));
        // The row number column uses the comparator variant, so sorting it gives numeric order
        // rather than text order.
        tableViewFullDB.getColumns().add(Tool.createTableColumnWithComparator(new TableColumn<ModelDB.ItemFullDB, Integer>("No.")    , "RowNo"      ,  45));
        tableViewFullDB.getColumns().add(Tool.createTableColumn             (new TableColumn<>("Name")   , "Name"      , 100));
        tableViewFullDB.getColumns().add(Tool.createTableColumn             (new TableColumn<>("CAS")    , "CAS"       , 100));
        tableViewFullDB.getColumns().add(Tool.createTableColumn             (new TableColumn<>("SMILES") , "Smiles"    , 200));
        tableViewFullDB.getColumns().add(Tool.createTableColumn             (new TableColumn<>("Endpoint"), "Endpoint"  , 200));
        tableViewFullDB.getColumns().add(Tool.createTableColumn             (new TableColumn<>("Dataset"), "Dataset"   , 150));
        tableViewFullDB.getColumns().add(Tool.createTableColumn             (new TableColumn<>("Reference"), "Reference" , 200));

        contextMenuFullDB = new ContextMenu(new MenuItem(Global.MenuItemName.SELECT_ALL.getString()),
                                      new SeparatorMenuItem(),
                                      new MenuItem(Global.MenuItemName.COPY.getString()));
        tableViewFullDB.setContextMenu(contextMenuFullDB);

        
        tableViewDataset = new TableView<>();
        tableViewDataset.setTableMenuButtonVisible(true);
        tableViewDataset.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // The endpoint column is kept in a field so it can be updated later.
        tableColumnDatasetEndpoint = Tool.createTableColumnWithComparator(new TableColumn<ModelDB.ItemDataset, Double>("Endpoint"), "Endpoint", 200);
        tableViewDataset.getColumns().add(Tool.createTableColumnWithComparator(new TableColumn<ModelDB.ItemDataset, Integer>("No.")    , "RowNo"      , 45));
        tableViewDataset.getColumns().add(Tool.createTableColumn              (new TableColumn<>("Name")   , "Name"      , 100));
        tableViewDataset.getColumns().add(Tool.createTableColumn              (new TableColumn<>("CAS")    , "CAS"       , 100));
        tableViewDataset.getColumns().add(Tool.createTableColumn              (new TableColumn<>("SMILES") , "Smiles"    , 200));
        tableViewDataset.getColumns().add(tableColumnDatasetEndpoint);

        contextMenuDataset = new ContextMenu(new MenuItem(Global.MenuItemName.SELECT_ALL.getString()),
                                             new SeparatorMenuItem(),
                                             new MenuItem(Global.MenuItemName.COPY.getString()));
        tableViewDataset.setContextMenu(contextMenuDataset);

        
        gridPaneDB = new GridPane();
        GridPane rightPane = new GridPane();
        
        GridPane.setHgrow(tableViewFullDB, Priority.ALWAYS);
        GridPane.setVgrow(tableViewFullDB, Priority.ALWAYS);
        GridPane.setHgrow(tableViewDataset, Priority.ALWAYS);
        GridPane.setVgrow(tableViewDataset, Priority.ALWAYS);

        gridPaneDB.add(tableViewFullDB, 0, 0);

        GridPane leftPane = new GridPane();
        leftPane.setPadding(new Insets(5));
        leftPane.setHgap(5);
        leftPane.setVgap(5);

        gridPaneShowMol = new GridPane();
        gridPaneShowMol.setPadding(new Insets(5));
        gridPaneShowMol.setHgap(5);
        gridPaneShowMol.setVgap(5);

        ColumnConstraints colConst = new ColumnConstraints();
        colConst.setHgrow(Priority.ALWAYS);        
        rightPane.getColumnConstraints().add(colConst);
        RowConstraints rowConst = new RowConstraints();
        rowConst.setVgrow(Priority.ALWAYS);
        rightPane.getRowConstraints().add(rowConst);
        // The same constraint objects are shared by rightPane and gridPaneShowMol. Changing one of
        // them later affects both panes.
        gridPaneShowMol.getColumnConstraints().add(colConst);
        gridPaneShowMol.getRowConstraints().add(rowConst);

        vboxQueryGroup = new VBox(5);
        vboxQueryGroup.setPrefWidth(300);
        leftPane.add(vboxQueryGroup, 0, 0);        

        comboBoxDB = new ComboBox<>();
        comboBoxDB.prefWidthProperty().bind(vboxQueryGroup.widthProperty());
        new Help().setTooltip(comboBoxDB, Help.SelectedTip.DATASET);
        vboxQueryGroup.getChildren().add(comboBoxDB);

        textInfoDB = new TextArea();
        textInfoDB.setWrapText(true);
        textInfoDB.setEditable(false);
        textInfoDB.prefWidthProperty().bind(vboxQueryGroup.widthProperty());
        // Show 5 lines as default. 5 lines x 18 = 90 px.
        textInfoDB.setPrefHeight(90);
        vboxQueryGroup.getChildren().add(textInfoDB);

        labelFilter = new Label("Filter");
        vboxQueryGroup.getChildren().add(labelFilter);

        ObservableList<String> queryTypes = 
          FXCollections.observableArrayList(Global.QueryDBType.NAME.getString(),
                                            Global.QueryDBType.MOL_FORMULA.getString(),
                                            Global.QueryDBType.CAS.getString(),
                                            Global.QueryDBType.SMILES_DATASET.getString(),
                                            Global.QueryDBType.SMILES_PUB_EPI.getString());
        listQueryDB = new ListView<>();
        listQueryDB.setItems(queryTypes);
        // The height fits six rows at about 17 px each, 6 x 17 = 102 px, which is enough for the
        // five query types without a scrollbar.
        listQueryDB.setPrefHeight(102); // 6 lines x 17 = 102 px.
        listQueryDB.prefWidthProperty().bind(vboxQueryGroup.widthProperty());
        vboxQueryGroup.getChildren().add(listQueryDB);

        labelQuery = new Label();
        vboxQueryGroup.getChildren().add(labelQuery);
        textQueryDB = new TextField();
        textQueryDB.setPromptText(Global.PROMPT_TEXT);
        buttonQueryDB = new Button("Submit");
        new Help().setTooltip(buttonQueryDB, Help.SelectedTip.SUBMIT_QUERY);
        buttonQueryReset = new Button("Reset");
        new Help().setTooltip(buttonQueryReset, Help.SelectedTip.RESET_QUERY);
        hboxQuery = new HBox();
        HBox.setHgrow(textQueryDB, Priority.ALWAYS);
        HBox.setHgrow(buttonQueryDB, Priority.ALWAYS);
        HBox.setHgrow(buttonQueryReset, Priority.ALWAYS);
        hboxQuery.getChildren().addAll(textQueryDB, buttonQueryDB, buttonQueryReset);
        // The NONE entry is not among the listed items, so this select most likely leaves the list
        // without a selection. The query box stays disabled until a filter is chosen, which
        // matches the label text.
        listQueryDB.getSelectionModel().select(Global.QueryDBType.NONE.getString());
        labelQuery.setText("Query (Please select a filter first)");
        // Query entry is disabled until the controller enables it after a filter has been picked.
        hboxQuery.setDisable(true);
        vboxQueryGroup.getChildren().add(hboxQuery);

        progressBarQuery = new ProgressBar();
        progressBarQuery.setProgress(0);
        progressBarQuery.prefWidthProperty().bind(vboxQueryGroup.widthProperty());
        progressBarQuery.setDisable(true);
        leftPane.add(progressBarQuery, 0, 1);

        buttonExportStruct = new Button("Export dataset molecules structure");
        new Help().setTooltip(buttonExportStruct, Help.SelectedTip.EXPORT_DATASET);
        buttonExportStruct.setDisable(true);
        leftPane.add(buttonExportStruct, 0, 2);

        canvasMol = new ResizableCanvas();
        canvasMol.setFocusTraversable(true);
        // This is a filter rather than a handler, so any mouse event gives the canvas focus first.
        // Without it the Ctrl+C key handler on the canvas would never receive key presses.
        canvasMol.addEventFilter(MouseEvent.ANY, event -> {
            canvasMol.requestFocus();
        });

        groupMol3DView = new Group();
        // The true argument requests a depth buffer, so atoms nearer the camera hide those behind
        // them.
        SubScene molecule3DSubScene = new SubScene(groupMol3DView, 100, 100, true, SceneAntialiasing.BALANCED);
        // The sub scene follows the canvas size, so the 3D view always covers exactly the 2D
        // drawing area. The 100 by 100 passed to the constructor is only its starting size.
        molecule3DSubScene.heightProperty().bind(canvasMol.heightProperty());
        molecule3DSubScene.widthProperty().bind(canvasMol.widthProperty());

        Group group = new Group();
        group.getChildren().add(molecule3DSubScene);

        PerspectiveCamera camera = new PerspectiveCamera();
        // The very small near clip and large far clip keep the molecule from being cut off when it
        // is zoomed close or moved far away.
        camera.setNearClip(0.001);
        camera.setFarClip(1e6);
        groupMol3DView.getChildren().add(camera);
        molecule3DSubScene.setCamera(camera);

        StackPane moleculePane = new StackPane();

        // The canvas and the 3D group are both aligned top left so their coordinates match. If
        // either were centred, the 3D drawing would be offset from the 2D canvas.
        StackPane.setAlignment(canvasMol, Pos.TOP_LEFT);        
        moleculePane.getChildren().add(canvasMol);

        StackPane.setAlignment(group, Pos.TOP_LEFT);
        moleculePane.getChildren().add(group);
        // The 3D group and the title canvas sit above canvasMol. Making them mouse transparent
        // lets clicks and drags reach the canvas underneath, which handles focus and interaction.
        group.setMouseTransparent(true);

        canvasMolTitle = new ResizableCanvas();
        canvasMolTitle.setMouseTransparent(true);
        // The title canvas is added last so it is painted on top of the 3D view. Being mouse
        // transparent, it does not block input.
        moleculePane.getChildren().add(canvasMolTitle);

        setShowMoleculeContextMenuAndCtrlC(moleculePane);

        gridPaneShowMol.add(moleculePane, 0, 0);
        
        // Default 0.25 (smaller) to 4.0 (bigger) zoom factor with initial default (0.75).  
        defaultSlider3DZoomPos = 0.75;
        // The zoom factor ranges from 0.25 to 4, which is a 16 to 1 span, and starts at 0.75. The
        // start value is stored in a field so the view can be reset to it later.
        slider3DZoom = new Slider(0.25, 4, defaultSlider3DZoomPos);
        Label labelZoom = new Label("Zoom");
        labelZoom.setPrefWidth(40);
        HBox hbox3DZoomControls = new HBox(labelZoom, slider3DZoom);
        hbox3DZoomControls.prefWidthProperty().bind(canvasMol.widthProperty());
        // The slider width is the row width minus the fixed 40 px label width, so the label and
        // the slider together fill the canvas width exactly.
        slider3DZoom.prefWidthProperty().bind(hbox3DZoomControls.widthProperty().subtract(labelZoom.getPrefWidth()));

        // 3D Controls.
        ToggleGroup tgr3DMode = new ToggleGroup();
        radioButtonRotate = new RadioButton("Rotate mode");
        radioButtonRotate.setToggleGroup(tgr3DMode);
        radioButtonRotate.setSelected(true);
        radioButtonTranslate = new RadioButton("Translate mode");
        radioButtonTranslate.setToggleGroup(tgr3DMode);

        checkBox3DColor   = new CheckBox("Color");
        checkBox3DColor.setSelected(true);
        checkBox3DInvBackgr = new CheckBox("Inverse");
        checkBox3DAnimate = new CheckBox("Animate");
        checkBox3DAnimate.setSelected(true);
        
        ToggleGroup tgrElemSymbols = new ToggleGroup();
        radioButtonElemSymbolsButCH = new RadioButton("Symbols (no CH)  ");
        radioButtonElemSymbolsButCH.setToggleGroup(tgrElemSymbols);
        radioButtonElemSymbolsButCH.setSelected(true);
        radioButtonAllElemSymbols = new RadioButton("All symbols");
        radioButtonAllElemSymbols.setToggleGroup(tgrElemSymbols);
        radioButtonNoElemSymbols   = new RadioButton("No symbols");
        radioButtonNoElemSymbols.setToggleGroup(tgrElemSymbols);
        ToggleGroup tgrAtoms = new ToggleGroup();
        radioButtonAtomDispWireframe = new RadioButton("Wireframe");
        radioButtonAtomDispWireframe.setToggleGroup(tgrAtoms);
        radioButtonAtomDispCalculated = new RadioButton("Calculated");
        radioButtonAtomDispCalculated.setToggleGroup(tgrAtoms);
        radioButtonAtomDispEmpirical = new RadioButton("Empirical");
        radioButtonAtomDispEmpirical.setToggleGroup(tgrAtoms);
        radioButtonAtomDispVanderWaals = new RadioButton("Van der Waals");
        radioButtonAtomDispVanderWaals.setToggleGroup(tgrAtoms);
        // Default atom display: Van Der Waals for 3D and wireframe otherwise.
        if (is3DSupported) {
            radioButtonAtomDispVanderWaals.setSelected(true);
        } else {
            radioButtonAtomDispWireframe.setSelected(true);
        }

        GridPane grid3DCustomizeControls = new GridPane();
        grid3DCustomizeControls.setVgap(5);
        grid3DCustomizeControls.add(radioButtonRotate, 0, 0);
        grid3DCustomizeControls.add(radioButtonTranslate, 1, 0);
        
        grid3DCustomizeControls.add(new Separator(), 0, 1);
        grid3DCustomizeControls.add(new Separator(), 1, 1);
        grid3DCustomizeControls.add(new Separator(), 2, 1);
        grid3DCustomizeControls.add(checkBox3DColor, 0, 2);
        grid3DCustomizeControls.add(checkBox3DInvBackgr, 1, 2);
        grid3DCustomizeControls.add(checkBox3DAnimate, 2, 2);
        grid3DCustomizeControls.add(new Separator(), 0, 3);
        grid3DCustomizeControls.add(new Separator(), 1, 3);
        grid3DCustomizeControls.add(new Separator(), 2, 3);
        grid3DCustomizeControls.add(radioButtonElemSymbolsButCH, 0, 4);
        grid3DCustomizeControls.add(radioButtonAllElemSymbols, 1, 4);
        grid3DCustomizeControls.add(radioButtonNoElemSymbols, 2, 4);
        grid3DCustomizeControls.add(new Separator(), 0, 5);
        grid3DCustomizeControls.add(new Separator(), 1, 5);
        grid3DCustomizeControls.add(new Separator(), 2, 5);
        grid3DCustomizeControls.add(radioButtonAtomDispWireframe, 0, 6);
        grid3DCustomizeControls.add(radioButtonAtomDispVanderWaals, 0, 7);
        grid3DCustomizeControls.add(radioButtonAtomDispCalculated, 2, 7);        
        grid3DCustomizeControls.add(radioButtonAtomDispEmpirical, 1, 7);


        // Without SCENE3D only wireframe can be drawn, so the sphere-based display modes are
        // greyed out.
        if(!is3DSupported) {
            radioButtonAtomDispEmpirical.setDisable(true);
            radioButtonAtomDispCalculated.setDisable(true);
            radioButtonAtomDispVanderWaals.setDisable(true);
        }

        GridPane gridPaneControls = new GridPane();
        gridPaneControls.setVgap(10);
        gridPaneControls.add(hbox3DZoomControls, 0, 0);
        gridPaneControls.add(grid3DCustomizeControls, 0, 1);

        gridPaneShowMol.add(gridPaneControls, 0, 1);

        SplitPane splitPaneMoleculesAndControls = new SplitPane(leftPane, gridPaneShowMol);
        splitPaneMoleculesAndControls.setOrientation(Orientation.VERTICAL);
        // The divider sits at 0.45, so the query controls take the top 45 % and the molecule
        // display the remaining 55 %.
        splitPaneMoleculesAndControls.setDividerPosition(0, 0.45);
        rightPane.getChildren().add(splitPaneMoleculesAndControls);

        SplitPane splitPane = new SplitPane();
        splitPane.getItems().addAll(gridPaneDB, rightPane);
        // The divider sits at 0.667, so the full database table gets about two thirds of the width
        // and the right side about one third.
        splitPane.setDividerPosition(0, 0.667);

        Tab tabDB = new Tab("Database", splitPane);
        // Tab cannot be closed.
        tabDB.setClosable(false);
        
        return tabDB;
    }
 
    // Used by ctrl+c and Copy menu item to copy image into the system's clipboard.
    private void copyStackPaneToClipboard(StackPane pane) {
        // A snapshot of the whole stack captures the 2D canvas, the 3D group and the title canvas
        // together. Passing null lets JavaFX size a new image to the pane's bounds.
        WritableImage image = pane.snapshot(new SnapshotParameters(), null);
        ClipboardContent content = new ClipboardContent();
        content.putImage(image);
        Clipboard.getSystemClipboard().setContent(content);
    }
    
    // Add context menu to the molecule chart and set ctrl+c key handler:
    // Save as and copy.
    private void setShowMoleculeContextMenuAndCtrlC(StackPane pane) {
    	MenuItem menuItemCopy = new MenuItem(Global.MenuItemName.COPY.getString());
    	menuItemCopy.setOnAction(event -> { copyStackPaneToClipboard(pane); });
    	// Ctrl+C works only while the canvas has focus, and the mouse filter on the canvas is what
    	// gives it that focus.
    	canvasMol.setOnKeyPressed(event -> { if (event.isControlDown() && event.getCode() == KeyCode.C) copyStackPaneToClipboard(pane); });
    	
        MenuItem menuItemSaveAs = new MenuItem(Global.MenuItemName.SAVE_AS.getString());
        // The snapshot and the dialog are deferred to a later pulse on the FX thread. The snapshot
        // is taken before the dialog opens, so the saved image shows the view as it was when the
        // menu item was chosen.
        menuItemSaveAs.setOnAction(event -> Platform.runLater(() -> {
            WritableImage image = pane.snapshot(new SnapshotParameters(), null);
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save chart to file");
            fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("PNG", "*.png"),
                new FileChooser.ExtensionFilter("GIF", "*.gif"));
            // A cancelled dialog returns null, and then nothing is written.
            File file = fileChooser.showSaveDialog(stage);
            if(file != null) {
                // The extension is taken from the chosen filter and not from the file name.
                // Cutting the first two characters turns "*.png" into "png", the format name
                // ImageIO.write expects. A filter pattern shorter than two characters would throw
                // here.
                String ext = fileChooser.getSelectedExtensionFilter().getExtensions().get(0).substring(2);
                try {
                    ImageIO.write(SwingFXUtils.fromFXImage(image, null), ext, file);
                } catch (IOException ex) {
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "I/O Error: cannot save file", ex.toString());
                } catch (Exception ex) {
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot save file", ex.toString());
                }
            }
        }));
        
        ContextMenu contextMenuZoom = new ContextMenu(menuItemCopy, 
                                                      new SeparatorMenuItem(),
                                                      menuItemSaveAs);
        // The menu is shown on any secondary-button press over the pane. The stage is used as the
        // owner, which is why it must be set before a right click can happen.
        pane.setOnMousePressed(event -> { if (event.isSecondaryButtonDown()) {
                                              contextMenuZoom.show(stage, event.getScreenX(), event.getScreenY());
                                          } });
    }

    
    /**
     * Extension of the {@link Canvas} class to return minimum height and width
     * and allow resizing.
     */
    private class ResizableCanvas extends Canvas {

        @Override
        public double minHeight(double Width) {
            // Layout never shrinks the canvas below 64 px, so the molecule view always keeps some
            // visible area.
            return 64;
        }

        @Override
        public double maxHeight(double Width) {
            return Double.MAX_VALUE;
        }

        @Override
        public double prefHeight(double Width) {
            // The preferred size is the current size, so the canvas keeps its size until the
            // parent resizes it.
            return getHeight();
        }

        @Override
        public double minWidth(double Height) {
            return 64;
        }

        @Override
        public double maxWidth(double Height) {
            return Double.MAX_VALUE;
        }

        @Override
        public double prefWidth(double Height) {
            return getWidth();
        }

        @Override
        public boolean isResizable() {
            return true;
        }

        @Override
        public void resize(double Width, double Height) {
            // Skipping an unchanged size avoids a redraw on every layout pass, since the parent
            // calls resize often even when nothing has moved.
            if(super.getWidth() == Width && super.getHeight() == Height) {
                return;
            }
            super.setWidth(Width);
            super.setHeight(Height);
            // Layout can resize the canvas while the constructor is still running, before
            // molecule3D is assigned, so the null check keeps that first resize from drawing.
            // Redrawing here keeps the 3D view in step with the canvas size, because the sub
            // scene's width and height are bound to this canvas.
            if (molecule3D != null) {
                molecule3D.draw3DMolecule(false);
            }
        }
    }
}
