/*
 * Identifies a stack frame by class and method name so it can serve as a call tree map key;
 * equality and hashing use both names. The static flag is read at construction and decides whether
 * the line number is folded into the method name. While it is on, frames from different lines of
 * one method become distinct keys.
 */
package sampler.model;

public final class LineNumberSettings
{
    public static boolean includeLineNumbers;
    private String className;
    private String methodName;
    
    private LineNumberSettings(final String className, final String methodName) {
        if (className == null) {
            throw new NullPointerException("Invalid class name");
        }
        if (methodName == null) {
            throw new NullPointerException("Invalid method name");
        }
        this.className = className;
        this.methodName = methodName;
    }
    
    public LineNumberSettings(final StackTraceElement stackTraceElement) {
        this(stackTraceElement.getClassName(), includeLineNumbers ? (stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber()) : stackTraceElement.getMethodName());
    }
    
    public final String qualifiedName() {
        return this.className + "." + this.methodName;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof LineNumberSettings) {
            final LineNumberSettings lineNumberSettings = (LineNumberSettings)o;
            if (this.className.equals(lineNumberSettings.className) && this.methodName.equals(lineNumberSettings.methodName)) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
    
    @Override
    public final int hashCode() {
        return 31 * this.className.hashCode() + this.methodName.hashCode();
    }
    
    @Override
    public final String toString() {
        return this.qualifiedName();
    }
}
