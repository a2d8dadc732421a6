/*
 * Shows the signed-in user's red-packet list and, when opened with a "viewType" extra other than
 * "0", lets the user pick at most one of them. The list lives in the shared MainApp.hongbaoList,
 * so it outlives this screen; loadDataView refills it from a POST request, and the adapter reads
 * it directly by position. The shared hongbaoReload flag forces a fetch when set and is cleared
 * after each successful load. Pull-to-refresh and a result code of 1 from a child activity both
 * lead back to loadDataView, while the three views (list, loading, no-data) switch visibility from
 * the request callbacks.
 */
package com.torranor.accountinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： 红包列表
 */
public class MyHongbaoView extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener{


	/**
	 * Only header (pull-down) refresh is used; load-more is turned off in onCreate.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;

	private BaseAdapter adp = null;

	private LayoutInflater inflater;

	private int page;

	private ListView tableView;

	private LinearLayout loadingview;
	private LinearLayout nodataview;

	private Intent intent;

	private int selectTag = -1;
	private Map<String, Object> selectDataSet = null;

	private SharedPreferences preferences = null;


	private AbHttpUtil mAbHttpUtil = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hongbaolistview);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.homeMainView);
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		loadingview = (LinearLayout) findViewById(R.id.loadingview);
		nodataview = (LinearLayout) findViewById(R.id.nodataview);
		nodataview.setVisibility(View.INVISIBLE);

		//返回按钮
		ImageView menuImg = (ImageView) findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);

		inflater = LayoutInflater.from(this);
		preferences = getSharedPreferences("app_share", MODE_PRIVATE);
		intent = getIntent();
		tableView = (ListView)findViewById(R.id.tableView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(false);

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular2));

		// The adapter reads MainApp.hongbaoList on every call, so any change to that list needs
		// notifyDataSetChanged to show.
		adp = new tableViewDelegate();
		tableView.setAdapter(adp);
		tableView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				//仅在选择模式下可切换选中状态
				if (!intent.getStringExtra("viewType").equals("0")) {
					Map<String, Object> dataSet = MainApp.getInstance().hongbaoList.get(position);
					// Both fields are parsed as integers, so a missing or non-numeric value throws
					// here. A row is refused when is_expired is 0 or status is 2; for example
					// is_expired "1" with status "1" is selectable.
					int isExpird = Integer.parseInt((String) dataSet.get("is_expired"));
					int status = Integer.parseInt((String) dataSet.get("status"));
					if((isExpird==0)||(status==2)){
						Toast.makeText(MyHongbaoView.this, "已过期或已使用", Toast.LENGTH_LONG).show();
					}else{
						// When selecting a new row, count the rows already marked "1"; if one
						// exists the selection is refused, keeping at most one selected.
						// Deselecting skips this check.
						List<Map<String, Object>> marr = new ArrayList<Map<String,Object>>();
						if(dataSet.get("hasSelect").equals("0")){
							for(Map<String, Object> subMap : MainApp.getInstance().hongbaoList){
								if(subMap.get("hasSelect").equals("1")){
									marr.add(subMap);
								}
							}
							if(marr.size()==1){
								Toast.makeText(MyHongbaoView.this, "每单最多只能使用一个红包！", Toast.LENGTH_LONG).show();
								return;
							}else{
								dataSet.put("hasSelect", "1");
							}
						}else{
							dataSet.put("hasSelect", "0");
						}
						MainApp.getInstance().hongbaoList.remove(position);
						MainApp.getInstance().hongbaoList.add(position, dataSet);
						adp.notifyDataSetChanged();
					}
				}	
			}				
		});

		// A forced reload always fetches; otherwise the cached shared list is reused and only an
		// empty list triggers a fetch.
		if(MainApp.getInstance().hongbaoReload){
			loadDataView();
		}else{
			if(MainApp.getInstance().hongbaoList.size()==0){
				loadDataView();
			}else{
				nodataview.setVisibility(View.INVISIBLE);
				loadingview.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the loading view and fetches again, for a View callback with the (View) signature.
	 */
	public void onRefreshAction(View v){
		nodataview.setVisibility(View.INVISIBLE);
		loadingview.setVisibility(View.VISIBLE);
		loadDataView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child activity returning result code 1 starts the header refresh animation, which in
		// turn reaches onHeaderRefresh and reloads the data.
		if(resultCode==1){
			mAbPullToRefreshView.headerRefreshing();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		loadDataView();
	}

	private void loadDataView(){

		//获取红包列表
		String url = "http://www.shop-api.example/app2/app.php/getMyHongBaoList";
		AbRequestParams params = new AbRequestParams();
		// Sends the user id stored under "userid" in the "app_share" preferences, or null if none
		// has been stored.
		params.put("userid", preferences.getString("userid", null));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only a response whose "status" parses to 1 changes the list; any other
					// status leaves the cached list as it was.
					int status = Integer.parseInt(jsonObject.getString("status"));
					if(status==1){
						try {
							JSONArray listData = jsonObject.getJSONArray("data");
							MainApp.getInstance().hongbaoReload = false;
							// The list is cleared before parsing, so every earlier "hasSelect"
							// choice is lost on reload. If an item lacks one of the keys,
							// getString throws, the catch below keeps the items added so far, and
							// the adapter is still notified.
							MainApp.getInstance().hongbaoList.clear();
							if(listData.length()!=0&&listData!=null){
								for (int i = 0; i < listData.length(); i++) {
									JSONObject itemData = (JSONObject) listData.opt(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", itemData.getString("id"));
									map.put("name", itemData.getString("name"));
									map.put("value", itemData.getString("value"));
									map.put("end_time", itemData.getString("end_time"));
									map.put("is_expired", itemData.getString("is_expired"));
									map.put("to_time", itemData.getString("to_time"));
									map.put("userid", itemData.getString("userid"));
									map.put("username", itemData.getString("username"));
									map.put("use_time", itemData.getString("use_time"));
									map.put("use_order", itemData.getString("use_order"));
									map.put("status", itemData.getString("status"));
									map.put("type", itemData.getString("type"));
									map.put("type_name", itemData.getString("type_name"));
									map.put("minValue", itemData.getString("minValue"));
									// Each fresh item starts unselected; the item click listener
									// toggles this between "0" and "1".
									map.put("hasSelect", "0");
									MainApp.getInstance().hongbaoList.add(map);
								}
							}
							if(MainApp.getInstance().hongbaoList!=null){
								adp.notifyDataSetChanged();
							}
						} catch (Exception e) {
							adp.notifyDataSetChanged();
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
			@Override
			public void onStart() {
				// While loading, an already filled list stays visible with no spinner; an empty
				// list shows the loading view instead.
				if(MainApp.getInstance().hongbaoList!=null&&MainApp.getInstance().hongbaoList.size()>0){
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}else{
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.VISIBLE);
				}

			}					
			@Override
			public void onFailure(int statusCode, String content, 
					Throwable error) {
				// On failure the cached rows stay visible; only an empty list shows the no-data
				// view.
				if(MainApp.getInstance().hongbaoList!=null&&MainApp.getInstance().hongbaoList.size()>0){
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}else{
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}

			}
			@Override
			public void onFinish() {
				// Stops the pull-to-refresh header whatever the outcome, then shows the no-data
				// view if the list is still empty, for example after a status-1 response with an
				// empty "data" array.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				if(MainApp.getInstance().hongbaoList!=null&&MainApp.getInstance().hongbaoList.size()>0){
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}else{
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}
			}
		});

	}



