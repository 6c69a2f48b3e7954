// Stand-in for the devices' SDK, which no registry serves: its debug window. This one logs the
// text under the tag ViewWindow, so that a run can read it.
package me.welvelor.hekrsdk.util;

public final class ViewWindow {

    public static void showView(String content) {
        android.util.Log.i("ViewWindow", content);
    }
}
