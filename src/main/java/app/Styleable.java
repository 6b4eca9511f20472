package app;

import com.ixdera.R;

/** The ActionSheet styleable (attrs read by ActionSheetDialog by index). */
public class Styleable {
    public static final int[] ActionSheet = R.styleable.ActionSheet;
}
