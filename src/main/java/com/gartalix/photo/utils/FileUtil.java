/*
 * Turns asset URIs, media URIs, files and streams into UTF-8 text or byte arrays, and writes,
 * copies and unzips files. getString is the entry point for URIs: asset URIs are read through the
 * AssetManager, while other URIs are resolved to a File by getFromMediaUri and read by
 * getJsonString. Writing, copying and unzipping first fill a temporary sibling file and rename it
 * onto the target only once the data is complete. Failures are mostly swallowed and reported as
 * null, an empty string or false, with logging only when Consts.DEBUG_LOG is set.
 */
package com.gartalix.photo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.gartalix.photo.Consts;
import com.squareup.picasso1.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    protected static final String ANDROID_ASSET = "android_asset";

    private static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();

    /**
     * Compared against Uri.getScheme() in getFromMediaUri to pick how a URI becomes a File.
     */
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_FILE = "file";


    /**
     * Returns null when an asset cannot be opened, but an empty string when a non-asset URI
     * resolves to no file or to a missing one, because getJsonString maps both to "".
     */
    public static String getString(Context context, Uri uri) {
        String json = null;
        if (uri.toString().startsWith("file:///android_asset/")) {
            String pathInAsset = uri.toString().substring(ASSET_PREFIX_LENGTH);
            try {
                // streamToString closes the asset stream itself.
                json = FileUtil.streamToString(context.getAssets().open(pathInAsset));
            } catch (IOException e) {
            }
        } else {
            // May be null for unsupported schemes, denied queries or rows without a path;
            // getJsonString handles null.
            File file = FileUtil.getFromMediaUri(context.getContentResolver(), uri);
            json = FileUtil.getJsonString(file);
        }
        return json;
    }
    
    /**
     * Returns null when the file cannot be opened; otherwise the caller owns the stream and must
     * close it.
     */
    public static InputStream getXmlStream(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        }
        return inputStream;
    }

    public static InputStream getXmlStream(String filePath) {
        return getXmlStream(new File(filePath));
    }

    /**
     * XML is read exactly like JSON: the file is decoded as UTF-8 text.
     */
    public static String getXmlString(String filePath) {
        return getJsonString(filePath);
    }

    public static String getXmlString(File file) {
        return getJsonString(file);
    }

    public static String getXmlString(InputStream is) {
        return streamToString(is);
    }

    /**
     * Decodes the stream as UTF-8 in 4096-char chunks and always closes it, even on failure; a
     * read error ends the loop and returns whatever text was decoded before it.
     */
    public static String streamToString(InputStream is) {
        StringBuffer sb = new StringBuffer();
        int numberCharsRead = 0;
        try {
            char[] tmp = new char[4096];
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            while ((numberCharsRead = reader.read(tmp)) != -1) {
                sb.append(tmp, 0, numberCharsRead);
            }
        } catch (Exception ex) {
            if (Consts.DEBUG_LOG) {
                Log.e("wallpaper", ex.getMessage(), ex);
            }
        } finally {
            if (null != is) try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Get JSON string from a given file.
     *
     * @param file the file, either in internal or external directory.
     * @return empty string if file not found.
     */
    public static String getJsonString(File file) {
        String jsonString = "";
        // A null or missing file returns "" without opening anything.
        if (null != file && file.exists()) {
            try {

                jsonString = streamToString(new FileInputStream(file));

            } catch (FileNotFoundException e) {
                if (Consts.DEBUG_LOG) {
                    Log.d("FileUtil", e.getMessage(), e);
                }

            }
        }
        return jsonString;
    }

    /**
     * Get JSON string with a given file path.
     *
     * @param filePath the file path, either internal or external directory.
     * @return empty string if file not found.
     */
    public static String getJsonString(String filePath) {

        String jsonString = "";

        // Null or empty paths return "" rather than building a File for the current directory.
        if (TextUtils.isEmpty(filePath)) {
            return jsonString;
        }

        File file = new File(filePath);

        return getJsonString(file);
    }


    public static void move(String destFileName, File orgFile) {
        orgFile.renameTo(new File(destFileName));
    }

    /**
     * Copy file to new file.
     *
     * @param toFileName destination file path
     * @param orgFile source file
     * @return {@code true} if the copy succeeded
     */
    public static boolean copy(String toFileName, File orgFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean isFinish = false;
        boolean copied = false;
        // Temporary sibling named with "_" plus the current millisecond time, so the destination
        // is not touched until the data is fully copied.
        String tmpFileName = toFileName + "_" + System.currentTimeMillis();
        File tmpFile = null;
        try {
            fis = new FileInputStream(orgFile);
            fos = new FileOutputStream(tmpFileName);

            byte[] buffer = new byte[1024];
            while (true) {
                int len = fis.read(buffer);
                if (len != -1) {
                    fos.write(buffer, 0, len);
                    // Flushing after each 1024-byte chunk pushes the data to the file as it is
                    // read rather than holding it until close.
                    fos.flush();
                } else {
                    break;
                }
            }
            isFinish = true;
        } catch (Exception ex) {
            if (Consts.DEBUG_LOG) {
                Log.d("FileUtil", ex.getMessage(), ex);
            }
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception ex) {
            }
            tmpFile = new File(tmpFileName);
            // A zero-length temporary file counts as a failure, so copying an empty source returns
            // false and leaves no file behind.
            if (isFinish && tmpFile.length() != 0) {
                tmpFile.renameTo(new File(toFileName));
                copied = true;
            } else {
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
        return copied;
    }

    public static boolean writeToFile(String file, String content) {
        ByteArrayInputStream fis = null;
        try {
            // An empty content string produces zero bytes, which the stream variant treats as
            // failure, so writing "" returns false.
            fis = new ByteArrayInputStream(content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            if (Consts.DEBUG_LOG) {
                Log.d("FileUtil", e.getMessage(), e);
            }
        }
        return writeToFile(file, fis);
    }

    public static boolean writeToFile(String file, InputStream is) {
        // A total of -1 and a null callback turn progress reporting off.
        return writeToFile(file, is, -1, null);
    }

    /**
     * Copies the stream into a temporary file and then replaces the target with it; the input
     * stream is always closed here, so callers must not reuse it.
     */
    public static boolean writeToFile(String file, InputStream is, long total,
            RequestHandler.ProgressCallback progressCallback) {
        FileOutputStream fos = null;
        boolean isFinish = false;
        boolean written = false;
        // A random UUID keeps the temporary names of concurrent writes to the same target apart.
        String tmpFileName = file + "_" + UUID.randomUUID().toString();
        File tmpFile = null;

        try {
            fos = new FileOutputStream(tmpFileName);


            byte[] buffer = new byte[1024];
            long current = 0;
            while (true) {
                int len = is.read(buffer);
                if (len != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                    current += len;
                    if (null != progressCallback && total > 0) {
                        // Percentage is computed in long arithmetic before the int cast; for total
                        // 4096, after 2048 bytes this reports 50. It is only reported when a
                        // callback exists and the total is positive.
                        progressCallback.progress((int) (current * 100 / total));
                    }
                } else {
                    break;
                }
            }
            isFinish = true;

        } catch (Exception ex) {
            if (Consts.DEBUG_LOG) {
                Log.e("wallpaper", ex.getMessage(), ex);
            }
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception ex) {
            }
            try {
                tmpFile = new File(tmpFileName);
                // An empty result counts as a failure, as in copy.
                if (isFinish && tmpFile.length() != 0) {
                    File destFile = new File(file);
                    if (destFile.exists()) {
                        // The existing target is deleted first so the rename can take its place.
                        destFile.delete();
                    }
                    tmpFile.renameTo(destFile);
                    written = true;
                } else {
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }
            } catch (Exception ex) {
                if (Consts.DEBUG_LOG) {
                    Log.e("wallpaper", ex.getMessage(), ex);
                }
            }
        }
        return written;
    }

    /**
     * Get file data.
     *
     * @param file - target file.
     * @return file content, or {@code null} if reading failed.
     */
    public static byte[] getBytes(File file) {
        byte[] ret;
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        try {
            bos = new ByteArrayOutputStream();
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = fis.read(buffer);
                if (len != -1) {
                    bos.write(buffer, 0, len);
                    bos.flush();
                } else {
                    break;
                }
            }
            ret = bos.toByteArray();
        } catch (Exception ex) {
            ret = null;
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
                if (null != bos) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
        }
        return ret;
    }

    /**
     * Extracts every entry of the zip into outputDir and returns the final path components of the
     * extracted files, comma-separated in entry order; entries "img/a.png" and "b.png" give
     * "a.png,b.png".
     */
    public static String decompress(File f, File outputDir) {
        StringBuilder data = new StringBuilder();
        boolean first = true;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(f);
            Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();
            outputDir.mkdirs();
            while (entryEnum.hasMoreElements()) {
                ZipEntry ze = entryEnum.nextElement();
                String name = ze.getName();
                InputStream in = null;
                FileOutputStream out = null;
                File fileTmp = null;
                try {
                    if (!ze.isDirectory()) {
                        File outfile = new File(outputDir.getPath() + File.separator
                                + ze.getName());
                        // Entries whose resolved path falls outside outputDir, such as "../x", are
                        // skipped; the continue still runs the finally block below.
                        if (!isInDirectory(outputDir, outfile)) {
                            continue;
                        }
                        int lastSlash = name.lastIndexOf("/");
                        // Creates the entry's parent folders, since zips need not list directory
                        // entries before their files.
                        if (lastSlash != -1) {
                            new File(outputDir.getPath() + File.separator
                                    + name.substring(0, lastSlash)).mkdirs();
                        }
                        fileTmp = new File(outputDir.getPath() + File.separator + ze.getName()
                                + "_" + System.currentTimeMillis());
                        // The name is recorded before its bytes are written, so if extraction then
                        // fails with an IOException, the returned list ends with that entry.
                        if (!first) {
                            data.append(",");
                        } else {
                            first = false;
                        }
                        data.append(outfile.getName());
                        in = zipFile.getInputStream(ze);
                        out = new FileOutputStream(fileTmp);
                        byte[] by = new byte[2048];
                        int c;
                        while ((c = in.read(by)) != -1) {
                            out.write(by, 0, c);
                        }
                        out.flush();
                        out.close();
                        if (outfile.exists()) {
                            outfile.delete();
                        }
                        // Any older file of that name is deleted just before this, so the rename
                        // can put the new data in place.
                        fileTmp.renameTo(outfile);
                    } else {
                        // Directory entry names end with "/", which is dropped before building the
                        // path.
                        name = name.substring(0, name.length() - 1);
                        File dir = new File(outputDir.getPath() + File.separator + name);
                        if (!isInDirectory(outputDir, dir)) {
                            continue;
                        }
                        dir.mkdirs();
                    }
                } finally {
                    try {
                        if (null != in) {
                            in.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (null != out) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        // After a successful rename the temporary file no longer exists, so this
                        // only removes leftovers from a failed entry.
                        if (null != fileTmp && fileTmp.exists()) {
                            fileTmp.delete();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // On an unreadable archive or a failed entry, the names gathered so far are returned.
            return data.toString();
        } finally {
            try {
                if (null != zipFile) {
                    zipFile.close();
                }
            } catch (IOException e) {
            }
        }
        return data.toString();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; getCanonicalPath may throw
     * IOException, which decompress treats like any other failure.
     */
    private static boolean isInDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops a sibling like "/out2/x" from matching base "/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Returns null for a null URI, for schemes other than file and content, and when the content
     * query yields no usable path.
     */
    public static File getFromMediaUri(ContentResolver resolver, Uri uri) {
        File file = null;
        if (uri == null) {
            file = null;
        } else if (SCHEME_FILE.equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            // Both columns are requested because the URI authority chooses which of them is read.
            final String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        // For this authority the display name is used, which gives a File built
                        // from a bare name rather than from a stored path.
                        columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    } else {
                        columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    }
                    if (columnIndex != -1) {
                        String fp = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(fp)) {
                            file = new File(fp);
                        }
                    }
                }
            } catch (SecurityException e) {
                // Ignore
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return file;
    }
}
