/*
 * Scans one dimension's region folder for saved blocks, tile entities or entities whose class is
 * the target class or a subclass, optionally narrowed by block metadata or an NBT filter. run
 * builds a block-id lookup and opens each region file. scanRegion reads the file's 1024-entry
 * location header, decompresses each chunk into NBT and checks the chunk's stored position before
 * passing it to scanChunk. Each match is sent to the sender as a chat line, added to a per-chunk
 * tally, or only counted. The match total, tally map and pending counter are shared atomic
 * objects, and the scanner that brings the pending count to zero prints the tallies and the total.
 */
package sampler.command;

import cpw.mods.fml.common.registry.GameData;
import cpw.mods.fml.relauncher.Side;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.block.Block;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;

import sampler.ChatMessageQueue;
import sampler.SamplerMod;
import sampler.dump.ByteBufferInputStream;

/**
 * Each instance reuses its own two direct buffers for every file and chunk it reads, so one
 * instance serves one run at a time.
 */
final class RegionScanner implements Runnable{

    /**
     * A non-null chunkCounts turns matches into per-chunk tallies, and countOnly only matters when
     * it is null. A metadata of Integer.MIN_VALUE accepts any block metadata, and a null nbtFilter
     * skips NBT matching.
     */
    RegionScanner( final ICommandSender sender, final boolean countOnly, final ConcurrentMap chunkCounts
        , final AtomicLong matchCount, final File regionDir, final Integer dimension, final Class targetClass
        , final int metadata, final String nbtFilter, final AtomicInteger pendingScans ){
        this.sender = sender;
        this.countOnly = countOnly;
        this.chunkCounts = chunkCounts;
        this.matchCount = matchCount;
        this.regionDir = regionDir;
        this.dimension = dimension;
        this.targetClass = targetClass;
        this.metadata = metadata;
        this.nbtFilter = nbtFilter;
        this.pendingScans = pendingScans;
    }

    @Override
    public final void run(){
        boolean[ ] blockMatches = null;
        //noinspection unchecked
        final Class validClass = Block.class.isAssignableFrom( this.targetClass )? this.targetClass: null;

        if( validClass != null ){
            // Indexed by registry id. Section ids reach at most 4095 even with the Add nibble, so
            // every lookup in scanChunk is in range.
            blockMatches = new boolean[ 32768 ];

            for( final Block candidate: (Iterable< Block >) GameData.getBlockRegistry().typeSafeIterable() )
                if( validClass.isInstance( candidate ) )
                    blockMatches[ GameData.getBlockRegistry().getId( candidate ) ] = true;
        }

        // Taken from the folder that holds the region folder, and used only in chat messages.
        final String dimName = this.regionDir.getParentFile().getName();

        ChatMessageQueue.send( this.sender, "Scanning " + dimName + " (dimension " + this.dimension + ")...", this.side );

        // The count and report run in finally, so that a folder that cannot be listed or a failed
        // scan still counts this scanner as done.
        try{
            for( final File currentFile: this.regionDir.listFiles() )
                if( !currentFile.isDirectory() && currentFile.canRead() && currentFile.length() > 8192L ){
                    final Matcher m = ScanFilters.REGION_FILE_PATTERN.matcher( currentFile.getName() );

                    if( m.matches() ){
                        // Groups 1 and 2 are the region coordinates, which scanRegion uses to
                        // check each chunk's stored position.
                        final int xPos = Integer.parseInt( m.group( 1 ) );
                        final int zPos = Integer.parseInt( m.group( 2 ) );
                        RandomAccessFile file = null;

                        try{
                            file = new RandomAccessFile( currentFile, "r" );
                            this.scanRegion( file.getChannel(), xPos, zPos, blockMatches );
                        }catch( final IOException e ){
                            SamplerMod.logger.debug( "io exception while processing " + currentFile, e );
                        }finally{
                            if( file != null ) try{ file.close(); }catch( final IOException e ){/**/}
                            // Resetting both buffers to position 0 is needed because readFully
                            // adds the buffer position to the file offset; a leftover position
                            // would shift the next file's reads.
                            this.headerBuffer.clear();
                            this.chunkBuffer.clear();
                        }
                    }
                }

            ChatMessageQueue.send( this.sender, "Scan of " + dimName + " finished.", this.side );
        }finally{
            // Only the scanner whose decrement reaches zero prints the summary, so it appears once
            // after all shared scans are done.
            if( this.pendingScans.decrementAndGet() == 0 ){
                if( this.chunkCounts != null ){
                    // The entries are copied into a list because the concurrent map keeps no
                    // order; EntryCountComparator decides the printed order.
                    final List< Map.Entry< ChunkKey, AtomicInteger > > entries = new ArrayList< Map.Entry< ChunkKey, AtomicInteger > >( this.chunkCounts.entrySet() );

                    Collections.sort( entries, new EntryCountComparator() );

                    for( final Map.Entry< ChunkKey, AtomicInteger > current: entries ){
                        final ChunkKey key = current.getKey();
                        this.sendMessage( "Dim " + key.dimId + ", chunk " + key.chunkX + " / " + key.chunkZ + ": " + current.getValue().get() );
                    }
                }

                // Picks the singular wording for exactly one match.
                if( this.matchCount.get() == 1 )
                    this.sendMessage( "Found 1 match." );
                else this.sendMessage( "Found " + this.matchCount.get() + " matches." );
            }
        }
    }

