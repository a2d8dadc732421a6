/*
 * Fills a grid of product cells, one per entry in mData, each entry a Map read by the keys title,
 * source, bprice, pic and promo. getView inflates mResource only when no recycled cell is given
 * and caches its child views in a ViewHolder found through the ids in mTo. It then sets the texts,
 * the promotion label, the divider lines and the image, which AbImageLoader loads from a URL built
 * from pic.
 */
package com.torranor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;

import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	private List mData;
	private Context mContext;
	private AbImageLoader mAbImageDownloader = null;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater ;
	private int gw;
	private int gh;
	/**
	 * to must hold at least seven view ids, read by getView as title, image, source, price,
	 * promotion, bottom line and right line, in that order.
	 */
	public ImageGridAdapter(int w , int h ,Context context, List data, int resource, String[] from, int[] to) {
		this.mContext = context;
	    this.mData = data;
	    this.mResource = resource;
	    this.mFrom = from;
	    this.mTo = to;
	    this.gw = w;
	    this.gh = h;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mAbImageDownloader = new AbImageLoader(this.mContext);
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.itemsIcon = (ImageView) convertView.findViewById(mTo[1]);
			holder.tv01 = (TextView) convertView.findViewById(mTo[0]);
			holder.tv02 = (TextView) convertView.findViewById(mTo[2]);
			holder.tv03 = (TextView) convertView.findViewById(mTo[3]);
			holder.tv04 = (TextView) convertView.findViewById(mTo[4]);
			
			holder.bottomLine = (LinearLayout)convertView.findViewById(mTo[5]);
			holder.rightLine = (LinearLayout)convertView.findViewById(mTo[6]);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each item must be a Map whose values for these keys are Strings, or the casts fail.
		Map<String, Object> obj = (Map<String, Object>) this.mData.get(position);
		holder.tv01.setText((String)obj.get("title"));
		holder.tv02.setText((String)obj.get("source"));
		// A bprice of 30 is shown as 30/.
		holder.tv03.setText((String)obj.get("bprice") + "/");
		String imageUrl = "http://www.imagehost.example/" + (String)obj.get("pic");
		
		String promo = (String)obj.get("promo");
		// All whitespace is removed before splitting. For example, " 2 | 1 " becomes "2|1" and is
		// shown as 买2送1. An empty promo or any other number of parts hides tv04.
		promo = promo.trim().replaceAll("\\s+", "");
		// Reset first because a recycled cell may still show the previous item's promotion.
		holder.tv04.setVisibility(View.GONE);
		if(!promo.equals("")){
			String[] stringArr = promo.split("\\|");
			if(stringArr.length == 2){
				holder.tv04.setText("买" + stringArr[0] + "送" + stringArr[1]);
				holder.tv04.setVisibility(View.VISIBLE);
			}
		}
		
		// The last two positions hide the bottom divider; with 5 items, positions 3 and 4 do.
		if(position == mData.size() - 1 || position == mData.size() - 2){
			holder.bottomLine.setVisibility(View.INVISIBLE);
		}else{
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		
		// Even positions show the right divider and odd ones hide it; both branches set visibility
		// because recycled cells keep their old state.
		if(position % 2 == 0){
			holder.rightLine.setVisibility(View.VISIBLE);
		}else{
			holder.rightLine.setVisibility(View.INVISIBLE);
		}
		
		mAbImageDownloader.display(holder.itemsIcon, imageUrl);
		
		return convertView;
	}
	
	static class ViewHolder {
		RelativeLayout mainView;
		ImageView itemsIcon;
		TextView tv01;
		TextView tv02;
		TextView tv03;
		TextView tv04;
		
		LinearLayout bottomLine;
		LinearLayout rightLine;
	}

}
