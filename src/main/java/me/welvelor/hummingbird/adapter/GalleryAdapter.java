/*
 * Shows a list of NewDeviceBean as rows inflated from item_gallery, each row's root used as a
 * TextView that holds the devTid, and passes taps on to an optional listener. The list is kept by
 * reference, so whoever adds to it must also notify the adapter.
 */
package me.welvelor.hummingbird.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hummingbird.R;

/**
 * Lists the reported devices, one item showing each device's devTid.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater mInflater;
    private final List<NewDeviceBean> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public GalleryAdapter(Context context, List<NewDeviceBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, because onBindViewHolder casts itemView to one;
        // attachToRoot is false because RecyclerView adds the view itself.
        return new ViewHolder(mInflater.inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mDatas.get(position).getDevTid());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so the index stays right after items
                    // move; it is -1 (NO_POSITION) while the row is being removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
