/*
 * Lecturer-side interaction screen: a list of chat messages, an input for text or questions, and
 * reactions to chat and course events. Its state comes from a LecturerLiveData taken from
 * WeakRefCache under "course_id", whose pending message list backs the adapter. The activity never
 * edits that list; it toggles the load-more footer and calls notifyDataSetChanged after presenter
 * callbacks or EventBus events. Whether the input is hidden, disabled or usable depends on role,
 * course status "2" and ban status "1" or "0". A layout listener treats shrinking container height
 * as the soft keyboard opening and shows a cover whose touch hides it.
 */
package com.dralevo.live.ui.lecturer_interact;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.local.WeakRefCache;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.params.BanParams;
import com.dralevo.live.ui.lecturer_live.LecturerLiveData;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.ServiceProvider;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LecturerInteractActivity extends BaseActivity implements View.OnClickListener, LecturerInteractContract.View2, LoadMoreWrapper.OnLoadMoreListener {

    private RecyclerView messageList;
    private ImageView questionIcon;
    private EditText inputEdit;
    private TextView sendButton;
    private LinearLayout inputLayout;
    /**
     * Toggled by the question icon; sendMessage uses it to pick sendQuestion over sendTextMessage.
     */
    private boolean questionMode = false;
    private InteractPresenter presenter;
    private LoadMoreWrapper adapter;
    private LecturerLiveData lecturerLive;
    /**
     * Last text seen by the watcher; it stays null until the field is first edited.
     */
    private String inputText;
    private FrameLayout container;
    private View coverView;
    /**
     * Starts at 0, so the first layout pass counts as growth: keyboardShown is set false and the
     * cover hidden.
     */
    private int lastContainerHeight;
    /**
     * Read by showCourseEndedState, which leaves the input alone while the keyboard is up.
     */
    private boolean keyboardShown = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lecturer_interact;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // initView and initData both read lecturerLive, so this lookup in createPresenter has to
        // happen before them.
        lecturerLive = (LecturerLiveData) WeakRefCache.getInstance().get("course_id");
        presenter = new InteractPresenter(this, lecturerLive, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        messageList = (RecyclerView) findView(R.id.recycler_view);
        questionIcon = (ImageView) findView(R.id.iv_tiwen);
        inputEdit = (EditText) findView(R.id.et_send);
        sendButton = (TextView) findView(R.id.tv_send_text);
        inputLayout = (LinearLayout) findView(R.id.view_text_input);
        container = (FrameLayout) findView(R.id.fl_container);
        coverView = findView(R.id.cover);

        // Adapter and LecturerLiveData share the same list object, so changes to it show up after
        // notifyDataSetChanged.
        LecturerInteractAdapter interactAdapter = new LecturerInteractAdapter(this, presenter, lecturerLive.getPendingMessages());
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new LoadMoreWrapper<>(interactAdapter);
        adapter.setOnLoadMoreListener(this);

        // A layout id of 0 is used in this class to mean no loading footer.
        adapter.setLoadMoreView(0);
        messageList.setAdapter(adapter);

        // The input is hidden for students, assistants, or when getCourseStatus() returns "2".
        updateInputVisibility(lecturerLive.isStudent() || lecturerLive.isAssistant(), lecturerLive.getCourseStatus());

        // Ban state comes from the cached course info: ban_status "1" disables input, and anything
        // else, or no cached data, enables it.
        if (ServiceProvider.getLiveApi().getCachedCourseInfo(lecturerLive.getCourseId()) != null &&
                ServiceProvider.getLiveApi().getCachedCourseInfo(lecturerLive.getCourseId()).res_data != null) {
            setInputBanned("1".equals(ServiceProvider.getLiveApi().getCachedCourseInfo(lecturerLive.getCourseId()).res_data.ban_status));
        } else {
            setInputBanned(false);
        }
        // Runs after setInputBanned, so an ended course's text and disabled state win over the ban
        // state.
        if ("2".equals(lecturerLive.getCourseStatus())) {
            showCourseEndedState();
        }
        showEmptyView(R.id.fl_container, R.layout.layout_emptyview, getString(R.string.empty_discuss), R.mipmap.icon_empty_msg);


        // Compares the container height with the last pass. For example, 1600 to 900 px means the
        // keyboard opened: the cover is shown and 900 is stored. Equal heights change nothing.
        container.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (lastContainerHeight != container.getMeasuredHeight()) {
                if (lastContainerHeight < container.getMeasuredHeight()) {
                    keyboardShown = false;
                    coverView.setVisibility(View.GONE);

                    lastContainerHeight = container.getMeasuredHeight();
                } else if (lastContainerHeight > container.getMeasuredHeight()) {

                    keyboardShown = true;
                    coverView.setVisibility(View.VISIBLE);
                    lastContainerHeight = container.getMeasuredHeight();
                }
            }

        });
        // Disabled until the watcher sees non-blank text.
        sendButton.setEnabled(false);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEdit.setMaxLines(4);
    }

    @Override
    protected void initData() {
        boolean hasMore;
        int size = lecturerLive.getPendingMessages().size();
        // More pages are assumed only when a full first page of 20 arrived and fewer than
        // unreadCount are held. With 20 of 35 this is true; with 12 of 35, or 20 of 20, it is
        // false.
        hasMore = size >= 20 && size < lecturerLive.unreadCount;
        showMessages(lecturerLive.getPendingMessages(), hasMore);
        if (lecturerLive.getPendingMessages().size() == 0) {
            showEmptyView(true);
        }
    }

    @Override
    protected void initListener() {

        questionIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                inputText = s.toString();
                // Whitespace-only text keeps send disabled because the text is trimmed before the
                // length check.
                sendButton.setEnabled(inputText.trim().length() > 0);
            }
        });
        // The IME send action calls sendMessage directly and consumes the event; other actions
        // fall through to default handling.
        inputEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean stop = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage();
                stop = true;
            }
            return stop;
        });

        // Returning false lets the touch also reach the views below the cover.
        coverView.setOnTouchListener((v, event) -> {
            KeyboardUtil.hideSoftInputForActivity(this);
            return false;
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showMessages(List<CourseMessageEntity.ChatMessage> messages, boolean hasMore) {

        if (hasMore) {
            adapter.setLoadMoreView(R.layout.recycler_view_loading);
        } else {
            adapter.setLoadMoreView(0);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessagesLoaded() {
        // The footer is only removed here; it is not added back, since showMessages and
        // showLoading handle that.
        if (!presenter.hasMoreMessages()) {
            adapter.setLoadMoreView(0);
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshBanState() {
        // Uses the cached course info with res_data when present. The list is changed in place so the
        // cache keeps the current user's ban state.
        BaseEntity<CourseInfoEntity> cached = ServiceProvider.getLiveApi().getCachedCourseInfo(lecturerLive.getCourseId());
        CourseInfoEntity cachedInfo = cached == null ? null : cached.res_data;
        List<String> ban_user_id_list = cachedInfo == null ? null : cachedInfo.ban_user_id_list;
        // Mirrors the course's ban_status into the cached ban list: "1" adds the current user, "0"
        // removes them, and other values change nothing. With no cached info, the new list exists
        // only locally.
        if ("1".equals(lecturerLive.courseInfo.ban_status)) {
            setInputBanned(true);
            if (ban_user_id_list == null) {
                ban_user_id_list = new ArrayList<>();
            }
            // indexOf keeps the user id from being added twice.
            if (ban_user_id_list.indexOf(CommonDataManager.getInstance().getUserInfoCache().getUserId()) == -1) {
                ban_user_id_list.add(CommonDataManager.getInstance().getUserInfoCache().getUserId());
                if (cachedInfo != null) {
                    cachedInfo.ban_user_id_list = ban_user_id_list;
                }
            }
        } else if ("0".equals(lecturerLive.courseInfo.ban_status)) {
            setInputBanned(false);
            if (ban_user_id_list != null) {
                ban_user_id_list.remove(CommonDataManager.getInstance().getUserInfoCache().getUserId());
            }
        }
    }

    /**
     * Unlike onCourseFinished, this neither hides the keyboard nor runs while it is shown.
     */
    private void showCourseEndedState() {
        if (!keyboardShown) {
            inputEdit.setEnabled(false);
            inputEdit.setTextColor(getResources().getColor(R.color.text_tip));
            inputEdit.setText(R.string.course_ended);
            sendButton.setEnabled(false);
            sendButton.setBackground(getResources().getDrawable(R.drawable.shape_corners_green_15dp_disable));
        }
    }

    @Override
    public void showEmptyView(boolean visible) {
        // Both views share one empty slot, so the text and icon are set before the visibility
        // changes.
        setEmptyState(getString(R.string.empty_discuss), R.mipmap.icon_empty_msg);
        setEmptyVisible(visible);
    }

    @Override
    public void showErrorView(boolean visible) {
        setEmptyState(getString(R.string.server_error), R.mipmap.image_fuwuqichucuo);
        setEmptyVisible(visible);
    }

    /**
     * 加载更多消息
     */
    @Override
    public void onLoadMoreRequested() {
        // Waits 200 ms before asking the presenter for the next page of this course's messages.
        new Handler().postDelayed(() -> presenter.loadMessages(lecturerLive.getCourseId()), 200);
    }

    @Override
    public void showLoading(boolean loading) {
        if (loading) {
            adapter.setLoadMoreView(R.layout.recycler_view_loading);
        } else {
            adapter.setLoadMoreView(0);
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(final Message message) {
        // Incoming chat packets go to the presenter, which decides how they change the list.
        presenter.onEventMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        String key = eventEntity.key;
        // action_user_ban passes ban settings to the presenter. Ban and student messages refresh
        // the list, and a ban message updates the input state first. course_finish disables input.
        if ("action_user_ban".equals(key)) {
            presenter.setBanParams((BanParams) eventEntity.value);
        } else if ("receive_ban_message".equals(key)) {
            refreshBanState();
            onMessagesLoaded();
        } else if ("receive_student_message".equals(key)) {
            onMessagesLoaded();
        } else if ("course_finish".equals(key)) {
            showCourseEndedState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tiwen:
                // Each tap flips between question and plain text mode and swaps the icon to match.
                if (questionMode) {
                    questionMode = false;
                    questionIcon.setImageResource(R.mipmap.icon_tiwen);
                } else {
                    questionMode = true;
                    questionIcon.setImageResource(R.mipmap.icon_tiwen_pre);
                }
                break;
            case R.id.tv_send_text:
                // This check covers the button only; the IME send path calls sendMessage without
                // it.
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtil.showToast(this, R.string.input_empty_forbid);
                    break;
                }
                sendMessage();
                break;
            default:
                break;
        }
    }

    private void updateInputVisibility(boolean isStudentOrAssistant, String courseStatus) {
        // Hidden for students and assistants and once the course status is "2"; visible otherwise.
        inputLayout.setVisibility((isStudentOrAssistant || "2".equals(courseStatus)) ? View.GONE : View.VISIBLE);
    }

    private void setInputBanned(boolean banned) {
        // Banning puts a notice into the field itself, and unbanning clears it and re-enables both
        // controls.
        if (banned) {
            inputEdit.setEnabled(false);
            inputEdit.setTextColor(getResources().getColor(R.color.text_tip));
            inputEdit.setText(R.string.ban_can_not_send);
            sendButton.setEnabled(false);
        } else {
            inputEdit.setEnabled(true);
            inputEdit.setText("");
            inputEdit.setTextColor(getResources().getColor(R.color.text_primary));
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onCourseFinished() {
        // Hides the keyboard first, then applies the same ended state as showCourseEndedState.
        KeyboardUtil.hideSoftInput(inputEdit, this);
        inputEdit.setEnabled(false);
        inputEdit.setTextColor(getResources().getColor(R.color.text_tip));
        inputEdit.setText(R.string.course_ended);
        sendButton.setEnabled(false);
        sendButton.setBackground(getResources().getDrawable(R.drawable.shape_corners_green_15dp_disable));
    }

    private void sendMessage() {
        if (questionMode) {
            presenter.sendQuestion(inputText);
        } else {
            presenter.sendTextMessage(inputText);
        }
        // Clearing the field fires the watcher, which disables send again.
        inputEdit.setText("");
    }
}
