/*
 * Shows the logged-in user's account screen with the user id, nickname and avatar, plus rows that
 * open password change, phone binding, the auto-buy book list and account switching. onCreate
 * finds the views and attaches listeners, reads login data from StorageUtils, then shows the
 * avatar from a cached file under FILE_ROOT/portrait or downloads it on a worker thread that
 * reports back through a Handler. Changing the avatar is a chain of activity results: a dialog
 * picks gallery or camera, either result is sent to the system crop activity, and the crop result
 * starts a Volley multipart upload through RequestManager. protraitPath and origUri are kept in
 * the saved instance state so this chain can continue if the activity is recreated while another
 * app is in front.
 */
package com.renroro.app.reader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.MultipartRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.CountDownButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 个人账户信息界面类
 */
public class BookUserEditActivity extends SwipeBackActivity implements View.OnClickListener
{
    /** 提交按钮 */
    private Button edit_btn;

    /**
     * Opens the login screen for switching account, with request code 200.
     */
    private Button btnChangUser;

    /** 删除按钮 */
    private ImageView nicheng_del_btn;

    /** 昵称 */
    private String nickname = "";

    /** 重新获取验证吗按钮 */
    private CountDownButton yanzhengma_btn;

    private EditText mima_cog_input;

    /** 验证吗输入框 */
    private EditText yanzhengma_input;

    /** 账号 */
    private TextView zhanghao_input;

    /** 昵称 */
    private TextView nicheng_input;

    /** 当前用户名 */
    private TextView tvUserId;

    private RelativeLayout updateMima_Event;

    private RelativeLayout bindTel_Event;

    private RelativeLayout autoBuyBookList_Event;

    /** 上下文 */
    private Context context;

    /**
     * Set by isLogin() from whether a user_id is stored; the auto-buy list and phone binding rows
     * check it and send the user to the login screen when it is false.
     */
    private boolean isLogin;

    /**
     * Stored user_id; it names the camera and crop files and fills the uid query of the upload
     * URL.
     */
    private String temp_userid = "";

    /**
     * Stored "user_name", compared with the user id to choose the phone binding screen.
     */
    private String temp_phonenumber;

    private ImageView ivPhoto;

    private Bitmap protraitBitmap;

    /**
     * Set by getCameraTempFile and getUploadTempFile, and restored in onCreate from the saved
     * state.
     */
    private String protraitPath;

    /**
     * upload() sends this file, so after a crop it must point at the crop output.
     */
    private File protraitFile;

    private String user_id;

    /**
     * Request code 0 is also the code startActionCrop uses, so onActivityResult treats code 0 as a
     * finished crop.
     */
    final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;

    final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;

    final int REQUEST_CODE_GETIMAGE_BYCROP = 2;

    /**
     * Camera output URI; the camera writes to EXTRA_OUTPUT, so this saved URI, not the result
     * intent, is what gets cropped.
     */
    private Uri origUri;

    private Uri cropUri;

    RelativeLayout info_layout_id;
    int screenWidth;
    int screenHeight;
    private SwipeBackLayout mSwipeBackLayout;

