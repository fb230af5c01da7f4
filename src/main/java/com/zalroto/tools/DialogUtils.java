/*
 * Shows a two-button confirmation dialog with a title and a message, all in one call, using the
 * app's own AlertDialog widget.
 */
package com.zalroto.tools;

import android.content.Context;
import android.view.View;

import com.zalroto.widget.AlertDialog;

public class DialogUtils {

    /**
     * The argument order puts the message first and the title last, with each button's label
     * followed by its click listener.
     */
    public static void showCommonDialog(Context context,String message,String noStr,View.OnClickListener noClick,String yesStr,View.OnClickListener yesClick,String title){
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitleText(title);
        dialog.setNegativeButton(noStr, noClick);
        dialog.setPositiveButton(yesStr, yesClick);
        dialog.setMessage(message);
        dialog.show();
    }
}
