/*
 * Static Android file helpers: opening content URIs, creating files with their parent folders,
 * triggering media scans, copying to files or URIs, reading and writing text, recursive deletion,
 * zip extraction, stream reading and extension parsing. The class holds no state. Several helpers
 * build on others: writeStringToFile and unzipFile create files through ensureFile, unzipFile
 * checks each entry path with isWithinDirectory, and deleteDirectoryContents walks children with
 * deleteRecursively. Most methods report failure as false or null after printing the stack trace.
 * openUriDescriptor and the ensure methods throw instead.
 */
package com.prilaren.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Opens the URI read-only. The caller owns the returned descriptor and must close it. A null
     * from the resolver becomes an IllegalArgumentException.
     */
    public static ParcelFileDescriptor openUriDescriptor(Context context, Uri uri) throws Exception {
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (parcelFileDescriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return parcelFileDescriptor;
    }

    public static File ensureFile(File f) throws IOException {
        // Missing parent folders are created first, since createNewFile fails when its directory
        // does not exist.
        if (f.getParent() != null && !(new File(f.getParent()).exists())) {
            new File(f.getParent()).mkdirs();
        }
        // A bare name such as "x.txt" has no parent, so neither folders nor the file are created,
        // and the File is returned as given.
        if (f.getParent() != null && !f.exists()) {
            f.createNewFile();
        }
        return f;
    }


    /**
     * Returns a boxed Boolean, so callers that unbox it get false for any path that does not
     * exist.
     */
    public static Boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static void scanMediaFile(final Context context, String displayName) {
        if (context == null || TextUtils.isEmpty(displayName)) {
            return;
        }
        // The displayName value is used as a file path to scan. The MIME type is left null, so the
        // scanner infers it from the file.
        MediaScannerConnection.scanFile(context,
                new String[]{displayName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // When the scan completes, a media-scanner broadcast is sent for the URI
                        // the scanner assigned.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        if (context != null) {
                            context.sendBroadcast(mediaScanIntent);
                        }
                    }
                });
    }

    public static File ensureFileFromPath(String path) throws IOException {
        return ensureFile(new File(path));
    }

    /**
     * 拷贝文件
     */
    public static boolean copyFileToUri(Context context, String filePath, Uri uri) {
        ParcelFileDescriptor pfdSrc = null;
        ParcelFileDescriptor pfdTarget = null;
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            // The source is opened read-only by path. A missing file throws and ends in the catch,
            // so the method returns false.
            pfdSrc = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            if (pfdSrc == null) {
                return false;
            }
            // "w" mode opens the target for writing through the content resolver. When the
            // resolver gives no descriptor, the source is closed and false is returned.
            pfdTarget = context.getContentResolver().openFileDescriptor(uri, "w");

            if (pfdTarget == null) {
                if (pfdSrc != null) {
                    try {
                        pfdSrc.close();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                if (pfdTarget != null) {
                    try {
                        pfdTarget.close();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                return false;
            }
            is = new FileInputStream(pfdSrc.getFileDescriptor());
            os = new FileOutputStream(pfdTarget.getFileDescriptor());
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteCount);
            }

            // true is returned only after every byte is written. The finally block then closes
            // both streams and both descriptors.
            os.flush();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pfdSrc != null) {
                try {
                    pfdSrc.close();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            if (pfdTarget != null) {
                try {
                    pfdTarget.close();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        return false;
    }

    public static boolean copyFile(File srcFile, File distFile, boolean isDelOld) {
        // Copy rules: a missing source gives false, and an existing destination gives false unless
        // isDelOld allows replacing it.
        if (!srcFile.exists()) {
            return false;
        }

        if (!isDelOld && distFile.exists()) {
            return false;
        }

        if (isDelOld && distFile.exists()) {
            distFile.delete();
        }

        // A failed createNewFile is only printed. Opening the FileOutputStream below then creates
        // the file itself or throws, which gives false.
        if (!distFile.exists()) {
            try {
                distFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(srcFile);
            os = new FileOutputStream(distFile);

            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteCount);
            }

            os.flush();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Never overwrites: an existing destination makes this return false.
     */
    public static boolean copyFileByPath(String srcPath, String distPath) {
        return copyFile(new File(srcPath), new File(distPath), false);
    }

    /**
     * 创建新的文件
     */
    public static boolean writeStringToFile(String data, String filePath) {
        BufferedWriter out = null;
        try {
            // Creates the file, with any missing parent directories, or truncates it, and writes in
            // the platform default charset.
            ensureFile(new File(filePath));
            out = new BufferedWriter(new FileWriter(filePath));
            out.write(data);
            // The writer is closed here so data is flushed before true is returned. The later
            // close in finally is then harmless.
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 读取文件
     */
    public static String readStringFromFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String s;
            // readLine drops line terminators, and lines are appended with no separator, so a file
            // holding "a\nb" reads back as "ab". A missing file or a read error gives null.
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 清空文件夹下的文件
     *
     * @param dir Dir
     */
    public static void deleteDirectoryContents(File dir) {
        // Only the children are deleted, and dir itself is kept. A null from listFiles, from an
        // I/O error or lack of permission, ends the walk quietly.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
        }
    }

    /**
     * 根据路径删除指定的目录或文件，无论存在与否
     *
     * @param dir File
     */
    public static void deleteRecursively(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                // Children go first, because a directory can only be deleted once it is empty.
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            // Deletes the directory after its children. A file reaching here was already removed
            // above.
            dir.delete();
        } else {
            Log.e("Files", "file is not exist！");
        }
    }

    /**
     * 解压缩
     *
     * @param filePath 文件地址
     * @param destDir 目标文件夹
     */
    private static boolean isWithinDirectory(File baseDir, File target) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so both paths are compared as
        // they really lie on disk.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        // The trailing separator stops sibling prefixes from matching: with base "/data/out", the
        // target "/data/outside/x" fails against "/data/out/".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath);
    }

    /**
     * Only names ending in lower-case ".zip" are accepted. Existing files are overwritten. An
     * entry that resolves outside destDir aborts with false, leaving entries already extracted in
     * place.
     */
    public static boolean unzipFile(String filePath, String destDir) {
        if (filePath == null || !filePath.endsWith(".zip")) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        InputStream fileIn = null;
        ZipInputStream zipIn = null;
        try {
            fileIn = new FileInputStream(filePath);
            zipIn = new ZipInputStream(fileIn);
            ZipEntry entry = zipIn.getNextEntry();
            int len;
            // One 1 MiB buffer is reused for every entry.
            byte[] bytes = new byte[1024 * 1024];
            File baseDir = new File(destDir + File.separator);
            while (entry != null) {
                if (!entry.isDirectory()) {
                    // An entry named "../x" would resolve beside destDir rather than inside it,
                    // so it is rejected.
                    String entryPath = destDir + File.separator + entry.getName();
                    if (!isWithinDirectory(baseDir, new File(entryPath))) {
                        throw new IOException("Zip entry outside target dir: " + entry.getName());
                    }
                    File tmp = FileUtils.ensureFileFromPath(entryPath);
                    FileOutputStream out = new FileOutputStream(tmp);
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // copies exactly one entry's bytes.
                        while ((len = zipIn.read(bytes)) > 0) {
                            out.write(bytes, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } else {
                    String dirName = entry.getName();
                    // The trailing slash that zip directory names carry is stripped, so "assets/"
                    // becomes "assets".
                    dirName = dirName.endsWith("/") ? dirName.substring(0, dirName.length() - 1) : dirName;
                    File folder = new File(destDir, dirName);
                    if (!isWithinDirectory(baseDir, folder)) {
                        throw new IOException("Zip entry outside target dir: " + entry.getName());
                    }
                    // delete succeeds only on an empty folder. A folder that already holds files
                    // keeps them, and mkdirs then leaves it in place.
                    if (folder.exists()) {
                        folder.delete();
                    }
                    folder.mkdirs();

                }
                // Moving to the next entry also closes the current one. A null result ends the
                // loop.
                entry = zipIn.getNextEntry();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The zip stream is closed before the file stream it wraps, on success and on failure
            // alike.
            try {
                if (zipIn != null) {
                    zipIn.close();
                }

                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads the whole stream as UTF-8; the caller closes it. */
    public static String readStream(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        // The loop stops at the first read that returns zero or less. With a non-empty buffer, a
        // stream returns -1 only at its end.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    /** The lower-case extension after the last dot of the name, or "" when there is none. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the final name part is examined, so a dot in a folder name is ignored. For example,
        // "dir/Photo.JPG" gives "jpg", "a.tar.gz" gives "gz", ".bashrc" gives "bashrc" and "a.b/c"
        // gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
