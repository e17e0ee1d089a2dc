package sampler.sampling;

import sampler.SamplerMod;
import sampler.trigger.NetworkTrigger;

/**
 * Keeps sampling on while a player connects, through a {@link NetworkTrigger} driving
 * {@link SamplerMod#profiler}, and records the Sampler version of the remote side.
 */
public final class SamplingManager {
	public final NetworkTrigger networkTrigger;
	/**
	 * The remote side's version, 0.0 until one is known.
	 */
	public volatile int remoteMajorVersion;
	public volatile int remoteMinorVersion;

	public SamplingManager() {
		// The trigger gets the profiler held at this moment, so SamplerMod.profiler must already
		// be set.
		networkTrigger = new NetworkTrigger(SamplerMod.profiler);
		networkTrigger.enable();
	}

	/**
	 * Two separate volatile writes; a reader may see the new major with the old minor.
	 */
	public void setRemoteVersion(int major, int minor) {
		remoteMajorVersion = major;
		remoteMinorVersion = minor;
	}
}
