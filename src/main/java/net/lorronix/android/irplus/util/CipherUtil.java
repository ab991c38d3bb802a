package net.lorronix.android.irplus.util;

import java.security.GeneralSecurityException;

/**
 * STAND-IN: the decryption of the app's encrypted cache is not part of this build. This class
 * holds no key and no working decoder; every call refuses, so DeviceStore.loadEncryptedCache
 * gives null.
 */
public class CipherUtil {

	public static byte[] decrypt(String transformation, byte[] data) throws GeneralSecurityException {
		throw new GeneralSecurityException("decryption is not available in this build");
	}
}
