/*
 * Static file helpers for an Android app: reading files and assets into strings or byte arrays,
 * writing text or bytes, copying, renaming, zipping, and deleting files and directory trees, plus
 * resolving and creating app storage directories. Several readers borrow buffers from the shared
 * ByteArrayPool and hand them back after a successful read. Directory helpers check whether
 * external storage reports "mounted" and otherwise fall back to paths under the app's internal
 * files dir, creating the directory before returning its path. Most methods log or swallow
 * failures and report them as false, null, 0 or -1; readAssetAsString, createFile and readTextFile
 * throw IOException instead.
 */
package com.tencent.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.pool.ByteArrayPool;
import com.tencent.kapu.StoragePaths;
import com.tencent.weex.js.SignatureVerifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    public static boolean DEBUG = true;
    /**
     * Prefix that getFileTypeFromHeader puts before unrecognised headers; it is public and
     * mutable, so changing it changes every later result.
     */
    public static String unknownTypePrefix = "unknown_";
    /**
     * Filter for listFiles that keeps exactly what isZipFile accepts.
     */
    public static FileFilter zipFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return FileUtils.isZipFile(pathname);
        }
    };
    /**
     * Suffix appended to the internal files dir when getTempDir falls back from external storage.
     */
    private static final String NORMAL_DIR = "/.tmp/";
    /**
     * Fixed subfolder under the hot patch root; getUnityPatchDir nests every patch file inside it.
     */
    private static final String UNITY_PATCH_DIR = "3.1.3_90";

    /**
     * Reads the whole asset into memory in 1 KB chunks and decodes it with the platform default
     * charset via ByteArrayOutputStream.toString(). A null context or path returns null; an
     * IOException closes both streams and is rethrown to the caller.
     */
    public static String readAssetAsString(Context context, String path) throws IOException {
        if (context == null || path == null) {
            return null;
        }
        InputStream is = null;
        ByteArrayOutputStream outputStream = null;
        try {
            is = context.getAssets().open(path);
            outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int i = is.read(buf);
                if (i == -1) {
                    break;
                }
                outputStream.write(buf, 0, i);
            }
            is.close();
            return outputStream.toString();
        } catch (IOException e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable th) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable th2) {
                }
            }
            throw e;
        }
    }

    /**
     * Overwrites the file at path with text plus a trailing CRLF, encoded with the default
     * charset. Each step runs even after an earlier one failed, so false means some step failed
     * while later steps may still have written; a failed open leaves fos null, which skips the
     * write, flush and close.
     */
    public static boolean writeTextToFile(String path, String text) {
        boolean result = true;
        File file = new File(path);
        try {
            // getParentFile is null for a bare name with no directory part; the resulting
            // NullPointerException is caught here and only marks the result false.
            File parent = file.getParentFile();
            // File.delete removes a directory only when it is empty, so an existing parent with
            // content stays and the mkdirs below is skipped.
            if (parent.exists()) {
                parent.delete();
            }
            if (!parent.exists()) {
                parent.mkdirs();
            }
        } catch (Exception e) {
            result = false;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e2) {
                result = false;
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
        } catch (FileNotFoundException e3) {
            result = false;
        }
        try {
            String output = text + "\r\n";
            if (fos != null) {
                fos.write(output.getBytes());
            }
        } catch (IOException e4) {
            result = false;
        }
        if (fos != null) {
            try {
                fos.flush();
            } catch (IOException e5) {
                result = false;
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e6) {
                return false;
            }
        }
        return result;
    }

    /**
     * Copies src into dest byte for byte through a pooled 4 KB buffer, replacing any existing
     * dest. An IOException or OutOfMemoryError makes it return false; both streams are closed in
     * finally either way.
     */
    public static boolean copyFile(File src, File dest) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        boolean returnValue = true;
        try {
            if (dest.exists()) {
                dest.delete();
            }
            fos = new FileOutputStream(dest);
            bis = new BufferedInputStream(new FileInputStream(src));
            byte[] buffer = ByteArrayPool.getInstance().getBuf(4096);
            while (true) {
                int n = bis.read(buffer);
                if (n == -1) {
                    break;
                }
                fos.write(buffer, 0, n);
                fos.flush();
            }
            ByteArrayPool.getInstance().returnBuf(buffer);
        } catch (IOException e) {
            returnValue = false;
        } catch (OutOfMemoryError e) {
            returnValue = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        return returnValue;
    }

    /**
     * Null-safe existence check; an existing directory also counts as true.
     */
    public static boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }

    /**
     * True only for an existing path whose length is above zero; a null path gives false.
     */
    public static boolean hasContent(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Creates an empty file, making missing parent directories first; an existing path is returned
     * untouched. If mkdirs fails, no file is created, yet the File is still returned, so callers
     * cannot assume it exists.
     */
    public static File createFile(String path) throws IOException {
        File f = new File(path);
        if (!f.exists()) {
            if (f.getParentFile() == null || f.getParentFile().exists()) {
                f.createNewFile();
            } else if (f.getParentFile().mkdirs()) {
                f.createNewFile();
            }
        }
        return f;
    }

    /**
     * Null arguments or a missing source give false; otherwise the result is File.renameTo's,
     * which does not create the destination's parent.
     */
    public static boolean renameFile(String src, String dest) {
        boolean result = false;
        if (src == null || dest == null) {
            return false;
        }
        File source = new File(src);
        if (source.exists()) {
            result = source.renameTo(new File(dest));
        }
        return result;
    }

    /**
     * Creates the destination and its parents through createFile before copying; a missing source
     * or an IOException from createFile gives false.
     */
    public static boolean copyFileByPath(String srcPath, String destPath) {
        File file_result = new File(srcPath);
        if (file_result.exists()) {
            try {
                return copyFile(file_result, createFile(destPath));
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * A path that does not exist counts as success, so true means the path is gone afterwards,
     * whether or not this call removed it.
     */
    public static boolean deleteFile(String path) {
        File deleteFile = new File(path);
        if (deleteFile.exists()) {
            return deleteFile.delete();
        }
        return true;
    }

    /**
     * Reads the first two bytes of the file and classifies them with getFileTypeFromHeader. A
     * missing, unreadable or empty file gives the empty string, not the unknown prefix.
     */
    public static String getFileType(String path) {
        FileInputStream is = null;
        String fileType = "";
        try {
            is = new FileInputStream(path);
            byte[] typeData = new byte[2];
            if (is.read(typeData) != -1) {
                fileType = getFileTypeFromHeader(typeData);
            }
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return fileType;
    }

    // The header bytes are joined as unsigned decimal numbers and matched against known signatures.
    public static String getFileTypeFromHeader(byte[] typeData) {
        String fileType = "";
        // Fewer than two bytes returns the bare prefix with no digits appended.
        if (typeData == null || typeData.length < 2) {
            fileType = fileType + unknownTypePrefix;
        } else {
            // Each byte is masked with 255 so negative Java bytes become 0..255; with two bytes
            // the joined text has at most six digits, within int range for parseInt.
            for (int i = 0; i < typeData.length; i++) {
                fileType = fileType + Integer.toString(typeData[i] & 255);
            }
            // Example: header bytes 0x50 0x4B give "80" + "75" = "8075", which hits the zip case;
            // bytes 0x12 0x34 give "1852", fall to default and return "unknown_1852".
            switch (Integer.parseInt(fileType)) {
                case 255216:
                    fileType = "jpg";
                    break;
                case 6677:
                    fileType = "bmp";
                    break;
                case 7173:
                    fileType = "gif";
                    break;
                case 7784:
                    fileType = "midi";
                    break;
                case 7790:
                    fileType = "exe";
                    break;
                case 8075:
                    fileType = "zip";
                    break;
                case 8273:
                    fileType = "rar";
                    break;
                case 8297:
                    fileType = "webp";
                    break;
                case 13780:
                    fileType = "png";
                    break;
                default:
                    fileType = unknownTypePrefix + fileType;
                    break;
            }
        }
        return fileType;
    }

    /**
     * Size comes from FileInputStream.available on a freshly opened stream. Because available
     * returns an int, the result cannot exceed Integer.MAX_VALUE. A missing file or any exception
     * gives 0.
     */
    public static long getFileSize(String path) {
        FileInputStream fis = null;
        long available;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }
            fis = new FileInputStream(file);
            available = fis.available();
        } catch (Exception e) {
            return 0;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return available;
    }

    /**
     * Copies each listed file into fileToDir, recursing into listed directories via
     * copyDirectoryContents. Names are appended to fileToDir directly, so it must end with a
     * separator. Returns -1 only for a null list and 0 otherwise, whatever happens to individual
     * files.
     */
    public static int copyFilesToDir(List<File> el, String fileToDir, boolean remove) {
        if (el == null) {
            return -1;
        }
        File fd = new File(fileToDir);
        if (!fd.exists()) {
            fd.mkdirs();
        }
        File sourceFile;
        for (int i = 0; i < el.size(); i++) {
            if (el.get(i).isDirectory()) {
                // The nested result is ignored; the trailing slash keeps the same name-appending
                // rule valid one level down.
                copyDirectoryContents(el.get(i).getPath() + "/", fileToDir + el.get(i).getName() + "/", remove);
            } else {
                sourceFile = new File(el.get(i).getPath());
                File targetFile = new File(fileToDir + el.get(i).getName());
                if (sourceFile.exists()) {
                    // Existing targets are kept, not overwritten. With remove set, the source is
                    // deleted unless its copy failed.
                    boolean copied = true;
                    if (!targetFile.exists()) {
                        try {
                            // copyFile deletes and recreates its target, so the empty file made
                            // here is replaced by the copy.
                            targetFile.createNewFile();
                            copied = copyFile(sourceFile, targetFile);
                        } catch (IOException e) {
                            copied = false;
                        }
                    }
                    if (remove && copied) {
                        sourceFile.delete();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Mirrors the tree under fromDir into toDir depth-first, with the same keep-existing and
     * optional delete-source rules as copyFilesToDir; toDir must end with a separator. Returns -1
     * when fromDir is missing or cannot be listed, 0 otherwise. With deletefrom set only files are
     * removed, and the source directories remain.
     */
    public static int copyDirectoryContents(String fromDir, String toDir, boolean deletefrom) {
        File rootSource = new File(fromDir);
        if (!rootSource.exists()) {
            return -1;
        }
        File[] sourceFiles = rootSource.listFiles();
        if (sourceFiles == null) {
            return -1;
        }
        File fd = new File(toDir);
        if (!fd.exists()) {
            fd.mkdirs();
        }
        File sourceFile;
        for (int i = 0; i < sourceFiles.length; i++) {
            if (sourceFiles[i].isDirectory()) {
                copyDirectoryContents(sourceFiles[i].getPath() + "/", toDir + sourceFiles[i].getName() + "/", deletefrom);
            } else {
                sourceFile = new File(sourceFiles[i].getPath());
                File targetFile = new File(toDir + sourceFiles[i].getName());
                if (sourceFile.exists()) {
                    boolean copied = true;
                    if (!targetFile.exists()) {
                        try {
                            targetFile.createNewFile();
                            copied = copyFile(sourceFile, targetFile);
                        } catch (IOException e) {
                            copied = false;
                        }
                    }
                    if (deletefrom && copied) {
                        sourceFile.delete();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Moves ff onto ft by deleting ft first and then renaming. If that delete fails, no rename is
     * tried and false is returned; the rename's own result is returned otherwise.
     */
    public static boolean replaceFile(File ff, File ft) {
        boolean suc = true;
        if (ft.exists()) {
            suc = ft.delete();
        }
        if (suc) {
            return ff.renameTo(ft);
        }
        return suc;
    }

    /**
     * Reads exactly the byte count file.length() reported at the start and decodes it as UTF-8.
     * The pooled buffer is 12 KB, or 4 KB if that allocation runs out of memory. Any Throwable is
     * logged when debug is on and yields null; a zero-length file yields the empty string.
     */
    public static String readFileAsString(File file) {
        InputStream fis = null;
        ByteArrayOutputStream bos = null;
        String retStr = null;
        try {
            int length = (int) file.length();
            bos = new ByteArrayOutputStream(length);
            fis = new BufferedInputStream(new FileInputStream(file));
            byte[] buf;
            try {
                buf = ByteArrayPool.getInstance().getBuf(12288);
            } catch (OutOfMemoryError e2) {
                buf = ByteArrayPool.getInstance().getBuf(4096);
            }
            int n;
            // Each pass advances i by the bytes actually read, so a short read just takes another
            // pass.
            for (int i = 0; i < length; i += n) {
                n = fis.read(buf);
                bos.write(buf, 0, n);
            }
            ByteArrayPool.getInstance().returnBuf(buf);
            retStr = bos.toString("utf-8");
        } catch (Throwable th) {
            if (Logger.isDebugEnabled()) {
                Logger.exception("FileUtils", 2, "readFileContent", th);
            }
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                if (Logger.isDebugEnabled()) {
                    Logger.exception("FileUtils", 2, "readFileContent", e);
                }
            }
        }
        return retStr;
    }

    /**
     * Depth-first: files and nested directories go first so the directory itself is empty when it
     * is deleted last. Null or blank names are ignored, and failed deletes are not reported.
     */
    public static void deleteRecursively(String filename) {
        if (filename != null && filename.trim().length() != 0) {
            File file = new File(filename);
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                int i = 0;
                while (i < files.length) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i].getAbsolutePath());
                    } else {
                        files[i].delete();
                    }
                    i++;
                }
            }
            file.delete();
        }
    }

    /**
     * Allocates one array sized to file.length() and fills it with repeated reads until it is full
     * or the stream ends. A missing file, an empty file and one over Integer.MAX_VALUE bytes
     * return null, as does any Throwable, including an OutOfMemoryError from the allocation.
     */
    public static byte[] readFileBytes(File file) {
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            long length = file.length();
            if (length <= 2147483647L && length > 0) {
                byte[] data = new byte[((int) length)];
                int bytesRead = 0;
                do {
                    int remaining = data.length - bytesRead;
                    if (remaining <= 0) {
                        break;
                    }
                    int count = in.read(data, bytesRead, remaining);
                    if (count < 0) {
                        break;
                    }
                    bytesRead += count;
                } while (bytesRead < data.length);
                // If the stream ends early, the array is still returned, with its unread tail left
                // as zeros.
                if (bytesRead < data.length && Logger.isDebugEnabled()) {
                    Logger.debug("FileUtils", 2, "Could not completely read file " + file);
                }
                return data;
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("FileUtils", 2, "return null. CosFile length=" + length);
            }
            return null;
        } catch (Throwable th) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("FileUtils", 2, "Failed to read file " + file);
            }
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the file and its parents if missing; failures are silent, so existence afterwards is
     * not guaranteed.
     */
    public static void ensureFile(String file) {
        if (!fileExists(file)) {
            try {
                createFile(file);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Decodes the file as UTF-8. A null file returns null; a missing file, a directory or an
     * unreadable file throws, while errors during the read are only logged and leave the result
     * null.
     */
    public static String readTextFile(File file) throws IOException {
        String str = null;
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            throw new FileNotFoundException("CosFile '" + file + "' does not exist");
        } else if (file.isDirectory()) {
            throw new IOException("CosFile '" + file + "' exists but is a directory");
        } else if (file.canRead()) {
            InputStream stream = null;
            InputStreamReader infile = null;
            try {
                stream = new FileInputStream(file);
                infile = new InputStreamReader(stream, "UTF-8");
                int length = (int) file.length();
                // Files up to 12288 bytes are read with one call into a char array sized by byte
                // count, which is large enough because UTF-8 never decodes to more chars than
                // bytes. Larger files are read in 4096-char chunks until end of stream.
                if (length <= 12288) {
                    char[] arrayOfChar = new char[length];
                    length = infile.read(arrayOfChar);
                    str = new String(arrayOfChar, 0, length);
                } else {
                    char[] buf = new char[4096];
                    StringBuilder stringBuilder = new StringBuilder(12288);
                    while (true) {
                        length = infile.read(buf);
                        if (-1 == length) {
                            break;
                        }
                        stringBuilder.append(buf, 0, length);
                    }
                    str = stringBuilder.toString();
                }
            } catch (Throwable th) {
                Logger.info("FileUtils", 1, "readFileToString file:" + file.getAbsolutePath() + " error:" + th);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e3) {
                    }
                }
                if (infile != null) {
                    try {
                        infile.close();
                    } catch (Exception e4) {
                    }
                }
            }
        } else {
            throw new IOException("CosFile '" + file + "' cannot be read");
        }
        return str;
    }

    /**
     * Truncates or creates fileName, making missing parents, and writes traceBytes. An IOException
     * closes the stream and returns false; any other Throwable, such as the NullPointerException
     * from a name without a parent, closes it and is rethrown. True is returned only once close
     * also succeeds.
     */
    public static boolean writeBytesToFile(byte[] traceBytes, String fileName) {
        boolean retValue = false;
        File fd = new File(fileName);
        FileOutputStream fos = null;
        try {
            if (!fd.exists()) {
                if (!fd.getParentFile().exists()) {
                    fd.getParentFile().mkdirs();
                }
                fd.createNewFile();
            }
            fos = new FileOutputStream(fd, false);
            fos.write(traceBytes);
            fos.flush();
        } catch (IOException e2) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                }
            }
            throw th;
        }
        try {
            fos.close();
            retValue = true;
        } catch (IOException e) {
        }
        return retValue;
    }

    /**
     * Reads up to the length captured at the start through a pooled buffer into a
     * ByteArrayOutputStream: 4 KB for files under 4096 bytes, 12 KB otherwise, with 4 KB as the
     * fallback if that allocation runs out of memory. An empty or missing path gives null, a
     * zero-length file an empty array, and logged errors null.
     */
    public static byte[] readFileBytesFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File pictureFile = new File(path);
        if (!pictureFile.exists()) {
            return null;
        }
        byte[] data = null;
        int len = 0;
        FileInputStream fis = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            int fileLen = (int) pictureFile.length();
            byteArrayOutputStream = new ByteArrayOutputStream(fileLen);
            fis = new FileInputStream(pictureFile);
            byte[] buf;
            try {
                if (fileLen < 4096) {
                    buf = ByteArrayPool.getInstance().getBuf(4096);
                } else {
                    buf = ByteArrayPool.getInstance().getBuf(12288);
                }
            } catch (OutOfMemoryError e) {
                buf = ByteArrayPool.getInstance().getBuf(4096);
            }
            // Each pass adds the count actually read, so the loop ends once fileLen bytes have
            // been collected.
            while (len < fileLen) {
                int count = fis.read(buf);
                byteArrayOutputStream.write(buf, 0, count);
                len += count;
            }
            ByteArrayPool.getInstance().returnBuf(buf);
            data = byteArrayOutputStream.toByteArray();
        } catch (OutOfMemoryError e2) {
            Logger.exception("FileUtils", 1, "readFileContent OutOfMemoryError", e2);
        } catch (Exception e3) {
            Logger.exception("FileUtils", 1, "readFileContent", e3);
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e4) {
                Logger.exception("FileUtils", 1, "readFileContent", e4);
            }
        }
        return data;
    }

    /**
     * Writes every regular file directly inside directory into a new zip at zipfilename, each
     * entry named by its bare file name; subdirectories and their contents are skipped. A missing
     * or unlistable directory still produces an empty archive and returns true; any Throwable
     * returns false. Streams close outermost first: the zip, then the buffer, then the file.
     */
    public static boolean zipDirectory(String directory, String zipfilename) {
        boolean success = false;
        FileOutputStream os = null;
        BufferedOutputStream bos = null;
        ZipOutputStream out = null;
        try {
            os = new FileOutputStream(new File(zipfilename));
            bos = new BufferedOutputStream(os);
            out = new ZipOutputStream(bos);
            File[] filelist = new File(directory).listFiles();
            if (filelist != null) {
                int len = filelist.length;
                int i = 0;
                while (i < len) {
                    File file = filelist[i];
                    if (file != null && file.isFile()) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        // The level is set before any data for this entry is written, so each
                        // entry is deflated at maximum compression.
                        out.setLevel(Deflater.BEST_COMPRESSION);
                        FileInputStream fi = null;
                        try {
                            fi = new FileInputStream(file);
                            byte[] buffer = new byte[20480];
                            while (true) {
                                int c = fi.read(buffer, 0, buffer.length);
                                if (c == -1) {
                                    break;
                                }
                                out.write(buffer, 0, c);
                            }
                        } finally {
                            if (fi != null) {
                                fi.close();
                            }
                            out.flush();
                            out.closeEntry();
                        }
                    }
                    i++;
                }
            }
            success = true;
        } catch (Throwable th) {
            if (Logger.isDebugEnabled()) {
                Logger.exception("FileUtils", 2, "magnifier zipFiles exception: ", th);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    if (Logger.isDebugEnabled()) {
                        Logger.exception("FileUtils", 2, "zipFiles exception: ", e2);
                    }
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e22) {
                    if (Logger.isDebugEnabled()) {
                        Logger.exception("FileUtils", 2, "zipFiles exception: ", e22);
                    }
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e222) {
                    if (Logger.isDebugEnabled()) {
                        Logger.exception("FileUtils", 2, "zipFiles exception: ", e222);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Mounted means getExternalStorageState equals "mounted", the value of
     * Environment.MEDIA_MOUNTED, so read-only media do not count. The state is logged on each
     * call, and an exception gives false.
     */
    public static boolean hasSdCardMounted() {
        try {
            boolean isMounted = Environment.getExternalStorageState().equals("mounted");
            Logger.info("FileUtils", 1, "hasSDCardMounted isMounted:" + isMounted);
            return isMounted;
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.exception("FileUtils", 2, "hasSDCardMounted", e);
            }
            return false;
        }
    }

    /**
     * Returns free bytes on external storage as a float, or -1 if StatFs fails. The cast applies
     * to the block count first, so the product is computed in float and cannot wrap like an int:
     * 1,000,000 blocks of 4096 bytes give about 4.1e9, past Integer.MAX_VALUE.
     */
    public static float getSdCardAvailableSpace() {
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        float spaceByte = -1.0f;
        try {
            StatFs statFs = new StatFs(absolutePath);
            spaceByte = (float) statFs.getAvailableBlocks() * statFs.getBlockSize();
        } catch (Exception e) {
        }
        return spaceByte;
    }

    /**
     * Reads metadata key 9 from the file at path and parses it as an int. A missing value, a parse
     * failure or a bad source is logged when debug is on and returns 0; the retriever is released
     * in every case.
     */
    public static int getVideoDuration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int duration = 0;
        try {
            mmr.setDataSource(path);
            duration = Integer.valueOf(mmr.extractMetadata(9)).intValue();
        } catch (Throwable th2) {
            if (Logger.isDebugEnabled()) {
                Logger.info("FileUtils", 2, "getVideoFileDuration mmr error:" + th2.getMessage());
            }
        } finally {
            try {
                mmr.release();
            } catch (Throwable th) {
                if (Logger.isDebugEnabled()) {
                    Logger.info("FileUtils", 2, "mmr error1:" + th.getMessage());
                }
            }
        }
        return duration;
    }

    /**
     * External temp path when storage is mounted, else the internal files dir plus NORMAL_DIR; the
     * directory is created before returning, and a null context gives null.
     */
    public static String getTempDir(Context context) {
        return getStorageDir(context, StoragePaths.tmpDir, NORMAL_DIR);
    }

    /**
     * Same fallback rule as getTempDir, with its own external path and internal suffix, using the
     * context from BaseApplication.
     */
    public static String getAvatarTempDir() {
        return getStorageDir(BaseApplication.getContext(), StoragePaths.tmpAvatarDir, "/.tmp/avatar/");
    }

    public static String getAvatarPreviewDir() {
        return getStorageDir(BaseApplication.getContext(), StoragePaths.avatarPreviewDir, "/.avatarPreview/");
    }

    /**
     * Always on internal storage, whatever the mount state: the files dir, then the hot patch
     * folder and UNITY_PATCH_DIR, ending in a slash so callers can append names. The directory is
     * created if absent.
     */
    public static String getUnityPatchDir() {
        String dir = BaseApplication.getContext().getApplicationContext().getFilesDir() + "/.unityHotPatch/" + UNITY_PATCH_DIR + "/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    // Returns the patch binary only if both files are present and the signature verifies; otherwise the patch dir is wiped.
    public static String getValidUnityPatchBinPath() {
        String patchDir = getUnityPatchDir();
        File binFile = new File(patchDir, "patch.bin");
        File signFile = new File(patchDir, "patch.sign");
        boolean hasBinContent = false;
        boolean hasSignContent = false;
        String binPath = null;
        // A zero-length file counts as absent, so an empty patch.bin or patch.sign also leads to
        // deletion below.
        if (binFile.exists() && binFile.length() != 0) {
            hasBinContent = true;
        }
        if (signFile.exists() && signFile.length() != 0) {
            hasSignContent = true;
        }
        Logger.info("FileUtils", 1, "initPatchJson getValidUnityPatchBinPath, hasBinFile=", Boolean.valueOf(hasBinContent), ", hasSignFile=", Boolean.valueOf(hasSignContent));
        if (hasBinContent && hasSignContent) {
            binPath = binFile.getAbsolutePath();
            if (!new SignatureVerifier(signFile.getAbsolutePath(), binPath).verify()) {
                Logger.debug("FileUtils", 1, "initPatchJson getValidUnityPatchBinPath, verify failed");
                binPath = null;
            }
        }
        // Whenever no valid path results, including when only one of the two files exists, the
        // whole patch directory is removed; the next getUnityPatchDir call recreates it empty.
        if (TextUtils.isEmpty(binPath)) {
            deleteRecursively(patchDir);
        }
        Logger.debug("FileUtils", 1, "initPatchJson getValidUnityPatchBinPath, path=" + binPath);
        return binPath;
    }

    /**
     * Per-user profile directory under the internal cache, keyed by the encoded userId and created
     * on demand; the returned path ends with a slash.
     */
    public static String getProfileDir(String userId) {
        String path = BaseApplication.getContext().getFilesDir() + "/cache/" + StringUtils.encode(userId) + "/profile/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    // Falls back to the app's internal files dir when external storage is not mounted.
    private static String getStorageDir(Context context, String stroageDir, String internalDir) {
        // stroageDir is used as given only when storage reports mounted; if the check throws or
        // reports anything else, internalDir is appended to the files dir, so it should start and
        // end with a slash. A failed mkdirs is not checked and the path is returned regardless.
        if (context == null) {
            return null;
        }
        boolean isSdcardEnable = false;
        try {
            isSdcardEnable = Environment.getExternalStorageState().equals("mounted");
        } catch (Exception e) {
        }
        if (!isSdcardEnable) {
            stroageDir = context.getApplicationContext().getFilesDir() + internalDir;
        }
        File file = new File(stroageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return stroageDir;
    }

    /**
     * forceInternalStorage skips the mount check and always picks the files dir plus /download/;
     * otherwise the external download path is used only when storage is mounted. The chosen
     * directory is created and returned, or null for a null context.
     */
    protected static String getDownloadDir(Context context, boolean forceInternalStorage) {
        if (context == null) {
            return null;
        }
        boolean isSdcardEnable = false;
        if (!forceInternalStorage) {
            try {
                isSdcardEnable = Environment.getExternalStorageState().equals("mounted");
            } catch (Exception e) {
            }
        }
        String downloadDir;
        if (isSdcardEnable) {
            downloadDir = StoragePaths.downloadDir;
        } else {
            downloadDir = context.getApplicationContext().getFilesDir() + "/download/";
        }
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return downloadDir;
    }

    /**
     * Topic and flower content are forced to internal storage; only the parent download dir is
     * created here, not the returned subfolder.
     */
    public static String getTopicDir() {
        return getDownloadDir(BaseApplication.getContext(), true) + "topic/";
    }

    public static String getFlowerDir() {
        return getDownloadDir(BaseApplication.getContext(), true) + "flower/";
    }

    /**
     * Unlike the two helpers above, this one and getApkDir may resolve to external storage; again
     * only the parent download dir is created.
     */
    public static String getWeexDir() {
        return getDownloadDir(BaseApplication.getContext(), false) + "weex/";
    }

    public static String getApkDir() {
        return getDownloadDir(BaseApplication.getContext(), false) + "apk/";
    }

    /**
     * Removes folder together with everything under it.
     */
    public static void deleteFolder(File folder) {
        clearFolder(folder, true);
    }

    /**
     * Empties folder depth-first, deleting each child after recursing into subdirectories, and
     * removes folder itself only when deleteFolder is true. Null, missing or non-directory
     * arguments do nothing, and every failure is logged rather than thrown.
     */
    public static void clearFolder(File folder, boolean deleteFolder) {
        try {
            if (folder != null && folder.exists() && folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    int length = files.length;
                    int i = 0;
                    while (i < length) {
                        File f = files[i];
                        if (f.isDirectory()) {
                            // deleteFolder already removes the subdirectory, so the delete just
                            // below is a second attempt for it and the only one for plain files.
                            deleteFolder(f);
                        }
                        try {
                            f.delete();
                        } catch (Throwable e) {
                            Logger.error("FileUtils", 1, "clearFolder delete file e:" + e);
                        }
                        i++;
                    }
                }
                if (deleteFolder) {
                    try {
                        folder.delete();
                    } catch (Throwable e2) {
                        Logger.error("FileUtils", 1, "clearFolder delete dir e:" + e2);
                    }
                }
            }
        } catch (Throwable e22) {
            Logger.error("FileUtils", 1, "clearFolder e:" + e22);
        }
    }

    /**
     * Names of the plain files directly inside path, each followed by a comma in listFiles order,
     * so a.txt and b.txt give "a.txt,b.txt,". An empty path, a missing path, a non-directory or an
     * empty directory gives "".
     */
    public static String listFileNames(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File root = new File(path);
        if (!root.exists() || !root.isDirectory()) {
            return "";
        }
        File[] files = root.listFiles();
        if (files == null || files.length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            if (!file.isDirectory()) {
                sb.append(file.getName());
                sb.append(',');
            }
        }
        return sb.toString();
    }

    // Creates the named entry under the temp dir as a directory.
    public static File getTempFile(Context context, String name) {
        // With a null context the parent path is null, and the File then resolves to name alone; a
        // failed mkdirs is not reported.
        File file = new File(getStorageDir(context, StoragePaths.tmpDir, "/.tmp/"), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Accepts only an existing regular file whose name ends in .zip after lowercasing; the content
     * is not inspected.
     */
    public static boolean isZipFile(File file) {
        return file != null && file.isFile() && file.getName().toLowerCase().endsWith(".zip");
    }

    // One-time move of the legacy external storage folders into the current base dir.
    public static void moveOldSdcardFiles() {
        try {
            Application application = BaseApplication.getContext();
            SharedPreferences sharedPreferences = application.getSharedPreferences("common_set", 0);
            // Once this flag is stored, later calls return immediately, so the move runs a single
            // time.
            if (sharedPreferences.getBoolean("is_move_old_sdcard_files", false)) {
                return;
            }
            // Paths are relative to both the legacy root and StoragePaths.baseDir, so each entry
            // keeps the same relative name after the move.
            String[] fileNames = new String[]{".avatarPreview", ".cache", "download", "logs", ".AvatarRes/Action", ".AvatarRes/Dress", ".AvatarRes/Room", ".AvatarRes/phototpl", ".AvatarRes/DiyDress", ".AvatarRes/Face", ".AvatarRes/Head", ".AvatarRes/Role", ".AvatarRes/Feeds", ".AvatarRes/Splash", ".AvatarRes/ImageCache", ".AvatarRes/jsonConfig", ".AvatarRes/weex"};
            String srcPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Examplesoft/kapu/";
            String dirPath = StoragePaths.baseDir;
            new File(StoragePaths.resDir).mkdirs();
            for (String fileName : fileNames) {
                // Each move is File.renameTo, which does not copy and can fail when the source is
                // missing, the destination's parent is absent or the paths are on different
                // filesystems; results are ignored.
                renameFile(srcPath + fileName, dirPath + fileName);
            }
            // The flag is written after the loop even if some renames failed, so those moves are
            // not retried; a Throwable before this point leaves it unset and the next call starts
            // over.
            sharedPreferences.edit().putBoolean("is_move_old_sdcard_files", true).commit();
        } catch (Throwable th) {
        }
    }
}
