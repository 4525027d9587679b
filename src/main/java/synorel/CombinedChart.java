package synorel;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

/**
 * This class is responsible for initialising the components which make up a chart both scatter and line based. The
 * class instantiates the Java scatter chart and line chart as well as the options pane and context menu.
 * <p>
 * To make things easier, the scatter chart and line chart are plotted on top of one another and their appearance is
 * toggled using css classes and chart properties.
 * </p>
 * <p>
 * <b>Class fields</b></p>
 * <p>
 * <ul>
 * <li><b>contextMenu</b> - a <i>ContextMenu</i> which contains two MenuItems a copy image to the clip board item and a
 * export the image to file item.
 * <li><b>scrollPaneOptions</b> - a <i>ScrollPane</i> which contains a list of short-cut options to control the
 * look and feel of the charts.
 *
 * </ul>
 */
public final class CombinedChart {
    private final Stage stage;
    private final StackPane stackPaneChart;
    private final ScatterChart<Number, Number> scatterChart;
    private final LineChart<Number, Number> lineChart;
    private final Label labelEmptyChartWarning;

    private ContextMenu contextMenu = null;
    private ScrollPane scrollPaneOptions = null;

    //stores x and y limits of initial chart plot in order to redraw when required
    private double xAxisMin = 0.0;
    private double xAxisMax = 1.0;
    private double yAxisMin = 0.0;
    private double yAxisMax = 1.0;

    //text fields used to change min and max limits of the x axis and y axis
    private TextField textFieldXMin = null;
    private TextField textFieldXMax = null;
    private TextField textFieldYMin = null;
    private TextField textFieldYMax = null;

    //chart series
    private XYChart.Series<Number, Number> seriesTraining = null;
    private XYChart.Series<Number, Number> seriesPredictionWithExp = null;
    private XYChart.Series<Number, Number> seriesPredictionNoExp = null;

    CombinedChart(Stage stage) {
        //stage to create "Save as" file chooser
        this.stage = stage;

        //create a stack pane to add the scatter chart and line chart on top of one another
        stackPaneChart = new StackPane();
        // Without focus traversal the stack pane cannot take keyboard focus, so the ctrl + c
        // filter added later would never see key presses.
        stackPaneChart.setFocusTraversable(true);
        //on any mouse event over the stack pane request focus to allow keyboard short cut to work
        //i.e. ctrl + c copies the image to the clipboard
        stackPaneChart.addEventFilter(MouseEvent.ANY, e -> stackPaneChart.requestFocus());

        //create scatter chart with dummy axis
        scatterChart = new ScatterChart<>(new NumberAxis(0.0, 1.0, 0.1), new NumberAxis(0.0, 1.0, 0.1));
        // Both charts are stacked and share the same limits, so animation is turned off to keep
        // them drawn in step when bounds change.
        scatterChart.setAnimated(false);

        //create line chart with dummy axis
        lineChart = new LineChart<>(new NumberAxis(0.0, 1.0, 0.1), new NumberAxis(0.0, 1.0, 0.1));
        lineChart.setAnimated(false);

        //create a label to display a warning if user does not have enough data to create a chart
        labelEmptyChartWarning = new Label();
        labelEmptyChartWarning.setVisible(false);

        //create shortcut options
        createContextMenu();
        createVBoxOption();
    }

    public StackPane getStackPaneChart() {
        return stackPaneChart;
    }

    public ScatterChart<Number, Number> getScatterChart() {
        return scatterChart;
    }

    public LineChart<Number, Number> getLineChart() {
        return lineChart;
    }

    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    public Label getLabelEmptyChartWarning() {
        return labelEmptyChartWarning;
    }

    public void setLabelEmptyChartWarning(String message) {
        labelEmptyChartWarning.setText(message);
    }

    public ScrollPane getScrollPaneOptions() {
        return scrollPaneOptions;
    }

    /**
     * Store Xmin and Xmax in private class fields
     *
     * @param xAxisMin
     * @param xAxisMax
     */
    public void storeXAxisRange(double xAxisMin, double xAxisMax) {
        // These values are only used by the Reset button; changing the chart axes directly does
        // not update them.
        this.xAxisMin = xAxisMin;
        this.xAxisMax = xAxisMax;
    }

    /**
     * Stores Ymin and Ymax in private class fields
     *
     * @param yAxisMin
     * @param yAxisMax
     */
    public void storeYAxisRange(double yAxisMin, double yAxisMax) {
        this.yAxisMin = yAxisMin;
        this.yAxisMax = yAxisMax;
    }

    public double getStoredxAxisMin() {
        return xAxisMin;
    }

    public double getStoredxAxisMax() {
        return xAxisMax;
    }

    public double getStoredyAxisMin() {
        return yAxisMin;
    }

    public double getStoredyAxisMax() {
        return yAxisMax;
    }

    public TextField getTextFieldXMin() {
        return textFieldXMin;
    }

    public TextField getTextFieldXMax() {
        return textFieldXMax;
    }

