/*
 * Builds a no-title dialog entirely in code: a white vertical panel with a bold centred title, a
 * grey description and a row of two equal-width buttons, sized to 85% of the screen width. The
 * description's movement method depends on two flags set by separate setters, setDescText and
 * setTextScrollable; each recomputes it through updateDescMovement, so the two may be called in
 * either order.
 */
package com.kwai.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A reminder dialog with a title, a description and two buttons, built in code. The setters return
 * the dialog so they can be chained. A button click first runs its listener and then dismisses the
 * dialog, so a listener may still post to the clicked view while it is attached.
 */
public class RemindDialog extends Dialog {

    private static final String TAG = "RemindDialog";

    private final TextView titleView;
    private final TextView descView;
    private final Button positiveButton;
    private final Button negativeButton;
    private final int maxDescHeight;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private boolean textScrollable;
    private boolean descHasLinks;

    public RemindDialog(Activity activity) {
        super(activity);
        // Has to run before setContentView below; the platform rejects a window feature requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Sixteen dp converted to pixels; at density 2.0 this gives 32 px, with the cast
        // truncating any fraction.
        int padding = (int) (16 * metrics.density);
        // Half the screen height in pixels, kept for setTextScrollable; a 1920 px high screen
        // gives 960.
        maxDescHeight = metrics.heightPixels / 2;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        descView = new TextView(activity);
        descView.setTextSize(14);
        descView.setTextColor(Color.DKGRAY);
        descView.setPadding(0, padding, 0, padding);
        root.addView(descView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button is added first, so it sits on the left; width 0 with weight 1 for
        // both splits the row equally.
        negativeButton = new Button(activity);
        positiveButton = new Button(activity);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener still reaches dismiss, so a button with no listener simply
                // closes the dialog.
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Width is 0.85 of the screen width, truncated: 1080 px gives 918; the height follows
            // the content.
            window.setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public RemindDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * A Spanned text keeps its spans; links in it become clickable.
     */
    public RemindDialog setDescText(CharSequence desc) {
        // Only ClickableSpan instances count as links; a plain String, or a Spanned carrying only
        // styling spans, leaves descHasLinks false.
        descHasLinks = desc instanceof Spanned
                && ((Spanned) desc).getSpans(0, desc.length(), ClickableSpan.class).length > 0;
        descView.setText(desc);
        // Recomputed here because a description with links needs the link method whatever the
        // scroll flag says.
        updateDescMovement();
        return this;
    }

    /**
     * A scrollable description is limited to half the screen height and scrolls inside it.
     */
    public RemindDialog setTextScrollable(boolean scrollable) {
        this.textScrollable = scrollable;
        // Integer.MAX_VALUE lifts the cap again when scrolling is switched off.
        descView.setMaxHeight(scrollable ? maxDescHeight : Integer.MAX_VALUE);
        descView.setVerticalScrollBarEnabled(scrollable);
        updateDescMovement();
        return this;
    }

    public RemindDialog setPositiveText(String text) {
        positiveButton.setText(text);
        return this;
    }

    public RemindDialog setNegativeText(String text) {
        negativeButton.setText(text);
        return this;
    }

    public RemindDialog setPositiveListener(View.OnClickListener listener) {
        // Only stored; the wrapper set in the constructor reads the field at click time, so a
        // listener may be replaced even after the dialog is shown.
        this.positiveListener = listener;
        return this;
    }

    public RemindDialog setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Neither the back key nor a touch outside closes the dialog; only its buttons do.
     */
    public RemindDialog dialogNotCancelable() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    private void updateDescMovement() {
        // LinkMovementMethod also scrolls, so links win over the plain scrolling method.
        if (descHasLinks) {
            descView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (textScrollable) {
            descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            // With neither flag set, null drops any earlier method so the text no longer reacts to
            // touch.
            descView.setMovementMethod(null);
        }
    }
}
