package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the share service's action listener (no registry serves it), written from its
 * callers: cancel, error and completion of an action on a platform.
 */
public interface PlatformActionListener {

    void onCancel(Platform platform, int action);

    void onError(Platform platform, int action, Throwable error);

    void onComplete(Platform platform, int action, HashMap<String, Object> result);
}
