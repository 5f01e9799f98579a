/*
 * Shows one pest record held in the static json object: a banner of its photos at the top and a
 * list of its approval entries below. onCreateView turns json's "photo" array into full image URLs
 * for the banner, so json must be set before the view is created. onResume then reads
 * "approveMsg", keeps only entries whose status is "3" or "4", and hands them to the inner
 * PestTaskAdapter. The adapter picks a row layout from each entry's status and fills it from both
 * the entry and the shared json. Tapping a banner photo or a row photo opens PreviewActivity with
 * request code 103.
 */
package com.britelin.spt.mobile.activity.Pest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.activity.PreviewActivity;
import com.britelin.spt.mobile.adapter.EventAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PestTaskFragment extends Fragment implements com.youth.banner.listener.OnBannerListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance of this fragment shares it; onCreateView, onResume and the adapter
     * all read it.
     */
    public static JSONObject json;
    /**
     * Static, so the row count from the last rebuild carries over to later instances; onResume
     * compares against it to decide whether to rebuild.
     */
    public static int ohuoint = 0;
    private View view;
    private Banner ptbn;
    private RecyclerView ptry;
    private PestTaskAdapter pestTaskAdapter;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private EventAdapter mAdapter;
    /**
     * Approval entries with status "3" or "4", built again from scratch on each onResume.
     */
    private List<JSONObject> fucklist;
    private ImageView fptiv;
    private LinearLayout idinformation;
    /**
     * Banner image URLs, in the same order as banner positions, so a click position indexes
     * straight into this list.
     */
    private ArrayList<String> list_path;

    public PestTaskFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the two strings in the arguments bundle, which survives re-creation of the fragment;
     * onCreate reads them back.
     */
    public static PestTaskFragment newInstance(String param1, String param2) {
        PestTaskFragment fragment = new PestTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The value is parsed from its string form; any failure here or below is caught by the
            // empty catch, and the remaining steps in the block are skipped.
            JSONArray jaa = JSONArray.parseArray("" + json.get("approveMsg"));
            // Status "5" hides fptiv; any other status shows it with the ic_dcl drawable.
            if (json.getString("status").equals("5")) {
                fptiv.setVisibility(View.GONE);
            } else {
                fptiv.setVisibility(View.VISIBLE);
                fptiv.setBackgroundResource(R.drawable.ic_dcl);
            }
            // A new list on each resume, so entries from an earlier resume are never added twice.
            fucklist = new ArrayList<>();
            for (int i = 0; i < jaa.size(); i++) {
                JSONObject jo = JSONObject.parseObject("" + jaa.get(i));
                // With approveMsg statuses 1, 3, 4, 2, only the second and third entries are kept,
                // in their original order.
                if (jo.getString("status").equals("3") || jo.getString("status").equals("4")) {
                    fucklist.add(jo);
                }

            }

        } catch (Exception e) {


        }

        // The adapter is rebuilt only when the count is non-zero and either changes or this list
        // has no adapter yet. For example, going from 2 to 3 entries rebuilds, a different 2
        // entries in the same list do not, and 0 leaves the list as it was.
        if ((ohuoint != fucklist.size() || ptry.getAdapter() == null) && fucklist.size() > 0) {
            pestTaskAdapter = new PestTaskAdapter(fucklist);
            ptry.setAdapter(pestTaskAdapter);
            ohuoint = fucklist.size();
            // Each rebuild also sets a new LinearLayoutManager, so the entries stack vertically.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            ptry.setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pest_task, container, false);
        ptbn = (Banner) view.findViewById(R.id.ptbn);
        fptiv = (ImageView) view.findViewById(R.id.fptiv);
        list_path = new ArrayList<>();
        JSONArray ja = JSONArray.parseArray("" + json.get("photo"));
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = JSONObject.parseObject("" + ja.get(i));
            // Each URL is the web_head_image_server_url string followed directly by the entry's
            // fileUrl, with no separator added.
            list_path.add(getResources().getString(R.string.web_head_image_server_url) + jo.getString("fileUrl"));
        }
        ptbn.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        ptbn.setImageLoader(new MyLoader());
        ptbn.setImages(list_path);
        ptbn.setBannerAnimation(Transformer.Default);
        ptbn.setDelayTime(3000);
        ptbn.isAutoPlay(false);
        ptbn.setIndicatorGravity(BannerConfig.CENTER).setOnBannerListener(this).start();
        // Set after start() and after the fragment registered itself, this listener replaces that
        // one. A tap opens the tapped image's URL with isDelete 0, whereas row photos use isDelete
        // 2.
        ptbn.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("url", list_path.get(position));
                intent.putExtra("isDelete", 0);
                startActivityForResult(intent, 103);
            }
        });
        // Only looked up here; onResume runs after the view is created and gives it an adapter.
        ptry = (RecyclerView) view.findViewById(R.id.ptry);

        return view;
    }

    /**
     * Required by the OnBannerListener interface; banner taps are handled by the listener set in
     * onCreateView.
     */
    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * Forwards to the hosting activity and does nothing once the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching fails; PestBaseActivity declares it
        // for its subclasses.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Binds the filtered approval entries. Each row holds two layouts, ptl for status "3" and ptll
     * for status "4", and shows only one of them.
     */
    class PestTaskAdapter extends RecyclerView.Adapter<PestTaskAdapter.ViewHolder> {
        private DecimalFormat dff = new DecimalFormat("#0.00");
        private List<JSONObject> list;
        private EventAdapter.OnItemClickListener mOnItemClickListener;

        public PestTaskAdapter(List<JSONObject> list) {
            this.list = list;

        }

        public void setOnItemClickListener(EventAdapter.OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public PestTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pesttaskadapter, parent, false);
            PestTaskAdapter.ViewHolder viewHodle = new PestTaskAdapter.ViewHolder(view);
            return viewHodle;
        }

        @Override
        public void onBindViewHolder(final PestTaskAdapter.ViewHolder holder, int position) {
            try {
                if (json.getString("status").equals("5")) {

                }
                final JSONObject data = list.get(position);
                // Status "3" rows show ptl. The area, coordinates and small place come from the
                // shared json rather than the row entry, and any missing value shows as 无.
                if (data.getString("status").equals("3")) {
                    holder.ptll.setVisibility(View.GONE);
                    holder.ptl.setVisibility(View.VISIBLE);
                    holder.ptxhqy.setText("巡护区域: " + (json.getString("polygonName") != null ? json.getString("polygonName") : "无"));
                    holder.ptfpry.setText("分配人员: " + (data.getString("name") != null ? data.getString("name") : "无"));
                    // Coordinates print as lon/lat, for example 120.1/30.2; if either value is
                    // missing the whole field shows 无.
                    holder.ptjwd.setText("经  纬  度: " + (json.get("lon") != null && json.get("lat") != null ? json.get("lon") + "/" + json.get("lat") : "无"));
                    holder.ptsm.setText("说        明: " + (data.getString("remark") != null ? data.getString("remark") : "无"));
                    holder.xiaodiming.setText("小  地  名: " + (json.getString("smallPlace") != null ? json.getString("smallPlace") : "无"));
                    holder.ptinformation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Passes the whole json as text, plus its status, to
                            // IdentificationDetailsActivity.
                            startActivity(new Intent(getActivity(), IdentificationDetailsActivity.class).putExtra("json", "" + json).putExtra("status", json.getString("status")));
                        }
                    });
                }

                // A separate if rather than an else; the fragment only passes in entries with
                // status "3" or "4", so exactly one branch runs.
                if (data.getString("status").equals("4")) {
                    // Built fresh on each bind, so the grid shows only this row's photos.
                    final JSONArray mPhotoList = new JSONArray();
                    holder.ptl.setVisibility(View.GONE);
                    holder.ptll.setVisibility(View.VISIBLE);
                    holder.pttime.setText("时        间: " + (data.getString("time") != null ? data.getString("time") : "无"));
                    holder.ptczry.setText("操作人员: " + (data.getString("name") != null ? data.getString("name") : "无"));
                    holder.ptjwd2.setText("经  纬  度: " + (json.get("lon") != null && json.get("lat") != null ? json.get("lon") + "/" + json.get("lat") : "无"));
                    holder.pttq.setText("天        气: " + (data.getString("weather") != null ? data.getString("weather") : "无"));
                    holder.ptxhgj.setText("巡护工具: " + (data.getString("patrolTool") != null ? data.getString("patrolTool") : "无"));
                    holder.ptsm2.setText("说        明: " + (data.getString("remark") != null ? data.getString("remark") : "无"));
                    holder.alt.setText("海        拔: " + (json.get("alt") != null ? json.get("alt") : "无"));
                    holder.ecological.setText("生境特征: " + (json.get("environment") != null ? json.get("environment") : "无"));

                    // pic is a comma-separated list of paths: "a.jpg,b.jpg" gives two entries. An
                    // empty pic splits into one empty string, which the check below treats as no
                    // photos.
                    final String[] pts = data.getString("pic").split(",");


                    if (!pts[0].isEmpty()) {
                        for (int i = 0; i < pts.length; i++) {
                            mPhotoList.add(getResources().getString(R.string.web_head_image_server_url) + pts[i]);

                        }
                    }

                    // A new EventAdapter is made on each bind; mAdapter keeps only the most recent
                    // one.
                    mAdapter = new EventAdapter(getActivity(), mPhotoList);
                    mAdapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
                        @Override
                        public void setOnItemClickListener(View view, int position) {

                            Intent intent = new Intent(getActivity(), PreviewActivity.class);
                            intent.putExtra("url", mPhotoList.get(position).toString());
                            intent.putExtra("isDelete", 2);
                            // The row's whole photo list is sent as JSON text, together with the
                            // index that was tapped.
                            intent.putExtra("urllist", "" + String.valueOf(mPhotoList));
                            intent.putExtra("urlposition", position);
                            startActivityForResult(intent, 103);
                        }
                    });
                    holder.ptry.setAdapter(mAdapter);
                    // Four photos per grid row.
                    GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
                    holder.ptry.setLayoutManager(manager);
                }
            } catch (Exception e) {


            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Only swaps the list reference; no notify call is made here.
         */
        public void setListData(List<JSONObject> listData) {
            this.list = listData;
        }

        /**
         * Holds the views of both row layouts so that onBindViewHolder can switch between ptl and
         * ptll.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView ptxhqy, ptfpry, ptjwd, ptsm, ptczry, ptjwd2, pttime, pttq, ptxhgj, ptsm2, xiaodiming, alt, ecological;
            private LinearLayout jdll, ptl, ptll, ptinformation;
            private RecyclerView ptry;

            public ViewHolder(View itemView) {
                super(itemView);
                ptxhqy = (TextView) itemView.findViewById(R.id.ptxhqy);
                ptfpry = (TextView) itemView.findViewById(R.id.ptfpry);
                ptjwd = (TextView) itemView.findViewById(R.id.ptjwd);
                ptsm = (TextView) itemView.findViewById(R.id.ptsm);
                ptinformation = (LinearLayout) itemView.findViewById(R.id.ptinformation);
                ptl = (LinearLayout) itemView.findViewById(R.id.ptl);
                ptll = (LinearLayout) itemView.findViewById(R.id.ptll);
                pttime = (TextView) itemView.findViewById(R.id.pttime);
                ptczry = (TextView) itemView.findViewById(R.id.ptczry);
                ptjwd2 = (TextView) itemView.findViewById(R.id.ptjwd2);
                pttq = (TextView) itemView.findViewById(R.id.pttq);
                ptxhgj = (TextView) itemView.findViewById(R.id.ptxhgj);
                ptsm2 = (TextView) itemView.findViewById(R.id.ptsm2);
                ptry = (RecyclerView) itemView.findViewById(R.id.ptry);
                xiaodiming = (TextView) itemView.findViewById(R.id.xiaodiming);
                alt = (TextView) itemView.findViewById(R.id.alt);
                ecological = (TextView) itemView.findViewById(R.id.ecological);

            }
        }
    }

    //图片加载
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The banner's paths are the URL strings from list_path, so the cast to String holds;
            // Glide loads each one into the banner's ImageView.
            Glide.with(context).load((String) path).into(imageView);
        }

    }
}
