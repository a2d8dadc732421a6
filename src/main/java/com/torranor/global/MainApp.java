/*
 * Holds app-wide state for the screens, and the network calls that fill it. instance is set in
 * onCreate, so getInstance returns null before the application is created. BaseActivity writes the
 * front screen into context, and checkUpdate shows its dialog there. getDeliverList fills
 * deliverAreas, which getDeviverCost reads together with the prices in promoData. getDikouList and
 * getHongbaoList refill the two coupon lists and clear their reload flags, and pushdata sends ids
 * taken from orderDict. Every request uses Reply, which ignores failures, so a failed call leaves
 * state as it was.
 */
package com.torranor.global;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: shared state of the screens, the update check, the fast-delivery areas and
 * shipping cost, the coupon and red-packet lists, and telling the shop about an order.
 */
public class MainApp extends Application {
	/**
	 * Fields copied from each coupon item. getString throws on any missing key, which leaves the
	 * target list cleared and only partly filled, with its reload flag unchanged.
	 */
	private static final String[] COUPON_KEYS = {"id", "name", "value", "end_time", "is_expired", "to_time",
			"userid", "username", "use_time", "use_order", "status", "type", "type_name", "minValue"};
	private static MainApp instance;
	public static api api = new api();

	/** The screen in front, set in its onResume. */
	public Context context;
	/** The shop's promotion data from getHomeData's typedata. */
	public Map<String, Object> promoData = new HashMap<>();
	/**
	 * Each entry holds the COUPON_KEYS values plus "hasSelect", set to "0" by loadCoupons.
	 */
	public List<Map<String, Object>> dikouList = new ArrayList<>();
	public List<Map<String, Object>> hongbaoList = new ArrayList<>();
	/**
	 * Cleared after a successful reload of the matching list; nothing in this class sets them to
	 * true.
	 */
	public boolean dikouReload;
	public boolean hongbaoReload;
	/** The order last submitted or opened. */
	public Map<String, Object> orderDict = new HashMap<>();
	/**
	 * Set by checkUpdate's reply: false only when the server offered an update with both a reason
	 * and a link.
	 */
	public boolean isLastNewVersion;
	public boolean isUpdateChecked;
	/** Areas served by fast delivery, as "province|city". */
	private final Set<String> deliverAreas = new HashSet<>();

	public static MainApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		promoData.put("typepromo", "");
	}

	/** Asks appCheckUpdate once, as More does; a newer version shows the update dialog on the screen in front. */
	public void checkUpdate() {
		if (isUpdateChecked) {
			return;
		}
		// Set before the request, so a failed or unanswered check is not retried while the process
		// lives.
		isUpdateChecked = true;
		int versioncode;
		try {
			versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("versioncode", versioncode);
		AbHttpUtil.getInstance(this).post(constant.ROOTURL + "appCheckUpdate", params, new Reply() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// An update is offered only when status is "1" and both "reson" and "url"
					// exist; for example, status "1" without "url" counts as up to date.
					isLastNewVersion = !(jsonObject.getString("status").equals("1")
							&& jsonObject.has("reson") && jsonObject.has("url"));
					if (!isLastNewVersion) {
						final String url = jsonObject.getString("url");
						new AlertDialog.Builder(context)
								.setTitle("版本更新提示")
								.setMessage(jsonObject.getString("reson"))
								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// UpdataService downloads from this url and then opens the
										// installer.
										startService(new Intent(MainApp.this, UpdataService.class).putExtra("url", url));
									}
								})
								.setNegativeButton("返回", null)
								.show();
					}
				} catch (JSONException e) {
					// A reply that cannot be read counts as up to date, so no dialog appears.
					isLastNewVersion = true;
					e.printStackTrace();
				}
			}
		});
	}

	/** Fetches the areas served by fast delivery. */
	public void getDeliverList() {
		AbHttpUtil.getInstance(this).post(constant.ROOTURL + "getDeliverList", new AbRequestParams(), new Reply() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("status").equals("1")) {
						JSONArray data = jsonObject.getJSONArray("data");
						// The old set is cleared only after a good status and the data array were
						// read; a failed reply keeps it, while a parse error midway leaves a
						// partial set.
						deliverAreas.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject area = data.getJSONObject(i);
							// Keys must match the format built in getDeviverCost; for example,
							// province "A" and city "B" give "A|B".
							deliverAreas.add(area.getString("province") + "|" + area.getString("city"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Shipping cost: minuteshipment inside the fast-delivery areas, othershipment elsewhere; 0 until known. */
	public float getDeviverCost(String province, String city) {
		// Example: with areas {"P|C"} and minuteshipment "5" in promoData, ("P", "C") returns 5.0,
		// any other pair reads othershipment, and a missing or empty value gives 0.
		String key = deliverAreas.contains(province + "|" + city) ? "minuteshipment" : "othershipment";
		Object cost = promoData.get(key);
		return cost == null || cost.toString().isEmpty() ? 0f : Float.parseFloat(cost.toString());
	}

	public void getDikouList() {
		loadCoupons("http://api.shop.example/app2/app.php/getMyDiKouQuanList", dikouList);
	}

	public void getHongbaoList() {
		loadCoupons("http://www.shop-api.example/app2/app.php/getMyHongBaoList", hongbaoList);
	}

	/** Tells the shop about the order in orderDict. */
	public void pushdata() {
		AbRequestParams params = new AbRequestParams();
		// Each value is cast to String, so orderDict must hold these ids as strings.
		params.put("oid", (String) orderDict.get("oid"));
		params.put("ordersn", (String) orderDict.get("ordersn"));
		params.put("userid", (String) orderDict.get("userid"));
		AbHttpUtil.getInstance(this).post(constant.ROOTURL + "pushdata", params, new Reply());
	}

	/** Fills the list as the coupon screens do, every item unselected. */
	private void loadCoupons(String url, final List<Map<String, Object>> target) {
		AbRequestParams params = new AbRequestParams();
		// The userid saved in "app_share", or null when none is stored.
		params.put("userid", getSharedPreferences("app_share", MODE_PRIVATE).getString("userid", null));
		AbHttpUtil.getInstance(this).post(url, params, new Reply() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("status").equals("1")) {
						JSONArray data = jsonObject.getJSONArray("data");
						// Cleared only after status "1" and the data array were read, so a failed
						// reply keeps the previous entries.
						target.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							Map<String, Object> map = new HashMap<>();
							for (String key : COUPON_KEYS) {
								map.put(key, item.getString(key));
							}
							// Every refilled item starts unselected, so earlier selections are
							// lost on each reload.
							map.put("hasSelect", "0");
							target.add(map);
						}
						// Compares references to choose the flag: only the dikouList object clears
						// dikouReload, and any other list clears hongbaoReload.
						if (target == dikouList) {
							dikouReload = false;
						} else {
							hongbaoReload = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** A reply listener that ignores everything but what it overrides. */
	private static class Reply extends AbStringHttpResponseListener {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, String content) {
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
		}

		@Override
		public void onFinish() {
		}
	}
}
