package com.melnovan.chumenla.cview.emoji.listener;

import com.melnovan.chumenla.cbean.EmoticonCBean;

/** What the emoticon pages report: a tapped emoticon (or the delete key), and the set now shown. */
public interface EmoticonViewListener {
    void onItemClick(EmoticonCBean bean);

    void onPageChanged(int position);
}
