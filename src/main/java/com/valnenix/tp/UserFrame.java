/*
 * Builds the user-center panel: avatar, name area, login link, and entries for settings, personal
 * data, orders, favourites, coupons, delivery address and notices. All entries except login check
 * Data.getInstance().isLogin, then either start the target activity or pop "尚未登录！". show()
 * switches between logged-in and logged-out views using only the Data singleton, and it runs again
 * on resume and for some result codes. Changing the avatar chains activities through
 * onActivityResult: gallery or camera, then crop, then scale, save, display and upload on a worker
 * thread. showPersonal() then reloads name, tel and icon from the server into Data and the views.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.Address;
import com.valnenix.lingjie.Coupons;
import com.valnenix.lingjie.Favor;
import com.valnenix.lingjie.Login;
import com.valnenix.lingjie.Notice;
import com.valnenix.lingjie.Order;
import com.valnenix.lingjie.PersonalData;
import com.valnenix.lingjie.R;
import com.valnenix.lingjie.Set;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFrame extends WindowsBase {

	/**
	 * Created on the UI thread. Worker threads post view updates through it, and it is handed to
	 * the dialog helpers.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static reference to the most recently constructed instance, set in the constructor.
	 */
	public static UserFrame mUserFrame = null;

	private ProgressDialogEx progressDlgEx;
	private RoundAngleImageView ivNewsF_image;

	private TextView tvNewsF_name;

	private TextView tvNewsF_lever;

	private TextView tvNewsF_login;
	
	//头像
	private File tempFile;
	/**
	 * Request codes that onActivityResult uses to tell which step of the avatar flow has returned.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照   
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择   
	private static final int PHOTO_REQUEST_CUT = 3;// 结果   
	private Bitmap bm;
	private String fileUlr;
	private LinearLayout layoutNewsF_name;
	private final static String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Each completed crop appends a map with the saved file path and the bitmap, and the whole
	 * list is passed to gr_seticon.
	 */
	private List listImage = new ArrayList();
	private boolean isSubmitEnable = true;
	
	public UserFrame(Context context) {
		super(context);
		mUserFrame = this;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.frame_user, null);
		addView(layout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		layoutNewsF_name = (LinearLayout) findViewById(R.id.layoutNewsF_name);
		tvNewsF_name = (TextView) findViewById(R.id.tvNewsF_name);
		tvNewsF_lever = (TextView) findViewById(R.id.tvNewsF_lever);
		tvNewsF_login = (TextView) findViewById(R.id.tvNewsF_login);
		ivNewsF_image = (RoundAngleImageView) findViewById(R.id.ivNewsF_image);
		
		// The same 40dp value is converted for both width and height, so the avatar's parameters
		// describe a square.
		int w = DensityUtil.dip2px(getContext(), 40);
		int h = DensityUtil.dip2px(getContext(), 40);
		ivNewsF_image.setParam(w,h);
		ivNewsF_image.setArc(true, true,true, true);
		ivNewsF_image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only logged-in users can change the avatar. The dialog's positive button picks
				// from the gallery, and the negative button takes a photo.
				if(!Data.getInstance().isLogin){
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, msg);		
				}else{				
					new AlertDialog.Builder(getContext())
						.setTitle("提示")
						.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								gallery();
							}
	
						}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
							
								public void onClick(DialogInterface dialog, int which) {
									camera();
								}
							}).show();	
				}
			}
			
		});

		TextView tvNewsF_set = (TextView) findViewById(R.id.tvNewsF_set);
		tvNewsF_set.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The settings screen is started for a result, so the code it returns can reach
				// the refresh branches in onActivityResult.
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), Set.class);
					((Activity) getContext()).startActivityForResult(intent, 0);
				}else{
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, msg);
				}
			}
		});
		
		layoutNewsF_name.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), PersonalData.class);
					((Activity) getContext()).startActivityForResult(intent, 0);
				}else{
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, msg);
				}
				
			}
			
		});
			
		
		// Login is the only entry with no login check, because it is how the logged-out state is
		// left.
		tvNewsF_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Login.class);
				((Activity) getContext()).startActivityForResult(intent,0);	
			}

		});

		LinearLayout layoutNewsF_order = (LinearLayout) findViewById(R.id.layoutNewsF_order);
		layoutNewsF_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), Order.class);
					getContext().startActivity(intent);	
				}else{
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, msg);	
				}
			}
		});
		
		LinearLayout layoutNewsF_favor = (LinearLayout) findViewById(R.id.layoutNewsF_favor);
		layoutNewsF_favor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), Favor.class);
					getContext().startActivity(intent);	
				}else{
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, msg);	
				}
			}
		});
		
		LinearLayout layoutNewsF_coupons = (LinearLayout) findViewById(R.id.layoutNewsF_coupons);
		layoutNewsF_coupons.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), Coupons.class);
					getContext().startActivity(intent);	
				}else{
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, msg);	
				}
			}
		});
		
		//配送地址
		LinearLayout layoutUserF_address = (LinearLayout) findViewById(R.id.layoutUserF_address);
		layoutUserF_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){	
					// The address screen receives isChoose = 0 as an extra.
					int isChoose = 0;
					Intent intent = new Intent();
					intent.putExtra("isChoose", isChoose);
					intent.setClass(getContext(), Address.class);
					getContext().startActivity(intent);	
				}else{
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, msg);	
				}
			}
		});
		
		//通知
		LinearLayout layoutUserF_notice = (LinearLayout) findViewById(R.id.layoutUserF_notice);
		layoutUserF_notice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.setClass(getContext(), Notice.class);
					getContext().startActivity(intent);	
				}else{
					String msg = "尚未登录！";
					DialogUtils.showPopMsgInHandleThread(getContext(),mHandler, msg);	
				}
			}
		});
		
	}

	/**
	 * Reads only the cached Data fields and makes no network call; showPersonal() is what
	 * refreshes those fields from the server.
	 */
	public void show() {
		boolean isLogin = Data.getInstance().isLogin;
		if (isLogin) {
			tvNewsF_login.setVisibility(View.GONE);
			layoutNewsF_name.setVisibility(View.VISIBLE);
			String name = Data.getInstance().name;
			tvNewsF_name.setText(name);
			//头像
			String icon = Data.getInstance().icon;
			try{				
				// icon is a relative path joined to Define.BASEADDR1. A load failure is logged and
				// leaves the current image in place.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivNewsF_image, Define.getDisplayImageOptions());
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			tvNewsF_login.setVisibility(View.VISIBLE);
			layoutNewsF_name.setVisibility(View.GONE);
			// When logged out, the avatar is reset to the placeholder so a previous user's picture
			// is not left showing.
			ivNewsF_image.setImageResource(R.drawable.empty_photo);
		}
	}

	//show的同时，获取最新的个人信息
	private void showPersonal(){
		// Fetches the profile for Data.getInstance().memberkey on a worker thread, then parses and
		// applies it on the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					final JSONObject jsobj = BaseDataService.gr_getUser(Data.getInstance().memberkey);
					int code = jsobj.getInt("code");
					// Any code other than 100 is ignored silently, so the cached values and views
					// stay unchanged.
					if (code == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject result = jsobj.getJSONObject("result");
									Map map = JsonUtils.parseJson(result);
									final String icon = map.get("icon").toString();
									String name = map.get("name").toString();
									// Writing back into Data keeps later show() calls, such as the
									// one in onResume, in step with the server.
									Data.getInstance().name = map.get("name").toString();
									Data.getInstance().tel = map.get("tel").toString();
									Data.getInstance().icon = map.get("icon").toString();
									try{					
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivNewsF_image, Define.getDisplayImageOptions());
									}catch(Exception e){
										e.printStackTrace();
									}	
									tvNewsF_name.setText(name);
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
	
	/**  
     * 从相册中取图片   
     */  
	public void gallery() {   
        // 激活系统图库，选择一张图片   
        Intent intent = new Intent(Intent.ACTION_PICK);   
        intent.setType("image/*");   
        ((Activity) getContext()).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);   
    }
	
	/**  
     * 拍照获取图片   
     */  
	public void camera() {   
        // 激活相机   
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
        // 判断存储卡是否可以用，可用进行存储   
        if (hasSdcard()) {   
            // With mounted storage, the camera writes the full photo to temp_photo.jpg at the
            // storage root. That is the same file onActivityResult crops. Without storage, no
            // output file is set, and the camera branch skips the crop because it checks
            // hasSdcard() again.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment   
                    .getExternalStorageDirectory(), PHOTO_FILE_NAME)));   
        } 
        ((Activity) getContext()).startActivityForResult(intent, PHOTO_REQUEST_CAMERA);   
    }
	
	/**  
     * 调用系统的裁剪功能   
     *   
     * @param uri   
     */  
	private void crop(Uri uri) {   
        // 激活系统裁剪   
        Intent intent = new Intent("com.android.camera.action.CROP");   
        // Requests a square 1:1 crop at 250x250 JPEG. return-data true makes the cropper put the
        // bitmap in the result's "data" extra, which the PHOTO_REQUEST_CUT branch reads.
        intent.setDataAndType(uri, "image/*");   
        intent.putExtra("crop", "true");   
        // 裁剪框的比例   
        intent.putExtra("aspectX", 1);   
        intent.putExtra("aspectY", 1);   
        // 剪切的大小   
        intent.putExtra("outputX", 250);   
        intent.putExtra("outputY", 250);   
        intent.putExtra("outputFormat", "JPEG");   
        intent.putExtra("noFaceDetection", true); // no face detection   
        intent.putExtra("return-data", true);   
        // 将裁剪结果返回onActivityResult方法中处理   
        ((Activity) getContext()).startActivityForResult(intent, PHOTO_REQUEST_CUT);   
    }
	
	/**  
     * 检查当前手机中是否有存储卡   
     */  
    private boolean hasSdcard() {   
        // Only the MEDIA_MOUNTED state counts as usable. Read-only or removed storage returns
        // false.
        if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {   
            return true;   
        } else {
        	return false;   
        }   
    }
    
    /**  
     * 根据不同的requestCode执行不同的业务   
     *   
     * @param requestCode   
     *            intent的requestCode   
     * @param resultCode   
     *            intent的resultCode   
     * @param data   
     *            intent   
     */  
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These result-code checks ignore requestCode and run before the photo branches. Code 30
		// only redraws from Data. Codes 2 and 333 fetch and redraw. Code 4 only fetches.
		if(resultCode == 30){
			show();
		}
		if(resultCode == 2){
			showPersonal();
			show();
		}
		if(resultCode == 333){
			showPersonal();
			show();
		}
		if(resultCode == 4){
			showPersonal();
		}
		if (requestCode == PHOTO_REQUEST_GALLERY) {   
            // A null intent means nothing was picked, so no crop is started.
            if (data != null) {   
                Uri uri = data.getData();   
                crop(uri);   
            }   
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {   
            // 0 is Activity.RESULT_CANCELED. A cancelled camera or cropper ends the flow without
            // changes.
            if (resultCode != 0) {   
                if (hasSdcard()) {   
                    // Points at the same file camera() asked the camera app to write.
                    tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);   
                    crop(Uri.fromFile(tempFile));   
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {   
            if (resultCode != 0) {
            	fileUlr = Define.getPathBase()+"temp_photo.jpg";
               // 返回裁剪后的结果
               bm = (Bitmap)data.getParcelableExtra("data");  
               // The 250x250 crop is scaled to 150x150 before it is saved and uploaded.
               bm = ImageUtils.scaleBitmap(bm,150,150);
               String path = Environment.getExternalStorageDirectory().getPath();
               String pPath1 = path+"/temp_touxiang.jpg";
               // Saved at JPEG quality 100 to temp_touxiang.jpg. The same path goes into the
               // upload map below.
               ImageUtils.saveJPEGImage(pPath1,bm,bm.getWidth(),bm.getHeight(),100);
               //显示图片
               ivNewsF_image.setImageBitmap(bm);
               
               Map map = new HashMap();
               map.put("path", Environment.getExternalStorageDirectory().getPath()+"/temp_touxiang.jpg");
               map.put("bitmap", bm);
               listImage.add(map);
               
               // The upload runs on a worker thread with the progress dialog shown, and the
               // finally block always closes the dialog.
               new Thread(new Runnable(){
       				@Override
       				public void run() {
       					try {
       						progressDlgEx.simpleModeShowHandleThread();
       						JSONObject jsobj = BaseDataService.gr_seticon(Data.getInstance().memberkey,listImage);
       						int code = jsobj.getInt("code");
       						if (code == 100) {
       							// On success, showPersonal() runs on the UI thread and starts its
       							// own fetch, so the avatar and name are reloaded from the server.
       							mHandler.post(new Runnable(){
       								public void run(){
       									showPersonal();
       									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "头像修改成功！");
       								}
       							});
       						}else{
       							// This popup is called from the worker thread with the handler;
       							// the success popup above is called from a posted runnable.
       							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "头像修改失败！");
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
    }

	@Override
	public void onResume(){
		
		// Redraws from the cached login state whenever the frame resumes, for example after
		// returning from Login.
		show();
		
	}
	
}
