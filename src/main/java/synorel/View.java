/*
 * Builds the main window's content: a grid whose single cell holds a tab pane with an equation tab
 * and a database tab, styled from a stylesheet. The constructor creates both sub-views and then
 * hands their controls to the two models, which fill the combo boxes and bind the dataset lists to
 * tables and query fields. Getters expose the scene, tab pane and sub-views once construction has
 * run.
 */
package synorel;

import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

public class View {
    
    private Scene scene; 
    private TabPane tabPane;

    public final Scene getScene() {
        return scene;
    }
    public final TabPane getTabPane() {
        return tabPane;
    }
    
    private ViewDB viewDB;
    public final ViewDB getViewDB() {
        return viewDB;
    }
    
    private ViewEQ viewEQ;
    public final ViewEQ getViewEQ() {
        return viewEQ;
    }
    
    /**
     * Any exception here is caught and shown as an error alert, so fields not yet assigned stay
     * null and their getters return null.
     */
    View(Stage primaryStage, double width, double height, ModelDB modelDB, ModelEQ modelEQ) {
        
        try {
            GridPane root = new GridPane();
            scene = new Scene(root, width, height);
            // The stylesheet is looked up relative to the SynoRel class; if it is absent,
            // getResource returns null and the resulting NullPointerException goes to the catch
            // below.
            scene.getStylesheets().add(SynoRel.class.getResource("stylesheet.css").toExternalForm());

            viewDB = new ViewDB(modelDB, primaryStage);
            viewEQ = new ViewEQ(primaryStage);

            // Tab order follows argument order, so the equation tab comes first.
            tabPane = new TabPane(viewEQ.getTabModelEquation(), viewDB.getTab());
            // Without these grow settings the tab pane would keep its preferred size instead of
            // filling the window as it resizes.
            GridPane.setHgrow(tabPane, Priority.ALWAYS);
            GridPane.setVgrow(tabPane, Priority.ALWAYS);
            root.add(tabPane, 0, 0);

            modelDB.fillDatasetComboBox(viewDB.getComboBoxDB()); // fill comboBox in TabDB

            // bind the dataset list to the full DB table, combo box and query controls
            modelDB.getIterableDatasetList().setControl(viewDB.getTableViewFullDB(),
                    viewDB.getComboBoxDB(), viewDB.getListQueryDB(), viewDB.getTextQueryDB());

            // bind the dataset rows to the dataset table and query controls
            modelDB.getIterableDatasetRowList().setControl(
                    viewDB.getTableViewDataset(), viewDB.getListQueryDB(), viewDB.getTextQueryDB());

            // fill the dataset combo box in ViewEQ
            modelEQ.prepareDatasetComboBoxItems(viewEQ.getComboBoxQSARModel()); 
            // Done last, after ViewEQ is built and its combo box prepared.
            modelEQ.setViewEQReference(viewEQ);

        } catch (Exception e) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot build main view", e.toString());
        }
    }
    
}
