/*
 * Checks how AccessFlagTransformer rewrites a method's access bits. Visibility modifiers replace
 * the visibility bits, FINAL and NON_FINAL set or clear only the final bit, and static and
 * synchronized stay as they were.
 */
package miteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.objectweb.asm.Opcodes.ACC_FINAL;
import static org.objectweb.asm.Opcodes.ACC_PRIVATE;
import static org.objectweb.asm.Opcodes.ACC_PROTECTED;
import static org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static org.objectweb.asm.Opcodes.ACC_STATIC;
import static org.objectweb.asm.Opcodes.ACC_SYNCHRONIZED;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class AccessFlagTransformerTest
{
	private static int apply(int access, AccessModifier... modifiers)
	{
		MethodNode mn = new MethodNode(access, "run", "()V", null, null);
		// The LinkedHashSet keeps the modifiers in the order they were given, and the
		// later-replaces-earlier test depends on that order.
		boolean result = new AccessFlagTransformer(new LinkedHashSet(Arrays.asList(modifiers))).transformMethod(new ClassNode(), mn);
		// Every call made through apply expects transformMethod to return false.
		assertFalse(result);
		return mn.access;
	}

	@Test
	public void eachModifierSetsItsBits()
	{
		int others = ACC_STATIC | ACC_SYNCHRONIZED;
		assertEquals(ACC_PUBLIC | others, apply(ACC_PRIVATE | others, AccessModifier.PUBLIC));
		assertEquals(ACC_PROTECTED | others, apply(ACC_PUBLIC | others, AccessModifier.PROTECTED));
		// PACKAGE_PRIVATE clears all visibility bits and leaves only the other bits.
		assertEquals(others, apply(ACC_PROTECTED | others, AccessModifier.PACKAGE_PRIVATE));
		assertEquals(ACC_PRIVATE | others, apply(ACC_PUBLIC | others, AccessModifier.PRIVATE));
		assertEquals(ACC_PUBLIC | ACC_FINAL | others, apply(ACC_PUBLIC | others, AccessModifier.FINAL));
	}

	@Test
	public void laterVisibilityReplacesEarlier()
	{
		assertEquals(ACC_PRIVATE, apply(ACC_PROTECTED, AccessModifier.PUBLIC, AccessModifier.PRIVATE));
		// With PRIVATE, FINAL and PUBLIC in that order, the last visibility, PUBLIC, wins, and
		// FINAL is still added.
		assertEquals(ACC_PUBLIC | ACC_FINAL, apply(ACC_PROTECTED, AccessModifier.PRIVATE, AccessModifier.FINAL, AccessModifier.PUBLIC));
	}

	@Test
	public void nonFinalClearsOnlyTheFinalBit()
	{
		int kept = ACC_PUBLIC | ACC_STATIC | ACC_SYNCHRONIZED;
		assertEquals(kept, apply(kept | ACC_FINAL, AccessModifier.NON_FINAL));
		// On a method that is already non-final, NON_FINAL leaves the bits unchanged.
		assertEquals(kept, apply(kept, AccessModifier.NON_FINAL));
	}
}
