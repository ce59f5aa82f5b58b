/*
 * Estimates the repetition rate of sampled channels. run goes through channels 0 to 3 of a
 * Session, and through the ScopeEngine buffer when flag 9 is enabled, and calls computeVariance on
 * each block's StatsAccumulator before handing the block to estimateRate. estimateRate first asks
 * assessQuality to classify the block from weighted shape scores. It then picks one of four rate
 * methods by that class and writes the rate, its reciprocal and a period in samples back into the
 * accumulator. start runs a pass either on the caller's thread or through a single-thread
 * executor, and the running flag is set before submitting and cleared at the end of run.
 */
package com.mideto;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RateAnalyzer implements Runnable {

    /**
     * Session read by run; while it is null, run only clears running and returns.
     */
    public volatile Session source = null;
    /**
     * Each holder's value is divided by an interval or lag in samples inside estimateRate:
     * peakTracker for class 0 and spectralEstimator for class 1, while autoCorrelator also
     * supplies minLag, maxLag and threshold for classes 3 and 4.
     */
    public final DoubleHolder peakTracker = new DoubleHolder();
    public final SmoothingParams autoCorrelator = new SmoothingParams();
    public final VolatileValue spectralEstimator = new VolatileValue();
    /**
     * Set by an asynchronous start and cleared at the end of run; a synchronous start spins while
     * it is true.
     */
    public volatile boolean running = false;
    /**
     * When true, run recomputes every enabled channel even if its ticks counter is nonzero.
     */
    public volatile boolean forceUpdate = false;
    /**
     * Samples per second; class 2 turns crossing indices into a rate with it, and estimateRate
     * derives changePeriod from it.
     */
    public volatile double sampleRate;

    /**
     * Returns 2, 4, 0 or 1, tested in that order. It returns 2 when the crossing score exceeds
     * 0.8. It returns 4 when the waveform score is at most 0.8 and the samples away from the mean
     * are either very few or spread over more than four of twelve levels. It returns 0 when the
     * high-passed energy ratio is below 0.1, and 1 otherwise. It reads range, minValue, maxValue,
     * variance and avg from trigger, so these must describe the same samples; a range below 1e-6
     * leaves both scores at zero.
     */
    public static int assessQuality(float[] samples, int sampleCount, StatsAccumulator trigger) {
        float zeroCrossingScore = 0.0f;
        float waveformScore = 0.0f;
        final double amplitudeRange = trigger.range;
        if (!(amplitudeRange < 1.0E-6f)) {
            // Scor pe baza trecerilor prin nivelul median
            // ==================================
            final int maxCrossings = sampleCount / 4;
            // Each crossing array holds at most a quarter of the block, for example 250 entries
            // for 1000 samples; the returned counts are used as the number of valid leading
            // entries.
            int[] posZeroCrossings = new int[maxCrossings];
            int[] negZeroCrossings = new int[maxCrossings];

            // Nivelul median (centrul amplitudinii)
            double midLevel = (trigger.maxValue + trigger.minValue) / 2.0;

            // Găsește treceri la zero folosind logica de trigger
            int posCount = SignalUtils2.findCrossings(samples, sampleCount, (float) midLevel, true, posZeroCrossings, trigger);
            // Both directions use the level halfway between the extremes, so a block with min −0.2
            // and max 1.0 is split at 0.4 rather than at zero.
            int negCount = SignalUtils2.findCrossings(samples, sampleCount, (float) midLevel, false, negZeroCrossings, trigger);

            // At least two crossings of each direction are needed to form intervals; otherwise
            // zeroCrossingScore stays 0 and class 2 cannot be returned.
            if (posCount >= 2 && negCount >= 2) {
                // 1. Zero-crossing periodicity - 30%
                float zeroCrossingRegularity = 0.0f;
                if (posCount >= 2) {
                    // Calculează intervalele între treceri pozitive la zero
                    float[] intervals = new float[posCount - 1];
                    for (int i = 0; i < posCount - 1; i++) {
                        // Intervals are the gaps in samples between consecutive rising crossings;
                        // crossings at 0, 100, 202 and 300 give 100, 102 and 98.
                        intervals[i] = posZeroCrossings[i + 1] - posZeroCrossings[i];
                    }

                    // Calculează media intervalelor
                    float meanInterval = 0.0f;
                    if (intervals.length > 0) {
                        float intervalSum = 0.0f;
                        for (int i = 0; i < intervals.length; i++) {
                            intervalSum += intervals[i];
                        }
                        meanInterval = intervalSum / intervals.length;
                    }

                    if (meanInterval >= 1e-6f) {
                        // 5% variație maximă
                        float maxVariation = 0.05f;
                        // Variația standard
                        float intervalVarianceSum = 0.0f;
                        for (int i = 0; i < intervals.length; i++) {
                            float delta = intervals[i] - meanInterval;
                            intervalVarianceSum += delta * delta;
                        }
                        // Worked case: intervals 100, 102, 98 and 100 have mean 100 and stdDev
                        // sqrt(2) ≈ 1.41. Their ratio of 0.014 is 0.28 of the 0.05 limit, so
                        // regularity is about 0.72.
                        float stdDev = (float) Math.sqrt(intervalVarianceSum / intervals.length);
                        // The spread of the intervals is compared with 5% of the mean interval; a
                        // ratio of stdDev to mean at or above 0.05 gives zero regularity.
                        zeroCrossingRegularity = 1.0f - Math.min((stdDev / meanInterval) / maxVariation, 1.0f);
                    }
                }

                // 2. Duty cycle - 30%
                float dutyCycleScore = 0.0f;
                if (posCount >= 2) {
                    int minCrossings = posCount - 1;
                    int validCycles = 0;
                    // Duty-cycle slots are capped by the smaller of the rising-interval count and
                    // the falling-crossing count.
                    float[] dutyCycleRatios = new float[Math.min(minCrossings, negCount)];

                    // Pairs each rising crossing with the first falling crossing after it, and
                    // then with the first rising crossing after that, which skips stray crossings
                    // in between. Rising crossings at 0, 100 and 200 with falling ones at 40 and
                    // 140 give two cycles of 40/100 = 0.4, and the loop ends once i reaches
                    // posCount − 1.
                    for (int i = 0, j = 0; i < minCrossings && j < negCount && validCycles < dutyCycleRatios.length; j++) {
                        // Găsește următorul trecere la negativ după trecerea la pozitiv curentă
                        int startPos = posZeroCrossings[i];
                        while (j < negCount && negZeroCrossings[j] <= startPos) j++;
                        if (j >= negCount) break;

                        // Găsește următorul trecere la pozitiv după trecerea la negativ curentă
                        int endTime = negZeroCrossings[j];
                        i++;
                        while (i < posCount && posZeroCrossings[i] <= endTime) i++;
                        if (i >= posCount) break;

                        // Calculează duty cycle
                        int nextPos = posZeroCrossings[i];
                        float positiveTime = endTime - startPos; // pozitiv
                        float totalTime = nextPos - startPos; // perioadă completă

                        // Only cycles whose high part lies strictly inside the period are kept, so
                        // every stored ratio is strictly between 0 and 1.
                        if (totalTime > 0 && positiveTime > 0 && positiveTime < totalTime) {
                            float dutyCycle = positiveTime / totalTime;
                            dutyCycleRatios[validCycles++] = dutyCycle;
                        }
                    }

                    if (validCycles != 0) {
                        // Combină dispersia duty cycle-ului cu regularitatea amplitudinii
                        double amplitudeRegularityScore = (1.0 - Math.min(trigger.variance / 0.0625, 1.0));

                        float dutyCycleCategoryScore;
                        if (validCycles == 0) {
                            dutyCycleCategoryScore = 0.5f;
                        } else {
                            float maxDutyCycle = Float.MIN_VALUE;
                            float minDutyCycle = Float.MAX_VALUE;

                            for (int i = 0; i < validCycles; i++) {
                                float ratio = dutyCycleRatios[i];
                                minDutyCycle = Math.min(minDutyCycle, ratio);
                                maxDutyCycle = Math.max(maxDutyCycle, ratio);
                            }

                            // The spread between the largest and smallest duty cycle picks a fixed
                            // band score: under 0.1 scores 0.3, over 0.8 scores 0.7, and anything
                            // between scores 0.9.
                            float dutyCycleRange = maxDutyCycle - minDutyCycle;
                            if (dutyCycleRange < 0.1f) {
                                // Duty cycle foarte consistent
                                dutyCycleCategoryScore = 0.3f;
                            } else if (dutyCycleRange > 0.8f) {
                                // Duty cycle variabil
                                dutyCycleCategoryScore = 0.7f;
                            } else {
                                // Duty cycle moderat
                                dutyCycleCategoryScore = 0.9f;
                            }
                        }

                        // Blends 60% amplitude regularity with 40% band score, so 0.5 and 0.3 give
                        // 0.42; when no cycle qualified, the score is set to 0.5 instead.
                        dutyCycleScore = (float) (amplitudeRegularityScore * 0.6f + (double) dutyCycleCategoryScore * 0.4f);
                    } else {
                        dutyCycleScore = 0.5f;
                    }
                }

                // 3. distribuția eșantioanelor - 20%
                float sampleTimingScore = 0.0f;
                // Samples above max minus 15% of the range, or below min plus 15%, count as
                // peak-zone samples; a range of 2 from −1 to 1 puts the thresholds at 0.7 and
                // −0.7.
                double upperThreshold = trigger.maxValue - amplitudeRange * 0.15f;
                double lowerThreshold = trigger.minValue + amplitudeRange * 0.15f;

                int upperCount = 0;
                int lowerCount = 0;
                int total = 0;

                for (int i = 0; i < sampleCount; i++) {
                    double sample = samples[i];

                    // Numără eșantioanele din zonele de vârf
                    if (sample > upperThreshold) {
                        upperCount++;
                        total++;
                    } else if (sample < lowerThreshold) {
                        lowerCount++;
                        total++;
                    }
                }

                if (total != 0) {
                    float upperRatio = (float) upperCount / total;
                    float lowerRatio = (float) lowerCount / total;
                    float sampleImbalance = Math.abs(upperRatio - lowerRatio);

                    // Raportul dintre eșantioanele de vârf și cele totale
                    float edgeRatio = (float) (upperCount + lowerCount) / sampleCount;

                    // Rewards equal time at both extremes and a large share of samples there. A
                    // square wave of 1000 samples split 500/500 scores (1 − 0)·0.6 + 1·0.4 = 1.
                    sampleTimingScore = (1 - sampleImbalance) * 0.6f + edgeRatio * 0.4f;
                }

                // 4. Consistența perioadei - 20%
                // Regularitatea trecerilor pozitive și negative
                float posRegularity = SignalUtils2.regularityScore(posZeroCrossings, posCount);
                float negRegularity = SignalUtils2.regularityScore(negZeroCrossings, negCount);

                // Combină metricile de consistență
                float consistencyScore = 0.4f * posRegularity + 0.4f * negRegularity;

                // Verifică numărul de treceri la zero
                if (posCount > 0 && negCount > 0) {
                    float expectedCrossings = (float) posCount;
                    float crossingRatio = expectedCrossings / negCount;
                    // The ratio's distance from 1 is clamped at 0.5, so the balance never drops
                    // below 0.5; 10 rising and 8 falling crossings give 1 − 0.25 = 0.75.
                    float crossingBalance = 1.0f - Math.min(Math.abs(crossingRatio - 1.0f), 0.5f);

                    consistencyScore = consistencyScore + 0.2f * crossingBalance;
                }

                // Calculează scorul combinat
                float zeroCrossingRegularityScore = 0.3f;
                float dutyCycleTimingScore = 0.3f;
                float sampleTimingScoreWeight = 0.2f;
                float consistencyScoreWeight = 0.2f;

                // Weights of 0.3, 0.3, 0.2 and 0.2 combine interval regularity, duty cycle,
                // peak-zone timing and crossing consistency.
                zeroCrossingScore = zeroCrossingRegularity * zeroCrossingRegularityScore +
                        dutyCycleScore * dutyCycleTimingScore +
                        sampleTimingScore * sampleTimingScoreWeight +
                        consistencyScore * consistencyScoreWeight;

                // Amplificare dacă există indicatori clare
                if (zeroCrossingRegularity > 0.8f) {
                    // A strongly regular interval pattern is boosted by 30% and capped at 1, so
                    // 0.7 becomes 0.91 and passes the 0.8 test for class 2.
                    zeroCrossingScore = Math.min(zeroCrossingScore * 1.3f, 1.0f);
                }
            }
        }

        // Semnal regulat după trecerile la zero
        if (zeroCrossingScore > 0.8) {
            return 2;
        }

        // Verificare rapidă pentru date invalide
        if (samples != null && sampleCount > 0 && sampleCount <= samples.length && sampleCount >= 10) {
            // Metoda 1: Analiza distribuției amplitudinii
            // ====================================
            float separationScore = 0f;
            if (!(amplitudeRange < 1.0E-6f)) {
                // The bucket count is a quarter of the samples, kept between 8 and 128: 1000
                // samples give 128 buckets and 20 samples give 8.
                final int bucketCount = Math.min(128, sampleCount / 4);
                final int effectiveBuckets = Math.max(8, bucketCount);    // Nu mai puțin de 8 bucket-uri

                double minValue = trigger.minValue;
                double maxValue = trigger.maxValue;

                //Crează histogramă
                int[] histogram = new int[effectiveBuckets];

                double inverseRange = maxValue - minValue;
                if (inverseRange < 1.0E-6f) {
                    // Toate eșantioanele au aceeași valoare
                    histogram[0] = sampleCount;
                } else {
                    for (int i = 0; i < sampleCount; i++) {
                        double normalized = (samples[i] - minValue) / inverseRange;
                        // Maps minValue to bucket 0 and maxValue to the last bucket; with 8
                        // buckets, a sample halfway up lands in bucket (int)(0.5·7) = 3.
                        int index = (int) (normalized * (effectiveBuckets - 1));
                        // Asigură clamping-ul în intervalul valid
                        index = Math.max(0, Math.min(effectiveBuckets - 1, index));
                        histogram[index]++;
                    }
                }

                int peak1, peak2;
                peak1 = peak2 = -1;

                int maxValue1, maxValue2;
                maxValue1 = maxValue2 = 0;

                // Găsește cele două vârfuri în histogramă
                for (int i = 0; i < effectiveBuckets; i++) {
                    int value = histogram[i];
                    if (value > maxValue1) {
                        maxValue2 = maxValue1;
                        peak2 = peak1;
                        maxValue1 = value;
                        peak1 = i;
                    } else if (value > maxValue2) {
                        maxValue2 = value;
                        peak2 = i;
                    }
                }
                int[] peaks = new int[]{peak1, peak2};

                // Calculează factorii de calitate pe baza vârfurilor găsite
                peak1 = peaks[0];
                peak2 = peaks[1];
                float concentrationScore = 0f;

                if (peak1 != -1 && peak2 != -1) {
                    // Distanța relativă între vârfuri
                    float peakDistance = (float) Math.abs(peak1 - peak2) / effectiveBuckets;

                    // Calculează densitatea dintre vârfuri
                    float peakDensity = 0f;
                    if (peak1 != -1 && peak2 != -1) {
                        int startIdx = Math.min(peak1, peak2);
                        int endIdx = Math.max(peak1, peak2);
                        int minDensity = Integer.MAX_VALUE;

                        // The emptiest bucket between the peaks, inclusive, measures the valley.
                        // Peaks of 400 and 300 over a minimum of 20 give (0.95 + 0.93)/2 ≈ 0.94,
                        // while a flat run between them gives close to 0.
                        for (int i = startIdx; i <= endIdx; i++) {
                            minDensity = Math.min(minDensity, histogram[i]);
                        }

                        float leftPeakDensity = (float) (histogram[peak1] - minDensity) / histogram[peak1];
                        float rightPeakDensity = (float) (histogram[peak2] - minDensity) / histogram[peak2];
                        peakDensity = (leftPeakDensity + rightPeakDensity) / 2;
                    }

                    // Concentrarea eșantioanelor în jurul vârfurilor
                    int peak1Start = Math.max(0, peak1 - 1);
                    int peak1End = Math.min(effectiveBuckets - 1, peak1 + 1);
                    int peak2Start = Math.max(0, peak2 - 1);
                    int peak2End = Math.min(effectiveBuckets - 1, peak2 + 1);

                    int samplesInPeaks = 0;
                    for (int i = peak1Start; i <= peak1End; i++) {
                        samplesInPeaks += histogram[i];
                    }
                    for (int i = peak2Start; i <= peak2End; i++) {
                        samplesInPeaks += histogram[i];
                    }

                    int totalSamplesInHistogram = 0;
                    for (int count : histogram) {
                        totalSamplesInHistogram += count;
                    }

                    concentrationScore = (totalSamplesInHistogram == 0) ? 0 : (float) samplesInPeaks / totalSamplesInHistogram;

                    // Ponderile factorilor
                    float separationFactor = 0.4f;
                    float densityFactor = 0.4f;
                    float concentrationFactor = 0.2f;

                    separationScore = peakDistance * separationFactor +
                            peakDensity * densityFactor +
                            concentrationScore * concentrationFactor;

                    // The clamp keeps the weighted sum of distance, valley depth and concentration
                    // at most 1.
                    separationScore = Math.min(separationScore, 1.0f);
                }
            }

            if (!(amplitudeRange < 1.0E-6f)) {
                // Metoda 3: Distribuția tranzițiilor amplitudinii
                // ===================================
                float ratingAmplitude = 0.0f;
                int largeSwings = 0;
                int transitions = 0;
                // Steps between neighbouring samples larger than 30% of the range count as large
                // swings, and steps above 3% count as transitions; a range of 2 gives limits of
                // 0.6 and 0.06.
                float minSwingSize = (float) (amplitudeRange * 0.3f);

                for (int i = 1; i < sampleCount; i++) {
                    float diff = Math.abs(samples[i] - samples[i - 1]);
                    if (diff > minSwingSize) {
                        largeSwings++;
                        transitions++;
                    } else if (diff > minSwingSize * 0.1f) {
                        transitions++;
                    }
                }

                if (transitions != 0) {
                    float swingRatio = (float) largeSwings / transitions;

                    // Diferența medie în jurul salturilor mari
                    float avgPeakToPeak = 0;
                    int peakCount = 0;
                    float peakThreshold = (float) (amplitudeRange * 0.3f);

                    // For each large step, half the change across the two neighbours of sample i
                    // is averaged and then divided by half the range. A jump from −1 to 1 that
                    // stays at 1 scores 1 when the range is 2.
                    for (int i = 1; i < sampleCount - 1; i++) {
                        if (Math.abs(samples[i] - samples[i - 1]) > peakThreshold) {
                            avgPeakToPeak += Math.abs(samples[i + 1] - samples[i - 1]) / 2.0f;
                            peakCount++;
                        }
                    }

                    float amplitudeFactor = (peakCount > 0) ? avgPeakToPeak / peakCount : 0.0f;
                    float normalizedAmplitudeFactor = (float) Math.min(amplitudeFactor / (amplitudeRange * 0.5), 1.0f);

                    // 70% comes from the share of transitions that are large swings and 30% from
                    // the normalised step size.
                    ratingAmplitude = swingRatio * 0.7f + normalizedAmplitudeFactor * 0.3f;
                }

                // Metoda 4: Varianța eșantioanelor de lângă tranziții
                // ===================================
                double midLevel = (trigger.maxValue + trigger.minValue) / 2.0;
                int midpoint = sampleCount / 2;
                float[] segment1 = new float[midpoint];
                float[] segment2 = new float[midpoint];

                int upperSamples = 0;
                int lowerSamples = 0;
                // Tracks which side of the mid level the previous sample was on. At each side
                // change, the sample just before goes to the pool of its side and the sample just
                // after goes to the pool of its new side, with segment1 holding samples above and
                // segment2 holding samples below.
                boolean aboveThreshold = samples[0] > midLevel;

                // The walk stops as soon as either pool holds half the block.
                for (int i = 1; i < sampleCount && upperSamples < midpoint && lowerSamples < midpoint; i++) {
                    boolean currentAbove = samples[i] > midLevel;

                    // Detectează treceri pragul și stochează eșantioanele relevante
                    if (aboveThreshold != currentAbove) {
                        if (i > 0) {
                            // Înainte de tranziție
                            if (aboveThreshold && upperSamples < midpoint) {
                                segment1[upperSamples++] = samples[i - 1];
                            } else if (lowerSamples < midpoint) {
                                segment2[lowerSamples++] = samples[i - 1];
                            }
                        }

                        if (i < sampleCount - 1) {
                            // După tranziție
                            if (currentAbove && upperSamples < midpoint) {
                                segment1[upperSamples++] = samples[i + 1];
                            } else if (lowerSamples < midpoint) {
                                segment2[lowerSamples++] = samples[i + 1];
                            }
                        }
                    }

                    aboveThreshold = currentAbove;
                }

                // Varianța eșantioanelor de sus și de jos
                float upperVariance = SignalUtils2.variance(upperSamples, segment1);
                float lowerVariance = SignalUtils2.variance(lowerSamples, segment2);

                // Each pool's variance is judged against 1% of the squared range; a range of 2
                // allows 0.04, and a pool at or above that scores 0.
                float maxAllowedVariance = (float) (amplitudeRange * amplitudeRange * 0.01f);
                float consistency1 = 1.0f - Math.min(upperVariance / maxAllowedVariance, 1.0f);
                float consistency2 = 1.0f - Math.min(lowerVariance / maxAllowedVariance, 1.0f);

                // Full weight needs at least 10 pooled samples in total; 4 samples give 0.4.
                float consistencyScore = Math.min((upperSamples + lowerSamples) / 10.0f, 1.0f);

                float varianceConsistency = consistencyScore * 0.2f + (consistency1 + consistency2) / 2.0f * 0.8f;

                // Metoda 5: Analiza periodicității
                // ===================================
                float zeroLevel = (float) ((trigger.maxValue + trigger.minValue) / 2.0);

                int maxCrossings = sampleCount / 4; // Limitează numărul maxim de treceri

                int[] crossingsPos = new int[maxCrossings];
                int[] crossingsNeg = new int[maxCrossings];

                // Găsește treceri pozitive
                int posCount = SignalUtils2.findCrossings(samples, sampleCount, zeroLevel, true, crossingsPos, trigger);

                // Găsește treceri negative
                int negCount = SignalUtils2.findCrossings(samples, sampleCount, zeroLevel, false, crossingsNeg, trigger);

                float posRegularity = SignalUtils2.regularityScore(crossingsPos, posCount);
                float negRegularity = SignalUtils2.regularityScore(crossingsNeg, negCount);

                // Simetria dintre treceri pozitive și negative
                float symmetryRatio = 0.0f;
                if (posCount > 0 && negCount > 0) {
                    // With both counts positive, symmetry is at least 0.5, as in the crossing
                    // score above; with either count zero, it stays 0.
                    symmetryRatio = 1.0f - Math.min(Math.abs((float) posCount / (float) negCount - 1.0f), 0.5f);
                }
                float ratingZeroCrossings = 0.2f * symmetryRatio + (posRegularity + negRegularity) / 2.0f * 0.8f;

                // Combină rezultatele metodelor 3, 4 și 5
                // ===================================
                float crossingWeight = 0.20f;  // trecerile la zero
                float varianceWeight = 0.30f;  // consistenta varianței
                float amplitudeWeight = 0.50f; // tranzițiile amplitudinii

                // Weights of 0.2, 0.3 and 0.5 blend crossing regularity, plateau consistency and
                // swing share.
                float combinedRating = crossingWeight * ratingZeroCrossings +
                        (varianceWeight * varianceConsistency +
                                amplitudeWeight * ratingAmplitude);

                waveformScore = Math.min(combinedRating, 1.0f);
            }

            // Scor din raportul dintre varianță și pătratul amplitudinii
            double varianceScore;
            // varianceScore feeds the final waveform score, which weights separation at 40% and
            // variance and shape at 30% each. The sum is raised to the power 1.1, so 0.5 becomes
            // about 0.47, and then capped at 1; a near-zero range gives a variance score of 0.
            if (amplitudeRange < 1.0E-6f) {
                varianceScore = 0.0;
            } else {
                // Compares variance with the squared range. A ±1 square wave has 1/4 = 0.25 and
                // takes the first branch, and a ±1 sine has 0.5/4 = 0.125 and takes the second.
                // Ratios under 0.05 are simply doubled (0.04 gives 0.08), and the result is capped
                // at 1.
                double varianceRatio = trigger.variance / (amplitudeRange * amplitudeRange);
                varianceScore = Math.min(varianceRatio >= 0.2f ? Helpers.ramp(varianceRatio, 0.2f, 4.0, 0.8f)
                        : varianceRatio >= 0.1f ? Helpers.ramp(varianceRatio, 0.1f, 4.0, 0.4f)
                        : varianceRatio >= 0.05f ? Helpers.ramp(varianceRatio, 0.05f, 6.0, 0.1f) : varianceRatio * 2.0,
                        1.0);
            }

            // Asigură-te că rezultatul final este între 0 și 1
            waveformScore = Math.min(Math.min((float) Math.pow((float) varianceScore * 0.3f
                    + (waveformScore * 0.3f + separationScore * 0.4f), 1.1f), 1.0f), 1.0f);
        }

        // Raportul de energie după un filtru trece-sus
        double[] filtered = new double[sampleCount];
        // The filter starts from the first sample, so a constant level c decays as c·0.99^k and
        // contributes little filtered energy once the block is long.
        filtered[0] = samples[0];
        for (int k = 1; k < sampleCount; k++) {
            // Each step keeps 0.99 of the last output, a first-order high-pass, so a steady level
            // dies away and the ratio measures the changing part of the signal.
            filtered[k] = (filtered[k - 1] + samples[k] - samples[k - 1]) * 0.99;
        }
        double filteredEnergy = 0.0;
        double signalEnergy = 0.0;
        for (int k = 0; k < sampleCount; k++) {
            double filteredValue = filtered[k];
            filteredEnergy += filteredValue * filteredValue;
            float value = samples[k];
            signalEnergy += (double) (value * value);
        }
        // The square root of filtered over raw energy; a value below 0.1 means the block is mostly
        // steady level and ends as class 0.
        double energyRatio = Math.sqrt(filteredEnergy / signalEnergy);

        // The level spread test runs only when the waveform score is at most 0.8, and that
        // includes blocks too short to be scored.
        if (!(waveformScore > 0.8)) {
            // Nivelurile eșantioanelor depărtate de medie
            int[] levelBins = new int[12];
            int outliers = 0;
            for (int k = 0; k < sampleCount; k++) {
                // Samples farther than 15% of the range from the mean are binned into 12 levels
                // across the range; with min −1 and range 2, a sample at 1 falls in bin 11 and a
                // sample at 0 in bin 5.
                if (Math.abs(samples[k] - trigger.avg) > amplitudeRange * 0.15f) {
                    levelBins[Math.max(0, Math.min(11, (int) ((samples[k] - trigger.minValue) / amplitudeRange * 11.0)))]++;
                    outliers++;
                }
            }
            float outlierCount = outliers;
            // Fewer than 1% outliers, for example under 10 of 1000 samples, returns class 4.
            if (outlierCount < sampleCount * 0.01f) {
                return 4;
            }
            int occupiedBins = 0;
            for (int bin = 0; bin < 12; bin++) {
                // A level counts as occupied when it holds more than 5% of the outliers, and more
                // than four occupied levels also returns class 4.
                if (levelBins[bin] > outlierCount * 0.05f) {
                    occupiedBins++;
                }
            }
            if (occupiedBins > 4) {
                return 4;
            }
        }
        if (energyRatio < 0.1) {
            return 0;
        }
        return 1;
    }

    /**
     * Runs the rate method chosen by the class from assessQuality and stores the outcome in
     * trigger; every method leaves frequency at −1 when it finds nothing. Classes 0, 1 and 3/4
     * divide a holder value by a period in samples, while class 2 builds a rate from sampleRate.
     */
    public final void estimateRate(float[] samples, int sampleCount, StatsAccumulator trigger) {
        final int waveType = assessQuality(samples, sampleCount, trigger);
        double frequency = -1;
        //Calculate frequency
        switch (waveType) {
            case 0: {
                // Perioada medie dintre treceri ascendente prin zero
                double intervalSum = 0.0;
                ArrayList<Integer> risingEdges = new ArrayList<>();
                for (int i = 1; i < sampleCount; i++) {
                    // Rising edges use fixed thresholds of −0.1 and 0.1 instead of the mid level,
                    // so the signal must go from below −0.1 to above 0.1 between two adjacent
                    // samples.
                    if (samples[i - 1] < -0.1 && samples[i] > 0.1) {
                        risingEdges.add(Integer.valueOf(i));
                    }
                }
                if (risingEdges.size() >= 2) {
                    for (int i = 1; i < risingEdges.size(); i++) {
                        intervalSum += (double) (risingEdges.get(i).intValue() - risingEdges.get(i - 1).intValue());
                    }
                    // The mean gap between edges; edges at 10, 60 and 110 give 50 samples.
                    double meanInterval = intervalSum / (risingEdges.size() - 1);
                    frequency = peakTracker.value / meanInterval;
                }
                break;
            }

            case 1: {
                // Autocorelația semnalului fără componenta continuă
                double bestCorrelation = 0.0;
                int bestLag = -1;
                double[] centered;
                if (samples != null && sampleCount != 0) {
                    double sum = 0.0;
                    for (float sample : samples) {
                        sum += (double) sample;
                    }
                    double mean = sum / sampleCount;
                    centered = new double[sampleCount];
                    for (int i = 0; i < sampleCount; i++) {
                        centered[i] = samples[i] - mean;
                    }
                } else {
                    centered = new double[0];
                }
                // Each lag correlates the first half of the block with a shifted copy, and lag and
                // k both stay below half, so k + lag stays inside the centered array.
                int half = centered.length / 2;
                double[] correlation = new double[half];
                for (int lag = 0; lag < half; lag++) {
                    for (int k = 0; k < half; k++) {
                        correlation[lag] = centered[k] * centered[k + lag] + correlation[lag];
                    }
                }
                // Searches lags from 10 up to a quarter of the half length, so 1000 samples search
                // lags 10 to 124. With fewer than 88 samples there is no lag to search, and
                // frequency stays −1. Only positive correlations can win, because bestCorrelation
                // starts at 0.
                for (int lag = 10; lag < half / 4; lag++) {
                    double value = correlation[lag];
                    if (value > bestCorrelation) {
                        bestLag = lag;
                        bestCorrelation = value;
                    }
                }
                if (bestLag > 0) {
                    frequency = spectralEstimator.value / bestLag;
                }
                break;
            }

            case 2: {
                // Frecvența din trecerile prin nivelul median
                float rate = (float) sampleRate;
                float result = -1.0f;
                // Needs a positive sampleRate and a range of at least 1e-6; otherwise result stays
                // −1.
                if (samples != null && sampleCount > 0 && !(rate <= 0.0f) && !(trigger.range < 1.0E-6f)) {
                    double upper;
                    double lower;
                    if (trigger.minValue >= 0.0 && trigger.maxValue > 0.0) {
                        upper = trigger.maxValue;
                        lower = trigger.minValue;
                    } else if (trigger.maxValue <= 0.0 && trigger.minValue < 0.0) {
                        upper = trigger.maxValue;
                        lower = trigger.minValue;
                    } else {
                        upper = trigger.maxValue;
                        lower = trigger.minValue;
                    }
                    float midLevel = (float) ((upper + lower) / 2.0);
                    int maxCrossings = sampleCount / 4;
                    int[] risingCrossings = new int[maxCrossings];
                    int[] fallingCrossings = new int[maxCrossings];
                    int risingCount = SignalUtils2.findCrossings(samples, sampleCount, midLevel, true, risingCrossings, trigger);
                    int fallingCount = SignalUtils2.findCrossings(samples, sampleCount, midLevel, false, fallingCrossings, trigger);
                    float estimate;
                    // Rising crossings are tried first, then falling ones; a direction is used
                    // only when it has two crossings and FrequencyByZeroCross returns a positive
                    // rate.
                    if (risingCount >= 2 && (estimate = FrequencyByZeroCross.fromCrossings(risingCrossings, risingCount, rate)) > 0.0f) {
                        result = estimate;
                    } else if (fallingCount >= 2 && (estimate = FrequencyByZeroCross.fromCrossings(fallingCrossings, fallingCount, rate)) > 0.0f) {
                        result = estimate;
                    } else if (risingCount >= 1 && fallingCount >= 1) {
                        // Toate trecerile, sortate, fără cele prea apropiate
                        float combined;
                        if (risingCount != 0 && fallingCount != 0) {
                            int capacity = risingCount + fallingCount;
                            int[] merged = new int[capacity];
                            int count = 0;
                            for (int k = 0; k < risingCount && count < capacity; k++, count++) {
                                merged[count] = risingCrossings[k];
                            }
                            for (int k = 0; k < fallingCount && count < capacity; k++, count++) {
                                merged[count] = fallingCrossings[k];
                            }
                            // An exchange sort puts the merged rising and falling crossings in
                            // time order.
                            for (int pass = 0; pass < count - 1; pass++) {
                                for (int k = 0; k < count - pass - 1; k++) {
                                    int left = merged[k];
                                    int right = merged[k + 1];
                                    if (left > right) {
                                        merged[k] = right;
                                        merged[k + 1] = left;
                                    }
                                }
                            }
                            if (count > 1) {
                                int unique = 1;
                                // A crossing is kept only if it lies more than 2 samples after the
                                // last kept one; 10, 11, 50, 52, 53, 90 becomes 10, 50, 53, 90.
                                for (int k = 1; k < count; k++) {
                                    int value = merged[k];
                                    if (value - merged[unique - 1] > 2) {
                                        merged[unique] = value;
                                        unique++;
                                    }
                                }
                                count = unique;
                            }
                            if (count >= 2) {
                                combined = FrequencyByZeroCross.fromCrossings(merged, count, rate);
                            } else {
                                combined = -1.0f;
                            }
                        } else {
                            combined = -1.0f;
                        }
                        if (combined > 0.0f) {
                            result = combined;
                        }
                    }
                }
                frequency = result;
                if (frequency == -1.0) {
                    frequency = -1.0;
                }
                break;
            }

            case 3:
            case 4: {
                // Funcția de diferență normalizată pe semnalul ferestruit Hann
                if (samples != null && trigger.range != 0.0) {
                    // maxLag is at most half the block, so windowed[k + lag] stays in range for k
                    // and lag below maxLag. minLag must be at least 1, because the minimum search
                    // reads normalized[lag − 1].
                    int maxLag = Math.min(sampleCount / 2, autoCorrelator.maxLag);
                    double[] windowed = new double[sampleCount];
                    for (int k = 0; k < sampleCount; k++) {
                        // Hann weights run from 0 at the start up to 1 in the middle; k = n/2
                        // gives 0.5 + 0.5 = 1.
                        double weight = 0.5 - Math.cos(k * (2.0 * Math.PI) / sampleCount) * 0.5;
                        windowed[k] = samples[k] * weight;
                    }
                    double[] difference = new double[maxLag];
                    // Sums the squared difference between the windowed block and a copy of itself
                    // shifted by lag; lags below minLag keep their initial 0.
                    for (int lag = autoCorrelator.minLag; lag < maxLag; lag++) {
                        double sum = 0.0;
                        for (int k = 0; k < maxLag; k++) {
                            double delta = windowed[k] - windowed[k + lag];
                            sum = delta * delta + sum;
                        }
                        difference[lag] = sum;
                    }
                    double[] normalized = new double[maxLag];
                    normalized[0] = 1.0;
                    double runningSum = difference[0];
                    // Each value is divided by the mean of all differences up to its lag, so a
                    // repeat at the period falls well below 1; normalized[0] is fixed at 1.
                    for (int lag = 1; lag < maxLag; lag++) {
                        double value = difference[lag];
                        runningSum += value;
                        normalized[lag] = value / (runningSum / lag);
                    }
                    double bestValue = Double.MAX_VALUE;
                    int bestLag = -1;
                    // Takes the deepest local minimum below the threshold, not the first one, and
                    // only among lags that have a neighbour on each side.
                    for (int lag = autoCorrelator.minLag; lag < maxLag - 1; lag++) {
                        double value = normalized[lag];
                        if (value < autoCorrelator.threshold && value < normalized[lag - 1]
                                && value < normalized[lag + 1] && value < bestValue) {
                            bestLag = lag;
                            bestValue = value;
                        }
                    }
                    if (bestLag != -1) {
                        // Interpolare parabolică în jurul minimului
                        double refinedLag;
                        if (bestLag > 0 && bestLag < maxLag - 1) {
                            double previous = normalized[bestLag - 1];
                            double current = normalized[bestLag];
                            double next = normalized[bestLag + 1];
                            if (previous != 0.0 || current != 0.0 || next != 0.0) {
                                // A parabola through the three points shifts the lag by (next −
                                // previous)/(2·(2·current − next − previous)); the values 0.3, 0.1
                                // and 0.2 move it by about +0.17.
                                refinedLag = bestLag + (next - previous) / ((current * 2.0 - next - previous) * 2.0);
                            } else {
                                refinedLag = bestLag;
                            }
                        } else {
                            refinedLag = bestLag;
                        }
                        frequency = autoCorrelator.value / refinedLag;
                    }
                }
                break;
            }
        }
        // Assign results to trigger
        trigger.trend = frequency;
        trigger.period = 1 / trigger.trend;
        trigger.changePeriod = (int) (sampleRate / trigger.trend);

        if (trigger.changePeriod < 0)
            trigger.changePeriod = 0;

    }

    /**
     * Synchronized, so concurrent calls to start are serialized. The synchronous path spins until
     * running is false, forces a full recompute and runs on the caller's thread. The asynchronous
     * path returns while a pass is running; otherwise it sets running, clears forceUpdate and
     * submits BackgroundTask2 for this analyzer to a new single-thread executor.
     */
    public final synchronized void start(Session session, boolean synchronous) {
        source = session;
        if (synchronous) {
            while (running) ;
            forceUpdate = true;
            run();
        } else {
            if (running) return;
            forceUpdate = false;
            running = true;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new BackgroundTask2(this, 8));
        }

    }

    /**
     * Channels 0 to 3 are processed only when enabled and when either their accumulator's ticks is
     * 0 or forceUpdate is set. computeVariance runs on the block before estimateRate reads that
     * accumulator's statistics.
     */
    @Override
    public final void run() {
        if (source == null) {
            running = false;
            return;
        }
        int sample_size = source.blockSize;
        for (int channel = 0; channel < 4; ++channel) {
            boolean EnableRead = source.isEnabled(channel);
            float[] samples = source.getSamples(channel);
            StatsAccumulator trigger = source.getTrigger(channel);
            if ((trigger.ticks == 0 || forceUpdate) && EnableRead) {
                trigger.computeVariance(sample_size, samples);
                estimateRate(samples, sample_size, trigger);
            }
        }

        // Flag 9 selects the ScopeEngine sample buffer and its calc accumulator, using the same
        // block size and the same refresh rule as the channels.
        if (source.isEnabled(9)) {
            float[] samples = ScopeEngine.getInstance().samples;
            if (ScopeEngine.getInstance().scope.calc.ticks == 0 || forceUpdate) {
                ScopeEngine.getInstance().scope.calc.computeVariance(sample_size, samples);
                estimateRate(samples, sample_size, ScopeEngine.getInstance().scope.calc);
            }
        }
        // Cleared once all work is done, so a synchronous start stops waiting and an asynchronous
        // start can submit a new pass.
        running = false;
    }

}
