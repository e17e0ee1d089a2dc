// Stand-in for Forge's ForgeChunkManager (Minecraft 1.7.10), written for this project; not the real Forge.
// Tickets are real: each one belongs to a mod and a world, forces the chunks it is given (loading
// them), and shows in the world's persistent chunks.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

public class ForgeChunkManager {
	private static final int MAX_CHUNKS_PER_TICKET = 25;

	private static Map<World, Multimap<String, Ticket>> tickets = Collections.synchronizedMap(new WeakHashMap<World, Multimap<String, Ticket>>());
	private static Map<World, ImmutableSetMultimap<ChunkCoordIntPair, Ticket>> forcedChunks = Collections.synchronizedMap(new WeakHashMap<World, ImmutableSetMultimap<ChunkCoordIntPair, Ticket>>());

	public static class Ticket {
		private final String modId;
		private final World world;
		private final Set<ChunkCoordIntPair> requestedChunks = new LinkedHashSet<ChunkCoordIntPair>();

		Ticket(String modId, World world) {
			this.modId = modId;
			this.world = world;
		}

		public String getModId() {
			return modId;
		}

		@Override
		public String toString() {
			return "Ticket(" + modId + ", " + world.field_73011_w.field_76574_g + ", " + requestedChunks + ")";
		}
	}

	/** Host: called when a server world loads. */
	public static void loadWorld(World world) {
		tickets.put(world, ArrayListMultimap.<String, Ticket>create());
		forcedChunks.put(world, ImmutableSetMultimap.<ChunkCoordIntPair, Ticket>of());
	}

	/** Host: called when a server world unloads. */
	public static void unloadWorld(World world) {
		tickets.remove(world);
		forcedChunks.remove(world);
	}

	/** A new ticket of the mod in the world. */
	public static synchronized Ticket requestTicket(String modId, World world) {
		Multimap<String, Ticket> worldTickets = tickets.get(world);
		if (worldTickets == null) throw new IllegalStateException("World " + world + " is not loaded");
		Ticket ticket = new Ticket(modId, world);
		worldTickets.put(modId, ticket);
		return ticket;
	}

	/** Forces the chunk under the ticket and loads it. */
	public static synchronized void forceChunk(Ticket ticket, ChunkCoordIntPair chunk) {
		if (ticket.requestedChunks.contains(chunk)) return;
		// Throws once the ticket is full; Forge instead adds the chunk and unforces the ticket's
		// oldest one.
		if (ticket.requestedChunks.size() >= getMaxTicketLengthFor(ticket.modId))
			throw new IllegalStateException("Ticket of " + ticket.modId + " already holds " + ticket.requestedChunks.size() + " chunks");
		ticket.requestedChunks.add(chunk);
		ImmutableSetMultimap<ChunkCoordIntPair, Ticket> old = getPersistentChunksFor(ticket.world);
		forcedChunks.put(ticket.world, ImmutableSetMultimap.<ChunkCoordIntPair, Ticket>builder().putAll(old).put(chunk, ticket).build());
		ticket.world.func_72863_F().loadChunk(chunk.x, chunk.z);
	}

	public static ImmutableSetMultimap<ChunkCoordIntPair, Ticket> getPersistentChunksFor(World world) {
		ImmutableSetMultimap<ChunkCoordIntPair, Ticket> chunks = forcedChunks.get(world);
		return chunks != null ? chunks : ImmutableSetMultimap.<ChunkCoordIntPair, Ticket>of();
	}

	/** How many chunks one ticket of the mod may force. */
	public static int getMaxTicketLengthFor(String modId) {
		// Always 25 for every mod; Forge reads this limit, and overrides for each mod, from its
		// config.
		return MAX_CHUNKS_PER_TICKET;
	}
}
