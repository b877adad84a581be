/*
 * Lets the user drill down from provinces to cities to districts and returns the chosen names to
 * the caller in the result extras province, city and district. onRefresh loads the top level. Each
 * tap in AreaAdapter advances level, records a name and requests the children of the tapped area,
 * and every response, success or error, comes back through showAreas. level must be advanced
 * before a request is sent, because showAreas reads it to draw the breadcrumb title and the next
 * tap reads it to decide what the tap means. A successful but empty list ends the activity with
 * RESULT_CANCELED.
 */
package cn.drabevex.android.choosearea;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * With chooseType set to TYPE_PROVINCE the flow stops at city level with an empty district; any
 * other value, including the default when the extra is absent, runs down to district level.
 */
@SuppressLint("InflateParams")
public class ChooseAreaActivity extends EasyActivity {
    /**
     * 选择到区县级
     */
    public static final int TYPE_DISTRICT = 20022;

    /**
     * 选择到市级
     */
    public static final int TYPE_PROVINCE = 20021;
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private AreaAdapter adapter;
    private RecyclerView recyclerView;
    private TextView areaTitle;
    private int level;//当前显示的是什么级别（省，市，县都是0，1，2）
    private int shownLevel;// the level of the list on screen, which a failed request leaves there

    private int chooseType;//当前选择的类型
    /**
     * Names chosen so far, copied into the result intent; district stays empty in TYPE_PROVINCE
     * results.
     */
    private String province = "";
    private String city = "";
    private String district = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chooseType = ExtrasReader.getIntFromIntent(getIntent(), EXTRA_TYPE, TYPE_DISTRICT);
        setContentView(R.layout.choose_area_activity);

        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        recyclerView = ViewBinder.findView(self, R.id.swipe_target);
        areaTitle = ViewBinder.findView(self, R.id.choose_area_title);
        titleBar.setTitle(R.string.choose_city_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        adapter = new AreaAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is turned off, so new lists arrive only through loadData, onRefresh or
        // item taps.
        refreshLayout.setRefreshEnabled(false);
    }

