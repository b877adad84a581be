/*
 * Base for list adapters that show String options; it remembers the currently selected value and
 * holds a listener that reports the user's pick, while subclasses bind each row and decide when to
 * call onSelect.
 */
package cn.drabevex.buddha.common.adapter;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;

import java.util.List;

/**
 * 设置适配器
 */
public abstract class SettingBaseAdapter extends CommonAdapter<String> {
    protected SettingBaseAdapter.OnSelectListener listener;
    protected String selectedValue;

    public SettingBaseAdapter(EasyActivity context, int layoutId, List<String> datas, String selectedValue, SettingBaseAdapter.OnSelectListener listener) {
        super(context, layoutId, datas);
        this.selectedValue = selectedValue;
        this.listener = listener;
    }

    public interface OnSelectListener {
        /**
         * 点击选择事件
         *
         * @param selectedValue
         */
        void onSelect(String selectedValue);
    }
}
