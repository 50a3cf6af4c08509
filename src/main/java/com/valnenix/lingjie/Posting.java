/*
 * Lets a user write a titled post with up to five pictures and submit it to one column and
 * sub-column. Pictures come from the gallery or the camera through onActivityResult. Each picture
 * is kept in listBm as a map holding a "path" and a "bm" bitmap, and showImage mirrors listBm onto
 * the five thumbnail slots by index. Tapping a slot opens a ViewPager overlay built from listBm,
 * where the shown picture can be deleted. Submitting sends the title, content, column keys and
 * listBm on a worker thread and posts the outcome back through mHandler.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Posting extends Activity {

	/**
	 * Only PHOTO_REQUEST_CUT is compared in onActivityResult; the gallery and camera requests use
	 * the literal codes 6 and 0.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_GALLERY = 2;

	private LayoutInflater factory;
	/** 进度框 */
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created during construction on the UI thread, so runnables posted from the submit thread run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Timestamp that names the file for the current gallery or camera pick; onActivityResult reads
	 * it back to find that file.
	 */
	private long time;

	private String columName;
	private int maincolumkey;
	private int subcolumkey;

	/**
	 * Holds the five thumbnail ImageViews in slot order; slot i always shows listBm entry i.
	 */
	private List listImgView=new ArrayList();
	private LinearLayout layoutPosting_image;
	private Bitmap bm;
	private String fileUlr;
	private File tempFile;

	private TextView tvPosting_num1;
	private TextView tvPosting_num2;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private LinearLayout layoutPosting_all1;
	private LinearLayout layoutPosting_all2;
	/**
	 * One-based position of the page shown in the overlay; the delete button converts it back to a
	 * listBm index.
	 */
	private int imgId;
	// list记录图片列
	private List listBm=new ArrayList();
	private boolean isDelete = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_posting);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// The camera may outlive this activity; its photo is still named by the saved time.
		if (savedInstanceState != null) {
			// Restores the pending photo's timestamp so the camera result maps to the file it
			// wrote.
			time = savedInstanceState.getLong("time");
		}
		
		columName=getIntent().getStringExtra("columName");

		//栏目
		maincolumkey=getIntent().getIntExtra("maincolumkey",0);
		subcolumkey=getIntent().getIntExtra("subcolumkey",0);

		//图片区域
		layoutPosting_all1=(LinearLayout)findViewById(R.id.layoutPosting_all1);
		layoutPosting_all2=(LinearLayout)findViewById(R.id.layoutPosting_all2);
		layoutPosting_image=(LinearLayout)findViewById(R.id.layoutPosting_image);
		tvPosting_num1=(TextView)findViewById(R.id.tvPosting_num1);
		tvPosting_num2=(TextView)findViewById(R.id.tvPosting_num2);
		ImageView ivPosting_Img0=(ImageView)findViewById(R.id.ivPosting_Img0);
		ImageView ivPosting_Img1=(ImageView)findViewById(R.id.ivPosting_Img1);
		ImageView ivPosting_Img2=(ImageView)findViewById(R.id.ivPosting_Img2);
		ImageView ivPosting_Img3=(ImageView)findViewById(R.id.ivPosting_Img3);
		ImageView ivPosting_Img4=(ImageView)findViewById(R.id.ivPosting_Img4);
		// The order of these adds fixes each slot's index, which becomes its view tag below.
		listImgView.add(ivPosting_Img0);
		listImgView.add(ivPosting_Img1);
		listImgView.add(ivPosting_Img2);
		listImgView.add(ivPosting_Img3);
		listImgView.add(ivPosting_Img4);
		
		
		

		//设置标题
		TextView tvPosting_title=(TextView) findViewById(R.id.tvPosting_title);
		tvPosting_title.setText(columName);

		//返回
		ImageView ivPosting_back=(ImageView) findViewById(R.id.ivPosting_back);
		ivPosting_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//提交
		TextView tvPosting_submit=(TextView)findViewById(R.id.tvPosting_submit);
		tvPosting_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText etPosting_title=(EditText)findViewById(R.id.etPosting_title);
				final String ettitle=etPosting_title.getText().toString();

				final EditText etPosting_content=(EditText)findViewById(R.id.etPosting_content);
				final String etcontent=etPosting_content.getText().toString();

				// Both fields must be non-empty; text made only of spaces still passes.
				if (etcontent.equals("")||ettitle.equals("")) {
					Toast.makeText(Posting.this,"信息填写不完整",Toast.LENGTH_SHORT).show();
				}else {
					//发表的处理
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject obj = BaseDataService.addPost(Data.getInstance().memberkey, ettitle,
										etcontent, maincolumkey, subcolumkey, listBm);
								// Only code 100 counts as success; any other value shows the
								// failure popup.
								final int code = obj.getInt("code");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (code == 100) {
											// Result code 2 tells the calling activity that a post
											// was created.
											setResult(2);
											finish();
										} else {

											DialogUtils.showPopMsgInHandleThread(Posting.this, mHandler, "发帖失败");
										}
									}
								});

							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(Posting.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(Posting.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							} finally {
								// Runs for every outcome, including the caught errors, so the
								// progress dialog never stays open.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});

		TextView ivPosting_picture = (TextView) findViewById(R.id.ivPosting_picture);
		ivPosting_picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//最多只能上传5张图片
				if(listBm.size() == 5){
					Toast.makeText(Posting.this,"最多上传5张图片",Toast.LENGTH_SHORT).show();
				}else {
					// Used as the file name for the next picked or captured photo.
					// onActivityResult rebuilds the same path from this field, so it must keep its
					// value until the result arrives; onSaveInstanceState keeps it across a recreation.
					time = System.currentTimeMillis();

					new AlertDialog.Builder(Posting.this).setTitle("提示")
					.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent1 = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// Request code 6 is handled by the gallery branch of onActivityResult.
							startActivityForResult(intent1, 6);
						}
					}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The camera writes the full photo to the file named by time;
							// onActivityResult reads that file rather than the returned intent.
							Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
							File f = new File(Define.getPathBase(), time + ".jpg");
							Uri u = Uri.fromFile(f);
							intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent2, 0);
						}
					}).show();
				}
			}
		});



		//显示图片
		for(int i = 0; i < listImgView.size(); i++){
			ImageView iv1 = (ImageView) listImgView.get(i);
			// The tag is the slot's index, used as both the listBm index and the pager page.
			iv1.setTag(i);
			iv1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					final int tag = (Integer) v.getTag();
					// The overlay appears only when the slot holds a picture.
					if(tag<listBm.size()){
						layoutPosting_all1.setVisibility(View.VISIBLE);
						layoutPosting_all2.setVisibility(View.VISIBLE);
					}
					//包括页卡标题的页卡内容
					viewPager = (ViewPager)findViewById(R.id.pager_posting);

					// 生成页卡
					InItView();


					viewPager.setAdapter(new myPagerView());
					viewPager.clearAnimation();
					// 打开哪个页面
					viewPager.setCurrentItem(tag);
					// Stored one-based for display, e.g. tapping slot 0 shows "1" out of
					// listBm.size().
					imgId = tag + 1;
					tvPosting_num1.setText(""+imgId);
					tvPosting_num2.setText(""+listBm.size());
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						// 当滑动状态改变时调用
						public void onPageScrollStateChanged(int arg0) {
						}

						// 当当前页面被滑动时调用
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						// 当新的页面被选中时调用
						public void onPageSelected(int arg0) {
							// Keeps imgId on the visible page so delete removes the picture being
							// shown.
							imgId = arg0+1;
							tvPosting_num1.setText(""+imgId);
						}
					});

				}
			});
		}

		TextView tvPosting_cancle=(TextView)findViewById(R.id.tvPosting_cancle);
		tvPosting_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutPosting_all1.setVisibility(View.GONE);
				layoutPosting_all2.setVisibility(View.GONE);
			}
		});
		//删除
		TextView tvPosting_delete=(TextView)findViewById(R.id.tvPosting_delete);
		tvPosting_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				layoutPosting_all1.setVisibility(View.GONE);
				layoutPosting_all2.setVisibility(View.GONE);
				
				// Converts the one-based page number back to the listBm index, e.g. page 3 removes
				// entry 2.
				int tt = imgId-1;
				listBm.remove(listBm.get(tt));

				// Redrawing shifts the remaining pictures left so slot i again matches listBm
				// entry i.
				showImage();



			}
		});
	}

	/**
	 * Replaces pageViews with one centered ImageView page per listBm entry, in list order; the
	 * pager adapter reads pageViews, so this must run before the adapter is set.
	 */
	void InItView(){
		pageViews = new ArrayList<View>();
		for(int j = 0; j < listBm.size(); j++){
			Bitmap bitm = (Bitmap) ((Map<String, Object>)listBm.get(j)).get("bm");
			LinearLayout layt = new LinearLayout(this);
			layt.setGravity(Gravity.CENTER);
			ImageView imageview = new ImageView(this);
			imageview.setImageBitmap(bitm);
			layt.addView(imageview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pageViews.add(layt);
		}
	}

	/**
	 * Hides all five slots first, then shows and fills only the first listBm.size() slots, so
	 * removed pictures leave no stale image behind.
	 */
	private void showImage() {

		for(int i = 0; i < listImgView.size(); i++){
			ImageView iv1 = (ImageView) listImgView.get(i);
			iv1.setVisibility(View.GONE);
		}

		for(int i = 0; i < listBm.size(); i++){
			Bitmap bm = (Bitmap) ((Map<String, Object>)listBm.get(i)).get("bm");
			ImageView iv1 = (ImageView) listImgView.get(i);
			iv1.setVisibility(View.VISIBLE);
			iv1.setImageBitmap(bm);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending photo's timestamp in case the activity is recreated while the camera
		// or gallery is open.
		outState.putLong("time", time);
	}

	@Override
	@SuppressWarnings("deprecation")
	//接受Intent的处理
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Takes the bitmap from the result's "data" extra, scales it, saves it under the external
		// storage root with a fresh timestamp, and appends it to listBm.
		if (requestCode == PHOTO_REQUEST_CUT && resultCode !=0) {
			fileUlr = Define.getPathBase()+PHOTO_FILE_NAME;
			bm = (Bitmap) data.getParcelableExtra("data");
			bm = ImageUtils.scaleBitmap(bm, 640, 480);

			// This local shadows the field, so the saved file name does not follow the field's
			// value.
			long time = System.currentTimeMillis();
			String imgname = "/" + time + ".jpg";
			// 保存图片到SD卡路径
			ImageUtils.saveJPEGImage(Environment.getExternalStorageDirectory().getPath() + imgname, bm, bm.getWidth(),
					bm.getHeight(), 100);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", Environment.getExternalStorageDirectory().getPath() + imgname);
			map.put("bitmap", bm);
			// 集合list添加图片
			listBm.add(map);
			// 把图片显示在界面上
			showImage();
		}

		// Gallery result: decodes a subsampled copy, scales it, appends it under the "bm" key, and
		// writes a JPEG copy to the path named by time.
		if (requestCode == 6 && resultCode == RESULT_OK) {
			String fileUlr = Define.getPathBase()+time+".jpg";
			// 获取系统返回的照片的Uri
			try {
				Uri uri = data.getData();
				// Decoding at most around 200 pixels on the long side before scaling limits memory
				// use for large gallery images.
				Bitmap btm = getThumbnail(uri, 200);
				// An item that is not a decodable image adds no picture.
				if (btm == null) {
					return;
				}
				Bitmap bm = ImageUtils.scaleBitmap(btm, 480, 640);
				// 建立一个map集合
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("path", fileUlr);
				map.put("bm", bm);
				// 集合list添加图片
				listBm.add(map);
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),
						bm.getHeight(), 100);

				showImage();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Camera result: reads back the file the camera wrote, decodes it at reduced size, and
		// overwrites that same file with the decoded bitmap.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String fileUlr = Define.getPathBase()+time+".jpg";
			// 直接调用相机
			File f = new File(Define.getPathBase()+time+".jpg");
			String filePath = f.getPath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Each side is cut to a quarter, e.g. a 4000x3000 photo decodes as 1000x750.
			opts.inSampleSize = 4;// 图片压缩
			Bitmap bm = BitmapFactory.decodeFile(filePath,opts);
			// 建立一个map集合
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", fileUlr);
			map.put("bm", bm);
			// 集合list添加图片
			listBm.add(map);
			ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),
					bm.getHeight(), 100);
			showImage();
		}

	}
	/**
	 * Decodes the image in two passes: the first reads only its dimensions, the second decodes
	 * with a power-of-two sample size chosen from them. Returns null when the dimensions cannot be
	 * read.
	 */
	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException,
	IOException {
		InputStream input = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
		// filled.
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		// BitmapFactory sets the dimensions to -1 when the stream is not a decodable image.
		if ((originalWidth == -1) || (originalHeight == -1)){
			return null;
		}


		// The longer side decides the ratio, e.g. a 1600x1200 image with size 200 gives 8.0.
		double ratio = (originalHeight > originalWidth) ? (double) originalHeight
				/ size
				: (double) originalWidth / size;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional

		// The stream is reopened because the bounds pass already consumed and closed the first
		// one.
		input = this.getContentResolver().openInputStream(uri);

		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	private int getPowerOfTwoForSampleRatio(double ratio) {
		// Rounds the ratio down to a power of two, e.g. 5.0 gives 4 and 8.0 gives 8; a ratio below
		// 1 floors to 0, which highestOneBit keeps as 0, so 1 is returned.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}
	private void showUri() {

	}






	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.posting, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	// viewpager适配器2
	class myPagerView extends PagerAdapter {

		// 页卡数量
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		// 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// The page view is also its own key, which is why isViewFromObject compares the two by
			// identity.
			return pageViews.get(position);
		}
	}

}
