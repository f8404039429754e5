// Stand-in for the uni-app SDK (the host program): the JavaScript callback of a module call.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /**
     * Answers the call; the host drops the callback afterwards.
     */
    void invoke(Object data);

    /**
     * Answers the call and keeps the callback for further answers.
     */
    void invokeAndKeepAlive(Object data);
}
