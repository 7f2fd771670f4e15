/*
 * Writes each log call as one formatted line appended to a file in a single folder, with every
 * append holding the instance lock. Each append asks the name generator for a file name from the
 * current clock. When that name differs from the last one used, expired files in the folder are
 * swept before writing. A file the size limiter reports full is renamed to name.bak, after any
 * earlier backup is deleted. Instances come only from the builder, which fills in a default
 * generator and formatter.
 */
package appender;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import expiry.ExpiryLimiter;
import filename.FileNameGenerator;
import pattern.PatternFormatter;
import sizelimit.FileSizeLimiter;

/**
 * Appends formatted log lines to files in one folder. The file name comes from the generator; a
 * file over the size limit is moved aside to name.bak before writing on; files past the expiry are
 * deleted when a new file is opened.
 */
public class FileAppender {
    private final File folder;
    private final FileNameGenerator nameGenerator;
    private final FileSizeLimiter sizeLimiter;
    private final ExpiryLimiter expiryLimiter;
    private final PatternFormatter formatter;
    /**
     * Name of the file last written to. It is null until the first append, so the first call
     * always sweeps expired files.
     */
    private String currentName;

    private FileAppender(FileAppenderBuilder b) {
        folder = new File(b.folder);
        // Only the generator and formatter get defaults. Size and expiry limiters left null by the
        // builder stay null, and their steps are skipped.
        nameGenerator = b.fileNameGenerator != null ? b.fileNameGenerator : new FileNameGenerator();
        sizeLimiter = b.sizeLimiter;
        expiryLimiter = b.expiryLimiter;
        formatter = b.formatter != null ? b.formatter : new PatternFormatter("{d} {l}|{t}: {m}");
    }

    public synchronized void append(int level, String tag, String message) {
        long now = System.currentTimeMillis();
        String name = nameGenerator.generate(now);
        if (!name.equals(currentName)) {
            currentName = name;
            // The sweep runs before the folder check, so when the folder does not exist yet,
            // listFiles returns null and nothing is swept.
            cleanExpired(now);
        }
        // If the folder can't be created, the line is dropped without any error reaching the
        // caller.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, name);
        if (sizeLimiter != null && file.exists() && sizeLimiter.isFull(file)) {
            File backup = new File(folder, name + ".bak");
            // The old backup goes first because File.renameTo may fail when the target exists,
            // depending on the platform.
            backup.delete();
            file.renameTo(backup);
        }
        // The append-mode writer is opened and closed for each line, so the limiter sees the
        // current size on the next call.
        try (Writer w = new FileWriter(file, true)) {
            w.write(formatter.format(now, level, tag, message));
            w.write('\n');
        } catch (IOException ignored) {
            // Logging must never break the caller; the line still went to the printer.
        }
    }

    /**
     * Deletes each plain file in the folder, including .bak backups, that the expiry limiter marks
     * expired at now. Subfolders are left alone.
     */
    private void cleanExpired(long now) {
        File[] files = folder.listFiles();
        if (files == null || expiryLimiter == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && expiryLimiter.isExpired(f, now)) {
                f.delete();
            }
        }
    }

    /**
     * Only the folder is required. Each setter returns the builder for chaining, and unset parts
     * keep the defaults applied in the constructor.
     */
    public static class FileAppenderBuilder {
        final String folder;
        FileNameGenerator fileNameGenerator;
        FileSizeLimiter sizeLimiter;
        ExpiryLimiter expiryLimiter;
        PatternFormatter formatter;

        public FileAppenderBuilder(String folder) {
            this.folder = folder;
        }

        public FileAppenderBuilder fileNameGenerator(FileNameGenerator g) { fileNameGenerator = g; return this; }
        public FileAppenderBuilder sizeLimiter(FileSizeLimiter l) { sizeLimiter = l; return this; }
        public FileAppenderBuilder expiryLimiter(ExpiryLimiter l) { expiryLimiter = l; return this; }
        public FileAppenderBuilder formatter(PatternFormatter f) { formatter = f; return this; }

        public FileAppender build() {
            return new FileAppender(this);
        }
    }
}
