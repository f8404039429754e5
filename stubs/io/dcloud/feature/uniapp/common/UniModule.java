// Stand-in for the uni-app SDK (the host program): the base class of a native plug-in module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {

    public AbsSDKInstance mUniSDKInstance;

    /**
     * The host calls this when its Activity is destroyed.
     */
    public void onActivityDestroy() {
    }
}
