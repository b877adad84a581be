/*
 * Callback that RefreshLayout invokes each time loading more begins.
 */
package cn.drabevex.easyandroid.view.swiperefreshlayout;

/**
 * 加载更多监听器
 */
public interface LoadMoreListener {
    void onLoadMore();
}
