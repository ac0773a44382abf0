/*
 * Builds outgoing live-course messages and sends them to a group over XMPP. The builder methods
 * (getChatMessage, getChatImage, getChatAudio, getSMessage, getSQMessage, getQuestionsAudio,
 * getLecturerAudio) fill an entity from the cached user info, the current server time and a fresh
 * message id. The matching send methods wrap that entity in a typed envelope, serialize it to JSON
 * as the message body and pass it to XMPPUtils. Both the envelope's mid and the XMPP news id reuse
 * the entity's message_imid, so an entity has to be built before it is sent. sendBan and
 * sendRecord do both steps at once, minting their own id and returning the sent Message.
 */
package com.dralevo.live.ui.lecturer_live.msg;

import android.text.TextUtils;

import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.utils.XMPPUtils;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.json.JsonUtils;
import com.dralevo.live.params.AudioPPTParams;
import com.dralevo.live.ui.lecturer_live.LecturerLiveData;
import com.dralevo.live.util.AudioRecorderUtils;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.TimeUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MsgUtils {

    /**
     * Each call yields a new id by passing a random UUID string through PriceUtil.encode. The
     * builders store it as message_imid, and the send methods then reuse it as both mid and news
     * id.
     */
    private static String createMessageId() {
        return PriceUtil.encode(UUID.randomUUID().toString());
    }

    /**
     * 文本消息
     */
    public static void sendMsg(CourseMessageEntity.ChatMessage msg, String groupId) {
        // Sends a prebuilt chat entity, taking both mid and news id from msg.message_imid, so msg
        // should come from a builder here or otherwise carry an id. sendImage, sendAudio and
        // sendQuestionsAudio repeat these same steps.
        LecturerMsg lc = new LecturerMsg();
        lc.send_time = TimeUtils.currentServerTime();
        lc.information = msg;
        lc.mid = msg.message_imid;

        Message message = new Message();
        message.setNewsId(msg.message_imid);
        message.setType(Message.Type.chat);
        // The sender address is the cached user's IM id with the suffix appended, and the
        // recipient is the fixed group address. setGroupId chooses the actual group.
        message.setFrom(CommonDataManager.getInstance().getUserInfoCache().getImId() + "@mk");
        message.setTo("group.mk");
        // The body is the whole LecturerMsg envelope as JSON, including msg_type "1", so the chat
        // entity travels nested under information.
        message.setBody(JsonUtils.getInstance().toJson(lc));
        message.setGroupId(groupId);
        XMPPUtils.sendMessage(message);
    }

    /**
     * Builds a text message for the current course. The creator fields come from the cached user
     * info, and the nick name is taken from getShopName.
     */
    public static CourseMessageEntity.ChatMessage getChatMessage(String text, LecturerLiveData lectureLiveData) {
        CourseMessageEntity.ChatMessage message = new CourseMessageEntity.ChatMessage();
        message.creator_id = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        message.create_time = TimeUtils.currentServerTime();
        message.course_id = lectureLiveData.getCourseId();
        message.message = text;
        message.creator_avatar_address = CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress();
        message.creator_nick_name = CommonDataManager.getInstance().getUserInfoCache().getShopName();
        // send_type is "0" when the live data reports a student and "9" otherwise.
        message.send_type = lectureLiveData.isStudent() ? "0" : "9";
        // user_tag is copied only when course info is loaded and its tag is non-empty; otherwise
        // the field is left unset.
        if (lectureLiveData.courseInfo != null) {
            if (!TextUtils.isEmpty(lectureLiveData.courseInfo.user_tag)) {
                message.user_tag = lectureLiveData.courseInfo.user_tag;
            }
        }
        message.message_type = "1";/**消息类型	0 音频 1 文本 2 图片*/
        message.message_imid = createMessageId();
        // m_state records connectivity at build time: 1 when PriceUtil.isOnline() is true, else 2.
        // Every builder in this class applies the same rule.
        if (PriceUtil.isOnline()) {
            message.m_state = 1;
        } else {
            message.m_state = 2;
        }

        return message;
    }

    /**
     * Same as getChatMessage, except that the course id is passed in directly, send_type is fixed
     * at "2" and no user_tag is set.
     */
    public static CourseMessageEntity.ChatMessage getSMessage(String text, String course_id) {
        CourseMessageEntity.ChatMessage message = new CourseMessageEntity.ChatMessage();
        message.creator_id = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        message.create_time = TimeUtils.currentServerTime();
        message.course_id = course_id;
        message.message = text;
        message.creator_avatar_address = CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress();
        message.creator_nick_name = CommonDataManager.getInstance().getUserInfoCache().getShopName();
        message.send_type = "2";
        message.message_type = "1";/**消息类型	0 音频 1 文本 2 图片*/
        message.message_imid = createMessageId();
        if (PriceUtil.isOnline()) {
            message.m_state = 1;
        } else {
            message.m_state = 2;
        }
        return message;
    }


    /**
     * Same as getSMessage, but with send_type fixed at "3".
     */
    public static CourseMessageEntity.ChatMessage getSQMessage(String text, String course_id) {
        CourseMessageEntity.ChatMessage message = new CourseMessageEntity.ChatMessage();
        message.creator_id = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        message.create_time = TimeUtils.currentServerTime();
        message.course_id = course_id;
        message.message = text;
        message.creator_avatar_address = CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress();
        message.creator_nick_name = CommonDataManager.getInstance().getUserInfoCache().getShopName();
        message.send_type = "3";
        message.message_type = "1";/**消息类型	0 音频 1 文本 2 图片*/
        message.message_imid = createMessageId();
        if (PriceUtil.isOnline()) {
            message.m_state = 1;
        } else {
            message.m_state = 2;
        }
        return message;
    }

    /**
     * 发送图片
     */
    public static void sendImage(CourseMessageEntity.ChatMessage msg, String groupId) {
        // Uses the same envelope and addressing as sendMsg; the image path travels inside the
        // entity as m_path.
        LecturerMsg lc = new LecturerMsg();
        lc.send_time = TimeUtils.currentServerTime();
        lc.information = msg;
        lc.mid = msg.message_imid;

        Message message = new Message();
        message.setNewsId(msg.message_imid);
        message.setType(Message.Type.chat);
        message.setFrom(CommonDataManager.getInstance().getUserInfoCache().getImId() + "@mk");
        message.setTo("group.mk");
        message.setBody(JsonUtils.getInstance().toJson(lc));
        message.setGroupId(groupId);
        XMPPUtils.sendMessage(message);
    }

    /**
     * Builds an image message whose m_path holds resultFilePath as given and whose message_type is
     * "2". send_type and user_tag follow the same rules as in getChatMessage.
     */
    public static CourseMessageEntity.ChatMessage getChatImage(String resultFilePath, LecturerLiveData lectureLiveData) {
        CourseMessageEntity.ChatMessage message = new CourseMessageEntity.ChatMessage();
        message.creator_id = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        message.create_time = TimeUtils.currentServerTime();
        message.course_id = lectureLiveData.getCourseId();
        message.m_path = resultFilePath;
        message.creator_avatar_address = CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress();
        message.creator_nick_name = CommonDataManager.getInstance().getUserInfoCache().getShopName();
        message.send_type = lectureLiveData.isStudent() ? "0" : "9";
        if (lectureLiveData.courseInfo != null) {
            if (!TextUtils.isEmpty(lectureLiveData.courseInfo.user_tag)) {
                message.user_tag = lectureLiveData.courseInfo.user_tag;
            }
        }
        message.message_type = "2";
        message.message_imid = createMessageId();
        if (PriceUtil.isOnline()) {
            message.m_state = 1;
        } else {
            message.m_state = 2;
        }
        return message;
    }


    /**
     * 发送录音
     */
    public static void sendAudio(CourseMessageEntity.ChatMessage msg, String groupId) {
        // Same steps as sendMsg, applied to entities built by getChatAudio.
        LecturerMsg lc = new LecturerMsg();
        lc.send_time = TimeUtils.currentServerTime();
        lc.information = msg;
        lc.mid = msg.message_imid;

        Message message = new Message();
        message.setNewsId(msg.message_imid);
        message.setType(Message.Type.chat);
        message.setFrom(CommonDataManager.getInstance().getUserInfoCache().getImId() + "@mk");
        message.setTo("group.mk");
        message.setBody(JsonUtils.getInstance().toJson(lc));
        message.setGroupId(groupId);
        XMPPUtils.sendMessage(message);
    }

    /**
     * Builds an audio chat message; mDuration is stored as given, as a String, without any check.
     */
    public static CourseMessageEntity.ChatMessage getChatAudio(String mPath, String mDuration, LecturerLiveData lectureLiveData, List<AudioPPTParams> audioPPTParams) {
        CourseMessageEntity.ChatMessage message = new CourseMessageEntity.ChatMessage();
        message.create_time = TimeUtils.currentServerTime();
        message.course_id = lectureLiveData.getCourseId();
        message.m_path = mPath;
        message.audio_time = mDuration;
        message.creator_id = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        message.creator_avatar_address = CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress();
        message.creator_nick_name = CommonDataManager.getInstance().getUserInfoCache().getShopName();
        message.send_type = lectureLiveData.isStudent() ? "0" : "9";
        if (lectureLiveData.courseInfo != null) {
            if (!TextUtils.isEmpty(lectureLiveData.courseInfo.user_tag)) {
                message.user_tag = lectureLiveData.courseInfo.user_tag;
            }
        }
        message.message_type = "0";/**消息类型	0 音频 1  文本 2 图片  **/
        message.message_imid = createMessageId();
        // A supplied list of AudioPPTParams is serialized to JSON into audio_image; a null list
        // leaves the field unset.
        if (audioPPTParams != null) {
            message.audio_image = JsonUtils.getInstance().toJson(audioPPTParams);
        }
        if (PriceUtil.isOnline()) {
            message.m_state = 1;
        } else {
            message.m_state = 2;
        }
        return message;
    }

    /**
     * Builds the course-audio entity for the lecturer stream. Unlike the chat builders, it reads
     * the duration from the file itself and stores it as an int, and it stores create_time as the
     * server time turned into a String. It sets no send_type, user_tag or creator name or avatar.
     */
    public static CourseInfoEntity.CourseAudio getLecturerAudio(File file, String course_id, List<AudioPPTParams> audioPPTParams) {
        // The duration comes from AudioRecorderUtils for the given file, so it reflects the file
        // as it stands at this call.
        int mDuration = AudioRecorderUtils.getInstance().getFileDuration(file);
        CourseInfoEntity.CourseAudio courseAudio = new CourseInfoEntity.CourseAudio();
        courseAudio.m_path = file.getPath();
        courseAudio.audio_time = mDuration;
        courseAudio.create_time = String.valueOf(TimeUtils.currentServerTime());
        courseAudio.course_id = course_id;
        courseAudio.creator_id = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        courseAudio.message_imid = createMessageId();
        if (audioPPTParams != null) {
            courseAudio.audio_image = JsonUtils.getInstance().toJson(audioPPTParams);
        }

        if (PriceUtil.isOnline()) {
            courseAudio.m_state = 1;
        } else {
            courseAudio.m_state = 2;
        }
        return courseAudio;
    }


    /**
     * 发送录音
     */
    public static void sendLecturerAudio(CourseInfoEntity.CourseAudio msg, String groupId) {
        // Wraps a CourseAudio rather than a ChatMessage, in a LecturerAudio envelope with msg_type
        // "3"; ids and addressing match sendMsg.
        LecturerAudio lc = new LecturerAudio();
        lc.send_time = TimeUtils.currentServerTime();
        lc.information = msg;
        lc.mid = msg.message_imid;

        Message message = new Message();
        message.setNewsId(msg.message_imid);
        message.setType(Message.Type.chat);
        message.setFrom(CommonDataManager.getInstance().getUserInfoCache().getImId() + "@mk");
        message.setTo("group.mk");
        message.setBody(JsonUtils.getInstance().toJson(lc));
        message.setGroupId(groupId);
        XMPPUtils.sendMessage(message);
    }

    /**
     * Builds an audio reply to a question, where message1 is the question being answered. The
     * question's creator becomes student_id, and the whole question is embedded as JSON in
     * message_question.
     */
    public static CourseMessageEntity.ChatMessage getQuestionsAudio(File file, CourseMessageEntity.ChatMessage message1, LecturerLiveData lectureLiveData) {
        CourseMessageEntity.ChatMessage message = new CourseMessageEntity.ChatMessage();
        message.create_time = TimeUtils.currentServerTime();
        message.course_id = lectureLiveData.getCourseId();
        message.m_path = file.getPath();
        message.creator_id = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        // The duration is read from the file and converted to a String to fit the chat entity's
        // audio_time.
        message.audio_time = String.valueOf(AudioRecorderUtils.getInstance().getFileDuration(file));
        message.creator_avatar_address = CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress();
        message.creator_nick_name = CommonDataManager.getInstance().getUserInfoCache().getShopName();
        // Four send_type values are possible. A text question gives "7" for a student and "11"
        // otherwise, and any other question gives "1" for a student and "10" otherwise. For
        // example, a non-student answering a text question sends "11".
        if (message1.isStudentText()) {//提问的是文字 发送11   学生端7
            message.send_type = lectureLiveData.isStudent() ? "7" : "11";
        } else {
            message.send_type = lectureLiveData.isStudent() ? "1" : "10";
        }
        if (lectureLiveData.courseInfo != null) {
            if (!TextUtils.isEmpty(lectureLiveData.courseInfo.user_tag)) {
                message.user_tag = lectureLiveData.courseInfo.user_tag;
            }
        }
        message.message_type = "0";/**消息类型	0 音频 1  文本 2 图片  **/
        message.message_imid = createMessageId();
        message.student_id = message1.creator_id;
        message.message_question = JsonUtils.getInstance().toJson(message1);

        if (PriceUtil.isOnline()) {
            message.m_state = 1;
        } else {
            message.m_state = 2;
        }
        return message;
    }


    /**
     * 发送录音
     */
    public static void sendQuestionsAudio(CourseMessageEntity.ChatMessage msg, String groupId) {
        // Same steps as sendMsg, applied to entities built by getQuestionsAudio.
        LecturerMsg lc = new LecturerMsg();
        lc.send_time = TimeUtils.currentServerTime();
        lc.information = msg;
        lc.mid = msg.message_imid;

        Message message = new Message();
        message.setNewsId(msg.message_imid);
        message.setType(Message.Type.chat);
        message.setFrom(CommonDataManager.getInstance().getUserInfoCache().getImId() + "@mk");
        message.setTo("group.mk");
        message.setBody(JsonUtils.getInstance().toJson(lc));
        message.setGroupId(groupId);
        XMPPUtils.sendMessage(message);
    }


    /**
     * ban/unban student
     */

    public static Message sendBan(String nick_name, String course_id, String user_id, String groupId, boolean isBan) {
        // Builds and sends in one call. A fresh id is minted here and used as both mid and news
        // id, and the sent Message is returned to the caller.
        String mid = createMessageId();
        LecturerBan lc = new LecturerBan();
        lc.send_time = TimeUtils.currentServerTime();
        LecturerBan.BanInformation msg = new LecturerBan.BanInformation();
        msg.nick_name = nick_name;
        msg.course_id = course_id;
        msg.user_id = user_id;
        // ban_status is "1" when banning and "0" when lifting a ban.
        msg.ban_status = isBan ? "1" : "0";
        lc.information = msg;
        lc.mid = mid;

        Message message = new Message();
        message.setNewsId(mid);
        message.setType(Message.Type.chat);
        message.setFrom(CommonDataManager.getInstance().getUserInfoCache().getImId() + "@mk");
        message.setTo("group.mk");
        message.setBody(JsonUtils.getInstance().toJson(lc));
        message.setGroupId(groupId);
        XMPPUtils.sendMessage(message);

        return message;
    }


    /**
     * 发送录播课录播状态
     */

    public static Message sendRecord(String course_id, String groupId, String record_state) {
        // Like sendBan, this mints its own id, sends the message and returns it; record_state is
        // passed through without any check.
        String mid = createMessageId();

        LecturerRecord.RecordInformation record = new LecturerRecord.RecordInformation();
        record.course_id = course_id;
        record.create_time = TimeUtils.currentServerTime();
        record.record_state = record_state;

        LecturerRecord lc = new LecturerRecord();
        lc.mid = mid;
        // currentServerTime is read a second time here, so send_time can differ slightly from the
        // record's create_time.
        lc.send_time = TimeUtils.currentServerTime();
        lc.information = record;

        Message message = new Message();
        message.setNewsId(mid);
        message.setType(Message.Type.chat);
        message.setFrom(CommonDataManager.getInstance().getUserInfoCache().getImId() + "@mk");
        message.setTo("group.mk");
        message.setBody(JsonUtils.getInstance().toJson(lc));
        message.setGroupId(groupId);
        XMPPUtils.sendMessage(message);
        return message;
    }
}
