package com.melnovan.chumenla.cbean;

/** One sticker of a package: its name (sent as "eid") and the URL of its picture. */
public class EmojiCInfo {
	private String Name;
	private String Pic;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPic() {
		return Pic;
	}

	public void setPic(String pic) {
		Pic = pic;
	}
}
