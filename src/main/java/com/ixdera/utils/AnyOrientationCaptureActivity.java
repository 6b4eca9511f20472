package com.ixdera.utils;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Barcode capture activity used for scanning in any screen orientation.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
