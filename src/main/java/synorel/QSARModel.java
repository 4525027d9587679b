/*
 * Builds a catalogue of regression models from the models directory and keeps them in memory by
 * name. The constructor scans for .smd model files and reads the text file with the same base name
 * for each one. Each .smd file is then parsed into a QSARINSModel. That parse fills the
 * statistics, coefficients, variable names, object names, per-object selection statuses and the
 * value matrix. Callers then fetch a model by name and query its training and prediction subsets.
 * They add, update or delete prediction rows, which live in the same parallel lists as the rows
 * read from the file.
 */
package synorel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

import javafx.scene.control.Alert;
import synorel.Tool.CheckedValue;

/**
 *
 * QSAR model imports QSARINS model projects (.smd files) and loads all
 * corresponding dataset text files.
 *
 * Every QSARINS model information and dataset is stored into a QSARINSModel
 * object with various methods useful to update and query the model.
 */
public class QSARModel {

    /**
     * Keyed by the .smd file name without its extension; only models whose binary file parsed
     * completely are put here.
     */
    private final HashMap<String, QSARINSModel> model = new HashMap<>();

    /**
     * Loading happens eagerly, so every file is read and every error alert is raised while the
     * catalogue is built.
     */
    QSARModel() {
        loadAllModels();
    }

    /**
     * Returns null for a name that is not a key, including a model whose file failed to parse.
     */
    public QSARINSModel getModel(String modelName) {
        return model.get(modelName);
    }

    /**
     * The key set is a view of the map, so it reflects the models loaded at construction.
     */
    public Set<String> getAllModelsName() {
        return model.keySet();
    }

