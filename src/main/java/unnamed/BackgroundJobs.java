/*
 * Fetches the user profile, the category list and the wallet status from the server through
 * ApiRequester and stores what comes back in MySharedPreferences. Each request is asynchronous and
 * only its onSuccess is handled, so other outcomes leave stored values as they were. The profile
 * and wallet requests run only when TYPE is "Signup"; a missing TYPE reads as "SignupAsGuest".
 * After categories or wallet data are stored, an ACTION_CATEGORIES event is posted on the EventBus
 * so listeners can reload.
 */
package unnamed;

import android.content.Context;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.ACTION_CATEGORIES;
import org.cyvoza.vidanama.utils.MySharedPreferences;

/**
 * load wallet status, App versions, categories and also download software when
 * necessary
 * <p/>
 */
public final class BackgroundJobs {

	public static void fetchUserProfile() {
		// only for signed-up users
		if ("Signup".equals(MySharedPreferences
				.getInstance().getString("TYPE", "SignupAsGuest"))) {

			// The path is built from the stored user id, so USERID 42 gives "/users/42.json" and a
			// missing id gives "/users/-1.json".
			final String path = "/users/"
					+ MySharedPreferences.getInstance()
					.getString("USERID", "-1") + ".json";

			ApiRequester.getInstance().request(
					AppConfig.apiBaseUrl + path,
					ApiRequester.GET,
					new ResponseCallback() {

						@Override
						public void onSuccess(ApiResult result) {
							AppUtils.saveUserData(result.body);
						}

					});

		}
	}

	public static void fetchCategories() {
		ApiRequester.getInstance().request(AppConfig.categoriesUrl,
				ApiRequester.GET,
				new ResponseCallback() {
					@Override
					public void onSuccess(ApiResult result) {
						try {
							// Only the "data" array is kept, saved as JSON text under
							// LIST_CATEGORIES; a parse error or missing array is logged and no
							// event is posted.
							JSONObject categories = new JSONObject(AppUtils.bodyToString(result.body));
							MySharedPreferences.getInstance().setPreference("LIST_CATEGORIES", categories.getJSONArray("data").toString());

                            // post to event bus
							EventBus.getDefault().post(new ACTION_CATEGORIES());
						} catch (Exception e) {
							Context context = App.appContext;
							AppUtils.logException(e);
						}
					}
				});
	}

	public static void fetchWalletStatus() {

		if ("self".equalsIgnoreCase("bazar")) {
			MySharedPreferences.getInstance().setPreference(
					"WALLET_ACTIVE", true);

			return;

		} else if ("self".equalsIgnoreCase("self")) {
			// Guests skip the request; a signed-up user's reply is handed to saveWalletStatus.
			if (MySharedPreferences.getInstance()
					.getString("TYPE", "SignupAsGuest").equals("Signup")) {
				ApiRequester.getInstance().request(AppConfig.walletUrl,
						ApiRequester.GET,
						new ResponseCallback() {
							@Override
							public void onSuccess(ApiResult result) {
								saveWalletStatus(result);
							}

						});
			}
		}
	}

	/**
	 * Stores a wallet reply's data.activity as WALLET_ACTIVE and data.payment_method as
	 * METHOD_WALLET (the start-up check and WalletActivity).
	 */
	public static void saveWalletStatus(ApiResult result) {
		try {
			JSONObject Response = new JSONObject(
					AppUtils.bodyToString(result.body));

			if (Response.has("data")) {
				JSONObject data = Response
						.getJSONObject("data");

				// Each key is written only when present, so a reply without it keeps the earlier
				// stored value.
				if (data.has("activity")) {
					MySharedPreferences.getInstance()
							.setPreference(
									"WALLET_ACTIVE",
									data.getBoolean("activity"));
				}

				if (data.has("payment_method")) {
					MySharedPreferences.getInstance()
							.setPreference(
									"METHOD_WALLET",
									data.getString("payment_method"));
				}

				// The event is posted whenever "data" exists, even if neither key was in it.
				EventBus.getDefault().post(
						new ACTION_CATEGORIES());
			}

		} catch (Exception e) {
			// The raw body is attached to the crash report before logging, so the failing reply
			// can be inspected.
			ACRA.getErrorReporter().putCustomData(
					"BackgroundJobs->WebServiceWallet",
					result.body);

			Context context = App.appContext;
			AppUtils.logException(e);
		}
	}
}
