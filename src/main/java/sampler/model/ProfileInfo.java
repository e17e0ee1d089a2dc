/*
 * Mutable record of a profiled process's identity, platform, command line, raw data bytes and
 * tags.
 */
package sampler.model;

import java.util.Set;

public final class ProfileInfo
{
    public String name;
    public String version;
    public String os;
    public String arch;
    public int pid;
    public String commandLine;
    public byte[] data;
    public Set<String> tags;
}
