package synorel;

import java.util.HashMap;

import javafx.scene.paint.Color;

/**
 * Provides global static utility methods and variables.
 */
public class Global {

    /**
     * Constant used for the column header
     */
    public static final String DESCRIPTOR_COL_COUNT = "No.";
    /**
     * Constant used for the column header
     */
    public static final String DESCRIPTOR_COL_NAME = "Name";

    /**
     * Standard threshold for the residuals
     */
    public static final double STANDARD_RES_THRESHOLD = 2.5;

    /**
     * Message for no interested residual
     */
    public static final String RESIDUAL_OUT_OF_THRESHOLD = "Residual equal or out of threshold";
    /**
     * Message for invalid data detected
     */
    public static final String INVALID_RESULT = "Invalid result, please check input data";
    /**
     * External data
     */
    public static final String MIN_NEEDED_EXTERNAL_DATASET = "At least 2 external dataset elements (prediction descriptors) are needed";
    /**
     * String used to set the view to expanded database (navigator tab)
     */
    public static final String FULL_DB_EXPANDED = "FULL DATABASE";
    /**
     * String used to set the view to compact database (navigator tab)
     */
    public static final String FULL_DB_COMPACT = "FULL DATABASE (compact view)";
    /**
     * Text for text field prompts
     */
    public static final String PROMPT_TEXT = "Type in here";
    /**
     * Text used for the query label
     */
    public static final String QUERY_LABEL = "Query";
    /**
     * Tooltip text for a multiple selection in a table
     */
    public static final String MULTIPLE_SELECTION_HINT = "For multiple selection click on a row,"
            + System.lineSeparator()
            + "keep shift or ctrl key pressed, then"
            + System.lineSeparator()
            + "click on the following next row/s";
    /**
     * Text for the tab title warning
     */
    public static final String DESCRIPTOR_RANGE_WARNING = "Descriptor out of training range";
    /**
     * Text for the tab title warning
     */
    public static final String ENDPOINT_RANGE_WARNING = "Endpoint out of training range";
    /**
     * Text for the tab title warning
     */
    public static final String EXTERNAL_DATA_WARNING = "Problems with external data detected";
    /**
     * For information about the red row values
     */
    public static final String ROW_DATA_WARNING = "Problems found, please check row values"
            + System.lineSeparator()
            + "reported in red";
    /**
     * Text to put into the text field when no name is specified
     */
    public static final String NO_NAME_STR = "Type name here";
    /**
     * Text to put into the text field when no number is specified
     */
    public static final String NO_NUMBER_STR = "Type value here";
    /**
     * Text to put into the text field when no endpoint value is specified
     */
    public static final String NO_ENDPOINT_STR = "Optional";
    /**
     * Text to put into the text field when no data for the row are specified
     */
    public static final String EMPTY_ROW_STR = "Empty row";

    /**
     * Private inner class used to fill the hash table values with the row of the
     * element table.
     */
    private static class ElementTableRow {

        /**
         * Color of the element when drawn
         */
        private Color color;
        /**
         * Empirical radius of the element when drawn
         */
        private final double radiusEmpirical;
        /**
         * Calculated radius of the element when drawn
         */
        private final double radiusCalculated;
        /**
         * Van der Waals radius of the element when drawn
         */
        private final double radiusVanderWaals;

        /**
         * Constructor of the row of the element table.
         * <p>
         * Whenever a radius is not available the value -1 is used.
         * <p>
         * All radii are in pm.
         */
        ElementTableRow(Color color, double radiusEmpirical, double radiusCalculated, double radiusVanderWaals) {
            this.color = color;
            this.radiusEmpirical = radiusEmpirical;
            this.radiusCalculated = radiusCalculated;
            this.radiusVanderWaals = radiusVanderWaals;
        }
    }

    /**
     * Table that stores the data related to periodic table general features.
     */
    public static final class ElemTable {

