/*
 * Estimates a 3x3 orientation matrix from interleaved records that hold three acceleration
 * readings, then speed and heading fields, then a status field. estimate packs the records into
 * one short buffer. computeMatrix rejects the batch unless every record has the status bit and
 * there are enough records. fillSampleArrays turns each record into acceleration values plus
 * scaled speed and heading changes, and takes a robust mean of the acceleration. searchRotation
 * then tries tableSize rotations about that mean direction and keeps the cheapest. All arithmetic
 * is fixed point with fixedOne as unity until the float conversion; the static constants are
 * shared, so setCostThreshold affects every instance.
 */
package fi.elvelix.accelerometer;

import fi.elvelix.protocol.message.WaveformData;

public final class AttitudeEstimator 
{
    /**
     * Divisor for the heading term: fixedOne times heading change times speed is divided by this.
     */
    private static   int gainScale = 20255;
    /**
     * A raw speed difference of this size maps to fixedOne; e.g. 354 gives 1024.
     */
    private static   int speedDivisor = 354;
    /**
     * Fixed-point unity; table values, direction vectors and matrix entries are all scaled by it.
     */
    private static   int fixedOne = 1024;
    /**
     * Numerator when normalizing axes: sqrt(fixedOne) is 32 and maxShort/32 is about 1024, so
     * normalized vectors come out close to fixedOne long.
     */
    private static   int maxShort = 32765;
    /**
     * Number of candidate rotations; it must not exceed the lengths of sinTable and cosTable.
     */
    private static   int tableSize = 100;
    /**
     * Sine values scaled by fixedOne, one per candidate rotation, paired by index with cosTable.
     */
    private static   int sinTable[] = new int[] {
        0, 64, 128, 192, 255, 316, 377, 436, 493, 549,
        602, 653, 701, 746, 789, 828, 865, 897, 927,
        952, 974, 992, 1006, 1016, 1022, 1024, 1022,
        1016, 1006, 992, 974, 952, 927, 897, 865, 828,
        789, 746, 701, 653, 602, 549, 493, 436, 377,
        316, 255, 192, 128, 64, 0, -64, -128, -192,
        -255, -316, -377, -436, -493, -549, -602, -653,
        -701, -746, -789, -828, -865, -897, -927, -952,
        -974, -992, -1006, -1016, -1022, -1024, -1022,
        -1016, -1006, -992, -974, -952, -927, -897,
        -865, -828, -789, -746, -701, -653, -602,
        -549, -493, -436, -377, -316, -255, -192,
        -128, -64};

    private static   int cosTable[] = new int[] {
        1024, 1022, 1016, 1006, 992, 974, 952, 927, 897,
        865, 828, 789, 746, 701, 653, 602, 549, 493, 436,
        377, 316, 255, 192, 128, 64, 0, -64, -128, -192,
        -255, -316, -377, -436, -493, -549, -602, -653, -701,
        -746, -789, -828, -865, -897, -927, -952, -974, -992,
        -1006, -1016, -1022, -1024, -1022, -1016, -1006,
        -992, -974, -952, -927, -897, -865, -828, -789, -746,
        -701, -653, -602, -549, -493, -436, -377, -316, -255,
        -192, -128, -64, 0, 64, 128, 192, 255, 316, 377, 436,
        493, 549, 602, 653, 701, 746, 789, 828, 865, 897, 927,
        952, 974, 992, 1006, 1016, 1022};

    /**
     * Cap on the average cost per sample, in fixedOne units; searchRotation rejects a result once
     * bestCost reaches this times the sample count.
     */
    private static   int costThreshold = 120 * fixedOne; 
    /**
     * The worst angle's cost must be at least this many times the best, by integer division, or
     * the result is rejected.
     */
    private static   int minRatio = 2;

    /**
     * How long to sleep after evaluating each candidate rotation, in milliseconds.
     */
    private static   long sleepMillis = 1;
    /**
     * Records looked ahead for speed and heading differences; the output arrays are also this many
     * entries shorter than the valid record count.
     */
    private static   int windowFactor = 2;

    private  boolean stopped;
    /**
     * Lowest cost found so far in the current search; the inner loop also reads it for early exit.
     */
    private   int bestCost;

