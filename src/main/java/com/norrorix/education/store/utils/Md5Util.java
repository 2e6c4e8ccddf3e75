/*
 * Computes MD5 digests and renders them as uppercase hexadecimal strings; md5HexOfString hashes a
 * string's bytes in the platform default charset, and md5Hex hashes raw bytes. Null or empty
 * input, or an unavailable algorithm, yields an empty string from the hex methods and null from
 * md5Digest.
 */
package com.norrorix.education.store.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


/**
 * Md5加密
 */
public final class Md5Util {

  private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
          '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String md5HexOfString(final String string) {
    if (string == null || string.length() == 0) {
      return "";
    }
    return md5Hex(string.getBytes());
  }

	public static String md5Hex(final byte[] bytes) {
    return toHex(md5Digest(bytes));
  }

	public static byte[] md5Digest(final byte[] bytes) {
    return digest(bytes, "MD5");
  }

	private static byte[] digest(final byte[] bytes, final String algorithm) {
    byte[] digest = null;
    if (bytes != null && bytes.length > 0) {
      try {
        final MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(bytes);
        digest = md.digest();
      } catch (NoSuchAlgorithmException e) {
        ThrowableExtension
            .printStackTrace( e);
      }
    }
    return digest;
  }

	private static String toHex(final byte[] bytes) {
    if (bytes == null) {
      return "";
    }
    final int len = bytes.length;
    if (len <= 0) {
      return "";
    }
    final char[] buf = new char[len << 1];
    for (int i = 0, j = 0; i < len; i++) {
      // Each byte becomes two characters, high nibble first; masking with 0x0F removes sign
      // extension, so byte -1 gives "FF".
      buf[j++] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
      buf[j++] = HEX_DIGITS[bytes[i] & 0x0F];
    }
    return new String(buf);
  }
}
