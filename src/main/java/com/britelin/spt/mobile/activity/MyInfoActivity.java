/*
 * Shows the signed-in user's profile (name, phone, company, address and head image) read from the
 * "user_info" preferences, and lets the user change each item. Text fields are edited in
 * InfoEditActivity and written back to the screen when that screen returns. A new head image comes
 * from the camera or the gallery; gallery images go through the system crop screen, and the
 * resulting file is uploaded by FTP or SFTP on a background thread. After a successful upload,
 * updateUserInfo is given the static MyHandler, whose handleMessage copies the picture to a fixed
 * local path, deletes the temporary file and refreshes the image. The photoUri field ties these
 * steps together: the camera or crop writes it, the upload reads it and the handler copies it and
 * then deletes it, so it must not change between these steps.
 */
package com.britelin.spt.mobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.ConvertDpAndPxHelp;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.PermissionUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;

/**
 * 个人中心
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows that open an editor or the photo chooser when tapped; each row has a TextView or image
     * that shows its current value.
     */
    private RelativeLayout rl_user_image, rl_user_name, rl_phone, rl_company, rl_address;
    private RoundedImageView riv_user_image;
    private TextView tv_user_name, tv_phone, tv_company, tv_address;
    private SharedPreferences preferences;
    /**
     * Values cached from the "user_info" preferences in initData; mToken and user_id are sent with
     * the profile update after an upload.
     */
    private String mToken, user_id, name, phone, company, address;
    // 用于保存图片的文件路径
    private String photoUri;
    /**
     * Request codes for startActivityForResult; only CODE_TAKE_PHOTO, PHOTO_REQUEST, PHOTO_CLIP
     * and PHOTO_REQUEST_NEW are matched in onActivityResult, and TYPE_TAKE_PHOTO is checked by
     * getMediaFileUri.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static final int TYPE_TAKE_PHOTO = 5;
    public static final int CODE_TAKE_PHOTO = 6;
    public static final int PHOTO_REQUEST = 7;
    public static final int PHOTO_CLIP = 8;
    public static final int COMMIT_IMG = 9;
    public static final int GALLERY_COMMIT_IMG = 10;
    public static final int PHOTO_REQUEST_NEW = 11;
    /**
     * Request code passed with the runtime permission request in getPermissions.
     */
    private static final int TAKE_CAMERA_PICTURE = 1000;
    /**
     * Read once from DefineDBTools in initData; port also decides between FTP and SFTP when
     * uploading.
     */
    private String host, port, ftpName, psw, remotePath;//ftp上传参数
    // 本地用户头像保存路径
    private String userImageUrl = Environment.getExternalStorageDirectory().getPath() + "/limbung/LimbungHeadImage.png";

    /**
     * Static so the upload thread and NetworkUtils.updateUserInfo can post results back to this
     * screen; it is replaced each time initData runs.
     */
    public static Handler MyHandler;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_my_info, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // Each view must be found before initData, which writes into the TextViews and the image
        // view.
        rl_user_image = (RelativeLayout) findViewById(R.id.rl_user_image);
        rl_user_name = (RelativeLayout) findViewById(R.id.rl_user_name);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        riv_user_image = (RoundedImageView) findViewById(R.id.riv_user_image);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_address = (TextView) findViewById(R.id.tv_address);
        // The second title-bar menu is hidden and the title text is set on the views supplied by
        // BaseActivity.
        mMenuTwoTV.setVisibility(View.GONE);
        mTitleTV.setText("个人中心");

        // Order matters: initData fills the views, setOnClick makes the rows clickable, and
        // getPermissions only asks the system at runtime, so the head image shown here depends on
        // permissions already granted.
        initData();
        setOnClick();
        getPermissions();
    }

    private void initData() {
        // Any key missing from the preferences falls back to an empty string, so the views show
        // blank text rather than null.
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        mToken = preferences.getString("token", "");
        user_id = preferences.getString("user_id", "");
        name = preferences.getString("name", "");
        phone = preferences.getString("phoneNum", "");
        company = preferences.getString("company", "");
        address = preferences.getString("address", "");
        tv_user_name.setText(name);
        tv_phone.setText(phone);
        tv_company.setText(company);
        tv_address.setText(address);
        //获取ftp参数
        photoUri = Environment.getExternalStorageDirectory().getPath() + "/limbung/" + DBUtils.createRandomCharData(50) + ".png";
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "headImg");
        // Creates the handler on the UI thread, so the messages it handles can touch the views.
        MyHandler = new MyHandler();
        // The stored image address is loaded only when storage permission is already granted and
        // the address is non-empty; otherwise the default icon is shown.
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !TextUtils.isEmpty(preferences.getString("headImg", ""))) {
            Picasso.with(this)
                    .load(preferences.getString("headImg",""))
                    .placeholder(R.drawable.icon_default)
                    .into(riv_user_image);
        } else {
            riv_user_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
        }
    }

    private void setOnClick() {
        rl_user_image.setOnClickListener(this);
        rl_user_name.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_company.setOnClickListener(this);
        rl_address.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each text row opens the same editor with a "type" key and the current text; the request
        // codes 1 to 4 are sent along with them.
        switch (v.getId()) {
            case R.id.rl_user_image:
                showPhotoSelector();
                break;
            case R.id.rl_user_name:
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtra("type", "name");
                intent.putExtra("text", tv_user_name.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_phone:
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtra("type", "phone");
                intent.putExtra("text", tv_phone.getText().toString());
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_company:
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtra("type", "company");
                intent.putExtra("text", tv_company.getText().toString());
                startActivityForResult(intent, 3);
                break;
            case R.id.rl_address:
                intent = new Intent(this, InfoEditActivity.class);
                intent.putExtra("type", "address");
                intent.putExtra("text", tv_address.getText().toString());
                startActivityForResult(intent, 4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switch keys on the result code, not the request code, so InfoEditActivity must
        // finish with result code 1 to 4 to pick which field the "result" extra updates; an empty
        // result leaves the field unchanged.
        switch (resultCode) {
            case 1://修改用户名
                if (!TextUtils.isEmpty(data.getStringExtra("result"))) {
                    tv_user_name.setText(data.getStringExtra("result"));
                }
                break;
            case 2://修改电话
                if (!TextUtils.isEmpty(data.getStringExtra("result"))) {
                    tv_phone.setText(data.getStringExtra("result"));
                }
                break;
            case 3://修改单位
                if (!TextUtils.isEmpty(data.getStringExtra("result"))) {
                    tv_company.setText(data.getStringExtra("result"));
                }
                break;
            case 4://修改地址
                if (!TextUtils.isEmpty(data.getStringExtra("result"))) {
                    tv_address.setText(data.getStringExtra("result"));
                }
                break;
        }
        // The second switch handles the photo flow by request code, independent of the edit
        // results above.
        switch (requestCode) {
            case CODE_TAKE_PHOTO:

                // The camera wrote the full-size photo to photoUri because of the "output" extra
                // set in showPhotoSelector.
                if (resultCode == RESULT_OK) {//更换圆形头像
                    Bitmap bitmap = null;
                    ConvertDpAndPxHelp convertDpAndPxHelp = new ConvertDpAndPxHelp();
                    FileUtils fileUtils = new FileUtils();
                    // Reads the file scaled to about 80 dp square for this device's density, then
                    // compresses it and overwrites the same file at quality 100, so the upload
                    // sends the reduced image.
                    bitmap = fileUtils.readBitmapFromFileDescriptor(photoUri, ConvertDpAndPxHelp.Dp2Px(this, 80), ConvertDpAndPxHelp.Dp2Px(this, 80));
                    fileUtils = new FileUtils();
                    bitmap = fileUtils.compressImage(bitmap);//压缩
                    fileUtils = new FileUtils();
                    fileUtils.writeBitmapToFile(photoUri, bitmap, 100);

                    //上传至服务器
                    File file = new File(photoUri);
                    commitImgFile(photoUri);
                }
                break;
            // Gallery results on devices older than 4.4 go to the system cropper like the newer
            // path; the picked image's Uri is passed on.
            case PHOTO_REQUEST://Android 4.4以下使用
                if (data != null) {
                    photoClip(data.getData());
                }
                break;
            case PHOTO_CLIP://剪辑图片
                // The crop screen wrote its output to the photoUri that photoClip set, so that
                // file is uploaded.
                if (resultCode == RESULT_OK) {
                    commitImgFile(photoUri);
                }
                break;
            // Gallery results on 4.4 and later; a cancelled pick gives null data and nothing
            // happens.
            case PHOTO_REQUEST_NEW:
                if (data != null) {
                    photoClip(data.getData());
                }

                break;
        }
    }

    private void showPhotoSelector() {
        View popupWindowView = getLayoutInflater().inflate(R.layout.widget_choose_photo, null);
        // The popup fills the whole window, so taps outside its buttons land on ll_patent and
        // close it.
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout ll_patent = (LinearLayout) popupWindowView.findViewById(R.id.ll_patent);
        TextView tv_photograph = (TextView) popupWindowView.findViewById(R.id.tv_photograph);
        TextView tv_selector_photograph = (TextView) popupWindowView.findViewById(R.id.tv_selector_photograph);

        /**
         * @see 拍摄照片
         */
        tv_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the CAMERA permission is checked here; without it a toast asks the user to
                // grant it and the popup stays open.
                if (!checkCAMERA()) {
                    Toast.makeText(MyInfoActivity.this, "请打开摄像头和拍摄权限", Toast.LENGTH_SHORT).show();
                } else {
                    Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takeIntent.putExtra("crop", true);
                    Uri uri = Uri.fromFile(new File(photoUri));
                    // The "output" extra makes the camera save the full image into photoUri
                    // instead of returning a thumbnail.
                    takeIntent.putExtra("output", uri);
                    startActivityForResult(takeIntent, CODE_TAKE_PHOTO);
                    mPopupWindow.dismiss();
                }

            }
        });

        /**
         * @see 从相册选择
         */
        tv_selector_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both Android version branches send the same pick intent; only the request code
                // differs, and both codes route to photoClip.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("crop", true);
                intent.putExtra("return-data", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上
                    startActivityForResult(intent, PHOTO_REQUEST_NEW);
                } else {
                    startActivityForResult(intent, PHOTO_REQUEST);
                }

                mPopupWindow.dismiss();
            }
        });

        /**
         * @see 点击空白处关闭
         */
        ll_patent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // Focusable lets the popup take touches and the back key; showAtLocation anchors it to the
        // image row at the bottom of the screen.
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAtLocation(rl_user_image, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 上传头像
     *
     * @param filePath
     */
    private void commitImgFile(final String filePath) {
        // A new single-thread executor per upload keeps network work off the UI thread; shutdown
        // right after submit still lets the queued task finish and then frees the thread.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean isUpload = false;

                // Port "21" is treated as FTP and every other port as SFTP; the same host, user,
                // password and remote folder are used either way.
                if (port.equals("21")) {
                    isUpload = NetworkUtils.ftpUpload(host, port, ftpName, psw, remotePath, "", filePath, null);
                } else {
                    isUpload = NetworkUtils.sftpUpload(host, port, ftpName, psw, remotePath, "", filePath, null);
                }

                //头像上传成功，修改人员信息
                if (isUpload) {
                    File file = new File(filePath);
                    // Keeps the folder part of the stored image address and swaps in the uploaded
                    // file name. Example: "dir/old.png" has its last slash at index 3, giving
                    // "dir/" + "x.png" = "dir/x.png". With no slash, lastIndexOf is -1, the prefix
                    // is empty and only the file name is stored.
                    int indexOf = preferences.getString("headImg","").lastIndexOf("/");//从右边开始计数，计算赋值/的位置
                    String path = preferences.getString("headImg","").substring(0,indexOf+1);//截取到/的字符

                    String imgUrl =path + file.getName();//拼图片地址
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("headImg",imgUrl);
                    // commit writes synchronously, which is fine here because this runs on the
                    // upload thread.
                    edit.commit();
                    // Sends only the file name as the new headImg value; the result comes back as
                    // messages to MyHandler.
                    NetworkUtils.updateUserInfo(user_id, "headImg", file.getName(), DefineDBTools.getUrl(MyInfoActivity.this, "host"), MyHandler,mToken);
                }
            }
        });
        newSingleThreadExecutor.shutdown();
    }


    /**
     * 头像裁剪
     */
    private void photoClip(Uri uri) {
        try {
            // A local photoUri shadows the field while the crop intent is built; it is copied to
            // the field just before the crop screen starts.
            String photoUri = Environment.getExternalStorageDirectory().getPath() + "/limbung/" + DBUtils.createRandomCharData(50) + ".png";
            File cropPhoto = new File(photoUri);
            Uri imgUri = Uri.fromFile(cropPhoto);

            // System crop action with a 1:1 aspect ratio and a 300 by 300 PNG written to imgUri
            // rather than returned in the intent.
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            // The field must hold the crop output path before PHOTO_CLIP returns, because
            // onActivityResult uploads this.photoUri.
            this.photoUri = photoUri;
            startActivityForResult(intent, PHOTO_CLIP);
        } catch (Exception e) {
            Toast.makeText(MyInfoActivity.this, "裁剪图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 动态申请权限
    private void getPermissions() {
        // Runtime requests apply only from Android 6.0; a single missing permission among storage,
        // audio and camera re-requests all three together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            }, TAKE_CAMERA_PICTURE);
        }
    }


    //判断摄像头权限
    private boolean checkCAMERA() {
        // Checks the caller's or this app's camera permission and returns true only when it is
        // granted.
        String permission = "android.permission.CAMERA";
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取系统提供的路径
     *
     * @param type
     * @return
     */
    public Uri getMediaFileUri(int type) {
        File mediaFile = null;
        // 1.获取公共目录
        File mediaFileDir = new File(Environment.getExternalStorageDirectory(), "limbung");
        // 2.创建自订目录
        if (!mediaFileDir.exists()) {
            if (!mediaFileDir.mkdirs()) {
                return null;
            }
        }
        // 3.创建文件
        if (type == TYPE_TAKE_PHOTO) {
            mediaFile = new File(photoUri);
            return Uri.fromFile(mediaFile);
        }
        return null;
    }

    /**
     * 不同线程接收传递过来的参数
     */
    class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: -3 resets to the default icon, 1 installs the newly uploaded picture,
            // and 11 reloads from the local copy.
            switch (msg.what){
                case -3:
                    riv_user_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));

                    break;
                case 1:
                    // The old local head image is deleted first so the new picture replaces it at
                    // the same fixed path.
                    File usercandidate = new File(userImageUrl);
                    if (usercandidate.exists()) {
                        usercandidate.delete();
                    }

                    //将原来用户头像path处存入的拍照头像移入
                    FileUtils fileUtils = new FileUtils();
                    // Decodes the uploaded temporary file and rewrites it as PNG at userImageUrl;
                    // the temporary file is removed afterwards, so this must come before the
                    // delete.
                    fileUtils.writeBitmapToFile(userImageUrl, BitmapFactory.decodeFile(photoUri), 100);

                    //删除拍照的头像图片
                    File file = new File(photoUri);
                    if (file.exists()) {
                        file.delete();
                    }
                    //显示头像
                    riv_user_image.setImageBitmap(BitmapFactory.decodeFile(userImageUrl));

                    // The main screen is told to refresh its head image only if its handler
                    // currently exists.
                    if (PatrolMainActivity.mHandler != null) { PatrolMainActivity.mHandler.sendEmptyMessage(111); }//更新头像
                    break;

                // Shows the saved local head image if the file exists, otherwise the default icon.
                case 11:
                    File file1 = new File(userImageUrl);
                    //刷新用户头像
                    if(file1.exists()){
                        //显示头像
                        riv_user_image.setImageBitmap(BitmapFactory.decodeFile(userImageUrl));
                    }else{
                        riv_user_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
                    }


                    break;
            }
        }
    }
}
