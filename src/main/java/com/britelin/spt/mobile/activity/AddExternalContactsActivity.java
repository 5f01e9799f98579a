/*
 * Runs the form for adding an external contact: name, phone, email, company and an optional head
 * photo. A photo comes from the camera, which writes to photoUri, or from the gallery, which goes
 * through the system crop and moves photoUri to the crop file. commitPhotoUri is set only once a
 * photo is accepted. Submitting validates the fields, builds a JSON object and posts it along with
 * MyHandler. The handler then acts on result codes: 1 starts the photo upload, or skips straight
 * to 2 when there is no photo; 2 reports success, returns result 30 and finishes; -1 and -2 show
 * an error.
 */
package com.britelin.spt.mobile.activity;

import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.ConvertDpAndPxHelp;
import com.britelin.spt.mobile.utils.DBUtils;
import com.britelin.spt.mobile.utils.FileUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//新增联系人
public class AddExternalContactsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and routed in onActivityResult. Both gallery
     * codes end in photoClip, and the crop result returns as PHOTO_CLIP.
     */
    public static final int PHOTO_REQUEST = 7;// 相册
    public static final int CODE_TAKE_PHOTO = 6;// 相机
    public static final int PHOTO_CLIP = 8;// 裁剪
    public static final int PHOTO_REQUEST_NEW = 11;//选择图片19以上裁剪对应code

    private RoundedImageView iv_image;

    private EditText et_name;
    private EditText et_phone;
    private EditText et_email;
    private EditText et_company;
    /**
     * FTP connection settings, read once in initData. A port of exactly "21" selects plain FTP in
     * commitImgFile, and any other value selects SFTP.
     */
    private String host;
    private String port;
    private String ftpName;
    private String psw;
    private String remotePath;
    /**
     * Built in initData and shared by the network call, the upload thread and the handler itself,
     * which posts 2 to itself when there is no photo.
     */
    private Handler MyHandler;
    private ProgressDialog mDialog;
    /**
     * Stays null until a camera shot or crop returns RESULT_OK. Whether it is empty decides
     * whether the JSON gets a file name and whether an upload runs.
     */
    private String commitPhotoUri;
    /**
     * Fixed when the activity is built: a random 50-character name under the headImg folder.
     * photoClip replaces it with the crop path. Its last segment is what is sent, so
     * ".../headImg/abc.png" gives "abc.png".
     */
    private String photoUri = Environment.getExternalStorageDirectory().getPath() + "/limbung/headImg/" + DBUtils.createRandomCharData(50) + ".png";  //拍照保存图片路径
    private int isUploadSuccess = 0;
    /**
     * The whole string must be 11 digits starting 13, 15, 17 or 18. For example "13812345678"
     * passes, while "14812345678" and "+8613812345678" fail.
     */
    public static boolean isPhone(String inputText) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }
    private String userId;
    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_add_external_contacts, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // setOnClick must run after initView, because it needs iv_image. initView also creates
        // mDialog before any submit click can show it.
        changedMenu();
        initData();
        initView();
        setOnClick();
    }

    private void setOnClick() {
        iv_image.setOnClickListener(this);
    }

    /**
     * Turns the base class's second menu view into a wrap-content text button labelled submit. Its
     * clicks arrive in onClick as tv_menu_two.
     */
    private void changedMenu() {
        mMenuTwoTV.setBackground(null);
        mMenuTwoTV.setText("提交");
        mMenuTwoTV.setTextColor(getResources().getColor(R.color.white));
        mMenuTwoTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mMenuTwoTV.setOnClickListener(this);

        mTitleTV.setText("添加外部联系人");
    }

    private void initView() {
        iv_image = (RoundedImageView) findViewById(R.id.iv_image);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_email = (EditText) findViewById(R.id.et_email);
        et_company = (EditText) findViewById(R.id.et_company);

        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在添加.....");
    }

    /**
     * Each FTP setting is looked up by key. userId falls back to "" when "user_info" has no
     * user_id, and is sent as userInfoId.
     */
    private void initData() {
        host = DefineDBTools.getFTPUrl(this, "ip");
        port = DefineDBTools.getFTPUrl(this, "port");
        ftpName = DefineDBTools.getFTPUrl(this, "clientName");
        psw = DefineDBTools.getFTPUrl(this, "clientPwd");
        remotePath = DefineDBTools.getFTPUrl(this, "radius");
        MyHandler = new MyHandler();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
                showPhotoSelector();
                break;
            case R.id.tv_menu_two://提交
                // isInputValid returns true only when the name is filled in and the phone passes
                // isPhone. Submission goes ahead only in that case.
                if (isInputValid()) {
                    // The dialog stays up until the handler gets -1 or 2, or the upload thread
                    // finishes.
                    mDialog.show();
                    //开始提交基本信息
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name",et_name.getText().toString());
                    String phone = et_phone.getText().toString();
                    jsonObject.put("phone",phone);
                    jsonObject.put("email",et_email.getText().toString());
                    jsonObject.put("unit",et_company.getText().toString());
                    // Only the file name is sent; the file itself follows in a separate upload
                    // once the text data is accepted.
                    if (TextUtils.isEmpty(commitPhotoUri))
                        jsonObject.put("file","");
                    else
                    jsonObject.put("file",photoUri.substring(photoUri.lastIndexOf("/") + 1,photoUri.length()));
                    jsonObject.put("userInfoId", userId);
                    commitTextData(jsonObject);
                }

                break;
        }
    }

    /**
     * Checks run in order, and only the first failure is toasted. Email and company are optional
     * and never checked.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(et_name.getText())) {
            Toast.makeText(this, "请填写要添加的姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_phone.getText())) {
            Toast.makeText(this, "请填写要添加的手机号码", Toast.LENGTH_SHORT).show();
        } else if (isPhone(et_phone.getText().toString())) {
            return true;
        } else {
            Toast.makeText(this, "手机号不符合格式请重新输入", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Shows a full-screen chooser: one entry opens the camera, one opens the gallery, and tapping
     * the backdrop ll_patent just closes it.
     */
    private void showPhotoSelector() {
        View popupWindowView = getLayoutInflater().inflate(R.layout.widget_choose_photo, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout ll_patent = (LinearLayout) popupWindowView.findViewById(R.id.ll_patent);
        TextView tv_photograph = (TextView) popupWindowView.findViewById(R.id.tv_photograph);
        TextView tv_selector_photograph = (TextView) popupWindowView.findViewById(R.id.tv_selector_photograph);
        tv_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CAMERA permission only a toast is shown and the chooser stays open.
                // Otherwise the camera writes its full image straight to photoUri through
                // EXTRA_OUTPUT.
                if (!checkCAMERA()) {
                    Toast.makeText(AddExternalContactsActivity.this, "请打开摄像头和拍摄权限", Toast.LENGTH_SHORT).show();
                } else {
                    Intent takeIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    takeIntent.putExtra("crop", true);
                    Uri uri = Uri.fromFile(new File(photoUri));
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takeIntent, CODE_TAKE_PHOTO);
                    mPopupWindow.dismiss();
                }
            }
        });
        tv_selector_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                //打开系统相册
                intent.setType("image/*");
                intent.putExtra("crop", true);
                intent.putExtra("return-data", true);
                // The request code only depends on the API level; both results are handled the
                // same way and go on to the crop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent,PHOTO_REQUEST_NEW);
                } else {
                    startActivityForResult(intent, PHOTO_REQUEST);
                }
                mPopupWindow.dismiss();
            }
        });
        ll_patent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // A focusable popup takes key events, so the back key closes it instead of the activity.
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(popupWindowView);
    }

    /**
     * Checks the CAMERA permission with checkCallingOrSelfPermission and returns true only when it
     * is PERMISSION_GRANTED.
     */
    private boolean checkCAMERA() {
        String permission = "android.permission.CAMERA";
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
   /**
    * Uploads the photo to the remote "headImg" folder on a one-task executor. shutdown lets the
    * queued task finish and then ends the thread. The outcome is posted as 2 or -2 so the toast
    * and finish run through the handler.
    */
   private void commitImgFile(final String fileName) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                boolean isUpload = false;
                if (port.equals("21")) {
                    isUpload = NetworkUtils.ftpUpload(host, port, ftpName, psw, DefineDBTools.getFTPUrl(AddExternalContactsActivity.this, "headImg"), "", fileName, null);
                }else {
                    isUpload = NetworkUtils.sftpUpload(host, port, ftpName, psw, DefineDBTools.getFTPUrl(AddExternalContactsActivity.this, "headImg"), "", fileName, null);
                }
                mDialog.dismiss();
                if (isUpload) {
                    MyHandler.sendEmptyMessage(2);
                } else {
                    MyHandler.sendEmptyMessage(-2);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Posts the contact JSON to the configured "host" URL and passes MyHandler for the result.
     */
    private void commitTextData(JSONObject jsonObject) {
        NetworkUtils.createExternalUserInfo(jsonObject,DefineDBTools.getUrl(this,"host"),MyHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_TAKE_PHOTO:
                // A cancelled shot leaves commitPhotoUri unchanged, so no photo is submitted.
                if (resultCode == RESULT_OK) {
                    commitPhotoUri = photoUri;
                    //这里进行压缩图片操作
                    ConvertDpAndPxHelp dpHelper = new ConvertDpAndPxHelp();
                    FileUtils fileUtils = new FileUtils();
                    // Shrinks the shot: it is decoded at about an 80dp square, compressed, and
                    // written back over photoUri at quality 100, so the uploaded file is the small
                    // one.
                    Bitmap bitmap = fileUtils.readBitmapFromFileDescriptor(photoUri, dpHelper.Dp2Px(this, 80), dpHelper.Dp2Px(this, 80));
                    fileUtils = new FileUtils();
                    bitmap = fileUtils.compressImage(bitmap);
                    fileUtils = new FileUtils();
                    fileUtils.writeBitmapToFile(photoUri, bitmap, 100);
                    File file = new File(photoUri);
                    iv_image.setImageBitmap(BitmapFactory.decodeFile(photoUri));
                }
                break;
            case PHOTO_REQUEST:
                // A cancelled pick returns null data and skips the crop.
                if (data!=null)
                    photoClip(data.getData());
                break;
            case PHOTO_CLIP:
                // photoUri already points to the crop output set in photoClip. A cancelled crop
                // falls back to the previously chosen photo.
                if (resultCode == RESULT_OK) {
                    commitPhotoUri = photoUri;
                    iv_image.setImageBitmap(BitmapFactory.decodeFile(photoUri));
                } else if (commitPhotoUri != null) {
                    photoUri = commitPhotoUri;
                }
                break;
            case PHOTO_REQUEST_NEW:
                if (data!=null)
                photoClip(data.getData());
                break;
        }
    }

    //剪切图片
    private void photoClip(Uri uri) {
        try{
        String cropNamePath = Environment.getExternalStorageDirectory().getPath() + "/limbung/headImg/" + DBUtils.createRandomCharData(50) + ".png";
        File CropPhoto = new File(cropNamePath);//这里的cropPhoto对应着String cropNamePath，路径；
        Uri cropImageUri = Uri.fromFile(CropPhoto);

        //系统自带剪切
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // Set once the crop has started, so PHOTO_CLIP and the later upload read the crop output.
        startActivityForResult(intent, PHOTO_CLIP);
        photoUri = cropNamePath;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the result codes on the thread the handler was built on: -2 photo upload failed, -1
     * server error text in obj, 1 contact saved, 2 all done.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -2:
                    Toast.makeText(AddExternalContactsActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    isUploadSuccess = 0;
                    Toast.makeText(AddExternalContactsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
                case 1:
                    isUploadSuccess = 1;
                    // Sends 2 to itself when there is no photo, so a contact without a picture
                    // finishes the same way as one whose upload succeeded.
                    if (!TextUtils.isEmpty(commitPhotoUri)) {
                        commitImgFile(photoUri);
                    } else {
                        MyHandler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    Toast.makeText(AddExternalContactsActivity.this, "新增外部联系人成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // Result code 30 tells the caller a contact was added.
                    setResult(30,intent);
                    mDialog.dismiss();
                    finish();
                    break;
            }
        }
    }
}
