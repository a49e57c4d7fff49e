/*
 * Runs a RecyclerView list that mixes content rows with feed ads. The row type is chosen by
 * checking whether an item is an FnFlowData. Ad rows move the ad's view into a placeholder
 * container and render it, while content rows only set a title. A map from each ad view to its
 * last bound position is refreshed on each bind and by putAdData, and is read back by
 * getAdViewPosition.
 */
package com.torvolio.ad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fn.sdk.api.flow.model.FnFlowData;
import com.torvolio.ad.R;

import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {
    static final int TYPE_DATA = 0;
    static final int TYPE_AD = 1;
    /**
     * The caller's list is kept by reference, so inserts and removes here also change that list.
     * Items must be FlowDataBean or FnFlowData.
     */
    private List<Object> mData;

    /**
     * Keys are the ad views themselves, so an ad has one entry, overwritten when it binds at a new
     * position.
     */
    private HashMap<View, Integer> mAdViewPositionMap = new HashMap<View, Integer>();

    public CustomAdapter(List data) {
        this.mData = data;
    }

    /**
     * 保存广告view和view的位置的对应
     */
    public void putAdData(int index, FnFlowData ad) {
        mAdViewPositionMap.put(ad.getViews(), index);
    }

    /**
     * 获取广告view的位置
     */
    public Integer getAdViewPosition(FnFlowData ad) {
        return mAdViewPositionMap.get(ad.getViews());
    }

    /**
     * 添加广告view到指定位置
     */
    public void addADViewToPosition(int position, FnFlowData ad) {
        // Insertion happens only before an existing item: with 5 items, position 5 is ignored, and
        // so is a null ad. No notify call follows.
        if (position >= 0 && position < mData.size()) {
            if (ad != null) {
                mData.add(position, ad);
            }
        }
    }


    /**
     * 移除指定位置的数据并刷新列表
     */
    public void removeADView(int index) {
        mData.remove(index);
        //使用adapter的通知机制
        notifyItemRemoved(index);
        // A bad index throws from List.remove. The full-range change rebinds the remaining rows,
        // which refreshes the positions stored in the ad map.
        notifyItemRangeChanged(0, mData.size());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }


    /**
     * 在下面的onCreateViewHolder()中返回了一个不同的视图，所以在这里需要正确的判断
     * 返回数据的类型，以完善两种item的生成
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position) instanceof FnFlowData ? TYPE_AD : TYPE_DATA;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int i) {
        if (TYPE_AD == getItemViewType(i)) {
            FnFlowData ad = (FnFlowData) mData.get(i);
                /* 保存广告view和view的位置的对应*/
            mAdViewPositionMap.put(ad.getViews(), i);
            // If this holder already shows this ad view, re-adding and rendering are skipped.
            if (holder.itemParent.getChildCount() > 0 && holder.itemParent.getChildAt(0) == ad.getViews()) {
                return;
            }
            if (holder.itemParent.getChildCount() > 0) {
                holder.itemParent.removeAllViews();
            }
            //先从原父布局中移除广告view，再添加到当前布局
            if (ad.getViews().getParent() != null) {
                ((ViewGroup) ad.getViews().getParent()).removeView(ad.getViews());
            }
            // A view can have only one parent, which is why it is detached just above.
            holder.itemParent.addView(ad.getViews());
            ad.render();
        } else {
            // Any item that is not an ad is cast to FlowDataBean, so other types throw
            // ClassCastException.
            FlowDataBean data = (FlowDataBean) mData.get(i);
            holder.title.setText(data.getTitle());
        }
    }

    /**
     * 根据不同类型的数据渲染不同的ViewHolder
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int layoutResource = 0;
        switch (i) {
            case TYPE_DATA:
            // Unknown view types fall back to the content layout.
            default:
                layoutResource = R.layout.adapter_flow_data;
                break;

            case TYPE_AD:
                layoutResource = R.layout.adapter_flow_ads;
                break;
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResource, null);
        return new CustomViewHolder(view);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ViewGroup itemParent;
        public CustomViewHolder(View itemView) {
            super(itemView);
            // findViewById gives null for an id the inflated layout lacks, so each holder has null
            // for one of these.
            title = itemView.findViewById(R.id.title);
            itemParent = itemView.findViewById(R.id.itemParent);

        }
    }
}
