/*
 * Every page call connects to the terminal anew through the web view's activity and ends early
 * with an error result when no terminal is found; on each path the callback is called once. Print
 * jobs go through toBitmap, and both print text and display text are rendered by drawText into a
 * bitmap the terminal takes. Nothing is kept between calls but the web view.
 */
package com.Renrivo.android.slitte.web.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Base64;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BarforceSetDisplayCall;
import com.Renrivo.android.chayns.calls.action.general.OpenCashDrawerCall;
import com.Renrivo.android.chayns.calls.action.general.SetBonPrinterConfigCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BarforceFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.barforce.pos.BarforceTerminal;

import java.util.HashMap;
import java.util.Map;

/**
 * Receipt printer, cash drawer and customer display of a Barforce POS terminal: prints a page's receipt (an image
 * or text), reports the printer's state, opens the drawer and draws text on the display. On any other device the
 * page is told that there is no terminal.
 */
public class ChaynsBarforceFactory implements BarforceFactory {
    /**
     * State codes fill a result's state field and error codes its error object, so STATE_ERROR and
     * ERROR_NO_TERMINAL both being 1 do not clash.
     */
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_ERROR = 1;
    public static final int ERROR_NO_TERMINAL = 1;
    public static final int ERROR_DEVICE = 2;
    public static final int ERROR_INVALID_JOB = 3;
    private static final String NO_TERMINAL = "no Barforce terminal";

    private final IChaynsWebView webView;

    public ChaynsBarforceFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Every caller treats a null result as running on a device without a terminal.
     */
    private BarforceTerminal terminal() {
        return BarforceTerminal.connect(webView.getActivity());
    }

    @Override
    public void addPrintJob(BarforcePrintCall.BarforcePrintJob printJob, Callback<BarforcePrintCall.PrintJobResult> callback) {
        BarforceTerminal terminal = terminal();
        if (terminal == null) {
            callback.callback(new BarforcePrintCall.PrintJobResult(STATE_ERROR, null, new BarforcePrintCall.PrintJobResult.PrintJobError(ERROR_NO_TERMINAL, null, NO_TERMINAL)));
            return;
        }
        Bitmap bitmap = toBitmap(printJob);
        if (bitmap == null) {
            callback.callback(new BarforcePrintCall.PrintJobResult(STATE_ERROR, null, new BarforcePrintCall.PrintJobResult.PrintJobError(ERROR_INVALID_JOB, null, "nothing to print")));
            return;
        }
        // A missing quality, cut type or timeout is passed as 0; a return code of 0 means success,
        // and any other code goes back as the ERROR_DEVICE error's code.
        int code = terminal.printBitmap(bitmap, valueOr(printJob.getQuality(), 0), valueOr(printJob.getCutPaperType(), 0), valueOr(printJob.getExecutionTimeoutMs(), 0));
        // The printer status is read only when the page asks for it; otherwise the result carries
        // null for it, on success and on error alike.
        Integer status = Boolean.TRUE.equals(printJob.getCheckPrinterStatusAfterPrint()) ? terminal.getPrinterStatus() : null;
        callback.callback(code == 0
                ? new BarforcePrintCall.PrintJobResult(STATE_SUCCESS, status, null)
                : new BarforcePrintCall.PrintJobResult(STATE_ERROR, status, new BarforcePrintCall.PrintJobResult.PrintJobError(ERROR_DEVICE, code, null)));
    }

