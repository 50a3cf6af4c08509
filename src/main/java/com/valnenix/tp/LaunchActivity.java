/*
 * Splash screen that sets up push, analytics, image loading and location, then starts two
 * background fetches and moves on to MainFrameActivity. getProvince only stores the province list
 * in the shared Data singleton, and nothing waits for it. getBanner decides when to leave:
 * success, a non-100 code, a network error and a JSON error all end in gotoMain. gotoMain reads
 * saved credentials from SharedPreferences. With none saved it opens the main frame at once;
 * otherwise it posts a phone login or a platform login. On code 100 either login fills Data, and
 * it opens the main frame on success, failure codes and network or JSON errors alike.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.LocationApplication;
import com.valnenix.lingjie.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper. Worker threads post UI work and navigation through it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Flipped to true by the first location callback registered in onCreate.
	 */
	private boolean isLoad = false; 

	protected LocationManager locationManager;
	/**
	 * Borrowed from the application-wide singleton rather than created here. It is started in
	 * onCreate and stopped and dropped in onDestroy.
	 */
	LocationClient mLocationClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		
		ImageView ivImg = (ImageView) findViewById(R.id.ivImg);

		// 取定位信息
		geocoder = new Geocoder(this);
		
		// 友盟数据统计/////////////////
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			
			@Override
			public void onDataReceived(JSONObject arg0) {
				
			}
		});
		
		// 极光推送/////////////////
		JPushInterface.setDebugMode(true); 
		JPushInterface.init(this); 

		// App-owned directory for the on-disk image cache. ImageLoader.getInstance() has to be
		// initialised with this configuration before any screen asks it to display an image, which
		// is why it happens on the launch screen.
		File cacheDir = StorageUtils.getOwnCacheDirectory(LaunchActivity.this, "imageloader/Cache");
		// 创建配置ImageLoader(可以不用创建)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(LaunchActivity.this)
				.memoryCacheExtraOptions(480, 800)
				// 线程池内加载的数量
				.threadPoolSize(3)
				// 线程优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// 缓存最大值
				.memoryCacheSize(2 * 1024 * 1024) // 2m
				// 缓存大小
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 先进后出
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 缓存文件个书
				.discCacheFileCount(100)
				// 根据路径生成图片
				.discCache(new UnlimitedDiscCache(cacheDir))
				// 加载缓存的默认配置
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				// 连接超时时间, 读取超时时间
				.imageDownloader(new BaseImageDownloader(LaunchActivity.this, 5000, 30000))
				
				.build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
		
		/**
		 * 调用Baidu初始化
		 */
		mLocationClient = LocationApplication.getInstance(LaunchActivity.this)
				.mLocationClient;
		// The callback is stored on the application singleton, which outlives this activity.
		// onDestroy sets it back to null so the singleton stops referring to this finished
		// activity.
		LocationApplication.getInstance(LaunchActivity.this)
				.setLocationImp(new LocationApplication.LocationImp() {
					@Override
					public void location() {
						if (!isLoad) {
							isLoad = true;
						}
					}
				});
		// Started only after the callback is in place, so location results delivered through
		// LocationApplication reach it.
		mLocationClient.start();
		
		//取省列表
		getProvince();
		
		//取banner列表
		getBanner();
		
	}
	
	/**
	 * The request runs on a worker thread. On code 100, parsing and copying run on the main thread
	 * through mHandler: each result's img, type, bannerkey and url are copied into a fresh map.
	 * The maps are appended to Data.listBanner, which is never cleared here, so a second call
	 * would add the banners again.
	 */
	private void getBanner()
	{
		new Thread(new Runnable(){
		@Override
		public void run() {
			try {
				
				final JSONObject jsobj = BaseDataService.gr_adlist();
				
				// Any code other than 100 skips the banner copy but still calls gotoMain, so a
				// failed banner request does not hold up the launch.
				if (jsobj.getInt("code") == 100) {
					mHandler.post(new Runnable() {
						public void run() {
							try {
								JSONArray list = jsobj.getJSONArray("results");
								
								List<Map<String, String>> items = JsonUtils.parseJsonArray(list);
								
								for(int i=0;i<items.size();i++)
						    	{
						    		final Map<String,String> item=items.get(i);
						    		
						    		String img=item.get("img").toString();
						    		String type=item.get("type").toString();
						    		String bannerkey=item.get("bannerkey").toString();
						    		String url=item.get("url").toString();
						    		
						    		Map<String, String> map=new HashMap<String, String>(); 
						    		map.put("img", img);
						    		map.put("type", type);
						    		map.put("bannerkey", bannerkey);
						    		map.put("url", url);

						    		// Data.listBanner is shared state read by other screens.
						    		// Adding to it on the main thread keeps it in step with UI
						    		// code that reads it there.
						    		Data.getInstance().listBanner.add(map);
						    	}
								

								Timer timer = new Timer();
								TimerTask tast = new TimerTask() {
									@Override
									public void run() {

									}
								};
								timer.schedule(tast, 2000);
								
								// Called on the main thread in this branch, but from the worker
								// thread in the error branches. gotoMain itself hands the logins
								// to mHandler in both cases.
								gotoMain();

							} catch (JSONException e) {
								e.printStackTrace();
								gotoMain();
							} 
						}
					});
				} else {
					gotoMain();
				}
			
			} catch (NetConnectionException e) {
				e.printStackTrace();
				gotoMain();
			} catch (JSONException e) {
				e.printStackTrace();
				gotoMain();
			}
		}
	}).start();
	}
	
	/**
	 * Runs on its own thread, unordered with the banner fetch. On code 100 it replaces
	 * Data.listProvince with the parsed list. Errors are only logged: no navigation depends on
	 * this call, so the main frame may open before the list arrives.
	 */
	private void getProvince()
	{
		new Thread(new Runnable(){
		@Override
		public void run() {
			try {
				
				final JSONObject jsobj = BaseDataService.gr_provinceList();
				
				if (jsobj.getInt("code") == 100) {
								JSONArray list = jsobj.getJSONArray("results");
								
								List<Map<String, String>> items = JsonUtils.parseJsonArray(list);
								
								Data.getInstance().listProvince=items;

				}
			
			} catch (NetConnectionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}).start();
	}

	/**
	 * Every preference defaults to "", so an empty string means "not saved". The phone login wins
	 * when both a phone and a platform id exist. For example, userTel "" with userId set leads to
	 * platformlogin, while userTel set always leads to login whatever userId holds.
	 */
	public void gotoMain() {
		String userTel = SharedPreferencesUtils.getString(LaunchActivity.this, "userTel", "");
		String userPass = SharedPreferencesUtils.getString(LaunchActivity.this, "userPass", "");
		
		String userKey = SharedPreferencesUtils.getString(LaunchActivity.this, "userKey", "");
		String userId = SharedPreferencesUtils.getString(LaunchActivity.this, "userId", "");
		String userName = SharedPreferencesUtils.getString(LaunchActivity.this, "userName", "");
		String userIcon = SharedPreferencesUtils.getString(LaunchActivity.this, "userIcon", "");
		
		// With neither credential saved, the main frame opens and this activity finishes. Both
		// later branches test the same two values and so do nothing in this case.
		if (userTel.equals("") && userId.equals("")) {
			Intent intent = new Intent(LaunchActivity.this, MainFrameActivity.class);
			startActivity(intent);
			finish();
		}

		// 调用服务器登录验证接口
		if (!userTel.equals("")) 
		{
			mHandler.post(new Runnable() {
				public void run() {
					// Runs on the main thread, but login starts its own thread for the network
					// call.
					login(userTel, userPass);
				}
			});
		}
		else if (!userId.equals("")) 
		{
			mHandler.post(new Runnable() {
				public void run() {
					platformlogin(userKey,userId,userName,userIcon);
				}
			});
		}
	}
	
	/**
	 * On code 100, the "solution" object becomes a map. Its memberkey is parsed as an Integer, and
	 * name, tel and icon are copied into Data along with isLogin = true. isWhoLogin is set to ""
	 * to mark a phone login, as opposed to the platform key stored by platformlogin. Success opens
	 * the main frame through mHandler with request code 0. A non-100 code starts it directly from
	 * the worker thread.
	 */
	public void login(String userTel,String userPass) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.gr_login(userTel,
							userPass);

					if (jsobj.getInt("code") == 100) {

						JSONObject list = jsobj.getJSONObject("solution");

						Map<String, String> item = JsonUtils.parseJson(list);
						
						
						Data.getInstance().memberkey=new Integer(item.get("memberkey").toString());
						Data.getInstance().name=item.get("name").toString();
						Data.getInstance().tel=item.get("tel").toString();
						Data.getInstance().icon=item.get("icon").toString();
						Data.getInstance().isLogin=true;
						Data.getInstance().isWhoLogin="";

						mHandler.post(new Runnable() {
							public void run() {
								// 登录成功
								Activity activity = LaunchActivity.this;
								Intent intent = new Intent(activity, MainFrameActivity.class);
								activity.startActivityForResult(intent, 0);
								finish();
							}
						});
					}else{
						Activity activity = LaunchActivity.this;
						Intent intent = new Intent(activity, MainFrameActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (NetConnectionException e) {
					// The message is shown through mHandler by the helper, and the main frame
					// still opens, so a failed login leaves the user signed out rather than stuck
					// on the splash.
					DialogUtils.showPopMsgInHandleThread(LaunchActivity.this,
							mHandler, Text.NetConnectFault);
					e.printStackTrace();
					startActivity(new Intent(LaunchActivity.this, MainFrameActivity.class));
					finish();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(LaunchActivity.this,
							mHandler, Text.ParseFault);
					e.printStackTrace();
					startActivity(new Intent(LaunchActivity.this, MainFrameActivity.class));
					finish();
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as login, with the platform credentials sent instead of phone and password. Both
	 * the success and the non-100 branches post their navigation through mHandler.
	 */
	private void platformlogin(String userKey,String userId,String userName,String userIcon) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.platformlogin(userKey, userId, userName, userIcon);
					if (jsobj.getInt("code") == 100) {

						JSONObject list = jsobj.getJSONObject("solution");

						Map<String, String> item = JsonUtils.parseJson(list);
						
						Data.getInstance().memberkey=new Integer(item.get("memberkey").toString());
						Data.getInstance().name=item.get("name").toString();
						Data.getInstance().tel=item.get("tel").toString();
						Data.getInstance().icon=item.get("icon").toString();
						Data.getInstance().isLogin=true;
						// The saved platform key is recorded here, where phone login stores "", so
						// later code can tell which kind of login produced the session.
						Data.getInstance().isWhoLogin=userKey;

						mHandler.post(new Runnable() {
							public void run() {
								//登录成功
								Activity activity = LaunchActivity.this;
								Intent intent = new Intent(activity, MainFrameActivity.class);
								activity.startActivityForResult(intent, 0);
								finish();
							}
						});
					}else{
						mHandler.post(new Runnable() {
							public void run() {
								Activity activity = LaunchActivity.this;
								Intent intent = new Intent(activity, MainFrameActivity.class);
								activity.startActivityForResult(intent, 0);
								finish();
							}
						});
					}
					

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(LaunchActivity.this,
							mHandler, Text.NetConnectFault);
					e.printStackTrace();
					startActivity(new Intent(LaunchActivity.this, MainFrameActivity.class));
					finish();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(LaunchActivity.this,
							mHandler, Text.ParseFault);
					e.printStackTrace();
					startActivity(new Intent(LaunchActivity.this, MainFrameActivity.class));
					finish();
				}
			}
		}).start();
	}
	
	@Override
	public void onResume() {
		// Push and analytics session hooks. They are paired with the matching calls in onPause.
		JPushInterface.onResume(this); 
		
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		JPushInterface.onPause(this);  
		
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		//退出时销毁定位
		if (mLocationClient != null)
		{
			// Ends the location updates started in onCreate. The field is nulled so the null check
			// makes a later pass through this method skip the stop.
			mLocationClient.stop();
			mLocationClient=null;
		}
		LocationApplication.getInstance(LaunchActivity.this).setLocationImp(null);
		
		super.onDestroy();
	}
	
	private static Geocoder geocoder;
}
