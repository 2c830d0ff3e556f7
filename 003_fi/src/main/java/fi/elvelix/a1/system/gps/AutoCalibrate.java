package fi.elvelix.a1.system.gps;

import fi.elvelix.a1.system.cop.commands.CopAccSensorData;

/**
 * 
 * Exposes methods to calculate calibration matrix 
 *
 */
public class AutoCalibrate {

	// Some constants for fixed-point calculations
    static int GPSY_SCALING;
    /**
     * GPSX_SCALING and GPSY_SCALING divide the GPS differences in prepareData so they land in the
     * same fixed-point units as the accelerometer axes.
     */
    static int GPSX_SCALING;
    /**
     * FPSCALE is the fixed-point unit: 1024 stands for 1.0, so 512 is 0.5.
     */
    static int FPSCALE;
    /**
     * FPSCALE15 rescales vectors in orth_vector, because their norm n already carries an extra
     * factor of sqrt(FPSCALE).
     */
    static int FPSCALE15;
    
    /**
     * NPOINTS must not exceed the length of SINTABLE and COSTABLE, since calcRotationMatrix
     * indexes both tables with it.
     */
    static int NPOINTS;
    /**
     * SINTABLE has 100 entries scaled by FPSCALE, so entry 25 is 1024, a quarter turn; COSTABLE is
     * the same curve shifted by 25 entries.
     */
    static int SINTABLE[] = {
        0,64,128,192,255,316,377,436,493,549,602,653,701,746,789,828,865,897,
        927,952,974,992,1006,1016,1022,1024,1022,1016,1006,992,974,952,927,897,
        865,828,789,746,701,653,602,549,493,436,377,316,255,192,128,64,
        0,-64,-128,-192,-255,-316,-377,-436,-493,-549,-602,-653,-701,-746,
        -789,-828,-865,-897,-927,-952,-974,-992,-1006,-1016,-1022,-1024,
        -1022,-1016,-1006,-992,-974,-952,-927,-897,-865,-828,-789,-746,-701,
        -653,-602,-549,-493,-436,-377,-316,-255,-192,-128,-64
    };
    static int COSTABLE[] = {
        1024,1022,1016,1006,992,974,952,927,897,865,828,789,746,701,653,602,
        549,493,436,377,316,255,192,128,64,0,-64,-128,-192,-255,-316,-377,
        -436,-493,-549,-602,-653,-701,-746,-789,-828,-865,-897,-927,-952,-974,
        -992,-1006,-1016,-1022,-1024,-1022,-1016,-1006,-992,-974,-952,-927,
        -897,-865,-828,-789,-746,-701,-653,-602,-549,-493,-436,-377,-316,-255,
        -192,-128,-64,0,64,128,192,255,316,377,436,493,549,602,653,701,746,789,
        828,865,897,927,952,974,992,1006,1016,1022
    };

    
    static int F_MAX;
    /**
     * F_MAX_2 is the per-sample cost limit used by doVerification; it is looser than F_MAX.
     */
    static int F_MAX_2;

    /**
     * F_RATIO_THRESHOLD is the required ratio of worst to best rotation cost, so a flat cost curve
     * is rejected as ambiguous.
     */
    static int F_RATIO_THRESHOLD = 2;

    static long SLEEP_TIMEOUT;
    
    
    public static int GPS_PHASE_DELAY_SAMPLES;
    
    private boolean m_exit;
    
    private int bestf;
    
    /**
     * The value is ignored outside 71..179, so F_MAX stays in that range times FPSCALE; 100 gives
     * 102400.
     */
    public static void setFMax(int f) {
    	if(f > 70 && f < 180) {
    		F_MAX = f * FPSCALE;
    	}
    }
    
	static {
		/* fixed-point scales, thresholds and timing */
		
		NPOINTS = 100;
		
		FPSCALE = 1024;
		FPSCALE15 = 32765;
	    // GPS_PHASE_DELAY_SAMPLES is the number of records the GPS lags behind the accelerometer;
	    // each difference is read this many records ahead.
	    GPS_PHASE_DELAY_SAMPLES = 2;
		GPSY_SCALING = 20255;
		GPSX_SCALING = 354;
		F_MAX = 120 * FPSCALE; /* max f before saturation */
		F_MAX_2 = 200 * FPSCALE;
	    F_RATIO_THRESHOLD = 2;
	    SLEEP_TIMEOUT = 1;	
	}
   