        /**
         * Keys are element symbols and are case-sensitive, so "H" and "He" are distinct entries
         * while "h" or "HE" are absent. The map is filled once in the static block below and never
         * written again, so concurrent reads after class initialisation see a fixed table.
         */
        private static final HashMap<String, ElementTableRow> table = new HashMap<>();

        /**
         * The table is included as a Hash table. Its content can't be
         * changed by any method since it's a private class member.
         * <p>
         * The info included are: default color, empirical atomic radius,
         * calculated atomic radius, and Van der Waals radius.
         */
        static {
            // Period n1
            table.put("H", new ElementTableRow(Color.web("909090"), 25, 53, 110));
            // A value of -1 marks a radius that is not available; noble gases have no empirical
            // radius here. Callers scaling a drawn atom by a radius must test for -1 first, or the
            // size comes out negative.
            table.put("He", new ElementTableRow(Color.web("00ffff"), -1, 31, 140));

            // Period n2
            table.put("Li", new ElementTableRow(Color.web("b000b0"), 145, 167, 181));
            // The same colour may be shared by several elements, so colour alone cannot identify
            // an element.
            table.put("Be", new ElementTableRow(Color.web("006000"), 105, 112, 153));
            table.put("B", new ElementTableRow(Color.web("ff8080"), 85, 87, 192));
            table.put("C", new ElementTableRow(Color.web("404040"), 70, 67, 170));
            table.put("N", new ElementTableRow(Color.web("0000ff"), 65, 56, 155));
            table.put("O", new ElementTableRow(Color.web("ff0000"), 60, 48, 152));
            table.put("F", new ElementTableRow(Color.web("006000"), 50, 42, 147));
            table.put("Ne", new ElementTableRow(Color.web("00ffff"), -1, 38, 154));

            // Period n3
            table.put("Na", new ElementTableRow(Color.web("b000b0"), 180, 190, 227));
            table.put("Mg", new ElementTableRow(Color.web("006000"), 150, 145, 173));
            table.put("Al", new ElementTableRow(Color.web("ff40ff"), 125, 118, 184));
            table.put("Si", new ElementTableRow(Color.web("ff40ff"), 110, 111, 210));
            table.put("P", new ElementTableRow(Color.web("ff8000"), 100, 98, 180));
            table.put("S", new ElementTableRow(Color.web("ffff00"), 100, 88, 180));
            table.put("Cl", new ElementTableRow(Color.web("40ff40"), 100, 79, 175));
            table.put("Ar", new ElementTableRow(Color.web("00ffff"), -1, 71, 188));

            // Period n4
            table.put("K", new ElementTableRow(Color.web("b000b0"), 220, 243, 275));
            table.put("Ca", new ElementTableRow(Color.web("006000"), 180, 194, 231));
            // Transition metals from here on have no Van der Waals radius (-1), so a drawing that
            // relies on that radius needs another one to fall back on.
            table.put("Sc", new ElementTableRow(Color.web("ff40ff"), 160, 184, -1));
            table.put("Ti", new ElementTableRow(Color.web("909090"), 140, 176, -1));
            table.put("V", new ElementTableRow(Color.web("ff40ff"), 135, 171, -1));
            table.put("Cr", new ElementTableRow(Color.web("ff40ff"), 140, 166, -1));
            table.put("Mn", new ElementTableRow(Color.web("ff40ff"), 140, 161, -1));
            table.put("Fe", new ElementTableRow(Color.web("0060C0"), 140, 156, -1));
            table.put("Co", new ElementTableRow(Color.web("ff40ff"), 135, 152, -1));
            table.put("Ni", new ElementTableRow(Color.web("ff40ff"), 135, 149, -1));
            table.put("Cu", new ElementTableRow(Color.web("ff40ff"), 135, 145, -1));
            table.put("Zn", new ElementTableRow(Color.web("ff40ff"), 135, 142, -1));
            table.put("Ga", new ElementTableRow(Color.web("ff40ff"), 130, 136, 187));
            table.put("Ge", new ElementTableRow(Color.web("ff40ff"), 125, 125, 211));
            table.put("As", new ElementTableRow(Color.web("ff40ff"), 115, 114, 185));
            table.put("Se", new ElementTableRow(Color.web("ff40ff"), 115, 103, 190));
            table.put("Br", new ElementTableRow(Color.web("800000"), 115, 94, 183));
            table.put("Kr", new ElementTableRow(Color.web("00ffff"), -1, 88, 202));

            // Period n5
            table.put("Rb", new ElementTableRow(Color.web("b000b0"), 235, 265, 303));
            table.put("Sr", new ElementTableRow(Color.web("006000"), 200, 219, 249));
            table.put("Y", new ElementTableRow(Color.web("ff40ff"), 180, 212, -1));
            table.put("Zr", new ElementTableRow(Color.web("ff40ff"), 155, 206, -1));
            table.put("Nb", new ElementTableRow(Color.web("ff40ff"), 145, 198, -1));
            table.put("Mo", new ElementTableRow(Color.web("ff40ff"), 145, 190, -1));
            table.put("Tc", new ElementTableRow(Color.web("ff40ff"), 135, 183, -1));
            table.put("Ru", new ElementTableRow(Color.web("ff40ff"), 130, 178, -1));
            table.put("Rh", new ElementTableRow(Color.web("ff40ff"), 135, 173, -1));
            table.put("Pd", new ElementTableRow(Color.web("ff40ff"), 140, 169, 163));
            table.put("Ag", new ElementTableRow(Color.web("ff40ff"), 160, 165, 172));
            table.put("Cd", new ElementTableRow(Color.web("ff40ff"), 155, 161, 158));
            table.put("In", new ElementTableRow(Color.web("ff40ff"), 155, 156, 193));
            table.put("Sn", new ElementTableRow(Color.web("ff40ff"), 145, 145, 217));
            table.put("Sb", new ElementTableRow(Color.web("ff40ff"), 145, 133, 206));
            table.put("Te", new ElementTableRow(Color.web("ff40ff"), 140, 123, 206));
            table.put("I", new ElementTableRow(Color.web("800080"), 140, 115, 198));
            table.put("Xe", new ElementTableRow(Color.web("00ffff"), -1, 108, 216));

            // Period n6
            table.put("Cs", new ElementTableRow(Color.web("b000b0"), 260, 298, 343));
            table.put("Ba", new ElementTableRow(Color.web("006000"), 215, 253, 268));

            // Lanthanides
            table.put("La", new ElementTableRow(Color.web("ff40ff"), 195, -1, -1));
            table.put("Ce", new ElementTableRow(Color.web("ff40ff"), 185, -1, -1));
            table.put("Pr", new ElementTableRow(Color.web("ff40ff"), 185, 247, -1));
            table.put("Nd", new ElementTableRow(Color.web("ff40ff"), 185, 206, -1));
            table.put("Pm", new ElementTableRow(Color.web("ff40ff"), 185, 205, -1));
            table.put("Sm", new ElementTableRow(Color.web("ff40ff"), 185, 238, -1));
            table.put("Eu", new ElementTableRow(Color.web("ff40ff"), 185, 231, -1));
            table.put("Gd", new ElementTableRow(Color.web("ff40ff"), 180, 233, -1));
            table.put("Tb", new ElementTableRow(Color.web("ff40ff"), 175, 225, -1));
            table.put("Dy", new ElementTableRow(Color.web("ff40ff"), 175, 228, -1));
            table.put("Ho", new ElementTableRow(Color.web("ff40ff"), 175, 226, -1));
            table.put("Er", new ElementTableRow(Color.web("ff40ff"), 175, 226, -1));
            table.put("Tm", new ElementTableRow(Color.web("ff40ff"), 175, 222, -1));
            table.put("Yb", new ElementTableRow(Color.web("ff40ff"), 175, 222, -1));
            table.put("Lu", new ElementTableRow(Color.web("ff40ff"), 175, 217, -1));

            // Period n6 contd.
            table.put("Hf", new ElementTableRow(Color.web("ff40ff"), 155, 208, -1));
            table.put("Ta", new ElementTableRow(Color.web("ff40ff"), 145, 200, -1));
            table.put("W", new ElementTableRow(Color.web("ff40ff"), 135, 193, -1));
            table.put("Re", new ElementTableRow(Color.web("ff40ff"), 135, 188, -1));
            table.put("Os", new ElementTableRow(Color.web("ff40ff"), 130, 185, -1));
            table.put("Ir", new ElementTableRow(Color.web("ff40ff"), 135, 180, -1));
            table.put("Pt", new ElementTableRow(Color.web("ff40ff"), 135, 177, -1));
            table.put("Au", new ElementTableRow(Color.web("ffff00"), 135, 174, -1));
            table.put("Hg", new ElementTableRow(Color.web("ff40ff"), 150, 171, -1));
            table.put("Tl", new ElementTableRow(Color.web("ff40ff"), 190, 156, 196));
            table.put("Pb", new ElementTableRow(Color.web("ff40ff"), 180, 154, 202));
            table.put("Bi", new ElementTableRow(Color.web("ff40ff"), 160, 143, 207));
            table.put("Po", new ElementTableRow(Color.web("ff40ff"), 190, 135, 197));
            table.put("At", new ElementTableRow(Color.web("ff40ff"), -1, 127, 202));
            table.put("Rn", new ElementTableRow(Color.web("ff40ff"), -1, 120, 220));

            // Period n7
            table.put("Fr", new ElementTableRow(Color.web("b000b0"), -1, -1, 348));
            table.put("Ra", new ElementTableRow(Color.web("006000"), 215, -1, 283));

            // Actinides
            table.put("Ac", new ElementTableRow(Color.web("ff40ff"), 195, -1, -1));
            table.put("Th", new ElementTableRow(Color.web("ff40ff"), 180, -1, -1));
            table.put("Pa", new ElementTableRow(Color.web("ff40ff"), 180, -1, -1));
            table.put("U", new ElementTableRow(Color.web("ff40ff"), 175, -1, -1));
        }

