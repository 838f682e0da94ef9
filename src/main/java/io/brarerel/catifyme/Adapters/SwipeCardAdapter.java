/*
 * Turns each cat image URL into a card view for the swipe deck. The list passed in is kept by
 * reference, and SwipeFragment adds to and removes from that same list, so getView draws the
 * current deck. Each card gets the two swipe indicator icons, which the fragment fades in while a
 * card is dragged.
 */
package io.brarerel.catifyme.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.brarerel.catifyme.R;
import io.brarerel.catifyme.Utils.Utils;

import java.util.ArrayList;

public class SwipeCardAdapter extends ArrayAdapter<String> {
    private int layoutResId;
    private Context mContext;
    private ArrayList<String> urlList;

    /**
     * Static, so all instances share the pair; each new adapter rebuilds them, and rows inflated
     * later use the newest ones.
     */
    private static Drawable likeIndicator;
    private static Drawable passIndicator;


    public SwipeCardAdapter(Context context, int layoutResourceID, ArrayList<String> objects) {
        super(context, layoutResourceID, objects);
        mContext = context;
        urlList = objects;
        layoutResId = layoutResourceID;

        // The heart goes on the "left" indicator and the cross on the "right" one. SwipeFragment
        // fades in the heart on a swipe toward the right (a like) and the cross on a swipe toward
        // the left.
        likeIndicator = new IconicsDrawable(mContext, FontAwesome.Icon.faw_heart)
                .color(ContextCompat.getColor(mContext, R.color.accent_500)).sizeDp(72);
        passIndicator = new IconicsDrawable(mContext, FontAwesome.Icon.faw_times)
                .color(ContextCompat.getColor(mContext, R.color.md_red_400)).sizeDp(72);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // A recycled row carries its holder in its tag, so the lookups and icon setup below run
        // only when a row is first inflated.
        if (row != null) {
            holder = (ViewHolder) row.getTag();
        } else {
            row = inflater.inflate(layoutResId, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.catImage);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
            // The progress bar is made visible only at inflation; a successful load hides it and
            // nothing here shows it again.
            holder.progressBar.setVisibility(View.VISIBLE);

            holder.swipeLeftIndicator = (ImageView) row.findViewById(R.id.item_swipe_left_indicator);
            holder.swipeRightIndicator = (ImageView) row.findViewById(R.id.item_swipe_right_indicator);

            holder.swipeLeftIndicator.setImageDrawable(likeIndicator);
            holder.swipeRightIndicator.setImageDrawable(passIndicator);
            row.setTag(holder);
        }

        final ViewHolder viewHolder = holder;
        Picasso.with(mContext)
                .load(urlList.get(position))
                .into(holder.imageView, new Callback() {
                    public void onSuccess() {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    // On failure the progress bar simply stays visible.
                    public void onError() {
                    }
                });

            // Offsets each card by 3 dp per position so the deck looks stacked; the card at
            // position 2 sits 6 dp lower than the top card at 0.
            row.setTranslationY(position * Utils.convertDpToPixel(3));


        return row;
    }


    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        ImageView swipeLeftIndicator;
        ImageView swipeRightIndicator;
    }
}
