/*
 * Runs the whole cipher in the constructor: for each byte, assemble folds the key state through
 * eight code rounds into a 16-bit value, whose two bytes XORed together give the keystream byte,
 * and the key state is then XORed with the plain byte. x1a2 and si carry over from byte to byte,
 * while i restarts at 0 for each byte.
 */
package cn.zenbedex.smartlight.PC1;

/**
 * PC1 stream cipher with a 128-bit key, the frame cipher of the light protocol. Each byte is
 * XORed with a keystream byte, and the key is then mixed with the plain byte, so encryption and
 * decryption differ only in which byte feeds the key. Every instance starts from the same key.
 */
abstract class Cipher {

    private static final byte[] KEY = "ZenbedexLightKey".getBytes();

    private final int[] key = new int[16];
    private final int[] x1a0 = new int[8];
    private int x1a2, si, i;
    private final byte[] output;

    Cipher(byte[] input, boolean encrypt) {
        for (int k = 0; k < 16; k++) key[k] = KEY[k] & 0xff;
        output = new byte[input.length];
        for (int n = 0; n < input.length; n++) {
            int inter = assemble();
            // Folds the 16-bit value to one byte, e.g. 0x1234 gives 0x12 ^ 0x34 = 0x26.
            int mask = (inter >> 8) ^ (inter & 0xff);
            int in = input[n] & 0xff;
            int out = in ^ mask;
            int plain = encrypt ? in : out;
            // Both directions feed the plain byte into the key state, so decryption rebuilds the
            // same key state, and so the same keystream, as encryption.
            for (int k = 0; k < 16; k++) key[k] ^= plain;
            output[n] = (byte) out;
        }
    }

    public byte[] output() {
        return output;
    }

    private int assemble() {
        x1a0[0] = (key[0] << 8) | key[1];
        int inter = code();
        for (int k = 1; k < 8; k++) {
            // x1a0[k - 1] was just rewritten by code, so each word chains on the previous round's
            // result.
            x1a0[k] = x1a0[k - 1] ^ ((key[2 * k] << 8) | key[2 * k + 1]);
            inter ^= code();
        }
        // The next byte's rounds start again at word 0.
        i = 0;
        return inter;
    }

    private int code() {
        int dx = (x1a2 + i) & 0xffff;
        int ax = x1a0[i];
        int cx = 0x015a;
        int bx = 0x4e35;
        int tmp = ax; ax = si; si = tmp;
        tmp = ax; ax = dx; dx = tmp;
        // Each product has one factor no larger than 0x4e35, so it stays within int range before
        // the 16-bit mask.
        if (ax != 0) ax = (ax * bx) & 0xffff;
        tmp = ax; ax = cx; cx = tmp;
        if (ax != 0) {
            ax = (ax * si) & 0xffff;
            cx = (ax + cx) & 0xffff;
        }
        tmp = ax; ax = si; si = tmp;
        ax = (ax * bx) & 0xffff;
        dx = (cx + dx) & 0xffff;
        ax = (ax + 1) & 0xffff;
        x1a2 = dx;
        x1a0[i] = ax;
        i++;
        return ax ^ dx;
    }
}
