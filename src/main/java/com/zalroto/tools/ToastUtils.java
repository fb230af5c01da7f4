/*
 * Shows the shared "get data failed" message as a short toast.
 */
package com.zalroto.tools;

import android.content.Context;
import android.widget.Toast;

import com.zalroto.R;

public class ToastUtils {

    public static void showDataFailToast(Context context){
        Toast.makeText(context, context.getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
    }

}
