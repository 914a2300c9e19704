/*
 * Decryption entry point: the recovered plain bytes feed the key state.
 */
package cn.zenbedex.smartlight.PC1;

/**
 * Decrypts a frame made by {@link Encrypt}; the output has the input's length.
 */
public class Decrypt extends Cipher {
    public Decrypt(byte[] input) {
        super(input, false);
    }
}
