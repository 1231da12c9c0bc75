/*
 * Holds the timers of one bonus kind, keyed by an image id, as a list of instances that each have
 * a total lifetime and a remaining time. It converts them to and from a space-separated string:
 * image id, instance count, then a remaining/lifetime pair per instance, e.g. "icon 2 300 1000 50
 * 500". update subtracts the elapsed time from every instance and removes those at or below zero
 * through the shared validator, while addTime extends every instance.
 */
package com.miletec.pitman.view.controller.hud;

import com.miletec.framework.util.tech.containers.ArrayListCleaner;
import com.miletec.framework.util.tech.containers.Validator;

import java.util.ArrayList;

final class BonusInfoState {
	/**
	 * Adapts BonusInstance.invalid to the cleaner's Validator; the delta must be set before each
	 * cleanup pass, since invalid also counts the time down.
	 */
	private static final class InstanceValidator implements Validator<BonusInstance> {
		private long millisecondsDelta;
		
		public void setMillisecondsDelta(long millisecondsDelta) {
			this.millisecondsDelta = millisecondsDelta;
		}
		
		@Override
		public boolean invalid(BonusInstance target) {
			return target.invalid(millisecondsDelta);
		}
	}
	private final static int SAVE_CAPACITY = 256;
	private final static int TOKENS_PER_INSTANCE = 2;
	
	/**
	 * Both the buffer and the validator are static and shared by every state, so saveToString and
	 * update must not run concurrently on different threads; toString copies the buffer, so
	 * earlier results stay intact.
	 */
	private final static StringBuilder STRING_BUFFER = new StringBuilder(SAVE_CAPACITY);
	private final static InstanceValidator validator = new InstanceValidator();
	
	final static class BonusInstance {
		private long millisecondsToLive;
		private long millisecondsRemains;
				
		BonusInstance(long millisecondsToLive) {
			this.millisecondsToLive = millisecondsToLive;
			millisecondsRemains = millisecondsToLive;
		}

		void addTime(long milliseconds) {
			millisecondsToLive += milliseconds;
			millisecondsRemains += milliseconds;
		}

        public long getMillisecondsToLive() {
			return millisecondsToLive;
		}

		public long getMillisecondsRemains() {
			return millisecondsRemains;
		}

		/**
		 * Counts the time down as a side effect; an instance is expired once its remaining time is
		 * zero or less.
		 */
		boolean invalid(long millisecondsDelta) {
			millisecondsRemains -= millisecondsDelta;
			return 0 >= millisecondsRemains;
		}
	}
	
	private final ArrayList<BonusInstance> instances = new ArrayList<BonusInstance>();
    private final String imageId;
	
	BonusInfoState(String packedState) {
		if (packedState == null) {
			throw new IllegalArgumentException("'packedState' must be non-null reference");
		}
		try {
			String[] tokens = packedState.split(" ");
			int tokenIndex = 0;
			imageId = tokens[tokenIndex++];
			int instancesCount = Integer.parseInt(tokens[tokenIndex++]);
			// The token count must match exactly: a count of 2 needs 2 * 2 + 2 = 6 tokens, and
			// both extra and missing tokens are rejected.
			if (instancesCount * TOKENS_PER_INSTANCE + 2 != tokens.length) {
				System.err.println("BonusInfoState.<init>: Illegal save data: too few tokens came from string");
				throw new IllegalArgumentException("Illegal save data: too few tokens came from string");
			}
			for (int instanceIndex = 0; instanceIndex < instancesCount; instanceIndex++) {
				int base = instanceIndex * 2 + 2;
				long millisecondsRemains = Long.parseLong(tokens[base]);
				long millisecondsToLive = Long.parseLong(tokens[base + 1]);
				BonusInstance instance = new BonusInstance(millisecondsToLive);
				// Rebuilds the remaining time by subtracting the elapsed part, e.g. lifetime 1000
				// and remains 300 call invalid(700), leaving 300; the result is ignored, so an
				// already expired instance is still added until the next update.
				instance.invalid(millisecondsToLive - millisecondsRemains);
				instances.add(instance);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid integer value data: " + e.getMessage());
		}
	}
	
	BonusInfoState(long milliseondsToLive, String bonusImageId) {
		instances.add(new BonusInstance(milliseondsToLive));
		imageId = bonusImageId;
	}
	
	String saveToString() {
		STRING_BUFFER.setLength(0);
		STRING_BUFFER.append(imageId).append(' ').append(instances.size());
		for (int i = 0; i < instances.size(); i++) {
			BonusInstance bonusInstance = instances.get(i);
			STRING_BUFFER.append(' ').append(bonusInstance.getMillisecondsRemains());
			STRING_BUFFER.append(' ').append(bonusInstance.getMillisecondsToLive());
		}
		return STRING_BUFFER.toString();
	}

	/**
	 * Adds the same amount to the lifetime and the remaining time of every instance, so the
	 * elapsed part of each is unchanged.
	 */
	void addTime(long milliseconds) {
		final int instancesCount = instances.size();
		for (int i = 0; i < instancesCount; i++) {
			instances.get(i).addTime(milliseconds);
		}
	}
	
	void addInstance(long millisecondsToLive) {
		instances.add(new BonusInstance(millisecondsToLive));
	}
	
	void update(long millisecondsDelta) {
		validator.setMillisecondsDelta(millisecondsDelta);
		ArrayListCleaner.removeInvalidObjects(instances, validator);
	}

	ArrayList<BonusInstance> getInstances() {
		return instances;
	}

	String getImageId() {
		return imageId;
	}
}
