/*
 * A settings list adapter for choosing a sound. Each row is a radio button numbered from 1 and
 * checked when it holds the selected tone. Tapping a row selects that tone, reports it and plays
 * it.
 */
package cn.drabevex.muyu.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import cn.drabevex.buddha.common.adapter.SettingBaseAdapter;
import cn.drabevex.buddha.common.media.SoundPlayer;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.muyu.R;

import java.util.List;

public class ToneAdapter extends SettingBaseAdapter {
    public ToneAdapter(EasyActivity activity, List<String> items, String selectedValue, OnSelectListener listener) {
        super(activity, R.layout.activity_setting_item_tone, items, selectedValue, listener);
    }

    @Override
    public void convert(ViewHolder holder, final String tone, int position) {
        // The position is zero-based, so the first row reads 1.
        holder.setText(R.id.radio_tone, (position + 1) + "");
        holder.setChecked(R.id.radio_tone, tone.equals(selectedValue));
        holder.setOnClickListener(R.id.radio_tone, new View.OnClickListener(){
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                selectedValue = tone;
                listener.onSelect(selectedValue);
                // Finds the sound by using the tone string as a raw resource name, falls back to
                // audio01, and plays it before the rows redraw.
                SoundPlayer.getInstance().loadAndPlay(activity, ResUtils.getRawId(activity, tone, R.raw.audio01));
                notifyDataSetChanged();
            }
        });
    }
}
