/*
 * Runs the shop's home screen: a two-column product grid under a banner header, a slide-out menu
 * that opens the account, cart, order, news, voucher and settings screens, and a cart counter.
 * loadViewData posts to the home-data endpoint and refills the shared list that ImageGridAdapter
 * draws. Its onFinish always calls autologin, which re-sends the stored credentials and then,
 * after the request ends, schedules MainApp.checkUpdate. The login reply either rewrites the
 * session in the "app_share" preferences, wipes the session and shows the login screen, or shows
 * an upgrade dialog. Two broadcast receivers are registered in onCreate: one finishes the activity
 * on a close action, the other shows pushed messages as toasts.
 */
package com.torranor.elaijiu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.torranor.accountinfo.AccountInfoView;
import com.torranor.accountinfo.LoginIntroView;
import com.torranor.accountinfo.MyDikouquanView;
import com.torranor.accountinfo.MyHongbaoView;
import com.torranor.database.appDao;
import com.torranor.database.messageDao;
import com.torranor.global.BaseActivity;
import com.torranor.global.MainApp;
import com.torranor.jpush.ExampleUtil;
import com.torranor.more.MoreView;
import com.torranor.mycart.MyCartView;
import com.torranor.news.HeaderGridView1;
import com.torranor.news.NewsView;
import com.torranor.order.OrderDetail;
import com.torranor.order.OrderView;
import com.torranor.products.ProductsDetailView;
import com.torranor.util.DBUtils;
import com.torranor.util.Logger;
import com.torranor.util.Tools;
import com.torranor.view.ImageGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title-bar menu button and all eight slide-menu rows, and as
 * the pull-to-refresh header listener, so one onClick switch handles every menu tap.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener {
    public static final String KEY_EXTRAS = "extras";
    /**
     * These key strings match the extra names that MessageReceiver reads from incoming push
     * broadcasts.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    /**
     * MessageReceiver only reacts to broadcasts carrying this action; any other action on the same
     * receiver is ignored.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.torranor.busapp.MESSAGE_RECEIVED_ACTION";
    /**
     * Set true in onResume and false in onPause, and static so it can be read without an instance
     * of this activity.
     */
    public static boolean isForeground = false;
    private ImageView adView;
    private TextView cartNum;
    /**
     * Index 0 to 7 of the slide-menu row tapped last, set in onCreate and in each row branch of
     * onClick.
     */
    private int currentSelected;
    /**
     * Highlight layouts for the eight menu rows; each row branch in onClick makes exactly one of
     * them visible.
     */
    private LinearLayout leftmenu01;
    private LinearLayout leftmenu02;
    private LinearLayout leftmenu03;
    private LinearLayout leftmenu04;
    private LinearLayout leftmenu05;
    private LinearLayout leftmenu06;
    private LinearLayout leftmenu07;
    private LinearLayout leftmenu08;
    private LinearLayout loadingview;
    private AbPullToRefreshView mAbPullToRefreshView;
    private MessageReceiver mMessageReceiver;
    private LinearLayout nodataview;
    /**
     * Tappable menu rows; each one is routed through onClick by its view id.
     */
    private RelativeLayout sleftmenu01;
    private RelativeLayout sleftmenu02;
    private RelativeLayout sleftmenu03;
    private RelativeLayout sleftmenu04;
    private RelativeLayout sleftmenu05;
    private RelativeLayout sleftmenu06;
    private RelativeLayout sleftmenu07;
    private RelativeLayout sleftmenu08;
    private SlideMenu slideMenu;
    private TextView userleftinfo;
    /**
     * One HTTP helper instance is shared by the home-data request and the login request.
     */
    private AbHttpUtil mAbHttpUtil = null;
    public SharedPreferences preferences = null;
    /**
     * Backing data for the grid, one map per product with string values. The adapter holds this
     * same reference, so loadViewData clears and refills it in place and then calls
     * notifyDataSetChanged instead of replacing the list.
     */
    private List<Map<String, Object>> list = null;
    private HeaderGridView1 mGridView = null;
    private AbImageLoader mAbImageDownloader = null;
    private ImageGridAdapter myGridViewAdapter = null;
    private appDao dao = null;
    private messageDao dota = null;
    /**
     * Stays false until the first loadViewData request finishes, whether it succeeded or failed.
     * cartClickAction refuses to open the cart until then.
     */
    private boolean hasLoadData = false;
    /**
     * Set true when the login reply reports status "2". While it is true, the back key opens the
     * login screen instead of toggling the menu. Tapping the upgrade button clears it.
     */
    private boolean showUpdateStatus = false;
    /**
     * Finishes this activity when the close action is broadcast. It is registered in onCreate and
     * unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver endbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.homeMainView);
        // The close receiver is registered before anything else, so a close broadcast sent during
        // the rest of setup can already finish the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torranor.xuanzhuansiwei.close.action");
        registerReceiver(this.endbroadcastReceiver, filter);
        init();
        registerMessageReceiver();
        // Must be assigned before loadViewData can run at the end of onCreate, because that method
        // posts through this helper.
        this.mAbHttpUtil = AbHttpUtil.getInstance(this);
        // Created before the adapter is built, because the adapter keeps this exact list object.
        this.list = new ArrayList<>();
        this.slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
        ImageView menuImg = (ImageView) findViewById(R.id.title_bar_menu_btn);
        menuImg.setOnClickListener(this);
        this.currentSelected = 0;
        this.dao = new appDao(this);
        // The local cart is emptied every time the activity is created, so the counter set by
        // reloadCartView at the end of onCreate starts from the cleared state.
        this.dao.deleteAllCart();
        this.dota = new messageDao(this);
        this.sleftmenu01 = (RelativeLayout) findViewById(R.id.sleftmenu01);
        this.sleftmenu01.setOnClickListener(this);
        this.sleftmenu02 = (RelativeLayout) findViewById(R.id.sleftmenu02);
        this.sleftmenu02.setOnClickListener(this);
        this.sleftmenu03 = (RelativeLayout) findViewById(R.id.sleftmenu03);
        this.sleftmenu03.setOnClickListener(this);
        this.sleftmenu04 = (RelativeLayout) findViewById(R.id.sleftmenu04);
        this.sleftmenu04.setOnClickListener(this);
        this.sleftmenu05 = (RelativeLayout) findViewById(R.id.sleftmenu05);
        this.sleftmenu05.setOnClickListener(this);
        this.sleftmenu06 = (RelativeLayout) findViewById(R.id.sleftmenu06);
        this.sleftmenu06.setOnClickListener(this);
        this.sleftmenu07 = (RelativeLayout) findViewById(R.id.sleftmenu07);
        this.sleftmenu07.setOnClickListener(this);
        this.sleftmenu08 = (RelativeLayout) findViewById(R.id.sleftmenu08);
        this.sleftmenu08.setOnClickListener(this);
        this.leftmenu01 = (LinearLayout) findViewById(R.id.leftmenu01);
        this.leftmenu02 = (LinearLayout) findViewById(R.id.leftmenu02);
        this.leftmenu03 = (LinearLayout) findViewById(R.id.leftmenu03);
        this.leftmenu04 = (LinearLayout) findViewById(R.id.leftmenu04);
        this.leftmenu05 = (LinearLayout) findViewById(R.id.leftmenu05);
        this.leftmenu06 = (LinearLayout) findViewById(R.id.leftmenu06);
        this.leftmenu07 = (LinearLayout) findViewById(R.id.leftmenu07);
        this.leftmenu08 = (LinearLayout) findViewById(R.id.leftmenu08);
        this.userleftinfo = (TextView) findViewById(R.id.userleftinfo);
        // Screen width and height in pixels. The width sizes the banner, and both values are
        // handed to the grid adapter.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        int sW = mDisplay.getWidth();
        int sH = mDisplay.getHeight();
        this.loadingview = (LinearLayout) findViewById(R.id.loadingview);
        this.nodataview = (LinearLayout) findViewById(R.id.nodataview);
        // The no-data view is hidden until a request fails or finishes with an empty list.
        this.nodataview.setVisibility(View.INVISIBLE);
        this.mGridView = (HeaderGridView1) findViewById(R.id.mGridView);
        this.mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        // Only pull-down refresh is enabled, and it reloads the whole page through
        // onHeaderRefresh.
        this.mAbPullToRefreshView.setLoadMoreEnable(false);
        this.mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular2));
        this.mGridView.setNumColumns(2);
        this.mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.mAbImageDownloader = new AbImageLoader(this);
        LinearLayout blank = new LinearLayout(this);
        // The header row is as tall as the banner (0.27 of the screen width) plus a spacer sized
        // by Tools.getDpValue(blank, 10). For example, a 1080 px wide screen gives int(1080 *
        // 0.27) = 291 px for the banner, plus the spacer.
        blank.setLayoutParams(new LinearLayout.LayoutParams(sW, ((int) (sW * 0.27d)) + Tools.getDpValue(blank, 10)));
        this.adView = new ImageView(this);
        // Hidden until the first status-1 response makes it visible. Until an image URL is loaded
        // it shows the bundled homebannar drawable.
        this.adView.setVisibility(View.INVISIBLE);
        this.adView.setImageResource(R.drawable.homebannar);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(sW, (int) (sW * 0.27d));
        adParams.setMargins(0, 0, 0, 0);
        this.adView.setLayoutParams(adParams);
        // FIT_XY stretches any loaded image to the fixed 0.27 width-to-height box, whatever the
        // image's own aspect ratio.
        this.adView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout blank2 = new LinearLayout(this);
        blank2.setLayoutParams(new LinearLayout.LayoutParams(sW, Tools.getDpValue(blank2, 10)));
        blank.addView(this.adView);
        blank.addView(blank2);
        // This header row is what shifts item positions in the click handler below.
        this.mGridView.addHeaderView(blank);
        // The five from-keys name the map entries the adapter reads from each product in list. The
        // id array also carries the bottomLine and rightLine views.
        this.myGridViewAdapter = new ImageGridAdapter(sW, sH, this, this.list, R.layout.item_grid, new String[]{"title", "pic", "bprice", "source", "promo"}, new int[]{R.id.titleView, R.id.itemsIcon, R.id.special, R.id.price, R.id.promotext, R.id.bottomLine, R.id.rightLine});
        this.mGridView.setAdapter(this.myGridViewAdapter);
        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While the slide menu is open, a tap on the grid only closes the menu and never
                // opens a product.
                if (MainActivity.this.slideMenu.isMainScreenShowing()) {
                    // Position 0 is the header row, so taps on it do nothing.
                    if (position > 0) {
                        // grid positions are offset by the header row
                        Map<String, Object> obj = MainActivity.this.list.get(position - 2);
                        // All eight string fields of the tapped product are forwarded, so the
                        // detail screen needs no further lookup in this list.
                        Intent intent = new Intent(MainActivity.this, ProductsDetailView.class);
                        intent.putExtra("did", (String) obj.get("did"));
                        intent.putExtra("tsn", (String) obj.get("tsn"));
                        intent.putExtra("pic", (String) obj.get("pic"));
                        intent.putExtra("promo", (String) obj.get("promo"));
                        intent.putExtra("oprice", (String) obj.get("oprice"));
                        intent.putExtra("bprice", (String) obj.get("bprice"));
                        intent.putExtra("source", (String) obj.get("source"));
                        intent.putExtra("title", (String) obj.get("title"));
                        MainActivity.this.startActivity(intent);
                        return;
                    }
                    return;
                }
                MainActivity.this.slideMenu.closeMenu();
            }
        });
        // "app_share" is the session store: autologin writes it, autoLogout clears it, and
        // reloadTopInfo and loadViewData read it.
        this.preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
        String username = this.preferences.getString("username", null);
        String userid = this.preferences.getString("userid", null);
        // Both username and userid must be stored. If either is missing, the login screen is
        // opened for result with request code 0, deferred through post with a delay of 500, and no
        // data is loaded until onActivityResult reacts.
        if (username == null || userid == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, LoginIntroView.class);
                    MainActivity.this.startActivityForResult(intent, 0);
                }
            }, 500L);
        } else {
            loadViewData();
        }
        // Looked up only after dao exists, because reloadCartView reads the count from dao.
        this.cartNum = (TextView) findViewById(R.id.cartNum);
        reloadCartView();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A pull reloads everything. loadViewData's onFinish calls onHeaderRefreshFinish to stop
        // the header spinner.
        loadViewData();
    }

    public void reloadCartView() {
        // Asks dao for the cart count with a null argument and shows the number as text.
        int cartCount = this.dao.getCartNumber(null);
        this.cartNum.setText(String.valueOf(cartCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches depend only on resultCode, not requestCode. 0 is Activity.RESULT_CANCELED,
        // so any child that closes without setting a result, including one left with the back key,
        // triggers a fresh load.
        if (resultCode == 0) {
            this.nodataview.setVisibility(View.INVISIBLE);
            this.loadingview.setVisibility(View.VISIBLE);
            loadViewData();
        } else if (resultCode == 1001) {
            this.list.clear();
            this.myGridViewAdapter.notifyDataSetChanged();
            if (this.slideMenu.isMainScreenShowing()) {
                this.slideMenu.openMenu();
            } else {
                this.slideMenu.closeMenu();
            }
            this.nodataview.setVisibility(View.INVISIBLE);
            this.loadingview.setVisibility(View.VISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.loadViewData();
                }
            }, 500L);
        } else if (resultCode == 6) {
            AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
            normalDia.setTitle("支付成功！");
            normalDia.setMessage("我们将尽快安排发货，请耐心等待，有任何问题请咨询我们的客服电话：12300000000");
            normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            normalDia.setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The order fields are read from MainApp.orderDict when the button is tapped,
                    // not when the dialog is built, so they reflect that shared map at tap time.
                    Intent intent = new Intent(MainActivity.this, OrderDetail.class);
                    intent.putExtra("oid", (String) MainApp.getInstance().orderDict.get("oid"));
                    intent.putExtra("address", (String) MainApp.getInstance().orderDict.get("address"));
                    intent.putExtra("addtime", (String) MainApp.getInstance().orderDict.get("addtime"));
                    intent.putExtra("company", (String) MainApp.getInstance().orderDict.get("company"));
                    intent.putExtra("consignee", (String) MainApp.getInstance().orderDict.get("consignee"));
                    intent.putExtra("mobile", (String) MainApp.getInstance().orderDict.get("mobile"));
                    intent.putExtra("ordersn", (String) MainApp.getInstance().orderDict.get("ordersn"));
                    intent.putExtra("ordertype", (String) MainApp.getInstance().orderDict.get("ordertype"));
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
                    MainActivity.this.startActivity(intent);
                }
            });
            normalDia.setNeutralButton("拨打电话", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL dials directly rather than opening the dialer, which needs the
                    // CALL_PHONE permission at run time.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:12300000000"));
                    MainActivity.this.startActivity(intent);
                }
            });
            normalDia.create().show();
        }
        // The superclass is called after this screen's own handling, for every result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the no-data view, shows the loader, then reruns the same load that a pull does.
     */
    public void onRefreshAction(View v) {
        this.nodataview.setVisibility(View.INVISIBLE);
        this.loadingview.setVisibility(View.VISIBLE);
        loadViewData();
    }

    public void cartClickAction(View v) {
        // Opens the cart only after the first home load has finished, and uses request code 5.
        // Before that it shows a long toast asking the user to wait.
        if (this.hasLoadData) {
            Intent intent = new Intent(this, MyCartView.class);
            startActivityForResult(intent, 5);
            return;
        }
        Toast.makeText(this, "数据载入中，请稍后再试", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // The case order in this switch does not matter, because each branch returns. Each row
        // branch records its index, shows only its own highlight and opens its screen.
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                // The menu button toggles: it opens the menu when the main screen is showing and
                // closes it otherwise.
                if (this.slideMenu.isMainScreenShowing()) {
                    this.slideMenu.openMenu();
                    return;
                } else {
                    this.slideMenu.closeMenu();
                    return;
                }
            default:
                return;
            case R.id.sleftmenu01:
                // Row 01 is the home screen itself, so it opens no activity and only toggles the
                // menu.
                this.currentSelected = 0;
                this.leftmenu01.setVisibility(View.VISIBLE);
                this.leftmenu02.setVisibility(View.INVISIBLE);
                this.leftmenu03.setVisibility(View.INVISIBLE);
                this.leftmenu04.setVisibility(View.INVISIBLE);
                this.leftmenu05.setVisibility(View.INVISIBLE);
                this.leftmenu06.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.INVISIBLE);
                this.leftmenu08.setVisibility(View.INVISIBLE);
                if (this.slideMenu.isMainScreenShowing()) {
                    this.slideMenu.openMenu();
                    return;
                } else {
                    this.slideMenu.closeMenu();
                    return;
                }
            case R.id.sleftmenu02:
                this.currentSelected = 1;
                this.leftmenu02.setVisibility(View.VISIBLE);
                this.leftmenu01.setVisibility(View.INVISIBLE);
                this.leftmenu03.setVisibility(View.INVISIBLE);
                this.leftmenu04.setVisibility(View.INVISIBLE);
                this.leftmenu05.setVisibility(View.INVISIBLE);
                this.leftmenu06.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.INVISIBLE);
                this.leftmenu08.setVisibility(View.INVISIBLE);
                // The cart opens with request code 5, the same code cartClickAction uses.
                startActivityForResult(new Intent(this, MyCartView.class), 5);
                return;
            case R.id.sleftmenu03:
                this.currentSelected = 2;
                this.leftmenu03.setVisibility(View.VISIBLE);
                this.leftmenu01.setVisibility(View.INVISIBLE);
                this.leftmenu02.setVisibility(View.INVISIBLE);
                this.leftmenu04.setVisibility(View.INVISIBLE);
                this.leftmenu05.setVisibility(View.INVISIBLE);
                this.leftmenu06.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.INVISIBLE);
                this.leftmenu08.setVisibility(View.INVISIBLE);
                startActivity(new Intent(this, AccountInfoView.class));
                return;
            case R.id.sleftmenu04:
                this.currentSelected = 3;
                this.leftmenu04.setVisibility(View.VISIBLE);
                this.leftmenu01.setVisibility(View.INVISIBLE);
                this.leftmenu02.setVisibility(View.INVISIBLE);
                this.leftmenu03.setVisibility(View.INVISIBLE);
                this.leftmenu05.setVisibility(View.INVISIBLE);
                this.leftmenu06.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.INVISIBLE);
                this.leftmenu08.setVisibility(View.INVISIBLE);
                startActivity(new Intent(this, OrderView.class));
                return;
            case R.id.sleftmenu05:
                this.currentSelected = 4;
                this.leftmenu05.setVisibility(View.VISIBLE);
                this.leftmenu01.setVisibility(View.INVISIBLE);
                this.leftmenu02.setVisibility(View.INVISIBLE);
                this.leftmenu03.setVisibility(View.INVISIBLE);
                this.leftmenu04.setVisibility(View.INVISIBLE);
                this.leftmenu06.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.INVISIBLE);
                this.leftmenu08.setVisibility(View.INVISIBLE);
                startActivity(new Intent(this, NewsView.class));
                return;
            case R.id.sleftmenu07:
                // Row 07 is index 6. It opens the voucher list with viewType "0" and request code
                // 1001.
                this.currentSelected = 6;
                this.leftmenu06.setVisibility(View.INVISIBLE);
                this.leftmenu01.setVisibility(View.INVISIBLE);
                this.leftmenu02.setVisibility(View.INVISIBLE);
                this.leftmenu03.setVisibility(View.INVISIBLE);
                this.leftmenu04.setVisibility(View.INVISIBLE);
                this.leftmenu05.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.VISIBLE);
                this.leftmenu08.setVisibility(View.INVISIBLE);
                Intent dikouIntent = new Intent(this, MyDikouquanView.class);
                dikouIntent.putExtra("viewType", "0");
                startActivityForResult(dikouIntent, 1001);
                return;
            case R.id.sleftmenu08:
                // Row 08 is index 7. It opens the red-packet list the same way row 07 opens
                // vouchers.
                this.currentSelected = 7;
                this.leftmenu06.setVisibility(View.INVISIBLE);
                this.leftmenu01.setVisibility(View.INVISIBLE);
                this.leftmenu02.setVisibility(View.INVISIBLE);
                this.leftmenu03.setVisibility(View.INVISIBLE);
                this.leftmenu04.setVisibility(View.INVISIBLE);
                this.leftmenu05.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.INVISIBLE);
                this.leftmenu08.setVisibility(View.VISIBLE);
                Intent hongbaoIntent = new Intent(this, MyHongbaoView.class);
                hongbaoIntent.putExtra("viewType", "0");
                startActivityForResult(hongbaoIntent, 1001);
                return;
            case R.id.sleftmenu06:
                // Row 06 is index 5 and opens MoreView with request code 1001.
                this.currentSelected = 5;
                this.leftmenu06.setVisibility(View.VISIBLE);
                this.leftmenu01.setVisibility(View.INVISIBLE);
                this.leftmenu02.setVisibility(View.INVISIBLE);
                this.leftmenu03.setVisibility(View.INVISIBLE);
                this.leftmenu04.setVisibility(View.INVISIBLE);
                this.leftmenu05.setVisibility(View.INVISIBLE);
                this.leftmenu07.setVisibility(View.INVISIBLE);
                this.leftmenu08.setVisibility(View.INVISIBLE);
                startActivityForResult(new Intent(this, MoreView.class), 1001);
                return;
        }
    }

    /**
     * Builds the menu header text as the name, a title and a membership label. The name is alias,
     * or username if alias is empty. sex "" or "0" gives 先生 (Mr.), anything else gives 小姐 (Miss).
     * mcid "2" and "3" give the gold and diamond labels, and every other value, including "",
     * gives the plain member label. For example, alias "", username "abc", sex "1" and mcid "2"
     * give "abc 小姐（金卡会员）".
     */
    public void reloadTopInfo() {
        String name = this.preferences.getString("alias", "");
        if (name.equals("")) {
            name = this.preferences.getString("username", "");
        }
        String sex = this.preferences.getString("sex", "");
        if (sex.equals("") || sex.equals("0")) {
            sex = "先生";
        } else {
            sex = "小姐";
        }
        String mcid = this.preferences.getString("mcid", "");
        if (!mcid.equals("")) {
            if (mcid.equals("1")) {
                this.userleftinfo.setText(name + " " + sex + "（会员）");
            } else if (mcid.equals("2")) {
                this.userleftinfo.setText(name + " " + sex + "（金卡会员）");
            } else if (mcid.equals("3")) {
                this.userleftinfo.setText(name + " " + sex + "（钻石会员）");
            } else {
                this.userleftinfo.setText(name + " " + sex + "（会员）");
            }
        } else {
            this.userleftinfo.setText(name + " " + sex + "（会员）");
        }
    }

    /**
     * Refreshes the header text, then posts tid "3" and the stored mcid, which is null when none
     * is saved. The listener callbacks run as onStart, then onSuccess or onFailure, then onFinish.
     */
    public void loadViewData() {
        reloadTopInfo();
        String url = "http://www.shop.example/app2/app.php/getHomeData";
        AbRequestParams params = new AbRequestParams();
        params.put("tid", "3");
        params.put("mcid", this.preferences.getString("mcid", null));
        this.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The status field arrives as a string and is parsed to an int before the
                    // comparison.
                    int status = Integer.parseInt(jsonObject.getString("status"));
                    try {
                        // Only status 1 changes the banner, the preferences or the list. Any other
                        // status leaves the current grid as it is.
                        if (status == 1) {
                            JSONObject promodata = jsonObject.getJSONObject("typedata");
                            // The banner and shipment values are copied into the app-wide
                            // MainApp.promoData map.
                            MainApp.getInstance().promoData.put("typepic", promodata.getString("typepic"));
                            MainApp.getInstance().promoData.put("tid", promodata.getString("tid"));
                            MainApp.getInstance().promoData.put("typepromo", promodata.getString("typepromo"));
                            MainApp.getInstance().promoData.put("minuteshipment", promodata.getString("minuteshipment"));
                            MainApp.getInstance().promoData.put("othershipment", promodata.getString("othershipment"));
                            String adString = promodata.getString("typepic");
                            // All whitespace is removed, not only the ends, so " a b.jpg " becomes
                            // "ab.jpg" before it is appended to the site root.
                            String adString2 = adString.trim().replaceAll("\\s+", "");
                            String adPromo = promodata.getString("typepromo");
                            String adP2 = adPromo.trim().replaceAll("\\s+", "");
                            MainActivity.this.adView.setVisibility(View.VISIBLE);
                            // If either the picture path or the promo text is empty after
                            // stripping, the saved typepromo is blanked and the banner keeps its
                            // current image. Otherwise the image is loaded and the stripped promo
                            // text is saved.
                            if (adString2.equals("") || adP2.equals("")) {
                                SharedPreferences.Editor editor = MainActivity.this.preferences.edit();
                                editor.putString("typepromo", "");
                                editor.commit();
                            } else {
                                MainActivity.this.mAbImageDownloader.display(MainActivity.this.adView, "http://www.shop.example/" + adString2);
                                SharedPreferences.Editor editor = MainActivity.this.preferences.edit();
                                editor.putString("typepromo", adP2);
                                editor.commit();
                            }
                            // "data" is read before the list is cleared. If the key is missing,
                            // the exception skips the clear and the old items stay on screen.
                            JSONArray data = jsonObject.getJSONArray("data");
                            MainActivity.this.list.clear();
                            if (!(data.length() == 0 || data == null)) {
                                // If an item lacks one of the eight keys, getString throws and the
                                // catch below keeps the items added before it.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject itemData = (JSONObject) data.opt(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("did", itemData.getString("did"));
                                    map.put("tsn", itemData.getString("tsn"));
                                    map.put("pic", itemData.getString("pic"));
                                    map.put("promo", itemData.getString("promo"));
                                    map.put("oprice", itemData.getString("oprice"));
                                    map.put("bprice", itemData.getString("bprice"));
                                    map.put("source", itemData.getString("source"));
                                    map.put("title", itemData.getString("title"));
                                    MainActivity.this.list.add(map);
                                }
                            }
                            if (MainActivity.this.list != null) {
                                MainActivity.this.myGridViewAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        // Notifies even on failure, so the grid matches whatever the list holds
                        // after a partial refill.
                        MainActivity.this.myGridViewAdapter.notifyDataSetChanged();
                        e.printStackTrace();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // The full loader appears only when the grid is empty. A refresh over existing
                // items keeps them visible and relies on the pull spinner.
                if (MainActivity.this.list == null || MainActivity.this.list.size() <= 0) {
                    MainActivity.this.nodataview.setVisibility(View.INVISIBLE);
                    MainActivity.this.loadingview.setVisibility(View.VISIBLE);
                    return;
                }
                MainActivity.this.nodataview.setVisibility(View.INVISIBLE);
                MainActivity.this.loadingview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A failed request shows the no-data view only if there is nothing to display.
                // Otherwise the old items stay.
                if (MainActivity.this.list == null || MainActivity.this.list.size() <= 0) {
                    MainActivity.this.nodataview.setVisibility(View.VISIBLE);
                    MainActivity.this.loadingview.setVisibility(View.INVISIBLE);
                    return;
                }
                MainActivity.this.nodataview.setVisibility(View.INVISIBLE);
                MainActivity.this.loadingview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure. It also requests the delivery list, starts
                // the login check and marks the data as loaded.
                MainApp.getInstance().getDeliverList();
                MainActivity.this.mAbPullToRefreshView.onHeaderRefreshFinish();
                // The empty-list check is repeated here, so the final state of the two views does
                // not depend on which earlier callback ran.
                if (MainActivity.this.list == null || MainActivity.this.list.size() <= 0) {
                    MainActivity.this.nodataview.setVisibility(View.VISIBLE);
                    MainActivity.this.loadingview.setVisibility(View.INVISIBLE);
                } else {
                    MainActivity.this.nodataview.setVisibility(View.INVISIBLE);
                    MainActivity.this.loadingview.setVisibility(View.INVISIBLE);
                }
                // Re-login is triggered after every home load, including pull refreshes and failed
                // loads.
                MainActivity.this.autologin();
                MainActivity.this.hasLoadData = true;
            }
        });
    }

    private void init() {
        // Initialises push, then registers the alias from Tools.getPhoneImei with the single tag
        // "user". When the result code is 0, the alias is saved under the config key "AliasAndTag"
        // through DBUtils.
        JPushInterface.init(getApplicationContext());
        Set<String> set = new HashSet<>();
        set.add("user");
        JPushInterface.setAliasAndTags(this, Tools.getPhoneImei(this), set, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                Logger.error("setAlias responseCode  = " + responseCode);
                if (responseCode == 0) {
                    DBUtils.getInstance(MainActivity.this.getApplicationContext()).insertCfg("AliasAndTag", alias);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Each time this screen resumes, it is made MainApp's current context.
        MainApp.getInstance().context = this;
        reloadCartView();
        // The header text is refreshed only when the view exists and a userid is stored, so a
        // logged-out state keeps the old text.
        if (!(this.userleftinfo == null || this.preferences.getString("userid", null) == null)) {
            reloadTopInfo();
        }
        isForeground = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before the superclass pause runs.
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering stops a second onDestroy pass from unregistering
        // it again.
        if (this.endbroadcastReceiver != null) {
            unregisterReceiver(this.endbroadcastReceiver);
            this.endbroadcastReceiver = null;
        }
    }

    public void registerMessageReceiver() {
        this.mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The high priority only orders this receiver among the receivers of ordered broadcasts
        // for the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(this.mMessageReceiver, filter);
    }

    /**
     * Builds the toast text as "message : <text>\n", followed by "extras : <json>\n" only when
     * ExampleUtil.isEmpty reports the extras as non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                MainActivity.this.setCostomMsg(showMsg.toString());
            }
        }
    }

    /**
     * Shows the received push text as a short toast.
     */
    private void setCostomMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, reaches the menu toggle when showUpdateStatus is false. The
        // method returns false for every key, so it reports the event as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.showUpdateStatus) {
            Intent intent = new Intent(this, LoginIntroView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (this.slideMenu.isMainScreenShowing()) {
            this.slideMenu.openMenu();
        } else {
            this.slideMenu.closeMenu();
        }
        return false;
    }

    /**
     * Shows a short toast, clears the push alias, clears every "app_share" preference and deletes
     * dao's database, then opens the login screen with CLEAR_TOP. The session is wiped before the
     * login screen starts, so that screen finds no stored user.
     */
    public void autoLogout() {
        Toast.makeText(this, "帐号验证失败！请重新登录", Toast.LENGTH_SHORT).show();
        JPushInterface.setAliasAndTags(MainApp.getInstance(), "", null);
        SharedPreferences preferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        this.dao.deleteDatabase();
        Intent intent = new Intent(this, LoginIntroView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void autologin() {
        // String.valueOf turns a missing value into the text "null", so the request is still sent
        // without stored credentials.
        final String textField01_t = this.preferences.getString("username", null);
        final String textField02_t = this.preferences.getString("password", null);
        String url = "http://www.shop.example/app2/app.php/login";
        String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        AbRequestParams params = new AbRequestParams();
        // The request body is one JSON string. Only the username goes through JSONObject.quote.
        // The password is passed through Tools.MD5, and the device id from getDeviceId fills both
        // phoneid and uuid.
        params.put("data", "{\"username\":" + JSONObject.quote(String.valueOf(textField01_t)) + ",\"password\":\"" + Tools.MD5(String.valueOf(textField02_t)) + "\",\"loginSystem\":\"" + Build.VERSION.RELEASE + "\",\"device\":\"" + Build.MODEL + "\",\"phoneid\":\"" + imei + "\",\"phoneinfo\":\"" + Build.BRAND + "\",\"uuid\":\"" + imei + "\"}");
        this.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Status "0" forces a logout and "2" demands an upgrade. Any other status is
                    // treated as a valid login, and the session fields are rewritten from the
                    // reply.
                    if (jsonObject.getString("status").equals("0")) {
                        MainActivity.this.autoLogout();
                    } else if (jsonObject.getString("status").equals("2")) {
                        // Set before the dialog is shown, so the back key opens the login screen
                        // until the upgrade button is tapped.
                        MainActivity.this.showUpdateStatus = true;
                        AlertDialog.Builder normalDia = new AlertDialog.Builder(MainActivity.this);
                        normalDia.setTitle("版本更新提示");
                        normalDia.setMessage(jsonObject.getString("reson"));
                        normalDia.setNegativeButton("升级版本", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.showUpdateStatus = false;
                                try {
                                    // The download address is read from the reply's "android"
                                    // field when the button is tapped.
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("android")));
                                    MainActivity.this.startActivity(it);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        normalDia.create().show();
                        // The session is wiped right after the dialog is shown, whatever the user
                        // chooses.
                        JPushInterface.setAliasAndTags(MainApp.getInstance(), "", null);
                        SharedPreferences preferences = MainActivity.this.getSharedPreferences("app_share", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.commit();
                        MainActivity.this.dao.deleteDatabase();
                    } else {
                        try {
                            String iusername = jsonObject.getString("username");
                            String iuserid = jsonObject.getString("userid");
                            Tools.MD5(textField02_t);
                            String mcid = jsonObject.getString("mcid");
                            // A missing field in the reply throws inside this block, and the catch
                            // logs the user out.
                            SharedPreferences.Editor editor = MainActivity.this.preferences.edit();
                            editor.putString("username", iusername);
                            // The password written back is the same value read at the start of
                            // this method.
                            editor.putString("password", textField02_t);
                            editor.putString("userid", iuserid);
                            editor.putString("avatar", jsonObject.getString("avatar"));
                            editor.putString("sex", jsonObject.getString("sex"));
                            editor.putString("alias", jsonObject.getString("alias"));
                            editor.putString("addtime", jsonObject.getString("addtime"));
                            editor.putString("address", jsonObject.getString("address"));
                            editor.putString("mobile", jsonObject.getString("mobile"));
                            editor.putString("email", jsonObject.getString("email"));
                            editor.putString("province", jsonObject.getString("province"));
                            editor.putString("city", jsonObject.getString("city"));
                            editor.putString("qq", jsonObject.getString("qq"));
                            editor.putString("mcid", mcid);
                            editor.putString("company", jsonObject.getString("company"));
                            editor.commit();
                        } catch (Exception e) {
                            MainActivity.this.autoLogout();
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e1) {
                    MainActivity.this.autoLogout();
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            @Override
            public void onFinish() {
                // Whether the login succeeded or failed, an update check is scheduled through post
                // with a delay of 10000.
                MainActivity.this.post(new Runnable() {
                    @Override
                    public void run() {
                        MainApp.getInstance().checkUpdate();
                    }
                }, 10000L);
            }
        });
    }
}
