package com.Renrivo.android.chayns.calls.action.general;

import android.graphics.Color;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class ShowDialogCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private Dialog dialog;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().showDialog(dialog, type -> injectJavascript(bci, callback, type.getValue()));
    }

    /** A colour the page sends as "#rrggbb" (or a colour name); Integer.MIN_VALUE when missing or unreadable. */
    static int parseColor(String color) {
        if (color == null) return Integer.MIN_VALUE;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Integer.MIN_VALUE;
        }
    }

    public enum ButtonTypes {
        NEGATIVE(0), POSITIVE(1), CANCEL(-1);

        private final int value;

        ButtonTypes(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public enum InputType {
        TEXT, PASSWORD, NUMBER
    }

    public static class Button {
        private int type;
        private String text;
        private String textColor;
        private String backgroundColor;
        private String icon;
        private int closeTime;

        public int getTextColor() { return parseColor(textColor); }

        public int getBackgroundColor() { return parseColor(backgroundColor); }
    }

    public static class Dialog {
        private String title;
        private String message;
        private String text;
        private boolean cancelable = true;
        private ArrayList<Button> buttons;
        private boolean multiselect;
        private boolean quickfind;
        private boolean displayMe;
        private String placeholderText;
        private String placeholderColor;
        private String textColor;
        private int inputType;

        public String getTitle() { return title; }

        public String getMessage() { return message; }

        public String getText() { return text; }

        public boolean isCancelable() { return cancelable; }

        public boolean isMultiselect() { return multiselect; }

        public boolean isQuickfind() { return quickfind; }

        public boolean isDisplayMe() { return displayMe; }

        public String getPlaceholderText() { return placeholderText; }

        public String getPlaceholderColor() { return placeholderColor; }

        public String getTextColor() { return textColor; }

        public InputType getInputType() {
            return inputType > 0 && inputType < InputType.values().length ? InputType.values()[inputType] : InputType.TEXT;
        }

        /** The button of this type the page asked for, or null. */
        public Button getButton(ButtonTypes type) {
            if (buttons != null) {
                for (Button button : buttons) {
                    if (button != null && button.type == type.getValue()) return button;
                }
            }
            return null;
        }

        public String getButtonText(ButtonTypes type) {
            Button button = getButton(type);
            return button != null ? button.text : null;
        }

        public String getButtonIcon(ButtonTypes type) {
            Button button = getButton(type);
            return button != null ? button.icon : null;
        }

        public int getButtonCloseTime(ButtonTypes type) {
            Button button = getButton(type);
            return button != null ? button.closeTime : 0;
        }
    }
}
