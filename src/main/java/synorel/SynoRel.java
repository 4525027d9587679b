/*
 * Starts the application and moves one stage through up to three scenes: licence agreement, splash
 * screen, main window. init fixes the locale and loads the configuration before any window exists.
 * Loading builds the models on a background task, then builds the view and controllers on the
 * JavaFX thread. stop removes the temporary directory and saves the configuration.
 */
package synorel;

import java.util.Locale;

import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class SynoRel extends Preloader {

	private Stage stage;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void init() {
    	// Set before the configuration loads, so locale-sensitive default formatting from here on
    	// uses US English.
    	Locale.setDefault(new Locale ( "en", "US" ));
    	Configuration.loadConfiguration();
    }
    
    
    @Override
    public void start(Stage stage) {
    	try {
    		this.stage = stage;
    		
        	this.stage.setResizable(false);
        	    		
        	if (!Configuration.isLicenceAgreeded()) {
        		stage.setTitle("Licence agreement");
            	stage.setScene(createLicenceAgreementScene());
        		stage.show();
        	}
        	
        	if (Configuration.isLicenceAgreeded()) {
        		executeMain();
        	}
    	}
    	
    	catch (Exception e) {
    		Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot run main application", e.toString());
    	}
    }
    
    @Override
    public void stop() {     	
    	Tool.TempDir.delete();
    	Configuration.saveConfiguration();    	
    }
    
    private void executeMain() {
    	try {		  
			// The temporary directory is created before any model or view exists; an exception
			// here shows an error alert and nothing is loaded.
			Tool.TempDir.create();
			
			stage.setTitle("QSARINS-Chem is loading");			
			stage.setScene(createPreloaderScene());
			stage.show();
	    	
	    	Service<Void> service = new Service<Void>() {
	
				@Override
				protected Task<Void> createTask() {
					return new Task<Void>() {
						 @Override
						 public Void call() throws Exception {						 
				             // Runs off the JavaFX thread, so the splash keeps painting; the pause
				             // holds the splash up for at least two seconds.
				             Thread.sleep(2000);
				             final ModelDB modelDB = new ModelDB();
				             final ModelEQ modelEQ = new ModelEQ();
				             // Nodes shown on a stage may only be touched on the JavaFX thread, so
				             // the view, the controllers and the scene swap are posted there.
				             Platform.runLater(() -> {										
								final View view = new View(stage, 1000d, 730d, modelDB, modelEQ);
								new Controller(view);
								new ControllerDB(modelDB, view.getViewDB(), stage);
								new ControllerEQ(modelEQ, view.getViewEQ(), stage);
								
								stage.hide();
								stage.setTitle("QSARINS-Chem standalone version");
								stage.setScene(view.getScene());													
								stage.setResizable(true);
								stage.show();				            	 
				             });
				             
				             return null;
				         }
					 };
				}
	    	};
	    	
	    	// A failure while the models are built is reported, and the splash screen is closed,
	    	// which ends the program once the alert is closed.
	    	service.setOnFailed((event) -> {
	    		Tool.ShowAlertLog.log(Alert.AlertType.ERROR, service.getException(), "Cannot run main application", service.getException().toString());
	    		Platform.runLater(stage::hide);
	    	});
	    	service.start();
    	}
    	
    	catch (Exception e) {
    		Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot run main application", e.toString());
    	}    	
    }

    private Scene createLicenceAgreementScene() {
    	Button IagreeButton = new Button("I agree");
		// Records the agreement, which stop saves, and then reuses this same stage for loading.
		IagreeButton.setOnAction((event) -> { 
			stage.hide();
			Configuration.agreeLicence();			
			executeMain();
		});
		
		Button cancelButton = new Button("Cancel");
		// Cancel only hides the stage, so no agreement is recorded.
		cancelButton.setOnAction((event) -> { 
			stage.hide();
		});

		HBox buttonHBox = new HBox(cancelButton, IagreeButton);
		buttonHBox.setAlignment(Pos.CENTER);
		buttonHBox.setPadding(new Insets(0, 0 ,5 ,0));
		buttonHBox.setSpacing(20);
		
		VBox rootVBox = new VBox(Info.getLicenceScrollText(640, 5), buttonHBox);
		
		return new Scene(rootVBox, 640, 480);
    }
    
    private Scene createPreloaderScene() {    	 
        VBox preloaderVBox = new VBox();        
        Image splashScreen = new Image(SynoRel.class.getResource("splash.png").toExternalForm());
        preloaderVBox.getChildren().add(new ImageView(splashScreen));       
        Label label = new Label("Please wait...");
        preloaderVBox.getChildren().add(label);
        
        // No size is given, so the scene takes the preferred size of the splash image and the
        // label.
        return new Scene(preloaderVBox);
    }    
}
