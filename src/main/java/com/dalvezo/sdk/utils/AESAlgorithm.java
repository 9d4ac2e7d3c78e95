package com.dalvezo.sdk.utils;

public class AESAlgorithm {
	static {
		System.loadLibrary("AES");
	}

	/**
	 * AES加密算法
	 *
	 * @param in
	 *            需要加密的明文消息
	 * @param out
	 *            输出的密文消息
	 * @param len
	 *            明文消息的长度
	 * @return 密文消息的长度
	 */
	public static synchronized native int Encrypt(byte[] in, byte[] out, int len);

	/**
	 * AES解密算法
	 *
	 * @param in
	 *            需要解密的密文消息
	 * @param out
	 *            解密后的明文消息
	 * @param seckeysBasc64
	 *            加密时所用的密钥
	 * @param len
	 *            密文的长度
	 * @return 明文的长度
	 */
	public static synchronized native int Decrypt(byte[] in, byte[] out,
			byte[] seckeysBasc64, int len);
}
