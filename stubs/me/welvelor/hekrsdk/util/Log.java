// Stand-in for the devices' SDK, which no registry serves: its log, handing on to android.util.Log.
package me.welvelor.hekrsdk.util;

public final class Log {

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
