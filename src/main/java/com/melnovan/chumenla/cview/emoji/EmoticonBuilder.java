package com.melnovan.chumenla.cview.emoji;

import android.content.Context;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cutil.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/** The emoticon sets of the emoticon pages and tool bar, with a tool bar icon each: the SmileUtils smileys. */
public class EmoticonBuilder {

    /** Cells of a page; the last cell of every page is the delete key. */
    final int columns = 7;
    final int rows = 3;
    final List<List<EmoticonCBean>> sets = new ArrayList<List<EmoticonCBean>>();
    final List<Integer> icons = new ArrayList<Integer>();

    public EmoticonBuilder(Context context) {
        List<EmoticonCBean> smileys = new ArrayList<EmoticonCBean>();
        for (String name : SmileUtils.NAMES) {
            EmoticonCBean bean = new EmoticonCBean();
            bean.setmName(name);
            smileys.add(bean);
        }
        sets.add(smileys);
        icons.add(R.drawable.emoji_c_smile);
    }
}
