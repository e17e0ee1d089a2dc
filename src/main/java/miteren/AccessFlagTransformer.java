package miteren;

import java.util.Iterator;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Applies each requested access change to a method's flags in the order the set iterates, so a
 * later visibility entry replaces an earlier one.
 */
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
			AccessModifier elem = (AccessModifier)it.next();
			// the visibility bits are cleared before the new visibility is set
			switch (elem) {
			case PUBLIC:
				// The mask keeps every bit except the low three, which hold public, private and
				// protected.
				mn.access = (mn.access & 0xFFFFFFF8 | 0x1);
				break;
			case PROTECTED:
				mn.access = (mn.access & 0xFFFFFFF8 | 0x4);
				break;
			case PACKAGE_PRIVATE:
				mn.access &= 0xFFFFFFF8;
				break;
			case PRIVATE:
				mn.access = (mn.access & 0xFFFFFFF8 | 0x2);
				break;
			case FINAL:
				mn.access |= 16;
				break;
			case NON_FINAL:
				// Clears only the final bit, value 16.
				mn.access &= 4294967279L;
			}

		}

		// Returning false regardless of the flag changes made.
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
