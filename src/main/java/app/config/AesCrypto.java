/*
 * Builds AES encryption and decryption ciphers from a text key cut or padded to exactly 16 bytes,
 * and separately decrypts byte arrays with AES in CBC mode without padding under a caller-given
 * key. The constructor registers the SunJCE provider and keeps its two ciphers in public fields.
 * The static decrypt method uses neither those fields nor the default key.
 */
package app.config;

import android.util.Log;

import com.sun.crypto.provider.SunJCE;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /** 默认加密密钥 */
    public static String defaultKey = "YOUR_AES_KEY";

    // 加密器
    public Cipher encryptor = null;
    // 解密器
    public Cipher decryptor = null;

    /**
     * 类加载时使用默认密钥初始化一次
     */
    static {
        // Constructing once at class load registers the SunJCE provider before any caller builds
        // an instance; the object itself is not kept.
        new AesCrypto(null); //会自动读取默认密钥
    }

    /**
     * @param key 加密密钥，为 null 时使用默认密钥
     */
    public AesCrypto(String key) {
        Security.addProvider(new SunJCE());
        byte[] rawKey = null;
        byte[] keyByte = null;

        if (key == null) {
            key = defaultKey;
        }
        try {
            keyByte = key.getBytes("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // 强制约束“加密密钥长度为16”
        byte[] rawKeyNew = new byte[16];
        // The key is cut or zero-filled to 16 bytes: a 10-byte key keeps bytes 0 to 9 and leaves
        // 10 to 15 as zero, and a 20-byte key keeps only its first 16.
        int length = keyByte.length;
        if (length > rawKeyNew.length) {
            length = rawKeyNew.length;
        }
        for (int i = 0; i < length; i++) {
            rawKeyNew[i] = keyByte[i];
        }
        rawKey = rawKeyNew; // 对密钥进行补之后赋值给 rawKey

        SecretKeySpec secretKey = new SecretKeySpec(rawKey, "AES");
        // If setup fails, the trace is printed and the affected cipher fields stay null instead of
        // an exception reaching the caller.
        try {
            // 加密器
            encryptor = Cipher.getInstance("AES");
            encryptor.init(Cipher.ENCRYPT_MODE, secretKey); // 设置加密模式
            // 解密器
            decryptor = Cipher.getInstance("AES");
            decryptor.init(Cipher.DECRYPT_MODE, secretKey); // 设置解密模式
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用给定的密钥和密文进行解密。
     *
     * @param sKey     解密密钥（不能为空）
     * @param cipherBs 已加密的字节数组
     * @return 解密后的字符串，失败时返回 null
     */
    public static String decrypt(String sKey, byte[] cipherBs) {
        String result = null;
        try {
            // The key text must encode to 16, 24 or 32 bytes, and with no padding cipherBs must be
            // a whole number of 16-byte blocks; otherwise the exception is logged and null is
            // returned.
            SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,
                    new IvParameterSpec(new byte[cipher.getBlockSize()]));
            byte[] result_byte = cipher.doFinal(cipherBs);
            result = new String(result_byte);
        } catch (Exception e) {
            Log.e("test aes", e.toString());
        }
        return result;
    }
}
