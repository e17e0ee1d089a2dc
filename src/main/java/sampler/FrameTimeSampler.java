/*
 * Records per-frame timings in three 2048-slot ring buffers and draws them as a stacked bar graph
 * on the debug overlay. The constructor subscribes the instance to the FML bus for render and
 * client ticks and to the Forge bus for the overlay event. Each render-tick START stores the frame
 * interval and the wrUpdateTime counter at writeIndex and then advances it. Client ticks record
 * their duration at the advanced index, and onRenderOverlay draws every slot, oldest first, as one
 * column.
 */
package sampler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

import sampler.dump.CounterRegistry;

public final class FrameTimeSampler {
  public FrameTimeSampler() {
    // Starting the clock here makes the first recorded interval run from construction to the first
    // frame.
    lastNanoTime = System.nanoTime();
    FMLCommonHandler.instance().bus().register(this);
    MinecraftForge.EVENT_BUS.register(this);
  }

  @SubscribeEvent
  public final void onRenderOverlay(final RenderGameOverlayEvent.Pre event) {
    if (event.type != RenderGameOverlayEvent.ElementType.DEBUG) return;
    final Minecraft minecraft = Minecraft.func_71410_x();
    final ScaledResolution scaledResolution = new ScaledResolution(minecraft, minecraft.field_71443_c, minecraft.field_71440_d);
    final float padding = 30 / scaledResolution.func_78325_e();
    final float maxFrameWidth = scaledResolution.func_78326_a() - padding * 2.0f;
    final float oneScreenPixel = maxFrameWidth / 2048.0f;
    final double z = 1.0;
    float x = padding;
    float y = scaledResolution.func_78328_b() - padding;
    GL11.glColor4f(1, 1, 1, 1);
    GL11.glDisable(GL11.GL_TEXTURE_2D);
    final Tessellator tess = Tessellator.field_78398_a;
    tess.func_78382_b();
    tess.func_78370_a(20, 255, 20, 255);
    int currentColor = 0;
    for (int index = writeIndex; ; ) {
      final long frameInterval = frameIntervals.get(index);
      final long renderUpdateTime = renderUpdateTimes.get(index);
      final long clientTickTime = clientTickTimes.get(index);
      index = nextIndex(index);
      // Nanoseconds times 1e-6 give milliseconds, and dividing by the scale factor then doubling
      // gives two screen pixels per millisecond. For example, a 20 ms interval with 4 ms of render
      // update and 6 ms of client tick yields a 10 ms base segment that is 20 pixels tall.
      float h = (frameInterval - (renderUpdateTime + clientTickTime)) * 1e-6f / scaledResolution.func_78325_e() * 2;
      // The color is only changed when the segment type changes.
      if (currentColor != 0) {
        tess.func_78370_a(36, 219, 58, 255);
        currentColor = 0;
      }
      tess.func_78377_a(x, y, z);
      tess.func_78377_a(x + oneScreenPixel, y, z);
      tess.func_78377_a(x + oneScreenPixel, y - h, z);
      tess.func_78377_a(x, y - h, z);
      // The render-update and client-tick segments stack on top of the base, so the full column
      // height equals the frame interval.
      if (renderUpdateTime > 0) {
        if (currentColor != 1) {
          tess.func_78370_a(219, 203, 36, 255);
          currentColor = 1;
        }
        final float h2 = renderUpdateTime * 1e-6f / scaledResolution.func_78325_e() * 2;
        tess.func_78377_a(x, y - h, z);
        tess.func_78377_a(x + oneScreenPixel, y - h, z);
        tess.func_78377_a(x + oneScreenPixel, y - h - h2, z);
        tess.func_78377_a(x, y - h - h2, z);
        h += h2;
      }
      if (clientTickTime > 0) {
        if (currentColor != 2) {
          tess.func_78370_a(36, 152, 219, 255);
          currentColor = 2;
        }
        final float h3 = clientTickTime * 1e-6f / scaledResolution.func_78325_e() * 2;
        tess.func_78377_a(x, y - h, z);
        tess.func_78377_a(x + oneScreenPixel, y - h, z);
        tess.func_78377_a(x + oneScreenPixel, y - h - h3, z);
        tess.func_78377_a(x, y - h - h3, z);
      }
      x += oneScreenPixel;
      // Starting at writeIndex and stopping when the index wraps back to it visits each slot once.
      if (index == writeIndex) break;
    }
    final float thickness = 1f / scaledResolution.func_78325_e();
    tess.func_78370_a(255, 255, 255, 150);
    tess.func_78377_a(padding, y, z);
    tess.func_78377_a(padding + maxFrameWidth, y, z);
    tess.func_78377_a(padding + maxFrameWidth, y - thickness, z);
    tess.func_78377_a(padding, y - thickness, z);
    // The reference lines sit at the heights the bar formula gives for 16.67, 33.33 and 66.67 ms.
    float t = y - 16.666666f / scaledResolution.func_78325_e() * 2;
    tess.func_78377_a(padding, t, z);
    tess.func_78377_a(padding + maxFrameWidth, t, z);
    tess.func_78377_a(padding + maxFrameWidth, t - thickness, z);
    tess.func_78377_a(padding, t - thickness, z);
    t = y - 33.333332f / scaledResolution.func_78325_e() * 2;
    tess.func_78377_a(padding, t, z);
    tess.func_78377_a(padding + maxFrameWidth, t, z);
    tess.func_78377_a(padding + maxFrameWidth, t - thickness, z);
    tess.func_78377_a(padding, t - thickness, z);
    t = y - 66.666664f / scaledResolution.func_78325_e() * 2;
    tess.func_78377_a(padding, t, z);
    tess.func_78377_a(padding + maxFrameWidth, t, z);
    tess.func_78377_a(padding + maxFrameWidth, t - thickness, z);
    tess.func_78377_a(padding, t - thickness, z);
    tess.func_78381_a();
    GL11.glEnable(GL11.GL_TEXTURE_2D);
  }

