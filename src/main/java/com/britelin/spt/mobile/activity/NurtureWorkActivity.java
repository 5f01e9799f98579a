/*
 * Defines the 抚育作业 form by supplying its title, its storage key, its broadcast action, its server
 * path and its field list to TendingFormActivity.
 */
package com.britelin.spt.mobile.activity;

/**
 * Tending work record (抚育作业), kept under nurtureWorkJSON and sent one by one to /api/tending/updateWorkTask.
 */
public class NurtureWorkActivity extends TendingFormActivity {

    @Override
    protected String title() {
        return "抚育作业";
    }

    @Override
    protected String recordsKey() {
        return "nurtureWorkJSON";
    }

    @Override
    protected String action() {
        return "WORK_UPDATE_SUCCESS";
    }

    @Override
    protected String uploadPath() {
        return "/api/tending/updateWorkTask";
    }

    @Override
    protected boolean updateWork() {
        return true;
    }

    @Override
    protected String[][] fields() {
        // Each row gives a record key and its on-screen label; only the year and the area (亩)
        // carry a third entry, "number".
        return new String[][]{{"year", "年度", "number"}, {"col1", "乡镇（林场）"}, {"col2", "村"}, {"col3", "林班号"}, {"col4", "小班号"},
                {"col5", "作业面积(亩)", "number"}, {"col6", "作业方式"}, {"col7", "林种名称"}, {"col8", "备注"}};
    }
}
