/*
 * Lets the user pick a portrait image from the gallery or take one with the camera, then crops it
 * square and uploads the cropped file. updatePortrait opens a chooser dialog, and the choice
 * starts a pick or capture activity. onActivityResult routes each result by request code: picks
 * and captures go into startActionCrop, and a finished crop goes into upload. The helpers share
 * protraitFile, protraitPath, cropUri and origUri, so upload sends whichever file the last crop
 * setup assigned. The class also shows a loading dialog fragment and defines a blood-type spinner
 * listener.
 */
package com.renroro.app.reader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.MultipartRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.TestLoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestActivity extends FragmentActivity {

    // 血型
    private static final String[] BLOOD_TYPES = new String[]{"A型", "B型", "O型", "AB型", "其他"};
    private Spinner spinner;   //添加Spinner下拉列表  
    private ArrayAdapter<String> adapter;   //存放下拉列表数据的adapter 
    /**
     * Display width and height in pixels, read once from the default display in onCreate.
     */
    int screenWidth;
    /**
     * Target file of the most recent capture or crop setup; upload sends it only when it exists on
     * disk.
     */
    private File protraitFile;
    private Bitmap protraitBitmap;
    private String protraitPath;
    /**
     * Output location handed to the camera or crop activity; startActionCamera and
     * getUploadTempFile each overwrite it.
     */
    private Uri cropUri;
    private Uri origUri;
    int screenHeight;
   
    /**
     * Request codes: 0 is used for the crop activity, 1 for the camera capture and 2 for the
     * gallery pick, matching the cases in onActivityResult.
     */
    final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    final int REQUEST_CODE_GETIMAGE_BYCROP = 2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		WindowManager manager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		Display disp = manager.getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
        setContentView(R.layout.test_layout);
    }
    /**
     * Shows a short toast about the dialog fragment closing; the dialog argument is not read.
     */
    public void onFragmentDialogDismiss(DialogInterface dialogFragment){
    	Toast.makeText(this, "fragmentDialog 消失了" ,Toast.LENGTH_SHORT ).show();
    }
    /**
     * Creates a TestLoadingDialog with the given text and type and shows it under the tag
     * "fragmentDialog" in the support fragment manager.
     */
    protected void showFragmentDialog(String str,int type){
    	TestLoadingDialog mTestLoadingDialog = TestLoadingDialog.newInstance(str, type);
    	mTestLoadingDialog.show(getSupportFragmentManager(), "fragmentDialog");
    }
	/**
	 * Builds a timestamped camera output file under the portrait directory, creating the directory
	 * first if needed; returns null after a toast when external storage is not mounted.
	 */
	private File getCameraTempFile() {
		String DIR_NAME = StorageUtils.FILE_ROOT + "/portrait";
		File storageDirectory = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			storageDirectory = new File(DIR_NAME);

			if (!storageDirectory.exists()) {
				storageDirectory.mkdirs();

			}
			// The timestamp has second resolution, so two captures within the same second get the
			// same name and the later one replaces the earlier.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = "book_camera_" + sdf.format(new Date())
					+ ".jpg";

			protraitPath = StorageUtils.FILE_ROOT + "/portrait/" + filename;
			protraitFile = new File(protraitPath);
			return protraitFile;

		} else {
			Toast.makeText(getApplicationContext(), "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
		}
		return null;
	}
	/**
	 * Prepares the crop output file for the image at uri and returns its file Uri, also storing it
	 * in protraitPath, protraitFile and cropUri; returns null after a toast when external storage
	 * is not mounted.
	 */
	private Uri getUploadTempFile(Uri uri) {
		String DIR_NAME = StorageUtils.FILE_ROOT + "/portrait";
		File storageDirectory = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			storageDirectory = new File(DIR_NAME);

			if (!storageDirectory.exists()
					&& storageDirectory.mkdirs()) {

			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			sdf.format(new Date());
			// Resolves the source path first from a non-standard Uri and, if that gives nothing,
			// through an image query on this activity, so the source's format can be reused for
			// the output name.
			String path = FileUtils.getAbsolutePathFromNoStandardUri(uri);
			if (TextUtils.isEmpty(path)) {
				path = FileUtils.getAbsoluteImagePath(TestActivity.this, uri);
			}
			String mFormat = FileUtils.getFileFormat(path);
			// With no recognisable format the crop output defaults to jpg.
			if (TextUtils.isEmpty(mFormat)) {
				mFormat = "jpg";
			}

			// The name is a hash of a fixed string, so every crop with the same format writes to
			// the same file and replaces the previous one.
			String filename = Md5Util.getMD5Str("book_crop_" + "64893132")
					.toLowerCase() + "." + mFormat;

			protraitPath = StorageUtils.FILE_ROOT + "/portrait/" + filename;
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			return cropUri;

		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	/**
	 * 打开照相
	 */
	private void startActionCamera() {
		// Returns quietly when no temp file could be made, because getCameraTempFile has already
		// shown the toast.
		File cameraFile = this.getCameraTempFile();
		if (cameraFile == null) {
			return;
		}
		// origUri keeps the capture target so onActivityResult can crop it after the camera
		// returns.
		cropUri = Uri.fromFile(cameraFile);
		origUri = cropUri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 剪裁图片
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data) {
		// Asks a crop activity to cut a 1:1 region and write a 200 by 200 pixel image to the Uri
		// from getUploadTempFile; its result comes back under request code 0, which triggers the
		// upload.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", this.getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出X方向的像素
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边

		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * 选择图片
	 */
	private void startImagePick() {
		// Opens a chooser for any openable image; the picked content Uri returns under request
		// code 2 and is passed on to cropping.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"),
				REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * Shows a titled list dialog built from items; index 0 starts the gallery pick and index 1 the
	 * camera, so callers must list the album entry first, as updatePortrait does. Any other index
	 * does nothing.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，
						// 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();
		imageDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results skip every step, so a cancelled crop never uploads; the
		// super call still runs for every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_CODE_GETIMAGE_BYCROP:
				// The gallery result carries the picked image as the intent's data Uri.
				this.startActionCrop(data.getData());// 选图后剪切
				break;
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				// The camera writes to the EXTRA_OUTPUT location, so the saved origUri is cropped
				// rather than anything in the returned intent.
				this.startActionCrop(origUri);// 拍照后裁减
				break;
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				// The crop has already written to protraitFile, which upload reads.
				this.upload(null);// 上传头像
				break;

			default:
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * 修改头像
     *
     * @param view
     */
    public void updatePortrait(View view) {
    	// This order fixes the dialog indices used in imageChooseItem: album is 0, camera is 1.
    	CharSequence[] items = { getString(R.string.img_from_album),
				getString(R.string.img_from_camera) };
		imageChooseItem(items);
       	
    }


    /**
     * 上传头像
     *
     * @param view
     */
    public void upload(View view){
    	// Nothing is sent unless a crop target was prepared and the file was actually written.
    	if(protraitFile != null && protraitFile.exists()){
    		
    		// Posts the file as a multipart request queued under the tag "uploaduserheaderimg",
    		// with the response parsed into BaseType.
    		RequestManager.addRequest(new MultipartRequest<BaseType>("http://192.168.131.17:880/android2/usercenter/uploaduserheaderimg.jsp?uid=271500",BaseType.class, null,protraitFile,"271500", 
    	            new Response.Listener<BaseType>() {
    	                @Override
    	                public void onResponse(BaseType response) {
    	                    if ("0000".equals(response.ret)) {
    	                      
    	                    }
    	                }
    	            }, 
    	            new Response.ErrorListener() {
    	                @Override
    	                public void onErrorResponse(VolleyError error) {
    	                    // Any network or parse error shows a generic failure toast.
    	                    Toast.makeText(TestActivity.this, "获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
    	                }
    	            }),"uploaduserheaderimg");
    	}
    }
    /**
     * Shows the chosen blood type. position indexes BLOOD_TYPES directly, so the spinner's adapter
     * must hold the same five entries in the same order, or a later position throws
     * ArrayIndexOutOfBoundsException.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

   	 
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
   	            int position, long id) {
   	         Toast.makeText(getApplicationContext(), "你的血型是：" + BLOOD_TYPES[position], Toast.LENGTH_SHORT).show();
   	    }

   	    @Override
   	    public void onNothingSelected(AdapterView<?> parent) {
   	    }
   		 
   	}
}
