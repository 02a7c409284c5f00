/*
 * Wraps one push-setting entry as a checkbox row. It copies the entry's name, enabled flag and
 * site ID once at construction. The enabled flag then chooses between the checked and unchecked
 * drawable.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class MyChaynsPushCheckBox {

	public enum States {UNCHECKED, CHECKED}

	MyChaynsPushData myChaynsPushData;

	private String m_title = null;
	private boolean enabled = true;
	private Drawable m_dUnChecked = null;
	private Drawable m_dChecked = null;
	private Drawable m_siteIcon = null;
    private String siteID;




	public MyChaynsPushCheckBox(MyChaynsPushData myChaynsPushData) {
		// Both drawables are loaded up front, so getDrawable only has to pick one.
		m_dUnChecked = ContextCompat.getDrawable(SlitteApp.Companion.getAppContext(), R.drawable.checkbox_normal);
		m_dChecked = ContextCompat.getDrawable(SlitteApp.Companion.getAppContext(), R.drawable.checkbox_checked);
		this.myChaynsPushData = myChaynsPushData;
		m_title = myChaynsPushData.getName();
		this.enabled = myChaynsPushData.getEnabled();
		m_siteIcon = null;
		this.siteID = myChaynsPushData.getSiteId();
	}


	public String getTitle() {

		return m_title;
	}

	public Drawable getDrawable() {
		if (enabled) {
			return m_dChecked;
		} else {
			return m_dUnChecked;
		}
	}

	public String getSiteID(){
		return siteID;
	}

	public MyChaynsPushData getMyChaynsPushContents(){
		return myChaynsPushData;
	}

	/**
	 * Writes through to the wrapped data, so the entry this row came from sees the same flag.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		myChaynsPushData.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public Drawable getSiteIcon() {
		return m_siteIcon;
	}


}
