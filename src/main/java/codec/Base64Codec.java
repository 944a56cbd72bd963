package codec;

import android.util.Base64;

/**
 * Base64 of the RSA public keys sent to the server, on one line.
 */
public final class Base64Codec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
