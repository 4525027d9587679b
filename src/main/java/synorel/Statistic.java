package synorel;

/**
 * Class that implements a set of useful methods in statistics
 */
public class Statistic {

    /**
     * This method calculates predictions according to regression model equation.
     *
     * @param B beta-coefficients of equation (including intercept B[0])
     * @param X independent variables matrix (without intercepts column, it is added here)
     * @return vector of predicted values
     * @see Matrix#multiplyVector(double[][], double[])
     */
    public static double[] predictResponseByModelEquation(double[] B, double[][] X) {
        // Prepends an intercept column of 1.0, so row [2, 3] becomes [1, 2, 3]. X must have at
        // least one row, every row as long as X[0], and B one element longer than a row.
        double[][] curX = new double[X.length][X[0].length + 1];
        for (int i = 0; i < X.length; i++) {
            System.arraycopy(X[i], 0, curX[i], 1, X[0].length);    // add column of 1 in cycle
            curX[i][0] = 1.0d;
        }
        return Matrix.multiplyVector(curX, B);
    }

    /**
     * This method calculates beta-coefficients t-statistic. Also p-value (t-distribution area) may be obtained.
     *
     * @param B array of regression coefficients
     * @param X descriptors matrix
     * @param y dependent variables set
     * @return array of p-values of coefficients
     * @see #predictResponseByModelEquation(double[], double[][])
     * @see #calculateTStudentDistributionArea(double, int)
     */
    public static double[] calculateCoefficientSignificance(double[] B, double[][] X, double[] y) {
        int n = X.length;                // number of samples (sample size)
        int m = B.length - 1;            // number of coefficients except of intercept (number of degrees of freedom)
        double[] yHAT = predictResponseByModelEquation(B, X);
        double S = 0.0d;                // sum of squared errors
        for (int i = 0; i < n; i++) {        // calculating S
            double dif = y[i] - yHAT[i];
            S += dif * dif;
        }
        double[][] curX = new double[X.length][X[0].length + 1];
        for (int i = 0; i < X.length; i++) {
            System.arraycopy(X[i], 0, curX[i], 1, X[0].length);    // add column of 1 in cycle
            curX[i][0] = 1.0d;
        }
        double D = 0.0d;
        // When n <= m + 1 there are no residual degrees of freedom. D then stays 0, so every
        // standard error is 0 and every p-value becomes -1.
        if (n - m - 1 > 0) {    // check possible division by 0
            D = S / (double) (n - m - 1);
        }
        double[] result = new double[B.length];
        // X'X is built from the same intercept-augmented matrix used for prediction, so diagonal
        // index 0 is the intercept and index i + 1 is coefficient i. X'X must be invertible.
        double[][] bufMatrix = Matrix.invert(Matrix.multiply(Matrix.transpose(curX), curX));
        for (int i = 0; i < m; i++) {                // calculating p-values of coefficients
            double curSE = StrictMath.sqrt(D * bufMatrix[i + 1][i + 1]);    // std error of coefficient
            if (curSE > 0.0d) {        // check possible division by 0
                // The area is a probability for |t|, with negative series results already clamped
                // to 0.
                result[i + 1] = calculateTStudentDistributionArea(B[i + 1] / curSE, n - m - 1);
            } else {
                // -1 marks a coefficient whose standard error is zero. It can never be a real
                // area, which lies in [0, 1].
                result[i + 1] = -1.0d;
            }
        }
        double interceptSE = StrictMath.sqrt(D * bufMatrix[0][0]);    // std error of intercept
        if (interceptSE > 0.0d) {
            result[0] = calculateTStudentDistributionArea(B[0] / interceptSE, n - m - 1);
        } else {
            result[0] = -1.0d;
        }
        return result;
    }

