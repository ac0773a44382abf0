/*
 * Robolectric tests of the slide manager reached from a lecturer's live room. openRoom logs a new
 * lecturer in, creates a course at a given start time through the app's API and opens its live
 * room with the menu showing; openManager, pick and save then drive the manager: open it, feed
 * files back as the image picker's result, and save. Every screen is opened through open so
 * tearDown can close them, and courseId, set by openRoom, is what save and savedSlides read the
 * slides of. The tests check the saved order after a drag, the reuse of an image already uploaded,
 * and that a started course refuses the manager.
 */
package com.dralevo.live.ui.ppt_manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class PPTManagerActivityTest {

    /**
     * Every controller opened by a test, in order, so tearDown can close them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set by openRoom; every later read of saved slides uses it, so openRoom must run first.
     */
    private String courseId;

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        // Going backwards closes the newest screens before the ones that opened them.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    /**
     * Runs the activity through setup() and records its controller for tearDown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * A lecturer's live room for a new course starting at the given time, with its menu open.
     */
    private LecturerLiveActivity openRoom(String name, String phone, long startTime) throws Exception {
        // Recording permission is granted up front so the room opens without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String shopId = Servers.api.openShop("wx-" + name, phone);
        System.setProperty("sharesdk.wechat.account", "wx-" + name);
        open(LoginActivity.class, null).findViewById(R.id.tv_login).performClick();
        // Waiting until the cached shop id is this account's makes the course below be created for
        // this lecturer.
        Servers.waitFor(() -> shopId.equals(CommonDataManager.getInstance().getShopInfoCache().getShopId()));
        // The course is created through the app's own API and read back at once with
        // blockingFirst.
        courseId = ServiceProvider.getLiveApi().saveCourseDetail(name, String.valueOf(startTime), "0", "0", null, null, "1", null, "1")
                .blockingFirst().res_data.get("course_id");
        // Clearing the queue first makes the next started activity the live room launched below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityLauncher.startLecturerLive(RuntimeEnvironment.getApplication(), courseId);
        LecturerLiveActivity room = open(LecturerLiveActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        room.findViewById(R.id.iv_more).performClick();
        // The menu's slide-manager entry appears asynchronously, so it is polled for.
        Servers.waitFor(() -> room.findViewById(R.id.tv_ppt_manager) != null);
        return room;
    }

    /**
     * Writes a black PNG of the given size into the app's cache directory; sizes differ between
     * files so their bytes differ.
     */
    private static File image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Down time and event time are both now; the event is recycled once the view has handled it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Answers the course's slide image addresses in the order the server lists them.
     */
    private List<String> savedSlides() {
        List<String> urls = new ArrayList<>();
        for (CourseInfoEntity.CoursePPT ppt : ServiceProvider.getLiveApi().getCourseInfo(courseId).blockingFirst().res_data.ppt_list) {
            urls.add(ppt.image_url);
        }
        return urls;
    }

    private static byte[] download(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /**
     * Clears the room's queue, clicks the entry and follows the intent it starts; peek is used to
     * wait so the intent stays queued for getNextStartedActivity.
     */
    private PPTManagerActivity openManager(LecturerLiveActivity room) throws Exception {
        shadowOf(room).clearNextStartedActivities();
        room.findViewById(R.id.tv_ppt_manager).performClick();
        Servers.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        return open(PPTManagerActivity.class, shadowOf(room).getNextStartedActivity());
    }

    /**
     * The expected row count is the current item count, or 1 when the list is empty, plus one per
     * image: picking two images into an empty list waits for 3 children.
     */
    private static RecyclerView pick(PPTManagerActivity manager, File... images) throws Exception {
        RecyclerView slides = (RecyclerView) manager.findViewById(R.id.recycler_view);
        int rows = slides.getAdapter().getItemCount() == 0 ? 1 : slides.getAdapter().getItemCount();
        ArrayList<String> paths = new ArrayList<>();
        for (File image : images) {
            paths.add(image.getPath());
        }
        manager.findViewById(R.id.tv_select_image).performClick();
        // The picker is not run; its request is answered with RESULT_OK and the file paths under
        // select_result.
        Intent picker = shadowOf(manager).getNextStartedActivityForResult().intent;
        shadowOf(manager).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        Servers.waitFor(() -> slides.getChildCount() == rows + images.length);
        return slides;
    }

    /**
     * Saving is done when the manager finishes; the success toast and a closed dialog are then
     * required, and the saved addresses are read back from the server.
     */
    private List<String> save(PPTManagerActivity manager) throws Exception {
        manager.findViewById(R.id.btnTitleRight).performClick();
        Servers.waitFor(manager::isFinishing);
        assertEquals(manager.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> urls = new ArrayList<>();
        for (CourseInfoEntity.CoursePPT ppt : ServiceProvider.getLiveApi().getCourseInfo(courseId).blockingFirst().res_data.ppt_list) {
            urls.add(ppt.image_url);
        }
        return urls;
    }

    @Test
    public void picksUploadedInTheDraggedOrderRefreshTheRoomsSlides() throws Exception {
        LecturerLiveActivity room = openRoom("ppt-order", "13815000021", System.currentTimeMillis() + 86400000L);
        PPTManagerActivity manager = openManager(room);
        File first = image("first.png", 40, 30);
        File second = image("second.png", 30, 40);
        RecyclerView slides = pick(manager, first, second);

        // Dragging the row at adapter position 2 onto position 1 is expected to put the second
        // image ahead of the first.
        View from = slides.findViewHolderForAdapterPosition(2).itemView;
        View to = slides.findViewHolderForAdapterPosition(1).itemView;
        float y = from.getTop() + from.getHeight() / 2f;
        touch(slides, MotionEvent.ACTION_DOWN, from.getLeft() + from.getWidth() / 2f, y);
        // The 300 ms of looper time between down and move makes the gesture a held press rather
        // than a quick swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Two moves, 10 and 20 pixels left of the target row's centre at the same height, carry
        // the row over its new place before release.
        touch(slides, MotionEvent.ACTION_MOVE, to.getLeft() + to.getWidth() / 2f - 10, y);
        touch(slides, MotionEvent.ACTION_MOVE, to.getLeft() + to.getWidth() / 2f - 20, y);
        touch(slides, MotionEvent.ACTION_UP, to.getLeft() + to.getWidth() / 2f - 20, y);

        List<String> saved = save(manager);
        assertEquals(2, saved.size());
        // The saved order follows the drag: the second file's bytes come first, the first file's
        // second.
        assertArrayEquals(Files.readAllBytes(second.toPath()), download(saved.get(0)));
        assertArrayEquals(Files.readAllBytes(first.toPath()), download(saved.get(1)));
        ViewPager pager = (ViewPager) room.findViewById(R.id.view_pager);
        // After saving, the room's slide pager must refresh to the two new slides.
        Servers.waitFor(() -> pager.getAdapter().getCount() == 2);
    }

    @Test
    public void aPictureUploadedBeforeIsNotUploadedAgain() throws Exception {
        LecturerLiveActivity room = openRoom("ppt-again", "13815000023", System.currentTimeMillis() + 86400000L);
        File picture = image("again.png", 20, 20);
        PPTManagerActivity manager = openManager(room);
        pick(manager, picture);
        // The first save gives one address, kept to compare with later.
        String url = save(manager).get(0);
        ViewPager pager = (ViewPager) room.findViewById(R.id.view_pager);
        Servers.waitFor(() -> pager.getAdapter().getCount() == 1);

        PPTManagerActivity again = openManager(room);
        pick(again, picture);
        // Picking the same file again must reuse its address, so the second save lists it twice:
        // the old slide and the new one.
        assertEquals(Arrays.asList(url, url), save(again));
    }

    @Test
    public void aStartedCourseOffersNoSlideManager() throws Exception {
        // The course started one minute ago, so editing its slides must be refused.
        LecturerLiveActivity room = openRoom("ppt-started", "13815000022", System.currentTimeMillis() - 60000L);
        room.findViewById(R.id.tv_ppt_manager).performClick();
        Servers.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(room.getString(R.string.course_start_no_edit),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal shows in a dialog and no manager screen is started.
        assertNull(shadowOf(room).getNextStartedActivity());
    }
}
