// Stand-in for FML's network events (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
package cpw.mods.fml.common.network;

import net.minecraft.network.NetworkManager;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

public class FMLNetworkEvent extends Event {
	/** The connection, as seen from the side the event is posted on. */
	public final NetworkManager manager;

	public FMLNetworkEvent(NetworkManager manager) {
		this.manager = manager;
	}

	public static class ServerConnectionFromClientEvent extends FMLNetworkEvent {
		public ServerConnectionFromClientEvent(NetworkManager manager) {
			super(manager);
		}
	}

	public static class ClientConnectedToServerEvent extends FMLNetworkEvent {
		public ClientConnectedToServerEvent(NetworkManager manager) {
			super(manager);
		}
	}

	public static class ServerDisconnectionFromClientEvent extends FMLNetworkEvent {
		public ServerDisconnectionFromClientEvent(NetworkManager manager) {
			super(manager);
		}
	}

	public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
		public ClientDisconnectionFromServerEvent(NetworkManager manager) {
			super(manager);
		}
	}

	/** A mod channel packet that reached the client; posted to that channel's handlers only. */
	public static class ClientCustomPacketEvent extends FMLNetworkEvent {
		public final FMLProxyPacket packet;

		public ClientCustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
			super(manager);
			this.packet = packet;
		}
	}
}
