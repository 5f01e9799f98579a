/*
 * Shows, in the same layout as UpDetailsActivity, the pest report held in the static jsonObject.
 * The first approveMsg entry supplies the operator, weather, tool and remark fields. The report
 * itself supplies the place, coordinates, time, climate and pest fields. Photo file URLs are
 * joined to the image server address and shown in a four-column grid through EventAdapter.
 * onAttach requires the host to implement the listener interface.
 */
package com.britelin.spt.mobile.activity.Pest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.adapter.EventAdapter;

/**
 * Second tab of TaskDetailsActivity: the pest report the task was made from (the static jsonObject,
 * set before the fragment is created), shown with the same fields as UpDetailsActivity.
 */
public class PestLoadFragment extends Fragment {
    /**
     * Read in onCreateView, so it has to be assigned before the fragment's view is created.
     */
    public static JSONObject jsonObject;

    public PestLoadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the detail layout of UpDetailsActivity, so the view ids below are the ones that
        // activity uses.
        View view = inflater.inflate(R.layout.activity_up_details, container, false);
        JSONObject jo = new JSONObject();
        JSONArray approve = JSONArray.parseArray("" + jsonObject.get("approveMsg"));
        // jo stays empty when approveMsg yields no entries, and then the four operator fields show
        // "无".
        if (approve != null && approve.size() > 0) {
            jo = JSONObject.parseObject("" + approve.get(0));
        }
        setText(view, R.id.udoperator, jo.getString("name"));
        setText(view, R.id.udweather, jo.getString("weather"));
        setText(view, R.id.udtool, jo.getString("patrolTool"));
        setText(view, R.id.udexplain, jo.getString("remark"));
        setText(view, R.id.udregion, jsonObject.getString("polygonName"));
        setText(view, R.id.udlonlat, jsonObject.getString("lon") + "/" + jsonObject.getString("lat"));
        setText(view, R.id.udtime, jsonObject.getString("createDate"));
        setText(view, R.id.small_place, jsonObject.getString("smallPlace"));
        setText(view, R.id.wendu, jsonObject.getString("temperature"));
        setText(view, R.id.shidu, jsonObject.getString("humidity"));
        setText(view, R.id.jishengzhiwu, jsonObject.getString("host"));
        setText(view, R.id.whq, jsonObject.getString("plantCycle"));
        setText(view, R.id.kctype, jsonObject.getString("bugType"));
        setText(view, R.id.whbw, jsonObject.getString("damagePart"));
        setText(view, R.id.ct, jsonObject.getString("bugCycle"));
        JSONArray photos = new JSONArray();
        // Each photo entry is parsed as an object, and its fileUrl is appended to the server URL
        // from resources. A missing photo array leaves the grid empty.
        JSONArray ja = JSONArray.parseArray("" + jsonObject.get("photo"));
        for (int i = 0; ja != null && i < ja.size(); i++) {
            photos.add(getResources().getString(R.string.web_head_image_server_url) + JSONObject.parseObject("" + ja.get(i)).getString("fileUrl"));
        }
        RecyclerView udimg = (RecyclerView) view.findViewById(R.id.udimg);
        // Four thumbnails per row.
        udimg.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        udimg.setAdapter(new EventAdapter(getActivity(), photos));
        return view;
    }

    /**
     * Null values are shown as "无", so absent fields still read as empty rather than blank.
     */
    private static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text != null ? text : "无");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same check as PestTaskFragment: the host (PestBaseActivity) must implement the listener.
        if (!(context instanceof OnFragmentInteractionListener)) {
            // Fails at attach time, so a host without the listener is caught before the fragment
            // is shown.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /** The same listener as PestTaskFragment's, so one onFragmentInteraction(Uri) serves both tabs. */
    public interface OnFragmentInteractionListener extends PestTaskFragment.OnFragmentInteractionListener {
    }
}
