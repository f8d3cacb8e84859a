/*
 * Adds shared request parameters (version code, the ticket token when one exists, and a
 * millisecond timestamp) to an outgoing request, then signs it. Signing lowercases the parameter
 * keys, sorts them through a TreeMap, joins each key with its non-null value, wraps that text in
 * the key on both sides, and returns the uppercase MD5 hex. The sign must be put after every other
 * parameter so the digest covers them. A request that already carries a sign is left as it is.
 */
package com.dalrotia.goddess.library.util;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.utils.Utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ApiUtils {

	public static final String CHARSET = "UTF-8";

	public static void packagingArgument(ApiParams request) {
		// An existing sign means this request was already packaged, so returning keeps its earlier
		// timestamp and signature.
		if (null != request.get("sign"))
			return;
		int version = Utility.getVersionCode();
		request.put("v", version + "");
		if (TataApplication.getTicket() != null) {
			request.put("token", TataApplication.getTicket().Token);
		}
		request.put("timestamp", System.currentTimeMillis() + "");

		try {
			// If signing throws, the trace is printed and the request is sent on without a sign.
			request.put("sign", signRequestParams(request, version));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void packagingAdArgument(ApiParams request) {
		if (null != request.get("sign"))
			return;
		int version = Utility.getVersionCode();

		request.put("v", version + "");

		request.put("timestamp", System.currentTimeMillis() + "");

		try {
			request.put("sign", signRequestParams(request, "cwb-secret"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs only when the native lookup reports a positive length; otherwise the result is null.
	 */
	public static String signRequestParams(Map<String, String> parameters, int version) throws IOException {
		byte[] sec = new byte[255];
		int secretLength = JNIUtils.getSecret(version, sec);
		String sign = null;
		if (secretLength > 0) {
			String secret = "" + secretLength;
			sign = signRequestParams(parameters, secret);
		}
		return sign;
	}

	public static String signRequestParams(Map<String, String> parameters, String secret) throws IOException {

		TreeMap<String, String> tree = new TreeMap<String, String>();
		Iterator<String> iter = parameters.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// Keys that differ only in case collapse to one entry, and the value iterated last
			// wins.
			tree.put(key.toLowerCase(), parameters.get(key));
		}
		StringBuilder query = new StringBuilder();
		iter = tree.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// Null values are skipped. For example, {B:"2", a:"1"} becomes "a1b2" before hashing.
			if (tree.get(key) != null) {
				query.append(key).append(tree.get(key));
			}
		}
		String sign = MD5Encode(secret + query.toString() + secret);
		return sign.toUpperCase();
	}

	/**
	 * @Description (MD5加密)
	 */
	public static String MD5Encode(String origin) {
		String resultString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(origin.getBytes(CHARSET));
			byte[] bt = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < bt.length; offset++) {
				// Java bytes are signed, so adding 256 maps -1 to 255. Padding values below 16
				// keeps every byte at two hex digits, 32 in all.
				int i = bt[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			resultString = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Stays null if MD5 or UTF-8 is not available.
		return resultString;
	}

}
