/*
 * Holds the three texts of a dialog (title, content and button label), each null until set.
 */
package com.melnovan.chumenla.cbean;

public class DialogCContentInfo {
	private String Title;
	private String Content;
	private String Button;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getButton() {
		return Button;
	}

	public void setButton(String button) {
		Button = button;
	}
}
