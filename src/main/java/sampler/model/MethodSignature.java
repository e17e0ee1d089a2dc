/*
 * Stores a method's class name, method name and parameter types as indices into a StringTable, so
 * equal strings share one index. A signature can be resolved only against the table that interned
 * it.
 */
package sampler.model;

public final class MethodSignature
{
    public final int classIndex;
    public final int methodIndex;
    public final int[] paramIndices;
    
    public MethodSignature(final String className, final String methodName, final String[] paramTypes, final StringTable stringTable) {
        this(stringTable.intern(className), stringTable.intern(methodName), internAll(stringTable, paramTypes));
    }
    
    private MethodSignature(final int classIndex, final int methodIndex, final int[] paramIndices) {
        this.classIndex = classIndex;
        this.methodIndex = methodIndex;
        this.paramIndices = paramIndices;
    }
    
    /**
     * Order is kept: indices[i] holds the table index of strings[i].
     */
    private static int[] internAll(final StringTable stringTable, final String[] strings) {
        final int[] indices = new int[strings.length];
        for (int i = 0; i < strings.length; ++i) {
            indices[i] = stringTable.intern(strings[i]);
        }
        return indices;
    }
}
