/*
 * Builds the download address once, then fetches it asynchronously with OkHttp into a local file
 * named after the filename extra. Network callbacks run off the UI thread, so every status change
 * and the final display go through runOnUiThread. After a successful save, show picks how to
 * present the file by its extension. The open button works independently of the download and hands
 * the URL to any app that can view it.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.entity.Configs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows one attached file. Extras: "filename" and "filePath" (a full URL, or a name on the image host).
 * The file is downloaded into the app's files folder; pictures and text files are shown here, and any
 * file can be handed to another app through its URL.
 */
public class CheckFlieActivity extends BaseActivity {

    private TextView mStateTV;
    private String mUrl;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_check_file, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        // String.valueOf turns a missing extra into the text null, so the later string calls never
        // meet a null reference.
        final String name = String.valueOf(getIntent().getStringExtra("filename"));
        String path = String.valueOf(getIntent().getStringExtra("filePath"));
        mTitleTV.setText("查看附件");
        mMenuTwoTV.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_file_name)).setText(name);
        mStateTV = (TextView) findViewById(R.id.tv_file_state);
        // Any path starting with http, including https, is used as given. Otherwise it is appended
        // to the image host, so a path P with host value V becomes V/P.
        mUrl = path.startsWith("http") ? path : imageHost() + path;
        findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            }
        });
        // Uses the external files/files folder when it is available, else internal storage; a file
        // with the same name overwrites an earlier download.
        final File file = new File(getExternalFilesDir("files") != null ? getExternalFilesDir("files") : getFilesDir(), name);
        mStateTV.setText("正在下载…");
        new OkHttpClient().newCall(new Request.Builder().url(mUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showState("下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closed here because the body is not read on this path; response.code can
                    // still be read after closing.
                    response.close();
                    showState("下载失败：" + response.code());
                    return;
                }
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    // Deletes the partly written file before the error is reported.
                    file.delete();
                    showState("下载失败：" + e.getMessage());
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(file);
                    }
                });
            }
        });
    }

    private String imageHost() {
        // Uses the first eventPicHost config row with a slash added; without one it falls back to
        // the string resource as it stands.
        List<Configs> configs = DefineDBTools.getConfigsByDetailEnName(this, "eventPicHost");
        if (configs != null && configs.size() > 0) {
            return configs.get(0).getVal() + "/";
        }
        return getResources().getString(R.string.web_image_server_url);
    }

    private void showState(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTV.setText(text);
            }
        });
    }

    private void show(File file) {
        String name = file.getName().toLowerCase();
        // Size in whole kilobytes by integer division: 1500 bytes shows as 1 KB.
        mStateTV.setText("已保存到 " + file.getAbsolutePath() + "（" + file.length() / 1024 + " KB）");
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".gif")) {
            ImageView image = (ImageView) findViewById(R.id.iv_file);
            image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            image.setVisibility(View.VISIBLE);
        } else if (name.endsWith(".txt") || name.endsWith(".csv") || name.endsWith(".json") || name.endsWith(".xml") || name.endsWith(".log")) {
            // For text types it reads at most 256 KB in a single read call. len is clamped at 0,
            // so a -1 from read gives empty text. Other extensions get only the status line.
            byte[] data = new byte[(int) Math.min(file.length(), 256 * 1024)];
            try (InputStream in = new FileInputStream(file)) {
                int len = in.read(data);
                TextView text = (TextView) findViewById(R.id.tv_file_text);
                text.setText(new String(data, 0, Math.max(len, 0), "UTF-8"));
                text.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                mStateTV.setText("文件读取失败");
            }
        }
    }
}
