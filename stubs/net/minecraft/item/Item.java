// Stand-in for Minecraft 1.7.10's Item, written for this project; not the real game.
package net.minecraft.item;

public class Item {
}
