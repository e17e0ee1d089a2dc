// Stand-in for FML's event-driven mod channel (Minecraft 1.7.10 / Forge), written for this project;
// not the real FML. sendTo copies the packet's bytes onto the player's connection; the client, at
// its next tick, posts a ClientCustomPacketEvent to the handlers registered on this channel.
package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetworkManager;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

public class FMLEventChannel {
	private final String name;
	private final EventBus eventBus = new EventBus();

	FMLEventChannel(String name) {
		this.name = name;
	}

	public void register(Object handler) {
		eventBus.register(handler);
	}

	public void sendTo(FMLProxyPacket packet, EntityPlayerMP player) {
		ByteBuf payload = packet.payload();
		byte[] bytes = new byte[payload.readableBytes()];
		payload.getBytes(payload.readerIndex(), bytes);
		final FMLProxyPacket received = new FMLProxyPacket(Unpooled.wrappedBuffer(bytes), packet.channel());
		player.field_71135_a.field_147371_a.sendPacket(new NetworkManager.Packet() {
			@Override
			public void process(NetworkManager receiver) {
				eventBus.post(new FMLNetworkEvent.ClientCustomPacketEvent(receiver, received));
			}
		});
	}

	@Override
	public String toString() {
		return "channel " + name;
	}
}
