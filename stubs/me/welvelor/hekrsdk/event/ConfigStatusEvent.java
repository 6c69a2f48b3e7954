// Stand-in for the devices' SDK, which no registry serves: the devBind message of a device.
package me.welvelor.hekrsdk.event;

public class ConfigStatusEvent {
    private final String msg;

    public ConfigStatusEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
