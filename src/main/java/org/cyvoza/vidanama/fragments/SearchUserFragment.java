/*
 * Shows a paged list of user search results and lets the user follow a user, unfollow one, or
 * withdraw a pending follow request from each row. Rows are built from the host SearchActivity's
 * shared module_data_search user list, and each fetched page is appended to that list too, so its
 * size drives the next page number. The order of calls is fixed: onAttach takes the host,
 * onCreateView builds the list, and EventBus is registered only between onResume and onPause,
 * where new-search events rebuild the rows. The inner adapter binds rows through a view holder and
 * sends follow requests, posting ChangeFollowers events when a follow state changes.
 */
package org.cyvoza.vidanama.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.EventBusModel.SearchActivity_SearchInModulesAndChannels;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.activity.ChannelDetailActivity;
import org.cyvoza.vidanama.activity.SearchActivity;
import org.cyvoza.vidanama.model.SearchUserModel;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.webservices.Data_Search;
import org.cyvoza.vidanama.webservices.Module_data_SearchUsers;
import org.cyvoza.vidanama.webservices.SearchModel;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;

public class SearchUserFragment extends Fragment implements AbsListView.OnScrollListener {
    // Variable(s)
    private ListView listview;
    /**
     * Built in initializeControlls over the same list instance as mListItems_Requests, so rows
     * appended to that list appear after notifyDataSetChanged.
     */
    private SearchUserListAdapter adapter;
    /**
     * True only while another page may exist and no page request is running:
     * Updata_mListItems_Requests sets it on a full batch, and SearchUser.onStart clears it.
     */
    private boolean flag;
    /**
     * Row models in display order; the adapter holds this same list, and the new-search event
     * clears and refills it.
     */
    private ArrayList<SearchUserModel> mListItems_Requests;
    private TextView empty_id;
    /**
     * Load-more footer, attached only while a page request is running and removed when it finishes
     * or fails.
     */
    private View footer;
    /**
     * The host activity; it supplies the shared result list, the page size limit, SearchKey and
     * module_id that paging needs.
     */
    private SearchActivity mActivity;
    private View marginView;
    // Listener(s)
    private ResponseCallback SearchUser = new ResponseCallback() {
        // Callback for next-page requests from onScroll. Clearing flag at the start stops later
        // scroll callbacks from sending the same page again while this one runs, and the footer is
        // added only if it is absent, so it is never added twice.
        @Override
        public void onStart() {
            flag = false;
            if (listview.getFooterViewsCount() == 0) {
                listview.addFooterView(footer);
            }
        }

        @Override
        public void onSuccess(ApiResult result) {
            // The body is parsed with Gson into a SearchModel whose data holds one entry per
            // module.
            SearchModel searchModel = new Gson().fromJson(AppUtils.bodyToString((Object) result.body), SearchModel.class);
            for (Data_Search Search : searchModel.getData()) {
                // Only the first entry whose module model is "Search" is used, and the loop stops
                // there even when it holds no users.
                if (Search.getModule().getModel().equals("Search")) {
                    if (Search.getModule_data().getUser().size() > 0) {
                        // The page is added to the activity's shared list before the rows are
                        // built, so the page count in onScroll and any later refill from a search
                        // event include it.
                        mActivity.module_data_search.getUser().addAll(Search.getModule_data().getUser());
                        Updata_mListItems_Requests(Search.getModule_data().getUser());
                    }
                    break;
                }
            }

            // Removed only when present, which keeps this safe if the footer was already taken
            // off.
            if (listview.getFooterViewsCount() == 1) {
                listview.removeFooterView(footer);
            }
            // The empty text is set here directly so it reflects the row count once the footer is
            // gone.
            if (mListItems_Requests.size() == 0) {
                empty_id.setVisibility(View.VISIBLE);
            } else {
                empty_id.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(ApiResult result) {
            // flag stays false after a failure, so scrolling sends no further page until
            // Updata_mListItems_Requests sees a full batch again, for example after a new search
            // event.
            if (listview.getFooterViewsCount() == 1) {
                listview.removeFooterView(footer);
            }
            AppUtils.showToast((Context) mActivity, (Object) result.body);
        }
    };

    /**
     * Turns API user items into row models and appends them. For example, with a limit of 10, a
     * batch of 10 sets flag so the next page may be fetched, while a batch of 7 leaves flag false
     * as onStart set it. A batch whose size is zero changes neither the list nor flag.
     */
    private void Updata_mListItems_Requests(List<Module_data_SearchUsers> mListItem_Search) {
        int lengthData = AppUtils.sizeOf(mListItem_Search);
        if (lengthData > 0) {
            // flag is never reset here. A short batch only leaves it as it was, so callers rely on
            // onStart to have cleared it.
            if (lengthData == mActivity.limit) {
                flag = true;
            }
            for (Module_data_SearchUsers item : mListItem_Search) {
                SearchUserModel model = new SearchUserModel();
                model.setChannelId(item.getChannel_id());
                // The full name is built as name, a space, then family, with a missing part left
                // out. The row hides it only if the result is empty.
                String name = item.getName() == null ? "" : item.getName();
                String family = item.getFamily() == null ? "" : item.getFamily();
                model.setFullName((name + " " + family).trim());
                model.setNickname(item.getNickname());
                // Only the 96 size of the avatar is kept for the row image.
                model.setAvatar(item.getAvatar().getSize96());
                model.setIsFollowed(item.getIsFollowed());
                mListItems_Requests.add(model);
            }
            // The first fill runs from initializeControlls before the adapter exists, so the null
            // check skips the notify there. The adapter is then built over the already filled
            // list.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The fragment must be hosted by SearchActivity, because any other activity fails this
            // cast. initializeControlls reads mActivity, so this has to run before onCreateView,
            // as the fragment lifecycle ensures.
            mActivity = (SearchActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initializeControlls(view);
        return view;
    }

    private void initializeControlls(View view) {
        marginView = view.findViewById(R.id.marginView);
        marginView.setVisibility(View.VISIBLE);
        mListItems_Requests = new ArrayList<>();
        empty_id = (TextView) view.findViewById(R.id.empty_id);
        empty_id.setTypeface(App.typefaceRegular);

        listview = (ListView) view.findViewById(R.id.fragment_search_listview);
        // The rows start from whatever results the activity already holds, which can set flag when
        // that first batch is a full page.
        Updata_mListItems_Requests(mActivity.module_data_search.getUser());
        // The footer is added before setAdapter and removed after it, so the list wraps its
        // adapter in a way that lets SearchUser add and remove the footer later.
        footer = View.inflate(mActivity.getApplicationContext(), R.layout.auto_load_more_footer, null);
        listview.addFooterView(footer);

        adapter = new SearchUserListAdapter(mActivity, mListItems_Requests);
        listview.setAdapter(adapter);
        empty_id.setText(AppUtils.formatForDisplay(getString(R.string.no_result_found)));
        // ListView shows empty_id by itself whenever the adapter reports zero rows.
        listview.setEmptyView(empty_id);
        listview.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        listview.setFooterDividersEnabled(false);
        listview.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
        listview.setOnScrollListener(this);
        listview.removeFooterView(footer);
    }

    /**
     * Rebuilds the rows after the activity runs a new search. The list is cleared first because
     * the activity's shared list already holds every loaded user, and appending again would
     * duplicate rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchActivity_SearchInModulesAndChannels event) {
        if (mListItems_Requests != null)
            mListItems_Requests.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        Updata_mListItems_Requests(mActivity.module_data_search.getUser());
    }

    /**
     * Together with onResume, this keeps the fragment subscribed only while it is resumed, so
     * search events posted while it is paused are not delivered here.
     */
    @Override
    public void onPause() {
        super.onPause();
        //Unregister EventBus
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Register EventBus
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Load the next page once the end of the list is reached
        if (flag) {
            // Paging also requires at least one full page of rows, so a first result shorter than
            // limit never triggers a request.
            if (mListItems_Requests.size() >= mActivity.limit) {
                // The request fires when the last visible position reaches the list end. For
                // example, with 20 rows, first at 12 and 8 visible, 12 + 8 == 20.
                if (first + visible == total) {
                    Map<String, String> params = new HashMap<>();
                    params.put("q", mActivity.SearchKey);
                    params.put("type", "user");
                    // The page number is derived from the shared user count. For example, 20
                    // loaded users with a limit of 10 give 20 / 10 = 2, so page 3 is requested.
                    int page = (int) (Math.ceil(AppUtils.sizeOf(mActivity.module_data_search.getUser()) / mActivity.limit) + 1);
                    // The module id and page number go into the path, for example
                    // "/module/search/m5-page:3.panel" for module 5 and page 3. The query text and
                    // type "user" are sent as parameters.
                    ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/module/search/m" + mActivity.module_id + "-page:" + page + ".panel", ApiRequester.GET, params, SearchUser);
                }
            }
        }
    }

    /**
     * Left empty; only onScroll matters for paging, but the interface requires this method.
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    /**
     * Binds SearchUserModel rows and handles follow, unfollow and pending withdrawal for each row.
     * Each follow change updates the row model's isFollowed value and posts a ChangeFollowers
     * event with the channel id.
     */
    public final class SearchUserListAdapter extends BaseAdapter {
        private Activity context;
        private ArrayList<SearchUserModel> items;
        private LayoutInflater inflater;

        public final class ViewHolder {
            public TextView nicknameView, fullNameView, followTextView, followedTextView, pendingTextView;
            public SelectableRoundedImageView avatarImage;
            public RippleView rippleLayout;
            public LinearLayout followLayout, progressLayout, followedLayout, pendingLayout;
            /**
             * Set on every bind, so request callbacks can tell whether this recycled row still
             * shows the position that started the request.
             */
            public int position;
        }

        /**
         * The list is kept by reference rather than copied, which is how the fragment's appends
         * and clears reach the adapter.
         */
        public SearchUserListAdapter(Activity mContext, ArrayList<SearchUserModel> items) {
            this.context = mContext;
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position itself rather than the model; row data is read from items
            // directly throughout.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and styled only for new rows, and recycled rows reuse the holder
            // stored in the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.row_search_user_fragment, parent, false);
                holder = new ViewHolder();
                holder.nicknameView = (TextView) view.findViewById(R.id.search_user_nickname);
                holder.nicknameView.setGravity(AppConfig.labelGravity);
                holder.fullNameView = (TextView) view.findViewById(R.id.search_user_fullname);
                holder.fullNameView.setGravity(AppConfig.labelGravity);
                holder.avatarImage = (SelectableRoundedImageView) view.findViewById(R.id.search_user_img);
                holder.rippleLayout = (RippleView) view.findViewById(R.id.rippleLayoutSearchUsers);
                holder.followLayout = (LinearLayout) view.findViewById(R.id.row_search_user_fragment_llFollowChannel);
                holder.followedLayout = (LinearLayout) view.findViewById(R.id.row_search_user_fragment_llFollowed);
                holder.pendingLayout = (LinearLayout) view.findViewById(R.id.row_search_user_fragment_llPending);
                holder.progressLayout = (LinearLayout) view.findViewById(R.id.progressBarFollow);
                ((ProgressBar) holder.progressLayout.getChildAt(0)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.appContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                holder.followTextView = (TextView) view.findViewById(R.id.row_search_user_fragment_tvFollow);
                holder.followedTextView = (TextView) view.findViewById(R.id.row_search_user_fragment_tvFollowed);
                holder.pendingTextView = (TextView) view.findViewById(R.id.row_search_user_fragment_tvPending);

                holder.nicknameView.setTypeface(App.typefaceRegular);
                holder.fullNameView.setTypeface(App.typefaceRegular);
                holder.followTextView.setTypeface(App.typefaceLight);
                holder.followedTextView.setTypeface(App.typefaceLight);
                holder.pendingTextView.setTypeface(App.typefaceLight);
                // The avatar is sized as a square whose side is App.sideMenuWidth.
                LinearLayout.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(App.sideMenuWidth, App.sideMenuWidth);
                holder.avatarImage.setLayoutParams(avatarLayoutParams);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.position = position;
            // Hidden on every bind so a recycled row does not keep a spinner from a request
            // started for another position.
            holder.progressLayout.setVisibility(View.GONE);


            // The row for the user's own stored channel id shows no follow control at all.
            if (!MySharedPreferences.getInstance().getString("CHANNELID", "-1").equals(items.get(position).getChannelId())) {
                // isFollowed "1" shows followed, "0" shows follow and "-1" shows pending. Any
                // other value leaves the three layouts as the recycled row had them.
                if (items.get(position).getIsFollowed().equals("1")) {
                    holder.followLayout.setVisibility(View.GONE);
                    holder.followedLayout.setVisibility(View.VISIBLE);
                    holder.pendingLayout.setVisibility(View.GONE);
                } else if (items.get(position).getIsFollowed().equals("0")) {
                    holder.followLayout.setVisibility(View.VISIBLE);
                    holder.followedLayout.setVisibility(View.GONE);
                    holder.pendingLayout.setVisibility(View.GONE);
                } else if (items.get(position).getIsFollowed().equals("-1")) {
                    holder.followLayout.setVisibility(View.GONE);
                    holder.followedLayout.setVisibility(View.GONE);
                    holder.pendingLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.followLayout.setVisibility(View.GONE);
                holder.followedLayout.setVisibility(View.GONE);
                holder.pendingLayout.setVisibility(View.GONE);
            }


            // The nickname is always shown, wrapped in parentheses, and the full name is hidden
            // when empty.
            holder.nicknameView.setText("(" + AppUtils.formatForDisplay(items.get(position).getNickname()) + ")");
            if (AppUtils.isNullOrEmpty(items.get(position).getFullName())) {
                holder.fullNameView.setVisibility(View.GONE);
            } else {
                holder.fullNameView.setVisibility(View.VISIBLE);
                holder.fullNameView.setText(AppUtils.formatForDisplay(items.get(position).getFullName()));
            }

            // With no avatar URL the default drawable is set directly, and otherwise the same
            // drawable serves as the placeholder while the image loads.
            if (AppUtils.isNullOrEmpty(items.get(position).getAvatar())) {
                holder.avatarImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
            } else {
                ImageLoader.with(mActivity).load(items.get(position).getAvatar()).placeholder(R.drawable.avatar).into(holder.avatarImage, null);
            }

            // Set On Item click
            holder.rippleLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // Opens the channel detail screen with the row's channel id under "ID", but
                    // only when the network check passes.
                    if (AppUtils.isNetworkAvailable(true)) {
                        Intent intent = new Intent(context, ChannelDetailActivity.class);
                        intent.putExtra("ID", items.get(position).getChannelId());
                        startActivity(intent);
                    }
                }
            });

            // This is a final copy, so the request callbacks below can change this row's layouts
            // while it is still bound to this position.
            final ViewHolder followHolder = holder;
            // Set Follow on Item Click
            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View followTextView) {
                    // The network is checked before login, so with no network nothing happens, and
                    // a logged-out user gets the login dialog.
                    if (AppUtils.isNetworkAvailable(true)) {
                        if (AppUtils.isLoggedIn()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("channel_id", items.get(position).getChannelId());
                            // Sends a POST to the followers endpoint with the row's channel_id.
                            // Every view change in the callbacks is guarded by the holder
                            // position, because the row may have been recycled by then.
                            ApiRequester.getInstance().request(AppConfig.followersUrl, ApiRequester.POST, params, new ResponseCallback() {
                                @Override
                                public void onStart() {
                                    if (followHolder.position == position) {
                                        followHolder.followLayout.setVisibility(View.GONE);
                                        followHolder.progressLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onSuccess(ApiResult result) {
                                    try {
                                        if (followHolder.position == position) {
                                            followHolder.progressLayout.setVisibility(View.GONE);
                                        }
                                        JSONObject object = new JSONObject(AppUtils.bodyToString((Object) result.body));
                                        // The response code decides the new state: 200 means
                                        // followed and sets "1", 202 means a pending request and
                                        // sets "-1". Any other code changes no model value.
                                        switch (object.getInt("code")) {
                                            case 200:
                                                followHolder.followedLayout.setVisibility(View.VISIBLE);
                                                items.get(position).setIsFollowed("1");
                                                EventBus.getDefault().post(new ChangeFollowers(items.get(position).getChannelId(), "Followed"));
                                                break;
                                            case 202:
                                                followHolder.pendingLayout.setVisibility(View.VISIBLE);
                                                items.get(position).setIsFollowed("-1");
                                                EventBus.getDefault().post(new ChangeFollowers(items.get(position).getChannelId(), "Pending"));
                                                break;
                                        }
                                        // Rebinding all rows shows the state from the model, which
                                        // restores the follow layout after an unhandled code and
                                        // corrects any recycled row whose layout was changed above
                                        // without a position check.
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        // On a parse error the follow button returns for this row,
                                        // and the model is left unchanged.
                                        if (followHolder.position == position)
                                            followHolder.followLayout.setVisibility(View.VISIBLE);
                                        AppUtils.logException(ex);
                                    }
                                }

                                @Override
                                public void onFailure(ApiResult result) {
                                    // On failure the follow button returns and the server body is
                                    // shown as a toast.
                                    if (followHolder.position == position) {
                                        followHolder.progressLayout.setVisibility(View.GONE);
                                        followHolder.followLayout.setVisibility(View.VISIBLE);
                                    }
                                    AppUtils.showToast((Context) mActivity, (Object) result.body);
                                }
                            });
                        } else {
                            AppUtils.showLoginDialog((Context) context);
                        }
                    }
                }
            });

            // Set UnFollow on Item Click
            holder.followedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View followedTextView) {
                    // Only a login check happens here, and the network is checked when unfollow is
                    // confirmed in the dialog.
                    if (AppUtils.isLoggedIn()) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_unfollow);

                        SelectableRoundedImageView UserImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
                        Button unfollow = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
                        Button cancel = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
                        TextView tv = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

                        if (AppUtils.isNullOrEmpty(items.get(position).getAvatar())) {
                            UserImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
                        } else {
                            ImageLoader.with(mActivity).load(items.get(position).getAvatar()).placeholder(R.drawable.avatar).into(UserImage, null);
                        }

                        // The dialog message is filled with the full name followed by the nickname
                        // in parentheses. An empty full name leaves just "(nickname)".
                        String FullName = items.get(position).getFullName() + "(" + items.get(position).getNickname() + ")";

                        tv.setTypeface(App.typefaceRegular);
                        tv.setText(String.format(getString(R.string.unfollow_dialog_message), FullName));
                        unfollow.setTypeface(App.typefaceMedium);
                        unfollow.setText(context.getResources().getString(R.string.unfollow));
                        cancel.setTypeface(App.typefaceMedium);
                        cancel.setText(context.getResources().getString(R.string.cancel));

                        unfollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming sends a POST to the cancel-follow endpoint. The
                                // dialog closes when the request starts, and the followed layout
                                // gives way to the spinner.
                                if (AppUtils.isNetworkAvailable(true)) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("channel_id", items.get(position).getChannelId());
                                    ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, params, new ResponseCallback() {
                                        @Override
                                        public void onStart() {
                                            dialog.dismiss();
                                            if (followHolder.position == position) {
                                                followHolder.progressLayout.setVisibility(View.VISIBLE);
                                                followHolder.followedLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(ApiResult result) {
                                            if (followHolder.position == position) {
                                                followHolder.progressLayout.setVisibility(View.GONE);
                                                followHolder.followLayout.setVisibility(View.VISIBLE);
                                            }
                                            // The model is set to "0" whether or not the row is
                                            // still bound, so a later bind shows the follow
                                            // button. This path calls no notifyDataSetChanged.
                                            items.get(position).setIsFollowed("0");
                                            EventBus.getDefault().post(new ChangeFollowers(items.get(position).getChannelId(), "CancelFollow"));
                                        }

                                        @Override
                                        public void onFailure(ApiResult result) {
                                            // On failure the followed layout comes back, so the
                                            // row still shows the old state.
                                            if (followHolder.position == position) {
                                                followHolder.progressLayout.setVisibility(View.GONE);
                                                followHolder.followedLayout.setVisibility(View.VISIBLE);
                                            }
                                            AppUtils.showToast((Context) mActivity, (Object) result.body);
                                        }
                                    });
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        AppUtils.showLoginDialog((Context) context);
                    }
                }
            });

