package com.nortaro.seqshared.model.analysis.himdetection;

import java.util.Arrays;

/**
 * FFT based correlation and convolution of real signals, after Numerical Recipes in C.
 */
public class FourierTransform {

    //*******************************************************************************
    // Data Members
    //*******************************************************************************

    private static final double LOG_2 = Math.log(2.0);

    /**
     * The sign passed to four1 and realft selects the exponent sign. The inverse results are
     * unnormalised.
     */
    private static final int FORWARD_TRANSFORM = 1;

    private static final int INVERSE_TRANSFORM = -1;

    // only statics
    private FourierTransform() {
    }

    //*******************************************************************************
    // Methods
    //*******************************************************************************

    /**
     * Correlates signal and filter. The signal is padded to a power of two length
     * and the filter to the padded signal length.
     *
     * @param signal a variable length array of values
     * @param filter a second variable length array of values
     * @return a double array representing the correlation between filter and signal.
     */
    public static double[] correlate(double[] signal, final double[] filter) {
        // Unlike convolve, this reports a too-long filter with an unchecked exception.
        if (filter.length > signal.length) {
            throw new IllegalArgumentException("filter.length > signal.length");
        }
        // twofft needs both inputs of equal power-of-two length, e.g. a signal of 5 becomes 8 with
        // the filter zero-padded to 8.
        signal = FourierTransform.padArrayToPowerOf2(signal);
        double[] tempfilter = FourierTransform.makeNewArrayWithLength(filter, signal.length);
        final int n = signal.length;
        // Interleaved real/imaginary storage needs two doubles for each of the n complex values.
        double[] fft = new double[n << 1];
        double[] corr = new double[n << 1];

        twofft(signal, tempfilter, fft, corr);

        // multiply by the complex conjugate of the filter transform
        final int no2 = n >> 1;
        // Visits frequencies 0 to n/2 as (re, im) pairs. It multiplies the signal transform by the
        // conjugate of the filter transform. Dividing by n/2 normalises the later inverse realft.
        for (int i = 1; i <= n + 1; i += 2) {
            double tmpSum = corr[i - 1];
            corr[i - 1] = (fft[i - 1] * corr[i - 1] + fft[i] * corr[i]) / no2;
            corr[i] = (fft[i] * tmpSum - fft[i - 1] * corr[i]) / no2;
        }

        // realft expects the real Nyquist term in slot 1. The loop left it at index n.
        corr[1] = corr[n];
        // Lag k ends up at index k and negative lags wrap to the end of the array.
        realft(corr, n, INVERSE_TRANSFORM);

        double[] unwrappedCorrelation = new double[n];
        System.arraycopy(corr, 0, unwrappedCorrelation, 0, n);

        return unwrappedCorrelation;
    }

    /**
     * @param signal a variable length array of values
     * @param filter a second variable length array of values no longer than signal and having an odd number of entries
     * @return a double array representing the convolution of  filter with signal.
     * @throws FourierTransformException if filter.length > signal.length or the filter has an even number of elements
     */
    public static double[] convolve(double[] signal, final double[] filter) throws FourierTransformException {

        // An odd length gives the filter a centre tap; for length 5, m2 is 2.
        if (filter.length > signal.length || (filter.length % 2 != 1)) {
            throw new FourierTransformException("filter.length > signal.length || ( filter.length%2 != 1 )");
        }

        signal = FourierTransform.padArrayToPowerOf2(signal);
        final int n = signal.length;
        // Pack the filter into an array of length n in wrap-around order:
        // the negative-time half goes at the end, the rest at the start, zeros in between.

        final int m2 = (filter.length - 1) / 2;
        // For filter length 5 and n = 8, filter[0..1] go to slots 6..7 and filter[2..4] go to
        // slots 0..2.
        final double[] tempfilter = new double[n];

        Arrays.fill(tempfilter, 0.);

        // 1. negative-time half to the end of the array
        System.arraycopy(filter, 0, tempfilter, n - m2, m2);

        // 2. centre and positive-time half to the start of the array
        System.arraycopy(filter, m2, tempfilter, 0, m2 + 1);

        double[] fft = new double[n << 1];
        double[] con = new double[n << 1];// this is "workspace"

        FourierTransform.twofft(signal, tempfilter, fft, con);

        // multiply the two transforms
        final int no2 = n >> 1;
        // A plain complex product for convolution, normalised by n/2 for the inverse realft.
        for (int i = 1; i <= n + 1; i += 2) {
            double tmpSum = con[i - 1];
            con[i - 1] = (fft[i - 1] * con[i - 1] - fft[i] * con[i]) / no2;// minus sign for convolution
            con[i] = (fft[i] * tmpSum + fft[i - 1] * con[i]) / no2;
        }

        con[1] = con[n];
        realft(con, n, INVERSE_TRANSFORM);// final result

        // The result has the padded length n, not the caller's signal length. Values near the ends
        // include wrap-around from the circular convolution.
        final double[] convolvedSignal = new double[n];
        System.arraycopy(con, 0, convolvedSignal, 0, n);

        return convolvedSignal;
    }

