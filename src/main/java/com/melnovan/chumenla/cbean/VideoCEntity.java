package com.melnovan.chumenla.cbean;

/**
 * Public fields with no accessors or checks. Because size is an int, it cannot hold values above
 * 2147483647.
 */
public class VideoCEntity {

	public String title;
	public String filePath;
	public int duration;
	public int size;

	public int ID;

}
