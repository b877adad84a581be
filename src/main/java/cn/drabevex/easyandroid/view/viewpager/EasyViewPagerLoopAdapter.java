/*
 * Makes the pager look endless: it reports a huge page count and folds each page position back
 * onto the item list with a modulo. The pager starts far from page zero, so the user can also
 * scroll backward.
 */
package cn.drabevex.easyandroid.view.viewpager;

import cn.drabevex.easyandroid.EasyActivity;

import java.util.List;

public abstract class EasyViewPagerLoopAdapter<T> extends EasyViewPagerAdapter<T> {
    private boolean loop;

    public EasyViewPagerLoopAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, null);
    }

    public EasyViewPagerLoopAdapter(EasyActivity activity, int layoutId, List<T> items) {
        super(activity, layoutId, items);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public int getStartPosition() {
        // super.getCount is the real item count. With 4 items the start is 400, and 400 % 4 = 0,
        // so the first item shows first.
        return super.getCount() * 100;
    }

    // An empty list has no pages and a single item does not loop; otherwise the page count is practically endless
    @Override
    public int getCount() {
        return getItems() == null || getItems().isEmpty() ? 0 : (getItems().size() != 1 ? Integer.MAX_VALUE : 1);
    }

    // Maps the virtual page position onto the data list
    @Override
    public int getRealPosition(int position) {
        // For example, page 403 with 4 items maps to item 3; page zero or below maps to 0.
        return getItemCount() == 0 || position <= 0 ? 0 : position % getItemCount();
    }

    public boolean isLoop() {
        return loop;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

}
