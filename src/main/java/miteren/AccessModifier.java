package miteren;

/**
 * An access change to a method: one of the four visibilities (each replaces the others), or setting
 * or clearing the final flag.
 */
public enum AccessModifier
{
	/**
	 * The four visibilities come first, so their ordinals are 0 to 3; FINAL and NON_FINAL follow.
	 */
	PUBLIC,
	PROTECTED,
	PACKAGE_PRIVATE,
	PRIVATE,
	FINAL,
	NON_FINAL
}
