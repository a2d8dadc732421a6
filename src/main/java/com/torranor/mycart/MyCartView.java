/*
 * Shows the stored shopping cart as a scrolling list, one row per database record, with a fixed
 * banner above the rows and a total-price footer below them. Every change to a row (quantity step,
 * typed quantity, delete, clear all) is written to the database first. The in-memory list is then
 * updated, the adapter redraws, and countPrice recomputes the total. The list is reloaded from the
 * database in onCreate and again on every onResume, and an empty-cart panel replaces the list
 * whenever it has no rows. Quantity entry and checkout run as child screens, and onActivityResult
 * acts on the result codes they return.
 */
package com.torranor.mycart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ab.image.AbImageLoader;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.products.ProductsDetailView;
import com.torranor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCartView extends BaseActivity implements OnClickListener{
	private View bottomview;
	private LinearLayout nocartview;
	private ListView tableView;
	private TextView totalPriceView;
	/**
	 * Rows from appDao.getCartRecord. Each map holds string values under keys such as did, bprice,
	 * amount, promo and pic, which the adapter and countPrice parse as text or numbers.
	 */
	private List<Map<String, Object>> list=null;
	private BaseAdapter adp=null;
	private appDao dao=null;
	private Button nextbtn;
	private Intent intent;
	private LayoutInflater inflater;
	private TextView titlePrice;
	private AbImageLoader mAbImageDownloader = null;
	/**
	 * Position of the row whose quantity field was last tapped, or -1 before any tap. It is set
	 * together with selectDataSet just before inputCountView starts, and both are read back when
	 * that screen returns result code 1.
	 */
	private int selectTag=-1;
	private Map<String, Object> selectDataSet=null;
	private SharedPreferences preferences=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycartview);
		inflater = LayoutInflater.from(this);
		bottomview=inflater.inflate(R.layout.buttonprice, null);
		totalPriceView=(TextView)bottomview.findViewById(R.id.priceView01);
		preferences=getSharedPreferences("app_share", MODE_PRIVATE);
		mAbImageDownloader=new AbImageLoader(this);
		dao=new appDao(this);
		intent=this.getIntent();
		list=new ArrayList<Map<String,Object>>();
		list.addAll(dao.getCartRecord());
		nextbtn=(Button)this.findViewById(R.id.nextbtn);
		tableView = (ListView)this.findViewById(R.id.tableView);  
		adp = new tableViewDelegate();
		
		// Banner and footer widths follow the screen width, and the banner height is 27% of it.
		// For example, a 1080 px wide screen gives a 291 px banner (1080*0.27=291.6, truncated by
		// the int cast).
		Display mDisplay = getWindowManager().getDefaultDisplay(); 
		int sW = mDisplay.getWidth(); 
		@SuppressWarnings("unused")
		int sH = mDisplay.getHeight(); 
		
		
		LinearLayout blank=new LinearLayout(this);
		AbsListView.LayoutParams someParams=new AbsListView.LayoutParams(
				sW, 							/* 长度 */
				(int)(sW*0.27)							 /* 高度 */
			);
		blank.setLayoutParams(someParams);
		ImageView adView=new ImageView(this);
		adView.setImageResource(R.drawable.adminsss);
		AbsListView.LayoutParams adParams=new AbsListView.LayoutParams(
				sW, 							/* 长度 */
				(int)(sW*0.27)							 /* 高度 */
			);
		adView.setLayoutParams(adParams);	
		adView.setScaleType(ScaleType.FIT_XY);
		blank.addView(adView);
		// The header is added before setAdapter, which ListView on older Android releases
		// requires.
		tableView.addHeaderView(blank);
		
		RelativeLayout  topLayout = new RelativeLayout(this); 

		tableView.setAdapter(adp);
		
		titlePrice=(TextView)bottomview.findViewById(R.id.titlePrice);
		String showText="总价";
		// Requires promoData to hold a typepromo entry, where an empty string means no promotion.
		// A value with exactly two parts around "|", such as "100|20", puts both numbers into the
		// footer title; any other shape keeps the plain title.
		String typepromo=MainApp.getInstance().promoData.get("typepromo").toString();
		if(!typepromo.equals("")){
			String[] temp=typepromo.split("\\|");
			if(temp.length==2){
				String typePromo=(String)MainApp.getInstance().promoData.get("typepromo");
				temp=typePromo.split("\\|");
				showText="总价";
				showText+="（满"+temp[0]+"减"+temp[1]+"）";
			}
			
		}
		titlePrice.setText(showText);
		AbsListView.LayoutParams someParams2=new AbsListView.LayoutParams(
				sW, 										/* 长度 */
				Tools.getDpValue(bottomview,144)  /* 高度 */
			);
		bottomview.setLayoutParams(someParams2);
		// The footer scrolls as the last item of the list, and its height is 144 dp converted to
		// pixels.
		tableView.addFooterView(bottomview);
		
		tableView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){ 
			 }  
		 });  
		ImageView menuImg= (ImageView)this.findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		nocartview=(LinearLayout)this.findViewById(R.id.nocartview);
		
		// This three-way visibility switch is repeated in onResume, in row delete and in
		// clear-all, so all copies must stay in step.
		if(list.size()==0){
			nocartview.setVisibility(View.VISIBLE);
			tableView.setVisibility(View.INVISIBLE);
			nextbtn.setVisibility(View.INVISIBLE);
		}else{
			nocartview.setVisibility(View.INVISIBLE);
			tableView.setVisibility(View.VISIBLE);
			nextbtn.setVisibility(View.VISIBLE);
		}
		countPrice();
		// Fills MainApp's two shared lists only while they are still empty, so repeated visits do
		// not fetch them again.
		if(MainApp.getInstance().dikouList.size()==0){
			MainApp.getInstance().getDikouList();
		}
		if(MainApp.getInstance().hongbaoList.size()==0){
			MainApp.getInstance().getHongbaoList();
		}
	}
	
	/**
	 * Only runs after the user confirms. The database table is emptied before the list, then the
	 * rows and total are redrawn from the now-empty list.
	 */
	public void clearAllAction(View v){
		new AlertDialog.Builder(this)
		.setTitle("友情提示")
		.setMessage("确认清空购物车？")
		.setPositiveButton("确定",
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					dao.deleteAllCart();
					list.clear();
					adp.notifyDataSetChanged();
					nocartview.setVisibility(View.VISIBLE);
					tableView.setVisibility(View.INVISIBLE);
					countPrice();
					nextbtn.setVisibility(View.INVISIBLE);
				}
		}).setNegativeButton("取消", null).show();
	}
	/**结算按钮**/
	public void nextAction(View v){
		// Emptiness is checked against the database rather than the in-memory list. Request code 2
		// is passed, but onActivityResult looks only at the result code.
		if(dao.getCartNumber(null)==0){
			Toast.makeText(this,"购物车为空，请添加产品",Toast.LENGTH_LONG).show();
		}else{
			Intent intent=new Intent(this,ComfirmOrderView.class);
			startActivityForResult(intent,2);	
		}
		
	}
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backbtn:
				this.finish();
				break;
			default:
				break;

		}
	
	}
	/**
	 * Branches on resultCode alone and ignores requestCode. Code 1 carries a new quantity as the
	 * "count" string extra and relies on selectTag and selectDataSet from the tapped row. Code 2
	 * closes the cart, while 5, 6 and 8 close it and hand the same code to this screen's caller.
	 * Any other code changes nothing, and that includes leaving the quantity screen with its back
	 * button.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if(resultCode==1){
			int count=Integer.parseInt(data.getStringExtra("count"));
			// The row is matched by did in the database, and then the cached map and its list slot
			// are updated to the same amount.
			dao.updateCart("amount='"+count+"'","did="+selectDataSet.get("did").toString());
			selectDataSet.put("amount", String.valueOf(count));
			list.set(selectTag, selectDataSet);
			adp.notifyDataSetChanged();
			countPrice();
		}else if(resultCode==2){
			//结算完毕,关闭购物车
			this.finish();
		}else if(resultCode==5){
			Intent intent = new Intent();
			this.setResult(5,intent);
			this.finish();
		}else if(resultCode==6){
			Intent intent = new Intent();
			this.setResult(6,intent);
			this.finish();
		}else if(resultCode==8){
			Intent intent = new Intent();
			this.setResult(8,intent);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		// Each return to the foreground discards the list and reloads it from the database, so
		// rows and total match what is stored. The null check skips the reload if any of these
		// fields was never set.
		if(list!=null && nocartview!=null && adp!=null && totalPriceView!=null){
			list.clear();
			list.addAll(dao.getCartRecord());
			if(list.size()==0){
				nocartview.setVisibility(View.VISIBLE);
				tableView.setVisibility(View.INVISIBLE);
				nextbtn.setVisibility(View.INVISIBLE);
			}else{
				nocartview.setVisibility(View.INVISIBLE);
				tableView.setVisibility(View.VISIBLE);
				nextbtn.setVisibility(View.VISIBLE);
			}
			adp.notifyDataSetChanged();  
			countPrice();
		}
		
		super.onResume();
		// Registers this screen as the app-wide current context and reports the resume to the push
		// library.
		MainApp.getInstance().context=this;
		JPushInterface.onResume(this); 
	}
	
	//刷新按钮
	public void onRefreshAction(View v){
		this.finish();
	}
	
	
	/**
	 * Sums bprice × amount over all rows, then applies at most one threshold reduction. For
	 * example, rows of 45.00×2 and 30.00×1 give 120.00; with typepromo "100|20", 120 ≥ 100 and 100
	 * > 20, so 100.00 is shown. The reduction is taken once even if the total passes the threshold
	 * several times. Every row must hold numeric text in bprice and amount.
	 */
	public void countPrice(){
		float money=0.00f;
		for(int i=0;i<list.size();i++){
			Map<String, Object> dataSet=list.get(i);
			float dp=Float.parseFloat(dataSet.get("bprice").toString());
			int count=Integer.parseInt(dataSet.get("amount").toString());
			float pl=dp*count;
			money=money+pl;
		}
		String typepromo=MainApp.getInstance().promoData.get("typepromo").toString();
		if(!typepromo.equals("")){
			String[] stringArr=typepromo.split("\\|");
			if(stringArr.length==2){
				int lp=Integer.parseInt(stringArr[0]);
				int rp=Integer.parseInt(stringArr[1]);
				// Requiring lp > rp means money ≥ lp > rp, so the reduced total always stays above
				// zero.
				if(money>=lp&&lp>rp){
					money=money-rp;	
				}
			}
			
		}
		
		totalPriceView.setText(String.format("%.2f", money));
	}
	
	/**
	 * Reads the activity's list directly. Rows are known only by position, since getItem returns
	 * null and getItemId 0, so clicks are handled by listeners set inside each row.
	 */
	private class tableViewDelegate extends BaseAdapter{  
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
			ViewHolder holder;
			View v = convertView;
			final int currenttag=position;
			// A row is inflated only when none is recycled. The ViewHolder stored in the tag saves
			// repeating the view lookups on later binds.
			if (convertView == null) {
					v = LayoutInflater.from(MyCartView.this).inflate(R.layout.cartcell, parent,
							false);
					holder = new ViewHolder();
					holder.itemsTitle = (TextView) v.findViewById(R.id.title);
					holder.promo = (TextView) v.findViewById(R.id.promo);
					holder.price = (TextView) v.findViewById(R.id.price);
					holder.totalPrice = (TextView) v.findViewById(R.id.totalPrice);
					holder.leftbtn = (Button) v.findViewById(R.id.leftbtn);
					holder.rightbtn = (Button) v.findViewById(R.id.rightbtn);
					holder.deletebtn = (Button) v.findViewById(R.id.deletebtn);
					holder.value = (TextView) v.findViewById(R.id.value);
					holder.itemsIcon = (ImageView) v.findViewById(R.id.itemsIcon);
					v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Each bind sets every listener again, so they capture this row's position, map and
			// the count shown now. Every change calls notifyDataSetChanged, which rebinds the rows
			// and refreshes those captured values.
			final Map<String, Object> dataSet=(Map<String, Object>)list.get(position);
			if(dataSet==null){
				return null;
			}else
			{
				Object titleValue=dataSet.get("title");
				holder.itemsTitle.setText(titleValue.toString());
				holder.price.setText("￥"+dataSet.get("bprice").toString()+"/瓶");
				// The label is hidden first because a recycled row may still show the previous
				// item's promotion. It is shown only when the promo text, with all whitespace
				// removed, has two "|" parts, e.g. " 6 | 1 " becomes "6|1" and shows 买6送1.
				holder.promo.setVisibility(View.INVISIBLE);
				String promo=dataSet.get("promo").toString();
				promo=promo.trim().replaceAll("\\s+", "");
				if(!promo.equals("")){
					String[] stringArr=promo.split("\\|");
					if(stringArr.length==2){
						holder.promo.setText("买"+stringArr[0]+"送"+stringArr[1]);
						holder.promo.setVisibility(View.VISIBLE);
					}
				}
				holder.value.setText(dataSet.get("amount").toString());
				float dp=Float.parseFloat(dataSet.get("bprice").toString());
				final int count=Integer.parseInt(dataSet.get("amount").toString());
				float pl=dp*count;
				holder.totalPrice.setText(String.format("%.2f", pl));
				// The pic value is a path relative to the shop host, and the loader fetches the
				// image into the row icon.
				String imageUrl="http://www.shop.example/"+dataSet.get("pic").toString();
				mAbImageDownloader.display(holder.itemsIcon, imageUrl);
				// Icon, title and price each open the product detail screen, passing the row's
				// fields as string extras.
				holder.itemsIcon.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						Map<String, Object> obj = (Map<String, Object>)list
								.get(currenttag);
						Intent intent=new Intent(MyCartView.this,ProductsDetailView.class);
						intent.putExtra("did", (String)obj.get("did"));
						intent.putExtra("tsn", (String)obj.get("tsn"));
						intent.putExtra("pic", (String)obj.get("pic"));
						intent.putExtra("promo", (String)obj.get("promo"));
						intent.putExtra("oprice", (String)obj.get("oprice"));
						intent.putExtra("bprice", (String)obj.get("bprice"));
						intent.putExtra("source", (String)obj.get("source"));
						intent.putExtra("title", (String)obj.get("title"));
						startActivity(intent);
					}
				});
				holder.itemsTitle.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						Map<String, Object> obj = (Map<String, Object>)list
								.get(currenttag);
						Intent intent=new Intent(MyCartView.this,ProductsDetailView.class);
						intent.putExtra("did", (String)obj.get("did"));
						intent.putExtra("tsn", (String)obj.get("tsn"));
						intent.putExtra("pic", (String)obj.get("pic"));
						intent.putExtra("promo", (String)obj.get("promo"));
						intent.putExtra("oprice", (String)obj.get("oprice"));
						intent.putExtra("bprice", (String)obj.get("bprice"));
						intent.putExtra("source", (String)obj.get("source"));
						intent.putExtra("title", (String)obj.get("title"));
						startActivity(intent);
					}
				});
				holder.price.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						Map<String, Object> obj = (Map<String, Object>)list
								.get(currenttag);
						Intent intent=new Intent(MyCartView.this,ProductsDetailView.class);
						intent.putExtra("did", (String)obj.get("did"));
						intent.putExtra("tsn", (String)obj.get("tsn"));
						intent.putExtra("pic", (String)obj.get("pic"));
						intent.putExtra("promo", (String)obj.get("promo"));
						intent.putExtra("oprice", (String)obj.get("oprice"));
						intent.putExtra("bprice", (String)obj.get("bprice"));
						intent.putExtra("source", (String)obj.get("source"));
						intent.putExtra("title", (String)obj.get("title"));
						startActivity(intent);
					}
				});
				holder.deletebtn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						new AlertDialog.Builder(MyCartView.this)
						.setTitle("友情提示")
						.setMessage("确认删除该记录？")
						.setPositiveButton("确定",
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									// Deletes by did in the database, then removes the list entry
									// by the position captured at bind time.
									dao.deleteRowInCart(dataSet.get("did").toString());
									list.remove(currenttag);
									adp.notifyDataSetChanged();  
									if(list.size()==0){
										nocartview.setVisibility(View.VISIBLE);
										tableView.setVisibility(View.INVISIBLE);
										nextbtn.setVisibility(View.INVISIBLE);
									}else{
										nocartview.setVisibility(View.INVISIBLE);
										tableView.setVisibility(View.VISIBLE);
										nextbtn.setVisibility(View.VISIBLE);
									}
									countPrice();
									
								}
						}).setNegativeButton("取消", null).show();
					}
				});
				holder.leftbtn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Decrementing stops at 1; taking a product out of the cart goes through
						// the delete button instead.
						if(count!=1){
							int cmount=count-1;
							dao.updateCart("amount='"+cmount+"'","did="+dataSet.get("did").toString());
							dataSet.put("amount", String.valueOf(cmount));
							list.set(currenttag, dataSet);
							adp.notifyDataSetChanged();
							countPrice();
						}
					}
				});
				holder.rightbtn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Increment is refused when the shown count is already 9999, the most
						// that the quantity screen accepts.
						if(count>=9999){
							Toast.makeText(MyCartView.this,"订购数量超过上限",Toast.LENGTH_LONG).show();
						}else{
							int cmount=count+1;
							dao.updateCart("amount='"+cmount+"'","did="+dataSet.get("did").toString());
							dataSet.put("amount", String.valueOf(cmount));
							list.set(currenttag, dataSet);
							adp.notifyDataSetChanged();
							countPrice();
						}
					}
				});
				holder.value.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Remembers which row is being edited, then opens the quantity screen with
						// request code 1, prefilled with the current count.
						selectTag=currenttag;
						selectDataSet=dataSet;
						Intent intent=new Intent(MyCartView.this,inputCountView.class);
						intent.putExtra("count", String.valueOf(count));
						startActivityForResult(intent,1);
					}
				});
			}
			return v;             
		}  
	}
	/**
	 * Holds one row's subviews so that findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		TextView itemsTitle;
		TextView promo;
		TextView price;
		Button leftbtn;
		Button rightbtn;
		TextView value;
		TextView totalPrice;
		Button deletebtn;
        ImageView itemsIcon;
    }
}
