/*
 * Lists the .shp files and subfolders of the directory passed in the "path" extra, so the user can
 * browse folders or pick a shapefile. initFindView reads the path, and getSDcard fills the shared
 * files array. MyAdapter draws its rows from that array, and the click listener uses the same
 * array. Tapping a folder opens a new instance of this activity on that folder, while tapping a
 * shapefile returns its path through showSHP.
 */
package com.britelin.spt.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.utils.ExitApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 描述：查询sd卡中.shp文件
 */
public class DataImportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entries of currentDir that pass myFileFilter. getSDcard fills it, and both MyAdapter and the
     * click listener read it by position, so it must be set before the adapter is attached.
     */
    File[] files;
    /**
     * One Intent is reused for every folder tap, and each tap overwrites its "path" extra before
     * starting the next instance.
     */
    Intent intents = new Intent();
    File currentDir;
    ListView lvfile;
    private TextView tv1;
    String path;
    private BufferedReader reader;
    private FileInputStream in;
    private FileOutputStream out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ExitApplication.getInstance().addActivty(this);
        super.onCreate(savedInstanceState);
    }

    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dataimport, null);
    }

    protected void initFindView(Bundle savedInstanceState) {
        mTitleTV.setText("选择文件象");
        mMenuTwoTV.setVisibility(View.GONE);
        tv_r.setVisibility(View.VISIBLE);
        tv_r.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.tv);
        lvfile = (ListView) findViewById(R.id.lvfiles);

        // An empty extra falls back to /mnt/sdcard as the folder to list.
        String compath = getIntent().getStringExtra("path");
        if (compath == "" || compath.equals("")) {
            compath = "/mnt/sdcard";
        }
        tv.setText("本地路径:" + compath);
        currentDir = new File(compath);
        // When listing fails, getSDcard has already shown a toast, and the list gets no adapter
        // and no click handling.
        if (getSDcard() != 0) {
            lvfile.setAdapter(new MyAdapter());
            lvfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A name containing ".shp" ends the browse and hands back its absolute path.
                    // Any other entry's path opens a new instance of this activity, which lists
                    // that entry as currentDir.
                    if (files[position].getName().indexOf(".shp") != -1) {
                        showSHP(files[position].getAbsolutePath());
                    } else {
                        path = files[position].getAbsolutePath();
                        ((TextView) view.findViewById(R.id.tvfile)).setText(path);
                        intents.putExtra("path", path);
                        intents.setClass(DataImportActivity.this,
                                DataImportActivity.class);
                        DataImportActivity.this.startActivity(intents);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_r:
                finish();
                break;
            default:
                break;
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }

    public class MyAdapter extends BaseAdapter {
        public int getCount() {
            Log.e("---getCount", "" + files.length);
            return files.length;
        }

        public Object getItem(int position) {
            return files[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and shows only the entry's name, not its path.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            view = getLayoutInflater().inflate(R.layout.filerowlayout, null);
            tv1 = (TextView) view.findViewById(R.id.tvfile);
            tv1.setText(files[i].getName());
            return view;
        }
    }

    /**
     * 过滤文件，只显示.shp文件和目录
     */
    public class myFileFilter implements FileFilter {
        /**
         * Matches ".shp" anywhere in the lower-cased name, so both "Roads.SHP" and "roads.shp.xml"
         * pass, as does every directory.
         */
        public boolean accept(File file) {
            return (file.getName().toLowerCase().contains(".shp") || file.isDirectory());
        }
    }

    /**
     * Returns 0 when File.listFiles gives null, which happens when currentDir is missing, is not a
     * directory, or cannot be read. An empty folder yields an empty array and still returns 1.
     */
    public int getSDcard() {
        files = currentDir.listFiles(new myFileFilter());
        if (files == null || files.equals(null)) {
            Toast.makeText(this, "sd卡里面没有数据", Toast.LENGTH_LONG).show();
            return 0;
        }
        return 1;
    }

    /**
     * Result code 3, with the path under "result", is what DataManagementActivity waits for before
     * passing the path on to its own caller.
     */
    public void showSHP(String string) {
        Intent i = new Intent();
        i.putExtra("result", string);
        setResult(3, i);
        finish();
    }


}
