/*
 * Runs the sign-in screen where a user picks a sign status, optionally a patrol route, and submits
 * the sign with the current position. initFindView loads the "signStatus" Configs rows, sorts them
 * and shows them as a two-column radio grid whose selection lives in mStatus and signStatus.
 * Picking a row whose valC is 1 fetches plans on the pool; MyHandler then shows a route dialog
 * that sets planId. Tapping signInTextView runs sign(), which validates position, route and, for
 * valA 1, the distance to a sign point before calling NetworkUtils.signWork on the pool.
 * Background work reports back only through mHandler, so every dialog and field update happens in
 * handleMessage on the UI thread.
 */
package com.britelin.spt.mobile.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.PatrolTaskAdapter;
import com.britelin.spt.mobile.adapter.SignAdapter;
import com.britelin.spt.mobile.base.BaseActivity;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.db.WorkDBTools;
import com.britelin.spt.mobile.entity.Configs;
import com.britelin.spt.mobile.service.GPSService;
import com.britelin.spt.mobile.service.LHLocationServices;
import com.britelin.spt.mobile.utils.DensityUtils;
import com.britelin.spt.mobile.utils.ExitApplication;
import com.britelin.spt.mobile.utils.GPSUtils;
import com.britelin.spt.mobile.utils.NetworkUtils;
import com.britelin.spt.mobile.utils.ViewUtils;
import com.britelin.spt.mobile.utils.trans.TransPoint;
import com.britelin.spt.mobile.utils.trans.TransUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 签到
 */