    private void scanRegion( final FileChannel file, final int xPos, final int zPos, final boolean[ ] blockMatches ) throws IOException{
        // The 4096-byte header holds 1024 big-endian ints, one per chunk slot. The timestamp
        // sector after it is never read.
        readFully( file, this.headerBuffer, 0 );
        this.headerBuffer.flip();

        final IntBuffer locations = this.headerBuffer.asIntBuffer();

        for( int location = 0; location < 1024; ++location ){
            // header entry: sector offset in the upper 24 bits, sector count in the lower 8 bits

            final int locationEntry = locations.get( location );

            if( locationEntry != 0 ){
                // Example: entry 0x00000302 gives sector 3 and length 2, so the chunk occupies
                // bytes 12288 to 20479.
                final int sector = locationEntry >>> 8;
                final int len = locationEntry & 255;

                // Sectors 0 and 1 are the header. file.size() / 4096 truncates, so a run that ends
                // in a partial last sector is rejected.
                if( sector >= 2 && sector + len <= file.size() / 4096 ){
                    // len is at most 255, so the read is at most 1044480 bytes, which fits the
                    // 1048576-byte chunkBuffer.
                    this.chunkBuffer.clear().limit( len << 12 );
                    readFully( file, this.chunkBuffer, sector << 12 );
                    this.chunkBuffer.flip();

                    // The length field counts the compression byte plus the payload, not its own 4
                    // bytes, which is why the bound subtracts 4.
                    final int chunkLength = this.chunkBuffer.getInt();

                    if( chunkLength > 0 && chunkLength <= ( len << 12 ) - 4 ){
                        // The limit makes decompression stop at the chunk's end instead of reading
                        // the padding that fills the last sector.
                        this.chunkBuffer.limit( this.chunkBuffer.position() + chunkLength );

                        final byte chunkCompression = this.chunkBuffer.get();
                        final ByteBufferInputStream bbis = new ByteBufferInputStream( this.chunkBuffer );
                        DataInputStream is = null;
                        final NBTTagCompound chunk;

                        // A chunk whose data cannot be read is skipped; the rest of the region is
                        // still scanned. The stream is closed either way.
                        try{
                            // Compression type 1 is gzip and type 2 is zlib. Any other value skips
                            // the chunk.
                            if( chunkCompression == 1 )
                                is = new DataInputStream( new GZIPInputStream( bbis ) );
                            else if( chunkCompression == 2 )
                                is = new DataInputStream( new InflaterInputStream( bbis ) );
                            else{
                                SamplerMod.logger.debug( "invalid chunk compression: " + chunkCompression+ " at location " + location + " in region " + xPos + "/" + zPos + "." );
                                // The finally below still runs on this continue; is is still null
                                // there, so nothing is closed.
                                continue;
                            }

                            chunk = CompressedStreamTools.func_74794_a( is );
                        }catch( final IOException e ){
                            SamplerMod.logger.debug( "invalid chunk data at location " + location + " in region " + xPos + "/" + zPos + ".", e );
                            continue;
                        }finally{
                            if( is != null ) is.close();
                        }
                        this.chunkBuffer.clear();

                        // Tag type 10 is a compound and 9 is a list. A chunk without both Level
                        // and Level.Sections is logged and skipped.
                        if( chunk.func_150297_b( "Level", 10 ) && chunk.func_74775_l( "Level" ).func_150297_b( "Sections", 9 ) ){
                            // location % 32 is the x offset in the region and location / 32 the z
                            // offset. Example: region 1/-1, location 33 gives expected chunk
                            // 33/-31.
                            final int expectedXPos = ( xPos << 5 ) + location % 32;
                            final int expectedZPos = ( zPos << 5 ) + location / 32;
                            final NBTTagCompound levelTag = chunk.func_74775_l( "Level" );
                            final int actualXPos = levelTag.func_74762_e( "xPos" );
                            final int actualZPos = levelTag.func_74762_e( "zPos" );

                            if( expectedXPos == actualXPos && expectedZPos == actualZPos )
                                this.scanChunk( levelTag, blockMatches );
                            else SamplerMod.logger.debug( "invalid chunk position: " + actualXPos + "/" + actualZPos + " at location " + location + " in region " + xPos + "/" + zPos + "." );
                        }else SamplerMod.logger.debug( "missing level or sections tags at location " + location + " in region " + xPos + "/" + zPos + "." );
                    }else SamplerMod.logger.debug( "chunk size out of bounds: " + chunkLength + " at location " + location + " in region " + xPos + "/" + zPos + "." );
                }else SamplerMod.logger.debug( "sector out of bounds: " + sector + ", len " + len + " at location " + location + " in region " + xPos + "/" + zPos + "." );
            }
        }
    }

