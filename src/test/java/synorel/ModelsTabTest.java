package synorel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Models tab's jobs on the shipped models, wired as SynoRel wires them.
 */
class ModelsTabTest {

    private ModelEQ modelEQ;
    private ViewEQ viewEQ;

    @BeforeEach
    void openTab() throws Exception {
        FxToolkit.closeAlerts(); // left open by other test classes
        FxToolkit.call(() -> {
            Stage stage = new Stage();
            modelEQ = new ModelEQ();
            viewEQ = new ViewEQ(stage);
            modelEQ.prepareDatasetComboBoxItems(viewEQ.getComboBoxQSARModel());
            modelEQ.setViewEQReference(viewEQ);
            new ControllerEQ(modelEQ, viewEQ, stage);
            return null;
        });
    }

    private QSARModel.QSARINSModel select(String name) throws Exception {
        return FxToolkit.call(() -> {
            viewEQ.getComboBoxQSARModel().getSelectionModel().select(name);
            // the combo box's skin fires this on a user's choice; here it has no skin
            viewEQ.getComboBoxQSARModel().fireEvent(new javafx.event.ActionEvent());
            return modelEQ.getQSARModel(name);
        });
    }

    private void paste(String text) throws Exception {
        FxToolkit.call(() -> {
            ClipboardContent content = new ClipboardContent();
            content.putString(text);
            Clipboard.getSystemClipboard().setContent(content);
            modelEQ.copyPredictionDatasetFromClipboard(viewEQ.getComboBoxQSARModel().getValue());
            return null;
        });
    }

