/*
 * Horizontal strip of recorded audio clips that works as a scrub bar, where the clip under the
 * screen's horizontal center marks the play position. getCenterItemPosition and getCurrentTime
 * turn the scroll position into an item and a time inside it, and reportPlayPosition maps that to
 * an audioList index. playAudio then hands every clip path and its parsed slide list to the shared
 * RecordStateHolder, starting at that index. playState and enabled gate the play button, and
 * detaching the view clears the holder's listener and releases it.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.json.GsonUtils;
import com.dralevo.live.params.AudioPPTParams;
import com.dralevo.live.util.AudioRecorder;
import com.dralevo.live.util.LogUtils;
import com.dralevo.live.util.PermissionUtils;
import com.dralevo.live.util.RecordStateHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class AudioSeekView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View playButton;
    private View seekTouchView;
    ImageView playIcon;
    AudioPlayView progressView;
    List<CourseInfoEntity.CourseAudio> audioList;
    AudioSeekAdapter adapter;

    /**
     * Last RecyclerView scroll state; scrollToPositionWithOffset does nothing unless this equals
     * SCROLL_STATE_IDLE.
     */
    int scrollState;
    boolean enabled = true;// 是否能播放录音
    // 1：播放中，2 ：停止播放
    int playState = 2;

    OnAudioScrollListener audioScrollListener;
    OnPPTChangeListener pptChangeListener;
    OnClickPositionListener clickPositionListener;
    private PlayPositionListener playPositionListener;

    /**
     * Every constructor runs initViews, initData and initListeners in that order, because initData
     * needs the inflated RecyclerView and initListeners needs the inflated buttons.
     */
    public AudioSeekView(Context context) {
        super(context);
        initViews();
        initData();
        initListeners();
    }

    public AudioSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
        initListeners();
    }

    public AudioSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {

        context = getContext();

        LayoutInflater.from(context).inflate(R.layout.view_audio_seek, this);
        recyclerView = (RecyclerView) findViewById(R.id.audio_seek_recycler_view);
        playButton = findViewById(R.id.view_play);
        seekTouchView = findViewById(R.id.view_seek_touch);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        progressView = (AudioPlayView) findViewById(R.id.view_audio_progress);
    }

    private void initData() {
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        audioList = new ArrayList<>();
        // Starts with an empty list and adapter, so later calls on adapter never find it null.
        setData(audioList);
    }

    /**
     * Keeps the given list itself, so addAudio later appends to the caller's list. Each call
     * builds a new adapter and attaches a fresh item-click listener.
     */
    public void setData(List<CourseInfoEntity.CourseAudio> list) {
        audioList = list;
        adapter = new AudioSeekAdapter(context, audioList);
        recyclerView.setAdapter(adapter);
        updatePlayIcon();

        adapter.setOnItemClickListener(new AdapterItemClickListener(this));
    }

    private void initListeners() {
        playButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        seekTouchView.setOnTouchListener(new SeekTouchListener(this));
    }

    public int getPlayState() {
        return playState;
    }


    public void play() {
        playState = 1;
        reportPlayPosition();
    }

    /**
     * 从中间位置对应的录音处开始播放，并回调播放位置
     */
    final void reportPlayPosition() {
        // 中间itemPosition
        int centerItemPosition = getCenterItemPosition();
        // 当前录音播放位置
        int seconds = (int) (getCurrentTime() * 1000);

        // Turns the adapter position into the audioList index used by playAudio. Position 0, which
        // getCenterItemPosition also returns when no item spans the center, becomes -1 and skips
        // playback. The offset passed on is getCurrentTime() times 1000, so 2.5 becomes 2500.
        centerItemPosition = centerItemPosition - 1;

        LogUtils.debug("AudioSeekView", "playerCurrentPosition: centerItemPosition = " + centerItemPosition);
        LogUtils.debug("AudioSeekView", "playerCurrentPosition: currentTime = " + seconds);

        // Playback starts only while playState is 1; when stopped, this method just logs.
        if (centerItemPosition != -1 && playState == 1) {
            playAudio(centerItemPosition, seconds);
            if (playPositionListener != null){
                playPositionListener.onPlayPosition(centerItemPosition);
            }
        }
    }

    /**
     * Scans the visible items for the one whose AudioTimeView width, converted from dp and
     * measured from the item's left edge, spans the screen's center x. For example, on a 1080px
     * screen the center is 540, so an item at left 400 with a 200px width matches. Items that are
     * not laid out or lack that view are skipped, and 0 is returned when none match.
     */
    final int getCenterItemPosition() {

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();


        // 中间点的位置偏移量
        int centerX = PermissionUtils.getScreenWidth(getContext()) /  2;
        for (int index = firstVisibleItem; index <= lastVisibleItem; index++) {
            View child = layoutManager.findViewByPosition(index);
            if (child == null) {
                continue ;
            }
            int left  = child.getLeft();
            View view = child.findViewById(R.id.tv_time);
            if (view != null && view instanceof AudioTimeView) {
                AudioTimeView textView = (AudioTimeView)view;
                int width = PermissionUtils.dp2px(getContext(), textView.getMWidth());

                if (left <= centerX && (left + width) >= centerX) {
                    return index;
                }
            }

        }
        return 0;
    }

    /**
     * Time inside the center item: the fraction of its width left of center, multiplied by its
     * getTime(). For example, center 540, left 340 and width 400px give 0.5, and a time of 10 then
     * gives 5.0. Returns 0 when the item has no view or no AudioTimeView.
     */
    final double getCurrentTime() {
        int centerItemPosition = getCenterItemPosition();
        // 中间点的位置偏移量
        int centerX = PermissionUtils.getScreenWidth(getContext()) / 2;

        View child = layoutManager.findViewByPosition(centerItemPosition);
        if (child != null) {
            int left = child.getLeft();
            View view = child.findViewById(R.id.tv_time);
            if (view != null && view instanceof AudioTimeView) {
                AudioTimeView textView = (AudioTimeView) view;
                // 取中间位置
                double ratio = ((centerX - left) * 1.0 / PermissionUtils.dp2px(getContext(), textView.getMWidth()));
                return textView.getTime() * ratio;
            }
        }

        return 0;
    }

    private void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    /**
     * Scrolls so the point offsetTime into the item lands at the screen center, and only while the
     * list is idle. The point's distance is offsetTime over the item's time, times its dp width;
     * e.g. 5 of 10 on a 200dp item is 100dp, then converted to px. Nothing moves when the item has
     * no laid-out view.
     */
    private void scrollToPositionWithOffset(int position, double offsetTime) {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        int offset = 0;
        View child = layoutManager.findViewByPosition(position);
        if (child != null) {
            View view = child.findViewById(R.id.tv_time);
            if (view != null && view instanceof AudioTimeView && offsetTime != 0) {
                AudioTimeView textView = (AudioTimeView) view;
                //偏移时间占全部录音时间的百分比
                float ratio = (float) offsetTime / textView.getTime();
                //百分比乘以总长度
                float width = ratio * textView.getMWidth();
                offset = PermissionUtils.dp2px(getContext(), width);
            }

            // At or before the first visible item, and past the last one, it jumps to the item and
            // then scrolls back by half the screen. A visible item is scrolled by its own left
            // edge minus half the screen.
            if (position <= firstItem) {
                int scrollX = offset + -PermissionUtils.getScreenWidth(context) / 2;
                recyclerView.scrollToPosition(position);
                recyclerView.scrollBy(scrollX, 0);
            } else if (position <= lastItem) {
                // getChildAt takes an index among attached children, hence the subtraction of
                // firstItem.
                int top = recyclerView.getChildAt(position - firstItem).getLeft();
                //所有取中计算之后，需要加上偏移时间得到的实际尺寸
                int scrollX = offset + (top - PermissionUtils.getScreenWidth(context) / 2);
                recyclerView.scrollBy(scrollX, 0);
            } else {
                recyclerView.scrollToPosition(position);
                int scrollX = offset + -PermissionUtils.getScreenWidth(context) / 2;
                recyclerView.scrollBy(scrollX, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (!enabled) {
            return;
        }

        switch (v.getId()) {
            case R.id.view_play:

                // With no clips there is nothing to play, so the state stays unchanged.
                if (audioList == null || audioList.size() <= 0) {
                    return;
                }


                if (playState == 2) {
                    playState = 1;
                    playIcon.setImageResource(R.mipmap.icon_zanting);
                    reportPlayPosition();
                } else {
                    // Pausing stops the holder's playback and restores the idle icon through
                    // updatePlayIcon.
                    playState = 2;
                    updatePlayIcon();
                    RecordStateHolder.getInstance().stop(true);
                }

                break;

        }
    }

    private void playAudio(int position, int offsetTime) {
        playState = 1;
        playIcon.setImageResource(R.mipmap.icon_zanting);

        if (audioList == null || audioList.size() <= 0 || position >= audioList.size()) {
            return;
        }

        // paths and slides get one entry per clip, so their indices match audioList and the
        // position passed to play.
        List<File> paths = new ArrayList<>();
        List<List<AudioPPTParams>> slides = new ArrayList<>();

        for (CourseInfoEntity.CourseAudio audio : audioList) {
            // Prefers m_path, then audio_url. When both are null it adds an empty-path File, so
            // the lists stay aligned.
            if (audio.m_path != null) {
                paths.add(new File(audio.m_path));
            } else if (audio.audio_url != null) {
                paths.add(new File(audio.audio_url));
            } else {
                paths.add(new File(""));
            }

            // audio_image is parsed as a JSON list of AudioPPTParams; a null value or a failed
            // parse gives an empty list instead.
            try {
                if (audio.audio_image != null) {
                    List<AudioPPTParams> pptParams = GsonUtils.parseList(audio.audio_image, AudioPPTParams.class);
                    slides.add(pptParams);
                } else {
                    List<AudioPPTParams> pptParams = new ArrayList<>();
                    slides.add(pptParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
                List<AudioPPTParams> pptParams = new ArrayList<>();
                slides.add(pptParams);
            }
        }


        // Any current playback is stopped before the new one starts.
        RecordStateHolder.getInstance().stop(true);
        RecordStateHolder.getInstance().play(paths, position, offsetTime, new AudioPlayCallback(this, slides));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The holder comes from getInstance, so its listener is cleared before release and no
        // longer points at this detached view.
        RecordStateHolder.getInstance().setRecordStateListener((RecordStateHolder.RecordStateListener) null);
        RecordStateHolder.getInstance().release();
    }

    public void addAudio(CourseInfoEntity.CourseAudio audio) {
        // Appends to the list given to setData and redraws.
        audioList.add(audio);
        adapter.notifyDataSetChanged();
    }

    public void loadAudioAsync(CourseInfoEntity.CourseAudio audio) {
        // Observable.just with no scheduler emits on subscribe, so AudioLoadAction receives the
        // clip on the calling thread.
        Observable.just(audio).subscribe(new AudioLoadAction(this));
    }

    public void setOnAudioScrollListener(OnAudioScrollListener listener) {
        audioScrollListener = listener;
    }

    public void setRecordVisibility(int vis) {
        adapter.setRecordVisibility(vis);
        adapter.notifyDataSetChanged();
    }

    public void setRecordTime(String time) {
        adapter.setRecordTime(time);
        adapter.notifyDataSetChanged();
    }

    public void scrollToEnd() {
        // Jumps to the last adapter item and fills the progress view to its maximum time.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        progressView.setTime(progressView.getMaxTime());
    }

    public void setEnablePlay(boolean bol) {
        enabled = bol;

        // Disabling also stops playback, so no clip keeps playing while the button is inactive.
        if (!bol) {
            playState = 2;
            RecordStateHolder.getInstance().stop(true);
        }

        updatePlayIcon();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        updatePlayIcon();
    }

    public void setOnPPTChangeListener(OnPPTChangeListener listener) {
        this.pptChangeListener = listener;
    }

    public void setOnClickPositionListener(OnClickPositionListener listener) {
        this.clickPositionListener = listener;
    }

    public interface OnAudioScrollListener {
        void onAudioScroll(String time, String ppt);

        void onScrollingChanged(boolean idle);
    }

    public interface OnPPTChangeListener {
        void onPPTChange(AudioPPTParams audioPPTParams);
    }

    public interface OnClickPositionListener {
        void onPositionClick(int position, CourseInfoEntity.CourseAudio audio);
    }

    public void setOnPlayPositionListener(PlayPositionListener listener){
        this.playPositionListener = listener;
    }

    public interface PlayPositionListener {
        void onPlayPosition(int position);
    }

    public void updatePlayIcon(){
        // Only the stopped state changes the icon here; while playing, the pause icon set by
        // onClick or playAudio stays. The disabled icon shows when the list is empty or
        // AudioRecorder reports a non-zero state.
        if (playState == 2) {
            if (audioList != null && audioList.size() > 0) {
                int state = AudioRecorder.getInstance().getState();
                if (state != 0) {
                    playIcon.setImageResource(R.mipmap.play_disable);
                } else {
                    playIcon.setImageResource(R.mipmap.icon_kaishi);
                }
            } else {
                playIcon.setImageResource(R.mipmap.play_disable);
            }
        }
    }

}
