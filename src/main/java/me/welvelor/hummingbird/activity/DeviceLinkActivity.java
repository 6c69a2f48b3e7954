/*
 * Runs a Wi-Fi device pairing session from an SSID and password passed in by the previous screen,
 * and shows the pairing progress and result. initData starts the session through SmartConfig and
 * also posts a 95-second timer on a static Handler. Each device the SDK reports is sorted into
 * success or failure lists and shown in a horizontal gallery. ConfigStatusEvent messages from
 * EventBus are collected as the session runs. stopAnimation turns those lists into the final tip
 * text, animation state and button layout; it runs when the timer fires, when Complete is tapped,
 * when the PIN-code step fails, or when the screen stops.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.log.Log;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.event.ConfigStatusEvent;
import me.welvelor.hekrsdk.util.SmartConfig;
import me.welvelor.hekrsdk.util.ViewWindow;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.adapter.GalleryAdapter;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.ui.ConfirmView;
import me.welvelor.hummingbird.ui.MyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceLinkActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceLinkActivity";
    private String ssid;
    private String pwd;
    private Button backToHome, complete, again;
    private Button config_fail_click_here_tv;
    private TextView discover_fail_click_here_tv, config_tip_tv;
    /**
     * Weak reference to the progress and result animation view; later calls dereference it each
     * time through get().
     */
    private WeakReference<ConfirmView> confirmView;
    /**
     * Static, so it is shared by every instance of this activity. A posted startRunnable outlives
     * the instance unless it is removed, which onStop, onDestroy and the Again button all do.
     */
    static Handler handler = new Handler();
    private Runnable startRunnable;

    private static final int UI_STATUS_DEFAULT = 0;
    private static final int UI_STATUS_COMPLETE_VISIBLE = 1;
    private static final int UI_STATUS_BACK_TO_HOME_VISIBLE = 2;
    private static final int UI_STATUS_AGAIN_VISIBLE = 3;
    /**
     * The same list object is handed to GalleryAdapter, so each add here shows up after
     * notifyDataSetChanged. The copy-on-write lists can be iterated while devices or events are
     * still being appended.
     */
    private List<NewDeviceBean> m_Data = new CopyOnWriteArrayList<>();
    private List<NewDeviceBean> successConfigDevice = new CopyOnWriteArrayList<>();
    private List<String> devBindDeviceList = new CopyOnWriteArrayList<>();
    private List<NewDeviceBean> failConfigDevice = new ArrayList<>();
    private GalleryAdapter mAdapter;
    private MyRecyclerView mRecyclerView;
    private SmartConfig smartConfig;
    /**
     * Mirrors successConfigDevice.size(). It is reset to 0 at the start of each config() run, and
     * stopAnimation uses it to pick the success or failure tip.
     */
    private int connectSuccessDeviceCount = 0;
    /**
     * Set to true once the user taps Complete, so the timed startRunnable skips its own
     * stopAnimation; startConfigUI resets it to false for each new session.
     */
    private AtomicBoolean isShowAnimation = new AtomicBoolean(false);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_link);
    }

    @Override
    protected void initView() {
        // The optional views are null-checked before a listener is attached. mRecyclerView is used
        // directly afterwards, so the layout must contain it.
        ImageView config_back_dialog_img = findViewById(R.id.config_dialog_back);
        if (config_back_dialog_img != null) {
            config_back_dialog_img.setOnClickListener(this);
        }

        backToHome = findViewById(R.id.back_to_home);
        if (backToHome != null) {
            backToHome.setOnClickListener(this);
        }

        complete = findViewById(R.id.complete);
        if (complete != null) {
            complete.setOnClickListener(this);
        }
        again = findViewById(R.id.again);
        if (again != null) {
            again.setOnClickListener(this);
        }

        config_fail_click_here_tv = findViewById(R.id.config_fail_click_here_tv);
        if (config_fail_click_here_tv != null) {
            config_fail_click_here_tv.setOnClickListener(this);
        }

        config_tip_tv = findViewById(R.id.config_tip_tv);

        discover_fail_click_here_tv = findViewById(R.id.config_discover_all_fail_click_here_tv);
        if (discover_fail_click_here_tv != null) {
            discover_fail_click_here_tv.setOnClickListener(this);
        }

        confirmView = new WeakReference<>(findViewById(R.id.confirmView));

        mRecyclerView = findViewById(R.id.id_recyclerview_horizontal);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);


        mAdapter = new GalleryAdapter(this, m_Data);
        mRecyclerView.setAdapter(mAdapter);


        mRecyclerView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onChange(View view, int position) {

            }
        });

        mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

    }

    @Override
    protected void initData() {
        //注册EventBus
        EventBus.getDefault().register(this);

        Intent i = getIntent();
        ssid = i.getStringExtra("ssid");
        pwd = i.getStringExtra("pwd");

        // Fired 95 seconds after startConfigUI. It closes the session with stopAnimation(1) unless
        // Complete already did, and in both cases it stops device discovery.
        startRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i("anomation", "执行停止动画startRunnable");
                if (!isShowAnimation.get()) {
                    stopAnimation(1);
                }
                cancelCheckDevice();
            }
        };

        //读取上一页面网络的信息，开始配网
        if (!TextUtils.isEmpty(ssid)) {
            smartConfig = new SmartConfig(this);
            startConfigUI();
            config();
        } else {
            // With no SSID there is nothing to pair with, so the screen shows a message and closes
            // without creating SmartConfig.
            Snackbar.make(config_tip_tv, R.string.activity_device_link_ssid_null_tip, Snackbar.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Maps a UI state to visibility flags, passed in this order: complete, backToHome, again,
     * discover-fail tip, config-fail tip. For example, UI_STATUS_BACK_TO_HOME_VISIBLE with no
     * failed devices gives (0,1,0,1,0), so only Back-to-home and the discover-fail tip are shown.
     */
    private void btnSwitch(int type) {
        switch (type) {
            case UI_STATUS_DEFAULT:
                Log.i(TAG, "UI_STATUS_DEFAULT");
                widgetStateSet(0, 0, 0, 0, 0);
                mRecyclerView.setVisibility(View.GONE);
                break;
            case UI_STATUS_COMPLETE_VISIBLE:
                Log.i(TAG, "UI_STATUS_COMPLETE_VISIBLE");
                if (!failConfigDevice.isEmpty()) {
                    widgetStateSet(1, 0, 0, 0, 1);
                } else {
                    widgetStateSet(1, 0, 0, 0, 0);
                }
                break;
            case UI_STATUS_BACK_TO_HOME_VISIBLE:
                Log.i(TAG, "UI_STATUS_BACK_TO_HOME_VISIBLE");
                if (failConfigDevice == null || failConfigDevice.isEmpty()) {
                    widgetStateSet(0, 1, 0, 1, 0);
                } else {
                    widgetStateSet(0, 1, 0, 0, 1);
                }
                break;
            case UI_STATUS_AGAIN_VISIBLE:
                Log.i(TAG, "UI_STATUS_AGAIN_VISIBLE");
                widgetStateSet(0, 0, 1, 1, 0);
                break;
        }
    }

    /**
     * A value of 1 shows a widget and any other value hides it with GONE. The three buttons are
     * also made unclickable while they are hidden.
     */
    private void widgetStateSet(int completeStatus, int backToHomeStatus, int againStatus, int discoverFailTvStatus, int configFailTvStatus) {
        if (completeStatus == 1) {
            complete.setVisibility(View.VISIBLE);
            complete.setClickable(true);
        } else {
            complete.setVisibility(View.GONE);
            complete.setClickable(false);
        }

        if (backToHomeStatus == 1) {
            backToHome.setVisibility(View.VISIBLE);
            backToHome.setClickable(true);
        } else {
            backToHome.setVisibility(View.GONE);
            backToHome.setClickable(false);
        }

        if (againStatus == 1) {
            again.setVisibility(View.VISIBLE);
            again.setClickable(true);
        } else {
            again.setVisibility(View.GONE);
            again.setClickable(false);
        }

        if (discoverFailTvStatus == 1) {
            discover_fail_click_here_tv.setVisibility(View.VISIBLE);
        } else {
            discover_fail_click_here_tv.setVisibility(View.GONE);
        }

        if (configFailTvStatus == 1) {
            config_fail_click_here_tv.setVisibility(View.VISIBLE);
        } else {
            config_fail_click_here_tv.setVisibility(View.GONE);
        }
    }


    /**
     * Resets every per-session list and the UI before a run. Callers must then call config(), and
     * must first remove any pending startRunnable so that only one 95-second timer (95 * 1000 ms)
     * is queued.
     */
    private void startConfigUI() {
        isShowAnimation.set(false);
        confirmView.get().animatedWithState(ConfirmView.State.Progressing);
        config_tip_tv.setText(getResources().getString(R.string.activity_config_connecting));
        devBindDeviceList.clear();
        m_Data.clear();
        successConfigDevice.clear();
        failConfigDevice.clear();
        btnSwitch(UI_STATUS_DEFAULT);
        Log.i("anomation", "开启延时动画startRunnable");
        handler.postDelayed(startRunnable, 95 * 1000);
    }

    /**
     * type records who ended the session: 1 is the timer, 2 is the Complete button, and 3 is a
     * PIN-code failure or onStop. Only type 1 with at least one success leaves Complete visible.
     * Types 2 and 3 with successes switch to Back-to-home, and no successes at all offers Again.
     */
    private void stopAnimation(int type) {
        Log.i(TAG, "type:" + type);
        if (!successConfigDevice.isEmpty()) {
            if (type == 1) {
                btnSwitch(UI_STATUS_COMPLETE_VISIBLE);
            } else {
                btnSwitch(UI_STATUS_BACK_TO_HOME_VISIBLE);
            }
        } else {
            btnSwitch(UI_STATUS_AGAIN_VISIBLE);
        }
        // The tip and animation follow the success count, not the button state. Zero successes
        // shows the error tip with the Fail animation, and for example 2 successes shows "2"
        // followed by the device-count text with the Success animation.
        if (connectSuccessDeviceCount <= 0) {
            config_tip_tv.setText(R.string.activity_scan_add_device_error_tip);
            if (confirmView.get() != null) {
                confirmView.get().animatedWithState(ConfirmView.State.Fail);
            }
        } else {
            config_tip_tv.setText(connectSuccessDeviceCount + getString(R.string.activity_device_link_connect_device_number_tip));
            if (confirmView.get() != null) {
                confirmView.get().animatedWithState(ConfirmView.State.Success);
            }
        }

        // Overrides the tip visibility that btnSwitch just set. Any failed device shows only the
        // config-fail tip. With no failures, the discover-fail tip is shown only when nothing
        // succeeded either.
        if (!failConfigDevice.isEmpty()) {
            discover_fail_click_here_tv.setVisibility(View.GONE);
            config_fail_click_here_tv.setVisibility(View.VISIBLE);
        } else {
            discover_fail_click_here_tv.setVisibility(View.VISIBLE);
            config_fail_click_here_tv.setVisibility(View.GONE);
            if (!successConfigDevice.isEmpty()) {
                discover_fail_click_here_tv.setVisibility(View.GONE);
                config_fail_click_here_tv.setVisibility(View.GONE);
            }
        }

        // Reports, through the log and the debug window, how many ConfigStatusEvent messages came
        // in during the session. The message prefix depends on type.
        if (devBindDeviceList != null) {
            if (!devBindDeviceList.isEmpty()) {
                if (type == 3) {
                    Log.i(TAG, TextUtils.concat("发包结束：本次配网期间devBind个数为:", "" + devBindDeviceList.size(), "---具体详情如下:", "\n", devBindDeviceList.toString()).toString());
                    debugView(TextUtils.concat("发包结束：本次配网期间devBind个数为:", "" + devBindDeviceList.size(), "---具体详情如下:", "\n", devBindDeviceList.toString()).toString());
                } else if (type == 1) {
                    Log.i(TAG, TextUtils.concat("动画结束：本次配网期间devBind个数为:", "" + devBindDeviceList.size(), "---具体详情如下:", "\n", devBindDeviceList.toString()).toString());
                    debugView(TextUtils.concat("动画结束：本次配网期间devBind个数为:", "" + devBindDeviceList.size(), "---具体详情如下:", "\n", devBindDeviceList.toString()).toString());
                } else if (type == 2) {
                    Log.i(TAG, TextUtils.concat("点击完成按钮：本次配网期间devBind个数为:", "" + devBindDeviceList.size(), "---具体详情如下:", "\n", devBindDeviceList.toString()).toString());
                    debugView(TextUtils.concat("点击完成按钮：本次配网期间devBind个数为:", "" + devBindDeviceList.size(), "---具体详情如下:", "\n", devBindDeviceList.toString()).toString());
                }

            } else {
                if (type == 3) {
                    Log.i(TAG, "发包结束：本次配网内未接收到任何devBind动作");
                    ViewWindow.showView("发包结束：本次配网内未接收到任何devBind动作");
                } else if (type == 1) {
                    Log.i(TAG, "动画结束：本次配网内未接收到任何devBind动作");
                    ViewWindow.showView("动画结束：本次配网内未接收到任何devBind动作");
                } else if (type == 2) {
                    Log.i(TAG, "点击完成按钮：本次配网内未接收到任何devBind动作");
                    ViewWindow.showView("点击完成按钮：本次配网内未接收到任何devBind动作");
                }
            }
        }
    }

    /**
     * Starts the SDK pairing with the stored credentials. Results come back through the listener
     * below, and only getNewDevice and getPinCodeFail act on them.
     */
    private void config() {
        connectSuccessDeviceCount = 0;
        smartConfig.startConfig(ssid, pwd, 80, new SmartConfig.NewDeviceListener() {
            @Override
            public void getDeviceList(List<NewDeviceBean> newDeviceList) {

            }

            @Override
            public void getNewDevice(NewDeviceBean newDeviceBean) {
                // Every reported device enters the gallery. Bind result code 0 counts as a success
                // and 1 as a failure, while any other code is only displayed.
                m_Data.add(newDeviceBean);
                if (newDeviceBean.getBindResultCode() == 0) {
                    successConfigDevice.add(newDeviceBean);
                    connectSuccessDeviceCount = successConfigDevice.size();
                }
                if (newDeviceBean.getBindResultCode() == 1) {
                    failConfigDevice.add(newDeviceBean);
                    // Shows the device id together with the readable reason built by
                    // getErrorInformation from the bind message.
                    debugView(TextUtils.concat("无法绑定设备>>", "devTid:", newDeviceBean.getDevTid(), " 无法绑定原因:", getErrorInformation(newDeviceBean.getBindResultMsg())).toString());
                }
                if (connectSuccessDeviceCount > 0) {
                    config_tip_tv.setText(connectSuccessDeviceCount + getString(R.string.activity_device_link_connect_device_number_tip));
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                // Each new device moves the screen to the Complete state, so the user can end the
                // session early. The config-fail tip also appears once any failure has been
                // recorded.
                btnSwitch(UI_STATUS_COMPLETE_VISIBLE);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void getDeviceSuccess() {

            }

            @Override
            public void getDeviceFail() {
                Log.i(TAG, "配网失败回调");
            }

            @Override
            public void getPinCodeFail() {
                // A PIN-code failure ends the session at once with type 3, without waiting for the
                // timer.
                stopAnimation(3);
            }
        });
    }

    /**
     * Both stop helpers are no-ops when SmartConfig was never created, for example when the SSID
     * was empty and initData finished early.
     */
    private void cancelConfig() {
        if (smartConfig != null) {
            smartConfig.stopConfig();
        }
    }

    private void cancelCheckDevice() {
        if (smartConfig != null) {
            smartConfig.stopFindDevice();
        }
    }

    private void debugView(String content) {
        ViewWindow.showView(content);
    }

    /**
     * Runs on the main thread. It only records each event message, which stopAnimation later
     * reports.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigStatusEvent event) {
        if (event != null) {
            if (devBindDeviceList != null) {
                devBindDeviceList.add(event.getMsg());
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_dialog_back:
                // Leaving by the close icon stops both pairing and discovery before finishing, so
                // the SDK does not keep running for a closed screen.
                cancelConfig();
                cancelCheckDevice();
                finish();
                break;
            case R.id.again:
                Log.i("anomation", "取消结束延时动画runnable");
                // The old timer must be removed before startConfigUI posts a new one. Otherwise an
                // earlier timer could end the restarted session early.
                handler.removeCallbacks(startRunnable);
                startConfigUI();

                config();
                Log.i(TAG, "重启");
                break;
            case R.id.back_to_home:
                cancelConfig();
                cancelCheckDevice();
                Intent devLinkToHome = new Intent(this, ScrollingActivity.class);
                // Opens the home screen with the extra "logout" set to 2, then finishes this
                // screen.
                startActivity(devLinkToHome.putExtra("logout", 2));
                finish();
                break;
            case R.id.complete:
                cancelConfig();
                cancelCheckDevice();
                //打开开关
                isShowAnimation.set(true);
                stopAnimation(2);
                break;
            case R.id.config_fail_click_here_tv:
                Intent intent = new Intent(this, QuestionSolveActivity.class);
                // Passes the failed devices on to the troubleshooting screen. The runtime list is
                // an ArrayList, which is Serializable.
                intent.putExtra("discover_list", (Serializable) failConfigDevice);
                startActivity(intent);
                break;
            case R.id.config_discover_all_fail_click_here_tv:
                Intent i = new Intent(this, AnswerActivity.class);
                // Opens AnswerActivity with the extra "number" set to 3.
                i.putExtra("number", 3);
                startActivity(i);
                break;
        }
    }

    /**
     * Turns a bind error message into user-facing text using its first four characters. Messages
     * that are empty, shorter than 4 characters, or missing "E00" anywhere fall back to the
     * unknown-reason text, as does any prefix other than E001 to E004.
     */
    private String getErrorInformation(String bindResultMsg) {
        String s;
        if (TextUtils.isEmpty(bindResultMsg) || bindResultMsg.length() < 4 || !bindResultMsg.contains("E00")) {
            return getString(R.string.activity_question_solve_unknown_reason);
        }

        String title = bindResultMsg.substring(0, 4);
        switch (title) {
            case "E001":
                // Skips the 4-character code and one separator character after it, so the rest of
                // the message starts at index 5; a bare code leaves it empty.
                String content = bindResultMsg.substring(Math.min(5, bindResultMsg.length()), bindResultMsg.length());
                if (bindResultMsg.contains("@")) {
                    if (!TextUtils.isEmpty(content) && content.length() > 4 && content.lastIndexOf("@") > 4) {
                        content = content.replace(content.substring(4, content.lastIndexOf("@")), "*****");
                    }
                }
                // The regex masks the middle four digits of any run of 11 digits, so "13812345678"
                // becomes "138****5678".
                s = TextUtils.concat(getString(R.string.activity_question_solve_by_tip), content, getString(R.string.activity_question_solve_bound_tip)).toString()
                        .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                break;
            case "E002":
                s = getString(R.string.activity_question_solve_time_out);
                break;
            case "E003":
                s = getString(R.string.activity_question_solve_not_support_bind);
                break;
            case "E004":
                s = getString(R.string.activity_question_solve_bind_this_account);
                break;
            default:
                s = getString(R.string.activity_question_solve_unknown_reason);
                break;
        }
        return s;
    }

    /**
     * Leaving the foreground stops the SDK and shows the final result as type 3. It also cancels
     * the pending timer, so stopAnimation does not run a second time later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        me.welvelor.hekrsdk.util.Log.i(TAG, "配网-onStop");
        cancelConfig();
        cancelCheckDevice();
        stopAnimation(3);
        handler.removeCallbacks(startRunnable);
    }

    /**
     * Does not call super. Pairing and discovery are stopped before the activity is finished
     * explicitly.
     */
    @Override
    public void onBackPressed() {
        me.welvelor.hekrsdk.util.Log.i(TAG, "点击返回键");
        cancelConfig();
        cancelCheckDevice();
        finish();
    }

    /**
     * Removes the timer again, since the static Handler would otherwise still hold it, and
     * unregisters from EventBus to match the registration in initData.
     */
    @Override
    protected void onDestroy() {
        Log.i("anomation", "取消结束延时动画runnable");
        handler.removeCallbacks(startRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
