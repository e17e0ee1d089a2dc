/*
 * On the first entity joining a world on the logical client, it records the remote version once in
 * the sampling manager. It then unregisters itself from the Forge bus so that later joins skip it.
 */
package sampler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import sampler.dump.ByteFormat;

public final class JoinSamplingHandler
{
	private final int major;
	private final int minor;
	private boolean recorded;

	JoinSamplingHandler(int major, int minor)
	{
		this.major = major;
		this.minor = minor;
	}

	@SubscribeEvent
	public final void onEntityJoinWorld(EntityJoinWorldEvent event) {
		if (ByteFormat.getLogicalSide() == Side.CLIENT && !this.recorded) {
			this.recorded = true;
			SamplerMod.samplingManager.setRemoteVersion(this.major, this.minor);
			MinecraftForge.EVENT_BUS.unregister(this);
		}
	}
}
