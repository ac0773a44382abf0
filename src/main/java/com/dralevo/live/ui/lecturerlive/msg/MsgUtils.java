/*
 * Builds the lecturer room's outgoing messages and sends them over XMPP to a course group. The
 * get* builders fill a chat or course-audio entity from the session user, a new id from
 * createMessageId and a network state, and the caller then passes that entity to the matching
 * send* method. Each send* wraps the entity in one of the Lecturer* envelopes with the current
 * send time, serializes the envelope with Gson into the body of a chat packet, and reuses the
 * entity's id as both envelope mid and packet news id. sendBan and sendRecord need no builder:
 * they create their own id and return the sent packet.
 */
package com.dralevo.live.ui.lecturerlive.msg;

import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.utils.XMPPUtils;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.json.JsonUtils;
import com.dralevo.live.params.AudioPPTParams;
import com.dralevo.live.util.AudioRecorder;
import com.dralevo.live.util.DateTimeUtils;
import com.dralevo.live.util.PermissionUtils;
import com.dralevo.live.util.SessionManager;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MsgUtils {

  /**
   * Each call hashes a new random UUID, so every built message gets its own id; that one value
   * later serves as the entity's m_message_id, the envelope mid and the packet news id.
   */
  private static String createMessageId() {
    return PermissionUtils.hash(UUID.randomUUID().toString());
  }

  /**
   * 讲师发送文字消息
   */
  public static void sendMsg(CourseMessageEntity.ChatMessage message, String groupId) {
    // The envelope holds a reference to the caller's entity, and mid and the packet news id both
    // reuse m_message_id, so the sent packet and the caller's local entity can be matched by a
    // single id.
    LecturerMsg lecturerMsg = new LecturerMsg();
    lecturerMsg.send_time = DateTimeUtils.currentTime();
    lecturerMsg.information = message;
    lecturerMsg.mid = message.m_message_id;

    Message chat = new Message();
    chat.setNewsId(message.m_message_id);
    chat.setType(Message.Type.chat);
    // The sender is the session user's IM account; getUserInfo() is dereferenced with no check, so
    // a logged-in session is required, and groupId picks the target group under the fixed group
    // recipient.
    chat.setFrom(SessionManager.getInstance().getUserInfo().getImAccount() + "@mk");
    chat.setTo("group.mk");
    // The whole envelope, including the nested entity, goes into the body as one Gson JSON string.
    chat.setBody(JsonUtils.getGson().toJson(lecturerMsg));
    chat.setGroupId(groupId);
    XMPPUtils.sendMessage(chat);

  }

  /**
   * 功能:构建发送文本消息
   */
  public static CourseMessageEntity.ChatMessage getChatMessage(String message, String course_id) {
    // A call with a null message still builds an entity; only the text field stays null.
    CourseMessageEntity.ChatMessage chat_message = new CourseMessageEntity.ChatMessage();
    chat_message.creator_id = SessionManager.getInstance().getUserInfo().getUserId();
    chat_message.create_time = DateTimeUtils.currentTime();
    chat_message.course_id = course_id;
    chat_message.message = message;
    chat_message.creator_avatar_address = SessionManager.getInstance().getUserInfo().getAvatarAddress();
    chat_message.creator_nick_name = SessionManager.getInstance().getUserInfo().getNickName();
    // send_type "0" with message_type "1" is the plain text form; getSMessage ("2") and
    // getSQMessage ("3") differ from this builder only in send_type.
    chat_message.send_type = "0";
    chat_message.message_type = "1";
    chat_message.m_message_id = createMessageId();
    // m_state is fixed at build time from connectivity, 1 when online and 2 when offline; no send
    // method here changes it.
    if (PermissionUtils.isNetworkConnected()) {//判断网络
      chat_message.m_state = 1;
    } else {
      chat_message.m_state = 2;
    }
    return chat_message;
  }

  /**
   * 讲师向学生单发消息
   */
  public static CourseMessageEntity.ChatMessage getSMessage(String message, String course_id) {
    // Builds the same text entity as getChatMessage, except that send_type is "2".
    CourseMessageEntity.ChatMessage chat_message = new CourseMessageEntity.ChatMessage();
    chat_message.creator_id = SessionManager.getInstance().getUserInfo().getUserId();
    chat_message.create_time = DateTimeUtils.currentTime();
    chat_message.course_id = course_id;
    chat_message.message = message;
    chat_message.creator_avatar_address = SessionManager.getInstance().getUserInfo().getAvatarAddress();
    chat_message.creator_nick_name = SessionManager.getInstance().getUserInfo().getNickName();
    chat_message.send_type = "2";
    chat_message.message_type = "1";
    chat_message.m_message_id = createMessageId();
    if (PermissionUtils.isNetworkConnected()) {//判断网络
      chat_message.m_state = 1;
    } else {
      chat_message.m_state = 2;
    }
    return chat_message;
  }

  /**
   * 学生向讲师单发消息
   */
  public static CourseMessageEntity.ChatMessage getSQMessage(String message, String course_id) {
    // Builds the same text entity as getChatMessage, except that send_type is "3".
    CourseMessageEntity.ChatMessage chat_message = new CourseMessageEntity.ChatMessage();
    chat_message.creator_id = SessionManager.getInstance().getUserInfo().getUserId();
    chat_message.create_time = DateTimeUtils.currentTime();
    chat_message.course_id = course_id;
    chat_message.message = message;
    chat_message.creator_avatar_address = SessionManager.getInstance().getUserInfo().getAvatarAddress();
    chat_message.creator_nick_name = SessionManager.getInstance().getUserInfo().getNickName();
    chat_message.send_type = "3";
    chat_message.message_type = "1";
    chat_message.m_message_id = createMessageId();
    if (PermissionUtils.isNetworkConnected()) {//判断网络
      chat_message.m_state = 1;
    } else {
      chat_message.m_state = 2;
    }
    return chat_message;
  }

  /**
   * 讲师发送图片
   */
  public static void sendImage(CourseMessageEntity.ChatMessage message, String groupId) {
    // Identical to sendMsg: images are also wrapped in LecturerMsg with msg_type "1", so only the
    // entity's message_type "2" marks them as images.
    LecturerMsg lecturerMsg = new LecturerMsg();
    lecturerMsg.send_time = DateTimeUtils.currentTime();
    lecturerMsg.information = message;
    lecturerMsg.mid = message.m_message_id;

    Message chat = new Message();
    chat.setNewsId(message.m_message_id);
    chat.setType(Message.Type.chat);
    chat.setFrom(SessionManager.getInstance().getUserInfo().getImAccount() + "@mk");
    chat.setTo("group.mk");
    chat.setBody(JsonUtils.getGson().toJson(lecturerMsg));
    chat.setGroupId(groupId);
    XMPPUtils.sendMessage(chat);

  }

  /**
   * 功能:构建发送图片消息
   */
  public static CourseMessageEntity.ChatMessage getChatImage(String m_path, String course_id) {
    CourseMessageEntity.ChatMessage chat_message = new CourseMessageEntity.ChatMessage();
    chat_message.creator_id = SessionManager.getInstance().getUserInfo().getUserId();
    chat_message.create_time = DateTimeUtils.currentTime();
    chat_message.course_id = course_id;
    // Image entities carry the local file path in m_path and leave message unset.
    chat_message.m_path = m_path;
    chat_message.creator_avatar_address = SessionManager.getInstance().getUserInfo().getAvatarAddress();
    chat_message.creator_nick_name = SessionManager.getInstance().getUserInfo().getNickName();
    chat_message.send_type = "0";
    chat_message.message_type = "2";
    chat_message.m_message_id = createMessageId();
    if (PermissionUtils.isNetworkConnected()) {//判断网络
      chat_message.m_state = 1;
    } else {
      chat_message.m_state = 2;
    }
    return chat_message;
  }

  /**
   * 讲师发送录音
   */
  public static void sendAudio(CourseMessageEntity.ChatMessage message, String groupId) {
    // Same envelope and packet as sendMsg; an audio entity is told apart only by message_type "0"
    // inside it.
    LecturerMsg lecturerMsg = new LecturerMsg();
    lecturerMsg.send_time = DateTimeUtils.currentTime();
    lecturerMsg.information = message;
    lecturerMsg.mid = message.m_message_id;

    Message chat = new Message();
    chat.setNewsId(message.m_message_id);
    chat.setType(Message.Type.chat);
    chat.setFrom(SessionManager.getInstance().getUserInfo().getImAccount() + "@mk");
    chat.setTo("group.mk");
    chat.setBody(JsonUtils.getGson().toJson(lecturerMsg));
    chat.setGroupId(groupId);
    XMPPUtils.sendMessage(chat);

  }


  /**
   * 功能:构建发送录音消息
   */
  public static CourseMessageEntity.ChatMessage getChatAudio(String m_path, String audio_time, String course_id) {
    CourseMessageEntity.ChatMessage chat_message = new CourseMessageEntity.ChatMessage();
    chat_message.create_time = DateTimeUtils.currentTime();
    chat_message.course_id = course_id;
    chat_message.m_path = m_path;
    // audio_time is stored as the caller's string as given; unlike getQuestionsAudio, no duration
    // is measured from the file here.
    chat_message.audio_time = audio_time;
    chat_message.creator_id = SessionManager.getInstance().getUserInfo().getUserId();
    chat_message.creator_avatar_address = SessionManager.getInstance().getUserInfo().getAvatarAddress();
    chat_message.creator_nick_name = SessionManager.getInstance().getUserInfo().getNickName();

    chat_message.send_type = "0";
    chat_message.message_type = "0";
    chat_message.m_message_id = createMessageId();
    if (PermissionUtils.isNetworkConnected()) {//判断网络
      chat_message.m_state = 1;
    } else {
      chat_message.m_state = 2;
    }
    return chat_message;
  }

  /**
   * 讲师录音
   */
  public static CourseInfoEntity.CourseAudio getLecturerAudio(File file, String course_id,
      List<AudioPPTParams> pptParams) {
    // The duration is read from the file through AudioRecorder and kept as an int, while
    // create_time is stored as the string form of the current time.
    int audio_time = AudioRecorder.getInstance().getDuration(file);
    CourseInfoEntity.CourseAudio courseAudio = new CourseInfoEntity.CourseAudio();
    courseAudio.m_path = file.getPath();
    courseAudio.audio_time = audio_time;
    courseAudio.create_time = String.valueOf(DateTimeUtils.currentTime());
    courseAudio.course_id = course_id;
    // Unlike the chat builders, no avatar address or nick name is attached to course audio.
    courseAudio.creator_id = SessionManager.getInstance().getUserInfo().getUserId();
    courseAudio.m_message_id = createMessageId();
    // PPT parameters are embedded as a JSON string; with null the audio_image field is left unset,
    // while an empty list still yields "[]".
    if (pptParams != null) {//ppt参数
      courseAudio.audio_image = JsonUtils.getGson().toJson(pptParams);
    }
    if (PermissionUtils.isNetworkConnected()) {//判断网络
      courseAudio.m_state = 1;
    } else {
      courseAudio.m_state = 2;
    }

    return courseAudio;
  }

  /**
   * 讲师通信发送录音
   */
  public static void sendLecturerAudio(CourseInfoEntity.CourseAudio audio, String groupId) {
    // Uses the LecturerAudio envelope (msg_type "3") instead of LecturerMsg; ids are shared with
    // the entity as in sendMsg.
    LecturerAudio lecturerAudio = new LecturerAudio();
    lecturerAudio.send_time = DateTimeUtils.currentTime();
    lecturerAudio.information = audio;
    lecturerAudio.mid = audio.m_message_id;

    Message chat = new Message();
    chat.setNewsId(audio.m_message_id);
    chat.setType(Message.Type.chat);
    chat.setFrom(SessionManager.getInstance().getUserInfo().getImAccount() + "@mk");
    chat.setTo("group.mk");
    chat.setBody(JsonUtils.getGson().toJson(lecturerAudio));
    chat.setGroupId(groupId);
    XMPPUtils.sendMessage(chat);
  }

  /**
   * 功能:获取回答问题时的录音
   */
  public static CourseMessageEntity.ChatMessage getQuestionsAudio(File file,
      CourseMessageEntity.ChatMessage message, String course_id) {
    // Builds a voice answer to a student's question; message is the question being answered and
    // must be non-null, since its creator_id and content are read.
    CourseMessageEntity.ChatMessage chatMessage = new CourseMessageEntity.ChatMessage();
    chatMessage.create_time = DateTimeUtils.currentTime();
    chatMessage.course_id = course_id;
    chatMessage.m_path = file.getPath();
    chatMessage.creator_id = SessionManager.getInstance().getUserInfo().getUserId();
    // The duration is measured from the file here and turned into the string form that the chat
    // entity uses.
    chatMessage.audio_time = String.valueOf(AudioRecorder.getInstance().getDuration(file));
    chatMessage.creator_avatar_address = SessionManager.getInstance().getUserInfo().getAvatarAddress();
    chatMessage.creator_nick_name = SessionManager.getInstance().getUserInfo().getNickName();
    // send_type "1" appears only on answers, and message_type "0" is the audio form shared with
    // getChatAudio.
    chatMessage.send_type = "1";
    chatMessage.message_type = "0";
    chatMessage.m_message_id = createMessageId();
    // The asker becomes student_id and the question is embedded as a JSON string; when
    // sendQuestionsAudio serializes this entity again, the question travels as an escaped string
    // inside the body.
    chatMessage.student_id = message.creator_id;
    chatMessage.message_question = JsonUtils.getGson().toJson(message);//原问题本身
    if (PermissionUtils.isNetworkConnected()) {//判断网络
      chatMessage.m_state = 1;
    } else {
      chatMessage.m_state = 2;
    }
    return chatMessage;
  }

  /**
   * 发送回答问题的录音
   */
  public static void sendQuestionsAudio(CourseMessageEntity.ChatMessage message, String groupId) {
    // Same wrapping as sendMsg; the embedded question rides along inside information.
    LecturerMsg lecturerMsg = new LecturerMsg();
    lecturerMsg.send_time = DateTimeUtils.currentTime();
    lecturerMsg.information = message;
    lecturerMsg.mid = message.m_message_id;

    Message chat = new Message();
    chat.setNewsId(message.m_message_id);
    chat.setType(Message.Type.chat);
    chat.setFrom(SessionManager.getInstance().getUserInfo().getImAccount() + "@mk");
    chat.setTo("group.mk");
    chat.setBody(JsonUtils.getGson().toJson(lecturerMsg));
    chat.setGroupId(groupId);
    XMPPUtils.sendMessage(chat);

  }


  /**
   * 讲师禁止学生发言
   *
   * @param isBan     true:禁言  false:取消禁言
   */
  public static Message sendBan(String nick_name, String course_id, String user_id, String groupId,
      boolean isBan) {
    // A ban has no prebuilt entity, so the id is created here and used for both mid and the packet
    // news id.
    String mid = createMessageId();

    LecturerBan lecturerBan = new LecturerBan();
    lecturerBan.send_time = DateTimeUtils.currentTime();
    LecturerBan.BanInformation banInformation = new LecturerBan.BanInformation();
    banInformation.nick_name = nick_name;
    banInformation.course_id = course_id;
    banInformation.user_id = user_id;
    // Maps the flag onto the string status that BanInformation carries.
    banInformation.ban_status = isBan ? "1" : "0";
    lecturerBan.information = banInformation;
    lecturerBan.mid = mid;


    Message chat = new Message();
    chat.setNewsId(mid);
    chat.setType(Message.Type.chat);
    chat.setFrom(SessionManager.getInstance().getUserInfo().getImAccount() + "@mk");
    chat.setTo("group.mk");
    chat.setBody(JsonUtils.getGson().toJson(lecturerBan));
    chat.setGroupId(groupId);
    XMPPUtils.sendMessage(chat);
    // The sent packet is returned so the caller can keep it or match it by news id.
    return chat;
  }

  /**
   * 功能:发送自动录制回放
   */
  public static Message sendRecord(String course_id, String groupId, String record_state) {
    String mid = createMessageId();

    LecturerRecord.RecordInformation information= new LecturerRecord.RecordInformation();
    information.course_id = course_id;
    // create_time and send_time come from two separate currentTime calls, so they can differ
    // slightly.
    information.create_time = DateTimeUtils.currentTime();
    // record_state is passed through exactly as the caller gives it.
    information.record_state = record_state;

    LecturerRecord lecturerRecord = new LecturerRecord();
    lecturerRecord.mid = mid;
    lecturerRecord.send_time = DateTimeUtils.currentTime();
    lecturerRecord.information = information;

    Message chat = new Message();
    chat.setNewsId(mid);
    chat.setType(Message.Type.chat);
    chat.setFrom(SessionManager.getInstance().getUserInfo().getImAccount() + "@mk");
    chat.setTo("group.mk");
    chat.setBody(JsonUtils.getGson().toJson(lecturerRecord));
    chat.setGroupId(groupId);
    XMPPUtils.sendMessage(chat);
    return chat;
  }
}
