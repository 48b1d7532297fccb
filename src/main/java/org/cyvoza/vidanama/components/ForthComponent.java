/*
 * Builds one titled horizontal strip. populate() inflates the layout, sets the title and hands the
 * caller's lists to a RowAdapter inside a horizontal RecyclerView. The adapter reads those lists
 * by position every time a row is bound, so they must stay parallel, index i being one item. Each
 * bind loads the picture (or a placeholder) into a RowHolder, whose picture size is fixed from the
 * screen width. Each bind also sets the tap that opens the detail screen for that position's id.
 */
package org.cyvoza.vidanama.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ImageLoader;

/**
 * Builds a titled horizontal strip of small pictures only (videos or channels). A tap opens the
 * video or the channel. The View itself is only a factory: populate() returns the inflated layout.
 */
public class ForthComponent extends View {

    private Activity activity;

    public ForthComponent(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * pics and ids are parallel lists. model is "Contents" or "Channels"; other models show the
     * pictures but open nothing.
     */
    public final View populate(String model, String title, List<String> pics, List<String> ids) {
        // With a null parent the layout_ attributes of the layout's root are not applied; the
        // caller adds the returned view to its own container.
        View view = activity.getLayoutInflater().inflate(R.layout.components_forth_type, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvRightTitleForthType);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView_ForthType);

        tvTitle.setTypeface(App.typefaceMedium);
        tvTitle.setText(AppUtils.formatForDisplay(title));

        // The strip's own size does not depend on how many pictures it holds, so changes in its
        // content need not remeasure it.
        recyclerView.setHasFixedSize(true);
        // As in the other strips, AppConfig.reverseHorizontalLists reverses the direction of the row.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, AppConfig.reverseHorizontalLists));
        recyclerView.setAdapter(new RowAdapter(activity, model, pics, ids));

        return view;
    }

    /**
     * The row count comes from pics alone, and ids is read at the same positions, so ids needs at
     * least as many entries as pics.
     */
    final class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        private Context context;
        private String type;
        private List<String> pics;
        private List<String> ids;

        RowAdapter(Context context, String type, List<String> pics, List<String> ids) {
            this.context = context;
            this.type = type;
            this.pics = pics;
            this.ids = ids;
        }

        @Override
        public final RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.components_row_forth_type, parent, false));
        }

        @Override
        public final void onBindViewHolder(RowHolder holder, final int position) {
            // The fallback depends on the model. "Channels" falls back to the profile background;
            // any other model, e.g. "Contents", falls back to the generic placeholder.
            int errorRes = type.equals("Channels") ? R.drawable.bgprofile : R.drawable.place_holder;
            // A null or empty URL never reaches the image loader and shows the fallback at once. A
            // URL that fails to load shows the same fallback through error().
            if (AppUtils.isNullOrEmpty(pics.get(position))) {
                holder.image.setImageDrawable(AppUtils.getDrawable(errorRes));
            } else {
                ImageLoader.with(context).load(pics.get(position)).error(errorRes).into(holder.image, null);
            }

            // A recycled holder gets a new listener on every bind, replacing the old one, so a tap
            // always opens the position the holder now shows. The action runs when the ripple
            // finishes, not on the touch itself.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    if (AppUtils.isNetworkAvailable(true)) {
                        // Stays null for any model other than "Contents" or "Channels", so the tap
                        // does nothing for those.
                        Intent i = null;
                        if (type.equals("Contents")) {
                            i = new Intent(context, VideoDetailActivity.class);
                        } else if (type.equals("Channels")) {
                            i = new Intent(context, ChannelDetailActivity.class);
                        }
                        if (i != null) {
                            // Both detail activities receive the id under the same "ID" key.
                            i.putExtra("ID", ids.get(position));
                            context.startActivity(i);
                        }
                    }
                }
            });
        }

        @Override
        public final int getItemCount() {
            // A null list gives an empty strip instead of an exception.
            return pics != null ? pics.size() : 0;
        }
    }

    /**
     * One 16:9 picture, a quarter of the screen wide, inside its ripple.
     */
    final class RowHolder extends RecyclerView.ViewHolder {
        RippleView rippleView;
        SelectableRoundedImageView image;

        RowHolder(View itemView) {
            super(itemView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleLayoutForthComponent);
            image = (SelectableRoundedImageView) itemView.findViewById(R.id.imageViewForthComponent);

            // Four pictures span the screen width at 16:9. On a 1080 px screen that is 270 x 151,
            // since 270 * 0.5625 = 151.875 is truncated.
            int width = App.screenWidth / 4;
            image.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width * 0.5625f)));
        }
    }
}