    /** The job's image (scaled to its width), or its HTML as plain text drawn to the print width. */
    static Bitmap toBitmap(BarforcePrintCall.BarforcePrintJob job) {
        // The image wins when a job has both an image and HTML; the print width defaults to 576
        // when the job gives none.
        int printWidth = valueOr(job.getPrintWidth(), 576);
        if (job.getImage() != null && job.getImage().getBase64() != null) {
            String base64 = job.getImage().getBase64();
            // Drops a data-URL prefix up to the first comma; without a comma indexOf gives -1, so
            // substring(0) keeps the whole string.
            base64 = base64.substring(base64.indexOf(',') + 1);
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Bytes that do not decode to an image end as null, which addPrintJob reports as an
            // invalid job.
            if (bitmap == null) return null;
            int width = valueOr(job.getImage().getBitmapWidth(), printWidth);
            // Keeps the aspect ratio: a 1000×500 image at width 576 becomes 500*576/1000 = 288
            // high; the max with 1 keeps a very flat image from getting height 0.
            return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
        }
        if (job.getHtml() != null && job.getHtml().getText() != null) {
            String text = Html.fromHtml(job.getHtml().getText(), Html.FROM_HTML_MODE_LEGACY).toString();
            // HTML is reduced to plain text, so its styling is lost; it is drawn black on white,
            // left aligned, in 24-pixel rows.
            return drawText(text, valueOr(job.getHtml().getWidth(), printWidth), 24, Color.BLACK, Color.WHITE, false, Paint.Align.LEFT, valueOr(job.getHtml().getMarginBottomPx(), 0));
        }
        return null;
    }

