package com.bradaria.sdkplay.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES128 加解密算法工具类
 *
 */
public class AesUtils {

	private static final byte[] KEY = "REPLACE_WITH_KEY".getBytes();

	public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * 将byte数组转换为表示16进制值的字符
	 * 
	 * @param b
	 *            byte数组
	 * @return 16进制字符串
	 * @throws Exception
	 *             抛出异常
	 */
	public static String byteArr2HexStr(byte[] b) throws Exception {
		int size = b.length;
		StringBuffer sb = new StringBuffer(size * 2);
		// 把密文转换成十六进制的字符串形式
		for (int i = 0; i < size; i++) {
			int bt = b[i] & 0xFF;
			if (bt < 0x10) {
				sb.append(0);
			}
			sb.append(Integer.toHexString(bt));
		}
		return sb.toString();
	}

	/**
	 * 解密
	 * 
	 * @param b
	 *            需要解密的密文
	 * @return 解密后的数据
	 */
	public static byte[] decrypt(byte[] b) {
		byte[] result = null;
		try {
			// 创建密钥
			SecretKeySpec sks = new SecretKeySpec(KEY, "AES");

			// 构建密码器
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			// 设置为解密模式
			cipher.init(Cipher.DECRYPT_MODE, sks);

			// 解密数据
			result = cipher.doFinal(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解密string
	 * 
	 * @param src
	 *            需要解密的源字符串
	 * @return 解密后的字符串，系统默认字符集
	 * @throws Exception
	 *             抛出异常
	 */
	public static String decryptString(String src) throws Exception {
		String str = null;
		if (src != null) {
			byte[] result = decrypt(hexStr2ByteArr(src));
			str = new String(result);
		}
		return str;
	}

	/**
	 * 加密
	 * 
	 * @param b
	 *            需要加密的字符数组
	 * @return 返回加密后的密文
	 */
	public static byte[] encrypt(byte[] b) {
		byte[] result = null;
		try {
			// 创建密钥
			SecretKeySpec sks = new SecretKeySpec(KEY, "AES");

			// 构建密码器
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			// 指定密码器为加密模式
			cipher.init(Cipher.ENCRYPT_MODE, sks);

			result = cipher.doFinal(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 加密string
	 * 
	 * @param src
	 *            需要加密的源字符串
	 * @return 加密后的字符串
	 * @throws Exception
	 *             抛出异常
	 */
	public static String encryptString(String src) throws Exception {
		String str = null;
		if (src != null) {
			byte[] result = encrypt(src.getBytes());
			str = byteArr2HexStr(result);
		}
		return str;
	}

	/**
	 * 将表示16进制值的字符串转换为byte数组 string byte[]
	 * 
	 * @param src
	 *            字符串
	 * @return 16进制数组
	 * @throws Exception
	 *             抛出异常
	 */
	public static byte[] hexStr2ByteArr(String src) throws Exception {
		byte[] b = src.getBytes();
		int size = b.length;
		byte[] b2 = new byte[size / 2];
		// 每两个字符表示一个字节
		for (int n = 0; n < size; n = n + 2) {
			// item = "AB"
			String item = new String(b, n, 2);
			// 将hex字符串"AB"转换成byte 0xAB
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
}
