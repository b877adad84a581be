/*
 * Binds each goods JsonObject to a grid cell that shows its name, its sale price and its
 * struck-through original price, styled with colour strings read from the owning
 * UserVipInfoFragment. The fragment's selectedPosition decides which cell is drawn selected.
 * Binding that cell also fills the fragment's tequanAdapter from the item's "content" array and
 * relabels the heading and the buy button. Each cell gets an ItemClickListener that moves the
 * selection and rebinds the list.
 */
package cn.drabevex.android.user;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.PriceFormatter;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import com.google.gson.JsonObject;

import java.util.ArrayList;

class GoodsAdapter extends CommonAdapter<JsonObject> {
    final UserVipInfoFragment fragment;
    final View rootView;

    GoodsAdapter(final UserVipInfoFragment fragment, EasyActivity activity, int itemLayoutId, View rootView) {
        super(activity, itemLayoutId);
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void convert(ViewHolder holder, final JsonObject item, final int i) {
        holder.setTextColor(R.id.user_vip_recyclerview1_item_goods_name, Color.parseColor(fragment.viewTextColor));
        holder.setTextColor(R.id.user_vip_recyclerview1_item_original_price, Color.parseColor(fragment.viewTextSecondColor));

        holder.setText(R.id.user_vip_recyclerview1_item_goods_name, JsonUtils.getString(item, "goodsName", ""));
        holder.setText(R.id.user_vip_recyclerview1_item_sale_price, "￥" + PriceFormatter.format(JsonUtils.getDouble(item, "salePrice", 0.0)));
        holder.setText(R.id.user_vip_recyclerview1_item_original_price, "原价￥" + PriceFormatter.format(JsonUtils.getDouble(item, "originalPrice", 0.0)));
        TextView price = holder.getView(R.id.user_vip_recyclerview1_item_original_price);
        // setFlags replaces the paint's whole flag set, so anti-aliasing is passed along with the
        // strike-through. Cells are recycled, so the flags are set again on every bind.
        price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setSelected(R.id.user_vip_recyclerview1_item_layout, fragment.selectedPosition == i);
        // Every colour string goes through Color.parseColor, so a malformed viewBackground,
        // normalStrokeColor or buttonColor makes binding throw IllegalArgumentException.
        holder.setBackground(R.id.user_vip_recyclerview1_item_layout, DrawableUtils.createStateDrawable(activity, Color.parseColor(fragment.viewBackground), Color.parseColor(fragment.viewBackground), Color.parseColor(fragment.viewBackground), 0, DimenUtils.dpToPx(activity, 2.0f), Color.parseColor(fragment.normalStrokeColor), Color.parseColor(fragment.buttonColor), Color.parseColor(fragment.buttonColor), 0, DimenUtils.dpToPx(activity, 5.0f), DimenUtils.dpToPx(activity, 5.0f), DimenUtils.dpToPx(activity, 5.0f), DimenUtils.dpToPx(activity, 5.0f)));
        // The detail area changes only while the selected cell is being bound, and only when that
        // item has a "content" key. Otherwise the previous tequan list, heading and buy-button
        // label stay as they were.
        if (fragment.selectedPosition == i && JsonUtils.hasKey(item, "content")) {
            ArrayList<JsonObject> tequanList = JsonUtils.toList(JsonUtils.getJsonArray(item, "content"), JsonObject.class);
            fragment.tequanAdapter.setItems(tequanList);
            fragment.goodsTypeNameView.setText(JsonUtils.getString(item, "goodsName", "") + fragment.getString(R.string.user_vip_tequan));
            ViewBinder.setText(rootView, R.id.user_vip_buy_now, fragment.getString(R.string.user_vip_buy_now) + "(￥" + PriceFormatter.format(JsonUtils.getDouble(item, "salePrice", 0.0)) + ")");
        }

        // The listener keeps the position i from this bind, and a new listener replaces it on each
        // rebind.
        holder.itemView.setOnClickListener(new cn.drabevex.android.user.ItemClickListener(this, i));
    }
}
