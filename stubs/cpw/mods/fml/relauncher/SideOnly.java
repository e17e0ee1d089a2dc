// Stand-in for FML's @SideOnly (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
// The stand-in event bus skips @SubscribeEvent methods marked for the other physical side, as the
// game (which strips them) never calls them.
package cpw.mods.fml.relauncher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface SideOnly {
	Side value();
}
