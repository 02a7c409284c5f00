/*
 * Declares the dialogs a caller can open: time and date pickers, plain, input, select and
 * friends-select dialogs, a snackbar, a dialog web view and a rating request. Each one that yields
 * a choice reports it to a typed callback, so these methods return void. closeDialog,
 * setDialogHidden and closeDialogWebview act on what is already open.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.RequestRatingDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public interface DialogFactory {
    /**
     * The start value and both bounds are passed as longs, the picked value comes back as a Long,
     * and the background colour is a packed int.
     */
    void showTimeDialog(long millis, long minTime, long maxTime, boolean use24hoursFormat, String title, String positiveText,
                        Callback<Long> callback, int backgroundColor);

    /**
     * Mirrors showTimeDialog for dates, with the same long start and bounds, a Long result and an
     * int background colour.
     */
    void showDateDialog(long millis, long minDate, long maxDate, String title, String positiveText, Callback<Long> callback,
                        int backgroundColor);

    void setDialogHidden(boolean hidden);

    void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback);

    void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> fbIDsToHide,
                             Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback);

    void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback);

    void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> list,
                          Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback);

    void showSnackbar(String message, int messageColor, String icon, int iconColor, String action, int actionColor,
                      int backgroundColor, boolean permanent, int duration, Callback<ShowSnackbarCall.Response> callback);

    void closeDialog();

    /**
     * Unlike the other dialog methods, the callback comes first here; the tapp id and the untyped
     * iframe options follow the flags.
     */
    void openDialogWebview(Callback<JsonObject> callback, boolean canReload, boolean showNavBar, boolean showProgressBar,
                           String tappid, Object iframeOptions);

    void closeDialogWebview(Object data, boolean preventClick);

    void requestRatingDialog(boolean openStore, Callback<RequestRatingDialogCall.RequestResult> callback);
}
