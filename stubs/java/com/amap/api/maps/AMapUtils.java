// Stand-in for AMap's map utilities: there is no AMap app on this device, so navigation cannot be opened.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.NaviPara;

public class AMapUtils {
    public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
        throw new AMapException("AMap app not installed");
    }

    public static void getLatestAMapApp(Context context) {
    }
}
