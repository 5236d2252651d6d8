/*
 * Bundles a list of user entries with one extra-information object, both stored by reference and
 * returned unchanged.
 */
package com.melnovan.chumenla.cbean;

import java.util.List;

public class OnlineCInfo {

    /**
     * 人员信息
     */
    private List<UserCInfo> UserInfos;
    /**
     * 广播信息
     */
    private OnlineExtraCInfo OnlineExtraInfo;

    public List<UserCInfo> getUserInfos() {
        return UserInfos;
    }

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it are seen
     * here.
     */
    public void setUserInfos(List<UserCInfo> userInfos) {
        this.UserInfos = userInfos;
    }

    public OnlineExtraCInfo getOnlineExtraInfo() {
        return OnlineExtraInfo;
    }

    public void setOnlineExtraInfo(OnlineExtraCInfo onlineExtraInfo) {
        this.OnlineExtraInfo = onlineExtraInfo;
    }
}
