/*
 * Binds each Special row to the list item layout. It shows the banner with a default placeholder
 * and the name. A tap logs an analytics event tagged with the name and opens the item's type,
 * action and args through EasyTypeAction.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class SpecialListAdapter extends CommonHeaderFooterAdapter<Special> {
    public SpecialListAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_special_list_item);
    }

    @Override
    public void bindItem(ViewHolder holder, Special item, int position) {
        // A null item binds nothing.
        if (item != null) {
            ImageLoader.with(activity)
                    .load(item.getBanner())
                    .placeholder(R.drawable.banner_default)
                    .into((ImageView) holder.getView(R.id.goods_special_list_item_logo));
            holder.setTextFormatted(R.id.goods_special_list_item_name, item.getSpecialName() + "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that RapidClickGuard reports as too quick are ignored, so a double tap
                    // opens one screen.
                    if (RapidClickGuard.isRapidClick()){
                        return;
                    }
                    // The event is tagged with the special's name.
                    UmengAnalytics.onEventWithTag(activity,"SPECIAL_LIST_ITEM_CLICK",item.getSpecialName()+"");
                    // Each field is concatenated with "", so a null field is passed on as the text
                    // "null".
                    EasyTypeAction.startTypeActionWithArgs(activity, item.getSpecialName()+"", item.getType()+"", item.getAction()+"", item.getArgs()+"");
                }
            });
        }
    }
}
