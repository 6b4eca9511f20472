package app.core;

import com.ixdera.R;

/** The ActionSheet styleable, as MainActivity names it. */
public class StyleableRes {
    public static final int[] ActionSheet = R.styleable.ActionSheet;
}
