/*
 * Only setContentView(int) runs the hooks, once per call and right after inflating, so both can
 * find views; the other setContentView overloads skip them.
 */
package me.welvelor.hummingbird.application;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: once a subclass has set its content view, initView() finds and wires
 * the views, then initData() fills them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
        initData();
    }
}