	/**
	 * Returns null when there are fewer than 30 records, when any record has bit 0 of word 5
	 * clear, or when the search rejects its result.
	 */
	public float[] calculateRotationMatrix(CopAccSensorData data[]) throws Exception {
		// Each record is getRecordLength()/2 shorts, and data[0] sets the stride for all entries;
		// an empty array throws.
		int sampleLength = data[0].getRecordLength() / 2;
		return doTransform(combineAccSensorData(data), sampleLength);
	}
	
	public boolean testRotationMatrix(CopAccSensorData data[], float[] matrix) throws Exception {
		int sampleLength = data[0].getRecordLength() / 2;
		return doVerification(combineAccSensorData(data), sampleLength, matrix);
	}
	
	short[] combineAccSensorData(CopAccSensorData data[]) throws Exception {
		int totalLength = 0;
		int sampleLength = data[0].getRecordLength() / 2;
		for (int i = 0; i < data.length; i++) {
			totalLength += data[i].getNewCount();
			System.out.println("i: " + i + ", count: " + data[i].getNewCount());
		}
		
		// The buffer is sized from getNewCount(), but the copy below uses the real length of
		// getAllNew(); if they disagree, the copy throws or leaves zeros at the end.
		short[] combined = new short[totalLength * sampleLength];
		int currentIndex = 0;
		for (int i = 0; i < data.length; i++) {
			short[] samples = data[i].getAllNew();
			if(samples != null) {
				int sampleSize = samples.length;
				System.arraycopy(samples, 0, combined, currentIndex, sampleSize);
				currentIndex += sampleSize;
			}
		}
		
		return combined;
	}
	
	float[] doTransform(short samples[], int sampleLength) throws Exception {
		/* Total the number of valid samples */
		int valid = 0;
		// Word 5 of each record is a validity flag; one invalid record rejects the whole set
		// rather than being skipped.
		for (int i = 0; i < samples.length - 1; i += sampleLength) { /* i steps one record at a time */
			if ((samples[i + 5] & 1) != 1) {
				System.out.println("Sample contains invalid gps values, rejecting");
				return null;
			} else {
				valid++;
			}
		}

		if (valid < 30) {
			return null;
		}

		System.out.println("valid samples l:" + valid);
		// The last records have no GPS sample this far ahead, so they give no difference.
		valid -= GPS_PHASE_DELAY_SAMPLES;

		int[] diffX = new int[valid];
		int[] diffY = new int[valid];
		int[] weight = new int[valid];
		int[] x = new int[valid];
		int[] y = new int[valid];
		int[] z = new int[valid];
		int[] means = new int[3];

		if (!prepareData(diffX, diffY, weight, x, y, z, means, samples, sampleLength)) {
			System.out.println("Preparing data failed");
			return null;
		}

		int[] rotMatrix = calcRotationMatrix(diffX, diffY, weight, x, y, z, means);

		if(rotMatrix == null) {
			return null;
		}
		
		// Divides by FPSCALE to give floats, e.g. 1022 becomes about 0.998.
		float[] scaledMatrix = new float[9];

		scaledMatrix[0] = (float) rotMatrix[0] / FPSCALE;
		scaledMatrix[1] = (float) rotMatrix[1] / FPSCALE;
		scaledMatrix[2] = (float) rotMatrix[2] / FPSCALE;
		scaledMatrix[3] = (float) rotMatrix[3] / FPSCALE;
		scaledMatrix[4] = (float) rotMatrix[4] / FPSCALE;
		scaledMatrix[5] = (float) rotMatrix[5] / FPSCALE;
		scaledMatrix[6] = (float) rotMatrix[6] / FPSCALE;
		scaledMatrix[7] = (float) rotMatrix[7] / FPSCALE;
		scaledMatrix[8] = (float) rotMatrix[8] / FPSCALE;

		return scaledMatrix;
	}

