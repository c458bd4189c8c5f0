/*
 * Feeds a RecyclerView from a list of ContentModel rows: each entry gets a title row and each null
 * entry gets a spinning progress row. The constructor adds a scroll listener. When the last
 * visible row comes within 15 of the end, the listener asks the registered OnLoadMoreListener for
 * more data, then blocks further requests until the owner calls setLoaded(false). A click on a
 * title row is passed out as that row's id through the OnItemClicked listener, and clicks on
 * loading rows are ignored. The owner supplies the list and both listeners; the adapter never
 * changes the list itself.
 */
package com.raldeza.letters.features.Home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeza.letters.Constants;
import com.raldeza.letters.R;
import com.raldeza.letters.Repository.ContentModel;
import com.raldeza.letters.Repository.DbHelper;

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<ContentModel> contentList;
    Constants.OnItemClicked onItemClicked = null;
    Context context;

    DbHelper dbHelper;


    /**
     * The recycler must already hold a LinearLayoutManager when this runs, because the constructor
     * casts it here and the listener reads it on every scroll. Both activities set one just before
     * building the adapter.
     */
    public ContentAdapter(List<ContentModel> list, Context context, RecyclerView contentRecycler) {
        this.contentList = list;
        this.context = context;
        dbHelper = new DbHelper(context);


        //lazy load init

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) contentRecycler.getLayoutManager();
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires once the end is near: with 40 items and row 25 the last visible, 40 <= 25
                // + 15 holds, so more are requested. isLoading is set even when no listener is
                // registered, so later scrolls do nothing until setLoaded resets it.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        Log.d("LAZY", "totalItem: " + totalItemCount);
                        Log.d("LAZY", "lastVisible: " + lastVisibleItem);
                        Log.d("LAZY", "need to load more.");
                        onLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * How many rows from the end the next load is asked for.
     */
    private final int visibleThreshold = 15;
    private boolean isLoading;
    private Constants.OnLoadMoreListener onLoadMoreListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view;
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_list_item, parent, false);
            vh = new ContentListViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list_item, parent, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;
    }

    public void setAdapterItemClicked(Constants.OnItemClicked listener) {
        this.onItemClicked = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list entry marks a loading row; any non-null entry is a normal item.
        return contentList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows; SearchActivity passes null for an empty query.
        if (contentList == null)
            return 0;
        return contentList.size();
    }


    /**
     * Passing false re-arms the scroll trigger after a load has finished; passing true keeps it
     * blocked.
     */
    public void setLoaded(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContentListViewHolder) {
            ContentListViewHolder contentListViewHolder = (ContentListViewHolder) holder;
            contentListViewHolder.letter_title.setText(contentList.get(position).getTitle());
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            loadingViewHolder.progressBar.setIndeterminate(true);
        }
        // The listener keeps the position from bind time and skips loading rows.
        // setAdapterItemClicked has to be called before any title row can be clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentList.get(position) != null) {

                    onItemClicked.itemClicked(contentList.get(position).getId());

                }
            }
        });


    }

    public void setOnLoadMoreListener(Constants.OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }


    static class ContentListViewHolder extends RecyclerView.ViewHolder {

        final TextView letter_title;


        public ContentListViewHolder(@NonNull View itemView) {
            super(itemView);

            letter_title = itemView.findViewById(R.id.letter_name);
        }

        public void onBind(ContentModel content, Context context, DbHelper dbHelper) {

            letter_title.setText(content.getTitle());


        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }
}
