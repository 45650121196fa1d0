/*
 * Gathers static helpers that turn strings and bytes into other forms: a 32-bit string hash, SHA-1
 * as uppercase hex, AES and RSA encryption carried as Base64 text, Deflate compression, JPEG
 * bitmaps as Base64, and URL form encoding. The string overloads convert text to UTF-8 bytes, pass
 * them to the byte overloads, then Base64-encode the result, and the decrypt and decompress paths
 * run the same steps in reverse. Only constant tables are shared, so the calls need no order. Most
 * string helpers report failure by returning an empty string or null rather than throwing.
 */
package com.ixdano.wkw.utils.util;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.ixdano.wkw.utils.Asserts;
import com.ixdano.wkw.utils.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptDecryptUtil {


	private static final String TAG = EncryptDecryptUtil.class.getSimpleName();
	private static final Charset UTF8 = Charsets.UTF8;
	/**
	 * Indexed by a 4-bit value 0..15, so the hex output is always uppercase.
	 */
	private static final char HEX_CHARS[] = "0123456789ABCDEF".toCharArray();

	/**
	 * @desc 快速计算字符串的hash值
	 * @param value
	 *            待计算的字符串
	 * @return int
	 */
	public static final int hashBKDR(final CharSequence value) {
		long hash = 0;
		long seed = 131;
		// Each step multiplies by 131, adds the char and masks to 32 bits so the long stays small;
		// "ab" gives 97*131+98 = 12805. The final cast reads the 32 bits as signed, so results
		// above 0x7FFFFFFF come out negative.
		for (int i = 0, len = value.length(); i < len; ++i) {
			hash = ((hash * seed) + value.charAt(i)) & 0xFFFFFFFFL;
		}
		return (int) hash;
	}

	/**
	 * @desc 计算byte[]的sha1值并转换为字符串
	 * @param bytes
	 *            生成sha1值所用的参数
	 * @return sha1值
	 */
	public static String hashSHA(final byte[] bytes) {
		Asserts.checkNotNull(bytes);
		try {
			// If no provider offers SHA-1, the error is logged and null is returned, so callers
			// must handle null.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(bytes);
			return stringBytes(digest);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Hash error", e);
			return null;
		}
	}

	public static String stringBytes(byte[] bytes) {
		// Each byte becomes two hex digits, hence twice the length. The shift sign-extends
		// negative bytes and the mask undoes it, so byte -1 (0xFF) picks index 15 twice and gives
		// "FF".
		StringBuilder sb = new StringBuilder(bytes.length << 1);
		for (byte b : bytes) {
			sb.append(HEX_CHARS[(b >> 4) & 0xf]);
			sb.append(HEX_CHARS[b & 0xf]);
		}
		return sb.toString();
	}

	public static final byte[] encryptAES128(final byte[] bytes, byte[] key) throws Exception {
		// SecretKeySpec accepts any length, so a key that is not 16, 24 or 32 bytes only fails
		// when init throws. PKCS5 padding rounds the output up to the next multiple of 16: 5 bytes
		// give 16, and 16 bytes give 32.
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(bytes);
		return encrypted;
	}

	/**
	 * AES128解密
	 *
	 * @param bytes
	 *            待解密的字符
	 * @return 解密后的字符
	 * @throws Exception
	 */
	public static final byte[] decryptAES128(final byte[] bytes, byte[] key) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Input must be a multiple of 16 bytes made with the same key; a wrong key usually shows
		// up as a BadPaddingException from doFinal.
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(bytes);
		return decrypted;
	}

	/**
	 * @desc 将给定的字符串使用AES128进行加密
	 * @param str
	 *            待加密的字符串
	 * @param key
	 *            加密时所用的密钥
	 * @return 加密后的字符串
	 */
	public static String encryptAES128(String str, String key) {
		try {
			byte[] sbytes = str.getBytes(UTF8);
			// The key string's UTF-8 bytes are the raw AES key, so a 16-character ASCII key gives
			// a 16-byte key, while multi-byte characters change the count. Any failure, including
			// a null argument, ends in the empty-string return.
			byte[] kbytes = key.getBytes(UTF8);
			byte[] ebytes = encryptAES128(sbytes, kbytes);
			String encoded = Base64.encodeToString(ebytes, Base64.NO_WRAP);
			return encoded;
		} catch (Exception e) {
			// do nothing
		}
		return "";
	}

	/**
	 * @desc 将给定字符串使用AES128解密
	 * @param str
	 *            带解密的字符串
	 * @param key
	 *            解密时所用到的key
	 * @return 解密后的字符串
	 */
	public static String decryptAES128(String str, String key) {
		try {
			// DEFAULT decoding accepts the NO_WRAP text made by the encrypting overload.
			byte[] sbytes = Base64.decode(str, Base64.DEFAULT);
			byte[] kbytes = key.getBytes(UTF8);
			// Padding errors and every other exception both reach the empty-string return, so ""
			// looks the same as a decrypted empty plaintext.
			byte[] ebytes = decryptAES128(sbytes, kbytes);
			String encoded = new String(ebytes, UTF8);
			return encoded;
		} catch (BadPaddingException e) {
			// do nothing
		} catch (Exception e) {
			// do nothing
		}
		return "";
	}

	public static String encryptRSA(String str, Key key) {
		try {
			byte[] sbytes = str.getBytes(UTF8);
			// PKCS#1 v1.5 caps one block at the modulus size minus 11 bytes, e.g. 245 UTF-8 bytes
			// for a 2048-bit key; longer text makes doFinal throw and returns "".
			byte[] ebytes = encryptRSA(sbytes, key);
			String encoded = Base64.encodeToString(ebytes, Base64.NO_WRAP);
			return encoded;
		} catch (Exception e) {
			// do nothing
		}
		return "";
	}

	/**
	 * @desc 将给定字符串使用RSA解密
	 * @param str
	 *            待解密的字符串
	 * @param key
	 *            解密时使用的key
	 * @return 解密后的字符串
	 */
	public static String decryptRSA(String str, Key key) {
		try {
			// NO_WRAP matches the Base64 form that the string encryptRSA produces.
			byte[] sbytes = Base64.decode(str, Base64.NO_WRAP);
			byte[] dbytes = decryptRSA(sbytes, key);
			String result = new String(dbytes, UTF8);
			return result;
		} catch (BadPaddingException e) {
			// do nothing
		} catch (Exception e) {
			// do nothing
		}
		return "";
	}

	/**
	 * 加密
	 *
	 * @param content
	 *            需要加密的内容
	 * @param key
	 *            公钥
	 * @return 加密后的内容
	 */
	public static byte[] encryptRSA(byte[] content, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The whole input goes through one doFinal with no chunking; the output is always as long
		// as the modulus, e.g. 256 bytes for a 2048-bit key.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encryptByte = cipher.doFinal(content);
		return encryptByte;
	}

	/**
	 * 解密
	 *
	 * @param content
	 *            待解密内容
	 * @param key
	 *            私钥
	 * @return 解密后的内容
	 */
	public static byte[] decryptRSA(byte[] content, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The content must be exactly one RSA block made with the matching key of the pair.
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decryptedData = cipher.doFinal(content);
		return decryptedData;
	}

	public static String encodeBase64(byte[] data) {
		// Null input gives null instead of throwing.
		if (data == null) {
			return null;
		}
		String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
		return encoded;
	}

	public static byte[] decodeBase64(String str) {
		// Null or malformed Base64 gives null, as the IllegalArgumentException is caught.
		if (str != null) {
			try {
				return Base64.decode(str, Base64.NO_WRAP);
			} catch (IllegalArgumentException ignored) {
				// do nothing
			}
		}
		return null;
	}

	/**
	 * @desc 给定的字符串进行Deflate压缩
	 * @param s
	 *            待压缩的字符串
	 * @return 压缩后的结果
	 */
	public static String compressStringToBase64(String s) {
		return compressStringToBase64(s, Deflater.BEST_SPEED);
	}

	/**
	 * @desc 将给定的字符串进行Deflate压缩（level参数未使用，固定使用最快压缩）
	 * @param s
	 *            待压缩的字符串
	 * @param level
	 *            压缩等级
	 * @return 压缩后的结果
	 */
	public static String compressStringToBase64(String s, int level) {
		return Base64.encodeToString(compressBytes(s.getBytes(UTF8)), Base64.NO_WRAP);
	}

	/**
	 * @desc 将给定的字符串进行Deflate解压缩
	 * @param s
	 *            带Base64解码并解压缩的字符串
	 * @return 解码后的字符串
	 */
	public static String decompressStringFromBase64(String s) {
		// Reverses compressStringToBase64. Bad Base64 throws IllegalArgumentException, which is
		// not caught here.
		return new String(decompressBytes(Base64.decode(s, Base64.NO_WRAP)), UTF8);
	}

	// bitmap转base64编码
	public static String compressBitmapToBase64(Bitmap bitmap) {

		String base64 = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				// JPEG at quality 100; a null bitmap skips everything and returns null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
				// it, and the close in finally repeats without harm.
				baos.flush();
				baos.close();

				byte[] byteImageData = baos.toByteArray();

				base64 = Base64.encodeToString(byteImageData, Base64.NO_WRAP);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return base64;
	}

	/**
	 * @desc 快速压缩字节数组内容
	 * @param data
	 *            待压缩的字节数组
	 * @return 压缩后的结果
	 */
	public static byte[] compressBytes(final byte[] data) {
		return compressBytes(data, 0, data.length, Deflater.BEST_SPEED);
	}

	/**
	 * @desc 将字节数组中指定范围的内容压缩
	 * @param data
	 *            待压缩的字节数组
	 * @param offset
	 *            起始位置
	 * @param len
	 *            指定长度
	 * @return 压缩后的内容
	 */
	public static byte[] compressBytes(final byte[] data, int offset, int len) {
		return compressBytes(data, offset, len, Deflater.BEST_SPEED);
	}

	public static byte[] compressBytes(final byte[] data, int level) {
		return compressBytes(data, 0, data.length, level);
	}

	/**
	 * @desc 快速压缩字节数组内容
	 * @param data
	 *            待压缩的字节数组
	 * @param len
	 *            指定长度
	 * @return 压缩后的内容
	 */
	public static byte[] compressBytes(final byte[] data, int offset, int len, int level) {
		byte[] compressed = null;
		try {
			// The buffer starts at half the input, e.g. 1000 bytes reserve 500, and grows as
			// needed. The default Deflater writes zlib framing, which the InflaterOutputStream in
			// decompressBytes expects; finish() writes the last deflated bytes before they are
			// read.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(len >> 1);
			DeflaterOutputStream gzipos = new DeflaterOutputStream(baos, new Deflater(level));
			gzipos.write(data, offset, len);
			gzipos.finish();
			gzipos.close();
			compressed = baos.toByteArray();
		} catch (IOException e) {
			// do nothing
		}
		return compressed;
	}

	/**
	 * @desc 快速解压字节数组
	 * @param data
	 *            待解压的字节数组
	 * @return 解压缩后的内容
	 */
	public static byte[] decompressBytes(final byte[] data) {
		return decompressBytes(data, 0, data.length);
	}

	/**
	 * @desc 快速解压字节数组
	 * @param data
	 *            待解压缩的字节数组
	 * @param len
	 *            指定长度
	 * @return 解压缩后的内容
	 */
	public static byte[] decompressBytes(final byte[] data, int offset, int len) {
		byte[] decompressed = null;
		try {
			// The buffer starts at twice the input. close() writes any remaining inflated bytes;
			// input that is not a zlib stream raises a ZipException, which is an IOException, so
			// null is returned.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(len << 1);
			OutputStream gzipos = new InflaterOutputStream(baos);
			gzipos.write(data, offset, len);
			gzipos.close();
			decompressed = baos.toByteArray();
		} catch (IOException e) {
			// do nothing
		}
		return decompressed;
	}

	/**
	 * @desc 将字节数组进行压缩到指定的写输出流
	 * @param data
	 *            待压缩的字节数组
	 * @param dst
	 *            指定的输出流
	 */
	public static void compressTo(final byte[] data, final OutputStream dst) throws IOException {
		// finish() ends the deflate stream without closing dst, so the caller still owns dst and
		// can write more to it.
		DeflaterOutputStream gzipos = new DeflaterOutputStream(dst);
		gzipos.write(data);
		gzipos.finish();
	}

	public static String toURLEncoded(String paramString) {
		// Null and empty input both return "" before any encoding.
		if (paramString == null || paramString.equals("")) {
			return "";
		}

		try {
			// getBytes() uses the platform charset, which is UTF-8 on Android, so the text passes
			// through unchanged. URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
			String str = new String(paramString.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception localException) {
		}

		return "";
	}

	public static String toURLDecoded(String paramString) {
		if (paramString == null || paramString.equals("")) {
			return "";
		}

		try {
			String str = new String(paramString.getBytes(), "UTF-8");
			// Decoding turns "+" back into a space; a malformed % escape throws
			// IllegalArgumentException, which is caught and gives "".
			str = URLDecoder.decode(str, "UTF-8");
			return str;
		} catch (Exception localException) {
		}

		return "";
	}
}
