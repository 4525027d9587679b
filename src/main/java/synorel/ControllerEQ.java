/*
 * Connects a JavaFX window for browsing a QSAR model and applying it to the controls and menus
 * that act on it. The constructor shows a hint page and then binds the handlers once. Choosing a
 * model in the combo box is the step that loads that model's equation page and tables, enables the
 * tabs and links, and rebinds the experimental-versus-predicted chart to that model. Import and
 * apply work on the prediction table of the selected model, and the prediction endpoint and
 * performance graph tabs are enabled only when an apply succeeds. Edits to chart bound fields
 * redraw a graph from the model through the view's performance graph object, and the help and QMRF
 * links open local files on separate threads.
 */
package synorel;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Holds no state of its own beyond the three collaborators; the data lives in the model object and
 * the controls in the view, and every handler reads the selected model name from the combo box
 * rather than caching it here.
 */
public class ControllerEQ {
    /**
     * Source of the QSAR models and owner of the table loading, clipboard and prediction data
     * operations that the handlers delegate to.
     */
    private final ModelEQ modelEQ;
    private final ViewEQ viewEQ;
    /**
     * Owner window for the SDF save dialog and the descriptor import, so those dialogs open over
     * the main window.
     */
    private final Stage stage;
    
    
    /**
     * The hint page must be loaded before any model is chosen, because selecting a model later
     * replaces the same web view content with that model's equation page.
     */
    ControllerEQ(ModelEQ modelEQ, ViewEQ viewEQ, Stage stage) {
        this.modelEQ = modelEQ;
        this.viewEQ = viewEQ;
        this.stage = stage;
        showMainPageAskForModelHint();
        hookupEvents();
    }

    private void showMainPageAskForModelHint() {
        // Loads inline HTML instead of a file; the custom ctitle element only gets its look from
        // the style block in the same string.
        viewEQ.getWebViewQSARModel().getEngine().loadContent("<style type='text/css'>ctitle " +
                "{font-family: Arial;font-size: 11pt;color: #008fcf;font-weight: bold}</style>" +
                "<br><br><br><ctitle>Click on the drop-down list above to select a model.</ctitle>");
    }


    private void hookupEvents() {
        // The steps run in this order: changeQSARModel fills the tables and rebinds the links
        // first, then the endpoint chart handlers are rebound so that they capture the newly
        // selected name, and only then are the QMRF and SDF links made clickable.
        viewEQ.getComboBoxQSARModel().setOnAction(e -> {
            changeQSARModel();
            // Only the experimental-versus-predicted chart is bound here, per model; the other
            // three charts get model-independent handlers once at the end of hookupEvents.
            setEndpointScatterChartAction(viewEQ.getListCombinedScatterChart().get(ViewEQ.GraphType.EXP_VS_PRED_MODEL_EQ.getGraphIndex()));
            viewEQ.getHyperlinkQMRF().setDisable(false);
            viewEQ.getHyperlinkSDF().setDisable(false);
        });

        viewEQ.getHyperlinkAbout().setOnAction(e -> {
            Info.showAboutDialog();
        });

        viewEQ.getHyperlinkQuickStart().setOnAction(e -> {
            // The file is opened on a new thread so that the event handler returns at once and the
            // window stays responsive while the desktop application starts.
            new Thread(() -> {
                // The path is rebuilt on each click from the working directory, the configured
                // help folder and the file name, so the help files are looked up relative to where
                // the program was started.
                String url = System.getProperty("user.dir") + File.separator + Configuration.getHelpDir() +
                        File.separator + Configuration.getQuickStartFilename();

                try {
                    Desktop desktop = Desktop.getDesktop();
                    File myFile = new File(url);
                    desktop.open(myFile);
                } catch (IOException ex) {
                    // An I/O failure, such as a missing file, is reported with its own message;
                    // the second catch covers anything else Desktop can throw, such as a platform
                    // with no desktop support.
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "I/O Error: cannot load " + url, ex.toString());
                } catch (Exception ex) {
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot load " + url, ex.toString());
                }
            }).start();
        });

