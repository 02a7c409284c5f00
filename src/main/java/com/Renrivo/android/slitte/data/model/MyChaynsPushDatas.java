package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/** The push settings of all of the user's sites. */
public class MyChaynsPushDatas {
    private final ArrayList<MyChaynsPushData> datas;

    public MyChaynsPushDatas(ArrayList<MyChaynsPushData> datas) {
        this.datas = datas;
    }

    public ArrayList<MyChaynsPushData> getDatas() {
        return datas;
    }
}
