package synorel;

import static java.lang.System.lineSeparator;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class Info {
	
	/**
	 * The text column is 10 pixels narrower than width, and each paragraph body wraps 20 pixels
	 * inside that. With the caller's width 640 and padding 5, the column is 630 wide and bodies
	 * wrap at 610. padding is applied equally on all four sides of the returned grid.
	 */
	public static GridPane getLicenceScrollText(double width, double padding) {
		double textWidth = width - 10;
		VBox licenceTextVBox = new VBox();    	
		licenceTextVBox.setStyle("-fx-background-color: #ffffff;");
		licenceTextVBox.setPrefWidth(textWidth);
		// The preferred height is fixed at 470 pixels whatever width is passed.
		licenceTextVBox.setPrefHeight(470d);
		
		Text txt = new Text();
		txt.setFont(Font.font("System", FontWeight.BOLD, 14));
		txt.setFill(Color.STEELBLUE);
		txt.setTextAlignment(TextAlignment.CENTER);		
		// The two trailing line separators leave a blank gap between this heading and the first
		// paragraph title.
		txt.setText("QSARINS-Chem standalone version, 2018" + lineSeparator() + lineSeparator() +
				"Licence agreement (2018, Example University)" + lineSeparator() +
				lineSeparator() );
		HBox paragraphHBox = new HBox(txt);
		paragraphHBox.setAlignment(Pos.CENTER);
		licenceTextVBox.getChildren().add(paragraphHBox);
		
		// Paragraphs appear in the order of these calls, since each call appends its title and
		// body to the end of the VBox. The same margin of 20 makes every body wrap at the same
		// width.
		setParagraph("Software for QSAR MLR Model Application",
				"QSARINS-Chem standalone version, projected and realized by the researchers in the QSAR Research Unit in Environmental Chemistry and Ecotoxicology of the Department of Theoretical and Applied Sciences of Example University (Varese, Italy), developed in Java language as an updated standalone version by Dr. Jordan Smith, is provided \"as it is\" at no cost; registration is required in order to download this software. " +
						lineSeparator() + lineSeparator() + 
						"For further information see our website http://qsar.example/qsar/"
                        , textWidth, 20, licenceTextVBox);
		
		setParagraph("Software agreement",
				"The use of QSARINS-Chem standalone version is conditional upon your compliance with the terms and conditions that follow. If you do not agree or do not comply with the terms and conditions reported in this license, you are not permitted to use QSARINS-Chem standalone version."
                        , textWidth, 20, licenceTextVBox);
		
		setParagraph("Restrictions",
				"QSARINS-Chem standalone version intellectual property is owned by Example University (http://www.university.example, Varese, Italy) QSAR Research Unit in Environmental Chemistry and Ecotoxicology of Department of Theoretical and Applied Sciences (DiSTA), it is not transferred to you, so you do not acquire any right to the software. You cannot sublicense, lease or sell this software. Reverse engineering of this software is forbidden."
                        , textWidth, 20, licenceTextVBox);
		
		setParagraph("Use of PaDEL-Descriptor software by QSARINS-Chem",
				"QSARINS-Chem standalone version is provided with two versions (2.18 and 2.21) of PaDEL-Descriptor software (http://padel.nus.edu.sg) for descriptors calculation. In this distribution, QSARINS-Chem standalone version and PaDEL-Descriptor are separated entities: QSARINS-Chem standalone version just calls PaDEL-Descriptor software as an external tool, so none of the libraries provided within PaDEL-Descriptor folders are embedded within the executable (.jar file) of QSARINS-Chem standalone version. As a consequence QSARINS-Chem standalone version does not need any of these libraries to be executed, so does not infringe the licenses of PaDEL-Descriptor and corresponding libraries (that are free software and can be redistributed: see, for details, the licenses in the corresponding folders)." +
						lineSeparator() + lineSeparator() +
						"In this distribution, for the user convenience, the two versions of PaDEL-Descriptor are provided as uncompressed folders already in the correct places. They are the original uncompressed files downloaded from the PaDEL-Descriptor website."
                        , textWidth, 20, licenceTextVBox);	
		
		setParagraph("Citation and acknowledgement",
				"Please cite QSARINS-Chem standalone version in your publications as:" + lineSeparator() + lineSeparator() + 
						"Smith Jordan, Doe Alex, Roe Sam, Poe Kim, Moe Lee, Lane Pat, " +
                        "QSARINS-Chem standalone version: a free platform-independent software for QSAR-based predictions of properties " +
                        "and activities of organic chemicals, submitted to J. Comput. Chem."
						+ lineSeparator() + lineSeparator() + "We would also appreciate citations to the website: http://qsar.example/qsar/"
                        , textWidth, 20, licenceTextVBox);
		
		setParagraph("Limitations of liability and disclaimer of warranty",
				"QSARINS-Chem standalone version and the accompanying materials and manuals are provided \"as they are\" without warranty of any kind. The authors do not warrant, guarantee, or make any representations, either expressed or implied, regarding the use, or the results from the use of QSARINS-Chem standalone version, the accompanying materials and manuals, in terms of correctness, accuracy, reliability, currentness, or otherwise."
 						+ lineSeparator() + lineSeparator() + 
						"You assume the entire risk as to the result and performance of QSARINS-Chem standalone version."
						+ lineSeparator() + lineSeparator() +
						"In no event shall the authors be liable for any claim, damages or other liability, whether in an action of contract, tort or otherwise, arising from, out of or in connection with QSARINS-Chem standalone version or the use or other dealings in QSARINS-Chem standalone version, even if the authors have been advised of the possibility of such damages."  
						+ lineSeparator() + lineSeparator() +
						"The QSARINS-Chem standalone version software, the accompanying materials and manuals are protected by copyright: 2018, Example University, http://www.university.example - Varese, Italy."
                        , textWidth, 20, licenceTextVBox);

		// The column is wrapped only after every paragraph has been appended.
		ScrollPane scrollPane = new ScrollPane(licenceTextVBox);
		
		GridPane scrollGridPane = new GridPane();
		scrollGridPane.add(scrollPane, 0, 0);
		scrollGridPane.setPadding(new Insets(padding));
		
		// The ScrollPane, the grid's child, grows with a wider window.
		GridPane.setHgrow(scrollPane, Priority.ALWAYS);
                
        return scrollGridPane;
	}
	
	/**
	 * Builds and shows a new dialog each call and returns only once the user closes it, so it must
	 * run on the JavaFX application thread. The logo must exist as about.png beside SynoRel's
	 * class, because a null from getResource fails at toExternalForm.
	 */
	public static void showAboutDialog() {
        
        // Logo
     	Image logoImage = new Image(SynoRel.class.getResource("about.png").toExternalForm());      	
        
        // Author and others informations
        
        Text informationText = new Text();
        // Both text blocks wrap at 500 pixels, which together with the 510 pixel maximum width of
        // the dialog pane keeps the dialog just wider than its text.
        informationText.setWrappingWidth(500);
        informationText.setFont(Font.font("System", FontWeight.NORMAL, 11));	
        informationText.setText(	
				"Copyright 2018, Example University." + lineSeparator() + lineSeparator() +
				"By Smith J. (software developer), Doe A., Roe S., Lane P." +
                lineSeparator() + lineSeparator() +
                "QSAR Research Unit in Environmental Chemistry and Ecotoxicoloty" +
                lineSeparator() + "Department of Theoretical and Applied Sciences (DiSTA)" +
                lineSeparator() + "Example University, Varese, Italy" +
                lineSeparator() + lineSeparator() +
                "Web site: http://qsar.example/qsar/");
                
        VBox informationHBox = new VBox(informationText);        
        informationHBox.setBackground(Background.EMPTY);
    	informationHBox.setStyle("-fx-background-color: #ffffff;");        
        
        Text textJavaFX = new Text();
        textJavaFX.setWrappingWidth(500);
        textJavaFX.setFont(Font.font("System", FontWeight.NORMAL, 11));
        
        VBox javaFxHBox = new VBox(textJavaFX);       
        javaFxHBox.setBackground(Background.EMPTY);
    	javaFxHBox.setStyle("-fx-background-color: #ffffff;");
        
        // Runtime details are read from standard system properties at each call, so they describe
        // the JVM actually running; only the product version is fixed text.
        textJavaFX.setText(
        	"Product version: 1.01\n\n" +
            "Java version: " + System.getProperty("java.version") + "\n" +
            "Java runtime: " + System.getProperty("java.runtime.version") + "\n" +
            "Java vendor: "+System.getProperty("java.vendor"));        
       
        
        // Separator
        Separator separator = new Separator();      
        
        // about GridPane
        
        GridPane aboutGridPane = new GridPane();
        // One column of four rows, from the top: logo, separator, author text, runtime text. The
        // right padding of 25 keeps the text off the dialog's right edge.
        aboutGridPane.setPadding(new Insets(0, 25, 0, 0));
        aboutGridPane.setVgap(10);
        aboutGridPane.setAlignment(Pos.TOP_CENTER);
        
        aboutGridPane.add(new ImageView(logoImage), 0, 0);        
        aboutGridPane.add(separator, 0, 1);
        aboutGridPane.add(informationHBox, 0, 2);
        aboutGridPane.add(javaFxHBox, 0, 3);
        
        // Alert (dialog)

        ButtonType buttonTypeOk = new ButtonType("Close", ButtonBar.ButtonData.OK_DONE);
        
        Dialog dialog = new Dialog();        
        dialog.getDialogPane().getButtonTypes().add(buttonTypeOk); 
                
        // The button node exists only after its type is added to the pane, which is why the type
        // is added first. Shifting it 230 pixels left moves it from the right end of the button
        // bar toward the middle of the narrow dialog.
        Button buttonClose = (Button) dialog.getDialogPane().lookupButton(buttonTypeOk);
        buttonClose.setTranslateX(-230);        
      	dialog.getDialogPane().setMaxWidth(510); 
      	dialog.setTitle("About");
		// A one-space header text, rather than none, gives the pane a header area, where the grid
		// set next is shown as the graphic.
		dialog.setHeaderText(" "); 
		dialog.setGraphic(aboutGridPane);
                
        // Display
		dialog.showAndWait();		
	}
	
	/**
	 * Appends two children to parentVBox, a title row then a body text, so successive calls build
	 * the document top to bottom. The title's trailing newline leaves a blank line under it. The
	 * body wraps at textWidth minus textMargin (630 − 20 = 610 in the licence view) and ends with
	 * three newlines that separate it from the next title.
	 */
	private static void setParagraph(String title, String text, double textWidth, double textMargin, VBox parentVBox) {		
		Text txt = new Text();
		txt.setFont(Font.font("System", FontWeight.BOLD, 12));
		txt.setFill(Color.DARKGREEN);
		txt.setTextAlignment(TextAlignment.LEFT);		
		txt.setText(title + "\n");
		HBox paragraphHBox = new HBox(txt);
		// Centering comes from the HBox, so the left alignment set on the text has no visible
		// effect on this short title.
		paragraphHBox.setAlignment(Pos.CENTER);
		parentVBox.getChildren().add(paragraphHBox);
		
		Text txt2 = new Text();
		txt2.setFont(Font.font("System", FontWeight.NORMAL, 11));
		txt2.setFill(Color.BLACK);
		txt2.setTextAlignment(TextAlignment.LEFT);
		txt2.setWrappingWidth(textWidth - textMargin);
		txt2.setText(text + "\n\n\n");
		parentVBox.getChildren().add(txt2);
	}
}
