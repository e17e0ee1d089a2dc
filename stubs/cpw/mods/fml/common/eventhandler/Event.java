// Stand-in for FML's event base class (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.eventhandler;

public class Event {
	private volatile boolean canceled;

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean cancel) {
		canceled = cancel;
	}
}
