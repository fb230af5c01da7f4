package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the share service's action listener (no registry serves it), written from its
 * callers: cancel, error and completion of an action on a platform.
 */
public interface d {

    void a(c_2 platform, int action);

    void a(c_2 platform, int action, Throwable error);

    void a(c_2 platform, int action, HashMap<String, Object> result);
}
