package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * File utilities
 */
public final class FileUtil {

    /**
     * Recursively delete everything in rootFolder.
     */
    public static void deleteRecursively(File rootFolder) {
        // Children are deleted first so each directory is empty by the time it is removed.
        if (rootFolder.isDirectory()) {
            File[] children = rootFolder.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }

        // rename to a unique name, then delete
        File toDelete = new File(rootFolder.getAbsolutePath() + System.currentTimeMillis());
        // The millisecond time is appended to the path with no separator. If the rename fails, the
        // delete targets a name that does not exist.
        rootFolder.renameTo(toDelete);
        toDelete.delete();
    }

    /**
     * Ensure the provided directory exists, creating it if it does not.
     *
     * @return true if the directory exists or was created successfully.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        // Also returns true when a regular file has this path, because only exists() is checked.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Unzips a file
     */
    public static void unzip(final InputStream inputStream, final File targetDirectory, final long sourceBytes, final OnProgressListener progressListener) throws IOException {
        // The zip stream is never closed here; closing inputStream stays with the caller.
        final ZipInputStream in = new ZipInputStream(new BufferedInputStream(inputStream));
        targetDirectory.mkdirs();
        /* Extract the archive to a specific folder */
        boolean firstEntry = true;
        long bytesExtracted = 0;
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            // Report the progress
            if (progressListener != null && sourceBytes > 0) {
                bytesExtracted += 1;
                progressListener.onProgress(bytesExtracted, sourceBytes);
            }
            // Check for relative path elements like ../../ which might point outside the target files forlder
            File f = new File(targetDirectory, entry.getName());
            String targetPath = targetDirectory.getCanonicalPath();
            String entryPath = f.getCanonicalPath();
            // Accepts the target itself or a path under target plus separator, so "/out-x" does
            // not pass as inside "/out". Files extracted before a rejected entry stay on disk.
            if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                throw new SecurityException("Unsafe zip file detected");
            }
            if (entry.isDirectory()) {
                f.mkdirs();
                if (firstEntry) {
                    firstEntry = false;
                }
            } else {
                // The entry's parent folder is created if the archive has no directory entry for it.
                // Existing files are overwritten.
                f.getParentFile().mkdirs();
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                try {
                    final byte[] buffer = new byte[2048];
                    int len;
                    // read returns -1 at the end of the current entry, not the whole archive.
                    while ((len = in.read(buffer, 0, buffer.length)) >= 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.flush();
                    out.close();
                }
            }
        }
    }

    /**
     * Write a file stream to disk
     *
     * @param inputStream - the file stream
     * @param targetFile  - the target file
     * @throws IOException when operation has failed
     */
    public static void writeStreamToFile(final InputStream inputStream, File targetFile) throws IOException {
        // Both resources close when the block ends, even on failure; IOException propagates to the
        // caller.
        try (Source source = Okio.buffer(Okio.source(inputStream));
             BufferedSink sink = Okio.buffer(Okio.sink(targetFile))) {
            sink.writeAll(source);
        }
    }
}
