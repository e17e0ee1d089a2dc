/*
 * Immutable key for one chunk, made of a dimension id and chunk coordinates, with value-based
 * equals and hashCode so it can serve as a hash map or set key.
 */
package sampler.command;

final
class ChunkKey
{
    final int dimId;
    final int chunkX;
    final int chunkZ;

    ChunkKey(int dimId, int chunkX, int chunkZ)
    {
        this.dimId = dimId;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    @Override
    public final
    int hashCode()
    {
        // Mixes the three ints with wrapping arithmetic; for example x=1, z=2, dim=0 gives
        // (20717+2)*13 = 269347, while equal keys always hash alike.
        return (chunkX * 20717 + chunkZ) * 13 + dimId;
    }

    @Override
    public final
    boolean equals(Object other)
    {
        ChunkKey o;

        if (!(other instanceof ChunkKey))
        {
            return false;
        }

        o = (ChunkKey) other;
        if (o.dimId == dimId && o.chunkX == chunkX && o.chunkZ == chunkZ)
        {
            return true;
        }

        return false;
    }
}