    private void scanChunk( final NBTTagCompound chunk, final boolean[ ] blockMatches ){
        // Tile entities are tested first, then entities, then blocks. A target class that is none
        // of these matches nothing.
        if( TileEntity.class.isAssignableFrom( this.targetClass ) ){
            final NBTTagList tileEntities = chunk.func_150295_c( "TileEntities", 10 );

            for( int index = 0; index < tileEntities.func_74745_c(); ++index ){
                final NBTTagCompound entityTag = tileEntities.func_150305_b( index );

                //noinspection unchecked
                final Class currentClass = (Class) ScanFilters.tileEntityClasses.get( entityTag.func_74779_i( "id" ) );

                if( currentClass != null
                    && this.targetClass.isAssignableFrom( currentClass )
                    && ( this.nbtFilter == null ||
                        ScanFilters.matchesNbt( entityTag, this.nbtFilter ) ) ){
                    final int xPos = entityTag.func_74762_e( "x" );
                    final int yPos = entityTag.func_74762_e( "y" );
                    final int zPos = entityTag.func_74762_e( "z" );

                    if( this.chunkCounts != null ){
                        // The arithmetic shift floors, so block x = -1 lands in chunk -1, not 0.
                        final ChunkKey key = new ChunkKey( this.dimension, xPos >> 4, zPos >> 4 );

                        // Get then putIfAbsent: if another scanner inserts the key in between,
                        // putIfAbsent returns that counter and it is incremented, so no hit is
                        // lost.
                        final AtomicInteger count = (AtomicInteger) this.chunkCounts.get( key );
                        if( count != null )
                            count.incrementAndGet();
                        else{
                            final AtomicInteger prev = (AtomicInteger) this.chunkCounts.putIfAbsent( key, new AtomicInteger( 1 ) );

                            if( prev != null ) prev.incrementAndGet();
                        }
                    }else if( !this.countOnly )
                        this.sendMessage( ScanFilters.describeTileEntity( this.dimension, xPos, yPos, zPos, currentClass ) );

                    // The shared total grows in every mode, including when per-match lines are
                    // suppressed.
                    this.matchCount.incrementAndGet();
                }
            }
        }else if( Entity.class.isAssignableFrom( this.targetClass ) ){
            final NBTTagList entities = chunk.func_150295_c( "Entities", 10 );

            for( int index = 0; index < entities.func_74745_c(); ++index ){
                final NBTTagCompound entityTag = entities.func_150305_b( index );

                @SuppressWarnings( "unchecked" ) final Class currentClass = (Class) EntityList.field_75625_b.get( entityTag.func_74779_i( "id" ) );

                if( currentClass != null
                    && this.targetClass.isAssignableFrom( currentClass )
                    && ( this.nbtFilter == null ||
                        ScanFilters.matchesNbt( entityTag, this.nbtFilter ) ) ){
                    // Pos is a list of three doubles (tag type 6) in x, y, z order.
                    final NBTTagList posTag = entityTag.func_150295_c( "Pos", 6 );
                    final double xPos = posTag.func_150309_d( 0 );
                    final double yPos = posTag.func_150309_d( 1 );
                    final double zPos = posTag.func_150309_d( 2 );

                    if( this.chunkCounts != null ){
                        // Flooring before the shift keeps negative positions right: x = -0.5
                        // floors to -1, giving chunk -1, while a plain cast would give 0 and chunk
                        // 0.
                        final ChunkKey key = new ChunkKey( this.dimension, (int) Math.floor( xPos ) >> 4, (int) Math.floor( zPos ) >> 4 );

                        final AtomicInteger count = (AtomicInteger) this.chunkCounts.get( key );
                        if( count != null )
                            count.incrementAndGet();
                        else{
                            final AtomicInteger prev = (AtomicInteger) this.chunkCounts.putIfAbsent( key, new AtomicInteger( 1 ) );

                            if( prev != null ) prev.incrementAndGet();
                        }
                    }else if( !this.countOnly )
                        this.sendMessage( ScanFilters.describeEntity( this.dimension, xPos, yPos, zPos, currentClass ) );

                    this.matchCount.incrementAndGet();
                }
            }
        }else if( Block.class.isAssignableFrom( this.targetClass ) ){
            // Chunk coordinates times 16 give the chunk's lowest block x and z.
            final int chunkX = chunk.func_74762_e( "xPos" ) << 4;
            final int chunkZ = chunk.func_74762_e( "zPos" ) << 4;
            final NBTTagList sections = chunk.func_150295_c( "Sections", 10 );

            for( int index = 0; index < sections.func_74745_c(); ++index ){
                final NBTTagCompound section = sections.func_150305_b( index );
                // Each section covers 16 heights, so Y = 3 starts at block height 48.
                final int baseY = section.func_74771_c( "Y" ) << 4;
                final byte[ ] id = section.func_74770_j( "Blocks" );
                // Add is optional. When present it is a byte array (tag type 7) that supplies the
                // upper id bits.
                final byte[ ] add = section.func_150297_b( "Add", 7 ) ? section.func_74770_j( "Add" ) : null;
                final byte[ ] data = section.func_74770_j( "Data" );

                // A 16x16x16 section has 4096 ids, and the metadata and Add arrays pack two 4-bit
                // values per byte, hence 2048. Any other length skips the whole section.
                if( id.length == 4096 && ( add == null || add.length == 2048 ) && data.length == 2048 ){
                    if( add == null )
                        for( int subIndex = 0; subIndex < id.length; ++subIndex ){
                            final int blockId = id[ subIndex ] & 255;

                            if( blockMatches[ blockId ] ){
                                // An even subIndex takes the low nibble of data[subIndex / 2] and
                                // an odd one the high nibble.
                                final int blockMeta = ( data[ subIndex / 2 ] >> ( 4 * ( subIndex & 1 ) ) ) & 15;

                                if( this.metadata == Integer.MIN_VALUE || blockMeta == this.metadata ){
                                    // subIndex is laid out as y*256 + z*16 + x. Example: 273 gives
                                    // x 1, z 1, y 1, each added to the section origin.
                                    final int xPos = chunkX + ( subIndex & 15 );
                                    final int yPos = baseY + ( ( subIndex >> 8 ) & 15 );
                                    final int zPos = chunkZ + ( ( subIndex >> 4 ) & 15 );

                                    if( this.chunkCounts != null ){
                                        final ChunkKey key = new ChunkKey( this.dimension, xPos >> 4, zPos >> 4 );

                                        final AtomicInteger count = (AtomicInteger) this.chunkCounts.get( key );
                                        if( count != null )
                                            count.incrementAndGet();
                                        else{
                                            final AtomicInteger prev = (AtomicInteger) this.chunkCounts.putIfAbsent( key, new AtomicInteger( 1 ) );

                                            if( prev != null ) prev.incrementAndGet();
                                        }
                                    }else if( !this.countOnly )
                                        //noinspection unchecked
                                        this.sendMessage( ScanFilters.describeBlock( this.dimension, xPos, yPos, zPos, blockMeta, ( (Block) GameData.getBlockRegistry().func_148754_a( blockId ) ).getClass() ) );

                                    this.matchCount.incrementAndGet();
                                }
                            }
                        }
                    else for( int subIndex = 0; subIndex < id.length; ++subIndex ){
                        // The Add nibble becomes bits 8 to 11 of the id. Example: id byte 0x05
                        // with Add nibble 0x2 gives 0x205 = 517.
                        final int blockId = ( id[ subIndex ] & 255 | ( ( ( ( add[ subIndex / 2 ] >> ( 4 * ( subIndex & 1 ) ) ) & 15 ) ) << 8 ) );

                        if( blockMatches[ blockId ] ){
                            final int blockMeta = ( data[ subIndex / 2 ] >> ( 4 * ( subIndex & 1 ) ) ) & 15;

                            if( this.metadata == Integer.MIN_VALUE || blockMeta == this.metadata ){
                                final int xPos = chunkX + ( subIndex & 15 );
                                final int yPos = baseY + ( ( subIndex >> 8 ) & 15 );
                                final int zPos = chunkZ + ( ( subIndex >> 4 ) & 15 );

                                if( this.chunkCounts != null ){
                                    final ChunkKey key = new ChunkKey( this.dimension, xPos >> 4, zPos >> 4 );

                                    final AtomicInteger count = (AtomicInteger) this.chunkCounts.get( key );
                                    if( count != null )
                                        count.incrementAndGet();
                                    else{
                                        final AtomicInteger prev = (AtomicInteger) this.chunkCounts.putIfAbsent( key, new AtomicInteger( 1 ) );

                                        if( prev != null ) prev.incrementAndGet();
                                    }
                                }else if( !this.countOnly )
                                    //noinspection unchecked
                                    this.sendMessage( ScanFilters.describeBlock( this.dimension, xPos, yPos, zPos, blockMeta, ( (Block) GameData.getBlockRegistry().func_148754_a( blockId ) ).getClass() ) );

                                this.matchCount.incrementAndGet();
                            }
                        }
                    }
                }else SamplerMod.logger.debug( "invalid id/meta array lengths." );
            }
        }
    }

