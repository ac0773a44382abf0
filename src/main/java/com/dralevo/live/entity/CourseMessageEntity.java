/*
 * Models the chat messages of a live course and sorts each one into a display category.
 * ChatMessage holds the server fields plus transient view state. Its private getItemType derives
 * an ITEM_ constant from the isHead and isTimeItem flags first, then from send_type combined with
 * message_type. Each public isX method compares that result with one constant. The string
 * constants at the bottom are the send_type and message_type codes matched in getItemType, and the
 * ITEM_ integers are the resulting categories.
 */
package com.dralevo.live.entity;

import com.dralevo.live.bean.BaseDaoBean;
import com.dralevo.live.util.AudioDownloader;

import java.util.List;

public class CourseMessageEntity {

	public int message_count; //获取消息列表只有该参数
	public List<ChatMessage> message_list;//获取指定消息列表只有该参数
	public ChatMessage this_message;//发送音频消息后返回

	public static class ChatMessage extends BaseDaoBean implements AudioDownloader.Downloadable{
		public String creator_id;
		public String message_imid;
		public String creator_nick_name;
		public String creator_avatar_address;
		public long create_time;
		public String course_id;
		public String message;
		public String student_id;
		public String message_type;
		public String message_question;
		public String message_url;
		public String message_status;
		public String message_id;
		public String message_pos;
		public String tip;//消息链接标题
		public String audio_time;//音频时长(秒)
		public String audio_image;//音频占位图
		public int is_force;//是否强制下课 1是 0否

		public String send_type; // 消息类型: 0直播间老师消息、1老师回复消息、2直播间学生消息、3学生提问消息、4打赏消息、5开课消息、6结束消息、 7听课学员老师消息、 8老师删除消息、 9直播间货主消息、10货主回复消息、11听课学员货主消息
		public String user_tag; // 用户身份标记：1讲课老师、2普通学员、3旁听学员、4天聊、5出货员、6货主、7市场领导、8城市领导、9市场副总、10区域经理、11销售经理、12绩优代表

		/**
		 * Transient fields hold client-side display and playback state and are skipped by
		 * serialization.
		 */
		public transient boolean isFrist = false;
		public transient boolean isHead; // 是否为头信息
		public transient boolean isTimeItem; // 是否显示时间
		public transient int margin_top;//留出显示时间的位置
		/**
		 * Takes SEND_NORMAL, SEND_ING or SEND_FAIL from the outer class.
		 */
		public transient int m_state = 0; //发送状态,0 正常,1 发送中,2 发送失败
		public transient int m_audio_state = 0;//0:收起 1:播放声音 2:加载中
		public transient String m_path; //音频播放路径
		public transient int m_progress = 0;//音频播放进度0--100

		@Override
		public String toString() {
			// Renders a quoted create_time:m_path:message_imid triple; for example, create_time
			// 1500 with no local path and imid "abc" prints "1500:null:abc".
			return "\"" + create_time + ":" + m_path + ":" + message_imid + "\"";
		}

		/**
		 * Returns message_url as the download address for AudioDownloader.Downloadable.
		 */
		@Override
		public String getUrl() {
			return message_url;
		}

		public boolean isLecturerSendTextItem() {
			return ITEM_LECTURER_TEXT == getItemType();
		}

		public boolean isLecturerSendAudio() {
			return ITEM_LECTURER_AUDIO == getItemType();
		}

		public boolean isStudentQuestions() {
			return ITEM_STUDENT_QUESTIONS == getItemType();
		}


		public boolean isStudentText() {
			return ITEM_STUDENT_TEXT == getItemType();
		}

		public boolean isLecturerImage() {
			return ITEM_LECTURER_IMAGE == getItemType();
		}

		public boolean isLecturerReply() {
			return ITEM_LECTURER_REPLY == getItemType();
		}

		/**
		 * True only when isTimeItem is set and isHead is not, because getItemType checks the head
		 * flag first.
		 */
		public boolean isLecturerTime() {
			return ITEM_TIME == getItemType();
		}

		/**
		 * The isHead field alone decides this, because getItemType checks it before anything else;
		 * a head message reports no other category.
		 */
		public boolean isHead() {
			return ITEM_HEAD == getItemType();
		}

		public boolean isReward() {
			return ITEM_REWARD == getItemType();
		}

		public boolean isStartEnd() {
			return ITEM_START_END == getItemType();
		}

		public boolean isLecturerInteraction() {
			return ITEM_LECTURER_INTERACTION == getItemType();
		}

		/**
		 * True when no rule in getItemType matched, for example a null send_type or send_type
		 * LECTURER_DELETED ("8").
		 */
		public boolean isOther() {
			return getItemType() == ITEM_OTHER;
		}

