/*
 * Rewrites a method's access flags from a set of modifiers, applied in the set's iteration order.
 * If the set holds more than one visibility modifier, the one iterated last wins.
 */
package miteren;

import java.util.Iterator;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

final class AccessFlagTransformer implements MethodTransformer
{
	private Set modifiers;

	@Override
	public final void initialize() {}

	@Override
	public final boolean transformMethod(ClassNode parent, MethodNode mn)
	{
		for (Iterator it = this.modifiers.iterator(); it.hasNext();)
		{
			AccessModifier modifier = (AccessModifier)it.next();
			// the visibility bits are cleared before the new visibility is set
			switch (modifier) {
			case PUBLIC:
				// Example: private final (0x12) masked to 0x10, then ORed with ACC_PUBLIC (0x1),
				// gives 0x11, and the final bit is kept.
				mn.access = (mn.access & 0xFFFFFFF8 | Opcodes.ACC_PUBLIC);
				break;
			case PROTECTED:
				mn.access = (mn.access & 0xFFFFFFF8 | Opcodes.ACC_PROTECTED);
				break;
			case PACKAGE_PRIVATE:
				// Package-private has no flag of its own, so clearing the three visibility bits is
				// enough.
				mn.access &= 0xFFFFFFF8;
				break;
			case PRIVATE:
				mn.access = (mn.access & 0xFFFFFFF8 | Opcodes.ACC_PRIVATE);
				break;
			case FINAL:
				mn.access |= Opcodes.ACC_FINAL;
				break;
			case NON_FINAL:
				// Clears only the final bit.
				mn.access &= ~Opcodes.ACC_FINAL;
			}

		}

		return false;
	}

	@Override
	public final boolean shouldTransform()
	{
		return true;
	}

	@Override
	public final String toString()
	{
		return "am";
	}

	public AccessFlagTransformer(Set modifiers)
	{
		this.modifiers = modifiers;
	}
}
