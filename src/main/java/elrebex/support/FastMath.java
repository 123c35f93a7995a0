package elrebex.support;

/**
 * Various fast math functions.
 */
public class FastMath {

    /** Earth radius in m */
    private static final double EARTH_RADIUS = 6_371_008.7714;
    /** Binary 0.5 */
    private static final double HALF = 0.5;
    /** Binary 0.166666666666666666 */
    private static final double SIXTH = 0x1.5555555555555p-3;
    /** Binary 0.041666666666666666 */
    private static final double TWENTY_FOURTH = 0x1.5555555555555p-5;

    /* PI/2 split into a high and a low part for extra precision */
    private static final double HALF_PI_HI = Double.longBitsToDouble(4609753056924401664L);
    private static final double HALF_PI_LO = Double.longBitsToDouble(4454258360616903473L);

    /* steps to store precalculated sine and cosine values */
    private static final double TWO_PI_HI = 4D * HALF_PI_HI;
    private static final double TWO_PI_LO = 4D * HALF_PI_LO;

    /**
     * 2048 steps cover one full period, and the extra entry holds the end point 2π. fastCos masks
     * the index with 2047, so that last entry is filled but never read.
     */
    private static final int SIN_TABLE_SIZE = 2049;
    private static final double SIN_STEP_HI = TWO_PI_HI / 2048;
    private static final double SIN_STEP_LO = TWO_PI_LO / 2048;
    /**
     * The step is 2π / 2048 ≈ 0.003068 rad, so this is about 325.95 table steps per radian.
     */
    private static final double INV_SIN_STEP = 1D / (SIN_STEP_HI + SIN_STEP_LO);

    private static final double[] sinTable = new double[SIN_TABLE_SIZE];
    private static final double[] cosTable = new double[SIN_TABLE_SIZE];

    /** Largest argument for which the table based cosine is used */
    static final double MAX_SIN_ARG = ((double) 0x03fffff) / INV_SIN_STEP * 0.99;

    /* Limit above which asin must be approximated */
    private static final double ASIN_LIMIT = StrictMath.sin(Math.toRadians(73.0));

    /**
     * 8192 steps plus one entry, because rounding x = ASIN_LIMIT gives index 8192. The step is ≈
     * 0.9563 / 8192 ≈ 1.167e-4.
     */
    private static final int ASIN_TABLE_SIZE = 8193;
    private static final double ASIN_STEP = ASIN_LIMIT / 8192;
    private static final double INV_ASIN_STEP = 1D / ASIN_STEP;

    private static final double[] asinTable = new double[ASIN_TABLE_SIZE];
    private static final double[] asinDerivTable = new double[ASIN_TABLE_SIZE];
    private static final double[] asinHalfTable = new double[ASIN_TABLE_SIZE];
    private static final double[] asinThirdTable = new double[ASIN_TABLE_SIZE];
    private static final double[] asinQuarterTable = new double[ASIN_TABLE_SIZE];

    /* Used for asin approximation */
    private static final double ASIN_PI_CONST = Double.longBitsToDouble(4609753056924675352L);
    private static final double ASIN_CORRECTION = Double.longBitsToDouble(4364452196894661639L);
    private static final double ASIN_COEFF_A = Double.longBitsToDouble(4595172819793696085L);
    private static final double ASIN_COEFF_B = Double.longBitsToDouble(-4623835544539140227L);
    private static final double ASIN_COEFF_C = Double.longBitsToDouble(4596417465768494165L);
    private static final double ASIN_COEFF_D = Double.longBitsToDouble(-4637438604930937029L);
    private static final double ASIN_COEFF_E = Double.longBitsToDouble(4560439845004096136L);
    private static final double ASIN_COEFF_F = Double.longBitsToDouble(4540259411154564873L);
    private static final double ASIN_DENOM_G = Double.longBitsToDouble(-4610777653840302773L);
    private static final double ASIN_DENOM_H = Double.longBitsToDouble(4611733184086379208L);
    private static final double ASIN_DENOM_I = Double.longBitsToDouble(-4618997306433404583L);
    private static final double ASIN_DENOM_J = Double.longBitsToDouble(4590215604441354882L);

