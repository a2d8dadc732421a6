/*
 * Shows one order: a header filled from the launching intent's string extras (consignee, address,
 * order number, date, payment type and a status derived from ordertype and payType), a list of the
 * order's items fetched by loadDataView, and a footer with shipping, deductions and the total.
 * When the order is paid online and still unpaid, payAction posts a charge request and starts a
 * payment activity with the returned JSON. A success result in onActivityResult then calls
 * changeOrderStatus to mark the order paid on the server. The intent, list, adapter and
 * progressDialog fields are shared across these steps. hasChanegOrder records a completed update
 * so the back handlers can return result code 7.
 */
package com.torranor.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.products.ProductsDetailView;
import com.torranor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-header refresh callback and the click listener used for the back button.
 */
public class OrderDetail extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
	
	private ListView tableView;
    private LinearLayout nodataview;
    private LinearLayout loadingview;
    private View bottomview;
    private LayoutInflater inflater;
    private TextView value07;
    
    /**
     * Item rows, one map per order line keyed by the server's field names. Filled only by
     * loadDataView and read by the adapter and the item click handler; because of the header view,
     * a row's ListView position is its index plus one.
     */
    private List<Map<String, Object>> list = null;
	private BaseAdapter adp = null;

	private int selectTag = -1;
	private Map<String, Object> selectDataSet = null;
	
	/**
	 * Both preferences fields open the same private "app_share" file; only mSharedPreferences is
	 * read, for the userid placed in the payment request.
	 */
	private SharedPreferences preferences = null;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * The launching intent; every order value shown or sent is read from its string extras, so
	 * each extra parsed as a number below must be present and numeric.
	 */
	private Intent intent;
	public SharedPreferences mSharedPreferences = null;
	
	private TextView titlePrice;
	private TextView totalPriceView;
	private Button payAction;
	private RelativeLayout payVuew;
	
	/**
	 * Shared between the payment request and the order update: created when a request starts and
	 * dismissed by the network callback that ends it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Request code passed to startActivityForResult for the payment screen and matched in
	 * onActivityResult.
	 */
	private int REQUEST_CODE_PAYMENT = 4;
	/**
	 * Set only after the server confirms the status change; the back handlers then finish with
	 * result code 7.
	 */
	private boolean hasChanegOrder =false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.orderdetailview);
		 mSharedPreferences = getSharedPreferences("app_share", MODE_PRIVATE);
		 Display disp = getWindowManager().getDefaultDisplay();
         // Screen width in pixels sizes the header and footer rows so they span the list.
         final int sW  = disp.getWidth();
         disp.getHeight();
         preferences = getSharedPreferences("app_share", MODE_PRIVATE);
         intent = this.getIntent();
		 list = new ArrayList<Map<String, Object>>();
		 mAbHttpUtil = AbHttpUtil.getInstance(OrderDetail.this);
		 loadingview =  (LinearLayout)this.findViewById(R.id.loadingview);
		 nodataview =  (LinearLayout)findViewById(R.id.nodataview);
	     nodataview.setVisibility(View.INVISIBLE);
	     ImageView menuImg = (ImageView)findViewById(R.id.backbtn);
	     menuImg.setOnClickListener(this);
	     
	     //底部价格
	     inflater = LayoutInflater.from(OrderDetail.this);
	     inflater = LayoutInflater.from(OrderDetail.this);
	     bottomview = inflater.inflate(R.layout.buttonprice, null);
	     totalPriceView = (TextView)bottomview.findViewById(R.id.priceView01);
	     
	     titlePrice = (TextView)bottomview.findViewById(R.id.titlePrice);
	     
	     TextView subPirce = (TextView)bottomview.findViewById(R.id.subPirce);
	     subPirce.setVisibility(View.VISIBLE);
	     // Coupon and red-packet deductions are summed for the footer line; both extras must parse
	     // as floats, e.g. "5" and "3.5" give 8.5.
	     float totalDikou = Float.parseFloat(intent.getStringExtra("use_dikouquan")) + Float.parseFloat(intent.getStringExtra("use_hongbao"));
	     subPirce.setText("运费：￥"+Tools.getMoneyFormat(Float.parseFloat(intent.getStringExtra("shippingmoney")))+"，优惠券/红包：￥"+Tools.getMoneyFormat(totalDikou));
	     String priceTitle = "总价";
         // The promo extra has the form "threshold|reduction" once whitespace is removed: " 100 |
         // 20 " becomes "100|20" and the title reads 总价（满100减20）. The label changes only with
         // exactly two integer parts and a threshold above the reduction; otherwise it stays 总价.
         if(!intent.getStringExtra("promo").equals("")){
         	String promo = intent.getStringExtra("promo");
         	   promo = promo.trim().replaceAll("\\s+", "");
         	   if(!promo.equals("")){
         		   String [] stringArr = promo.split("\\|");
         		   
         		   if(stringArr.length==2){
         			   int lp = Integer.parseInt(stringArr[0]);//满
         			   int rp = Integer.parseInt(stringArr[1]);//减
         			   if(lp > rp){
         				   
         				   priceTitle ="总价（满"+lp+"减"+rp+"）";
         			   }
         		   }
         	   }
         }
         
         
	     titlePrice.setText(priceTitle);
	     
	     // The footer total shows the productmoney extra as given, while the payment dialog
	     // formats the same value through Tools.getMoneyFormat.
	     totalPriceView.setText(intent.getStringExtra("productmoney"));
	     
	     tableView = (ListView)this.findViewById(R.id.tableView);
	     // Footer and header get explicit list layout params because views inflated with a null
	     // parent carry none; heights come from Tools.getDpValue with 130 and 150.
	     AbsListView.LayoutParams bottomParams = new AbsListView.LayoutParams(sW, Tools.getDpValue(bottomview, 130));
	     bottomview.setLayoutParams(bottomParams);
	     tableView.addFooterView(bottomview);
	     
	     
	     //表头
	     View topiew  = inflater.inflate(R.layout.orderdetailtopview, null);
	     TextView value01 = (TextView)topiew.findViewById(R.id.value01);
	     TextView value02 = (TextView)topiew.findViewById(R.id.value02);
	     TextView value03 = (TextView)topiew.findViewById(R.id.value03);
	     TextView value04 = (TextView)topiew.findViewById(R.id.value04);
	     TextView value05 = (TextView)topiew.findViewById(R.id.value05);
	     TextView value06 = (TextView)topiew.findViewById(R.id.value06);
	     value07 = (TextView)topiew.findViewById(R.id.value07); 

	     
	     
	     
	     value01.setText(intent.getStringExtra("consignee")+" "+intent.getStringExtra("mobile"));
	     value02.setText("订货区域："+intent.getStringExtra("province")+" "+intent.getStringExtra("city")+" "+intent.getStringExtra("disName"));
	     
	     value03.setText("收货地址："+intent.getStringExtra("address"));
	     value04.setText("订单编号："+intent.getStringExtra("ordersn"));
	     value05.setText("订单日期："+Tools.convertTime2(intent.getStringExtra("addtime")));
	     
	     // ordertype and payType must be integer strings; Integer.parseInt throws otherwise and
	     // onCreate fails.
	     int otype = Integer.parseInt(intent.getStringExtra("ordertype"));
	     int payType = Integer.parseInt(intent.getStringExtra("payType"));
	     String payTypeString;
	     // payType 1 and 2 select the two online wallets; any other value, including 3, is
	     // labelled cash on delivery.
	     if(payType == 1){
	    	 payTypeString = "支付方式：支付宝"; 
	     }else if(payType == 2){
	    	 payTypeString = "支付方式：微信钱包"; 
	     }else {
	    	 payTypeString = "支付方式：货到付款"; 
	     }
	     value06.setText(payTypeString);
	     
	     // Branches are tested in order: ordertype 4 means shipped whatever payType is, ordertype
	     // 2 means paid for both payment kinds, ordertype 1 means not shipped for payType 3 and
	     // unpaid otherwise, and any other ordertype falls through to received. E.g. ordertype 1
	     // with payType 2 shows 未付款.
	     String statusString;
	     if((otype == 1)&&(payType == 3)){
	    	 statusString ="未发货";
	     }else if(otype == 4){
	    	 statusString ="已发货";
	     }else if((otype == 2)&&(payType == 3)){
	    	 statusString ="已付款";
	     }else if((otype == 1)&&(!(payType == 3))){
	    	 statusString ="未付款";
	     }else if((otype == 2)&&(!(payType == 3))){
	    	 statusString ="已付款";
	     }else{
	    	statusString = "已收货";
	     }
	     value07.setText("订单状态："+statusString);
	     
	     payVuew = (RelativeLayout)this.findViewById(R.id.payVuew);
	     // The pay view is shown only for the unpaid online case, the same combination labelled
	     // 未付款 above.
	     boolean showBtnMenu = false;
	     if((!(payType == 3))&&(otype == 1)){
	    	 //在线支付未付款
	    	 showBtnMenu =true;
	     }
	     if(showBtnMenu){
	    	 payVuew.setVisibility(View.VISIBLE);
	     }else {
	    	 payVuew.setVisibility(View.INVISIBLE);
	     }
	     
	     AbsListView.LayoutParams params = new AbsListView.LayoutParams(sW, Tools.getDpValue(topiew, 150));
	     topiew.setLayoutParams(params);
	     tableView.addHeaderView(topiew);
	     
	     adp = new tableViewDelegate();
	     tableView.setAdapter(adp);
	     // Position 0 is the header and list.size()+1 the footer, so only positions between them
	     // map to list.get(position - 1). The tapped row's fields are forwarded unchanged as
	     // string extras to the product detail screen.
	     tableView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==0||position == list.size()+1){
						return;
					}else{
						Map<String, Object> obj = list.get(position-1);
						Intent intent = new Intent(OrderDetail.this,ProductsDetailView.class);
						intent.putExtra("oiid", (String)obj.get("oiid"));
						intent.putExtra("oid", (String)obj.get("oid"));
						intent.putExtra("did", (String)obj.get("did"));
						intent.putExtra("tsn", (String)obj.get("tsn"));
						intent.putExtra("title", (String)obj.get("title"));
						intent.putExtra("song", (String)obj.get("song"));
						intent.putExtra("oprice", (String)obj.get("oprice"));
						intent.putExtra("bprice", (String)obj.get("bprice"));
						intent.putExtra("countprice", (String)obj.get("countprice"));
						intent.putExtra("source", (String)obj.get("source"));
						intent.putExtra("promo", (String)obj.get("promo"));
						intent.putExtra("protype", (String)obj.get("protype"));
						intent.putExtra("amount", (String)obj.get("amount"));
						startActivity(intent);
					}
					
					
				}
			});
	     // Loading starts after the adapter is attached, so notifyDataSetChanged in the response
	     // redraws the visible list.
	     this.loadDataView();
	}
	
	// 重新加载
	public void onRefreshAction(View v) {
			// Retry from the no-data view: hides it and shows the spinner before reloading; the
			// request's onStart then keeps that state while the list is empty.
			nodataview.setVisibility(View.INVISIBLE); 
			loadingview.setVisibility(View.VISIBLE);
			this.loadDataView();
	}


	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		this.loadDataView();
	}
	
	
	public void payAction(View v){
		
		// Asks for confirmation with the formatted amount; only the 去付款 button sends the request,
		// and 取消 just closes the dialog.
		AlertDialog.Builder normalDia = new AlertDialog.Builder(OrderDetail.this);
	    normalDia.setTitle("支付信息");
	    normalDia.setMessage("您的好物商城订单金额为￥"+Tools.getMoneyFormat(Float.parseFloat(intent.getStringExtra("productmoney")))+"，是否现在去支付？");
	    
	    normalDia.setNegativeButton("去付款", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	    	 Integer.parseInt(intent.getStringExtra("ordertype"));
	      	 int payType = Integer.parseInt(intent.getStringExtra("payType"));
	      	 // The channel defaults to alipay, so a payType other than 1 or 2 still requests that
	      	 // channel.
	      	 String channel = "alipay";
	      	 if(payType == 1){
	      		channel = "alipay";
	      	 }else if (payType == 2){
	      		channel = "Wx";
	      	 }
	      	 
	      	 // 金额以分为单位
	      	 int payMoney = Math.round(Float.parseFloat(intent.getStringExtra("productmoney"))*100);
	      	 Tools.getMoneyFormat(Float.parseFloat(intent.getStringExtra("productmoney")));
	    	    //生成支付字段
	    	    String urlStr = "{\"userid\":\""+mSharedPreferences.getString("userid", null)+"\","
					  +"\"channel\":\""+channel+"\","
					  +"\"product\":\"好物商城订单\","
					  +"\"amount\":\""+payMoney+"\","
					  +"\"order_no\":\""+intent.getStringExtra("ordersn")+"\"}";
	    	 // The progress dialog is indeterminate and not cancelable; it stays up until a
	    	 // callback of the request dismisses it.
	    	 progressDialog = ProgressDialog.show(OrderDetail.this, null,"正在请求支付", true, false);
	    	 progressDialog.show();
	    	 String url = "http://www.shop.example/app2/app.php/apiPay";
	    	 AbRequestParams params = new AbRequestParams(); 
				// The JSON built above (userid, channel, fixed product name, amount in cents,
				// order number) travels as the single "data" form field.
				params.put("data", urlStr);
				// On success the whole response JSON is passed as the charge extra to the payment
				// activity, and its result returns through onActivityResult with
				// REQUEST_CODE_PAYMENT. A response that is not JSON dismisses the dialog and shows
				// a retry toast.
				mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
					public void onSuccess(int statusCode, String content) {
								try {
									    JSONObject jsonObject = new JSONObject(content);
									    if(jsonObject!=null){
									    	String charge = jsonObject.toString();
									    	 //启动支付页面
									        Intent intent = new Intent();
									        String packageName = getPackageName();
									        // The payment activity is addressed by an explicit
									        // component built from this app's own package name, so
									        // it must be declared in this package's manifest.
									        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
									        intent.setComponent(componentName);
									        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
									        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
									    }else{
									    	progressDialog.dismiss(); 
									    	Toast.makeText(OrderDetail.this, "支付请求提交失败！请重试", Toast.LENGTH_LONG).show();
									    }
									   
								} catch (JSONException e1) {
									    progressDialog.dismiss(); 
								    	Toast.makeText(OrderDetail.this, "支付请求提交失败！请重试", Toast.LENGTH_LONG).show();
										e1.printStackTrace();
								}
						}
						public void onStart() {
	                    }
						public void onFailure(int statusCode, String content,
								Throwable error) {
								progressDialog.dismiss(); 
							 	Toast.makeText(OrderDetail.this, "订单提交失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();
						}
						@Override
						public void onFinish() {
							progressDialog.dismiss(); 
						}
			  });
	      }
	    });
	    normalDia.setPositiveButton("取消", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	      }
	    });
	    normalDia.create().show();
	    
	    
	}

	/**
	 * Shown when payment succeeded but the server update failed or its reply could not be read.
	 * The positive button dials the support number with ACTION_CALL, which needs the call-phone
	 * permission.
	 */
	public void showChangeFaied (){
		AlertDialog.Builder normalDia = new AlertDialog.Builder(OrderDetail.this);
	    normalDia.setTitle("错误提示");
	    normalDia.setMessage("由于系统原因，您的订单支付成功，但是订单更新失败！请及时联系我们的客服完成订单更新．电话：10000000000");
	    normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	    	 
	      }
	    });
	    normalDia.setPositiveButton("现在拨打", new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	 
		    	   Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10000000000"));
		   		   startActivity(intent);
		      }
		    });
	    normalDia.create().show();
	}
	
	//更改订单
	public void changeOrderStatus(){
		// Reports the paid order to the server by oid and ordersn. Expects the progressDialog
		// opened in onActivityResult to be showing, since every outcome dismisses it.
		String url = "http://www.shop.example/app2/app.php/changeOrderStatus";
        AbRequestParams params = new AbRequestParams(); 
		params.put("oid", intent.getStringExtra("oid"));
		params.put("ordersn", intent.getStringExtra("ordersn"));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				public void onSuccess(int statusCode, String content) {
							try {
								    JSONObject jsonObject = new JSONObject(content);
								    // Only status "1" counts as updated:
								    // MainApp.getInstance().pushdata() is called, hasChanegOrder
								    // is set, the pay view is hidden and the header status
								    // switches to paid without reloading. Any other status or a
								    // parse error shows the failure dialog.
								    if((jsonObject!=null)&&(jsonObject.getString("status").equals("1"))){
								    	MainApp.getInstance().pushdata();
								    	progressDialog.dismiss(); 
								    	hasChanegOrder = true;
								    	
								    	
								    	payVuew.setVisibility(View.INVISIBLE);
								    	value07.setText("订单状态：已付款");
								    	
								    	AlertDialog.Builder normalDia = new AlertDialog.Builder(OrderDetail.this);
									    normalDia.setTitle("恭喜！付款成功");
									    normalDia.setMessage("我们将尽快安排发货，请耐心等待，有任何问题请咨询我们的客服电话：10000000000");
									    normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									      @Override
									      public void onClick(DialogInterface dialog, int which) {
									    	 
									      }
									    });
									    normalDia.setPositiveButton("现在拨打", new DialogInterface.OnClickListener() {
										      @Override
										      public void onClick(DialogInterface dialog, int which) {
										    	 
										    	   Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10000000000"));
										   		   startActivity(intent);
										      }
										    });
									    normalDia.create().show();
								    }else{
								    	showChangeFaied();
								    }
								   
							} catch (JSONException e1) {
								    showChangeFaied();
									e1.printStackTrace();
							}
					}
					public void onStart() {
                    }
					public void onFailure(int statusCode, String content,
							Throwable error) {
							progressDialog.dismiss(); 
						 	showChangeFaied();
					}
					@Override
					public void onFinish() {
						// Closes the update dialog after every outcome, including the success path
						// that already dismissed it.
						progressDialog.dismiss(); 
					}
		  });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    //支付页面返回处理
	    if (requestCode == REQUEST_CODE_PAYMENT) {
	        // A result code other than RESULT_OK, such as a cancelled payment, shows nothing.
	        if (resultCode == RESULT_OK) {
	            String result = data.getExtras().getString("pay_result");
	            // pay_result "success" starts the server update and returns early, skipping the
	            // failure toast; any other result is logged with its error and extra messages and
	            // the toast follows.
	            if(result.equals("success")){
	            	progressDialog = ProgressDialog.show(OrderDetail.this, null,"正在更新订单", true, false);
	            	progressDialog.show();
	            	changeOrderStatus();
	            	return;
	            }else {
	            	 String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
	            	 String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
	            	 showMsg(result, errorMsg, extraMsg);
	            }
	            Toast.makeText(OrderDetail.this, "支付失败，请重试",     Toast.LENGTH_SHORT).show();
	            
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Only logs the three payment result strings; nothing is shown to the user.
	 */
	private void showMsg(String result,String errorMsg,String extraMsg){
		Log.i("result", ">>>>>>>>>>>>"+result);
		Log.i("errorMsg", ">>>>>>>>>>>>"+errorMsg);
		Log.i("extraMsg", ">>>>>>>>>>>>"+extraMsg);
	}

	//加载数据
	private void loadDataView(){
		// Posts the order id and fills list from the response. Rows are replaced only when status
		// is 1 and data has at least one entry, so an empty or failed response keeps the rows
		// already shown.
		String url = "http://www.shop.example/app2/app.php/getOrderProductsList";
        AbRequestParams params = new AbRequestParams(); 
		params.put("oid", intent.getStringExtra("oid"));
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				public void onSuccess(int statusCode, String content) {
							try {
								    JSONObject jsonObject = new JSONObject(content);
								    if(Integer.parseInt(jsonObject.getString("status"))==1){
								    	try {
								    		JSONArray listData = jsonObject.getJSONArray("data");
											if(listData.length()==0||listData==null){
												
											}else{
												list.clear();
												for (int i=0;i<listData.length();i++){
													// Each element must contain all thirteen keys;
													// getString throws JSONException on a missing one,
													// which the inner handler catches.
													JSONObject itemData = (JSONObject) listData.opt(i);
													Map<String,Object> map = new HashMap<String, Object>();
													map.put("oiid", itemData.getString("oiid"));
													map.put("oid", itemData.getString("oid"));
													map.put("did", itemData.getString("did"));
													map.put("tsn", itemData.getString("tsn"));
													map.put("title", itemData.getString("title"));
													map.put("song", itemData.getString("song"));
													map.put("oprice", itemData.getString("oprice"));
													map.put("bprice", itemData.getString("bprice"));
													map.put("countprice", itemData.getString("countprice"));
													map.put("source", itemData.getString("source"));
													map.put("promo", itemData.getString("promo"));
													map.put("protype", itemData.getString("protype"));
													map.put("amount", itemData.getString("amount"));
													list.add(map);
												}
											
											}
											if(list != null&&list.size()>0){
									           	  adp.notifyDataSetChanged();
									         }
										} catch (Exception e) {
												e.printStackTrace();
										}
								    }
								   
							} catch (JSONException e1) {
									e1.printStackTrace();
							}
					}
					// Shows the spinner only while nothing is listed; a refresh with rows on
					// screen keeps them visible without a spinner.
					public void onStart() {
						if(list!=null&&list.size()>0){
							 nodataview.setVisibility(View.INVISIBLE); 
							 loadingview.setVisibility(View.INVISIBLE);
						 }else{
							 nodataview.setVisibility(View.INVISIBLE); 
							 loadingview.setVisibility(View.VISIBLE);
						 }
                    }
					// After a failure the no-data view appears only if the list is still empty;
					// loaded rows stay in place.
					public void onFailure(int statusCode, String content,
							Throwable error) {
						 if(list!=null&&list.size()>0){
							 nodataview.setVisibility(View.INVISIBLE); 
							 loadingview.setVisibility(View.INVISIBLE);
						 }else{
							 nodataview.setVisibility(View.VISIBLE); 
							 loadingview.setVisibility(View.INVISIBLE);
						 }
					}
					// Runs after every request, so a first load returning an empty data array ends
					// on the no-data view.
					@Override
					public void onFinish() {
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
	


	/**
	 * Caches a row's four text views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView title;
		TextView mount;
		TextView price;
		TextView totalprice;
		
	}
	
	//列表
	private class tableViewDelegate extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts item rows only; the ListView adds the header and footer positions around
			// them.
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

		/**
		 * Binds one order line: title with variant, delivered quantity including free items, unit
		 * price and line total. Recycled views reuse the ViewHolder stored in their tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView ==null){
				convertView =LayoutInflater.from(OrderDetail.this).inflate(R.layout.orderdetailcell, parent,false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mount = (TextView) convertView.findViewById(R.id.mount);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.totalprice = (TextView) convertView.findViewById(R.id.totalprice);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();	
			}
			
			Map<String,Object> dataSet = list.get(position);
			if(dataSet ==null){
				return null;
			}
			// The variant name is appended in full-width brackets unless it is empty or 默认, e.g.
			// protype "红色" gives the title followed by "（红色）".
			String protype = "（"+(String)dataSet.get("protype")+"）";
			String protypeValue = (String)dataSet.get("protype");
			if(protypeValue.equals("")||protypeValue.equals("默认")){
				protype = "";
			}
			holder.title.setText((String)dataSet.get("title")+" "+protype);
			String songString = "";
			// Delivered quantity adds the free count in song to the purchased amount: amount "2",
			// song "1" and source "箱" show 送货数量3箱赠送1箱. An empty song or "0" leaves the amount
			// unchanged.
			int amount = Integer.parseInt((String)dataSet.get("amount"));
			String songs = (String)dataSet.get("song");
			if(!songs.equals("")){
				int song = Integer.parseInt((String)dataSet.get("song"));
				if(song!=0){
					String promotxt = ((String)dataSet.get("song")).trim().replaceAll("\\s+", "");
					if(!promotxt.equals("")){
					   String [] stringArr = promotxt.split("\\|");
					   if(stringArr.length==2){
						    holder.title.setText((String)dataSet.get("title")+" "+protype+" 【买"+stringArr[0]+"送"+stringArr[1]+"】");
					   }
				    }
					amount = amount + song;
					songString = "赠送"+(String)dataSet.get("song")+(String)dataSet.get("source");
				}
			}
			 
			holder.mount.setText("送货数量"+amount+(String)dataSet.get("source")+songString);
			holder.price.setText("单价：￥"+(String)dataSet.get("bprice"));
			
			// The line total uses only the purchased amount, not the free items: amount 2 at
			// bprice 15.5 gives 31.00, formatted to two decimals.
			int mount = Integer.parseInt((String)dataSet.get("amount"));  
			float price= Float.parseFloat((String)dataSet.get("bprice"));
			float total = mount*price;
			holder.totalprice.setText(String.format("%.2f", total));
			
			
			
			return convertView;
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Closes the screen with result code 5 when viewType is "1"; otherwise with result
			// code 7 after a successful order update, or with no result set.
			case R.id.backbtn:
				
				  // The viewType extra must be present, as equals is called on it directly.
				  if(intent.getStringExtra("viewType").equals("1")){
					  Intent intent = new Intent();
					  this.setResult(5, intent);
					  this.finish();
				  }else{
					  if(!hasChanegOrder){
						 this.finish();
						 
					  }else{
						  Intent intent = new Intent();
						  this.setResult(7, intent);
						  this.finish();
					  }
				  }
				 
				 
				break;
		
			default:
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		// The first back-key press follows the same result rules as the back button and consumes
		// the event; repeats and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		    if(intent.getStringExtra("viewType").equals("1")){
				  Intent intent = new Intent();
				  this.setResult(5, intent);
				  this.finish();
			  }else{
				  if(!hasChanegOrder){
					 this.finish();
					 
				  }else{
					  Intent intent = new Intent();
					  this.setResult(7, intent);
					  this.finish();
				  }
			}
		    back = true;
		    
		    
		}else{
			back= super.onKeyDown(keyCode, event);
		}
		return back ;
		
		
	}

}
