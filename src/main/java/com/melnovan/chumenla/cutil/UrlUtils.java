package com.melnovan.chumenla.cutil;

public class UrlUtils {

	// The thumbnail sits beside the image with a "th" prefix: "/a/b.jpg" gives "/a/thb.jpg".
	public static String getThumbnailPath(String path) {
		int i = path.lastIndexOf("/") + 1;
		return path.substring(0, i) + "th" + path.substring(i);
	}
}