    private static double sumSq(double[] a, double[] b) {
        double s = 0;
        for (int i = 0; i < a.length; i++) {
            s += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return s;
    }

    private static double[] ols(double[][] x, double[] y) {
        double[][] a = new double[x.length][];
        for (int i = 0; i < x.length; i++) {
            a[i] = new double[x[i].length + 1];
            a[i][0] = 1;
            System.arraycopy(x[i], 0, a[i], 1, x[i].length);
        }
        double[][] at = Matrix.transpose(a);
        return Matrix.multiplyVector(Matrix.multiply(Matrix.invert(Matrix.multiply(at, a)), at), y);
    }

    @Test
    void shippedModelsListAndStoreTheFiguresOfTheirOwnTrainingFit() throws Exception {
        assertEquals(List.of("Boiling_point", "Log_Kow"), FxToolkit.call(() -> new ArrayList<>(viewEQ.getComboBoxQSARModel().getItems())));
        for (String name : List.of("Boiling_point", "Log_Kow")) {
            QSARModel.QSARINSModel m = select(name);
            assertEquals(name.equals("Log_Kow") ? "2.x" : "1.x", m.getQSARINSVersion());
            double[][] x = m.getTrainingDescriptorSet();
            double[] y = m.getTrainingExperimentalEndpointSet();
            int n = y.length, k = x[0].length;
            double[] b = ols(x, y);
            for (int j = 0; j <= k; j++) {
                assertEquals(b[j], m.getCoefficient(j), 1e-9 * (1 + Math.abs(b[j])), name + " b" + j);
            }
            double[] fit = Statistic.predictResponseByModelEquation(m.getEquationCoefficients(), x);
            double rss = sumSq(y, fit);
            assertEquals(rss, m.getFittingRSS(), 1e-9 * rss);
            assertEquals(Statistic.calculateDeterminationCoefficient(fit, y), m.getFittingR2(), 1e-12);
            assertEquals(Statistic.calculateExternalSDEP(m.getEquationCoefficients(), x, y), m.getFittingSDEC(), 1e-9);
            assertEquals(Statistic.calculateExternalMAE(m.getEquationCoefficients(), x, y), m.getFittingMAE(), 1e-9);
            assertEquals(Statistic.calculateCCC(m.getEquationCoefficients(), x, y), m.getFittingCCC(), 1e-12);
            assertEquals(Math.sqrt(rss / (n - k - 1)), m.getFittingS(), 1e-9);
            assertEquals(3.0 * (k + 1) / n, m.getInternalValidationHstar(), 1e-15);
            double[] loo = m.getPredictedEndpointSetByLOOEq();
            for (int i = 0; i < n; i++) {
                double[][] xi = new double[n - 1][];
                double[] yi = new double[n - 1];
                for (int r = 0, c = 0; r < n; r++) {
                    if (r != i) {
                        xi[c] = x[r];
                        yi[c++] = y[r];
                    }
                }
                assertEquals(Statistic.predictResponseByModelEquation(ols(xi, yi), new double[][]{x[i]})[0], loo[i], 1e-9 * (1 + Math.abs(loo[i])));
            }
            assertEquals(sumSq(y, loo), m.getInternalValidationPRESS(), 1e-9 * m.getInternalValidationPRESS());
            assertEquals(Statistic.calculateDeterminationCoefficient(loo, y), m.getInternalValidationQ2LOO(), 1e-12);
            assertTrue(new QSARModelDisplay(m).getHTMLqsarEquationAndStatistics().contains("version " + m.getQSARINSVersion()));
        }
        // MW's p-value, from Student's t with n - m - 1 degrees of freedom
        assertTrue(new QSARModelDisplay(select("Boiling_point")).getHTMLqsarEquationAndStatistics().contains("<value-color>4.7e-05</value-color>"));
        assertTrue(FxToolkit.closeAlerts().isEmpty());
    }

    @Test
    void trainingEndpointTableShowsEachTrainingObjectsFitAndLeverage() throws Exception {
        QSARModel.QSARINSModel m = select("Log_Kow");
        ObservableList<ObservableList<Tool.StyledValue>> rows = viewEQ.getTableViewTrainingEndpoint().getItems();
        double[] fit = Statistic.predictResponseByModelEquation(m.getEquationCoefficients(), m.getTrainingDescriptorSet());
        assertEquals(13, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(m.getTrainingSetObjectName()[i], rows.get(i).get(1).value);
            assertEquals(m.getTrainingExperimentalEndpointSet()[i], rows.get(i).get(2).value);
            assertEquals(fit[i], rows.get(i).get(3).value);
        }
        assertEquals("HAT i/i (h* = 0.69)", viewEQ.getStyledTrainingTableColumnTrainingHAT().getText());
        assertEquals(13, viewEQ.getTableViewTrainingDataset().getItems().size());
    }

    @Test
    void pastedRowsAreRangeCheckedAndApplyingThemPredictsAndKeepsThemThroughCopies() throws Exception {
        QSARModel.QSARINSModel m = select("Log_Kow");
        ObservableList<ObservableList<Tool.StyledValue>> rows = viewEQ.getTableViewPredictionDataset().getItems();
        assertEquals(5, rows.size());
        paste("Propylbenzene\t3.49\t0\t3.69\nOut of range\t6.5\t10\n");
        assertEquals(7, rows.size());
        assertEquals("OK", rows.get(4).get(5).value);
        assertEquals("Warning", rows.get(5).get(5).value);
        assertTrue(rows.get(5).get(2).hint.endsWith("(-0.5 ÷ 3.8)"), rows.get(5).get(2).hint);
        assertEquals("Type name here", rows.get(6).get(1).value);

        FxToolkit.call(() -> {
            viewEQ.getButtonApplyModel().fire();
            return null;
        });
        assertFalse(viewEQ.getTabPredictionEndpoint().isDisabled());
        assertEquals(6, m.getPredictionObjectsCount());
        ObservableList<ObservableList<Tool.StyledValue>> predicted = viewEQ.getTableViewPredictionEndpoint().getItems();
        double[] b = m.getEquationCoefficients();
        assertEquals("Propylbenzene", predicted.get(4).get(1).value);
        assertEquals(b[0] + b[1] * 3.49, (Double) predicted.get(4).get(3).value, 1e-12);
        assertEquals("Not provided", predicted.get(0).get(2).value);
        double[][] x = m.getNoMissingPredictionExperimentalDescriptorSet();
        double[] y = m.getNoMissingPredictionExperimentalEndpointSet();
        assertTrue(new QSARModelDisplay(m).getHTMLqsarEquationAndStatistics().contains("Objects:</sub-ctitle-small></td><td><sub-ctitle-small><value-color>4</value-color>"
                + "</sub-ctitle-small></td><td width='100'></td><td><sub-ctitle-small>Q<sup>2</sup><sub>F1</sub>:</sub-ctitle-small></td><td><sub-ctitle-small><value-color>"
                + Tool.getFormattedValueTrailingZeroes(Statistic.calculateQ2F1(b, x, m.getTrainingExperimentalEndpointSet(), y)) + "<"));

        FxToolkit.call(() -> {
            viewEQ.getTableViewTrainingEndpoint().getSelectionModel().selectAll();
            modelEQ.copyStyledTableViewToClipboard(viewEQ.getTableViewTrainingEndpoint());
            viewEQ.getTableViewTrainingDataset().getSelectionModel().selectAll();
            modelEQ.copyNotStyledTableViewToClipboard(viewEQ.getTableViewTrainingDataset());
            return null;
        });
        assertEquals(6, m.getPredictionObjectsCount());
        assertTrue(FxToolkit.call(() -> Clipboard.getSystemClipboard().getString()).startsWith("No.\tName\tXLogP\tTopoPSA"));
        assertTrue(FxToolkit.closeAlerts().isEmpty());
    }

    private static double[][] points(CombinedChart chart, int series) {
        ObservableList<XYChart.Data<Number, Number>> data = chart.getScatterChart().getData().get(series).getData();
        double[][] p = new double[data.size()][];
        for (int i = 0; i < p.length; i++) {
            p[i] = new double[]{data.get(i).getXValue().doubleValue(), data.get(i).getYValue().doubleValue()};
        }
        return p;
    }

    @Test
    void graphsPairEachUserObjectWithItsOwnExperimentalValueAndFollowTypedBounds() throws Exception {
        QSARModel.QSARINSModel m = select("Log_Kow");
        FxToolkit.call(() -> {
            viewEQ.getButtonApplyModel().fire();
            viewEQ.getButtonCalculateGraphs().fire();
            return null;
        });
        ArrayList<CombinedChart> charts = viewEQ.getListCombinedScatterChart();
        double[] exp = m.getNoMissingPredictionExperimentalEndpointSet();
        double[] est = Statistic.predictResponseByModelEquation(m.getEquationCoefficients(), m.getNoMissingPredictionExperimentalDescriptorSet());
        double[][] expVsEst = points(charts.get(ViewEQ.GraphType.EXP_VS_PRED_MODEL_EQ.getGraphIndex()), 1);
        double[][] residuals = points(charts.get(ViewEQ.GraphType.EXP_VS_RESID_MODEL_EQ.getGraphIndex()), 1);
        assertEquals(3, exp.length);
        for (int i = 0; i < exp.length; i++) {
            assertEquals(exp[i], expVsEst[i][0]);
            assertEquals(est[i], expVsEst[i][1], 1e-12);
            assertEquals(est[i], residuals[i][0], 1e-12);
            assertEquals(est[i] - exp[i], residuals[i][1], 1e-12);
        }

        CombinedChart chart = charts.get(ViewEQ.GraphType.EXP_VS_PRED_MODEL_EQ.getGraphIndex());
        FxToolkit.call(() -> {
            chart.getTextFieldXMin().setText("-2");
            chart.getTextFieldXMin().fireEvent(new javafx.event.ActionEvent());
            return null;
        });
        XYChart.Data<Number, Number> diagonalStart = chart.getLineChart().getData().get(0).getData().get(0);
        assertEquals(-2.0, diagonalStart.getXValue().doubleValue());
        assertEquals(-2.0, diagonalStart.getYValue().doubleValue());
    }

    @Test
    void applicabilityDomainLinesOfAUserSetWithoutExperimentalValuesFollowTypedBounds() throws Exception {
        select("Boiling_point");
        paste("Isopropanol\t60.0951\t1\n");
        FxToolkit.call(() -> {
            viewEQ.getButtonApplyModel().fire();
            viewEQ.getButtonCalculateGraphs().fire();
            CombinedChart chart = viewEQ.getListCombinedScatterChart().get(ViewEQ.GraphType.HAT_VS_PRED_MODEL_EQ.getGraphIndex());
            chart.getTextFieldYMin().setText("-50");
            chart.getTextFieldYMin().fireEvent(new javafx.event.ActionEvent());
            assertEquals(-50.0, chart.getLineChart().getData().get(3).getData().get(0).getYValue().doubleValue());
            return null;
        });
    }

    @Test
    void deleteKeepsTheEmptyRowSoApplyPredictsEveryRemainingRow() throws Exception {
        QSARModel.QSARINSModel m = select("Boiling_point");
        paste("Decane\t142.28\t0\nButanal\t72.11\t0\nPropylamine\t59.11\t1\nPentanal\t86.13\t0\n");
        ObservableList<ObservableList<Tool.StyledValue>> rows = viewEQ.getTableViewPredictionDataset().getItems();
        FxToolkit.call(() -> {
            // Propylamine to the empty row, as a shift-click does
            viewEQ.getTableViewPredictionDataset().getSelectionModel().selectRange(2, rows.size());
            deleteSelectedRows();
            viewEQ.getButtonApplyModel().fire();
            return null;
        });
        assertEquals(List.of("Decane", "Butanal", "Type name here"), rows.stream().map(row -> row.get(1).value).toList());
        assertEquals(2, m.getPredictionObjectsCount());
        FxToolkit.call(() -> {
            viewEQ.getTableViewPredictionDataset().getSelectionModel().selectAll();
            deleteSelectedRows();
            return null;
        });
        assertEquals(1, rows.size());
        assertEquals("Type name here", rows.get(0).get(1).value);
    }

    private void deleteSelectedRows() {
        for (javafx.scene.control.MenuItem item : viewEQ.getContextMenuPredictionDataset().getItems()) {
            if (Global.MenuItemName.DELETE.getString().equals(item.getText())) {
                item.fire();
            }
        }
    }

    @Test
    void applyRefusesAnEmptyTableAndAPlaceholderName() throws Exception {
        select("Boiling_point");
        FxToolkit.call(() -> {
            viewEQ.getButtonApplyModel().fire();
            return null;
        });
        assertEquals(List.of("Empty table"), FxToolkit.closeAlerts());
        paste("Type name here\t100\t1\n");
        FxToolkit.call(() -> {
            viewEQ.getButtonApplyModel().fire();
            return null;
        });
        assertEquals(List.of("Cannot apply model"), FxToolkit.closeAlerts());
        assertTrue(viewEQ.getTabPredictionEndpoint().isDisabled());
    }

    @Test
    void aMalformedModelFileIsReportedAndTheOtherModelStillLoads() throws Throwable {
        Path dir = Files.createDirectories(Paths.get("tmp_models_test"));
        try {
            byte[] good = Files.readAllBytes(Paths.get("models", "Log_Kow.smd"));
            Files.write(dir.resolve("Broken.smd"), java.util.Arrays.copyOf(good, 600));
            Files.copy(Paths.get("models", "Boiling_point.smd"), dir.resolve("Boiling_point.smd"));
            Files.copy(Paths.get("models", "Boiling_point.txt"), dir.resolve("Boiling_point.txt"));
            Files.write(dir.resolve("Broken.txt"), "x\n".getBytes());
            FxToolkit.start();
            TemporarySettings.with("models_dir=" + dir.toAbsolutePath().toString().replace("\\", "/"), () -> {
                QSARModel models = new QSARModel();
                assertEquals(Set.of("Boiling_point"), models.getAllModelsName());
                assertEquals(15, models.getModel("Boiling_point").getTrainingObjectsCount());
            });
            assertEquals(List.of("Cannot load Broken.smd file model"), FxToolkit.closeAlerts());
            assertTrue(Files.readString(Paths.get(Configuration.getLogFileName())).contains("Cannot load Broken.smd file model"));
        } finally {
            for (Path f : Files.list(dir).toList()) {
                Files.delete(f);
            }
            Files.delete(dir);
        }
    }

    // Models whose files differ from the shipped ones only in a few fields, and plain-input cases
    // of the statistics and the eigen-solver.

    /** Log_Kow.smd with some bytes changed, loaded from its own models folder. */
    private static QSARModel.QSARINSModel patchedLogKow(Path dir, Consumer<byte[]> patch) throws Throwable {
        byte[] b = Files.readAllBytes(Paths.get("models", "Log_Kow.smd"));
        patch.accept(b);
        Files.write(dir.resolve("Log_Kow.smd"), b);
        Files.copy(Paths.get("models", "Log_Kow.txt"), dir.resolve("Log_Kow.txt"));
        QSARModel[] models = new QSARModel[1];
        TemporarySettings.with("models_dir=" + dir.toString().replace("\\", "/"), () -> models[0] = new QSARModel());
        return models[0].getModel("Log_Kow");
    }

    private static int at(byte[] b, String s) {
        return new String(b, StandardCharsets.ISO_8859_1).indexOf(s);
    }

    @Test
    void aModelWhoseDescriptorsAreNotItsFirstColumnsUsesTheSelectedColumns(@TempDir Path dir) throws Throwable {
        QSARModel.QSARINSModel shipped = select("Log_Kow");
        QSARModel.QSARINSModel m = patchedLogKow(dir, b -> {
            b[at(b, "XLogP") - 8] = 2; // descriptors XLogP and logKow
            b[b.length - 4] = 1; // endpoint TopoPSA
        });
        double[][] x = m.getTrainingDescriptorSet();
        for (int i = 0; i < x.length; i++) {
            assertArrayEquals(new double[]{shipped.getTrainingDescriptorSet()[i][0], shipped.getTrainingExperimentalEndpointSet()[i]}, x[i]);
        }
        assertEquals(shipped.getEndpointMinValueTrainingSet(), m.getDescriptorMinValueTrainingSet(1));
        assertEquals(shipped.getEndpointMaxValueTrainingSet(), m.getDescriptorMaxValueTrainingSet(1));
        assertEquals(3.15, m.getDescriptorMaxValuePredictionSet(1), 1e-12); // Ethylbenzene
        m.deleteAllPredictionMolecules();
        m.addPredictionMolecule("Benzene", new ArrayList<>(List.of(2.0, 2.1)), 0.0);
        assertArrayEquals(new double[]{2.0, 2.1}, m.getAllPredictionDescriptorSet()[0]);
        assertArrayEquals(new double[]{0.0}, m.getNoMissingPredictionExperimentalEndpointSet());
    }

    @Test
    void excludedRowsAndEqualStandardizedCoefficientsLoseNoObjectNorDescriptor(@TempDir Path dir) throws Throwable {
        QSARModel.QSARINSModel shipped = select("Log_Kow");
        // the shipped model keeps its excluded object after the user rows once these are applied
        shipped.deleteAllPredictionMolecules();
        shipped.addPredictionMolecule("Toluene", new ArrayList<>(List.of(2.5, 0.0)), 2.7);
        shipped.updatePredictionMolecule(0, new ArrayList<>(List.of(2.4, 0.0)), Double.NaN);
        assertArrayEquals(new double[]{2.4, 0.0}, shipped.getAllPredictionDescriptorSet()[0]);

        QSARModel.QSARINSModel m = patchedLogKow(dir, b -> {
            b[at(b, "Cyclohexane") + 11 + 4 + 2 * 4] = 0; // 1-Butanol excluded
            int std = at(b, "\u0003\0\0\0" + "\0".repeat(10)) + 4; // count 3, intercept 0
            System.arraycopy(b, std + 10, b, std + 20, 10); // TopoPSA's standardized coefficient = XLogP's
        });
        double[] loo = shipped.getPredictedEndpointSetByLOOEq();
        double[] expected = new double[12];
        for (int i = 0, j = 0; i < loo.length; i++) {
            if (i != 2) {
                expected[j++] = loo[i];
            }
        }
        assertArrayEquals(expected, m.getPredictedEndpointSetByLOOEq());
        String html = new QSARModelDisplay(m).getHTMLqsarEquationAndStatistics();
        assertTrue(html.contains("∙XLogP") && html.contains("∙TopoPSA"));
    }

    @Test
    void r2mAndTheEigenSolverOnPlainInput() {
        assertEquals(0.72, Statistic.calculateR2m(0.8, 0.81), 1e-12);

        double[] d = {-1, 2, -2, -2};
        double[] e = {1, 1, 1, 0};
        Matrix.QLEigenResult ql = Matrix.calculateQLImplicitShift(new double[][]{d.clone(), e.clone()},
                new double[][]{{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}});
        assertTrue(ql.isQLConverged);
        double[][] v = ql.eigenVector;
        for (int k = 0; k < 4; k++) {
            for (int i = 0; i < 4; i++) {
                double tv = d[i] * v[i][k] + (i > 0 ? e[i - 1] * v[i - 1][k] : 0) + (i < 3 ? e[i] * v[i + 1][k] : 0);
                assertEquals(ql.eigenValue[0][k] * v[i][k], tv, 1e-12);
            }
        }
    }
}
