/*
 * Signs request data with SHA256withRSA, using an RSA private key read as PKCS#8 bytes from the
 * app asset uma/uma.0, and returns raw bytes or single-line Base64. One instance is kept in Holder
 * and built on the first getInstance call from UMA.getContext(). Because create turns any failure
 * into null, a failed first load makes getInstance return null for the rest of the process.
 */
package metrics.analytics;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.Nullable;

import app.net.SneakyThrow;

import com.torletro.uma.IoUtils;
import com.torletro.uma.UMA;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public final class RequestSigner {
    public final PrivateKey privateKey;

    public RequestSigner(Context context) {
        InputStream fileInputStream = null;
        try {
            fileInputStream = context.getAssets().open("uma/uma.0");
            privateKey = loadPrivateKey(fileInputStream);
        } catch (Throwable throwable) {
            // Any failure, from a missing asset to a malformed key, leaves the constructor as an
            // exception, and the finally block still closes the stream.
            throw SneakyThrow.rethrow(throwable);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    public static PrivateKey loadPrivateKey(InputStream fileInputStream) throws Exception {
        byte[] pkcs8ByteArray = IoUtils.readFully(fileInputStream);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8ByteArray);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    public byte[] sign(PrivateKey privateKey, byte[] data) {
        try {
            // Each call gets a new Signature, since a Signature holds state between initSign,
            // update and sign and must not be shared across threads.
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(privateKey);
            sig.update(data);
            byte[] sigBytes = sig.sign();
            return sigBytes;
        } catch (Throwable throwable) {
            throw SneakyThrow.rethrow(throwable);
        }
    }

    public String signToBase64(byte[] data) {
        byte[] sigBytes = signBytes(data);
        // An RSA signature is as long as the key modulus, so a 2048-bit key yields 256 bytes and
        // 344 Base64 characters.
        return Base64.encodeToString(sigBytes, Base64.NO_WRAP);
    }

    public byte[] signBytes(byte[] data) {
        return sign(privateKey, data);
    }

    public String signString(String string) {
        try {
            return signToBase64(string.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable throwable) {
            throw SneakyThrow.rethrow(throwable);
        }
    }

    @Nullable // fail but no exception
    public static RequestSigner create(Context context) {
        try {
            return new RequestSigner(context);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Nullable
    public static RequestSigner getInstance() {
        return Holder.INSTANCE;
    }

    // initialization-on-demand holder idiom
    public static class Holder {
        @Nullable
        public static final RequestSigner INSTANCE = RequestSigner.create(UMA.getContext());
    }
}
