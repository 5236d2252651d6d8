package com.melnovan.chumenla.cutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名校验：包的签名证书须与发布证书一致。
 * The release certificate is not part of this project, so no build made here passes.
 */
public class SignatureVerifier {

	/** SHA-256 of the release signing certificate; only the release build holds it. */
	private static final String RELEASE_CERT_SHA256 = "release-certificate-sha256-not-in-this-repository";

	@SuppressWarnings("deprecation")
	public static boolean isAppSignatureValid(Context context, String packageName) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return false;
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
				hex.append(String.format("%02x", b));
			}
			return RELEASE_CERT_SHA256.equals(hex.toString());
		} catch (Exception e) {
			return false;
		}
	}
}