        /**
         * Returns if the symbol is verified as element of the periodic table
         */
        public static boolean isElement(String s) {
            // Matching is exact and case-sensitive; a null argument returns false, since HashMap
            // accepts a null key.
            return table.containsKey(s);
        }

        /**
         * Getter that returns the default color for the symbol when shown in the space
         */
        public static Color getColor(String s) {
            // An unknown symbol makes get return null, which throws NullPointerException here;
            // call isElement first. The same holds for the three radius getters below.
            return table.get(s).color;
        }

        /**
         * Getter that provides the empirical radius of the atom given the symbol
         */
        public static double getEmpiricalElementRadius(String s) {
            // Result is in pm, or -1 when not available, for example 70 for "C" and -1 for "He".
            return table.get(s).radiusEmpirical;
        }

        /**
         * Getter that provides the calculated radius of the atom given the symbol
         */
        public static double getCalculatedElementRadius(String s) {
            // Result is in pm, or -1 when not available, for example 53 for "H" and -1 for "La".
            return table.get(s).radiusCalculated;
        }

        /**
         * Getter that provides the van der Waals radius of the atom given the symbol
         */
        public static double getVanderWaalsElementRadius(String s) {
            // Result is in pm, or -1 when not available, for example 170 for "C" and -1 for "Fe".
            return table.get(s).radiusVanderWaals;
        }
    }

