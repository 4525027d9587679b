/*
 * Holds the program's directory names, file names and licence flag as static strings, each
 * starting at a built-in default. loadConfiguration reads them from synorel.cfg in the working
 * directory, and any getter called before that returns the default. If the file cannot be opened
 * or parsed, the current values are written out through saveConfiguration, which creates the file.
 * agreeLicence changes only the in-memory flag, so it stays lost on restart unless
 * saveConfiguration runs afterwards.
 */
package synorel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javafx.scene.control.Alert;

/**
 * Loads the configuration file. If there is an error or the file is not found, it creates one with
 * the current (default) settings.
 * <p>
 *
 * <b>Class fields</b>
 * <p>
 * <ul>
 * <li>data and directory paths and file name loaded into static global variables are used within the code
 * </p>
 */
public class Configuration {

    /**
     * Each setting uses three fields: the key used in synorel.cfg, its default, and the current
     * value. Renaming a key string makes existing files fall back to the default for that setting.
     */
    private static final String propDatabaseDir = "database_dir";
    private static final String defaultDatabaseDir = "database";
    private static String databaseDir = defaultDatabaseDir;

    private static final String propModelsDir = "models_dir";
    private static final String defaultModelsDir = "models";
    private static String modelsDir = defaultModelsDir;

    private static final String propHelpDir = "help_dir";
    private static final String defaultHelpDir = "help";
    private static String helpDir = defaultHelpDir;

    private static final String propQuickStartFilename = "quickstart_filename";
    private static final String defaultQuickStartFilename = "quickstart.pdf";
    private static String quickStartFilename = defaultQuickStartFilename;

    private static final String propHelpFilename = "manual_filename";
    private static final String defaultHelpFilename = "manual.pdf";
    private static String helpFilename = defaultHelpFilename;

    private static final String propHowToFilename = "howto_filename";
    private static final String defaultHowToFilename = "howto.pdf";
    private static String howToFilename = defaultHowToFilename;

    /**
     * The key string is used exactly as written, so changing its spelling would stop values
     * already saved under it from being read.
     */
    private static final String propDatasetInfoFilename = "datase_info_filename";
    private static final String defaultDatasetInfoFilename = "datasetinfo.pdf";
    private static String datasetInfoFilename = defaultDatasetInfoFilename;


    private static final String propPaDEL218ModelsListFile = "models_padel_218_list_file";
    private static final String defaultPaDEL218ModelsListFile = "padel_218_modlist.txt";
    private static String paDEL218ModelsListFile = defaultPaDEL218ModelsListFile;

    private static final String propPaDELDir = "padel_dir";
    private static final String defaultPaDELDir = "PaDEL";
    private static String paDELDir = defaultPaDELDir;

    private static final String propPaDEL218Dir = "padel_218_dir";
    private static final String defaultPaDEL218Dir = "PaDEL_2.18";
    private static String paDEL218Dir = defaultPaDEL218Dir;

    private static final String propPaDELConfigSetDir = "padel_set_dir";
    private static final String defaultPaDELConfigSetDir = "pad-set";
    private static String paDELConfigSetDir = defaultPaDELConfigSetDir;

    private static final String propLogFilename = "log_filename";
    private static final String defaultLogFilename = "synorel.log";
    private static String logFilename = defaultLogFilename;

    /**
     * Kept as a string so Properties can store it directly; isLicenceAgreeded turns it into a
     * boolean when asked.
     */
    private static final String propIsLicenceAgreeded = "is_licence_agreeded";
    private static final String defaultIsLicenceAgreeded = "false";
    private static String isLicenceAgreeded = defaultIsLicenceAgreeded;


