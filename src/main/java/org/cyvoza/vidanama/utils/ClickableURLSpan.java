/*
 * Link span for hashtags in text. A click on a URL containing "#" looks the tag up by title in the
 * supplied list. It then shows a toast saying the keyword awaits approval, or opens
 * FeedVideosActivity for that tag. Links are drawn in plain grey with no underline.
 */
package org.cyvoza.vidanama.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.util.List;

import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.FeedVideosActivity;
import org.cyvoza.vidanama.model.TagModel;

import unnamed.AppUtils;

public class ClickableURLSpan extends URLSpan {

    private Context context;
    private List<TagModel> tags;
    private String status;
    private String tagTitle;
    private String tagId;

    public ClickableURLSpan(Context context, String url, List<TagModel> tags, String status) {
        super(url);
        this.context = context;
        this.tags = tags;
        this.status = status;
    }

    @Override
    public void onClick(View widget) {
        String url = this.getURL();
        if (url.contains("#")) {
            // Drops the first character, so a URL "#news" is matched against tag titles as "news".
            url = url.substring(1);
            for (int i = 0; i < tags.size(); i++) {
                if (url.equals(tags.get(i).getTitle())) {
                    tagTitle = tags.get(i).getTitle();
                    tagId = tags.get(i).getId();
                    break;
                }
            }
            // An unmatched tag is ignored unless the status is "pending", in which case the
            // approval toast still appears.
            if (tagId == null && !status.equals("pending"))
                return;
            // A tag id of "0" gets the same waiting-for-approval toast as a pending status; only
            // other ids open the feed.
            if (status.equals("pending") || tagId.equals("0")) {
                AppUtils.showToast(context.getString(R.string.key_word) + " << " + tagTitle +
                        " >> " + context.getString(R.string.is_waiting_for_approve));
            }
            else {
                Intent intent = new Intent(context, FeedVideosActivity.class);
                intent.putExtra("TagTitle", tagTitle);
                intent.putExtra("tag_id", tagId);
                intent.putExtra("MODEL", "Tag");
                context.startActivity(intent);
            }
        } else
            return;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(Color.rgb(76, 76, 76));
    }
}
