package sampler.model;

public final class MethodSignature
{
    public final int classIndex;
    public final int methodIndex;
    public final int[] paramIndices;
    
    /**
     * Interns the class, then the method, then each parameter, in that order, so a new class name
     * gets the lowest new index.
     */
    public MethodSignature(final String s, final String s2, final String[] array, final StringTable stringTable) {
        this(stringTable.intern(s), stringTable.intern(s2), internAll(stringTable, array));
    }
    
    private MethodSignature(final int classIndex, final int methodIndex, final int[] paramIndices) {
        this.classIndex = classIndex;
        this.methodIndex = methodIndex;
        this.paramIndices = paramIndices;
    }
    
    /**
     * The output matches the input in length and order.
     */
    private static int[] internAll(final StringTable stringTable, final String[] array) {
        final int[] array2 = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            array2[i] = stringTable.intern(array[i]);
        }
        return array2;
    }
}