	/**
	 * Unlike doTransform, invalid records are counted out here rather than rejecting the set.
	 * Fewer than two valid records makes the array size negative and throws.
	 */
	boolean doVerification(short samples[], int sampleLength, float[] matrix) throws Exception {

		/* Total the number of valid samples */
		int valid = 0;
		for (int i = 0; i < samples.length - 1; i += sampleLength) { /* i steps one record at a time */
			if ((samples[i + 5] & 1) == 1) {
				valid++;
			}
		}

		valid -= GPS_PHASE_DELAY_SAMPLES;

		System.out.println("doVerification l:" + valid);

		int[] diffX = new int[valid];
		int[] diffY = new int[valid];
		int[] weight = new int[valid];
		int[] x = new int[valid];
		int[] y = new int[valid];
		int[] z = new int[valid];
		int[] means = new int[3];

		prepareData(diffX, diffY, weight, x, y, z, means, samples, sampleLength);

		int costf = calcCostf(diffX, diffY, weight, x, y, z, means, matrix);

		// Passes when the average cost per sample is under F_MAX_2.
		if (costf < valid * F_MAX_2) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only calcRotationMatrix and calcCostf check the flag, between samples, and they throw
	 * InterruptedException; each of them also resets it when it starts.
	 */
	public void cancelCalculation() {
		m_exit = true;
	}
	
	public int getBestF() {
		return bestf;
	}
	
	boolean prepareData(int[] diffX, int[] diffY, int [] weight, int[] x, int[] y, int [] z, int[] means, short[] samples, int sampleLength) throws Exception {
		int i, j;
		int dataSize = diffX.length;
		
		try {
			// The loop stops this many records early so the record read ahead stays inside the
			// buffer.
			for (i = 0, j = 0; i < samples.length - 1 - (sampleLength * GPS_PHASE_DELAY_SAMPLES) && j < dataSize; i += sampleLength) { /* i steps one record at a time */

				// Records whose flag word is 0 are skipped without taking a slot, so any unfilled
				// slots at the end stay 0.
				if (samples[i + 5] == 0) {
					continue;
				}

				x[j] = samples[i + 0];
				y[j] = samples[i + 1];
				z[j] = samples[i + 2];

				int p = i + 3 + (sampleLength * GPS_PHASE_DELAY_SAMPLES);
				if (p > samples.length) {
					p = i + 3;
				}
				// Word 3 is GPS speed and word 4 is heading; the difference between consecutive
				// records gives the change in speed.
				diffX[j] = FPSCALE * (samples[p] - samples[p - sampleLength]) / GPSX_SCALING;
	
				int diff = samples[p + 1] - samples[p + 1 - sampleLength];
	
				/* wrap the difference into -180..180 */
				while (diff > 180) {
					diff -= 360;
				}
	
				while (diff < -180) {
					diff += 360;
				}
	
				// At speeds of 100 or less, the lateral term is set to zero, since a heading
				// change at low speed gives an unreliable turn rate.
				if (samples[p] > 100) {
					diffY[j] = FPSCALE * diff * samples[p] / GPSY_SCALING;
				} else {
					diffY[j] = 0;
				}
	
				weight[j] = FPSCALE * 1000;
	
				j++;
				
			}
		
			/* normalise the mean while rejecting outliers */
			means[0] = robustmean(x, dataSize);
			means[1] = robustmean(y, dataSize);
			means[2] = robustmean(z, dataSize);
			
		} catch (Exception e) {
			System.out.println("Exception " + e);
			throw e;
		}

		return true;
	}
	
	/**
	 * Searches the rotation around the measured gravity axis that best
	 * matches the acceleration samples to the GPS differences.
	 * 
	 * @return the best rotation matrix in fixed point, or null on failure
	 */

	int[] calcRotationMatrix(int[] diffX, int[] diffY, int [] weight, int[] x, int[] y, int [] z, int[] means) throws InterruptedException {
		int i, j;
		int cost;
		int maxcost = 0;

		m_exit = false;
		
		int n = diffX.length;
				
		// Starts bestf above any reachable cost, so the first candidate always replaces it.
		bestf = (int) Math.min((long) n * F_MAX * 10, Integer.MAX_VALUE); /* f is sum of n costs each < F_MAX */
		
		int[] rotMatrix = new int[9];
		int[] candidate = new int[6];

		/* x, y, z scales to the magnitude of the accelerometer z axis */
		int zscale = (int) Math.sqrt(means[0] * means[0] + means[1] * means[1] + means[2] * means[2]);

		if (zscale == 0) {
			System.out.println("Error: z-scale 0");
			return null;
		}
		
		int[] zvector = new int[3];
		zvector[0] = FPSCALE * means[0] / zscale;
		zvector[1] = FPSCALE * means[1] / zscale;
		zvector[2] = FPSCALE * means[2] / zscale;

		int[] xvector = orth_vector(zvector);
		int[] yvector = orth_vector(zvector, xvector);

		int a, b, c, p, q;

		a = zvector[0];
		b = zvector[1];
		c = zvector[2];

		// Tries 100 rotations of the x/y basis about gravity, spaced 3.6 degrees apart.
		for (i = 0; i < NPOINTS; i++) {
			p = SINTABLE[i];
			q = COSTABLE[i];

			candidate[0] = (q * xvector[0] + p * yvector[0]) / FPSCALE;
			candidate[1] = (q * xvector[1] + p * yvector[1]) / FPSCALE;
			candidate[2] = (q * xvector[2] + p * yvector[2]) / FPSCALE;

			candidate[3] = (-p * xvector[0] + q * yvector[0]) / FPSCALE;
			candidate[4] = (-p * xvector[1] + q * yvector[1]) / FPSCALE;
			candidate[5] = (-p * xvector[2] + q * yvector[2]) / FPSCALE;

			cost = 0;

			for (j = 0; j < n; j++) {
				cost += Math.abs(candidate[0] * x[j] + candidate[1] * y[j] + candidate[2] * z[j] - zscale * diffX[j])
						+ Math.abs(candidate[3] * x[j] + candidate[4] * y[j] + candidate[5] * z[j] - zscale * diffY[j]);

				// Cuts the sum short only after some earlier candidate has shown a worst-to-best
				// ratio above the threshold; the partial cost can never beat bestf.
				if (cost >= bestf) {
					if (maxcost > F_RATIO_THRESHOLD * bestf) {
						break; /* worse than the best so far, give up */
					}
				}
				if (m_exit == true) {
					throw new InterruptedException();
				}
			}

			

			if (cost > maxcost) {
				maxcost = cost;
			}

			if (cost < bestf) {
				/**
				 * Calibration matrix
				 * [	m[0], m[1], m[2],
				 * 		m[3], m[4], m[5],
				 * 		m[6], m[7], m[8]
				 * ]
				 * 
				 */
				bestf = cost;
				rotMatrix[0] = candidate[0];
				rotMatrix[1] = candidate[1];
				rotMatrix[2] = candidate[2];
				rotMatrix[3] = candidate[3];
				rotMatrix[4] = candidate[4];
				rotMatrix[5] = candidate[5];
				rotMatrix[6] = a;
				rotMatrix[7] = b;
				rotMatrix[8] = c;
			}

			// Sleeps one millisecond per candidate, letting other threads run.
			Thread.sleep(SLEEP_TIMEOUT);
		}

		if (bestf >= n * F_MAX) {
			System.out.println("Cost function too large: " + bestf + ", rejecting");
			return null;
		}

		// Integer division, so a ratio of 1.9 truncates to 1 and is rejected.
		if (maxcost / bestf < F_RATIO_THRESHOLD) {
			System.out.println("Max/best ratio was only: " + (float) maxcost / bestf + ", rejecting");
			return null;
		}

		return rotMatrix;
	}

	/**
	 * Computes the cost of the given calibration matrix over the samples.
	 */
	
	int calcCostf(int[] diffX, int[] diffY, int [] weight, int[] x, int[] y, int [] z, int[] means, float[] matrix) throws InterruptedException {
		int	n, cost;
		int	j;

		m_exit = false;

		n = diffX.length;

		/* x, y, z scales to the magnitude of the accelerometer z axis */
		int zscale = (int) Math.sqrt(means[0] * means[0] + means[1] * means[1] + means[2] * means[2]);

		// Only the first two rows are used; the gravity row does not enter the cost.
		int rotMatrix[] = {(int)(matrix[0]*FPSCALE), (int)(matrix[1]*FPSCALE), (int)(matrix[2]*FPSCALE),
				 		   (int)(matrix[3]*FPSCALE), (int)(matrix[4]*FPSCALE), (int)(matrix[5]*FPSCALE) };

		cost = 0;
		for (j = 0; j < n; j++) {
			cost += Math.abs(rotMatrix[0] * x[j] + rotMatrix[1] * y[j] + rotMatrix[2] * z[j] - zscale * diffX[j])
					+ Math.abs(rotMatrix[3] * x[j] + rotMatrix[4] * y[j] + rotMatrix[5] * z[j] - zscale * diffY[j]);

			if (m_exit == true) {
				throw new InterruptedException();
			}
		}

		return (cost);
	}
	
	/**
	 * Returns a unit vector (scaled) orthogonal to the given vector.
	 */
	int[] orth_vector(int[] a) {
		int a2, n, dot;
		int a0, a1, a2v, v0, v1, v2;
		int[] resVector = new int[3];

		a0 = a[0];
		a1 = a[1];
		a2v = a[2];

		a2 = a0 * a0 + a1 * a1 + a2v * a2v;

		if (a2 == 0) {
			throw new RuntimeException();
		}

		v0 = v1 = v2 = 0;

		// Starts from the x axis unless a leans more to x than to y, in which case it uses the y
		// axis; the component along a is then removed.
		if (Math.abs(a0) > Math.abs(a1)) {
			v1 = a2 / FPSCALE;
		} else {
			v0 = a2 / FPSCALE;
		}

		dot = a0 * v0 + a1 * v1 + a2v * v2;

		/* pure integer rounding applies, so dot will not, in general, be 0 */

		v0 -= dot * a0 / a2;
		v1 -= dot * a1 / a2;
		v2 -= dot * a2v / a2;

		n = (int) Math.sqrt(FPSCALE * (v0 * v0 + v1 * v1 + v2 * v2));

		// Since n is the norm times 32, the result has length about 32765/32, which is close to
		// FPSCALE.
		resVector[0] = FPSCALE15 * v0 / n;
		resVector[1] = FPSCALE15 * v1 / n;
		resVector[2] = FPSCALE15 * v2 / n;

		return resVector;
	}

	/**
	 * Returns the normalised (scaled) cross product of the two vectors.
	 */
	int[] orth_vector(int[] a, int[] b) {
		int n;

		int[] resVector = new int[3];

		// The two inputs have norm FPSCALE, so dividing by FPSCALE keeps the cross product near
		// FPSCALE.
		resVector[0] = (a[1] * b[2] - a[2] * b[1]) / FPSCALE;
		resVector[1] = (a[2] * b[0] - a[0] * b[2]) / FPSCALE;
		resVector[2] = (a[0] * b[1] - a[1] * b[0]) / FPSCALE;

		n = (int) Math.sqrt(FPSCALE * (resVector[0] * resVector[0] + resVector[1] * resVector[1] + resVector[2] * resVector[2]));

		resVector[0] = FPSCALE15 * resVector[0] / n;
		resVector[1] = FPSCALE15 * resVector[1] / n;
		resVector[2] = FPSCALE15 * resVector[2] / n;
		return resVector;
	}
	/**
	 * Computes the mean, discounting "outliers"
	 * 
	 * @param x
	 * @param l
	 * @return
	 */
	int robustmean(final int[] x, final int l) {
		int i, mean, n = 0, t = 0, devn = 0, devt = 0;
		
		if(l == 0) {
			return 0;
		}

		for (i = 0; i < l; i++) {
			t += x[i];
		}

		/* calc the mean value */
		mean = (t) / l;

		/* calc the total deviation */
		for (i = 0; i < l; i++) {
			devt += Math.abs(x[i] - mean);
		}

		/* deviation threshold is 1.5 times average deviation */
		int thresh = (int) (1.5 * devt / l);

		n = 0;
		t = 0;

		/* recalc the mean discounting values > thresh devn from orig mean */
		for (i = 0; i < l; i++) {
			devn = Math.abs(x[i] - mean);

			if (devn < thresh) {
				t += x[i];
				n++;
			}
		}

		/* recalc the mean value */

		if (n != 0) {
			mean = t / n;
		}

		return mean;
	}

}
