package com.dranetor.reports.totaller.runningtotal;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * The state of a running total: the number of values accumulated, the sum of the numeric ones and
 * the last value. Its value is the sum once a number was accumulated, else the last value.
 */
public class RunningTotalState {
	private int count;
	private double sum;
	private boolean numeric;
	private FieldValue last;

	/** The total so far: the sum of the numbers, or the last value when none was a number. */
	public FieldValue getValue() {
		return numeric ? NumberValue.fromDouble(sum) : last;
	}

	public int getCount() {
		return count;
	}

	/** A new, empty state (the total starts again). */
	public RunningTotalState reset() {
		return new RunningTotalState();
	}

	/** Adds the value (null values are not counted); the secondary value is not summed. */
	public RunningTotalState accumulate(RunningTotalKey key, FieldValue value, FieldValue secondary) throws TotallerException {
		if (value == null) {
			return this;
		}
		count++;
		last = value;
		if (value instanceof NumericValue) {
			numeric = true;
			sum += ((NumericValue) value).getDouble();
		}
		return this;
	}

	/** A copy of the state; without withValues the copy is empty. */
	public static RunningTotalState copy(RunningTotalState state, boolean withValues) {
		RunningTotalState copy = new RunningTotalState();
		if (withValues) {
			copy.combine(state);
		}
		return copy;
	}

	public void clear() {
		count = 0;
		sum = 0;
		numeric = false;
		last = null;
	}

	/** Adds the other state's values to this one. */
	public RunningTotalState combine(RunningTotalState other) {
		count += other.count;
		sum += other.sum;
		numeric |= other.numeric;
		if (other.last != null) {
			last = other.last;
		}
		return this;
	}
}
