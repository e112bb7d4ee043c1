/*
 * Checked exception that convolve throws for a filter longer than the signal or of even length.
 */
package com.nortaro.seqshared.model.analysis.himdetection;

public class FourierTransformException extends Exception {
    public FourierTransformException() {
        super("Bad data in fourier transform operation");
    }

    public FourierTransformException(String msg) {
        super(msg);
    }
}
