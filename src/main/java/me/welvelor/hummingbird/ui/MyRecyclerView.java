/*
 * RecyclerView calls onScrolled after each scroll; the override passes the listener child 0 and
 * that child's adapter position.
 */
package me.welvelor.hummingbird.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that tells its listener, on each scroll, the first visible item and its position.
 */
public class MyRecyclerView extends RecyclerView {

    public interface OnItemScrollChangeListener {
        void onChange(View view, int position);
    }

    private OnItemScrollChangeListener mItemScrollChangeListener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        mItemScrollChangeListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Child 0 is the first attached child, which may be only partly on screen; with no
        // children the listener is skipped, and the position can be -1 (NO_POSITION) for a child
        // that is being removed.
        View first = getChildAt(0);
        if (mItemScrollChangeListener != null && first != null) {
            mItemScrollChangeListener.onChange(first, getChildAdapterPosition(first));
        }
    }
}
