// Stand-in for Minecraft 1.7.10's Block, written for this project; not the real game.
// Blocks are only identities here: the registry (GameData) maps ids and names to them.
package net.minecraft.block;

public class Block {
}
