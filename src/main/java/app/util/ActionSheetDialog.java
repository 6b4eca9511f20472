/*
 * Builds a bottom sheet dialog: a full-screen dimmed overlay with a vertical container pinned to
 * the bottom, styled from theme attributes over built-in defaults. The constructor hides the soft
 * keyboard, resolves an ActionSheetStyle, builds the views and starts fade-in and slide-up
 * animations. onClick, which the overlay is registered with, closes the sheet with the reverse
 * animations and reports the clicked view's position to itemClickListener. View ids carry meaning
 * there: 10 is the overlay, 100 reports no position, and ids above 100 map to positions.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.Styleable;

import com.ixdera.R;

import java.util.List;

public class ActionSheetDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public List<String> buttonTitles;
    public View rootView; // the root layout of dialog
    public LinearLayout container; // the layout of menu items
    public View overlay;
    /**
     * Receives the zero-based position for clicked views whose id is neither 10 nor 100; when
     * null, clicks only close the sheet.
     */
    public OnItemClickListener itemClickListener;
    /**
     * When false, taps on the overlay are ignored and the sheet stays open.
     */
    public boolean touchOutsideCancels;
    public String cancelText = "";
    /**
     * onClick only dismisses and animates while this is false, then sets it true so a second click
     * does not dismiss again.
     */
    public boolean dismissed = true;
    public ActionSheetStyle style;

    public ActionSheetDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.context = context;

        // This following code is for hiding keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The cast requires the context to be an Activity.
        if (imm.isActive()) {
            View view = ((Activity) (this.context)).getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // Defaults from ActionSheetStyle survive for any attribute the theme leaves unset: each
        // drawable is replaced only when non-null, and each color or size falls back to the
        // current default.
        ActionSheetStyle style = new ActionSheetStyle(this.context);
        // override style if needed; numbers are indices into the ActionSheet styleable
        TypedArray sheetStyle = this.context.getTheme().obtainStyledAttributes(null, Styleable.ActionSheet, R.attr.actionSheetStyle, 0);

        Drawable background = sheetStyle.getDrawable(0);
        if(background != null) {
            style.background = background;
        }

        Drawable cancelButtonBackground = sheetStyle.getDrawable(3);
        if(cancelButtonBackground != null) {
            style.cancelButtonBackground = cancelButtonBackground;
        }

        Drawable topButtonBackground = sheetStyle.getDrawable(11);
        if(topButtonBackground != null) {
            style.topButtonBackground = topButtonBackground;
        }

        Drawable middleButtonBackground = sheetStyle.getDrawable(7);
        if(middleButtonBackground != null) {
            style.middleButtonBackground = middleButtonBackground;
        }

        Drawable bottomButtonBackground = sheetStyle.getDrawable(6);
        if(bottomButtonBackground != null) {
            style.bottomButtonBackground = bottomButtonBackground;
        }

        Drawable singleButtonBackground = sheetStyle.getDrawable(8);
        if(singleButtonBackground != null) {
            style.singleButtonBackground = singleButtonBackground;
        }

        // Action Sheet Cancel Button Text
        style.cancelButtonTextColor = sheetStyle.getColor(5, style.cancelButtonTextColor);

        // Action Sheet Other Button Text
        style.otherButtonTextColor = sheetStyle.getColor(10, style.otherButtonTextColor);

        // Sets padding
        style.padding = (int) sheetStyle.getDimension(1, style.padding);

        // Button Spacing
        style.buttonSpacing = (int) sheetStyle.getDimension(9, style.buttonSpacing);

        // Sets cancel button top margin
        style.cancelButtonMarginTop = (int) sheetStyle.getDimension(4, style.cancelButtonMarginTop);

        // Sets button text size
        style.buttonTextSize = sheetStyle.getDimensionPixelSize(2, (int) style.buttonTextSize);

        // Recycling returns the TypedArray to the framework, so it must come after the last read.
        sheetStyle.recycle();

        this.style = style;

        // Layout
        FrameLayout rootSheet = new FrameLayout(this.context);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.BOTTOM;
        rootSheet.setLayoutParams(rootParams);

	    /*
	     * Overlay
	     */
        overlay = new View(this.context);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Black at alpha 136 of 255, about 53% opacity, dims the screen behind the sheet.
        overlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
        // Id 10 is how onClick tells an overlay tap apart from other clicks.
        overlay.setId(10);
        overlay.setOnClickListener(this);

        container = new LinearLayout(this.context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.BOTTOM;
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);

        // The overlay is added first so the container draws above it.
        rootSheet.addView(overlay);
        rootSheet.addView(container);

        rootView = rootSheet;

        // Animate dialog appearing
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        overlay.startAnimation(fadeIn);

        // Starts the container one full own height below its place (Y from 1 to 0 relative to
        // itself), so it slides up over 300 ms in step with the fade-in.
        TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slideUp.setDuration(300);
        container.startAnimation(slideUp);

        // set dialog parameters
        getWindow().setGravity(Gravity.BOTTOM);

        // A fully transparent window background leaves only the overlay's dimming visible.
        Drawable dialogBackground = new ColorDrawable();
        dialogBackground.setAlpha(0);
        getWindow().setBackgroundDrawable(dialogBackground);
    }

    @Override
    public void onClick(final View v) {

        // Overlay taps pass only when touchOutsideCancels is true; every other view id passes.
        if(v.getId() != 10 || touchOutsideCancels) {
            if (!dismissed) {
                // The window is dismissed first, then slide-down and fade-out run with fill-after
                // so the views hold their end state instead of jumping back.
                this.dismiss();
                // Cancel
                TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                slideDown.setDuration(300);
                slideDown.setFillAfter(true);
                container.startAnimation(slideDown);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(300);
                fadeOut.setFillAfter(true);
                overlay.startAnimation(fadeOut);

                dismissed = true;
            }
            // Position is id minus 101: id 101 gives 0, id 103 gives 2. Ids 100 and 10 close the
            // sheet but report nothing.
            if(v.getId() != 100 && v.getId() != 10){
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v.getId() - 100 - 1);
                }
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Style for the action sheet.
     */
    public class ActionSheetStyle {
        public Drawable background;
        public Drawable cancelButtonBackground;
        public Drawable topButtonBackground;
        public Drawable middleButtonBackground;
        public Drawable bottomButtonBackground;
        public Drawable singleButtonBackground;
        public int cancelButtonTextColor;
        public int otherButtonTextColor;
        public Context context;
        public int padding;
        public int buttonSpacing;
        public int cancelButtonMarginTop;
        public float buttonTextSize;

        public ActionSheetStyle(Context context) {
            this.context = context;

            // set defaults
            background = new ColorDrawable(Color.TRANSPARENT);
            cancelButtonBackground = new ColorDrawable(Color.BLACK);
            topButtonBackground = new ColorDrawable(Color.GRAY);
            // Middle, bottom and single backgrounds share the top's drawable object by default, so
            // a state change on it shows on all four until the theme supplies its own.
            middleButtonBackground = topButtonBackground;
            bottomButtonBackground = topButtonBackground;
            singleButtonBackground = topButtonBackground;
            cancelButtonTextColor = Color.WHITE;
            otherButtonTextColor = Color.BLACK;
            padding = dp(20);
            buttonSpacing = dp(2);
            cancelButtonMarginTop = dp(10);
            buttonTextSize = dp(16);
        }

        /**
         * Converts dp to pixels with the display density and truncates: at density 2.0, dp(20)
         * gives 40; at 1.5, dp(2) gives 3.
         */
        public final int dp(int value) {
            return (int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics()));
        }

    }
}
