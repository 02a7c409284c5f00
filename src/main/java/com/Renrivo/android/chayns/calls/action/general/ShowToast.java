package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowToast extends BaseChaynsCall {
    private String callback;
    private String onCloseCallback;
    private String title;
    @JSONRequired
    private String description;
    private String linkText;
    private String icon;
    private int type;
    private boolean showDurationBar;
    private boolean showCloseIcon;
    private boolean permanent;
    private boolean show = true;
    private long duration = 5000;

    @Override
    public void call(BaseCallsInterface bci) {
        ToastTypes toastType = type >= 0 && type < ToastTypes.values().length ? ToastTypes.values()[type] : ToastTypes.NEUTRAL;
        bci.getCallInterface().showToast(title, description, linkText, icon, toastType, showDurationBar, showCloseIcon, permanent,
                show, duration, callback, onCloseCallback);
    }

    public enum ToastTypes {
        NEUTRAL, SUCCESS, WARNING, ERROR
    }
}