    /**
     * Enumeration that provides the list of options available when selecting a
     * chemical substance
     *
     */
    public enum SelectionStatus {

        /**
         * Training: the substance is included in the training set.
         */
        TRAINING("Training"),
        /**
         * Prediction: the substance is included in the prediction set.
         */
        PREDICTION("Prediction"),
        /**
         * Excluded: the substance is not included in the training or in the prediction
         * set
         */
        EXCLUDED("Excluded");

        /**
         * String representing the selection by in textual form.
         */
        private final String selectionString;

        /**
         * Constructor of the enumeration elements
         *
         * @param selectionString string not empty containing the selection of the
         * substance
         */
        private SelectionStatus(String selectionString) {
            this.selectionString = selectionString;
        }

        /**
         * Getter of this class
         * <p>
         * Returns the string containing the selection as a textual value.
         *
         * @return String
         */
        public String getSelectionString() {
            return selectionString;
        }

    }

    /**
     * Enumeration that provides the option available in the query
     *
     */
    public enum QueryDBType {

        /**
         * Find the desired query by providing the substance name
         */
        NAME("Name"),
        /**
         * Find the desired query by providing the molecular formula
         */
        MOL_FORMULA("Molecular formula"),
        /**
         * Find the desired query by providing the substance CAS or part of it
         */
        CAS("CAS"),
        /**
         * Find the desired query by providing the substance smiles format as provided
         * by the dataset
         */
        SMILES_DATASET("SMILES (dataset)"),
        /**
         * Find the desired query by providing the substance smiles format usually
         * provided by Pubchem or EPI Suite
         */
        SMILES_PUB_EPI("SMILES (Pubchem - EPI suite)"),
        /**
         * Do not recover anything
         */
        NONE("None");