public class SignInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created during construction, so it is bound to the UI thread's looper; pool tasks and the
     * OkHttp callback in getMap post here instead of touching views directly.
     */
    private Handler mHandler = new MyHandler();
    private PatrolTaskAdapter mPatrolTaskAdapter;
    /**
     * Route list position to selected flag for the route dialog; after a tap exactly one key is
     * true.
     */
    private HashMap<Integer, Boolean> mRoadStatus;
    /**
     * Grid position to selected flag; keys are positions in the sorted mData, so the adapter draws
     * the radio at that slot.
     */
    private HashMap<Integer, Boolean> mStatus;
    /**
     * Position of the route most recently tapped in the dialog, copied into roadStatus once planId
     * is committed.
     */
    private int oldRoadStatus;
    private int roadStatus;
    private RecyclerView mContentRV;

    private SignAdapter mSignAdapter;
    private Dialog mDialog, mDialogSignFail;
    private ProgressDialog progressDialog;
    private View mSignFailView;
    private TextView mHintTV;
    private final Long START_TIME = System.currentTimeMillis();

    private String TAG = "SignInActivity";
    /**
     * Empty means no route chosen; sign() refuses a route-requiring status until this is set, and
     * choosing a status without routes resets it to "".
     */
    private String planId = "";
    private String oldPlanId = "";
    private String userId, staffId, organization, mToken;
    /**
     * Position in mData of the tapped status; it stays 0 until the user taps, whichever entry was
     * preselected from the stored status.
     */
    private int signStatus;//签到状态
    /**
     * Notification id cancelled when the screen opens.
     */
    private int signInNotify = 0;

    private long gpsTime = 0;
    private long networkTime = 0;
    private List<Configs> mData = new ArrayList<>();
    /**
     * Sign point fetched by getMap, with keys lon, lat and range; sign() uses it only when the
     * database has no position for the organization.
     */
    private Map mDigiMap = new HashMap<>();
    /**
     * Cached pool created in initFindView and shut down in onDestroy; all plan and sign requests
     * run on it.
     */
    ExecutorService pool;
    /**
     * Never assigned in this class, so signWork always receives 0 here.
     */
    long time = 0;
    /**
     * Coordinates are fields so the pool runnables in sign() read the values captured at the
     * moment of the tap.
     */
    double longitude = 0;
    double latitude = 0;
    double altitude = 0;
    private String url;
    private TextView signInTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ExitApplication.getInstance().addActivty(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.sign_in, null);
    }

    @Override
    protected void initFindView(Bundle savedInstanceState) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification posted under id signInNotify (0).
        manager.cancel(signInNotify);


        // The failure dialog is built once; sign() only rewrites mHintTV and shows it when the
        // user is outside the allowed radius.
        mSignFailView = getLayoutInflater().inflate(R.layout.widget_warring, null);
        mDialogSignFail = ViewUtils.getDialog(this, mSignFailView);
        mDialogSignFail.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mHintTV = (TextView) mSignFailView.findViewById(R.id.tv_hint);
        mHintTV.setVisibility(View.VISIBLE);
        TextView mWarringTV = (TextView) mSignFailView.findViewById(R.id.tv_warring_message);
        mWarringTV.setText("签到失败");
        TextView closeTv = (TextView) mSignFailView.findViewById(R.id.tv_close);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogSignFail.dismiss();
            }
        });

        // Host URL for NetworkUtils calls; when isSync is true the host is read again and kept
        // only if non-null.
        url = DefineDBTools.getUrl(SignInActivity.this, "host");
        if (DefineDBTools.isSync(getApplicationContext()))  // 同步数据
        {
            String url2 = DefineDBTools.getUrl(getApplicationContext(), "host");
            if (url2 != null)
                url = url2;
        }

        // Identity and token for every request; missing keys become empty strings.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        staffId = preferences.getString("staffId", "");
        organization = preferences.getString("organization", "");
        mToken = preferences.getString("token", "");

        pool = Executors.newCachedThreadPool();
        mTitleTV.setText("签到");
        // Each Configs row drives sign(): valA 1 selects the geofence path, valB is the status
        // code sent and stored, valC 1 requires a route, valD 1 sends no coordinates and valE is
        // the sort key.
        mData = DefineDBTools.getConfigsByDetailEnName(SignInActivity.this, "signStatus");
        mStatus = new HashMap<>();
        mRoadStatus = new HashMap<>();
        // With no configs the grid and the sign button listener are never set up, so signing is
        // impossible from this screen.
        if (mData != null && mData.size() > 0) {

            // Stored status maps to a grid slot: "0"→0, "1"→1, "2"→2, "-2"→3, "-1"→4, anything
            // else→0; the put adds that key even when mData has fewer rows.
            String status = WorkDBTools.getStatus(SignInActivity.this);

            for (int i = 0; i < mData.size(); i++) {
                mStatus.put(i, false);
            }

            switch (status) {
                case "0":
                    mStatus.remove(0);
                    mStatus.put(0, true);
                    break;
                case "1":
                    mStatus.remove(1);
                    mStatus.put(1, true);
                    break;
                case "2":
                    mStatus.remove(2);
                    mStatus.put(2, true);
                    break;
                case "-2":
                    mStatus.remove(3);
                    mStatus.put(3, true);
                    break;
                case "-1":
                    mStatus.remove(4);
                    mStatus.put(4, true);
                    break;
                default:
                    mStatus.remove(0);
                    mStatus.put(0, true);
                    break;
            }

            // Sorts descending by valE parsed as an integer, e.g. valE 1, 3, 2 gives 3, 2, 1;
            // comparing instead of subtracting avoids overflow, and a non-numeric valE throws
            // NumberFormatException.
            Collections.sort(mData, new Comparator<Configs>() {
                @Override
                public int compare(Configs lhs, Configs rhs) {
                    return Integer.valueOf(lhs.getValE()) > Integer.valueOf(rhs.getValE()) ? -1 :
                            Integer.valueOf(lhs.getValE()) < Integer.valueOf(rhs.getValE()) ? 1 : 0;
                }
            });

            mContentRV = (RecyclerView) findViewById(R.id.rv_content);
            // Two status buttons per row.
            final GridLayoutManager mGridLayoutManager = new GridLayoutManager(SignInActivity.this, 2);
            mContentRV.setLayoutManager(mGridLayoutManager);
            mSignAdapter = new SignAdapter(SignInActivity.this, mData, mStatus);
            mSignAdapter.setOnItemClickListener(new SignAdapter.OnItemClickListener() {
                @Override
                public void setOnItemClickListener(View view, int position) {
                    // Any tap updates signStatus, even on the already selected entry, so the route
                    // fetch below also repeats on re-tap.
                    signStatus = position;
                    if (!mStatus.get(position)) {
                        // Clears every key 0..size-1 so only the tapped position stays selected.
                        for (int i = 0; i < mStatus.size(); i++) {
                            mStatus.put(i, false);
                        }

                        mStatus.put(position, true);

                        mSignAdapter.setClickRadio(mStatus);
                        mSignAdapter.notifyDataSetChanged();
                    }

                    // Statuses needing a route load the user's plans in the background; the reply
                    // arrives as SUCCESS or FAIL in MyHandler, which closes or relabels this
                    // progress dialog.
                    if (Integer.valueOf(mData.get(signStatus).getValC()) == 1) {
                        progressDialog = new ProgressDialog(SignInActivity.this);
                        progressDialog.setMessage("正在加载路线...");
                        progressDialog.show();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                NetworkUtils.getPlansByUserId(getApplicationContext(), SignInActivity.this.url, mHandler, userId, mToken);
                                Log.i("getPlansByUserId", userId);
                            }
                        });
                    } else {
                        // Drops a route picked under another status so it is not sent with this
                        // one.
                        planId = "";
                    }
                }
            });
            mContentRV.setAdapter(mSignAdapter);
            signInTextView = (TextView) findViewById(R.id.signInTextView);
            signInTextView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new tasks from starting; requests already running still finish and post to
        // mHandler.
        if (pool != null && !pool.isShutdown()) {
            pool.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInTextView:
                sign();
                break;
            default:

                break;
        }
    }

    /**
     * Message codes: 0 plan list, -1 plan load failure, 2/3/4 sign success, refusal and error, 10
     * delayed close after an error, 15 sign point from getMap, 16 toast text.
     */
    class MyHandler extends Handler {
        final int SUCCESS = 0;
        final int FAIL = -1;

        final int SIGN_SUCCESS = 2;
        final int SIGN_FAIL = 3;
        final int SIGN_ERROR = 4;

        MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    // Each plan map's "id" is compared with planId so a route chosen earlier is
                    // preselected when the dialog reopens.
                    List<Map<String, String>> historyList = (List<Map<String, String>>) msg.obj;
                    if (historyList != null && historyList.size() > 0) {
                        for (int i = 0; i < historyList.size(); i++) {
                            Map<String, String> map = historyList.get(i);
                            if (!TextUtils.isEmpty(planId) && map.get("id").equals(planId)) {
                                mRoadStatus.put(i, true);
                            } else {
                                mRoadStatus.put(i, false);
                            }
                        }

                        // A new dialog and adapter are built on every successful load, replacing
                        // mDialog and mPatrolTaskAdapter.
                        final View patrolTask = getLayoutInflater().inflate(R.layout.widget_choice_patrol_task, null);
                        mDialog = ViewUtils.getDialog(SignInActivity.this, patrolTask);
                        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        TextView mCloseTV = (TextView) patrolTask.findViewById(R.id.tv_close);
                        mCloseTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDialog.dismiss();
                            }
                        });

                        TextView mFinishTV = (TextView) patrolTask.findViewById(R.id.tv_finish);
                        // No confirm button: tapping a route commits it and closes the dialog.
                        mFinishTV.setVisibility(View.GONE);
                        RecyclerView mPatrolTaskRV = (RecyclerView) patrolTask.findViewById(R.id.rv_patrol_task);
                        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(SignInActivity.this);
                        mPatrolTaskAdapter = new PatrolTaskAdapter(SignInActivity.this, historyList, mRoadStatus);
                        mPatrolTaskRV.setLayoutManager(mLayoutManager);
                        mPatrolTaskAdapter.setOnItemClickListener(new PatrolTaskAdapter.OnItemClickListener() {
                            @Override
                            public void setOnItemClickListener(View v, int position) {
                                // The plan id comes from the tag on the row's tv_road_name view,
                                // not from historyList.
                                TextView idTextView = (TextView) v.findViewById(R.id.tv_road_name);
                                oldPlanId = idTextView.getTag().toString();
                                oldRoadStatus = position;
                                if (!mRoadStatus.get(position)) {
                                    for (int i = 0; i < mRoadStatus.size(); i++) {
                                        mRoadStatus.put(i, false);
                                    }

                                    mRoadStatus.put(position, true);

                                    mPatrolTaskAdapter.setClickRadio(mRoadStatus);
                                    mPatrolTaskAdapter.notifyDataSetChanged();
                                }

                                // Selection is committed on every tap, including a tap on the row
                                // already selected.
                                planId = oldPlanId;
                                roadStatus = oldRoadStatus;
                                // Closes the dialog 100 ms later so the radio change is visible
                                // first; Dialog.dismiss accepts calls from the Timer thread, and
                                // the Timer cancels itself so its thread ends.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        mDialog.dismiss();
                                    }
                                }, 100);

                            }
                        });

                        mPatrolTaskRV.setAdapter(mPatrolTaskAdapter);
                        // Height is 40 dp plus 30 dp per plan up to ten plans, e.g. 4 plans give
                        // 40 + 120 = 160 dp; beyond ten it stays at 340 dp and the list scrolls.
                        if (historyList.size() <= 10)
                            mPatrolTaskRV.getLayoutParams().height = DensityUtils.Dp2Px(SignInActivity.this, 40) + DensityUtils.Dp2Px(SignInActivity.this, 30) * (historyList.size());
                        else
                            mPatrolTaskRV.getLayoutParams().height = DensityUtils.Dp2Px(SignInActivity.this, 40) + DensityUtils.Dp2Px(SignInActivity.this, 300);
                        mDialog.show();
                    } else {
                        // An empty list keeps the loading dialog open with a no-route message
                        // until the user dismisses it.
                        progressDialog.setMessage("无分配路线");
                        progressDialog.show();
                    }

                    break;
                case FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Only relabels the dialog; it stays open until the user dismisses it.
                        progressDialog.setMessage("数据加载失败");
                    }
                    break;

                case SIGN_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage("签到成功");
                    }
                    // Stores the submitted status code valB locally for this user before leaving
                    // the screen.
                    WorkDBTools.add(SignInActivity.this, mData.get(signStatus).getValB(), userId);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    Toast.makeText(SignInActivity.this, "签到成功", Toast.LENGTH_LONG).show();
                    finish();
                    finish();
                    break;
                case SIGN_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Server refusal text from msg.obj is shown, and touching outside now
                        // closes the dialog.
                        progressDialog.setCanceledOnTouchOutside(true);
                        progressDialog.setMessage((String) msg.obj);
                    }
                    break;
                case SIGN_ERROR:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage("请求失败,请稍后重试");
                        // Shows the error, then code 10 closes the dialog after two seconds.
                        sendEmptyMessageDelayed(10, 2000);
                    }
                    break;
                case 10:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    break;
                case 15:
                    // Replaces any earlier sign point, storing allowRadii as "range"; sign() runs
                    // again and, finding mDigiMap filled, goes on to the distance check instead of
                    // calling getMap again.
                    if (mDigiMap != null) {
                        mDigiMap.clear();
                    }
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String lon = jsonObject.getString("lon");
                    String lat = jsonObject.getString("lat");
                    String range = jsonObject.getString("allowRadii");
                    mDigiMap.put("lon", lon);
                    mDigiMap.put("lat", lat);
                    mDigiMap.put("range", range);
                    sign();
                    break;
                case 16:
                    // Failure text from getMap, either its fixed network error or the server's
                    // "msg".
                    Toast.makeText(SignInActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void sign() {
        SharedPreferences shared = this.getSharedPreferences("location", Context.MODE_PRIVATE);
        String locationJSON = shared.getString("locationJSON", "");
        JSONObject locationJsonObject = JSON.parseObject(locationJSON);
        // GPSService coordinates are preferred; only when both are exactly 0 are
        // LHLocationServices values used.
        longitude = GPSService.mlongitude;
        latitude = GPSService.mlatitude;
        altitude = GPSService.maltitude;
        if (GPSService.mlongitude == 0 && GPSService.mlatitude == 0) {
            longitude = LHLocationServices.mlongitude;
            latitude = LHLocationServices.mlatitude;
            altitude = LHLocationServices.maltitude;
        }
        Map<String, String> locationmap = new HashMap<>();
        locationmap.clear();
        // Sign point configured for the user's organization (else the one getMap fetched).
        locationmap = DefineDBTools.getPositionByOrganization(this, organization);

        // valA of the chosen status picks the path: 1 checks distance to a sign point, anything
        // else goes by valB, valC and valD.
        String signDigiMap = mData.get(signStatus).getValA();
        if (Integer.valueOf(signDigiMap) == 1) { //卫星定位&电子围栏
            // No station for the organization: the user's sign point is asked of the server (getMap; its 15 signs again).
            if (locationmap == null || locationmap.isEmpty()) {
                // The first tap with no stored point only starts getMap and returns; message 15
                // fills mDigiMap and calls sign() again.
                if (mDigiMap.isEmpty()) {
                    getMap(userId);
                    return;
                }
                locationmap = mDigiMap;
            }
            if (locationmap != null && !locationmap.isEmpty()) {
                String lon = locationmap.get("lon").toString();
                String lat = locationmap.get("lat").toString();
                // Both the sign point and the current position go through
                // TransUtil.tracnsToWGS1984 before the distance, and getY is passed before getX
                // for each point.
                TransPoint taget84 = TransUtil.tracnsToWGS1984(Double.parseDouble(lon), Double.parseDouble(lat));
                TransPoint point84 = TransUtil.tracnsToWGS1984(longitude, latitude);
                double distance = GPSUtils.DistanceOfTwoPoints(taget84.getY(), taget84.getX(), point84.getY(), point84.getX());
                if (Integer.valueOf(signDigiMap) == 1) {
                    // range must parse as an int; e.g. range "200" with a distance of 250.3 shows
                    // the failure dialog with 250.3 m and stops.
                    if (distance > Integer.parseInt(locationmap.get("range"))) {
                        Log.e("my_log", "距离：" + distance);
                        mHintTV.setText("你偏离签到位置" + distance + "米，无法签到," + "当前纬度：" + latitude + ",当前经度：" + longitude);
                        mDialogSignFail.show();

                        return;
                    }
                }
            }
            // Both coordinates below 1 counts as no position fix, e.g. the 0, 0 defaults before
            // any fix arrives.
            if (longitude < 1 && latitude < 1) {
                Toast.makeText(this, "签到失败，请到宽阔区域进行定位签到", Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = new ProgressDialog(SignInActivity.this);
                progressDialog.setMessage("正在签到...");
                progressDialog.show();
                //签入
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This path does not require a route, so planId may be empty.
                        NetworkUtils.signWork(SignInActivity.this, userId, mData.get(signStatus).getValB(), planId, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(altitude), time, "驾车", mHandler,
                                mToken);
                    }
                });
            }
        } else {
            // valB 0 skips route and road-inspection rules and only needs a position fix.
            if (Integer.valueOf(mData.get(signStatus).getValB()) != 0) { //签入
                Log.e("my_log", "planId:" + planId);
                // The position check comes before the route check, so with no fix the user is told
                // to relocate even if no route is chosen.
                if (Integer.valueOf(mData.get(signStatus).getValC()) == 1) { //需要先选择路线
                    if (longitude < 1 && latitude < 1) {
                        Toast.makeText(this, "签到失败，请到宽阔区域进行定位签到", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!planId.equals("")) {
                        progressDialog = new ProgressDialog(SignInActivity.this);
                        progressDialog.setMessage("正在签到...");
                        progressDialog.show();
                        // While signing on a route the dialog cannot be closed by touching
                        // outside.
                        progressDialog.setCanceledOnTouchOutside(false);
                        //签入
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println();
                                NetworkUtils.signWork(SignInActivity.this, userId, mData.get(signStatus).getValB(), planId, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(altitude), time, "驾车", mHandler,
                                        mToken);
                            }
                        });
                    } else {
                        Toast.makeText(this, "请选择路线", Toast.LENGTH_LONG).show();
                    }

                } else {  //判断是否使用路面巡检

                    // The dialog opens before the valD check; the normal path dismisses it again
                    // if there is no fix.
                    progressDialog = new ProgressDialog(SignInActivity.this);
                    progressDialog.setMessage("正在签到...");
                    progressDialog.show();
                    if (Integer.valueOf(mData.get(signStatus).getValD()) == 1) { //走路面巡检
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Road inspection sends empty coordinate strings, so it needs no
                                // position fix.
                                NetworkUtils.signWork(SignInActivity.this, userId, mData.get(signStatus).getValB(), planId, "", "", "", time, "驾车", mHandler,
                                        mToken);
                            }
                        });
                    } else { //正常签到
                        if (longitude < 1 && latitude < 1) {
                            progressDialog.dismiss();
                            Toast.makeText(this, "签到失败，请到宽阔区域进行定位签到", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //签入
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                NetworkUtils.signWork(SignInActivity.this, userId, mData.get(signStatus).getValB(), planId, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(altitude), time, "驾车", mHandler,
                                        mToken);
                            }
                        });
                    }

                }
            } else {
                if (longitude < 1 && latitude < 1) {
                    Toast.makeText(this, "签到失败，请到宽阔区域进行定位签到", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new ProgressDialog(SignInActivity.this);
                    progressDialog.setMessage("正在签到...");
                    progressDialog.show();
                    //签入
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.signWork(SignInActivity.this, userId, mData.get(signStatus).getValB(), planId, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(altitude), time, "驾车", mHandler,
                                    mToken);
                        }
                    });
                }
            }
        }

    }

    /**
     * Asks the server for the user's sign point; the host is re-read from the database and staffId
     * is given userId, not the staffId field.
     */
    private void getMap(String userId) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(DefineDBTools.getUrl(this, "host") + "api/patrol/getSignPoint?staffId=" + userId)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on its own thread, so results reach the UI only as messages
        // 15 or 16 to mHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SignInActivity", String.valueOf(e.getMessage()));
                mHandler.obtainMessage(16, "请求失败,请稍后重试").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string; success 1 sends the "data" object to code
                // 15.
                String str = response.body().string();
                JSONObject jsonData = JSONObject.parseObject(str);
                if (jsonData.getInteger("success") == 1) {
                    JSONObject jsonObject = jsonData.getJSONObject("data");
                    Message message = new Message();
                    message.what = 15;
                    message.obj = jsonObject;
                    mHandler.sendMessage(message);
                } else {
                    // error text is shown as a toast
                    Message message = new Message();
                    message.what = 16;
                    message.obj = jsonData.getString("msg");
                    mHandler.sendMessage(message);
                }
            }
        });
    }
}
