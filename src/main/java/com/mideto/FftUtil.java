/*
 * Copies a power-of-two count of samples into a 1-based interleaved real/imaginary array and
 * transforms it in place. The strongest bin becomes a frequency. When fewer than 30 periods fit in
 * the window, that frequency is replaced by the sample rate over the best autocorrelation lag near
 * the period. fft is the same transform as a standalone routine with a direction sign.
 */
package com.mideto;

/**
 * Frequency estimation from the FFT magnitude peak, refined by
 * autocorrelation when the period is long compared to the FFT size.
 */
public class FftUtil {
	public static double estimateFrequency(float[] input, int inputSize, double sampleRate) {
		// Determine FFT size (power of two <= samples)
		int fftSize = floorPowerOfTwo(inputSize);
		if (fftSize > input.length) {
			fftSize = input.length;
		}
		
		// "Numerical Recipes" complex FFT on the real input
		// --- Initialize
		int n = fftSize << 1;
		// The transform indexes from 1, so slot 0 is never used and the array is sized past n.
		float[] c = new float[n + 2];
		
		// --- Copy data into local buffer
		for (int i = 2; i < n; i += 2) {
			c[i] = input[i / 2];
		}

		float four1temp, four2temp;
		
		{ // FOURN
			int i, istep, j, m, mmax;
			double wr, wi, wpr, wpi, theta, wtemp;
			j = 1;
			// Bit-reversal reordering: each complex pair at i swaps once with its mirror j, and
			// the inner loop advances j as a reversed binary counter.
			for (i = 1; i < n; i += 2) {
				if (j > i) {
					four1temp = c[j]; c[j] = c[i]; c[i] = four1temp;
					four2temp = c[j+1]; c[j+1] = c[i+1]; c[i+1] = four2temp;
				}
				m = n >> 1;
				while (m >= 2 && j > m) {
					j -= m;
					m >>= 1;
				}
				j += m;
			}
			mmax = 2;
			while (n > mmax) {
				istep = mmax << 1;
				theta = 6.28318530717959 / mmax;
				wtemp = Math.sin(0.5*theta);
				// Twiddle factors advance by recurrence from wpr = -2 sin²(θ/2) and wpi = sin θ,
				// so each stage makes only two sine calls.
				wpr = -2.0*wtemp*wtemp;
				wpi = Math.sin(theta);
				wr = 1.0;
				wi = 0.0;
				for (m = 1; m < mmax; m += 2) {
					for (i = m; i <= n; i += istep) {
						j = i + mmax;
						double tempr = (wr*c[j] - wi*c[j+1]);
						double tempi = (wr*c[j+1] + wi*c[j]);
						c[j] = (float)(c[i] - tempr);
						c[j+1] = (float)(c[i+1] - tempi);
						c[i] = (float)(c[i] + tempr);
						c[i+1] = (float)(c[i+1] + tempi);
					}
					wtemp = wr * wpr - wi * wpi + wr;
					wi = Helpers.fmaSum(wr, wpi, wi * wpr, wi);
					wr = wtemp;
				}
				mmax = istep;
			}
		} // END FOURN
		
		// --- Find the strongest bin, skipping the lowest ones
		float maxValue = -Float.MAX_VALUE;
		
		int pos = 0;
		// Only the first half of the array is scanned, and starting at 4 skips bin 0. Index i maps
		// to bin i/2 - 1, so i = 22 is bin 10, which gives 117.1875 Hz at 48000 Hz with fftSize
		// 4096.
		for (int i = 4; i < n / 2; i += 2) {
			float re = c[i];
			float im = c[i + 1];
			float mag = (re * re + im * im);
			if (mag > maxValue) {
				maxValue = mag;
				pos = i;
			}
		}
		
		pos = (pos / 2) - 1;
		double freq = ((double) pos * (double) sampleRate / fftSize);
		
		// Determine peak of autocorrelation
		double time = 1.0d / freq;
		// The period is taken in whole samples: 117.1875 Hz at 48000 Hz gives 409. If fewer than
		// two periods fit in the window, the method returns 0.
		double samples = (int) (time * sampleRate);
		if (samples >= fftSize / 2) {
			return 0d;
		}
		double ac;
		// 4096 / 409 is about 10, so the example is refined: lags 204 to 612 are tried over a
		// 2045-sample product, and the product length is clamped so i + j stays below fftSize.
		if (fftSize / samples < 30) {
			int start = (int) (0.5 * samples);
			int end = (int) (1.5 * samples);
			int dsize = (int) (5.0 * samples);
			if (end + dsize > fftSize) {
				dsize = fftSize - end;
			}
			
			double maxac = 0;
			for (int i = start; i < end; i++) {
				ac = 0;
				for (int j = 0; j < dsize; j++) {
					ac += input[j] * input[i+j];
				}
				if (ac > maxac) {
					maxac = ac;
					pos = i;
				}
			}

			// Frequency
			double fps = sampleRate;
			// The lag is capped at half the window before the sample rate is divided by it.
			fps = fps / ((pos > (fftSize / 2)) ? (fftSize / 2) : pos);
			return fps;
		} else {
			return freq;
		}
	}
	
