/*
 * Shows site search results in a RecyclerView, with one row per item holding an icon, a title, an
 * optional subtitle and a favourite toggle. Tapping the toggle flips the item's state and sends a
 * POST or DELETE to the favourites service. When that request ends, the first tapp's web view is
 * sent an update_sites tapp action. Tapping a row hides the keyboard, fetches the location's
 * design settings and then opens the site through SlitteActivity, passing colour data when it
 * could be read. Both paths share one OkHttpClient, and each new request first cancels the GET
 * calls still pending on it.
 */
package com.Renrivo.android.slitte.adapters;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SiteSearchCheckBox;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.navigation.NormalNavigationManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteSearchAdapter extends RecyclerView.Adapter<SiteSearchAdapter.ViewHolder> {

	private static final String TAG = SiteSearchAdapter.class.getCanonicalName();

	/**
	 * One client is shared so that cancelPendingLookups can see every lookup and favourite call in
	 * this client's dispatcher.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	/**
	 * Bound to the main looper because the OkHttp callbacks run on background threads, and the
	 * site view must be created on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Held by reference, not copied, so clearSearchList also empties the caller's list.
	 */
	private List<SiteSearchCheckBox> allSearchResults;

	private Context context;
	private int textColor;

	/**
	 * setColorMode does not call notifyDataSetChanged, so rows that are already bound keep their
	 * colours until they are bound again.
	 */
	private ColorManager.MODE colorMode = ColorManager.MODE.LIGHT;

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	public SiteSearchAdapter(Context context, int layout, List<SiteSearchCheckBox> searchResult) {

		allSearchResults = searchResult;

		this.context = context;

		this.textColor = ContextCompat.getColor(context, R.color.text_color_dark);
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Empties the previous list, which the caller may still hold, before adopting the new
	 * reference and redrawing every row.
	 */
	public void updateSearchList(List<SiteSearchCheckBox> searchResult) {
		final SparseArray<String> applicationNumbers = new SparseArray<>();

		allSearchResults.clear();

		allSearchResults = searchResult;

		Log.d(TAG, "array size: " + allSearchResults.size());
		notifyDataSetChanged();
	}

	public void clearSearchList() {
		allSearchResults.clear();
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_checkbox_sitesearch, parent, false));
	}

	@SuppressLint("CheckResult")
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final SiteSearchCheckBox thisItem = allSearchResults.get(position);

		holder.tvTitle.setText(thisItem.getTitle());

		if (colorMode == ColorManager.MODE.LIGHT) {
			holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark));
		} else {
			holder.tvTitle.setTextColor(Color.WHITE);
		}

		// A subtitle that is null or empty hides the view. The else branch must set VISIBLE
		// explicitly because a recycled holder may still be GONE.
		if (TextUtils.isEmpty(thisItem.getSubtitle())) {
			holder.tvSubtitle.setVisibility(View.GONE);
		} else {
			holder.tvSubtitle.setText(thisItem.getSubtitle());

			// Alpha is reset to 1 in light mode because a recycled holder may still carry the dark
			// mode's 0.7.
			if (colorMode == ColorManager.MODE.LIGHT) {
				holder.tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.account_grey));
				holder.tvSubtitle.setAlpha(1f);
			} else {
				holder.tvSubtitle.setTextColor(Color.WHITE);
				holder.tvSubtitle.setAlpha(0.7f);
			}

			holder.tvSubtitle.setVisibility(View.VISIBLE);
		}

		holder.cbCheckBox.setImageDrawable(thisItem.getDrawable());

		// The request uses the negated flag before the local flag is flipped, so both act on the
		// same target state. For example, isFavourite false sends a POST, then the flag becomes
		// true and the icon is redrawn. The local state is not rolled back if the request fails.
		holder.cbCheckBox.setOnClickListener(button -> {
			addSiteToFavourite(!thisItem.isFavourite(), thisItem.getLocationID());
			thisItem.setFavourite(!thisItem.isFavourite());
			holder.cbCheckBox.setImageDrawable(thisItem.getDrawable());
		});

		if (thisItem.getSiteIcon() != null) {
			Glide.with(context)
					.load(thisItem.getSiteIcon())
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					.skipMemoryCache(false)
					.into(holder.ivSiteIcon);
		}

		// The keyboard is hidden first so it does not stay open over the site view that is opened
		// after the lookup.
		holder.llSearchResult.setOnClickListener(view1 -> {
			InputMethodManager imm = (InputMethodManager) view1.getContext().getSystemService(Service.
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
			getLocationColorInfo(view1, thisItem);
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView ivSiteIcon;
		TextView tvTitle;
		TextView tvSubtitle;
		ImageView cbCheckBox;
		LinearLayout llSearchResult;

		public ViewHolder(View v) {
			super(v);

			ivSiteIcon = v.findViewById(R.id.site_icon);
			tvTitle = v.findViewById(R.id.tvtitle);
			tvSubtitle = v.findViewById(R.id.tvsubtitle);
			cbCheckBox = v.findViewById(R.id.ivCheckbox);
			llSearchResult = v.findViewById(R.id.llSearchResult);
		}
	}

	public void setColorMode(ColorManager.MODE colorMode) {
		this.colorMode = colorMode;
	}


	@Override
	public void setHasStableIds(boolean hasStableIds) {
		super.setHasStableIds(hasStableIds);
	}


	@Override
	public int getItemCount() {
		return allSearchResults.size();
	}

	/**
	 * The id is the row position, so ids follow positions rather than items.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Cancels any earlier lookup and then requests the location's design fields. Every outcome
	 * ends in openLocation: a failed call opens the site without design data, and the finally
	 * block opens it with whatever was parsed. OkHttp reports a cancelled call through onFailure,
	 * so a cancelled lookup also reaches openLocation.
	 */
	private void getLocationColorInfo(View view, SiteSearchCheckBox curItem) {
		cancelPendingLookups();

		String url = "https://sitesettings.example/v0.5/" + String.valueOf(curItem.getLocationID()) + "/locationsettings/raw?fields=design,color,colormode";

		Request.Builder builder = new Request.Builder()
				.url(url)
				.header("User-Agent", SlitteApp.Companion.getUserAgent())
				.header("Accept", "application/json")
				.header("Content-Type", "application/json")
				.header("Connection", "Keep-Alive")
				.header("Keep-Alive", "timeout=10");

		Request request = builder.build();

		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				SlitteActivity.getInstance().closeSlidingQRScanner(true);
				openLocation(view, curItem,null,null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String color = null;
				Integer colorModeLocation = null;

				try {
					// These early returns still run the finally block, so a non-success status, an
					// empty body or a missing "design" key opens the site with a null colour and
					// colour mode.
					if (!response.isSuccessful()) {
						return;
					}

					if (response.body() == null) {
						return;
					}

					final String sResponse = response.body().string();

					final JSONObject json = new JSONObject(sResponse);

					if (!json.has("design")) {
						return;
					}

					// For example, {"design":{"color":"ff0000"}} gives the colour "ff0000" and
					// leaves colorModeLocation null.
					final JSONObject design = json.getJSONObject("design");

					if (design.has("color")) {
						color = design.getString("color");
					}

					if (design.has("colorMode")) {
						colorModeLocation = design.getInt("colorMode");
					}
				} catch (JSONException e){
					// open the location without design information
				} finally {
					response.close();
					openLocation(view, curItem, color, colorModeLocation);
				}
			}
		});
	}

	/**
	 * Builds the bundle that createChaynsSiteView reads, keyed by the site id. The colour is
	 * prefixed with '#', so "ff0000" becomes "#ff0000", and the colour mode is stored as a string,
	 * so 1 becomes "1". Either key is left out when its value is absent.
	 */
	private void openLocation(View view, @NonNull SiteSearchCheckBox thisItem, @Nullable String color, @Nullable Integer colorMode) {

		Log.d(TAG, "Open searched Location", new LogData().add("siteId", thisItem.getSiteID()).add("color", color).add("colorMode", colorMode));

		Bundle bundle = new Bundle();
		bundle.putString("INTENT_EXTRA_TITLE", null);
		bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
		bundle.putBoolean("INTENT_LOGIN", thisItem.isUserKnown());
		bundle.putString("TAPP_ID_URL", null);
		bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
		bundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false) ;
		bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
		bundle.putString("INTENT_SITEID", thisItem.getSiteID());
		bundle.putString("INTENT_EXTRA_URL_EXTERN", "https://siteportal.example/" + thisItem.getSiteID());

		if((color != null) && (!TextUtils.isEmpty(color))) {
			bundle.putString("INTENT_MAIN_COLOR", "#" + color);
		}

		if(colorMode != null) {
			bundle.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
		}

		// The activity's tapp selection and site-view flag are set here, before the creation is
		// posted, while still on the callback thread.
		final SlitteActivity instance = SlitteActivity.getInstance();
		instance.selectFirstTapp();
		instance.setChaynsSiteViewCreated(true);
		instance.closeSlidingQRScanner(true);

		// create the site view on the main thread
		mHandler.postDelayed(() -> SlitteActivity.getInstance().createChaynsSiteView(bundle), 0);
	}

	/**
	 * Only GET calls are cancelled, from both the queued and the running lists. In this class only
	 * the location lookup uses GET, so favourite POST and DELETE calls keep running.
	 */
	private void cancelPendingLookups() {
		for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
			if ("GET".equals(call.request().method())) call.cancel();
		}
		for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
			if ("GET".equals(call.request().method())) call.cancel();
		}
	}

	/**
	 * Adding sends a POST with a body such as {"id":123}; removing sends a DELETE to the same path
	 * with "/123" appended. Both authenticate with the current login token as a Bearer header.
	 */
	private void addSiteToFavourite(boolean favourite, int locationId) {
		cancelPendingLookups();

		Request.Builder builder;
		if (favourite) {
			final String sJSON = "{\"id\":" + locationId + "}";

			RequestBody body = RequestBody.create(JSON, sJSON);

			builder = new Request.Builder()
					.url("https://favouritesapi.example/dataagg/v1.0/favourites/location")
					.header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getCurrentToken())
					.header("User-Agent", SlitteApp.Companion.getUserAgent())
					.header("Accept", "application/json")
					.header("Content-Type", "application/json")
					.header("Connection", "Keep-Alive")
					.header("Keep-Alive", "timeout=10")
					.post(body);
		} else {

			final String sUrl = "https://favouritesapi.example/dataagg/v1.0/favourites/location" + "/" + locationId;

			builder = new Request.Builder()
					.url(sUrl)
					.header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getCurrentToken())
					.header("User-Agent", SlitteApp.Companion.getUserAgent())
					.header("Accept", "application/json")
					.header("Content-Type", "application/json")
					.header("Connection", "Keep-Alive")
					.header("Keep-Alive", "timeout=10")
					.delete();
		}

		Request request = builder.build();

		mOkHttpClient.newCall(request).enqueue(mFavouriteRequestCallback);

	}

	/**
	 * Runs on an OkHttp thread. It acts only when the first tapp's fragment is a NewURLFragment
	 * with a web view. Any exception is logged and not rethrown.
	 */
	private void sendUpdateSitesTappAction() {
		try {
			Uri uri = Uri.parse("https://placeholder.uri?tappAction=update_sites");

			int firstTappFragmentName = SlitteActivity.getFirstTappId();

			Fragment firstTappFragment = NormalNavigationManager.getINSTANCE()
					.getFragmentById(firstTappFragmentName);

			if (!(firstTappFragment instanceof NewURLFragment)) {
				return;
			}

			ChaynsWebView firstTappWebView = ((NewURLFragment) firstTappFragment).getWebView();

			if (firstTappWebView == null) {
				return;
			}

			firstTappWebView.executeTappActionCallBack(uri);
		} catch (Exception e) {
			Log.w(TAG, e, "Failed to send update_sites tapp action");
		}
	}

	/**
	 * Shared by all favourite requests. Both a failure and a response end by sending the
	 * update_sites action. The response is closed in the finally block, and the list is redrawn
	 * only when the body is null.
	 */
	private Callback mFavouriteRequestCallback = new Callback() {
		@Override
		public void onFailure(Call call, IOException e) {
			Log.d(TAG, e, "favourite request failed");

			sendUpdateSitesTappAction();
		}

		@Override
		public void onResponse(Call call, Response response) {
			try {
				if (response.body() == null) {
					Log.d(TAG, "favourite response is null");
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.w(TAG, e, "Unhandled error while processing favourite response");
			} finally {
				response.close();
				sendUpdateSitesTappAction();
			}
		}
	};
}
