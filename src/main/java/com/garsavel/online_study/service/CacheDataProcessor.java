package com.garsavel.online_study.service;

/**
 * Scrambles cached xml and jpg data in place. Each byte is XORed with a key byte that depends only
 * on its absolute offset in the file, so the same call both scrambles and restores, and a file can
 * be processed in chunks: pass each chunk with the file offset of its first byte.
 * Key at file offset p: xml ((p * 31 + 7) & 0xff), jpg ((p * 13 + 5) & 0xff).
 */
public class CacheDataProcessor {

    /**
     * Processes b[0, len), where b[0] sits at fileOffset in the file.
     */
    public static void xorXmlData(byte[] b, int fileOffset, int len) {
        for (int i = 0; i < len; i++) {
            int p = fileOffset + i;
            b[i] ^= (byte) ((p * 31 + 7) & 0xff);
        }
    }

    /**
     * Processes b[0, len), where b[0] sits at fileOffset in the file.
     */
    public static void xorJpgData(byte[] b, int fileOffset, int len) {
        for (int i = 0; i < len; i++) {
            int p = fileOffset + i;
            b[i] ^= (byte) ((p * 13 + 5) & 0xff);
        }
    }
}
