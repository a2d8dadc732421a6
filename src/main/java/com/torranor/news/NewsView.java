/*
 * Shows a list of news titles and dates, loaded in one server request, and opens NewsDetailView
 * for a tapped row. loadDataView posts fixed paging params, and its callbacks replace the shared
 * list and then notify the adapter. The adapter draws rows straight from that list. onStart,
 * onFinish and onFailure each pick the loading view, the no-data view or neither, based on whether
 * the list already has rows. A pull on the header, the no-data view's refresh action, or a result
 * code of 1 each runs the same request again.
 */
package com.torranor.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.torranor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsView extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
	private LinearLayout loadingview;
	private LinearLayout nodataview;
	private LayoutInflater inflater;
	private ListView tableView;
	/**
	 * Each entry is a map holding the string values "did", "addtime" and "title". The callbacks,
	 * the adapter and the click listener all read and write this one list.
	 */
	private List<Map<String, Object>> list = null;
	private BaseAdapter adp = null;
	private int page;
	private int selectTag = -1;
	private Map<String, Object> selectDataSet = null;
	private SharedPreferences preferences = null;
	private Intent intent;
	private AbHttpUtil mAbHttpUtil = null;
	private AbPullToRefreshView mAbPullToRefreshView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslistview);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.homeMainView);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		loadingview = (LinearLayout) findViewById(R.id.loadingview);
		nodataview = (LinearLayout) findViewById(R.id.nodataview);
		nodataview.setVisibility(View.INVISIBLE);
		ImageView menuImg=(ImageView)findViewById(R.id.backbtn);
		menuImg.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
		intent = getIntent();
		list = new ArrayList<Map<String, Object>>();
		tableView = (ListView) this.findViewById(R.id.tableView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Load-more is turned off, so only a header pull or an explicit refresh sends a new
		// request.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular2));
		adp = new tableViewDelegate();
		tableView.setAdapter(adp);
		tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A row's position is used directly as the index into the list, because the
				// adapter shows the list in order.
				Map<String, Object> dataSet = list.get(position);
				Intent intent = new Intent(NewsView.this,NewsDetailView.class);
				// NewsDetailView reads only "did" from these extras and fetches the rest again
				// itself.
				intent.putExtra("did", (String)dataSet.get("did"));
				intent.putExtra("addtime", (String)dataSet.get("addtime"));
				intent.putExtra("title", (String)dataSet.get("title"));
				startActivity(intent);
			}
		});
		loadDataView();
	}
	public void onRefreshAction(View v){
		nodataview.setVisibility(View.INVISIBLE);
		loadingview.setVisibility(View.VISIBLE);
		loadDataView();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 puts the pull view into its refreshing state; any other code leaves
		// the list as it is.
		if(resultCode == 1) {
			mAbPullToRefreshView.headerRefreshing();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		loadDataView();
	}
	private void loadDataView() {
		String url = "http://www.app-server.example/app2/app.php/getNewsList";
		AbRequestParams params = new AbRequestParams();
		// The request always asks for page "1" with "perpage" 50, so rows beyond the first 50 are
		// never requested.
		params.put("perpage", "50");
		params.put("page", "1");
		params.put("tid", "84");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// When the status is anything other than 1, the list is left unchanged and
					// onFinish decides what to show.
					if(Integer.parseInt(jsonObject.getString("status")) == 1) {
						try {
							JSONArray listData = jsonObject.getJSONArray("data");
							// The list is cleared on every answer, so an empty result empties the screen.
							list.clear();
							if (listData.length()!=0&&listData!=null) {
								for (int i=0;i<listData.length();i++){
									// If an element is not an object, or a key is missing, an
									// exception is thrown after the list has been cleared. For
									// example, failing on element 3 leaves rows 0 to 2, and the
									// catch then notifies the adapter so those rows are shown.
									JSONObject data=(JSONObject) listData.opt(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("did", data.getString("did"));
									map.put("addtime", data.getString("addtime"));
									map.put("title", data.getString("title"));
									list.add(map);
								}

							}
							if(list != null) {
								adp.notifyDataSetChanged();
							}
						}catch (Exception e){
							adp.notifyDataSetChanged();
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					// For malformed JSON the list keeps its previous rows.
					e.printStackTrace();
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
				// If rows are already showing, a refresh runs behind them with no loading view;
				// with an empty list the loading view is shown.
				if(list != null && list.size() > 0) {
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}else {
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.VISIBLE);
				}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				// Runs after both success and failure. It stops the header's refresh animation,
				// then shows the no-data view only if the list ended up empty.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				if (list != null && list.size() > 0) {
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				} else {
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}
			}

			// 返回网络失败
			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				// On a network failure, rows that are already loaded stay visible; the no-data
				// view appears only when the list is empty.
				if (list != null && list.size() > 0) {
					nodataview.setVisibility(View.INVISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				} else {
					nodataview.setVisibility(View.VISIBLE);
					loadingview.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Holds the two text views of a cell, stored in the view's tag, so a recycled row can be bound
	 * without calling findViewById again.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView date;
	}
	private class tableViewDelegate extends BaseAdapter{
		@Override
		public int getCount() {
			// The count is read from the list each time it is asked for, so it follows clear() and
			// add() once the adapter is notified.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// A new cell is inflated only when there is no recycled view to reuse; a recycled view
			// gets its holder back from the tag.
			if(convertView == null){
				view = LayoutInflater.from(NewsView.this).inflate(R.layout.newslistcell, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView)view.findViewById(R.id.title);
				holder.date = (TextView)view.findViewById(R.id.date);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			Map<String, Object> dataSet = list.get(position);
			if (dataSet == null) {
				return null;
			}
			holder.title.setText((String)dataSet.get("title"));

			// addtime is kept as the raw string and parsed to a long every time a row is bound; one
			// that is empty or not a number is shown as it came.
			holder.date.setText(Tools.convertTime2((String)dataSet.get("addtime")));
			return view;

		}

	}
	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks on any other id are ignored.
		switch(v.getId()){
			case R.id.backbtn:
				finish();
				break;
		}
	}
}
