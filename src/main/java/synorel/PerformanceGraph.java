/*
 * Computes the data for four performance charts of a fitted linear model and draws each one on a
 * CombinedChart, which is a scatter chart with a line chart laid over it.
 * createModelPerformanceGraphs first fills the instance arrays: predictions from the equation
 * coefficients, residuals, leverages taken from the diagonal of a HAT matrix, and standardized
 * residuals. It does this for the training set and, when present, for the user set, which is split
 * into objects with and without an experimental endpoint. Each create method then sets the scatter
 * axes from the data range, stores that range on the CombinedChart, and adds scatter series. It
 * copies the title, labels and bounds onto the line chart and adds reference-line series in a
 * fixed order. The public update methods rewrite those line series by index, so they rely on that
 * order and on the fields set by the last createModelPerformanceGraphs call.
 */
package synorel;

import java.util.ArrayList;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Tooltip;

import synorel.QSARModel.QSARINSModel;
import synorel.ViewEQ.GraphType;

public class PerformanceGraph {

    //model graph data

    private double[] trainingExperimentalEndpoint = null; //training set experimental end point set
    private double[] trainingEndpointPredictedByModelEquation = null; //training set predicted by model

    private double[] predictionExperimentalEndpoint = null; //prediction set with experimental end point
    private double[] predictionEndpointPredictedByModelEquation = null; //prediction set predicted by model equation

    private double[] trainingEndpointResidualPredictedByModelEquation = null; //training set residual
    private double[] predictionEndpointResidualPredictedByModelEquation = null; //prediction set residual

    /**
     * Holds the diagonal element h_ii of the training HAT matrix, one leverage per training
     * object, in training order.
     */
    private double[] trainingHAT = null; //training set HAT
    /**
     * Holds the diagonal of the HAT matrix for user objects that have an experimental endpoint, in
     * the same order as predictionExperimentalEndpoint.
     */
    private double[] predictionHAT = null; //prediction set HAT

    /**
     * Each entry is the residual divided by the fitting S times sqrt(1 - h_ii), using the matching
     * trainingHAT entry.
     */
    private double[] trainingEndpointStandadizedResidualPredictedByModelEquation = null; //training residual standardized
    private double[] predictionEndpointStandadizedResidualPredictedByModelEquation = null;//prediction residual standardized

    private double[] predictionEndpointWithExpPredictedByModelEquation = null; //prediction set with experimental end point
    private double[] predictionEndpointNoExpPredictedByModelEquation = null; //prediction set no experimental end point

    /**
     * Both this array and predictionNoExpHAT are filled by splitting one HAT matrix built over all
     * user objects, so their combined length equals the user object count.
     */
    private double[] predictionWithExpHAT = null; //prediction set with experimental end point HAT
    private double[] predictionNoExpHAT = null; //prediction set no experimental end point HAT

    /**
     * Package-private and stateless; every array stays null until createModelPerformanceGraphs
     * runs.
     */
    PerformanceGraph() {
    }

    /**
     * Create all 4 model performance graphs.
     */
    public void createModelPerformanceGraphs(ArrayList<CombinedChart> combinedChartGroup, QSARINSModel qsarInsModel) {
	// This must run before the four create calls, because they only read the arrays it fills and
	// compute nothing from the model themselves.
	this.calculateAllGraphsData(qsarInsModel);

	// Each chart goes into the CombinedChart at the index its GraphType gives, so the group must
	// hold an entry at each of those four indices.
	this.createEndpointScatterChart(combinedChartGroup.get(GraphType.EXP_VS_PRED_MODEL_EQ.getGraphIndex()),
		"Experimental vs. estimated" + System.lineSeparator() + "Endpoint: " + Tool.removeHtmlTags(qsarInsModel.getEndpointNameWithUnitMeasure()), qsarInsModel);
	this.createResidualChart(combinedChartGroup.get(GraphType.EXP_VS_RESID_MODEL_EQ.getGraphIndex()),
		"Residuals" + System.lineSeparator() + "Endpoint: " + Tool.removeHtmlTags(qsarInsModel.getEndpointNameWithUnitMeasure()), qsarInsModel);
	this.createWilliamChart(combinedChartGroup.get(GraphType.HAT_VS_STD_RESID_MODEL_EQ.getGraphIndex()),
		"Williams plot" + System.lineSeparator() + "Endpoint: " + Tool.removeHtmlTags(qsarInsModel.getEndpointNameWithUnitMeasure()), qsarInsModel);
	this.createApplicabilityDomainChart(combinedChartGroup.get(GraphType.HAT_VS_PRED_MODEL_EQ.getGraphIndex()),
		"Insubria graph" + System.lineSeparator() + "Endpoint: " + Tool.removeHtmlTags(qsarInsModel.getEndpointNameWithUnitMeasure()), qsarInsModel);
    }

