package com.gartalix.photo.collage;

import android.util.Base64;
import android.util.Log;

import com.gartalix.photo.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.KeyGenerator;

/**
 * Helpers for gzip plus Base64 text round trips, DES key generation and unpacking a bundled asset.
 */
public class ZipUtils {

    /**
     * Builds a DES key from a generator seeded with the bytes of strKey; returns null if any step
     * throws, after logging it.
     */
    public static Key genKey(String strKey) {
        Key key = null;
        try {
            KeyGenerator generator = KeyGenerator.getInstance("DES");
            // Seeding here makes the key depend on strKey, so the result is only as repeatable as
            // the platform's SecureRandom behaviour on a supplied seed.
            generator.init(new SecureRandom(strKey.getBytes()));
            key = generator.generateKey();
        } catch (Exception e) {
            Log.e("flishlight", e.getMessage(), e);
        }

        return key;
    }
    
    // Unpacks the gzipped asset into the app's files directory
    public static void decrypt() {
        try {
            File dest = new File(BaseApplication.getInstance().getFilesDir(), Stat.name);
            InputStream is = BaseApplication.getInstance().getAssets().open("sample.dat");
            OutputStream fos;
            fos = new FileOutputStream(dest);
            GZIPInputStream gis = new GZIPInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            // GZIPInputStream.read returns -1 at end of stream, so the loop stops there; a 0-byte
            // read writes nothing.
            while ((len = gis.read(buffer)) >= 0) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            fos.close();
            is.close();
            gis.close();
        } catch (Exception e) {
        }
    }

    /**
     * Null or empty input comes back unchanged rather than compressed, so gunzip must be able to
     * see those values too.
     */
    public static String gzip(String primStr) {
        if (primStr == null || primStr.length() == 0) {
            return primStr;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            // getBytes uses the platform default charset, which gunzip's out.toString also
            // assumes; both sides must agree.
            gzip.write(primStr.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    // Closing writes the gzip trailer; reading out before this would give
                    // truncated, undecodable data.
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns null for null input or when decoding or decompression fails; an empty string fails
     * here because it carries no gzip header.
     */
    public static String gunzip(String compressedStr) {
        if (compressedStr == null) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        GZIPInputStream ginzip = null;
        byte[] compressed = null;
        String decompressed = null;
        try {
            compressed = Base64.decode(compressedStr, Base64.DEFAULT);
            in = new ByteArrayInputStream(compressed);
            ginzip = new GZIPInputStream(in);

            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = ginzip.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            decompressed = out.toString();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (ginzip != null) {
                try {
                    ginzip.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return decompressed;
    }
}