    /**
     * Works in two passes over the same sorted file list: first the text files for all models,
     * then the binary files.
     */
    private void loadAllModels() {
        ArrayList<String> allModelsFileName = new ArrayList<>();
        // The glob keeps only names ending in .smd, and the directory check below drops
        // directories that happen to carry that suffix.
        try (DirectoryStream<Path> directoryStream
                = Files.newDirectoryStream(Paths.get(Configuration.getModelsDir()), "*.{smd}")) {
            for (Path file : directoryStream) {
                if (!Files.readAttributes(file, BasicFileAttributes.class).isDirectory()) {
                    allModelsFileName.add(file.getFileName().toString());
                }
            }
        } catch (IOException ex) {
            // A listing failure is logged and leaves the list empty or partial, so the passes
            // below simply load fewer models.
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "I/O Error: cannot get model filename", ex.toString());
        } catch (Exception ex) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot get model filename", ex.toString());
        }

        // sort alphabetically all filenames, ignoring case
        allModelsFileName.sort((String s1, String s2) -> s1.compareToIgnoreCase(s2));

        // load all qsarins models dataset text files
        HashMap<String, String> allModelFileNames_EndpointUnitOfMeasure = new HashMap<>();
        // Both maps are keyed by base name and read back in the second pass; a model without an
        // entry gets null for the text it lacks.
        HashMap<String, String> allModelFileNames_ModelDetails = new HashMap<>();

        for (String modelFileName : allModelsFileName) {
            // The text file shares the model's base name, so "tox.smd" pairs with "tox.txt"; a
            // missing text file raises an IOException and is logged, but the model is still parsed
            // below.
            try (Scanner input = new Scanner(new InputStreamReader(
                    new FileInputStream(Configuration.getModelsDir() + File.separator
                            + Tool.getFileNameNoExtension(modelFileName) + ".txt"), StandardCharsets.ISO_8859_1))) {
                // An empty text file records nothing, so that model's endpoint label and details
                // stay null.
                if (input.hasNext()) {
                    String modelName = Tool.getFileNameNoExtension(modelFileName);
                    // The first line is taken as the endpoint name with its unit of measure.
                    allModelFileNames_EndpointUnitOfMeasure.put(modelName, input.nextLine());

                    StringBuffer modelDetails = new StringBuffer();
                    while (input.hasNext()) {
                        // The remaining lines are joined with no separator, so lines "a" and "b"
                        // become "ab".
                        modelDetails.append(input.nextLine());
                    }
                    allModelFileNames_ModelDetails.put(modelName, modelDetails.toString());
                }
            } catch (NoSuchElementException ex) {
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Parsing error: malformed " + modelFileName + " dataset file", ex.toString());
            } catch (IOException ex) {
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "I/O Error: cannot load " + modelFileName + " units of measure file list", ex.toString());
            } catch (Exception ex) {
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot load " + modelFileName + " units of measure file list", ex.toString());
            }
        }

        // fill model with data; a model file that cannot be loaded is reported and left out
        for (String modelFileName : allModelsFileName) {
            String modelName = Tool.getFileNameNoExtension(modelFileName);
            try {
                // The constructor parses the binary file immediately and throws
                // IllegalStateException on any failure, which keeps an unreadable model out of the
                // map.
                model.put(modelName, new QSARINSModel(modelFileName, allModelFileNames_EndpointUnitOfMeasure.get(modelName), allModelFileNames_ModelDetails.get(modelName)));
            } catch (IllegalStateException ex) {
                // already reported by loadQSARINSModel
            }
        }
    }

    /**
     * Holds one parsed model: its statistics, coefficients and a table in which each row is an
     * object and each column a variable. Descriptors and the endpoint are all columns, located
     * through selectedVariableIndex and selectedEndpointIndex.
     */
    public final class QSARINSModel {

        private final String name;
        private final String endpointNameWithUnitMeasure;
        private final String modelDetails;

        /**
         * The raw 20-character header read from the start of the .smd file; getQSARINSVersion
         * compares it to a fixed string.
         */
        private String version;

        /**
         * Each statistic is a value paired with a missing flag, read in the file's order; the
         * getters below return the value and ignore the flag.
         */
        private CheckedValue critQ2LOO;
        private CheckedValue critR2Adj;
        private CheckedValue critR2;
        private CheckedValue critKx;
        private CheckedValue critKxy;
        private CheckedValue critSDEC;
        private CheckedValue critSDEP;
        private CheckedValue critSy;
        private CheckedValue critF;
        private CheckedValue critCCCTr;
        private CheckedValue critCCCCV;
        // more parameters
        private CheckedValue critMAETr;
        private CheckedValue critMAECV;
        private CheckedValue critRSSTr;
        private CheckedValue critPRESSCV;

        /**
         * Sized by the count stored just before it in the file; a caller indexes it by descriptor
         * position.
         */
        private double[] equationCoefficient;
        private double[] standardizedEquationCoefficient;
        private double[] coefficientConfidenceInterval;
        private double hStar;
        /**
         * Indexed by dataset row, including excluded rows, as read from the file; it is not kept
         * in step when prediction rows are added or removed.
         */
        private double[] predictedEndpointByLOOEq;
        /**
         * Entry i is the column that holds the model's i-th descriptor, so every descriptor query
         * goes through this mapping.
         */
        private int[] selectedVariableIndex;

        /**
         * One name per column, descriptors and endpoint together; its length sets the width of
         * rows added by addPredictionMolecule.
         */
        private String[] variableName;
        /**
         * objectName, objectSelectionStatus and dataset are parallel by row index. Every add or
         * remove below touches all three, so that a row index means the same object in each list.
         */
        private ArrayList<String> objectName;
        private ArrayList<Global.SelectionStatus> objectSelectionStatus;
        private ArrayList<ArrayList<CheckedValue>> dataset;
        /**
         * The column holding the endpoint; it is read last in the file.
         */
        private int selectedEndpointIndex;

        /**
         * Loads QSARINS model file ".smd".
         *
         * @param qsarinsModelFilename filename of the QSARINS file model
         * @param endpointNameWithUnitMeasure endpoint's name along with its
         * unit of measure
         * @param modelDetails model details text
         */
        QSARINSModel(String qsarinsModelFilename, String endpointNameWithUnitMeasure, String modelDetails) {
            // The name is derived from the file name the same way loadAllModels derives its map
            // key, so getName matches that key.
            this.name = Tool.getFileNameNoExtension(qsarinsModelFilename);
            this.endpointNameWithUnitMeasure = endpointNameWithUnitMeasure;
            this.modelDetails = modelDetails;
            // Parsing runs last in the constructor; if it throws, the constructor throws and no
            // object reaches the caller.
            loadQSARINSModel(qsarinsModelFilename);
        }

        public String getEndpointNameWithUnitMeasure() {
            return this.endpointNameWithUnitMeasure;
        }

        public String getModelDetails() {
            return this.modelDetails;
        }

        /**
         * Appends a row at the end with status PREDICTION, as wide as the model's rows. Descriptor
         * i goes in the column of selected variable i and the endpoint in the endpoint column; the
         * other columns are marked missing. A NaN endpoint is flagged as missing so that the
         * NoMissing/Missing queries separate it.
         */
        public void addPredictionMolecule(String moleculeName, ArrayList<Double> moleculeDescriptorValue, Double moleculeEndpoint) {
            // The row starts as a full-width list of NaN values flagged missing, so columns
            // outside the model stay missing. The descriptor list may not be longer than
            // selectedVariableIndex, or indexing it throws.
            dataset.add(new ArrayList<>(Collections.nCopies(variableName.length, new CheckedValue(Double.NaN, true))));
            // Name and status are appended right after the row so the three parallel lists stay
            // the same length.
            objectName.add(moleculeName);
            objectSelectionStatus.add(Global.SelectionStatus.PREDICTION);
            int index = 0;
            for (Double descVal : moleculeDescriptorValue) {
                dataset.get(dataset.size() - 1).set(selectedVariableIndex[index], new CheckedValue(descVal, false));
                index++;
            }
            // moleculeEndpoint must be non-null, because isNaN is called on it directly.
            if (moleculeEndpoint.isNaN()) {
                dataset.get(dataset.size() - 1).set(selectedEndpointIndex, new CheckedValue(moleculeEndpoint, true));
            } else {
                dataset.get(dataset.size() - 1).set(selectedEndpointIndex, new CheckedValue(moleculeEndpoint, false));
            }
        }

        /**
         * The row index is relative to the prediction rows: index 2 updates the third row with
         * status PREDICTION, wherever training and excluded rows lie. The columns are those of
         * addPredictionMolecule.
         */
        public void updatePredictionMolecule(int objectRowIndexNoTrainingSet, ArrayList<Double> moleculeDescriptorValue, Double moleculeEndpoint) {
            // Walks rows, counting only prediction rows, until the count reaches the requested
            // index. With statuses T, P, E, P, P and index 2, the count reaches 0 at row 1, 1 at
            // row 3 and 2 at row 4, so row 4 is updated. An index past the last prediction row
            // runs off the end of the list and throws.
            int row = -1;
            for (int count = -1; count < objectRowIndexNoTrainingSet;) {
                if (objectSelectionStatus.get(++row) == Global.SelectionStatus.PREDICTION) {
                    count++;
                }
            }
            // Only the selected descriptor columns and the endpoint column are overwritten; other
            // columns of the row keep their values.
            int index = 0;
            for (Double descVal : moleculeDescriptorValue) {
                dataset.get(row).set(selectedVariableIndex[index], new CheckedValue(descVal, false));
                index++;
            }
            if (moleculeEndpoint.isNaN()) {
                dataset.get(row).set(selectedEndpointIndex, new CheckedValue(moleculeEndpoint, true));
            } else {
                dataset.get(row).set(selectedEndpointIndex, new CheckedValue(moleculeEndpoint, false));
            }
        }

        public void deleteAllPredictionMolecules() {
            // Removing row i shifts the next row into position i, so i is decremented to examine
            // it again. With statuses P, P, T, the first P is removed, the second P moves to index
            // 0 and is removed, and T remains.
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION) {
                    // All three parallel lists are removed at the same index so rows stay aligned.
                    dataset.remove(i);
                    objectName.remove(i);
                    objectSelectionStatus.remove(i);
                    i--;
                }
            }
        }

        public String getQSARINSVersion() {
            // The whole 20-character header, trailing spaces included, must match ignoring case;
            // any other header, including one padded differently, reports "1.x".
            return (version.equalsIgnoreCase("QSI ver. 1.30       ")) ? "2.x" : "1.x";
        }

        public String getName() {
            return name;
        }

        /**
         * Scans the training endpoint values, starting from the first. An empty training set makes
         * the first access throw, and a NaN value propagates because StrictMath.min returns NaN.
         */
        public double getEndpointMinValueTrainingSet() {
            double[] endpointTrainingSet = getTrainingExperimentalEndpointSet();
            double minValueTrainingSet = endpointTrainingSet[0];
            for (int i = 0; i < endpointTrainingSet.length; i++) {
                minValueTrainingSet = StrictMath.min(endpointTrainingSet[i], minValueTrainingSet);
            }
            return minValueTrainingSet;
        }

        /**
         * Same scan as the minimum, with the same behaviour on an empty training set and on NaN.
         */
        public double getEndpointMaxValueTrainingSet() {
            double[] endpointTrainingSet = getTrainingExperimentalEndpointSet();
            double maxValueTrainingSet = endpointTrainingSet[0];
            for (int i = 0; i < endpointTrainingSet.length; i++) {
                maxValueTrainingSet = StrictMath.max(endpointTrainingSet[i], maxValueTrainingSet);
            }
            return maxValueTrainingSet;
        }

        /**
         * The index is a descriptor position, not a column: with selectedVariableIndex {4, 0},
         * index 0 returns the name of column 4.
         */
        public String getDescriptorName(int index) {
            return variableName[selectedVariableIndex[index]];
        }

        /**
         * Names come out in descriptor order, matching the column order of the descriptor matrices
         * built below.
         */
        public String[] getDescriptorName() {
            String[] selectedVariableName = new String[selectedVariableIndex.length];
            for (int i = 0; i < selectedVariableName.length; i++) {
                selectedVariableName[i] = variableName[selectedVariableIndex[i]];
            }
            return selectedVariableName;
        }

        /**
         * The index is the descriptor position, that is, a column of getTrainingDescriptorSet.
         * Each call rebuilds the whole training matrix before scanning it, and an empty training
         * set throws.
         */
        public double getDescriptorMinValueTrainingSet(int index) {
            double[][] trainingDescriptorSet = getTrainingDescriptorSet();
            double minValueTrainingSet = trainingDescriptorSet[0][index];
            for (int i = 0; i < trainingDescriptorSet.length; i++) {
                minValueTrainingSet = StrictMath.min(trainingDescriptorSet[i][index], minValueTrainingSet);
            }
            return minValueTrainingSet;
        }

        public double getDescriptorMaxValueTrainingSet(int index) {
            double[][] trainingDescriptorSet = getTrainingDescriptorSet();
            double maxValueTrainingSet = trainingDescriptorSet[0][index];
            for (int i = 0; i < trainingDescriptorSet.length; i++) {
                maxValueTrainingSet = StrictMath.max(trainingDescriptorSet[i][index], maxValueTrainingSet);
            }
            return maxValueTrainingSet;
        }

        /**
         * Covers every prediction row, whether or not its endpoint is missing; with no prediction
         * rows the first access throws.
         */
        public double getDescriptorMinValuePredictionSet(int index) {
            double[][] predictionDescriptorSet = getAllPredictionDescriptorSet();
            double minValuePredictionSet = predictionDescriptorSet[0][index];
            for (int i = 0; i < predictionDescriptorSet.length; i++) {
                minValuePredictionSet = StrictMath.min(predictionDescriptorSet[i][index], minValuePredictionSet);
            }
            return minValuePredictionSet;
        }

        public double getDescriptorMaxValuePredictionSet(int index) {
            double[][] predictionDescriptorSet = getAllPredictionDescriptorSet();
            double maxValuePredictionSet = predictionDescriptorSet[0][index];
            for (int i = 0; i < predictionDescriptorSet.length; i++) {
                maxValuePredictionSet = StrictMath.max(predictionDescriptorSet[i][index], maxValuePredictionSet);
            }
            return maxValuePredictionSet;
        }

        /**
         * The array is sized by the training count and filled in row order, so entry j names the
         * object of row j in the training matrices.
         */
        public String[] getTrainingSetObjectName() {
            String[] trainingSetObjectName = new String[getTrainingObjectsCount()];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.TRAINING) {
                    trainingSetObjectName[index] = objectName.get(i);
                    index++;
                }
            }
            return trainingSetObjectName;
        }

        /**
         * Filled in dataset order, so entry j names the object of row j in
         * getAllPredictionDescriptorSet.
         */
        public String[] getAllPredictionSetObjectName() {
            String[] predictionSetObjectName = new String[getPredictionObjectsCount()];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION) {
                    predictionSetObjectName[index] = objectName.get(i);
                    index++;
                }
            }
            return predictionSetObjectName;
        }

        /**
         * Only prediction rows whose endpoint cell is not flagged missing are kept, the same
         * filter as the matching count, descriptor and endpoint queries.
         */
        public String[] getNoMissingPredictionExperimentalSetObjectName() {
            String[] predictionSetObjectName = new String[getPredictionNoMissingExperimentalEndpointCount()];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION && !dataset.get(i).get(selectedEndpointIndex).isMissing) {
                    predictionSetObjectName[index] = objectName.get(i);
                    index++;
                }
            }
            return predictionSetObjectName;
        }

        /**
         * The complement of the previous query within the prediction rows: those whose endpoint
         * cell is flagged missing, including NaN endpoints added through addPredictionMolecule.
         */
        public String[] getMissingPredictionExperimentalSetObjectName() {
            String[] predictionSetObjectName = new String[getPredictionMissingExperimentalEndpointCount()];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION && dataset.get(i).get(selectedEndpointIndex).isMissing) {
                    predictionSetObjectName[index] = objectName.get(i);
                    index++;
                }
            }
            return predictionSetObjectName;
        }

        /**
         * The index is the raw dataset row, so excluded and prediction rows count too.
         */
        public Global.SelectionStatus getObjectSelectionStatus(int index) {
            return objectSelectionStatus.get(index);
        }

        public String getEndpointName() {
            return variableName[selectedEndpointIndex];
        }

        /**
         * Returns the stored array itself, so a caller that writes to it changes the model's
         * coefficients.
         */
        public double[] getEquationCoefficients() {
            return this.equationCoefficient;
        }

        public double getCoefficient(int index) {
            return this.equationCoefficient[index];
        }

        public double getCoefficientConfidenceInterval(int index) {
            return this.coefficientConfidenceInterval[index];
        }

        public double getStandardizedCoefficient(int index) {
            return this.standardizedEquationCoefficient[index];
        }

        /**
         * Rows follow dataset order and columns follow selectedVariableIndex. Values are copied
         * whether or not they are flagged missing, so a missing cell contributes whatever value it
         * holds.
         */
        public double[][] getTrainingDescriptorSet() {
            double[][] trainingDescriptorSet = new double[getTrainingObjectsCount()][selectedVariableIndex.length];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.TRAINING) {
                    for (int j = 0; j < selectedVariableIndex.length; j++) {
                        trainingDescriptorSet[index][j] = dataset.get(i).get(selectedVariableIndex[j]).value;
                    }
                    index++;
                }
            }
            return trainingDescriptorSet;
        }

        /**
         * Entry j is the endpoint of the same object as row j of getTrainingDescriptorSet, because
         * both filter on TRAINING in dataset order.
         */
        public double[] getTrainingExperimentalEndpointSet() {
            double[] trainingEndpointSet = new double[getTrainingObjectsCount()];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.TRAINING) {
                    trainingEndpointSet[index] = dataset.get(i).get(selectedEndpointIndex).value;
                    index++;
                }
            }
            return trainingEndpointSet;
        }

        /**
         * Includes prediction rows with and without an experimental endpoint, in dataset order.
         */
        public double[][] getAllPredictionDescriptorSet() {
            double[][] predictionDescriptorSet = new double[getPredictionObjectsCount()][selectedVariableIndex.length];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION) {
                    for (int j = 0; j < selectedVariableIndex.length; j++) {
                        predictionDescriptorSet[index][j] = dataset.get(i).get(selectedVariableIndex[j]).value;
                    }
                    index++;
                }
            }
            return predictionDescriptorSet;
        }

        /**
         * Row j lines up with entry j of getNoMissingPredictionExperimentalEndpointSet and
         * getNoMissingPredictionExperimentalSetObjectName, since all three share the filter and
         * scan order.
         */
        public double[][] getNoMissingPredictionExperimentalDescriptorSet() {
            double[][] predictionExperimentalDescriptorSet = new double[getPredictionNoMissingExperimentalEndpointCount()][selectedVariableIndex.length];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION && !dataset.get(i).get(selectedEndpointIndex).isMissing) {
                    for (int j = 0; j < selectedVariableIndex.length; j++) {
                        predictionExperimentalDescriptorSet[index][j] = dataset.get(i).get(selectedVariableIndex[j]).value;
                    }
                    index++;
                }
            }
            return predictionExperimentalDescriptorSet;
        }

        /**
         * Rows are the prediction objects that have no experimental endpoint, in the same order as
         * getMissingPredictionExperimentalSetObjectName.
         */
        public double[][] getMissingPredictionExperimentalDescriptorSet() {
            double[][] predictionExperimentalDescriptorSet = new double[getPredictionMissingExperimentalEndpointCount()][selectedVariableIndex.length];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION && dataset.get(i).get(selectedEndpointIndex).isMissing) {
                    for (int j = 0; j < selectedVariableIndex.length; j++) {
                        predictionExperimentalDescriptorSet[index][j] = dataset.get(i).get(selectedVariableIndex[j]).value;
                    }
                    index++;
                }
            }
            return predictionExperimentalDescriptorSet;
        }

        /**
         * Returns only the values, without flags, because every selected cell is known to be
         * present.
         */
        public double[] getNoMissingPredictionExperimentalEndpointSet() {
            double[] predictionEndpointSet = new double[getPredictionNoMissingExperimentalEndpointCount()];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION && !dataset.get(i).get(selectedEndpointIndex).isMissing) {
                    predictionEndpointSet[index] = dataset.get(i).get(selectedEndpointIndex).value;
                    index++;
                }
            }
            return predictionEndpointSet;
        }

        /**
         * Returns the endpoint cells themselves rather than their values, so callers can tell
         * missing endpoints apart by their flag.
         */
        public CheckedValue[] getAllPredictionExperimentalEndpointSet() {
            CheckedValue[] predictionEndpointSet = new CheckedValue[getPredictionObjectsCount()];
            int index = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION) {
                    predictionEndpointSet[index] = dataset.get(i).get(selectedEndpointIndex);
                    index++;
                }
            }
            return predictionEndpointSet;
        }

        /**
         * Picks the stored LOO prediction of each training row in row order: with statuses T, E, T
         * and stored values a, b, c, the result is a, c.
         */
        public double[] getPredictedEndpointSetByLOOEq() {
            int trainingObjectsCount = getTrainingObjectsCount();
            double[] predictedEndpointSetByLOOEq = new double[trainingObjectsCount];
            int index = 0;
            // The stored LOO predictions are indexed by dataset row, excluded rows included.
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.TRAINING) {
                    predictedEndpointSetByLOOEq[index] = predictedEndpointByLOOEq[i];
                    index++;
                }
            }
            return predictedEndpointSetByLOOEq;
        }

        public double getFittingR2() {
            return this.critR2.value;
        }

        public double getFittingR2Adjusted() {
            return this.critR2Adj.value;
        }

        public double getFittingKx() {
            return this.critKx.value;
        }

        public double getFittingKxy() {
            return this.critKxy.value;
        }

        /**
         * The difference of the two stored statistics, for example Kxy 0.45 and Kx 0.30 give 0.15.
         */
        public double getFittingDeltaK() {
            return this.critKxy.value - this.critKx.value;
        }

        public double getFittingSDEC() {
            return this.critSDEC.value;
        }

        public double getFittingMAE() {
            return this.critMAETr.value;
        }

        public double getFittingRSS() {
            return this.critRSSTr.value;
        }

        public double getFittingCCC() {
            return this.critCCCTr.value;
        }

        public double getFittingS() {
            return this.critSy.value;
        }

        public double getFittingF() {
            return this.critF.value;
        }

        public double getInternalValidationQ2LOO() {
            return this.critQ2LOO.value;
        }

        public double getInternalValidationSDEP() {
            return this.critSDEP.value;
        }

        public double getInternalValidationMAE() {
            return this.critMAECV.value;
        }

        public double getInternalValidationPRESS() {
            return this.critPRESSCV.value;
        }

        public double getInternalValidationCCC() {
            return this.critCCCCV.value;
        }

        /**
         * Warning leverage h* stored in the QSARINS model.
         *
         * @return value of warning leverage h*
         */
        public double getInternalValidationHstar() {
            return this.hStar;
        }

        /**
         * Counts are recomputed by a full scan on every call; the array-building queries rely on
         * them to size their results before filling.
         */
        public int getTrainingObjectsCount() {
            int trainingObjectsCount = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.TRAINING) {
                    trainingObjectsCount++;
                }
            }
            return trainingObjectsCount;
        }

        public int getPredictionObjectsCount() {
            int predictionObjectsCount = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION) {
                    predictionObjectsCount++;
                }
            }
            return predictionObjectsCount;
        }

        /**
         * Uses the same filter as the no-missing queries, so their arrays are filled exactly.
         */
        public int getPredictionNoMissingExperimentalEndpointCount() {
            int predictionNoMissingExperimentalEndpointCount = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION && !dataset.get(i).get(selectedEndpointIndex).isMissing) {
                    predictionNoMissingExperimentalEndpointCount++;
                }
            }
            return predictionNoMissingExperimentalEndpointCount;
        }

        /**
         * Together with the previous count this adds up to getPredictionObjectsCount, since each
         * prediction row is either flagged missing or not.
         */
        public int getPredictionMissingExperimentalEndpointCount() {
            int predictionMissingExperimentalEndpointCount = 0;
            for (int i = 0; i < dataset.size(); i++) {
                if (objectSelectionStatus.get(i) == Global.SelectionStatus.PREDICTION && dataset.get(i).get(selectedEndpointIndex).isMissing) {
                    predictionMissingExperimentalEndpointCount++;
                }
            }
            return predictionMissingExperimentalEndpointCount;
        }

        /**
         * Reads the .smd binary layout strictly in order, as little-endian values. Every read
         * moves the stream forward, so reordering, adding or removing any read shifts every field
         * after it. A file that cannot be read whole is reported and ends in an
         * IllegalStateException, so that loadAllModels leaves the model out.
         */
        private void loadQSARINSModel(String qsarinsModelFilename) {
            try (FileInputStream input = new FileInputStream(Configuration.getModelsDir() + File.separator + qsarinsModelFilename)) {

                // The version header occupies the first 20 bytes of the file.
                version = Tool.getString(input, 20); // Position: 0-19
                if (input.read(new byte[5]) == -1) { // skip Position: 20-24
                    throw new NoSuchElementException();
                }
                // nDesc is used only to size the skipped block further down.
                int nDesc = Tool.getIntFromLittleEndian(input); // Position: 25-28
                Tool.getIntFromLittleEndian(input); // skipped int at Position 29-32
                // The int read here is a byte length, and a block of that many bytes is skipped.
                if (input.read(new byte[Tool.getIntFromLittleEndian(input)]) == -1) { // length at Position 33-36
                    throw new NoSuchElementException();
                }
                // The eleven statistics are consecutive records in this order; their order must
                // match the fields they are assigned to.
                critQ2LOO = getQSARINSCheckedValue(input);
                critR2Adj = getQSARINSCheckedValue(input);
                critR2 = getQSARINSCheckedValue(input);
                critKx = getQSARINSCheckedValue(input);
                critKxy = getQSARINSCheckedValue(input);
                critSDEC = getQSARINSCheckedValue(input);
                critSDEP = getQSARINSCheckedValue(input);
                critSy = getQSARINSCheckedValue(input);
                critF = getQSARINSCheckedValue(input);
                critCCCTr = getQSARINSCheckedValue(input);
                critCCCCV = getQSARINSCheckedValue(input);

                if (input.read(new byte[216]) == -1) { // skip 216 byte
                    throw new NoSuchElementException();
                }

                // Four more statistic records follow the skipped block.
                critMAETr = getQSARINSCheckedValue(input);
                critMAECV = getQSARINSCheckedValue(input);
                critRSSTr = getQSARINSCheckedValue(input);
                critPRESSCV = getQSARINSCheckedValue(input);

                if (input.read(new byte[4]) == -1) { // skip 4 byte
                    throw new NoSuchElementException();
                }

                // Skips nDesc four-byte entries; with nDesc 5 that is 20 bytes.
                if (input.read(new byte[nDesc << 2]) == -1) { // size: nDesc * 4 
                    throw new NoSuchElementException();
                }

                // Coefficient arrays, the confidence intervals and the LOO predictions are each
                // stored as an int count followed by that many extended-precision values.
                equationCoefficient = new double[Tool.getIntFromLittleEndian(input)];
                for (int i = 0; i < equationCoefficient.length; i++) {
                    equationCoefficient[i] = Tool.getDoubleFromLittleEndianExtPrec(input);
                }

                standardizedEquationCoefficient = new double[Tool.getIntFromLittleEndian(input)];
                for (int i = 0; i < standardizedEquationCoefficient.length; i++) {
                    standardizedEquationCoefficient[i] = Tool.getDoubleFromLittleEndianExtPrec(input);
                }
                coefficientConfidenceInterval = new double[Tool.getIntFromLittleEndian(input)];
                for (int i = 0; i < coefficientConfidenceInterval.length; i++) {
                    coefficientConfidenceInterval[i] = Tool.getDoubleFromLittleEndianExtPrec(input);
                }

                hStar = Tool.getDoubleFromLittleEndianExtPrec(input); // H* in QSARINS model

                predictedEndpointByLOOEq = new double[Tool.getIntFromLittleEndian(input)];
                for (int i = 0; i < predictedEndpointByLOOEq.length; i++) // predicted values by LOO equation
                {
                    predictedEndpointByLOOEq[i] = Tool.getDoubleFromLittleEndianExtPrec(input);
                }

                // nObjectVariable is the number of columns and variable names; nObject is the
                // number of object names and dataset rows.
                int nObjectVariable = Tool.getIntFromLittleEndian(input); // size: 4
                int nObject = Tool.getIntFromLittleEndian(input); // size: 4

                if (input.read(new byte[4]) == -1) // skip 4 byte
                {
                    throw new NoSuchElementException();
                }

                // A count followed by that many column indices of the model's descriptors.
                selectedVariableIndex = new int[Tool.getIntFromLittleEndian(input)]; // selected descriptors index
                for (int i = 0; i < selectedVariableIndex.length; i++) {
                    selectedVariableIndex[i] = Tool.getIntFromLittleEndian(input);
                }

                variableName = new String[nObjectVariable];
                for (int i = 0; i < variableName.length; i++) // variable name (descriptor name + endpoint name)
                {
                    // Each name is stored as an int byte length followed by that many bytes; the
                    // array is only used for its length.
                    byte[] variableNameLength = new byte[Tool.getIntFromLittleEndian(input)];
                    variableName[i] = Tool.getString(input, variableNameLength.length);
                }

                objectName = new ArrayList<>();
                for (int i = 0; i < nObject; i++) // molecule names
                {
                    byte[] objectNameLength = new byte[Tool.getIntFromLittleEndian(input)];
                    objectName.add(i, Tool.getString(input, objectNameLength.length));
                }

                objectSelectionStatus = new ArrayList<>();
                // The status list carries its own count, read separately from nObject.
                int nObjectSelectionStatus = Tool.getIntFromLittleEndian(input);
                for (int i = 0; i < nObjectSelectionStatus; i++) {
                    // The codes map as 0 to EXCLUDED, 1 to TRAINING and 2 to PREDICTION; any other
                    // code aborts the whole load.
                    switch (Tool.getIntFromLittleEndian(input)) {
                        case 0:
                            objectSelectionStatus.add(i, Global.SelectionStatus.EXCLUDED);
                            break;
                        case 1:
                            objectSelectionStatus.add(i, Global.SelectionStatus.TRAINING);
                            break;
                        case 2:
                            objectSelectionStatus.add(i, Global.SelectionStatus.PREDICTION);
                            break;
                        default:
                            throw new NoSuchElementException("Unknown molecule's selection status");
                    }
                }

                dataset = new ArrayList<>();
                for (int i = 0; i < nObject; i++) // dataset: variable values of each object
                {
                    // Each row carries its own value count, and each value is a flagged record
                    // like the statistics.
                    int datasetVarValNumber = Tool.getIntFromLittleEndian(input); // number of variable values
                    dataset.add(new ArrayList<>());
                    for (int j = 0; j < datasetVarValNumber; j++) // variable value
                    {
                        dataset.get(i).add(j, getQSARINSCheckedValue(input));
                    }
                }
                // The endpoint column index is the last field read.
                selectedEndpointIndex = Tool.getIntFromLittleEndian(input);
            } catch (IOException e) {
                // Failures are reported to the user and rethrown as IllegalStateException, which
                // loadAllModels catches to skip the model. A truncated file ends up in the general
                // catch through NoSuchElementException.
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "I/O Error: cannot load " + qsarinsModelFilename + " file model", e.toString());
                throw new IllegalStateException(e);
            } catch (Exception e) {
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot load " + qsarinsModelFilename + " file model", e.toString());
                throw new IllegalStateException(e);
            }
        }

        /**
         * One record is a flag byte, seven skipped bytes, an extended-precision little-endian
         * value and six skipped bytes. The stream moves past all of them, so consecutive calls
         * read consecutive records.
         */
        private CheckedValue getQSARINSCheckedValue(FileInputStream input) throws IOException {
            byte[] valueMissing = new byte[1];
            if (input.read(valueMissing) == -1) { // Missing value parameter, size: 1
                throw new NoSuchElementException();
            }
            // Any nonzero flag byte marks the value as missing; only a zero byte counts as
            // present.
            boolean isMissing = (valueMissing[0] == 0x00) ? false : true;
            if (input.read(new byte[7]) == -1) { // skip 7 byte
                throw new NoSuchElementException();
            }
            double value = Tool.getDoubleFromLittleEndianExtPrec(input);
            if (input.read(new byte[6]) == -1) { // skip 6 byte
                throw new NoSuchElementException();
            }
            return new CheckedValue(value, isMissing);
        }

    }
}
