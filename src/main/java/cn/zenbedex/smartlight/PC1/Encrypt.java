/*
 * Encryption entry point: each input byte feeds the key state.
 */
package cn.zenbedex.smartlight.PC1;

/**
 * Encrypts a frame with the PC1 cipher; the output has the input's length.
 */
public class Encrypt extends Cipher {
    public Encrypt(byte[] input) {
        super(input, true);
    }
}
