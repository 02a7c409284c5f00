// Stand-in for the Barforce POS terminal SDK (receipt printer, cash drawer and customer display of a Barforce
// terminal): the terminal's hardware is not part of this build, so connect() finds no terminal.
package com.barforce.pos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public final class BarforceTerminal {
    /** The terminal the app runs on, or null on any other device. */
    public static BarforceTerminal connect(Context context) {
        return null;
    }

    private BarforceTerminal() {
    }

    /** Prints the bitmap; 0 when printed, else the printer's error code. */
    public int printBitmap(Bitmap bitmap, int quality, int cutPaperType, int timeoutMs) {
        return -1;
    }

    public int getPrinterStatus() {
        return -1;
    }

    public boolean isFlapOpen() {
        return false;
    }

    public boolean isErrorLedOn() {
        return false;
    }

    /** Opens the cash drawer; 0 when opened, else its error code. */
    public int openCashDrawer() {
        return -1;
    }

    public void setBuzzerEnabled(boolean enabled) {
    }

    public void setPrintConcentration(int concentration) {
    }

    public int getDisplayStorageSize() {
        return 0;
    }

    /** Shows the bitmap in the area of the customer display, or keeps it in a storage slot (index >= 0). */
    public boolean showOnDisplay(int index, Bitmap bitmap, Rect area) {
        return false;
    }
}
