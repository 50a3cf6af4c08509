/*
 * Shows one post's details and its latest comments, and lets the user add a comment. onCreate
 * reads the post key from the launching intent and wires the buttons. It then starts two worker
 * threads, showComment and show, and they can finish in either order. Each thread asks
 * BaseDataService for JSON and posts the view updates to mHandler, so views are only changed on
 * the handler's thread. The post key and the ImagePath array are shared by these threads, by the
 * click listeners and by the image pager launched from a thumbnail.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearListDetails extends Activity {

	/**
	 * Intent extra keys that ImagePagerActivity is given: the thumbnail position that was tapped,
	 * and the full array of image paths.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private RoundAngleImageView ivNearD_img;
	private TextView tvNearD_name;
	private TextView tvNearD_time;
	private TextView tvNearD_title;
	private TextView tvNearD_num1;
	private TextView tvNearD_num2;
	private TextView tvNearD_content;
	private LinearLayout layoutNearD_bottom;
	private LinearLayout layoutNearD_main;
	private LinearLayout layoutNearD_main1;
	private LayoutInflater factory;
	private LinearLayout layoutNearD_image;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	/**
	 * Key of the post being shown, read from the "postkey" extra (0 if it is absent). It is used
	 * for the detail request, the comment requests and the MoreComment launch.
	 */
	private int postkey;
	private ScrollView scrollNearD;
	/**
	 * Relative image paths of the post, filled by show(). The thumbnail click listeners pass this
	 * array to the pager, so its index order must match the order in which thumbnails are added to
	 * listImg.
	 */
	private String[] ImagePath;
	/**
	 * Thumbnail views in the order they were added. The position of each view becomes the start
	 * index handed to the image pager.
	 */
	private List<ImageView> listImg = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_near_list_details);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		postkey = getIntent().getIntExtra("postkey", 0);
		scrollNearD = (ScrollView) findViewById(R.id.scrollNearD);
		layoutNearD_main = (LinearLayout) findViewById(R.id.layoutNearD_main);
		layoutNearD_main1 = (LinearLayout) findViewById(R.id.layoutNearD_main1);
		layoutNearD_image = (LinearLayout) findViewById(R.id.layoutNearD_image);
		tvNearD_name = (TextView) findViewById(R.id.tvNearD_name);
		tvNearD_time = (TextView) findViewById(R.id.tvNearD_time);
		tvNearD_title = (TextView) findViewById(R.id.tvNearD_title);
		tvNearD_num1 = (TextView) findViewById(R.id.tvNearD_num1);
		tvNearD_num2 = (TextView) findViewById(R.id.tvNearD_num2);
		tvNearD_content = (TextView) findViewById(R.id.tvNearD_content);
		layoutNearD_bottom = (LinearLayout) findViewById(R.id.layoutNearD_bottom);
		
		ivNearD_img = (RoundAngleImageView) findViewById(R.id.ivNearD_img);
		// Makes the author avatar a 30dp square with all four corners rounded. The same sizing is
		// applied again when the detail data arrives.
		int width=DensityUtil.dip2px(this, 30f);
		int height=DensityUtil.dip2px(this, 30f);
		ivNearD_img.setParam(width, height);
		ivNearD_img.setArc(true,true,true,true);
		
		ImageView ivNearD_back = (ImageView) findViewById(R.id.ivNearD_back);
		ivNearD_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvNearD_comment = (TextView) findViewById(R.id.tvNearD_comment);
		tvNearD_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the comment bar only shows the bottom input layout. Submitting a comment
				// successfully hides it again.
				layoutNearD_bottom.setVisibility(LinearLayout.VISIBLE);
			}
		});
		LinearLayout layoutNearD_more = (LinearLayout) findViewById(R.id.layoutNearD_more);
		layoutNearD_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NearListDetails.this, MoreComment.class);
				intent.putExtra("postkey", postkey);
				// Request code 0; onActivityResult reloads the comments when MoreComment returns
				// result code 18.
				startActivityForResult(intent, 0);
			}
		});
		TextView tvNearD_submit = (TextView) findViewById(R.id.tvNearD_submit);
		tvNearD_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText etNearD_text = (EditText) findViewById(R.id.etNearD_text);
				final String text = etNearD_text.getText().toString();
				// Only an exactly empty string is rejected, with a popup asking for comment text.
				// Text made of whitespace is still sent.
				if(text.equals("")){
					DialogUtils.showPopMsgInHandleThread(NearListDetails.this, mHandler, "请输入评论内容！");
				}else{
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// The progress dialog is opened on the worker thread and closed in
								// finally, so a network or JSON failure still dismisses it.
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.addPostComment(Data.getInstance().memberkey, postkey, text);
								int code = jsobj.getInt("code");
								// Only code 100 counts as success. Any other code leaves the bar
								// open and shows nothing.
								if(code == 100){
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											layoutNearD_bottom.setVisibility(LinearLayout.GONE);
											// Reloading the comment list makes the new comment and
											// the updated count appear.
											showComment();
										}
									});
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
		// Comments and details load on separate threads. showComment writes the comment count into
		// tvNearD_num2, and so does show(), so whichever finishes last decides what that view
		// shows.
		showComment();
		show(); 
	}
	
	private void show(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Same pattern as the comment submit: fetch on this thread, treat only code 100 as
				// success, push the UI work through mHandler, and always close the dialog in
				// finally.
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.getPostDetail(postkey);
					int code = jsobj.getInt("code");
					if(code == 100){
						final JSONObject result = jsobj.getJSONObject("result"); 
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// The scroll view stays as the layout sets it until a successful
								// response makes it visible.
								scrollNearD.setVisibility(ScrollView.VISIBLE);
								Map map = JsonUtils.parseJson(result);
								tvNearD_name.setText(map.get("name").toString());
								tvNearD_time.setText(map.get("createDate1").toString());
								tvNearD_title.setText(map.get("title").toString());
								tvNearD_num1.setText(map.get("lookNum").toString());
								tvNearD_num2.setText(map.get("commentNum").toString());
								tvNearD_content.setText(map.get("content").toString());
								String icon = map.get("icon").toString();
								RoundAngleImageView ivNearD_img = (RoundAngleImageView) findViewById(R.id.ivNearD_img);
								int width=DensityUtil.dip2px(NearListDetails.this, 30f);
								int height=DensityUtil.dip2px(NearListDetails.this, 30f);
								ivNearD_img.setParam(width, height);
								ivNearD_img.setArc(true,true,true,true);
								try {
									// The icon is a relative path joined to Define.BASEADDR1. Any
									// exception from the image loader here is swallowed silently.
									ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivNearD_img, Define.getDisplayImageOptions());
								} catch (Exception e) {
								}
								String imgs = map.get("imgs").toString();
								// An empty "imgs" string hides the image area. Otherwise it is a
								// comma-separated list of relative paths.
								if(imgs.equals("")){
									layoutNearD_image.setVisibility(LinearLayout.GONE);
								}else{
									layoutNearD_image.setVisibility(LinearLayout.VISIBLE);
									// Each thumbnail is a square one third of the image area's
									// current width; for example, a width of 900px gives 300px
									// squares.
									int www = layoutNearD_image.getWidth()/3;
									if(imgs.indexOf(",")!= -1){
										// Split on commas: for example, "a.jpg,b.jpg" becomes two
										// paths.
										ImagePath = imgs.split("\\,");
										LinearLayout model1 = null;
										// three thumbnails per row
										for(int i = 0;i < ImagePath.length; i++){
											 // A new horizontal row starts at every index
											 // divisible by 3. Five images get rows at i=0 and
											 // i=3, holding 3 and 2 thumbnails.
											 if(i % 3 == 0){
												 model1 = new LinearLayout(NearListDetails.this);
												 model1.setOrientation(LinearLayout.HORIZONTAL);
												 layoutNearD_image.addView(model1, new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.WRAP_CONTENT,
															LinearLayout.LayoutParams.WRAP_CONTENT));
											 }
											LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.xian_neardetails_img_view, null);
											model1.addView(imageview, new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.WRAP_CONTENT,
														LinearLayout.LayoutParams.WRAP_CONTENT));
											ImageView ivView_img = (ImageView) imageview.findViewById(R.id.ivNearD_imgView_image);
											ivView_img.getLayoutParams().width = www;
											ivView_img.getLayoutParams().height = www;
											try {
												ImageLoader.getInstance().displayImage(Define.BASEADDR1+ImagePath[i], ivView_img, Define.getDisplayImageOptions());
											} catch (Exception e) {
												e.printStackTrace();
											}
											listImg.add(ivView_img);
										}
									}else{
										// A single path with no comma is wrapped in a one-element
										// array, so the pager receives the same array shape.
										ImagePath = new String[1];
										ImagePath[0] = imgs;
										LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.xian_neardetails_img_view, null);
										layoutNearD_image.addView(imageview, new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
										ImageView ivView_img = (ImageView) imageview.findViewById(R.id.ivNearD_imgView_image);
										ivView_img.getLayoutParams().width = www;
										ivView_img.getLayoutParams().height = www;
										try {
											ImageLoader.getInstance().displayImage(Define.BASEADDR1+imgs, ivView_img, Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
										listImg.add(ivView_img);
									}
								}
								if(listImg.size() > 0){
									for(int n = 0; n < listImg.size(); n++){
										ImageView imgw = listImg.get(n);
										 // The loop index is copied into a final local so the
										 // anonymous listener can capture it as the pager's
										 // starting position.
										 final int nn = n;
										imgw.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(NearListDetails.this, ImagePagerActivity.class);
												intent.putExtra(EXTRA_IMAGE_URLS, ImagePath);
												intent.putExtra(EXTRA_IMAGE_INDEX, nn);
												startActivity(intent);
											}
										});
									}
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	/**
	 * Fetches the first page of comments, 8 at most, for this post, then rebuilds the comment list
	 * on the handler's thread. It is used on start, after a comment is submitted, and when
	 * MoreComment returns code 18.
	 */
	private void showComment() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.getPostComment(postkey, 1, 8);
					int code = jsobj.getInt("code");
					if(code == 100){
						// "count" is the total number of comments from the server, not the number
						// in this page. It is shown as the comment number.
						final int count = jsobj.getInt("count");
						final JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Old rows are cleared first, so repeated calls replace the list
								// instead of appending duplicates.
								layoutNearD_main.removeAllViews();
								if(list.size() == 0){
									// With no comments, the whole comment section is hidden and
									// the count label is left as it was.
									layoutNearD_main1.setVisibility(LinearLayout.GONE);
								}else{
									layoutNearD_main1.setVisibility(LinearLayout.VISIBLE);
									tvNearD_num2.setText(String.valueOf(count));
									for(int i = 0; i < list.size(); i++){
										Map map = (Map) list.get(i);
										LinearLayout comment_view = (LinearLayout) factory.inflate(R.layout.xian_near_comment_view, null);
										TextView tvNearC_viewName = (TextView) comment_view.findViewById(R.id.tvNearC_viewName);
										TextView tvNearC_viewTime = (TextView) comment_view.findViewById(R.id.tvNearC_viewTime);
										TextView tvNearC_viewContent = (TextView) comment_view.findViewById(R.id.tvNearC_viewContent);
										layoutNearD_main.addView(comment_view, new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.MATCH_PARENT,
														LinearLayout.LayoutParams.MATCH_PARENT));
										tvNearC_viewName.setText(map.get("name").toString());
										tvNearC_viewTime.setText(map.get("createDate").toString());
										tvNearC_viewContent.setText(map.get("content").toString());
										String icon = map.get("icon").toString();
										RoundAngleImageView ivNearC_viewImg = (RoundAngleImageView) comment_view.findViewById(R.id.ivNearC_viewImg);
										// Comment avatars are 20dp rounded squares, smaller than
										// the 30dp author avatar.
										int width=DensityUtil.dip2px(NearListDetails.this, 20f);
										int height=DensityUtil.dip2px(NearListDetails.this, 20f);
										ivNearC_viewImg.setParam(width, height);
										ivNearC_viewImg.setArc(true,true,true,true);
										try {
											ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivNearC_viewImg, Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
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
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
			// Only result code 18 reloads comments. Other results, including a cancel, leave the
			// list unchanged.
			if(resultCode==18){
				showComment();
			}
	}
}
