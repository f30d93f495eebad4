package com.gartalix.photo.collage.adapter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the font family name (nameID 1) from the 'name' table of a TrueType/OpenType file.
 */
public class FontTTFAnalyzer {

    /**
     * Table tags are four ASCII bytes, read big-endian as one int.
     */
    private static final int NAME_TAG = 0x6E616D65; // 'name'

    /**
     * Returns the family name, preferring the Windows (UTF-16BE) record over the Macintosh one,
     * or null when the file is not a readable sfnt font or has no such name.
     */
    public String getTtfFontName(String path) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            int version = file.readInt();
            // Accepts TrueType (0x00010000 or 'true') and CFF OpenType ('OTTO'); anything else, a
            // font collection included, gives null.
            if (version != 0x00010000 && version != 0x74727565 /* true */ && version != 0x4F54544F /* OTTO */) {
                return null;
            }
            int numTables = file.readUnsignedShort();
            long tableOffset = -1;
            for (int i = 0; i < numTables; i++) {
                // The directory has a 12-byte header, then 16-byte records of tag, checksum,
                // offset and length.
                file.seek(12 + 16 * i);
                if (file.readInt() == NAME_TAG) {
                    file.readInt(); // checksum
                    // The offset is an unsigned 32-bit value; the mask keeps it non-negative in a
                    // long.
                    tableOffset = file.readInt() & 0xFFFFFFFFL;
                    break;
                }
            }
            if (tableOffset < 0) {
                return null;
            }
            file.seek(tableOffset);
            file.readUnsignedShort(); // format
            int count = file.readUnsignedShort();
            // The string storage offset counts from the start of the name table.
            long strings = tableOffset + file.readUnsignedShort();
            String macName = null;
            for (int i = 0; i < count; i++) {
                // Name records are 12 bytes each, after the 6-byte table header.
                file.seek(tableOffset + 6 + 12 * i);
                int platformId = file.readUnsignedShort();
                file.readUnsignedShort(); // encoding
                file.readUnsignedShort(); // language
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                if (nameId != 1 || (platformId != 3 && platformId != 1)) {
                    continue;
                }
                byte[] bytes = new byte[length];
                file.seek(strings + offset);
                file.readFully(bytes);
                // A Windows record returns at once; only the first Mac record is kept as a
                // fallback.
                if (platformId == 3) {
                    return new String(bytes, "UTF-16BE");
                }
                if (macName == null) {
                    macName = new String(bytes, "ISO-8859-1");
                }
            }
            return macName;
        } catch (IOException e) {
            // A truncated file hits EOF, an IOException, and also gives null.
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
