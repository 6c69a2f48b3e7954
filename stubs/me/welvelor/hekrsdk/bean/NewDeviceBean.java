// Stand-in for the devices' SDK, which no registry serves: a device that reported back.
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

public class NewDeviceBean implements Serializable {
    private final String devTid;
    private final int bindResultCode;
    private final String bindResultMsg;

    public NewDeviceBean(String devTid, int bindResultCode, String bindResultMsg) {
        this.devTid = devTid;
        this.bindResultCode = bindResultCode;
        this.bindResultMsg = bindResultMsg;
    }

    public String getDevTid() {
        return devTid;
    }

    public int getBindResultCode() {
        return bindResultCode;
    }

    public String getBindResultMsg() {
        return bindResultMsg;
    }
}
