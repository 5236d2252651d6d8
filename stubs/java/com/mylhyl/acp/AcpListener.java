// Stand-in for the mylhyl Acp permission helper: told whether every permission asked for is held.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