    /**
     *  Value is in units of unity value accelerometer samples.
     */
    public static   void setCostThreshold(int value) 
    {
        // Values outside 71..179 are ignored and leave the old threshold in place; e.g. 100 stores
        // 102400.
        if(value>70 && value<180)
            costThreshold = fixedOne * value;
    }
    /**
     * Takes waveform data and generates a 3x3 rotation matrix from it.
     */
    public final float[] estimate(final WaveformData data []) throws InterruptedException 
    {
        short[] s = null;
        // Half of the first record's sample count becomes the record stride used by computeMatrix
        // and fillSampleArrays.
        int length = data[0].getSampleCount() / 2;
        int l = data[0].getSampleCount() / 2;
        int len = 0;
        for(int i=0;i<data.length;++i) {
            len += data[i].getChannelCount();
            System.out.println("i: "+i+", count: "+data[i].getChannelCount());
        }
        // Buffer size is the total channel count over all records times that same half count.
        short [] buf = new short[len * l];
        int ind = 0;
        for(int i = 0; i < data.length; ++i) {
            // Records with null samples are skipped, so later records shift down and the buffer
            // tail stays zero.
            if((s = data[i].getSamples()) != null) {
                System.arraycopy(s, 0, buf, ind, s.length);
                ind += s.length;
            }
        }
        return computeMatrix(buf, length);
    }
    /*
     * Returns 3x3 rotation matrix if the computation was successful. Returns null otherwise.
     */
    private float[] computeMatrix(short[] samples, int len) throws InterruptedException 
    {
        int valid = 0;
        // Checks one record per stride: bit 0 of the field at offset 5 must be set, or the whole
        // batch is rejected. E.g. stride 9 over 270 shorts checks 30 records.
        for(int i = 0; i < samples.length-1; i += len) {
            if((samples[i+5]&1) != 1) {
                System.out.println("Sample contains invalid gps values, rejecting");
                return null;
            }
            ++valid;
        }
        // At least 30 records are needed; the arrays hold windowFactor fewer because the last
        // records serve only as look-ahead.
        if(valid<30) return null;
        System.out.println("valid samples l:"+valid);
        int[]  speedValues = new int[valid - windowFactor];
        int[]  headingValues = new int[valid - windowFactor];
        int[]  zValues =  new int[valid - windowFactor];
        int[]  xAccel = new int[valid - windowFactor];
        int[]  yAccel = new int[valid - windowFactor];
        int[]  zAccel = new int[valid - windowFactor];
        int[]  meanVector = new int[3];
        if(!fillSampleArrays(speedValues, headingValues, zValues, xAccel, yAccel, zAccel, meanVector, samples, len))
            return null;
        int[]  rotationMatrix =  searchRotation(speedValues, headingValues, xAccel, yAccel, zAccel, meanVector);
        if(null == rotationMatrix) return null;
        // Dividing by fixedOne turns the three 1024-scaled rows into floats of about unit length.
        final float [] result = new float[9];
        result[0] = rotationMatrix[0] / (float) fixedOne;
        result[1] = rotationMatrix[1] / (float) fixedOne;
        result[2] = rotationMatrix[2] / (float) fixedOne;
        result[3] = rotationMatrix[3] / (float) fixedOne;
        result[4] = rotationMatrix[4] / (float) fixedOne;
        result[5] = rotationMatrix[5] / (float) fixedOne;
        result[6] = rotationMatrix[6] / (float) fixedOne;
        result[7] = rotationMatrix[7] / (float) fixedOne;
        result[8] = rotationMatrix[8] / (float) fixedOne;
        return result;
    }
    /**
     * Fills the acceleration, speed change and heading based arrays from the
     * valid samples and stores the robust mean acceleration into meanVector.
     */
    private  boolean fillSampleArrays(final int[]  speedValues,  final int[]  headingValues, final int[] zValues, final int[]  xAccel,
                                           final int[]  yAccel, final int[]  zAccel, final int[]  meanVector, final short[] sample, final int len) 
    {
        int sampleIndex = 0;
        int writeIndex = 0;
        // Writing stops once the arrays are full or the look-ahead window would pass the end of
        // the buffer.
        int needed = speedValues.length; 
        try {
            for(; sampleIndex < sample.length-1-len*windowFactor; ) {
                if(writeIndex>=needed) break;
                // Records whose offset 5 field is zero are skipped without advancing writeIndex.
                if(sample[sampleIndex+5] != 0) {
                    xAccel[writeIndex] = sample[sampleIndex];
                    yAccel[writeIndex] = sample[sampleIndex + 1];
                    zAccel[writeIndex] = sample[sampleIndex + 2];
                    // j is field 3 of the record windowFactor records ahead, and j-len is the same
                    // field one record earlier, so the speed change is taken over the last step of
                    // the window.
                    int j = sampleIndex + 3 + len*windowFactor;
                    if(j>sample.length) j=sampleIndex + 3;
                    speedValues[writeIndex] = fixedOne * (sample[j] -sample[j-len]) / speedDivisor;
                    
                    // Heading change between the same two records, wrapped into -180..180; e.g.
                    // 350 to 10 gives -340, then 20.
                    int x = (sample[j+1] -sample[j+1-len]);
                    while(x > 180) x-=360;
                    while(x < -180) x+=360;
                    // Below a speed of 101 the heading term is zero; otherwise e.g. a change of 20
                    // at speed 354 gives 1024*20*354/20255 = 357.
                    if(sample[j]>100)
                        headingValues[writeIndex] = fixedOne * x * sample[j] / gainScale;
                    else headingValues[writeIndex] = 0;
                    zValues[writeIndex] = 1000 * fixedOne;
                    ++writeIndex;
                }
                sampleIndex+=len; 
            }
            // robust mean of each acceleration axis
            meanVector[0] = robustMean(xAccel, needed);
            meanVector[1] = robustMean(yAccel, needed);
            meanVector[2] = robustMean(zAccel, needed);
            return true;
        } catch(Exception e){
            // The exception is logged and then rethrown to the caller.
            System.out.println("Exception " + e);
            throw e;
        }
    }

