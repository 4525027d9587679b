/*
 * Static routines on rectangular double[][] arrays (arrays of rows), covering transposition,
 * matrix and matrix-vector products, inversion, column statistics and a symmetric
 * eigen-decomposition for principal component analysis. Inversion chains three private steps: one
 * LU decomposition with a row permutation, then a forward and a backward substitution for each
 * column of the identity. The eigen path is in two stages: reductSymmetricMatrixByHouseholder
 * produces a two-row array (diagonal, off-diagonal) plus a transform, the shape
 * calculateQLImplicitShift requires. Its eigenvalues and eigenvectors can then be ordered by
 * sortByEigenvalue and turned into fractions by calculatePCAAxesEsplainedVariance. No state is
 * shared between calls, but calculateQLImplicitShift and sortByEigenvalue change the arrays passed
 * to them.
 */
package synorel;

import java.util.Arrays;

/**
 * Holds only static methods and small result holders; there are no instance fields.
 */
public class Matrix {

    /**
     * Matrix transposition
     *
     * @param in matrix to transpose
     * @return
     */
    public static double[][] transpose(double in[][]) {
        int rows = in.length;
        // The column count is read from row 0, so every row is assumed to have that length, and an
        // empty outer array throws ArrayIndexOutOfBoundsException.
        int columns = in[0].length;
        // Dimensions swap, so a 2x3 input gives a 3x2 output with out[j][i] = in[i][j].
        double[][] out = new double[columns][rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                out[j][i] = in[i][j];
            }
        }

