package synorel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Scanner;
import java.util.Set;

import javafx.scene.control.Alert;

/**
 * All datasets of the database, read from disk when this object is built. Every folder under the
 * database folder is one dataset, named as the folder; it holds the dataset file and the hin
 * folder of its structures.
 *
 * The dataset file (dataset.txt, ISO-8859-1) holds the endpoint label on its first line, the
 * reference on the next lines up to the first empty line, then one line per molecule with the
 * tab-separated number, name, CAS with dashes, SMILES and endpoint value.
 */
public class Database {

    /**
     * The file opened inside every dataset folder; a folder without it is reported and left out.
     */
    private static final String DATASET_FILE_NAME = "dataset.txt";

    // datasets in name order, ignoring case
    private final LinkedHashMap<String, Dataset> dataset = new LinkedHashMap<>();

    Database() {
        loadAllDatasets();
    }

    public Set<String> getAllDatasetNames() {
        // The key set is a live view of the map, so removing a name from it removes that dataset
        // too.
        return dataset.keySet();
    }

    public Dataset getDataset(String datasetName) {
        // Null for an unknown name, and for a folder whose dataset file could not be read.
        return dataset.get(datasetName);
    }

    private void loadAllDatasets() {
        ArrayList<String> allDatasetNames = new ArrayList<>();
        try (DirectoryStream<Path> directoryStream
                = Files.newDirectoryStream(Paths.get(Configuration.getDatabaseDir()))) {
            for (Path folder : directoryStream) {
                if (Files.isDirectory(folder)) {
                    allDatasetNames.add(folder.getFileName().toString());
                }
            }
        } catch (Exception ex) {
            // If the database folder cannot be listed, the names found so far still load, possibly
            // none.
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot get dataset names", ex.toString());
        }

        // The map keeps insertion order, so sorting here fixes the order of getAllDatasetNames,
        // e.g. "Boiling_point" before "LogKow".
        allDatasetNames.sort((String s1, String s2) -> s1.compareToIgnoreCase(s2));

        for (String datasetName : allDatasetNames) {
            try (Scanner input = new Scanner(new InputStreamReader(
                    new FileInputStream(Configuration.getDatabaseDir() + File.separator + datasetName
                            + File.separator + DATASET_FILE_NAME), StandardCharsets.ISO_8859_1))) {
                // The map entry is added only after the whole file has been parsed, so a partly
                // read dataset never appears.
                dataset.put(datasetName, new Dataset(input));
            } catch (Exception ex) {
                // A dataset that cannot be read is left out; the loop goes on with the others.
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot load " + datasetName + " dataset file", ex.toString());
            }
        }
    }

    public static final class Dataset {

        private final String endpoint;
        private final ArrayList<String> reference = new ArrayList<>();
        private final ArrayList<Molecule> molArray = new ArrayList<>();

        Dataset(Scanner input) {
            // An empty file throws here, and the dataset is reported as not loaded.
            endpoint = input.nextLine();
            // The reference ends at the first empty line; a file without one throws when the lines
            // run out.
            for (String line = input.nextLine(); !line.isEmpty(); line = input.nextLine()) {
                reference.add(line);
            }
            while (input.hasNextLine()) {
                String line = input.nextLine();
                // Empty lines among the molecules are skipped, including trailing ones.
                if (!line.isEmpty()) {
                    // split drops trailing empty fields, so a line with fewer than five non-empty
                    // fields throws on an index, and a non-integer number throws in
                    // Integer.valueOf.
                    String[] field = line.split("\t");
                    molArray.add(new Molecule(Integer.valueOf(field[0]), field[1], field[2], field[3], field[4]));
                }
            }
        }

        public ArrayList<Molecule> getMolArray() {
            // The dataset's own list is returned, not a copy.
            return molArray;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getSingleLineReference() {
            // An empty string when the reference has no lines.
            return String.join(" ", reference);
        }

        public String getMultiLineReference() {
            return String.join(System.lineSeparator(), reference);
        }
    }

    public static final class Molecule {

        private final Integer number;
        private final String name;
        private final String cas;
        private final String smiles;
        private final String endpoint;

        Molecule(Integer number, String name, String cas, String smiles, String endpoint) {
            this.number = number;
            this.name = name;
            this.cas = cas;
            this.smiles = smiles;
            this.endpoint = endpoint;
        }

        public Integer getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getCAS() {
            return cas;
        }

        public String getSMILES() {
            return smiles;
        }

        public String getEndpoint() {
            return endpoint;
        }
    }
}