  @SubscribeEvent
  public final void onRenderTick(final TickEvent.RenderTickEvent event) {
    if (event.phase != TickEvent.Phase.START) return;
    final int writeIndex = this.writeIndex;
    // If no client tick has started since the previous frame, the stale client-tick time in this
    // slot is cleared before reuse.
    if (frameRecorded) clientTickTimes.set(writeIndex, 0);
    frameRecorded = true;
    final long thisNanoTime = System.nanoTime();
    final long frameInterval = thisNanoTime - lastNanoTime;
    lastNanoTime = thisNanoTime;
    frameIntervals.set(writeIndex, frameInterval);
    renderUpdateTimes.set(writeIndex, wrUpdateTimeCounter.get());
    // After advancing, writeIndex names the slot the next frame will fill, which is where
    // onClientTick writes.
    this.writeIndex = nextIndex(writeIndex);
  }

  @SubscribeEvent
  public final void onClientTick(final TickEvent.ClientTickEvent event) {
    // Only the first client tick after a frame sets the start time, so several ticks within one
    // frame are measured together, from that first start to the last END.
    if (frameRecorded && event.phase == TickEvent.Phase.START) {
      frameRecorded = false;
      clientTickStart = System.nanoTime();
    } else if (event.phase == TickEvent.Phase.END) clientTickTimes.set(writeIndex, System.nanoTime() - clientTickStart);
  }

  // Advances an index in the 2048-entry ring buffers, wrapping around.
  public static int nextIndex(int index) {
    // Addition binds before the mask, so 2047 becomes 2048 & 2047 = 0.
    return index + 1 & 2047;
  }

  public final AtomicLongArray frameIntervals = new AtomicLongArray(2048);
  public final AtomicLongArray renderUpdateTimes = new AtomicLongArray(2048);
  public final AtomicLongArray clientTickTimes = new AtomicLongArray(2048);
  public volatile int writeIndex = 0;
  private long lastNanoTime;
  private boolean frameRecorded;
  private long clientTickStart;
  /**
   * Its current value is copied into renderUpdateTimes once per frame.
   */
  private static final AtomicLong wrUpdateTimeCounter = CounterRegistry.getCounter("wrUpdateTime");
}
