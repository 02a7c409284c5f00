/*
 * Implements the dialog factory that a web view calls to show native UI: time and date pickers,
 * message, input, select and friend-select dialogs, snackbars, dialog web views and rating
 * requests. The message, input, select and friend-select methods first call closeDialog, then keep
 * the Dialog they open in one of four fields, and clear that field when the user's result arrives.
 * setDialogHidden and closeDialog act on those same four fields and on the WebDialogWrapper
 * singleton. Results from the manager's types are converted into the call library's response
 * types, partly through the two inner classes, before they reach the caller's Callback. A button
 * with no style object is passed on with Integer.MIN_VALUE as its colours.
 */
package com.Renrivo.android.slitte.web.call;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.RequestRatingDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.helpers.NativeDialog;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.manager.AppReviewManager;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialogWrapper;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ChaynsDialogFactory implements DialogFactory {

    private static final String TAG = ChaynsDialogFactory.class.getCanonicalName();

    /**
     * Supplies the activity used to build dialogs, the Facebook callback manager, the activity
     * result that holds the snackbar container, and the JavaScript bridge used by
     * postMessageToTapp.
     */
    private IChaynsWebView webView;

    /**
     * Each of these four fields holds the open dialog of its kind, or null. It is set when the
     * dialog is shown and cleared when its result callback fires or when closeDialog cancels it.
     */
    private Dialog show;
    private Dialog input;
    private Dialog select;
    private Dialog friends;

    public ChaynsDialogFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

	/**
	 * Builds a SlitteTimePicker on the web view's activity and relays its Long result unchanged to
	 * callback. The picker is not stored in a field, so closeDialog and setDialogHidden never
	 * reach it.
	 */
	@Override
    public void showTimeDialog(long millis, long minTime, long maxTime, boolean use24hoursFormat,
                               String title, String positiveText, final Callback<Long> callback, int backgroundColor) {
        new SlitteTimePicker(webView.getActivity(), millis, new IValueCallback<Long>() {
            @Override
            public void callback(Long response) {
                callback.callback(response);
            }
        }, use24hoursFormat, minTime, maxTime, title, positiveText, backgroundColor);
    }

    /**
     * Same relay as showTimeDialog, with minDate and maxDate as bounds for the SlitteDatePicker.
     * This picker is not tracked either.
     */
    @Override
    public void showDateDialog(long millis, long minDate, long maxDate, String title,
                               String positiveText, final Callback<Long> callback, int backgroundColor) {
        new SlitteDatePicker(webView.getActivity(), millis, new IValueCallback<Long>() {
            @Override
            public void callback(Long response) {
                callback.callback(response);
            }
        }, minDate, maxDate, title, positiveText);
    }

    /**
     * Toggles the web dialog wrapper between INVISIBLE and VISIBLE, then hides or reshows each
     * tracked native dialog that is not null.
     */
    @Override
    public void setDialogHidden(boolean hidden) {
        if (WebDialogWrapper.Companion.getInstance() != null) {
            if (hidden) {
                WebDialogWrapper.Companion.getInstance().setVisibility(View.INVISIBLE);
            } else {
                WebDialogWrapper.Companion.getInstance().setVisibility(View.VISIBLE);
            }
        }

        if (show != null) {
            // hide() keeps the Dialog instance alive so it can be reshown later, whereas
            // closeDialog cancels it. On unhide, show() is called on every non-null field whether
            // or not that dialog was hidden here; for example, hidden=false with only select set
            // calls select.show() alone.
            if (show.isShowing() && hidden) {
                show.hide();
            } else if (!hidden) {
                show.show();
            }
        }

        if (input != null) {
            if (input.isShowing() && hidden) {
                input.hide();
            } else if (!hidden) {
                input.show();
            }
        }

        if (select != null) {
            if (select.isShowing() && hidden) {
                select.hide();
            } else if (!hidden) {
                select.show();
            }
        }

        if (friends != null) {
            if (friends.isShowing() && hidden) {
                friends.hide();
            } else if (!hidden) {
                friends.show();
            }
        }
    }

    /**
     * Shows a plain message dialog and translates the manager's integer button index into a
     * ShowDialogCall.ButtonTypes value for callback.
     */
    @Override
    public void showDialog(final ShowDialogCall.Dialog dialog, final Callback<ShowDialogCall.ButtonTypes> callback) {

        // Closing first cancels any dialog still tracked, so replacing the show field here never
        // leaves an earlier dialog open without a reference.
        closeDialog();

        show = ChaynsDialogManager.showDialog(webView.getActivity(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.isCancelable(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<Integer>() {
            @Override
            public void callback(Integer response) {
                // Index mapping: 0 becomes NEGATIVE, 1 becomes POSITIVE, and -1 becomes CANCEL.
                // Any other value keeps the CANCEL default, so for example 5 is reported as
                // CANCEL.
                ShowDialogCall.ButtonTypes btnType = ShowDialogCall.ButtonTypes.CANCEL;
                switch (response) {
                    case 0:
                        btnType = ShowDialogCall.ButtonTypes.NEGATIVE;
                        break;
                    case 1:
                        btnType = ShowDialogCall.ButtonTypes.POSITIVE;
                        break;
                    case -1:
                        btnType = ShowDialogCall.ButtonTypes.CANCEL;
                }
                callback.callback(btnType);
                // Clearing the field after the result means later closeDialog or setDialogHidden
                // calls no longer touch a dialog that has already finished.
                show = null;
            }
        });
    }

    /**
     * Like showDialog, but it also passes the Facebook callback manager, the multiselect and
     * display-me flags, and the IDs to hide. It reports the chosen entries as SelectDialogListItem
     * objects.
     */
    @Override
    public void showFBFriendsDialog(final ShowDialogCall.Dialog dialog, ArrayList<String> fbIDsToHide, final Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {

        closeDialog();

        friends = ChaynsDialogManager.showFBFriendsDialog(webView.getActivity(),
                webView.getFacebookCallbackManager(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.isCancelable(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.isMultiselect(),
                fbIDsToHide,
                dialog.isDisplayMe(),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<SelectDialogCallback>() {
            @Override
            public void callback(SelectDialogCallback response) {
                // selection stays null when the response, or its selection, is null or empty.
                // Otherwise each non-null entry is wrapped, so three entries with one null yield a
                // list of two.
                ArrayList<SelectDialogListItem> selection = null;

                if (response != null && response.getSelection() != null && response.getSelection().size() > 0) {
                    selection = new ArrayList<SelectDialogListItem>();

                    for (ChaynsSelectDialogListItem tmp : response.getSelection()) {
                        if (tmp != null) {
                            selection.add(new MySelectListItem(tmp));
                        }
                    }
                }

                // A null response is reported with button type 0 and a null selection.
                callback.callback(new ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse(response != null ? response.getButtonType() : 0, selection));
                friends = null;
            }
        });
    }

    /**
     * Builds a ChaynsDialogManager.Options object from the dialog description and shows it as an
     * input dialog, keeping the result in the input field.
     */
    @Override
    public void showInputDialog(final ShowDialogCall.Dialog dialog, final Callback<ShowInputDialogCall.DialogInputResponse> callback) {

        closeDialog();

        ChaynsDialogManager.Options options = new ChaynsDialogManager.Options();

        // The result callback is registered before the dialog is shown. A null manager response is
        // passed on as null instead of being wrapped.
        options.setCallback(new IValueCallback<ChaynsDialogManager.DialogResponse>() {
            @Override
            public void callback(ChaynsDialogManager.DialogResponse response) {
                if (response != null) {
                    callback.callback(new MyDialogInputResponse(response));
                } else {
                    callback.callback(null);
                }
                input = null;
            }
        });
        options.setTitle(dialog.getTitle());
        options.setText(dialog.getText());
        options.setCancelable(dialog.isCancelable());
        options.setMessage(dialog.getMessage());
        options.setHintText(dialog.getPlaceholderText());
        options.setNegativeIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE));
        options.setPositiveIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE));
        options.setPositiveCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE));
        options.setNegativeCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE));
        options.setPositiveButtonTextColor(dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE);
        options.setPositiveButtonBackgroundColor(dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE);
        options.setNegativeButtonTextColor(dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE);
        options.setNegativeButtonBackgroundColor(dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE);

        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. Catching
        // it leaves the hint colour unset while the dialog still opens.
        if (dialog.getPlaceholderColor() != null) {
            try {
                options.setHintTextColor(Color.parseColor(dialog.getPlaceholderColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same guarded parse for the typed text colour; a bad value only skips this option.
        if (dialog.getTextColor() != null) {
            try {
                options.setInputTextColor(Color.parseColor(dialog.getTextColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only PASSWORD and NUMBER are copied into the options. Every other input type leaves the
        // Options default in place.
        if (dialog.getInputType() == ShowDialogCall.InputType.PASSWORD) {
            options.setInputType(dialog.getInputType());
        } else if (dialog.getInputType() == ShowDialogCall.InputType.NUMBER) {
            options.setInputType(dialog.getInputType());
        }

        options.setNegativeButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE));
        options.setPositiveButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE));

        // input is assigned from the return value, after the callback was registered above.
        input = ChaynsDialogManager.showInputDialog(webView.getActivity(), options);
    }

    /**
     * Shows a single- or multi-select list. The second button takes its text, colours, icon and
     * close time from the CANCEL button type, not from NEGATIVE.
     */
    @Override
    public void showSelectDialog(final ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> list, final Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {

        closeDialog();

        final ArrayList<ChaynsSelectDialogListItem> selectList = new ArrayList<ChaynsSelectDialogListItem>();

        // A null or empty list leaves selectList empty rather than null, so the manager always
        // receives a list.
        if (list != null && list.size() > 0) {
            for (SelectDialogListItem tmp : list) {
                selectList.add(new ChaynsSelectDialogListItem(tmp.getIconURL(), tmp.getIconColor(), tmp.getKey(), tmp.getValue(), tmp.isSelected()));
            }
        }

        // Creating the dialog is posted to the UI thread. When this runs on another thread, select
        // is assigned only after this method has returned, so a closeDialog called in between will
        // not see it.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                select = ChaynsDialogManager.showSelectDialog(webView.getActivity(),
                        dialog.getTitle(),
                        dialog.getMessage(),
                        dialog.isCancelable(),
                        dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                        dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                        dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButtonText(ShowDialogCall.ButtonTypes.CANCEL),
                        dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL).getTextColor() : Integer.MIN_VALUE,
                        dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL).getBackgroundColor() : Integer.MIN_VALUE,
                        dialog.getButtonIcon(ShowDialogCall.ButtonTypes.CANCEL),
                        dialog.isMultiselect(),
                        dialog.isQuickfind(),
                        selectList,
                        dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.CANCEL),
                        new IValueCallback<SelectDialogCallback>() {

                    @Override
                    public void callback(SelectDialogCallback response) {
                        ArrayList<SelectDialogListItem> selection = null;

                        // Same conversion as in showFBFriendsDialog: a null or empty selection
                        // stays null, and null entries are skipped.
                        if (response != null && response.getSelection() != null && response.getSelection().size() > 0) {
                            selection = new ArrayList<SelectDialogListItem>();
                            for (ChaynsSelectDialogListItem tmp : response.getSelection()) {
                                if (tmp != null) {
                                    selection.add(new MySelectListItem(tmp));
                                }
                            }
                        }

                        // Only a response whose button type equals POSITIVE's value is reported as
                        // POSITIVE. A null response or any other button, for example NEGATIVE, is
                        // reported as CANCEL.
                        int btnCancel = ShowDialogCall.ButtonTypes.CANCEL.getValue();

                        btnCancel = response != null && response.getButtonType() == ShowDialogCall.ButtonTypes.POSITIVE.getValue() ? ShowDialogCall.ButtonTypes.POSITIVE.getValue() : btnCancel;
                        callback.callback(new ShowSelectDialogCall.ShowSelectDialogCallResponse(btnCancel, selection));
                        select = null;
                    }
                });
            }
        });
    }

    /**
     * Returns without calling callback when there is no activity result or no snackbar container,
     * so the caller gets no answer in those cases.
     */
    @Override
    public void showSnackbar(String message, int messageColor, String icon, int iconColor, String action, int actionColor, int backgroundColor, boolean permanent, int duration, final Callback<ShowSnackbarCall.Response> callback) {
        BaseFragmentActivity.IActivityResult res = this.webView.getActivityResult();

        if(res == null) return;

        View v = res.getSnackbarContainer();

        if(v == null) return;

        // The icon style is set to null explicitly; every other option is copied from the
        // parameters.
        final SnackbarManager.Options options = new SnackbarManager.Options()
                .setMessage(message)
                .setMessageColor(messageColor)
                .setIcon(icon)
                .setIconStyle(null)
                .setIconColor(iconColor)
                .setAction(action)
                .setActionColor(actionColor)
                .setBackgroundColor(backgroundColor)
                .setPermanent(permanent)
                .setDuration(duration);

        // The first listener, which receives a view, reports Response(false, true). The second,
        // which takes no argument, reports Response(true, false).
        SnackbarManager
                .getINSTANCE()
                .showSnackbar(
                        v,
                        options,
                        view -> callback.callback(new ShowSnackbarCall.Response(false, true)),
                        () -> callback.callback(new ShowSnackbarCall.Response(true, false))
                );
    }

    /**
     * Dismisses every web dialog and any open NativeDialog, then cancels each tracked native
     * dialog and nulls its field. Every show method calls this first, which is why at most one of
     * the tracked dialogs stays open after a show call finishes on the UI thread.
     */
    @Override
    public void closeDialog() {
        if (WebDialogWrapper.Companion.getInstance() != null) {
            WebDialogWrapper.Companion.getInstance().dismissAll(null, false);
        }

        if (NativeDialog.Companion.isDialogOpen()) {
            NativeDialog.Companion.dismiss();
        }

        if (show != null) {
            show.cancel();
            show = null;
        }

        if (input != null) {
            input.cancel();
            input = null;
        }

        if (select != null) {
            select.cancel();
            select = null;
        }

        if (friends != null) {
            friends.cancel();
            friends = null;
        }
    }

    /**
     * Does nothing, and never invokes callback, when there is no activity or no wrapper instance.
     * Messages from the created dialog are sent to the page through postMessageToTapp.
     */
    @Override
    public void openDialogWebview(Callback<JsonObject> callback, boolean canReload,
                                  boolean showNavBar, boolean showProgressBar, String tappid, Object
                                          iframeOptions) {
        if (webView.getActivity() != null && WebDialogWrapper.Companion.getInstance() != null) {
            WebDialogWrapper.Companion.getInstance().createCustomWebDialog(webView.getActivity(), callback, canReload, showNavBar, showProgressBar, tappid, iframeOptions,
                    this::postMessageToTapp, null);
        }
    }

    /**
     * The close request is posted to the UI thread, and getInstance() is read again inside the
     * lambda when it runs.
     */
    @Override
    public void closeDialogWebview(Object data, boolean preventClick) {
        if (webView.getActivity() != null && WebDialogWrapper.Companion.getInstance() != null) {
            webView.getActivity().runOnUiThread(() -> WebDialogWrapper.Companion.getInstance().handleCloseDialogWebview(data, preventClick));
        }
    }

    /**
     * Only SERVICE_MISSING counts as Play services being unavailable; any other availability
     * result carries on. With openStore, the result of SlitteActivity.openAppRating picks SUCCESS
     * or FETCHING_STORE_URL_FAILED, and any other activity type fails. Without openStore, the
     * in-app review flow reports SUCCESS or REQUESTING_REVIEW_DIALOG_FAILED.
     */
    @Override
    public void requestRatingDialog(boolean openStore, Callback<RequestRatingDialogCall.RequestResult> callback) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(webView.getActivity()) != ConnectionResult.SERVICE_MISSING) {
            if (openStore) {
                if (webView.getActivity() instanceof SlitteActivity) {
                    boolean result =  ((SlitteActivity) webView.getActivity()).openAppRating();
                    callback.callback(new RequestRatingDialogCall.RequestResult(result, result ? RequestRatingDialogCall.RequestStatusCodes.SUCCESS.getCode() : RequestRatingDialogCall.RequestStatusCodes.FETCHING_STORE_URL_FAILED.getCode()));
                } else {
                    callback.callback(new RequestRatingDialogCall.RequestResult(false, RequestRatingDialogCall.RequestStatusCodes.FETCHING_STORE_URL_FAILED.getCode()));
                }
            } else {
                AppReviewManager.getInstance(webView.getActivity().getApplicationContext()).requestReviewDialog(webView.getActivity(), true, success -> {
                    if (success) {
                        callback.callback(new RequestRatingDialogCall.RequestResult(true, RequestRatingDialogCall.RequestStatusCodes.SUCCESS.getCode()));
                    } else {
                        callback.callback(new RequestRatingDialogCall.RequestResult(false, RequestRatingDialogCall.RequestStatusCodes.REQUESTING_REVIEW_DIALOG_FAILED.getCode()));
                    }
                });
            }
        } else {
            callback.callback(new RequestRatingDialogCall.RequestResult(false, RequestRatingDialogCall.RequestStatusCodes.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getCode()));
        }
    }

    /**
     * data is inserted verbatim as the first argument of window.postMessage, so it must already be
     * a JavaScript expression. For example, {"a":1} becomes window.postMessage({"a":1}, '*'). The
     * evaluation is posted to the UI thread.
     */
    private void postMessageToTapp(String data) {
        webView.getActivity().runOnUiThread(() -> webView.evaluateJavascript(String.format("window.postMessage(%s, '*')", data), null));
    }

    /**
     * Adapts a manager DialogResponse into the call library's input response by copying its button
     * type and entered text.
     */
    private class MyDialogInputResponse extends ShowInputDialogCall.DialogInputResponse {

        public MyDialogInputResponse(ChaynsDialogManager.DialogResponse response) {
            super(response.getButtonType(), response.getText());
        }
    }

    /**
     * Copies the icon URL, icon colour, key, value and selected flag through the super
     * constructor, then the Facebook and generic JSON objects through setters, so selected entries
     * keep their attached data.
     */
    private class MySelectListItem extends SelectDialogListItem {

        public MySelectListItem(ChaynsSelectDialogListItem item) {
            super(item.getIconURL(), item.getIconColor(), item.getKey(), item.getValue(), item.isSelected());
            this.setFBJSONObject(item.getFBJSONObject());
            this.setJSONObject(item.getJSONObject());
        }
    }
}
