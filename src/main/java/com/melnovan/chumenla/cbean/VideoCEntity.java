package com.melnovan.chumenla.cbean;

/**
 * Public fields with no accessors or checks. size is a long, so it also holds sizes above
 * 2147483647.
 */
public class VideoCEntity {

	public String title;
	public String filePath;
	public int duration;
	public long size;

	public int ID;

}
