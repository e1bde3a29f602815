/*
 * Packs one string key and one string value into a framed byte message, and unpacks such a frame
 * back into a pair. A frame is a two-byte tag, a big-endian 16-bit key length, a big-endian 32-bit
 * value length, then the UTF-8 key bytes and the UTF-8 value bytes. toUpBytes writes the frame
 * with the short and int encoders. pareseDownBytes checks the tag, decodes the header with
 * readByte and the matching decoders, then slices the key and value from the array. Both swallow
 * IOException and report failure as null.
 */
package com.kwai.opensdk.allin.cloudgame;

import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class CloudGameDataBytesUtils {
    static final byte[] DATA_TAG = { -84, -33 };

    /**
     * Reads the first four bytes as a big-endian unsigned-masked int, so {0, 0, 1, 2} gives 258;
     * the array needs at least four elements.
     */
    static int bytesToInt(byte[] bytes) {
        return (bytes[3] & 255) | ((bytes[2] & 255) << 8) | ((bytes[1] & 255) << 16) | ((bytes[0] & 255) << 24);
    }

    static short bytesToShort(byte[] bytes) {
        return (short) ((bytes[1] & 255) | ((bytes[0] & 255) << 8));
    }

    /**
     * Equal only when the lengths match and every position holds the same byte, so arrays of
     * different length never compare equal.
     */
    static boolean compareByteArray(byte[] first, byte[] second) {
        if (first.length == second.length) {
            for (int i = 0; i < second.length; i++) {
                if (first[i] != second[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (value & 255);
        bytes[2] = (byte) ((value >> 8) & 255);
        bytes[1] = (byte) ((value >> 16) & 255);
        bytes[0] = (byte) ((value >> 24) & 255);
        return bytes;
    }

    /**
     * Either side of the returned pair is null when its length field is zero or negative. The
     * header comes from the stream, but key and value are copied straight from data at fixed
     * offsets. For key "ab" and value "c", keyLength is 2, the value starts at offset 10, and the
     * frame is 11 bytes.
     */
    public static Pair<String, String> pareseDownBytes(byte[] data) {
        int offset;
        byte[] valueBytes;
        if (data != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            try {
                if (compareByteArray(readByte(stream, 2), DATA_TAG)) {
                    // The short is sign-extended, so a length field above 32767 turns negative and
                    // is treated as having no key.
                    int keyLength = bytesToShort(readByte(stream, 2));
                    int valueLength = bytesToInt(readByte(stream, 4));
                    String key = null;
                    // The 8-byte header holds the tag, the key length and the value length
                    if (data.length < 8) {
                        return null;
                    }
                    if (keyLength > 0) {
                        // Bounds checks keep each copy inside data; a length that runs past the
                        // end rejects the whole frame.
                        if (keyLength > data.length - 8) {
                            return null;
                        }
                        byte[] keyBytes = new byte[keyLength];
                        System.arraycopy(data, 8, keyBytes, 0, keyLength);
                        key = new String(keyBytes, "UTF-8");
                        offset = keyLength + 8;
                    } else {
                        offset = 8;
                    }
                    if (valueLength > 0) {
                        if (valueLength > data.length - offset) {
                            return null;
                        }
                        valueBytes = new byte[valueLength];
                        System.arraycopy(data, offset, valueBytes, 0, valueLength);
                    } else {
                        valueBytes = null;
                    }
                    return new Pair<>(key, valueBytes == null ? null : new String(valueBytes, "UTF-8"));
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * ByteArrayInputStream.read copies fewer bytes when data runs out, and the unread tail stays
     * zero, so a short input gives zero header fields instead of an exception.
     */
    static byte[] readByte(ByteArrayInputStream stream, int length) throws IOException {
        byte[] bytes = new byte[length];
        stream.read(bytes, 0, bytes.length);
        return bytes;
    }

    static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte) (value & 255);
        bytes[0] = (byte) ((value >> 8) & 255);
        return bytes;
    }

    /**
     * A null or empty key gives null. A null or empty value is written with length 0, which
     * pareseDownBytes reads back as a null value.
     */
    public static byte[] toUpBytes(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            byte[] valueBytes = TextUtils.isEmpty(value) ? new byte[0] : value.getBytes("UTF-8");
            stream.write(DATA_TAG);
            stream.write(shortToBytes((short) keyBytes.length));
            stream.write(intToBytes(valueBytes.length));
            stream.write(keyBytes);
            stream.write(valueBytes);
            result = stream.toByteArray();
        } catch (IOException e) {
        }
        return result;
    }
}
