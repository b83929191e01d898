/*
 * Keeps weighted samples in one list, sorted by arrival index while adding and by value while
 * querying; sortOrder records the current order (-1 none, 0 index, 1 value), so the list is
 * re-sorted only when switching between the two.
 */
package stats;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The weighted percentile of the most recent samples, keeping at most maxWeight of total weight.
 */
public class SlidingPercentile {
	public static final class Sample {
		public int index;
		public int weight;
		public float value;
	}

	public final ArrayList<Sample> samples = new ArrayList<>();
	private final int maxWeight;
	public int sortOrder = -1;
	public int nextSampleIndex;
	public int totalWeight;

	public SlidingPercentile(int maxWeight) {
		this.maxWeight = maxWeight;
	}

	public void addSample(int weight, float value) {
		if (sortOrder != 0) {
			// Oldest-first order lets trimming take weight from index 0.
			Collections.sort(samples, (a, b) -> Integer.compare(a.index, b.index));
			sortOrder = 0;
		}
		Sample sample = new Sample();
		sample.index = nextSampleIndex++;
		sample.weight = weight;
		sample.value = value;
		samples.add(sample);
		totalWeight += weight;
		// Example with maxWeight 10: weights 6 and 6 total 12; excess 2 is below the oldest's 6,
		// so it shrinks to 4 and the total becomes 10.
		while (totalWeight > maxWeight && !samples.isEmpty()) {
			int excess = totalWeight - maxWeight;
			Sample oldest = samples.get(0);
			if (oldest.weight <= excess) {
				totalWeight -= oldest.weight;
				samples.remove(0);
			} else {
				oldest.weight -= excess;
				totalWeight -= excess;
			}
		}
	}

	/** The value at which the given fraction of the weight lies below; NaN when empty. */
	public float getPercentile(float percentile) {
		if (sortOrder != 1) {
			Collections.sort(samples, (a, b) -> Float.compare(a.value, b.value));
			sortOrder = 1;
		}
		// Example: values 1, 2, 3 with weights 4, 4, 2 and percentile 0.5 need weight 5; the sums
		// 4 then 8 return 2.
		float desiredWeight = percentile * totalWeight;
		int accumulatedWeight = 0;
		for (Sample sample : samples) {
			accumulatedWeight += sample.weight;
			if (accumulatedWeight >= desiredWeight) {
				return sample.value;
			}
		}
		// Reached when empty or when the percentile exceeds 1; then the largest value.
		return samples.isEmpty() ? Float.NaN : samples.get(samples.size() - 1).value;
	}
}
