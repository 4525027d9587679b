package synorel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Pair;
import synorel.Global.DatasetItemType;

/**
 * Calculates the descriptors of a model for the molecules of a structure file with
 * PaDEL-Descriptor, run as an external tool, and adds them to the User descriptors table.
 */
public class Descriptor {

    private final ModelEQ modelEQ;
    private final ViewEQ viewEQ;

    Descriptor(ModelEQ modelEQ, ViewEQ viewEQ) {
        this.modelEQ = modelEQ;
        this.viewEQ = viewEQ;
    }

    /**
     * Ask for a structure file, calculate the model's descriptors and add one row per molecule
     *
     * @param qsarINSModel QSAR model selected
     * @param stage Owner of the file chooser
     */
    public void calculateAndImportDescriptors(QSARModel.QSARINSModel qsarINSModel, Stage stage) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Import structure file");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Structure files (SDF, MOL, SMILES)", "*.sdf", "*.mol", "*.smi", "*.smiles"),
                new FileChooser.ExtensionFilter("SDF", "*.sdf"),
                new FileChooser.ExtensionFilter("MOL", "*.mol"),
                new FileChooser.ExtensionFilter("SMILES", "*.smi", "*.smiles"));
        File structureFile = fileChooser.showOpenDialog(stage);
        // A cancelled chooser returns null and nothing is done.
        if (structureFile != null) {
            calculateAndImportDescriptors(qsarINSModel, structureFile);
        }
    }

    /**
     * Calculate the model's descriptors for a structure file off the FX thread, then add the rows
     * on the FX thread
     *
     * @param qsarINSModel QSAR model selected
     * @param structureFile SDF, MOL or SMILES file
     */
    void calculateAndImportDescriptors(QSARModel.QSARINSModel qsarINSModel, File structureFile) {
        // The descriptor names are read once, when the import starts, in table order; later edits
        // to the table do not reach this import.
        String modelName = qsarINSModel.getName();
        List<String> descriptorNames = new ArrayList<>();
        for (Pair<String, DatasetItemType> item : modelEQ.getPredictionDatasetTableListItemType()) {
            if (item.getValue() == DatasetItemType.DESCRIPTOR) {
                descriptorNames.add(item.getKey());
            }
        }

        // Each call builds and starts its own Service, so imports can overlap; Service.start must
        // run on the FX thread.
        Service<Void> service = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        // nanoTime in the name keeps overlapping imports from writing the same CSV
                        // file.
                        File csvFile = new File(Tool.TempDir.getTempDir(), "descriptors_" + System.nanoTime() + ".csv");
                        try {
                            runPaDEL(modelName, structureFile, csvFile);
                            // The rows are read into a string before the finally block deletes the
                            // CSV, so runLater never needs the file.
                            String rows = readDescriptorRows(csvFile, descriptorNames);
                            Platform.runLater(() -> {
                                // The rows belong to the model they were computed for: none are
                                // added once another model is selected.
                                String selectedModelName = viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
                                // Compared by identity: the rows are dropped unless the selected
                                // model is the same object this import started with.
                                if (modelEQ.getQSARModel(selectedModelName) != qsarINSModel) {
                                    return;
                                }
                                modelEQ.addPredictionDatasetRows(modelName, rows);
                                // Added rows shift the numbering, so the No. column is rebuilt to
                                // stay 1 to n.
                                modelEQ.renumberPredictionDatasetTableViewRows(modelName);
                                viewEQ.getTableViewPredictionDataset().refresh();
                            });
                        } catch (Exception e) {
                            // On any failure no row is added; the error is only shown and logged.
                            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot calculate descriptors", e.toString());
                        } finally {
                            // Runs on success and failure alike, so the temporary folder is left
                            // empty.
                            csvFile.delete();
                        }
                        return null;
                    }
                };
            }
        };
        service.start();
    }

    /**
     * Folder of the PaDEL-Descriptor version a model needs: the 2.18 folder for a model named on a
     * line of the models' list file, the current folder otherwise
     *
     * @param modelName Name of the QSAR model
     * @return PaDEL-Descriptor folder
     */
    static String getPaDELDir(String modelName) throws Exception {
        Path listFile = Paths.get(Configuration.getModelsDir(), Configuration.getPaDEL218ModelsListFile());
        // Without the list file every model uses the current PaDEL-Descriptor folder.
        if (Files.exists(listFile)) {
            for (String line : Files.readAllLines(listFile, StandardCharsets.ISO_8859_1)) {
                // The line is trimmed, so surrounding spaces or a trailing carriage return still
                // match; the name itself must match exactly, including case.
                if (line.trim().equals(modelName)) {
                    return Configuration.getPaDEL218Dir();
                }
            }
        }
        return Configuration.getPaDELDir();
    }

    private static void runPaDEL(String modelName, File structureFile, File csvFile) throws Exception {
        File jarFile = new File(getPaDELDir(modelName), "PaDEL-Descriptor.jar");
        // Checked before starting a process, to give a clearer message than a failed java launch.
        if (!jarFile.isFile()) {
            throw new Tool.CustomException("PaDEL-Descriptor not found: " + jarFile.getPath());
        }
        // The java binary of the running JVM, through java.home, not whatever java is on the PATH.
        Process process = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", jarFile.getPath(),
                "-dir", structureFile.getPath(),
                "-file", csvFile.getPath(),
                "-descriptortypes", new File(Configuration.getPaDELConfigDescriptorDir(), modelName + ".xml").getPath(),
                "-2d")
                .redirectErrorStream(true)
                .start();
        // Output is read to the end before waitFor, because waiting first could block forever once
        // the pipe buffer fills.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // An exit code of zero without a CSV file also counts as a failure.
        if (process.waitFor() != 0 || !csvFile.isFile()) {
            throw new Tool.CustomException("PaDEL-Descriptor failed on " + structureFile.getPath() + ": " + output.trim());
        }
    }

    /**
     * Rows of a PaDEL-Descriptor CSV file as tab-separated text (name, then the descriptors in the
     * order given), in the form the User descriptors table takes
     *
     * @param csvFile CSV file with a Name column and a column per descriptor
     * @param descriptorNames Model's descriptors, in table order
     * @return One line per molecule
     */
    static String readDescriptorRows(File csvFile, List<String> descriptorNames) throws Exception {
        List<String> lines = Files.readAllLines(csvFile.toPath(), StandardCharsets.UTF_8);
        // An empty CSV gives an empty header: any descriptor asked for is then reported missing,
        // and with none asked for the result is empty.
        List<String> header = lines.isEmpty() ? new ArrayList<>() : splitCsvLine(lines.get(0));
        int[] columns = new int[descriptorNames.size()];
        for (int i = 0; i < columns.length; i++) {
            // Columns are found by header name, so the CSV's column order does not matter; column
            // 0 is taken as the molecule name.
            columns[i] = header.indexOf(descriptorNames.get(i));
            if (columns[i] < 0) {
                throw new Tool.CustomException("Descriptor " + descriptorNames.get(i) + " not calculated by PaDEL-Descriptor");
            }
        }
        StringBuilder rows = new StringBuilder();
        // min(1, size) skips the header line and still gives an empty sublist for an empty file.
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            List<String> fields = splitCsvLine(line);
            // Tabs in the name become spaces, since tabs separate the output fields.
            rows.append(fields.get(0).replace('\t', ' '));
            for (int column : columns) {
                // A short line gets empty cells, so every row keeps one cell per descriptor.
                rows.append('\t').append(column < fields.size() ? fields.get(column) : "");
            }
            rows.append(System.lineSeparator());
        }
        return rows.toString();
    }

    /**
     * Quotes toggle quoting and are dropped, a doubled quote inside quotes is one literal quote,
     * commas inside quotes stay in the field, and every field is trimmed; e.g. "a,""b""",1 gives
     * [a,"b"] and [1].
     */
    private static List<String> splitCsvLine(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append(c);
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString().trim());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is always added: an empty line gives one empty field, and a trailing
        // comma gives a trailing empty field.
        fields.add(field.toString().trim());
        return fields;
    }
}
