/*
 * Shows the address list for the user whose id is stored in preferences. The list is fetched by
 * POST from the address service and kept as string maps in list, which the inner adapter draws.
 * Row buttons open AddAddressView, delete the address through the service, or make it the default.
 * The default address is stored in the app_share preferences as defaultid plus r_-prefixed copies
 * of its fields, and loading, selecting and deleting each recompute every row's isdefault flag
 * from that key. When launched with a seleteable extra, tapping a row returns its fields to the
 * caller with result code 3.
 */
package com.torranor.accountinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh header listener, so pulling down reloads the list through
 * onHeaderRefresh. It is also its own click listener, and the back button is the only view it
 * handles that way.
 */
public class AddressListView extends BaseActivity  implements AbPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener  {
	private AbPullToRefreshView mAbPullToRefreshView;
    private LinearLayout nodataview;
    private LinearLayout loadingview;
    /**
     * Backing rows for the adapter. Each map holds the server's string fields plus isdefault ("1"
     * or "0"), which getView reads without a guard, so every path that adds a row sets it. The
     * list object is created once in onCreate and afterwards is only cleared or changed in place,
     * because the adapter reads this same object.
     */
    private List<Map<String, Object>> list = null;
	private ListView tableView;
    private LayoutInflater inflater; 
    private BaseAdapter adp = null; 
    private int selectTag = -1;
    private Map<String, Object> selectDataSet = null;
    /**
     * The Intent that launched this screen. A non-null seleteable extra on it switches taps on a
     * row's selected area from opening the editor to returning the address.
     */
    private Intent intent;
    /**
     * The app_share file. It supplies userid for the list request and holds the default address as
     * defaultid plus r_* copies of that address's fields.
     */
    private SharedPreferences preferences = null;
    private AbHttpUtil mAbHttpUtil = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresslistview);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.homeMainView);
        mAbHttpUtil  = AbHttpUtil.getInstance(this);
        this.loadingview =(LinearLayout) findViewById(R.id.loadingview);
        this.nodataview =(LinearLayout) findViewById(R.id.nodataview);
        // The empty view and the list both start hidden, and the callbacks in loadDataView decide
        // which one to show once a request ends.
        this.nodataview.setVisibility(View.INVISIBLE);
        ImageView menuImg =(ImageView) findViewById(R.id.backbtn);
        menuImg.setOnClickListener(this); 
        inflater = LayoutInflater.from(this);//加载布局管理器 
        preferences = this.getSharedPreferences("app_share", MODE_PRIVATE);
        this.intent = this.getIntent();
        list = new ArrayList<Map<String,Object>>();
        tableView = (ListView) findViewById(R.id.tableView); 
        tableView.setVisibility(View.INVISIBLE);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        // Only the pull-down header refresh is used, because the whole list arrives in one request
        // with no paging.
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular2));
        adp = new tableViewDelegate();
        tableView.setAdapter(adp);
        //单项点击事件
        tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly. This holds because getCount returns list.size()
				// and no header rows are added to the ListView here.
				Map<String, Object> obj = list.get(position);
				Intent intent = new Intent(AddressListView.this, AddAddressView.class);
				// editable "true" with a rid opens the editor on an existing address, while
				// addNewLineAction sends "false" for a new one. Request code 1 is matched in
				// onActivityResult.
				intent.putExtra("editable", "true");
				intent.putExtra("rid",(String) obj.get("rid"));
				intent.putExtra("sex",(String) obj.get("sex"));
				intent.putExtra("name", (String) obj.get("name"));
				intent.putExtra("company", (String) obj.get("company"));
				intent.putExtra("address", (String) obj.get("address"));
				intent.putExtra("mobile", (String) obj.get("mobile"));
				intent.putExtra("mobile2", (String) obj.get("mobile2"));
				intent.putExtra("lon",(String) obj.get("lon")); 
		        intent.putExtra("lat",(String) obj.get("lat"));
		        intent.putExtra("province",(String) obj.get("province"));
		        intent.putExtra("city",(String) obj.get("city"));
		        intent.putExtra("street",(String) obj.get("street"));
		        intent.putExtra("disName",(String) obj.get("disName"));
				startActivityForResult(intent,1);
			}
		});
        // The first load runs straight away. Later loads come from the pull header,
        // onRefreshAction or the editor's result.
        loadDataView();
    }
    //页面重新刷新
    public void onRefreshAction(View v){
    	// Swaps the empty view for the spinner before reloading. Without this, onStart would show
    	// the spinner only if list were empty, and a failed earlier load would leave the empty
    	// view up during the retry.
    	this.nodataview.setVisibility(View.INVISIBLE);
    	this.loadingview.setVisibility(View.VISIBLE);
    	loadDataView();
    }
    public void addNewLineAction(View v)
    {
    	Intent intent = new Intent(AddressListView.this, AddAddressView.class);
		// No rid or field extras are sent, so the editor starts blank.
		intent.putExtra("editable", "false");
		startActivityForResult(intent,1);
    }
    //页面回传
    @Override
    protected void onActivityResult ( int  requestCode ,  int  resultCode ,  Intent  data ) {
        // Only result code 1 from the editor causes a reload. It goes through the pull view's
        // header refresh, and the onFinish in loadDataView closes that header again. Any other
        // result code leaves the list as it is.
        if(resultCode==1)
        {
        	mAbPullToRefreshView.headerRefreshing();
        }
		super.onActivityResult( requestCode, resultCode, data );
	}
    //下拉刷新回调
 	@Override
 	public void onHeaderRefresh(AbPullToRefreshView view) {   
 		loadDataView();
 	}
 	//定义列表
 	private class tableViewDelegate extends BaseAdapter {  
	public int getCount() {  
		  return list.size();
	}  
	  
	public Object getItem(int position) {  
	  return null;
	}  
	  
	public long getItemId(int position) {  
	  return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {  
		  View view; 
		  final int currenttag;
		  // position is copied into a final local so the click listeners created below can still
		  // read it when they fire later.
		  currenttag = position;
		  // New rows inflate the cell and cache its child views in a ViewHolder stored as the
		  // row's tag. Recycled rows reuse that holder, so the text, icon and every listener must
		  // be set again below for the current position.
		  if (convertView == null) {
		  	view = LayoutInflater.from(AddressListView.this).inflate(R.layout.addresslistcell, parent, false);  
		  	final ViewHolder holder = new ViewHolder(); 
		  	holder.itemsTitle = (TextView) view.findViewById(R.id.title);
		  	holder.address =(TextView) view.findViewById(R.id.address);
		  	holder.defaulticon =(ImageView) view.findViewById(R.id.defaulticon);
		  	holder.selectbttn =(Button) view.findViewById(R.id.selectbttn);
		  	holder.editbtn =(LinearLayout) view.findViewById(R.id.editbtn);
		  	holder.deletebtn =(LinearLayout) view.findViewById(R.id.deletebtn); 
		  	holder.selectedview =(LinearLayout) view.findViewById(R.id.selectedview);
		  	view.setTag(holder);  
		  } else {  
		  	view = convertView; 
		  } 
		  final ViewHolder dataHolder = (ViewHolder) view.getTag(); 
		  // dataSet is also captured by the listeners below. The obj they fetch with
		  // list.get(currenttag) is the same map as long as list has not changed since this row
		  // was bound.
		  final Map<String, Object> dataSet = list.get(position);
		  if(dataSet==null) {  
		  	view = null; 
		  } else {         
	      	// The title is the name and mobile joined by one space.
	      	dataHolder.itemsTitle.setText((String) dataSet.get("name")+" "+(String) dataSet.get("mobile"));
	      	// Fields are joined with no separator except a comma before the street and a space
	      	// before the address. For example, province "P", city "C", disName "D", street "S" and
	      	// address "A1" give "PCD,S A1". A null field prints as the word null, from Java string
	      	// concatenation.
	      	dataHolder.address.setText((String) dataSet.get("province")+(String) dataSet.get("city")+(String) dataSet.get("disName")+","+(String) dataSet.get("street")+" "+(String) dataSet.get("address"));
	      	// isdefault is always present because each path that fills list sets it. Only the
	      	// exact string "1" shows the selected icon.
	      	if(((String) dataSet.get("isdefault")).equals("1"))
	      	{
	      		dataHolder.defaulticon.setImageResource(R.drawable.selectdefault); 
	      	}else
	      	{
	      		dataHolder.defaulticon.setImageResource(R.drawable.unselectdefault); 
	      	}
	      	//设为默认地址
	      	dataHolder.selectbttn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Copies the tapped row into the default-address keys, and commit writes them
					// synchronously before the loop below reads defaultid back.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("defaultid",(String) dataSet.get("rid"));
					editor.putString("r_name",(String) dataSet.get("name"));
					editor.putString("r_sex",(String) dataSet.get("sex"));
					editor.putString("r_company",(String) dataSet.get("company"));
					editor.putString("r_address",(String) dataSet.get("address"));
					editor.putString("r_mobile",(String) dataSet.get("mobile"));
					editor.putString("r_mobile2",(String) dataSet.get("mobile2"));
					editor.putString("r_userid",(String) dataSet.get("userid"));
					editor.putString("r_lon",(String) dataSet.get("lon"));
					editor.putString("r_lat",(String) dataSet.get("lat"));
					editor.putString("r_province",(String) dataSet.get("province"));
					editor.putString("r_city",(String) dataSet.get("city"));
					editor.putString("r_disName",(String) dataSet.get("disName"));
					editor.putString("r_street",(String) dataSet.get("street"));
					editor.commit();
					// defaultid now equals this row's rid, so rows with that rid get "1" and all
					// others get "0". The first-row fallback is reached only when that rid was
					// null or empty.
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> dataSet =list.get(i);
						if(preferences.getString("defaultid", null)!=null&&!preferences.getString("defaultid", null).equals(""))
						{
							if(preferences.getString("defaultid", null).equals((String) dataSet.get("rid")))
							{
								dataSet.put("isdefault", "1");
							}else
							{
								dataSet.put("isdefault", "0");
							}
						}else
						{
							if(i==0)
							{
								dataSet.put("isdefault", "1");
							}else
							{
								dataSet.put("isdefault", "0");
							}
						}
						list.set(i, dataSet);
					}
					// Rebinds the visible rows so the old and new default icons change together.
					adp.notifyDataSetChanged();
				}
			});
	      	//编辑按钮
	      	dataHolder.editbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// obj supplies most fields and dataSet supplies lon, lat, city, disName and
					// street. They agree because both refer to the map bound at this position.
					Map<String, Object> obj = list.get(currenttag);
					Intent intent = new Intent(AddressListView.this, AddAddressView.class);
					intent.putExtra("editable", "true"); 
					intent.putExtra("rid",(String) obj.get("rid"));
					intent.putExtra("sex",(String) obj.get("sex"));
					intent.putExtra("name", (String) obj.get("name"));
					intent.putExtra("company", (String) obj.get("company"));
					intent.putExtra("address", (String) obj.get("address"));
					intent.putExtra("mobile", (String) obj.get("mobile"));
					intent.putExtra("mobile2", (String) obj.get("mobile2"));
					intent.putExtra("lon",(String) dataSet.get("lon")); 
					intent.putExtra("lat",(String) dataSet.get("lat"));
					intent.putExtra("province",(String) obj.get("province"));
					intent.putExtra("city",(String) dataSet.get("city"));
					intent.putExtra("disName",(String) dataSet.get("disName"));
					intent.putExtra("street",(String) dataSet.get("street"));
					startActivityForResult(intent,1);
				}
			});
	      	//选中功能按钮
	      	dataHolder.selectedview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String, Object> obj = list.get(currenttag);
					// intent here is still the activity's launching Intent field. The local named
					// intent declared inside each branch shadows it only within that branch.
					if(intent.getStringExtra("seleteable")!=null)
					{
						// A bare Intent carries the result back to the calling screen. No rid or
						// userid is included.
						Intent intent = new Intent();
						intent.putExtra("name", (String)obj.get("name"));
				        intent.putExtra("sex",(String) obj.get("sex"));
				        intent.putExtra("company", (String) obj.get("company"));
				        intent.putExtra("address",(String) obj.get("address"));
				        intent.putExtra("mobile", (String) obj.get("mobile"));
				        intent.putExtra("mobile2", (String) obj.get("mobile2"));
				        intent.putExtra("name", (String) obj.get("name"));
				        intent.putExtra("lon",(String) dataSet.get("lon")); 
				        intent.putExtra("lat",(String) dataSet.get("lat"));
				        intent.putExtra("province",(String) dataSet.get("province"));
				        intent.putExtra("city",(String) dataSet.get("city"));
				        intent.putExtra("disName",(String) dataSet.get("disName"));
				        intent.putExtra("street",(String) dataSet.get("street"));
						// Result code 3 hands the chosen address to whichever screen started this
						// one, and this screen closes.
						AddressListView.this.setResult(3, intent);
						AddressListView.this.finish();
					}else
					{
						Intent intent = new Intent(AddressListView.this, AddAddressView.class);
						intent.putExtra("editable", "true"); 
						intent.putExtra("rid",(String) obj.get("rid"));
						intent.putExtra("sex",(String) obj.get("sex"));
						intent.putExtra("name", (String) obj.get("name"));
						intent.putExtra("company", (String) obj.get("company"));
						intent.putExtra("address", (String) obj.get("address"));
						intent.putExtra("mobile", (String) obj.get("mobile"));
						intent.putExtra("mobile2", (String) obj.get("mobile2"));
						intent.putExtra("lon",(String) dataSet.get("lon")); 
						intent.putExtra("lat",(String) dataSet.get("lat"));
						intent.putExtra("province",(String) dataSet.get("province"));
						intent.putExtra("city",(String) dataSet.get("city"));
						intent.putExtra("disName",(String) dataSet.get("disName"));
						intent.putExtra("street",(String) dataSet.get("street"));
						startActivityForResult(intent,1);
					}
				}
			});
	      	//删除按钮
	      	dataHolder.deletebtn.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View arg0) { 
					// Deletion happens only after the user confirms in the dialog. The negative
					// button has no listener, so it just dismisses the dialog.
					new AlertDialog.Builder(AddressListView.this)  
			        .setTitle("友情提示")  
			        .setMessage("确认删除记录？")  
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮  
			              
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件  
			            	// The row is looked up when the user confirms, and the map itself is
			            	// kept in obj rather than its index. This way the success callback
			            	// removes the intended entry even if positions shift while the request
			            	// runs.
			            	final Map<String, Object> obj = list.get(currenttag);   
							String url = "http://www.service.example/app2/app.php/deleteAddress";
					        AbRequestParams params = new AbRequestParams();
					        params.put("rid",(String) obj.get("rid"));
					        //执行POST请求 
					        mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() {
					        @Override
					        public void onStart() {  
	
					        } 
					        //下载成功
					        @Override
					        public void onSuccess(int statusCode, String content) 
					        {
					        	try {  
		            	        	JSONObject jsonObject = new JSONObject(content);
		            	        	String status = jsonObject.getString("status"); 
		            	        	// The status field is parsed as an integer, and 1 means the
		            	        	// server deleted the address. Any other value leaves list
		            	        	// unchanged and shows a retry hint.
		            	        	if(Integer.parseInt(status)==1)
									{
		            	        		// If the deleted address was the default, defaultid is
		            	        		// blanked first so the loop below promotes the new first
		            	        		// row.
		            	        		if(preferences.getString("defaultid", null).equals((String) obj.get("rid")))
		            	        		{
		    							 	SharedPreferences.Editor editor = preferences.edit();
		    							 	editor.putString("defaultid","");
		    							 	editor.commit();
		    							}
		            	        		// remove(Object) drops the first entry whose map contents
		            	        		// equal obj.
		            	        		list.remove(obj);
		            	        		// Example: with rows A (default), B and C, deleting A
		            	        		// blanks defaultid, so B gets "1" and its fields are saved
		            	        		// as the new default, and C gets "0". Deleting B instead
		            	        		// keeps defaultid at A, so A stays "1" and C is "0".
		            	        		for (int i = 0; i < list.size(); i++) {
		    								Map<String, Object> dataSet =list.get(i);
		    								if(preferences.getString("defaultid", null)!=null&&!preferences.getString("defaultid", null).equals(""))
		    								{
		    									if(preferences.getString("defaultid", null).equals((String) dataSet.get("rid")))
		    									{
		    										dataSet.put("isdefault", "1");
		    									}else
		    									{
		    										dataSet.put("isdefault", "0");
		    									}
		    								}else
		    								{
		    									if(i==0)
		    									{
		    										dataSet.put("isdefault", "1");
		    										SharedPreferences.Editor editor = preferences.edit();
												 	editor.putString("defaultid",(String) dataSet.get("rid"));
												 	editor.putString("r_name",(String) dataSet.get("name"));
												 	editor.putString("r_sex",(String) dataSet.get("sex"));
												 	editor.putString("r_company",(String) dataSet.get("company"));
												 	editor.putString("r_address",(String) dataSet.get("address"));
												 	editor.putString("r_mobile",(String) dataSet.get("mobile"));
												 	editor.putString("r_mobile2",(String) dataSet.get("mobile2"));
												 	editor.putString("r_userid",(String) dataSet.get("userid"));
												 	editor.putString("r_lon",(String) dataSet.get("lon"));
												 	editor.putString("r_lat",(String) dataSet.get("lat"));
												 	editor.putString("r_province",(String) dataSet.get("province"));
												 	editor.putString("r_city",(String) dataSet.get("city"));
												 	editor.putString("r_disName",(String) dataSet.get("disName"));
												 	editor.putString("r_street",(String) dataSet.get("street"));
												 	editor.commit();
		    									}else
		    									{
		    										dataSet.put("isdefault", "0");
		    									}
		    								}
		    								list.set(i, dataSet);
		    							} 
		            	        		// After the last row is deleted, the empty view is shown.
		            	        		// The list is not hidden here, so it simply draws no rows.
		            	        		if(list!=null&&list.size()>0)
		            					{
		            						nodataview.setVisibility(View.INVISIBLE);
		            	            		loadingview.setVisibility(View.INVISIBLE);
		            					}else
		            					{
		            						nodataview.setVisibility(View.VISIBLE);
		            	            		loadingview.setVisibility(View.INVISIBLE);
		            					}
		            	        		adp.notifyDataSetChanged();
									}else
									{
										Toast.makeText(AddressListView.this, "地址删除失败，请刷新后重试", Toast.LENGTH_SHORT).show();
									}
		            	        } catch (JSONException e) {  
		            	        	Toast.makeText(AddressListView.this, "地址删除失败", Toast.LENGTH_SHORT).show();
		            	            e.printStackTrace();  
		            	        } 
					        }
					        //下载失败
					        @Override
					        public void onFailure(int statusCode, String content,
					                Throwable error) {
					        	Toast.makeText(AddressListView.this, "地址删除失败，请检查网络", Toast.LENGTH_SHORT).show();
					        }
					        @Override  
					        public void onFinish() {  
					           
					        }  
					    });
			            }  
			        })  
			        .setNegativeButton("取消", null)  
			        .show();  
				}  
			}); 
	      	}  
	      return view;  
	  }  
	}
    //列表下载数据
    private void loadDataView()
    {
    	// Posts the stored userid and rebuilds list from the reply. onStart, onFailure and
    	// onFinish share one rule: the spinner and empty view appear only while list has no rows.
    	String url = "http://www.service.example/app2/app.php/getMyAddressList";
        AbRequestParams params = new AbRequestParams();
        params.put("userid", preferences.getString("userid", null));
        //执行POST请求 
        mAbHttpUtil.post(url,params, new AbStringHttpResponseListener() { 
        @Override 
        public void onStart() {  
        	// When rows are already on screen, as during a pull refresh, the spinner stays hidden
        	// so the current list remains visible during the request.
        	if(list!=null&&list.size()>0)
			{
        		nodataview.setVisibility(View.INVISIBLE);
        		loadingview.setVisibility(View.INVISIBLE);
			}else
			{
				nodataview.setVisibility(View.INVISIBLE);
        		loadingview.setVisibility(View.VISIBLE);
			}
        } 
        //下载成功
        @Override
        public void onSuccess(int statusCode, String content) 
        {
        	try {  
	        	JSONObject jsonObject = new JSONObject(content);
	        	String status = jsonObject.getString("status"); 
	        	// Any status other than 1 leaves list as it was. The onFinish callback still
	        	// settles the views.
	        	if(Integer.parseInt(status)==1)
				{
	        		try 
					{
	        			// getJSONArray runs before list.clear, so a reply with no data array
	        			// throws into the catch below and the old rows stay.
	        			JSONArray listData = jsonObject.getJSONArray("data");
		            	// Clearing in place keeps the same list object the adapter reads. If a
		            	// later item lacks a key, getString throws partway through the loop, and
		            	// list keeps only the rows added before that item.
		            	list.clear();
		            	if(listData!=null&&listData.length()!=0)
		            	{
		            		for (int i = 0; i < listData.length(); i++) {
		            			JSONObject itemData = (JSONObject) listData.opt(i);
		            			Map<String, Object> map = new HashMap<String, Object>();
		            			map.put("rid", itemData.getString("rid"));
		            			map.put("name", itemData.getString("name"));
		            			map.put("sex",itemData.getString("sex"));
		            			map.put("company",itemData.getString("company"));
		            			map.put("address", itemData.getString("address"));
		            			map.put("mobile", itemData.getString("mobile"));
		            			map.put("mobile2", itemData.getString("mobile2"));
		            			map.put("userid", itemData.getString("userid"));
		            			map.put("lon", itemData.getString("lon"));
		            			map.put("lat", itemData.getString("lat"));
		            			map.put("province", itemData.getString("province"));
		            			map.put("city", itemData.getString("city"));
		            			map.put("disName", itemData.getString("disName"));
		            			map.put("street", itemData.getString("street"));
		            			// Example: with a stored defaultid of "7" and rows whose rid is 5,
		            			// 7 and 9, only row 7 gets "1", and its current server values
		            			// overwrite the r_* copies. If no row has rid "7", every row gets
		            			// "0". With no stored defaultid, row 5 at index 0 becomes the
		            			// default and is saved.
		            			if(preferences.getString("defaultid", null)!=null&&!preferences.getString("defaultid", null).equals(""))
		            			{
		            				if(preferences.getString("defaultid", null).equals(itemData.getString("rid")))
		            				{
		            					map.put("isdefault", "1");
		            					SharedPreferences.Editor editor = preferences.edit();
									 	editor.putString("defaultid", itemData.getString("rid"));
									 	editor.putString("r_name", itemData.getString("name"));
									 	editor.putString("r_sex", itemData.getString("sex"));
									 	editor.putString("r_company", itemData.getString("company"));
									 	editor.putString("r_address", itemData.getString("address"));
									 	editor.putString("r_mobile", itemData.getString("mobile"));
									 	editor.putString("r_mobile2", itemData.getString("mobile2"));
									 	editor.putString("r_userid", itemData.getString("userid"));
									 	editor.putString("r_lon", itemData.getString("lon"));
									 	editor.putString("r_lat", itemData.getString("lat"));
									 	editor.putString("r_province",itemData.getString("province"));
									 	editor.putString("r_city", itemData.getString("city"));
									 	editor.putString("r_disName", itemData.getString("disName"));
									 	editor.putString("r_street", itemData.getString("street"));
									 	editor.commit();
		            				}else
		            				{
		            					map.put("isdefault", "0");
		            				}
		            			}else
		            			{
		            				if(i==0)
		            				{
		            					map.put("isdefault", "1");
		            					SharedPreferences.Editor editor = preferences.edit();
									 	editor.putString("defaultid", itemData.getString("rid"));
									 	editor.putString("r_name", itemData.getString("name"));
									 	editor.putString("r_sex", itemData.getString("sex"));
									 	editor.putString("r_company", itemData.getString("company"));
									 	editor.putString("r_address", itemData.getString("address"));
									 	editor.putString("r_mobile", itemData.getString("mobile"));
									 	editor.putString("r_mobile2", itemData.getString("mobile2"));
									 	editor.putString("r_userid", itemData.getString("userid"));
									 	editor.putString("r_lon", itemData.getString("lon"));
									 	editor.putString("r_lat", itemData.getString("lat"));
									 	editor.putString("r_province",itemData.getString("province"));
									 	editor.putString("r_city", itemData.getString("city"));
									 	editor.putString("r_disName", itemData.getString("disName"));
									 	editor.putString("r_street", itemData.getString("street"));
									 	editor.commit();
		            				}else
		            				{
		            					map.put("isdefault", "0");
		            				}
		            			}
		            			list.add(map);
		            		}
		            	}
		            	// list is never null after onCreate, so this always notifies once the loop
		            	// finishes.
		            	if(list!=null)
        				{
        					adp.notifyDataSetChanged();
        				}
					} catch (Exception e) {  
						// Notifies on a parse error as well, so the rows shown match whatever list
						// holds after a partial parse.
						adp.notifyDataSetChanged();
	            	    e.printStackTrace();  
	            	} 
				}
	        } catch (JSONException e) {  
	            // A reply that is not valid JSON is only logged, and the list keeps its previous
	            // rows.
	            e.printStackTrace();  
	        } 
        }
        //下载失败
        @Override
        public void onFailure(int statusCode, String content,
                Throwable error) {
        	// On a network failure the rows already loaded stay on screen. The empty view appears
        	// only if there are none.
        	if(list!=null&&list.size()>0)
			{
				nodataview.setVisibility(View.INVISIBLE);
	    		loadingview.setVisibility(View.INVISIBLE);
			}else
			{
				nodataview.setVisibility(View.VISIBLE);
	    		loadingview.setVisibility(View.INVISIBLE);
			}
        }
        @Override  
        public void onFinish() {
        	// Closes the pull header's spinner after the request, whether it was started by a
        	// pull, by onActivityResult or by a direct call.
        	mAbPullToRefreshView.onHeaderRefreshFinish();
			 if(list!=null&&list.size()>0)
			{
				 // This is the only place the list is made visible. When list is empty it is not
				 // hidden again, and the empty view shows that state instead.
				 tableView.setVisibility(View.VISIBLE);
				nodataview.setVisibility(View.INVISIBLE);
	    		loadingview.setVisibility(View.INVISIBLE);
			}else
			{
				nodataview.setVisibility(View.VISIBLE);
	    		loadingview.setVisibility(View.INVISIBLE);
			}
        }  
    });
    }
    //视图回调
	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener. It closes the screen
		// without setting a result.
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
		break;	
		
		default:
		break;	
		}
	}
	//缓存的控件
	static class ViewHolder 
	{ 
		TextView itemsTitle; 
		TextView address;
		ImageView defaulticon;
		Button selectbttn;
		LinearLayout selectedview;
		LinearLayout editbtn;
		LinearLayout deletebtn;
	} 
}
