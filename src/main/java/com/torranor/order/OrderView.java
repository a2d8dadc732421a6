/*
 * Shows the user's order list. loadDataView posts the stored user id, copies each returned order's
 * string fields into a map in list, and the inner adapter draws each map as a row with a status
 * label and colour. Pull-down refresh and the retry action reload the list, and result code 1 from
 * a child screen starts a header refresh. Tapping a row publishes its map on the application
 * singleton, passes its fields to OrderDetail and remembers the row index. Result code 7 then
 * marks that row as ordertype 2 locally, without a new request.
 */
package com.torranor.order;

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

public class OrderView extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener {
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * One map per order, keyed by the JSON field names copied in loadDataView; the adapter, the
	 * click handler and onActivityResult all index it by row position.
	 */
	private List<Map<String,Object>> list = null;
	private BaseAdapter adp = null;
	private ListView tableView;
	private int selectTag = -1;
	private Map<String, Object> selectDataSet = null;
	private SharedPreferences preferences = null;
	private AbHttpUtil mAbHttpUtil = null;
	private LayoutInflater inflater;
	private Intent intent;
	/**
	 * Loading and no-data placeholders; the request callbacks toggle them according to whether
	 * list already holds rows.
	 */
	private LinearLayout loadingview,nodataview;
	/**
	 * Index of the row last opened in OrderDetail, or -1 when none is pending; onActivityResult
	 * reads it and resets it.
	 */
	private int selectType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlistview);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.homeMainView);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		this.loadingview = (LinearLayout)findViewById(R.id.loadingview);
		this.nodataview = (LinearLayout)findViewById(R.id.nodataview);
		// Stays hidden until a request fails or finishes with no rows.
		this.nodataview.setVisibility(View.INVISIBLE);
		
		final ImageView menuImg = (ImageView) findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		
		inflater = LayoutInflater.from(this);
		// The user id sent with each request is read from this store.
		this.preferences = this.getSharedPreferences("app_share", MODE_PRIVATE);
		this.intent = this.getIntent();
		this.list = new ArrayList<Map<String,Object>>();
		
		this.tableView = (ListView)findViewById(R.id.tableView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only header refresh is used, with no paging, so each load replaces the whole list.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular2));
		
		this.adp = new tableViewDelegate();
		this.tableView.setAdapter(adp);
		this.tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is used directly as a list index, so list order must match the
				// adapter's rows.
				Map<String, Object> dataSet = list.get(position);
				MainApp.getInstance().orderDict = null;
				// Stored app-wide so the detail screen can read the full map as well as the
				// extras.
				MainApp.getInstance().orderDict = dataSet;
				OrderView.this.selectType = position;
				Intent intent = new Intent(OrderView.this, OrderDetail.class);
				intent.putExtra("oid",(String)dataSet.get("oid"));
				intent.putExtra("ordersn",(String)dataSet.get("ordersn"));
				intent.putExtra("company",(String)dataSet.get("company"));
				intent.putExtra("userid",(String)dataSet.get("userid"));
				intent.putExtra("consignee",(String)dataSet.get("consignee"));
				intent.putExtra("sex",(String)dataSet.get("sex"));
				intent.putExtra("address",(String)dataSet.get("address"));
				intent.putExtra("tel",(String)dataSet.get("tel"));
				intent.putExtra("productmoney",(String)dataSet.get("productmoney"));
				intent.putExtra("shippingmoney",(String)dataSet.get("shippingmoney"));
				intent.putExtra("use_hongbao",(String)dataSet.get("use_hongbao"));
				intent.putExtra("use_dikouquan",(String)dataSet.get("use_dikouquan"));
				intent.putExtra("addtime",(String)dataSet.get("addtime"));
				intent.putExtra("ordertype",(String)dataSet.get("ordertype"));
				intent.putExtra("promo",(String)dataSet.get("promo"));
				intent.putExtra("province",(String)dataSet.get("province"));
				intent.putExtra("city",(String)dataSet.get("city"));
				intent.putExtra("disName",(String)dataSet.get("disName"));
				intent.putExtra("mobile",(String)dataSet.get("mobile"));
				intent.putExtra("payType",(String)dataSet.get("payType"));
				intent.putExtra("viewType", "0");
				// Request code 7; onActivityResult branches on resultCode alone, not on this code.
				OrderView.this.startActivityForResult(intent, 7);
			}
		});
		
		//加载列表数据
		loadDataView();
	}
	
	/**
	 * Forces the loading state before reloading; onStart then checks the placeholders again
	 * against the current rows.
	 */
	public void onRefreshAction(View v){
		this.nodataview.setVisibility(View.INVISIBLE);
		this.loadingview.setVisibility(View.VISIBLE);
		loadDataView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==1){
			//加载列表数据
			mAbPullToRefreshView.headerRefreshing();
		}else if (resultCode==7&&this.selectType!=-1) {
			// Removing and re-adding at the same index keeps the row in place. For example, row 3
			// with ordertype 1 and payType 1 changes from unpaid (yellow) to paid (green).
			Map<String, Object> dataSet = this.list.get(this.selectType);
			dataSet.put("ordertype", "2");
			this.list.remove(this.selectType);
			this.list.add(this.selectType,dataSet);
			this.selectType = -1;
			this.adp.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		//加载数据
		loadDataView();
	}
	
	//加载数据
	private void loadDataView(){
		String url = "http://www.shop.example/app2/app.php/getMyOrderList";
		AbRequestParams params = new AbRequestParams();
		// If no user id was stored, null is sent.
		params.put("userid", this.preferences.getString("userid", null));
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only status 1 replaces the rows; any other status leaves the current list as
					// it is.
					if(Integer.parseInt(jsonObject.getString("status"))==1){
						try {
							JSONArray listData = jsonObject.getJSONArray("data");
							
							// The list is cleared before parsing, so an error partway through the
							// array keeps only the orders before the bad one, and the catch still
							// refreshes the adapter.
							list.clear();
							if(listData.length()!=0&&listData!=null){
								JSONObject itemData;
								for (int i = 0; i < listData.length(); i++) {
									itemData = (JSONObject)listData.opt(i);
									Map<String, Object> map = new HashMap<String, Object>();
									// getString throws when a key is absent, which stops the loop
									// at that order.
									map.put("oid", itemData.getString("oid"));
									map.put("ordersn", itemData.getString("ordersn"));
									map.put("company", itemData.getString("company"));
									map.put("userid", itemData.getString("userid"));
									map.put("consignee", itemData.getString("consignee"));
									map.put("sex", itemData.getString("sex"));
									map.put("address", itemData.getString("address"));
									map.put("tel", itemData.getString("tel"));
									map.put("productmoney", itemData.getString("productmoney"));
									map.put("shippingmoney", itemData.getString("shippingmoney"));
									map.put("use_hongbao", itemData.getString("use_hongbao"));
									map.put("use_dikouquan", itemData.getString("use_dikouquan"));
									map.put("addtime", itemData.getString("addtime"));
									map.put("ordertype", itemData.getString("ordertype"));
									map.put("promo", itemData.getString("promo"));
									map.put("province", itemData.getString("province"));
									map.put("city", itemData.getString("city"));
									map.put("disName", itemData.getString("disName"));
									map.put("mobile", itemData.getString("mobile"));
									map.put("payType", itemData.getString("payType"));
									list.add(map);
								}
							}
							if(list!=null){
								adp.notifyDataSetChanged();
							}
						} catch (Exception e) {
							adp.notifyDataSetChanged();
							e.printStackTrace();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				// The spinner appears only when no rows are shown yet, so refreshing over existing
				// rows keeps them visible.
				if(list!=null&&list.size()>0){
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}else{
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failure shows the no-data view only when there is nothing else to show.
				if(list!=null&&list.size()>0){
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}else{
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onFinish() {
				// Ends the header animation after success or failure; an empty list after a
				// successful load also shows the no-data view.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				if(list!=null&&list.size()>0){
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}else{
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes the screen.
		case R.id.backbtn:
			OrderView.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches a row's subviews in the view's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder { 
        TextView itemsTitle; 
        TextView address; 
        TextView date; 
        TextView priceview; 
        LinearLayout statusview;
        TextView statustext; 
        TextView payType;
    } 
	
	//内部类
	private class tableViewDelegate extends BaseAdapter
	{
		/**
		 * Reads straight from list, so notifyDataSetChanged after changing list is enough to
		 * redraw.
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its holder attached; on reuse the holder comes back from
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderView.this).inflate(R.layout.orderlistcell, parent, false);
				holder = new ViewHolder();
				holder.itemsTitle = (TextView) convertView.findViewById(R.id.title);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.statustext = (TextView) convertView.findViewById(R.id.statustext);
				holder.priceview = (TextView) convertView.findViewById(R.id.priceview);
				holder.statusview = (LinearLayout) convertView.findViewById(R.id.statusview);
				holder.payType = (TextView) convertView.findViewById(R.id.payType);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 初始化数据
			Map<String, Object> dataSet = list.get(position);
			if(dataSet==null){
				convertView = null;
			}else{
				holder.itemsTitle.setText(((String) dataSet.get("consignee"))+" "+((String) dataSet.get("mobile")));
				// The province, city and district are joined directly, then a full-width comma
				// separates them from the street address.
				holder.address.setText(((String) dataSet.get("province"))+((String) dataSet.get("city"))+((String) dataSet.get("disName"))+"，"+((String) dataSet.get("address")));
				holder.date.setText(Tools.convertTime2((String) dataSet.get("addtime")));
				holder.priceview.setText((String) dataSet.get("productmoney"));
				// Both fields must be numeric strings, otherwise parseInt throws while the row is
				// drawn.
				int payType = Integer.parseInt(dataSet.get("payType").toString());
				int otype = Integer.parseInt((String) dataSet.get("ordertype"));
				// payType 1 and 2 get the two online payment labels; every other value is labelled
				// cash on delivery.
				if(payType==1){
					holder.payType.setText("（支付宝）");
				}else if(payType==2){
					holder.payType.setText("（微信支付）");
				}else{
					holder.payType.setText("（货到付款）");
				}
				// The first matching branch wins. Ordertype 4 means shipped (green) whatever the
				// payType; ordertype 1 with payType 3 means not shipped (red); ordertype 1 with
				// payType 2 means unpaid (yellow); ordertype 2 means paid (green); anything else,
				// such as 3, means received (blue).
				if(otype==1&&payType==3){
					holder.statustext.setText("未发货");
					holder.statusview.setBackgroundColor(Color.rgb(234, 87, 68));
				}else if(otype==4){
					holder.statustext.setText("已发货");
					holder.statusview.setBackgroundColor(Color.rgb(76, 191, 24));
				}else if(otype==2&&payType==3){
					holder.statustext.setText("已付款");
					holder.statusview.setBackgroundColor(Color.rgb(19, 196, 19));
				}else if(otype==1&&payType!=3){
					holder.statustext.setText("未付款");
					holder.statusview.setBackgroundColor(Color.rgb(231, 218, 3));
				}else if(otype==2&&payType!=3){
					holder.statustext.setText("已付款");
					holder.statusview.setBackgroundColor(Color.rgb(19, 196, 19));
				}else{
					holder.statustext.setText("已收货");
					holder.statusview.setBackgroundColor(Color.rgb(26, 141, 214));
				}
			}
			return convertView;
		}
	}
	
}