    /** 检测输入框的内容是否为空 **/
    private boolean checkInputInfo() {
        // Looks the nickname view up again, and returns false with a toast when its text is empty.
        boolean result = true;
        nicheng_input = (TextView) findViewById(R.id.nicheng_input);
        if (TextUtils.isEmpty(nicheng_input.getText().toString())) {
            Toast.makeText(context, R.string.nickname_null, Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }

    /**
     * Builds the camera output file in FILE_ROOT/portrait, creating the directory if needed; the
     * name is the lowercase MD5 of "book_camera_" plus the user id, so each user has one fixed
     * camera file that every new shot overwrites. Returns null after a toast when external storage
     * is not mounted, and startActionCamera then stops.
     */
    private File getCameraTempFile() {
        File tempFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(StorageUtils.FILE_ROOT + "/portrait");
            if (!f.exists()) {
                f.mkdirs();
            }

            String file_name = Md5Util.getMD5Str("book_camera_" + temp_userid).toLowerCase() + ".jpg";
            protraitPath = StorageUtils.FILE_ROOT + "/portrait/" + file_name;

            protraitFile = new File(protraitPath);
            tempFile = protraitFile;
        } else {
            Toast.makeText(getApplicationContext(),
                    "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
                    .show();
            return null;
        }
        return tempFile;
    }

    /**
     * Returns the URI the crop activity writes to and sets protraitPath, protraitFile and cropUri
     * to it. The name is the lowercase MD5 of "book_crop_" plus the user id with ".jpg", the same
     * name loadPhoto stores in photoName, so the cropped image becomes the cached avatar. Returns
     * null after a toast when storage is not mounted.
     */
    private Uri getUploadTempFile(Uri uri) {
        Uri tempUri;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(StorageUtils.FILE_ROOT + "/portrait");
            if (!f.exists()) {
                f.mkdirs();
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = formatter.format(new Date());
            String file_name;

            //获取图片的绝对路径
            String filePath = FileUtils.getAbsolutePathFromNoStandardUri(uri);
            // Falls back to resolving the path through the content resolver when the URI is not a
            // plain file form.
            if (TextUtils.isEmpty(filePath)){
                filePath = FileUtils.getAbsoluteImagePath(BookUserEditActivity.this,uri);
            }

            //根据路径拿到图片的格式
            String imageType = FileUtils.getFileFormat(filePath);
            if (TextUtils.isEmpty(imageType))
                imageType = "jpg";

            file_name = Md5Util.getMD5Str("book_crop_" + temp_userid).toLowerCase() + ".jpg";
            protraitPath = StorageUtils.FILE_ROOT + "/portrait/" + file_name;

            protraitFile = new File(protraitPath);
            cropUri = Uri.fromFile(protraitFile);
            tempUri = cropUri;
        } else {
            Toast.makeText(this,"无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return null;
        }
        return tempUri;
    }

    /**
     * Reads user_id and nickname from login storage, mapping null to "", and fills the account and
     * user-id labels; the nickname label keeps its layout text when no nickname is stored.
     */
    private void initview() {
        nicheng_del_btn = (ImageView) findViewById(R.id.nicheng_del_btn);
        nicheng_del_btn.setVisibility(View.GONE);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        info_layout_id = (RelativeLayout) findViewById(R.id.info_layout_id);
        edit_btn = (Button) findViewById(R.id.edit_btn);
        btnChangUser = (Button) findViewById(R.id.btnChangUser);
        user_id = StorageUtils.getUserLoginInfo(context, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_id");
        nickname = StorageUtils.getUserLoginInfo(context, "nickname") == null ? "" : StorageUtils.getUserLoginInfo(context, "nickname");
        zhanghao_input = (TextView) findViewById(R.id.zhanghao_input);
        findViewById(R.id.rlChangeNickname).setOnClickListener(this);
        zhanghao_input.setText("" + user_id);
        nicheng_input = (TextView) findViewById(R.id.nicheng_input);
        tvUserId = (TextView) findViewById(R.id.tvUserId);
        if (!TextUtils.isEmpty(nickname))
            nicheng_input.setText("" + nickname);
        if(!TextUtils.isEmpty(user_id))
            tvUserId.setText(""+user_id);
        updateMima_Event = (RelativeLayout) findViewById(R.id.updateMima_Event);
        bindTel_Event = (RelativeLayout) findViewById(R.id.bindTel_Event);
        autoBuyBookList_Event = (RelativeLayout) findViewById(R.id.autoBuyBookList_Event);
        updateMima_Event.requestFocus();
    }
    /**判断是否登录过**/
    private void isLogin(){
        // Runs after initview in onCreate; temp_userid can be null here when nothing is stored,
        // and isLogin is then false.
        temp_userid = StorageUtils.getUserLoginInfo(this, "user_id");
        temp_phonenumber = StorageUtils.getUserLoginInfo(this, "user_name");
        if (!TextUtils.isEmpty(temp_userid))
            isLogin = true;
        else
            isLogin = false;
    }
    /** 设置界面上控件的监听器 **/
    private void setOnlistener() {
        // Every row routes to onClick(View), while the back button in the title bar only finishes
        // the activity.
        edit_btn.setOnClickListener(this);
        nicheng_del_btn.setOnClickListener(this);
        updateMima_Event.setOnClickListener(this);
        info_layout_id.setOnClickListener(this);
        btnChangUser.setOnClickListener(this);
        bindTel_Event.setOnClickListener(this);
        autoBuyBookList_Event.setOnClickListener(this);
        this.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_edit)).setText("账户和安全");
        findViewById(R.id.title_right).setVisibility(View.GONE);
    }
    /**
     * 把个人信息封装到Bundle中
     **/

    private Bundle setPersonalInfoBundle(PersonalInfo info) {
        // Wraps the info as a Serializable under the key "personalInfo".
        Bundle b = new Bundle();
        b.putSerializable("personalInfo", info);
        return b;
    }

    /**
     * Both cropUri and origUri point at the camera file; the camera result then goes to the
     * REQUEST_CODE_GETIMAGE_BYCAMERA branch, which crops origUri.
     */
    private void startActionCamera() {
        File cameraFile = getCameraTempFile();
        if (cameraFile == null) {
            return;
        }
        cropUri = Uri.fromFile(cameraFile);
        origUri = cropUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
    }

    /**
     * Asks the system crop activity for a 1:1 region scaled to 200x200 pixels and written to the
     * file from getUploadTempFile.
     */
    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // 裁剪完成后在 onActivityResult 的 0 分支上传
        startActivityForResult(intent, 0);
    }


    /**
     * The picked image comes back with request code 2 as data.getData(), which onActivityResult
     * passes to the cropper.
     */
    private void startImagePick(){
        Intent intentFromGallery = new Intent();
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
        intentFromGallery.setType("image/*");
        startActivityForResult(Intent.createChooser(intentFromGallery, "选择图片"),REQUEST_CODE_GETIMAGE_BYCROP);
    }


    /**
     * 弹出选择头像来源的对话框
     *
     * @param items 对话框中的选项
     */
    public void imageChooseItem(CharSequence[] items) {
        // Index 0 picks from the gallery and index 1 uses the camera, matching the order of the
        // items array built in onClick (album first, camera second).
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像").setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 这里item是根据选择的方式，在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法

                if (which == 0) {
                   startImagePick();
                } else if (which == 1) {
                    startActionCamera();
                }
            }
        }).create();

        imageDialog.show();
    }

    /**
     * Shows the rounded default image first, then derives photoName from the lowercase MD5 of
     * "book_crop_" plus the stored user id. A non-empty cached file replaces the default, an empty
     * cached file leaves the default, and a missing file starts a download from photoUrl plus
     * photoName plus ".jpg".
     */
    public void loadPhoto() {
        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.photo_flag);
        Bitmap bm = CommonUtil.toRoundCorner(bt, 2);
        ivPhoto.setBackgroundDrawable(new BitmapDrawable(bm));
        photoName = Md5Util.getMD5Str("book_crop_" + StorageUtils.getUserLoginInfo(this, "user_id")).toLowerCase();
        if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName+ ".jpg").exists()) {
            if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg").length() > 0){
                ivPhoto.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 2)));
            } else{
                ivPhoto.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(bt, 2)));
            }
        } else {
            startDownPhoto(photoUrl + photoName + ".jpg");
        }
    }

    /**
     * Base of avatar download URLs; loadPhoto appends the hashed name and ".jpg".
     */
    String photoUrl = "http://books.example/android2/usercenter/userheadimg/";
    String photoName = "";

    /**
     * The Handler is created on the calling thread, which is the UI thread when called from
     * onCreate, so handleMessage can touch ivPhoto. The worker thread decodes the stream,
     * re-encodes it as JPEG at quality 80 into the cached file, then sends message 1 to display
     * it.
     */
    private void startDownPhoto(final String coverUrl) {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        ivPhoto.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 2)));
                        break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread() {
            public void run() {
                URL url = null;
                InputStream stream = null;
                BufferedOutputStream bos = null;
                LogUtil.e("startDownPhoto","startDownPhoto:"+coverUrl);
                try {
                    try {
                        url = new URL(coverUrl);
                        stream = url.openStream();
                        Bitmap temp = BitmapFactory.decodeStream(stream);
                        // A response that does not decode as an image leaves the file unwritten
                        // and the default image shown.
                        if (temp == null) {
                            return;
                        }
                        File photoFile = null;
                        // mkdir creates only the last directory level, so FILE_ROOT must already
                        // exist.
                        File rootFile = new File(StorageUtils.FILE_ROOT + "/portrait/");
                        if (!rootFile.exists()) {
                            rootFile.mkdir();
                        }

                        photoFile = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName+".jpg");
                        if (photoFile.exists()) {
                            photoFile.deleteOnExit();
                        } else {
                            photoFile.createNewFile();
                        }
                        bos = new BufferedOutputStream(new FileOutputStream(photoFile));
                        temp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                        stream.close();
                        // what = 1 matches the only case handleMessage acts on.
                        handler.sendEmptyMessage(1);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // These run after the explicit closes too, and also cover the paths where
                        // an exception skipped them.
                        StorageUtils.closeQuietly(bos);
                        StorageUtils.closeQuietly(stream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 20 carries a new nickname under "nickname", and result code 30 carries a
        // "reLogin" flag that closes this screen when true.
        if (20 == resultCode) {
            Bundle bundle = data.getExtras();
            String newName = bundle.getString("nickname");
            nicheng_input.setText(newName);
        } else if (30 == resultCode) {
            Boolean reLogin = data.getExtras().getBoolean("reLogin");
            if (reLogin) {
                finish();
            }
        }

        // The avatar chain moves through request codes: camera (1) or gallery (2) goes to crop,
        // and the crop (0) goes to upload; a cancelled step returns another result code and ends
        // the chain.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case  0:
                    upload();
                    break;
                case REQUEST_CODE_GETIMAGE_BYCAMERA:
                    startActionCrop(origUri);// 拍照后裁剪
                    break;
                case REQUEST_CODE_GETIMAGE_BYCROP:
                    startActionCrop(data.getData());// 选图后裁剪
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 按钮点击处理类
    @Override
    public void onClick(View viewParm) {
        switch (viewParm.getId()) {

            case R.id.info_layout_id:
                CharSequence[] items = { getString(R.string.img_from_album),
                        getString(R.string.img_from_camera) };
                imageChooseItem(items);
                break;
            case R.id.rlChangeNickname:
                Intent nickname = new Intent(context,BookUserNicknameEditActivity.class);
                // Request code 100; the returned nickname is handled by the result code 20 branch
                // of onActivityResult.
                startActivityForResult(nickname, 100);
                break;

            case R.id.nicheng_del_btn:
                nicheng_input.setText("");
                break;

            case R.id.updateMima_Event: // 更新密码
                Intent updateMima = new Intent(context, UpdatePasswordActivity.class);
                context.startActivity(updateMima);
                break;

            case R.id.bindTel_Event: // 绑定手机
                onClick_Binding_Event();
                break;

            case R.id.autoBuyBookList_Event: // 自动购买书列表
                onClick_AutoBuyBookList_Event();
                break;

            case R.id.btnChangUser:
                onClick_ChangeUser_Event();
                break;
        }
    }

    /** 购买书列表事件 */
    public void onClick_AutoBuyBookList_Event() {
        // Without a stored user id the login screen opens instead of the list.
        if (!isLogin) {
            Intent intent = new Intent(context, BookLoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent updateMima = new Intent(context, AutoBuyBookListActivity.class);
            context.startActivity(updateMima);
        }

    }

    /** 绑定事件 */
    public void onClick_Binding_Event() {
        if (!isLogin) {
            Intent intent = new Intent(context, BookLoginActivity.class);
            context.startActivity(intent);
        } else {
            // When the stored user_name equals the user id ignoring case, for example "abc" and
            // "ABC", the registration screen opens; otherwise the phone binding screen opens.
            if (temp_phonenumber.equalsIgnoreCase(temp_userid)) {
                Intent bindTel = new Intent(context, BookRegActivity.class);
                context.startActivity(bindTel);
            } else {
                Intent bindTel = new Intent(context, BindPhonedActivity.class);
                context.startActivity(bindTel);
            }
        }

    }

    public void onClick_UpdateMima_Event(View view) {

    }

    /** 切换用户事件 */
    public void onClick_ChangeUser_Event() {
        // Request code 200; a result code of 30 with reLogin true finishes this screen.
        Intent chengeUser = new Intent(context, BookLoginActivity.class);
        startActivityForResult(chengeUser, 200);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order matters: context must be set before initview reads storage with it, and
        // initview must find the views before setOnlistener attaches listeners to them. The saved
        // paths are restored last, so an upload after recreation still finds protraitFile.
        super.onCreate(savedInstanceState);
        // Registers the activity with AppManager's activity list.
        AppManager.getAppManager().addActivity(this);
        context = this;
        setContentView(R.layout.edit_layout);
        initview();
        setOnlistener();
        isLogin();
        loadPhoto();
        if (savedInstanceState != null) {
            protraitPath = savedInstanceState.getString("protraitPath");
            origUri = savedInstanceState.getParcelable("origUri");
            if (protraitPath != null) {
                protraitFile = new File(protraitPath);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the values that startActionCamera and getUploadTempFile set, because the activity
        // may be destroyed while the camera or crop screen is in front.
        super.onSaveInstanceState(outState);
        outState.putString("protraitPath", protraitPath);
        outState.putParcelable("origUri", origUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends protraitFile as a multipart request with uid set to temp_userid, queued under the tag
     * "uploaduserheaderimg". When the file does not exist only the "uploading" toast appears and
     * nothing is sent.
     */
    public void upload() {
            Toast.makeText(context, "正在上传图片", Toast.LENGTH_SHORT).show();
        String url = String.format("http://books.example/android2/usercenter/uploaduserheaderimg.jsp?uid=%1$s", temp_userid);
        if (protraitFile.exists()) {
            MultipartRequest<BaseType> request = new MultipartRequest<BaseType>(url, BaseType.class, null, protraitFile, temp_userid, new Response.Listener<BaseType>() {
                @Override
                public void onResponse(BaseType response) {
                    // A ret of "0000" means success; the view then shows the cropped file, which
                    // has the same name as photoName because both hash "book_crop_" plus the user
                    // id.
                    if ("0000".equals(response.ret)) {
                            Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                        ivPhoto.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 2)));
                    } else {
                        // A rejected upload deletes the cached avatar, so the next loadPhoto
                        // downloads the server copy instead of showing the unsent crop.
                        File file = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg");
                        if(file.exists()) file.delete();
                            Toast.makeText(BookUserEditActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error also deletes the cached file, for the same reason
                    // as a rejected upload.
                    File file = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg");
                    if(file.exists()) file.delete();

                        Toast.makeText(BookUserEditActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
            RequestManager.addRequest(request, "uploaduserheaderimg");
        }

    }
}