    /**
     * Loads the configuration file and reads information into global variables
     */
    public static void loadConfiguration() {
        // The relative name resolves against the process working directory, not the location of
        // the program.
        try (InputStream input = new FileInputStream("synorel.cfg")) {
            final Properties properties = new Properties();
            properties.load(input);
            // getProperty falls back to the default for any missing key, so a file holding only
            // some entries still yields a full set of values.
            databaseDir = properties.getProperty(propDatabaseDir, defaultDatabaseDir);
            modelsDir = properties.getProperty(propModelsDir, defaultModelsDir);
            helpDir = properties.getProperty(propHelpDir, defaultHelpDir);
            quickStartFilename = properties.getProperty(propQuickStartFilename, defaultQuickStartFilename);
            helpFilename = properties.getProperty(propHelpFilename, defaultHelpFilename);
            howToFilename = properties.getProperty(propHowToFilename, defaultHowToFilename);
            datasetInfoFilename = properties.getProperty(propDatasetInfoFilename, defaultDatasetInfoFilename);
            paDEL218ModelsListFile = properties.getProperty(propPaDEL218ModelsListFile, defaultPaDEL218ModelsListFile);
            paDELDir = properties.getProperty(propPaDELDir, defaultPaDELDir);
            paDEL218Dir = properties.getProperty(propPaDEL218Dir, defaultPaDEL218Dir);
            paDELConfigSetDir = properties.getProperty(propPaDELConfigSetDir, defaultPaDELConfigSetDir);
            logFilename = properties.getProperty(propLogFilename, defaultLogFilename);
            isLicenceAgreeded = properties.getProperty(propIsLicenceAgreeded, defaultIsLicenceAgreeded);

        } catch (Exception e) {
            // Reached on any exception: missing file, read error or malformed content. Fields are
            // assigned only after load succeeds, so the values written are those held before the
            // call, the defaults on a first run. An existing but unreadable file is replaced.
            saveConfiguration();
        }
    }

    /**
     * Writes all thirteen settings, replacing the whole file, so any other entries present in
     * synorel.cfg are not kept.
     */
    public static void saveConfiguration() {
        try (OutputStream output = new FileOutputStream("synorel.cfg")) {
            final Properties properties = new Properties();
            properties.setProperty(propDatabaseDir, databaseDir);
            properties.setProperty(propModelsDir, modelsDir);
            properties.setProperty(propHelpDir, helpDir);
            properties.setProperty(propQuickStartFilename, quickStartFilename);
            properties.setProperty(propHelpFilename, helpFilename);
            properties.setProperty(propHowToFilename, howToFilename);
            properties.setProperty(propDatasetInfoFilename, datasetInfoFilename);
            properties.setProperty(propPaDEL218ModelsListFile, paDEL218ModelsListFile);
            properties.setProperty(propPaDELDir, paDELDir);
            properties.setProperty(propPaDEL218Dir, paDEL218Dir);
            properties.setProperty(propPaDELConfigSetDir, paDELConfigSetDir);
            properties.setProperty(propLogFilename, logFilename);
            properties.setProperty(propIsLicenceAgreeded, isLicenceAgreeded);
            // Properties.store also writes the given comment line and a timestamp comment before
            // the key=value lines.
            properties.store(output, "QSARINS-Chem standalone version- configuration file");


        } catch (Exception e) {
            // The failure is only reported; nothing is rethrown, so callers carry on with the
            // in-memory values.
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, e, "Cannot save configuration", e.toString());
        }
    }

    public static String getDatabaseDir() {
        return databaseDir;
    }

    public static String getModelsDir() {
        return modelsDir;
    }

    public static String getPaDEL218ModelsListFile() {
        return paDEL218ModelsListFile;
    }

    public static String getPaDELDir() {
        return paDELDir;
    }

    public static String getPaDEL218Dir() {
        return paDEL218Dir;
    }

    /**
     * Returns the value stored under the padel_set_dir key.
     */
    public static String getPaDELConfigDescriptorDir() {
        return paDELConfigSetDir;
    }

    public static String getLogFileName() {
        return logFilename;
    }

    public static boolean isLicenceAgreeded() {
        // Case is ignored, so "TRUE" counts as agreed, while any other text such as "yes" does
        // not.
        return isLicenceAgreeded.equalsIgnoreCase("true");
    }

    public static void agreeLicence() {
        // Changes memory only; saveConfiguration must run for the agreement to survive a restart.
        isLicenceAgreeded = "true";
    }

    public static String getHelpDir() {
        return helpDir;
    }

    public static String getQuickStartFilename() {
        return quickStartFilename;
    }

    public static String getHelpFilename() {
        return helpFilename;
    }

    public static String getHowToFilename() {
        return howToFilename;
    }

    public static String getDatasetInfoFilename() {
        return datasetInfoFilename;
    }

}
