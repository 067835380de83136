/*
 * Signs a string with an RSA private key using SHA1withRSA over the string's UTF-8 bytes, and
 * returns the signature as Base64.
 */
package com.raltedex.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Rsa {
	/**
	 * 用商户私钥(PKCS8, Base64)对内容做SHA1withRSA签名，返回Base64
	 */
	public static String sign(String content, String privateKey) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SHA1withRSA");
		// The key text is Base64-decoded and parsed as PKCS8; a key that does not parse raises
		// GeneralSecurityException to the caller.
		signature.initSign(KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the output on a single line.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
