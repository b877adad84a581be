/*
 * Hosts the VIP info screen: it reads six string extras from the intent, applying defaults, and
 * passes them on unchanged as arguments to one of two fragments placed in the blank_activity
 * container. The UMENG_CHANNEL manifest meta-data value picks the fragment. The fragment does the
 * display; onCreate itself assigns only the six string fields.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

public class UserVipInfoActivity extends EasyActivity {
	protected String cacheOnly;
	protected String canExchangeVip;
	protected String from;
	protected String goodsType;
	protected String template;
	protected String normalStrokeColor;


	protected AdLoader2 adLoader;
	protected int pageIndex;


	private TitleBar titleBar;
	private RefreshLayout refreshLayout;
	private LinearLayout contentLayout;
	private ImageView coverImage;
	private TextView titleText;
	private TextView descText;
	private TextView priceText;
	private TextView expireText;
	private RecyclerView goodsList;
	private CommonAdapter<JsonObject> goodsAdapter;
	private RecyclerView exchangeList;
	private CommonAdapter<JsonObject> exchangeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cacheOnly defaults to "1" and normalStrokeColor to "#E0E0E0"; from, goodsType and
		// template default to empty strings.
		cacheOnly = (ExtrasReader.getStringFromIntent(this.getIntent(), "cacheOnly", "1"));
		// Without the extra, canExchangeVip comes from the localized string
		// user_vip_exchange_enable, so its default can differ by locale.
		canExchangeVip = (ExtrasReader.getStringFromIntent(this.getIntent(), "canExchangeVip", LocalizedStrings.getLocalizedString(this.activity, "user_vip_exchange_enable")));
		from = (ExtrasReader.getStringFromIntent(this.getIntent(), "from", ""));
		goodsType = (ExtrasReader.getStringFromIntent(this.getIntent(), "goodsType", ""));
		template = (ExtrasReader.getStringFromIntent(this.getIntent(), "template", ""));
		normalStrokeColor = (ExtrasReader.getStringFromIntent(this.getIntent(), "normalStrokeColor", "#E0E0E0"));

		this.setContentView(R.layout.blank_activity);
		// The literal is the receiver of equalsIgnoreCase, so a missing meta-data value compares
		// as false and selects the other fragment instead of throwing.
		if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))){
			// The replace runs at once and is allowed after state is saved; with no back stack
			// entry, back closes the activity rather than removing the fragment.
			getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new UserVipInfoGoogleFragment()
			.putArgument("cacheOnly", cacheOnly).putArgument("canExchangeVip", canExchangeVip)
			.putArgument("from", from).putArgument("goodsType", goodsType)
			.putArgument("template", template).putArgument("normalStrokeColor", normalStrokeColor)).disallowAddToBackStack().commitNowAllowingStateLoss();
		}else{
			// Any other channel value, or none, gets UserVipInfoFragment with the same six
			// arguments.
			getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new UserVipInfoFragment()
			.putArgument("cacheOnly", cacheOnly).putArgument("canExchangeVip", canExchangeVip)
			.putArgument("from", from).putArgument("goodsType", goodsType)
			.putArgument("template", template).putArgument("normalStrokeColor", normalStrokeColor)).disallowAddToBackStack().commitNowAllowingStateLoss();

		}
	}
}
