/*
 * Lists users for picking a friend. Each row shows the username in the Mikhak-Black font and a
 * circular profile picture loaded from the user's URL. A row tap reports its adapter position and
 * the row's ImageView to the listener.
 */
package com.quadarel.genius.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadarel.genius.R;
import com.quadarel.genius.database.User;
import com.quadarel.genius.helper.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChoseFrinedAdapter extends RecyclerView.Adapter<ChoseFrinedAdapter.numOfViewHolder> {
    final ListItemClickListener mOnClick;
    private int itemCount;
    private List<User> userList;
    private String poster = "";
    /**
     * Shared by all holders and reassigned from assets on every bind.
     */
    Typeface typeface;

    public ChoseFrinedAdapter(ListItemClickListener mOnClick, int itemCount, List<User> userList) {
        this.mOnClick = mOnClick;
        this.itemCount = itemCount;
        this.userList = userList;
    }

    @Override
    public ChoseFrinedAdapter.numOfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_view_adapter, parent, false);
        return new ChoseFrinedAdapter.numOfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChoseFrinedAdapter.numOfViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public interface ListItemClickListener {
        void onClickListener(int clickedItemIndex, ImageView imageView);
    }

    class numOfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView text;

        public numOfViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.Title);
            image = itemView.findViewById(R.id.posterImage);
            itemView.setOnClickListener(this);
        }

        public void bind(int possition) {
            // Loads the font file from assets on each bind. createFromAsset throws if that path is
            // not in the APK's assets.
            typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Mikhak-Black.ttf");
            text.setTypeface(typeface);
            // A null username becomes the text "null" through String.valueOf.
            text.setText(String.valueOf(userList.get(possition).getUserName()));
            CircleTransform transform = new CircleTransform();
            // Resizes to 512×512 and centre-crops before the circle transform, so the circle is
            // cut from a square image.
            Picasso.get().load(userList.get(possition).getProfileUrl()).resize(512, 512).centerCrop().transform(transform).into(image);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() may return -1 (NO_POSITION) during removal or layout.
            int clickedPosition = getAdapterPosition();
            mOnClick.onClickListener(clickedPosition, image);
        }
    }
}
