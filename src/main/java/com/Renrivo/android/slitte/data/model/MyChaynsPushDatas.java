package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/** The push settings of all of the user's sites (the list the push settings screen shows). */
public class MyChaynsPushDatas extends ArrayList<MyChaynsPushData> {

    public MyChaynsPushDatas(ArrayList<MyChaynsPushData> datas) {
        super(datas);
    }

    public ArrayList<MyChaynsPushData> getDatas() {
        return this;
    }
}
