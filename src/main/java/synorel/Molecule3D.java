/*
 * Loads a molecule's atoms and bonds from a HIN text file, normalises their coordinates and draws
 * the molecule on a JavaFX canvas, either as wireframe bond lines or as Sphere nodes placed in a
 * 3D group supplied by ViewDB. load3DMolecule parses the file into a Molecule made of AtomData and
 * Bond entries. draw3DMolecule(true) then computes bounds, resets the drag pose and adds the
 * spheres, while draw3DMolecule(false) applies the current mouse drag or one auto-rotation step.
 * Mouse handlers write press and drag positions into a shared MouseDrag, and
 * storeRotationAndTranslation must follow each drag so the next drag starts from the accumulated
 * pose. A 40 ms Timeline calls draw3DMolecule(false) repeatedly to animate, and loading, drawing
 * and view updates are posted to the JavaFX application thread with Platform.runLater.
 */
package synorel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class Molecule3D {
    
    /**
     * Used only to resolve the HIN file path of a dataset entry when loading.
     */
    private final ModelDB modelDB;
    /**
     * Supplies the main and title canvases, the 3D sphere group and the check boxes, radio buttons
     * and zoom slider that are read again on every draw.
     */
    private final ViewDB viewDB;

    /**
     * Stays null until load3DMolecule runs; while it is null, draw3DMolecule returns without
     * painting, and the sphere helpers do nothing.
     */
    private Molecule molecule;
    /**
     * Only set3DMolTitle reads this copy of the check box; the wireframe and sphere drawing read
     * the check box directly, so the two can differ until invertBackground's posted task has run.
     */
    private boolean isBackgroundInverted;
    /**
     * Pose state shared by the mouse handlers, the animation step and the coordinate projection;
     * it lives across molecules and is zeroed only by a draw of a new molecule.
     */
    private final MouseDrag mouseDrag;
    Timeline timelineAnimation;     // periodic redraw, rotates the 3D molecule on Y axe
    boolean isAnimating;
    
    Molecule3D(ModelDB modelDB, ViewDB viewDB) {
        this.modelDB = modelDB;
        this.viewDB = viewDB;
        
        this.molecule = null;
        this.isBackgroundInverted = false;
        this.mouseDrag = new MouseDrag();
        this.isAnimating = true;
        
        // Each key frame fires every 40 ms, about 25 redraws per second, and redraws with false so
        // the spheres and the pose are kept; the constructor does not start it, draw3DMolecule
        // does once the animate box is selected.
        this.timelineAnimation = new Timeline(new KeyFrame(Duration.millis(40), 
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                draw3DMolecule(false);}
        }));
        // Repeats until stop3DMoleculeAnimation is called.
        this.timelineAnimation.setCycleCount(Animation.INDEFINITE);
    }
    
    /**
     * Called on every draw while animation is selected, so the status check keeps a running
     * timeline from being played again each frame.
     */
    public void start3DMoleculeAnimation() {
        if (this.timelineAnimation.getStatus() != Animation.Status.RUNNING)
            this.timelineAnimation.play();
    }
    
    /**
     * Called on every draw while animation is unselected; the check skips an already stopped
     * timeline.
     */
    public void stop3DMoleculeAnimation() {
        if (this.timelineAnimation.getStatus() != Animation.Status.STOPPED)
            this.timelineAnimation.stop();
    }
    
    // Set coordinates when mouse is pressed.
    public void setEnterDragMouseCoo(double draggingMouseX, double draggingMouseY) {
        // The press point and the current point are set to the same position, so the first
        // updateMouseDragData of this drag sees a zero delta and the molecule does not jump.
        this.mouseDrag.draggingMouseX = draggingMouseX;
        this.mouseDrag.enterDragMouseX = draggingMouseX;
        this.mouseDrag.draggingMouseY = draggingMouseY;
        this.mouseDrag.enterDragMouseY = draggingMouseY;
        this.mouseDrag.isMouseDragging = true;
    }
    
    // Set coordinates when mouse is dragging.
    public void setDraggingMouseCoo(double draggingMouseX, double draggingMouseY) {
        // Stores only the pointer position; the pose changes when the next draw runs
        // updateMouseDragData, which measures from the press point and not from the last event.
        this.mouseDrag.draggingMouseX = draggingMouseX;
        this.mouseDrag.draggingMouseY = draggingMouseY;
    }
    
    // Store rotation and translation applied to molecule.
    public void storeRotationAndTranslation() {
        // Commits the pose shown at the end of a drag as the base for the next one; without this
        // call the next drag is measured from the older base and the last drag's motion is undone.
        this.mouseDrag.previousMolRotX = this.mouseDrag.currentMolRotX;
        this.mouseDrag.previousMolRotY = this.mouseDrag.currentMolRotY;
        this.mouseDrag.previousMolTranslX = this.mouseDrag.currentMolTranslX;
        this.mouseDrag.previousMolTranslY = this.mouseDrag.currentMolTranslY;
    }
    
    // Set whether the mouse is dragging (rotating or moving the molecule).
    public void setDragMouseStatus(boolean isMouseDragging) {
        // With false, updateMouseDragData ignores pointer positions, and the next animated frame
        // resumes the Y auto-rotation from the current angle.
        this.mouseDrag.isMouseDragging = isMouseDragging;
    }
    
    // Load molecule data.
    public void load3DMolecule(String datasetName, String cas, String name) {
        // Runs on the FX thread. The old molecule's spheres are removed before the reference is
        // replaced, since they can no longer be reached through this.molecule afterwards. File
        // errors are stored in the new Molecule rather than thrown, and other failures raise an
        // alert. Nothing is drawn here: the caller then needs draw3DMolecule(true), and because
        // runLater tasks run in the order they are posted, that draw sees the parsed atoms.
        Platform.runLater(() -> {
            try {
                this.removeAll3DSpheresFromGroup();
                this.molecule = new Molecule(cas, name);
                this.getAtomDataFromHIN(this.modelDB.getHinFullPath(datasetName, cas));
            } catch (Exception e) {
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot load molecule", e.toString());
            }
        });    
    }
    
    // Draw molecule.
    public void draw3DMolecule(boolean isNewMolecule) {
        // Order per call: title and background clear, pose update or new-molecule setup, optional
        // rotation step, projection to display coordinates, then painting in wireframe or sphere
        // mode.
        Platform.runLater(() -> {
            try {
                // Nothing loaded yet, so the canvas is left as it is.
                if (this.molecule == null) return;
                
                // Structure file is corrupted -> error message as title
                if (!this.molecule.isStructureFileAvailable) {
                    this.set3DMolTitle(this.molecule.loadingStructErrorMessage, "");
                    return;
                }
                
                // A readable file with no "atom" lines still counts as available but has an empty
                // list; this throw turns it into an alert and also protects
                // calculate3DMolBoundaries, which reads element 0.
                if (this.molecule.atomData.size() < 1) 
                    throw new NoSuchElementException("no molecule data available");
                
                // Set title of canvas
                set3DMolTitle("CAS: " + this.molecule.cas, this.molecule.name);
                
                // Bounds and normalised coordinates must exist before calculateDisplay3DMolCoord,
                // which uses xNormCoord and maxCoordSpan.
                if (isNewMolecule) {
                // New molecule.
                    this.calculate3DMolBoundaries();
                    // A new molecule starts at zero rotation and translation, whatever pose the
                    // previous one had.
                    this.resetMouseDragData();
                    // Removing before adding keeps each sphere in the group at most once.
                    this.removeAll3DSpheresFromGroup();
                    this.add3DSpheresToGroup();
                } else {
                    // Later frames only turn the pointer position into a pose; the bounds and
                    // spheres from the first draw are reused.
                    this.updateMouseDragData();
                }
                
                // Selected and not dragging -> rotate molecule on Y axe.
                if (this.viewDB.getCheckBox3DAnimate().isSelected()) {
                    this.start3DMoleculeAnimation();
                    if (!this.mouseDrag.isMouseDragging) {
                        // Adds 2 degrees per frame. With the 40 ms key frame, 180 frames make a
                        // full turn of about 7.2 s.
                        this.mouseDrag.currentMolRotY = 
                            this.mouseDrag.currentMolRotY + 2.0 * Math.PI / 180.0;
                        // Wraps to zero after a full turn so the angle stays within 0 to 2π.
                        if (this.mouseDrag.currentMolRotY > (2.0 * Math.PI)) 
                            this.mouseDrag.currentMolRotY = 0.0;
                        // Keeps the drag base equal to the animated angle, so a drag starting now
                        // continues from the visible orientation instead of jumping back.
                        this.mouseDrag.previousMolRotY = 
                            this.mouseDrag.currentMolRotY;
                    }
                } else this.stop3DMoleculeAnimation();
                
                // Compute 2D display coordinates from the 3D molecule model.
                this.calculateDisplay3DMolCoord();   
                
                // Element symbols are only painted in wireframe mode, so their radio buttons are
                // enabled only there.
                if (this.viewDB.getRadioButtonAtomDispWireframe().isSelected()) {
                    // Wireframe  
                    this.setElemSymbolsRadioButtonDisable(false);
                    this.drawMoleculeAsWireframe();
                } else {
                // Atoms as 3D spheres
                    this.setElemSymbolsRadioButtonDisable(true);
                    this.drawMoleculeAs3DSpheres();
                }
                
            } catch (Exception e) {
                // Any failure during projection or painting, such as the empty atom list above, is
                // reported as an alert instead of escaping the FX task.
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot draw molecule", e.toString());
            }
        });
    }
    
    public void invertBackground() {
        // Only copies the check box state into the field; the change shows on the next draw.
        Platform.runLater(() -> {
            this.isBackgroundInverted = this.viewDB.getCheckBox3DInvBackgr().isSelected();
        });
    }
    
    // Remove all spheres and redraw molecule.
    public void updateRemoving3DSpheres() {
        // Used when the spheres must leave the scene, such as in wireframe mode; the draw call
        // posts a further task, so it runs after this one.
        Platform.runLater(() -> {
            this.removeAll3DSpheresFromGroup();
            this.draw3DMolecule(false);
        });
    }
    
    // Add new spheres and redraw molecule.
    public void updateAdding3DSpheres() {
        // Clears first so no sphere is added to the group twice, then re-adds the current
        // molecule's spheres and posts a redraw that positions and sizes them.
        Platform.runLater(() -> {
            this.removeAll3DSpheresFromGroup();
            this.add3DSpheresToGroup();
            this.draw3DMolecule(false);
        });
    }
    
    // Remove spheres from a group.
    private void removeAll3DSpheresFromGroup () {
        // Removes each sphere node of the current molecule from the shared group; other children
        // of the group are left alone.
        if (this.molecule != null)
            for (AtomData atomData : this.molecule.atomData) 
                this.viewDB.getMol3DViewGroup().getChildren().remove(atomData.sphere3D);
    }
    
    // Add spheres to a group.
    private void add3DSpheresToGroup() {
        // Adds the spheres of the current molecule only; callers remove them first so none is
        // added twice.
        if (this.molecule != null)
            for (AtomData atomData : this.molecule.atomData) 
                this.viewDB.getMol3DViewGroup().getChildren().add(atomData.sphere3D);
    }
    
    // Reset all mouse drag variables.
    private void resetMouseDragData () {
        // Only the pose is cleared; the pointer positions and the dragging flag keep their values.
        this.mouseDrag.previousMolRotX = 0.0;
        this.mouseDrag.previousMolRotY = 0.0;
        this.mouseDrag.previousMolTranslX = 0.0;
        this.mouseDrag.previousMolTranslY = 0.0;
        this.mouseDrag.currentMolRotX = 0.0;
        this.mouseDrag.currentMolRotY = 0.0;
        this.mouseDrag.currentMolTranslX = 0.0;
        this.mouseDrag.currentMolTranslY = 0.0;
    }
    
    // Enable/disable element symbols radio buttons.
    private void setElemSymbolsRadioButtonDisable (boolean disable) {
        // True disables all three symbol choices, false enables them.
        this.viewDB.getRadioButtonElemSymbolsButCH().setDisable(disable);
        this.viewDB.getRadioButtonAllElemSymbols().setDisable(disable);
        this.viewDB.getRadioButtonNoElemSymbols().setDisable(disable);
    }
    
    // Update the dragging variables.
    private void updateMouseDragData () {
        // Each pose is base plus the offset from the press point, so repeated calls during one
        // drag give the same result for the same pointer position, and nothing changes when no
        // drag is active.
        if (this.mouseDrag.isMouseDragging) {
            // 45 pixels of pointer travel give one radian. For example, with a base of 0, dragging
            // 90 px right sets currentMolRotY to -2.0 and dragging 45 px down sets currentMolRotX
            // to 1.0.
            if (this.viewDB.getRadioButton3DRotate().isSelected()) {
                // Rotation.
                // Y axe is inverted, so drag down and up to rotate along X.
                this.mouseDrag.currentMolRotX = 
                    this.mouseDrag.previousMolRotX + 
                    (this.mouseDrag.draggingMouseY - this.mouseDrag.enterDragMouseY) / 45.0;
                this.mouseDrag.currentMolRotY = 
                    this.mouseDrag.previousMolRotY - 
                    (this.mouseDrag.draggingMouseX - this.mouseDrag.enterDragMouseX) / 45.0;
            }
            // Translation moves one pixel per pixel of drag; both radio buttons are checked
            // separately, so if both were selected one drag would rotate and move together.
            if (this.viewDB.getRadioButton3DTranslate().isSelected()) {
                // Translation.
                this.mouseDrag.currentMolTranslX = this.mouseDrag.previousMolTranslX +
                    (this.mouseDrag.draggingMouseX - this.mouseDrag.enterDragMouseX);
                this.mouseDrag.currentMolTranslY = this.mouseDrag.previousMolTranslY +
                    (this.mouseDrag.draggingMouseY - this.mouseDrag.enterDragMouseY);
            }
        }
    }
    
    // Update the title area for 3D molecule.
    private void set3DMolTitle(String lowerText, String upperText) {
        // Runs first on every painting draw, so filling the main canvas here also wipes the
        // previous frame before bonds or symbols are drawn.
        GraphicsContext graphicContextMol = this.viewDB.getGraphicContextMol();
        
        // Clear background.
        if (this.isBackgroundInverted) graphicContextMol.setFill(Color.WHITE);
        else graphicContextMol.setFill(Color.BLACK);
        // The background colour follows the stored inversion flag: white when inverted, black
        // otherwise.
        graphicContextMol.fillRect(0.0, 0.0, 
            graphicContextMol.getCanvas().getWidth(), graphicContextMol.getCanvas().getHeight());
        
        GraphicsContext graphicContextMolTitle = this.viewDB.getGraphicContextMolTitle();
        
        // Clear title.
        graphicContextMolTitle.clearRect(0.0, 0.0, 
            graphicContextMol.getCanvas().getWidth(), graphicContextMol.getCanvas().getHeight());
        // On a white background a gray border marks the canvas edge, and the title text turns
        // black to stay readable.
        if (this.isBackgroundInverted) {
            graphicContextMol.setStroke(Color.GRAY);
            graphicContextMol.strokeRect(0.0, 0.0, 
                graphicContextMol.getCanvas().getWidth(), 
                graphicContextMol.getCanvas().getHeight());
            graphicContextMolTitle.setFill(Color.BLACK);
        } else {
            graphicContextMolTitle.setFill(Color.WHITE);
        }
        
        // Each line is centred by placing its start at half the canvas width minus half the width
        // measured by a Text node; the upper line sits at baseline 11 and the lower at 22.
        graphicContextMolTitle.setFont(Font.font(11));
        // Text centering.
        graphicContextMolTitle.fillText(upperText, 
            graphicContextMolTitle.getCanvas().getWidth() / 2 - 
            new Text(upperText).getLayoutBounds().getWidth() / 2, 11.0);
        graphicContextMolTitle.fillText(lowerText, 
            graphicContextMolTitle.getCanvas().getWidth() / 2 - 
            new Text(lowerText).getLayoutBounds().getWidth() / 2, 22.0);
    }
    
    // Read a file in HIN format and retrieve molecule data.
    private void getAtomDataFromHIN(String hinFilePathName) {
        // Every whitespace token is checked for "atom". After it come the 1-based atom number, one
        // skipped token, the element, three skipped tokens, x, y, z and one more skipped token.
        // The rest of the line is read as pairs of bonded atom number and bond letter. For
        // example, trailing tokens "2 s 3 d" record a SINGLE bond to index 1 and a DOUBLE bond to
        // index 2.
        try (Scanner fin = new Scanner(new BufferedReader(
                new InputStreamReader(new FileInputStream(hinFilePathName), 
                        StandardCharsets.ISO_8859_1)))) {
            while (fin.hasNextLine()) {
                // Each line gets its own Scanner, so a bond list never runs into the next line.
                Scanner lineFin = new Scanner(fin.nextLine());
                while (lineFin.hasNext()) {
                    // Tokens that are not "atom" are skipped one by one, so other record kinds are
                    // ignored.
                    if (lineFin.next().equals("atom")) {
                        // Stored 0-based; drawing later uses bond numbers as list indexes, so atom
                        // numbers must match the order of the atom lines, starting at 1.
                        int atomNumber = Integer.valueOf(lineFin.next()) - 1;
                        lineFin.next();
                        String element = lineFin.next();
                        lineFin.next();
                        lineFin.next();
                        lineFin.next();
                        double xCoord = Double.valueOf(lineFin.next());
                        double yCoord = Double.valueOf(lineFin.next());
                        double zCoord = Double.valueOf(lineFin.next());
                        lineFin.next();
                        // Elements missing from the element table are drawn gray.
                        Color color = Color.GRAY;  // suppose unknown element
                        if (Global.ElemTable.isElement(element)) 
                            color = Global.ElemTable.getColor(element);
                        AtomData atomDataEntry = new AtomData(atomNumber, element, color, 
                            xCoord, yCoord, zCoord);
                        // Consumes pairs until the line ends; an odd trailing token makes next()
                        // throw, which lands in the general catch below.
                        while (lineFin.hasNext()) {  // read through the bond info
                            Integer bondNum = Integer.valueOf(lineFin.next()) - 1;
                            // An unknown bond letter gives a null type; the bond is kept, but the
                            // wireframe drawing skips it.
                            Molecule3D.BondType bondType = BondType.getItemFromString(lineFin.next());
                            atomDataEntry.bond.add(new Bond(bondNum, bondType));
                        }
                        // Atoms are appended in file order, which is the order the index rule
                        // above depends on.
                        this.molecule.atomData.add(atomDataEntry);
                    }
                }
                this.molecule.isStructureFileAvailable = true;
            }
        } catch (IOException e) {
            // Reached when the file cannot be opened; draw3DMolecule shows this message as the
            // title instead of drawing.
            this.molecule.loadingStructErrorMessage = 
                "The molecular structure file is not available.";
            this.molecule.isStructureFileAvailable = false;
        } catch (Exception e) {
            // Parse failures, such as a non-numeric coordinate or a missing token, keep the
            // exception message wrapped at 44 characters so it fits the title area.
            this.molecule.loadingStructErrorMessage = 
                "Cannot load molecular structure file." + System.lineSeparator() + System.lineSeparator() + 
                "Reason: " + System.lineSeparator() + 
                this.splitStringAndSeparateByLineCR(e.getMessage(), 44);
            this.molecule.isStructureFileAvailable = false;
        } 
    }
    
    // Split a string each specific number of char and aggregate with line separators.
    private String splitStringAndSeparateByLineCR(String text, int maxNumberCar) {
        // Returns an empty string for null input.
        String returnText = new String();
        int currentLine = 0, idx = 0;
        if (text == null) return returnText;
        // Text shorter than the limit, or a limit below 1, is returned unchanged.
        if ((text.length() < maxNumberCar) || (maxNumberCar < 1)) 
            return text;
        
        try {
            // Cuts whole chunks, each followed by a line separator. For example, 100 characters
            // with a limit of 44 give chunks 0-44 and 44-88; the loop then stops because 88 > 56,
            // and the last 12 characters are appended. At exactly 88 characters the result ends
            // with a separator.
            while (currentLine <= text.length() - maxNumberCar) {
                returnText = returnText + text.substring(
                    idx, idx + maxNumberCar) + System.lineSeparator();
                idx = idx + maxNumberCar;
                currentLine += maxNumberCar;
            }
            // Appends the remaining characters, which are fewer than the limit.
            if (idx < text.length())
                returnText = returnText + text.substring(idx, text.length());
        } catch (Exception e) {
            // If anything goes wrong while cutting, the unwrapped text is used.
            returnText = text;
        }
        return returnText;
    }
    
    // Calculate the boundaries of molecule.
    private void calculate3DMolBoundaries() {
        // Requires at least one atom, which draw3DMolecule checks before calling; the first atom
        // seeds all minima and maxima.
        double minX = this.molecule.atomData.get(0).xCoord, maxX = minX;
        double minY = this.molecule.atomData.get(0).yCoord, maxY = minY;
        double minZ = this.molecule.atomData.get(0).zCoord, maxZ = minZ;
        for (AtomData atomData : this.molecule.atomData) {
            minX = Math.min(atomData.xCoord, minX);
            maxX = Math.max(atomData.xCoord, maxX);
            minY = Math.min(atomData.yCoord, minY);
            maxY = Math.max(atomData.yCoord, maxY);
            minZ = Math.min(atomData.zCoord, minZ);
            maxZ = Math.max(atomData.zCoord, maxZ);
        }
        // If longer in z, would not show entirely else.
        double xRange = maxX - minX;
        double yRange = maxY - minY;
        double zRange = maxZ - minZ;
        // One common span for all three axes keeps the proportions and ensures any rotation keeps
        // the longest axis within the normalised range.
        this.molecule.maxCoordSpan = Math.max(Math.max(xRange, yRange), zRange);
        if (this.molecule.maxCoordSpan == 0.0) this.molecule.maxCoordSpan = 1.0;  // single atom
        
        // Then normalizing the coordinates (center molecule and set coeffs [-0.5 ; 0.5]):
        for (AtomData atomData : this.molecule.atomData) {
            // Centres each axis on zero and divides by the common span. For example, x from 2 to 6
            // with a max span of 8 gives x=2 -> (2-2-2)/8 = -0.25 and x=6 -> +0.25. The longest
            // axis covers -0.5 to 0.5. A single atom keeps the span of 1.0 and sits at the centre.
            atomData.xNormCoord = (atomData.xCoord - minX - xRange / 2.0) / this.molecule.maxCoordSpan;
            atomData.yNormCoord = (atomData.yCoord - minY - yRange / 2.0) / this.molecule.maxCoordSpan;
            atomData.zNormCoord = (atomData.zCoord - minZ - zRange / 2.0) / this.molecule.maxCoordSpan;
        }
    }
    
    // Compute 2D display coordinates from the loaded molecule model.
    // Each atom is rotated along X, then along Y.
    private void calculateDisplay3DMolCoord() {
        // Fits the drawing into a centred square whose side is the canvas's shorter side, which
        // gives a fixed origin and radius for the projection below.
        GraphicsContext graphicContextMol = this.viewDB.getGraphicContextMol();
        double oX = 0.0, oY = 0.0, canvasRadius;
        double dispCoordSelectedCentered;    // centering coeffs depending on displayed area
        
        // For example, an 800x600 canvas gives canvasRadius 300 and oX 100, so the square covers x
        // 100 to 700.
        if (graphicContextMol.getCanvas().getWidth() > graphicContextMol.getCanvas().getHeight()) {
            canvasRadius = graphicContextMol.getCanvas().getHeight() / 2.0;
            dispCoordSelectedCentered = (graphicContextMol.getCanvas().getWidth() 
                    - graphicContextMol.getCanvas().getHeight()) / 2.0;
            oX = dispCoordSelectedCentered;
        } else {
            canvasRadius = graphicContextMol.getCanvas().getWidth() / 2.0;
            dispCoordSelectedCentered = (graphicContextMol.getCanvas().getHeight() 
                    - graphicContextMol.getCanvas().getWidth()) / 2.0;
            oY = dispCoordSelectedCentered;
        }

        // Scale.
        this.molecule.dispCoordScaleFactor = canvasRadius * 2.0 / this.molecule.maxCoordSpan;
        
        double cX = Math.cos(this.mouseDrag.currentMolRotX);   // C axe rotation along X
        double cY = Math.cos(this.mouseDrag.currentMolRotY);   // C axe rotation along Y
        double sX = Math.sin(this.mouseDrag.currentMolRotX);   // S axe rotation along X
        double sY = Math.sin(this.mouseDrag.currentMolRotY);   // S axe rotation along Y
        
        // For each atom calculate new coordinates and accord with drawing area.
        double translateDispCoordX = this.mouseDrag.currentMolTranslX;
        double translateDispCoordY = this.mouseDrag.currentMolTranslY;
        // Zoom multiplies the normalised coordinates before rotation, so it grows the molecule
        // about its centre.
        double scale = this.viewDB.getSlider3DZoom().valueProperty().doubleValue();
        
        double x, y, z;
        double xRot, yRot, zRot;
        // Every atom is projected from its normalised coordinates, so the result depends only on
        // the current pose, zoom and canvas size, never on the previous frame.
        for (AtomData atomData : this.molecule.atomData) {
            // scaling coordinates
            x = atomData.xNormCoord * scale;
            y = atomData.yNormCoord * scale;
            z = atomData.zNormCoord * scale;

            // X rotation will be along X axe and Y (drag up and down).
            xRot = x*cY + y*sX*sY + z*cX*sY;
            yRot = y*cX - z*sX;
            zRot = -x*sY + y*sX*cY + z*cX*cY;

            // Maps the normalised range −0.5 to 0.5 onto 0 to 2·canvasRadius inside the square.
            // For example, on the 800x600 canvas with no translation, xRot 0 gives 100 + 300 =
            // 400, the canvas centre.
            atomData.xDispCoord = oX + translateDispCoordX + 
                (canvasRadius + 2.0 * canvasRadius * xRot);
            atomData.yDispCoord = oY + translateDispCoordY + 
                (canvasRadius + 2.0 * canvasRadius * yRot);
            atomData.zDispCoord = scale + (canvasRadius + 2.0 * canvasRadius * zRot);
        }   
    }

    // Draw molecule as wireframe on canvas
    private void drawMoleculeAsWireframe() {
        // Draws straight onto the main canvas over the background cleared by set3DMolTitle. A bond
        // listed by both of its atoms is drawn once, using the isDrawn flags.
        GraphicsContext graphicContextMol = this.viewDB.getGraphicContextMol();
        
        // Prelim - all bonds are not drawn.
        for (AtomData atomData : this.molecule.atomData)
            for (Bond bond : atomData.bond) 
                bond.isDrawn = false;

        // Reads the check box directly rather than the isBackgroundInverted field.
        boolean isAtomColor = this.viewDB.getCheckBox3DColor().isSelected();
        boolean isBackgroundInverted = this.viewDB.getCheckBox3DInvBackgr().isSelected();
        if (isBackgroundInverted) graphicContextMol.setStroke(Color.BLACK);
        else graphicContextMol.setStroke(Color.WHITE);
        
        // The two symbol choices are checked separately; each draws the symbol at the atom's
        // display point.
        boolean rdBtnElemSymbolsButCH = this.viewDB.getRadioButtonElemSymbolsButCH().isSelected();
        boolean rdBtnAllElemSymbols = this.viewDB.getRadioButtonAllElemSymbols().isSelected();
        graphicContextMol.setLineWidth(1.0);
        
        // Symbols for an atom are drawn right after its bonds, so bonds from atoms later in the
        // list can be drawn over earlier symbols.
        for (AtomData atomData : this.molecule.atomData) {
            for (Bond bond : atomData.bond) {
                if (!bond.isDrawn && bond.bondType != null) {  // draw a bond of known type, only once
                    // search if atom has a bond identical to this bond and set this drawn status to TRUE        
                    for (Bond partnerBond : this.molecule.atomData.get(bond.bondNum).bond) 
                        if (partnerBond.bondNum == atomData.number) {
                            // Marks the partner atom's reverse entry, so that bond is skipped when
                            // the loop reaches the partner.
                            partnerBond.isDrawn = true;
                            break;
                        }
                                        
                    bond.isDrawn = true;
                    double xFrom = atomData.xDispCoord;
                    double yFrom = atomData.yDispCoord;
                    // bondNum is used directly as a list index, which assumes the numbering rule
                    // from parsing.
                    AtomData bondedAtom = this.molecule.atomData.get(bond.bondNum);
                    double xTo = bondedAtom.xDispCoord;
                    double yTo = bondedAtom.yDispCoord;
                    double doubleBondCooX = 2.0;
                    double doubleBondCooY = 0.0;
                    double ratio = 1.15;   // Y:X atan about 50 degrees for double bond draw.
                    // Lines closer to horizontal than about 49 degrees get vertical offsets, and
                    // steeper lines, including vertical ones where xFrom equals xTo, keep the
                    // horizontal offsets. For example, from (0,0) to (10,5) the slope is 0.5, so
                    // the parallel lines sit at y ± 2.
                    if ((xFrom - xTo != 0.0) && Math.abs((yFrom - yTo) / (xFrom - xTo)) < ratio) {
                        // Compute the offset for each line of a double bond.
                        doubleBondCooX = 0.0;
                        doubleBondCooY = 2.0;
                    }
                    
                    // With atom colouring, each bond is split at its midpoint and each half takes
                    // its own atom's colour.
                    switch (bond.bondType) {
                        case SINGLE:
                        // Simple bond.
                            if (isAtomColor) {
                                // If atom coloring, need to draw the bond in two parts.
                                double xBisector = xFrom + (xTo - xFrom) / 2.0;
                                double yBisector = yFrom + (yTo - yFrom) / 2.0;
                                // Each half uses its atom's colour, brightened for H and C on a
                                // dark background.
                                graphicContextMol.setStroke(adjustAtomColor(atomData, isBackgroundInverted));
                                graphicContextMol.strokeLine(xFrom, yFrom, xBisector, yBisector);
                                graphicContextMol.setStroke(adjustAtomColor(bondedAtom, isBackgroundInverted));
                                graphicContextMol.strokeLine(xBisector, yBisector, xTo, yTo);
                            } else 
                                graphicContextMol.strokeLine(xFrom, yFrom, xTo, yTo);
                            break;
                        case DOUBLE:
                        // Draw two parallel bonds.
                            if (isAtomColor) {
                                // If atom coloring, need to draw the bond in two parts.
                                double xBisector = xFrom + (xTo - xFrom) / 2.0;
                                double yBisector = yFrom + (yTo - yFrom) / 2.0;
                                graphicContextMol.setStroke(adjustAtomColor(atomData, isBackgroundInverted));
                                graphicContextMol.strokeLine(xFrom - doubleBondCooX, 
                                    yFrom - doubleBondCooY, xBisector - doubleBondCooX, yBisector - doubleBondCooY);
                                graphicContextMol.strokeLine(xFrom + doubleBondCooX, 
                                    yFrom + doubleBondCooY, xBisector + doubleBondCooX, yBisector + doubleBondCooY);
                                graphicContextMol.setStroke(adjustAtomColor(bondedAtom, isBackgroundInverted));
                                graphicContextMol.strokeLine(xBisector - doubleBondCooX, yBisector - doubleBondCooY, 
                                    xTo - doubleBondCooX, yTo - doubleBondCooY);
                                graphicContextMol.strokeLine(xBisector + doubleBondCooX, yBisector + doubleBondCooY, 
                                    xTo + doubleBondCooX, yTo + doubleBondCooY);
                            } else {
                                graphicContextMol.strokeLine(xFrom - doubleBondCooX, yFrom - doubleBondCooY, 
                                    xTo - doubleBondCooX, yTo - doubleBondCooY);
                                graphicContextMol.strokeLine(xFrom + doubleBondCooX, yFrom + doubleBondCooY, 
                                    xTo + doubleBondCooX, yTo + doubleBondCooY);
                            }
                            break;
                        case TRIPLE:
                        // Draw three parallels bonds.
                            if (isAtomColor) {
                                // If atom coloring, need to draw the bond in two parts.
                                double xBisector = xFrom + (xTo - xFrom) / 2.0;
                                double yBisector = yFrom + (yTo - yFrom) / 2.0;
                                graphicContextMol.setStroke(adjustAtomColor(atomData, isBackgroundInverted));
                                graphicContextMol.strokeLine(xFrom - doubleBondCooX, 
                                    yFrom - doubleBondCooY, xBisector - doubleBondCooX, yBisector - doubleBondCooY);
                                graphicContextMol.strokeLine(xFrom + doubleBondCooX, 
                                    yFrom + doubleBondCooY, xBisector + doubleBondCooX, yBisector + doubleBondCooY);
                                graphicContextMol.strokeLine(xFrom, yFrom, xBisector, yBisector);
                                graphicContextMol.setStroke(adjustAtomColor(bondedAtom, isBackgroundInverted));
                                graphicContextMol.strokeLine(xBisector, yBisector, xTo, yTo);
                                graphicContextMol.strokeLine(xBisector - doubleBondCooX, 
                                    yBisector - doubleBondCooY, xTo - doubleBondCooX, yTo - doubleBondCooY);
                                graphicContextMol.strokeLine(xBisector + doubleBondCooX, 
                                    yBisector + doubleBondCooY, xTo + doubleBondCooX, yTo + doubleBondCooY);
                            } else {
                                graphicContextMol.strokeLine(xFrom - doubleBondCooX, yFrom - doubleBondCooY, 
                                    xTo - doubleBondCooX, yTo - doubleBondCooY);
                                graphicContextMol.strokeLine(xFrom, yFrom, xTo, yTo);
                                graphicContextMol.strokeLine(xFrom + doubleBondCooX, yFrom + doubleBondCooY, 
                                    xTo + doubleBondCooX, yTo + doubleBondCooY);
                            }
                            break;
                        case AROMATIC:
                        // Draw two parallel bonds, one plain and one dotted.
                            if (isAtomColor) {
                                double xBisector = xFrom + (xTo - xFrom) / 2.0;
                                double yBisector = yFrom + (yTo - yFrom) / 2.0;
                                // same as double bond, but with dotted lines
                                graphicContextMol.setStroke(adjustAtomColor(atomData, isBackgroundInverted));
                                graphicContextMol.strokeLine(xFrom - doubleBondCooX, 
                                    yFrom - doubleBondCooY, xBisector - doubleBondCooX, yBisector - doubleBondCooY);
                                // Dashes apply only to the second parallel line; setLineDashes(0)
                                // turns dashing off again so later lines are solid.
                                graphicContextMol.setLineDashes(3);
                                graphicContextMol.strokeLine(xFrom + doubleBondCooX, 
                                    yFrom + doubleBondCooY, xBisector + doubleBondCooX, yBisector + doubleBondCooY);
                                graphicContextMol.setLineDashes(0);
                                graphicContextMol.setStroke(adjustAtomColor(bondedAtom, isBackgroundInverted));
                                graphicContextMol.strokeLine(xBisector - doubleBondCooX, 
                                    yBisector - doubleBondCooY, xTo - doubleBondCooX, yTo - doubleBondCooY);
                                graphicContextMol.setLineDashes(3);
                                graphicContextMol.strokeLine(xBisector + doubleBondCooX, 
                                    yBisector + doubleBondCooY, xTo + doubleBondCooX, yTo + doubleBondCooY);
                                graphicContextMol.setLineDashes(0);
                            } else {
                                graphicContextMol.strokeLine(xFrom - doubleBondCooX, 
                                    yFrom - doubleBondCooY, xTo - doubleBondCooX, yTo - doubleBondCooY);
                                graphicContextMol.setLineDashes(3);
                                graphicContextMol.strokeLine(xFrom + doubleBondCooX, 
                                    yFrom + doubleBondCooY, xTo + doubleBondCooX, yTo + doubleBondCooY);
                                graphicContextMol.setLineDashes(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }      
            // Write element symbol, but not for carbon or hydrogen.
            if (rdBtnElemSymbolsButCH && 
                    !(atomData.element.equalsIgnoreCase("C") || atomData.element.equalsIgnoreCase("H"))) {
                // Symbols take the atom's colour when colouring is on, otherwise the foreground
                // colour opposite the background.
                if (isAtomColor) 
                    graphicContextMol.setFill(adjustAtomColor(atomData, isBackgroundInverted));
                else {
                    if (isBackgroundInverted) graphicContextMol.setFill(Color.BLACK);
                    else graphicContextMol.setFill(Color.WHITE);
                }
                graphicContextMol.fillText(atomData.element, atomData.xDispCoord, atomData.yDispCoord);
            }
            // Independent of the check above, so if both choices were selected a non-C, non-H
            // symbol would be painted twice at the same spot.
            if (rdBtnAllElemSymbols) {
                if (isAtomColor) 
                    graphicContextMol.setFill(adjustAtomColor(atomData, isBackgroundInverted));
                else {
                    if (isBackgroundInverted) graphicContextMol.setFill(Color.BLACK);
                    else graphicContextMol.setFill(Color.WHITE);
                }
                graphicContextMol.fillText(atomData.element, atomData.xDispCoord, atomData.yDispCoord);
            }
        }
    }
    
    // Display atoms as 3D spheres.
    private void drawMoleculeAs3DSpheres() {
        // Only updates the sphere nodes already in the group; draw3DMolecule(true) or
        // updateAdding3DSpheres must have added them.
        boolean isAtomColor = this.viewDB.getCheckBox3DColor().isSelected();
        boolean isBackgroundInverted = this.viewDB.getCheckBox3DInvBackgr().isSelected();
        boolean rdBtnAtomEmpirical = this.viewDB.getRadioButtonAtomDispEmpirical().isSelected();
        boolean rdBtnAtomCalculated = this.viewDB.getRadioButtonAtomDispCalculated().isSelected();
        boolean rdBtnAtomVanDerWaals = this.viewDB.getRadioButtonAtomDispVanderWaals().isSelected();
        double scale = this.viewDB.getSlider3DZoom().valueProperty().doubleValue();
        
        // Positions come from the same projection as the wireframe, with zDispCoord as depth.
        for (AtomData atomData : this.molecule.atomData) {
            atomData.sphere3D.setTranslateX(atomData.xDispCoord);
            atomData.sphere3D.setTranslateY(atomData.yDispCoord);
            atomData.sphere3D.setTranslateZ(atomData.zDispCoord);
            
            // A new material is set on every draw, so colour and inversion changes show on the
            // next frame.
            if (isAtomColor)
                atomData.sphere3D.setMaterial(new PhongMaterial(adjustAtomColor(atomData, isBackgroundInverted)));
            else atomData.sphere3D.setMaterial(new PhongMaterial(Color.WHITE));
            
            // Radius is the table value divided by 100, times zoom and the scale factor. For
            // example, a value of 70 with zoom 1 and a factor of 50 gives 35 px. If no radius
            // choice is selected, each sphere keeps its previous radius.
            if (rdBtnAtomEmpirical)
                atomData.sphere3D.setRadius(
                        Global.ElemTable.getEmpiricalElementRadius(atomData.element) / 100.0 * 
                        scale * this.molecule.dispCoordScaleFactor);
            if (rdBtnAtomCalculated)
                atomData.sphere3D.setRadius(
                        Global.ElemTable.getCalculatedElementRadius(atomData.element) / 100.0 * 
                        scale * this.molecule.dispCoordScaleFactor);
            if (rdBtnAtomVanDerWaals)
                atomData.sphere3D.setRadius(
                        Global.ElemTable.getVanderWaalsElementRadius(atomData.element) / 100.0 * 
                        scale * this.molecule.dispCoordScaleFactor);
        } 
    }
    
    // Brighten hydrogen and carbon colors unless the background is inverted.
    private Color adjustAtomColor(AtomData atomData, boolean isBackgroundInverted) {
        // H and C colours are brightened only on the dark background; on the inverted background
        // every atom keeps its table colour.
        return (isBackgroundInverted ? atomData.color 
            : ((atomData.element.equalsIgnoreCase("H") || 
                atomData.element.equalsIgnoreCase("C")) 
                ? atomData.color.brighter() : atomData.color));
    }
    
    /**
     * Holds the press point and current pointer, the pose committed by the last drag (previous)
     * and the pose being drawn (current).
     */
    private class MouseDrag {
        
        public boolean isMouseDragging;
        public double enterDragMouseX;
        public double enterDragMouseY;
        public double draggingMouseX;
        public double draggingMouseY;
        
        public double previousMolRotX;  // Angle of rotation.
        public double previousMolRotY;  // Angle of rotation.
        /**
         * Radians; these are what the projection uses.
         */
        public double currentMolRotX;
        public double currentMolRotY;
        
        public double previousMolTranslX;  // Pixel translation.
        public double previousMolTranslY;  // Pixel translation.
        public double currentMolTranslX;
        public double currentMolTranslY;
        
        /**
         * Every field starts at zero and no drag is active.
         */
        MouseDrag () {
            this.isMouseDragging = false;
            this.enterDragMouseX = this.enterDragMouseY = 0.0;
            this.draggingMouseX = this.draggingMouseY = 0.0;
            this.previousMolRotX = this.previousMolRotY = 0.0;
            this.currentMolRotX = this.currentMolRotY = 0.0;
            this.previousMolTranslX = this.previousMolTranslY = 0.0;
            this.currentMolTranslX = this.currentMolTranslY = 0.0;
        }
        
    }
    
    /**
     * Holds one loaded molecule: its identifiers, its atoms in file order and the values derived
     * for drawing.
     */
    private final class Molecule {
        
        public final String cas;
        public final String name;
        public ArrayList<AtomData> atomData;
        public double maxCoordSpan;                // original Atom 3D coordinates max span used for scaling
        public double dispCoordScaleFactor;        // span coef to delta in pixel
        public boolean isStructureFileAvailable;   // false if the structure could not be loaded
        public String loadingStructErrorMessage;   // title if 3D structure is not available

        Molecule(String cas, String name) {
            this.cas = cas;
            this.name = name;
            
            // Starts as available with no message; only the parser sets it false and fills the
            // message used as the title.
            this.isStructureFileAvailable = true;
            this.loadingStructErrorMessage = "";
            this.dispCoordScaleFactor = 1.0;
            this.maxCoordSpan = 1.0;
            this.atomData = new ArrayList<>();
        }
        
    }
    
    /**
     * Each atom carries three coordinate stages: raw file coordinates, normalised coordinates set
     * by calculate3DMolBoundaries and display coordinates set on each projection.
     */
    private final class AtomData {
        
        /**
         * 0-based, matching the atom's index in the atom list.
         */
        public final int number;
        public final String element;
        public final Color color;  
        public double xCoord;       // x coordinate of the atom
        public double yCoord;       // y coordinate of the atom
        public double zCoord;       // z coordinate of the atom
        
        public double xNormCoord;   // normalized x coordinate
        public double yNormCoord;   // normalized y coordinate
        public double zNormCoord;   // normalized z coordinate
        
        public double xDispCoord;   // x coordinate for display
        public double yDispCoord;   // y coordinate for display
        public double zDispCoord;   // z coordinate for display
        
        // Used to draw atom as a sphere.
        public Sphere sphere3D;
        
        public final ArrayList<Bond> bond;  // bonds: 0-based atom number and bond type

        AtomData(int number, String element, Color color, 
                 double xCoord, double yCoord, double zCoord) {
            this.number = number;
            this.element = element;
            this.color = color;
            this.xCoord = xCoord;
            this.yCoord = yCoord;
            this.zCoord = zCoord;
            
            this.xNormCoord = 0.0;
            this.yNormCoord = 0.0;
            this.zNormCoord = 0.0;
            
            this.xDispCoord = 0.0;
            this.yDispCoord = 0.0;
            
            // One sphere is created per atom and reused across draws; only its position, material
            // and radius change.
            this.sphere3D = new Sphere();
            
            this.bond = new ArrayList<>();
        }
        
    }
    
    /**
     * One entry in an atom's bond list, pointing to a partner atom.
     */
    private final class Bond {
        /**
         * 0-based index of the partner atom in the atom list.
         */
        public final Integer bondNum;
        public final Molecule3D.BondType bondType;
        public boolean isDrawn; // used to check whether the bond has been already drawn
        
        Bond(Integer bondNum, Molecule3D.BondType bondType) {
            this.bondNum = bondNum;
            this.bondType = bondType;
            this.isDrawn = false;
        }
        
    }

    /**
     * Maps the one-letter bond codes in HIN atom lines to the four styles drawn in wireframe mode.
     */
    private enum BondType {
        
        SINGLE("s"),
        DOUBLE("d"),
        TRIPLE("t"),
        AROMATIC("a");
        
        private final String str;

        BondType(String str) {
            this.str = str;
        }
        
        /**
         * Matches case-insensitively and returns null for any unmatched string, including null.
         */
        public static Molecule3D.BondType getItemFromString(String str) {
            for (Molecule3D.BondType item : Molecule3D.BondType.values()) 
                if (item.getString().equalsIgnoreCase(str)) return item;
            return null;
        }
        
        public String getString() {
            return this.str;
        }

    }
            
}
