package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/** The push settings of all of the user's sites. */
public class MyChaynsPushDatas extends ArrayList<MyChaynsPushData> {
}
