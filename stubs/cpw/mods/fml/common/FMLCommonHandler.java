// Stand-in for FML's FMLCommonHandler (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

public class FMLCommonHandler {
	private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

	private final EventBus eventBus = new EventBus();
	private volatile Side side;

	public static FMLCommonHandler instance() {
		return INSTANCE;
	}

	/** The FML bus: tick, player and network events. */
	public EventBus bus() {
		return eventBus;
	}

	/** The physical side, as set by the launcher. */
	public Side getSide() {
		return side;
	}

	/** SERVER on the server's own thread, CLIENT on any other. */
	public Side getEffectiveSide() {
		return "Server thread".equals(Thread.currentThread().getName()) ? Side.SERVER : Side.CLIENT;
	}

	/** Host: set by Launch before anything loads. */
	public void setSide(Side side) {
		this.side = side;
	}
}
