/*
 * Extends the base result with one typed payload, null until set, and a list of payloads that
 * starts as an empty ArrayList and can be replaced whole.
 */
package com.melnovan.chumenla.cbean.base;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: CxrRequestInfo 
 * @Description: 封装返回对象
 */
public class CxrRequestInfo< E> extends CxrRequestBaseInfo  {
	private E Info;
	private List<E> ListInfo = new ArrayList<E>();

	public E getInfo() {
		return Info;
	}

	public void setInfo(E info) {
		Info = info;
	}

	public List<E> getListInfo() {
		return ListInfo;
	}

	public void setListInfo(List<E> listInfo) {
		ListInfo = listInfo;
	}

}
