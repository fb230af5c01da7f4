package cn.sharesdk.wechat.utils;

/**
 * Stand-in for WeChat's media message (no registry serves it), written from its callers:
 * mediaObject is the message's content object, e.g. a WXAppExtendObject.
 */
public class WXMediaMessage {

    public Object mediaObject;
}
