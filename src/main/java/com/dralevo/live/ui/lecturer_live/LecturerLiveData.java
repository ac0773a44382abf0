/*
 * Holds the state of one lecturer live course screen: course and room ids, loaded course info, the
 * displayed message list and its side lists, role checks and loading flags. It also prepares
 * message lists for display. insertTimeItems adds time markers, addMessage and addMessages keep
 * the list sorted by time, and applyMargins sets top spacing. The fill, decode and resolve methods
 * attach local image paths, decoded avatar URLs and downloaded audio through RxJava chains. The
 * list getters return the live lists, so callers share and mutate the same instances.
 */
package com.dralevo.live.ui.lecturer_live;

import android.text.TextUtils;

import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.bean.AudioReadStateEntity;
import com.dralevo.live.bean.ImagePathUrlBean;
import com.dralevo.live.data.AppApiImpl;
import com.dralevo.live.data.AudioServiceImpl;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.data.UserApiImpl;
import com.dralevo.live.local.RxDaoHelper;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.util.AudioDownloader;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LecturerLiveData {

    public CourseApiImpl liveRepository;
    public UserApiImpl userRepository;
    public AppApiImpl courseRepository;
    public AudioServiceImpl audioReadRepository;

    private String courseId;
    private String roomId;
    private String courseStatus;
    public String userId;
    public String playingAudioId;

    public CourseInfoEntity courseInfo;

    private List<CourseMessageEntity.ChatMessage> historyMessages = new ArrayList<>();
    /**
     * The list shown by the chat view; addMessage and addMessages keep it sorted by create_time.
     */
    private List<CourseMessageEntity.ChatMessage> messageList = new ArrayList<>();
    private List<CourseMessageEntity.ChatMessage> pendingMessages = new ArrayList<>();
    private List<CourseInfoEntity.CoursePPT> pptList = new ArrayList<>();
    private List<Message> xmppMessages = new ArrayList<>();
    private List<String> bannedUserIds = new ArrayList<>();

    /**
     * Message ids of audio already marked read, appended asynchronously by loadReadList.
     */
    public List<String> readAudioIds = new ArrayList<>();

    public int unreadCount;
    public boolean isReady = false;
    public boolean isLoading = false;
    public boolean isRecording = false;
    public boolean noOlderMessages = false;
    public boolean noNewerMessages = false;
    public boolean isInteracting = false;
    public boolean isMuted = false;

    /**
     * True only when course info is loaded, the user is not a student and ban_status is "1"; while
     * courseInfo is null it returns false.
     */
    public boolean isBanned() {
        return !isStudent() && null != courseInfo && "1".equals(courseInfo.ban_status);
    }

    /**
     * A null courseInfo counts as no role, so all three role checks stay false until course info
     * is set.
     */
    public boolean isStudent() {
        return null != courseInfo && "0".equals(courseInfo.user_type);
    }

    public boolean isAssistant() {
        return null != courseInfo && "2".equals(courseInfo.user_type);
    }

    /**
     * Reads the user id from the cached user info and takes the API services from ServiceProvider,
     * then starts the asynchronous read-state load; readAudioIds stays empty until that request
     * delivers.
     */
    public LecturerLiveData(String courseId) {
        this.courseId = courseId;
        this.userId = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        this.liveRepository = ServiceProvider.getLiveApi();
        this.userRepository = ServiceProvider.getUserApi();
        this.courseRepository = ServiceProvider.getGroupApi();
        this.audioReadRepository = ServiceProvider.getCourseApi();

        loadReadList(courseId);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(String courseStatus) {
        this.courseStatus = courseStatus;
    }

    /**
     * 获取课程ID
     */
    public String getCourseId() {
        return courseId;
    }

    public String getRoomId() {
        return roomId;
    }

    public List<CourseMessageEntity.ChatMessage> getHistoryMessages() {
        return historyMessages;
    }

    public List<Message> getXmppMessages() {
        return xmppMessages;
    }

    public List<CourseMessageEntity.ChatMessage> getMessageList() {
        return messageList;
    }

    /**
     * Re-sorts the whole list after every add, so each call costs a full sort; Collections.sort is
     * stable, so items that compare equal keep their insertion order.
     */
    public void addMessage(CourseMessageEntity.ChatMessage msg) {
        messageList.add(msg);
        // Orders by create_time ascending; on equal times a time item sorts ahead of a message.
        // Items of the same kind with the same time compare as equal.
        Collections.sort(messageList, (msg1, msg2) -> msg1.create_time != msg2.create_time ? Long.compare(msg1.create_time, msg2.create_time) : Boolean.compare(msg2.isTimeItem, msg1.isTimeItem));
    }

    /**
     * Adds in bulk and sorts once with the same ordering as addMessage, instead of one sort per
     * item.
     */
    public void addMessages(List<CourseMessageEntity.ChatMessage> list) {
        messageList.addAll(list);
        Collections.sort(messageList, (msg1, msg2) -> msg1.create_time != msg2.create_time ? Long.compare(msg1.create_time, msg2.create_time) : Boolean.compare(msg2.isTimeItem, msg1.isTimeItem));
    }


    /**
     * Adds time-marker items to the given list in place, then sorts it. Start/end, other, student
     * text and student question messages are skipped and do not affect the gaps. time holds the
     * previous counted message's time and lastLeast the last marker's time. Both start at 0, so
     * the first counted message gets a marker whenever its create_time exceeds two minutes. A
     * marker is added when the gap to the previous counted message exceeds 2 minutes, or the gap
     * to the last marker exceeds 5 minutes.
     */
    public void insertTimeItems(List<CourseMessageEntity.ChatMessage> list) {
        if (null != list && list.size() > 0) {
            List<CourseMessageEntity.ChatMessage> timeList = new ArrayList<>();
            long time = 0, lastLeast = 0;
            for (int i = 0; i < list.size(); i++) {
                CourseMessageEntity.ChatMessage msg = list.get(i);
                if (!msg.isStartEnd() && !msg.isOther() && !msg.isStudentText() && !msg.isStudentQuestions()) {
                    long delta1 = Math.abs(msg.create_time - time);
                    long delta2 = Math.abs(msg.create_time - lastLeast);
                    // Example: counted messages at T, T+1.5, T+3, T+4.5 and T+6 minutes get a
                    // marker at T. Every later gap is 90 seconds, so the next marker comes only at
                    // T+6, once the distance from the T marker passes 5 minutes.
                    if (delta1 > 2 * 60 * 1000) {
                        CourseMessageEntity.ChatMessage item = new CourseMessageEntity.ChatMessage();
                        // The marker copies the message's time, so the sort's tie-break places it
                        // directly before that message.
                        lastLeast = item.create_time = msg.create_time;
                        item.isTimeItem = true;
                        timeList.add(item);
                    } else if (delta2 > 5 * 60 * 1000) {
                        CourseMessageEntity.ChatMessage item = new CourseMessageEntity.ChatMessage();
                        lastLeast = item.create_time = msg.create_time;
                        item.isTimeItem = true;
                        timeList.add(item);
                    }
                    // Updated for every counted message, marker or not, so the 2-minute rule
                    // measures the gap between consecutive counted messages.
                    time = msg.create_time;
                }
            }
            // Markers are collected separately and appended after the loop, so the list is not
            // changed while it is being indexed.
            list.addAll(timeList);
            Collections.sort(list, (msg1, msg2) -> msg1.create_time != msg2.create_time ? Long.compare(msg1.create_time, msg2.create_time) : Boolean.compare(msg2.isTimeItem, msg1.isTimeItem));
        }
    }

    /**
     * 当前课程的ppt图片集合
     */
    public List<CourseInfoEntity.CoursePPT> getPptList() {
        return pptList;
    }

    public List<String> getBannedUserIds() {
        return bannedUserIds;
    }

    public List<CourseMessageEntity.ChatMessage> getPendingMessages() {
        return pendingMessages;
    }

    /**
     * Fetches the course's audio read states on the IO scheduler and handles them on the main
     * scheduler. Null lists are dropped, entries are flattened, and entries with an empty
     * message_imid are skipped. The remaining ids are collected and appended to readAudioIds.
     * Errors are only printed, leaving readAudioIds unchanged.
     */
    private void loadReadList(String courseId) {
        audioReadRepository.getReadStates(courseId)
                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .filter((Predicate<List<AudioReadStateEntity>>) audioReadStateEntities -> null != audioReadStateEntities)
                .flatMap((Function<Iterable<AudioReadStateEntity>, Observable<AudioReadStateEntity>>) Observable::fromIterable)
                .filter((Predicate<AudioReadStateEntity>) audioReadStateEntity -> !TextUtils.isEmpty(audioReadStateEntity.message_imid))
                .map((Function<AudioReadStateEntity, String>) audioReadStateEntity -> audioReadStateEntity.message_imid)
                .toList()
                .subscribe(s -> {
                    readAudioIds.addAll(s);
                    LogUtil.log("LecturerData", "initReadList: audioReadList = " + readAudioIds);
                }, (Consumer<Throwable>) Throwable::printStackTrace);
    }

    /**
     * 根据相邻消息的类型设置上间距
     */
    public void applyMargins(List<CourseMessageEntity.ChatMessage> list) {
        // Index 0 is skipped, and items flagged isFrist keep their margin. Otherwise the top
        // margin is 14 when the previous item or the item itself is a time marker, reward or
        // start/end item, and 30 between two ordinary messages. For example, a text after a time
        // marker gets 14, and a text after another text gets 30.
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    CourseMessageEntity.ChatMessage cm = list.get(i);
                    CourseMessageEntity.ChatMessage cm2 = list.get(i - 1);
                    if (!cm.isFrist) {
                        if (cm2.isTimeItem || cm2.isReward() || cm2.isStartEnd()) {
                            cm.margin_top = 14;
                        } else if (cm.isTimeItem || cm.isReward() || cm.isStartEnd()) {
                            cm.margin_top = 14;
                        } else {
                            cm.margin_top = 30;
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载消息中的语音资源
     */
    public Observable<AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage>> resolveAudioMedia(CourseMessageEntity.ChatMessage audioMsg) {
        // Passes the message on only if it is a lecturer audio, reply or interaction message with
        // a non-empty URL; otherwise the Observable completes without emitting. A matching message
        // is handed to the shared AudioDownloader, whose result becomes the emission.
        return Observable.just(audioMsg).filter((Predicate<CourseMessageEntity.ChatMessage>) msg -> (msg.isLecturerSendAudio() || msg.isLecturerReply() || msg.isLecturerInteraction()) && !TextUtils.isEmpty(msg.getUrl()))
                .flatMap((Function<CourseMessageEntity.ChatMessage, ObservableSource<? extends AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage>>>) msg -> AudioDownloader.getInstance().download(msg));
    }

    /**
     * 为PPT图片填充本地路径
     *
     * @return 填充后的原集合
     */
    public Observable<List<CourseInfoEntity.CoursePPT>> fillPptImagePaths(List<CourseInfoEntity.CoursePPT> list) {
        // Emits the same list instance, subscribed on the IO scheduler, after starting a database
        // lookup by image_url for every PPT with an empty image_path. A stored record is used only
        // if its path is non-empty, the file exists on disk and its url equals the PPT's
        // image_url. Its path is then written into that PPT object.
        return Observable.just(list).doOnNext((Consumer<List<CourseInfoEntity.CoursePPT>>) pptList -> {
            Observable.fromIterable(pptList)
                    .filter((Predicate<CourseInfoEntity.CoursePPT>) ppt -> TextUtils.isEmpty(ppt.image_path))
                    .subscribe(ppt -> {
                        Map<String, String> query = new HashMap<>();
                        query.put("url", ppt.image_url);

                        RxDaoHelper.getInstance().queryFirst(ImagePathUrlBean.class, query)
                                .filter((Predicate<ImagePathUrlBean>) imageBean -> imageBean != null && !TextUtils.isEmpty(imageBean.path) && new File(imageBean.path).exists())
                                .filter((Predicate<ImagePathUrlBean>) imageBean -> ppt.image_url != null && ppt.image_url.equals(imageBean.url))
                                .subscribe((Consumer<ImagePathUrlBean>) imageBean -> ppt.image_path = imageBean.path, (Consumer<Throwable>) Throwable::printStackTrace);
                    });
        }).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler());
    }

    /**
     * 字符解码转换
     */
    public void decodeAvatarUrls(List<CourseMessageEntity.ChatMessage> list) {
        // Decodes in place, and null or empty addresses are skipped. URLDecoder also turns '+'
        // into a space, so "a%2Fb+c" becomes "a/b c".
        for (CourseMessageEntity.ChatMessage message : list) {
            if (!TextUtils.isEmpty(message.creator_avatar_address)) {
                try {
                    message.creator_avatar_address = URLDecoder.decode(message.creator_avatar_address, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 为消息中的图片资源填充路径
     *
     * @return 填充后的原集合
     */
    public Observable<List<CourseMessageEntity.ChatMessage>> fillImagePaths(List<CourseMessageEntity.ChatMessage> list) {
        // Works like fillPptImagePaths, but only for lecturer image messages whose m_path is
        // empty, matching on message_url. Unlike the PPT lookup, it does not check that the stored
        // file exists.
        return Observable.just(list).doOnNext((Consumer<List<CourseMessageEntity.ChatMessage>>) courseMsgList -> {
            Observable.fromIterable(courseMsgList)
                    .filter((Predicate<CourseMessageEntity.ChatMessage>) msg -> msg.isLecturerImage() && TextUtils.isEmpty(msg.m_path))
                    .subscribe(msg -> {
                        Map<String, String> query = new HashMap<>();
                        query.put("url", msg.message_url);

                        RxDaoHelper.getInstance().queryFirst(ImagePathUrlBean.class, query)
                                .filter((Predicate<ImagePathUrlBean>) imageBean -> imageBean != null && !TextUtils.isEmpty(imageBean.path))
                                .filter((Predicate<ImagePathUrlBean>) imageBean -> msg.message_url != null && msg.message_url.equals(imageBean.url))
                                .subscribe((Consumer<ImagePathUrlBean>) imageBean -> msg.m_path = imageBean.path, (Consumer<Throwable>) Throwable::printStackTrace);
                    });
        }).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler());
    }
}
