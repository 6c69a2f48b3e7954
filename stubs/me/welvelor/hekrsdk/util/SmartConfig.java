// Stand-in for the devices' SDK, which no registry serves: its Wi-Fi modules and their cloud can't
// be reached here. The devices are played by whoever drives the run: they read what the running
// config sends, and their reports reach its listener on the main thread.
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.event.ConfigStatusEvent;

import org.greenrobot.eventbus.EventBus;

public class SmartConfig {

    public interface NewDeviceListener {
        void getDeviceList(List<NewDeviceBean> newDeviceList);

        void getNewDevice(NewDeviceBean newDeviceBean);

        void getDeviceSuccess();

        void getDeviceFail();

        void getPinCodeFail();
    }

    private static SmartConfig running;
    private final Handler handler;
    private String ssid, pwd;
    private NewDeviceListener listener;
    private boolean configuring, finding;

    public SmartConfig(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * This stub ignores number and sends nothing over the air, unlike the SDK's SmartConfig, which
     * broadcasts ssid and pwd for the Wi-Fi modules to pick up.
     */
    public void startConfig(String ssid, String pwd, int number, NewDeviceListener listener) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.listener = listener;
        configuring = finding = true;
        running = this;
    }

    public void stopConfig() {
        configuring = false;
    }

    public void stopFindDevice() {
        finding = false;
    }

    /** The SSID and password that the running config sends, or null while none is sent. */
    public static String[] sent() {
        SmartConfig c = running;
        return c == null || !c.configuring ? null : new String[]{c.ssid, c.pwd};
    }

    /** A device reports back with its devBind message; dropped once the search has stopped. */
    public static void report(final NewDeviceBean device) {
        final SmartConfig c = running;
        c.handler.post(new Runnable() {
            @Override
            public void run() {
                if (c.finding) {
                    EventBus.getDefault().post(new ConfigStatusEvent("devBind:" + device.getDevTid()));
                    c.listener.getNewDevice(device);
                }
            }
        });
    }

    /** The devices fail on the pin code; dropped once the config has stopped. */
    public static void reportPinCodeFail() {
        final SmartConfig c = running;
        c.handler.post(new Runnable() {
            @Override
            public void run() {
                if (c.configuring) {
                    c.listener.getPinCodeFail();
                }
            }
        });
    }
}