    /**
     * This method calculates standard errors of beta coefficients
     *
     * @param B array of regression coefficients
     * @param X descriptors matrix
     * @param y dependent variables set
     * @return array of standard errors of coefficients
     * @see #predictResponseByModelEquation(double[], double[][])
     */
    public static double[] calculateCoefficientStandardError(double[] B, double[][] X, double[] y) {
        int n = X.length;                // number of samples (sample size)
        int m = B.length - 1;            // number of coefficients except of intercept (number of degrees of freedom)
        double[] yHAT = predictResponseByModelEquation(B, X);
        double S = 0.0d;                // sum of squared errors
        for (int i = 0; i < n; i++) {        // calculating S
            double dif = y[i] - yHAT[i];
            S += dif * dif;
        }
        double[][] curX = new double[X.length][X[0].length + 1];
        for (int i = 0; i < X.length; i++) {
            System.arraycopy(X[i], 0, curX[i], 1, X[0].length);    // add column of 1 in cycle
            curX[i][0] = 1.0d;
        }
        double D = 0.0d;
        // Same guard as in the significance method: zero residual degrees of freedom gives
        // standard errors of 0.
        if (n - m - 1 > 0) {    // check possible division by 0
            D = S / (double) (n - m - 1);
        }
        // Index 0 is the intercept's standard error and index i is that of B[i].
        double[] result = new double[m + 1];    // coefficients array
        double[][] bufMatrix = Matrix.invert(Matrix.multiply(Matrix.transpose(curX), curX));
        for (int i = 0; i <= m; i++) {                // calculating std errors of coefficients
            result[i] = StrictMath.sqrt(D * bufMatrix[i][i]);
        }
        return result;
    }

    /**
     * This method returns HAT matrix on PRESS residuals calculation
     *
     * @param X descriptors matrix
     * @return HAT matrix
     * @see synorel.Matrix#multiply(double[][], double[][])
     * @see synorel.Matrix#invert(double[][])
     * @see synorel.Matrix#transpose(double[][])
     */
    public static double[][] calculateHAT(double[][] X) {
        double[][] extX = new double[X.length][X[0].length + 1];
        for (int i = 0; i < X.length; i++) {
            System.arraycopy(X[i], 0, extX[i], 1, X[0].length);    // add column of 1 in cycle
            extX[i][0] = 1.0d;
        }
        // calculating X*(X'*X)^-1*X'
        return Matrix.multiply(Matrix.multiply(extX,
                Matrix.invert(Matrix.multiply(Matrix.transpose(extX), extX))),
                Matrix.transpose(extX));
    }

    /**
     * This method returns HAT matrix on PRESS residuals calculation
     *
     * @param X     descriptors matrix for training set
     * @param preXt descriptors matrix for prediction set to calculate PRESS
     * @return HAT matrix
     * @see synorel.Matrix#multiply(double[][], double[][])
     * @see synorel.Matrix#invert(double[][])
     * @see synorel.Matrix#transpose(double[][])
     */
    public static double[][] calculatePredictionHAT(double[][] X, double[][] preXt) {
        // calculating train D^-1
        double[][] extX = new double[X.length][X[0].length + 1];
        for (int i = 0; i < X.length; i++) {
            System.arraycopy(X[i], 0, extX[i], 1, X[0].length);    // add column of 1 in cycle
            extX[i][0] = 1.0d;
        }
        // The inverse comes from the training matrix only. Every row of preXt must have the same
        // number of columns as X.
        double[][] D1 = Matrix.invert(Matrix.multiply(Matrix.transpose(extX), extX));
        // calculating prediction D
        double[][] extPreXt = new double[preXt.length][preXt[0].length + 1];    // extended prediction matrix X in augmented form
        for (int i = 0; i < preXt.length; i++) {
            System.arraycopy(preXt[i], 0, extPreXt[i], 1, preXt[0].length);    // add column of 1 in cycle
            extPreXt[i][0] = 1.0d;
        }
        // calculating D*D1*D'
        return Matrix.multiply(Matrix.multiply(extPreXt, D1), Matrix.transpose(extPreXt));
    }

    /**
     * This method calculates Friedman's measure of lack-of-fit. In this case
     * df = b+1 and b=1. Use value of df = b+1 (b = number of weighting coefficients) to use this
     * method in multiple regression case.
     *
     * @param y      observed training set response
     * @param Y      predicted training set response
     * @param weight number of model parameters. If both model and observations are centered number
     *               of degrees of freedom must be b-1, where b-number of coefficients without inter-
     *               cept. In general (non-centred) nu = b+1.
     * @return Friedman's measure of lack-of-fitting
     * @see #calculateTotalSumOfSquares(double[])
     */
    public static double calculateFriefmannLackOfFitting(double[] y, double[] Y, int weight) {
        if (y.length > 0) {
            // Numerator is the difference of the total sums of squares of observed and predicted
            // values, divided by n. Y must be non-empty, since the sum-of-squares helper throws on
            // empty input.
            double A = (calculateTotalSumOfSquares(y) - calculateTotalSumOfSquares(Y)) /
                    (double) y.length; // numerator
            // Denominator is (1 - 2 * weight / n)^2. For n = 10 and weight = 2 that is 0.6^2 =
            // 0.36. It is zero only when n == 2 * weight.
            double B = 1.0d - (2.0d * weight) / (double) y.length; // denominator
            B *= B; // square of denominator
            if (B > 0) { // check
                return A / B;
            }
        }
        // 1.0e99 is returned both for empty input and for a zero denominator, so callers cannot
        // tell the two apart.
        return 1.0e99d;
    }

