/*
 * Checks that Rsa.sign produces a signature the JDK's SHA1withRSA verifier accepts with the
 * matching public key. Rsa.sign takes the order text and a Base64 PKCS#8 private key (the form
 * getEncoded returns for an RSA private key) and returns the signature in Base64.
 */
package com.raltedex.alipay;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaTest {
	@Test
	public void signVerifiesWithPublicKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A fresh 1024-bit key pair is made on each run, so no fixed key material is needed.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String order = "partner=\"2088\"&subject=\"相机\"&total_fee=\"9.5\"";

		String sign = Rsa.sign(order, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT));

		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(pair.getPublic());
		// Verification runs over the UTF-8 bytes; the order contains Chinese text, so signing with
		// any other charset would fail this check.
		check.update(order.getBytes(StandardCharsets.UTF_8));
		assertTrue(check.verify(Base64.decode(sign, Base64.DEFAULT)));
	}
}