        viewEQ.getHyperlinkManual().setOnAction(e -> {
            // Same pattern as the quick start link, only with the manual's file name.
            new Thread(() -> {
                String url = System.getProperty("user.dir") + File.separator + Configuration.getHelpDir() +
                        File.separator + Configuration.getHelpFilename();

                try {
                    Desktop desktop = Desktop.getDesktop();
                    File myFile = new File(url);
                    desktop.open(myFile);
                } catch (IOException ex) {
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "I/O Error: cannot load " + url, ex.toString());
                } catch (Exception ex) {
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot load " + url, ex.toString());
                }
            }).start();
        });

        viewEQ.getHyperlinkHowTo().setOnAction(e -> {
            // Same pattern again, for the how-to file.
            new Thread(() -> {
                String url = System.getProperty("user.dir") + File.separator + Configuration.getHelpDir() +
                        File.separator + Configuration.getHowToFilename();

                try {
                    Desktop desktop = Desktop.getDesktop();
                    File myFile = new File(url);
                    desktop.open(myFile);
                } catch (IOException ex) {
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "I/O Error: cannot load " + url, ex.toString());
                } catch (Exception ex) {
                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot load " + url, ex.toString());
                }
            }).start();
        });

        // Menu items are matched by their visible text against the shared menu name strings, so an
        // item whose text differs from those strings gets no action at all.
        for (MenuItem m : viewEQ.getContextMenuPredictionDataset().getItems()) {
            // A separator has no text, so it is skipped before its text is compared.
            if (m instanceof SeparatorMenuItem) {
                continue;
            }
            if (m.getText().equals(Global.MenuItemName.DELETE.getString())) {
                m.setOnAction(e -> deletePredictionDatasetTableRow());
            }
            if (m.getText().equals(Global.MenuItemName.COPY.getString())) {
                // The prediction table holds styled cells, so it uses the styled copy; the
                // training dataset table below uses the plain copy instead.
                m.setOnAction(e -> modelEQ.copyStyledTableViewToClipboard(viewEQ.getTableViewPredictionDataset()));
            }
            if (m.getText().equals(Global.MenuItemName.PASTE.getString())) {
                m.setOnAction(e -> {
                    // Paste needs the model name so that the pasted rows are added to the selected
                    // model's prediction data.
                    String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
                    modelEQ.copyPredictionDatasetFromClipboard(qsarModelName);
                });
            }
            if (m.getText().equals(Global.MenuItemName.SELECT_ALL.getString())) {
                m.setOnAction(e -> {
                    viewEQ.getTableViewPredictionDataset().getSelectionModel().selectAll();
                });
            }
            if (m.getText().equals(Global.MenuItemName.CLEAR_ALL.getString())) {
                m.setOnAction(e -> {
                    clearWholePredictionDatasetTable();
                });
            }
        }

        // Ctrl+C and Ctrl+V repeat the menu's copy and paste for keyboard users; every other key
        // falls through untouched.
        viewEQ.getTableViewPredictionDataset().setOnKeyPressed(keyEvent -> {
            if (keyEvent.isControlDown() && (keyEvent.getCode() == KeyCode.C)) {
                modelEQ.copyStyledTableViewToClipboard(viewEQ.getTableViewPredictionDataset());
            } else if (keyEvent.isControlDown() && (keyEvent.getCode() == KeyCode.V)) {
                String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
                modelEQ.copyPredictionDatasetFromClipboard(qsarModelName);
            }
        });

        // The training dataset table holds plain objects, so its menu is bound by the object-type
        // helper, and only copy and select all are bound.
        setContextMenuActionForObjectType(viewEQ.getContextMenuTrainingDataset(),
                viewEQ.getTableViewTrainingDataset());

        viewEQ.getTableViewTrainingDataset().setOnKeyPressed(keyEvent -> {
            if (keyEvent.isControlDown() && (keyEvent.getCode() == KeyCode.C)) {
                modelEQ.copyNotStyledTableViewToClipboard(viewEQ.getTableViewTrainingDataset());
            }
        });

        // Both endpoint tables hold styled values and share the styled helper; like the training
        // dataset, they offer only copy and select all.
        setContextMenuActionForStyledType(viewEQ.getContextMenuTrainingEndpoint(),
                viewEQ.getTableViewTrainingEndpoint());

        viewEQ.getTableViewTrainingEndpoint().setOnKeyPressed(keyEvent -> {
            if (keyEvent.isControlDown() && (keyEvent.getCode() == KeyCode.C)) {
                modelEQ.copyStyledTableViewToClipboard(viewEQ.getTableViewTrainingEndpoint());
            }
        });

        setContextMenuActionForStyledType(viewEQ.getContextMenuPredictionEndpoint(),
                viewEQ.getTableViewPredictionEndpoint());

        viewEQ.getTableViewPredictionEndpoint().setOnKeyPressed(keyEvent -> {
            if (keyEvent.isControlDown() && (keyEvent.getCode() == KeyCode.C)) {
                modelEQ.copyStyledTableViewToClipboard(viewEQ.getTableViewPredictionEndpoint());
            }
        });

        viewEQ.getButtonImportAndCalculateDescriptors().setOnAction(e -> {
            // The graphs are hidden before new data comes in, so graphs drawn from earlier data
            // are never shown next to the changed table.
            viewEQ.getSplitPanePerformanceGraph().setVisible(false);
            importAndCalculateDescriptors();
        });

        viewEQ.getButtonApplyModel().setOnAction(e -> {
            viewEQ.getSplitPanePerformanceGraph().setVisible(false);
            applyModel();
        });

        viewEQ.getButtonCalculateGraphs().setOnAction(e -> {
            // Graphs are drawn only on this explicit request; nothing else in this class makes the
            // split pane visible.
            updateModelGraphs();
        });
        
        
        // These three charts keep their handlers for the whole session, because
        // chooseWhichGraphToUpdate reads the selected model anew on each edit.
        setChartAction(viewEQ.getListCombinedScatterChart().get(ViewEQ.GraphType.EXP_VS_RESID_MODEL_EQ.getGraphIndex()), ViewEQ.GraphType.EXP_VS_RESID_MODEL_EQ);
        setChartAction(viewEQ.getListCombinedScatterChart().get(ViewEQ.GraphType.HAT_VS_STD_RESID_MODEL_EQ.getGraphIndex()), ViewEQ.GraphType.HAT_VS_STD_RESID_MODEL_EQ);
        setChartAction(viewEQ.getListCombinedScatterChart().get(ViewEQ.GraphType.HAT_VS_PRED_MODEL_EQ.getGraphIndex()), ViewEQ.GraphType.HAT_VS_PRED_MODEL_EQ);

    }

    /**
     * Makes the four bound fields of the experimental-versus-predicted chart set the same bound on
     * both axes of both the scatter and the line chart, so the plot stays square and the line it
     * carries keeps its slope. A value that does not parse as a number throws inside the try and
     * is ignored, which leaves the axes as they were.
     */
    private void setEndpointScatterChartAction(CombinedChart combinedChart){
        // Called on each model selection: the model name is read once here, and the handlers set
        // for the previous model are replaced.
        if (viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem() == null) return;
        String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
        // With an upper bound of 8, typing 2 sets all four lower bounds to 2 and redraws; typing 9
        // returns at the guard, since a lower bound above the upper one would invert the axis.
        combinedChart.getTextFieldXMin().setOnAction(e -> {
            try {
                double value = Double.valueOf(combinedChart.getTextFieldXMin().getText());
                if (value > ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound()) return;
                ((NumberAxis) combinedChart.getScatterChart().getXAxis()).setLowerBound(value);
                ((NumberAxis) combinedChart.getScatterChart().getYAxis()).setLowerBound(value);
                ((NumberAxis) combinedChart.getLineChart().getXAxis()).setLowerBound(value);
                ((NumberAxis) combinedChart.getLineChart().getYAxis()).setLowerBound(value);
                // Only the x bounds are passed, because after the four setters above the y bounds
                // are equal to them.
                viewEQ.getPerformanceGraph().updateEndpointScatterChart(combinedChart,
                        modelEQ.getQSARModel(qsarModelName),
                        (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound()),
                        (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound()));
            } catch (Exception ex) {

            }
        });

        combinedChart.getTextFieldXMax().setOnAction(e -> {
            try {
                double value = Double.valueOf(combinedChart.getTextFieldXMax().getText());
                if (value < ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound()) return;
                ((NumberAxis) combinedChart.getScatterChart().getXAxis()).setUpperBound(value);
                ((NumberAxis) combinedChart.getScatterChart().getYAxis()).setUpperBound(value);
                ((NumberAxis) combinedChart.getLineChart().getXAxis()).setUpperBound(value);
                ((NumberAxis) combinedChart.getLineChart().getYAxis()).setUpperBound(value);
                viewEQ.getPerformanceGraph().updateEndpointScatterChart(combinedChart,
                        modelEQ.getQSARModel(qsarModelName),
                        (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound()),
                        (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound()));
            } catch (Exception ex) {

            }
        });

        // The y fields are checked against the y axis but then set both axes, so a y edit reshapes
        // the x range too, exactly as an x edit does.
        combinedChart.getTextFieldYMin().setOnAction(e -> {
            try {
                double value = Double.valueOf(combinedChart.getTextFieldYMin().getText());
                if (value > ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getUpperBound()) return;
                ((NumberAxis) combinedChart.getScatterChart().getYAxis()).setLowerBound(value);
                ((NumberAxis) combinedChart.getScatterChart().getXAxis()).setLowerBound(value);
                ((NumberAxis) combinedChart.getLineChart().getYAxis()).setLowerBound(value);
                ((NumberAxis) combinedChart.getLineChart().getXAxis()).setLowerBound(value);
                viewEQ.getPerformanceGraph().updateEndpointScatterChart(combinedChart,
                        modelEQ.getQSARModel(qsarModelName),
                        (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound()),
                        (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound()));
            } catch (Exception ex) {
            }
        });

            // Same guard and update as the other three fields, checked against the y axis lower
            // bound.
            combinedChart.getTextFieldYMax().setOnAction(e -> {
                try {
                    double value = Double.valueOf(combinedChart.getTextFieldYMax().getText());
                    if (value < ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getLowerBound()) return;
                    ((NumberAxis) combinedChart.getScatterChart().getYAxis()).setUpperBound(value);
                    ((NumberAxis) combinedChart.getScatterChart().getXAxis()).setUpperBound(value);
                    ((NumberAxis) combinedChart.getLineChart().getYAxis()).setUpperBound(value);
                    ((NumberAxis) combinedChart.getLineChart().getXAxis()).setUpperBound(value);
                    viewEQ.getPerformanceGraph().updateEndpointScatterChart(combinedChart,
                            modelEQ.getQSARModel(qsarModelName),
                            (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound()),
                            (((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound()));
                } catch (Exception ex) {

                }
            });

    }

    /**
     * Binds the four fields of one chart so that each moves only its own axis on both the scatter
     * and the line chart, leaving the other axis free, unlike the square endpoint chart. The graph
     * type passed in decides which redraw runs afterwards.
     */
    private void setChartAction(CombinedChart combinedChart, ViewEQ.GraphType currentGraphType){
            combinedChart.getTextFieldXMin().setOnAction(e -> {
                try {
                    double value = Double.valueOf(combinedChart.getTextFieldXMin().getText());
                    // A lower bound above the current upper bound is refused here, and the same
                    // holds for each pair below, so min never ends up greater than max.
                    if (value > ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound()) return;
                    ((NumberAxis) combinedChart.getScatterChart().getXAxis()).setLowerBound(value);
                    ((NumberAxis) combinedChart.getLineChart().getXAxis()).setLowerBound(value);
                    // The axes are changed first, because the redraw reads the new bounds back
                    // from the scatter chart's axes.
                    chooseWhichGraphToUpdate(combinedChart, currentGraphType);
                } catch (Exception ex) {

                }
            });

            combinedChart.getTextFieldXMax().setOnAction(e -> {
                try {
                    double value = Double.valueOf(combinedChart.getTextFieldXMax().getText());
                    if (value < ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound()) return;
                    ((NumberAxis) combinedChart.getScatterChart().getXAxis()).setUpperBound(value);
                    ((NumberAxis) combinedChart.getLineChart().getXAxis()).setUpperBound(value);
                    chooseWhichGraphToUpdate(combinedChart, currentGraphType);
                } catch (Exception ex) {

                }
            });

            combinedChart.getTextFieldYMin().setOnAction(e -> {
                try {
                    double value = Double.valueOf(combinedChart.getTextFieldYMin().getText());
                    if (value > ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getUpperBound()) return;
                    ((NumberAxis) combinedChart.getScatterChart().getYAxis()).setLowerBound(value);
                    ((NumberAxis) combinedChart.getLineChart().getYAxis()).setLowerBound(value);
                    chooseWhichGraphToUpdate(combinedChart, currentGraphType);
                } catch (Exception ex) {
                }
            });

            combinedChart.getTextFieldYMax().setOnAction(e -> {
                try {
                    double value = Double.valueOf(combinedChart.getTextFieldYMax().getText());
                    if (value < ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getLowerBound()) return;
                    ((NumberAxis) combinedChart.getScatterChart().getYAxis()).setUpperBound(value);
                    ((NumberAxis) combinedChart.getLineChart().getYAxis()).setUpperBound(value);
                    chooseWhichGraphToUpdate(combinedChart, currentGraphType);
                } catch (Exception ex) {

                }
            });
    }

    /**
     * Redraws one chart with all four current axis bounds for the model selected at the time of
     * the edit. EXP_VS_RESID_MODEL_EQ falls to the default branch, so for that chart an edit only
     * moves the axes and no redraw is made.
     */
    private void chooseWhichGraphToUpdate(CombinedChart currentGraph, ViewEQ.GraphType currentGraphType){
        String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
        switch (currentGraphType){
           case HAT_VS_STD_RESID_MODEL_EQ   :
                viewEQ.getPerformanceGraph().updateWilliamChart(currentGraph, modelEQ.getQSARModel(qsarModelName),
                       (((NumberAxis) currentGraph.getScatterChart().getXAxis()).getLowerBound()),
                       (((NumberAxis) currentGraph.getScatterChart().getXAxis()).getUpperBound()),
                       (((NumberAxis) currentGraph.getScatterChart().getYAxis()).getLowerBound()),
                       (((NumberAxis) currentGraph.getScatterChart().getYAxis()).getUpperBound()));
               break;
           case HAT_VS_PRED_MODEL_EQ        :
                viewEQ.getPerformanceGraph().updateApplicabilityDomainChart(currentGraph, modelEQ.getQSARModel(qsarModelName),
                (((NumberAxis) currentGraph.getScatterChart().getXAxis()).getLowerBound()),
                        (((NumberAxis) currentGraph.getScatterChart().getXAxis()).getUpperBound()),
                        (((NumberAxis) currentGraph.getScatterChart().getYAxis()).getLowerBound()),
                        (((NumberAxis) currentGraph.getScatterChart().getYAxis()).getUpperBound()));
               break;
           default:
               break;
       }
    }

    /**
     * Binds copy and select all for a table of plain object rows; any other menu item text is left
     * without an action.
     */
    private void setContextMenuActionForObjectType(ContextMenu currentMenu,  TableView<ObservableList<Object>> currentView) {
        for (MenuItem m : currentMenu.getItems()) {
            if (m instanceof SeparatorMenuItem) {
                continue;
            }
            if (m.getText().equals(Global.MenuItemName.COPY.getString())) {
                m.setOnAction(e -> modelEQ.copyNotStyledTableViewToClipboard(currentView));
            }
            if (m.getText().equals(Global.MenuItemName.SELECT_ALL.getString())) {
                m.setOnAction(e -> {
                    currentView.getSelectionModel().selectAll();
                });
            }
        }
    }

    /**
     * Same as the object-type helper, but copy keeps the cell styling because the rows are styled
     * values.
     */
    private void setContextMenuActionForStyledType(ContextMenu currentMenu,  TableView<ObservableList<Tool.StyledValue>> currentView) {
        for (MenuItem m : currentMenu.getItems()) {
            if (m instanceof SeparatorMenuItem) {
                continue;
            }
            if (m.getText().equals(Global.MenuItemName.COPY.getString())) {
                m.setOnAction(e -> modelEQ.copyStyledTableViewToClipboard(currentView));
            }
            if (m.getText().equals(Global.MenuItemName.SELECT_ALL.getString())) {
                m.setOnAction(e-> {
                    currentView.getSelectionModel().selectAll();
                });
            }
        }
    }

    private void changeQSARModel() {
        // The selection can be empty, so nothing is loaded or enabled without a model name.
        if (viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem() == null) return;
            viewEQ.getTabTrainingDataset().setDisable(false);
            viewEQ.getTabTrainingEndpoint().setDisable(false);
            viewEQ.getTabPredictionDataset().setDisable(false);
            // Prediction results and graphs belong to the previous model's run, so both tabs stay
            // disabled until applyModel succeeds for this model.
            viewEQ.getTabPredictionEndpoint().setDisable(true);
            viewEQ.getTabModelPerformanceGraph().setDisable(true);

            String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();

            // The equation and statistics page is generated as HTML from the model and replaces
            // the hint page or the previous model's page.
            QSARModelDisplay model = new QSARModelDisplay(modelEQ.getQSARModel(qsarModelName));
            viewEQ.getWebViewQSARModel().getEngine().loadContent(model.getHTMLqsarEquationAndStatistics());

            // All four tables are reloaded for the new model, so rows shown for the earlier model
            // never remain in view.
            modelEQ.loadTrainingDatasetTableView(viewEQ.getTableViewTrainingDataset(), qsarModelName);
            modelEQ.loadTrainingEndpointTableView(viewEQ.getTableViewTrainingEndpoint(), viewEQ.getStyledTrainingTableColumnTrainingHAT(), qsarModelName);

            modelEQ.loadPredictionDatasetTableView(viewEQ.getTableViewPredictionDataset(), qsarModelName);
            modelEQ.loadPredictionEndpointTableView(viewEQ.getTableViewPredictionEndpoint(), viewEQ.getStyledPredictionTableColumnTrainingHAT(), qsarModelName);

            // For a model named M1, this is the working directory, then the configured models
            // folder, then M1.pdf; the path is captured by the handler below, so each new
            // selection needs a new handler.
            String qmrfPath= System.getProperty("user.dir") + File.separator + Configuration.getModelsDir() +
                    File.separator + qsarModelName + ".pdf";

            // Resetting the visited state makes the link look unvisited for each newly chosen
            // model.
            viewEQ.getHyperlinkQMRF().setVisited(false);
            viewEQ.getHyperlinkQMRF().setOnAction(e -> {
                new Thread(() -> {

                    // As with the help links, the PDF is opened on a separate thread to keep the
                    // event handler short.
                    try {
                        Desktop desktop = Desktop.getDesktop();
                        File myFile = new File(qmrfPath);
                        desktop.open(myFile);
                    } catch (IOException ex) {
                        Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex,"I/O Error: cannot load " + qmrfPath + " QMRF file", ex.toString());
                    } catch (Exception ex) {
                        Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot load " + qmrfPath + " QMRF file", ex.toString());
                    }
                }).start();
            });

            viewEQ.getHyperlinkSDF().setVisited(false);
            viewEQ.getHyperlinkSDF().setOnAction(e -> {
                        // The SDF path is built the same way as the QMRF path but with the .sdf
                        // extension, and its existence is checked on each click.
                        String sdfPath = System.getProperty("user.dir") + File.separator + Configuration.getModelsDir() +
                                File.separator + qsarModelName + ".sdf";

                        if (Files.exists(Paths.get(sdfPath))) {
                            FileChooser fileChooser = new FileChooser();
                            fileChooser.setTitle("Export sdf file");
                            fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("SDF", "*.sdf"));
                            fileChooser.setInitialFileName(qsarModelName + ".sdf");
                            // showSaveDialog returns null when the user cancels, in which case
                            // nothing is copied.
                            File selectedFile = fileChooser.showSaveDialog(stage);
                            if (selectedFile != null) {
                                try {
                                    // REPLACE_EXISTING lets the copy overwrite a file the user
                                    // chose in the save dialog; without it, choosing an existing
                                    // file would throw and end in the error alert.
                                    Files.copy(Paths.get(sdfPath), Paths.get(selectedFile.getPath()), StandardCopyOption.REPLACE_EXISTING);

                                } catch (Exception ex) {
                                    Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot save " + sdfPath + " SDF file", ex.toString());
                                }
                            }
                        } else {
                            // A missing SDF file is shown as a warning instead of opening an empty
                            // save dialog.
                            Tool.ShowAlert.show(Alert.AlertType.WARNING,"File not available.","Sorry, no SDF file is still available for this model. " +
                                "Please, check whether a new version of this software is currently available at " +
                                "http://downloads.example/");
                    }
                    }
            );
            // the graphs stay hidden until they are calculated again
            viewEQ.getSplitPanePerformanceGraph().setVisible(false);
    }

    private void importAndCalculateDescriptors() {
        // A new Descriptor is built on each click and given the selected model and the owner
        // window; the import itself runs there.
        String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
        new Descriptor(modelEQ, viewEQ).calculateAndImportDescriptors(
                modelEQ.getQSARModel(qsarModelName),
                stage);
    }

    private void applyModel() {
        String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
        // Both tabs are disabled before the checks, so a refused or failed apply leaves no results
        // from an earlier run reachable.
        viewEQ.getTabPredictionEndpoint().setDisable(true);
        viewEQ.getTabModelPerformanceGraph().setDisable(true);
        // The table always keeps one empty input row, so fewer than two rows means no data has
        // been entered.
        if (viewEQ.getTableViewPredictionDataset().getItems().size() < 2) {
            Tool.ShowAlert.show(Alert.AlertType.ERROR,"Empty table", "Data is needed before applying.");
            return;
        }
        // The tabs are enabled only when the model object accepts every row; a false result leaves
        // them disabled and shows the error.
        if (modelEQ.addAllPredictionDataToModel(viewEQ.getTableViewPredictionDataset(), modelEQ.getQSARModel(qsarModelName))) {
            viewEQ.getTabPredictionEndpoint().setDisable(false);
            viewEQ.getTabModelPerformanceGraph().setDisable(false);
        } else {
            Tool.ShowAlert.show(Alert.AlertType.ERROR,"Cannot apply model", "Data is inconsistent, please check.");
        }
    }

    private void updateModelGraphs() {
        String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
        // All graphs in the view's chart list are built for the selected model before the pane
        // holding them is shown.
        viewEQ.getPerformanceGraph().createModelPerformanceGraphs(viewEQ.getListCombinedScatterChart(), modelEQ.getQSARModel(qsarModelName));
        viewEQ.getSplitPanePerformanceGraph().setVisible(true);
    }



    private void deletePredictionDatasetTableRow() {
        // A table with one row or none holds no data row: the last row is always the empty row
        // that new data is typed in, and it is never deleted.
        if (viewEQ.getTableViewPredictionDataset().getItems().size()<= 1) {
            return;
        }

        ObservableList<?> tableItems = viewEQ.getTableViewPredictionDataset().getItems();
        ObservableList<Integer> selectedIndices = viewEQ.getTableViewPredictionDataset().getSelectionModel().getSelectedIndices();

        // The indices are copied into a plain array before the removal loop, because removing rows
        // changes the table and with it the live selection list. The empty last row is left out.
        int emptyRowIndex = tableItems.size() - 1;
        // With five rows, where row 4 is the empty one, and rows 1, 3 and 4 selected, this yields
        // the array 1 and 3; if only the empty row was selected, the array is empty and nothing is
        // removed.
        int[] selectedRows = selectedIndices.stream().filter(index -> index != emptyRowIndex).mapToInt(Integer::intValue).toArray();
        if (selectedRows.length == 0) {
            return;
        }

        // walk the rows once, removing each one whose index is the next selected index
        Iterator<?> it = tableItems.iterator();
        // rowIndex counts positions in the list as it was before any removal, since it is
        // increased for removed rows too, so it can be compared with the copied indices.
        int rowIndex = 0;
        int selectedCounter = 0;
        while (it.hasNext()) {
            it.next();
            // Tracing the array 1 and 3: row 0 is kept, row 1 is removed and the counter becomes
            // 1, row 2 is kept, row 3 is removed and the counter becomes 2.
            if (selectedRows[selectedCounter] == rowIndex) {
                it.remove();
                selectedCounter++;
                // Leaving the loop once every selected index has been used keeps selectedRows from
                // being read past its end on the next row.
                if (selectedCounter == selectedRows.length) break;
            }
            rowIndex++;
        }

        String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
        // Row numbers are rebuilt after removal so that they run without gaps, and the selection
        // is cleared because its old indices no longer point to the same rows.
        modelEQ.renumberPredictionDatasetTableViewRows(qsarModelName);
        viewEQ.getTableViewPredictionDataset().getSelectionModel().clearSelection();
    }

    private void clearWholePredictionDatasetTable() {
        // The dialog is queued on the FX thread with runLater rather than shown inside the menu
        // handler itself.
        Platform.runLater(() -> {
            Alert msg = new Alert(Alert.AlertType.WARNING,"System request", ButtonType.YES, ButtonType.NO);
            // The dialog is given the program's stylesheet so it matches the main window.
            msg.getDialogPane().getStylesheets().add(SynoRel.class.getResource("stylesheet.css").toExternalForm());
            msg.getDialogPane().setPrefSize(380, 260);
            msg.setHeaderText("Data erasure");
            msg.setContentText("The whole table will be deleted. Would you like to proceed?");
            msg.setResizable(true);
            // Only an explicit YES proceeds; NO or closing the dialog yields no matching response
            // and leaves the data untouched.
            msg.showAndWait()
                    .filter(response -> response == ButtonType.YES)
                    .ifPresent(response -> {
                        String qsarModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
                        // The molecules are deleted from the model first and the table is then
                        // reloaded from the model, so the table shows what the model now holds.
                        modelEQ.getQSARModel(qsarModelName).deleteAllPredictionMolecules();
                        modelEQ.loadPredictionDatasetTableView(viewEQ.getTableViewPredictionDataset(), qsarModelName);
                    });
        });

    }
}
