/*
 * Holds helpers for files and zip archives. They mark a directory with .nomedia, split paths into
 * name and extension, extract an archive into a folder, and pack a file or a directory tree into
 * an archive. unzip and zipFolder log failures and report them by returning null or false.
 * zipSubFolder logs and passes failures on through Exceptions.propagate, and zipFolder's catch
 * turns them into false. Entry names for a directory are made relative by cutting a fixed prefix
 * length off each file path.
 */
package app.content;

import app.util.Exceptions;

import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@Deprecated
public class ZipUtils
{
    public static void createNoMediaFile(File dir)
    {
        // An existing file is left alone and creation failures are ignored; Android's media
        // scanner skips directories that hold a .nomedia file.
        File noMediaFile = new File(dir, ".nomedia");
        try {
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }
        } catch (IOException e) { /* ignored */ }
    }

    public static String getFileName(String filePath)
    {
        // Takes the text after the last slash; split drops trailing empty pieces, so "a/b/" gives
        // "b".
        String[] names = filePath.split("/");
        return names[names.length - 1];
    }

    public static String[] splitExtension(String filePath)
    {
        String fileName;
        String ext;
        int pos = filePath.lastIndexOf(".");
        // pos > 0 keeps a leading dot as part of the name: ".nomedia" gives [".nomedia", ""],
        // while "a.tar.gz" gives ["a.tar", "gz"].
        if (pos > 0) {
            fileName = filePath.substring(0, pos);
            ext = filePath.substring(pos + 1);
        } else {
            fileName = filePath;
            ext = "";
        }
        return new String[]{fileName, ext};
    }

    /**
     * Returns unzipFolder on success and null if the archive cannot be opened or any entry fails;
     * files written before a failure stay on disk.
     */
    public static File unzip(File unzipFolder, File srcZip)
    {
        FileInputStream fis;
        try {
            fis = new FileInputStream(srcZip);
        } catch (FileNotFoundException e) {
            Log.errorThrowable("Path", "unzip error", e);
            return null;
        }
        BufferedInputStream bis = new BufferedInputStream(fis);
        ZipInputStream zis = new ZipInputStream(bis);
        try {
            byte[] buffer = new byte[1024];

            for (;;) {
                ZipEntry zipEntry = zis.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                String filename = zipEntry.getName();
                File dstFile = new File(unzipFolder, filename);
                String canonicalPath = dstFile.getCanonicalPath();
                String folderPath = unzipFolder.getCanonicalPath();
                // the entry must stay inside the target folder, not in a sibling sharing its prefix
                if (!canonicalPath.equals(folderPath) && !canonicalPath.startsWith(folderPath + File.separator)) {
                    // Such an entry ends the whole extraction through the catch below, so unzip
                    // returns null.
                    throw new Throwable(
                            "zip file contains unsafe unzipping patterns, dstFile canonicalPath=" + canonicalPath);
                }
                if (!zipEntry.isDirectory()) {
                    // Parents are made here because an archive may list a file before its
                    // directory entry, or with none at all.
                    if (!dstFile.getParentFile().exists()) {
                        dstFile.getParentFile().mkdirs();
                    }
                    try (FileOutputStream fos = new FileOutputStream(dstFile);
                         BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                        int len;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each output file gets only its own bytes.
                        while ((len = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();
                    }
                    zis.closeEntry();

                } else {
                    dstFile.mkdirs();
                }
            }

        } catch (Throwable e) {
            Log.errorThrowable("Path", "unzip", e);
            return null;
        } finally {
            try {
                zis.close();
                bis.close();
                fis.close();
            } catch (IOException e) { /* ignored */ }
        }

        return unzipFolder;
    }

    /**
     * Returns true when the archive was written and false after logging any error. A plain file
     * becomes one entry under its bare name, and a directory becomes a tree of relative entries.
     */
    public static boolean zipFolder(String sourceFolderPath, String zipPath)
    {
        File sourceFileOrFolder = new File(sourceFolderPath);
        try (FileOutputStream fos = new FileOutputStream(zipPath);
             BufferedOutputStream bos = new BufferedOutputStream(fos);
             ZipOutputStream zos = new ZipOutputStream(bos)) {

            if (sourceFileOrFolder.isDirectory()) {

                // The +1 also drops the separator. For "/sdcard/looks" (13 chars) the cut is 14,
                // so "/sdcard/looks/a/b.png" is stored as "a/b.png". The cut is measured on
                // getPath(), the same form zipSubFolder cuts from with file.getPath().
                zipSubFolder(zos, sourceFileOrFolder, sourceFileOrFolder.getPath().length() + 1);

            } else {
                byte[] buffer = new byte[1024];
                FileInputStream fis = new FileInputStream(sourceFolderPath);

                try (BufferedInputStream bis = new BufferedInputStream(fis, 1024)) {
                    ZipEntry ze = new ZipEntry(getFileName(sourceFolderPath));
                    zos.putNextEntry(ze);
                    // Copies in 1024-byte chunks until the file is exhausted.
                    for (;;) {
                        int len = bis.read(buffer, 0, 1024);
                        if (len == -1) {
                            break;
                        }
                        zos.write(buffer, 0, len);
                    }
                }
            }

        } catch (Throwable e) {
            Log.errorThrowable("Path", "zipFolder error", e);
            return false;
        }

        return true;
    }


    /**
     * Adds one file to an open zip under its bare name; a missing file adds nothing.
     */
    public static void addFile(File file, ZipOutputStream out) throws IOException
    {
        if (!file.isFile()) {
            return;
        }
        byte[] buffer = new byte[1024];
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 1024)) {
            out.putNextEntry(new ZipEntry(file.getName()));
            // Copies until read returns -1, then closes the entry so the stream can accept the
            // next one.
            for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                out.write(buffer, 0, len);
            }
            out.closeEntry();
        }
    }

    /**
     * Recurses with the same cut length, so every entry name stays relative to the top folder.
     * Only files get entries, so an empty directory leaves nothing in the archive.
     */
    static public void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException
    {
        final int BUFFER = 1024;

        File[] fileList = folder.listFiles();
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte[] buffer = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath.substring(basePathLength);
                FileInputStream fis = new FileInputStream(unmodifiedFilePath);
                try (BufferedInputStream inputStream = new BufferedInputStream(fis, BUFFER)) {
                    ZipEntry entry = new ZipEntry(relativePath);
                    out.putNextEntry(entry);
                    for (;;) {
                        int len = inputStream.read(buffer, 0, BUFFER);
                        if (len == -1) {
                            break;
                        }
                        out.write(buffer, 0, len);
                    }
                } catch (Throwable e) {
                    Log.errorThrowable("Path", "zipSubFolder error", e);
                    throw Exceptions.propagate(e);
                }
            }
        }
    }
}
