/*
 * Builds pager pages of an image and a title from three parallel lists (images, titles, ids), and
 * opens a detail screen for the tapped item. getView reuses each page view through a ViewHolder
 * tag and picks a placeholder by model. It then loads the 320 image, upgrades it to the 640 one,
 * and sets a tap listener. When looping is turned on through setInfiniteLoop, getCount reports
 * Integer.MAX_VALUE and getPosition wraps every adapter position back onto the lists.
 */
package org.cyvoza.vidanama.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SCREEN_SHOT;

import unnamed.AppUtils;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;

public class InfinitePagerAdapter extends RecyclingPagerAdapter
{

    private List<RESOLUTION_IMAGE_SCREEN_SHOT> imageIdList;
    /**
     * The image count is taken once in the constructor. The modulo in getPosition uses this value,
     * so it does not follow later changes to the list.
     */
    private int size;
    private boolean isInfiniteLoop;
    private Context context;
    private List<String> id_list;
    private String model;
    private List<String> titleList;

    public InfinitePagerAdapter(Context context, List<RESOLUTION_IMAGE_SCREEN_SHOT> imageIdList, String model, List<String> title_list, List<String> id_list)
    {
        this.context = context;
        this.imageIdList = imageIdList;
        this.model = model;
        this.size = AppUtils.sizeOf(imageIdList);
        this.id_list = id_list;
        this.titleList = title_list;
        isInfiniteLoop = false;
    }

    @Override
    public int getCount()
    {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : AppUtils.sizeOf(imageIdList);
    }

    /**
     * Maps an adapter position to an index into the lists.
     */
    private int getPosition(int position)
    {
        // Example: with 5 images and looping on, position 12 maps to index 12 % 5 = 2. With
        // looping off, the position is used unchanged.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container)
    {
        ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.components_first_type_pager_item, container, false);
            holder.rippleLayout = (RippleView) view.findViewById(R.id.rippleLayoutFirstComponent);
            holder.imageView = (SelectableRoundedImageView) view.findViewById(R.id.imageViewFirstComponent);
            holder.title = (TextView) view.findViewById(R.id.tvVideoTitleFirstComponent);
            holder.title.setTypeface(App.typefaceRegular);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(AppUtils.formatForDisplay(titleList.get(getPosition(position))));

        int placeHolder = R.drawable.place_holder;
        // The placeholder test uses contains, while the tap handler below compares with equals. A
        // model that only contains the text gets the profile placeholder but no tap action.
        if (model.contains("Channels"))
        {
            placeHolder = R.drawable.bgprofile;
        }
        // An empty 320 URL shows the placeholder at once and skips both network loads.
        if (AppUtils.isNullOrEmpty(imageIdList.get(getPosition(position)).getSize320()))
        {
            holder.imageView.setImageDrawable(AppUtils.getDrawable(placeHolder));
        }
        else
        {
            final ViewHolder finalHolder = holder;
            ImageLoader.with(context)
                    .load(imageIdList.get(getPosition(position)).getSize320()).placeholder(placeHolder).into(holder.imageView, new ImageLoadCallback()
            {
                @Override
                public void onSuccess()
                {
                    // Once the small image has loaded, the 640 image is requested with the current
                    // drawable as its error image. If the upgrade fails, the small image stays on
                    // screen.
                    if (!AppUtils.isNullOrEmpty(imageIdList.get(getPosition(position)).getSize640()))
                        ImageLoader.with(context)
                                .load(imageIdList.get(getPosition(position)).getSize640()).error(finalHolder.imageView.getDrawable()).into(finalHolder.imageView, null);
                }
            });
        }
        // The listener is set on every bind and replaces the one from the view's previous page, so
        // a recycled view opens the item it now shows.
        holder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
        {
            @Override
            public void onComplete(RippleView rippleView)
            {
                //If Network State is Online
                if (AppUtils.isNetworkAvailable(true))
                {
                    // Each model starts its own detail activity with the item id under the "ID"
                    // extra. Any other model does nothing on tap.
                    if (model.equals("Contents"))
                    {
                        Intent myIntent = new Intent(context, VideoDetailActivity.class);
                        myIntent.putExtra("ID", id_list.get(getPosition(position)));
                        context.startActivity(myIntent);
                    }
                    else if (model.equals("Channels"))
                    {
                        Intent myIntent = new Intent(context, ChannelDetailActivity.class);
                        myIntent.putExtra("ID", id_list.get(getPosition(position)));
                        context.startActivity(myIntent);
                    }
                }
            }
        });

        return view;
    }

    public boolean isInfiniteLoop()
    {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public InfinitePagerAdapter setInfiniteLoop(boolean isInfiniteLoop)
    {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    static final class ViewHolder
    {

        SelectableRoundedImageView imageView;
        TextView title;
        RippleView rippleLayout;

    }
}
