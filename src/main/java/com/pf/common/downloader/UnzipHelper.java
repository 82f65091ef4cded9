/*
 * Extracts zip archives into directories, either synchronously or as a follow-up step to a
 * download future. unzipStream() extracts into a sibling "_temp" directory and renames it to the
 * target only after every entry has been written. On any failure it deletes both directories.
 * extractEntries() checks each entry's path against the destination, then hands file entries to
 * extractEntry(). extractEntry() writes the bytes through SkuCacheHelper and adds a CRC check when
 * the entry records one. unzipToDirectory() extracts straight into its target and reports failure
 * as null instead of throwing.
 */
package com.pf.common.downloader;

import androidx.annotation.NonNull;

import app.util.Exceptions;
import app.util.FileUtils2;

import com.google.common.base.Function;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import storage.SkuCacheHelper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * An enum with no constants can't be instantiated, so it only serves as a holder for the static
 * methods.
 */
public enum UnzipHelper {
    ;

    /**
     * Creates an empty ".nomedia" marker if none exists, so Android's media scanner skips the
     * directory. Any failure is only logged.
     */
    public static void createNoMediaFile(File dstDir) {
        File nomediaFile = new File(dstDir, ".nomedia");
        if (!nomediaFile.exists()) {
            try {
                if (!nomediaFile.createNewFile()) {
                    throw new IOException("createNewFile() failed.");
                }
            } catch (Throwable e) {
                Log.warnThrowable("UnzipHelper", "Failed to create file " + nomediaFile.getAbsolutePath(), e);
            }
        }
    }

    public static void unzipFile(@NonNull File srcFile, @NonNull File dstDir)  {
        try (FileInputStream zipFileIn = new FileInputStream(srcFile)) {
            unzipStream(zipFileIn, dstDir);
        } catch (Throwable e) {
            // Any failure, including a missing source file, leaves through Exceptions.wrap.
            throw Exceptions.wrap(e);
        }
    }

    public static void unzipStream(@NonNull InputStream srcStream, @NonNull File dstDir)  {
        // For dstDir "/data/pack", entries go to "/data/pack_temp". A mkdirs failure here surfaces
        // later, as a write or rename error.
        File tempDst = new File(dstDir.getAbsolutePath() + "_temp");
        tempDst.mkdirs(); //can fail
        createNoMediaFile(tempDst);

        try (BufferedInputStream bis = new BufferedInputStream(srcStream);
                ZipInputStream zis = new ZipInputStream(bis)) {
            extractEntries(zis, tempDst);

            // The target appears only once the rename succeeds, so a half-extracted archive is
            // never visible under dstDir.
            if(!tempDst.renameTo(dstDir)) {
                throw new IOException("Can't rename src=\"" + tempDst + "\" to dst=\"" + dstDir + "\"");
            }
        } catch (Throwable e) {
            // Removes both the temp directory and dstDir, so a failed call leaves neither behind.
            FileUtils2.delete(tempDst);
            FileUtils2.delete(dstDir);
            throw Exceptions.wrap(e);
        }
    }

    public static void extractEntries(ZipInputStream zis, File dstDir)
            throws Throwable {
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            String entryName = entry.getName();
            File dstFile = new File(dstDir, entryName);
            // Canonical paths resolve "..", so the entry "../x" under "/d/out" resolves to "/d/x"
            // and is rejected. The trailing-separator prefix also rejects "/d/out2/a".
            String dstFileCanonicalPath = dstFile.getCanonicalPath();

            String dstDirCanonicalPath = dstDir.getCanonicalPath();
            // compare against the directory with a trailing separator so sibling directories sharing the prefix are rejected
            String dstDirPrefix = dstDirCanonicalPath.endsWith(File.separator)
                    ? dstDirCanonicalPath : dstDirCanonicalPath + File.separator;
            if (!dstFileCanonicalPath.equals(dstDirCanonicalPath)
                    && !dstFileCanonicalPath.startsWith(dstDirPrefix)) {
                throw new SecurityException("zip file contains unsafe unzipping"
                        + " patterns, dstFile canonicalPath=" + dstFileCanonicalPath);
            }

            if(entry.isDirectory()) {
                // The mkdirs result is ignored here. File entries below create and check their own
                // parent directory.
                dstFile.mkdirs();
            } else {
                File dstParentDir = dstFile.getParentFile();
                if(!dstParentDir.isDirectory() && !dstParentDir.mkdirs()) {
                    throw new IOException("mkdirs() failed at " + dstParentDir);
                }

                extractEntry(zis, dstFile, entry.getCrc());
            }
        }
    }

    public static void extractEntry(final ZipInputStream zis, File dstFile, final long crc) throws IOException {
        try(SkuCacheHelper skuCacheHelper = new SkuCacheHelper(dstFile)) {
            // ZipEntry.getCrc() returns -1 when the entry records no CRC, and then no verifier is
            // added.
            if(crc != -1) {
                skuCacheHelper.addVerifier(new SkuCacheHelper.Verifier() {
                    @Override
                    public void verify(File file) throws IOException {
                        // Narrowing the long CRC to int keeps its low 32 bits, which is the form
                        // Hashing.crc32().asInt() produces.
                        int expectedCrc32 = (int) crc;
                        int actualCRC32 = Files.hash(file, Hashing.crc32()).asInt();
                        if (actualCRC32 != expectedCrc32) {
                            throw new ZipException("CRC mismatch. The disk is bad.");
                        }
                    }
                });
            }

            ByteStreams.copy(zis, skuCacheHelper);
            skuCacheHelper.finish();
        } finally {
            // Closes the entry even when writing failed, and discards any close error so it can't
            // mask the original one.
            IO.closeQuietly(new Closeable() {
                @Override
                public void close() throws IOException {
                    zis.closeEntry();
                }
            });
        }
    }

    /** Returns the target directory, or null if unzipping failed. */
    public static File unzipToDirectory(File targetDataDirectory, File zipFile) {
        // Unlike unzipStream(), no temp directory is used, so entries written before a failure
        // stay in targetDataDirectory.
        if (!targetDataDirectory.exists()) {
            targetDataDirectory.mkdirs(); //can fail
        }

        try(FileInputStream zfis = new FileInputStream(zipFile);
                BufferedInputStream bufis = new BufferedInputStream(zfis);
                ZipInputStream zis = new ZipInputStream(bufis)) {
            extractEntries(zis, targetDataDirectory);
        } catch (Throwable ex) {
            Log.errorThrowable("UnzipHelper", "Exception: ", ex);
            return  null;
        }

        return targetDataDirectory;
    }

    public static ListenableFuture<File> unzipAsync(ListenableFuture<File> fileListenableFuture,
                                                  final File unzipTarget,
                                                  Executor executor) {
        // Runs only when the download future succeeds, and unzips on the given executor. A
        // download failure or an unzip exception fails the returned future, and success yields
        // unzipTarget.
        return Futures.transform(fileListenableFuture, new Function<File, File>() {
                @Override
                public File apply(File input) {
                    System.nanoTime();
                    UnzipHelper.unzipFile(input, unzipTarget);
                    return unzipTarget;
                }
            }, executor);
    }

}
