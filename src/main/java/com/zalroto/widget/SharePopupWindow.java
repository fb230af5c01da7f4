/*
 * Shows a share menu as a popup: a grid of five targets, labelled in Chinese or English, plus a
 * cancel text. Tapping a cell calls shareTo with its position, which builds a ShareHelper from the
 * stored ShareData for that target, and then dismisses the popup. Each share method catches any
 * exception it throws and shows a target-specific failure toast. On dismissal the popup sets the
 * window alpha back to 1.0, either on the given activity or, when type is 1, on that activity's
 * grandparent.
 */
package com.zalroto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroto.R;
import com.zalroto.tools.LanguageUtils;

import java.util.Map;

public class SharePopupWindow extends PopupWindow {

    private View popupView;
    private Context context;
    private com.zalroto.share.ShareData shareData;

    /**
     * type selects which window the dismiss listener restores. data is kept and read only when a
     * share starts, so a null value makes the share method fall into its failure toast.
     */
    public SharePopupWindow(final Activity activity, Map<String, String> map, final int type, com.zalroto.share.ShareData data) {
        super(activity);
        context = activity;
        shareData = data;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.share_popup_layout, null);

        GridView mShareGridView = popupView.findViewById(R.id.popup_grid);

        // Both adapters get the same icon array, so the label arrays and the icons must keep one
        // order, which is also the order shareTo switches on.
        if (LanguageUtils.isChinese(activity)) {
            mShareGridView.setAdapter(new com.zalroto.share.ShareItemAdapter(activity, chineseLabels, icons));
        } else {
            mShareGridView.setAdapter(new com.zalroto.share.ShareItemAdapter(activity, englishLabels, icons));
        }

        mShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shareTo runs before dismiss, so the share starts while the popup is still
                // showing; the map argument is passed as null and shareTo does not read it.
                shareTo(position, null);
                dismiss();
            }
        });

        TextView cancelButton = popupView.findViewById(R.id.popup_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popupView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take input focus, so a back press goes to the popup and
        // closes it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // 恢复窗口透明度
                if (type == 1) {
                    // With type 1 the activity must sit two levels below parent activities, since
                    // the grandparent's window is the one restored.
                    WindowManager.LayoutParams params = activity.getParent().getParent().getWindow().getAttributes();
                    params.alpha = 1.0f;
                    activity.getParent().getParent().getWindow().setAttributes(params);
                } else {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1.0f;
                    activity.getWindow().setAttributes(params);
                }

            }
        });
    }

    /**
     * These initializers run before the constructor body even though they sit below it, so the
     * arrays exist when the adapter is built.
     */
    private String[] chineseLabels = {"QQ", "微信好友", "微博", "朋友圈", "QQ空间"};
    private String[] englishLabels = {"QQ Friend", "Wechat Session", "Weibo", "Wechat Zone", "QQ Zone"};
    private int[] icons = {R.mipmap.icon_qq, R.mipmap.icon_wx,
            R.mipmap.icon_sina, R.mipmap.icon_wx_zone, R.mipmap.icon_qq_zone};

    private void shareTo(int position, Map<String, String> map) {
        // Positions 0 to 4 follow the label order: QQ friend, WeChat session, Weibo, WeChat
        // moments, QQ zone; any other position does nothing.
        switch (position) {
            case 0:
                shareToQqFriend();// qq
                break;
            case 1:
                shareToWechat();// 微信
                break;
            case 2:
                shareToWeibo();// 新浪
                break;
            case 3:
                shareToWechatZone();// 微信朋友圈
                break;
            case 4:
                shareToQqZone();// qq空间
                break;
        }
    }

    /**
     * 分享到qq好友
     */
    private void shareToQqFriend() {
        // A new helper is made per share; the title fills both the title and site fields, and the
        // URL fills both link fields. The catch only covers exceptions raised while the share is
        // started in this call.
        try {
            com.zalroto.share.ShareHelper shareHelper = new com.zalroto.share.ShareHelper(context);
            shareHelper.setTitle(shareData.getTitle());
            shareHelper.setTitleUrl(shareData.getUrl());
            shareHelper.setSite(shareData.getTitle());
            shareHelper.setText(shareData.getContent());
            shareHelper.setSiteUrl(shareData.getUrl());
            shareHelper.setImageUrl(shareData.getImageUrl());
            shareHelper.shareToQQ(new com.zalroto.share.ShareLoginListener());
        } catch (Exception e) {
            String msg = context.getResources().getString(R.string.share_qq_failure);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 分享到微信
     */
    private void shareToWechat() {
        try {
            com.zalroto.share.ShareHelper shareHelper = new com.zalroto.share.ShareHelper(context);
            String title = shareData.getTitle();
            String content = shareData.getContent();
            String imageUrl = shareData.getImageUrl();
            String url = shareData.getUrl();
            // The WeChat helper takes its fields as arguments instead of setters; the last flag is
            // passed as false for both session and moments.
            shareHelper.shareToWechat(new com.zalroto.share.ShareLoginListener(), title, content, imageUrl, url, false);
        } catch (Exception e) {
            String msg = context.getResources().getString(R.string.share_wx_failure);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWechatZone() {
        try {
            com.zalroto.share.ShareHelper shareHelper = new com.zalroto.share.ShareHelper(context);
            String title = shareData.getTitle();
            String content = shareData.getContent();
            String imageUrl = shareData.getImageUrl();
            String url = shareData.getUrl();
            shareHelper.shareToWechatMoments(new com.zalroto.share.ShareLoginListener(), title, content, imageUrl, url, false);
        } catch (Exception e) {
            // Only this target also logs the exception; it reuses the WeChat failure message.
            Log.i("--->", "微信空间Exception：" + e);
            String msg = context.getResources().getString(R.string.share_wx_failure);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQqZone() {
        try {
            com.zalroto.share.ShareHelper shareHelper = new com.zalroto.share.ShareHelper(context);
            String title = shareData.getTitle();
            String content = shareData.getContent();
            String imageUrl = shareData.getImageUrl();
            String url = shareData.getUrl();
            shareHelper.setTitle(title);
            shareHelper.setTitleUrl(url);
            shareHelper.setSite(title);
            shareHelper.setText(content);
            shareHelper.setSiteUrl(url);
            shareHelper.setImageUrl(imageUrl);
            shareHelper.shareToQZone(new com.zalroto.share.ShareLoginListener());
        } catch (Exception e) {
            // The QQ zone path reuses the QQ failure message.
            String msg = context.getResources().getString(R.string.share_qq_failure);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享到新浪微博
     */
    private void shareToWeibo() {
        try {
            com.zalroto.share.ShareHelper shareHelper = new com.zalroto.share.ShareHelper(context);
            // Weibo gets only the content text and image URL; title and links are not set.
            shareHelper.setText(shareData.getContent());
            shareHelper.setImageUrl(shareData.getImageUrl());
            shareHelper.shareToSinaWeibo(new com.zalroto.share.ShareLoginListener());
        } catch (Exception e) {
            String msg = context.getResources().getString(R.string.share_xl_failure);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
