/*
 * Builds cipher-wrapped streams from classes and methods named in a configuration stream. load
 * reads those names and the key bytes once and resolves them into shared static constructors and
 * methods; each later wrap call creates a new cipher, initializes it for encryption or decryption
 * with a new key object, and wraps the stream with it. load must run successfully before wrapping,
 * or wrap returns null.
 */
package com.ucweb.data.stream;

import com.ucweb.base.platform.Reflect;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.crypto.Cipher;

public final class KeyedStreamWrappers {

    /** Class and method names as well as the key come from the configuration stream and are resolved by reflection. */
    public static void load(DataInputStream binary) {
        // Fields are read in a fixed order that must match the layout of the configuration stream.
        try {
            cipherInstanceName = binary.readUTF();
            cipherKeyInstanceName = binary.readUTF();
            String cipherKindClass = binary.readUTF();
            String cipherInputClass = binary.readUTF();
            String cipherOutputClass = binary.readUTF();
            String cipherKeyClass = binary.readUTF();
            String cipherModeParamClass = binary.readUTF();
            String cipherSetModeMethod = binary.readUTF();
            String cipherGetInstanceMethod = binary.readUTF();

            // The key length is an unsigned short (0 to 65535) and readFully needs that many
            // bytes; a shorter stream throws and the rest of loading stops.
            cipherKey = new byte[(int) binary.readUnsignedShort()];
            binary.readFully(cipherKey);

            Class<?> kind = Class.forName(cipherKindClass);
            // The key class needs a public constructor taking the key bytes and a name string,
            // used in wrap.
            keyCtor = Class.forName(cipherKeyClass).getConstructor(byte[].class, String.class);
            inputCtor = Class.forName(cipherInputClass).getConstructor(InputStream.class, kind);
            outputCtor = Class.forName(cipherOutputClass).getConstructor(OutputStream.class, kind);
            // The mode method takes an int mode and a parameter whose class is named in the
            // stream; wrap passes the key object there.
            setModeMethod = Reflect.getMethod(kind, cipherSetModeMethod, new Class[]{Integer.TYPE, Class.forName(cipherModeParamClass)});
            getInstanceMethod = Reflect.getMethod(kind, cipherGetInstanceMethod, new Class[]{String.class});
        } catch (Exception ignored) {
        }
    }

    public static OutputStream wrapOutput(OutputStream output) {
        return wrap(output, true);
    }

    public static InputStream wrapInput(InputStream input) {
        return wrap(input, false);
    }

    /**
     * Each call gets a fresh cipher and key, so streams do not share cipher state; any exception,
     * including one from unresolved fields, makes it return null.
     */
    private static <T> T wrap(T stream, boolean output) {
        @SuppressWarnings("unchecked") T result = null;
        try {
            // Invoked with no receiver, so the resolved instance method must be static and take
            // the instance name.
            Object cipher = Reflect.invoke(null, getInstanceMethod, cipherInstanceName);
            Object key = keyCtor.newInstance(cipherKey, cipherKeyInstanceName);
            // Output streams get encryption mode and input streams decryption mode.
            Reflect.invoke(cipher, setModeMethod, output ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);

            result = (T) (output ? outputCtor : inputCtor).newInstance(stream, cipher);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Static state written by load and only read by wrap.
     */
    private static String cipherInstanceName;
    private static String cipherKeyInstanceName;
    private static byte[] cipherKey;

    private static Constructor<?> keyCtor;
    private static Constructor<?> inputCtor;
    private static Constructor<?> outputCtor;
    private static Method setModeMethod;
    private static Method getInstanceMethod;
}
