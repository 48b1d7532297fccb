/*
 * Shows a dropdown PopupWindow listing PopupModel actions and runs the one tapped. show() builds
 * the adapter, gives it the window so a tap can dismiss it, sizes the window from the measured
 * content and anchors it under a view. A tap dispatches on the item id. The video and comment
 * abuse-report ids open AbuseReportsActivity, and the reply id opens the answer dialog. The edit
 * id opens a dialog preloaded from the video details; its save choice PUTs only the changed
 * fields, plus tags and description hashtags, to the video endpoint and reloads the activity on
 * success. The video id comes from the hosting activity's "ID" intent extra.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.AbuseReportsActivity;
import org.cyvoza.vidanama.activity.VideoDetailActivity;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.model.PopupModel;
import org.cyvoza.vidanama.model.TagModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.webservices.Module_data_video_detail;

public final class PopupMenuAdapter extends BaseAdapter {

    private ArrayList<PopupModel> items;
    Activity activity;
    private PopupWindow popupWindow;

    /**
     * Result of the hashtag check during a save; it is reset to true at the start of each check.
     */
    boolean valid = true;
    /**
     * Category chosen in the edit dialog. It starts as the video's category when a category list
     * is stored, follows the spinner, and is sent only when it differs from the video's.
     */
    String categoryId;
    Module_data_video_detail video;
    /**
     * Read from the hosting activity's "ID" extra; used both as the content-report entity and in
     * the update URL.
     */
    String videoId;
    /**
     * The edit dialog's three inputs, assigned each time that dialog opens and read back by its
     * save listener.
     */
    EditText title;
    EditText description;
    EditText tags;

    /**
     * Builds an adapter for the items and sets it on the popup layout's list. It then creates the
     * window and stores it in the adapter before showing it, because each row click dismisses that
     * stored window first.
     */
    @SuppressLint("InflateParams")
    public static void show(Activity activity, View anchor, ArrayList<PopupModel> items,
                            Module_data_video_detail video) {

        PopupMenuAdapter adapter = new PopupMenuAdapter(activity, items, video);

        View layout = activity.getLayoutInflater().inflate(R.layout.popup_window, null);

        ListView listMoreOptions = layout.findViewById(R.id.list_item);
        listMoreOptions.setAdapter(adapter);

        PopupWindow popupWindow = new PopupWindow(activity);
        adapter.popupWindow = popupWindow;
        popupWindow.setContentView(layout);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is 1.2 times the widest measured row, e.g. 200 px of content gives a 240 px
        // window. The height wraps the list.
        popupWindow.setWidth((int) (AppUtils.measureContentWidth(activity, adapter) * 1.2));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A transparent 1×1 bitmap gives the window a background without drawing anything.
        // Together with the outside-touchable and focusable flags, this lets a touch outside or
        // the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Only reachable through show(). A missing "ID" extra leaves videoId null.
     */
    private PopupMenuAdapter(Activity activity, ArrayList<PopupModel> items, Module_data_video_detail video) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        videoId = intent.getStringExtra("ID");
        this.items = items;
        this.video = video;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the position itself rather than a model; the rows read items directly.
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    final class PopupItemHolder {
        TextView titleView;
        TextView iconView;
        LinearLayout container;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        PopupItemHolder holder;
        if (null == convertView) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_popup_menu_items, parent, false);
            holder = new PopupItemHolder();

            holder.titleView = convertView.findViewById(R.id.tvTitle);
            holder.iconView = convertView.findViewById(R.id.ivIcon);
            holder.container = convertView.findViewById(R.id.layout_parent);

            holder.titleView.setGravity(Gravity.CENTER);
            holder.iconView.setGravity(Gravity.CENTER);

            holder.titleView.setTypeface(App.typefaceRegular);
            holder.iconView.setTypeface(App.typefaceIcons);
            convertView.setTag(holder);
        } else
            holder = (PopupItemHolder) convertView.getTag();
        holder.titleView.setText(items.get(position).getTitle());
        holder.iconView.setText(items.get(position).getIcon());
        // The click listener is set on every bind so a reused row acts on the item now at its
        // position. The window is dismissed before any action runs.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                popupWindow.dismiss();
                // Reports the whole video using videoId, with type "content".
                if (items.get(position).getId() == VideoDetailActivity.ABUSE_REPORT_ID) {
                    Intent intent = new Intent(activity, AbuseReportsActivity.class);
                    intent.putExtra("type", "content");
                    intent.putExtra("entity_id", videoId);
                    activity.startActivity(intent);
                } else if (items.get(position).getId() == VideoDetailActivity.EDIT_PROFILE_ID) {
                    // These snapshots are what the save step compares against to decide which
                    // fields changed.
                    final String titleStr = AppUtils.nullToEmpty(video.getTitle());
                    final String descriptionStr = AppUtils.nullToEmpty(video.getDescription());
                    final List<TagModel> tagsStr = video.getTags();

                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_edit_video);

                    RippleView okRipple = dialog.findViewById(R.id.rippleDialogEditVideoLeftChoice);
                    RippleView noRipple = dialog.findViewById(R.id.rippleDialogEditVideoRightChoice);

                    TextView goodTextView = dialog.findViewById(R.id.tvEditVideoDialogTitle);
                    goodTextView.setTypeface(App.typefaceMedium);

                    TextView videoTitle = dialog.findViewById(R.id.tvEditVideoTitle);
                    TextView videoDescription = dialog.findViewById(R.id.tvEditVideoDescription);
                    TextView videoTags = dialog.findViewById(R.id.tvEditVideoTags);

                    TextView category = dialog.findViewById(R.id.tvCategory);
                    TextView reply = dialog.findViewById(R.id.text_reply);
                    TextView download = dialog.findViewById(R.id.text_download);

                    Spinner spCategory = dialog.findViewById(R.id.spCategory);

                    final CheckBox isReply = dialog.findViewById(R.id.isReply);
                    final CheckBox isDownload = dialog.findViewById(R.id.isDownload);

                    category.setTypeface(App.typefaceRegular);
                    reply.setTypeface(App.typefaceRegular);
                    download.setTypeface(App.typefaceRegular);

                    videoTitle.setTypeface(App.typefaceRegular);
                    videoDescription.setTypeface(App.typefaceRegular);
                    videoTags.setTypeface(App.typefaceRegular);

                    title = dialog.findViewById(R.id.edVideoTitle);
                    description = dialog.findViewById(R.id.edVideoDescription);
                    tags = dialog.findViewById(R.id.edVideoTags);

                    TextView discard = dialog.findViewById(R.id.tvDiscardChanges);
                    TextView save = dialog.findViewById(R.id.tvSaveChanges);

                    save.setTypeface(App.typefaceMedium);
                    discard.setTypeface(App.typefaceMedium);

                    title.setTypeface(App.typefaceRegular);
                    description.setTypeface(App.typefaceRegular);
                    tags.setTypeface(App.typefaceRegular);

                    title.setText(titleStr);
                    description.setText(descriptionStr);

                    final List<KeyValuePair> categories = new ArrayList<>();

                    // Categories come from a JSON array stored under "LIST_CATEGORIES", read as
                    // name and id pairs. Because exactly one pair is added per JSON entry, index i
                    // in both lists matches, and the entry whose id equals the video's category is
                    // selected. A parse error is logged and keeps the entries read so far.
                    try {
                        if (MySharedPreferences.getInstance().getcontains("LIST_CATEGORIES", "")) {
                            categoryId = video.getCategory_id();
                            JSONArray categories1 = new JSONArray(MySharedPreferences.getInstance().getString("LIST_CATEGORIES", ""));
                            for (int i = 0; i < categories1.length(); i++) {
                                categories.add(new KeyValuePair(AppUtils.nullToEmpty(categories1.getJSONObject(i).getString("name")), categories1.getJSONObject(i).getString("id")));
                                if (categories.get(i).value.equals(categoryId)) {
                                    categoryId = categories.get(i).value;
                                    spCategory.setSelection(i);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    spCategory.setAdapter(new CategorySpinnerAdapter(activity, categories));

                    spCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Spinner parent, View view, int i, long id) {
                            // The spinner position indexes the same categories list built above.
                            categoryId = categories.get(i).value;
                        }
                    });

                    // Only the exact string "yes" checks a box; any other stored value leaves it
                    // unchecked.
                    isReply.setChecked(video.getReply().equals("yes"));
                    isDownload.setChecked(video.getDownload().equals("yes"));

                    String selectedTags = "";

                    // Tags are joined with the Arabic comma and the trailing one is cut off. For
                    // example, titles "a" and "b" give "a،b،" and then "a،b".
                    for (TagModel tag : tagsStr)
                        selectedTags += tag.getTitle() + "،";

                    if (selectedTags.length() > 0)
                        selectedTags = selectedTags.substring(0, selectedTags.length() - 1);

                    tags.setText(selectedTags);

                    // Puts the caret at the end of the prefilled title.
                    title.setSelection(title.getText().length());

                    // Keeps the soft keyboard open and lets the dialog resize around it.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // The left choice only closes the dialog; nothing is sent.
                    okRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public final void onComplete(RippleView rippleView) {
                            dialog.dismiss();
                        }
                    });
                    noRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public final void onComplete(RippleView rippleView) {
                            // A title shorter than 3 characters after trimming shows a toast, and
                            // the dialog stays open.
                            if (title.getText().toString().trim().length() < 3) {
                                AppUtils.showToast(R.string.video_caption_more_than_three_characters);
                            } else if (AppUtils.isNetworkAvailable(true)) {
                                HashMap<String, String> params = new HashMap<>();

                                if (categoryId != null && !video.getCategory_id().equals(categoryId))
                                    params.put("category_id", categoryId);

                                // Reply and download are sent only when the box flips a stored
                                // "yes" or "no". For example, stored "yes" with the box unchecked
                                // sends reply=no, and any other stored value never sends the
                                // field.
                                if ((video.getReply().equals("yes") && !isReply.isChecked())
                                        || (video.getReply().equals("no") && isReply.isChecked()))
                                    params.put("reply", isReply.isChecked() ? "yes" : "no");

                                if ((video.getDownload().equals("yes") && !isDownload.isChecked())
                                        || (video.getDownload().equals("no") && isDownload.isChecked()))
                                    params.put("download", isDownload.isChecked() ? "yes" : "no");

                                // Title and description are compared in trimmed form, so changes
                                // to surrounding spaces alone are not sent.
                                if (!titleStr.equals(AppUtils.nullToEmpty(title.getText().toString().trim())))
                                    params.put("title", title.getText().toString().trim());

                                if (!descriptionStr.equals(AppUtils.nullToEmpty(description.getText().toString().trim())))
                                    params.put("description", description.getText().toString().trim());

                                String[] tagArray;
                                // If the text has an Arabic comma it splits on that, otherwise on
                                // ",". For example, "a،b" gives [a, b]. Empty text still gives one
                                // empty element, so tags[0] is always put and params is never
                                // empty below.
                                if (tags.getText().toString().contains("،"))
                                    tagArray = tags.getText().toString().trim().split("،");
                                else
                                    tagArray = tags.getText().toString().trim().split(",");

                                for (int i = 0; i < tagArray.length; i++)
                                    params.put("tags[" + i + "]", tagArray[i]);

                                // Next free tags[] index, used for hashtags appended after the
                                // typed tags.
                                int tagCount = tagArray.length;

                                List<String> hashtags = new ArrayList<>();
                                List<String> validHashtags = new ArrayList<>();
                                Pattern MY_PATTERN = AppUtils.HASHTAG;

                                Matcher mat = MY_PATTERN.matcher(description.getText().toString());

                                // Collects group 1 of each AppUtils.HASHTAG match in the
                                // description.
                                while (mat.find())
                                    hashtags.add(mat.group(1));

                                // The first invalid hashtag is named in a toast and stops the
                                // save, keeping the dialog open.
                                valid = true;
                                // Checks hashtags in order. The first one that is a single space,
                                // matches the digit pattern, or contains a listed symbol shows its
                                // own toast and ends the loop with valid false.
                                for (int i = 0; i < hashtags.size(); i++) {
                                    if (hashtags.get(i).equals(" ")) {
                                        AppUtils.showToast(R.string.hashtag_cant_be_null);
                                        valid = false;
                                        break;
                                    } else if (hashtags.get(i).matches("^[0-9-_٠-١-٢-٣-٤-٥-٦-٧-٨-٩-۰-۱-۲-۳-۴-۵-۶-۷-۸-۹]*$")) {
                                        AppUtils.showToast(R.string.not_only_digits_in_hashtags);
                                        valid = false;
                                        break;
                                    } else {

                                        // valid is set back to true for each clean character, so
                                        // only a symbol hit leaves it false.
                                        for (int j = 0; j < hashtags.get(i).length(); j++) {
                                            if ("/#*!@$%^&*()\"{}[]|\\?/<>.+-=".contains(hashtags.get(i).substring(j, j + 1))) {
                                                AppUtils.showToast(R.string.use_valid_chars_in_hashtags);
                                                valid = false;
                                                break;
                                            } else {
                                                valid = true;
                                            }
                                        }
                                        if (valid)
                                            validHashtags.add(hashtags.get(i));
                                        else
                                            break;
                                    }
                                }
                                // An invalid hashtag stops the save before any request, and the
                                // dialog stays open.
                                if (!valid)
                                    return;

                                // Hashtags not already among the typed tags are added as further
                                // tags[] entries. For example, tags [a, b] with "#c #a" in the
                                // description add tags[2]=c.
                                for (int i = 0; i < validHashtags.size(); i++) {
                                    String hashtag = validHashtags.get(i);

                                    if (!Arrays.asList(tagArray).contains(hashtag)) {
                                        params.put("tags[" + tagCount + "]", hashtag);
                                        tagCount++;
                                    }
                                }


                                if (params.size() > 0) {

                                    // The changed fields are sent as a PUT to apiBaseUrl +
                                    // "/video/" + videoId + ".json".
                                    ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/video/" + videoId + ".json", ApiRequester.PUT, params,
                                            new ResponseCallback() {
                                                @Override
                                                public void onStart() {
                                                    // Loading is shown through the two-argument call;
                                                    // both outcomes call the no-argument form first.
                                                    MyProgressDialog.Simple_Material_Loading(activity, false);
                                                }

                                                @Override
                                                public final void onSuccess(ApiResult apiResult) {
                                                    MyProgressDialog.Simple_Material_Loading();
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(AppUtils.bodyToString((Object) apiResult.body));
                                                        if (jsonObject.has("message"))
                                                            AppUtils.showToast(jsonObject.getString("message"));

                                                        // Restarts the activity with its own intent, with no
                                                        // transition animation, and finishes the old
                                                        // instance so the page reloads with the saved data.
                                                        activity.startActivity(activity.getIntent());
                                                        activity.overridePendingTransition(0, 0);
                                                        activity.finish();
                                                    } catch (Exception e) {
                                                        AppUtils.logException(e);
                                                    }
                                                }

                                                @Override
                                                public final void onFailure(ApiResult apiResult) {
                                                    MyProgressDialog.Simple_Material_Loading();
                                                    // On failure, the response body is passed to a toast
                                                    // and the activity stays as it is.
                                                    AppUtils.showToast((Context) activity, (Object) apiResult.body);
                                                }
                                            });
                                }

                                // Closes as soon as the request is queued, before its result
                                // arrives. A short title, an invalid hashtag or offline state keeps
                                // the dialog open.
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                } else if (items.get(position).getId() == VideoDetailActivity.COMMENT_ABUSE_REPORT_ID) {

                    // Reports a comment, using the comment id that CommentListAdapter stored in
                    // video_or_user_id.
                    Intent intent = new Intent(activity, AbuseReportsActivity.class);
                    intent.putExtra("type", "comment");
                    intent.putExtra("entity_id", items.get(position).getVideo_or_user_id());
                    activity.startActivity(intent);
                } else if (items.get(position).getId() == VideoDetailActivity.REPLY_COMMENT_ID) {
                    // Opens the answer dialog for that comment id. The empty listener means
                    // nothing happens here once it returns a result.
                    AppUtils.openAnswerDialog(activity, items.get(position).getVideo_or_user_id(), new ResultListener() {
                        @Override
                        public final void onResult(String AggressiveText, boolean showText, String body) {
                        }
                    });
                }
            }
        });
        return convertView;
    }
}
