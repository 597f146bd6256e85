/*
 * Binds each Series in the list to a row whose nested horizontal RecyclerView gets a fresh
 * EpisodeRowAdapter over the series' episodes on every bind; the row count follows the list's
 * size.
 */
package com.priraro.newton.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priraro.newton.R;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.mobile.ui.adapter.EpisodeRowAdapter;

import java.util.List;

/**
 * Vertical list of series: each row shows the series title above a horizontal row of its episodes.
 */
public class SeriesRowAdapter extends RecyclerView.Adapter<SeriesRowAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, so changes to the list show only after the adapter is notified.
     */
    private final List<Series> series;

    public SeriesRowAdapter(Context context, List<Series> series) {
        this.context = context;
        this.series = series;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are built.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.li_series_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Series item = series.get(position);
        holder.title.setText(item.getTitle());
        // A new adapter on every bind makes a recycled row show the episodes of its new position
        // rather than those of its previous series.
        holder.episodes.setAdapter(new EpisodeRowAdapter(context, Series.getMediaList(item.getEpisodes()), true));
    }

    @Override
    public int getItemCount() {
        return series.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        RecyclerView episodes;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            episodes = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            episodes.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