    /**
     * This method calculates external SDEP (Standard Deviation of Error in Prediction) of linear
     * regression model
     *
     * @param B array of beta coefficients of linear regression model (first element intercept)
     * @param X descriptors matrix
     * @param Y dependent variable set
     * @return external S parameter
     * @see #predictResponseByModelEquation(double[], double[][])
     */
    public static double calculateExternalSDEP(double[] B, double[][] X, double[] Y) {
        int n = Y.length; // sample size
        // vector of predictions by model
        double[] prediction = predictResponseByModelEquation(B, X);
        double sumSquares = 0.0d;
        for (int i = 0; i < n; i++) {
            double curErr = (Y[i] - prediction[i]);
            sumSquares += curErr * curErr;
        }
        // For empty Y, 0.0 / 0 evaluates to NaN rather than throwing.
        return StrictMath.sqrt(sumSquares / n); // external "SDEP"
    }

    /**
     * This method calculates external MAE (Mean Absolute Error) of linear
     * regression model
     *
     * @param B array of beta coefficients of linear regression model (first element intercept)
     * @param X descriptors matrix
     * @param Y dependent variable set
     * @return external MAE
     * @see #predictResponseByModelEquation(double[], double[][])
     */
    public static double calculateExternalMAE(double[] B, double[][] X, double[] Y) {
        int n = Y.length; // sample size
        // vector of predictions by model
        double[] prediction = predictResponseByModelEquation(B, X);
        double mae = 0.0d;
        for (int i = 0; i < n; i++) {
            mae += StrictMath.abs(Y[i] - prediction[i]);
        }
        // For empty Y, 0.0 / 0 evaluates to NaN rather than throwing.
        return mae / n; // external "MAE"
    }

    /**
     * This method calculates external PRESS (Predictive Residual Sum of Squares) of linear
     * regression model
     *
     * @param B array of beta coefficients of linear regression model (first element intercept)
     * @param X descriptors matrix
     * @param Y dependent variable set
     * @return external PRESS
     * @see #predictResponseByModelEquation(double[], double[][])
     */
    public static double calculateExternalPRESS(double[] B, double[][] X, double[] Y) {
        int n = Y.length; // sample size
        // vector of predictions by model
        double[] prediction = predictResponseByModelEquation(B, X);
        double press = 0.0d;
        for (int i = 0; i < n; i++) {
            double curErr = (Y[i] - prediction[i]);
            press += curErr * curErr;
        }
        // The sum is not divided by n, so it grows with the size of the set.
        return press; // external "PRESS"
    }

    /**
     * This method calculates coefficients of linear regression using the least squares method
     *
     * @param a array of beta coefficients of linear regression model (first element intercept)
     * @param X descriptors matrix
     * @param Y dependent variable set
     * @return regression with slope and intercept
     * @see #predictResponseByModelEquation(double[], double[][])
     */
    public static LinearRegression calculateLinearRegression(double[] a, double[][] X, double[] Y) throws ArithmeticException {
        int n = Y.length; // sample size
        if (n < 2) {    // check data size
            throw new ArithmeticException("Regression dataset cannot be smaller than 2 elements");
        }
        // Observed Y serves as the abscissa and model predictions as the ordinate. Parameter a
        // holds the beta coefficients.
        double[] prediction = predictResponseByModelEquation(a, X);
        double snX = 0.0d; // sum of xs
        double snXX = 0.0d; // sum of squares of xs
        double snY = 0.0d; // sum of prediction
        double snXY = 0.0d; // sum of product of x by prediction
        for (int i = 0; i < n; i++) { // calculating regression elements
            double curX = Y[i];
            double curY = prediction[i];
            snX += curX;
            snXX += curX * curX;
            snY += curY;
            snXY += curX * curY;
        }
        // delta = n * sum(x^2) - (sum x)^2. For x = [1, 2, 3] it is 3 * 14 - 36 = 6. It is zero
        // when all x are equal.
        double delta = (n * snXX - snX * snX);    // denominator of both elements
        if (delta == 0.0d) {    // check denominator in both elements
            throw new ArithmeticException("Cannot calculate regression elements since delta equals 0");
        }
        // Closed-form least-squares intercept and slope share the same delta.
        double interc = (snXX * snY - snX * snXY) / delta;
        double slope = (n * snXY - snX * snY) / delta;
        return new LinearRegression(interc, slope);             // return object for regression elements
    }

