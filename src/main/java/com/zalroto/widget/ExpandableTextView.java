/*
 * Shows a text that collapses to collapsedLines lines, with an arrow image that toggles it.
 * setText first lays the text out at full length. A one-shot global layout listener then records
 * the line count and, if there are more lines than collapsedLines, collapses the text and sets up
 * the click listener. Each click starts a background thread that sends one message per line every
 * 20 ms. A Handler on the view's thread then applies setMaxLines, so the text grows or shrinks
 * line by line while the arrow turns 180 degrees. lineCount, collapsedLines and expanded are
 * shared by the listener, the click handler and the threads.
 */
package com.zalroto.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalroto.R;

public class ExpandableTextView extends LinearLayout {

    private View contentView;
    private ExpandableViews views;

    private int lineCount = 0;
    /**
     * The number of lines shown when collapsed. The arrow and click toggle appear only when the
     * text has more lines than this.
     */
    private int collapsedLines = 1;
    private int fullHeight = 0;
    private int collapsedHeight = 0;

    private RotateAnimation expandAnimation;
    private RotateAnimation collapseAnimation;

    /**
     * The line count is measured on the first global layout after each setText.
     */
    private boolean firstLayout = true;
    private boolean expanded = false;
    /**
     * Message codes that tell the handler which way the animation runs. Both currently set the max
     * lines the same way.
     */
    private final int expandMsg = 1;
    private final int collapseMsg = 2;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setText(String text) {
        // The new text is measured at full length, whatever the last text left.
        views.textView.setMaxLines(Integer.MAX_VALUE);
        views.textView.setText(text);
        firstLayout = true;
        // Each call adds a listener that removes itself on the first global layout.
        views.textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so each setText measures exactly once.
                views.textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if(firstLayout) {
                    lineCount = views.textView.getLineCount();
                    fullHeight = views.textView.getMeasuredHeight();

                    // For example, with 5 lines and collapsedLines 1 the text is cut to one line
                    // and the arrow shows. With 1 line it is treated as expanded and nothing is
                    // clickable.
                    if (lineCount > collapsedLines) {
                        views.textView.setMaxLines(collapsedLines);
                        // measure(0, 0) uses UNSPECIFIED specs, so the height reflects the new
                        // line limit right away, without waiting for another layout.
                        views.textView.measure(0,0);
                        collapsedHeight = views.textView.getMeasuredHeight();
                        views.imageView.setVisibility(View.VISIBLE);
                        views.textView.setOnClickListener(clickListener);
                        views.imageView.setOnClickListener(clickListener);
                        expanded = false;
                    } else {
                        views.imageView.setVisibility(View.GONE);
                        views.textView.setOnClickListener(null);
                        views.imageView.setOnClickListener(null);
                        expanded = true;
                    }
                    firstLayout = false;
                }
            }
        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        contentView = inflater.inflate(R.layout.view_expandable_text_view, null);
        addView(contentView, params);

        // Both animations pivot on the arrow's centre. fillAfter keeps it at its final angle after
        // the 300 ms.
        expandAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setDuration(300);
        expandAnimation.setFillAfter(true);
        collapseAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setDuration(300);
        collapseAnimation.setFillAfter(true);

        views = new ExpandableViews(this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(expanded) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Counts down from the full line count. For 5 lines and collapsedLines 1
                        // it sends 4, 3, 2, 1, about 80 ms in all.
                        int lineCount_ = lineCount;

                        while(lineCount_ > collapsedLines) {

                            lineCount_ -= 1;

                            Message msg = Message.obtain();
                            msg.what = collapseMsg;
                            msg.obj = lineCount_;
                            handler.sendMessage(msg);

                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

                views.imageView.setAnimation(collapseAnimation);
                collapseAnimation.startNow();

                // The flag flips at once, while the thread is still sending steps.
                expanded = false;

            } else {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Counts up from the collapsed size. For 5 lines and collapsedLines 1 it
                        // sends 2, 3, 4, 5.
                        int lineCount_ = collapsedLines;

                        while(lineCount_ < lineCount) {

                            lineCount_ += 1;

                            Message msg = Message.obtain();
                            msg.what = expandMsg;
                            msg.obj = lineCount_;
                            handler.sendMessage(msg);

                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

                views.imageView.setAnimation(expandAnimation);
                expandAnimation.startNow();

                expanded = true;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. This lets
     * setMaxLines run there rather than on the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int lineCount = (Integer) msg.obj;

            switch(msg.what) {

                case expandMsg:

                    views.textView.setMaxLines(lineCount);
                    break;

                case collapseMsg:

                    views.textView.setMaxLines(lineCount);
                    break;

                default:
                    break;
            }
        }
    };

    static class ExpandableViews {

        TextView textView;
        ImageView imageView;

        /**
         * rootView is the ExpandableTextView itself, so both ids are found inside the inflated
         * view_expandable_text_view content.
         */
        public ExpandableViews(View rootView) {

            this.textView  = rootView.findViewById(R.id.view_expandable_text);
            this.imageView = rootView.findViewById(R.id.view_expandable_img);
        }
    }
}
