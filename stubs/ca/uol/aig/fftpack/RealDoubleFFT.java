/*
 * Stand-in for jfftpack's RealDoubleFFT, which no registry serves. It holds only the members
 * SoundEngine calls and hands the transform to JTransforms, reordering the result into FFTPACK's
 * packed order.
 */
package ca.uol.aig.fftpack;

import org.jtransforms.fft.DoubleFFT_1D;

public class RealDoubleFFT {

    private final int n;
    private final DoubleFFT_1D fft;

    public RealDoubleFFT(int n) {
        this.n = n;
        fft = new DoubleFFT_1D(n);
    }

    /**
     * Replaces x by its forward real DFT: x[0] = Re X_0, x[2k-1] = Re X_k, x[2k] = Im X_k and, for
     * even n, x[n-1] = Re X_(n/2). JTransforms packs a[0] = Re X_0, a[1] = Re X_(n/2),
     * a[2k] = Re X_k, a[2k+1] = Im X_k.
     */
    public void ft(double[] x) {
        double[] a = x.clone();
        fft.realForward(a);
        for (int k = 1; 2 * k < n; k++) {
            x[2 * k - 1] = a[2 * k];
            x[2 * k] = a[2 * k + 1];
        }
        x[0] = a[0];
        x[n - 1] = a[1];
    }
}