    private void calculateAllGraphsData(QSARINSModel qsarInsModel) {
	//1) Endpoint scatter chart data.
	//Training set data.
	this.trainingExperimentalEndpoint = qsarInsModel.getTrainingExperimentalEndpointSet();
	// Predictions come from the model coefficients applied to the training descriptors. The
	// residual loop below reads both arrays at the same i, so each must have one entry per
	// training object.
	this.trainingEndpointPredictedByModelEquation = Statistic.predictResponseByModelEquation(qsarInsModel.getEquationCoefficients(), qsarInsModel.getTrainingDescriptorSet());

	//Residual.
	this.trainingEndpointResidualPredictedByModelEquation = new double[qsarInsModel.getTrainingObjectsCount()];
	for (int i = 0; i < qsarInsModel.getTrainingObjectsCount(); i++) {
	    // A residual is the predicted value minus the experimental value. For example, predicted
	    // 3.4 and experimental 3.1 give +0.3, so points above zero were overestimated.
	    this.trainingEndpointResidualPredictedByModelEquation[i] = this.trainingEndpointPredictedByModelEquation[i] - this.trainingExperimentalEndpoint[i];
	}

	//User set with experimental endpoint data.
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    // These two fields are only assigned when the user set has objects with an experimental
	    // endpoint. Every later read of them sits behind the same count check.
	    this.predictionExperimentalEndpoint = qsarInsModel.getNoMissingPredictionExperimentalEndpointSet();
	    this.predictionEndpointPredictedByModelEquation = Statistic.predictResponseByModelEquation(qsarInsModel.getEquationCoefficients(), qsarInsModel.getNoMissingPredictionExperimentalDescriptorSet());
	}
	//Residual.
	//Reset.
	this.predictionEndpointResidualPredictedByModelEquation = null;
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.predictionEndpointResidualPredictedByModelEquation = new double[qsarInsModel.getPredictionNoMissingExperimentalEndpointCount()];
	    for (int i = 0; i < qsarInsModel.getPredictionNoMissingExperimentalEndpointCount(); i++) {
		this.predictionEndpointResidualPredictedByModelEquation[i] = this.predictionEndpointPredictedByModelEquation[i] - this.predictionExperimentalEndpoint[i];
	    }
	}

	//2) HAT dist. data.
	double[][] trainingHatMatrix = Statistic.calculateHAT(qsarInsModel.getTrainingDescriptorSet());
	// Only the diagonal of the square HAT matrix is kept; its length sets the number of training
	// leverages.
	this.trainingHAT = new double[trainingHatMatrix.length];
	for (int i = 0; i < trainingHatMatrix.length; i++) {
	    this.trainingHAT[i] = trainingHatMatrix[i][i];
	}
	//Reset.
	this.predictionHAT = null;
	double[][] predictionHatMatrix = null;
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    // User leverages come from a matrix built from both the training and the user descriptor
	    // sets, and only its diagonal is kept, one value per user object with an endpoint.
	    predictionHatMatrix = Statistic.calculatePredictionHAT(qsarInsModel.getTrainingDescriptorSet(), qsarInsModel.getNoMissingPredictionExperimentalDescriptorSet());
	    this.predictionHAT = new double[predictionHatMatrix.length];
	    for (int i = 0; i < predictionHatMatrix.length; i++) {
		this.predictionHAT[i] = predictionHatMatrix[i][i];
	    }
	}

	//3) Residual standardized dist. data.
	//Training.
	this.trainingEndpointStandadizedResidualPredictedByModelEquation = new double[this.trainingExperimentalEndpoint.length];
	for (int i = 0; i < this.trainingExperimentalEndpoint.length; i++) {
	    // Example: predicted 5.2, experimental 5.0, S 0.4 and h_ii 0.19 give 0.2 / (0.4 * 0.9) ≈
	    // 0.556. When h_ii reaches 1, the double division yields an infinite or NaN value and does
	    // not throw.
	    this.trainingEndpointStandadizedResidualPredictedByModelEquation[i]
		    = (this.trainingEndpointPredictedByModelEquation[i] - this.trainingExperimentalEndpoint[i])
		    / (qsarInsModel.getFittingS() * StrictMath.sqrt(1 - trainingHatMatrix[i][i]));
	}
	//User set with experimental endpoint data.
	//Reset.
	this.predictionEndpointStandadizedResidualPredictedByModelEquation = null;
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.predictionEndpointStandadizedResidualPredictedByModelEquation = new double[this.predictionExperimentalEndpoint.length];
	    for (int i = 0; i < this.predictionExperimentalEndpoint.length; i++) {
		// predictionHatMatrix is non-null here because it was built under the same count condition
		// above.
		this.predictionEndpointStandadizedResidualPredictedByModelEquation[i]
			= (this.predictionEndpointPredictedByModelEquation[i] - this.predictionExperimentalEndpoint[i])
			/ (qsarInsModel.getFittingS() * StrictMath.sqrt(1 - predictionHatMatrix[i][i]));
	    }
	}
	//4) HAT dist. data with experimental endpoint, and no experimental endpoint data.
	//Reset.
	this.predictionEndpointWithExpPredictedByModelEquation = null;
	this.predictionEndpointNoExpPredictedByModelEquation = null;

	//User set with experimental endpoint data.
	if (qsarInsModel.getPredictionObjectsCount() > 0) {
	    // This block is guarded by the total user object count and not by the count of objects
	    // with an endpoint.
	    this.predictionExperimentalEndpoint = qsarInsModel.getNoMissingPredictionExperimentalEndpointSet();
	}

	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.predictionEndpointWithExpPredictedByModelEquation = Statistic.predictResponseByModelEquation(qsarInsModel.getEquationCoefficients(), qsarInsModel.getNoMissingPredictionExperimentalDescriptorSet());
	}
	// Objects without an experimental endpoint still get predictions, so they can be placed on the
	// applicability-domain chart even though they have no residual.
	if (qsarInsModel.getPredictionMissingExperimentalEndpointCount() > 0) {
	    this.predictionEndpointNoExpPredictedByModelEquation = Statistic.predictResponseByModelEquation(qsarInsModel.getEquationCoefficients(), qsarInsModel.getMissingPredictionExperimentalDescriptorSet());
	}

	//HAT data.
	double[][] allPredictionHatMatrix = null;
	if (qsarInsModel.getPredictionObjectsCount() > 0) {
	    // One HAT matrix covers every user object in its original order. The loop below routes
	    // each diagonal value to the with-endpoint or no-endpoint array.
	    allPredictionHatMatrix = Statistic.calculatePredictionHAT(qsarInsModel.getTrainingDescriptorSet(), qsarInsModel.getAllPredictionDescriptorSet());
	    this.predictionWithExpHAT = new double[qsarInsModel.getPredictionNoMissingExperimentalEndpointCount()];
	    this.predictionNoExpHAT = new double[qsarInsModel.getPredictionMissingExperimentalEndpointCount()];

	    Tool.CheckedValue[] allPredictionExperimentalEndpointSet = qsarInsModel.getAllPredictionExperimentalEndpointSet();
	    // The index j counts non-missing objects and k counts missing ones. Each array keeps the
	    // relative order of the full user list, and their sizes above must match how many entries
	    // are flagged missing or not.
	    int j = 0, k = 0;
	    for (int i = 0; i < allPredictionExperimentalEndpointSet.length; i++) {
		if (allPredictionExperimentalEndpointSet[i].isMissing) {
		    this.predictionNoExpHAT[k] = allPredictionHatMatrix[i][i];
		    k++;
		} else {
		    this.predictionWithExpHAT[j] = allPredictionHatMatrix[i][i];
		    j++;
		}
	    }
	}
    }

    private void createEndpointScatterChart(CombinedChart combinedChart, String scatterChartTitle, QSARINSModel qsarInsModel) {
	double min;
	double max;
	double border;

	combinedChart.getScatterChart().getData().clear();
	combinedChart.getScatterChart().setTitle(scatterChartTitle);
	combinedChart.getScatterChart().getXAxis().setLabel("Experimental endpoint");
	combinedChart.getScatterChart().getYAxis().setLabel("Estimated endpoint");

	// X and Y share one range, the union of experimental and predicted values of both sets.
	// Because both axes get identical bounds, the identity diagonal runs corner to corner at 45
	// degrees.
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    min = Math.min(Math.min(Tool.getMinValue(this.trainingExperimentalEndpoint), Tool.getMinValue(this.trainingEndpointPredictedByModelEquation)),
		    Math.min(Tool.getMinValue(this.predictionExperimentalEndpoint), Tool.getMinValue(this.predictionEndpointPredictedByModelEquation)));
	    max = Math.max(Math.max(Tool.getMaxValue(this.trainingExperimentalEndpoint), Tool.getMaxValue(this.trainingEndpointPredictedByModelEquation)),
		    Math.max(Tool.getMaxValue(this.predictionExperimentalEndpoint), Tool.getMaxValue(this.predictionEndpointPredictedByModelEquation)));
	    // Example: min 1 and max 5 give a border of 0.2, so both axes run from 0.8 to 5.2 with a
	    // tick every 0.4.
	    border = this.calculateMargin(max, min);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, border);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), min, max, border);
	    combinedChart.storeXAxisRange(min - border, max + border);
	    combinedChart.storeYAxisRange(min - border, max + border);
	} else { //training only.
	    min = Math.min(Tool.getMinValue(this.trainingExperimentalEndpoint), Tool.getMinValue(this.trainingEndpointPredictedByModelEquation));
	    max = Math.max(Tool.getMaxValue(this.trainingExperimentalEndpoint), Tool.getMaxValue(this.trainingEndpointPredictedByModelEquation));
	    border = this.calculateMargin(max, min);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, border);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), min, max, border);
	    combinedChart.storeXAxisRange(min - border, max + border);
	    combinedChart.storeYAxisRange(min - border, max + border);
	}
	// The scatter series order is Training first, then User set. Later get(0) and get(1) calls
	// depend on this order when naming the line series.
	this.addChartXYSeries("Training", combinedChart.getScatterChart(), combinedChart.getSeriesTraining(), qsarInsModel.getTrainingSetObjectName(), this.trainingExperimentalEndpoint, this.trainingEndpointPredictedByModelEquation);
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.addChartXYSeries("User set", combinedChart.getScatterChart(), combinedChart.getSeriesPredictionWithExp(), qsarInsModel.getNoMissingPredictionExperimentalSetObjectName(), this.predictionExperimentalEndpoint, this.predictionEndpointPredictedByModelEquation);
	}

	// The line chart's bounds are copied only after the scatter axes are set, so the overlay lines
	// up with the points.
	this.matchCombinedGraph(combinedChart);
	// One diagonal is added per scatter series and named after it. It runs from min - margin to
	// max + margin, which are exactly the padded axis bounds, so the line spans the whole plot.
	this.addChartXYSeriesDiagonal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName(), min - this.calculateMargin(max, min), max + this.calculateMargin(max, min));
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.addChartXYSeriesDiagonal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName(), min - this.calculateMargin(max, min), max + this.calculateMargin(max, min));
	}

	// The overlay's own title, axes, legend and grid are styled away so only its lines show over
	// the scatter chart.
	this.hideOverlappingLineChartDisplay(combinedChart.getLineChart());
    }

    /**
     * Moves both ends of each diagonal to (min, min) and (max, max). Line series 0 belongs to
     * training and series 1 to the user set, which is the order createEndpointScatterChart added
     * them in.
     */
    public void updateEndpointScatterChart(CombinedChart combinedChart, QSARINSModel qsarInsModel, double min, double max) {
	((Series) combinedChart.getLineChart().getData().get(0)).getData().set(0, new XYChart.Data(min, min));
	((Series) combinedChart.getLineChart().getData().get(0)).getData().set(1, new XYChart.Data(max, max));
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    ((Series) combinedChart.getLineChart().getData().get(1)).getData().set(0, new XYChart.Data(min, min));
	    ((Series) combinedChart.getLineChart().getData().get(1)).getData().set(1, new XYChart.Data(max, max));
	}
    }

    private void createResidualChart(CombinedChart combinedChart, String scatterChartTitle, QSARINSModel qsarInsModel) {
	double min;
	double max;

	combinedChart.getScatterChart().getData().clear();
	combinedChart.getScatterChart().setTitle(scatterChartTitle);
	combinedChart.getScatterChart().getXAxis().setLabel("Estimated endpoint");
	combinedChart.getScatterChart().getYAxis().setLabel("Endpoint residual");

	//Get X,Y min and max.
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    // The X axis of the residual plot shows predicted values, so its range comes from the
	    // training and user predictions only.
	    min = Math.min(Tool.getMinValue(this.trainingEndpointPredictedByModelEquation), Tool.getMinValue(this.predictionEndpointPredictedByModelEquation));
	    max = Math.max(Tool.getMaxValue(this.trainingEndpointPredictedByModelEquation), Tool.getMaxValue(this.predictionEndpointPredictedByModelEquation));
	    double xAxisBorder = this.calculateMargin(max, min);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, xAxisBorder);
	    combinedChart.storeXAxisRange(min - xAxisBorder, max + xAxisBorder);
	} else {//training only.
	    min = Tool.getMinValue(this.trainingEndpointPredictedByModelEquation);
	    max = Tool.getMaxValue(this.trainingEndpointPredictedByModelEquation);
	    double xAxisBorder = this.calculateMargin(max, min);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, xAxisBorder);
	    combinedChart.storeXAxisRange(min - xAxisBorder, max + xAxisBorder);
	}

	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    min = Math.min(Tool.getMinValue(this.trainingEndpointResidualPredictedByModelEquation), Tool.getMinValue(this.predictionEndpointResidualPredictedByModelEquation));
	    max = Math.max(Tool.getMaxValue(this.trainingEndpointResidualPredictedByModelEquation), Tool.getMaxValue(this.predictionEndpointResidualPredictedByModelEquation));
	    // The Y axis is symmetric around zero. The largest absolute residual is truncated to an
	    // integer and then 1 is added. Example: residuals from -1.3 to 0.8 give (int)1.3 + 1 = 2,
	    // so the axis spans -2.2 to 2.2 with a tick of 0.4.
	    double yAxisBorder = (int) Math.max(Math.abs(min), Math.abs(max)) + 1;
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), -yAxisBorder, yAxisBorder, yAxisBorder / 10.0);
	    combinedChart.storeYAxisRange(-yAxisBorder, yAxisBorder);
	} else { //training only.
	    min = Tool.getMinValue(this.trainingEndpointResidualPredictedByModelEquation);
	    max = Tool.getMaxValue(this.trainingEndpointResidualPredictedByModelEquation);
	    double yAxisBorder = (int) Math.max(Math.abs(min), Math.abs(max)) + 1;
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), -yAxisBorder, yAxisBorder, yAxisBorder / 10.0);
	    combinedChart.storeYAxisRange(-yAxisBorder, yAxisBorder);
	}

	this.addChartXYSeries("Training", combinedChart.getScatterChart(), combinedChart.getSeriesTraining(), qsarInsModel.getTrainingSetObjectName(), this.trainingEndpointPredictedByModelEquation, this.trainingEndpointResidualPredictedByModelEquation);
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.addChartXYSeries("User set", combinedChart.getScatterChart(), combinedChart.getSeriesPredictionWithExp(), qsarInsModel.getNoMissingPredictionExperimentalSetObjectName(), this.predictionEndpointPredictedByModelEquation, this.predictionEndpointResidualPredictedByModelEquation);
	}

	this.matchCombinedGraph(combinedChart);
	// The residual plot has no reference lines. Each scatter series still gets a matching line
	// series holding a single NaN point, which keeps the line chart's series count and names in
	// step while drawing nothing.
	this.addChartXYSeriesEmpty(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName());
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.addChartXYSeriesEmpty(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName());
	}
	this.hideOverlappingLineChartDisplay(combinedChart.getLineChart());
    }

    private void createWilliamChart(CombinedChart combinedChart, String scatterChartTitle, QSARINSModel qsarInsModel) {
	double min;
	double max;

	combinedChart.getScatterChart().getData().clear();
	combinedChart.getScatterChart().setTitle(scatterChartTitle);
	// h* is shown in the axis label and is also used as the X position of the vertical reference
	// line added below.
	combinedChart.getScatterChart().getXAxis().setLabel("HAT i/i (h* = " + Tool.getFormattedValueTrailingZeroes(qsarInsModel.getInternalValidationHstar()) + ") ");
	combinedChart.getScatterChart().getYAxis().setLabel("Standardized endpoint residual");

	//Get X,Y min and max.
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    // The X axis of the Williams plot is the leverage, spanning both training and user HAT
	    // values.
	    min = Math.min(Tool.getMinValue(this.trainingHAT), Tool.getMinValue(this.predictionHAT));
	    max = Math.max(Tool.getMaxValue(this.trainingHAT), Tool.getMaxValue(this.predictionHAT));
	    double xAxisBorder = this.calculateMargin(max, min);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, xAxisBorder);
	    combinedChart.storeXAxisRange(min - xAxisBorder, max + xAxisBorder);
	} else { //training only.
	    min = Tool.getMinValue(this.trainingHAT);
	    max = Tool.getMaxValue(this.trainingHAT);
	    double xAxisBorder = this.calculateMargin(max, min);
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, xAxisBorder);
	    combinedChart.storeXAxisRange(min - xAxisBorder, max + xAxisBorder);
	}

	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    min = Math.min(Tool.getMinValue(this.trainingEndpointStandadizedResidualPredictedByModelEquation), Tool.getMinValue(this.predictionEndpointStandadizedResidualPredictedByModelEquation));
	    max = Math.max(Tool.getMaxValue(this.trainingEndpointStandadizedResidualPredictedByModelEquation), Tool.getMaxValue(this.predictionEndpointStandadizedResidualPredictedByModelEquation));
	    double yAxisBorder = (int) Math.max(Math.abs(min), Math.abs(max)) + 1;
	    // Unlike the residual chart, these bounds have no padding. Example: with yAxisBorder 2 the
	    // axis runs exactly from -2 to 2 with a tick of 0.2.
	    this.setAxisBoundNoBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), -yAxisBorder, yAxisBorder, yAxisBorder / 10.0);
	    combinedChart.storeYAxisRange(-yAxisBorder, yAxisBorder);
	} else { //training only.
	    min = Tool.getMinValue(this.trainingEndpointStandadizedResidualPredictedByModelEquation);
	    max = Tool.getMaxValue(this.trainingEndpointStandadizedResidualPredictedByModelEquation);
	    double yAxisBorder = (int) Math.max(Math.abs(min), Math.abs(max)) + 1;
	    this.setAxisBoundNoBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), - yAxisBorder, yAxisBorder, yAxisBorder / 10.0);
	    combinedChart.storeYAxisRange(-yAxisBorder, yAxisBorder);
	}

	this.addChartXYSeries("Training", combinedChart.getScatterChart(), combinedChart.getSeriesTraining(), qsarInsModel.getTrainingSetObjectName(), this.trainingHAT, this.trainingEndpointStandadizedResidualPredictedByModelEquation);
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.addChartXYSeries("User set", combinedChart.getScatterChart(), combinedChart.getSeriesPredictionWithExp(), qsarInsModel.getNoMissingPredictionExperimentalSetObjectName(), this.predictionHAT, this.predictionEndpointStandadizedResidualPredictedByModelEquation);
	}

	this.matchCombinedGraph(combinedChart);
	// For each scatter series, three line series are added in a fixed order: a vertical line at h*
	// across the Y bounds, then horizontal lines at minus and plus the standardized residual
	// threshold across the X bounds. updateWilliamChart depends on this order.
	this.addChartXYSeriesVertical(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName(), qsarInsModel.getInternalValidationHstar(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getUpperBound());//HAT TRAINING.
	this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName(), -Global.STANDARD_RES_THRESHOLD, ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//-2.5 TRAINING.
	this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName(), Global.STANDARD_RES_THRESHOLD, ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//2.5 TRAINING.
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.addChartXYSeriesVertical(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName(), qsarInsModel.getInternalValidationHstar(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getUpperBound());//HAT USER SET.
	    this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName(), -Global.STANDARD_RES_THRESHOLD, ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//-2.5 USER SET.
	    this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName(), Global.STANDARD_RES_THRESHOLD, ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//2.5 USER SET.
	}
	this.hideOverlappingLineChartDisplay(combinedChart.getLineChart());
    }

    /**
     * Indices 0 to 2 are the training lines: the h* line, the lower threshold and the upper
     * threshold. Indices 3 to 5 repeat them for the user set and exist only when it has objects
     * with an endpoint.
     */
    public void updateWilliamChart(CombinedChart combinedChart, QSARINSModel qsarInsModel, double minX, double maxX, double minY, double maxY) {
	((Series) combinedChart.getLineChart().getData().get(0)).getData().set(0, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), minY));//HAT TRAINING.
	((Series) combinedChart.getLineChart().getData().get(0)).getData().set(1, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), maxY));

	((Series) combinedChart.getLineChart().getData().get(1)).getData().set(0, new XYChart.Data(minX, -Global.STANDARD_RES_THRESHOLD));//-2.5 TRAINING.
	((Series) combinedChart.getLineChart().getData().get(1)).getData().set(1, new XYChart.Data(maxX, -Global.STANDARD_RES_THRESHOLD));

	((Series) combinedChart.getLineChart().getData().get(2)).getData().set(0, new XYChart.Data(minX, Global.STANDARD_RES_THRESHOLD));//2.5 TRAINING.
	((Series) combinedChart.getLineChart().getData().get(2)).getData().set(1, new XYChart.Data(maxX, Global.STANDARD_RES_THRESHOLD));

	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    ((Series) combinedChart.getLineChart().getData().get(3)).getData().set(0, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), minY));
	    ((Series) combinedChart.getLineChart().getData().get(3)).getData().set(1, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), maxY));

	    ((Series) combinedChart.getLineChart().getData().get(4)).getData().set(0, new XYChart.Data(minX, -Global.STANDARD_RES_THRESHOLD));
	    ((Series) combinedChart.getLineChart().getData().get(4)).getData().set(1, new XYChart.Data(maxX, -Global.STANDARD_RES_THRESHOLD));

	    ((Series) combinedChart.getLineChart().getData().get(5)).getData().set(0, new XYChart.Data(minX, Global.STANDARD_RES_THRESHOLD));
	    ((Series) combinedChart.getLineChart().getData().get(5)).getData().set(1, new XYChart.Data(maxX, Global.STANDARD_RES_THRESHOLD));
	}
    }

    private void createApplicabilityDomainChart(CombinedChart combinedChart, String scatterChartTitle, QSARINSModel qsarInsModel) {
	double min;
	double max;

	combinedChart.getScatterChart().getData().clear();
	combinedChart.getScatterChart().setTitle(scatterChartTitle);
	combinedChart.getScatterChart().getXAxis().setLabel("HAT i/i (h* = " + Tool.getFormattedValueTrailingZeroes(qsarInsModel.getInternalValidationHstar()) + ") ");
	combinedChart.getScatterChart().getYAxis().setLabel("Estimated endpoint");

	//Get X,Y min and max.
	if (qsarInsModel.getPredictionObjectsCount() > 0) {//user set E + N.
	    // The with-endpoint leverages are concatenated first, then the no-endpoint ones, so the X
	    // range covers every user object.
	    double[] allPredictionHat = new double[this.predictionWithExpHAT.length + this.predictionNoExpHAT.length];
	    for (int i = 0; i < this.predictionWithExpHAT.length; i++) {
		allPredictionHat[i] = this.predictionWithExpHAT[i];
	    }
	    int j = 0;
	    for (int i = this.predictionWithExpHAT.length; i < this.predictionWithExpHAT.length + this.predictionNoExpHAT.length; i++) {
		allPredictionHat[i] = this.predictionNoExpHAT[j];
		j++;
	    }
	    min = Math.min(Tool.getMinValue(this.trainingHAT), Tool.getMinValue(allPredictionHat));
	    max = Math.max(Tool.getMaxValue(this.trainingHAT), Tool.getMaxValue(allPredictionHat));
	    double xAxisBorder = this.calculateMargin(max, min);//border
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, xAxisBorder);
	    combinedChart.storeXAxisRange(min - xAxisBorder, max + xAxisBorder);
	} else { //training only.
	    min = Tool.getMinValue(this.trainingHAT);
	    max = Tool.getMaxValue(this.trainingHAT);
	    double xAxisBorder = this.calculateMargin(max, min);//border.
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getXAxis(), min, max, xAxisBorder);
	    combinedChart.storeXAxisRange(min - xAxisBorder, max + xAxisBorder);
	}

	if (qsarInsModel.getPredictionObjectsCount() > 0) {//user set E + N.
	    int j = 0;
	    int k = 0;
	    // Either prediction array may be null when its group is empty, so its contributed length
	    // defaults to 0 before the arrays are joined.
	    if (this.predictionEndpointWithExpPredictedByModelEquation != null) {
		j = this.predictionEndpointWithExpPredictedByModelEquation.length;
	    }
	    if (this.predictionEndpointNoExpPredictedByModelEquation != null) {
		k = this.predictionEndpointNoExpPredictedByModelEquation.length;
	    }

	    double[] predictionEndpointWithExpNoExpPredictedByModelEquation = new double[j + k];
	    for (int i = 0; i < j; i++) {
		predictionEndpointWithExpNoExpPredictedByModelEquation[i] = this.predictionEndpointWithExpPredictedByModelEquation[i];
	    }

	    for (int i = 0; i < k; i++) {
		predictionEndpointWithExpNoExpPredictedByModelEquation[j + i] = this.predictionEndpointNoExpPredictedByModelEquation[i];
	    }

	    // The Y axis is the predicted endpoint over training and all user objects, padded by a
	    // twentieth of its span on each side.
	    min = Math.min(Tool.getMinValue(this.trainingEndpointPredictedByModelEquation), Tool.getMinValue(predictionEndpointWithExpNoExpPredictedByModelEquation));
	    max = Math.max(Tool.getMaxValue(this.trainingEndpointPredictedByModelEquation), Tool.getMaxValue(predictionEndpointWithExpNoExpPredictedByModelEquation));
	    double yAxixBorder = this.calculateMargin(max, min);//border
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), min, max, yAxixBorder);
	    combinedChart.storeYAxisRange(min - yAxixBorder, max + yAxixBorder);
	} else { //training only.
	    min = Tool.getMinValue(this.trainingEndpointPredictedByModelEquation);
	    max = Tool.getMaxValue(this.trainingEndpointPredictedByModelEquation);
	    double yAxisBorder = this.calculateMargin(max, min);//border.
	    this.setAxisBoundWithBorder((NumberAxis) combinedChart.getScatterChart().getYAxis(), min, max, yAxisBorder);
	    combinedChart.storeYAxisRange(min - yAxisBorder, max + yAxisBorder);
	}

	// The Y values are predictions and not experimental values, so training and user objects
	// without an endpoint share the same axis meaning.
	this.addChartXYSeries("Training", combinedChart.getScatterChart(), combinedChart.getSeriesTraining(), qsarInsModel.getTrainingSetObjectName(), this.trainingHAT, this.trainingEndpointPredictedByModelEquation);//training.
	if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() > 0) {
	    this.addChartXYSeries("User set E", combinedChart.getScatterChart(), combinedChart.getSeriesPredictionWithExp(), qsarInsModel.getNoMissingPredictionExperimentalSetObjectName(), this.predictionWithExpHAT, this.predictionEndpointWithExpPredictedByModelEquation);//user set E.
	}
	if (qsarInsModel.getPredictionMissingExperimentalEndpointCount() > 0) {
	    // When no user object has an endpoint, predictionWithExpHAT has length 0, so this adds an
	    // empty series. It still occupies scatter index 1, which keeps User set N at index 2 and
	    // gives the user-set line series below a name to read from get(1).
	    if (qsarInsModel.getPredictionNoMissingExperimentalEndpointCount() < 1) {
		this.addChartXYSeries("No exp. av.", combinedChart.getScatterChart(), combinedChart.getSeriesPredictionWithExp(), qsarInsModel.getNoMissingPredictionExperimentalSetObjectName(), this.predictionWithExpHAT, this.predictionEndpointWithExpPredictedByModelEquation);
	    }
	    this.addChartXYSeries("User set N", combinedChart.getScatterChart(), combinedChart.getSeriesPredictionNoExp(), qsarInsModel.getMissingPredictionExperimentalSetObjectName(), this.predictionNoExpHAT, this.predictionEndpointNoExpPredictedByModelEquation);//user set N.
	}

	this.matchCombinedGraph(combinedChart);
	this.addChartXYSeriesVertical(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName(), qsarInsModel.getInternalValidationHstar(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getUpperBound());//HAT TRAINING.
	// The horizontal reference lines are drawn at the minimum and maximum training experimental
	// endpoint, spanning the full X bounds.
	this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName(), Tool.getMinValue(this.trainingExperimentalEndpoint), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//MIN Y.
	this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(0).getName(), Tool.getMaxValue(this.trainingExperimentalEndpoint), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//MAX Y.
	// The user-set lines are added whenever any user object exists. This matches the series that
	// is always present at scatter index 1 from the branches above.
	if (qsarInsModel.getPredictionObjectsCount() > 0) {
	    this.addChartXYSeriesVertical(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName(), qsarInsModel.getInternalValidationHstar(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getYAxis()).getUpperBound());//HAT USER SET.
	    this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName(), Tool.getMinValue(this.trainingExperimentalEndpoint), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//MIN Y.
	    this.addChartXYSeriesHorizontal(combinedChart.getLineChart(), combinedChart.getScatterChart().getData().get(1).getName(), Tool.getMaxValue(this.trainingExperimentalEndpoint), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound(), ((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());//MAX Y.
	}
	this.hideOverlappingLineChartDisplay(combinedChart.getLineChart());
    }

    /**
     * This follows the same index layout as createApplicabilityDomainChart. The horizontal levels
     * are recomputed from trainingExperimentalEndpoint, so that field must still hold the data of
     * the model that was drawn.
     */
    public void updateApplicabilityDomainChart(CombinedChart combinedChart, QSARINSModel qsarInsModel, double minX, double maxX, double minY, double maxY) {
	((Series) combinedChart.getLineChart().getData().get(0)).getData().set(0, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), minY));//HAT TRAINING.
	((Series) combinedChart.getLineChart().getData().get(0)).getData().set(1, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), maxY));

	((Series) combinedChart.getLineChart().getData().get(1)).getData().set(0, new XYChart.Data(minX, Tool.getMinValue(this.trainingExperimentalEndpoint)));//MIN Y.
	((Series) combinedChart.getLineChart().getData().get(1)).getData().set(1, new XYChart.Data(maxX, Tool.getMinValue(this.trainingExperimentalEndpoint)));

	((Series) combinedChart.getLineChart().getData().get(2)).getData().set(0, new XYChart.Data(minX, Tool.getMaxValue(this.trainingExperimentalEndpoint)));//MAX Y.
	((Series) combinedChart.getLineChart().getData().get(2)).getData().set(1, new XYChart.Data(maxX, Tool.getMaxValue(this.trainingExperimentalEndpoint)));

	if (qsarInsModel.getPredictionObjectsCount() > 0) {
	    ((Series) combinedChart.getLineChart().getData().get(3)).getData().set(0, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), minY));//HAT USER SET.
	    ((Series) combinedChart.getLineChart().getData().get(3)).getData().set(1, new XYChart.Data(qsarInsModel.getInternalValidationHstar(), maxY));

	    ((Series) combinedChart.getLineChart().getData().get(4)).getData().set(0, new XYChart.Data(minX, Tool.getMinValue(this.trainingExperimentalEndpoint)));
	    ((Series) combinedChart.getLineChart().getData().get(4)).getData().set(1, new XYChart.Data(maxX, Tool.getMinValue(this.trainingExperimentalEndpoint)));

	    ((Series) combinedChart.getLineChart().getData().get(5)).getData().set(0, new XYChart.Data(minX, Tool.getMaxValue(this.trainingExperimentalEndpoint)));
	    ((Series) combinedChart.getLineChart().getData().get(5)).getData().set(1, new XYChart.Data(maxX, Tool.getMaxValue(this.trainingExperimentalEndpoint)));
	}
    }

    private double calculateMargin(double max, double min) {
	// The result is one twentieth of the span on each side; for example, min 1 and max 5 give 0.2.
	// When max equals min the margin is 0, which also makes the tick unit computed from it 0.
	return (max - min) / 20.0;
    }

    private void matchCombinedGraph(CombinedChart combinedChart) {
	// All existing line series are removed, so the reference lines must be added after this call
	// and never before it.
	combinedChart.getLineChart().getData().clear();
	combinedChart.getLineChart().setTitle(combinedChart.getScatterChart().getTitle());
	combinedChart.getLineChart().getXAxis().setLabel(combinedChart.getScatterChart().getXAxis().getLabel());
	combinedChart.getLineChart().getYAxis().setLabel(combinedChart.getScatterChart().getYAxis().getLabel());

	((NumberAxis) combinedChart.getLineChart().getXAxis()).setLowerBound(((NumberAxis) combinedChart.getScatterChart().getXAxis()).getLowerBound());
	((NumberAxis) combinedChart.getLineChart().getXAxis()).setUpperBound(((NumberAxis) combinedChart.getScatterChart().getXAxis()).getUpperBound());
	((NumberAxis) combinedChart.getLineChart().getXAxis()).setTickUnit(((NumberAxis) combinedChart.getScatterChart().getXAxis()).getTickUnit());

	((NumberAxis) combinedChart.getLineChart().getYAxis()).setLowerBound(((NumberAxis) combinedChart.getScatterChart().getYAxis()).getLowerBound());
	((NumberAxis) combinedChart.getLineChart().getYAxis()).setUpperBound(((NumberAxis) combinedChart.getScatterChart().getYAxis()).getUpperBound());
	((NumberAxis) combinedChart.getLineChart().getYAxis()).setTickUnit(((NumberAxis) combinedChart.getScatterChart().getYAxis()).getTickUnit());
    }

    /**
     * The x, y and objectName arrays are read at the same index, so objectName must be at least as
     * long as x, and y at least as long as x.
     */
    private void addChartXYSeries(String seriesName, ScatterChart<Number, Number> scatterChart, Series<Number, Number> series, String[] objectName, double[] x, double[] y) {
	//1) Data series.
	Series ser = new Series();
	ser.setName(seriesName);
	for (int i = 0; i < x.length; i++) {
	    ser.getData().add(new XYChart.Data(x[i], y[i]));
	}
	// The series is added to the chart before the tooltip loop, because JavaFX creates each
	// point's node only once the series is attached. Before that, getNode() would have nothing to
	// install on.
	scatterChart.getData().add(ser);

	//2) Tool tip.
	for (int i = 0; i < x.length; i++) {
	    XYChart.Data object = (XYChart.Data) ser.getData().get(i);
	    Tooltip objectTooltip = new Tooltip();
	    // The Number values are turned into doubles by parsing their string form. X is formatted
	    // without trailing zeroes and Y with them.
	    objectTooltip.setText(objectName[i] + System.lineSeparator() + "("
		    + Tool.getFormattedValueNoTrailingZeroes(Double.valueOf(object.getXValue().toString())) + ", "
		    + Tool.getFormattedValueTrailingZeroes(Double.valueOf(object.getYValue().toString())) + ")");
	    Tooltip.install(object.getNode(), objectTooltip);
	}
    }

    /**
     * A line from (min, min) to (max, max) traces y = x, where predicted equals experimental.
     */
    private void addChartXYSeriesDiagonal(LineChart<Number, Number> lineChart, String seriesName, double min, double max) {
	//create series.
	Series ser = new Series();
	ser.setName(seriesName);
	ser.getData().add(new XYChart.Data(min, min));
	ser.getData().add(new XYChart.Data(max, max));

	lineChart.getData().add(ser);
    }

    private void addChartXYSeriesEmpty(LineChart<Number, Number> lineChart, String seriesName) {
	Series ser = new Series();
	ser.setName(seriesName);
	// A single NaN point gives the series an entry without plotting a visible segment.
	ser.getData().add(new XYChart.Data(Double.NaN, Double.NaN));
	lineChart.getData().add(ser);
    }

    /**
     * The X position is fixed and the line runs from y1 to y2. Callers pass the current scatter Y
     * axis bounds so it spans the plot.
     */
    private void addChartXYSeriesVertical(LineChart<Number, Number> lineChart, String seriesName, double x1, double y1, double y2) {
	//create series.
	Series ser = new Series();
	ser.setName(seriesName);
	ser.getData().add(new XYChart.Data(x1, y1));
	ser.getData().add(new XYChart.Data(x1, y2));

	lineChart.getData().add(ser);
    }

    /**
     * The y level comes first in the parameter list, then the X span; the reverse of the vertical
     * helper.
     */
    private void addChartXYSeriesHorizontal(LineChart<Number, Number> lineChart, String seriesName, double y1, double x1, double x2) {
	//create series.
	Series ser = new Series();
	ser.setName(seriesName);
	ser.getData().add(new XYChart.Data(x1, y1));
	ser.getData().add(new XYChart.Data(x2, y1));

	lineChart.getData().add(ser);
    }

    private void setAxisBoundWithBorder(NumberAxis numberAxis, double min, double max, double unit) {
	// The axis is padded by unit on each side, and ticks fall every 2 * unit. Example: 1 to 5 with
	// unit 0.2 gives 0.8 to 5.2 with 11 tick intervals.
	numberAxis.setLowerBound(min - unit);
	numberAxis.setUpperBound(max + unit);
	numberAxis.setTickUnit(unit * 2);
    }

    private void setAxisBoundNoBorder(NumberAxis numberAxis, double min, double max, double unit) {
	// The bounds are used as given, and unit is the tick spacing itself rather than half of it.
	numberAxis.setLowerBound(min);
	numberAxis.setUpperBound(max);
	numberAxis.setTickUnit(unit);
    }

    private void hideOverlappingLineChartDisplay(LineChart<Number, Number> lineChart) {
	// These style classes are added to the line chart only. Their names target the title, axes,
	// labels, tick marks, legend, grid lines and the first three colors' symbols, so that the
	// overlay shows just its lines.
	lineChart.getStyleClass().add("hide-chart-title");
	lineChart.getStyleClass().add("hide-axis");
	lineChart.getStyleClass().add("hide-axis-label");
	lineChart.getStyleClass().add("hide-axis-tick-mark");
	lineChart.getStyleClass().add("hide-axis-minor-tick-mark");

	lineChart.getStyleClass().add("hide-chart-legend");
	lineChart.getStyleClass().add("hide-chart-legend-item");

	lineChart.getStyleClass().add("hide-chart-vertical-grid-lines");
	lineChart.getStyleClass().add("hide-chart-horizontal-grid-lines");

	lineChart.getStyleClass().add("hide-default-color0-chart-symbol");
	lineChart.getStyleClass().add("hide-default-color1-chart-symbol");
	lineChart.getStyleClass().add("hide-default-color2-chart-symbol");
    }
}
