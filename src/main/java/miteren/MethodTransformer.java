package miteren;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * A change made to a method's node as its class loads. shouldTransform tells whether the
 * transformer is in use, initialize prepares it, and transformMethod changes the given method in
 * place and reports back to its caller.
 */
public interface MethodTransformer
{
	void initialize();

	/**
	 * mn is changed in place, so the caller goes on using the same node with parent.
	 */
	boolean transformMethod(ClassNode parent, MethodNode mn);

	boolean shouldTransform();
}