    /**
     * @param f an array to be padded if its length is not a power of 2
     * @return a new array, padded with zeros if needed, otherwise a copy of f
     */
    public static double[] padArrayToPowerOf2(double[] f) {
        // Length 5 gives "101": the last '1' is not at index 0, so it pads to 1 << 3 = 8. Length 8
        // gives "1000" and is only copied. Length 0 gives "0" and yields two zeros.
        String s = Integer.toBinaryString(f.length);

        // number of bits up to the highest set bit
        int l = s.length();

        // a power of two has exactly one set bit, the leading one
        boolean needsPadding = (s.lastIndexOf('1') != 0);

        if (needsPadding) {
            l = 1 << l;// equivalent of 2^l
            return makeNewArrayWithLength(f, l);
        }

        return makeNewArrayWithLength(f, f.length);// just a copy of f
    }

    /**
     * l must be at least f.length, or arraycopy throws IndexOutOfBoundsException.
     */
    public static double[] makeNewArrayWithLength(double[] f, int l) {
        double[] x = new double[l];
        Arrays.fill(x, 0.);
        System.arraycopy(f, 0, x, 0, f.length);
        return x;
    }

    private static void removeMean(double[] sig) {
        double mean = 0.;
        for (int i = 0; i < sig.length; i++) {
            mean += sig[i];
        }
        mean /= sig.length;
        for (int i = 0; i < sig.length; i++) {
            sig[i] -= mean;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    /////////////////////// numerical recipe stuff.... ///////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    /**
     * In-place complex FFT of interleaved real/imaginary data.
     *
     * @param data  the interleaved complex array
     * @param nn    the number of complex values, a power of 2
     * @param isign coefficient sign either +1 (forward tranform) or -1 (inverse transform)
     */
    private static void four1(double[] data, int nn, int isign) {
        int j;
        double wtemp;
        double wr;
        double wpr;
        double wpi;
        double wi;
        double theta;
        double tempr;
        double tempi;

        // n counts doubles, twice the number of complex values.
        final int n = nn << 1;
        j = 0;
        int i;
        for (i = 0; i < n - 1; i += 2) {
            if (j > i) { // bit reversal of the indices = scramble data
                tempr = data[j];
                data[j] = data[i];
                data[i] = tempr;
                tempr = data[j + 1];
                data[j + 1] = data[i + 1];
                data[i + 1] = tempr;
            }

            // Advances j to the bit-reversed partner of the next complex index, stepping in pairs.
            int m = n >> 1;
            while (m >= 2 && j + 1 > m) {
                j -= m;
                m >>= 1;
            }
            j += m;
        }

        // Danielson-Lanczos section, executed log2(nn) times
        int mmax = 2;
        while (n > mmax) {
            int istep = mmax << 1;
            // The twiddle angle is 2*pi/mmax with the sign chosen by isign.
            theta = isign * (6.28318530717959 / mmax);
            wtemp = Math.sin(0.5 * theta);
            // Equals cos(theta) - 1, used by the recurrence to keep rounding error small.
            wpr = -2.0 * wtemp * wtemp;
            wpi = Math.sin(theta);
            wr = 1.0;
            wi = 0.0;

            for (int m = 0; m < mmax - 1; m += 2) {
                for (i = m; i <= n - 1; i += istep) {
                    j = i + mmax;
                    tempr = wr * data[j] - wi * data[j + 1];
                    tempi = wr * data[j + 1] + wi * data[j];
                    data[j] = data[i] - tempr;
                    data[j + 1] = data[i + 1] - tempi;
                    data[i] += tempr;
                    data[i + 1] += tempi;
                }
                // trigonometric recurrence
                wtemp = wr;
                // Rotates (wr, wi) by theta without calling sin and cos on each step.
                wr = wr * wpr - wi * wpi + wr;
                wi = wi * wpr + wtemp * wpi + wi;
            }

            mmax = istep;
        }
    }

    /**
     * Calculates the Fourier transform of a set of real-valued data points. Replaces this data
     * by the positive frequency half of its complex Fourier transform.
     * The real-valued first and last components of the complex transform are returned as elements data[0]
     * and data[1] respectively. The length must be a power of 2. This routine also calculates the inverse transform
     * of a complex data array if it is the transform of real data.
     */
    private static void realft(double[] data, int isign) {
        realft(data, data.length, isign);
    }

    /**
     * nn is the number of real values, a power of two. data must hold at least nn entries.
     */
    private static void realft(double[] data, int nn, int isign) {
        double wi;
        double wpi;
        double wpr;
        double wr;
        double wtemp;
        double c1 = 0.5;
        double c2;
        double h1i;
        double h1r;
        double h2i;
        double h2r;

        double theta = Math.PI / (nn >> 1);
        if (isign == FORWARD_TRANSFORM) {
            c2 = -0.5;
            four1(data, nn >> 1, FORWARD_TRANSFORM);
        } else {
            c2 = 0.5;
            theta = -theta;
        }

        wtemp = Math.sin(0.5 * theta);
        wpr = -2.0 * wtemp * wtemp;
        wpi = Math.sin(theta);
        // Starts at the first nonzero frequency, because frequency 0 and Nyquist are handled after
        // the loop.
        wr = 1.0 + wpr;
        wi = wpi;

        final int np3 = nn + 3;

        for (int i = 1; i <= (nn >> 2) - 1; i++) {
            // i1 = 2i and i3 = nn - 2i. For nn = 8 and i = 1 this gives 2, 3, 6, 7, pairing
            // frequency i with nn/2 - i.
            int i1 = i + 1 + (i + 1) - 2;
            int i2 = 1 + i1;
            int i3 = np3 - i2 - 2;
            int i4 = 1 + i3;

            h1r = c1 * (data[i1] + data[i3]);
            h1i = c1 * (data[i2] - data[i4]);
            h2r = -c2 * (data[i2] + data[i4]);
            h2i = c2 * (data[i1] - data[i3]);

            data[i1] = h1r + wr * h2r - wi * h2i;
            data[i2] = h1i + wr * h2i + wi * h2r;
            data[i3] = h1r - wr * h2r + wi * h2i;
            data[i4] = -h1i + wr * h2i + wi * h2r;

            wtemp = wr;
            wr = wr * wpr - wi * wpi + wr;
            wi = wi * wpr + wtemp * wpi + wi;
        }

        // The forward transform packs the two real end terms into data[0] and data[1]. The inverse
        // unpacks them before four1, and its output is scaled by nn/2.
        if (isign == FORWARD_TRANSFORM) {
            h1r = data[0];
            data[0] = h1r + data[1];
            data[1] = h1r - data[1];
        } else {
            h1r = data[0];
            data[0] = c1 * (h1r + data[1]);
            data[1] = c1 * (h1r - data[1]);
            four1(data, nn >> 1, INVERSE_TRANSFORM);
        }
    }


    //////////////////////////////////////////////////////////////////////////////

    /**
     * Given two real input arrays data1 and data2 of equal power-of-2 length, computes their
     * complex transforms into fft1 and fft2 with a single complex FFT.
     */
    private static void twofft(double[] data1, double[] data2, double[] fft1, double[] fft2) {
        // data1 fills the real parts and data2 the imaginary parts, so one complex FFT of length n
        // serves both inputs. fft1 and fft2 need 2n entries each.
        final int n = data1.length;
        final int nn2 = 2 + n + n;
        final int nn3 = 1 + nn2;

        int j = 0;
        int jj = 1;
        while (j < n) {
            ++j;
            fft1[jj - 1] = data1[j - 1];
            fft1[jj] = data2[j - 1];
            jj += 2;
        }

        four1(fft1, n, FORWARD_TRANSFORM);// transform the complex array
        // At frequency zero the real part belongs to data1 and the imaginary part to data2.
        fft2[0] = fft1[1];
        fft2[1] = 0.;
        fft1[1] = 0.;

        double aim, aip, rep, rem;

        // Now unpack combined FFT into the two separate FFTs.
        for (j = 2; j <= n; j += 2) {
            // Separates the inputs using conjugate symmetry between frequency j/2 and n - j/2. For
            // j = 2, the partner real part is at 2n - 2.
            rep = .5 * (fft1[j] + fft1[nn2 - j - 2]);
            rem = .5 * (fft1[j] - fft1[nn2 - j - 2]);
            aip = .5 * (fft1[j + 1] + fft1[nn3 - j - 2]);
            aim = .5 * (fft1[j + 1] - fft1[nn3 - j - 2]);
            fft1[j] = rep;
            fft1[j + 1] = aim;
            fft1[nn2 - j - 2] = rep;
            fft1[nn3 - j - 2] = -aim;
            fft2[j] = aip;
            fft2[j + 1] = -rem;
            fft2[nn2 - j - 2] = aip;
            fft2[nn3 - j - 2] = rem;
        }
    }
}
