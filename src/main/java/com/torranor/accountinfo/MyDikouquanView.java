/*
 * Lists the user's deduction coupons and, when opened for an order, lets the user select at most
 * one of them. The list lives in the shared MainApp.getInstance().dikouList, and MainApp's
 * dikouReload flag tells onCreate whether to fetch again or reuse the cached rows. loadDataView
 * posts the stored userid, rebuilds the shared list from a status-1 response and refreshes the
 * adapter. Its callbacks switch the loading and no-data hints. The launching intent's "viewType"
 * decides whether taps change selection, and "totalPay" is compared with each coupon's minimum
 * spend. Selection is stored as a "hasSelect" string in each row map, so it persists in MainApp
 * after this screen closes.
 */
package com.torranor.accountinfo;

import android.app.Activity;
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
 * 抵扣券列表界面.
 */
public class MyDikouquanView extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener{
	
	private LayoutInflater inflater;
	//数据列表
	private ListView tableView;
	/**
	 * The adapter keeps no data of its own; every call reads MainApp's shared coupon list.
	 */
	private BaseAdapter adp = null;
	//本地通信
	private Intent intent;
	
	private int selectTag = -1;
	private Map<String, Object> selectDataSet = null;
	private SharedPreferences preferences = null;
	//下拉上拉view
	private AbPullToRefreshView mAbPullToRefreshView;
	//当前第几页
	private int page;
	//加载提示
	private LinearLayout loadingview; 
	//无数据提示
	private LinearLayout nodataview;  
	private AbHttpUtil mAbHttpUtil = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dikoulistview);
        // This view's header listener is this activity, and its load-more is turned off below, so
        // only pull-down refresh triggers loadDataView.
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.homeMainView);
        
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        //控制器
        loadingview = (LinearLayout)this.findViewById(R.id.loadingview); 
        nodataview = (LinearLayout)this.findViewById(R.id.nodataview);
        // The no-data hint starts hidden; only onFailure or onFinish with an empty list makes it
        // visible.
        nodataview.setVisibility(View.INVISIBLE);
        
        ImageView menuImg = (ImageView)findViewById(R.id.backbtn);
        menuImg.setOnClickListener(this);
        
		inflater=LayoutInflater.from(this);
		preferences = this.getSharedPreferences("app_share", Activity.MODE_PRIVATE);
		
		// The launching intent must carry "viewType", and for selection also "totalPay" as a
		// numeric string. Both are read on every tap and row render.
		intent =getIntent();
		
		tableView=(ListView)findViewById(R.id.tableView);
		//下拉刷新
	    mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		//上拉加载关闭
		mAbPullToRefreshView.setLoadMoreEnable(false);
		//设置刷新样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular2));
		//创建适配器
		adp = new tableViewDelegate();
		//赋值到控件
	    tableView.setAdapter(adp);

		// With viewType "0", taps do nothing. For any other value, a tap is checked against
		// expiry, status and minimum spend before the selection toggles.
		tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				//禁用点击事件
	        	if(!intent.getStringExtra("viewType").equals("0")){
					
	        		
					// The row is read from the shared list by position because getItem in the
					// adapter always returns null.
					Map<String, Object> dataSet = MainApp.getInstance().dikouList.get(position);
					
						
						// Both fields are stored as strings and must parse as integers here, or
						// the tap throws.
						int isExpird = Integer.parseInt((String) dataSet.get("is_expired"));
						int status = Integer.parseInt((String) dataSet.get("status"));

						//判断是否过期
						if(isExpird == 0 || status == 2){
							
							// An is_expired value of 0 is treated as expired, and status 2 as
							// used; either one blocks selection.
							Toast.makeText(MyDikouquanView.this, "已过期或已使用", Toast.LENGTH_LONG).show();
							
							//未达到最低消费
						}else if(!((String) dataSet.get("minValue")).equals("0") && Float.parseFloat(intent.getStringExtra("totalPay")) < Float.parseFloat(dataSet.get("minValue").toString()) && isExpird != 0 && status == 1){
							
							// Rounds to two decimals for the message: a minValue of "49.999" gives
							// round(4999.9) = 5000, then 5000 / 100f = 50.0, shown as
							// "最低消费￥50.0才能使用".
							float num = Math.round(Float.parseFloat(dataSet.get("minValue").toString()) * 100)/100f; 
							
							Toast.makeText(MyDikouquanView.this, "最低消费￥"+num+"才能使用", Toast.LENGTH_LONG).show();
							
								
							
						}else{

								//选中样式
								if(((String) dataSet.get("hasSelect")).equals("0")){
									
									// Collects the rows already marked "1" to enforce one coupon
									// per order.
									List<Map<String, Object>> marr = new ArrayList<Map<String, Object>>();
									
									//遍历选中
							        for (Map<String, Object> subMap : MainApp.getInstance().dikouList) {
							        	
							        	if(((String) subMap.get("hasSelect")).equals("1")){
							        		marr.add(subMap);
							        	}
							         }
							        
							        //已选中一张则返回
							        if(marr.size() == 1){
							        	
							        	// Returns before any change, so the tapped row stays
							        	// unselected and the list is not refreshed.
							        	Toast.makeText(MyDikouquanView.this, "每单最多只能使用一张抵扣券！", Toast.LENGTH_LONG).show();
							        	return ;
							        }
									
									// The updated map is then removed and re-added at the same
									// position, so list order is kept before notifyDataSetChanged
									// redraws the icons.
									dataSet.put("hasSelect", "1");
								}else{
									
									// Tapping a selected row clears it with no further checks.
									dataSet.put("hasSelect", "0");
								}
								//取消这个索引的数据
								MainApp.getInstance().dikouList.remove(position);
								//保存到类库中
								MainApp.getInstance().dikouList.add(position,dataSet);
								//更新表格
								adp.notifyDataSetChanged();
								
							
							
						}
					
					
	        	}
			}
		});
		
		//判断是否需要重新获取数据
		if(MainApp.getInstance().dikouReload == true){
			//加载数据
			loadDataView();
		}else if(MainApp.getInstance().dikouList.size() == 0){
			//加载数据
			loadDataView();
			
		}else{
			// Reuses the cached rows with no request when dikouReload is false and the list is
			// non-empty; in the other two cases a request is made instead.
			nodataview.setVisibility(View.INVISIBLE);
			loadingview.setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	/**
	 * 重新获取btn点击事件
	 */
	public void onRefreshAction(View v) {
		
		//加载数据界面
		nodataview.setVisibility(View.INVISIBLE);
		// Retry action for the no-data hint: it switches to the loading hint, then requests again.
		loadingview.setVisibility(View.VISIBLE);
		//加载数据
		loadDataView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from a launched screen asks the pull-to-refresh view to start its
        // header refresh; the result is still passed on to the superclass.
        if (resultCode == 1) {
        	//更新抵扣券数据
			mAbPullToRefreshView.headerRefreshing();
            
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Pull-down refresh always reloads from the server, so any current selection is reset by the
	 * rebuild.
	 */
	public void onHeaderRefresh(AbPullToRefreshView view) {
		
		//加载数据
		loadDataView();
	}
	
	private void loadDataView()
	{
		String url = "http://api.shop.example/app2/app.php/getMyDiKouQuanList";
		
		//请求参数
		AbRequestParams params = new AbRequestParams();
		// Sends the "userid" that LoginView saved in "app_share", or null when none is stored.
		params.put("userid", preferences.getString("userid", null));
		
		//获取数据
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
				
			//获取数据成功会调用这里
		    public void onSuccess(int statusCode, String content) {
		        
		    	try {
		             JSONObject jsonObject = new JSONObject(content);
		             
		             // Only status 1 replaces the list; any other status leaves the shared rows
		             // and the dikouReload flag unchanged.
		             if(Integer.parseInt(jsonObject.getString("status")) == 1){
		            	 
		            	 try {

							 // 返回JSON中的data数据
							 JSONArray listData = jsonObject.getJSONArray("data");
				             //刷新数据时候清空数据
				             MainApp.getInstance().dikouList.clear();
				             // The list is cleared and the reload flag reset before any items are
				             // parsed, so a later parse error leaves a partly filled list.
				             MainApp.getInstance().dikouReload = false;
				             //有数据则加载
				             if(listData.length() != 0 && listData != null)
				             {

								 //添加显示的数据
								 for (int i = 0; i < listData.length(); i++) {
								     
									 //遍历JSONArray  
									 JSONObject itemData = (JSONObject) listData.opt(i);
									 // Each coupon becomes a map of the server's string values,
									 // under the same keys the click handler and getView read.
									 Map<String, Object> map = new HashMap<String, Object>();
									 
									 //优惠券ID
									 String id = itemData.getString("id");
									 map.put("id", id);
									 //优惠券名称
									 String name = itemData.getString("name");
									 map.put("name", name);
									 //优惠券金额
									 String value = itemData.getString("value");
									 map.put("value", value);
									 //结束时间
									 String end_time = itemData.getString("end_time");
									 map.put("end_time", end_time);
									 //是否过期
									 String is_expired = itemData.getString("is_expired");
									 map.put("is_expired", is_expired);
									 //转送时间
									 String to_time = itemData.getString("to_time");
									 map.put("to_time", to_time);
									 //所属用户ID
									 String userid = itemData.getString("userid");
									 map.put("userid", userid);
									 //用户名称
									 String username = itemData.getString("username");
									 map.put("username", username);
									 //使用时间
									 String use_time = itemData.getString("use_time");
									 map.put("use_time", use_time);
									 //使用的订单号
									 String use_order = itemData.getString("use_order");
									 map.put("use_order", use_order);
									 //状态  【1 未使用 ,2已使用】
									 String status = itemData.getString("status");
									 map.put("status", status);
									 //红包所属类型
									 String type = itemData.getString("type");
									 map.put("type", type);
									 //红包所属类型名称
									 String type_name = itemData.getString("type_name");
									 map.put("type_name", type_name);
									 //最低消费可以使用
									 String minValue = itemData.getString("minValue");
									 // A minValue of "0" means no minimum spend: both the tap
									 // check and getView skip the comparison when it is exactly
									 // "0".
									 map.put("minValue", minValue);

									 //是否选中
									 map.put("hasSelect", "0");


									 //添加到数组中
									 MainApp.getInstance().dikouList.add(map);


								 }
				             }
				             
				             //刷新表格
							 //默认下面没有数据的情况
					    	 if(MainApp.getInstance().dikouList != null){
					
					    		//刷新表格
								adp.notifyDataSetChanged();
					    	 }
		            	 } catch (Exception ex) {
		            		 // Redraws whatever rows were added before the failing item; the list
		            		 // is not restored to its earlier contents.
		            		 adp.notifyDataSetChanged();
		            		 ex.printStackTrace();
		            	 }
			            
	         		 }
		             
		    	} catch (JSONException e) {
		    		// A body that is not JSON leaves the shared list untouched; onFinish still
		    		// updates the hints.
		    		e.printStackTrace();
		    	}
		    }
		    
		    public void onStart() {
		        // With cached rows, no loading hint is shown during the request; with none, the
		        // loading hint appears.
		        if(MainApp.getInstance().dikouList != null && MainApp.getInstance().dikouList.size() >0){
			    	 //有数据加载界面隐藏
			    	 nodataview.setVisibility(View.INVISIBLE);
			    	 loadingview.setVisibility(View.INVISIBLE);
			    }else{
			    	 //隐藏无数据提示
			    	 nodataview.setVisibility(View.INVISIBLE);
			    	 //加载数据提示
			    	 loadingview.setVisibility(View.VISIBLE);
			    }
		    }
		    // Keeps cached rows on screen after a failed request, and shows the no-data (retry)
		    // hint only when there is nothing to show.
		    public void onFailure(int statusCode, String content, Throwable error) {
		    	//判断是否已有数据
		    	if(MainApp.getInstance().dikouList != null && MainApp.getInstance().dikouList.size() >0){
		    		
		    	    //有数据加载界面隐藏
		    		nodataview.setVisibility(View.INVISIBLE);
		    		//失败
		    		loadingview.setVisibility(View.INVISIBLE);

		    	}else{
		    		
		    		//重新加载数据
		    		nodataview.setVisibility(View.VISIBLE);
		    		//失败
		    		loadingview.setVisibility(View.INVISIBLE);
		    	}
		    }

		    // Ends the header refresh state and picks the hint from whether the shared list now
		    // has rows, so an empty status-1 reply shows the no-data hint.
		    public void onFinish() {
		    	//刷新位置
		    	mAbPullToRefreshView.onHeaderRefreshFinish();
		    	//获取数据后控制器
		    	if(MainApp.getInstance().dikouList != null && MainApp.getInstance().dikouList.size() >0){
		    		
		    		//有数据加载界面隐藏
		    		nodataview.setVisibility(View.INVISIBLE);
		    		loadingview.setVisibility(View.INVISIBLE);
		    	}else{
		    		
		    		//重新加载数据
		    		nodataview.setVisibility(View.VISIBLE);
		    		//失败
		    		loadingview.setVisibility(View.INVISIBLE);
		    	}
		    }

		});
	}
	
	//自定义控件集合
	static class ViewHolder {
		
		/**
		 * Holds one row's child views so a recycled row skips the findViewById lookups.
		 */
		TextView title;
		TextView price;
		TextView subtitle;
		ImageView selectIcon;
	}
	
	//适配器
	private class tableViewDelegate extends BaseAdapter{

			/**
			 * 元素数量
			 */
			public int getCount() {

				// The row count is read live from the shared list, so notifyDataSetChanged must
				// follow every change to it.
				return MainApp.getInstance().dikouList.size();
	       }

			public Object getItem(int position) {
				// Returns null for any position; the tap handler reads rows from MainApp instead.
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}
			
	   		public View getView(int position, View convertView, ViewGroup parent) {

	   			// 自定义视图
	   			ViewHolder listItemView = null;
	   			// A row view is inflated only when none is offered for reuse; a recycled view
	   			// brings its ViewHolder through the tag.
	   			if (convertView == null) {
	   				// 获取列表项布局的视图
	   				convertView=LayoutInflater.from(MyDikouquanView.this).inflate(R.layout.dikoulistcell, parent, false);


	   				listItemView = new ViewHolder();

	   				// 获取控件对象

	   				listItemView.title =  (TextView)convertView.findViewById(R.id.title);
	   				listItemView.price =  (TextView)convertView.findViewById(R.id.price);
	   				listItemView.subtitle =  (TextView)convertView.findViewById(R.id.subtitle);
	   				listItemView.selectIcon =  (ImageView)convertView.findViewById(R.id.selectIcon);




	   				// 设置控件集到convertView
	   				convertView.setTag(listItemView);
	   			} else {

	   				listItemView = (ViewHolder) convertView.getTag();
	   			}

	   			//加载数据
	   			Map<String, Object> dataSet = MainApp.getInstance().dikouList.get(position);
	   			
	   			if(dataSet == null){
	   				
	       			 convertView = null;
	       		 }else{
	       
	       			 //标题
	       			 listItemView.title.setText((String) dataSet.get("name"));
	       			 //价格
	       			 listItemView.price.setText((String) dataSet.get("value"));
	       			 
	     				
		     				 // Parsed again here, in the same way as in the tap handler, to pick
		     				 // the subtitle and price colour.
		     				 int isExpird = Integer.parseInt((String) dataSet.get("is_expired"));
		       			 int status = Integer.parseInt((String) dataSet.get("status"));
	     				 //判断状态改变
	       			 if(isExpird != 0){
	       				 
	       				 // Each branch sets both the subtitle and the price colour, so a recycled
	       				 // row never keeps an earlier row's styling.
	       				 if(status == 1){
	       					 
	       					 // end_time must be a numeric string; it is converted with
	       					 // Long.parseLong and passed to Tools.convertTime for the validity
	       					 // text.
	       					 listItemView.subtitle.setText("有效期至"+Tools.convertTime(Long.parseLong((String) dataSet.get("end_time"))));
	       					 listItemView.price.setTextColor(Color.parseColor("#fc3434"));
	       				 }else{
	       					 
	       					 listItemView.subtitle.setText("已使用");
	       					 listItemView.price.setTextColor(Color.parseColor("#a5a5a5"));
	       				 }
	       			 
	       			 
	       			 }else{
	       				 
	   					 // Rows with is_expired 0 show as expired in grey, whatever their status.
	   					 listItemView.subtitle.setText("已过期");
	   					 listItemView.price.setTextColor(Color.parseColor("#a5a5a5"));
	   				 }

	     
	           			 // Only viewType "1" applies the minimum-spend styling and the selection
	           			 // icon. Other non-"0" types still allow selection taps but draw no icon
	           			 // change.
	           			 if(intent.getStringExtra("viewType").equals("1")){
		                     //消费金额控制选择
		       				 if(!((String) dataSet.get("minValue")).equals("0") && Float.parseFloat(intent.getStringExtra("totalPay")) < Float.parseFloat(dataSet.get("minValue").toString()) && isExpird != 0 && status == 1){

		       					// Shows the raw minValue string; the tap toast shows the rounded
		       					// float instead, so "49.999" appears here unchanged but as 50.0 in
		       					// the toast.
		       					listItemView.subtitle.setText("最低消费￥"+dataSet.get("minValue").toString()+"才能使用");
		       					listItemView.price.setTextColor(Color.parseColor("#a5a5a5"));
		       				 }
		       				 
		       				 //选中样式
		       				 if(((String) dataSet.get("hasSelect")).equals("0")){
		       					 
		       					// The icon shows the row's hasSelect value ("0" unselected,
		       					// anything else selected), so each tap toggle is reflected after
		       					// notifyDataSetChanged.
		       					listItemView.selectIcon.setImageResource(R.drawable.unselectdefault);
	       					 }else{
	       						listItemView.selectIcon.setImageResource(R.drawable.selectdefault);
		       				 }
		       			 }
	      			 
	       			 
	       			 
	    			 
	       		 }
	   			// A null row map returns a null view.
	   			return convertView;
	   		}
	   	}
	
	@Override
	public void onClick(View v) {
		
		// Only the back image is registered with this listener, and it closes the screen without
		// setting a result.
		switch (v.getId()) {
		
		case R.id.backbtn:
			this.finish();
		    break;
			
		default:
			break;
		}
		
	}


}
