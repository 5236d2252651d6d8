/*
 * Holds a picture and a link, plus a list of further entries of this same type, all bound by
 * JsonParser.parseAdvert from a reply's "result".
 */
package com.melnovan.chumenla.cbean;

import java.util.List;

public class AdvertCInfo {
	private String Pic;
	private String Url;
	private List<AdvertCInfo> BannerInfos;

	public String getPic() {
		return Pic;
	}

	public void setPic(String pic) {
		Pic = pic;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public List<AdvertCInfo> getBannerInfos() {
		return BannerInfos;
	}

	public void setBannerInfos(List<AdvertCInfo> bannerInfos) {
		BannerInfos = bannerInfos;
	}
}
