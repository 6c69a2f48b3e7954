/*
 * Drives DeviceLinkActivity under Robolectric, with the SmartConfig stub playing the devices.
 * start() opens the screen with ssid home and pwd secret, and report() delivers a device report.
 * The assertions read visibility, the tip text, the ConfirmView state, the device list's item
 * count and the debug window's log lines. idle(95) moves the main looper past the run's timeout,
 * which these tests place between 90 and 95 seconds after a run starts. SmartConfig keeps the last
 * started config in a static, so reports always go to the run started last.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.event.ConfigStatusEvent;
import me.welvelor.hekrsdk.util.SmartConfig;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.ui.ConfirmView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkActivityTest {
    private ActivityController<DeviceLinkActivity> controller;
    private DeviceLinkActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(DeviceLinkActivity.class,
                new Intent().putExtra("ssid", "home").putExtra("pwd", "secret")).setup();
        activity = controller.get();
    }

    private void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every task due by then;
        // idle(0) runs only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void report(String devTid, int code, String msg) {
        SmartConfig.report(new NewDeviceBean(devTid, code, msg));
        // SmartConfig.report only posts to the main handler, so without idle(0) the activity would
        // not yet have seen the device when the assertions run.
        idle(0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String tip() {
        return ((TextView) view(R.id.config_tip_tv)).getText().toString();
    }

    private Object state() {
        // ConfirmView has no getter for its state, so the private field is read by reflection;
        // renaming that field breaks these tests.
        return ReflectionHelpers.getField(view(R.id.confirmView), "state");
    }

    private int listed() {
        return ((RecyclerView) view(R.id.id_recyclerview_horizontal)).getAdapter().getItemCount();
    }

    /** What the debug window showed, one line each. */
    private String window() {
        StringBuilder s = new StringBuilder();
        // The ViewWindow stub logs each text under this tag, so joining the messages in order
        // rebuilds what the debug window showed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ViewWindow")) {
            s.append(item.msg).append('\n');
        }
        return s.toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void assertHidden(int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
    }

    @Test
    public void startsRunWithSsidAndPwd() {
        start();
        assertEquals(ConfirmView.State.Progressing, state());
        assertEquals(string(R.string.activity_config_connecting), tip());
        assertHidden(R.id.complete, R.id.back_to_home, R.id.again, R.id.config_fail_click_here_tv,
                R.id.config_discover_all_fail_click_here_tv, R.id.id_recyclerview_horizontal);
        // sent() gives the credentials only while the stub's configuring flag is set, so this
        // proves that startConfig ran with the intent's extras.
        assertArrayEquals(new String[]{"home", "secret"}, SmartConfig.sent());
    }

    @Test
    public void withoutSsidShowsTipAndFinishes() {
        // The intent has no extras at all; idle(0) lets queued UI work such as the snackbar run
        // before the checks.
        activity = Robolectric.buildActivity(DeviceLinkActivity.class, new Intent()).setup().get();
        idle(0);
        TextView snackbar = (TextView) view(android.support.design.R.id.snackbar_text);
        assertEquals(string(R.string.activity_device_link_ssid_null_tip), snackbar.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportedDevicesAreListedAndCounted() {
        start();
        report("A", 0, null);
        report("B", 0, null);
        report("C", 1, "E003");
        assertEquals(3, listed());
        assertTrue(shown(R.id.id_recyclerview_horizontal));
        // All three devices are listed, but the tip counts only the two with bindResultCode 0; C's
        // failure reveals the config-fail hint and is logged with its E003 reason.
        assertEquals("2" + string(R.string.activity_device_link_connect_device_number_tip), tip());
        assertTrue(shown(R.id.complete) && shown(R.id.config_fail_click_here_tv));
        assertTrue(window().contains("devTid:C 无法绑定原因:" + string(R.string.activity_question_solve_not_support_bind)));
    }

    private String reason(String bindResultMsg) {
        report("X", 1, bindResultMsg);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ViewWindow");
        String last = logs.get(logs.size() - 1).msg;
        // 7 is the marker's length in chars, so the substring starts right after its colon and
        // holds only the reason.
        return last.substring(last.indexOf("无法绑定原因:") + 7);
    }

    @Test
    public void failureReasonsAreReadable() {
        start();
        String by = string(R.string.activity_question_solve_by_tip);
        String bound = string(R.string.activity_question_solve_bound_tip);
        // E001 carries the binding account after a colon: an email keeps its first four chars and
        // the domain with five stars between, and an 11-digit phone keeps its first three and last
        // four digits; with no account the two texts meet directly.
        assertEquals(by + "some*****@example.com" + bound, reason("E001:someone@example.com"));
        assertEquals(by + "138****5678" + bound, reason("E001:13812345678"));
        assertEquals(by + bound, reason("E001"));
        assertEquals(string(R.string.activity_question_solve_time_out), reason("E002"));
        assertEquals(string(R.string.activity_question_solve_not_support_bind), reason("E003"));
        assertEquals(string(R.string.activity_question_solve_bind_this_account), reason("E004"));
        String unknown = string(R.string.activity_question_solve_unknown_reason);
        assertEquals(unknown, reason("E009"));
        // An unlisted code such as E009 and a truncated one such as E00 both fall back to the
        // unknown reason.
        assertEquals(unknown, reason("E00"));
    }

    @Test
    public void timeoutWithSuccessShowsComplete() {
        start();
        report("A", 0, null);
        idle(95);
        assertTrue(shown(R.id.complete));
        assertHidden(R.id.again, R.id.back_to_home, R.id.config_fail_click_here_tv,
                R.id.config_discover_all_fail_click_here_tv);
        assertEquals(ConfirmView.State.Success, state());
        assertEquals("1" + string(R.string.activity_device_link_connect_device_number_tip), tip());
        assertTrue(window().contains("动画结束：本次配网期间devBind个数为:1"));
        // After the timeout the search has stopped, so the stub drops B and the list stays at one.
        report("B", 0, null);
        assertEquals(1, listed());
    }

    @Test
    public void timeoutWithoutDeviceShowsAgain() {
        start();
        // With no report at all, the timeout ends in Fail and offers Again along with the
        // discover-fail hint.
        idle(95);
        assertTrue(shown(R.id.again) && shown(R.id.config_discover_all_fail_click_here_tv));
        assertHidden(R.id.complete, R.id.back_to_home, R.id.config_fail_click_here_tv);
        assertEquals(ConfirmView.State.Fail, state());
        assertEquals(string(R.string.activity_scan_add_device_error_tip), tip());
        assertTrue(window().contains("动画结束：本次配网内未接收到任何devBind动作"));
    }

    @Test
    public void completeEndsRunBeforeTimeout() {
        start();
        report("A", 0, null);
        // Complete ends the run before the timeout: sending stops, Back to home replaces Complete,
        // and the timer must not later log its end-of-animation summary.
        view(R.id.complete).performClick();
        assertNull(SmartConfig.sent());
        assertTrue(shown(R.id.back_to_home));
        assertHidden(R.id.complete, R.id.again);
        assertTrue(window().contains("点击完成按钮：本次配网期间devBind个数为:1"));
        idle(95);
        assertTrue(shown(R.id.back_to_home));
        assertTrue(!window().contains("动画结束"));
    }

    @Test
    public void againStartsNewRunWithOneTimeout() {
        start();
        report("A", 1, "E002");
        idle(10);
        view(R.id.complete).performClick();
        // Complete with no successful device offers Again instead of Back to home.
        assertTrue(shown(R.id.again));
        view(R.id.again).performClick();
        assertArrayEquals(new String[]{"home", "secret"}, SmartConfig.sent());
        assertEquals(0, listed());
        assertEquals(ConfirmView.State.Progressing, state());
        assertHidden(R.id.again, R.id.config_fail_click_here_tv, R.id.id_recyclerview_horizontal);
        // The first run's timer would have fired by 95 s; at 100 s none has, so Complete cancelled
        // it, and the new timer counts from the click at 10 s.
        idle(90);
        assertTrue(!window().contains("动画结束"));
        idle(5);
        // Splitting on the marker gives one more piece than it has occurrences, since the text
        // ends with a newline after the last one.
        assertEquals(1, window().split("动画结束").length - 1);
    }

    @Test
    public void backToHomeOpensHome() {
        start();
        report("A", 0, null);
        view(R.id.complete).performClick();
        view(R.id.back_to_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), home.getComponent().getClassName());
        // getIntExtra's default 0 would show here if the logout extra were missing.
        assertEquals(2, home.getIntExtra("logout", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configFailHintOpensQuestionsWithFailedDevices() {
        start();
        report("A", 0, null);
        report("B", 1, "E002");
        view(R.id.config_fail_click_here_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionSolveActivity.class.getName(), next.getComponent().getClassName());
        // Only devices with a nonzero bindResultCode are passed on, as one serializable list.
        List<?> failed = (List<?>) next.getSerializableExtra("discover_list");
        assertEquals(1, failed.size());
        assertEquals("B", ((NewDeviceBean) failed.get(0)).getDevTid());
    }

    @Test
    public void discoverFailHintOpensAnswers() {
        start();
        idle(95);
        view(R.id.config_discover_all_fail_click_here_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("number", 0));
    }

    @Test
    public void backArrowAndBackKeyStopAndFinish() {
        start();
        view(R.id.config_dialog_back).performClick();
        assertTrue(activity.isFinishing());
        // The back arrow stops both sending and the search, so the report below is dropped by the
        // stub and the list stays empty.
        assertNull(SmartConfig.sent());
        report("A", 0, null);
        assertEquals(0, listed());

        // A second screen in the same test; its startConfig replaces the static running config.
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(SmartConfig.sent());
    }

    @Test
    public void pinCodeFailureAndLeavingShowResult() {
        start();
        report("A", 0, null);
        // Leaving the screen (pause then stop) ends sending, shows Back to home and logs the
        // summary; after the log is cleared, the timeout writes nothing new.
        controller.pause().stop();
        assertTrue(shown(R.id.back_to_home));
        assertTrue(window().contains("发包结束：本次配网期间devBind个数为:1"));
        ShadowLog.clear();
        idle(95);
        assertTrue(!window().contains("动画结束"));

        start();
        // A pin code failure while configuring ends the run at once in Fail with Again, before any
        // timeout.
        SmartConfig.reportPinCodeFail();
        idle(0);
        assertTrue(shown(R.id.again));
        assertEquals(ConfirmView.State.Fail, state());
        assertTrue(window().contains("发包结束：本次配网内未接收到任何devBind动作"));
    }

    @Test
    public void devBindMessagesAreCountedInSummary() {
        start();
        // A devBind message posted on the EventBus without any device report is still counted and
        // quoted in the summary.
        EventBus.getDefault().post(new ConfigStatusEvent("devBind:X"));
        idle(95);
        assertTrue(window().contains("动画结束：本次配网期间devBind个数为:1---具体详情如下:\n[devBind:X]"));
    }
}
