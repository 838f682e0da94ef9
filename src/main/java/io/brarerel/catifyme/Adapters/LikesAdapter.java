/*
 * Lists the liked cat images in a RecyclerView and lets the user enlarge or delete each one. It
 * binds the URL list that LikesFragment read from TinyDB under "likes" and shows a tapped row's
 * image in one shared dialog. On delete it removes the entry from that same list and saves the
 * rest back under "likes".
 */
package io.brarerel.catifyme.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import io.brarerel.catifyme.R;
import io.brarerel.catifyme.Utils.TinyDB;

import java.util.ArrayList;
import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.ViewHolder> {
    private Context mContext;
    private MaterialDialog fullImageDialog;

    /**
     * Held by reference, so removals here also change the list the caller passed in.
     */
    public List<String> urlList;

    public LikesAdapter(Context context, List<String> imagesURL) {
        urlList = imagesURL;
        mContext = context;

        //Set up the full image dialog
        fullImageDialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.full_image_dialog, false)
                .backgroundColor(Color.TRANSPARENT)
                .build();

        // The dialog is built once and reused for every tap, and matching the parent's width lets
        // the picture span the screen.
        fullImageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return urlList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Shows the launcher icon until the image arrives, then scales the image to fill the row,
        // cropped to its centre.
        Picasso.with(mContext)
                .load(urlList.get(i))
                .placeholder(ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher))
                .fit().centerCrop()
                .into(viewHolder.imageView);
    }

    @Override
    public LikesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.likes_card_layout, viewGroup, false);

        return new ViewHolder(itemView);
    }

    /**
     * Handlers are set once per holder and read getLayoutPosition at click time, so after earlier
     * rows are deleted a click still reaches the entry now shown in that row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected ImageView deleteImage;

        public ViewHolder(View v) {
            super(v);
            imageView =  (ImageView) v.findViewById(R.id.likedCatImage);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFullCatImage(imageView.getDrawable());
                    Toast.makeText(mContext, urlList.get(getLayoutPosition()).replace("api/images/get.php", ""), Toast.LENGTH_SHORT).show();
                }
            });

            deleteImage = (ImageView) v.findViewById(R.id.item_delete_indicator);
            deleteImage.setImageDrawable(new IconicsDrawable(mContext, FontAwesome.Icon.faw_times)
                    .color(ContextCompat.getColor(mContext, R.color.md_red_400)).sizeDp(24));
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAt(getLayoutPosition());
                }
            });
        }
    }

    /**
     * For five likes and position 1, the list drops to four, row 1 animates out, and rows 1 onward
     * rebind with their new positions before the shortened list is saved.
     */
    public void removeAt(int position) {
        urlList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, urlList.size());

        new TinyDB(mContext).putListString("likes", new ArrayList<>(urlList));
    }

    /**
     * Reuses the drawable already in the tapped row instead of loading the URL again; the dialog
     * still opens when it has no custom view.
     */
    private void showFullCatImage(Drawable drawable) {
        View v = fullImageDialog.getCustomView();
        if(v != null) {
            ImageView fullImage = (ImageView) v.findViewById(R.id.fullImage);
            fullImage.setImageDrawable(drawable);
        }

        fullImageDialog.show();
    }
}
