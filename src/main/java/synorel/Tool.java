/*
 * Collects static helpers for a JavaFX desktop tool: reading little-endian integers, strings and
 * 80-bit extended-precision floats from a file stream, formatting doubles to about two significant
 * digits, and building table columns whose cells show, sort, colour and check StyledValue entries.
 * The column builders pair a cell factory from createStyledCellCallback with a comparator and a
 * value factory that takes one index from each row's ObservableList, so the StyledValue objects in
 * those rows are shared state that edits write back into. Also holds a temporary directory kept in
 * a static name, alert dialogs queued to the FX thread, and a logger that truncates the log on
 * first use and appends after.
 */
package synorel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Formatter;
import java.util.NoSuchElementException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.Control;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class Tool {

    /**
     * 2^63, used to turn the 63 fraction bits of an extended-precision significand into a fraction
     * in [0, 1).
     */
    private static final double POW_2_63 = StrictMath.pow(2.0, 63.0);

    /**
     * Picks one of the two double formatters for styled cells: TRAILING_ZEROES keeps the zeros
     * that %.2g pads with (0.5 shows as 0.50), and NO_TRAILING_ZEROES strips them (0.5 shows as
     * 0.5).
     */
    static public enum NumberFormat {

        NO_TRAILING_ZEROES,
        TRAILING_ZEROES
    }

    /**
     * Pairs a number with a flag saying whether it was missing; the no-argument form starts at 0.0
     * and not missing. Fields and constructors are package-private, so only code in this package
     * builds or reads them.
     */
    public final static class CheckedValue {

        double value = 0.0;
        boolean isMissing = false;

        CheckedValue() {
            value = 0.0;
            isMissing = false;
        }

        CheckedValue(double value, boolean isMissing) {
            this.value = value;
            this.isMissing = isMissing;
        }
    }

    /**
     * One table cell's content and look. value holds a Double, Integer or String, the types the
     * comparators below test for; isNumeric decides how commitEdit treats an edit; minValue and
     * maxValue bound the accepted range; color is the text fill; hintHeader heads the out-of-range
     * message; hint is the tooltip text, with null meaning no tooltip.
     */
    public static class StyledValue {

        public Object value;
        public boolean isNumeric;
        public Double minValue;
        public Double maxValue;
        public Color color;
        public String hintHeader;
        public String hint;

        StyledValue(Object value, boolean isNumeric, Double minValue, Double maxValue, Color color, String hintHeader, String hint) {
            this.value = value;
            this.isNumeric = isNumeric;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.color = color;
            this.hintHeader = hintHeader;
            this.hint = hint;
        }
    }

    public static class StyledValueStringComparator implements Comparator<StyledValue> {

        @Override
        public int compare(Tool.StyledValue s1, Tool.StyledValue s2) {
            // Two String values are ordered by String.compareTo, which compares UTF-16 code units,
            // so "B" sorts before "a".
            if (s1.value instanceof String && s2.value instanceof String) {
                return ((String) s1.value).compareTo((String) s2.value);
            } else {
                return 0;				// == to do - does not treat sorting numeric parts intelligently
            }
        }
    };

    public static class StyledValueDoubleComparator implements Comparator<StyledValue> {

        @Override
        public int compare(StyledValue s1, StyledValue s2) {
            // Doubles sort before any other value; values that are not Double compare as equal.
            if (s1.value instanceof Double && s2.value instanceof Double) {
                return ((Double) s1.value).compareTo((Double) s2.value);
            } else {
                return Boolean.compare(!(s1.value instanceof Double), !(s2.value instanceof Double));
            }
        }
    };

    public static class StyledValueIntegerComparator implements Comparator<StyledValue> {

        @Override
        public int compare(StyledValue s1, StyledValue s2) {
            // Two Integers compare numerically; any pair where either value is not an Integer
            // counts as equal.
            if (s1.value instanceof Integer && s2.value instanceof Integer) {
                return ((Integer) s1.value).compareTo((Integer) s2.value);
            } else {
                return 0;
            }
        }
    };

    /**
     * Natural Double order: NaN sorts above every other value and -0.0 below 0.0; a null argument
     * throws NullPointerException.
     */
    public static class DoubleComparator implements Comparator<Double> {

        @Override
        public int compare(Double o1, Double o2) {
            return o1.compareTo(o2);
        }

    };

    /**
     * Natural Integer order; a null argument throws NullPointerException.
     */
    public static class IntegerComparator implements Comparator<Integer> {

        @Override
        public int compare(Integer o1, Integer o2) {
            return o1.compareTo(o2);
        }

    }

    /**
     * Cuts at the last dot, but only when that dot is not the first character: "data.tar.gz" gives
     * "data.tar", while ".profile" and "readme" come back unchanged.
     */
    public static String getFileNameNoExtension(String pFileName) {
        int i = pFileName.lastIndexOf(".");

        return (i > 0) ? pFileName.substring(0, i) : pFileName;
    }

    /**
     * Drops everything from '<' up to and including the next '>'. For example, "a<b>c</b>" gives
     * "ac". A null argument gives an empty string, and a '>' outside a tag is dropped too.
     */
    public static String removeHtmlTags(String pString) {
        if (pString == null) {
            return "";
        }

        StringBuffer str = new StringBuffer();
        char c;
        boolean tag = false;
        for (int i = 0; i < pString.length(); ++i) {
            c = pString.charAt(i);
            if (c == '<') {
                tag = true;
            }
            if (c == '>') {
                tag = false;
            } else {
                if (!tag) {
                    str.append(pString.charAt(i));
                }
            }
        }

        return str.toString();
    }

    /**
     * Builds a fresh Tooltip on each call and replaces whatever tooltip the control had.
     */
    public static void setTooltip(Control pControl, String pText) {
        Tooltip t = new Tooltip();
        t.setText(pText);
        pControl.setTooltip(t);
    }

    /**
     * Any char at or below the space character counts, which covers tab, newline and other control
     * characters but not Unicode spaces above U+0020; an empty string gives false.
     */
    public static boolean containsWhitespace(String pString) {
        for (int i = 0; i < pString.length(); ++i) {
            if (pString.charAt(i) <= ' ') {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes an 80-bit x87 extended-precision value split into two parts. The low 16 bits of a
     * hold the sign in bit 15 and the exponent biased by 0x3FFF. b is the 64-bit significand,
     * whose top bit is the explicit integer bit. For example a = 0x3FFF with b =
     * 0x8000000000000000 gives sign +1, exponent 0, integer bit 1 and fraction 0, so 1.0; a =
     * 0xC000 with the same b gives -2.0.
     */
    public static double convertExtPrecisionNumToDouble(long a, long b) {
        double sign = +1.0;
        if ((a & 0x8000L) == 0x8000L) {
            sign = -1.0;
        }
        double integerBit = 1.0;
        if ((b & 0x8000000000000000L) == 0) {
            integerBit = 0.0;
        }
        // Masking with 0x7FFF drops the sign bit and everything above it, so only the low 16 bits
        // of a ever matter.
        double exponent = (a & 0x7FFF) - 0x3FFF;

        return (sign * (integerBit + (((double) (b & 0x7FFFFFFFFFFFFFFFL)) / POW_2_63)) * StrictMath.pow(2.0, exponent));
    }

    /**
     * Reads ten bytes in little-endian order. Bytes 0 to 7 build the significand b, least
     * significant first, and bytes 8 and 9 build the sign-and-exponent word a, which
     * convertExtPrecisionNumToDouble then decodes. End of stream before the read throws
     * NoSuchElementException.
     */
    public static double getDoubleFromLittleEndianExtPrec(FileInputStream pFs) throws IOException {
        long a, b;
        byte c[];
        c = new byte[10];
        if (pFs.read(c) != -1) {
            // Each byte is masked with 0xff before shifting so that sign extension of negative
            // bytes cannot set higher bits.
            a = (((long) (c[9] & 0xff) << 8) | ((long) (c[8] & 0xff)));
            b = ((((long) (c[7] & 0xff) << 56) | ((long) (c[6] & 0xff) << 48) | ((long) (c[5] & 0xff) << 40) | ((long) (c[4] & 0xff) << 32)
                    | ((long) (c[3] & 0xff) << 24) | ((long) (c[2] & 0xff) << 16) | ((long) (c[1] & 0xff) << 8) | ((long) (c[0] & 0xff))));
        } else {
            throw new NoSuchElementException();
        }

        return convertExtPrecisionNumToDouble(a, b);
    }

    /**
     * Assembles four bytes, least significant first, into a signed int: bytes 01 00 00 00 give 1
     * and FF FF FF FF give -1. End of stream before any byte is read throws
     * NoSuchElementException.
     */
    public static int getIntFromLittleEndian(FileInputStream pFs) throws IOException {
        byte c[];
        c = new byte[4];
        if (pFs.read(c) != -1) {
            return (((c[3] & 0xff) << 24) | (c[2] & 0xff) << 16) | ((c[1] & 0xff) << 8) | (c[0] & 0xff);
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Reads n bytes and decodes them with the platform default charset; end of stream before any
     * byte is read throws NoSuchElementException.
     */
    public static String getString(FileInputStream pFs, int n) throws IOException {
        byte c[] = new byte[n];
        if (pFs.read(c) != -1) {
            return new String(c);
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Formats to about two significant digits and strips trailing zeros. Magnitudes below 0.1 use
     * %.1e, so 0.05 gives 5.0e-02 and stays so, because the strip pattern needs only digits
     * between the dot and the end. Larger magnitudes use %.2g, so 0.5 gives 0.50 then 0.5, 3 gives
     * 3.0 then 3, and 1234.5 gives 1.2e+03. Any exception while formatting yields an empty string.
     */
    public static String getFormattedValueNoTrailingZeroes(double pVal) {
        String numStr;
        try (Formatter formatter = new Formatter()) {
            if (StrictMath.abs(pVal) < 0.1) {
                numStr = formatter.format("%.1e", pVal).toString();
                // Zero prints as 0.0e+00 and returns "0" at once, skipping the strip step.
                if (numStr.equalsIgnoreCase("0.0e+00") || numStr.equalsIgnoreCase("0.0e-00")) {
                    numStr = "0";
                    return numStr;
                }

            } else if (StrictMath.abs(pVal) < 10000.0) {
                numStr = formatter.format("%.2g", pVal).toString();
            } else {
                numStr = formatter.format("%.2g", pVal).toString();
            }

            // The first alternative drops a dot followed only by zeros, so 3.0 becomes 3. The
            // second keeps the dot and the digits before the trailing zeros, so 0.50 becomes 0.5.
            numStr = numStr.replaceFirst("\\.0*$|(\\.\\d*?)0+$", "$1");
        } catch (Exception ex) {
            numStr = "";
        }

        return numStr;
    }

    /**
     * Same ranges and patterns as getFormattedValueNoTrailingZeroes, but the padded zeros stay:
     * 0.5 gives 0.50, 3 gives 3.0 and 0.05 gives 5.0e-02, while a value that formats as 0.0e+00
     * gives 0.
     */
    public static String getFormattedValueTrailingZeroes(double pVal) {
        String numStr;
        try (Formatter formatter = new Formatter()) {
            if (StrictMath.abs(pVal) < 0.1) {
                numStr = formatter.format("%.1e", pVal).toString();
                if (numStr.equalsIgnoreCase("0.0e+00") && (StrictMath.abs(pVal) < 10000.0)) {
                    numStr = "0";
                }
            } else {
                numStr = formatter.format("%.2g", pVal).toString();
            }
        } catch (Exception ex) {
            numStr = "";
        }

        return numStr;
    }

    /**
     * Sets the width and a PropertyValueFactory, which reads the named property from each row
     * object; a pProperty of "name" looks for nameProperty() or getName(). The same column object
     * is returned, so calls can be chained.
     */
    public static <T, S> TableColumn<T, S> createTableColumn(TableColumn<T, S> pColumn, String pProperty, double pWidth) {
        pColumn.setPrefWidth(pWidth);
        pColumn.setCellValueFactory(new PropertyValueFactory<T, S>(pProperty));

        return pColumn;
    }

    /**
     * Works like createTableColumn but also sorts the column by the values' natural order through
     * compareTo.
     */
    public static <T, S extends Comparable<S>> TableColumn<T, S> createTableColumnWithComparator(TableColumn<T, S> pColumn, String pProperty, double pWidth) {
        pColumn.setCellValueFactory(new PropertyValueFactory<T, S>(pProperty));
        class NumberComparator implements Comparator<S> {

            @Override
            public int compare(S s, S s1) {
                return s.compareTo(s1);
            }
        }

        pColumn.setComparator(new NumberComparator());
        pColumn.setPrefWidth(pWidth);

        return pColumn;
    }

    /**
     * Cell factory for rows stored as ObservableList<Object>: Double items show through
     * getFormattedValueNoTrailingZeroes, other items through toString, and null as empty text.
     */
    public static Callback<TableColumn<ObservableList<Object>, Object>, TableCell<ObservableList<Object>, Object>> createFormattedNoTrailingZeroCallback() {
        return new Callback<TableColumn<ObservableList<Object>, Object>, TableCell<ObservableList<Object>, Object>>() {
            @Override
            public TableCell<ObservableList<Object>, Object> call(TableColumn<ObservableList<Object>, Object> col) {
                return new TextFieldTableCell<>(new StringConverter<Object>() {
                    @Override
                    public String toString(Object item) {

                        if (item == null) {
                            return "";
                        } else if (item instanceof Double) {
                            // The Double is turned back into a double by parsing its own text,
                            // which yields the same value.
                            return getFormattedValueNoTrailingZeroes(Double.parseDouble(item.toString()));
                        } else {
                            return item.toString();
                        }

                    }

                    // Editing hands back the typed text unchanged, so a committed edit replaces a
                    // Double with a String.
                    @Override
                    public Object fromString(String string) {
                        return string;
                    }
                });
            }
        };

    }

    /**
     * Cell factory for StyledValue columns. Each cell shows a Double value in the pFormat style,
     * colours the text with item.color and shows item.hint as a tooltip. An edit flows from
     * fromString, which wraps the typed text, into commitEdit. commitEdit parses the text and
     * checks it against the current value's range. It then writes the result both through the edit
     * commit and into the current StyledValue itself.
     */
    public static Callback<TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue>, TableCell<ObservableList<Tool.StyledValue>, Tool.StyledValue>> createStyledCellCallback(Tool.NumberFormat pFormat) {
        return new Callback<TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue>, TableCell<ObservableList<Tool.StyledValue>, Tool.StyledValue>>() {
            @Override
            public TableCell<ObservableList<Tool.StyledValue>, Tool.StyledValue> call(TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> column) {
                return new TextFieldTableCell<ObservableList<Tool.StyledValue>, Tool.StyledValue>(new StringConverter<Tool.StyledValue>() {
                    @Override
                    public String toString(Tool.StyledValue item) {

                        if (item == null) {
                            return "";
                        } else if (item.value instanceof Double) {
                            if (pFormat == NumberFormat.TRAILING_ZEROES) {
                                return getFormattedValueTrailingZeroes(Double.parseDouble(item.value.toString()));
                            } else {
                                return getFormattedValueNoTrailingZeroes(Double.parseDouble(item.value.toString()));
                            }
                        } else {
                            return item.value.toString();
                        }

                    }

                    // Wraps the typed text as a non-numeric StyledValue. Only its isNumeric false
                    // flag matters, since commitEdit reads the text and takes range, header and
                    // colour from the cell's current item.
                    @Override
                    public StyledValue fromString(String string) {
                        return new Tool.StyledValue(string, false, Double.MIN_VALUE, Double.MAX_VALUE, Color.GREY, null, null);
                    }

                }) {
                    @Override
                    public void updateItem(Tool.StyledValue item, boolean empty) {
                        super.updateItem(item, empty);

                        // Colour channels run from 0.0 to 1.0 and are scaled to 0–255, two hex
                        // digits each, so Color.RED becomes #FF0000.
                        if (item != null) {
                            setStyle("-fx-text-fill:" + String.format("#%02X%02X%02X",
                                    (int) (item.color.getRed() * 255),
                                    (int) (item.color.getGreen() * 255),
                                    (int) (item.color.getBlue() * 255)) + ";");

                            if (item.hint != null) {
                                Tooltip t = new Tooltip();
                                t.setText(item.hint);
                                this.setTooltip(t);
                            } else {
                                this.setTooltip(null);
                            }
                        } else {
                            // A reused cell left without an item drops the previous colour and tooltip.
                            setStyle("");
                            this.setTooltip(null);
                        }
                    }

                    @Override
                    public void commitEdit(Tool.StyledValue pValue) {
                        // currentValue is the StyledValue that the row list holds, so the
                        // assignments to its fields below change the row's data directly.
                        Tool.StyledValue currentValue = this.getItem();

                        // With no typed value or no current item, nothing is committed.
                        if (pValue != null && currentValue != null) {
                            // A value already marked numeric did not come from fromString, so the
                            // current item is committed again unchanged.
                            if (!pValue.isNumeric) {
                                boolean isNumeric = true;
                                Double parsedValue = 0.0;

                                try {
                                    // Double.valueOf accepts forms such as "1e3", text with
                                    // surrounding spaces, "NaN" and "Infinity"; any other text
                                    // marks the input as non-numeric.
                                    parsedValue = Double.valueOf((String) pValue.value);
                                } catch (Exception ex) {
                                    isNumeric = false;
                                }

                                // A text cell, or input that is not a number, stores the raw
                                // string in black with no range check; a numeric cell given text
                                // such as "abc" therefore ends up holding a String.
                                if (currentValue.isNumeric == false || isNumeric == false) {
                                    super.commitEdit(pValue);
                                    currentValue.value = pValue.value;
                                    currentValue.color = Color.BLACK;
                                } else {
                                    // NaN or infinite input returns without committing, leaving
                                    // the cell's value as it was.
                                    if (parsedValue.isNaN() || parsedValue.isInfinite()) {
                                        return;
                                    }

                                    Double minValue = currentValue.minValue;
                                    Double maxValue = currentValue.maxValue;
                                    Color newColor = Color.BLACK;
                                    String newHint = null;
                                    // Outside [minValue, maxValue] the text turns red and the hint
                                    // becomes hintHeader, a line break, then the range. With min 0
                                    // and max 10, typing 12 gives a hint ending in (0÷10). Inside
                                    // the range the colour goes back to black and the hint to
                                    // null, which removes any earlier tooltip.
                                    if (parsedValue < minValue || parsedValue > maxValue) {
                                        newHint = currentValue.hintHeader + System.lineSeparator()
                                                + "(" + getFormattedValueNoTrailingZeroes(minValue) + "\u00F7" + getFormattedValueNoTrailingZeroes(maxValue) + ")";
                                        newColor = Color.RED;
                                    }

                                    // The committed StyledValue carries the parsed Double, not the
                                    // typed text, so the cell shows it through the number format;
                                    // "5.000" comes back as 5.0 in trailing-zero format.
                                    super.commitEdit(new Tool.StyledValue(parsedValue, currentValue.isNumeric, minValue, maxValue, newColor, currentValue.hintHeader, newHint));
                                    currentValue.value = parsedValue;
                                    currentValue.color = newColor;
                                    currentValue.hint = newHint;
                                }
                            } else {
                                super.commitEdit(currentValue);
                            }
                        }
                    }
                };
            }
        };
    }

    /**
     * Read-only cell factory that shows each item as getFormattedValueTrailingZeroes of its text;
     * an item whose toString is not a number makes Double.parseDouble throw NumberFormatException.
     */
    public static Callback<TableColumn<ObservableList<Object>, Object>, TableCell<ObservableList<Object>, Object>> createCellTrailingZeroCallback() {
        return new Callback<TableColumn<ObservableList<Object>, Object>, TableCell<ObservableList<Object>, Object>>() {
            @Override
            public TableCell<ObservableList<Object>, Object> call(TableColumn<ObservableList<Object>, Object> pTc) {
                return new TableCell<ObservableList<Object>, Object>() {
                    @Override
                    public void updateItem(Object item, boolean empty) {
                        super.updateItem(item, empty);

                        if (item == null) {
                            setText(null);
                        } else {
                            setText(Tool.getFormattedValueTrailingZeroes(Double.parseDouble(item.toString())));
                        }
                    }
                };
            }
        };
    }

    /**
     * Column over StyledValue rows with trailing-zero formatting and no comparator of its own, so
     * sorting falls back to the TableColumn default.
     */
    public static TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> createStyledTableColumn(String pName, int pCol, double pWidth) {
        TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> column;
        column = new TableColumn<>(pName);
        column.setPrefWidth(pWidth);

        column.setCellFactory(createStyledCellCallback(Tool.NumberFormat.TRAILING_ZEROES));
        // Each row is an ObservableList and the cell shows its entry at pCol, so every row must
        // have more than pCol entries. A new wrapper is made on each call and is not linked to the
        // list, so edits reach the row only through the StyledValue fields that commitEdit
        // overwrites.
        column.setCellValueFactory(p -> {
            return new ReadOnlyObjectWrapper<>(p.getValue().get(pCol));
        });

        return column;
    }

    /**
     * Same as createStyledTableColumn but sorted with StyledValueIntegerComparator, so only
     * Integer values are put in order.
     */
    public static TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> createStyledColumnWithIntegerComparator(String pName, int pCol, double pWidth) {
        TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> column = new TableColumn<>(pName);

        column.setCellFactory(createStyledCellCallback(Tool.NumberFormat.TRAILING_ZEROES));
        column.setComparator(new Tool.StyledValueIntegerComparator());
        column.setPrefWidth(pWidth);

        column.setCellValueFactory(p -> {
            return new ReadOnlyObjectWrapper<>(p.getValue().get(pCol));
        });

        return column;
    }

    /**
     * Same as createStyledTableColumn but sorted with StyledValueStringComparator, so only String
     * values are put in order.
     */
    public static TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> createStyledColumnWithStringComparator(String pName, int pCol, double pWidth) {
        TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> column = new TableColumn<>(pName);

        column.setCellFactory(createStyledCellCallback(Tool.NumberFormat.TRAILING_ZEROES));
        column.setComparator(new Tool.StyledValueStringComparator());
        column.setPrefWidth(pWidth);

        column.setCellValueFactory(p -> {
            return new ReadOnlyObjectWrapper<>(p.getValue().get(pCol));
        });

        return column;
    }

    /**
     * Column whose numbers show in pFormat and sort with StyledValueDoubleComparator, which puts
     * Doubles ahead of other values.
     */
    public static TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> createStyledFormattedTableColumnDouble(String pName, int pCol, double pWidth, Tool.NumberFormat pFormat) {
        TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> column;
        column = new TableColumn<>(pName);

        column.setCellFactory(createStyledCellCallback(pFormat));
        column.setComparator(new Tool.StyledValueDoubleComparator());
        column.setPrefWidth(pWidth);

        column.setCellValueFactory(p -> {
            return new ReadOnlyObjectWrapper<>(p.getValue().get(pCol));
        });

        return column;
    }

    /**
     * Column that shows numbers without trailing zeros and sorts with StyledValueDoubleComparator.
     */
    public static TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> createStyledFormattedNoTrailingTableColumnDouble(String pName, int pCol, double pWidth, Tool.NumberFormat pFormat) {
        TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> column;
        column = new TableColumn<>(pName);

        column.setCellFactory(createStyledCellCallback(Tool.NumberFormat.NO_TRAILING_ZEROES));
        column.setComparator(new Tool.StyledValueDoubleComparator());
        column.setPrefWidth(pWidth);

        column.setCellValueFactory(p -> {
            return new ReadOnlyObjectWrapper<>(p.getValue().get(pCol));
        });

        return column;
    }

    /**
     * Scanning starts from array[0], so the array must hold at least one element; an empty array
     * throws ArrayIndexOutOfBoundsException. Math.min returns NaN when either argument is NaN, so
     * one NaN element makes the result NaN.
     */
    public static double getMinValue(double[] array) {
        double minValue = array[0];

        for (int i = 0; i < array.length; i++) {
            minValue = Math.min(minValue, array[i]);
        }

        return minValue;
    }

    /**
     * Mirrors getMinValue using Math.max: the array must be non-empty, and any NaN element makes
     * the result NaN.
     */
    public static double getMaxValue(double[] array) {
        double maxValue = array[0];

        for (int i = 0; i < array.length; i++) {
            maxValue = Math.max(maxValue, array[i]);
        }

        return maxValue;
    }

    /**
     * Holds one temporary directory in a static name. create must run before getTempDir, because
     * getTempDir passes the name to new File and a null name throws NullPointerException.
     */
    public final static class TempDir {

        /**
         * Set by create and read by getTempDir and delete; each create replaces it, so only the
         * latest directory can be deleted through this class.
         */
        private static String dirName = null;

        public static void create() throws Tool.CustomException {
            // The name is relative, so the directory is made inside the process's working
            // directory.
            dirName = "tmp_" + System.nanoTime();

            // mkdir returns false when the directory already exists, its parent is missing or
            // permission is denied; each of these cases throws CustomException.
            if (!(new File(dirName)).mkdir()) {
                throw new Tool.CustomException("Cannot create temporary directory, please check file permissions.");
            }
        }

        public static File getTempDir() {
            return new File(dirName);
        }

        /**
         * File.delete removes only an empty directory and returns false otherwise. The result is
         * ignored, so a directory that still holds files stays on disk. Calling delete before
         * create does nothing.
         */
        public static void delete() {
            try {
                if (dirName != null) {
                    (new File(dirName)).delete();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Shows a modal alert and can be called from any thread.
     */
    static public class ShowAlert {

        public static void show(Alert.AlertType pAlert, String pMessage1, String pMessage2) {

            // The dialog work is queued with Platform.runLater so it runs on the JavaFX
            // application thread. show returns at once, and showAndWait blocks only the queued
            // task until the user closes the dialog.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    Alert finalAlert = new Alert(pAlert);
                    // The stylesheet must sit beside the SynoRel class. If it does not,
                    // getResource returns null and the dialog is not shown.
                    finalAlert.getDialogPane().getStylesheets().add(SynoRel.class.getResource("stylesheet.css").toExternalForm());
                    finalAlert.getDialogPane().setPrefSize(380.0, 260.0);
                    finalAlert.setHeaderText(pMessage1);
                    finalAlert.setContentText(pMessage2);
                    finalAlert.setResizable(true);
                    finalAlert.showAndWait();
                }
            });
        }
    }

    static public class ShowAlertLog {

        /**
         * Stays true until a log file first opens: the first call overwrites the log file and
         * later calls append to it. The flag is cleared only after FileHandler is built, so a
         * failed first open overwrites again on the next try.
         */
        static boolean isFirstAccess = true;

        /**
         * Writes pMessage1 and the throwable at WARNING level to the log file. It then queues an
         * alert with pMessage1 as header and pMessage2 plus a pointer to the log file as content.
         * The file handler is opened, attached, used and removed within the one call, so no
         * handler stays attached between calls.
         */
        public static void log(Alert.AlertType pAlert, Throwable pException, String pMessage1, String pMessage2) {
            Handler handler = null;
            Logger logger = null;
            try {
                logger = Logger.getLogger(SynoRel.class.getName());

                if (isFirstAccess) {
                    handler = new FileHandler(Configuration.getLogFileName(), false);
                    isFirstAccess = false;
                } else {
                    handler = new FileHandler(Configuration.getLogFileName(), true);
                }

                logger.addHandler(handler);

                SimpleFormatter formatter = new SimpleFormatter();
                handler.setFormatter(formatter);
                logger.log(Level.WARNING, pMessage1, pException);
            } catch (Exception ex) {
                // When the log cannot be written, a warning alert describing the failure is
                // queued; the main alert below is queued after it either way.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        Alert finalAlert = new Alert(Alert.AlertType.WARNING);
                        finalAlert.getDialogPane().getStylesheets().add(SynoRel.class.getResource("stylesheet.css").toExternalForm());
                        finalAlert.getDialogPane().setPrefSize(380.0, 260.0);
                        finalAlert.setHeaderText("Cannot write to log file: " + ex);
                        finalAlert.setContentText("" + ex);
                        finalAlert.setResizable(true);
                        finalAlert.showAndWait();
                    }
                });
            } finally {
                // handler is null only when FileHandler failed to open, in which case nothing was
                // attached to the logger.
                if (handler != null) {
                    logger.removeHandler(handler);
                    handler.close();                                                                                                                  // close the handler to release lock on the log file
                }
            }

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    Alert finalAlert = new Alert(pAlert);
                    finalAlert.getDialogPane().getStylesheets().add(SynoRel.class.getResource("stylesheet.css").toExternalForm());
                    finalAlert.getDialogPane().setPrefSize(380.0, 260.0);
                    finalAlert.setHeaderText(pMessage1);
                    finalAlert.setContentText(pMessage2 + System.lineSeparator() + System.lineSeparator() + "See " + Configuration.getLogFileName() + " for more details");
                    finalAlert.setResizable(true);
                    finalAlert.showAndWait();
                }
            });

        }
    }

    /**
     * Checked exception for application errors; toString prefixes the stored text with
     * "Application exception: ".
     */
    static public class CustomException extends Exception {

        private String message;

        CustomException(String m) {
            message = m;

        }

        @Override
        public String toString() {
            return "Application exception: " + message;
        }
    }
}