        return out;
    }

    /**
     * Naive matrix multiplication algorithm (ijk)
     *
     * @param matrix1
     * @param matrix2
     * @return
     */
    public static double[][] multiply(double[][] matrix1, double[][] matrix2) {

        int an = matrix1.length;
        int am = matrix1[0].length;
        int bn = matrix2.length;
        int bm = matrix2[0].length;

        // The inner dimensions must agree: 2x3 times 3x4 gives 2x4, while 2x3 times 2x3 throws.
        if (am != bn) {
            throw new ArithmeticException("Matrix multiplication error: first matrix column count " + am + ", second matrix row count " + bn);
        }

        double[][] result = new double[an][bm];
        for (int i = 0; i < an; i++) {
            for (int j = 0; j < bm; j++) {
                result[i][j] = 0;
                // bn equals am after the check above, so k walks a row of matrix1 and a column of
                // matrix2 together.
                for (int k = 0; k < bn; k++) {
                    result[i][j] += matrix1[i][k] * matrix2[k][j];
                }

            }
        }
        return result;
    }

    /**
     * Matrix by vector multiplication
     *
     * @param matrix
     * @param vector
     * @return
     */
    public static double[] multiplyVector(double[][] matrix, double[] vector) {
        int an = matrix.length;
        int am = matrix[0].length;
        int bn = vector.length;
        // For example, a 3x2 matrix times a length-2 vector gives a length-3 result, each entry
        // being a row's dot product with the vector.
        if (am != bn) {
            throw new ArithmeticException("Matrix by vectormultiplication error: matrix column count " + am + ", vector row count " + bn);
        }

        double[] result = new double[an];
        for (int i = 0; i < an; i++) {
            result[i] = 0;
            for (int j = 0; j < bn; j++) {
                result[i] += matrix[i][j] * vector[j];
            }
        }
        return result;
    }

    /**
     * Matrix inversion algorithm
     *
     * @param matrix
     * @return
     */
    public static double[][] invert(double[][] matrix) {

        int n = matrix.length;
        int m = matrix[0].length;
        if (n != m) {
            throw new ArithmeticException("Matrix inversion error: input matrix is not square, provided instead" + n + "x" + n);
        }
        double v[][] = new double[n][n];

        // The decomposition is computed once and reused for every column. For each i, the forward
        // step builds the identity column e_i internally and the backward step solves A x = e_i.
        MatrixAndIntVector LU = doLUDecomposition(matrix);

        //n independent vectors
        for (int i = 0; i < m; i++) {
            //e_i
            double e[] = doLUForwardSubstitution(LU.matrix, LU.vector, i);
            //v_i
            double vi[] = doLUBackwardSubstitution(LU.matrix, LU.vector, e);
            // The solution of A x = e_i is column i of the inverse, so it is written down column i
            // rather than along a row.
            for (int j = 0; j < n; j++) {
                v[j][i] = vi[j];
            }
        }

        return v;

    }

    /**
     * Calculate the correlation matrix of a matrix. The matrix must be in
     * "sample format". Example: sample count = 20, variable count = 5
     *
     * @param samples
     * @return
     */
    public static double[][] calculateCorrelation(double[][] samples) {
        int n = samples.length;
        int m = samples[0].length;
        // Only the column count is checked. With 20 samples of 5 variables, the result is 5x5.
        if (m < 2) {
            throw new ArithmeticException("Correlation matrix error: row count must be at least 1 and column count at least 2. provided instead " + n + "x" + m);
        }

        double[][] correlationMatrix = new double[m][m];

        double[] average = new double[m];
        // Column means, one per variable.
        for (int i = 0; i < m; i++) {
            average[i] = 0;
            for (int k = 0; k < n; k++) {
                average[i] += samples[k][i];
            }
            average[i] /= n;
        }

        // Centered copy of the samples, used for the covariance sums below.
        double[][] xMinusMean = new double[n][m];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                xMinusMean[j][i] = samples[j][i] - average[i];
            }
        }

        double[] stdDev = new double[m];
        // Sample standard deviation via sum of x² minus n·mean², over n-1. For the column [1,2,3]:
        // mean 2, sum of squares 14, n·mean² = 12, (14-12)/2 = 1, so stdDev is 1.
        for (int i = 0; i < m; i++) {
            double num = 0;
            double denum = 0;
            for (int k = 0; k < n; k++) {
                num += (samples[k][i] * samples[k][i]);
                denum += (average[i] * average[i]);
            }
            num = (num - denum) / (n - 1);
            stdDev[i] = Math.sqrt(num);
        }

        // Only entries with i > j are computed, so the upper triangle keeps the zeros of the new
        // array and the result is not mirrored.
        for (int i = 1; i < m; i++) {
            for (int j = 0; j <= i - 1; j++) {
                double num = 0;
                for (int k = 0; k < n; k++) {
                    num += xMinusMean[k][i] * xMinusMean[k][j];
                }

                // Covariance over n-1 divided by both standard deviations. For example, a
                // covariance of 2 with deviations 1 and 4 gives 0.5.
                correlationMatrix[i][j] = (num / (n - 1)) / (stdDev[j] * stdDev[i]);
            }
        }

        // The diagonal is set to exactly 1 rather than computed.
        for (int i = 0; i < m; i++) {
            correlationMatrix[i][i] = 1;
        }

        return correlationMatrix;

    }

    /**
     * Apply z-score scaling to a matrix. The matrix must be in "sample format".
     * Example: sample count = 20, variable count = 5
     *
     * @param samplesMatrix
     * @return
     */
    public static double[][] autoscaleMatrixColumn(double[][] samplesMatrix) {
        int n = samplesMatrix.length;
        int m = samplesMatrix[0].length;

        double[][] autoscaledMatrix = new double[n][m];
        // Any exception raised inside, including one from the Statistic helpers, is replaced by an
        // ArithmeticException that does not carry the original as its cause.
        try {
            for (int i = 0; i < m; i++) {
                // Each column is copied out so that the Statistic helpers see one variable's
                // samples.
                double[] column = new double[n];
                for (int j = 0; j < n; j++) {
                    column[j] = samplesMatrix[j][i];
                }

                double sampleStandardDeviation = Statistic.calculateStandardDeviation(column);
                double sampleAverage = Statistic.calculateAverage(column);

                for (int j = 0; j < n; j++) {
                    // z = (x - mean) / sd. For example, x = 5, mean 3 and sd 2 give 1. A zero sd
                    // does not throw in double arithmetic; it gives an infinite or NaN result.
                    autoscaledMatrix[j][i] = (samplesMatrix[j][i] - sampleAverage) / sampleStandardDeviation;
                }
            }

            return autoscaledMatrix;
        } catch (Exception e) {
            throw new ArithmeticException("Autoscaling matrix error.");
        }
    }

    /**
     * Symmetric square matrix reduction to tridiagonal form by Householder
     * transformation algorithm
     *
     * @param symmetricMatrix
     * @return
     */
    public static HouseholderResult reductSymmetricMatrixByHouseholder(double[][] symmetricMatrix) {

        int an = symmetricMatrix.length;
        int am = symmetricMatrix[0].length;
        if (an != am) {
            throw new ArithmeticException("Householder symmetric matrix reduction error: input matrix is not square, provided instead " + an + "x" + am);
        }

        // Work is done on a copy, so the caller's matrix is left unchanged; the copy ends up
        // holding the accumulated transform.
        double a[][] = new double[an][am];

        for (int ii = 0; ii < an; ii++) {
            System.arraycopy(symmetricMatrix[ii], 0, a[ii], 0, am);
        }

        // Row 0 serves as the diagonal d and row 1 as the off-diagonal e. Both also act as scratch
        // vectors during the reduction.
        double[][] symmetricMatrixWorkVector = new double[2][an];

        try {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < an; j++) {
                    symmetricMatrixWorkVector[i][j] = 0;
                }
            }

            for (int i = 0; i < am; i++) {
                // d starts as the last row, the first one to be reduced.
                symmetricMatrixWorkVector[0][i] = a[an - 1][i];
            }
            // Processes rows from last to second. Step i removes the entries of row i to the left
            // of its subdiagonal.
            for (int i = an - 1; i > 0; i--) {
                double scale = 0;

                for (int k = 0; k < i; k++) {
                    // Scaling by the sum of absolute values keeps the sum of squares h from
                    // overflowing or underflowing.
                    scale += Math.abs(symmetricMatrixWorkVector[0][k]);
                }

                double h = 0;
                // When the scale is zero, the row is already reduced: e[i] takes the subdiagonal
                // value, row and column i are cleared, d is loaded with the next row up, and h
                // stays 0.
                if (scale == 0) {
                    symmetricMatrixWorkVector[1][i] = symmetricMatrixWorkVector[0][i - 1];
                    for (int j = 0; j < i; j++) {
                        a[j][i] = 0;
                        a[i][j] = 0;
                        symmetricMatrixWorkVector[0][j] = a[i - 1][j];
                    }
                } else {
                    for (int k = 0; k < i; k++) {
                        symmetricMatrixWorkVector[0][k] /= scale;
                        // After scaling, h is the squared norm of the part of the row being
                        // reduced.
                        h += symmetricMatrixWorkVector[0][k] * symmetricMatrixWorkVector[0][k];
                    }

                    double f = symmetricMatrixWorkVector[0][i - 1];
                    double g = Math.sqrt(h);
                    // g takes the sign opposite to f so that f - g adds magnitudes. For example, f
                    // = 3 and h = 25 give g = -5 and f - g = 8.
                    if (f > 0) {
                        g = -g;
                    }

                    // h becomes half the squared length of the Householder vector u. With f = 3, g
                    // = -5 and h = 25: h = 40, and |u|² = 25 - 9 + 64 = 80.
                    h = h - (f * g);
                    // Undoing the scale gives the subdiagonal value of row i.
                    symmetricMatrixWorkVector[1][i] = scale * g;

                    symmetricMatrixWorkVector[0][i - 1] = f - g;
                    for (int j = 0; j < i; j++) {
                        symmetricMatrixWorkVector[1][j] = 0;
                    }
                    // Forms A·u in row 1 using only entries a[k][j] with k ≥ j, and stores u in
                    // column i above the diagonal for the accumulation phase.
                    for (int j = 0; j < i; j++) {
                        f = symmetricMatrixWorkVector[0][j];
                        a[j][i] = f;
                        g = symmetricMatrixWorkVector[1][j] + (a[j][j] * f);
                        for (int k = j + 1; k <= i - 1; k++) {
                            g += a[k][j] * symmetricMatrixWorkVector[0][k];
                            symmetricMatrixWorkVector[1][k] += a[k][j] * f;
                        }
                        symmetricMatrixWorkVector[1][j] = g;
                    }
                    f = 0;
                    for (int j = 0; j < i; j++) {
                        // Dividing by h gives p = A·u/h, and f accumulates u·p.
                        symmetricMatrixWorkVector[1][j] /= h;
                        f += symmetricMatrixWorkVector[1][j] * symmetricMatrixWorkVector[0][j];
                    }
                    // hh = u·p / (2h); q = p - hh·u is stored in row 1.
                    double hh = f / (h + h);
                    for (int j = 0; j < i; j++) {
                        symmetricMatrixWorkVector[1][j] -= hh * symmetricMatrixWorkVector[0][j];
                    }
                    // Applies A -= u·qᵀ + q·uᵀ to the remaining lower block, reloads d with row
                    // i-1 for the next step, and clears row i.
                    for (int j = 0; j < i; j++) {
                        f = symmetricMatrixWorkVector[0][j];
                        g = symmetricMatrixWorkVector[1][j];
                        for (int k = j; k <= i - 1; k++) {
                            a[k][j] -= (f * symmetricMatrixWorkVector[1][k]) + (g * symmetricMatrixWorkVector[0][k]);
                        }
                        symmetricMatrixWorkVector[0][j] = a[i - 1][j];
                        a[i][j] = 0;
                    }
                }
                // d[i] temporarily keeps h, which the accumulation phase reads to skip steps where
                // h is 0.
                symmetricMatrixWorkVector[0][i] = h;
            }

            // Builds the transform by turning the copy into the identity block by block and
            // applying each stored vector u. The diagonal of the reduced matrix is first parked in
            // the last row.
            for (int i = 0; i < am - 1; i++) {
                a[am - 1][i] = a[i][i];
                a[i][i] = 1;
                double h = symmetricMatrixWorkVector[0][i + 1];
                // A zero h means step i+1 had nothing to reduce, so no reflection is applied.
                if (h != 0) {
                    for (int k = 0; k <= i; k++) {
                        symmetricMatrixWorkVector[0][k] = a[k][i + 1] / h;
                    }
                    for (int j = 0; j <= i; j++) {
                        double g = 0;
                        for (int k = 0; k <= i; k++) {
                            g += a[k][i + 1] * a[k][j];
                        }
                        for (int k = 0; k <= i; k++) {
                            a[k][j] -= symmetricMatrixWorkVector[0][k] * g;
                        }
                    }
                }
                for (int k = 0; k <= i; k++) {
                    a[k][i + 1] = 0;
                }
            }

            // The parked diagonal moves into d and the last row is cleared.
            for (int j = 0; j < am; j++) {
                symmetricMatrixWorkVector[0][j] = a[am - 1][j];
                a[am - 1][j] = 0;
            }

            // The last diagonal entry of the transform is 1, completing the identity base.
            a[am - 1][am - 1] = 1;

            symmetricMatrixWorkVector[1][0] = 0;
            // Shifts e left so that e[i] couples d[i] and d[i+1], the layout the QL routine scans;
            // the final entry is 0.
            for (int i = 1; i < am; i++) {
                symmetricMatrixWorkVector[1][i - 1] = symmetricMatrixWorkVector[1][i];
            }
            symmetricMatrixWorkVector[1][am - 1] = 0;

        } catch (Exception e) {
            throw new ArithmeticException("Householder symmetric matrix reduction error");
        }

        //first row diagonal elements and second row offdiagonal elements, then the transform
        return new HouseholderResult(symmetricMatrixWorkVector, a);
    }

    /**
     * QL Algorithm with implicit shifting
     *
     * @param previousMatrix
     * @param vector
     * @return
     */
    public static QLEigenResult calculateQLImplicitShift(double[][] previousMatrix, double[][] vector) {

        // previousMatrix must be the two-row form: row 0 the diagonal, row 1 the off-diagonal with
        // e[i] between i and i+1. It is updated in place.
        int vn = previousMatrix.length;
        int vm = previousMatrix[0].length;

        if (vn != 2) {
            throw new ArithmeticException("Invalid eigenvalue matrix for the implicit implicit shift QL. Need a two rows formatted matrix.");
        }

        // Set to false only when some eigenvalue exhausts its iteration limit.
        boolean isQLConverged = true;
        //eigenvector matrix
        double[][] qlTransformMatrix = new double[vector.length][vector[0].length];
        // The transform is copied so that the caller's array is left unchanged; rotations are
        // applied to the copy.
        for (int i = 0; i < vector.length; i++) {
            System.arraycopy(vector[i], 0, qlTransformMatrix[i], 0, vector[0].length);
        }

        // Each l is iterated until e[l] is negligible, leaving d[l] as a converged eigenvalue.
        for (int l = 0; l < vm; l++) {
            int m;
            int iter;

            // At most 200 sweeps are allowed per eigenvalue.
            for (iter = 0; iter < 200; iter++) {

                // Scan for the first m at or after l whose off-diagonal element
                // previousMatrix[1][m] is negligible beside its two diagonal neighbours, that is
                // within the machine epsilon Math.ulp(1.0) of their sum. If no such m is found,
                // the scan stops at vm - 1.
                for (m = l; (m < vm - 1)
                        && !(Math.abs(previousMatrix[1][m]) <= Math.ulp(1.0)
                        * (Math.abs(previousMatrix[0][m]) + Math.abs(previousMatrix[0][m + 1]))); m++) {
                }

                // m == l means e[l] is already negligible, so d[l] is final.
                if (m == l) {
                    break;
                }

                // The shift comes from the leading 2x2 block: g = (d[l+1] - d[l]) / (2 e[l]) and r
                // = sqrt(g² + 1), and the shift is d[l] - e[l] / (g ± r). For example, d[l] = 1,
                // d[l+1] = 3 and e[l] = 1 give g = 1 and r = √2. The sign of g decides whether r
                // is added or subtracted, so that g ± r never cancels.
                double g = (previousMatrix[0][l + 1] - previousMatrix[0][l]) / (previousMatrix[1][l] + previousMatrix[1][l]);
                double r = Math.sqrt((g * g) + 1);
                if (g < 0) {
                    g = previousMatrix[0][m] - (previousMatrix[0][l] - previousMatrix[1][l] / (g - r));
                } else {
                    g = previousMatrix[0][m] - (previousMatrix[0][l] - previousMatrix[1][l] / (g + r));
                }

                // Each sweep starts with the identity rotation (s = 1, c = 1) and no diagonal
                // correction p.
                double s = 1;
                double c = 1;
                double p = 0;
                double b;
                double f;
                int i;
                // Plane rotations run from m-1 down to l, chasing the shift through the block and
                // updating e[i+1] along the way.
                for (i = m - 1; i >= l; i--) {
                    f = s * previousMatrix[1][i];
                    b = c * previousMatrix[1][i];
                    // The larger of f and g is used as the divisor, so the ratio is at most 1 in
                    // magnitude and r = sqrt(ratio² + 1) stays small. For example, f = 4 and g = 3
                    // give c = 0.75, r = 1.25, s = 0.8 and c = 0.6.
                    if (Math.abs(f) >= Math.abs(g)) {
                        c = g / f;
                        r = Math.sqrt((c * c) + 1);
                        previousMatrix[1][i + 1] = f * r;
                        s = 1 / r;
                        c *= s;
                    } else {
                        s = f / g;
                        r = Math.sqrt((s * s) + 1);
                        previousMatrix[1][i + 1] = g * r;
                        c = 1 / r;
                        s *= c;
                    }
                    // Updates d[i+1] by the accumulated correction p and prepares g for the next
                    // rotation.
                    g = previousMatrix[0][i + 1] - p;
                    r = ((previousMatrix[0][i] - g) * s) + (2 * c * b);
                    p = s * r;
                    previousMatrix[0][i + 1] = g + p;
                    g = c * r - b;

                    // The same rotation mixes columns i and i+1 of the eigenvector matrix. vm is
                    // used as the row count, so the matrix is assumed square.
                    for (int k = 0; k < vm; k++) {
                        f = qlTransformMatrix[k][i + 1];
                        qlTransformMatrix[k][i + 1] = (s * qlTransformMatrix[k][i]) + (c * f);
                        qlTransformMatrix[k][i] = (c * qlTransformMatrix[k][i]) - (s * f);
                    }
                }
                // Applies the total shift to d[l], sets the new e[l], and clears e[m], which
                // closes the block.
                previousMatrix[0][l] -= p;
                previousMatrix[1][l] = g;
                previousMatrix[1][m] = 0;
            }

            // On hitting the limit, the flag is cleared and the outer loop stops, so entries from
            // l onward are returned as they stand.
            if (iter == 200) {
                isQLConverged = false;
                break;
            }

        }

        // The result holds the same previousMatrix array, with eigenvalues in row 0.
        return new QLEigenResult(previousMatrix, qlTransformMatrix, isQLConverged);
    }

    /**
     * Sort eigenvalues, eigenvectors and scores transforming
     *
     * @param eigenValues
     * @param eigenVector
     * @param score
     * @return
     */
    public static final Matrix.PCAData sortByEigenvalue(double[][] eigenValues, double[][] eigenVector, double[][] score) {
        // Selection sort into ascending order, with all three arrays changed in place.
        int n = eigenValues[0].length;
        for (int i = 1; i < n; i++) {
            int k = i - 1;
            double p = eigenValues[0][k];
            int kk = k;
            for (int j = i; j < n; j++) {
                // Only a strictly smaller value replaces the candidate, so among ties the earliest
                // index is kept. For example, [3,1,2] becomes [1,3,2] and then [1,2,3].
                if (eigenValues[0][j] >= p) {
                    continue;
                }
                kk = j;
                p = eigenValues[0][j];
            }
            if (kk == k) {
                continue;
            }
            // Swaps eigenvalues k and kk, then the matching columns of eigenVector (n rows
            // assumed) and of score (all rows), keeping each vector with its value.
            eigenValues[0][kk] = eigenValues[0][k];
            eigenValues[0][k] = p;
            for (int jj = 0; jj < n; jj++) {
                p = eigenVector[jj][k];
                eigenVector[jj][k] = eigenVector[jj][kk];
                eigenVector[jj][kk] = p;
            }
            for (int jj = 0; jj < score.length; jj++) {
                p = score[jj][k];
                score[jj][k] = score[jj][kk];
                score[jj][kk] = p;
            }
        }
        return new Matrix.PCAData(eigenValues, eigenVector, score);
    }

    /**
     * Each eigenvalue is divided by their total. For example, [1,3] gives [0.25,0.75]; a zero
     * total gives all zeros instead of dividing.
     */
    public static double[] calculatePCAAxesEsplainedVariance(double[][] eigenValues) {
        int columnCount = eigenValues[0].length;
        double sum = 0;
        for (int i = 0; i < columnCount; i++)
            sum += eigenValues[0][i];
        double[] variance = new double[columnCount];
        for (int i = 0; i < columnCount; i++) {
            if (sum != 0)
                variance[i] = eigenValues[0][i] / sum;
            else
                variance[i] = 0;
        }
        return variance;

    }

    ///////////////////////////////////////////////////////////
    //private methods    
    ///////////////////////////////////////////////////////////
    private static MatrixAndIntVector doLUDecomposition(double[][] matrix) {

        int n = matrix.length;
        int m = matrix[0].length;

        if (n != m) {
            throw new ArithmeticException("Matrix LU decomposition error: input matrix is not square, provided instead" + n + "x" + n);
        }

        //permutation
        int[] permutation = new int[n];
        for (int i = 0; i < n; i++) {
            permutation[i] = i;
        }

        //implicit scaling of each row
        double[] s = new double[n];

        // The copy receives both factors and the caller's matrix is left unchanged; rows are
        // copied with matrix.length, which the square check makes equal to m.
        double[][] a = new double[n][m];

        for (int ii = 0; ii < matrix.length; ii++) {
            System.arraycopy(matrix[ii], 0, a[ii], 0, matrix.length);
        }

        // s[i] is the reciprocal of row i's largest magnitude. An all-zero row throws, since no
        // pivot could come from it.
        for (int i = 0; i < n; i++) {
            double big = 0;
            for (int j = 0; j < m; j++) {
                double temp = Math.abs(a[i][j]);
                if (temp > big) {
                    big = temp;
                }
            }
            if (big == 0) {
                throw new ArithmeticException("Matrix LU decomposition error");
            }
            s[i] = 1 / big;
        }
        // The last column needs no elimination below it; a zero in its last pivot is detected
        // later, by the backward substitution.
        for (int j = 0; j < m - 1; j++) {
            //find pivot element
            double big = s[j] * Math.abs(a[permutation[j]][j]);
            int pivot = j;
            for (int i = j + 1; i < n; i++) {
                double dum = s[i] * Math.abs(a[permutation[i]][j]);
                if (dum > big) {
                    big = dum;
                    pivot = i;
                }
            }

            // Rows are not moved; only the permutation entries change, so later accesses go
            // through permutation[].
            if (j != pivot) {
                int temp = permutation[pivot];
                permutation[pivot] = permutation[j];
                permutation[j] = temp;
                s[pivot] = s[j];
            }

            // A zero pivot after the search means elimination cannot continue.
            if (a[permutation[j]][j] == 0) {
                throw new ArithmeticException("Matrix LU decomposition error");
            }

            for (int i = j + 1; i < n; i++) {
                // The multiplier is stored in place in the L part, below the diagonal of the
                // permuted row. The loop that follows subtracts that row's share of the pivot row,
                // forming the U part.
                a[permutation[i]][j] /= a[permutation[j]][j];
                for (int k = j + 1; k < m; k++) {
                    a[permutation[i]][k] -= a[permutation[i]][j] * a[permutation[j]][k];
                }
            }
        }

        // Row permutation[i] of the returned matrix holds row i of L below the diagonal (unit
        // diagonal implied) and of U from the diagonal on.
        return new MatrixAndIntVector(a, permutation);
    }

    /**
     * Matrix LU decomposition forward substitution <p>
     *
     * <p>
     * Routine to solve the system <b>Ly = a</b>, where <b>y</b> is an unknown
     * vector. Given <b>L</b> as output from the <code>doLUDecomposition</code>
     * function of this class and the permutation vector from the same function,
     * the substitution is forward transforming the identity matrix column
     * <b>a</b> at the <code>columnAtPos</code> position into <b>y</b>, which is
     * then used to solve <b>Ub = y</b>
     * <p>
     *
     * @param L
     * @param v Permutation vector obtained from the decomposition routine
     * @param columnAtPos i: return matrix has identity matrix columns shifted by
     * columnAtPos positions
     * @return
     */
    private static double[] doLUForwardSubstitution(double[][] L, int[] v, int columnAtPos) {

        int n = L.length;
        int m = L[0].length;
        if (n != m) {
            throw new ArithmeticException("Matrix LU forward substitution error: input matrix is not square, provided instead" + n + "x" + n);
        }
        if (v.length != n) {
            throw new ArithmeticException("Matrix LU forward substitution error: wrong permutation vector size (" + v.length + " instead of " + n + ")");
        }

        // Pad identity Matrix column at columnAtPos
        double[] a = new double[n];
        // a is identity column columnAtPos. For example, n = 3 and columnAtPos = 1 give [0,1,0].
        Arrays.fill(a, 0.0);
        a[columnAtPos] = 1;

        double[] y = new double[m];

        //y_0
        y[0] = a[v[0]];

        for (int i = 1; i < n; i++) {
            int ip = v[i];
            //first copy a_i in y_i
            y[i] = a[ip];
            //calculate L_ik*y_k column
            for (int j = 0; j < i; j++) {
                // y[i] = a[v[i]] minus the sum of L[v[i]][j]·y[j] for j < i. There is no division,
                // because L's diagonal is 1.
                y[i] -= L[ip][j] * y[j];
            }
        }

        return y;
    }

    /**
     * Matrix LU decomposition substitution (backward substitution). <p>
     *
     * Routine to solve the system <b>Ub = y</b>, where <b>b</b> is an unknown
     * vector. Given <b>Ub = y</b>, this function solves b_i
     *
     * <p>
     *
     * @param U
     * @param v Permutation vector obtained from the decomposition routine
     *
     * @param y the forward substitute from doLUForwardSubstitution
     * @return
     */
    private static double[] doLUBackwardSubstitution(double[][] U, int[] v, double[] y) {

        int n = U.length;
        int m = U[0].length;
        if (n != m) {
            throw new ArithmeticException("Matrix LU backward substitution error: input matrix is not square, provided instead" + n + "x" + n);
        }
        if (v.length != n) {
            throw new ArithmeticException("Matrix LU forward substitution error: wrong permutation vector size (" + v.length + " instead of " + n + ")");
        }
        if (y.length != n) {
            throw new ArithmeticException("Matrix LU backward substitution error: wrong permutation vector size (" + y.length + " instead of " + n + ")");
        }

        double[] b = new double[n];
        // y is copied so that the forward result is left unchanged.
        System.arraycopy(y, 0, b, 0, y.length);

        //b_last for the last i position
        int lastPos = n - 1;
        if (U[v[lastPos]][lastPos] == 0) {
            throw new ArithmeticException("Matrix LU backward substitution error");
        }
        // The last unknown depends only on itself: b[n-1] = y[n-1] / U's last pivot.
        b[lastPos] = b[lastPos] / U[v[lastPos]][lastPos];

        for (int i = n - 2; i >= 0; i--) {
            for (int j = i + 1; j < m; j++) {
                // Subtracts the already solved unknowns to the right, then divides by the pivot. A
                // zero pivot throws.
                b[i] -= U[v[i]][j] * b[j];
            }
            if (U[v[i]][i] == 0) {
                throw new ArithmeticException("Matrix LU decomposition error");
            }
            b[i] /= U[v[i]][i];
        }

        return b;
    }

    /**
     * Holds the arrays given to it by sortByEigenvalue; the constructor keeps the references
     * without copying.
     */
    public static final class PCAData {

        double[][] eigenValue;
        double[][] eigenVector;
        double[][] score;

        PCAData(double[][] eigenValue, double[][] eigenVector, double[][] score) {
            this.eigenValue = eigenValue;
            this.eigenVector = eigenVector;
            this.score = score;
        }
    }

    /**
     * eigenValue is the two-row array from the QL routine, with values in row 0. isQLConverged is
     * false when some eigenvalue hit the iteration limit.
     */
    public static final class QLEigenResult {

        double[][] eigenValue;
        double[][] eigenVector;
        boolean isQLConverged;

        QLEigenResult(double[][] eigenValue, double[][] eigenVector, boolean isQLConverged) {
            this.eigenValue = eigenValue;
            this.eigenVector = eigenVector;
            this.isQLConverged = isQLConverged;

        }
    }

    /**
     * offDiagonal holds both rows, diagonal and off-diagonal, as laid out by the Householder
     * routine; transform holds the accumulated reflections.
     */
    public static final class HouseholderResult {

        double[][] offDiagonal;
        double[][] transform;

        HouseholderResult(double[][] offDiagonal, double[][] transform) {
            this.offDiagonal = offDiagonal;
            this.transform = transform;
        }
    }

    /**
     * Pairs the combined LU array with its row permutation, and both are passed together to the
     * substitution routines.
     */
    public static class MatrixAndIntVector {

        double[][] matrix;
        int[] vector;

        MatrixAndIntVector(double[][] matrix, int[] vector) {
            this.matrix = matrix;
            this.vector = vector;
        }
    }

}