    /**
     * This method calculates coefficients of linear regression using the least squares method
     *
     * @param X x elements
     * @param Y y elements
     * @return regression with slope and intercept
     */
    public static LinearRegression calculateLinearRegression(double[] X, double[] Y) throws ArithmeticException {
        int n = Y.length; // sample size
        if (n < 2) {    // check data size
            throw new ArithmeticException("Regression dataset cannot be smaller than 2 elements");
        }
        double snX = 0.0d; // sum of xs
        double snXX = 0.0d; // sum of squares of xs
        double snY = 0.0d; // sum of ys
        double snXY = 0.0d; // sum of product of x by y
        for (int i = 0; i < n; i++) { // calculating regression elements
            double curX = X[i];
            double curY = Y[i];
            snX += curX;
            snXX += curX * curX;
            snY += curY;
            snXY += curX * curY;
        }
        // Same delta as above. An exact 0 check does not catch near-constant x, which can still
        // give huge coefficients.
        double delta = (n * snXX - snX * snX);    // denominator of both elements
        if (delta == 0.0d) {    // check denominator in both elements
            throw new ArithmeticException("Cannot calculate regression elements since delta equals 0");
        }
        double interc = (snXX * snY - snX * snXY) / delta;
        double slope = (n * snXY - snX * snY) / delta;
        return new LinearRegression(interc, slope);             // return object for regression elements
    }

    /**
     * This method calculates determination coefficient for correlation between caclulated and predicted
     * values of structure propertie.
     *
     * @param X x elements
     * @param Y y elements
     * @param r regression elements for calculatin estimations
     * @return value of determination coefficient
     * @see #calculateTotalSumOfSquares(double[])
     */
    public static double calculateDeterminationCoefficient(double[] X, double[] Y, LinearRegression r) {
        int n = Y.length; // sample size
        if (n < 2) {    // check data size
            // Fewer than two points are treated as a perfect fit.
            return 1.0d;        // total determination occourance 1 element
        }
        double detcoef = 0.0d;
        for (int i = 0; i < n; i++) { // calculating regression elements
            // Residual of Y against the line evaluated at X.
            double dif = (X[i] * r.slope + r.intercept - Y[i]);
            detcoef += dif * dif;
        }
        double sumSquares = calculateTotalSumOfSquares(Y);
        if (sumSquares > 0.0d) { // check denominator
            return 1.0d - detcoef / sumSquares;
        } else {
            // Constant Y has zero total variance, and 0 is returned instead of dividing.
            return 0.0d;
        }
    }

    /**
     * This method calculates determination coefficient comparing predicted values directly
     * with experimental ones.
     *
     * @param Pred vector contains predicted values
     * @param Y    vector contains experimental values
     * @return value of determination coefficient
     * @see #calculateTotalSumOfSquares(double[])
     */
    public static double calculateDeterminationCoefficient(double[] Pred, double[] Y) {
        int n = Y.length; // sample size
        if (n < 2) {    // check data size
            return 1.0d;        // total determination occourance 1 element
        }
        double detcoef = 0.0d;
        for (int i = 0; i < n; i++) {
            double dif = (Pred[i] - Y[i]);
            detcoef += dif * dif;
        }
        double sumSquares = calculateTotalSumOfSquares(Y);
        if (sumSquares > 0.0d) { // check denominator
            return 1.0d - detcoef / sumSquares;
        } else {
            return 0.0d;
        }
    }

