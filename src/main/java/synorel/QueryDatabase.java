package synorel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Pattern;

import javafx.scene.control.Alert;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * Holds one parsed filter taken from the selected query type and the filter text; the
 * is...Matching methods then test single compounds against it.
 */
public class QueryDatabase {

    private boolean isFiltered;

    // items of query CAS
    private String firstQueryCasItem;

    private String secondQueryCasItem;

    private String thirdQueryCasItem;

    // query for name, molFormula and dataSet
    private String queryText;

    private final HashMap<String, Integer> molFormulaQuery = new HashMap<>();

    // constructor
    QueryDatabase(ListView<String> queryListView, TextField filterDbField) {
        isFiltered = false;

        try {
            // The query type comes from the list selection; any exception while parsing is
            // reported in the outer catch and leaves isFiltered false.
            switch (Global.QueryDBType.getItemFromString(queryListView.getSelectionModel().getSelectedItem())) {
                // CAS query
                case CAS:
                    isFiltered = checkCasQuery(filterDbField.getText());
                    break;
                case NAME:
                case SMILES_DATASET:
                    // An empty filter text leaves isFiltered false, so the database is shown
                    // unfiltered.
                    if (filterDbField.getText().isEmpty() == false) {
                        queryText = filterDbField.getText();
                        isFiltered = true;
                    }
                    break;
                case MOL_FORMULA:
                    if (filterDbField.getText().isEmpty() == false) {
                        queryText = filterDbField.getText();
                        isFiltered = buildMolFormulaQuery();
                    }
                    break;
                case SMILES_PUB_EPI:
                    // if SMILES is not empty, we create a query from SMILES
                    if (filterDbField.getText().isEmpty() == false) {
                        // coding SMILES
                        try {
                            // The parsed SMILES graph is kept in static MolTopology fields, so it
                            // is shared by all instances and replaced by the next SMILES query.
                            MolTopology.bondNoH = getSmilesTopology(filterDbField.getText());
                            isFiltered = true;
                        } catch (Exception ex) {
                            Tool.ShowAlert.show(Alert.AlertType.ERROR,
                                 "Malformed input",
                                 "The typed SMILES is not correct");
                            isFiltered = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot query the database", ex.toString());
        }
    }

    // returns if filter the database
    public boolean isFiltered() {
        return isFiltered;
    }

    // returns if the item matches CAS
    public boolean isCasMatching(String compoundCasWithDashes) {
        boolean retVal = false;
        // parseCas consumes the buffer, so the three calls must stay in this order to get the
        // first, second and third CAS items.
        StringBuffer casBuffer = new StringBuffer(compoundCasWithDashes);

        String compoundCasFirstItem = parseCas(casBuffer);
        String compoundCasSecondItem = parseCas(casBuffer);
        String compoundCasThirdItem = parseCas(casBuffer);

        // An item that is empty in the query matches any compound item, so "-12-" checks only the
        // middle item.
        if (isCasItemMatched(compoundCasFirstItem, firstQueryCasItem)
                && isCasItemMatched(compoundCasSecondItem, secondQueryCasItem)
                && isCasItemMatched(compoundCasThirdItem, thirdQueryCasItem)) {
            retVal = true;
        }

        return retVal;
    }

    // returns if the item matches name
    public boolean isNameMatching(String compoundName) {
        // The query text is matched literally; the match is case-insensitive and may sit anywhere
        // in the name.
        return Pattern.compile("(.*?)" + Pattern.quote(queryText) + "(.*?)", Pattern.CASE_INSENSITIVE).matcher(compoundName)
                .matches();
    }

    // returns if the item matches molecular formula
    public boolean isMolFormulaMatching(String compoundHinFileName) throws IOException {
        // HIN files are read as ISO-8859-1, so any byte decodes without a charset error.
        try (Scanner hinFile = new Scanner(
            new BufferedReader(
                new InputStreamReader(
                    new FileInputStream(compoundHinFileName), StandardCharsets.ISO_8859_1)))) {
            HashMap<String, Integer> molFormula = new HashMap<>();
            while (hinFile.hasNextLine()) {
                // parsing a line in HIN format
                Scanner hinFileLine = new Scanner(hinFile.nextLine());
                while (hinFileLine.hasNext()) {
                    // Only the first "atom" token on a line is used; the break below skips the
                    // rest of that line.
                    if (hinFileLine.next().equals("atom")) {
                        hinFileLine.next(); // we don't need atom number
                        hinFileLine.next(); // nor the next field
                        // In an atom line the element is the third field after "atom", e.g. "atom
                        // 1 - C ..." gives C.
                        String element = hinFileLine.next();
                        // put returns the old count, so the second C stores 1 and is then replaced
                        // by 2.
                        Integer elementNumber = molFormula.put(element, 1);
                        if (elementNumber != null) {
                            // this element occurred previously in formula
                            molFormula.replace(element, elementNumber + 1);
                        }
                        break;
                    }
                }
            }
            // Hydrogens are counted too, so a query must list H with its count to match; C2H6O
            // equals {C=2, H=6, O=1} only.
            return molFormula.equals(molFormulaQuery);
        } catch (FileNotFoundException ex) {
            // a molecule without a hin file does not match
            return false;
        }
    }

    // returns if the item matches SMILES (only database)
    public boolean isSmilesDatasetMatching(String compoundSmiles) {
        return compoundSmiles.equals(queryText);
    }

    // returns if the topology of the item's HIN file matches the query SMILES
    public boolean isSmilesPubEpiMatching(String compoundHinFileName) throws IOException {
        // Uses the graph stored by the last SMILES query in MolTopology.
        try {
            return compareTopology(getAtomBondFromHIN(compoundHinFileName));
        } catch (FileNotFoundException ex) {
            // a molecule without a hin file does not match
            return false;
        }
    }

    // returns if the item of compound's CAS number matches this item of query
    private boolean isCasItemMatched(String compoundCasItem, String queryCasItem) {
        // if query CAS item contains '?' char, query concerns exact position
        if (queryCasItem.contains("?")) {
            // With '?', positions compare one by one; a compound item shorter than the query
            // passes if its chars fit, e.g. query "12?45?" matches "12345".
            if (compoundCasItem.length() > queryCasItem.length()) {
                return false;
            }
            for (int i = 0; i < compoundCasItem.length(); i++) {
                if (queryCasItem.charAt(i) != '?' && compoundCasItem.charAt(i) != queryCasItem.charAt(i)) {
                    return false;
                }
            }
            // else query CAS item contains a group of numbers
        } else if (queryCasItem.length() > 0) {
            // Without '?', the query item must occur as a substring, e.g. "9" matches "1907"; if
            // the compound item is shorter the loop does not run and the result is false.
            for (int i = 0; i < compoundCasItem.length() - queryCasItem.length() + 1; i++) {
                if (compoundCasItem.subSequence(i, i + queryCasItem.length()).equals(queryCasItem)) {
                    return true;
                }
            }
            return false;
        }

        // An empty query item accepts every compound item.
        return true;
    }

    // returns if query is accepted
    private boolean checkCasQuery(String queryCas) {
        StringBuffer casBuffer = new StringBuffer(queryCas);

        // get query CAS | first item | second item | third item
        firstQueryCasItem = parseCas(casBuffer);
        secondQueryCasItem = parseCas(casBuffer);
        thirdQueryCasItem = parseCas(casBuffer);

        // check CAS query acceptable
        if (isCasAcceptable(queryCas, firstQueryCasItem, secondQueryCasItem, thirdQueryCasItem) == false) {
            Tool.ShowAlert.show(Alert.AlertType.ERROR,
                 "Malformed CAS number: " + queryCas,
                 "Correct CAS format is 6-2-1 characters" + System.lineSeparator()
                     + System.lineSeparator()
                     + "Valid examples are:" + System.lineSeparator() + System.lineSeparator()
                     + "123456-12-1" + System.lineSeparator()
                     + System.lineSeparator()
                     + "-12-1, 123456--1, -12-, --1 (missing numbers means whatever)"
                     + System.lineSeparator()
                     + System.lineSeparator()
                     + "123-9-1 (missing numbers means whatever position,  "
                     + "e.g. at position 2 all numbers containing 9 are selected)" + System.lineSeparator()
                     + System.lineSeparator()
                     + "12?45?-?2-? (? means whatever number. Format 6-2-1 must be fulfilled)");
            return false;
        }

        // The query filters when at least one item is non-empty; "--" gives three empty items and
        // no filtering.
        if (firstQueryCasItem.isEmpty() == false
                || secondQueryCasItem.isEmpty() == false
                || thirdQueryCasItem.isEmpty() == false) {
            return true;
        }

        return false;
    }

    // parse first CAS item
    private String parseCas(StringBuffer casBuffer) {
        // An empty buffer yields an empty item, so a query with fewer than two dashes leaves the
        // later items empty.
        if (casBuffer.length() < 1) {
            return new String();
        }

        String retVal = new String(casBuffer);

        // if there is - in casBuffer
        if (casBuffer.indexOf("-") >= 0) {
            // Removes the item and its dash, e.g. "50-00-0" returns "50" and leaves "00-0"; the
            // last item takes the rest of the buffer.
            casBuffer.delete(0, casBuffer.indexOf("-") + 1);
        } else {
            casBuffer.delete(0, casBuffer.length());
        }

        // if there is - in casString yet
        if (retVal.indexOf("-") >= 0) {
            return retVal.substring(0, retVal.indexOf("-"));
        }

        return retVal;
    }

    // return true, if a query CAS is correct
    private boolean isCasAcceptable(String casQuery, String firstCas, String secondCas,
                                    String thirdCas) {
        // first CAS-item must have at most six chars, exactly six if it contains '?'
        if ((firstCas.isEmpty() == false && firstCas.length() > 6) || firstCas.length() < 6 && firstCas.contains("?")) {
            return false;
        }
        // second CAS-item must have at most two chars, exactly two if it contains '?'
        if ((secondCas.isEmpty() == false && secondCas.length() > 2) || secondCas.length() < 2 && secondCas.contains("?")) {
            return false;
        }
        // third CAS-item must have at most one char
        if (thirdCas.isEmpty() == false && thirdCas.length() > 1) {
            return false;
        }
        int dashNum = 0;
        // counting dashes, control of valid chars
        for (int i = 0; i < casQuery.length(); i++) {
            char number = casQuery.charAt(i);
            if (number == '-') {
                dashNum++;
                // More than two dashes would add a fourth item that parsing ignores, so it is
                // rejected.
                if (dashNum > 2) {
                    return false;
                }
            } else if (number == '?' || number >= '0' && number <= '9') {
            } else {
                return false;
            }
        }

        return true;
    }

    // builds molecular formula query into HashMap, returns if the query is valid
    @SuppressWarnings("null")
    private boolean buildMolFormulaQuery() {
        String element = null;
        String elemNum = null;
        // whether digits of the current element's count have been read
        boolean isNumStarted = false;

        // An element is stored only when the next uppercase char or the end arrives, e.g. "C2H6O"
        // stores C=2 at H, H=6 at O and O=1 after the loop.
        for (int i = 0; i < queryText.length(); i++) {
            Character molFormulaChar = queryText.charAt(i);
            boolean isValid = false;
            // if uppercase char have been found
            if (molFormulaChar >= 'A' && molFormulaChar <= 'Z') {
                isValid = true;
                // if it is an element after element
                if (elemNum != null) {
                    if (Global.ElemTable.isElement(element) == false) {
                        Tool.ShowAlert.show(Alert.AlertType.ERROR,
                             "Malformed query: " + queryText,
                             "Element " + element + " does not exist");
                        return false;
                    }
                    // A repeated element adds to its earlier count, e.g. "CHC" stores C=2.
                    molFormulaQuery.merge(element, Integer.valueOf(elemNum), Integer::sum);
                }
                // if this is a new molecular formula
                element = molFormulaChar.toString();
                // A count defaults to 1 until digits follow; isNumStarted makes the first digit
                // replace that 1 and later digits append, so "C12" gives 12.
                elemNum = "1";
                isNumStarted = false;
            }

            // if lowercase char have been found
            if (molFormulaChar >= 'a' && molFormulaChar <= 'z') {
                isValid = true;
                if (element != null) {
                    element = element + molFormulaChar.toString();
                }
            }

            // if numeric char have been found after an element
            if (molFormulaChar >= '0' && molFormulaChar <= '9' && elemNum != null) {
                isValid = true;
                if (isNumStarted == false) {
                    elemNum = molFormulaChar.toString();
                    isNumStarted = true;
                } else {
                    elemNum = elemNum + molFormulaChar.toString();
                }
            }

            if (isValid == false) {
                Tool.ShowAlert.show(Alert.AlertType.ERROR,
                     "Malformed query: " + queryText,
                     "Invalid char: " + molFormulaChar);
                return false;
            }
        }
        if (element != null) {
            if (elemNum == null) {
                elemNum = "1";
            }
            if (Global.ElemTable.isElement(element) == false) {
                Tool.ShowAlert.show(Alert.AlertType.ERROR,
                     "Malformed query: " + queryText,
                     "Element " + element + " does not exist");
                return false;
            }
            molFormulaQuery.merge(element, Integer.valueOf(elemNum), Integer::sum);
        }

        // An empty map means nothing to compare, so the query is not used.
        return molFormulaQuery.isEmpty() == false;
    }

    // return connection table, where a bond table has the same index as the
    // atom table
    private ArrayList<AtomBond> getSmilesTopology(String SMILES) {
        // Atoms are indexed by hostAtom, the index the next heavy atom will get; BranchAtom is a
        // stack of branch start atoms, one per open parenthesis.
        ArrayList<AtomBond> AtomTable = new ArrayList<>();
        ArrayList<Integer> BranchAtom = new ArrayList<>();
        ArrayList<Ring> RingTable = new ArrayList<>();
        int indexAtom = -1;
        int numParen = 0;
        int branAtom = -1;
        int molAtomNum = 0;
        int hostAtom = 0;
        MolTopology.totAtomNumNoH = 0;

        // parse SMILES
        for (int i = 0; i < SMILES.length(); i++) {
            String smilesChar = SMILES.substring(i, i + 1);
            // find branch
            if (smilesChar.equals("(")) {
                // if first char of SMILES is not (
                if (hostAtom > 0) {
                    // if a branch directly follows another branch
                    if (i > 0 && SMILES.substring(i - 1, i).equals(")")) {
                        BranchAtom.add(branAtom);
                    } else {
                        BranchAtom.add(hostAtom - 1);
                        branAtom = hostAtom - 1;
                    }
                    numParen++;
                }
                // end of branch
            } else if (smilesChar.equals(")")) {
                if (numParen > 0) {
                    numParen--;
                    // The atom that opened the branch is popped; the next atom bonds to it instead
                    // of to the branch's last atom.
                    indexAtom = BranchAtom.get(numParen);
                    branAtom = indexAtom;
                    BranchAtom.remove(numParen);
                }
            } else {
                // ring closure digits
                if (smilesChar.charAt(0) >= '0'
                        && smilesChar.charAt(0) <= '9') {
                    // reverse ring number
                    Deque<Integer> ringNum = new ArrayDeque<>();
                    // Each digit is a separate ring number; push puts them in reverse, so "12" is
                    // handled as 2 then 1.
                    ringNum.push(Integer.valueOf(smilesChar));
                    while (i < SMILES.length() - 1) {
                        smilesChar = SMILES.substring(i + 1, i + 2);
                        // if char is not number
                        if (smilesChar.charAt(0) < '0'
                                || smilesChar.charAt(0) > '9') {
                            break;
                        } else {
                            // if it is more digit ring number
                            ringNum.push(Integer.valueOf(smilesChar));
                            i++;
                        }
                    }
                    for (int n : ringNum) {
                        // find the ring with this number
                        int j;
                        for (j = 0; j < RingTable.size(); j++) {
                            if (RingTable.get(j).ringNum == n) {
                                break;
                            }
                        }
                        // if it is a new ring number
                        if (j == RingTable.size()) {
                            // The first use of a number opens a ring at the last atom; the next use
                            // adds one bond from the opener, made mutual in addBackBond, and frees it.
                            RingTable.add(new Ring(n, hostAtom - 1));
                        } else {
                            // closes the ring
                            AtomTable.get(RingTable.get(j).atomNum).bond
                                    .add(hostAtom - 1);
                            RingTable.remove(j);
                        }
                    }
                    // ring digits are not atoms
                    continue;
                }
                // gets element from SMILES
                String SMILESatom = getAtomFromSmiles(SMILES, i, smilesChar);
                // Two-letter elements advance i by one extra char.
                i += SMILESatom.isEmpty() ? 0 : SMILESatom.length() - 1;
                // if dummy atom, H
                if (SMILESatom.isEmpty() || SMILESatom.equals("H")
                        || SMILESatom.equals("h")) {
                    continue;
                }
                if (SMILESatom.isEmpty() == false) {
                    MolTopology.totAtomNumNoH++;
                }
                molAtomNum++;
                // create a new atom
                AtomBond molAtom = new AtomBond(hostAtom, SMILESatom);
                AtomTable.add(molAtom);
                // if the atom does not follow a closed branch
                if (indexAtom < 0) {
                    // bond with previous atom
                    if (molAtomNum > 1) {
                        molAtom.bond.add(hostAtom - 1);
                    }
                    // bond with host atom of the branch
                } else {
                    molAtom.bond.add(indexAtom);
                    AtomTable.get(indexAtom).bond.add(hostAtom);
                    indexAtom = -1;
                }

                hostAtom++;
            }
        }
        // Bonds were added one way in several places, so they are made symmetric before comparing.
        addBackBond(AtomTable);

        return AtomTable;
    }

    // return element at position i in SMILES
    private String getAtomFromSmiles(String SMILES, int i, String smilesChar) {
        // Two-letter elements are tried first, so "Cl" is read as chlorine, not C followed by l.
        if (i + 1 < SMILES.length()) {
            String atom = SMILES.substring(i, i + 2);
            if (Global.ElemTable.isElement(atom)) {
                return atom;
            }
        }
        // common organic atoms, also in lowercase (aromatic) form
        if (smilesChar.compareToIgnoreCase("C") == 0) {
            return "C";
        } else if (smilesChar.compareToIgnoreCase("N") == 0) {
            return "N";
        } else if (smilesChar.compareToIgnoreCase("O") == 0) {
            return "O";
        } else if (smilesChar.compareToIgnoreCase("S") == 0) {
            return "S";
        } else if (Global.ElemTable.isElement(smilesChar)) {
            return smilesChar;
        }

        return "";
    }

    // adds missing reverse bonds until every bond is symmetric
    private void addBackBond(ArrayList<AtomBond> AtomTable) {
        boolean NeedBond = false;
        // Repeats until one full pass adds no reverse bond.
        do {
            NeedBond = false;
            for (int i = 0; i < AtomTable.size(); i++) {
                for (int j = 0; j < AtomTable.get(i).bond.size(); j++) {
                    boolean isBackBond = false;
                    for (int k = 0; k < AtomTable
                            .get(AtomTable.get(i).bond.get(j)).bond.size(); k++) {
                        if (AtomTable
                                .get(AtomTable.get(i).bond.get(j)).bond.get(k) == i) {
                            isBackBond = true;
                            break;
                        }
                    }
                    if (isBackBond == false) {
                        AtomTable.get(AtomTable.get(i).bond.get(j)).bond.add(i);
                        NeedBond = true;
                    }
                }
            }
        } while (NeedBond);
    }

    /**
     * Builds the atom graph from HIN atom lines, including hydrogens.
     */
    private ArrayList<AtomBond> getAtomBondFromHIN(String compoundHinFileName) throws IOException {
        ArrayList<AtomBond> elementsTable = new ArrayList<>();

        try (Scanner hinFile = new Scanner(
            new BufferedReader(
                new InputStreamReader(
                    new FileInputStream(compoundHinFileName), StandardCharsets.ISO_8859_1)))) {
            while (hinFile.hasNextLine()) {
                // parsing a line in HIN format
                Scanner hinFileLine = new Scanner(hinFile.nextLine());
                while (hinFileLine.hasNext()) {
                    AtomBond atom;
                    switch (hinFileLine.next()) {
                        case "atom":
                            // HIN atom numbers start at 1; bonds are stored 0-based as list
                            // indexes.
                            int atomNum = Integer.valueOf(hinFileLine.next()) - 1;
                            hinFileLine.next(); // field before the element is not needed
                            // element
                            String element = hinFileLine.next();
                            // skip the fields up to the bond list
                            hinFileLine.next();
                            hinFileLine.next();
                            hinFileLine.next();
                            hinFileLine.next();
                            hinFileLine.next();
                            hinFileLine.next();
                            hinFileLine.next();
                            atom = new AtomBond(atomNum, element);

                            // pairs of bonded atom number and bond type
                            while (hinFileLine.hasNext()) {
                                int atomNumber;
                                atomNumber = Integer.valueOf(hinFileLine.next()) - 1;
                                hinFileLine.next(); // bond type is not needed
                                atom.bond.add(atomNumber);
                            }
                            // The list index equals the atom number only when atom lines appear in
                            // file order.
                            elementsTable.add(atom);
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }

        return elementsTable;
    }

    /**
     * Greedily pairs every SMILES atom with an unused HIN atom of the same element whose heavy
     * neighbours have the same element counts; used HIN atoms are marked disabled.
     */
    private boolean compareTopology(ArrayList<AtomBond> hinTable) {
        int totAtomNumNoH = 0;
        // disable H
        for (int i = 0; i < hinTable.size(); i++) {
            if (hinTable.get(i).element.compareToIgnoreCase("H") != 0) {
                totAtomNumNoH++;
            } else {
                // Hydrogens start disabled so they need no SMILES partner and are not required in
                // the final check.
                hinTable.get(i).isDisabled = true;
            }
        }
        // the number of HIN atoms and SMILES does not match
        if (totAtomNumNoH != MolTopology.totAtomNumNoH) {
            return false;
        }
        // for every SMILES atom
        for (AtomBond smilesAtom : MolTopology.bondNoH) {
            HashMap<String, Integer> smilesAtomBond = new HashMap<>();
            // for every bonding SMILES atom
            for (int j : smilesAtom.bond) {
                String smilesAtomName = MolTopology.bondNoH.get(j).element;
                // if there is no item for the atom, it is added
                Integer AtomCount = smilesAtomBond.put(smilesAtomName, 1);
                if (AtomCount != null) {
                    // if the atom was in HashMap, number is increased
                    smilesAtomBond.replace(smilesAtomName, AtomCount + 1);
                }
            }
            int hinFileAtomNum = -1;
            // for every HIN atom
            for (AtomBond hinfileAtom : hinTable) {
                hinFileAtomNum++;
                // we try to find the same element
                if (hinfileAtom.element
                        .equals(smilesAtom.element)) {
                    HashMap<String, Integer> hinFileAtomBond = new HashMap<>();
                    // for every bonding HIN file atoms
                    for (int bondAtomNum : hinfileAtom.bond) {
                        // Hydrogen neighbours are left out because the SMILES graph has none.
                        String hinFileBondAtomName = hinTable
                                .get(bondAtomNum).element;
                        // if the atom is not H
                        if (hinFileBondAtomName
                                .compareToIgnoreCase("H") != 0) {
                            // if there is no item for the atom, it is added
                            Integer countAtom = hinFileAtomBond.put(hinFileBondAtomName, 1);
                            if (countAtom != null) {
                                // if the atom was in HashMap, number is
                                // increased
                                hinFileAtomBond.replace(hinFileBondAtomName, countAtom + 1);
                            }
                        }
                    }
                    // atom has not been matched before
                    if (hinTable.get(hinFileAtomNum).isDisabled == false
                            // if every bonding atom matches
                            && hinFileAtomBond
                                    .equals(smilesAtomBond)) {
                        // the matching vertex is marked
                        hinTable.get(hinFileAtomNum).isDisabled = true;
                        // The first fitting HIN atom is taken and never reconsidered, so
                        // equal-looking atoms are paired in file order.
                        break;
                    }
                }
            }
        }
        // Any HIN atom still unmatched means the graphs differ.
        for (int i = 0; i < hinTable.size(); i++) {
            if (hinTable.get(i).isDisabled == false) {
                return false;
            }
        }

        return true;
    }

    // ring number of SMILES and the atom which opened the ring
    private static final class Ring {
        public int ringNum;
        public int atomNum;

        Ring(int ringNum, int atomNum) {
            this.ringNum = ringNum;
            this.atomNum = atomNum;
        }
    }

    // class of both SMILES and HIN file
    private final class AtomBond {

        // index of the atom in vector
        private final int number;
        // element name
        private final String element;
        // vertex is disabled
        private boolean isDisabled;
        // atoms of the bonding indexes
        private final ArrayList<Integer> bond;

        // constructor
        AtomBond(int number, String element) {
            this.number = number;
            this.element = element;
            this.isDisabled = false;
            this.bond = new ArrayList<>();
        }
    }

    /**
     * Static graph of the last SMILES query, used by every compareTopology call.
     */
    private static class MolTopology {
        // vector with index of an atom and bond of the element
        public static ArrayList<AtomBond> bondNoH = null;

        // the total number of atoms of a molecule without hydrogen
        public static int totAtomNumNoH = 0;
    }
}
