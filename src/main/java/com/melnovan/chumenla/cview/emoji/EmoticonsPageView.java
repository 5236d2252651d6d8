/*
 * Splits each emoticon set of an EmoticonBuilder into pages of columns times rows minus one
 * emoticons, adds a delete key to each page, and shows the pages of all sets in one pager.
 * pageSets records the set of every page, so selecting a page tells whether the set changed.
 * Within a set only the indicator moves; on a new set, the indicator gets that set's page count
 * and the view listener gets the set. Each page is a grid of text cells showing the delete text, a
 * stored sticker picture or a smiley icon.
 */
package com.melnovan.chumenla.cview.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.SmileUtils;
import com.melnovan.chumenla.cview.emoji.listener.EmoticonViewListener;
import com.melnovan.chumenla.data.EmojiTypeStore;

import java.util.ArrayList;
import java.util.List;

/** Pages of emoticon grids, set after set; tells the indicator about the pages of the set shown. */
public class EmoticonsPageView extends ViewPager {

    /**
     * Counts and positions are within the set shown, not across the whole pager.
     */
    public interface IndicatorListener {
        void onIndicatorInit(int count);

        void onIndicatorCountChanged(int count);

        void onIndicatorSelected(int position);

        void onIndicatorMoved(int from, int to);
    }

    private EmoticonBuilder builder;
    private IndicatorListener indicatorListener;
    private EmoticonViewListener viewListener;
    /**
     * Rebuilt by setBuilder; each inner list is one page, and its last item is the delete key.
     */
    private final List<List<EmoticonCBean>> pages = new ArrayList<List<EmoticonCBean>>();
    /** The set of each page. */
    private final List<Integer> pageSets = new ArrayList<Integer>();
    /**
     * The last page reported to the listeners. -1 means nothing has been reported yet, so the next
     * select starts the indicator anew with an init.
     */
    private int current = -1;

    public EmoticonsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setBuilder(EmoticonBuilder builder) {
        this.builder = builder;
        pages.clear();
        pageSets.clear();
        // With 7 columns and 3 rows, a page holds 20 emoticons plus the delete key. A set of 45
        // gives pages of 20, 20 and 5, each followed by the delete key.
        int perPage = builder.columns * builder.rows - 1;
        for (int set = 0; set < builder.sets.size(); set++) {
            List<EmoticonCBean> emoticons = builder.sets.get(set);
            for (int i = 0; i < emoticons.size(); i += perPage) {
                // Copies the subList into a new list, so adding the delete key leaves the
                // builder's set unchanged.
                List<EmoticonCBean> page = new ArrayList<EmoticonCBean>(
                        emoticons.subList(i, Math.min(i + perPage, emoticons.size())));
                EmoticonCBean delete = new EmoticonCBean();
                // Event type 1 marks the delete key; stickers carry type 2, and the cells treat
                // any other type as a smiley.
                delete.setEventType(1);
                page.add(delete);
                pages.add(page);
                pageSets.add(set);
            }
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's view is itself the pager's key for that page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(pages.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Resetting current makes select report the page now shown as an init with the new set's
        // page count.
        current = -1;
        select(getCurrentItem());
    }

    public void setOnIndicatorListener(IndicatorListener listener) {
        indicatorListener = listener;
        // Same reset, so a newly attached indicator listener is told the page count and position
        // straight away.
        current = -1;
        select(getCurrentItem());
    }

    public void setIViewListener(EmoticonViewListener listener) {
        viewListener = listener;
    }

    /** Shows the first page of the set. */
    public void setPageSelect(int set) {
        // Sets appear in order and their pages are contiguous, so the first index of a set is its
        // first page. A set with no pages does nothing.
        int page = pageSets.indexOf(set);
        if (page >= 0) {
            setCurrentItem(page);
        }
    }

    public void showPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    private void select(int page) {
        // Stops early when there are no pages yet, as with an empty builder, where page 0 is
        // already past the end.
        if (page >= pages.size()) {
            return;
        }
        int set = pageSets.get(page);
        int first = pageSets.indexOf(set);
        // Same set as before, so only the dot moves. Example: with a set on pages 3 to 5, moving
        // from page 3 to 4 reports 0 to 1.
        if (current >= 0 && pageSets.get(current) == set) {
            if (indicatorListener != null) {
                indicatorListener.onIndicatorMoved(current - first, page - first);
            }
        } else {
            // A set's pages are contiguous, so the count is its last index minus its first plus
            // one.
            int count = pageSets.lastIndexOf(set) - first + 1;
            if (indicatorListener != null) {
                // The first report after a reset is an init; later set changes only change the
                // count.
                if (current < 0) {
                    indicatorListener.onIndicatorInit(count);
                } else {
                    indicatorListener.onIndicatorCountChanged(count);
                }
                indicatorListener.onIndicatorSelected(page - first);
            }
            if (viewListener != null) {
                // The view listener hears about set changes only, not page moves within a set.
                viewListener.onPageChanged(set);
            }
        }
        current = page;
    }

    /** A sticker's picture, as its package was stored. */
    static Drawable picture(EmoticonCBean sticker) {
        // Decodes the sticker file from the package's stored location on every call; a file that
        // cannot be decoded gives null and an empty cell.
        return Drawable.createFromPath(EmojiTypeStore.stickerFile("" + sticker.getmPkgId(), sticker.getmName()).getPath());
    }

    private View createPage(final List<EmoticonCBean> page) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(builder.columns);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.size();
            }

            @Override
            public Object getItem(int position) {
                return page.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is built for every position, 44 dp high, centred in its grid column.
                TextView cell = new TextView(getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        CommonUtils.dipToPx(getContext(), 44)));
                cell.setGravity(Gravity.CENTER);
                EmoticonCBean bean = page.get(position);
                if (bean.getEventType() == 1L) {
                    cell.setText(R.string.emoji_delete);
                    cell.setTextColor(getResources().getColor(R.color.views_hint_text));
                } else if (bean.getEventType() == 2L) {
                    cell.setCompoundDrawablesWithIntrinsicBounds(null, picture(bean), null, null);
                } else {
                    // Smiley cells show the icon that SmileUtils gives for the field name; an
                    // unknown name gives 0, which sets no icon.
                    cell.setCompoundDrawablesWithIntrinsicBounds(0, SmileUtils.getIcon(bean.getmName()), 0, 0);
                }
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewListener != null) {
                    // The delete key is passed on like any emoticon; its event type of 1 marks it.
                    viewListener.onItemClick(page.get(position));
                }
            }
        });
        return grid;
    }
}