    /**
     * This method calculate R*R coefficient comparing two vector w/o regression from Y to Pred
     *
     * @param Pred  vector contains predicted with forced origin model values
     * @param Y     vector contains experimental values
     * @param slope slope of the regression line through the origin
     * @return R*R coefficient value calculated with forced origin
     * @see #calculateTotalSumOfSquares(double[])
     */
    public static double calculateDeterminationCoefficientForcedOrigin(double[] Pred, double[] Y, double slope) {
        int n = Y.length; // sample size
        if (n < 2) {    // check data size
            return 1.0d;        // total determination occourance 1 element
        }
        double detcoef = 0.0d;
        for (int i = 0; i < n; i++) { // calculating regression elements
            // The slope scales Pred, so the line passes through the origin.
            double dif = (Y[i] - Pred[i] * slope);
            detcoef += dif * dif;
        }
        double sumSquares = calculateTotalSumOfSquares(Y);
        if (sumSquares > 0.0d) { // check denominator
            return 1.0d - detcoef / sumSquares;
        } else {
            return 0.0d;
        }
    }

    // slope of the regression line of Y on Pred forced through the origin
    public static double calculateRegressionLineSlope(double[] Pred, double[] Y) {
        int n = Y.length; // sample size
        if (n < 2) {    // check data size
            // With fewer than two points the slope defaults to 1.
            return 1.0d;
        }
        double sv1 = 0.0d;
        double sv2 = 0.0d;
        for (int i = 0; i < n; i++) { // calculating regression elements
            double valPred = Pred[i];
            // Slope = sum(Pred * Y) / sum(Pred^2), the least-squares slope with no intercept.
            sv1 += valPred * Y[i];
            sv2 += valPred * valPred;
        }
        // sv2 is zero only when every prediction is zero. The slope then defaults to 0.
        if (sv2 != 0.0) {
            return sv1 / sv2;
        } else {
            return 0.0d;
        }
    }

    /**
     * This method calculates r`-m score.
     *
     * @param r2   training set R^2
     * @param r2_0 training set R'0^2
     * @return training set r`-m score
     */
    public static double calculateR2m(double r2, double r2_0) {
        // The square root is taken of the absolute difference, so r2_0 may exceed r2. For r2 = 0.8
        // and r2_0 = 0.79 or 0.81 the result is 0.8 * (1 - 0.1) = 0.72.
        return r2*(1.0d - StrictMath.sqrt(StrictMath.abs(r2 - r2_0)));
    }

    /**
     * This method calculates Q2-F1 coefficient evaluated in prediction set
     *
     * @param B        beta coefficients
     * @param exPreXt  prediction set matrix X
     * @param trainY   training set Y
     * @param testY    prediction set response
     * @return Q2-F1
     * @see Statistic#predictResponseByModelEquation(double[], double[][])
     * @see Statistic#calculateAverage(double[])
     */
    public static double calculateQ2F1(double[] B, double[][] exPreXt, double[] trainY, double[] testY) throws ArithmeticException {
        int n = testY.length; // determine the sample size
        double[] prediction = predictResponseByModelEquation(B, exPreXt);
        // calculating the average
        double ave = calculateAverage(trainY);
        // calculating Q2-F1
        double resids = 0.0d;
        double sumSquares = 0.0d;
        for (int i = 0; i < n; i++) {
            double curErr = (testY[i] - prediction[i]);
            resids += curErr * curErr;
            // Squared deviations of test values from the training mean are accumulated in the same
            // pass as the residuals.
            curErr = (testY[i] - ave);
            sumSquares += curErr * curErr;
        }
        if (sumSquares == 0.0d) { // check if zero
            throw new ArithmeticException("Division by 0, cannot calculate Q2-F1");
        }
        return 1.0d - resids / sumSquares;
    }

    /**
     * This method calculates Q2-F2 coefficient evaluated in set
     *
     * @param B      beta coefficients
     * @param exPreX prediction set matrix X
     * @param Y      response
     * @return Q2-F2
     * @see Statistic#predictResponseByModelEquation(double[], double[][])
     * @see Statistic#calculateAverage(double[])
     */
    public static double calculateQ2F2(double[] B, double[][] exPreX, double[] Y) throws ArithmeticException {
        int n = Y.length; // determine the sample size
        double[] prediction = predictResponseByModelEquation(B, exPreX);
        // Here the mean comes from the same Y being scored, unlike Q2-F1.
        double ave = calculateAverage(Y);
        // calculating Q2-F2
        double resids = 0.0d;
        double sumSquares = 0.0d;
        for (int i = 0; i < n; i++) {
            double curErr = (Y[i] - prediction[i]);
            resids += curErr * curErr;
            curErr = (Y[i] - ave);
            sumSquares += curErr * curErr;
        }
        if (sumSquares == 0.0d) { // check if zero
            throw new ArithmeticException("Division by 0, cannot calculate Q2-F2");
        }
        return 1.0d - resids / sumSquares;
    }