        /**
         * String representing the query in textual form.
         */
        private final String queryTypeString;

        /**
         * Constructor of the enumeration elements
         *
         * @param queryTypeString string not empty containing the query type of.
         */
        private QueryDBType(String queryTypeString) {
            this.queryTypeString = queryTypeString;
        }

        /**
         * Static method that parses the instance of this enumeration having the string
         * parsed contained in its class member. If the string does not correspond to
         * any query type is not defined will return null.
         * <p>
         * The method is case-insensitive.
         *
         * @param s
         * @return the instance of the enumeration whose string member corresponds to
         * the one parsed, null if nothing is found.
         */
        public static QueryDBType getItemFromString(String s) {
            // A linear search over the six constants, in declaration order, so the first match
            // wins; all the display strings are distinct, so the order does not change the result.
            QueryDBType[] items = QueryDBType.values();
            for (QueryDBType q : items) {
                // The call is made on the constant's string, so a null argument simply fails to
                // match and the method returns null instead of throwing.
                if (q.getString().equalsIgnoreCase(s)) {
                    return q;
                }
            }
            // Callers must handle null, which comes back for any text that is not one of the
            // display strings, including an empty one.
            return null;
        }

        /**
         * Getter of this class
         * <p>
         * Returns the string containing the query type as textual value.
         *
         * @return String
         */
        public String getString() {
            return queryTypeString;
        }

    }

    /**
     * Enumeration that provides the name of the group of menu items
     *
     */
    public enum MenuItemName {

        /**
         * These constants have no Javadoc; the text passed in is the label returned by getString.
         */
        COPY("Copy"),
        PASTE("Paste"),
        DELETE("Delete"),
        SELECT_ALL("Select all"),
        CLEAR_ALL("Clear all..."),
        SAVE_AS("Save as...");

        /**
         * String representing the menu item name in textual form.
         */
        private final String itemNameString;

        /**
         * Constructor of the enumeration elements
         *
         * @param itemNameString string not empty containing the menu item type.
         */
        private MenuItemName(String itemNameString) {
            this.itemNameString = itemNameString;
        }

        /**
         * Getter of this class
         * <p>
         * Returns the string containing the menu item name.
         *
         * @return String
         */
        public String getString() {
            return itemNameString;
        }
    }

    /**
     * Provides the categories of the substance parts available
     *
     */
    public enum DatasetItemType {

        /**
         * Information about the substance like name, smiles and similar.
         */
        INFO,
        /**
         * Select whether the substance enter into the training or prediction set.
         */
        NAME,
        /**
         * Set the substance descriptors
         */
        DESCRIPTOR,
        /**
         * Set the value of the substance endpoint.
         */
        ENDPOINT
    }

}