    /**
     * Each "\n"-separated line gets a row lineHeight high, with text at 80% of it and the baseline
     * 20% above the row's bottom: for 24, text size 19.2 and the first baseline at 19.2. An empty
     * string still gives one row.
     */
    private static Bitmap drawText(String text, int width, int lineHeight, int color, int background, boolean bold, Paint.Align align, int marginBottom) {
        String[] lines = text.split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(lineHeight * 0.8f);
        paint.setTextAlign(align);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, lines.length * lineHeight + marginBottom), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        // Paint places text relative to x by its alignment, so the anchor is the left edge, the
        // middle or the right edge of the bitmap.
        float x = align == Paint.Align.LEFT ? 0 : align == Paint.Align.CENTER ? width / 2f : width;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, (i + 1) * lineHeight - lineHeight * 0.2f, paint);
        }
        return bitmap;
    }

    @Override
    public void getPrintStatus(Callback<BarforcePrintStatusCall.PrintStatusResult> callback) {
        BarforceTerminal terminal = terminal();
        if (terminal == null) {
            callback.callback(new BarforcePrintStatusCall.PrintStatusResult(null, new BarforcePrintStatusCall.PrintStatusResult.PrintJobError(ERROR_NO_TERMINAL, null, NO_TERMINAL), null, null));
            return;
        }
        callback.callback(new BarforcePrintStatusCall.PrintStatusResult(terminal.getPrinterStatus(), null, terminal.isFlapOpen(), terminal.isErrorLedOn()));
    }

    @Override
    public void getDisplayStorageInfo(Callback<Map<String, Object>> callback) {
        BarforceTerminal terminal = terminal();
        // The map holds either an "error" key or a "storageSize" key, never both.
        Map<String, Object> info = new HashMap<>();
        if (terminal == null) {
            info.put("error", NO_TERMINAL);
        } else {
            info.put("storageSize", terminal.getDisplayStorageSize());
        }
        callback.callback(info);
    }

    @Override
    public void setDisplayStorage(int index, String text, String color, boolean bold, String textAlignment, boolean rtl, Rect display, int dpWidth, Callback<BarforceSetDisplayCall.Result> cb) {
        // The storage slot index is passed through, and a line height of 0 makes the whole display
        // height one row.
        showOnDisplay(index, text, color, bold, textAlignment, display, dpWidth, 0, cb);
    }

    @Override
    public void applyDisplay(Integer dpWidth, String color, boolean bold, String textAlignment, Rect display, String displayContent, int lineHeight, Callback<BarforceSetDisplayCall.Result> cb) {
        // Index -1 stands apart from the storage slots; a null dpWidth becomes 0, which falls back
        // to the display's width.
        showOnDisplay(-1, displayContent, color, bold, textAlignment, display, valueOr(dpWidth, 0), lineHeight, cb);
    }

    private void showOnDisplay(int index, String text, String color, boolean bold, String textAlignment, Rect display, int dpWidth, int lineHeight, Callback<BarforceSetDisplayCall.Result> cb) {
        BarforceTerminal terminal = terminal();
        if (terminal == null) {
            cb.callback(new BarforceSetDisplayCall.Result(false, NO_TERMINAL));
            return;
        }
        if (display == null) {
            cb.callback(new BarforceSetDisplayCall.Result(false, "no display area"));
            return;
        }
        int textColor;
        try {
            // A missing or unparseable color gives white, drawn on a black background.
            textColor = color != null ? Color.parseColor(color) : Color.WHITE;
        } catch (IllegalArgumentException e) {
            textColor = Color.WHITE;
        }
        // Any other alignment, null included, draws left aligned.
        Paint.Align align = "center".equalsIgnoreCase(textAlignment) ? Paint.Align.CENTER : "right".equalsIgnoreCase(textAlignment) ? Paint.Align.RIGHT : Paint.Align.LEFT;
        int width = dpWidth > 0 ? dpWidth : display.width();
        // For a 200×32 display area with no line height, the text is drawn as 32-pixel rows in a
        // 200-wide bitmap, and a null text draws a blank row.
        Bitmap bitmap = drawText(text != null ? text : "", width, lineHeight > 0 ? lineHeight : Math.max(1, display.height()), textColor, Color.BLACK, bold, align, 0);
        boolean shown = terminal.showOnDisplay(index, bitmap, display);
        // Only a false from the terminal turns into the "display error" message.
        cb.callback(new BarforceSetDisplayCall.Result(shown, shown ? null : "display error"));
    }

    @Override
    public void openCashDrawer(OpenCashDrawerCall openCashDrawerCall, Callback<OpenCashDrawerCall.OpenCashDrawerResult> callback) {
        BarforceTerminal terminal = terminal();
        if (terminal == null) {
            callback.callback(new OpenCashDrawerCall.OpenCashDrawerResult(STATE_ERROR, ERROR_NO_TERMINAL, NO_TERMINAL));
            return;
        }
        int code = terminal.openCashDrawer();
        // A return code of 0 means the drawer opened; any other code goes back to the page as the
        // error code.
        callback.callback(code == 0
                ? new OpenCashDrawerCall.OpenCashDrawerResult(STATE_SUCCESS, null, null)
                : new OpenCashDrawerCall.OpenCashDrawerResult(STATE_ERROR, code, "cash drawer error"));
    }

    @Override
    public void setBonPrinterConfig(SetBonPrinterConfigCall setBonPrinterConfigCall, Callback<SetBonPrinterConfigCall.BonPrinterConfigCallResult> callback) {
        BarforceTerminal terminal = terminal();
        if (terminal == null) {
            callback.callback(new SetBonPrinterConfigCall.BonPrinterConfigCallResult(STATE_ERROR,
                    new SetBonPrinterConfigCall.BonPrinterConfigCallResult.BonPrinterConfigError(ERROR_NO_TERMINAL, null, NO_TERMINAL)));
            return;
        }
        // The buzzer setting is applied on every call, while the print concentration changes only
        // when the call gives one.
        terminal.setBuzzerEnabled(setBonPrinterConfigCall.getEnableBuzzer());
        if (setBonPrinterConfigCall.getPrintConcentration() != null) {
            terminal.setPrintConcentration(setBonPrinterConfigCall.getPrintConcentration());
        }
        callback.callback(new SetBonPrinterConfigCall.BonPrinterConfigCallResult(STATE_SUCCESS, null));
    }

    /**
     * Turns an optional call parameter into a primitive with a default, so a null never reaches
     * the terminal or the bitmap sizes.
     */
    private static int valueOr(Integer value, int fallback) {
        return value != null ? value : fallback;
    }
}