    /**
     * This method calculates Q2-F3 coefficient evaluated in prediction set
     *
     * @param B       beta coefficients
     * @param exPreXt prediction set matrix X
     * @param trainY  training set Y
     * @param testY   prediction set response
     * @return Q2-F3
     * @see Statistic#predictResponseByModelEquation(double[], double[][])
     * @see Statistic#calculateAverage(double[])
     */
    public static double calculateQ2F3(double[] B, double[][] exPreXt, double[] trainY, double[] testY) throws ArithmeticException {
        // The residual term is averaged over the test size and the variance term over the training
        // size, so the two sets may differ in length.
        int n = trainY.length; // determine the sample size
        int npre = testY.length; // determine the prediction sample size
        double[] prediction = predictResponseByModelEquation(B, exPreXt);
        // calculating the average
        double ave = calculateAverage(trainY);
        // calculating Q2-F3
        double resids = 0.0d;
        for (int i = 0; i < npre; i++) {
            double curErr = (testY[i] - prediction[i]);
            resids += curErr * curErr;
        }
        double sumSquares = 0.0d;
        for (int i = 0; i < n; i++) {
            double curErr = (trainY[i] - ave);
            sumSquares += curErr * curErr;
        }
        // Training variance divided by n. For trainY = [1, 2, 3] it is 2 / 3.
        sumSquares /= (double) n;
        if (sumSquares == 0.0d) { // check if zero
            throw new ArithmeticException("Division by 0, cannot calculate Q2-F3");
        }
        // testY must be non-empty, or npre == 0 makes this NaN.
        return 1.0d - (resids / npre) / sumSquares;
    }


    /**
     * This method calculates concordance correlation coefficient
     *
     * @param B model beta coefficients
     * @param X model predictors
     * @param Y response
     * @return calculated CCC
     * @see Statistic#predictResponseByModelEquation(double[], double[][])
     * @see Statistic#calculateAverage(double[])
     */
    public static double calculateCCC(double[] B, double[][] X, double[] Y) throws ArithmeticException {
        int n = Y.length; // determine the sample size
        double[] prediction = predictResponseByModelEquation(B, X);
        // calculating the average for Y and for predictions
        double ave_y = calculateAverage(Y);
        double ave_yhat = calculateAverage(prediction);
        // calculating the co-variance and the variances for Y and for predictions
        double covar = 0.0d; // covariance
        double var_y = 0.0d; // experimental variance
        double var_yhat = 0.0d; // predicted variance
        for (int i = 0; i < n; i++) {
            double dif_y = (Y[i] - ave_y); // difference for Y
            double dif_yhat = (prediction[i] - ave_yhat);  // difference for predictions
            covar += dif_y * dif_yhat;
            var_y += dif_y * dif_y;
            var_yhat += dif_yhat * dif_yhat;
        }
        // The squared mean difference times n penalizes a constant shift between predictions and
        // observations.
        double unCCC = ave_y - ave_yhat;
        // The sums are not divided by n, which is consistent with multiplying the mean-shift term
        // by n. den is zero only when both series are constant and have equal means.
        double den = var_y + var_yhat + n * (unCCC * unCCC);
        if (den == 0.0d) { // check if zero
            throw new ArithmeticException("Division by 0, cannot calculate concordance correlation coefficient (CCC)");
        }
        return 2.0d * covar / den;
    }

    /**
     * This method calculates average value of vector values
     *
     * @param arr source array of values
     * @return average value of vector's values
     */
    public static double calculateAverage(double[] arr) {
        double S = 0.0d; // average value
        int n = arr.length; // size of vector
        // Empty arrays throw instead of returning NaN.
        if (n < 1) {
            throw new ArithmeticException("Division by 0 error");
        }
        for (int i = 0; i < n; i++) { // calculate sums in cycle
            S += arr[i];
        }
        S /= (double) n;
        return S;
    }

    /**
     * This method returns standard deviation for Double vector
     *
     * @param arr source vector of Double values
     * @return standard deviation of vector values
     * @see Statistic#calculateVariance(double[])
     */
    public static double calculateStandardDeviation(double[] arr) {
        return StrictMath.sqrt(calculateVariance(arr));
    }

