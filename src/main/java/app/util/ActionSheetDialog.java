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

/**
 * A bottom sheet drawn in a full-screen dialog: a dimming overlay behind a vertical container that
 * slides up. Taps on items arrive through onClick.
 */
public class ActionSheetDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public List<String> buttonTitles;
    public View rootView; // the root layout of dialog
    public LinearLayout container; // the layout of menu items
    public View overlay;
    public OnItemClickListener itemClickListener;
    public boolean touchOutsideCancels;
    public String cancelText = "";
    public boolean animated = true;
    public ActionSheetStyle style;

    /**
     * The context must be an Activity, because it is cast to read the focused view whenever the
     * keyboard is active.
     */
    public ActionSheetDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.context = context;

        // This following code is for hiding keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View view = ((Activity) (this.context)).getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        ActionSheetStyle style = new ActionSheetStyle(this.context);
        // override style if needed; numbers are indices into the ActionSheet styleable
        TypedArray sheetStyle = this.context.getTheme().obtainStyledAttributes(null, Styleable.ActionSheet, R.attr.actionSheetStyle, 0);

        // Index order differs from field order. A null result keeps the default set by
        // ActionSheetStyle.
        Drawable normalBgIconId = sheetStyle.getDrawable(0);
        if(normalBgIconId != null) {
            style.normalBackground = normalBgIconId;
        }

        Drawable pressedBgIconId = sheetStyle.getDrawable(3);
        if(pressedBgIconId != null) {
            style.pressedBackground = pressedBgIconId;
        }

        Drawable cancelBgIconId = sheetStyle.getDrawable(11);
        if(cancelBgIconId != null) {
            style.cancelBackground = cancelBgIconId;
        }

        Drawable topCornerIconId = sheetStyle.getDrawable(7);
        if(topCornerIconId != null) {
            style.middleButtonBackground = topCornerIconId;
        }

        Drawable bottomCornerIconId = sheetStyle.getDrawable(6);
        if(bottomCornerIconId != null) {
            style.bottomCornerBackground = bottomCornerIconId;
        }

        Drawable cancelPressedIconId = sheetStyle.getDrawable(8);
        if(cancelPressedIconId != null) {
            style.cancelPressedBackground = cancelPressedIconId;
        }

        // Action Sheet Item Text
        style.itemTextColor = sheetStyle.getColor(5, style.itemTextColor);

        // Action Sheet Cancel Text
        style.cancelTextColor = sheetStyle.getColor(10, style.cancelTextColor);

        // Sets top padding
        style.paddingTop = (int) sheetStyle.getDimension(1, style.paddingTop);

        // Divider Height
        style.dividerHeight = (int) sheetStyle.getDimension(9, style.dividerHeight);

        // Sets margin
        style.margin = (int) sheetStyle.getDimension(4, style.margin);

        // Sets corner radius
        style.cornerRadius = sheetStyle.getDimensionPixelSize(2, (int) style.cornerRadius);

        // Recycled only after the last read. The array must not be touched afterwards.
        sheetStyle.recycle();

        this.style = style;

        // Layout
        FrameLayout rootSheet = new FrameLayout(this.context);
        FrameLayout.LayoutParams sheet = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        sheet.gravity = Gravity.BOTTOM;
        rootSheet.setLayoutParams(sheet);

	    /*
	     * Overlay
	     */
        overlay = new View(this.context);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An alpha of 136 out of 255 dims the content behind the sheet to about half.
        overlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
        // Id 10 marks the overlay so that onClick can tell a background tap from an item tap.
        overlay.setId(10);
        overlay.setOnClickListener(this);

        container = new LinearLayout(this.context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.BOTTOM;
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);

        rootSheet.addView(overlay);
        rootSheet.addView(container);

        rootView = rootSheet;

        // Animate dialog appearing
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(300);
        overlay.startAnimation(aa);

        // The container starts one full height of itself below its place and slides up to its
        // final position.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        ta.setDuration(300);
        container.startAnimation(ta);

        // set dialog parameters
        getWindow().setGravity(Gravity.BOTTOM);

        Drawable dialogBackground = new ColorDrawable();
        // The window background is fully transparent, so only the overlay's tint shows.
        dialogBackground.setAlpha(0);
        getWindow().setBackgroundDrawable(dialogBackground);
    }

    @Override
    public void onClick(final View v) {

        // Taps on the overlay do nothing unless touchOutsideCancels is set.
        if(v.getId() != 10 || touchOutsideCancels) {
            if (!animated) {
                this.dismiss();
                // Cancel
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                ta.setDuration(300);
                // Fill-after holds the end state, so the views do not snap back once the 300 ms
                // have passed.
                ta.setFillAfter(true);
                container.startAnimation(ta);

                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                aa.setDuration(300);
                aa.setFillAfter(true);
                overlay.startAnimation(aa);

                // Set here so the exit animation runs only once.
                animated = true;
            }
            // Item ids are offset by 100 plus one: id 101 reports index 0 and id 103 reports index
            // 2. Id 100 and the overlay never reach the listener.
            if(v.getId() != 100 && v.getId() != 10){
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v.getId() - 100 - 1);
                }
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int i);
    }

    /**
     * Style for the action sheet.
     */
    public class ActionSheetStyle {
        public Drawable normalBackground;
        public Drawable pressedBackground;
        public Drawable cancelBackground;
        public Drawable middleButtonBackground;
        public Drawable bottomCornerBackground;
        public Drawable cancelPressedBackground;
        public int itemTextColor;
        public int cancelTextColor;
        public Context context;
        public int paddingTop;
        public int dividerHeight;
        public int margin;
        public float cornerRadius;

        public ActionSheetStyle(Context context) {
            this.context = context;

            // set defaults
            normalBackground = new ColorDrawable(Color.TRANSPARENT);
            pressedBackground = new ColorDrawable(Color.BLACK);
            cancelBackground = new ColorDrawable(Color.GRAY);
            // These three fields share the single gray drawable instance, so a change to its state
            // shows on all of them.
            middleButtonBackground = cancelBackground;
            bottomCornerBackground = cancelBackground;
            cancelPressedBackground = cancelBackground;
            itemTextColor = Color.WHITE;
            cancelTextColor = Color.BLACK;
            paddingTop = dp(20);
            dividerHeight = dp(2);
            margin = dp(10);
            cornerRadius = dp(16);
        }

        /**
         * Converts dp to pixels and truncates the result. For example, dp(20) at density 1.5 gives
         * 30, and dp(1) at density 0.75 gives 0.
         */
        public final int dp(int value) {
            return (int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics()));
        }

    }
}
