/*
 * Counts files by outcome (added, removed, updated, noop, error) and records the time between
 * successive start stamps passed to setHundredStart.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileSummary implements Serializable {
	
	private static final long serialVersionUID = -4848865089794806569L;
	private int added;
	private int removed;
	private int updated;
	private int noop;
	private int error;

	private Long lastHundredStart = null;
	private Long hundredStart = null;

	private List<Long> lastHundredDurations = new ArrayList<Long>();

	public int getAdded() {
		return added;
	}

	public void setAdded(int added) {
		this.added = added;
	}

	/**
	 * Sum of all five counters, so every outcome counts toward the total.
	 */
	public int getGlobalCounter() {
		return added + removed + updated + noop + error;
	}

	public int getRemoved() {
		return removed;
	}

	public void setRemoved(int removed) {
		this.removed = removed;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}

	public int getNoop() {
		return noop;
	}

	public void setNoop(int noop) {
		this.noop = noop;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<Long> getLastHundredDurations() {
		return lastHundredDurations;
	}

	/**
	 * Most recent recorded duration, or null until two start stamps have been set.
	 */
	public Long getLastHundredDuration() {
		if (lastHundredDurations.size() > 0) {
			return lastHundredDurations.get(lastHundredDurations.size() - 1);
		}
		return null;
	}

	/**
	 * Each call shifts the previous stamp into lastHundredStart and, from the second call on,
	 * appends the new stamp minus the previous one; stamps 1000 then 1500 append 500.
	 */
	public void setHundredStart(Long hundredStart) {
		lastHundredStart = this.hundredStart;
		this.hundredStart = hundredStart;
		if (lastHundredStart != null) {
			lastHundredDurations.add(lastHundredDurations.size(), this.hundredStart - lastHundredStart);
		}
	}

}