    /**
     * Returns a rotation matrix as an array. 
     */
    private  int[] searchRotation(int[] speedValues, int[] headingValues, int[] X, int[] Y, int[] Z, int[] gravityVector) throws InterruptedException 
    {
        stopped = false;
        int sampleCount =  speedValues.length;
        int longestAngles = 0;
        
        // Starts at ten times the final acceptance limit, clamped to int range; e.g. 28 samples at
        // the default threshold give 34,406,400.
        bestCost = (int) Math.min((long) sampleCount * costThreshold * 10, Integer.MAX_VALUE);
        int[] bestRotationMatrix = new int[9];
        /* normalizing force vector */
        int force = (int) Math.sqrt(gravityVector[0] * gravityVector[0] +
                gravityVector[1] * gravityVector[1] +
                gravityVector[2] * gravityVector[2]);

        // Integer magnitude of the mean acceleration; it normalizes gravity and scales the speed
        // and heading targets into acceleration units.
        if(0==force) {
            System.out.println("Error: z-scale 0");
            return null;    // If mean acceleration is zero we cannot do anything meaningful..
        }
        /*
         * Normalize the mean acceleration into gravityDirection and construct two
         * orthogonal axes A and B perpendicular to it. Then try rotations of A and B
         * around gravityDirection and keep the rotation matrix with the lowest cost.
         */
        final int[] gravityDirection =  new int[3];
        // Each component ends up roughly in -1024..1024.
        gravityDirection[0] = (fixedOne * gravityVector[0]) / force;
        gravityDirection[1] = (fixedOne * gravityVector[1]) / force;
        gravityDirection[2] = (fixedOne * gravityVector[2]) / force;

        int absolute = gravityDirection[0] * gravityDirection[0] + gravityDirection[1] * gravityDirection[1] + gravityDirection[2] * gravityDirection[2];
        int [] k =  new int[3]; /* Unity length vectors multiplied by fixedOne */
        k[0] = 0;
        k[1] = 0;
        k[2]= 0; 
        if(0 == absolute) throw new RuntimeException();
        // Seeds the helper axis along y when gravity leans more on x, otherwise along x, so the
        // seed is not close to parallel; its length absolute/fixedOne is about fixedOne.
        if(Math.abs(gravityDirection[0]) > Math.abs(gravityDirection[1])) k[1] = absolute / fixedOne;
        else k[0] = absolute / fixedOne;
        // Removes k's projection onto gravity, leaving it perpendicular.
        int dot = gravityDirection[0]*k[0]+gravityDirection[1]*k[1]+gravityDirection[2]*k[2];
        k[0] -= dot*gravityDirection[0] / absolute;
        k[1] -= dot*gravityDirection[1] / absolute;
        k[2] -= dot*gravityDirection[2] / absolute;
        // sqrt(fixedOne*|k|^2) is 32|k|, so maxShort/ka rescales k to about 1024; e.g. |k| = 1024
        // gives ka = 32768.
        int ka =  (int) Math.sqrt(fixedOne * (k[0]*k[0]+k[1]*k[1]+k[2]*k[2]));
        k[0] = maxShort * k[0] / ka;
        k[1] = maxShort * k[1] / ka;
        k[2] = maxShort * k[2] / ka;
        int[] a = k;

        final int[] crossVector =  new int[3];
        // The cross product of gravity and a, divided by fixedOne, is perpendicular to both and is
        // then normalized the same way.
        crossVector[0] = (gravityDirection[1] * a[2] - gravityDirection[2] * a[1]) / fixedOne;
        crossVector[1] = (gravityDirection[2] * a[0] - gravityDirection[0] * a[2]) / fixedOne;
        crossVector[2] = (gravityDirection[0] * a[1] - gravityDirection[1] * a[0]) / fixedOne;
        ka = (int) Math.sqrt(fixedOne * (crossVector[0] * crossVector[0] + crossVector[1] * crossVector[1] + crossVector[2] * crossVector[2]));
        crossVector[0] = maxShort * crossVector[0] / ka;
        crossVector[1] = maxShort * crossVector[1] / ka;
        crossVector[2] = maxShort * crossVector[2] / ka;
        int[] b = crossVector;


        // The gravity direction is the third row of every candidate matrix.
        int xa = gravityDirection[0];
        int za = gravityDirection[1];
        int fz = gravityDirection[2];

        // Rotate the A and B axes around the gravity direction, calculate the cost
        // function against speed and heading changes and save the best matrix

        for(int i = 0; i < tableSize; ++i) {
            int si = sinTable[i];
            int ci = cosTable[i];
            // Rotating the pair a, b by the table angle keeps both rows perpendicular to gravity
            // and to each other.
            int xa1 = (ci * a[0] + si * b[0]) / fixedOne;
            int ya1 = (ci * a[1] + si * b[1]) / fixedOne;
            int fa = (ci * a[2] + si * b[2]) / fixedOne;
            int xb = (- si * a[0] + ci * b[0]) / fixedOne;
            int zb = (- si * a[1] + ci * b[1]) / fixedOne;
            int zc = (- si * a[2] + ci * b[2]) / fixedOne;
            
            int sumCost = 0;
            for(int n=0; n < sampleCount; ++n) {
                // Row one projected on the acceleration is compared with force times the speed
                // change; both sides are fixedOne times raw units.
                int distance = xa1 * X[n] + ya1 * Y[n] + fa * Z[n] - force * speedValues[n];
                sumCost += Math.abs(distance);

                // Row two is compared the same way with force times the heading term.
                distance = xb * X[n] + zb * Y[n] + zc * Z[n] - force * headingValues[n];
                sumCost += Math.abs(distance);
                // Summing goes on while this angle can still win or while no angle has yet cost
                // more than minRatio times the best; otherwise the sum already exceeds bestCost
                // and the ratio test is met, so the rest is skipped.
                if(sumCost < bestCost || longestAngles <= bestCost * minRatio) continue;
                break;
            }

            // Holds the worst, possibly truncated, cost over all angles for the ratio check.
            if(sumCost > longestAngles) longestAngles = sumCost;
            if(sumCost < bestCost) {
                bestCost = sumCost;
                bestRotationMatrix[0] = xa1;
                bestRotationMatrix[1] = ya1;
                bestRotationMatrix[2] = fa;
                bestRotationMatrix[3] = xb;
                bestRotationMatrix[4] = zb;
                bestRotationMatrix[5] = zc;
                bestRotationMatrix[6] = xa;
                bestRotationMatrix[7] = za;
                bestRotationMatrix[8] = fz;
            }
            // The pause per angle makes a search last at least tableSize milliseconds and lets an
            // interrupt end it.
            Thread.sleep(sleepMillis);
        }

        // E.g. 28 samples pass only with bestCost up to 3,440,639; best 1,000,000 against worst
        // 1,900,000 gives ratio 1 and is rejected.
        if(bestCost >= costThreshold * sampleCount) {
            System.out.println("Cost function too large: " + bestCost + ", rejecting");
            return null;
        } else if(longestAngles / bestCost < minRatio) {
            System.out.println("Max/best ratio was only: " + longestAngles / (float) bestCost + ", rejecting");
            return null;
        } else return bestRotationMatrix;
    }

