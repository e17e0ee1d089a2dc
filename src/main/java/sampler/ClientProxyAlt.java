/*
 * Answers ServerInfo's environment queries from the running Minecraft client: player, worlds,
 * loaded chunks, display-list total, game options, run directory and OpenGL strings. Methods gated
 * on ByteFormat.getLogicalSide() use the client's single world or GL context on the CLIENT side
 * and defer to ServerInfo otherwise. getLoadedChunks instead chooses by the class of the chunk
 * provider. Client internals are read by reflection, and each method handles a lookup failure in
 * its own way.
 */
package sampler;

import cpw.mods.fml.relauncher.Side;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ChunkProviderClient;
import net.minecraft.client.renderer.GLAllocation;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;

import sampler.dump.ByteFormat;
import sampler.util.Reflection;

public class ClientProxyAlt extends ServerInfo {
  @Override
  public final EntityPlayer getPlayer() {
    return Minecraft.func_71410_x().field_71439_g;
  }

  @Override
  public final World getWorld(final int dimension) {
    // Only the client's one world can match, so any other dimension id gives null, with no
    // fallback to the superclass.
    if (ByteFormat.getLogicalSide() == Side.CLIENT) {
      final World world = Minecraft.func_71410_x().field_71441_e;
      if (world.field_73011_w.field_76574_g == dimension) return world;
      else return null;
    } else return super.getWorld(dimension);
  }

  @Override
  public final List getWorlds() {
    if (ByteFormat.getLogicalSide() == Side.CLIENT) return Arrays.asList(new World[] {Minecraft.func_71410_x().field_71441_e});
    else return super.getWorlds();
  }

  @Override
  public final List getLoadedChunks(final World world) {
    if (world.func_72863_F() instanceof ChunkProviderClient) try {
      Field field;
      // Obfuscated name first, then the deobfuscated one
      try {
        field = ChunkProviderClient.class.getDeclaredField("field_73237_c");
      } catch (final NoSuchFieldException e) {
        field = ChunkProviderClient.class.getDeclaredField("chunkListing");
      }
      field.setAccessible(true);
      // Returns the provider's live list rather than a snapshot, and reflection failures are
      // rethrown wrapped in a RuntimeException.
      return (List) field.get(world.func_72863_F());
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
    else return super.getLoadedChunks(world);
  }

  @Override
  public final int getDisplayListCount() {
    try {
      // Sums the values of the first Map-typed field, read statically, so values 3 and 5 give 8.
      // If no such field exists or the read fails, the result is -1.
      for (final Field f : GLAllocation.class.getDeclaredFields()) {
        if (f.getType() == Map.class) {
          f.setAccessible(true);
          int displayListCount = 0;
          final Map<Integer, Integer> map = (Map) f.get(null);
          for (final Integer count : map.values()) displayListCount += count;
          return displayListCount;
        }
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  @Override
  public final Map getServerProperties() {
    final Map<String, String> serverProperties = new LinkedHashMap();
    // Temporarily redirects the options file to a temp file, saves the settings there and parses them back
    final Field field = Reflection.findField(GameSettings.class, File.class);
    final GameSettings settings = Minecraft.func_71410_x().field_71474_y;
    final File oldOptionsFile = (File) Reflection.getFieldValue(field, settings);
    File tempFile = null;
    BufferedReader reader = null;
    try {
      tempFile = File.createTempFile("fctmp", "txt");
      // The swap must come before func_74303_b so the output lands in tempFile and not in the real
      // options file.
      Reflection.setFieldValue(field, settings, tempFile);
      settings.func_74303_b();
      reader = new BufferedReader(new FileReader(tempFile));
      String s;
      while ((s = reader.readLine()) != null) {
        // Splits at the first colon and trims both halves, so 'a: b:c' gives a -> 'b:c'. Lines
        // without a colon are skipped, and a repeated key keeps the last value.
        final int i = s.indexOf(':');
        if (i != -1) serverProperties.put(s.substring(0, i).trim(), s.substring(i + 1).trim());
      }
    } catch (final IOException ex) {
      ex.printStackTrace();
    } finally {
      // Runs in finally so the real options file is restored even when saving or parsing throws.
      Reflection.setFieldValue(field, settings, oldOptionsFile);
      try {
        if (reader != null) reader.close();
      } catch (final IOException ex2) {
      }
      if (tempFile != null && tempFile.exists()) tempFile.delete();
    }
    return serverProperties;
  }

  @Override
  public final File getRunDirectory() {
    return Minecraft.func_71410_x().field_71412_D;
  }

  @Override
  public final String[] getGlInfo() {
    if (ByteFormat.getLogicalSide() == Side.CLIENT) return new String[] {GL11.glGetString(GL11.GL_VENDOR), GL11.glGetString(GL11.GL_RENDERER), GL11.glGetString(GL11.GL_VERSION),};
    else return super.getGlInfo();
  }
}
