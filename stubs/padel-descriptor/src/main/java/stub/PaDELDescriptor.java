/*
 * Stand-in for PaDEL-Descriptor, the external descriptor tool the program runs
 * (java -jar PaDEL-Descriptor.jar -dir FILE -file OUT.csv -descriptortypes TYPES.xml -2d).
 * It is not PaDEL-Descriptor: it computes, with the CDK, only the descriptor types
 * the program's pad-set/ files name, for one SDF/MOL or SMILES file.
 */
package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.xml.parsers.DocumentBuilderFactory;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.IChemObjectReader;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.HBondDonorCountDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.TPSADescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.WeightDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleArrayResult;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.qsar.result.IDescriptorResult;
import org.openscience.cdk.qsar.result.IntegerResult;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaDELDescriptor {

    /** Descriptor types this stand-in knows, by their name in the descriptor-types file. */
    private static final Map<String, Supplier<IMolecularDescriptor>> TYPES = new LinkedHashMap<>();
    static {
        TYPES.put("XLogP", XLogPDescriptor::new);
        TYPES.put("TopologicalPolarSurfaceArea", TPSADescriptor::new);
        TYPES.put("Weight", WeightDescriptor::new);
        TYPES.put("HBondDonorCount", HBondDonorCountDescriptor::new);
    }

    /** Standard error for this tool's own messages; the CDK's log lines are dropped. */
    private static final PrintStream ERR = System.err;

    public static void main(String[] args) {
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            System.exit(run(args));
        } catch (Exception e) {
            ERR.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    private static int run(String[] args) throws Exception {
        String dir = null, file = null, types = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-dir": dir = ++i < args.length ? args[i] : null; break;
                case "-file": file = ++i < args.length ? args[i] : null; break;
                case "-descriptortypes": types = ++i < args.length ? args[i] : null; break;
                // The -2d flag is accepted and ignored. In PaDEL-Descriptor it switches on the 2D
                // descriptors, but here the descriptor-types file alone decides what is computed.
                case "-2d": break;
                default:
                    // PaDEL-Descriptor also takes options such as -threads and -maxruntime. Here,
                    // any option other than these four ends the run with code 2.
                    ERR.println("Unknown option: " + args[i]);
                    return 2;
            }
        }
        if (dir == null || file == null || types == null) {
            ERR.println("Usage: java -jar PaDEL-Descriptor.jar -dir STRUCTUREFILE -file OUT.csv -descriptortypes TYPES.xml -2d");
            return 2;
        }

        List<IMolecularDescriptor> descriptors = readDescriptorTypes(Path.of(types));
        // The -dir value is read as one structure file. PaDEL-Descriptor's -dir names a directory
        // and processes its structure files. Given a directory, this stub fails in readStructures
        // with "cannot read structure file".
        List<IAtomContainer> molecules = readStructures(Path.of(dir));

        List<String> header = new ArrayList<>();
        header.add("Name");
        for (IMolecularDescriptor d : descriptors) {
            for (String name : d.getDescriptorNames()) {
                header.add(name);
            }
        }
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Path.of(file), StandardCharsets.UTF_8))) {
            out.println(String.join(",", header));
            for (IAtomContainer mol : molecules) {
                StringBuilder line = new StringBuilder();
                String title = mol.getProperty(CDKConstants.TITLE);
                line.append('"').append(title.replace("\"", "\"\"")).append('"');
                for (IMolecularDescriptor d : descriptors) {
                    DescriptorValue value = d.calculate(mol);
                    for (String v : values(value.getValue(), d.getDescriptorNames().length)) {
                        line.append(',').append(v);
                    }
                }
                out.println(line);
            }
        }
        return 0;
    }

    /** The descriptor types set to true in a descriptor-types file, in the file's order. */
    private static List<IMolecularDescriptor> readDescriptorTypes(Path path) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(path.toFile()).getElementsByTagName("Descriptor");
        List<IMolecularDescriptor> descriptors = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (!"true".equalsIgnoreCase(e.getAttribute("value"))) {
                continue;
            }
            Supplier<IMolecularDescriptor> type = TYPES.get(e.getAttribute("name"));
            if (type == null) {
                // PaDEL-Descriptor knows many more descriptor types than the four in TYPES. Here,
                // any other type that a types file switches on stops the whole run before any
                // output is written.
                throw new IllegalArgumentException("descriptor type not supported by this stand-in: " + e.getAttribute("name"));
            }
            IMolecularDescriptor d = type.get();
            d.initialise(SilentChemObjectBuilder.getInstance());
            descriptors.add(d);
        }
        return descriptors;
    }

    /** Molecules of an SDF/MOL file (by its records) or of a SMILES file (one "SMILES name" a line). */
    private static List<IAtomContainer> readStructures(Path path) throws Exception {
        String text;
        try {
            text = Files.readString(path, StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IOException("cannot read structure file " + path, e);
        }
        String lower = path.getFileName().toString().toLowerCase();
        List<IAtomContainer> molecules = new ArrayList<>();
        if (lower.endsWith(".sdf") || lower.endsWith(".sd") || lower.endsWith(".mol")) {
            String[] records = text.split("(?m)^\\$\\$\\$\\$[^\\n]*\\n?");
            for (String record : records) {
                if (record.isBlank()) {
                    continue;
                }
                try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(record), IChemObjectReader.Mode.STRICT)) {
                    IAtomContainer mol = reader.read(new AtomContainer());
                    molecules.add(prepare(mol, title(record.split("\\r?\\n", 2)[0], path, molecules.size())));
                } catch (Exception e) {
                    throw new IOException("cannot read record " + (molecules.size() + 1) + " of " + path + ": " + e.getMessage(), e);
                }
            }
        } else if (lower.endsWith(".smi") || lower.endsWith(".smiles") || lower.endsWith(".txt")) {
            SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
            String[] lines = text.split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                try {
                    molecules.add(prepare(parser.parseSmiles(parts[0]), title(parts.length > 1 ? parts[1] : "", path, molecules.size())));
                } catch (Exception e) {
                    throw new IOException("cannot read line " + (i + 1) + " of " + path + ": " + e.getMessage(), e);
                }
            }
        } else {
            throw new IOException("unsupported structure file type: " + path);
        }
        if (molecules.isEmpty()) {
            throw new IOException("no molecule in structure file " + path);
        }
        return molecules;
    }

    /** The record's title, or FILE_N (N from 1) for an untitled record. */
    private static String title(String text, Path path, int index) {
        String name = path.getFileName().toString();
        return text.isBlank() ? name.substring(0, name.lastIndexOf('.')) + "_" + (index + 1) : text.trim();
    }

    /** Same form whatever the input: implicit hydrogens, perceived atom types, aromaticity. */
    private static IAtomContainer prepare(IAtomContainer mol, String title) throws Exception {
        mol = AtomContainerManipulator.suppressHydrogens(mol);
        for (IAtom atom : mol.atoms()) {
            atom.setIsAromatic(false);
        }
        for (IBond bond : mol.bonds()) {
            bond.setIsAromatic(false);
        }
        AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
        CDKHydrogenAdder.getInstance(mol.getBuilder()).addImplicitHydrogens(mol);
        new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(mol);
        mol.setProperty(CDKConstants.TITLE, title);
        return mol;
    }

    /** A value with at most 4 decimals; an empty cell for a value that could not be computed. */
    private static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        return new BigDecimal(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static List<String> values(IDescriptorResult result, int count) {
        List<String> values = new ArrayList<>();
        if (result instanceof DoubleResult) {
            values.add(format(((DoubleResult) result).doubleValue()));
        } else if (result instanceof IntegerResult) {
            values.add(Integer.toString(((IntegerResult) result).intValue()));
        } else if (result instanceof DoubleArrayResult) {
            DoubleArrayResult array = (DoubleArrayResult) result;
            for (int i = 0; i < array.length(); i++) {
                values.add(format(array.get(i)));
            }
        }
        while (values.size() < count) {
            values.add("");
        }
        return values;
    }
}
