/*
 * Builds explicit intents for the app's screens, fills in the extras that each target reads, and
 * starts them from the caller's Context. startPage resolves a page by one of a fixed set of string
 * names and copies a generic map into extras. The other starters take typed arguments and write
 * them under fixed keys, which must match the keys the target activity reads back. startWeb joins
 * query parameters onto a URL through buildQuery. startLecturerLive consults ActivityStack so that
 * switching to a different course first trims an existing live screen, and startLecturerInteract
 * passes its data through WeakRefCache instead of the intent.
 */
package com.dralevo.live.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.dralevo.live.ActivityStack;
import com.dralevo.live.local.WeakRefCache;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.ui.course_detail.CourseDetailActivity;
import com.dralevo.live.ui.course_edit.CourseEditActivity;
import com.dralevo.live.ui.course_edit.CourseTitleActivity;
import com.dralevo.live.ui.course_profit.CourseProfitActivity;
import com.dralevo.live.ui.home.MainActivity;
import com.dralevo.live.ui.invitation_card.InvitationCardActivity;
import com.dralevo.live.ui.lecturer_interact.LecturerInteractActivity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveData;
import com.dralevo.live.ui.live_number.LiveNumberActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.ui.phone.PhoneIdentifyActivity;
import com.dralevo.live.ui.phone.PhoneInputActivity;
import com.dralevo.live.ui.ppt_manager.PPTManagerActivity;
import com.dralevo.live.ui.release_course.ClassifyChooseActivity;
import com.dralevo.live.ui.release_course.ReleaseCourseActivity;
import com.dralevo.live.ui.releaseseries.ReleaseSeriesActivity;
import com.dralevo.live.ui.seriesdetail.SeriesDetailActivity;
import com.dralevo.live.ui.userinfo.NickNameEditActivity;
import com.dralevo.live.ui.userinfo.UserInfoActivity;
import com.dralevo.live.ui.web.WebActivity;
import com.dralevo.live.ui.withdraw.AlipayAccountActivity;
import com.dralevo.live.ui.withdraw.WithdrawActivity;
import com.dralevo.live.ui.withdraw.WithdrawRecordActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityLauncher {

    /**
     * Same as the three-argument form, with no extras.
     */
    public static void startPage(Context context, String activityPage) {
        startPage(context, activityPage, null);
    }

    /**
     * An unmatched name leaves intent null, so nothing starts and params are ignored. A null
     * activityPage throws, because switching on a null String raises NullPointerException.
     */
    public static <T> void startPage(Context context, String activityPage, Map<String, T> params) {
        Intent intent = null;
        switch (activityPage) {
            case "\u4e3b\u9875":
                intent = new Intent(context, MainActivity.class);
                break;
            case "\u767b\u9646\u754c\u9762":
                intent = new Intent(context, LoginActivity.class);
                break;
            case "\u624b\u673a\u53f7\u8f93\u5165\u754c\u9762":
                intent = new Intent(context, PhoneInputActivity.class);
                break;
            case "\u9009\u62e9\u8bfe\u7a0b\u5206\u7c7b":
                intent = new Intent(context, ClassifyChooseActivity.class);
                break;
            case "\u7f51\u9875\u754c\u9762":
                intent = new Intent(context, WebActivity.class);
                break;
        }

        // The checks run in order, so a String, which is Serializable, goes in as Serializable,
        // and so does a Parcelable that is also Serializable. Null values and values of any other
        // type fail all three tests and are dropped without notice.
        if (params != null && intent != null) {
            for (Map.Entry<String, T> entry : params.entrySet()) {
                String key = entry.getKey();
                T value = entry.getValue();
                if (value instanceof Serializable) {
                    intent.putExtra(key, (Serializable) value);
                } else if (value instanceof CharSequence) {
                    intent.putExtra(key, (CharSequence) value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(key, (Parcelable) value);
                }
            }
        }

        startIntent(context, intent);
    }

    /**
     * A null intent is skipped, which is how startPage ends quietly for an unknown page name.
     */
    private static void startIntent(Context context, Intent intent) {
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * uriPaths is cast to ArrayList, so passing any other List implementation throws
     * ClassCastException.
     */
    public static void startPptManager(Context context, String courseId, List<String> uriPaths) {
        Intent intent = new Intent(context, PPTManagerActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putStringArrayListExtra("images", (ArrayList<String>) uriPaths);
        startIntent(context, intent);
    }


    public static void startLecturerLive(Context context, String courseId) {
        LecturerLiveActivity activity = (LecturerLiveActivity) ActivityStack.getInstance().findByClassName(LecturerLiveActivity.class.getName());
        // When a live screen is found for a different course, the stack is trimmed before the new
        // one starts. courseId must be non-null here because equals is called on it. A found
        // activity with no course_id extra, or one for the same course, is left in place.
        if (activity != null) {
            String lastCourseId = activity.getIntent().getStringExtra("course_id");
            if (lastCourseId != null && !courseId.equals(lastCourseId)) {
                // finishRange receives the class name and the stack size minus one, for example 4
                // when five activities are open.
                int count = ActivityStack.getInstance().activities.size();
                ActivityStack.getInstance().finishRange(LecturerLiveActivity.class.getName(), count - 1);
            }
        }

        Intent intent = new Intent(context, LecturerLiveActivity.class);
        intent.putExtra("course_id", courseId);
        startIntent(context, intent);
    }

    public static void startCourseEdit(Context context, String CourseId) {
        Intent intent = new Intent(context, CourseEditActivity.class);
        intent.putExtra("course_id", CourseId);
        startIntent(context, intent);
    }

    public static void startCourseTitle(Context context, CourseDetailsEntity entity, String course_id) {
        Intent intent = new Intent(context, CourseTitleActivity.class);
        intent.putExtra("cours_detailentity", entity);
        intent.putExtra("course_id", course_id);
        startIntent(context, intent);
    }


    /**
     * Defaults isFromMessageActivity to false.
     */
    public static void startCourseDetail(Context context, String courseId, String lecturer) {
        startCourseDetail(context, courseId, lecturer, false);
    }


    /**
     * The lecturer argument is stored under "course_status" and the flag under
     * "from_target_activity", so the receiving screen has to read those exact keys.
     */
    public static void startCourseDetail(Context context, String courseId, String lecturer, boolean isFromMessageActivity) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("from_target_activity", isFromMessageActivity);
        intent.putExtra("course_status", lecturer);
        startIntent(context, intent);
    }

    public static void startReleaseCourse(Context context, String shareId) {
        Intent intent = new Intent(context, ReleaseCourseActivity.class);
        intent.putExtra("SHARE_ID", shareId);
        startIntent(context, intent);
    }

    public static void startReleaseSeries(Context context) {
        Intent intent = new Intent(context, ReleaseSeriesActivity.class);
        startIntent(context, intent);
    }

    public static void startInvitationCard(Context context, ShareInfoEntity info) {
        Intent intent = new Intent(context, InvitationCardActivity.class);
        intent.putExtra("shareinfo", info);
        startIntent(context, intent);
    }

    /**
     * formatType goes under "course_status", the same key that startCourseDetail uses for its
     * lecturer argument.
     */
    public static void startLiveNumber(Context context, String course_id, String m_course_id, String formatType, boolean isLecturer) {
        Intent intent = new Intent(context, LiveNumberActivity.class);
        intent.putExtra("course_id", course_id);
        intent.putExtra("m_course_id", m_course_id);
        intent.putExtra("course_status", formatType);
        intent.putExtra("isLecturer", isLecturer);
        startIntent(context, intent);
    }

    public static void startWeb(Context context, String url, Map<String, String> params) {
        startWeb(context, url, params, false);
    }

    /**
     * Only one trailing slash is cut, so a url ending in "/" loses that one character before
     * parameters are appended. url must be non-null.
     */
    public static void startWeb(Context context, String url, Map<String, String> params, boolean isShowShare) {
        Intent intent = new Intent(context, WebActivity.class);
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        if (params != null) {
            // Parameters are joined with "&" when the URL already has a query and with "?"
            // otherwise. For example, url "page?x=1" with {y=2} becomes "page?x=1&y=2", and url
            // "page" becomes "page?y=2".
            if (url.contains("?")) {
                url = url + "&" + buildQuery(params);
            } else {
                url = url + "?" + buildQuery(params);
            }
            LogUtil.log("url:" + url);
        }
        // isShowShare travels under the "button" key alongside the final url.
        intent.putExtra("button", isShowShare);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startWebUrl(Context context, String url) {
        startWebUrl(context, url, false);
    }

    /**
     * Passes url unchanged, with no slash trimming and no parameters.
     */
    public static void startWebUrl(Context context, String url, boolean isShowShare) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("button", isShowShare);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Keys and values are appended as given, without URL encoding, in the map's iteration order. A
     * null or empty map gives an empty string.
     */
    public static String buildQuery(Map<String, String> params) {
        String query = "";
        if (params == null || params.size() < 1) {
            return query;
        } else {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String, String>> entrys = params.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                // Every pair gets a leading "&", and the first one is removed after the loop. For
                // example, {a=1, b=2} builds "&a=1&b=2" and returns "a=1&b=2".
                sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
            if (sb.toString().length() > 0) {
                sb.deleteCharAt(0);
            }
            query = sb.toString();
        }
        return query;
    }

    /**
     * Opens the system application details screen for this app's package, identified by a
     * "package:" URI. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void startLecturerInteract(Activity context, LecturerLiveData entity) {
        Intent intent = new Intent(context, LecturerInteractActivity.class);
        // The entity travels through WeakRefCache under the key "course_id" rather than as an
        // intent extra.
        WeakRefCache.getInstance().put("course_id", entity);
        context.startActivity(intent);
    }

    public static void startMainTab(Activity context, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("frgament_tab", tag);
        context.startActivity(intent);
    }

    public static void startSeriesDetail(Context context, String seriesId) {
        Intent intent = new Intent(context, SeriesDetailActivity.class);
        intent.putExtra("series_id", seriesId);
        context.startActivity(intent);
    }

    public static void startSeriesDetail(Context context, SeriesDetailEntity entity) {
        Intent intent = new Intent(context, SeriesDetailActivity.class);
        // The entity goes under "eries_detail_entity", while the string-id overload above uses
        // "series_id", so the two overloads send different keys.
        intent.putExtra("eries_detail_entity", entity);
        context.startActivity(intent);
    }

    public static void startPhoneIdentify(Context context, String amount) {
        Intent intent = new Intent(context, PhoneIdentifyActivity.class);
        // Reads the phone from the cached shop info, which loadShopInfo fills.
        intent.putExtra("user_phone", CommonDataManager.getInstance().getShopInfoCache().getPhoneNum());
        // The "key_withdraw" extra carries its own name as its value, and amount goes under
        // "key_amount".
        intent.putExtra("key_withdraw", "key_withdraw");
        intent.putExtra("key_amount", amount);
        context.startActivity(intent);
    }

    public static void startWithdraw(Context context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        context.startActivity(intent);
    }

    public static void startAlipayAccount(Context context, String param) {
        Intent intent = new Intent(context, AlipayAccountActivity.class);
        intent.putExtra("key_withdraw", param);
        context.startActivity(intent);
    }

    public static void startWithdrawRecord(Context context) {
        Intent intent = new Intent(context, WithdrawRecordActivity.class);
        context.startActivity(intent);
    }

    public static void startCourseProfit(Context context, String course_id, String courseType, boolean isSelect) {
        Intent intent = new Intent(context, CourseProfitActivity.class);
        intent.putExtra("course_id", course_id);
        intent.putExtra("key_course_type", courseType);
        // isSelect is stored under "key_guest" and courseType under "key_course_type".
        intent.putExtra("key_guest", isSelect);
        context.startActivity(intent);
    }

    public static void startUserInfo(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    public static void startNickNameEdit(Context context) {
        Intent intent = new Intent(context, NickNameEditActivity.class);
        context.startActivity(intent);
    }
}
