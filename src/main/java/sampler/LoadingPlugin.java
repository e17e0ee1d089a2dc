/*
 * Coremod entry point that starts a startup sampler as soon as it is constructed and publishes
 * itself in a static field. SamplerMod uses that field to check the coremod is loaded and later to
 * stop and save the sampler. Every loading-plugin hook here returns null or does nothing.
 */
package sampler;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sampler.core.Sampler;

public final class LoadingPlugin implements IFMLLoadingPlugin
{
	private static LoadingPlugin instance;
	public final Logger logger;
	final Sampler sampler;

	public static LoadingPlugin getInstance()
	{
		return instance;
	}

	public final String[] getASMTransformerClass()
	{
		return null;
	}

	public final String getModContainerClass()
	{
		return null;
	}

	public final String getSetupClass()
	{
		return null;
	}

	public final void injectData(Map data)
	{
	}

	public final String getAccessTransformerClass()
	{
		return null;
	}

	public LoadingPlugin() {
		instance = this;

		this.logger = LogManager.getLogger("sampler-core");

		this.sampler = Sampler.create();

		if (this.sampler.start(true))
			this.logger.info("startup sampling started");
		else
			this.logger.warn("startup sampling start failed");
	}
}
