/*
 * Shows one item's detail panel: its name, prices, a paged picture gallery and a preview of its
 * first three comments. The constructor inflates the layout, wires the page counter, then starts
 * two independent background loads, show() for the detail and showComments() for the preview.
 * show() fills the text fields, splits the comma-separated picture list into arrImg and calls
 * imgShow(), which downloads each picture on another thread and appends it to the pager. Worker
 * threads touch views and viewContainter only through mHandler.post, so all view and list changes
 * run on the handler's thread; onActivityResult reruns show() to reload the detail and gallery.
 */
package com.valnenix.lingjie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDActivity1_View extends WindowsBase {

	@SuppressLint("InlinedApi")
	public CDActivity1_View(Context context,LinearLayout layoutCD_main,int itemkey) {
		super(context);
		
		// factory and mHandler are field initializers, which run after super(context) returns and
		// before this body, so both are ready here.
		LinearLayout layout  = (LinearLayout) factory.inflate(R.layout.xian_cd_activity1, null);
		this.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		
		mcontext = (Activity)context;
		this.layoutCD_main = layoutCD_main;
		this.itemkey = itemkey;
		
		layoutCD_main1 = (LinearLayout)findViewById(R.id.layoutCD_main1);
		layoutCD_evaluate = (LinearLayout)findViewById(R.id.layoutCD_evaluate);
		layoutCD_evaluateText = (LinearLayout)findViewById(R.id.layoutCD_evaluateText);
		
		tvCD_evaluate = (TextView)findViewById(R.id.tvCD_evaluate);
		tvCD_name = (TextView)findViewById(R.id.tvCD_name);
		tvCD_price = (TextView)findViewById(R.id.tvCD_price);
		tvCD_unit = (TextView)findViewById(R.id.tvCD_unit);
		tvCD_priceOld = (TextView)findViewById(R.id.tvCD_priceOld);
		tvCD_introduce = (TextView)findViewById(R.id.tvCD_introduce);
		
		LinearLayout layoutCD_yuan = (LinearLayout) findViewById(R.id.layoutCD_yuan);
		// Drawable alpha runs from 0 to 255, so 120 leaves the counter's background a little under
		// half opaque.
		layoutCD_yuan.getBackground().setAlpha(120);
		
		tvCD_yuanNo1 = (TextView)findViewById(R.id.tvCD_yuanNo1);
		tvCD_yuanNo2 = (TextView)findViewById(R.id.tvCD_yuanNo2);
		pager = (ViewPager) findViewById(R.id.viewpager_cd);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Pages are counted from 0 but shown from 1: selecting page 0 shows "1", next to
				// the total in tvCD_yuanNo2.
				tvCD_yuanNo1.setText(arg0+1+"");
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Neither load waits for the other, so the detail and the comment preview may finish in
		// either order.
		show();
		showComments();
	}
	private int itemkey;
	private LinearLayout layoutCD_main,layoutCD_main1,layoutCD_evaluate,layoutCD_evaluateText;
	private TextView tvCD_name,tvCD_price,tvCD_unit,tvCD_priceOld,tvCD_introduce,tvCD_yuanNo1,tvCD_yuanNo2,tvCD_evaluate;
	/**
	 * Created during construction, so it posts to the looper of the thread that builds this view;
	 * every UI update below goes through it.
	 */
	private Handler mHandler = new Handler();
	private Context mcontext;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Fetches the item detail. Only response code 100 updates the UI. Network and JSON errors
	 * show a message. The progress dialog is closed in finally on every path, including a non-100
	 * code.
	 */
	private void show(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_goodDetail(itemkey);
					// Any other code leaves the fields, arrImg and the gallery as they were, and
					// no message is shown.
					if(jsobj.getInt("code") == 100){
						final JSONObject result = jsobj.getJSONObject("result");
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								@SuppressWarnings("unchecked")
								Map<Object,Object> map = (Map<Object,Object>)JsonUtils.parseJson(result);
								String itemPrice = map.get("discountPrice").toString();
								String unit = map.get("unit").toString();
								String price = map.get("price").toString();
								
								tvCD_name.setText(map.get("name").toString());
								tvCD_price.setText("￥"+itemPrice);
								// An empty unit or original price leaves that field's existing
								// text untouched.
								if(!unit.equals("")){
									tvCD_unit.setText("/ "+unit);
								}
								if(!price.equals("")){
									tvCD_priceOld.setText("￥"+price);
									// setFlags replaces all paint flags, so anti-aliasing is set
									// again alongside the strike-through.
									tvCD_priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
								}
								tvCD_introduce.setText(map.get("introduce").toString());
								
								String imgs = map.get("imgs").toString();
								// Splits on commas, and String.split drops trailing empty entries:
								// "a.jpg,b.jpg," gives two URLs, while "" gives one empty URL.
								arrImg = imgs.split("\\,");
								
								tvCD_yuanNo1.setText("1");
								// The total is the URL count, so it stays the same even when some
								// downloads later fail and have no page.
								tvCD_yuanNo2.setText(arrImg.length+"");
								
								// Runs on the handler's thread, so the old pages are cleared there
								// before the new download thread starts.
								imgShow();		
							}
						});
					}
				} catch (NetConnectionException e) {
					// Only these two checked exceptions show a message; with any other exception
					// the finally block still closes the dialog.
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	private ViewPager pager = null;
	private String[] arrImg;
	private ArrayList<View> viewContainter = new ArrayList<View>();
	private LayoutInflater factory = LayoutInflater.from(getContext());
	
	public void imgShow() {
		// Clears the previous gallery so that a reload does not append to it.
		pager.removeAllViews();
		viewContainter.clear();
		// This thread keeps to the array it was started for; a reload replaces arrImg.
		final String[] imgs = arrImg;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Downloads run one at a time and their posts run in order, so pages are added in
				// URL order; an IOException skips only that picture and the loop goes on.
				for(int j = 0;j<imgs.length;j++)
				{	
					final ImageView viewImg1 = new ImageView(mcontext);
					// The tag is the picture's index in the URL array, which a skipped picture leaves
					// apart from its page position.
					viewImg1.setTag(j);
					try {
						// Picture paths are relative and are joined to the base address.
						HttpGet get = new HttpGet(Define.BASEADDR1+imgs[j]);
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(get);
						HttpEntity img = response.getEntity();
						InputStream is = img.getContent();
						// decodeStream returns null when the bytes are not an image, and the page
						// is then added with no picture.
						final Bitmap pic=BitmapFactory.decodeStream(is);
						is.close();
						// Each picture uses its own client, which is shut down once its stream is
						// read.
						client.getConnectionManager().shutdown();
						mHandler.post(new Runnable() {
							@Override
							public void run() {		
								// A reload started its own thread; this older one's pictures are dropped.
								if (imgs != arrImg) {
									return;
								}
								// The outer panel is made visible once the first picture arrives;
								// later calls repeat this with no change.
								layoutCD_main.setVisibility(View.VISIBLE);
								viewImg1.setImageBitmap(pic);
								viewImg1.setScaleType(ImageView.ScaleType.FIT_XY); //设置图片拉伸充满。

								viewContainter.add(viewImg1);
								// A new adapter is set after every image because the page count
								// has changed; the shown page stays.
								int current = pager.getCurrentItem();
								setAdapter();
								pager.setCurrentItem(current, false);
							}
						});
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * The adapter reads viewContainter directly, so its count and pages always match the list's
	 * current contents.
	 */
	public void setAdapter() {
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				// Each page's key object is its own view, as returned by instantiateItem.
				return arg0 == arg1;
			}
			@Override
			public int getCount()
			{
				return viewContainter.size();
			}
			@Override
			public void destroyItem(ViewGroup container, int position,Object object)
			{
				((ViewPager) container).removeView(viewContainter.get(position));
			}
			@Override
			public Object instantiateItem(View view, final int position)
			{
				((ViewPager) view).addView(viewContainter.get(position), 0);				
				// The click listener is set again each time the page is instantiated and replaces
				// the earlier one.
				viewContainter.get(position).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						//传递URL
						String[] urls = arrImg;
						Intent intent = new Intent(mcontext, ImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						// The tapped picture's index in the URL array (its tag) is passed as the
						// image viewer's starting index, along with the full URL array.
						intent.putExtra("image_index", (int) (Integer) arg0.getTag());
						getContext().startActivity(intent);
					}
				});
				return viewContainter.get(position);
			}
			@Override
			public int getItemPosition(Object object) {
				// The default keeps existing pages in place; the page count changes by setting a
				// new adapter instead.
				return super.getItemPosition(object);
			}
		});
	}
	private void showComments(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Requests page 1 with 3 entries, so the preview has at most the first three
					// comments; totleCount is the total across all pages.
					JSONObject jsobj = BaseDataService.gr_goodComment(itemkey,1,3);
					int code = jsobj.getInt("code");
					if(code == 100){
						final int totleCount = jsobj.getInt("totleCount");
						final JSONArray results = jsobj.getJSONArray("results");
						final List<Object> list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								// Clears the previous preview rows so that a repeated load does
								// not stack them.
								layoutCD_evaluate.removeAllViews();
								if(totleCount == 0){
									tvCD_evaluate.setText("(暂无评价，购买后快来发表评价)");
									// An empty listener replaces any earlier one, so the header
									// does nothing while there are no comments.
									layoutCD_evaluateText.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View arg0) {
										}});
								}else{
									tvCD_evaluate.setText("("+totleCount+"人评论)");
									layoutCD_evaluateText.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View arg0) {
											// setCallBackListener must have been called before the
											// header is tapped.
											listener.CallBack();
										}});
									for(int i=0;i<list.size();i++){
										Map<Object,Object> map = (Map<Object,Object>) list.get(i);
										LinearLayout evaluate_view = (LinearLayout)factory.inflate(R.layout.xian_evaluate_view,null); 
										// Rows are added in the server's order, one inflated row
										// per comment.
										layoutCD_evaluate.addView(evaluate_view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

										RoundAngleImageView ivCDview_img = (RoundAngleImageView)evaluate_view.findViewById(R.id.ivCD_img);
										TextView tvCDview_name = (TextView)evaluate_view.findViewById(R.id.tvCD_name);
										TextView tvCDview_comments = (TextView)evaluate_view.findViewById(R.id.tvCD_comments);
										TextView tvCDview_time = (TextView)evaluate_view.findViewById(R.id.tvCD_time);
										ImageView CD_DetailsXJ1 = (ImageView)evaluate_view.findViewById(R.id.CD_DetailsXJ1);
										ImageView CD_DetailsXJ2 = (ImageView)evaluate_view.findViewById(R.id.CD_DetailsXJ2);
										ImageView CD_DetailsXJ3 = (ImageView)evaluate_view.findViewById(R.id.CD_DetailsXJ3);
										ImageView CD_DetailsXJ4 = (ImageView)evaluate_view.findViewById(R.id.CD_DetailsXJ4);
										ImageView CD_DetailsXJ5 = (ImageView)evaluate_view.findViewById(R.id.CD_DetailsXJ5);
										
										// Converts the 25dp avatar size to pixels for this
										// screen's density.
										int w = DensityUtil.dip2px(evaluate_view.getContext(), 25);
										int h = DensityUtil.dip2px(evaluate_view.getContext(), 25);
										ivCDview_img.setParam(w, h);	
										ivCDview_img.setArc(true, true, true, true);	
										
										String icon = map.get("icon").toString();
										try {
											// An image-loader error is only printed; the rest of
											// the row is still filled.
											ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon,ivCDview_img,Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
										tvCDview_name.setText(map.get("userName").toString());	
										tvCDview_comments.setText(map.get("content").toString());	
										tvCDview_time.setText(map.get("createdate").toString());
										
										// The first score stars are set to the filled image: score
										// 3 fills stars 1 to 3, and stars 4 and 5 keep the
										// layout's image.
										int score = Integer.parseInt(map.get("score").toString());
										List<ImageView> listX = new ArrayList<ImageView>();
										listX.add(CD_DetailsXJ1);
										listX.add(CD_DetailsXJ2);
										listX.add(CD_DetailsXJ3);
										listX.add(CD_DetailsXJ4);
										listX.add(CD_DetailsXJ5);
										for(int j=0;j<score;j++){
											ImageView ive = listX.get(j);
											ive.setImageResource(R.drawable.xingji_1);
										}
									}
								}	
							}
						});
					}
				} catch (NetConnectionException e) {
					// Errors here are only printed: no message is shown and the preview stays as
					// it was.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private CallBackListener listener;
	public void setCallBackListener(CallBackListener listener) {
		this.listener = listener;
	}
	public interface CallBackListener {
		void CallBack();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its request or result code, reloads the detail and the gallery.
		show();
	}
}