    /**
     * This method returns variance of Double's vector
     *
     * @param arr source vector of Double values
     * @return variance of list Double values
     * @see Statistic#calculateTotalSumOfSquares(double[])
     */
    private static double calculateVariance(double[] arr) {
        int n = arr.length; // size of vector
        if (n < 1) {
            throw new ArithmeticException("Division by 0 error");
        }
        // Divides by n, not n - 1, so this is the population variance.
        return calculateTotalSumOfSquares(arr) / (double) n;
    }

    /**
     * This method returns total sum of squared deviations from the average of sequence
     * of values
     *
     * @param arr source vector of Double values
     * @return total sum of squares of values sequence
     */
    private static double calculateTotalSumOfSquares(double[] arr) {
        int n = arr.length; // sample size
        double S = 0.0d; // sum of values
        double S2 = 0.0d; // sum of squares of values
        if (n < 1) {
            throw new ArithmeticException("Division by 0 error");
        }
        for (int i = 0; i < n; i++) { // cycle for each object
            double curY = arr[i];
            S2 += curY * curY;
            S += curY;
        }
        // One-pass form sum(x^2) - (sum x)^2 / n. For [1, 2, 3] this is 14 - 36/3 = 2. abs() turns
        // tiny negative rounding results for near-constant data into positive values.
        return StrictMath.abs(S2 - (S * S) / (double) n);
    }

    /**
     * This method returns area of Student distribution based on t-statistic value and number of
     * degrees of freedom. Based on Hill algorithm, with negative results replaced by 0.
     *
     * @param t         value of statistical Student distribution criterion
     * @param nDegreesF number of degrees of freedom
     * @return Student distribution probability area
     */
    private static double calculateTStudentDistributionArea(double t, int nDegreesF) {
        if (nDegreesF < 1) {
            // With no degrees of freedom the area is reported as 1.
            return 1.0d;			// check n
        }
        // Only |t| is used, so the sign of a coefficient does not change its area.
        double t2 = StrictMath.abs(t) / StrictMath.sqrt(nDegreesF);        // t'
        double cos2t = 1.0d / (1.0d + t2 * t2);    // cos''
        // The area is summed as a series whose starting terms depend on whether the degrees of
        // freedom are odd or even.
        if (nDegreesF % 2 != 0) {            // for odd n
            double stat = 1.0d - 0.6366197723675814d * StrictMath.atan(t2);
            if (nDegreesF == 1) {            // for 1 n
                return stat < 0.0d ? 0.0d : stat;
            }
            double statCur = 0.6366197723675814d * t2 * cos2t;
            double stat3 = stat - statCur;
            if (nDegreesF == 3) {            // for 3 n
                return stat3 < 0.0d ? 0.0d : stat3;
            }
            return calculateTStudentDistributionAreaByIteration(nDegreesF, 0.0d, statCur, cos2t, stat3);
        }
        // for even n
        double statCur = t2 * StrictMath.sqrt(cos2t);
        double stat = 1.0d - statCur;
        if (nDegreesF == 2) {                // for 2 n
            return stat < 0.0d ? 0.0d : stat;
        }
        return calculateTStudentDistributionAreaByIteration(nDegreesF, 1.0d, statCur, cos2t, stat);
    }

    // this inner method continues the series for the Student t-distribution area
    // from the initial term and value; shift is 0 for odd and 1 for even n
    private static double calculateTStudentDistributionAreaByIteration(int nDegreesF, double shift, double statCur,
                                                                       double cos2t, double stat) {
        // Integer division sets the number of extra terms: 5 or 4 degrees of freedom give one
        // term, 7 or 6 give two. The starting terms already cover 1, 2 and 3.
        for (int i = 1; i <= (nDegreesF - 2) / 2; i++) {    // iterations for other values
            double factor = 2.0d * i - shift;
            // Each term is the previous one times cos2t * factor / (factor + 1). With shift 0 the
            // factors run 2, 4, ...; with shift 1 they run 1, 3, ....
            statCur = statCur * cos2t * factor / (factor + 1.0d);
            stat -= statCur;
        }
        // Rounding in the series can push the area slightly below zero, so it is clamped at 0.
        if (stat < 0.0d) {
            return 0.0d;
        } else {
            return stat;
        }
    }

    // linear regression class
    public static class LinearRegression {
        double
                intercept,
                slope;

        // constructor
        LinearRegression(double intercept, double slope) {
            this.intercept = intercept;
            this.slope = slope;
        }

    }
}
