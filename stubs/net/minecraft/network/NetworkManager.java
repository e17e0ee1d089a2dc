// Stand-in for Minecraft 1.7.10's NetworkManager, written for this project; not the real game.
// The integrated server's connection is a pair of managers, one per side: a packet sent on one is
// queued on the other and processed by that side's thread (server tick / client tick).
package net.minecraft.network;

import java.net.SocketAddress;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkManager {
	/** Something sent over the connection; processed on the receiving side's thread. */
	public interface Packet {
		/**
		 * This gets the receiving manager, whereas the game's packets are processed with that
		 * side's net handler.
		 */
		void process(NetworkManager receiver);
	}

	private static final class LocalAddress extends SocketAddress {
		private static final long serialVersionUID = 1L;
		private final String id;

		LocalAddress(String id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "local:" + id;
		}
	}

	private static final AtomicInteger nextId = new AtomicInteger(1);

	private final SocketAddress address;
	private final Queue<Packet> received = new ConcurrentLinkedQueue<Packet>();
	private volatile NetworkManager peer;
	private volatile INetHandler netHandler;
	private volatile boolean open = true;

	private NetworkManager(SocketAddress address) {
		this.address = address;
	}

	/** Host: a connected pair, [client side, server side]. */
	public static NetworkManager[] provideLocalPair() {
		LocalAddress address = new LocalAddress("E:" + Integer.toHexString(nextId.getAndIncrement()));
		NetworkManager client = new NetworkManager(address);
		NetworkManager server = new NetworkManager(address);
		client.peer = server;
		server.peer = client;
		return new NetworkManager[] {client, server};
	}

	/** The handler of this side of the connection. */
	public INetHandler func_150729_e() {
		return netHandler;
	}

	/** The remote address. */
	public SocketAddress func_74430_c() {
		return address;
	}

	public void setNetHandler(INetHandler handler) {
		this.netHandler = handler;
	}

	/** Queues the packet on the other side; dropped once either side is closed. */
	public void sendPacket(Packet packet) {
		NetworkManager other = peer;
		if (open && other != null && other.open) other.received.add(packet);
	}

	/** Host: processes the packets received so far, on the calling (owning) thread. */
	public void processReceivedPackets() {
		Packet packet;
		while (open && (packet = received.poll()) != null) packet.process(this);
	}

	public boolean isChannelOpen() {
		return open;
	}

	public void closeChannel() {
		open = false;
		received.clear();
	}

	@Override
	public String toString() {
		return "NetworkManager(" + address + ")";
	}
}
