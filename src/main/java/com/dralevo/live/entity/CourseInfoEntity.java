/*
 * Carries the state of one course: PPT images, audio clips, reward settings, QR code, banned user
 * ids and the current user's status flags. The PPT and audio entries add transient fields for
 * device-side state such as local paths, selection, ordering and send state. Serialization leaves
 * those transient fields out. CourseAudio exposes audio_url through getUrl so that it can act as
 * an AudioDownloader.Downloadable.
 */
package com.dralevo.live.entity;

import com.dralevo.live.bean.BaseDaoBean;
import com.dralevo.live.util.AudioDownloader;

import java.util.List;

public class CourseInfoEntity {

    public QrCode qr_code; // 二维码对象
    public List<String> ban_user_id_list; // 禁止听课的群成员user_id列表
    public List<CoursePPT> ppt_list; // 课程PPT列表
    public List<CourseAudio> audio_list; // 课程音频列表
    public Reward reward_info; // 打赏设置信息
    /**
     * Kept as a String here, while other course entities type the same count as an int.
     */
    public String student_num; // 听课学员数量
    public String course_title; // 课程标题
    public String live_course_status; // 直播课状态：1-未直播、2-直播中、3-暂停、4-已结课、5-违规下课
    public String course_password; // 课程密码
    public String ban_status; // 当前用户是否禁言 0-否 1-是
    public boolean guest_status; // 是否货主
    public String user_tag;
    public String course_image; // 课程封面图片地址
    public String user_type; // 听课学员用户类型：0-普通用户、1-商城商家用户、2-报课用户、3-货主(推荐入驻商家)
    public String course_type; // 课程类型
    public String im_course_id; // 课程天聊社群id
    public long live_start_time; // 开课时间
    public long course_update_time; // 更新打赏时间

    public static class CoursePPT extends BaseDaoBean {

        public String image_id; // 图片id
        public String create_time; // 创建时间
        public String image_url; // 图片地址
        public String image_pos; // PPT图片在OSS中的位置
        public String course_id; // 课程id
        public String update_time; // 更新时间
        /**
         * Transient fields are excluded from serialization, so they stay null, false or 0 until
         * client code sets them.
         */
        public transient String image_path; // 图片本地地址
        public transient boolean isCheck; // 是否选中发送该图片给老师
        public transient int sort_id; // ppt顺序索引--查询排序用的
    }

    public static class CourseAudio extends BaseDaoBean implements AudioDownloader.Downloadable {
        public String audio_id; // 音频id
        public String create_time; // 创建时间
        public String audio_image; // 音频封面OSS地址
        public String creator_id; // 创建者id
        public String audio_pos; // 音频文件在OSS中的位置
        public String audio_url; // 音频地址
        public String course_id; // 课程id

        public String message_imid; // 消息群ID
        public int audio_time; // 音频长度 秒
        public transient String m_path; //音频播放路径
        /**
         * Takes one of SEND_NORMAL, SEND_ING or SEND_FAIL declared below.
         */
        public transient int m_state; //发送状态,0 默认,1 发送中,2 发送失败

        public static final transient int SEND_NORMAL = 0;
        public static final transient int SEND_ING = 1;
        public static final transient int SEND_FAIL = 2;

        /**
         * Supplies audio_url as the download address that AudioDownloader.Downloadable asks for; a
         * null audio_url is returned as null.
         */
        @Override
        public String getUrl() {
            return audio_url;
        }
    }

    /**
     * Non-static, as is RewardInfo inside it, so creating either one needs an enclosing instance
     * of the outer class.
     */
    public class Reward {
        public String reward_update_time; // 更新时间
        public List<RewardInfo> reward_list; // 打赏列表

        public class RewardInfo {
            public int reward_pos; // 打赏排序
            public double amount; // 打赏金额
            public int reward_id; // 打赏id
        }
    }

    /**
     * Has the same fields as CourseDetailsEntity.QrCode but is a separate type that is not
     * Serializable.
     */
    public static class QrCode {
        public String qr_code_ad; // 二维码广告
        public String qr_code_url; // 二维码广告地址
        public String qr_code_title; // 二维码标题
        public String qr_code_message; // 二维码副标题
    }
}
