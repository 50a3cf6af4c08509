/*
 * Shows one product's detail screen, whose three pages sit in a swipeable pager under a row of
 * tappable title tabs, with a bottom bar for sharing, favouriting, opening the cart, adding to the
 * cart and buying at once. The item key read from the launching intent drives every server call.
 * Each call runs on a new worker thread and posts its UI changes back through the shared Handler.
 * The tabs and pages can only be built after the title bar has been laid out, so that step is
 * deferred to a one-shot layout listener. Results from the login and cart screens come back
 * through onActivityResult to refresh the favourite state and the cart badge.
 */
package com.valnenix.lingjie;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DrawableLoadUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title tabs; each tab's view id equals its index in title,
 * so onClick can pass the id straight to setSelector.
 */
public class ClassifyDetails extends ActivityGroup implements OnClickListener{
	private ViewPager viewPager;
	private ArrayList<TextView> textViews;
	/**
	 * The length of this array sets how many tabs are created and how wide each one is.
	 */
	private String title[] = {"商品","详情","评论"};
	private LinearLayout main_cd;
	private	LayoutInflater	factory;
	private ProgressDialogEx	progressDlgEx;
	/**
	 * Created on the UI thread, so runnables posted to it from worker threads run on the UI
	 * thread.
	 */
	private	Handler	mHandler = new	Handler();
	private TextView tvCD_count;
	/**
	 * Filled once by InItView in tab order, and served directly by the pager adapter, so index i
	 * here must match tab i.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	private LinearLayout layoutCD_title,layoutCD_main;
	private LinearLayout layoutCD_favor,layoutCD_favor1;
	private int height, width,itemkey;
	private String contentURL;
	private CDActivity3_View view03;
	private String itemImg,itemName,itemPrice;
	/**
	 * Stays null until the detail request in show() succeeds; the share handler relies on this
	 * null check to know whether the detail has arrived.
	 */
	private Map mapItem=null;
	/**
	 * Debounce flag for the share button: it is cleared on a tap and set again by a timer 5000 ms
	 * later.
	 */
	private	boolean	isSubmitEnable = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.xian_classify_details);
	    factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		Intent intent = getIntent();
		// Falls back to 0 when the launching intent carries no "itemkey" extra.
		itemkey = intent.getIntExtra("itemkey", 0);
        layoutCD_title=(LinearLayout) findViewById(R.id.layoutCD_title);
        ViewTreeObserver vto = layoutCD_title.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener (new OnGlobalLayoutListener() { 
        //OnCreate中不能取到视图的高度，所以在布局完成后获取高度再去InitTitleView()
        public void onGlobalLayout() { 
	         // Removed right away so the tabs and pages are built only once, even though later
	         // layout passes fire this listener again.
	         layoutCD_title.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	         height=layoutCD_title.getMeasuredHeight();//获取高度之后，实现viewpager的滑动效果和textView布局的切换
	         width=layoutCD_title.getMeasuredWidth();
	         InitTitleView();
        } 
	   }); 
        
        layoutCD_main = (LinearLayout) findViewById(R.id.layoutCD_main);
	    main_cd = (LinearLayout) findViewById(R.id.ll_main_cd);
	    viewPager=(ViewPager) findViewById(R.id.pager_cd);  
     	layoutCD_favor = (LinearLayout) findViewById(R.id.layoutCD_favor);
     	layoutCD_favor1 = (LinearLayout) findViewById(R.id.layoutCD_favor1);
     	tvCD_count = (TextView) findViewById(R.id.tvCD_count);
		LinearLayout layoutCD_bottom = (LinearLayout) findViewById(R.id.layoutCD_bottom);
		layoutCD_bottom.getBackground().setAlpha(220);
		// Starts the detail request at once, so mapItem and the itemImg, itemName and itemPrice
		// fields fill in asynchronously; until then the share, add-to-cart and buy handlers see
		// null values.
		show();
		ImageView	ivCD_back=(ImageView)findViewById(R.id.ivCD_back);
		ivCD_back.setOnClickListener(new	OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
	    if (Data.getInstance().isLogin) {
			showNum();
		}
		//分享
		LinearLayout layoutCD_Share = (LinearLayout) findViewById(R.id.layoutCD_share);
		layoutCD_Share.setOnClickListener(new	OnClickListener()
		{
			public void onClick(View v)
			{
				// A second tap within five seconds of the first does nothing.
				if (isSubmitEnable)
				{
					isSubmitEnable=false;
					final Timer timer = new Timer(); 
					TimerTask	task	=	new	TimerTask()
					{
						public void run()
						{
							isSubmitEnable=true;
							// Cancelling the timer ends its background thread after this single
							// run.
							timer.cancel();
						};
					};
					timer.schedule(task,5000);
					new Thread(new	Runnable()
					{
						public void run()
						{
							// This runs off the UI thread, so the message goes through the
							// Handler-aware helper rather than being shown directly.
							if	(mapItem==null)
							{
								DialogUtils.showPopMsgInHandleThread(ClassifyDetails.this,	mHandler,	"请稍后再试！");
								return;
							}
				    		final String	img=mapItem.get("thumb").toString();
							final String	Name=mapItem.get("name").toString();
							final	String	introduce	=	mapItem.get("introduce").toString();
							// Downloads the thumbnail from the remote base address; the work stays
							// on this worker thread because it blocks on the network.
							Drawable	drawable=DrawableLoadUtils.loadDrawable(Define.BASEADDR1+img);
							if	(drawable==null)
							{
								DialogUtils.showPopMsgInHandleThread(ClassifyDetails.this,	mHandler,	"图片不存在分享失败");
							}	else	{
								Bitmap	bitmap	=	ImageUtils.convertBitmapToDrawable(drawable);
								// Saves the image at quality 100 under the local base path with
								// the same relative name, so showShare can pass both the local
								// file and the remote URL to the share sheet.
								ImageUtils.saveJPEGImage(Define.getPathBase()+img,bitmap,bitmap.getWidth(),bitmap.getHeight(),100);
								mHandler.post(new	Runnable()
								{
									public void run()
									{
					    			// Switches back to the UI thread because the share sheet is a
					    			// dialog.
					    			showShare(img,Name,introduce);		
									}
								});
							}
						}
					}).start();
				}
			}
		});
	    //判断是否收藏
	    if (Data.getInstance().isLogin) {
			showIsFavor();
		}
	  //取消收藏
	    layoutCD_favor1.setOnClickListener(new	OnClickListener()
		{
			public void onClick(View v)
			{
				new Thread(new Runnable() {
					
					public void run() {
						try {
							JSONObject jsobj = BaseDataService.gr_cancleFavor(itemkey, Data.getInstance().memberkey);
							// A code of 100 means success; the view then swaps to the
							// not-favourited state by showing layoutCD_favor and hiding
							// layoutCD_favor1.
							if (jsobj.getInt("code")==100) {
								mHandler.post(new Runnable() {
									
									public void run() {
										layoutCD_favor.setVisibility(View.VISIBLE);
										layoutCD_favor1.setVisibility(View.GONE);
										
									}
								});
							}	else	{
									DialogUtils.showPopMsgInHandleThread(ClassifyDetails.this, mHandler,"请稍后再试！");
							}
						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	    //收藏
		layoutCD_favor.setOnClickListener(new	OnClickListener()
		{
			public void onClick(View v)
			{
				if	(!Data.getInstance().isLogin) {
					Intent intent=new	Intent();
					intent.setClass(ClassifyDetails.this,	Login.class);
					// Request code 11; onActivityResult checks only resultCode, so any returning
					// screen that sets result 2 triggers the favourite and badge refresh.
					startActivityForResult(intent,11);
				}	else	{
					new Thread(new Runnable() {
						
						public void run() {
							try {
								JSONObject jsobj = BaseDataService.gr_addFavor(itemkey, Data.getInstance().memberkey);
								// On success the two favourite layouts swap the other way, so
								// exactly one of them is visible after each successful call.
								if (jsobj.getInt("code")==100) {
									mHandler.post(new Runnable() {
										
										public void run() {
											layoutCD_favor1.setVisibility(View.VISIBLE);
											layoutCD_favor.setVisibility(View.GONE);
											
										}
									});
								}	else	{
										DialogUtils.showPopMsgInHandleThread(ClassifyDetails.this, mHandler,"请稍后再试！");
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		//点击购物车图标
		LinearLayout layoutCD_cart = (LinearLayout) findViewById(R.id.layoutCD_cart);
		layoutCD_cart.setOnClickListener(new	OnClickListener()
		{
			public void onClick(View v)
			{
				if	(!Data.getInstance().isLogin) {
					Intent intent=new	Intent();
					intent.setClass(ClassifyDetails.this,	Login.class);
					startActivityForResult(intent,11);
				}else	{
					Intent	intent	=	new	Intent();
					intent.setClass(ClassifyDetails.this,CartActivity.class);
					// Request code 0; the cart screen can send back resultCode 3 with a "totalnum"
					// extra that updates the badge.
					startActivityForResult(intent,0);
				}
			}
		});
		//点击加入购物车
		TextView	tvCD_cart	=(TextView)findViewById(R.id.tvCD_cart);
		tvCD_cart.setOnClickListener(new	OnClickListener()
		{
			public void onClick(View v)
			{
				if	(!Data.getInstance().isLogin) {
					Intent intent=new	Intent();
					intent.setClass(ClassifyDetails.this,	Login.class);
					startActivityForResult(intent,111);
				}	else	{
					new Thread(new Runnable() {
						public void run() {
							try {
								// Adds a quantity of 1 at the price taken from the detail
								// response.
								JSONObject jsobj = BaseDataService.gr_addCart(Data.getInstance().memberkey, itemkey, 1, itemPrice);
								if (jsobj.getInt("code")==100) {
									mHandler.post(new Runnable() {
										
										public void run() {
											// Re-queries the cart count rather than incrementing
											// the badge locally, so the badge matches what the
											// server reports.
											showNum();
											DialogUtils.showPopMsgInHandleThread(ClassifyDetails.this, mHandler,"添加商品成功！");
										}
									});
								}	else	{
									DialogUtils.showPopMsgInHandleThread(ClassifyDetails.this, mHandler,"添加商品失败！");
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
								// A network failure gets the same failure message as a non-100
								// code; a JSON parse failure is only logged.
								DialogUtils.showPopMsgInHandleThread(ClassifyDetails.this, mHandler,"添加商品失败！");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		//点击立即购买
		TextView	tvCD_buy	=(TextView)findViewById(R.id.tvCD_buy);
		tvCD_buy.setOnClickListener(new	OnClickListener()
		{
			public void onClick(View v)
			{
				if	(!Data.getInstance().isLogin) {
					Intent intent=new	Intent();
					intent.setClass(ClassifyDetails.this,	Login.class);
					startActivityForResult(intent,111);
				}	else	{
					// Buy hands over a one-element list holding this item's image, name and price,
					// plus fixed order type 1 and generation type 2.
					List	<Map>	listItemss=new ArrayList<Map>();
					Map	mapAa=new HashMap();
					mapAa.put("itemImg", itemImg);
					mapAa.put("itemName", itemName);
					mapAa.put("itemPrice", itemPrice);
					listItemss.add(mapAa);
					int orderType=1,genType=2;
					Intent	intent=new	Intent();
					intent.putExtra("itemkey", itemkey);
					intent.putStringArrayListExtra("listItemss",	(ArrayList)	listItemss);
					intent.putExtra("orderType", orderType);
					intent.putExtra("genType", genType);
					intent.setClass(ClassifyDetails.this,	Buy.class);
					startActivity(intent);
				}
				
			}
		});
		
	}
	  
	private void show(){
    	new Thread(new Runnable() {
			
			public void run() {
				try {
					// Blocking network call, which is why it runs on this worker thread.
					JSONObject jsobj = BaseDataService.gr_goodDetail(itemkey);
		        	if(jsobj.getInt("code")==100){
		        		final JSONObject result = jsobj.getJSONObject("result");
		        		mHandler.post(new Runnable() {
							
							public void run() {
								// Parsing and field assignment happen on the UI thread, so the
								// click handlers read these fields on the same thread that writes
								// them.
								Map map = JsonUtils.parseJson(result);
								mapItem=map;
								itemImg=map.get("thumb").toString();
								itemName=map.get("name").toString();
								itemPrice=map.get("discountPrice").toString();
							}
						});
		        	}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    //判断是否收藏
    private void showIsFavor(){
    	new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.gr_existFavor(itemkey, Data.getInstance().memberkey);
					if (jsobj.getInt("code")==100) {
						mHandler.post(new Runnable() {
							public void run() {
								try {
									// Only a solution of 0 or 1 changes visibility; any other
									// value leaves the favourite layouts as the XML defined them.
									int solution = jsobj.getInt("solution");
									if (solution==0) {
										layoutCD_favor.setVisibility(View.VISIBLE);
										layoutCD_favor1.setVisibility(View.GONE);
									}	else	if (solution==1) {
										layoutCD_favor1.setVisibility(View.VISIBLE);
										layoutCD_favor.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    //购物车显示数量
    private void showNum(){
    	new Thread(new Runnable() {
			public void run() {
				try {
					// The progress dialog is opened from the worker thread through the
					// ProgressDialogEx helper and closed in finally, so it closes on success, on
					// error and on a non-100 code alike.
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.gr_cartItemNum(Data.getInstance().memberkey);
					if (jsobj.getInt("code")==100) {
						mHandler.post(new Runnable() {
							public void run() {
								try {
									String carItemNum = jsobj.getString("carItemNum");
									jsobj.getString("totlePrice");
									// The count arrives as a string; "0" hides the badge and any
									// other value is shown as it is.
									if (carItemNum.equals("0")) {
										tvCD_count.setVisibility(View.GONE);
									}	else	{
										tvCD_count.setVisibility(View.VISIBLE);
										tvCD_count.setText(carItemNum);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}	finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
    }
    
    private	void	showShare(String	img,	String	Name,	String introduce) 
	{
    		String	appurl	=	"http://203.0.113.10:8001/download_app/download.html";
			// Starts the share SDK before it is used; this runs on the UI thread because the share
			// sheet is shown from here.
			ShareSDK.initSDK(this);
			OnekeyShare oks	=	new	OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle(Name);
			oks.setTitleUrl(appurl);
			oks.setText(introduce);
			// Gives both the locally saved copy and the remote URL of the same image, built from
			// the same relative path the share handler saved to.
			oks.setImagePath(Define.getPathBase()+img);
			oks.setImageUrl(Define.BASEADDR1+img);
			oks.setUrl(appurl);
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(appurl);
			oks.show(this);
    }
    
    /**
     * Tabs are built before the pages, so the setSelector(0) call at the end of InItTitle1 runs
     * while pageViews is still empty and the pager has no adapter yet.
     */
    private void InitTitleView(){
    	InItTitle1();
        InItView();
        viewPager.setAdapter(new myPagerView());
    	viewPager.clearAnimation();
        // Swiping keeps the tab highlight in step with the page, just as tapping a tab moves the
        // page.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
        	public void onPageSelected(int arg0) {
    			setSelector(arg0);    			
        	}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
    }
	
	public void InItView() {
		// Tapping through inside the first page jumps the pager to index 2, the comments page.
		CDActivity1_View view01 = new CDActivity1_View(this,layoutCD_main,itemkey);	
		view01.setCallBackListener(new	CDActivity1_View.CallBackListener()
		{
			public void CallBack()
			{
				viewPager.setCurrentItem(2);
			}
		});
		// The second page loads a server-rendered detail page addressed by the item key.
		String contentURL = Define.BASEADDR+"/index.php/Service/Main/gr_itemdetail?itemkey="+itemkey;
    	CDActivity2_View view02 = new CDActivity2_View(this,contentURL);
    	// Kept in a field because setSelector asks this page to refresh.
    	view03 = new CDActivity3_View(this,itemkey);
		pageViews.add(view01);
		pageViews.add(view02);
		pageViews.add(view03);
	}
	
	public void InItTitle1(){
		textViews=new ArrayList<TextView>();
		height=layoutCD_title.getMeasuredHeight();
		// Overwrites the full width stored by the layout listener with a per-tab share; for
		// example, a 720 px bar and three titles give tabs 240 px wide.
		width=layoutCD_title.getWidth()/title.length;
        for(int i=0;i<title.length;i++){  
            TextView textView=new TextView(this);  
            textView.setText(title[i]);    //循环从字符串数组中取值
            textView.setTextColor(0xFF2D2D2D);
            textView.setWidth(width);
            textView.setHeight(height);
            textView.setGravity(Gravity.CENTER);
            // The id doubles as the tab index that onClick hands to setSelector.
            textView.setId(i);  
            textView.setOnClickListener(this);  
            textViews.add(textView);
            main_cd.addView(textView);
        }  
		setSelector(0);  
	}

	public void onClick(View v) {
		setSelector(v.getId());  
	}

	/**
	 * The selected tab gets size 20 and the others size 15, and the pager moves to the same index.
	 */
	public void setSelector(int id) {  
		for (int i = 0; i < title.length; i++) {  
			if (i == id) {  
				textViews.get(i).setTextColor(0xFF2D2D2D);  
				textViews.get(i).setTextSize(20);  
		    	viewPager.setCurrentItem(i);
		    	// Holds whenever the pages have been built and id is a valid index: with three
		    	// pages, size()-1 is 2, so selecting tab 0, 1 or 2 each posts a refresh of the
		    	// third page. During the first call from InItTitle1, pageViews is empty, so 0 <=
		    	// -1 is false and nothing is posted.
		    	if (i<=pageViews.size()-1) {
					mHandler.post(new	Runnable()
					{
						public void run()
						{
							view03.startRefresh();			
						}
					});
				} 
			} else {  
				textViews.get(i).setTextColor(0xFF474747);  
				textViews.get(i).setTextSize(15);  
			}  
		}  
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 2 re-queries the favourite state and cart count, but only if the user is now
		// logged in.
		if (resultCode==2) {
			if (Data.getInstance().isLogin) {
				showIsFavor();
				showNum();
			}
		}
		if (resultCode==3) {
			// resultCode 3 expects an intent carrying "totalnum"; a count of 0 hides the badge.
			int totalnum = data.getIntExtra("totalnum",0);
			if (totalnum==0) {
				tvCD_count.setVisibility(View.GONE);
			}	else	{
				tvCD_count.setVisibility(View.VISIBLE);
				tvCD_count.setText(totalnum+"");
			}
		}
	}

	/**
	 * Serves the three pre-built views from pageViews instead of creating views on demand, so each
	 * page keeps its state while it is off screen.
	 */
	class myPagerView extends PagerAdapter {  
 
        //获取页面的数量
        public int getCount() {  
            return pageViews.size();  
        }  
   
        //判断显示的是否是同一个视图，将两个参数相比较返回即可
        public boolean isViewFromObject(View arg0, Object arg1) {  
            // instantiateItem returns the view itself as the page key, so comparing by identity is
            // enough.
            return arg0 == arg1;
        }  
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
  
        //页面超出缓存范围时调用，将视图从ViewPager中移除
        public void destroyItem(View arg0, int arg1, Object arg2) {  
            ((ViewPager) arg0).removeView(pageViews.get(arg1));  
        }  
   
        //初始化要显示的页面，将视图加入到ViewPager中，然后作为返回值返回
        public Object instantiateItem(View arg0, int arg1){  
            ((ViewPager) arg0).addView(pageViews.get(arg1));  
       // The same view object is added to the pager and returned, which is what makes the identity
       // check in isViewFromObject match.
       return(pageViews.get(arg1));   
   } 
}  
  
}