    static {
        // The special indices are 1024 (π), 2048 (2π), 512 (π/2) and 1536 (3π/2). StrictMath
        // returns tiny non-zero values at these approximate multiples, so the exact zeros are
        // forced below.
        final int halfSize = SIN_TABLE_SIZE / 2;
        int index1 = halfSize;
        int index2 = index1 + halfSize;
        int index3 = halfSize >> 1;

        for (int i = 0; i < SIN_TABLE_SIZE; i++) {
            // The high and low step parts are multiplied separately, so i × step keeps the
            // precision of the split constant.
            double x = i * SIN_STEP_HI + i * SIN_STEP_LO;
            double sinValue = StrictMath.sin(x);
            double cosValue = StrictMath.cos(x);

            if (i == index1) {
                sinValue = 0D;
            } else if (i == index2) {
                sinValue = 0D;
            } else if (i == index3) {
                cosValue = 0D;
            } else if (i == index3 + halfSize) {
                cosValue = 0D;
            }
            sinTable[i] = sinValue;
            cosTable[i] = cosValue;
        }
        for (int i = 0; i < ASIN_TABLE_SIZE; i++) {
            double value = i * ASIN_STEP;

            asinTable[i] = StrictMath.asin(value);
            // For each grid point this stores the first derivative of asin, 1/sqrt(1-x²), and the
            // second and third derivatives, x/(1-x²)^(3/2) and (1+2x²)/(1-x²)^(5/2), divided by 2
            // and 6.
            double invDenominator1 = 1D / (1D - value * value);
            double sqrtDerivative = StrictMath.sqrt(invDenominator1);
            // invDenominator2 is (1-x²)^(-3/2) and invDenominator3 is (1-x²)^(-5/2).
            double invDenominator2 = sqrtDerivative * invDenominator1;
            double invDenominator3 = invDenominator2 * invDenominator1;
            double invDenominator4 = invDenominator3 * invDenominator1;

            asinDerivTable[i] = sqrtDerivative;
            asinHalfTable[i] = value * invDenominator2 * HALF;
            asinThirdTable[i] = (1D + 2D * value * value) * invDenominator3 * SIXTH;
            asinQuarterTable[i] = (5D + 2D * value * (2D + value * (5D - 2D * value))) * invDenominator4 * TWENTY_FOURTH;
        }
    }

    /**
     * Returns the distance between the two provided coordinates in meters.
     *
     * @param lat1 first latitude
     * @param lng1 first longitude
     * @param lat2 second latitude
     * @param lng2 second longitude
     * @return distance in meters
     */
    public static double greatCircleDistance(double lat1, double lng1, double lat2, double lng2) {
        return distanceFromHaversine(haversine(lat1, lng1, lat2, lng2));
    }

    /**
     * Computes the arc of the great circle that
     * corresponds to the provided Haversine value.
     *
     * @param haversine Haversine value,
     *      <code>squared-sine(&theta;/2)</code>.
     *
     * @return Arc length, in meters, along a great circle,
     *      on a spherical approximation to the earth.
     *
     * @see #haversine
     */
    public static double distanceFromHaversine(final double haversine) {
        // haversine returns 1 - cos θ, which is twice sin²(θ/2), so halving and taking the root
        // gives sin(θ/2). The min clamps rounding above 1, which would make asin return NaN. For
        // antipodal points the value is 2, so asin(1) = π/2 and the distance is πR ≈ 20,015 km.
        return 2D * EARTH_RADIUS * fastAsin(Math.min(1D, Math.sqrt(haversine * HALF)));
    }

    /**
     * Computes the Haversine distance on a sphere of unit radius.
     *
     * @param lat1 first latitude
     * @param lng1 first longitude
     * @param lat2 second latitude
     * @param lng2 second longitude
     * @return Haversine distance
     */
    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        // Because this is 1 - cos, the result is twice the classical haversine;
        // distanceFromHaversine relies on that.
        double vDeltaLat = 1D - fastCos(lat1Rad - lat2Rad);
        double vDeltaLng = 1D - fastCos(Math.toRadians(lng1 - lng2));

