/*
 * Base holder for request results: an integer code that starts at -999 until set, a description,
 * and ten extra strings, each starting empty.
 */
package com.melnovan.chumenla.cbean.base;

/** 
 * @ClassName: CxrRequestBaseInfo 
 * @Description: 请求返回对象的基类
 */
public class CxrRequestBaseInfo {
	public int resultCode=-999;
	public String resultDes="";
	public String resultExtra="";
	public String resultExtra2="";
	public String resultExtra3="";
	public String resultExtra4="";
	public String resultExtra5="";
	public String resultExtra6="";
	public String resultExtra7="";
	public String resultExtra8="";
	public String resultExtra9="";
	public String resultExtra10="";
}
