/*
 * Encodes text for data files with AES/CBC/PKCS5Padding under a 128-bit key derived from a fixed
 * string. A fresh random 16-byte IV is put in front of the ciphertext, and the whole is Base64
 * encoded without line breaks. decode splits the IV back off. Both methods return "" on any
 * failure instead of throwing.
 */
package com.rentenix;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据文件的AES编码：AES/CBC/PKCS5Padding，随机IV放在密文前，整体Base64成一行文本
 */
public class AES {
	/** 本应用固定的密钥来源 */
	private static final String KEY_SOURCE = "com.rentenix.AES data file key";
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	
	/** 由固定文本生成的128位密钥 */
	private static SecretKeySpec key() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes("UTF-8"));
		// The first 16 bytes of the SHA-256 digest form the AES-128 key, so every call yields the
		// same key.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
	
	/** 编码，失败时为"" */
	public String encode(String text){
		try{
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] secrt = cipher.doFinal(text.getBytes("UTF-8"));
			// Layout: bytes 0–15 are the IV and the rest is ciphertext. For example, 5 bytes of
			// text pad to 16, giving 32 bytes in all and 44 Base64 characters.
			byte[] all = new byte[iv.length + secrt.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(secrt, 0, all, iv.length, secrt.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		}catch(Exception e){
			return "";
		}
	}
	
	/** 解码，不是本类编码的文本得到"" */
	public String decode(String text){
		try{
			byte[] all = Base64.decode(text.trim(), Base64.NO_WRAP);
			// Sixteen bytes or fewer cannot hold the IV plus at least one cipher block.
			if(all.length <= 16) return "";
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
			byte[] plain = cipher.doFinal(all, 16, all.length - 16);
			return new String(plain, "UTF-8");
		}catch(Exception e){
			return "";
		}
	}
}
