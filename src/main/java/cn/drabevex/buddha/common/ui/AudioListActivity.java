/*
 * Shows a list of background tracks fetched from AudioApi and lets the user pick one. onCreate
 * binds the views and loads the saved track into selectedAudio. loadData requests the list and
 * hands it, with that selection, to an AudioAdapter. The adapter's callback onAudioSelected saves
 * the choice, asks the application to resume audio and closes the screen.
 */
package cn.drabevex.buddha.common.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.buddha.common.AudioApplication;
import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.adapter.AudioAdapter;
import cn.drabevex.buddha.common.entity.AudioEntity;
import cn.drabevex.buddha.common.media.AudioSettings;
import cn.drabevex.buddha.common.net.AudioApi;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioListActivity extends EasyActivity implements AudioAdapter.OnAudioSelectedListener {
    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private AudioEntity selectedAudio;

    /**
     * Pairs two string-array resources index by index, with logo and type left empty. If the
     * arrays differ in length it returns an empty list instead of pairing mismatched names and
     * URLs. For example, three names and three URLs give three entries, while three names and two
     * URLs give none.
     */
    private List<AudioEntity> buildAudioList() {
        List<String> audioNameBuddha = Arrays.asList(getResources().getStringArray(R.array.adudio_name_buddha));
        List<String> audioUrlBuddha = Arrays.asList(getResources().getStringArray(R.array.adudio_url_buddha));
        List<AudioEntity> listAudio = new ArrayList<AudioEntity>();
        if (audioNameBuddha.size() != audioUrlBuddha.size()) {
            return listAudio;
        }
        for (int i = 0; i < audioNameBuddha.size(); i++) {
            AudioEntity audio = new AudioEntity();
            audio.setLogo("");
            audio.setName(audioNameBuddha.get(i));
            audio.setType("");
            audio.setUrl(audioUrlBuddha.get(i));
            listAudio.add(audio);
        }
        return listAudio;
    }

    @Override
    public void onAudioSelected(AudioEntity audio, int position) {
        selectedAudio = audio;
        // The choice is saved before resumeAudio is called, so anything that reads the saved track
        // afterwards sees the new one.
        AudioSettings.saveAudioEntity(activity, audio);
        AudioApplication.getInstance().resumeAudio();
        finish();
    }

    @Override
    public void loadData() {
        super.loadData();
        loadingLayout.showProgress(getString(cn.drabevex.android.R.string.loading));
        AudioApi.createAudioListRequest(activity).observeToEasyList(AudioEntity.class).subscribe(new Consumer<ListResponse<AudioEntity>>() {
            @Override
            public void accept(ListResponse<AudioEntity> response) throws Throwable {
                // Code 0 is success: the spinner is hidden and the adapter is built with the
                // current selection. Any other code shows the server message in place of the list.
                if (response.code == 0) {
                    loadingLayout.hide();
                    recyclerView.setAdapter(new AudioAdapter(activity, response.list, selectedAudio, AudioListActivity.this));
                } else {
                    loadingLayout.showText(response.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // On any error the loading view is hidden and no message is shown.
                loadingLayout.hide();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        TitleBar titleBar = ViewBinder.findView(this, R.id.titlebar);
        titleBar.setTitle(R.string.activity_audio_list_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        recyclerView = ViewBinder.findView(this, R.id.recyclerview);
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        selectedAudio = AudioSettings.getSavedAudio(activity);
    }
}
