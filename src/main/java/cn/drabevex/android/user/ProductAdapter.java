/*
 * Binds Google Play one-time products into the cells of the VIP product grid, taking colours and
 * the selection from the owning fragment. When the cell at the fragment's selectedIndex is bound,
 * it also pushes that product into the fragment's benefit list, header label and buy-now button,
 * so those follow the selection only through rebinding. Each cell gets a ProductClickListener that
 * moves the selection and rebinds every row.
 */
package cn.drabevex.android.user;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ProductAdapter extends CommonAdapter<ProductDetails> {
    /**
     * Owner whose colour strings, selectedIndex, benefitAdapter and goodsTypeNameView are read and
     * written while binding.
     */
    final UserVipInfoGoogleFragment fragment;
    /**
     * Fragment root, searched for the buy-now button that shows the selected price.
     */
    final View view;

    ProductAdapter(UserVipInfoGoogleFragment fragment, EasyActivity activity, int layoutId, View rootView) {
        super(activity, layoutId);
        this.fragment = fragment;
        this.view = rootView;
    }

    @Override
    public void convert(ViewHolder holder, ProductDetails details, int position) {
        holder.setTextColor(R.id.user_vip_recyclerview1_item_goods_name, Color.parseColor(fragment.viewTextColor));
        holder.setTextColor(R.id.user_vip_recyclerview1_item_original_price, Color.parseColor(fragment.viewTextSecondColor));
        String goodsName = details.getTitle();
        // Keeps the text before the first "(", e.g. "Gold (App)" becomes "Gold " with its trailing
        // space; a title without "(" is used whole.
        if (details.getTitle() != null && details.getTitle().contains("(")) {
            goodsName = details.getTitle().substring(0, details.getTitle().indexOf("("));
        }
        holder.setTextFormatted(R.id.user_vip_recyclerview1_item_goods_name, goodsName);
        // Expects one-time products, the only kind the fragment queries, so the one-time offer
        // details are present.
        holder.setTextFormatted(R.id.user_vip_recyclerview1_item_sale_price, details.getOneTimePurchaseOfferDetails().getFormattedPrice());
        holder.setTextFormatted(R.id.user_vip_recyclerview1_item_original_price, "");
        ((TextView) holder.getView(R.id.user_vip_recyclerview1_item_original_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Recomputed on every bind, because a click only changes the index and then rebinds.
        holder.setSelected(R.id.user_vip_recyclerview1_item_layout, fragment.selectedIndex == position);
        holder.setBackground(R.id.user_vip_recyclerview1_item_layout, DrawableUtils.createStateDrawable(activity, Color.parseColor(fragment.viewBackground), Color.parseColor(fragment.viewBackground), Color.parseColor(fragment.viewBackground), Color.TRANSPARENT, DimenUtils.dpToPx(activity, 2), Color.parseColor(fragment.normalStrokeColor), Color.parseColor(fragment.buttonColor), Color.parseColor(fragment.buttonColor), Color.TRANSPARENT, DimenUtils.dpToPx(activity, 5), DimenUtils.dpToPx(activity, 5), DimenUtils.dpToPx(activity, 5), DimenUtils.dpToPx(activity, 5)));
        // Skipped when getDescription() is empty, so the benefit list, title and button keep their previous
        // content.
        if (fragment.selectedIndex == position && !TextUtils.isEmpty(details.getDescription())) {
            String userVipBenefit = details.getDescription();
            List list = new ArrayList();
            JsonObject json;
            json = new JsonObject();
            // A single benefit row titled with the whole description; empty icon and color make
            // the benefit adapter skip its icon load and colour override.
            json.addProperty("title", userVipBenefit);
            json.addProperty("desc", "");
            json.addProperty("icon", "");
            json.addProperty("color", "");
            list.add(json);
            fragment.benefitAdapter.setItems(list);
            fragment.goodsTypeNameView.setText(goodsName);
            // Buy-now string followed by the price in parentheses, e.g. price "$4.99" gives
            // "...($4.99)".
            ViewBinder.setText(view, R.id.user_vip_buy_now, fragment.getString(R.string.user_vip_buy_now) + "(" + details.getOneTimePurchaseOfferDetails().getFormattedPrice() + ")");
        }
        // Replaced on each bind so the listener carries the position this cell now holds.
        holder.itemView.setOnClickListener(new ProductClickListener(this, position));
    }
}
