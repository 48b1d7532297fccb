/*
 * Shows one channel's page: a cover and avatar header, follow controls, an overflow menu and a
 * tabbed pager of requests, following, followers, comments and content; for the owner it also
 * offers profile editing, image changes and video uploads. onCreate reads the channel key from the
 * intent, binds the views, sizes the header and requests the channel panel, and the success
 * callback fills the shared lists before setUpViewPager builds the tabs. fragmentList, TabTitles
 * and subtitleList must stay index-aligned with the tab position fields, which depend on
 * AppConfig.leftToRight. An image change runs gallery or camera, then crop, then a signed-upload
 * request, then an upload whose completion event posts the result to the profile update endpoint,
 * with NowUploading naming avatar or cover at every step. Follow, unfollow and profile changes are
 * posted on the EventBus so fragments and the drawer can refresh.
 */
package org.cyvoza.vidanama.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.rey.material.widget.Switch;
import com.scrollablelayout.ScrollableLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ChangeFollowers;
import org.cyvoza.vidanama.EventBusModel.ChannelDetailActivity_UpdateDescription;
import org.cyvoza.vidanama.EventBusModel.ChannelDetailFollowedFragment_Update;
import org.cyvoza.vidanama.EventBusModel.ChannelDetailFollowersFragment_Update;
import org.cyvoza.vidanama.EventBusModel.NavigationDrawerFragment_Update;
import org.cyvoza.vidanama.EventBusModel.UploadLibraryModel;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.adapter.ChannelTabPagerAdapter;
import org.cyvoza.vidanama.dialog.MyProgressDialog;
import org.cyvoza.vidanama.floatingactionmenu.FloatingActionButton;
import org.cyvoza.vidanama.floatingactionmenu.FloatingActionMenu;
import org.cyvoza.vidanama.fragments.BaseFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailCommentsFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailDetailFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailFollowedFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailFollowersFragment;
import org.cyvoza.vidanama.fragments.ChannelDetailRequestsFragment;
import org.cyvoza.vidanama.gestures.commons.circle.CircleGestureImageView;
import org.cyvoza.vidanama.gestures.commons.circle.CircleImageView;
import org.cyvoza.vidanama.gestures.views.GestureImageView;
import org.cyvoza.vidanama.model.ChannelDetailDetailModel;
import org.cyvoza.vidanama.model.ChannelDetailFollowersModel;
import org.cyvoza.vidanama.model.PopupModel;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.utils.Animations;
import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.SelectableRoundedImageView;
import org.cyvoza.vidanama.utils.TextViewMaterialIcons;
import org.cyvoza.vidanama.webservices.COMMENT_MODEL;
import org.cyvoza.vidanama.webservices.ChannelDetails;
import org.cyvoza.vidanama.webservices.Data_ChannelDetails;
import org.cyvoza.vidanama.webservices.Module_data_channel_detail;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SCREEN_SHOT;
import org.cyvoza.vidanama.webservices.RESOLUTION_IMAGE_SQUARE;
import org.cyvoza.vidanama.webservices.VIDEOS;

import unnamed.ShareChooser;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.PermissionCallback;
import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.ZoomSettings;
import unnamed.PositionAnimator;
import unnamed.AppUtils;
import unnamed.DialogAction;
import unnamed.AppDialog;
import unnamed.PickerListener;

import static org.cyvoza.vidanama.upload_library.UploadState.*;

/**
 * Implements View.OnClickListener so one onClick switch serves the toolbar, header images, follow
 * buttons and both video actions; dialogs and the popup menu attach their own anonymous listeners.
 */
public class ChannelDetailActivity extends BaseActivity implements View.OnClickListener
{
	//Activity
	private Activity							mActivity;

	//Tag
	final static public String					type								= "channel";

	//Layout
	private DrawerLayout						Drawer;
	/**
	 * Kept as a field so the choice listeners built in openImageDialog can dismiss the dialog
	 * after starting the gallery, the camera or a delete.
	 */
	private Dialog								imageListDialog;
	/**
	 * followChannel, followedChannel and pendingChannel are alternative follow-state buttons: the
	 * load callback makes one visible by isFollowed, and each follow or unfollow click hides the
	 * tapped one and shows progressBarFollow until the response picks the next one.
	 */
	private LinearLayout						llShare, llMenu, progressBarFollow, channelHeader, llOverflow, followChannel, followedChannel, pendingChannel, channelTitleLayout;
	/**
	 * Shown by setUpViewPager when a visitor opens a private channel that they do not follow or
	 * whose follow is pending.
	 */
	private CardView							PrivateLayout;
	/**
	 * Bound to the edit dialog and reassigned each time it opens; the update callback and the
	 * delete choice write into it, so both expect the dialog to have been opened first.
	 */
	private ImageView							ivEditChannelCover;
	/**
	 * Zoomable full-screen copies of the cover and avatar; their position animators open them from
	 * the header thumbnails, and the listeners set in initializeControlls hide them once an exit
	 * reaches position 0.
	 */
	private GestureImageView					cover_full_image;
	private CircleGestureImageView				avatarFullImage;
	/**
	 * PB_Loading covers the page until the panel response is handled; imageLoadingProgress shows
	 * while a full-size cover or avatar loads in a viewer and is hidden on load or back press.
	 */
	private SpinKitView							PB_Loading, imageLoadingProgress;
	/**
	 * Holds the record and pick video actions; initializeControlls hides it for anyone but the
	 * owner.
	 */
	private FloatingActionMenu					floating_action_menu;
	/**
	 * Shown when the panel request fails with code -1; its retry ripple restarts the activity with
	 * the same intent.
	 */
	private RelativeLayout						empty_LayoutParent;
	/**
	 * Avatar preview inside the edit dialog, reassigned each time the dialog opens.
	 */
	private SelectableRoundedImageView			ivEditChannelAvatar;
	/**
	 * isAvatar picks the target of the image flow and is read by openImageDialog and
	 * onActivityResult; hasCover and hasAvatar record whether a real image URL exists and gate
	 * both the full-image tap and the delete choice.
	 */
	public boolean								isAvatar, hasCover, hasAvatar;
	/**
	 * Laid over the cover with the same size, set in setComponentsDimensions.
	 */
	private View								gradientView;

	//Toolbar
	private TextViewMaterialIcons				fontIconOverflow;
	private TextView							tvChanelFullname, empty_tvConnectionError, tvChannelTitleHeader;
	/**
	 * Reassigned each time openEditChannelDetailsDialog runs; the save listener reads them back
	 * from the current dialog.
	 */
	private EditText							edChannelFirstName, edChannelLastName, edChannelTitle, edChannelDescriptions;

	//Image
	private Uri									fileUri, uriAvatar;

	//Number
	public int									requests_tab_position = 0, following_tab_position = 1, followers_tab_position = 2, comment_tab_position = 3, content_tab_position = 4;
	/**
	 * cover_height is a quarter of the effective screen width, set in setComponentsDimensions; it
	 * also sizes the edit dialog's cover and feeds max_scroll.
	 */
	private int									cover_height, sub_header_height;
	/**
	 * Set only inside setMaxScrollSize's layout listener as cover_height plus the title block
	 * height, so it stays 0 until that first layout pass.
	 */
	int											max_scroll;
	public final float							Limit								= 20;
	/**
	 * These ids are stored in overflow_ids and compared in the popup row click, so they must stay
	 * distinct.
	 */
	private int									ABUSE_REPORT_ID						= 0, EDIT_PROFILE_ID = 1;

	/**
	 * UploadId is what AppUtils.startUpload returned and filters upload events to this activity's
	 * upload; accessMode is the channel's access string captured in setUpViewPager and read by
	 * UpdateTabText.
	 */
	private String								UploadId, accessMode;
	/**
	 * Filled once from the panel response; the lists here are public, so other code may read them
	 * after loading.
	 */
	public List<COMMENT_MODEL>					mListItems_Comments					= new ArrayList<>();
	/**
	 * TYPE falls back to "SignupAsGuest" when the preference is missing; CHANNEL_ID holds the id
	 * or nickname from the intent until the load callback replaces it with the server id.
	 */
	public String								TYPE, CHANNEL_ID;
	/**
	 * One ChannelDetailDetailModel per video, built from the response's VIDEOS entries.
	 */
	public ArrayList<ChannelDetailDetailModel>	mListItems_Detail					= new ArrayList<>();
	public List<ChannelDetailFollowersModel>	mListItems_followers				= new ArrayList<>(), mListItems_requests = new ArrayList<>(), mListItems_following = new ArrayList<>();
	/**
	 * A single pulse animation shared by whichever delayed follow-state runnable fires.
	 */
	private Animation							anim;

	//Lists
	private ArrayList<String>					overflow_titles						= new ArrayList<>();
	/**
	 * overflow_ids, overflow_titles and overflow_icons are parallel: index i of each describes one
	 * popup item, and every insert adds to all three at the same index.
	 */
	private ArrayList<String>					overflow_icons						= new ArrayList<>();
	private ArrayList<Integer>					overflow_ids						= new ArrayList<>();

	//Pager
	private ViewPager							mViewPager;
	/**
	 * Its helper's currentContainer must point at the fragment on screen; setUpViewPager and the
	 * page listener keep it in step.
	 */
	private ScrollableLayout					mScrollableLayout;
	/**
	 * Index i is the fragment of tab i, so every reorder or removal must also be applied to
	 * TabTitles and subtitleList.
	 */
	private List<BaseFragment>					fragmentList;
	/**
	 * Replaced wholesale by updatePagerAdapter whenever a tab subtitle changes.
	 */
	private ChannelTabPagerAdapter				adapter;

	//Objects
	private Gson								Gson								= new Gson();
	private TabLayout							mTabLayout;
	/**
	 * Null until the panel loads; click handlers and dialog buttons check it before use.
	 */
	public Module_data_channel_detail			channel;
	private PositionAnimator					avatarFullAnimator, coverFullAnimator;
	/**
	 * True when the intent's id or nickname matches the signed-in user's stored CHANNELID or
	 * NICKNAME.
	 */
	public boolean								EDIT;
	/**
	 * "" when idle, "Avatar" or "Cover" while an image change or delete is in flight; reset to ""
	 * once the update response is handled.
	 */
	private String								NowUploading						= "";
	/**
	 * Tab subtitles holding the counts, index-aligned with TabTitles.
	 */
	private List<String>						subtitleList						= new ArrayList<>();
	/**
	 * Replaced in the load callback with the owner or visitor title array from resources.
	 */
	private List<String>						TabTitles							= new ArrayList<>();

	//CircleImageView
	private ImageView							mIvChannelCover;
	/**
	 * The header avatar; it also serves as the start view for the avatar viewer's enter animation.
	 */
	private CircleImageView						mIvChannelAvatar;

