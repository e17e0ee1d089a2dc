// Stand-in for Minecraft 1.7.10's INetHandler, written for this project; not the real game.
package net.minecraft.network;

public interface INetHandler {
}