    /**
     * Returns the mean of the values whose distance from the plain mean is less
     * than 1.5 times the mean absolute deviation, or the plain mean if no value
     * qualifies.
     */
    private  static int robustMean(int[] values, int samples) 
    {
        int i;
        int mean = 0;
        int significantMean = 0;
        int norm = 0;    
        int passed = 0;
        int result;
        
        if(0==samples) return 0;  // Do not divide by zero.
        for(i = 0; i < samples; ++i) mean += values[i];  //sum the sample vector.
        // Integer division truncates toward zero.
        mean = mean / samples;  
        for(i = 0; i < samples; ++i) norm += Math.abs(values[i] - mean);
        // 1.5 times the mean absolute deviation, truncated. E.g. 10, 10, 10, 50 give mean 20,
        // deviations summing to 60 and limit 22, so only the 10s pass and the result is 10.
        int limit = (int)((1.5 * norm / samples)); 
        /* Count the values which are passed */ 
        passed = 0;
        /* Calculate mean of the values which are closer to the mean than the limit */
        for(i = 0; i < samples; ++i) {
            if(Math.abs(values[i] - mean) < limit ) {
                significantMean += values[i];
                ++passed;
            }
        }
        // When all values are equal the limit is 0 and the strict comparison rejects every value,
        // so the plain mean is returned.
        if(passed==0) return mean;
        result = significantMean / passed;
        return result;
    }
}
