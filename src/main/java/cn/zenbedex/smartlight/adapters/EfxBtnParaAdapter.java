/*
 * Reports zero items, so a RecyclerView using it never asks for a view holder or binds one, and
 * the null from onCreateViewHolder is not reached.
 */
package cn.zenbedex.smartlight.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class EfxBtnParaAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
