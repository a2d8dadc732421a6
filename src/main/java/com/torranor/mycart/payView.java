/*
 * Shows a checkout screen for the cart, lets the user pick one of three payment types and coupons,
 * submits the order, and for online payment hands off to a payment activity. onCreate loads the
 * cart rows once into list and reads the delivery address from the launching intent; every price
 * label is recomputed through getPrice, which depends on payType, the promo string and the
 * selected entries in MainApp's dikouList and hongbaoList. submitDataAction posts the order and,
 * on success, caches the server's reply in MainApp.orderDict. onlinePayAction, changeOrderStatus
 * and payFialed later read that map, so they rely on a successful submission having filled it
 * first. Payment outcomes come back through onActivityResult, and the screen closes with result
 * code 5, 6 or 8 depending on the path taken.
 */
package com.torranor.mycart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.torranor.accountinfo.MyDikouquanView;
import com.torranor.accountinfo.MyHongbaoView;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.order.OrderDetail;
import com.torranor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class payView extends BaseActivity implements View.OnClickListener {
	
	private AbHttpUtil mAbHttpUtil = null;
	
	public SharedPreferences mSharedPreferences = null;
	private appDao dao=null;
	/**
	 * Snapshot of the cart rows taken in onCreate; every price sum and the order payload iterate
	 * it, and each row must hold "bprice", "amount", "title" and "promo" values whose toString
	 * parses as expected.
	 */
	private List<Map<String, Object>> list=null;
	
	public RelativeLayout paywayBtn01;
	public RelativeLayout paywayBtn02;
	public RelativeLayout paywayBtn03;
	
	public RelativeLayout dikouButton;
	public RelativeLayout hongbaoButton;
	
	private TextView dikouuseText;
	private TextView hongbaouseText;
	
	private ImageView paySelectIcon01;
	private ImageView paySelectIcon02;
	private ImageView paySelectIcon03;
	
	
	private TextView dikouNumText,hongbaoNumText;
	private TextView youhuiTitle;
	private RelativeLayout youhuiView;
	
	private Button paybtn;
	private TextView totalPrice;
	private TextView subpay;
	private TextView shengshiquText;
	private TextView addressText;
	private TextView totalprice;
	/**
	 * Payment type: 1 and 2 are online channels (mapped to a channel string in onlinePayAction), 3
	 * is cash on delivery, which drops coupons and shows a different button label; onCreate starts
	 * it at 1.
	 */
	private int payType;
	/**
	 * Raw product total (bprice times amount, summed) taken once in onCreate, before promo,
	 * coupons or shipping; it is only passed to the coupon pickers.
	 */
	private float totalPay=0f;
	/**
	 * Product summary text filled as a side effect of getPrice and used as the product name in the
	 * payment request.
	 */
	private String ewineName="";
	private ProgressDialog progressDialog;
	private Intent intent;
	/**
	 * Set to 1 once an order has been accepted by the server; onKeyDown then returns result code 5
	 * instead of finishing silently.
	 */
	private int backType=0;
	/**
	 * province, city and disName start as "" but onCreate immediately replaces them with intent
	 * extras, which are null when the extra is absent.
	 */
	private String province;//省地址
	private String city;//市地址
	private String disName;//镇地址
	/**
	 * lat and lon are set to "0" here, while submitDataAction reads the coordinates from the
	 * intent extras instead.
	 */
	private String lat;
	private String lon;
	/**
	 * Request code for the payment activity started in onlinePayAction; onActivityResult matches
	 * on it.
	 */
	private int REQUEST_CODE_PAYMENT = 1;
	
	/**
	 * True only when the promo string holds exactly two "|"-separated parts; it hides the
	 * deduction-voucher button.
	 */
	private boolean hasPromoData=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payiew);
		province="";
		city="";
		disName="";
		lat="0";
		lon="0";
	
		// The promo value is expected as "threshold|amount" and must be present, since toString is
		// called on it directly.
		String typepromo = MainApp.getInstance().promoData.get("typepromo").toString();//条件|金额
		// 避免空字符串
		if (!typepromo.equals("")) {
			// split takes a regular expression, so the pipe is escaped; "100|20" gives two parts
			// and sets hasPromoData, while "100" or "100|20|5" leaves it false.
			String[] stringArr = typepromo.split("\\|");
			if (stringArr.length == 2) {//存在
				   hasPromoData=true;
			}
		}
		dao=new appDao(this);
		list=new ArrayList<Map<String, Object>>();
		// The rows are copied into a separate list so later reads do not go back to the database,
		// even after deleteAllCart runs on submission.
		list.addAll(dao.getCartRecord());
		
		
		intent= this.getIntent();
		 // These extras replace the "" defaults; getPrice guards against a null province only in
		 // the cash-on-delivery branch.
		 province=intent.getStringExtra("province");//省地址
		
		 city=intent.getStringExtra("city");//市地址
		 disName=intent.getStringExtra("disName");//镇地址
		 // Must run after list is filled, because getProductsCost sums over it.
		 totalPay=getProductsCost();
		
		payType=1;
		// The same preferences file supplies the userid sent with each request and stores the
		// delivery details saved on submission.
		mSharedPreferences = this.getSharedPreferences("app_share", Context.MODE_PRIVATE);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		
		ImageView menuImg=(ImageView)findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		
		dikouButton=(RelativeLayout)findViewById(R.id.dikouButton);
		dikouButton.setOnClickListener(new NavButtonClickListener());

		hongbaoButton=(RelativeLayout)findViewById(R.id.hongbaoButton);
		hongbaoButton.setOnClickListener(new NavButtonClickListener());
		
		paywayBtn01 = (RelativeLayout) findViewById(R.id.paywayBtn01);
		paywayBtn01.setOnClickListener(new NavButtonClickListener());

		paywayBtn02 = (RelativeLayout) findViewById(R.id.paywayBtn02);
		paywayBtn02.setOnClickListener(new NavButtonClickListener());
		
		paywayBtn03 = (RelativeLayout) findViewById(R.id.paywayBtn03);
		 youhuiView=(RelativeLayout) findViewById(R.id.youhuiView);
		paywayBtn03.setOnClickListener(new NavButtonClickListener());
		
		dikouuseText=(TextView)findViewById(R.id.dikouuseText);
		hongbaouseText=(TextView)findViewById(R.id.hongbaouseText);
		youhuiTitle=(TextView)findViewById(R.id.youhuiTitle);
		
		dikouNumText=(TextView)findViewById(R.id.dikouNumText);
		hongbaoNumText=(TextView)findViewById(R.id.hongbaoNumText);		
		
		shengshiquText=(TextView)findViewById(R.id.shengshiquText);
		addressText=(TextView)findViewById(R.id.addressText);
		
		totalPrice=(TextView)findViewById(R.id.totalPrice);
		subpay=(TextView)findViewById(R.id.subpay);
		
		paybtn=(Button)findViewById(R.id.paybtn);
		
		paySelectIcon01=(ImageView)findViewById(R.id.paySelectIcon01);
		paySelectIcon02=(ImageView)findViewById(R.id.paySelectIcon02);
		paySelectIcon03=(ImageView)findViewById(R.id.paySelectIcon03);
		
		// Labels are filled in this order: coupon counts, then address, then prices;
		// reloadPriceView needs province and city already read from the intent.
		loadAbledConpon();
		loadAddress();
		reloadPriceView();
		
	}
	
	/**
	 * Shows the coupon section title and hides the deduction-voucher button when a promo is
	 * active, then prints how many entries each shared coupon list holds.
	 */
	public void loadAbledConpon(){
		if(hasPromoData){
			youhuiTitle.setText("选择红包（货到付款将无法使用）");
			dikouButton.setVisibility(View.GONE);
		}else{
			youhuiTitle.setText("选择红包/抵扣券（货到付款将无法使用）");
			dikouButton.setVisibility(View.VISIBLE);
		}
		
		dikouNumText.setText("我的优惠券（"+MainApp.getInstance().dikouList.size()+"张）");
		hongbaoNumText.setText("我的红包（"+MainApp.getInstance().hongbaoList.size()+"张）");
	}
	
	public void loadAddress(){
		// Rebuilds the region line from the intent extras, separated by spaces, rather than from
		// the province, city and disName fields.
		shengshiquText.setText(intent.getStringExtra("province")+" "+intent.getStringExtra("city")+" "+intent.getStringExtra("disName"));
		addressText.setText(intent.getStringExtra("address"));
	} 	
	
	private void loadDefaultData(){
		totalprice.setText("总价："+"￥"+String.format("%.2f",countPrice()));
	}
	
	@Override
	public void onClick(View v) {
		// Only the back arrow uses this listener; the payment and coupon rows go through
		// NavButtonClickListener.
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		default:
			break;
		}

	}
	
	
	 /**
     * 确认并提交订单
     */
    public void submitDataAction(View v) {
    	
    	// Asks for confirmation before submitting; the dialog cannot be dismissed by tapping
    	// outside, so the user must pick one of its two buttons.
    	AlertDialog.Builder normalDia=new AlertDialog.Builder(this); 
	    normalDia.setTitle("确认无误，是否提交订单？"); 
	    normalDia.setCancelable(false);
	    // The submit action is attached to the negative button and cancel to the positive one.
	    normalDia.setNegativeButton("提交", new DialogInterface.OnClickListener() { 
	         public void onClick(DialogInterface dialog, int which) { 
	        		//网络
	        		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	        		NetworkInfo info = cm.getActiveNetworkInfo();  
	        		// Nothing is read or sent unless an active, connected network exists;
	        		// otherwise only a toast is shown.
	        		if (info != null && info.isConnected()) {  
	        		// 当前网络可用
	        		final String nameview1=intent.getStringExtra("consignee").trim().replaceAll("\\s+", "");		
	        		final String sexview1=intent.getStringExtra("sex").trim().replaceAll("\\s+", "");
	        		//发票
	        		final String reginview1=intent.getStringExtra("company").trim().replaceAll("\\s+", "");	        		
	        		final String address1=intent.getStringExtra("address").trim().replaceAll("\\s+", "");
	        		final String mobile1=intent.getStringExtra("mobile").trim().replaceAll("\\s+", "");
	        		final String mobile21=intent.getStringExtra("mobile2").trim().replaceAll("\\s+", "");
	        		
	        		String lat1=intent.getStringExtra("lat").trim().replaceAll("\\s+", "");
	        		String lon1=intent.getStringExtra("lon").trim().replaceAll("\\s+", "");
	        		//提交订单
	        		progressDialog = ProgressDialog.show(payView.this, null, "正在提交信息",
	        				true, false);
	        		// The progress dialog is modal and not cancelable; it is dismissed by
	        		// onFinish, onFailure or the error branches of the response handler.
	        		progressDialog.show();	        		
	        		
	        		//记录用户的收货信息
	        		
	        		SharedPreferences.Editor editor=mSharedPreferences.edit();
	        		// Delivery details are written to preferences before the request is sent, so
	        		// they are kept even if the order is later rejected.
	        		editor.putString("record_name", nameview1);
	        		editor.putString("record_sex", sexview1);
	        		editor.putString("record_regin", reginview1);
	        		editor.putString("record_address", address1);
	        		editor.putString("record_mobile", mobile1);
	        		editor.putString("record_mobile21", mobile21);
	        		editor.putString("record_lat",lat1);
	        		editor.putString("record_lon", lon1);
	        		editor.putString("record_province", province);
	        		editor.putString("record_city", city);
	        		editor.putString("record_disName", disName);
	        		// commit writes synchronously, so the values are stored before the network
	        		// call starts.
	        		editor.commit();
	        		
		    		
					// Builds the goods payload: one comma-separated record per cart row, with the
					// records joined by "#".
					String mstring="";
		    		for(int i=0;i<list.size();i++){
		    			Map<String, Object> dataSet = list.get(i);
		    			String amount=dataSet.get("amount").toString();
		    			
		    			// song is the number of free units earned from the row's own "buy N get M"
		    			// promo, and it stays "0" when the row has no valid two-part promo.
		    			String song="0";
		    			String promotxt=dataSet.get("promo").toString();
		    			if(!promotxt.equals("")){
		    			String[] stringArr = promotxt.split("\\|");
		    			if (stringArr.length == 2) {
		    				// With promo "3|1" and amount 7, integer division gives (7/3)*1 = 2
		    				// free units; with amount 2 the threshold is not met and song stays
		    				// "0".
		    				int buyCount=Integer.parseInt(amount);
		    				int manCount=Integer.parseInt(stringArr[0]);
		    				int totalTwice=Integer.parseInt(stringArr[1]);
		    				if(buyCount>=manCount){
		    					song=String.valueOf((buyCount/manCount)*totalTwice);
		    				}
		    				
		    			}}
		    			String did=dataSet.get("did").toString();
	    				String tsn=dataSet.get("tsn").toString();
	    				String title=dataSet.get("title").toString();
	    				String oprice=dataSet.get("oprice").toString();
	    				String bprice=dataSet.get("bprice").toString();
	    				String protype=dataSet.get("protype").toString();
	    				String promo=dataSet.get("promo").toString();
	    				String source=dataSet.get("source").toString();
	    				// Line total is the unit price times quantity, formatted to two decimals,
	    				// e.g. 12.50 * 3 gives "37.50".
	    				float total=Float.parseFloat(bprice)*Integer.parseInt(amount);
	    				String countprice=String.format("%.2f", total);
	    				
	    				// Field order is did, tsn, title, oprice, bprice, line total, amount,
	    				// song, protype, source, promo; the text fields are wrapped in single
	    				// quotes and the numbers are left bare.
	    				String itemStr=did+",'"+tsn+"','"+title+"',"+oprice+","+bprice+","+(countprice)+","+amount+","+song+",'"+protype+"','"+source+"','"+promo+"'";
	    				
	    				// The separator goes between records only, so two rows give "rec1#rec2"
	    				// with no trailing "#".
	    				if(i==list.size()-1){
	    					mstring=mstring+itemStr;
	    				}else{				
	    					mstring=mstring+itemStr+"#";
	    				}				
		    		}
		    		
			    		String url="http://www.shop.example/app2/app.php/addOrder";
			    		
			    		AbRequestParams params = new AbRequestParams();
			    		
			    		//是否是先生
			    		String sexName="0";
			    		// The gender code is "0" for the first option or an empty value, and "1"
			    		// for anything else.
			    		if(sexview1.equals("先生") || sexview1.equals("")){
			    			sexName="0";
			    		}else{
			    			sexName="1";
			    		}
			    		
			    		String couponString="";
			    		float hongbao=0f;
			    		float dikouCost=0f;
			    		// Cash on delivery sends an empty coupon id list and zero coupon amounts,
			    		// matching the coupon section being hidden for payType 3.
			    		if(payType!=3){
			    			couponString=getCouponString();
			    			hongbao=getHongbaoCost();
			    			dikouCost=getDikouCost();
			    		}
			    		
			    		// The raw promo string is forwarded as-is in the "promo" field.
			    		String typepromo = MainApp.getInstance().promoData.get("typepromo").toString();//条件|金额
			    		
			    		// The JSON is assembled by string concatenation. Only consignee, address
			    		// and company pass through JSONObject.quote, which adds the quotes and
			    		// escapes special characters. productmoney is the payable amount including
			    		// shipping, and orderamount is the raw product sum.
			    		params.put("data","{" +"\"userid\":\"" + mSharedPreferences.getString("userid", null) +"\"" +
			    				","+"\"lat\":\"" +lat1 +"\"" + ","+"\"lon\":\"" +lon1 +"\"" +
			    				","+"\"consignee\":" +JSONObject.quote(nameview1) + ","+"\"address\":" +JSONObject.quote(address1) +
			    				","+"\"mobile\":\"" +mobile1 +"\""+","+"\"mobile2\":\""+mobile21+"\""+
			    				","+"\"productmoney\":\""+String.format("%.2f", getPrice(1))+"\"" +
			    				","+"\"sex\":\"" +sexName +"\"" + ","+"\"company\":" +JSONObject.quote(reginview1) +
			    				","+"\"promo\":\"" +typepromo +"\"" + ","+"\"shippingmoney\":\"" +MainApp.getInstance().getDeviverCost(province,city) +"\"" +
			    				","+"\"orderamount\":\"" +getProductsCost() +"\"" + 
			    				","+"\"use_dikouquan\":\"" + dikouCost +"\""+
			    				","+"\"use_hongbao\":\""+  hongbao +"\""+
			    				","+"\"use_coupon_id\":\"" + couponString +"\"" +
			    				","+"\"payType\":\""+payType+"\"" +
			    				","+"\"province\":\""+province+"\"" +
			    				","+"\"city\":\""+city+"\"" +
			    				","+"\"disName\":\""+disName+"\"" +
			    				"}");
			    		// The goods string built above is sent as a separate form field, next to
			    		// the JSON data field.
			    		params.put("good",mstring);
			    		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			    			@Override
			    			public void onStart() {
			    				
			    			}
			    			//下载成功，接收JSON数据
			    			@Override
			    			public void onSuccess(int statusCode, String content) {
			    				try {
			    					JSONObject jsonObject = new JSONObject(content);
			    					// A status of "0" means the server rejected the order; any
			    					// other value is treated as success and the reply is read
			    					// further.
			    					if(jsonObject.getString("status").equals("0")){
			    						Toast.makeText(payView.this, "订单提交失败！请删除购物车之后重试", Toast.LENGTH_LONG).show();
			    					}else{
			    						
			    						try {
			    							//清空缓存
				    						MainApp.getInstance().orderDict=null;
				    						// A fresh map replaces any cached order, so fields
				    						// from an earlier order cannot leak into this one.
				    						MainApp.getInstance().orderDict=new HashMap<String, Object>();
				    						
				    						// The payable amount is taken before the coupon lists
				    						// are cleared below; afterwards the coupon sums would
				    						// be 0 and the amount would come out higher. The call
				    						// also refreshes ewineName, which is read a few lines
				    						// later.
				    						float pl= getPrice(1);
				    						//优惠券更新
				    						MainApp.getInstance().dikouList.clear();
				    						MainApp.getInstance().hongbaoList.clear();
				    						MainApp.getInstance().hongbaoReload=true;
				    						MainApp.getInstance().dikouReload=true;
				    						
			    							//将订单存入内存
				    						String ewine=ewineName;
					    					
					    					// getString throws when a key is missing; the
					    					// surrounding catch(Exception) then shows the failure
					    					// toast and the cart is not deleted.
					    					MainApp.getInstance().orderDict.put("oid",jsonObject.getString("oid"));
					    					MainApp.getInstance().orderDict.put("address", jsonObject.getString("address"));
					    					MainApp.getInstance().orderDict.put("addtime",jsonObject.getString("addtime"));
					    					MainApp.getInstance().orderDict.put("company", jsonObject.getString("company"));
					    					
					    					MainApp.getInstance().orderDict.put("consignee",jsonObject.getString("consignee"));
					    					MainApp.getInstance().orderDict.put("mobile",jsonObject.getString("mobile"));
					    					MainApp.getInstance().orderDict.put("ordersn",jsonObject.getString("ordersn"));
					    					MainApp.getInstance().orderDict.put("ordertype",jsonObject.getString("ordertype"));
					    					MainApp.getInstance().orderDict.put("payType",jsonObject.getString("payType"));
					    					MainApp.getInstance().orderDict.put("productmoney",jsonObject.getString("productmoney"));
					    					MainApp.getInstance().orderDict.put("promo", jsonObject.getString("promo"));
					    					MainApp.getInstance().orderDict.put("sex",jsonObject.getString("sex"));
					    					MainApp.getInstance().orderDict.put("shippingmoney",jsonObject.getString("shippingmoney"));
					    					MainApp.getInstance().orderDict.put("tel",jsonObject.getString("tel"));
					    					
					    					MainApp.getInstance().orderDict.put("use_dikouquan",jsonObject.getString("use_dikouquan"));
					    					MainApp.getInstance().orderDict.put("use_hongbao",jsonObject.getString("use_hongbao"));
					    					
					    					MainApp.getInstance().orderDict.put("province",jsonObject.getString("province"));
					    					MainApp.getInstance().orderDict.put("city",jsonObject.getString("city"));
					    					MainApp.getInstance().orderDict.put("disName",jsonObject.getString("disName"));
					    					MainApp.getInstance().orderDict.put("userid",jsonObject.getString("userid"));
					    					
					    					// No online payment is needed for cash on delivery or
					    					// when the payable total is 0; the user sees a notice
					    					// and the screen closes with result code 8.
					    					if(payType==3  || pl==0){//货到付款
					    						
					    						AlertDialog.Builder normalDia=new AlertDialog.Builder(payView.this); 
	    	    	     					    normalDia.setTitle("友情提示"); 
	    	    	     					    normalDia.setMessage("我们的配送人员将与您取得联系并尽快安排送货，如有其他问题请拨打我们的客服电话：13000000000");	    	    	     					     
	    	    	     					    normalDia.setPositiveButton("返回", new DialogInterface.OnClickListener() { 
	    	    	     					         public void onClick(DialogInterface dialog, int which) { 
	    	    	     					        		Intent intent=new Intent();  
	    	    	     					                setResult(8, intent);
	    	    	     					                finish();
	    	    	     					         } 
	    	    	     					    }).show();
	    	    	     					    
	    	    	     					    
	    	    	     					    // pushdata runs right after the notice is shown,
	    	    	     					    // without waiting for the user to tap the button.
	    	    	     					    MainApp.getInstance().pushdata();
	    	      				  	    
					    					}else{
					    						//显示页面，点击付款，去支付
					    						onlinePayAction(jsonObject.getString("ordersn"),ewine,pl);
					    					}				    					
					    					
					    					// Set on both branches, so a back press after
					    					// submission always reports result code 5.
					    					backType=1;
					    					
					    					// The local cart is emptied only after the order has
					    					// been stored in orderDict and payment or the notice
					    					// has started.
					    					dao.deleteAllCart();
					    					
			    						} catch (Exception e) {
			    							// Covers missing reply fields or a failure while
			    							// showing the dialogs; the order may already exist on
			    							// the server at this point.
			    							progressDialog.dismiss();
			    							Toast.makeText(payView.this, "订单提交失败！请删除购物车之后重试", Toast.LENGTH_LONG).show();
			    							e.printStackTrace();
			    						}
					    				
			    					}					    				   
			    								
									
								} catch (JSONException e) {
									progressDialog.dismiss();
									Toast.makeText(payView.this, "订单提交失败！请删除购物车之后重试", Toast.LENGTH_LONG).show();
									e.printStackTrace();
									
								}			    		
			    			}
			    			//下载失败
			    			@Override
			    			public void onFailure(int statusCode, String content,
			    					Throwable error) {
			    				// Transport failures only dismiss the dialog and toast; nothing is
			    				// cached and the cart is left intact.
			    				progressDialog.dismiss();
			    				
			    				Toast.makeText(payView.this, "订单提交失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();
			    			}
			    
			    			@Override
			    			public void onFinish() {
			    				// Dismissed here as well as in the failure branches, so the dialog
			    				// closes whichever callback runs.
			    				progressDialog.dismiss();
			    			}
			    		});
			    		
			    		


	        		} else {  
	        		// 当前网络不可用
	        		Toast ts=Toast.makeText(payView.this, "当前网络不可用！",Toast.LENGTH_LONG);
	        		ts.show();
	        		}					
	            
	         } 
	    }); 

	    // Cancel just closes the dialog; no state changes.
	    normalDia.setPositiveButton("取消", new DialogInterface.OnClickListener() { 
	         public void onClick(DialogInterface dialog, int which) { 

	         } 
	    }); 
	    normalDia.create().show(); //显示 
    }
    
    
    //实现在线支付 onlinePayAction
    public void onlinePayAction(String ordersn,String proName,float price){
    	//确定付款弹出框，
    	
    	String channel="alipay";
        // payType 1 maps to "alipay" and 2 to "Wx"; any other value keeps the "alipay" default.
        if(payType==1){
        	channel="alipay";	
        }else if(payType==2){
        	channel="Wx";	
        }
        
        // The amount is sent in cents as a rounded integer, e.g. 12.34 becomes 1234; the dialog
        // shows the same price to two decimals.
        int payMoney=Math.round(price*100);
        String amountStr=String.format("%.2f", price);
        
        // Payment request JSON built by concatenation; the product text embeds proName (the
        // ewineName summary) without escaping.
        final String urlStr="{"+
		"\"userid\":" + "\"" +mSharedPreferences.getString("userid", null) +"\""+","+
		"\"channel\":" + "\"" + channel + "\"" + ","+
		"\"product\":" + "\"" + "示例商城订单【"+ proName +"】"+ "\"" + ","+
		"\"amount\":"+"\"" +payMoney+ "\"" + ","+
		"\"order_no\":" + "\"" + ordersn + "\"" +
    	"}";
    	
    	
    	// Second confirmation: paying starts the payment request, while cancelling sends the user
    	// to the order detail screen, because the order already exists.
    	AlertDialog.Builder normalDia=new AlertDialog.Builder(this);
        normalDia.setTitle("支付信息"); 
        normalDia.setCancelable(false);
        normalDia.setMessage("您的示例商城订单金额为￥"+amountStr+"，是否现在去付款？");
        normalDia.setNegativeButton("付款", new DialogInterface.OnClickListener() { 
            
        	@Override 
            public void onClick(DialogInterface dialog, int which) {
        		
        		
        		// A new progress dialog replaces the field's reference; the earlier submission
        		// dialog has already been dismissed by then.
        		progressDialog = ProgressDialog.show(payView.this, null, "正在请求支付",
        				true, false);
        		progressDialog.show();
        		
        		//正在支付		        		
        		
        		String url="http://www.shop.example/app2/app.php/apiPay";
        		
        		AbRequestParams params = new AbRequestParams();
	    		params.put("data",urlStr);
	    		
	    		
	    		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
        			@Override
        			public void onStart() {
        				
        			}
        			//下载成功，接收JSON数据
        			@Override
        			public void onSuccess(int statusCode, String content) {
        				try {
        					JSONObject jsonObject = new JSONObject(content);
        					if(jsonObject!=null){
        						//启动支付
        						progressDialog.dismiss();
        						
        						// The whole server reply is passed on as the charge string to this
        						// package's wxapi.WXPayEntryActivity, and its outcome returns to
        						// onActivityResult under REQUEST_CODE_PAYMENT.
        						String charge =jsonObject.toString();
        						
        						Intent intent = new Intent();
			                    String packageName = getPackageName();
			                    ComponentName componentName = new ComponentName(
			                            packageName, packageName + ".wxapi.WXPayEntryActivity");
			                    intent.setComponent(componentName);
			                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);

        						
        					}else{
        						progressDialog.dismiss();
        						Toast.makeText(payView.this, "支付请求提交失败！请进入个人订单中心重试", Toast.LENGTH_LONG).show(); 						
        					}
						} catch (JSONException e) {
							progressDialog.dismiss();
							Toast.makeText(payView.this, "支付请求提交失败！请进入个人订单中心重试", Toast.LENGTH_LONG).show();
							e.printStackTrace();
							
						}
        			}
        			//下载失败
        			@Override
        			public void onFailure(int statusCode, String content,
        					Throwable error) {
        				progressDialog.dismiss();
        				Toast.makeText(payView.this, "订单提交失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();
        			}
        
        			@Override
        			public void onFinish() {
        				progressDialog.dismiss();
        			}
        		});
        		
        	
        		
            }            
        }); 
        
        	// Cancel counts as an unpaid order: a toast, then payFialed opens the order detail
        	// with the cached order data.
        	normalDia.setPositiveButton("取消", new DialogInterface.OnClickListener() { 
        
            @Override 
            public void onClick(DialogInterface dialog, int which) {
            	
            	Toast.makeText(payView.this, "支付失败吗，请重试", Toast.LENGTH_SHORT).show();
            	payFialed();
            }            
        }); 

        normalDia.create().show(); 
        
    	
    }
    
    
    
      
    //订单更新失败提示
    public void showChangeFaied(){
    	// Shown when payment succeeded but the status update failed; both buttons open the order
    	// detail through payFialed, and the second one also starts a phone call.
    	AlertDialog.Builder normalDia=new AlertDialog.Builder(this);
        normalDia.setTitle("错误提示"); 
        normalDia.setMessage("由于系统原因，您的订单支付成功，但是订单更新失败！请及时联系我们的客服完成订单更新．电话：13000000000");
        		
        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
  
            @Override 
            public void onClick(DialogInterface dialog, int which) {
            	
            	payFialed();
            }            
        }); 

        normalDia.setPositiveButton("现在拨打", new DialogInterface.OnClickListener() { 
  
            @Override 
            public void onClick(DialogInterface dialog, int which) {
            	// payFialed starts the order detail first, then the call intent is launched on top
            	// of it.
            	payFialed();
            	//拨打客服电话：
            	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:13000000000"));  
				startActivity(intent); 
            }            
        }); 
    	
        normalDia.create().show(); 
    }
    
    //实现支付成功．修改订单状态
    public void changeOrderStatus(){
    	//订单状态修改
		String url="http://www.shop.example/app2/app.php/changeOrderStatus";
		
		AbRequestParams params = new AbRequestParams();
		// Identifies the order by the oid and ordersn cached from the submission reply; both are
		// read from orderDict as strings.
		params.put("oid",(String)MainApp.getInstance().orderDict.get("oid"));
		params.put("ordersn",(String)MainApp.getInstance().orderDict.get("ordersn"));		
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				
			}
			//下载成功，接收JSON数据
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only status "1" counts as updated: data is pushed and the screen closes with
					// result code 6. Any other reply, a parse error or a transport failure shows
					// the support dialog.
					if(jsonObject!=null && jsonObject.getString("status").equals("1")){				
						MainApp.getInstance().pushdata();	    	      				  	    
						
						Intent intent=new Intent();  
						//传送 
		                setResult(6, intent);
		                finish();
						
						
					}else{
						showChangeFaied();
					}
				} catch (JSONException e) {
					showChangeFaied();
					e.printStackTrace();		
				}
			}
			//下载失败
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The progress dialog from onActivityResult is dismissed before the error dialog
				// appears.
				progressDialog.dismiss();
				
				showChangeFaied();
			}
			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
		});
		
    }
	
    /**
     * 处理支付后内容
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理        
		if (requestCode ==5) {
			// Request code 5 is the order detail started by payFialed; when it returns, this
			// screen closes with result code 5. The method then goes on to the payment check,
			// which does not match 5.
			intent=new Intent();  
			//传送 
            setResult(5, intent);
            finish();
		}
		
        // Only a RESULT_OK return from the payment activity is inspected; other result codes leave
        // the screen open.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The payment activity reports its outcome in the "pay_result" extra; only the
                // exact text "success" triggers the status update.
                String result = data.getExtras().getString("pay_result");
                
                if(result.equals("success")){
                	//订单状态改变
                	
            		progressDialog = ProgressDialog.show(payView.this, null, "正在关心订单",
            				true, false);
            		progressDialog.show();
            		
            		changeOrderStatus();
            		// Returning here skips the super call at the end of the method.
            		return;
                	
                }else{
                	
                	String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                    // The result, error and extra messages are only logged, not shown to the user.
                    showMsg(result, errorMsg, extraMsg);
                	
            		Toast.makeText(payView.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
            		
                	// On any non-success result, the order detail opens so the user can retry
                	// payment from there.
                	payFialed();
                	
                }
                
                
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	
	/**
	 * Opens the order detail for the order cached in orderDict, copying each field into a string
	 * extra plus viewType "1". It uses request code 5, so onActivityResult closes this screen when
	 * the detail returns.
	 */
	public void payFialed(){
		
		//打开订单详情页面
		
		
		Intent intent=new Intent(payView.this,OrderDetail.class);
		
		
		intent.putExtra("oid",(String)MainApp.getInstance().orderDict.get("oid"));
		intent.putExtra("address",(String)MainApp.getInstance().orderDict.get("address"));
		intent.putExtra("addtime",(String)MainApp.getInstance().orderDict.get("addtime"));
		intent.putExtra("company",(String)MainApp.getInstance().orderDict.get("company"));
		
		intent.putExtra("consignee",(String)MainApp.getInstance().orderDict.get("consignee"));
		intent.putExtra("mobile",(String)MainApp.getInstance().orderDict.get("mobile"));
		intent.putExtra("ordersn",(String)MainApp.getInstance().orderDict.get("ordersn"));
		intent.putExtra("ordertype",(String)MainApp.getInstance().orderDict.get("ordertype"));
		intent.putExtra("payType",(String)MainApp.getInstance().orderDict.get("payType"));
		intent.putExtra("productmoney",(String)MainApp.getInstance().orderDict.get("productmoney"));
		intent.putExtra("promo",(String)MainApp.getInstance().orderDict.get("promo"));
		intent.putExtra("sex",(String)MainApp.getInstance().orderDict.get("sex"));
		intent.putExtra("shippingmoney",(String)MainApp.getInstance().orderDict.get("shippingmoney"));
		intent.putExtra("tel",(String)MainApp.getInstance().orderDict.get("tel"));
		
		intent.putExtra("use_dikouquan",(String)MainApp.getInstance().orderDict.get("use_dikouquan"));
		intent.putExtra("use_hongbao",(String)MainApp.getInstance().orderDict.get("use_hongbao"));
		
		intent.putExtra("province",(String)MainApp.getInstance().orderDict.get("province"));
		intent.putExtra("city",(String)MainApp.getInstance().orderDict.get("city"));
		intent.putExtra("disName",(String)MainApp.getInstance().orderDict.get("disName"));
		intent.putExtra("userid",(String)MainApp.getInstance().orderDict.get("userid"));
		
		intent.putExtra("viewType","1");
		this.startActivityForResult(intent, 5);
	}
	
    /**
     * Writes the three payment-result strings to the info log under separate tags.
     */
    private void showMsg(String title, String msg1, String msg2) {
        Log.i("result",">>>>>>>>>>>>"+title);
        Log.i("errorMsg",">>>>>>>>>>>>"+msg1);
        Log.i("extraMsg",">>>>>>>>>>>>"+msg2);
    }
	  
	
	/**
	 * Sums bprice times amount over the cart, then applies the promo stored in preferences,
	 * whereas getPrice reads the promo from MainApp.promoData.
	 */
	public float countPrice(){
		float money=0f;
		for(int i=0;i<list.size();i++){
			Map<String, Object> dataSet = list.get(i);
			float dp=Float.parseFloat(dataSet.get("bprice").toString());
			int count=Integer.parseInt(dataSet.get("amount").toString());	
			float pl=dp*count;
			money=money+pl;	
		}
		
		//判断是否用了优惠券
		
		String typepromo = mSharedPreferences.getString("typepromo", null);//条件|金额
		// 避免空字符串
		if (!typepromo.equals("")) {
			// The promo applies only if the total reaches the threshold and the threshold exceeds
			// the discount: "100|20" with 150 gives 130, and "20|30" never applies.
			String[] stringArr = typepromo.split("\\|");
			if (stringArr.length == 2) {
				int lp=Integer.parseInt(stringArr[0]);
				int rp=Integer.parseInt(stringArr[1]);
				
				if(money>=lp && lp>rp){
					money=money-rp;
				}else{
					
				}
			}
		}
		
		return money;
	}
	
	@Override
	protected void onResume() {
		// Price and coupon labels are recomputed on every resume, so changes made to the shared
		// coupon lists while another screen was in front show up here.
		super.onResume();		
		//重新load界面
		
		reloadPriceView();
		// Registers this activity as the application's current context.
		MainApp.getInstance().context=payView.this;
		
		//已使用抵扣券张数／金额
		dikouuseText.setText("使用"+getDikouNum()+"张  / ￥"+getDikouCost());
		// Each label shows the number of selected entries and their summed value, taken from the
		// shared lists.
		hongbaouseText.setText("使用"+getHongbaoNum()+"张  / ￥"+getHongbaoCost());	
		
		//刷新数据
		
		dikouNumText.setText("我的优惠券（"+MainApp.getInstance().dikouList.size()+"张）");
		hongbaoNumText.setText("我的红包（"+MainApp.getInstance().hongbaoList.size()+"张）");	
	}
	
	
	/**
	 * Sums the "value" of every deduction-voucher entry whose "hasSelect" is "1", rounding each to
	 * cents first, e.g. "12.345" gives 12.35. An empty list yields 0.
	 */
	public float getDikouCost(){
		float cost=0f;
		for(int i=0;i<MainApp.getInstance().dikouList.size();i++){
			Map<String, Object> dataSet = MainApp.getInstance().dikouList.get(i);
			// hasSelect is cast to String, so each entry must store it as a string.
			if( ((String)dataSet.get("hasSelect")).equals("1") ){
				float value = Math.round(Float.parseFloat(dataSet.get("value").toString())*100.0f)/100.0f;				
				cost=cost+value;
			}			
		}		
		return cost;		
	}
	
	/**
	 * Same selection rule and rounding as getDikouCost, applied to the red-packet list.
	 */
	public float getHongbaoCost(){
		float cost=0f;
		for(int i=0;i<MainApp.getInstance().hongbaoList.size();i++){
			Map<String, Object> dataSet = MainApp.getInstance().hongbaoList.get(i);
			if( ((String)dataSet.get("hasSelect")).equals("1") ){
				float value = Math.round(Float.parseFloat(dataSet.get("value").toString())*100.0f)/100.0f;	
				cost=cost+value;
			}			
		}		
		return cost;


	}
	
	/**
	 * Counts the deduction-voucher entries marked with hasSelect "1"; an empty list gives 0.
	 */
	public int getDikouNum(){
		int cost=0;
		for(int i=0;i<MainApp.getInstance().dikouList.size();i++){
			Map<String, Object> dataSet = MainApp.getInstance().dikouList.get(i);
			if( ((String)dataSet.get("hasSelect")).equals("1") ){
				cost=cost+1;
			}			
		}		
		return cost;
	}
	
	
	/**
	 * Counts the red-packet entries marked with hasSelect "1", using the same rule as getDikouNum.
	 */
	public int getHongbaoNum(){
		int cost=0;
		for(int i=0;i<MainApp.getInstance().hongbaoList.size();i++){
			Map<String, Object> dataSet = MainApp.getInstance().hongbaoList.get(i);
			if( ((String)dataSet.get("hasSelect")).equals("1") ){
				cost=cost+1;
			}			
		}		
		return cost;


	}
	
	
	/**
	 * 商品总价
	 * @return
	 */
	public float getProductsCost(){
		
		// Plain cart total, bprice times amount summed over every row, with no promo, coupons or
		// shipping; an empty cart gives 0.
		float money=0f;
		for(int i=0;i<list.size();i++){
			Map<String, Object> dataSet = list.get(i);
			float dp=Float.parseFloat(dataSet.get("bprice").toString());
			int count=Integer.parseInt(dataSet.get("amount").toString());	
			float pl=dp*count;
			money=money+pl;	
		}
		return money;
		
	}
	
	/**
	 * 获取优惠券 id串 350,351
	 */
	public String getCouponString(){
		// Returns "" straight away when both coupon lists are empty.
		if(MainApp.getInstance().dikouList.size()==0 && MainApp.getInstance().hongbaoList.size()==0){
			return "";
		}
		String mstring="";
		// Deduction-voucher ids come first, then red-packet ids, in list order.
		List<Map<String, Object>> marr= new ArrayList<Map<String, Object>>();
		if(MainApp.getInstance().dikouList.size()!=0){
			marr.addAll(MainApp.getInstance().dikouList);
		}
		if(MainApp.getInstance().hongbaoList.size()!=0){
			marr.addAll(MainApp.getInstance().hongbaoList);
		}
		
		for(int i=0;i<marr.size();i++){
			Map<String, Object> dataSet = marr.get(i);
			if(dataSet.get("hasSelect").toString().equals("1")){
				String cid=dataSet.get("id").toString();
				mstring=mstring+cid+",";
			}	
		}
		
		
		String s="";
		// Removes the trailing comma, so ids 350 and 351 give "350,351"; with nothing selected the
		// result stays "".
		if(mstring.length()>1){
			s=mstring.substring(0, mstring.length()-1);
		}else{
			
		}
		
		return s;
		
	}
	
	
	/**
	 * 获取支付金额（配送费）
	 * @return
	 */
	public float getPrice(int showType){
		// Computes the payable amount. showType 0 leaves shipping out and any other value adds it,
		// though cash on delivery adds it only for showType 1 with a non-empty province. Also
		// rebuilds ewineName from the cart titles and counts.
		float money=0f;
		String mstring="";
		
		for(int i=0;i<list.size();i++){
			Map<String, Object> dataSet = list.get(i);
			float dp=Float.parseFloat(dataSet.get("bprice").toString());
			int count=Integer.parseInt(dataSet.get("amount").toString());	
			float pl=dp*count;
			money=money+pl;
			
			String proName=dataSet.get("title").toString();
					
			if(i==list.size()-1){
				mstring=mstring+proName+"("+count+"瓶)";
			}else{				
				mstring=mstring+","+proName+"("+count+"瓶)";
			}
		}
		
		// Stored for onlinePayAction, which gets it through submitDataAction's success handler.
		ewineName=mstring;		
		
		//判断优惠券的使用情况
		
		if(MainApp.getInstance().promoData!=null && MainApp.getInstance().promoData.get("typepromo")!=null){			
			String typepromo = MainApp.getInstance().promoData.get("typepromo").toString();//条件|金额
			// 避免空字符串
			if (!typepromo.equals("")) {
				String[] stringArr = typepromo.split("\\|");
				if (stringArr.length == 2) {
					int lp=Integer.parseInt(stringArr[0]);
					int rp=Integer.parseInt(stringArr[1]);				
					// Same promo rule as countPrice: with "100|20" and products of 150, money
					// drops to 130. The promo is skipped entirely when promoData or its
					// "typepromo" entry is null.
					if(money>=lp && lp>rp){
						money=money-rp;
					}else{
						
					}
				}
			}
		}
		float td;	
		
		// Cash on delivery ignores the selected coupons completely.
		if(payType==3){
			//货到付款
			if(showType==1){
				//需要加运费
				if(province!=null && !province.equals("")){
					float yunfei=MainApp.getInstance().getDeviverCost(province, city);
					money=money+yunfei;					
					td=money;
				}else{
					td=money;
				}
			}else{
				//不需要运费
				td=money;
			}			
		}else{
			//计算红包．抵扣券
			float totalDikou=getDikouCost()+getHongbaoCost();			
			// Coupons are subtracted after the promo and the result is floored at 0 before
			// shipping is added. With 130 left and coupons of 50, 80 remains and shipping is added
			// on top; with coupons of 200, the total is just the shipping cost.
			float totalWithDikou=money-totalDikou;			
			//减去了抵扣券
			//再加上运费
			
			if(totalWithDikou<0){
				totalWithDikou=0;
			}
			
			td=totalWithDikou;
			if(showType!=0 ){
				float yunfei=MainApp.getInstance().getDeviverCost(province, city);
				totalWithDikou=totalWithDikou+yunfei;
			}
			
			
			td=totalWithDikou;
			
		}
		
		return td;
	}
	
	public void reloadPriceView(){			
		//加上运费				
		//加上红包或抵 扣券		
		totalPrice.setText(Tools.getMoneyFormat(getPrice(1)));
		//获取商品总价
		subpay.setText("商品总价：￥"+Tools.getMoneyFormat(getPrice(0)) + "，运费：￥"+ Tools.getMoneyFormat(MainApp.getInstance().getDeviverCost(province,city)) );
		
	}
	
	
	/**
	 * Handles the three payment-type rows and the two coupon pickers. A payment-type change must
	 * call reloadPriceView, because getPrice branches on payType.
	 */
	private class NavButtonClickListener implements View.OnClickListener {

	        @Override
	        public void onClick(View view) {
	            switch (view.getId()) {
	                case R.id.paywayBtn01: {
	                	// Only one selection icon is shown as selected at a time; online types
	                	// keep the coupon section visible and label the button for paying.
	                	payType=1;
	                	paySelectIcon01.setImageResource(R.drawable.select);
	                	paySelectIcon02.setImageResource(R.drawable.ubselect);
	                	paySelectIcon03.setImageResource(R.drawable.ubselect);	
	                	reloadPriceView();
	                	paybtn.setText("去支付");	                	
	                	youhuiView.setVisibility(View.VISIBLE);
	                	break;
	                }
	                case R.id.paywayBtn02: {
	                	payType=2;
	                	paySelectIcon01.setImageResource(R.drawable.ubselect);
	                	paySelectIcon02.setImageResource(R.drawable.select);
	                	paySelectIcon03.setImageResource(R.drawable.ubselect);
	                	reloadPriceView();
	                	paybtn.setText("去支付");
	                	youhuiView.setVisibility(View.VISIBLE);
	                	break;
	                }
	                case R.id.paywayBtn03: {
	                	payType=3;
	                	paySelectIcon01.setImageResource(R.drawable.ubselect);
	                	paySelectIcon02.setImageResource(R.drawable.ubselect);
	                	paySelectIcon03.setImageResource(R.drawable.select);	
	                	reloadPriceView();
	                	paybtn.setText("完成");
	                	// Cash on delivery hides the coupon section, since submission and pricing
	                	// ignore coupons for this type.
	                	youhuiView.setVisibility(View.GONE);
	                	break;
	                }
	                case R.id.dikouButton: {
	                	//抵扣券
	                	Intent intent=new Intent(payView.this,MyDikouquanView.class);
	      	        	// The pickers receive viewType "1" and the raw product total as a string.
	      	        	// Request codes 1 and 2 are used, and 1 is the same value as
	      	        	// REQUEST_CODE_PAYMENT.
	      	        	intent.putExtra("viewType","1");
	      	        	intent.putExtra("totalPay",String.valueOf(totalPay));
	      	        	startActivityForResult(intent, 1);
	                	
	                	break;
	                }
	                case R.id.hongbaoButton: {
	                	//红包
	                	Intent intent=new Intent(payView.this,MyHongbaoView.class);
	      	        	intent.putExtra("viewType","1");
	      	        	intent.putExtra("totalPay",String.valueOf(totalPay));
	      	        	startActivityForResult(intent, 2);
	                	
	                	break;
	                }
	            }
	        }
	    }
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean handled = false;
	        // Only the first back press (repeat count 0) is handled here; held-key repeats and
	        // other keys go to the default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	            if (backType == 1) {
	                Intent resultIntent= new Intent();  
	                // After a submitted order, the caller gets result code 5; before submission
	                // the screen just finishes.
	                setResult(5, resultIntent);  
	                finish();
	                handled = true;
	            } else {
	                finish();
	                handled = true;
	            }

	        } else {
	            handled = super.onKeyDown(keyCode, event);
	        }

	        return handled;	
	  }
	
}