        // the three lowest mantissa bits of the result are cleared
        return Double.longBitsToDouble(Double.doubleToRawLongBits(
                vDeltaLat + fastCos(lat1Rad) * fastCos(lat2Rad) * vDeltaLng) & ~ 0x7L);
    }

    /**
     * Fast implementation of the cosine function with slightly lower precision.
     * Uses pre-computed sine and cosine values and a Taylor series expansion
     * around them. Large arguments are passed to Math.cos.
     *
     * @param value value to compute the cosine of
     * @return approximate cosine of the value
     */
    public static double fastCos(double value) {
        // Cosine is even, so only non-negative arguments reach the table.
        if (value < 0D) {
            value = -value;
        }

        // NaN fails this comparison, gets index 0 below, and yields NaN through delta.
        if (value > MAX_SIN_ARG) {
            return Math.cos(value);
        }

        // Rounds to the nearest grid point, so |delta| is at most half a step, ≈ 0.0015 rad.
        int ind = (int) (value * INV_SIN_STEP + 0.5D);

        // distance to the pre-calculated point, in two steps for extra precision
        double delta = value - ind * SIN_STEP_HI - ind * SIN_STEP_LO;

        // Reduces the index modulo one period. For example, 7 rad gives round(7 × 325.95) = 2282,
        // and 2282 & 2047 = 234.
        ind = ind & 2047;

        double cosValue = cosTable[ind];
        double sinValue = sinTable[ind];

        // four-term Taylor series expansion around the pre-calculated point
        return cosValue + delta * (-sinValue + delta * (-cosValue * HALF
                + delta * (sinValue * SIXTH + delta * cosValue * TWENTY_FOURTH)));
    }

    /**
     * Fast implementation of the arc sine function with slightly lower precision.
     *
     * @param value value to compute arc sine of
     *
     * @return approximate StrictMath.asin(value)
     */
    public static double fastAsin(double value) {
        double x = value;
        boolean negateResult = false;

        if (x < 0D) {
            x = -x;
            negateResult = true;
        }

        if (x <= ASIN_LIMIT) {
            int ind;

            // Rounds to the nearest grid point. For x ≤ ASIN_LIMIT the index is at most 8192.
            ind = (int) (x * INV_ASIN_STEP + 0.5D);
            double delta = x - ind * ASIN_STEP;

            // four-term Taylor series expansion around the pre-calculated points
            double result = asinTable[ind] + delta * (asinDerivTable[ind]
                    + delta * (asinHalfTable[ind]
                            + delta * (asinThirdTable[ind] + delta * asinQuarterTable[ind])));
            if (negateResult) {
                result = -result;
            }
            return result;
        } else if (x < 1D) {
            /*
             * Rational approximation based on
             * asin(x) = PI/2 - 2 * asin(sqrt((1 - x) / 2)).
             */
            final double d2 = 0.5D * (1D - x);
            double p = d2 * (ASIN_COEFF_A + d2
                    * (ASIN_COEFF_B + d2
                            * (ASIN_COEFF_C + d2
                                    * (ASIN_COEFF_D + d2
                                            * (ASIN_COEFF_E + d2 * ASIN_COEFF_F)))));
            double q = 1D + d2 * (ASIN_DENOM_G + d2
                    * (ASIN_DENOM_H + d2 * (ASIN_DENOM_I + d2 * ASIN_DENOM_J)));
            double d = Math.sqrt(d2);
            // d + d·(p/q) approximates asin(d). It is added twice to apply the factor 2 of the
            // identity above.
            double result = ASIN_PI_CONST - ((d + d * (p / q)) + (d + d * (p / q)) - ASIN_CORRECTION);
            if (negateResult) {
                result = -result;
            }
            return result;
        } else if (x == 1D) {
            if (negateResult) {
                return -Math.PI / 2D;
            }
            return Math.PI / 2D;
        } else {
            // Reached for |x| > 1 and for NaN, since every comparison above is false for NaN.
            return Double.NaN;
        }
    }

}
