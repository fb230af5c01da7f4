package net.tsz.afinal.http;

/**
 * Stand-in for the afinal request callback (no registry serves it), written from its callers.
 * Callers override these and call super; FinalHttp calls them on the main thread.
 */
public class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