    public TextField getTextFieldYMin() {
        return textFieldYMin;
    }

    public TextField getTextFieldYMax() {
        return textFieldYMax;
    }

    /**
     * Returns the chart series for a fit training line
     *
     * @return the chart series
     */
    public XYChart.Series<Number, Number> getSeriesTraining() {
        return seriesTraining;
    }

    /**
     * Returns the chart series for a Y value plotted against a predicted value and an experimental value
     *
     * @return the chart series
     */
    public XYChart.Series<Number, Number> getSeriesPredictionWithExp() {
        return seriesPredictionWithExp;
    }

    /**
     * Returns the chart series for a Y value plotted without an experimental value
     *
     * @return the chart series
     */
    public XYChart.Series<Number, Number> getSeriesPredictionNoExp() {
        return seriesPredictionNoExp;
    }

    /**
     * Creates an image of the chart and copies it to the clip board
     */
    private void copyGraphToClipboard() {
        // The snapshot is taken of the whole stack pane, so the image holds both the scatter chart
        // and the line chart as they overlap.
        WritableImage img = getStackPaneChart().snapshot(new SnapshotParameters(), null);
        ClipboardContent content = new ClipboardContent();
        content.putImage(img);
        Clipboard.getSystemClipboard().setContent(content);
    }

    /**
     * This method creates the side menu of check boxes which allow the user to easily control the appearance of the
     * chart. The option add remove various JavaFX CSS classes from the chart and chart node to achieve this.
     */
    private void createVBoxOption() {
        //check box to toggle chart title visibility
        CheckBox checkBoxTitle = new CheckBox("Title");
        checkBoxTitle.setSelected(true);
        // The same style class is added to or removed from both charts so the two stacked layers
        // always look alike.
        checkBoxTitle.setOnAction(e -> {
            if (checkBoxTitle.isSelected()) {
                // Removing a class that is not present is harmless, and each add is paired with a
                // prior remove, so repeated toggling does not pile up duplicate classes.
                lineChart.getStyleClass().remove("hide-chart-title");
                scatterChart.getStyleClass().remove("hide-chart-title");
            } else {
                lineChart.getStyleClass().add("hide-chart-title");
                scatterChart.getStyleClass().add("hide-chart-title");
            }
        });
        //check box which toggles axis label visibility
        CheckBox checkBoxLabel = new CheckBox("Labels");
        checkBoxLabel.setSelected(true);
        checkBoxLabel.setOnAction(e -> {
            if (checkBoxLabel.isSelected()) {
                lineChart.getStyleClass().remove("hide-axis-label");
                scatterChart.getStyleClass().remove("hide-axis-label");
            } else {
                lineChart.getStyleClass().add("hide-axis-label");
                scatterChart.getStyleClass().add("hide-axis-label");
            }
        });
        //check box which toggles the charts legend visibility
        CheckBox checkBoxLegend = new CheckBox("Legend");
        checkBoxLegend.setSelected(true);
        checkBoxLegend.setOnAction(e -> {
            if (checkBoxLegend.isSelected()) {
                lineChart.setLegendVisible(true);
                scatterChart.setLegendVisible(true);
            } else {
                lineChart.setLegendVisible(false);
                scatterChart.setLegendVisible(false);
            }
        });
        //check box which toggles the charts grid visibility
        CheckBox checkBoxGrid = new CheckBox("Grid");
        checkBoxGrid.setSelected(true);
        checkBoxGrid.setOnAction(e -> {
            if (checkBoxGrid.isSelected()) {
                scatterChart.setHorizontalGridLinesVisible(true);
                scatterChart.setVerticalGridLinesVisible(true);
                lineChart.setHorizontalGridLinesVisible(true);
                lineChart.setVerticalGridLinesVisible(true);
            } else {
                scatterChart.setHorizontalGridLinesVisible(false);
                scatterChart.setVerticalGridLinesVisible(false);
                lineChart.setHorizontalGridLinesVisible(false);
                lineChart.setVerticalGridLinesVisible(false);
            }
        });
        //textbox Xmin
        textFieldXMin = new TextField();
        // The four text fields are only created here; what their contents do to the axes is not
        // handled in this method, and Reset empties them.
        HBox hboxXMin = createEditBox(textFieldXMin, "X min");
        //tetxbox Xmax
        textFieldXMax = new TextField();
        HBox hboxXMax = createEditBox(textFieldXMax, "X max");
        //textbox Ymin
        textFieldYMin = new TextField();
        HBox hboxYMin = createEditBox(textFieldYMin, "Y min");
        //textbox Ymax
        textFieldYMax = new TextField();
        HBox hboxYMax = createEditBox(textFieldYMax, "Y max");
        //button which allows users to reset the x axis and y axis
        Button buttonInitialXY = new Button("Reset");
        // Reset writes the stored limits to both charts' axes; the casts hold because the
        // constructor builds every axis as a NumberAxis.
        buttonInitialXY.setOnAction(event -> {
            //clear text fields
            textFieldXMin.clear();
            textFieldXMax.clear();
            textFieldYMin.clear();
            textFieldYMax.clear();

            //set initial chart x and y limits
            ((NumberAxis) scatterChart.getXAxis()).setLowerBound(getStoredxAxisMin());
            ((NumberAxis) scatterChart.getXAxis()).setUpperBound(getStoredxAxisMax());
            ((NumberAxis) scatterChart.getYAxis()).setLowerBound(getStoredyAxisMin());
            ((NumberAxis) scatterChart.getYAxis()).setUpperBound(getStoredyAxisMax());
            ((NumberAxis) lineChart.getXAxis()).setLowerBound(getStoredxAxisMin());
            ((NumberAxis) lineChart.getXAxis()).setUpperBound(getStoredxAxisMax());
            ((NumberAxis) lineChart.getYAxis()).setLowerBound(getStoredyAxisMin());
            ((NumberAxis) lineChart.getYAxis()).setUpperBound(getStoredyAxisMax());
        });

        //Add all of the components o a vertical box
        VBox box = new VBox(checkBoxTitle, checkBoxLabel, checkBoxGrid, checkBoxLegend, new Label(), hboxXMin, hboxXMax, hboxYMin, hboxYMax, buttonInitialXY);
        box.setPadding(new Insets(5));
        box.setSpacing(5);
        scrollPaneOptions = new ScrollPane(box);
        // Fixed sizes and the 45 pixel downward shift place the options pane over the chart;
        // changing them may cover chart content.
        scrollPaneOptions.setMinWidth(115);
        scrollPaneOptions.setMaxHeight(245);
        scrollPaneOptions.setTranslateY(45);

        //add functionality to control + c
        MenuItem menuItemCopy = new MenuItem(Global.MenuItemName.COPY.getString());
        menuItemCopy.setOnAction(e -> copyGraphToClipboard());

        // An event filter sees the key press before child nodes do, so ctrl + c works whichever
        // part of the chart has focus.
        stackPaneChart.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.isControlDown() && event.getCode() == KeyCode.C) {
                copyGraphToClipboard();
            }
        });

        //Add "Save as" menu
        MenuItem menuItemSaveAs = new MenuItem(Global.MenuItemName.SAVE_AS.getString());
        menuItemSaveAs.setOnAction(e -> {

            // The snapshot and save dialog are deferred until the menu action has finished, so the
            // open context menu is not shown in the image.
            Platform.runLater(() -> {
                WritableImage img = getStackPaneChart().snapshot(new SnapshotParameters(), null);
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Save chart to file");
                fileChooser.getExtensionFilters().addAll(
                        new FileChooser.ExtensionFilter("PNG", "*.png"),
                        new FileChooser.ExtensionFilter("GIF", "*.gif"));
                File file = fileChooser.showSaveDialog(stage);
                if (file != null) {
                    //strip the leading "*." from the selected filter to get the image format name
                    String extension = fileChooser.getSelectedExtensionFilter().getExtensions().get(0).substring(2);
                    try {
                        ImageIO.write(SwingFXUtils.fromFXImage(img, null), extension, file);
                    } catch (final IOException ex) {
                        // IOException is caught first to give a more specific message; any other
                        // failure still reaches the general handler.
                        Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "I/O Error: cannot save file", ex.toString());
                    } catch (final Exception ex) {
                        Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot save file", ex.toString());
                    }
                }
            });

        });


        // This menu, built here, is the one shown on right click; the one made in
        // createContextMenu is a separate object returned by getContextMenu.
        ContextMenu menu = new ContextMenu(menuItemCopy, new SeparatorMenuItem(), menuItemSaveAs);
        // Only the scatter chart has the right click handler, so it must stay on top in the stack
        // pane to receive the event.
        scatterChart.setOnMousePressed(e -> {
            if (e.isSecondaryButtonDown()) {
                menu.show(stage, e.getScreenX(), e.getScreenY());
            }
        });
    }

    /**
     * This methods is used to create an HBox that contains a text field and label.
     *
     * @param textField the JavaFX text field to be contained in the HBox
     * @param caption   the text of the label placed next to the text field
     * @return HBox a new horizontal box with the text field followed by the label
     */
    private HBox createEditBox(TextField textField, String caption) {
        //assign text field to the HBox
        textField.setPrefWidth(45);

        Label label = new Label(caption);
        HBox hbox = new HBox(textField, label);
        hbox.setAlignment(Pos.CENTER_LEFT);
        hbox.setSpacing(5);

        return hbox;
    }

    /**
     * Creates the chart ContextMenu with a copy item and a save as item
     */
    private void createContextMenu() {
        // These menu items have no actions; the working copy and save items belong to the menu
        // built in createVBoxOption.
        contextMenu = new ContextMenu(new MenuItem(Global.MenuItemName.COPY.getString()), new MenuItem(Global.MenuItemName.SAVE_AS.getString()));
    }
}
