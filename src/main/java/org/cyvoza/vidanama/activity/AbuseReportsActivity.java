/*
 * Screen for sending an abuse report about an entity named by the launching intent's type and
 * entity_id extras. On creation it loads report drafts from the server, keeps only those whose
 * type matches the extra, and shows their texts in a spinner. The chosen draft's id, the typed
 * body and both extras are then posted when the send ripple completes. On success a toast is shown
 * and the screen closes. Both ripples share one completion handler, which tells them apart by view
 * id.
 */
package org.cyvoza.vidanama.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.dialog.MyProgressDialog;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

public class AbuseReportsActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {


	private TextView tvAbuseType, tvReportAbuse, tvReportAbuseTitle, tvSendAbuseReport;
	private EditText edReportBody;
	/**
	 * Parallel lists: entry i of text_list is the spinner label and entry i of id_list is the
	 * draft id sent for it.
	 */
	private List<String> text_list = new ArrayList<>();
	private List<String> id_list = new ArrayList<>();
	private Spinner mSpinner;
	private Activity mActivity;




	/**
	 * Id of the current spinner choice; it stays empty and is sent empty if no selection callback
	 * has run.
	 */
	private String SelectDrafts_id = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abuse_reports);

		AppUtils.setupActivity(this);
		initializeControlls();
		setOnClicks();
		setTypefaces();


		// Runs after the views are bound because the success callback fills mSpinner and uses
		// mActivity as the adapter context.
		ApiRequester.getInstance().request(AppConfig.reportDraftsUrl, ApiRequester.GET, new ResponseCallback() {
			@Override
			public final void onStart() {
				MyProgressDialog.Simple_Material_Loading(AbuseReportsActivity.this, false);
			}

			@Override
			public final void onSuccess(ApiResult result) {
				try {
					JSONObject j = new JSONObject(result.body);
					JSONArray posts = j.getJSONArray("data");
					for (int i = 0; i < posts.length(); i++) {
						JSONObject post = posts.getJSONObject(i);
						// Only drafts matching this screen's type extra are kept, in server order,
						// so both lists stay aligned.
						if (post.getString("type").equals(getIntent().getStringExtra("type"))) {
							id_list.add(post.getString("id"));
							text_list.add(post.getString("text").trim());
						}
					}

					// The adapter is set only after the loop, so a parse error leaves the spinner
					// without the partly built list.
					TypefacedSpinnerAdapter dataAdapter = new TypefacedSpinnerAdapter(mActivity, text_list);
					dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
					mSpinner.setAdapter(dataAdapter);
					// Preselects the first draft.
					mSpinner.setSelection(0);
				} catch (Exception e) {
					getApplicationContext();
					AppUtils.logException(e);
				}
				// Runs after the catch, so the loading dialog started in onStart is closed even
				// when parsing fails.
				MyProgressDialog.Simple_Material_Loading();
			}

			@Override
			public final void onFailure(ApiResult result) {
				MyProgressDialog.Simple_Material_Loading();
				AppUtils.showErrorMessage(AbuseReportsActivity.this, result.body);
			}
		});
	}

	private void setTypefaces() {
		tvReportAbuseTitle.setTypeface(App.typefaceMedium);
		tvSendAbuseReport.setTypeface(App.typefaceMedium);
	}

	private void setOnClicks() {
		RippleView rippleSendAbuseReport = (RippleView)findViewById(R.id.rippleSendAbuseReport);
		rippleSendAbuseReport.setOnRippleCompleteListener(this);

		RippleView ripplesBackButtonAbuseActivity = (RippleView)findViewById(R.id.ripplesBackButtonAbuseActivity);
		ripplesBackButtonAbuseActivity.setOnRippleCompleteListener(this);
	}



	private void initializeControlls() {
		mActivity = this;
		mSpinner = findViewById(R.id.spinner);

		tvAbuseType = findViewById(R.id.tvAbuseType);
		tvReportAbuse = findViewById(R.id.tvReportAbuse);
		tvReportAbuseTitle = findViewById(R.id.tvReportAbuseTitle);
		edReportBody = findViewById(R.id.edReportBody);
		tvSendAbuseReport = findViewById(R.id.tvSendAbuseReport);

		edReportBody.setHintTextColor(ContextCompat.getColor(App.appContext, R.color.edittext_hint));

		edReportBody.setTypeface(App.typefaceRegular);

		tvReportAbuse.setTypeface(App.typefaceRegular);
		tvAbuseType.setTypeface(App.typefaceRegular);




		mSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when the finger lifts on the spinner. Returning false lets
				// the spinner still handle the touch.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					AppUtils.hideKeyboard(AbuseReportsActivity.this, edReportBody);
				}
				return false;
			}
		});

		mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(Spinner parent, View view, int position, long id) {
				// Uses the same position in id_list, relying on the lists being parallel.
				SelectDrafts_id = id_list.get(position);
			}
		});
	}


	@Override
	public void onComplete(RippleView v) {

		switch (v.getId()) {
			case R.id.ripplesBackButtonAbuseActivity:
				finish();
				break;

			case R.id.rippleSendAbuseReport:
				// Does nothing further when no network is reported.
				if (AppUtils.isNetworkAvailable(true)) {
					// An empty body shows a toast instead of sending.
					if (!AppUtils.isNullOrEmpty(edReportBody.getText().toString())) {
						Map<String, String> map = new HashMap<>();
						// The body is escaped before sending, while type and entity_id are passed
						// through from the launching intent.
						map.put("body", AppUtils.escape(edReportBody.getText().toString()));
						map.put("type", getIntent().getStringExtra("type"));
						map.put("entity_id", getIntent().getStringExtra("entity_id"));
						map.put("draft_id", SelectDrafts_id);
						ApiRequester.getInstance().request(AppConfig.abuseReportsUrl, ApiRequester.POST, map, new ResponseCallback() {
							@Override
							public final void onStart() {
								MyProgressDialog.Simple_Material_Loading(AbuseReportsActivity.this, false);
							}

							@Override
							public final void onSuccess(ApiResult result) {
								MyProgressDialog.Simple_Material_Loading();
								AppUtils.showToast(AbuseReportsActivity.this.getString(R.string.abuse_report_registered_succesfully));
								// Closes the screen only after the server accepts the report. On
								// failure the user stays here with the body kept.
								finish();
							}

							@Override
							public final void onFailure(ApiResult result) {
								MyProgressDialog.Simple_Material_Loading();
								AppUtils.showErrorMessage(AbuseReportsActivity.this, result.body);
							}
						});
					} else {
						AppUtils.showToast(getString(R.string.no_report_registered));
					}
				}
				break;
		}
	}

	/**
	 * Applies the app's regular typeface to both the closed spinner view and each dropdown row.
	 * The casts require those row layouts to have a TextView as their root.
	 */
	static final class TypefacedSpinnerAdapter extends ArrayAdapter<String> {
		private TypefacedSpinnerAdapter(Context context, List<String> objects) {
			super(context, R.layout.simple_spinner_item, objects);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			view = (TextView) super.getView(position, convertView, parent);
			view.setTypeface(App.typefaceRegular);
			return view;
		}

		@Override
		public final View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getDropDownView(position, convertView, parent);
			view.setTypeface(App.typefaceRegular);
			return view;
		}
	}
}
