package com.melnovan.chumenla.cview.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.EmojiCInfo;
import com.melnovan.chumenla.cbean.EmojiTypeCInfo;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cutil.SmileUtils;
import com.melnovan.chumenla.data.EmojiTypeStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon sets of the emoticon pages and tool bar, with a tool bar icon each: the SmileUtils smileys, then
 * one set of stickers (event type 2) per stored package, its first sticker's picture as its icon.
 */
public class EmoticonBuilder {

    /** Cells of a page; the last cell of every page is the delete key. */
    final int columns = 7;
    final int rows = 3;
    final List<List<EmoticonCBean>> sets = new ArrayList<List<EmoticonCBean>>();
    final List<Drawable> icons = new ArrayList<Drawable>();

    public EmoticonBuilder(Context context) {
        List<EmoticonCBean> smileys = new ArrayList<EmoticonCBean>();
        for (String name : SmileUtils.NAMES) {
            EmoticonCBean bean = new EmoticonCBean();
            bean.setmName(name);
            smileys.add(bean);
        }
        sets.add(smileys);
        icons.add(context.getResources().getDrawable(R.drawable.emoji_c_smile));
        for (EmojiTypeCInfo pack : EmojiTypeStore.loadEmojiTypes()) {
            List<EmoticonCBean> stickers = new ArrayList<EmoticonCBean>();
            for (EmojiCInfo emoji : pack.getEmojis()) {
                EmoticonCBean bean = new EmoticonCBean();
                bean.setEventType(2);
                bean.setmPkgId(pack.getPackID());
                bean.setmName(emoji.getName());
                stickers.add(bean);
            }
            sets.add(stickers);
            icons.add(EmoticonsPageView.picture(stickers.get(0)));
        }
    }
}
