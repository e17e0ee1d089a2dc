/*
 * Creates a heap dump for a command sender and reports each stage through ChatMessageQueue, tagged
 * with the given side. It asks the diagnostic bean, reached by reflection, to write the dump to
 * heapFile, then checks that a readable file resulted. It then either gzips that file into
 * outputFile and deletes the raw dump, or leaves the dump where it is. Last, if a download was
 * requested, it passes the surviving file to HeapAnalysisTask on the same thread.
 */
package sampler.command;

import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import net.minecraft.command.ICommandSender;

import sampler.ChatMessageQueue;
import sampler.download.HeapAnalysisTask;
import sampler.dump.ByteFormat;
import sampler.util.Reflection;

/**
 * Heap dump output handler.
 */
final class HeapDumpTask implements Runnable
{
    private final ICommandSender sender;
    private final Side side;
    /**
     * heapFile is where the raw dump is written; outputFile is used only when compress is set, and
     * then receives the gzipped copy.
     */
    private final File heapFile;
    private final File outputFile;
    private final boolean compress;
    private final boolean download;

    HeapDumpTask(final ICommandSender sender, final Side side, final File heapFile, final File outputFile, final boolean compress, final boolean download)
    {
        this.sender = sender;
        this.side = side;
        this.heapFile = heapFile;
        this.outputFile = outputFile;
        this.compress = compress;
        this.download = download;
    }

    @Override
    public final void run()
    {
        ChatMessageQueue.send(this.sender, "Creating heap dump...", this.side);
        try {
            Reflection.prepare();
            // The dump is requested with the absolute path of heapFile and true as the second
            // argument; any exception from preparing or invoking ends the task with a chat
            // message.
            Reflection.dumpHeapMethod.invoke(Reflection.diagnosticBean, this.heapFile.getAbsolutePath(), true);
        } catch (Exception e) {
            // Method.invoke wraps the dump's own failure, whose message is the one to show.
            ChatMessageQueue.send(this.sender, "Heapdump failed: " + (e.getCause() != null ? e.getCause() : e).getMessage() + ".", this.side);
            return;
        }
        // A dump call that returns normally is still checked: a missing path, a directory or an
        // unreadable file means nothing usable was written.
        if (!this.heapFile.exists() || this.heapFile.isDirectory() || !this.heapFile.canRead()) {
            ChatMessageQueue.send(this.sender, "Heapdump failed: No output file created.", this.side);
            return;
        }
        if (this.compress) {
            ChatMessageQueue.send(this.sender, "Compressing heap dump (" + ByteFormat.formatBytes(this.heapFile.length()) + ")...", this.side);
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                // The copy buffer and the gzip stream's buffer are both 64 KiB.
                final byte[] buffer = new byte[65536];
                int read = 0;
                long compareTime = System.nanoTime();
                in = new FileInputStream(this.heapFile);
                out = new FileOutputStream(this.outputFile);
                final GZIPOutputStream gzos = new GZIPOutputStream(out, 65536);
                long totalRead = 0;
                while ((read = in.read(buffer)) > 0) {
                    gzos.write(buffer, 0, read);
                    totalRead += read;
                    final long newTime = System.nanoTime();
                    final long timePassed = newTime - compareTime;
                    // Report progress at most every five seconds.
                    if (timePassed >= 5e9) {
                        compareTime = newTime;
                        // The percentage is measured on uncompressed bytes read, so 512 MiB read
                        // of a 2048 MiB dump prints Progress: 25.0%.
                        final double thisPercent = totalRead * 100.0 / this.heapFile.length();
                        ChatMessageQueue.send(this.sender, String.format("Progress: %.1f%%", thisPercent), this.side);
                    }
                }
                // Closing the gzip stream writes the gzip trailer and also closes out, so it must
                // happen before the size of outputFile is reported.
                gzos.close();
            } catch (IOException e) {
                ChatMessageQueue.send(this.sender, "Compress failed: " + e.getMessage() + ".", this.side);
                return;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e2) {}
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e3) {}
                // The raw dump is deleted here whether compression finished or threw, because this
                // finally block also runs before the failure return.
                this.heapFile.delete();
            }
            ChatMessageQueue.send(this.sender, "Heapdump successfully created at " + this.outputFile + " (" + ByteFormat.formatBytes(this.outputFile.length()) + ").", this.side);
        }
        else {
            ChatMessageQueue.send(this.sender, "Heapdump successfully created at " + this.heapFile + " (" + ByteFormat.formatBytes(this.heapFile.length()) + ").", this.side);
        }
        if (this.download) {
            // The download runs on this same thread after the dump, on whichever file remains.
            new HeapAnalysisTask(this.sender, this.compress ? this.outputFile : this.heapFile).run();
        }
    }
}
