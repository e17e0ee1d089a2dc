/*
 * Turns sampling on when a network connection opens, and off when that same connection's player
 * logs in or the connection closes, so the samples cover the connect-and-login phase. Only one
 * connection is tracked at a time; events for other connections are logged and ignored. On the
 * server the connection-from-client event pairs with the player-login and disconnection events. On
 * the client the connected-to-server event pairs with a player entity joining the world or with
 * disconnection.
 */
package sampler.trigger;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;

import java.net.SocketAddress;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.network.NetHandlerLoginServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

import sampler.SamplerMod;
import sampler.dump.ByteFormat;

/**
 * An activation trigger that detects ingame state changes based on network
 * handlers and in-game events.
 */
public final class NetworkTrigger extends Trigger
{
    /**
     * Connection whose connect switched sampling on. It is null while nothing is tracked and goes
     * back to null whenever this trigger switches sampling off.
     */
    private NetworkManager connection;
    private Side side;

    public NetworkTrigger(SamplingToggle toggle)
    {
        super(toggle);
    }

    @Override
    public final synchronized void enable()
    {
        // The side is recorded when enabled. onEntityJoin comes from the Forge event bus, so that
        // bus is joined only on the client, and disable uses the same recorded side to leave it.
        side = ByteFormat.getLogicalSide();
        if (side == Side.CLIENT)
            MinecraftForge.EVENT_BUS.register(this);
        FMLCommonHandler.instance().bus().register(this);
    }

    @Override
    public final synchronized void disable()
    {
        FMLCommonHandler.instance().bus().unregister(this);
        if (side == Side.CLIENT)
            MinecraftForge.EVENT_BUS.unregister(this);
        // Forgets any tracked connection so a later enable starts fresh. Sampling itself is not
        // switched off here.
        this.connection = null;
    }

    @SubscribeEvent
    public final synchronized void onServerConnect(FMLNetworkEvent.ServerConnectionFromClientEvent e)
    {
        // The first connect wins; another connect while one is tracked is only logged.
        if (connection != null)
        {
            SamplerMod.logger.info("Trigger: Ignoring connect from {}, already tracking connect from {}.", describe(e.manager), describe(connection));
            return;
        }
        SamplerMod.logger.info("Detected connect from {}.", describe(e.manager));
        this.connection = e.manager;
        this.listener.setActive(true);
    }

    @SubscribeEvent
    public final synchronized void onClientConnect(FMLNetworkEvent.ClientConnectedToServerEvent e)
    {
        if (connection != null)
        {
            SamplerMod.logger.info("Trigger: Ignoring connect, already tracking another connect.");
            return;
        }
        SamplerMod.logger.info("Detected connect.");
        this.connection = e.manager;
        this.listener.setActive(true);
    }

    @SubscribeEvent
    public final synchronized void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e)
    {
        // Returns early for a player that is not an EntityPlayerMP or lacks the fields read below.
        // Only a login on the tracked connection, compared by identity, stops sampling.
        if (!(e.player instanceof EntityPlayerMP))
            return;
        EntityPlayerMP player = (EntityPlayerMP) e.player;
        if (player.field_71135_a == null)
            return;
        NetworkManager connection = player.field_71135_a.field_147371_a;
        if (connection == null)
            return;
        if (this.connection != connection)
        {
            SamplerMod.logger.info("Trigger: Ignoring login from {}, already tracking connect from {}.", describe(connection), describe(this.connection));
            return;
        }
        SamplerMod.logger.info("Detected login from {}.", describe(connection));
        this.connection = null;
        this.listener.setActive(false);
    }

    @SubscribeEvent
    public final void onEntityJoin(EntityJoinWorldEvent e)
    {
        // The side is checked before locking so that non-client joins skip the lock. On the
        // client, any player entity joining while a connection is tracked counts as the login,
        // since no manager is compared here.
        if (ByteFormat.getLogicalSide() != Side.CLIENT)
            return;
        if (!(e.entity instanceof EntityPlayer))
            return;

        synchronized (this)
        {
            if (this.side == Side.CLIENT && this.connection != null)
            {
                SamplerMod.logger.info("Detected login.");
                this.connection = null;
                this.listener.setActive(false);
            }
        }
    }

    @SubscribeEvent
    public final synchronized void onServerDisconnect(FMLNetworkEvent.ServerDisconnectionFromClientEvent e)
    {
        if (connection == null)
            return;
        if (connection != e.manager)
        {
            SamplerMod.logger.info("Trigger: Ignoring disconnect from {}, already tracking connect from {}.", describe(e.manager), describe(connection));
            return;
        }
        SamplerMod.logger.info("Detected disconnect from {}.", describe(e.manager));
        this.connection = null;
        this.listener.setActive(false);
    }

    @SubscribeEvent
    public final synchronized void onClientDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent e)
    {
        if (connection == null)
            return;
        if (connection != e.manager)
        {
            SamplerMod.logger.info("Trigger: Ignoring disconnect, already tracking another connect.");
            return;
        }
        SamplerMod.logger.info("Detected disconnect.");
        this.connection = null;
        this.listener.setActive(false);
    }

    /**
     * Describes a connection by its login name, player name or socket
     * address, whichever is available first.
     */
    private static String describe(NetworkManager manager)
    {
        // Tries each source in turn. It falls back to "-" when there is no manager and to
        // "unknown" when no source gives a name.
        if (manager == null)
            return "-";
        INetHandler handler = manager.func_150729_e();
        if (handler instanceof NetHandlerLoginServer)
            return ((NetHandlerLoginServer) handler).func_147317_d();
        EntityPlayerMP player;
        if (handler instanceof NetHandlerPlayServer && (player = ((NetHandlerPlayServer) handler).field_147369_b) != null)
            return player.func_70005_c_();
        SocketAddress address = manager.func_74430_c();
        if (address != null)
            return address.toString();
        return "unknown";
    }
}
