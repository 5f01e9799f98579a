/*
 * Configures TendingFormActivity for this survey with eight fields, col1 to col8. col4 (area in
 * mu) and col7 (canopy closure) carry the "number" flag and get a decimal keypad. Records are
 * stored and broadcast under their own key and action.
 */
package com.britelin.spt.mobile.activity;

/**
 * Small-class survey record (小班调查), kept under youngSaplingNurtureJSON and posted to /api/tending/saveSubCompartments.
 */
public class SmallCassSurveyActivity extends TendingFormActivity {

    @Override
    protected String title() {
        return "小班调查";
    }

    @Override
    protected String recordsKey() {
        return "youngSaplingNurtureJSON";
    }

    @Override
    protected String action() {
        return "YOUNG_UPDATE_SUCCESS";
    }

    @Override
    protected String uploadPath() {
        return "/api/tending/saveSubCompartments";
    }

    @Override
    protected String[][] fields() {
        return new String[][]{{"col1", "小班号"}, {"col2", "调查者"}, {"col3", "位置"}, {"col4", "小班面积(亩)", "number"},
                {"col5", "林种名称"}, {"col6", "优势树种"}, {"col7", "郁闭度", "number"}, {"col8", "备注"}};
    }
}
