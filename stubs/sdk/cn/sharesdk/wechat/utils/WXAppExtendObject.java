package cn.sharesdk.wechat.utils;

/**
 * Stand-in for WeChat's app-extend message object (no registry serves it), written from its
 * callers: extInfo is the text the message carries.
 */
public class WXAppExtendObject {

    public String extInfo;
}