	/**
	 * Expects n complex points interleaved in c from index 1; isign sets the exponent's sign, and
	 * the output is not scaled by 1/n.
	 */
	public static void fft(int n, int isign, float[] c) {
		int nn, i, j, m, mmax, istep;
		double nr, ni, rtemp;
		double wr, wi, wpr, wpi, wtemp, theta;
		
		// Bit reversing
		nn = n << 1;
		j = 1;
		for (i = 1; i < nn; i += 2) {
			if (j > i) {
				rtemp = c[j]; c[j] = c[i]; c[i] = (float) rtemp;
				rtemp = c[j+1]; c[j+1] = c[i+1]; c[i+1] = (float) rtemp;
			}
			m = nn >> 1;
			while (m >= 2 && j > m) {
				j -= m;
				m >>= 1;
			}
			j += m;
		}
		
		mmax = 2;
		while (nn > mmax) {
			// Trigonometric recurrence
			istep = mmax << 1;
			theta = 6.28318530717959 / mmax * isign;
			wtemp = Math.sin(0.5 * theta);
			wpr = -2.0 * wtemp * wtemp;
			wpi = Math.sin(theta);
			wr = 1.0;
			wi = 0.0;
			for (m = 1; m < mmax; m += 2) {
				for (i = m; i <= nn; i += istep) {
					j = i + mmax;
					nr = wr * c[j] - wi * c[j+1];
					ni = wr * c[j+1] + wi * c[j];
					c[j] = (float) (c[i] - nr);
					c[j+1] = (float) (c[i+1] - ni);
					c[i] = (float) (c[i] + nr);
					c[i+1] = (float) (c[i+1] + ni);
				}
				wtemp = wr * wpr - wi * wpi + wr;
				wi = Helpers.fmaSum(wr, wpi, wi * wpr, wi);
				wr = wtemp;
			}
			mmax = istep;
		}
	}

	public static int floorPowerOfTwo(int samples) {
		if (samples >= 65536) {
			return 65536;
		}
		if (samples >= 32768) {
			return 32768;
		}
		if (samples >= 16384) {
			return 16384;
		}
		if (samples >= 8192) {
			return 8192;
		}
		if (samples >= 4096) {
			return 4096;
		}
		if (samples >= 2048) {
			return 2048;
		}
		if (samples >= 1024) {
			return 1024;
		}
		if (samples >= 512) {
			return 512;
		}
		if (samples >= 256) {
			return 256;
		}
		if (samples >= 128) {
			return 128;
		}
		if (samples >= 64) {
			return 64;
		}
		// Inputs below 64 give 32 even when fewer samples exist, and 5000 gives 4096.
		return 32; // Minimum size
	}

}
