/*
 * Shows one product's detail screen and keeps its add-to-cart state in step with the local cart.
 * onCreate sizes a square album area from the screen width. loadViewData then posts the intent's
 * "did" and the stored "mcid" to the server; on status 1 it fills in the text, the promo, the
 * summary and a thumbnail column, and otherwise it swaps the loading view for the no-data view.
 * The parsed reply stays in jsonObject, which addMyCartAction and onResume reuse to check through
 * appDao whether that "did" is already in the cart. Returning from the cart with result code 6
 * opens a payment-success dialog.
 */
package com.torranor.products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.mycart.MyCartView;
import com.torranor.order.OrderDetail;
import com.torranor.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsDetailView extends BaseActivity implements View.OnClickListener{

	
	private TextView titleView;
	
	private TextView slesView;
	
	private LinearLayout loadingview;
	
	private LinearLayout contentview;
	
	private LinearLayout nodataview;
	
	private Intent intent;
	
	private AbHttpUtil mAbHttpUtil = null;
	
	private JSONObject jsonObject;
	
	/**
	 * Private "app_share" store; only its "mcid" entry is read here, and it is sent with each
	 * detail request.
	 */
	public SharedPreferences preferences = null;
	
	private TextView priceView01;
	
	private TextView priceView02;
	
	private TextView dscView;
	
	/**
	 * Side of the square big-image area in pixels, which is also the height of the thumbnail
	 * column; set once in onCreate.
	 */
	private int albumHeight;
	private RelativeLayout bigImageView;
	private RelativeLayout scrollHolder;
	private LinearLayout albumView;
	private ImageView bigimg;
	private LinearLayout scrollContent;
	
	private AbImageLoader mAbImageDownloader = null;
	
	/**
	 * The thumbnail now highlighted grey; the first thumbnail is assigned while the album is
	 * built, and clicks move the highlight from here.
	 */
	private ImageView currentBigimg;
	
	/**
	 * Full URL of the image now shown in the big view; it is read when the big image is tapped, so
	 * it follows later thumbnail choices.
	 */
	private String tagurl;
	
	private appDao dao = null;
	
	private TextView cartNum;
	
	private Button addCartBtn;
	
	private TextView promo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);
		
		dao = new appDao(this);
		
		intent = getIntent();
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		ImageView menuImg = (ImageView)findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		
		mAbImageDownloader = new AbImageLoader(this);
		
		preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		
		loadingview = (LinearLayout)findViewById(R.id.loadingview);
		nodataview = (LinearLayout)findViewById(R.id.nodataview);
		nodataview.setVisibility(View.INVISIBLE);
		contentview = (LinearLayout)findViewById(R.id.contentview);
		titleView = (TextView)findViewById(R.id.title);
		slesView = (TextView)findViewById(R.id.sales);
		promo = (TextView)findViewById(R.id.promo);
		addCartBtn = (Button)findViewById(R.id.addCartBtn);
		
		priceView01 = (TextView)findViewById(R.id.priceView01);
		priceView02 = (TextView)findViewById(R.id.priceView02);
		dscView = (TextView)findViewById(R.id.dscView);
		
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int sW = mDisplay.getWidth();
		mDisplay.getHeight();
		
		bigImageView = (RelativeLayout)findViewById(R.id.bigImageView);
		scrollHolder = (RelativeLayout)findViewById(R.id.scrollHolder);
		
		albumView = (LinearLayout)findViewById(R.id.albumView);
		bigimg = (ImageView)findViewById(R.id.bigimg);
		
		int imageScrollViewWidth = Tools.getDpValue(scrollHolder, 64);
		// Width left after the thumbnail column and the gaps: if sW is 1080 and getDpValue gives
		// 128 for 64 and 60 for 30, albumHeight is 1080 - 128 - 60 = 892, so the big image is
		// 892x892 and the column is 128 wide and 892 tall.
		albumHeight = sW - imageScrollViewWidth - Tools.getDpValue(scrollHolder, 30);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(albumHeight,albumHeight);
		bigImageView.setLayoutParams(params);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(imageScrollViewWidth,albumHeight);
		params2.setMargins(Tools.getDpValue(scrollHolder, 10), 0, 0, 0);
		scrollHolder.setLayoutParams(params2);
		
		scrollContent = (LinearLayout)findViewById(R.id.scrollContent);
		
		loadViewData();
		
		// cartNum must be looked up before reloadCartView, which writes the count into it.
		cartNum = (TextView)findViewById(R.id.cartNum);
		reloadCartView();
		
	}
	
	/**
	 * Puts the screen back into its loading state and sends the detail request again.
	 */
	public void onRefreshAction(View v){
		nodataview.setVisibility(View.INVISIBLE);
		loadingview.setVisibility(View.VISIBLE);
		loadViewData();
	}
	
	public void cartClickAction(View v){
		Intent intent = new Intent(ProductsDetailView.this,MyCartView.class);
		// Request code 6 is not checked on return; onActivityResult reacts only to result code 6.
		ProductsDetailView.this.startActivityForResult(intent, 6);
	}
	
	public void reloadCartView(){
		// The whole-cart count from appDao is shown as the badge number.
		int cartCount = dao.getCartNumber(null);
		cartNum.setText(String.valueOf(cartCount));
	}
	
	public void addMyCartAction(View v){
		try {
			// The row is made of response fields in a fixed order, plus a quantity of "1" and a
			// fixed default label; the array is built before the call, so a missing key throws
			// before anything is inserted and lands in the toast branch.
			dao.insertToMyCart(new String[]{
				jsonObject.getString("tid"),
				jsonObject.getString("did"),
				jsonObject.getString("pic"),
				jsonObject.getString("title"),
				jsonObject.getString("oprice"),
				jsonObject.getString("bprice"),
				jsonObject.getString("addtime"),
				"1",
				jsonObject.getString("tsn"),
				jsonObject.getString("source"),
				"默认",
				jsonObject.getString("promo")
			});
			// The button state is read back from the cart rather than assumed, so it is disabled
			// only if the product is now stored there.
			if(dao.hasAddInCART(jsonObject.getString("did"))){
				addCartBtn.setBackgroundResource(R.drawable.addcarticon2);
				addCartBtn.setEnabled(false);
			}else{
				addCartBtn.setBackgroundResource(R.drawable.addcarticon);
				addCartBtn.setEnabled(true);
			}
			
			reloadCartView();
		} catch (JSONException e) {
			Toast.makeText(this, "添加购物车失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		
	}
	
	public void callAction(View v){
		// ACTION_CALL dials at once rather than opening the dialer, which needs the CALL_PHONE
		// permission on Android.
		Intent intent= new Intent(Intent.ACTION_CALL, Uri.parse("tel:12345678900"));  
		startActivity(intent); 
	}

	@Override
	public void onClick(View v) {
		// backbtn is the only view given this listener in this class.
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		}
		
	}
	
	public void loadViewData(){
		
		String url = "http://www.shop.example/app2/app.php/getProductDetail";
		AbRequestParams params = new AbRequestParams();
		params.put("did", intent.getStringExtra("did"));
		// If "mcid" was never stored, the parameter is sent as null.
		params.put("mcid", preferences.getString("mcid", null));
		
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// The parsed reply is kept in the field so that cart actions and onResume can
					// use it later.
					jsonObject = new JSONObject(content);
					int status = Integer.parseInt(jsonObject.getString("status"));
					// Any exception while filling in the views falls through to the no-data view,
					// so a single bad field hides the whole page.
					try {
						if(status == 1){
							nodataview.setVisibility(View.INVISIBLE);
							loadingview.setVisibility(View.INVISIBLE);
							
							titleView.setText(jsonObject.getString("title"));
							// The sales figure and the source are joined with no separator.
							slesView.setText( "月销量："+jsonObject.getString("sales") + jsonObject.getString("source"));
							priceView01.setText(jsonObject.getString("bprice"));
							priceView02.setText(jsonObject.getString("oprice"));
							
							String promos = jsonObject.getString("promo");
							// Promo example: " 3 | 1 " becomes "3|1", splits into ["3","1"] and is
							// shown as buy 3 get 1; "3|" splits into ["3"] and "3|1|2" into three
							// parts, so in both cases the promo view is left untouched.
							promos = promos.trim().replaceAll("\\s+", ""); 
							if(!promos.equals("")){
								String[] stringArr = promos.split("\\|");
								if( stringArr.length == 2){
									promo.setText("买"+stringArr[0]+"送"+stringArr[1]);
									promo.setVisibility(View.VISIBLE);
								}
							}
							
							
							String html = jsonObject.getString("summary");
							
							// Only the exact "<br/>" form becomes a newline; any other markup
							// stays in the text as typed.
							html = html.replaceAll("<br/>", "\n");
							
							dscView.setText(html);
							
							final JSONArray imageData = jsonObject.getJSONArray("images");
							
							// The button is disabled at once if this product is already in the
							// cart.
							if(dao.hasAddInCART(jsonObject.getString("did"))){
								addCartBtn.setBackgroundResource(R.drawable.addcarticon2);
								addCartBtn.setEnabled(false);
							}else{
								addCartBtn.setBackgroundResource(R.drawable.addcarticon);
								addCartBtn.setEnabled(true);
							}
							
							//reload images vc
							if(imageData.length() > 0){
								tagurl = "http://www.shop.example/" +imageData.getString(0);
								
								mAbImageDownloader.display(bigimg, tagurl);
								
								// tagurl is read when the tap happens, so the viewer opens
								// whichever image a thumbnail click last chose.
								bigimg.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ProductsDetailView.this,imageView.class);
										intent.putExtra("imageurl", tagurl);
										startActivity(intent);
									}
								});
								
								
								// One thumbnail per image is added in array order, so the column
								// order matches the server list.
								for(int i = 0 ; i < imageData.length(); i++){
									
									final String irl = "http://www.shop.example/" + imageData.getString(i);
									final ImageView snap = new ImageView(ProductsDetailView.this);
									snap.setScaleType(ImageView.ScaleType.FIT_XY);
									// Each thumbnail is a 64-unit square with a 5-unit bottom gap;
									// the 1-unit padding lets the background show as a frame,
									// white or grey for the selected one.
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.getDpValue(snap, 64),Tools.getDpValue(snap, 64));
									params.setMargins(0, 0, 0, Tools.getDpValue(snap, 5));
									snap.setLayoutParams(params);
									snap.setBackgroundColor(R.drawable.border);
									snap.setPadding(Tools.getDpValue(snap, 1), Tools.getDpValue(snap, 1), Tools.getDpValue(snap, 1), Tools.getDpValue(snap, 1));
									snap.setBackgroundColor(Color.rgb(255, 255, 255));
									if(i == 0){
										snap.setBackgroundColor(Color.rgb(210, 210, 210));
										currentBigimg = snap;
									}
									
									// The tag stores the image index as a string.
									snap.setTag(String.valueOf(i));
									
									AbImageLoader mAbImage = new AbImageLoader(ProductsDetailView.this);
									mAbImage.display(snap, irl);
									
									snap.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ImageView clickImage = (ImageView)v;
											// tagurl changes even when the thumbnail is already
											// selected, but the big image reloads only when the
											// choice changes.
											tagurl = irl;

											if(currentBigimg != clickImage){
												AbImageLoader mAbImage = new AbImageLoader(ProductsDetailView.this);
												mAbImage.display(bigimg, tagurl);
												// The old thumbnail goes back to white before the
												// new one turns grey, so only one stays highlighted.
												currentBigimg.setBackgroundColor(Color.rgb(255, 255, 255));
												clickImage.setBackgroundColor(Color.rgb(210, 210, 210));
												currentBigimg = clickImage;
											}
										}
									});
									
									scrollContent.addView(snap);
								}
								
							}else{
								albumView.setVisibility(View.GONE);
							}
							
							// The content appears only after a status-1 reply has been fully
							// rendered.
							contentview.setVisibility(View.VISIBLE);
						}else{
							nodataview.setVisibility(View.VISIBLE);
							loadingview.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						nodataview.setVisibility(View.VISIBLE);
						loadingview.setVisibility(View.INVISIBLE);
						e.printStackTrace();
					}
				} catch (JSONException e) {
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A network failure shows the same no-data view, from which onRefreshAction can
				// retry.
				nodataview.setVisibility(View.VISIBLE);
				loadingview.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onFinish() {
				
			}
		
		
		});
		
	}
	
	@Override
	protected void onResume() {
		
		reloadCartView();
		
		// jsonObject is null until the first successful reply, so the button is only synced once a
		// product has loaded; this picks up items removed in the cart screen.
		if(addCartBtn != null && dao != null && jsonObject != null){
			try {
				if(dao.hasAddInCART(jsonObject.getString("did"))){
					addCartBtn.setBackgroundResource(R.drawable.addcarticon2);
					addCartBtn.setEnabled(false);
				}else{
					addCartBtn.setBackgroundResource(R.drawable.addcarticon);
					addCartBtn.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		super.onResume();
		//JPush
		JPushInterface.onResume(this);
		// Registers this activity as the app-wide current context held by MainApp.
		MainApp.getInstance().context = this;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 6 from the cart screen signals a completed payment; other results fall
		// through to the base handling only.
		if(resultCode == 6){
			AlertDialog.Builder normalDia =  new AlertDialog.Builder(ProductsDetailView.this); 
			normalDia.setTitle("支付成功！"); 
			normalDia.setMessage("我们将尽快安排发货，请耐心等待，有任何问题请咨询我们的客服电话：12345678900");
			// The cancel button only dismisses the dialog.
			normalDia.setNegativeButton("取消",new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) {   
					  
				} 
			}); 
			normalDia.setPositiveButton("查看订单",new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent(ProductsDetailView.this,OrderDetail.class);
					// Each order field is copied from MainApp's shared orderDict and cast to
					// String; ordertype "2" and viewType "0" are fixed.
					intent.putExtra("oid", (String) MainApp.getInstance().orderDict.get("oid"));
					intent.putExtra("address", (String) MainApp.getInstance().orderDict.get("address"));
					intent.putExtra("addtime", (String) MainApp.getInstance().orderDict.get("addtime"));
					intent.putExtra("company", (String) MainApp.getInstance().orderDict.get("company"));
					intent.putExtra("consignee", (String) MainApp.getInstance().orderDict.get("consignee"));
					intent.putExtra("mobile", (String) MainApp.getInstance().orderDict.get("mobile"));
					intent.putExtra("ordersn", (String) MainApp.getInstance().orderDict.get("ordersn"));
					intent.putExtra("ordertype", "2");
					intent.putExtra("payType", (String) MainApp.getInstance().orderDict.get("payType"));
					intent.putExtra("productmoney", (String) MainApp.getInstance().orderDict.get("productmoney"));
					intent.putExtra("promo", (String) MainApp.getInstance().orderDict.get("promo"));
					intent.putExtra("sex", (String) MainApp.getInstance().orderDict.get("sex"));
					intent.putExtra("shippingmoney", (String) MainApp.getInstance().orderDict.get("shippingmoney"));
					intent.putExtra("tel", (String) MainApp.getInstance().orderDict.get("tel"));
					intent.putExtra("use_dikouquan", (String) MainApp.getInstance().orderDict.get("use_dikouquan"));
					intent.putExtra("use_hongbao", (String) MainApp.getInstance().orderDict.get("use_hongbao"));
					
					intent.putExtra("province", (String) MainApp.getInstance().orderDict.get("province"));
					intent.putExtra("city", (String) MainApp.getInstance().orderDict.get("city"));
					intent.putExtra("disName", (String) MainApp.getInstance().orderDict.get("disName"));
					intent.putExtra("userid", (String) MainApp.getInstance().orderDict.get("userid"));
					intent.putExtra("viewType", "0");
					startActivity(intent);
				} 
			});
			// Same direct call as callAction.
			normalDia.setNeutralButton("拨打电话",new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:12345678900"));  
					startActivity(intent); 
				} 
			}); 
			normalDia.create().show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
