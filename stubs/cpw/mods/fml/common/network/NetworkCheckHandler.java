// Stand-in for FML's @NetworkCheckHandler (Minecraft 1.7.10 / Forge), written for this project; not the real FML.
// The marked mod method, (Map<String,String> remote mods, Side remote side) -> boolean, decides
// whether a connection is accepted.
package cpw.mods.fml.common.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetworkCheckHandler {
}