    /**
     * Every report goes through the chat queue with this scanner's side.
     */
    private void sendMessage( final String s ){
        ChatMessageQueue.send( this.sender, s, this.side );
    }

    /**
     * Passed to ChatMessageQueue with every message this scanner sends.
     */
    private final Side side = Side.SERVER;
    private final ICommandSender sender;
    private final boolean countOnly;
    private final ConcurrentMap chunkCounts;
    private final AtomicLong matchCount;
    private final File regionDir;
    private final Integer dimension;
    private final Class targetClass;
    private final int metadata;
    private final String nbtFilter;
    private final AtomicInteger pendingScans;

    /**
     * Sized for exactly the one 4096-byte location header sector.
     */
    private final ByteBuffer headerBuffer = ByteBuffer.allocateDirect( 4096 );
    /**
     * 1 MiB covers the largest run a header entry can describe, which is 255 sectors.
     */
    private final ByteBuffer chunkBuffer = ByteBuffer.allocateDirect( 1048576 );

    /**
     * Each read is placed at the file offset plus the bytes already read, so a short read resumes
     * where it stopped. This relies on the buffer starting at position 0, which run and scanRegion
     * ensure by clearing it.
     */
    private static void readFully( final FileChannel file, final ByteBuffer buffer, final long position ){
        try{
            while( buffer.hasRemaining() )
                file.read( buffer, buffer.position() + position );
        }catch( final Throwable t ){
            RegionScanner.< RuntimeException >sneakyThrow( t );
        }
    }

    /**
     * The generic cast is erased, so a checked IOException escapes readFully undeclared. It then
     * leaves scanRegion, which declares IOException, and is caught and logged in run.
     */
    private static <T extends Throwable>RuntimeException sneakyThrow( final Throwable thrown ) throws T{
        throw (T) thrown;
    }
}