    @SuppressLint("SetTextI18n")
    public void showAreas(ListResponse<Area> response) {
        // Responses can arrive after the user has left, so a finished activity ignores them.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }

        if (response.code == 0) {
            // Only a successful response moves shownLevel forward, and on failure level falls back
            // to it, so the next tap on the list still on screen is read at that list's level. For
            // example, tapping a province moves level from 0 to 1; if that request fails, level
            // returns to 0 while the province list stays visible.
            shownLevel = level;
            if (response.list != null && response.list.size() > 0) {
                if (level == 0) {
                    ViewBinder.setText(areaTitle, -1, getString(R.string.choose_province));
                }
                if (level == 1) {
                    ViewBinder.setText(areaTitle, -1, province + " > " + getString(R.string.choose_city));
                }
                if (level == 2) {
                    // City is left out of the breadcrumb when empty, giving just the province, a
                    // separator and the prompt.
                    ViewBinder.setText(areaTitle, -1, province + " > " + (TextUtils.isEmpty(city) ? "" : city + " > ") + getString(R.string.choose_district));
                }
            } else {
                // An area with no children leaves nothing to choose, so the screen closes without
                // a result rather than showing an empty list.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            level = shownLevel;
        }
        // Each new level starts at the top instead of keeping the previous list's scroll position.
        recyclerView.scrollToPosition(0);
        // The retry listener reruns loadData, which restarts from the province list.
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        // Without a connection no request is sent; the loading layout shows the no-network text,
        // and tapping it checks again.
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadingLayout.showProgress("");
            onRefresh();
        } else {
            loadingLayout.showTextWithListener(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    public void onRefresh() {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // Refreshing always restarts at the province list; the stored names are overwritten by
        // later taps.
        level = 0;
        AreaApi.getAreaList(activity, 0).observeToEasyList(Area.class).subscribe(new Consumer<ListResponse<Area>>() {
            @Override
            public void accept(@androidx.annotation.NonNull ListResponse<Area> response) throws Throwable {
                showAreas(response);
            }
        }, areaLoadErrorConsumer());
    }

    private Consumer<Throwable> areaLoadErrorConsumer() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(@androidx.annotation.NonNull Throwable throwable) throws Throwable {
                // Errors are routed through showAreas as code -1, like a list the server refused:
                // the message shows, with a retry when no list is on screen.
                showAreas(new ListResponse<Area>(-1, throwable.getMessage(), null, null));
            }
        };
    }

    /**
     * Binds each Area to a row and turns taps into the next step of the drill-down, reading and
     * writing the activity's level, chooseType and name fields.
     */
    class AreaAdapter extends CommonAdapter<Area> {
        public AreaAdapter(EasyActivity activity) {
            super(activity, R.layout.choose_area_item);
        }

        @Override
        public void convert(ViewHolder holder, final Area area, int position) {
            // Null entries in the list are left unbound.
            if (area == null) {
                return;
            }

            holder.setText(R.id.choose_area_item_name, area.getAreaname() + "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped, so one tap cannot start two requests or
                    // advance level twice.
                    if (RapidClickGuard.isRapidClick()) {
                        return;
                    }
                    if (level == 0) {//选择省
                        if (area.getId() == 110000 || area.getId() == 120000 || area.getId() == 310000 || area.getId() == 500000) {//四个直辖市
                            if (chooseType == TYPE_PROVINCE) {
                                province = area.getAreaname();
                                city = area.getAreaname();
                                district = "";
                                setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                                finish();
                            } else {
                                // These ids skip the city level: the province name doubles as the
                                // city, level jumps from 0 to 2, and the children of the id plus
                                // 100 are loaded, so 110000 asks for parent 110100.
                                level += 2;
                                province = area.getAreaname();
                                city = area.getAreaname();
                                AreaApi.getAreaList(AreaAdapter.this.activity, area.getId() + 100).observeToEasyList(Area.class).subscribe(new Consumer<ListResponse<Area>>() {
                                    @Override
                                    public void accept(@androidx.annotation.NonNull ListResponse<Area> response) throws Throwable {
                                        showAreas(response);
                                    }
                                }, areaLoadErrorConsumer());
                            }
                        } else if (area.getId() == 810000 || area.getId() == 820000) {//810000 香港  820000 澳门
                            if (chooseType == TYPE_PROVINCE) {
                                province = area.getAreaname();
                                city = area.getAreaname();
                                district = "";
                                setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                                finish();
                            } else {
                                // Same jump to level 2 as above, but the children are requested
                                // with the tapped id itself.
                                level += 2;
                                province = area.getAreaname();
                                city = area.getAreaname();
                                AreaApi.getAreaList(AreaAdapter.this.activity, area.getId()).observeToEasyList(Area.class).subscribe(new Consumer<ListResponse<Area>>() {
                                    @Override
                                    public void accept(@androidx.annotation.NonNull ListResponse<Area> response) throws Throwable {
                                        showAreas(response);
                                    }
                                }, areaLoadErrorConsumer());
                            }
                        } else {//其他省份
                            // Both branches here are identical: for either choose type the next
                            // list holds the tapped province's cities at level 1.
                            if (chooseType == TYPE_PROVINCE) {
                                level += 1;
                                province = area.getAreaname();
                                AreaApi.getAreaList(AreaAdapter.this.activity, area.getId()).observeToEasyList(Area.class).subscribe(new Consumer<ListResponse<Area>>() {
                                    @Override
                                    public void accept(@androidx.annotation.NonNull ListResponse<Area> response) throws Throwable {
                                        showAreas(response);
                                    }
                                }, areaLoadErrorConsumer());
                            } else {
                                level += 1;
                                province = area.getAreaname();
                                AreaApi.getAreaList(AreaAdapter.this.activity, area.getId()).observeToEasyList(Area.class).subscribe(new Consumer<ListResponse<Area>>() {
                                    @Override
                                    public void accept(@androidx.annotation.NonNull ListResponse<Area> response) throws Throwable {
                                        showAreas(response);
                                    }
                                }, areaLoadErrorConsumer());
                            }
                        }
                    } else if (level == 1) {//选择市
                        // TYPE_PROVINCE finishes at the city tap with an empty district.
                        if (chooseType == TYPE_PROVINCE) {
                            level += 1;
                            city = area.getAreaname();
                            district = "";
                            setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                            finish();
                        } else {
                            level += 1;
                            city = area.getAreaname();
                            AreaApi.getAreaList(AreaAdapter.this.activity, area.getId()).observeToEasyList(Area.class).subscribe(new Consumer<ListResponse<Area>>() {
                                @Override
                                public void accept(@androidx.annotation.NonNull ListResponse<Area> response) throws Throwable {
                                    showAreas(response);
                                }
                            }, areaLoadErrorConsumer());
                        }
                    } else if (level == 2) {//选择区县
                        // At district level every tap ends the activity with all three names.
                        district = area.getAreaname();
                        setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city).putExtra("district", district));
                        finish();
                    }
                }
            });
        }
    }
}
