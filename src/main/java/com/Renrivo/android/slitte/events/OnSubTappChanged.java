/*
 * Carries a list of SubTapp objects and lets a receiver pick out the ones that belong to a given
 * tapp ID.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.SubTapp;

import java.util.ArrayList;

public class OnSubTappChanged {
    private ArrayList<SubTapp> m_tapps;


    public OnSubTappChanged(ArrayList<SubTapp> subTapps) {
        m_tapps = subTapps;
    }

    /**
     * Returns null, not an empty list, when nothing matches or no list was given; matches keep
     * their original order.
     */
    public ArrayList<SubTapp> getSubTapp(int tappID) {
        ArrayList<SubTapp> retValue = null;
        if (m_tapps != null) {
            for (int i = 0; i < m_tapps.size(); i++) {
                if (m_tapps.get(i).isMySubTapp(tappID)) {
                    if (retValue == null)
                        retValue = new ArrayList<SubTapp>();
                    retValue.add(m_tapps.get(i));
                }
            }
        }
        return retValue;
    }

    public ArrayList<SubTapp> getSubTapps() {
        return m_tapps;
    }
}
