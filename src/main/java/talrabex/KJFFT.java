package talrabex;

import ca.uol.aig.fftpack.RealDoubleFFT;

/**
 * Magnitude spectrum of a block of float samples, computed with RealDoubleFFT.
 */
public class KJFFT {

    private int sampleSize;
    private RealDoubleFFT transformer;

    public KJFFT(int sampleSize) {
        this.sampleSize = sampleSize;
        transformer = new RealDoubleFFT(sampleSize);
    }

    /**
     * Returns sampleSize/2 magnitudes of the first sampleSize samples; missing samples count as 0.
     */
    public float[] calculate(float[] samples) {
        double[] toTransform = new double[sampleSize];
        for (int i = 0; i < sampleSize && i < samples.length; i++) {
            toTransform[i] = samples[i];
        }
        transformer.ft(toTransform);
        float[] magnitudes = new float[sampleSize / 2];
        magnitudes[0] = (float) Math.abs(toTransform[0]);
        for (int k = 1; k < magnitudes.length; k++) {
            magnitudes[k] = (float) Math.hypot(toTransform[2 * k - 1], toTransform[2 * k]);
        }
        return magnitudes;
    }
}
