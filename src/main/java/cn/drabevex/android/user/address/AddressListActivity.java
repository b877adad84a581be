/*
 * Lists the logged-in user's addresses, filtered by an optional type, in a swipe-to-refresh list,
 * and either returns the tapped address to the caller or opens it for editing. onCreate reads the
 * mode and type extras and binds the views. loadData and onRefresh then fetch the list through
 * AddressApi, and showAddresses hands the result to the adapter. Adding or editing launches
 * AddressEditActivity with REQUEST_EDIT_ADDRESS, and an OK result from it triggers a reload.
 */
package cn.drabevex.android.user.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.helper.net.UrlUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 用户地址列表页面
 * 1. 新增和修改地址
 * 2. 选中结果返回
 */
public class AddressListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code used for every launch of AddressEditActivity from this screen, both for adding
     * and for editing; onActivityResult matches it to reload the list.
     */
    public static final int REQUEST_EDIT_ADDRESS = 20061;

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;

    private AddressAdapter adapter;

    /**
     * Read from the "choose" extra and defaults to 1. With 1, tapping a row returns that address
     * to the caller and the edit icon is shown; with any other value, tapping a row opens the
     * editor.
     */
    private int chooseMode; // 是否选择模式
    /**
     * Read from the "addressType" extra and defaults to 0. It is sent as the filter of the list
     * request and decides whether adding asks the user for a type.
     */
    private int addressType; // 限制指定的地址类型

    /**
     * 新增一个地址
     */
    public void addAddress() {
        // Only types 1 and 2 open the editor directly. For example, addressType 2 sends
        // "addressType=2" with the event tag ADDRESS_LIST_ADD_2; any other value, including the
        // default 0, shows a two-item type picker instead.
        if (this.addressType >= 1 && this.addressType <= 2) {
            UmengAnalytics.onEventWithTag(activity, "ADDRESS_LIST", "ADDRESS_LIST_ADD_" + this.addressType);
            EasyTypeAction.startTypeActionForResult(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=" + addressType, REQUEST_EDIT_ADDRESS);
        } else {
            String[] itemArray = new String[]{this.getString(R.string.tips_address_add_dialog_type_1), this.getString(R.string.tips_address_add_dialog_type_2)
            };
            EasyAlertDialogFragment.newInstance().setTitleId(R.string.tips_address_add_dialog_title).setItemArray(itemArray, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialogFragment, int position) {
                    // Positions follow the order of itemArray: 0 picks type 1 and 1 picks type 2.
                    if (position == 0) {
                        UmengAnalytics.onEventWithTag(AddressListActivity.this.activity, "ADDRESS_LIST", "ADDRESS_LIST_ADD_1");
                        EasyTypeAction.startTypeActionForResult(AddressListActivity.this.activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=1", REQUEST_EDIT_ADDRESS);
                    } else if (position == 1) {
                        UmengAnalytics.onEventWithTag(AddressListActivity.this.activity, "ADDRESS_LIST", "ADDRESS_LIST_ADD_2");
                        EasyTypeAction.startTypeActionForResult(AddressListActivity.this.activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=2", REQUEST_EDIT_ADDRESS);
                    }
                }
            }).showDialog(activity);
        }
    }

    @Override
    public void loadData() {
        // When offline, no request is made and a tap-to-retry message is shown; the retry calls
        // loadData again, so it checks the network again first.
        if (!NetworkUtils.isNetworkConnected(this.activity)) {
            this.loadingLayout.showTextWithListener(this.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
            return;
        }
        // Shows the progress state and then fetches through onRefresh; showAddresses later
        // replaces this state with the list, an empty view or an error.
        this.loadingLayout.showProgress("");
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the editor reloads the list, so a cancelled edit leaves it as it
        // is. The spinner is set by hand because onRefresh is called directly here, not by a
        // swipe.
        if (requestCode == REQUEST_EDIT_ADDRESS && resultCode == Activity.RESULT_OK) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the views are bound because the title choice below depends on
        // chooseMode.
        this.chooseMode = ExtrasReader.getIntFromIntent(this.getIntent(), "choose", 1);
        this.addressType = ExtrasReader.getIntFromIntent(this.getIntent(), "addressType", 0);
        this.setContentView(R.layout.common_list_recyclerview_activity);
        this.loadingLayout = ViewBinder.findView(this.self, R.id.loading_layout);
        this.refreshLayout = ViewBinder.findView(this.self, R.id.refresh_layout);
        this.titleBar = ViewBinder.findView(this.self, R.id.titlebar);
        this.recyclerView = ViewBinder.findView(this.self, R.id.swipe_target);
        if (this.chooseMode == 1) {
            this.titleBar.setTitle(R.string.address_list_choose_title);
        } else {
            this.titleBar.setTitle(R.string.address_list_title);
        }
        this.titleBar.addLeftItem(new TitleBar.BackItem(this.activity));
        this.titleBar.addRightItem(new TitleBar.BaseItem(R.drawable.ic_action_add) {
            @Override
            public void onItemClick(View view) {
                addAddress();
            }
        });
        adapter = new AddressAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        this.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh spinner when leaving the screen; a request still running will reach
        // showAddresses later, which checks whether the activity has finished.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A request that finishes or starts after the activity has finished must not touch its
        // views.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // A request is made only when a user is logged in; otherwise only the spinner stops and
        // the list stays as it is.
        if (UserManager.getCurrentUser(activity) != null) {
            AddressApi.getAddressList(activity, this.addressType).observeToEasyList(Address.class).subscribe(new io.reactivex.rxjava3.functions.Consumer<ListResponse<Address>>() {
                @Override
                public void accept(@NonNull ListResponse<Address> result) throws Throwable {
                    showAddresses(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    // A failure is turned into a ListResponse with code -1, the throwable's
                    // message and a null list, so success and failure both go through the same
                    // handleLoadResult path.
                    showAddresses(new ListResponse<Address>(-1, throwable.getMessage(), null, null));
                }
            });
        } else {
            this.refreshLayout.setRefreshing(false);
        }
    }

    public void showAddresses(ListResponse<Address> result) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // The adapter shows the list or an error state using the result's code, message and list;
        // its retry listener calls loadData, which checks the network again.
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, result.code, result.message, result.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressListActivity.this.loadData();
            }
        });
    }

    /**
     * An inner class, so it reads the outer chooseMode and starts activities for results that this
     * activity receives.
     */
    class AddressAdapter extends CommonAdapter<Address> {

        public AddressAdapter(EasyActivity activity) {
            super(activity, R.layout.address_list_item);
        }

        @Override
        public void convert(ViewHolder holder, Address item, int position) {
            if (item != null) {
                int addressType = item.getAddressType();
                // Type 1 shows three lines (name, phone and the full address from
                // AddressFormatter); every other type shows only the detail address. An empty
                // title falls back to the label for that type.
                if (addressType == 1) {
                    holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(item.getTitle()) ? activity.getString(R.string.tips_address_add_dialog_type_1) : "" + item.getTitle());
                    holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_1);
                    holder.setText(R.id.address_list_item_address_detail, "" + item.getName());
                    holder.appendText(R.id.address_list_item_address_detail, "\n：" + item.getPhone());
                    holder.appendText(R.id.address_list_item_address_detail, "\n：" + AddressFormatter.formatFullAddress(item));
                } else {
                    holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(item.getTitle()) ? activity.getString(R.string.tips_address_add_dialog_type_2) : "" + item.getTitle());
                    holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_2);
                    holder.setText(R.id.address_list_item_address_detail, "" + item.getAddress());
                }
                // The edit icon is visible only when chooseMode is 1, and its listener acts only
                // in that mode. It opens the editor with the item serialized to JSON and
                // URL-encoded as the "address" parameter.
                holder.setVisible(R.id.address_list_item_edit, chooseMode == 1);
                holder.setOnClickListener(R.id.address_list_item_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops taps that come too quickly one after another, so that one tap does
                        // not open the editor twice.
                        if (RapidClickGuard.isRapidClick()) {
                            return;
                        }
                        if (chooseMode == 1) {
                            UmengAnalytics.onEventWithTag(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                            EasyTypeAction.startTypeActionForResult(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + UrlUtils.encode(JsonUtils.toJson(item), "UTF-8"), REQUEST_EDIT_ADDRESS);
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RapidClickGuard.isRapidClick()) {
                            return;
                        }
                        if (chooseMode == 1) {
                            UmengAnalytics.onEventWithTag(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_CHOOSE");
                            // In choose mode the tapped item goes back to the caller as a JSON
                            // string in the "address" extra with RESULT_OK, and the list closes.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("address", JsonUtils.toJson(item)));
                            finish();
                        } else {
                            UmengAnalytics.onEventWithTag(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                            EasyTypeAction.startTypeActionForResult(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + UrlUtils.encode(JsonUtils.toJson(item), "UTF-8"), REQUEST_EDIT_ADDRESS);
                        }
                    }
                });
            }
        }
    }

}