		/**
		 * Checks run in priority order: isHead, then isTimeItem, then send_type. Send types
		 * LECTURER_EXPLAIN and GUEST_EXPLAIN map message_type to audio, text, image or attachment,
		 * so send_type "9" with message_type "2" gives ITEM_LECTURER_IMAGE (102). Interaction and
		 * reply send types accept only audio, and student questions accept only text or
		 * attachment. Any other pairing, a null message_type or an unknown send_type leaves
		 * ITEM_OTHER (0).
		 */
		private int getItemType() {
			int type = ITEM_OTHER;
			if (isHead) {
				type = ITEM_HEAD;
			} else if (isTimeItem) {
				type = ITEM_TIME;
			} else if (send_type != null) {
				switch (send_type) {
					case LECTURER_EXPLAIN: // 老师消息
					case GUEST_EXPLAIN: // 货主消息
						if (message_type != null) {
							switch (message_type) {
								case AUDIO:
									type = ITEM_LECTURER_AUDIO;
									break;
								case TEXT:
									type = ITEM_LECTURER_TEXT;
									break;
								case IMAGE:
									type = ITEM_LECTURER_IMAGE;
									break;
								case ATTACHMENT:
									type = ITEM_LECTURER_ATTACHMENT;
									break;
							}
						}
						break;
					case GUEST_INTERACTION: // 听课学员老师消息
					case LECTURER_INTERACTION:
						if (message_type != null) {
							switch (message_type) {
								case AUDIO:
									type = ITEM_LECTURER_INTERACTION;
									break;
							}
						}
						break;
					case STUDENT_COMMENT: // 学生评论
						if (message_type != null) {
							switch (message_type) {
								case AUDIO:
									type = ITEM_STUDENT_AUDIO;
									break;
								case TEXT:
									type = ITEM_STUDENT_TEXT;
									break;
								case IMAGE:
									type = ITEM_STUDENT_IMAGE;
									break;
								case ATTACHMENT:
									type = ITEM_STUDENT_ATTACHMENT;
									break;
							}
						}
						break;
					case STUDENT_QUESTIONS: // 学生提问
						if (message_type != null) {
							switch (message_type) {
								case TEXT:
									type = ITEM_STUDENT_QUESTIONS;
									break;
								case ATTACHMENT:
									type = ITEM_STUDENT_QUESTIONS;
									break;
							}
						}
						break;
					case LECTURER_REPLY:
					case GUEST_REPLY:
						// 老师回复消息
						if (message_type != null) {
							switch (message_type) {
								case AUDIO:
									type = ITEM_LECTURER_REPLY;
									break;
							}
						}
						break;
					// Reward and start/end messages are classified by send_type alone;
					// message_type is not read.
					case SEND_REWARD: // 打赏消息
						type = ITEM_REWARD;
						break;
					case SEND_START: // 直播开始
					case SEND_END: // 直播结束
						type = ITEM_START_END;
						break;
					default:
						break;
				}
			}
			return type;
		}
	}

	/**
	 * These are the category values returned by getItemType; ITEM_HEAD and ITEM_TIME come from the
	 * transient flags, not from server data.
	 */
	private static final int ITEM_HEAD = 301;
	private static final int ITEM_OTHER = 0; // 其他(无类型)
	private static final int ITEM_REWARD = 1; // 打赏
	private static final int ITEM_START_END = 2; // 直播开始结束
	private static final int ITEM_TIME = 300; // 时间
	// 老师发的消息
	private static final int ITEM_LECTURER_AUDIO = 100; // 老师音频消息
	private static final int ITEM_LECTURER_TEXT = 101; // 老师文本消息
	private static final int ITEM_LECTURER_IMAGE = 102; // 老师图片消息
	private static final int ITEM_LECTURER_ATTACHMENT = 103; // 老师其他消息
	public static final int ITEM_LECTURER_EXPLAIN = 104; // 老师讲解
	private static final int ITEM_LECTURER_REPLY = 105; // 老师回复
	private static final int ITEM_LECTURER_INTERACTION = 206; // 听课学员老师消息
	// 学员发的消息
	private static final int ITEM_STUDENT_AUDIO = 200; // 学生音频消息
	private static final int ITEM_STUDENT_TEXT = 201; // 学生文本消息
	private static final int ITEM_STUDENT_IMAGE = 202; // 学生图片消息
	private static final int ITEM_STUDENT_ATTACHMENT = 203; // 学生其他消息
	private static final int ITEM_STUDENT_QUESTIONS = 205; // 学生提问
	private static final int ITEM_STUDENT_COMMENT = 204; // 学生评论
	public static final String LECTURER_EXPLAIN = "0"; // 老师讲解
	/**
	 * TEXT and LECTURER_REPLY share "1" without clashing, because TEXT is matched against
	 * message_type and LECTURER_REPLY against send_type.
	 */
	public static final String TEXT = "1"; // 文本
	public static final String LECTURER_REPLY = "1"; // 老师回复
	public static final String STUDENT_COMMENT = "2"; // 学生评论
	public static final String STUDENT_QUESTIONS = "3"; // 学生提问
	public static final String SEND_REWARD = "4"; // 打赏消息
	public static final String SEND_START = "5"; // 直播开始
	public static final String SEND_END = "6"; // 直播结束
	public static final String LECTURER_INTERACTION = "7"; // 老师起一条消息，此时学员可以进行语音回复
	public static final String LECTURER_DELETED = "8"; // 老师删除某条消息
	public static final String GUEST_EXPLAIN = "9"; // 货主讲解
	public static final String GUEST_REPLY = "10"; // 货主回复
	public static final String GUEST_INTERACTION = "11"; // 听课学员(货主身份)老师消息，此时学员可以进行语音回复
	// 消息类型 0音频 1文本 2图片 3其他
	public static final String AUDIO = "0";
	public static final String IMAGE = "2";
	public static final String ATTACHMENT = "3";

	/**
	 * Send-state values for ChatMessage.m_state; CourseAudio declares its own copy of the same
	 * three values.
	 */
	public static final transient int SEND_NORMAL = 0;
	public static final transient int SEND_ING = 1;
	public static final transient int SEND_FAIL = 2;

}
