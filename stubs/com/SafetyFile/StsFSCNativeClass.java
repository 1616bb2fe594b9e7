// Stand-in for the native content decrypter (JNI); it holds no key of its own.
package com.SafetyFile;

import java.nio.charset.StandardCharsets;

/** Symmetric XOR transform with the given key, decoded as UTF-8. */
public class StsFSCNativeClass {
    public static String SimpleDataDeCrypt2(byte[] data, int length, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }
}
