/*
 * Stand-in for Alerter (com.tapadoo.android:alerter), which no reachable registry serves. show()
 * puts a banner with the title, text and an optional indeterminate progress bar at the top of the
 * activity's window, in the background colour, and takes it away after the duration.
 */
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class Alerter {
    private final Activity activity;
    private final LinearLayout banner;
    private final TextView title;
    private final TextView text;
    private long duration = 3000;
    private boolean progress;

    private Alerter(Activity activity) {
        this.activity = activity;
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(padding, padding, padding, padding);
        banner.setFitsSystemWindows(true);
        title = new TextView(activity);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        text = new TextView(activity);
        for (TextView view : new TextView[]{title, text}) {
            view.setTextColor(0xFFFFFFFF);
            banner.addView(view);
        }
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(int titleId) {
        title.setText(titleId);
        return this;
    }

    public Alerter setText(int textId) {
        text.setText(textId);
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResId) {
        banner.setBackgroundColor(ContextCompat.getColor(activity, colorResId));
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter enableProgress(boolean enable) {
        progress = enable;
        return this;
    }

    /**
     * The banner appears and goes with no animation, and a tap does not dismiss it. The library's
     * alert slides in from the top and, by default, closes when tapped.
     */
    public void show() {
        if (progress) {
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(true);
            banner.addView(bar);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner.postDelayed(() -> decor.removeView(banner), duration);
    }
}