            // Set Pending on Item Click
            holder.pendingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pendingTextView) {
                    // Withdrawing a pending request reuses the unfollow dialog and the same
                    // cancel-follow endpoint, but hides and restores the pending layout instead of
                    // the followed one.
                    if (AppUtils.isLoggedIn()) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_unfollow);

                        SelectableRoundedImageView UserImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
                        Button unfollow = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
                        Button cancel = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
                        TextView tv = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);

                        if (AppUtils.isNullOrEmpty(items.get(position).getAvatar())) {
                            UserImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
                        } else {
                            ImageLoader.with(mActivity).load(items.get(position).getAvatar()).placeholder(R.drawable.avatar).into(UserImage, null);
                        }

                        String FullName = items.get(position).getFullName() + "(" + items.get(position).getNickname() + ")";

                        tv.setTypeface(App.typefaceRegular);
                        tv.setText(String.format(context.getResources().getString(R.string.unfollow_dialog_message), FullName));
                        unfollow.setTypeface(App.typefaceMedium);
                        unfollow.setText(context.getResources().getString(R.string.unfollow));
                        cancel.setTypeface(App.typefaceMedium);
                        cancel.setText(context.getResources().getString(R.string.cancel));

                        unfollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isNetworkAvailable(true)) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("channel_id", items.get(position).getChannelId());
                                    ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, params, new ResponseCallback() {
                                        @Override
                                        public void onStart() {
                                            dialog.dismiss();
                                            if (followHolder.position == position) {
                                                followHolder.progressLayout.setVisibility(View.VISIBLE);
                                                followHolder.pendingLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(ApiResult result) {
                                            if (followHolder.position == position) {
                                                followHolder.progressLayout.setVisibility(View.GONE);
                                                followHolder.followLayout.setVisibility(View.VISIBLE);
                                            }
                                            // A withdrawn request leaves the user unfollowed, so
                                            // the model goes back to "0" and a CancelFollow event
                                            // is posted.
                                            items.get(position).setIsFollowed("0");
                                            EventBus.getDefault().post(new ChangeFollowers(items.get(position).getChannelId(), "CancelFollow"));
                                        }

                                        @Override
                                        public void onFailure(ApiResult result) {
                                            if (followHolder.position == position) {
                                                followHolder.progressLayout.setVisibility(View.GONE);
                                                followHolder.pendingLayout.setVisibility(View.VISIBLE);
                                            }
                                            AppUtils.showToast((Context) mActivity, (Object) result.body);
                                        }
                                    });
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        AppUtils.showLoginDialog((Context) context);
                    }
                }
            });
            return view;
        }
    }
}