	//列表适配器
	private class tableViewDelegate extends BaseAdapter{

		/**
		 * getItem and getItemId return placeholders; callers use the position to index
		 * MainApp.hongbaoList directly.
		 */
		public int getCount() {
			return MainApp.getInstance().hongbaoList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a fresh row is inflated once and its child views are cached in a
			// ViewHolder stored as the view tag.
			if (convertView == null) {		
				convertView = LayoutInflater.from(MyHongbaoView.this).inflate(
						R.layout.dikoulistcell, parent,false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.selectIcon = (ImageView)convertView.findViewById(R.id.selectIcon);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> dataSet = MainApp.getInstance().hongbaoList.get(position);
			if(dataSet==null){
				convertView = null;
				return convertView;
			}

			holder.title.setText((String) dataSet.get("name"));
			holder.price.setText((String) dataSet.get("value"));

			// A non-zero is_expired with status 1 shows the converted end_time and one price
			// color; a non-zero is_expired with any other status shows the used label; is_expired
			// 0 shows the expired label whatever the status. The last two use the same second
			// color.
			int isExpird = Integer.parseInt((String) dataSet.get("is_expired"));
			int status = Integer.parseInt((String) dataSet.get("status"));
			//判断是否已过期
			if(isExpird!=0){
				//判断是否已使用
				if(status==1){
					holder.subtitle.setText("有效期至"+Tools.convertTime(Long.parseLong((String) dataSet.get("end_time"))));
					holder.price.setTextColor(Color.parseColor("#fc3434"));
				}else{
					holder.subtitle.setText("已使用");
					holder.price.setTextColor(Color.parseColor("#a5a5a5"));
				}
			}else{
				holder.subtitle.setText("已过期");
				holder.price.setTextColor(Color.parseColor("#a5a5a5"));
			}

			// The selection icon is set only when viewType is "1"; other values leave the icon as
			// the layout or a recycled row left it.
			if(intent.getStringExtra("viewType").equals("1")){
				if(dataSet.get("hasSelect").equals("0")){
					holder.selectIcon.setImageResource(R.drawable.unselectdefault);
				}else{
					holder.selectIcon.setImageResource(R.drawable.selectdefault);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView subtitle;
		public ImageView selectIcon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// The back button just closes this screen, and the shared list stays cached for the next
		// visit.
		case R.id.backbtn://返回
			finish();
			break;

		default:
			break;
		}
	}

}
