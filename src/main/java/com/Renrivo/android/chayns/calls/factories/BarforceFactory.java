/*
 * Declares the printer, display and cash-drawer operations behind the Barforce calls. Every
 * operation returns void and delivers its result through a typed Callback. The job or config
 * objects it takes come from the matching call classes.
 */
package com.Renrivo.android.chayns.calls.factories;

import android.graphics.Rect;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BarforceSetDisplayCall;
import com.Renrivo.android.chayns.calls.action.general.OpenCashDrawerCall;
import com.Renrivo.android.chayns.calls.action.general.SetBonPrinterConfigCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Map;

public interface BarforceFactory {

    void addPrintJob(BarforcePrintCall.BarforcePrintJob printJob, Callback<BarforcePrintCall.PrintJobResult> callback);

    void getPrintStatus(Callback<BarforcePrintStatusCall.PrintStatusResult> callback);

    void getDisplayStorageInfo(Callback<Map<String,Object>> callback);

    /**
     * Writes one text entry at the given storage index. dpWidth is a primitive int here but a
     * nullable Integer in applyDisplay, so callers of applyDisplay may pass null.
     */
    void setDisplayStorage(int index, String text, String color, boolean bold, String textAlignment, boolean rtl, Rect display , int dpWidth, Callback<BarforceSetDisplayCall.Result> cb);

    /**
     * Takes the whole content as one string together with a line height, rather than one entry at
     * a time.
     */
    void applyDisplay(Integer dpWidth, String color, boolean bold, String textAlignment, Rect display, String displayContent, int lineHeight, Callback<BarforceSetDisplayCall.Result> cb);

    void openCashDrawer(OpenCashDrawerCall openCashDrawerCall, Callback<OpenCashDrawerCall.OpenCashDrawerResult> callback);

    void setBonPrinterConfig(SetBonPrinterConfigCall setBonPrinterConfigCall, Callback<SetBonPrinterConfigCall.BonPrinterConfigCallResult> callback);
}
