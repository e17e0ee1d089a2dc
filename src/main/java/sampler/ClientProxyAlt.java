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
    if (ByteFormat.getLogicalSide() == Side.CLIENT) {
      final World world = Minecraft.func_71410_x().field_71441_e;
      // The client holds a single world, so any other dimension yields null.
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
      // Returns the provider's own list object, not a copy.
      return (List) field.get(world.func_72863_F());
    } catch (final Exception e) {
      // Any reflection failure, including when neither field name exists, surfaces as an unchecked
      // exception.
      throw new RuntimeException(e);
    }
    else return super.getLoadedChunks(world);
  }

  @Override
  public final int getDimensionOffset() {
    try {
      Field[] fields;
      for (int count = (fields = GLAllocation.class.getDeclaredFields()).length, index = 0; index < count; index++) {
        final Field f;
        // Uses the first Map-typed field found, and declared field order is not fixed by
        // reflection.
        if ((f = fields[index]).getType() == Map.class) {
          f.setAccessible(true);
          int dimensionOffset = 0;
          // Reading with null needs a static field; otherwise the exception is caught and -1 is
          // returned. An empty map gives 0.
          final Map<Integer, Integer> map = (Map) f.get(null);
          for (final Integer integer : map.values()) dimensionOffset += integer.intValue();
          return dimensionOffset;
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
    final GameSettings gs = Minecraft.func_71410_x().field_71474_y;
    final File oldOptionsFile = (File) Reflection.getFieldValue(field, gs);
    File ff = null;
    BufferedReader bufferedreader = null;
    try {
      ff = File.createTempFile("fctmp", "txt");
      Reflection.setFieldValue(field, gs, ff);
      gs.func_74303_b();
      bufferedreader = new BufferedReader(new FileReader(ff));
      String s;
      while ((s = bufferedreader.readLine()) != null) {
        final int i = s.indexOf(':');
        // Splits at the first colon, so values may contain colons. Lines without a colon are
        // skipped, and a repeated key keeps its last value.
        if (i != -1) serverProperties.put(s.substring(0, i).trim(), s.substring(i + 1).trim());
      }
    } catch (final IOException ex) {
      ex.printStackTrace();
    } finally {
      // The original file is restored in finally, so the game keeps saving to its real options
      // file even if writing or reading the temp copy fails.
      Reflection.setFieldValue(field, gs, oldOptionsFile);
      try {
        if (bufferedreader != null) bufferedreader.close();
      } catch (final IOException ex2) {
      }
      if (ff != null && ff.exists()) ff.delete();
    }
    return serverProperties;
  }

  @Override
  public final File getRunDirectory() {
    return Minecraft.func_71410_x().field_71412_D;
  }

  @Override
  public final String[] getArguments() {
    // GL strings are queried only on the logical client; elsewhere the superclass answers.
    if (ByteFormat.getLogicalSide() == Side.CLIENT) return new String[] {GL11.glGetString(7936), GL11.glGetString(7937), GL11.glGetString(7938),};
    else return super.getArguments();
  }
}