	/**
	 * Handles the channel panel. It starts the header entrance animations, parses the body with
	 * Gson and, for a module whose model is "Channel", builds the fragment list, titles, overflow
	 * item, follow button, images, lists and subtitles before calling setUpViewPager. Any
	 * exception, including a bad number in isFollowed or a duration, is logged and ends the setup
	 * where it occurred, leaving PB_Loading visible.
	 */
	private ResponseCallback					ChannelDetailActivity_LoadChannelDetailAndModulesInThisPage			= new ResponseCallback()
																													{
																														@Override
																														public void onSuccess(ApiResult response)
																														{
																															try
																															{
																																// The header parts become visible before their
																																// animations start so the animations run on shown
																																// views.
																																mTabLayout.setVisibility(View.VISIBLE);
																																channelHeader.setVisibility(View.VISIBLE);
																																channelTitleLayout.setVisibility(View.VISIBLE);
																																Animation in_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_animation);
																																mIvChannelCover.startAnimation(in_animation);
																																gradientView.startAnimation(in_animation);
																																gradientView.setVisibility(View.VISIBLE);
																																// Each start offset sums the view's width and the
																																// widths of the views between it and its edge:
																																// llShare starts llShare.getWidth() plus
																																// llOverflow.getWidth() away, and the full name
																																// starts its own width plus the avatar and menu
																																// widths away on the other side.
																																Animations.StartAnim(llOverflow, llOverflow.getWidth(), 500L);
																																Animations.StartAnim(llShare, llShare.getWidth() + llOverflow.getWidth(), 1000L);
																																Animations.StartAnim(tvChannelTitleHeader, -(tvChannelTitleHeader.getWidth() + llMenu.getWidth()), 1000L);
																																Animations.StartAnim(mIvChannelAvatar, -(mIvChannelAvatar.getWidth() + llMenu.getWidth()), 1000L);
																																Animations.StartAnim(tvChanelFullname, -(tvChanelFullname.getWidth() + mIvChannelAvatar.getWidth() + llMenu.getWidth()), 1500L);
																																// A null model or null data skips straight to hiding
																																// the spinner and measuring the scroll size.
																																ChannelDetails Model = Gson.fromJson(AppUtils.bodyToString(response.body), ChannelDetails.class);
																																if (Model != null && Model.getData() != null)
																																{
																																	for (Data_ChannelDetails dataChannelDetails : Model.getData())
																																	{
																																		// Only modules modelled as "Channel" are used; each
																																		// match runs the whole setup, so the lists and
																																		// fragments assume a single such module.
																																		if (dataChannelDetails.getModule().getModel().equals("Channel"))
																																		{
																																			channel = dataChannelDetails.getModule_data();
																																			// The owner gets a requests fragment first, the
																																			// owner title array and an Edit item at the head of
																																			// the overflow menu, and the follow button stays
																																			// hidden.
																																			if (EDIT)
																																			{
																																				followChannel.setVisibility(View.GONE);
																																				TabTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.channel_tab_titles_owner)));
																																				fragmentList.add(ChannelDetailRequestsFragment.newInstance());
																																				//overflow menu
																																				overflow_ids.add(0, EDIT_PROFILE_ID);
																																				overflow_titles.add(0, getString(R.string.edit));
																																				overflow_icons.add(0, getString(R.string.icon_font_mode_edit));
																																			}
																																			else
																																			{
																																				// Visitors get the visitor title array, no requests
																																				// fragment and an abuse report item at the head of
																																				// the overflow menu.
																																				TabTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.channel_tab_titles_others)));
																																				//overflow menu
																																				overflow_ids.add(0, ABUSE_REPORT_ID);
																																				overflow_titles.add(0, getString(R.string.abuse_report));
																																				overflow_icons.add(0, getString(R.string.icon_font_flag));
																																			}
																																			// Appended in the non-mirrored tab order following,
																																			// followers, comments, content, after requests at
																																			// index 0 for the owner.
																																			fragmentList.add(ChannelDetailFollowedFragment.newInstance());
																																			fragmentList.add(ChannelDetailFollowersFragment.newInstance());
																																			fragmentList.add(ChannelDetailCommentsFragment.newInstance());
																																			fragmentList.add(ChannelDetailDetailFragment.newInstance());
																																			if (AppConfig.leftToRight)
																																			{
																																				// leftToRight uses the mirrored tab positions set in
																																				// initializeControlls, so titles and fragments are
																																				// reversed to match. subtitleList is not reversed
																																				// because it is filled by position below.
																																				Collections.reverse(TabTitles);
																																				Collections.reverse(fragmentList);
																																			}
																																			// From here CHANNEL_ID is the server id even if the
																																			// intent carried a nickname, so follow, unfollow,
																																			// the abuse report and the change events all send
																																			// the id.
																																			if (!CHANNEL_ID.equals(channel.getId()))
																																			{
																																				CHANNEL_ID = channel.getId();
																																			}
																																			if (!EDIT)
																																			{
																																				anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_animation_pulse);
																																				// isFollowed "1" shows the followed button, "0" the
																																				// follow button and "-1" the pending button, each
																																				// after 2000 ms with the pulse so it appears after
																																				// the header animations; a non-numeric value throws
																																				// into the outer catch.
																																				if (Integer.valueOf(dataChannelDetails.getModule_data().getIsFollowed()) == 1)
																																				{
																																					App.mainHandler.postDelayed(new Runnable()
																																					{
																																						@Override
																																						public void run()
																																						{
																																							followedChannel.startAnimation(anim);
																																							followedChannel.setVisibility(View.VISIBLE);
																																						}
																																					}, 2000);
																																				}
																																				else if (Integer.valueOf(channel.getIsFollowed()) == 0)
																																				{
																																					App.mainHandler.postDelayed(new Runnable()
																																					{
																																						@Override
																																						public void run()
																																						{
																																							followChannel.startAnimation(anim);
																																							followChannel.setVisibility(View.VISIBLE);
																																						}
																																					}, 2000);
																																				}
																																				else if (Integer.valueOf(channel.getIsFollowed()) == -1)
																																				{
																																					App.mainHandler.postDelayed(new Runnable()
																																					{
																																						@Override
																																						public void run()
																																						{
																																							pendingChannel.startAnimation(anim);
																																							pendingChannel.setVisibility(View.VISIBLE);
																																						}
																																					}, 2000);
																																				}
																																			}
																																			//set Imageloaders
																																			if (AppUtils.isNullOrEmpty(channel.getPhoto().getSize320()))
																																			{
																																				// With hasCover false, a tap on the cover does
																																				// nothing and the edit dialog hides the delete
																																				// choice for the cover.
																																				hasCover = false;
																																				mIvChannelCover.setImageDrawable(AppUtils.getDrawable(R.drawable.bgprofile));
																																			}
																																			else
																																			{
																																				hasCover = true;
																																				// Loads the 320 size first, then on completion the
																																				// 960 size with the current drawable as placeholder,
																																				// so the header sharpens without falling back to the
																																				// default image.
																																				ImageLoader.with(mActivity).load(channel.getPhoto().getSize320()).placeholder(R.drawable.bgprofile).into(mIvChannelCover,
																																						new ImageLoadCallback()
																																						{
																																							@Override
																																							public void onLoadComplete()
																																							{
																																								if (!AppUtils.isNullOrEmpty(channel.getPhoto().getSize960()))
																																								{
																																									ImageLoader.with(mActivity).load(channel.getPhoto().getSize960()).
																																											placeholder(mIvChannelCover.getDrawable()).
																																											into(mIvChannelCover, null);
																																								}
																																							}
																																						});
																																			}
																																			// The 96 size decides whether an avatar exists; the
																																			// same check is repeated after an avatar update and
																																			// in the edit dialog.
																																			if (AppUtils.isNullOrEmpty(channel.getUsers().getAvatar().getSize96()))
																																			{
																																				hasAvatar = false;
																																				mIvChannelAvatar.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
																																			}
																																			else
																																			{
																																				hasAvatar = true;
																																				ImageLoader.with(mActivity).load(channel.getUsers().getAvatar().getSize96()).
																																						placeholder(R.drawable.avatar).into(mIvChannelAvatar, null);
																																			}
																																			// Builds "First Last(nick)", with nullToEmpty
																																			// turning any missing part into an empty string.
																																			tvChanelFullname.setText(AppUtils.nullToEmpty(channel.getUsers().getName()) + " " + AppUtils.nullToEmpty(channel.getUsers().getFamily()) + "(" + AppUtils.nullToEmpty(channel.getUsers().getNickname()) + ")");
																																			tvChannelTitleHeader.setText(channel.getTitle());
																																			// Selecting the TextView is what lets a marquee
																																			// ellipsize scroll, if the layout sets one.
																																			tvChannelTitleHeader.setSelected(true);
																																			//set Data
																																			mListItems_Comments.addAll(channel.getComments());
																																			// Maps each video to a detail row: id, title,
																																			// description, counts, payment fields, a formatted
																																			// duration and the first screenshot's 320 URL.
																																			for (VIDEOS videoDetails : channel.getVideos())
																																			{
																																				ChannelDetailDetailModel Video = new ChannelDetailDetailModel();
																																				Video.setId(videoDetails.getId());
																																				Video.setTxt1(videoDetails.getTitle());
																																				Video.setTxt2(videoDetails.getDescription());
																																				Video.setLikes(videoDetails.getLikes());
																																				Video.setVisited(videoDetails.getVisited());
																																				Video.setTimestamp(videoDetails.getTimestamp());
																																				Video.setFinancial_status(videoDetails.getFinancial_status());
																																				Video.setAmount(videoDetails.getAmount());
																																				Video.setPurchased(videoDetails.getPurchased());
																																				Video.setPayment_url(videoDetails.getPayment_url());
																																				if (!AppUtils.isNullOrEmpty(videoDetails.getDuration()))
																																				{
																																					// The duration string is parsed as a long before
																																					// formatting; a non-numeric duration throws into the
																																					// outer catch.
																																					Video.setTime(AppUtils.formatDuration(Long.valueOf(videoDetails.getDuration())));
																																				}
																																				// A video without screenshots gets an empty URL
																																				// rather than null.
																																				if (videoDetails.getScreenshots().size() > 0)
																																				{
																																					Video.setUrl(videoDetails.getScreenshots().get(0).getSize320());
																																				}
																																				else
																																				{
																																					Video.setUrl("");
																																				}
																																				mListItems_Detail.add(Video);
																																			}
																																			mListItems_followers.addAll(channel.getFollowers());
																																			mListItems_following.addAll(channel.getFollowing());
																																			mListItems_requests.addAll(channel.getRequests());
																																			if (AppConfig.leftToRight)
																																			{
																																				// With leftToRight the positions run content 0,
																																				// comment 1, followers 2, following 3, requests 4.
																																				// So these inserts land at indexes 0 to 4 in turn,
																																				// each at the current end of the list.
																																				// ArrayList.add(index, value) throws when the index
																																				// is past the size, so the inserts must keep this
																																				// ascending order.
																																				subtitleList.add(content_tab_position, channel.getContentCount());
																																				subtitleList.add(comment_tab_position, channel.getCommentCount());
																																				subtitleList.add(followers_tab_position, channel.getFollowerCount());
																																				subtitleList.add(following_tab_position, Integer.toString(channel.getFollowingCount()));
																																				subtitleList.add(requests_tab_position, channel.getFollowerRequestCount());
																																			}
																																			else
																																			{
																																				// Without leftToRight the positions are 0 to 4 in
																																				// this order, so each insert also lands at the
																																				// current end of the list.
																																				subtitleList.add(requests_tab_position, channel.getFollowerRequestCount());
																																				subtitleList.add(following_tab_position, Integer.toString(channel.getFollowingCount()));
																																				subtitleList.add(followers_tab_position, channel.getFollowerCount());
																																				subtitleList.add(comment_tab_position, channel.getCommentCount());
																																				subtitleList.add(content_tab_position, channel.getContentCount());
																																			}
																																			// Called only after fragmentList, TabTitles and
																																			// subtitleList are complete, since setUpViewPager
																																			// trims and binds all three.
																																			setUpViewPager();
																																		}
																																	}
																																}
																																// Runs on every successful parse, whether or not a
																																// "Channel" module was found, but is skipped when an
																																// exception was thrown earlier.
																																PB_Loading.setVisibility(View.GONE);
																																setMaxScrollSize();
																															}
																															catch (Exception e)
																															{
																																AppUtils.logException(e);
																															}
																														}

																														@Override
																														public void onFailure(ApiResult response)
																														{
																															// The spinner is hidden first so it goes away even
																															// when the error body cannot be parsed.
																															PB_Loading.setVisibility(View.GONE);
																															try
																															{
																																JSONObject jObj = new JSONObject(AppUtils.bodyToString(response.body));
																																// Code 404 opens the not-found page, -1 reveals the
																																// retry layout, and any other code shows the
																																// server's message.
																																if (jObj.getInt("code") == 404)
																																{
																																	AppUtils.showPageNotFound(mActivity);
																																}
																																else if (jObj.getInt("code") == -1)
																																{
																																	empty_LayoutParent.setVisibility(View.VISIBLE);
																																}
																																else
																																{
																																	AppUtils.showErrorMessage(mActivity, response.body);
																																}
																															}
																															catch (Exception e)
																															{
																																AppUtils.logException(e, false);
																															}
																														}
																													};

	/**
	 * Handles a follow request. The server code picks the next button: 200 followed, 202 pending,
	 * anything else the follow button again.
	 */
	private ResponseCallback					ChannelDetailActivity_FollowChannel									= new ResponseCallback()
																													{
																														@Override
																														public void onSuccess(ApiResult response)
																														{
																															// Posted before parsing, so the following tab
																															// refreshes whatever code comes back.
																															EventBus.getDefault().post(new ChannelDetailFollowedFragment_Update());
																															progressBarFollow.setVisibility(View.GONE);
																															try
																															{
																																JSONObject jObj = new JSONObject(AppUtils.bodyToString(response.body));
																																int code = jObj.getInt("code");
																																switch (code)
																																{
																																	case 200:
																																		// A confirmed follow also asks the followers tab to
																																		// refresh and posts a "Followed" change for this
																																		// channel.
																																		followedChannel.setVisibility(View.VISIBLE);
																																		EventBus.getDefault().post(new ChannelDetailFollowersFragment_Update());
																																		EventBus.getDefault().post(new ChangeFollowers(CHANNEL_ID, "Followed"));
																																		break;
																																	case 202:
																																		// A 202 shows the pending button and posts a
																																		// "Pending" change; the followers tab is not
																																		// refreshed.
																																		pendingChannel.setVisibility(View.VISIBLE);
																																		EventBus.getDefault().post(new ChangeFollowers(CHANNEL_ID, "Pending"));
																																		break;
																																	default:
																																		followChannel.setVisibility(View.VISIBLE);
																																		break;
																																}
																															}
																															catch (Exception e)
																															{
																																// A body that cannot be parsed is attached to the
																																// crash report with the channel id, and the follow
																																// button comes back so the user can retry.
																																ACRA.getErrorReporter().putCustomData("Follow Channel Problem success", response.body);
																																ACRA.getErrorReporter().putCustomData("owner ChannelID", CHANNEL_ID);
																																followChannel.setVisibility(View.VISIBLE);
																																AppUtils.logException(e, true);
																															}
																														}

																														@Override
																														public void onFailure(ApiResult response)
																														{
																															// On failure the follow button returns in place of
																															// the progress indicator.
																															progressBarFollow.setVisibility(View.GONE);
																															followChannel.setVisibility(View.VISIBLE);
																															AppUtils.showErrorMessage(mActivity, response.body);
																														}
																													};

	/**
	 * Handles every profile update: edited text fields, the access switch, an image delete and a
	 * finished upload. Whatever was sent, the response's name, family, title, description and
	 * access are compared with channel and copied in where they differ, and NowUploading decides
	 * whether avatar or cover data is read.
	 */
	private ResponseCallback					ChannelDetailActivityUpdateUserAndChannelInfo						= new ResponseCallback()
																													{
																														@Override
																														public void onSuccess(ApiResult response)
																														{
																															// The no-argument form ends the loading state opened
																															// before the request.
																															MyProgressDialog.Simple_Material_Loading();
																															try
																															{
																																JSONObject jObj = new JSONObject(AppUtils.bodyToString(response.body));
																																JSONObject data = jObj.getJSONObject("data");
																																// Reads the avatar object from data.avatar; after a
																																// delete it comes back without URLs and the default
																																// drawable is shown.
																																if (!AppUtils.isNullOrEmpty(NowUploading) && NowUploading.equals("Avatar"))
																																{
																																	channel.getUsers().setAvatar(Gson.fromJson(AppUtils.bodyToString(data.getString("avatar")), RESOLUTION_IMAGE_SQUARE.class));
																																	// The six avatar sizes are stored as AvatarSize1 to
																																	// AvatarSize6, from 64 to 640.
																																	MySharedPreferences.getInstance().setPreference("AvatarSize1", channel.getUsers().getAvatar().getSize64());
																																	MySharedPreferences.getInstance().setPreference("AvatarSize2", channel.getUsers().getAvatar().getSize96());
																																	MySharedPreferences.getInstance().setPreference("AvatarSize3", channel.getUsers().getAvatar().getSize128());
																																	MySharedPreferences.getInstance().setPreference("AvatarSize4", channel.getUsers().getAvatar().getSize256());
																																	MySharedPreferences.getInstance().setPreference("AvatarSize5", channel.getUsers().getAvatar().getSize512());
																																	MySharedPreferences.getInstance().setPreference("AvatarSize6", channel.getUsers().getAvatar().getSize640());
																																	if (AppUtils.isNullOrEmpty(channel.getUsers().getAvatar().getSize96()))
																																	{
																																		hasAvatar = false;
																																		mIvChannelAvatar.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
																																	}
																																	else
																																	{
																																		hasAvatar = true;
																																		// Updates both the dialog preview and the header;
																																		// ivEditChannelAvatar is set only once the edit
																																		// dialog has opened.
																																		ImageLoader.with(mActivity).load(channel.getUsers().getAvatar().getSize96()).
																																				placeholder(R.drawable.avatar).into(ivEditChannelAvatar, null);
																																		ImageLoader.with(mActivity).load(channel.getUsers().getAvatar().getSize96()).
																																				placeholder(R.drawable.avatar).into(mIvChannelAvatar, null);
																																	}
																																}
																																if (!AppUtils.isNullOrEmpty(NowUploading) && NowUploading.equals("Cover"))
																																{
																																	// The cover lives under data.channel.photo and its
																																	// five sizes are stored as PhotoSize1 to PhotoSize5,
																																	// from 160 to 1920.
																																	channel.setPhoto(Gson.fromJson(AppUtils.bodyToString(data.getJSONObject("channel").getString("photo")), RESOLUTION_IMAGE_SCREEN_SHOT.class));
																																	MySharedPreferences.getInstance().setPreference("PhotoSize1", channel.getPhoto().getSize160());
																																	MySharedPreferences.getInstance().setPreference("PhotoSize2", channel.getPhoto().getSize320());
																																	MySharedPreferences.getInstance().setPreference("PhotoSize3", channel.getPhoto().getSize640());
																																	MySharedPreferences.getInstance().setPreference("PhotoSize4", channel.getPhoto().getSize960());
																																	MySharedPreferences.getInstance().setPreference("PhotoSize5", channel.getPhoto().getSize1920());
																																	// Here the 160 size decides whether a cover exists;
																																	// the dialog gets the 640 size and the header goes
																																	// from 160 to 640.
																																	if (AppUtils.isNullOrEmpty(channel.getPhoto().getSize160()))
																																	{
																																		mIvChannelCover.setImageDrawable(AppUtils.getDrawable(R.drawable.bgprofile));
																																		hasCover = false;
																																	}
																																	else
																																	{
																																		hasCover = true;
																																		ImageLoader.with(mActivity).load(channel.getPhoto().getSize640()).placeholder(R.drawable.bgprofile).into(ivEditChannelCover, null);
																																		ImageLoader.with(mActivity).load(channel.getPhoto().getSize160()).placeholder(R.drawable.bgprofile).into(mIvChannelCover,
																																				new ImageLoadCallback()
																																				{
																																					@Override
																																					public void onLoadComplete()
																																					{
																																						if (!AppUtils.isNullOrEmpty(channel.getPhoto().getSize640()))
																																						{
																																							ImageLoader.with(mActivity).load(channel.getPhoto().getSize640()).placeholder(mIvChannelCover.getDrawable()).
																																									into(mIvChannelCover, null);
																																						}
																																					}
																																				});
																																	}
																																}
																																// change covers only name and family, the parts of
																																// the full-name line and the drawer header.
																																boolean change = false;
																																if (!channel.getUsers().getName().equals(data.getString("name")))
																																{
																																	channel.getUsers().setName(data.getString("name"));
																																	MySharedPreferences.getInstance().setPreference("FirstName", channel.getUsers().getName());
																																	// The full name may change the title block's height,
																																	// so max_scroll is measured again on the next
																																	// layout.
																																	setMaxScrollSize();
																																	change = true;
																																}
																																if (!channel.getUsers().getFamily().equals(data.getString("family")))
																																{
																																	channel.getUsers().setFamily(data.getString("family"));
																																	MySharedPreferences.getInstance().setPreference("LastName", channel.getUsers().getFamily());
																																	setMaxScrollSize();
																																	change = true;
																																}
																																// Title, description and access are compared with
																																// data.channel; each changed value is also written
																																// to preferences.
																																if (!channel.getTitle().equals(data.getJSONObject("channel").getString("title")))
																																{
																																	channel.setTitle(data.getJSONObject("channel").getString("title"));
																																	MySharedPreferences.getInstance().setPreference("TITLE", channel.getTitle());
																																	tvChannelTitleHeader.setText(channel.getTitle());
																																}
																																if (!channel.getDescription().equals(data.getJSONObject("channel").getString("description")))
																																{
																																	channel.setDescription(data.getJSONObject("channel").getString("description"));
																																	MySharedPreferences.getInstance().setPreference("DESCRIPTION", channel.getDescription());
																																	// The new description is posted as an event for
																																	// whichever subscriber shows it.
																																	EventBus.getDefault().post(new ChannelDetailActivity_UpdateDescription(channel.getDescription()));
																																}
																																if (!channel.getAccess().equals(data.getJSONObject("channel").getString("access")))
																																{
																																	channel.setAccess(data.getJSONObject("channel").getString("access"));
																																	// The stored ACCESS preference is what
																																	// setUpViewPager and UpdateVideoCount read.
																																	MySharedPreferences.getInstance().setPreference("ACCESS", channel.getAccess());
																																}
																																if (change)
																																{
																																	// Unlike the load callback, this text puts a space
																																	// before the nickname's bracket.
																																	tvChanelFullname.setText(AppUtils.nullToEmpty(channel.getUsers().getName() + " " + channel.getUsers().getFamily() + " (" + channel.getUsers().getNickname() + ")"));
																																}
																																// Tells the drawer whether the avatar or the name
																																// changed; NowUploading is read before the reset
																																// that follows.
																																EventBus.getDefault().post(new NavigationDrawerFragment_Update(NowUploading.equals("Avatar"), change));
																																// Clearing it keeps a later text-only edit from
																																// re-reading image data.
																																NowUploading = "";
																															}
																															catch (Exception e)
																															{
																																AppUtils.logException(e);
																															}
																														}

																														@Override
																														public void onFailure(ApiResult response)
																														{
																															// Ends the loading state and shows the server's
																															// error message.
																															MyProgressDialog.Simple_Material_Loading();
																															AppUtils.showErrorMessage(mActivity, response.body);
																														}
																													};

	private ResponseCallback					ChannelDetailActivity_Sign											= new ResponseCallback()
																													{
																														@Override
																														public void onSuccess(ApiResult response)
																														{
																															try
																															{
																																String url, key;
																																JSONObject jObj = new JSONObject(AppUtils.bodyToString(response.body));
																																JSONObject uploadTarget = null;
																																// The signed upload target is chosen by
																																// NowUploading, set in onActivityResult:
																																// data.userAvatar for the avatar, data.channelAvatar
																																// for the cover. Any other value leaves uploadTarget null,
																																// and the exception that follows ends the loading
																																// state in the catch.
																																if (NowUploading.equals("Avatar"))
																																{
																																	uploadTarget = jObj.getJSONObject("data").getJSONObject("userAvatar");
																																}
																																else if (NowUploading.equals("Cover"))
																																{
																																	uploadTarget = jObj.getJSONObject("data").getJSONObject("channelAvatar");
																																}
																																// The signed target supplies the upload URL and key,
																																// which startUpload pairs with the cropped file's
																																// path.
																																url = uploadTarget.getString("url");
																																key = uploadTarget.getString("key");
																																// The returned id is kept so onEventMainThread
																																// reacts only to events for this upload.
																																UploadId = AppUtils.startUpload(getApplicationContext(), uriAvatar.getPath(), url, key, false, true);
																															}
																															catch (Exception e)
																															{
																																// Any failure ends the loading state opened in
																																// onActivityResult.
																																MyProgressDialog.Simple_Material_Loading();
																																AppUtils.logException(e);
																															}
																														}

																														@Override
																														public void onFailure(ApiResult response)
																														{
																															MyProgressDialog.Simple_Material_Loading();
																															AppUtils.showErrorMessage(mActivity, response.body);
																														}
																													};

	//////////////////////////
	//////// Override ////////
	//////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// fileUri is restored because the camera writes to it and onActivityResult reads it after
		// a recreation of the activity.
		if (savedInstanceState != null)
		{
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		// Order matters: the layout must be attached before views are looked up, and EDIT must be
		// known before initializeControlls hides the action menu for visitors.
		setContentView();
		getTypeAndIntents();
		initializeControlls();
		setComponentsDimensions();
		// CHANNEL_ID here may still be the nickname from the intent, for example
		// ".../module/channel/<id-or-nickname>.panel".
		ApiRequester.getInstance().request(AppConfig.apiBaseUrl + "/module/channel/" + CHANNEL_ID + ".panel", ApiRequester.GET, ChannelDetailActivity_LoadChannelDetailAndModulesInThisPage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved so a camera capture can find its output file after the activity is recreated.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Closes the action menu without animation when the activity leaves the foreground.
		if (floating_action_menu.isOpened) floating_action_menu.close(false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the guarded register in initializeControlls.
		if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Recomputes sizes because the cover height follows the effective screen width, which
		// differs in landscape.
		setComponentsDimensions();
	}

	//////////////////////////
	//////// My Method ///////
	//////////////////////////
	private void setContentView()
	{
		// The frame and drawer are looked up in the view hierarchy already set on the activity;
		// with no frame the channel layout is inflated but never attached.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_channel_detail, frameLayout, false);
		if (frameLayout != null) frameLayout.addView(view);
	}

	private void getTypeAndIntents()
	{
		// TYPE comes from preferences, not the intent.
		TYPE = MySharedPreferences.getInstance().getString("TYPE", "SignupAsGuest");
		if (getIntent().hasExtra("ID"))
		{
			// The owner check compares the id with the stored CHANNELID; the "-1" default makes it
			// false when nothing is stored.
			CHANNEL_ID = getIntent().getStringExtra("ID");
			EDIT = CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("CHANNELID", "-1"));
		}
		if (getIntent().hasExtra("NickName"))
		{
			// When both extras are present the nickname wins and the owner check uses the stored
			// NICKNAME instead.
			CHANNEL_ID = getIntent().getStringExtra("NickName");
			EDIT = CHANNEL_ID.equals(MySharedPreferences.getInstance().getString("NICKNAME", "-1"));
		}
	}

	private void initializeControlls()
	{
		// mActivity is set here, so code that uses it, such as the load callback, runs only after
		// this method.
		mActivity = this;
		// With leftToRight the tab order is mirrored: content first, requests last.
		if (AppConfig.leftToRight)
		{
			// These positions override the field defaults and are later adjusted by setUpViewPager
			// and UpdateVideoCount.
			requests_tab_position = 4;
			following_tab_position = 3;
			followers_tab_position = 2;
			comment_tab_position = 1;
			content_tab_position = 0;
		}
		else
		{
			requests_tab_position = 0;
			following_tab_position = 1;
			followers_tab_position = 2;
			comment_tab_position = 3;
			content_tab_position = 4;
		}
		fragmentList = new ArrayList<>();
		// The guard avoids a second registration if this method runs again on the same instance.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		channelTitleLayout = (LinearLayout) findViewById(R.id.channelTitleLayout);
		gradientView = (View) findViewById(R.id.gradientView);
		mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
		fontIconOverflow = (TextViewMaterialIcons) findViewById(R.id.fontIconOverflow_ChannelDetailActivity);
		llShare = (LinearLayout) findViewById(R.id.llShare_ChannelDetailActivity);
		llOverflow = (LinearLayout) findViewById(R.id.llOverflow_ChannelDetailActivity);
		llMenu = (LinearLayout) findViewById(R.id.llMenu_ChannelDetailActivity);
		llShare.setOnClickListener(this);
		llOverflow.setOnClickListener(this);
		llMenu.setOnClickListener(this);
		TextView tvFollowChannel = (TextView) findViewById(R.id.tvFollowChannel);
		TextView tvFollowed = (TextView) findViewById(R.id.tvFollowed);
		TextView tvPending = (TextView) findViewById(R.id.tvPending);
		tvFollowChannel.setTypeface(App.typefaceLight);
		tvFollowed.setTypeface(App.typefaceLight);
		tvPending.setTypeface(App.typefaceLight);
		((TextView) findViewById(R.id.tvPrivate)).setTypeface(App.typefaceRegular);
		followChannel = (LinearLayout) findViewById(R.id.llFollowChannel);
		followedChannel = (LinearLayout) findViewById(R.id.llFollowed);
		pendingChannel = (LinearLayout) findViewById(R.id.llPending);
		progressBarFollow = (LinearLayout) findViewById(R.id.progressBarFollow);
		followChannel.setOnClickListener(this);
		followedChannel.setOnClickListener(this);
		pendingChannel.setOnClickListener(this);
		channelHeader = (LinearLayout) findViewById(R.id.llHeader_channelDetailActivity);
		PrivateLayout = (CardView) findViewById(R.id.PrivateLayout);
		PB_Loading = (SpinKitView) findViewById(R.id.progress_view);
		// The page spinner is centred in its frame while the panel loads.
		FrameLayout.LayoutParams PB_Loading_Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		PB_Loading_Params.gravity = Gravity.CENTER;
		PB_Loading.setLayoutParams(PB_Loading_Params);
		PB_Loading.setVisibility(View.VISIBLE);
		floating_action_menu = (FloatingActionMenu) findViewById(R.id.floating_action_menu_channel_detail_activity);
		FloatingActionButton action_a = (FloatingActionButton) findViewById(R.id.action_a_channel_detail_activity);
		FloatingActionButton action_b = (FloatingActionButton) findViewById(R.id.action_b_channel_detail_activity);
		action_a.setBackgroundResource(R.drawable.ic_record_video);
		action_b.setBackgroundResource(R.drawable.ic_gallery_video);
		action_a.setLabelText(getString(R.string.camera));
		action_b.setLabelText(getString(R.string.gallery));
		floating_action_menu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.show_from_bottom));
		floating_action_menu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.hide_to_bottom));
		floating_action_menu.setClosedOnTouchOutside(true);
		action_a.setOnClickListener(this);
		action_b.setOnClickListener(this);
		// The record and pick video actions are offered only to the owner.
		if (!EDIT) floating_action_menu.setVisibility(View.GONE);
		empty_LayoutParent = (RelativeLayout) findViewById(R.id.layoutNoConnection);
		mIvChannelCover = (ImageView) findViewById(R.id.ivChannelCover);
		mIvChannelCover.setOnClickListener(this);
		mIvChannelAvatar = (CircleImageView) findViewById(R.id.ivChannelAvatar);
		mIvChannelAvatar.setOnClickListener(this);
		avatarFullImage = (CircleGestureImageView) findViewById(R.id.avatarFullImage);
		// Both viewers allow pan, zoom up to 8x and double-tap zoom, with rotation and fling off.
		ZoomSettings avatarZoomSettings = avatarFullImage.getController().settings;
		avatarZoomSettings.maxZoom = 8f;
		avatarZoomSettings.panEnabled = true;      //能否拖动
		avatarZoomSettings.zoomEnabled = true;     //能否缩放
		avatarZoomSettings.doubleTapEnabled = true;//能否双击缩放
		avatarZoomSettings.rotationEnabled = false;//能否旋转
		avatarZoomSettings.flingEnabled = false;
		ZoomSettings avatarFullImage_V2 = avatarZoomSettings.build();
		avatarFullImage_V2.doubleTapZoom = 2f;
		avatarFullImage_V2.fitToScreen = true;//初始缩放到适合屏幕的预览大小
		avatarFullImage_V2.zoomMode = ZoomSettings.ZoomMode.FIT;
		avatarFullImage_V2.gravity = Gravity.CENTER;
		cover_full_image = (GestureImageView) findViewById(R.id.cover_full_image);
		ZoomSettings coverZoomSettings = cover_full_image.getController().settings;
		coverZoomSettings.maxZoom = 8f;
		coverZoomSettings.panEnabled = true;      //能否拖动
		coverZoomSettings.zoomEnabled = true;     //能否缩放
		coverZoomSettings.doubleTapEnabled = true;//能否双击缩放
		coverZoomSettings.rotationEnabled = false;//能否旋转
		coverZoomSettings.flingEnabled = false;
		ZoomSettings cover_full_image_V2 = coverZoomSettings.build();
		cover_full_image_V2.doubleTapZoom = 2f;
		cover_full_image_V2.fitToScreen = true;//初始缩放到适合屏幕的预览大小
		cover_full_image_V2.zoomMode = ZoomSettings.ZoomMode.FIT;
		cover_full_image_V2.gravity = Gravity.CENTER;
		avatarFullAnimator = avatarFullImage.getPositionAnimator();
		// Position 0 while leaving means the exit animation has finished, so the viewer is hidden
		// until the next enter.
		avatarFullAnimator.addPositionListener(new PositionAnimator.PositionUpdater()
		{
			@Override
			public void onPositionChanged(float position, boolean isLeaving)
			{
				avatarFullImage.setVisibility(position == 0 && isLeaving ? View.INVISIBLE : View.VISIBLE);
			}
		});
		coverFullAnimator = cover_full_image.getPositionAnimator();
		coverFullAnimator.addPositionListener(new PositionAnimator.PositionUpdater()
		{
			@Override
			public void onPositionChanged(float position, boolean isLeaving)
			{
				cover_full_image.setVisibility(position == 0 && isLeaving ? View.INVISIBLE : View.VISIBLE);
			}
		});
		imageLoadingProgress = (SpinKitView) findViewById(R.id.imageLoadingProgress);
		tvChanelFullname = (TextView) findViewById(R.id.tvChanelFullname);
		tvChanelFullname.setTypeface(App.typefaceRegular);
		tvChanelFullname.setGravity(AppConfig.textGravity);
		tvChannelTitleHeader = (TextView) findViewById(R.id.tvChannelTitleHeader);
		tvChannelTitleHeader.setTypeface(App.typefaceRegular);
		tvChannelTitleHeader.setGravity(AppConfig.textGravity);
		empty_tvConnectionError = (TextView) findViewById(R.id.tvConnectionError);
		RippleView rippleRetry = (RippleView) findViewById(R.id.rippleRetry);
		Button btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setTypeface(App.typefaceMedium);
		empty_tvConnectionError.setTypeface(App.typefaceRegular);
		// Retry restarts this activity with the same intent and no transition, then finishes the
		// current one, so the load runs from scratch.
		rippleRetry.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				if (AppUtils.isNetworkAvailable(true))
				{
					startActivity(getIntent());
					overridePendingTransition(0, 0);
					finish();
				}
			}
		});
	}

	private void setComponentsDimensions()
	{
		// In landscape the screen height stands in for the width, so the cover keeps the same
		// height in both orientations.
		int screenWidth = App.screenWidth;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) screenWidth = App.screenHeight;
		// For example, a width of 1080 px gives a cover 270 px high.
		cover_height = (int) (screenWidth * 0.25f);
		FrameLayout.LayoutParams mIvChannelCover_Params = new FrameLayout.LayoutParams(screenWidth, cover_height);
		mIvChannelCover.setLayoutParams(mIvChannelCover_Params);
		gradientView.setLayoutParams(mIvChannelCover_Params);
		//mIvChannelAvatar
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		int mIvChannelAvatar_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, metrics);
		int mIvChannelAvatar_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		// The avatar's top margin is half its height above the cover's bottom edge; at density 3 a
		// 70 dp avatar is 210 px, so on a 270 px cover it starts at 165 px and straddles the edge.
		int mIvChannelAvatar_top = cover_height - (mIvChannelAvatar_height / 2);
		FrameLayout.LayoutParams mIvChannelAvatar_Params = new FrameLayout.LayoutParams(mIvChannelAvatar_height, mIvChannelAvatar_height);
		mIvChannelAvatar_Params.setMargins(mIvChannelAvatar_margin, mIvChannelAvatar_top, mIvChannelAvatar_margin, 0);
		mIvChannelAvatar.setLayoutParams(mIvChannelAvatar_Params);
		//empty_LayoutParent
		LinearLayout.LayoutParams empty_LayoutParent_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		empty_LayoutParent.setLayoutParams(empty_LayoutParent_Params);
		// The retry layout starts hidden and is revealed only by the load failure path.
		empty_LayoutParent.setVisibility(View.GONE);
		//tvChanelFullname
		LinearLayout.LayoutParams tvChanelFullname_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int MarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
		// The left margin clears the avatar: 10 + 70 + 20 dp, which is 300 px at density 3.
		tvChanelFullname_Params.setMargins(MarginRight + mIvChannelAvatar_height + mIvChannelAvatar_margin, MarginRight, MarginRight, MarginRight);
		tvChanelFullname.setLayoutParams(tvChanelFullname_Params);
	}

	private void setUpViewPager()
	{
		// ACCESS and FOLLOW come from the signed-in user's preferences, while accessMode and
		// IsFollowed come from the loaded channel.
		String ACCESS = MySharedPreferences.getInstance().getString("ACCESS", "public");
		String FOLLOW = MySharedPreferences.getInstance().getString("FOLLOW", "no");
		String IsFollowed = channel.getIsFollowed();
		accessMode = channel.getAccess();
		// A private channel shown to a visitor who is not following, or whose follow is pending,
		// shows PrivateLayout over the tabs.
		if (!EDIT && accessMode.equals("private"))
		{
			if (IsFollowed.equals("0") || IsFollowed.equals("-1"))
			{
				PrivateLayout.setVisibility(View.VISIBLE);
			}
		}
		// The requests tab is dropped unless the owner views a channel stored as non-public with
		// FOLLOW other than "no". The following and followers indexes then move to where those
		// tabs now sit. Without leftToRight, removing index 0 shifts them from 1 and 2 down to 0 and
		// 1. With leftToRight, requests is index 4, the last one, so 3 and 2 stay.
		if (!EDIT || ACCESS.equals("public") || FOLLOW.equals("no"))
		{
			if (AppConfig.leftToRight)
			{
				following_tab_position = 3;
				followers_tab_position = 2;
			}
			else
			{
				following_tab_position = 0;
				followers_tab_position = 1;
			}
			// Titles and subtitles always lose the requests entry, but fragmentList only for the
			// owner, since visitors never got a requests fragment.
			TabTitles.remove(requests_tab_position);
			subtitleList.remove(requests_tab_position);
			if (EDIT) fragmentList.remove(requests_tab_position);
		}
		// The adapter takes the three lists as they stand after the trimming above.
		adapter = new ChannelTabPagerAdapter(getSupportFragmentManager(), fragmentList, TabTitles, subtitleList);
		mViewPager.setAdapter(adapter);
		mTabLayout.setupWithViewPager(mViewPager);
		AppUtils.applyTabStyle(mTabLayout);
		// Each tab gets the adapter's custom view so its title and subtitle count show together.
		for (int i = 0; i < mTabLayout.getTabCount(); i++)
		{
			TabLayout.Tab tabLayout = mTabLayout.getTabAt(i);
			if (tabLayout != null) tabLayout.setCustomView(adapter.getTabView(i));
		}
		// Both layouts open on the content tab. With leftToRight it is first after the reversal;
		// otherwise it is the last fragment.
		int position = 0;
		if (!AppConfig.leftToRight) position = fragmentList.size() - 1;
		mViewPager.setCurrentItem(position);
		// Pointing the helper at the fragment on screen is what lets the scrollable header work
		// with that fragment's content.
		mScrollableLayout.getHelper().currentContainer = fragmentList.get(position);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i2)
			{

			}

			@Override
			public void onPageSelected(int i)
			{
				// Keeps currentContainer on the selected fragment as the user swipes.
				mScrollableLayout.getHelper().currentContainer = fragmentList.get(i);
			}

			@Override
			public void onPageScrollStateChanged(int i)
			{

			}
		});
	}

	public void UpdateTabText()
	{
		try
		{
			// The requests subtitle is updated only for a private owner channel without
			// leftToRight; then the following and followers counts are written at their current
			// positions and the tabs are rebuilt.
			if (!AppConfig.leftToRight && EDIT && accessMode.equals("private")) subtitleList.set(requests_tab_position, channel.getFollowerRequestCount());
			subtitleList.set(following_tab_position, Integer.toString(channel.getFollowingCount()));
			subtitleList.set(followers_tab_position, channel.getFollowerCount());
			updatePagerAdapter();
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
	}

	/**
	 * Lowers the content count by one for the owner and rebuilds the tabs; for visitors nothing
	 * happens.
	 */
	public void UpdateVideoCount()
	{
		try
		{
			if (EDIT)
			{
				// Once the requests tab is gone from a public channel, content moves from index 4
				// to 3. It stays at 4 for a private one. With leftToRight content is index 0 and
				// needs no change.
				if (!AppConfig.leftToRight && MySharedPreferences.getInstance().getString("ACCESS", "").equals("public")) content_tab_position = 3;
				else if (!AppConfig.leftToRight && MySharedPreferences.getInstance().getString("ACCESS", "").equals("private")) content_tab_position = 4;
				// The content count drops by one for the deleted video. A non-numeric count
				// throws, and the catch logs it with the language preference attached.
				channel.setContentCount(Integer.toString(Integer.parseInt(channel.getContentCount()) - 1));
				// content_tab_position must point at the content subtitle after any removal of the
				// requests tab, or this write lands on another tab.
				subtitleList.set(content_tab_position, channel.getContentCount());
				updatePagerAdapter();
			}
		}
		catch (Exception e)
		{
			ACRA.getErrorReporter().putCustomData("Language", MySharedPreferences.getInstance().getString("LANGUAGE", ""));
			AppUtils.logException(e);
		}
	}

	private void updatePagerAdapter()
	{
		try
		{
			// The selected tab is read first and restored after the rebuild so the user stays on
			// the same tab.
			int position = mTabLayout.getSelectedTabPosition();
			// A new adapter is built because subtitles reach the tabs only through getTabView when
			// the tab views are made.
			adapter = new ChannelTabPagerAdapter(getSupportFragmentManager(), fragmentList, TabTitles, subtitleList);
			mViewPager.setAdapter(adapter);
			mTabLayout.setupWithViewPager(mViewPager);
			AppUtils.applyTabStyle(mTabLayout);
			for (int i = 0; i < mTabLayout.getTabCount(); i++)
			{
				TabLayout.Tab tabLayout = mTabLayout.getTabAt(i);
				if (tabLayout != null) tabLayout.setCustomView(adapter.getTabView(i));
			}
			mViewPager.setCurrentItem(position);
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
	}

	@SuppressLint("InflateParams")
	private void showListMenu(View anchor)
	{
		// Builds one PopupModel per overflow entry from the three parallel lists, so all three
		// must have the same length.
		ArrayList<PopupModel> models = new ArrayList<>();
		for (int i = 0; i < overflow_titles.size(); i++)
		{
			PopupModel mModel = new PopupModel();
			mModel.setId(overflow_ids.get(i));
			mModel.setTitle(overflow_titles.get(i));
			mModel.setIcon(overflow_icons.get(i));
			models.add(mModel);
		}
		PopupMenuAdapter adapter = new PopupMenuAdapter(models);
		View popupView = getLayoutInflater().inflate(R.layout.popup_window, null);
		ListView listView = (ListView) popupView.findViewById(R.id.list_item);
		listView.setAdapter(adapter);
		// The window is stored in the adapter so a row click can dismiss it before acting.
		adapter.popupWindow = new PopupWindow(this);
		adapter.popupWindow.setContentView(popupView);
		adapter.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// The width is the measured widest row plus 20%, for example 200 px becomes 240 px.
		adapter.popupWindow.setWidth((int) (AppUtils.measureContentWidth(this, adapter) * 1.2));
		adapter.popupWindow.setOutsideTouchable(true);
		adapter.popupWindow.setFocusable(true);
		// The popup gets a 1x1 bitmap as its background drawable, together with the outside-touch
		// and focus settings above.
		adapter.popupWindow.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		adapter.popupWindow.showAsDropDown(anchor);
	}

	public void openEditChannelDetailsDialog()
	{
		// Opens the owner's edit dialog filled from channel and the header; saving posts only
		// changed fields, while the access switch and the image buttons send their own requests
		// straight away.
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_edit_channel);
		ivEditChannelAvatar = (SelectableRoundedImageView) dialog.findViewById(R.id.ivEditChannelAvatar);
		final RippleView rippleLeftChoice = (RippleView) dialog.findViewById(R.id.rippleDialogEditChannelLeftChoice);
		final RippleView rippleRightChoice = (RippleView) dialog.findViewById(R.id.rippleDialogEditChannelRightChoice);
		Button btnEditAvatar = (Button) dialog.findViewById(R.id.btnEditAvatar);
		Button btnEditCover = (Button) dialog.findViewById(R.id.btnEditCover);
		btnEditAvatar.setTypeface(App.typefaceMedium);
		btnEditCover.setTypeface(App.typefaceMedium);
		TextView tvEditChannelDialogTitle = (TextView) dialog.findViewById(R.id.tvEditChannelDialogTitle);
		tvEditChannelDialogTitle.setTypeface(App.typefaceMedium);
		TextView tvEditChannelDiscardChanges = (TextView) dialog.findViewById(R.id.tvDiscardChanges);
		TextView tvEditChannelSaveChanges = (TextView) dialog.findViewById(R.id.tvSaveChanges);
		TextView tvEditChannelFirstName = (TextView) dialog.findViewById(R.id.tvEditChannelFirstName);
		TextView tvEditChannelLastName = (TextView) dialog.findViewById(R.id.tvEditChannelLastName);
		TextView tvEditChannelTitle = (TextView) dialog.findViewById(R.id.tvEditChannelTitle);
		TextView tvEditChannelDescriptions = (TextView) dialog.findViewById(R.id.tvEditChannelDescriptions);
		TextView tvEditChannelEditAvatar = (TextView) dialog.findViewById(R.id.tvEditChannelEditAvatar);
		TextView tvEditChannelEditCover = (TextView) dialog.findViewById(R.id.tvEditChannelEditCover);
		TextView tvEditChannelAccess = (TextView) dialog.findViewById(R.id.tvEditChannelAccess);
		//ivEditChannelCover
		ivEditChannelCover = (ImageView) dialog.findViewById(R.id.ivEditChannelCover);
		// The dialog cover uses App.screenWidth and cover_height, so it needs
		// setComponentsDimensions to have run.
		LinearLayout.LayoutParams ivEditChannelCover_Params = new LinearLayout.LayoutParams(App.screenWidth, cover_height);
		ivEditChannelCover.setLayoutParams(ivEditChannelCover_Params);
		tvEditChannelFirstName.setTypeface(App.typefaceRegular);
		tvEditChannelLastName.setTypeface(App.typefaceRegular);
		tvEditChannelTitle.setTypeface(App.typefaceRegular);
		tvEditChannelDescriptions.setTypeface(App.typefaceRegular);
		tvEditChannelEditAvatar.setTypeface(App.typefaceRegular);
		tvEditChannelEditCover.setTypeface(App.typefaceRegular);
		tvEditChannelAccess.setTypeface(App.typefaceRegular);
		tvEditChannelDiscardChanges.setTypeface(App.typefaceMedium);
		tvEditChannelSaveChanges.setTypeface(App.typefaceMedium);
		edChannelFirstName = (EditText) dialog.findViewById(R.id.edChannelFirstName);
		edChannelLastName = (EditText) dialog.findViewById(R.id.edChannelLastNname);
		edChannelTitle = (EditText) dialog.findViewById(R.id.edChannelTitle);
		edChannelDescriptions = (EditText) dialog.findViewById(R.id.edChannelDescriptions);
		final Switch mSwitch_channel_access = (Switch) dialog.findViewById(R.id.mSwitch_channel_access);
		// Every TextView beside the switch gets the regular typeface, so the switch must sit
		// directly in a RelativeLayout.
		RelativeLayout SArelative = (RelativeLayout) mSwitch_channel_access.getParent();
		for (int i = 0; i < SArelative.getChildCount(); i++)
			if (SArelative.getChildAt(i) instanceof TextView) ((TextView) SArelative.getChildAt(i)).setTypeface(App.typefaceRegular);
		edChannelFirstName.setTypeface(App.typefaceRegular);
		edChannelLastName.setTypeface(App.typefaceRegular);
		edChannelTitle.setTypeface(App.typefaceRegular);
		edChannelDescriptions.setTypeface(App.typefaceRegular);
		//Set Content
		String FirstName = AppUtils.nullToEmpty(channel.getUsers().getName());
		edChannelFirstName.setText(FirstName);
		edChannelFirstName.setSelection(FirstName.length());
		edChannelLastName.setText(AppUtils.nullToEmpty(channel.getUsers().getFamily()));
		// The title comes from the header text, which the update callback keeps in step with
		// channel.
		edChannelTitle.setText(AppUtils.nullToEmpty(tvChannelTitleHeader.getText().toString()));
		edChannelDescriptions.setText(AppUtils.nullToEmpty(channel.getDescription()));
		// Checked means private; any other access value leaves the switch at its layout default.
		if (channel.getAccess().equals("public")) mSwitch_channel_access.setChecked(false);
		else if (channel.getAccess().equals("private")) mSwitch_channel_access.setChecked(true);
		//set Imageloaders
		if (AppUtils.isNullOrEmpty(channel.getUsers().getAvatar().getSize96())) ivEditChannelAvatar.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
		else ImageLoader.with(mActivity).load(channel.getUsers().getAvatar().getSize96()).placeholder(R.drawable.avatar).into(ivEditChannelAvatar, null);
		if (AppUtils.isNullOrEmpty(channel.getPhoto().getSize320())) ivEditChannelCover.setImageDrawable(AppUtils.getDrawable(R.drawable.bgprofile));
		else ImageLoader.with(mActivity).load(channel.getPhoto().getSize320()).placeholder(R.drawable.bgprofile).into(ivEditChannelCover, null);

		// The keyboard opens with the dialog and the window resizes to keep the fields visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		btnEditAvatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (channel != null)
				{
					// isAvatar is set before openImageDialog because that dialog and
					// onActivityResult both read it to pick avatar or cover.
					isAvatar = true;
					if (AppUtils.isNetworkAvailable(true)) openImageDialog();
				}
			}
		});
		btnEditCover.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (channel != null)
				{
					isAvatar = false;
					if (AppUtils.isNetworkAvailable(true)) openImageDialog();
				}
			}
		});
		rippleLeftChoice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				dialog.dismiss();
			}
		});

		rippleRightChoice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				if (AppUtils.isNetworkAvailable(true))
				{
					String UpdatedFirstName = AppUtils.nullToEmpty(edChannelFirstName.getText().toString());
					String UpdatedLastName = AppUtils.nullToEmpty(edChannelLastName.getText().toString());
					String UpdatedTitle = AppUtils.nullToEmpty(edChannelTitle.getText().toString());
					String UpdatedDescriptions = AppUtils.nullToEmpty(edChannelDescriptions.getText().toString());
					// A title shorter than three characters, such as "ab", only shows a toast and
					// leaves the dialog open.
					if (UpdatedTitle.length() < 3)
					{
						AppUtils.showToast(getString(R.string.channel_caption_more_than_three_characters));
					}
					else
					{
						Map<String, String> data = new HashMap<>();
						// Only changed fields are sent. The title is compared with the header text
						// rather than channel.
						if (!UpdatedFirstName.equals(AppUtils.nullToEmpty(channel.getUsers().getName()))) data.put("name", UpdatedFirstName);
						if (!UpdatedLastName.equals(AppUtils.nullToEmpty(channel.getUsers().getFamily()))) data.put("family", UpdatedLastName);
						if (!UpdatedTitle.equals(AppUtils.nullToEmpty(tvChannelTitleHeader.getText().toString()))) data.put("title", UpdatedTitle);
						if (!UpdatedDescriptions.equals(AppUtils.nullToEmpty(channel.getDescription()))) data.put("description", UpdatedDescriptions);

						// With nothing changed no request is sent, but the dialog still closes.
						if (data.size() > 0)
						{
							MyProgressDialog.Simple_Material_Loading(mActivity, false);
							ApiRequester.getInstance().request(AppConfig.updateUserInfoUrl, ApiRequester.POST, data, ChannelDetailActivityUpdateUserAndChannelInfo);
						}
						dialog.dismiss();
					}
				}
			}
		});
		// While the switch is on (private), every touch is consumed; a touch-down opens a
		// confirmation whose positive answer unchecks it. While off, touches pass through and the
		// switch toggles normally.
		mSwitch_channel_access.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				if (AppUtils.isNetworkAvailable(true) && ev.getAction() == MotionEvent.ACTION_DOWN && mSwitch_channel_access.isChecked())
				{
					AppUtils.createDialog(mActivity).title(R.string.channel_access3).content(R.string.channel_access4)
							.positiveText(R.string.positive_answer).negativeText(R.string.negative_answer).onPositive(new AppDialog.ButtonCallback()
							{
								@Override
								public void onClick(AppDialog dialog, DialogAction action)
								{
									mSwitch_channel_access.setChecked(false);
								}
							}).show();
					return true;
				}
				return mSwitch_channel_access.isChecked();
			}
		});
		// Attached after the switch was pre-set above, so filling the dialog does not send a
		// request.
		mSwitch_channel_access.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(Switch view, boolean checked)
			{
				if (AppUtils.isNetworkAvailable(true))
				{
					MyProgressDialog.Simple_Material_Loading(mActivity, false);
					Map<String, String> data = new HashMap<>();
					// Only a real change adds the access key: off with a private channel asks for
					// public, on with a public channel asks for private.
					if (!checked && channel.getAccess().equals("private")) data.put("access", "public");
					else if (checked && channel.getAccess().equals("public")) data.put("access", "private");
					ApiRequester.getInstance().request(AppConfig.updateUserInfoUrl, ApiRequester.POST, data, ChannelDetailActivityUpdateUserAndChannelInfo);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Backs the overflow popup; each row's click dismisses the window and acts on the item's id.
	 */
	final class PopupMenuAdapter extends BaseAdapter
	{
		private ArrayList<PopupModel>	models;
		private LayoutInflater			inflater;
		private PopupWindow				popupWindow;

		PopupMenuAdapter(ArrayList<PopupModel> mPopupModel)
		{
			models = mPopupModel;
			// The inflater comes from the enclosing activity.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return models.size();
		}

		@Override
		public Object getItem(int position)
		{
			// The position itself stands for the item; rows read their data from models directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View listView, ViewGroup parent)
		{
			final PopupMenuViewHolder popupMenuItemsViewHolder;
			// A recycled row reuses the holder stored in its tag, so views are looked up only when
			// a row is first inflated.
			if (listView == null)
			{
				listView = inflater.inflate(R.layout.row_popup_menu_items, parent, false);
				popupMenuItemsViewHolder = new PopupMenuViewHolder();
				popupMenuItemsViewHolder.titleView = (TextView) listView.findViewById(R.id.tvTitle);
				popupMenuItemsViewHolder.titleView.setTypeface(App.typefaceRegular);
				popupMenuItemsViewHolder.iconView = (TextView) listView.findViewById(R.id.ivIcon);
				popupMenuItemsViewHolder.layoutParent = (LinearLayout) listView.findViewById(R.id.layout_parent);
				popupMenuItemsViewHolder.iconView.setTypeface(App.typefaceIcons);
				listView.setTag(popupMenuItemsViewHolder);
			}
			else
			{
				popupMenuItemsViewHolder = (PopupMenuViewHolder) listView.getTag();
			}
			popupMenuItemsViewHolder.titleView.setText(models.get(position).getTitle());
			popupMenuItemsViewHolder.iconView.setText(models.get(position).getIcon());
			// A fresh listener is set on each bind so it captures the row's current position.
			popupMenuItemsViewHolder.layoutParent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					popupWindow.dismiss();
					// The abuse report carries the "channel" type and the server id that the load
					// callback stored in CHANNEL_ID.
					if (models.get(position).getId() == ABUSE_REPORT_ID)
					{
						Intent intent = new Intent(mActivity, AbuseReportsActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("entity_id", CHANNEL_ID);
						startActivity(intent);
					}
					else if (models.get(position).getId() == EDIT_PROFILE_ID && channel != null)
					{
						// Edit opens only once channel has loaded.
						openEditChannelDetailsDialog();
					}
				}
			});
			return listView;
		}

		final class PopupMenuViewHolder
		{
			TextView		titleView;
			TextView		iconView;
			LinearLayout	layoutParent;
		}
	}

	private void setMaxScrollSize()
	{
		// Measures on the next global layout, after the title block has taken its real height,
		// then removes the listener so it runs once per call.
		channelTitleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				sub_header_height = channelTitleLayout.getHeight();
				// For example a 270 px cover plus a 150 px title block gives 420.
				max_scroll = cover_height + sub_header_height;
				channelTitleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this); // to remove listener immediately
			}
		});
	}

	//////////////////////////
	//////// Override ////////
	//////////////////////////
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.llMenu_ChannelDetailActivity:
			{
				// Toggles the drawer on the side named by AppConfig.
				if (Drawer.isDrawerOpen(AppConfig.drawerSide))
				{
					Drawer.closeDrawer(AppConfig.drawerSide);
				}
				else
				{
					Drawer.openDrawer(AppConfig.drawerSide);
				}
				break;
			}
			case R.id.llShare_ChannelDetailActivity:
			{
				// Shares the channel's site link as text once the channel has loaded.
				if (channel != null)
				{
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/*");
					shareIntent.putExtra(Intent.EXTRA_TEXT, channel.getSiteLink());
					// ShareChooser.create may return null, in which case nothing is shown.
					ShareChooser chooser = ShareChooser.create(this, shareIntent);
					if (chooser != null)
					{
						chooser.show();
					}
				}
				break;
			}
			case R.id.llOverflow_ChannelDetailActivity:
			{
				showListMenu(fontIconOverflow);
				break;
			}
			case R.id.ivChannelCover:
			{
				if (hasCover) showCoverFullImage();
				break;
			}
			case R.id.llFollowChannel:
			{
				// Following needs a network, a loaded channel and a signed-in user; otherwise the
				// login dialog is shown.
				if (AppUtils.isNetworkAvailable(true) && channel != null)
				{
					if (AppUtils.isLoggedIn())
					{
						// The follow button is swapped for the progress indicator until the follow
						// callback picks the next button.
						progressBarFollow.setVisibility(View.VISIBLE);
						followChannel.setVisibility(View.GONE);
						Map<String, String> data = new HashMap<>();
						data.put("channel_id", CHANNEL_ID);
						ApiRequester.getInstance().request(AppConfig.followersUrl, ApiRequester.POST, data, ChannelDetailActivity_FollowChannel);
					}
					else
					{
						AppUtils.showLoginDialog(mActivity);
					}
				}
				break;
			}
			case R.id.llFollowed:
			{
				if (channel != null)
				{
					if (AppUtils.isLoggedIn())
					{
						// Asks before unfollowing, showing the channel owner's avatar and full
						// name in the dialog.
						final Dialog dialog = new Dialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_unfollow);
						SelectableRoundedImageView unfollowImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
						Button rightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
						Button leftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
						TextView tvDialog_title_Msg = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);
						String AvatarImage = channel.getUsers().getAvatar().getSize96();
						if (AppUtils.isNullOrEmpty(AvatarImage)) unfollowImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
						else ImageLoader.with(mActivity).load(AvatarImage).placeholder(R.drawable.avatar).into(unfollowImage, null);
						// Builds "First Last (nick)", skipping empty name parts but keeping the
						// space.
						String FullName = "";
						if (!AppUtils.isNullOrEmpty(channel.getUsers().getName())) FullName += channel.getUsers().getName();
						FullName += " ";
						if (!AppUtils.isNullOrEmpty(channel.getUsers().getFamily())) FullName += channel.getUsers().getFamily();
						FullName += " (" + channel.getUsers().getNickname() + ")";
						tvDialog_title_Msg.setText(String.format(getString(R.string.unfollow_dialog_message), FullName));
						tvDialog_title_Msg.setTypeface(App.typefaceRegular);
						rightChoice.setTypeface(App.typefaceMedium);
						rightChoice.setText(getString(R.string.unfollow));
						leftChoice.setTypeface(App.typefaceMedium);
						leftChoice.setText(getString(R.string.cancel));
						rightChoice.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (AppUtils.isNetworkAvailable(true))
								{
									dialog.dismiss();
									// The followed button is swapped for the progress indicator;
									// success brings back the follow button and failure the
									// followed one.
									progressBarFollow.setVisibility(View.VISIBLE);
									followedChannel.setVisibility(View.GONE);
									Map<String, String> data = new HashMap<>();
									data.put("channel_id", CHANNEL_ID);
									ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, data, new ResponseCallback()
									{
										@Override
										public void onSuccess(ApiResult response)
										{
											EventBus.getDefault().post(new ChannelDetailFollowedFragment_Update());
											progressBarFollow.setVisibility(View.GONE);
											followChannel.setVisibility(View.VISIBLE);
											// A cancelled follow posts "CancelFollow" and
											// refreshes both the following and followers tabs.
											EventBus.getDefault().post(new ChangeFollowers(CHANNEL_ID, "CancelFollow"));
											EventBus.getDefault().post(new ChannelDetailFollowersFragment_Update());
										}

										@Override
										public void onFailure(ApiResult response)
										{
											progressBarFollow.setVisibility(View.GONE);
											followedChannel.setVisibility(View.VISIBLE);
											AppUtils.showErrorMessage(mActivity, response.body);
										}
									});
								}
							}
						});
						leftChoice.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					else
					{
						AppUtils.showLoginDialog(mActivity);
					}
				}
				break;
			}
			case R.id.llPending:
			{
				if (channel != null)
				{
					if (AppUtils.isLoggedIn())
					{
						// The same confirmation as for the followed button, here withdrawing a
						// pending follow request.
						final Dialog dialog = new Dialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_unfollow);
						SelectableRoundedImageView unfollowImage = (SelectableRoundedImageView) dialog.findViewById(R.id.userImage_unfollowDialog);
						Button rightChoice = (Button) dialog.findViewById(R.id.buttonDialogRightChoice);
						Button leftChoice = (Button) dialog.findViewById(R.id.buttonDialogLeftChoice);
						TextView tvDialog_title_Msg = (TextView) dialog.findViewById(R.id.tvUnfollowDialogMessage);
						String AvatarImage = channel.getUsers().getAvatar().getSize96();
						if (AppUtils.isNullOrEmpty(AvatarImage)) unfollowImage.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
						else ImageLoader.with(mActivity).load(AvatarImage).placeholder(R.drawable.avatar).into(unfollowImage, null);
						String FullName = "";
						if (!AppUtils.isNullOrEmpty(channel.getUsers().getName())) FullName += channel.getUsers().getName();
						FullName += " ";
						if (!AppUtils.isNullOrEmpty(channel.getUsers().getFamily())) FullName += channel.getUsers().getFamily();
						FullName += " (" + channel.getUsers().getNickname() + ")";
						tvDialog_title_Msg.setText(String.format(getString(R.string.unfollow_dialog_message), FullName));
						tvDialog_title_Msg.setTypeface(App.typefaceRegular);
						rightChoice.setTypeface(App.typefaceMedium);
						rightChoice.setText(getString(R.string.unfollow));
						leftChoice.setTypeface(App.typefaceMedium);
						leftChoice.setText(getString(R.string.cancel));
						rightChoice.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (AppUtils.isNetworkAvailable(true))
								{
									dialog.dismiss();
									progressBarFollow.setVisibility(View.VISIBLE);
									pendingChannel.setVisibility(View.GONE);
									Map<String, String> data = new HashMap<>();
									data.put("channel_id", CHANNEL_ID);
									ApiRequester.getInstance().request(AppConfig.cancelFollowUrl, ApiRequester.POST, data, new ResponseCallback()
									{
										@Override
										public void onSuccess(ApiResult response)
										{
											// Withdrawing a pending request refreshes the
											// following tab and posts "CancelFollow", but does not
											// refresh the followers tab.
											EventBus.getDefault().post(new ChannelDetailFollowedFragment_Update());
											progressBarFollow.setVisibility(View.GONE);
											followChannel.setVisibility(View.VISIBLE);
											EventBus.getDefault().post(new ChangeFollowers(CHANNEL_ID, "CancelFollow"));
										}

										@Override
										public void onFailure(ApiResult response)
										{
											progressBarFollow.setVisibility(View.GONE);
											// On failure the pending button returns.
											pendingChannel.setVisibility(View.VISIBLE);
											AppUtils.showErrorMessage(mActivity, response.body);
										}
									});
								}
							}
						});
						leftChoice.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					else
					{
						AppUtils.showLoginDialog(mActivity);
					}
				}
				break;
			}
			case R.id.ivChannelAvatar:
			{
				// The avatar viewer opens only when a real avatar URL exists.
				if (hasAvatar) showAvatarFullImage();
				break;
			}
			case R.id.action_a_channel_detail_activity:
			{
				// Both video actions use request code PickerListener.REQUEST_CODE, handled together in onActivityResult.
				AppUtils.recordVideo(mActivity, PickerListener.REQUEST_CODE);
				break;
			}
			case R.id.action_b_channel_detail_activity:
			{
				// Picking uses the same request code as recording.
				AppUtils.pickVideo(mActivity, PickerListener.REQUEST_CODE);
				break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes, in this order, the open action menu, the drawer, the avatar viewer and the
		// cover viewer; only when none is open does it finish the activity.
		if (floating_action_menu.isOpened) floating_action_menu.close(true);
		else if (Drawer.isDrawerOpen(AppConfig.drawerSide)) Drawer.closeDrawer(AppConfig.drawerSide);
		else if (avatarFullAnimator.isOpen)
		{
			avatarFullAnimator.exit();
			if (imageLoadingProgress.isShown()) imageLoadingProgress.setVisibility(View.GONE);
			// The drawer was locked closed when the viewer opened and is unlocked once it exits.
			Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		else if (coverFullAnimator.isOpen)
		{
			coverFullAnimator.exit();
			if (imageLoadingProgress.isShown()) imageLoadingProgress.setVisibility(View.GONE);
			Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		else finish();
	}

	////////////////////////////////
	//////// Avatar Cover //////////
	////////////////////////////////
	private void openImageDialog()
	{
		// Offers gallery, camera and delete for the avatar or cover chosen by isAvatar.
		imageListDialog = new Dialog(mActivity);
		imageListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageListDialog.setContentView(R.layout.dialog_image_choices_list);
		RippleView rippleFirstChoice = (RippleView) imageListDialog.findViewById(R.id.rippleDialogImageChoicesFirstChoice);
		RippleView rippleSecondChoice = (RippleView) imageListDialog.findViewById(R.id.rippleDialogImageChoicesSecondChoice);
		RippleView rippleThirdChoice = (RippleView) imageListDialog.findViewById(R.id.rippleDialogImageChoicesThirdChoice);
		TextView tvDialogTitle = (TextView) imageListDialog.findViewById(R.id.tvDialogTitle);
		TextView tvGallerySelection = (TextView) imageListDialog.findViewById(R.id.tvGallerySelection);
		TextView tvCaptureImage = (TextView) imageListDialog.findViewById(R.id.tvCaptureImage);
		TextView tvDeleteImage = (TextView) imageListDialog.findViewById(R.id.tvDeleteImage);
		tvDialogTitle.setTypeface(App.typefaceMedium);
		tvGallerySelection.setTypeface(App.typefaceRegular);
		tvCaptureImage.setTypeface(App.typefaceRegular);
		tvDeleteImage.setTypeface(App.typefaceRegular);
		if (isAvatar)
		{
			tvDialogTitle.setText(getString(R.string.change_avatar_dialog_title));
			// The delete choice is hidden when there is no image to delete.
			if (!hasAvatar) rippleThirdChoice.setVisibility(View.GONE);
		}
		else
		{
			tvDialogTitle.setText(getString(R.string.change_cover_dialog_title));
			if (!hasCover) rippleThirdChoice.setVisibility(View.GONE);
		}
		rippleFirstChoice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				// Gallery and camera start their own activities; their results arrive in
				// onActivityResult with codes 1 and 2.
				selectPicFromGallery();
				imageListDialog.dismiss();
			}
		});
		rippleSecondChoice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				captureImage();
				imageListDialog.dismiss();
			}
		});
		rippleThirdChoice.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				if (AppUtils.isNetworkAvailable(true))
				{
					MyProgressDialog.Simple_Material_Loading(mActivity, false);
					Map<String, String> data = new HashMap<>();
					// A delete sends an empty avatar or photo and sets NowUploading so the update
					// callback re-reads the image data and falls back to the default drawable.
					if (isAvatar)
					{
						ivEditChannelAvatar.setImageDrawable(AppUtils.getDrawable(R.drawable.avatar));
						data.put("avatar", "");
						NowUploading = "Avatar";
					}
					else
					{
						ivEditChannelCover.setImageDrawable(AppUtils.getDrawable(R.drawable.bgprofile));
						NowUploading = "Cover";
						data.put("photo", "");
					}
					ApiRequester.getInstance().request(AppConfig.updateUserInfoUrl, ApiRequester.POST, data, ChannelDetailActivityUpdateUserAndChannelInfo);
					imageListDialog.dismiss();
				}
			}
		});
		imageListDialog.show();
	}

	public void selectPicFromGallery()
	{
		try
		{
			// The gallery opens only after the storage permission is granted, with request code 1.
			AppUtils.requestPermission(mActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.fixed_app_name), getString(R.string.read_external_storage_permission_needed, getString(R.string.fixed_app_name)), new PermissionCallback()
			{
				@Override
				public void onGranted()
				{
					Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					galleryIntent.setType("image/*");
					startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.select_pic)), 1);
				}
			});
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
	}

	public void captureImage()
	{
		try
		{
			if (AppUtils.isCameraAvailable())
			{

				AppUtils.requestPermission(mActivity, android.Manifest.permission.CAMERA, getString(R.string.fixed_app_name), getString(R.string.camera_permission_needed, getString(R.string.fixed_app_name)), new PermissionCallback()
				{
					@Override
					public void onGranted()
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The capture output goes to a new URI held in fileUri, which
						// onSaveInstanceState keeps and the result handler reads for code 2.
						fileUri = AppUtils.createImageUri();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						startActivityForResult(intent, 2);
					}
				});
			}
			else
			{
				AppUtils.showToast(getString(R.string.donot_support_camera));
			}
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled.
		if (resultCode == RESULT_OK)
		{
			// Request codes: 1 gallery pick, 2 camera capture, 3 crop result, PickerListener.REQUEST_CODE video. Codes 1
			// and 2 both feed CropActivity, whose result 3 starts the avatar or cover upload.
			// Cancelled or failed results are ignored.
			switch (requestCode)
			{
				// gallery pick
				case 1:
				{
					try
					{
						// getPathFromUri reads fileUri, so it is set from the picked item first; a
						// null path throws when building the File and is logged.
						fileUri = data.getData();
						String PATH = getPathFromUri(this);
						File imageFile = new File(PATH).getAbsoluteFile();
						if (!imageFile.exists()) AppUtils.showToast(getString(R.string.image_not_valid));
						else
						{
							Uri mImageUri = Uri.parse(PATH);
							Intent intent = new Intent(mActivity, CropActivity.class);
							intent.putExtra("filePath", mImageUri.getPath());
							// CoverOrAvatar carries isAvatar to the crop screen.
							intent.putExtra("CoverOrAvatar", isAvatar);
							startActivityForResult(intent, 3);
						}
					}
					catch (Exception e)
					{
						AppUtils.logException(e);
					}
					break;
				}
				// camera capture
				case 2:
				{
					try
					{
						Intent intent = new Intent(mActivity, CropActivity.class);
						// The camera result carries no data, so the path comes from fileUri set
						// before the capture.
						intent.putExtra("filePath", fileUri.getPath());
						intent.putExtra("CoverOrAvatar", isAvatar);
						startActivityForResult(intent, 3);
					}
					catch (Exception e)
					{
						AppUtils.logException(e);
					}
					break;
				}
				// cropped image
				case 3:
				{
					try
					{
						// The loading state opens here and is ended by the signing, upload or
						// update handlers.
						Bundle extras = data.getExtras();
						MyProgressDialog.Simple_Material_Loading(mActivity, false);
						if (extras != null)
						{
							uriAvatar = extras.getParcelable("CroppedImageUri");
							// NowUploading is set before the signing request because its callback
							// uses it to choose the upload target.
							if (isAvatar) NowUploading = "Avatar";
							else NowUploading = "Cover";
							ApiRequester.getInstance().request(AppConfig.updateSignUserInfoUrl, ApiRequester.GET, ChannelDetailActivity_Sign);
						}
					}
					catch (Exception e)
					{
						AppUtils.logException(e);
					}
					break;
				}
				// recorded or picked video
				case PickerListener.REQUEST_CODE:
				{
					// Request code PickerListener.REQUEST_CODE is shared by recording and picking a video (see onClick).
					// Both go through the same upload-model and file-exists check.
					try
					{
						if (data != null)
						{
							Uri contentURI = data.getData();
							// A null upload model, for example when no model can be built from the
							// URI, leaves the result ignored.
							UploadManagerUploadingModel uploadModel = AppUtils.getUploadModel(ChannelDetailActivity.this, contentURI);
							if (uploadModel != null)
							{
								// The upload screen opens only when the file at the model's video
								// path exists.
								File videoFile = new File(uploadModel.getVIDEOPATH());
								if (!videoFile.exists())
								{
									AppUtils.showToast(getString(R.string.video_not_valid));
								}
								else
								{
									Intent uploadVideoIntent = new Intent(getApplicationContext(), UploadVideoActivity.class);
									uploadVideoIntent.putExtra("uploadVideoModel", uploadModel);
									startActivity(uploadVideoIntent);
								}
							}
						}
					}
					catch (Exception e)
					{
						AppUtils.logException(e);
					}
					break;
				}
			}
		}
	}

	public String getPathFromUri(Context context)
	{
		// With no URI there is nothing to query and null comes back.
		if (fileUri == null) return null;
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = {column};
		try
		{
			// Asks the content resolver for the file path column of fileUri and returns the first
			// row's value.
			cursor = context.getContentResolver().query(fileUri, projection, null, null, null);
			if (cursor != null)
			{
				int column_index = cursor.getColumnIndexOrThrow(column);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}
		}
		finally
		{
			// The cursor is closed in every case, including after the return inside the try.
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UploadLibraryModel mEvent)
	{
		// Runs on the main thread and handles only error and completion events whose upload id
		// matches UploadId.
		switch (mEvent.getStatus())
		{
			case STATUS_UPLOAD_ERROR:
			{
				// A failed upload shows a toast and ends the loading state.
				if (UploadId != null && UploadId.equals(mEvent.getUploadInfo().uploadId))
				{
					AppUtils.showToast(getString(R.string.problem_with_uploading_file));
					MyProgressDialog.Simple_Material_Loading();
				}
				break;
			}
			case STATUS_UPLOAD_COMPLETED:
			{
				try
				{
					if (UploadId != null && UploadId.equals(mEvent.getUploadInfo().uploadId))
					{
						JSONObject jObj = new JSONObject(AppUtils.bodyToString(mEvent.getServerResponse().getBody()));
						JSONObject uploadData = jObj.getJSONObject("data");
						// A result of 1 posts the whole data object as avatar or photo to the
						// update endpoint; any other result ends the loading state with a toast.
						int result = uploadData.getInt("result");
						if (result == 1)
						{
							MyProgressDialog.Simple_Material_Loading(mActivity, false);
							Map<String, String> data = new HashMap<>();
							// NowUploading chooses the key, so it must still hold "Avatar" or
							// "Cover" when the upload completes.
							if (NowUploading.equals("Avatar")) data.put("avatar", jObj.getJSONObject("data").toString());
							else if (NowUploading.equals("Cover")) data.put("photo", jObj.getJSONObject("data").toString());
							ApiRequester.getInstance().request(AppConfig.updateUserInfoUrl, ApiRequester.POST, data, ChannelDetailActivityUpdateUserAndChannelInfo);
						}
						else
						{
							MyProgressDialog.Simple_Material_Loading();
							AppUtils.showToast(getString(R.string.problem_with_uploading_file));
						}
					}
				}
				catch (Exception e)
				{
					MyProgressDialog.Simple_Material_Loading();
					// A body that cannot be parsed ends the loading state; the stack trace is
					// printed rather than reported.
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void showAvatarFullImage()
	{
		// The drawer stays locked closed while the viewer is open so swipes go to the image.
		Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// The thumbnail's drawable seeds the viewer only on first use; later opens keep the
		// previous image.
		if (avatarFullImage.getDrawable() == null) avatarFullImage.setImageDrawable(mIvChannelAvatar.getDrawable());
		avatarFullImage.getController().resetZoom();
		// Zoom is reset first so the enter animation grows from the header avatar into a fitted
		// view.
		avatarFullAnimator.enter(mIvChannelAvatar);
		// After 200 ms the 512 size loads with the current image as placeholder, and the progress
		// indicator shows until it completes.
		App.mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				imageLoadingProgress.setVisibility(View.VISIBLE);
				ImageLoader.with(mActivity).load(channel.getUsers().getAvatar().getSize512()).placeholder(avatarFullImage.getDrawable()).into(avatarFullImage, new ImageLoadCallback()
				{
					@Override
					public void onLoadComplete()
					{
						imageLoadingProgress.setVisibility(View.GONE);
					}
				});
			}
		}, 200);
	}

	private void showCoverFullImage()
	{
		// Same sequence as the avatar viewer, using the cover thumbnail and the 960 size.
		Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		if (cover_full_image.getDrawable() == null) cover_full_image.setImageDrawable(mIvChannelCover.getDrawable());
		cover_full_image.getController().resetZoom();
		coverFullAnimator.enter(mIvChannelCover);
		App.mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				imageLoadingProgress.setVisibility(View.VISIBLE);
				ImageLoader.with(mActivity).load(channel.getPhoto().getSize960()).placeholder(cover_full_image.getDrawable()).into(cover_full_image, new ImageLoadCallback()
				{
					@Override
					public void onLoadComplete()
					{
						imageLoadingProgress.setVisibility(View.GONE);
					}
				});
			}
		}, 200);
	}
}
