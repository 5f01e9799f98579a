/*
 * Bridges a shared whiteboard between the local drawing screen and a remote peer, over either a
 * one-to-one call or a conference, and keeps every stroke, clear and background image in one
 * native doodle session so a page can be redrawn later. All state is static: init registers
 * local-broadcast receivers that create the session when a call starts talking or a conference is
 * joined, and delete it when that call or conference ends, the network drops or the user logs out.
 * Outgoing strokes are built in pixels, turned into a [-1, 1] coordinate space plus a
 * width-relative brush size, and sent as printed action text; incoming text runs the same
 * conversion in reverse and reaches the screen through the weakly held Callback. sChannelType, set
 * when the session is made, picks which transport each send uses.
 */
package com.cyvabex.cloud.jusdoodle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcDoodle;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DoodleDelegate {

    public static final String CHANNEL_OF_CALL = "channel_of_call";
    public static final String CHANNEL_OF_MEETING = "channel_of_meeting";
    public static final String PAGE_COUNT = "page_count";
    public static final String BACKGROUND_IMAGES = "background_images";

    public static final String START_DOODLE = "start_doodle";
    public static final String STOP_DOODLE = "stop_doodle";
    public static final String DATA_NAME_ACTION = "data_name_action";
    public static final String DATA_NAME_CLEAN = "data_name_clean";
    public static final String DATA_NAME_SELECT = "data_name_select";
    public static final String DOODLE = "doodle";

    public static final double DOODLE_VERSION = 1.5;

    public static final int ACTION_DRAW = 0;       // 画笔行为
    public static final int ACTION_ERASE = 1;     // 橡皮擦
    public static final int ACTION_CLEAN = 2;   // 清屏
    public static final int ACTION_SELECT_PAGE = 4;
    public static final int ACTION_START = 5;
    public static final int ACTION_STOP = 6;

    /**
     * Stored by init and used to launch the doodle screen; startDoodle does nothing while it is
     * null, and recvStartAction needs it to be set.
     */
    private static Context sContext = null;
    /**
     * Held weakly so that registering a callback, normally the doodle Activity, does not keep it
     * alive once the platform drops it.
     */
    private static WeakReference<Callback> sCallback;
    /**
     * Background image paths set before a session exists; the array index of each entry becomes
     * its page id when the session is created.
     */
    private static String[] sImages;

    /**
     * Empty while no session exists; otherwise CHANNEL_OF_CALL or CHANNEL_OF_MEETING, and every
     * send method checks it to pick MtcCall or MtcConf.
     */
    private static String sChannelType = "";
    /**
     * Native session handle; 0 means no session, and every teardown path resets it to 0 after
     * deleting it.
     */
    private static long sSession=0;

    /**
     * The same capture id is given to the camera recorder in startRecordDoodleVideo and to
     * ZmfVideo.onCapture in captureSnapshort.
     */
    private static String sCaptureId = "sCaptureId";
    /**
     * -1 means no tracked call; only the talking receiver sets it, and only while it is still -1,
     * so a second call does not take over a live session.
     */
    private static int sCallId = -1;
    private static int sConfId = -1;

    /**
     * Pixel size of the local canvas; both are 0 until setCanvas runs, and every coordinate and
     * brush conversion divides or multiplies by them.
     */
    private static int sCanvasWidth;
    private static int sCanvasHeight;

    /**
     * Handle of the stroke being built, shared by createAction, setActionAttr, addActionPosition
     * and sendAction, which must be called in that order for each stroke.
     */
    private static long sSendAction;

    /**
     * Receives decoded doodle events in local pixel units; recvStopAction also casts the
     * registered object to Activity, so it must be an Activity subclass.
     */
    public interface Callback {
        /**
         * Called once per stroke before its points, with the brush width already scaled to the
         * local canvas width.
         */
        void getActionAtrr(int actionType, int pageId, float brushWidth, int brushColor);

        /**
         * Called for each point of a stroke with index i and pixel coordinates; isLast is true
         * only for the final point, and isHistoryAction comes from the replay methods (always
         * false for live strokes).
         */
        void getActionPosition(int i, float x, float y, boolean isLast, boolean isHistoryAction);

        /**
         * Reports a background image and the page it belongs to, whether it was added locally,
         * received as a file, or replayed from the session.
         */
        void recvImage(String fileName, String filePath, int pageId);

        /**
         * Reports that a page was cleared, either live or during replay.
         */
        void recvCleanAction(int pageId);

        /**
         * Reports a page switch requested by the remote side.
         */
        void selectPageAction(int pageId);
    }

    /**
     * Each receiver is created and registered once; the null checks in init keep repeated init
     * calls from registering duplicates.
     */
    private static BroadcastReceiver sMtcCallStreamDataReceivedReceiver;
    private static BroadcastReceiver sMtcCallStreamFileReceivedReceiver;
    private static BroadcastReceiver sMtcCallTermedReceiver;
    private static BroadcastReceiver sMtcCallDidTermReceiver;
    private static BroadcastReceiver sMtcCallNetworkStatusChangedReceiver;
    private static BroadcastReceiver sMtcCallTalkingReceiver;
    private static BroadcastReceiver sMtcConfDataReceivedReceiver;
    private static BroadcastReceiver sMtcConfJoinOkReceiver;
    private static BroadcastReceiver sMtcConfDidLeaveReceiver;
    private static BroadcastReceiver sMtcLogoutedReceiver;
    private static BroadcastReceiver sMtcDidLogoutReceiver;

    /**
     * Each receiver reads a JSON string from the "extra_info" extra. A later call replaces the
     * stored context but reuses the existing receivers, which stay registered with the first
     * context's LocalBroadcastManager.
     */
    public static void init(Context context) {
        sContext = context;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (sMtcCallStreamDataReceivedReceiver == null) {
            sMtcCallStreamDataReceivedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String info = intent.getStringExtra("extra_info");
                        // A missing or non-object payload throws here and is swallowed by the
                        // catch below, so malformed notifications are dropped.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        int dwCallId = jsonObject.getInt("MtcCallIdKey");
                        // Data from any call other than the one that created the session is
                        // ignored.
                        if (sCallId == dwCallId) {
                            // get type
                            String dwType = jsonObject.getString("MtcCallDataNameKey");
                            String dwDataValue = jsonObject.getString("MtcCallDataValueKey");
                            // On a call, start and select carry plain numbers (page count, page
                            // id), while action and clean carry printed action text; each type
                            // goes to the parser that matches its format.
                            if (dwType.equals("start_doodle")) {
                                recvStartAction(dwDataValue);
                            } else if (dwType.equals("stop_doodle")) {
                                recvStopAction();
                            } else if (dwType.equals(DATA_NAME_ACTION)) {
                                parseAction(dwDataValue);
                            } else if (dwType.equals(DATA_NAME_CLEAN)) {
                                parseCleanAction(dwDataValue);
                            } else if (dwType.equals(DATA_NAME_SELECT)) {
                                parseSelectAction(dwDataValue);
                            }
                            // Kept outside the else-if chain, but the types are distinct strings,
                            // so at most one branch runs per message.
                            if (dwType.equals(DOODLE)) {
                                recvDoodleData(dwDataValue);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Registering inside the null check ties registration to creation, so a receiver is
            // never registered twice.
            localBroadcastManager.registerReceiver(sMtcCallStreamDataReceivedReceiver,
                    new IntentFilter("MtcCallStreamDataReceivedNotification"));
        }

        if (sMtcCallStreamFileReceivedReceiver == null) {
            sMtcCallStreamFileReceivedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String info = intent.getStringExtra("extra_info");
                    // Parsing errors are handled inside recvDoodleFile, so this receiver needs no
                    // try block of its own.
                    recvDoodleFile(info);
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallStreamFileReceivedReceiver,
                    new IntentFilter("MtcCallStreamFileReceivedNotification"));
        }

        // Builds the doodle session for a call once the call is talking.
        if (sMtcCallTalkingReceiver == null) {
            sMtcCallTalkingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int dwCallId;
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        dwCallId = jsonObject.getInt("MtcCallIdKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Only the first talking call is adopted; while sCallId holds an id, talking
                    // notices for other calls change nothing.
                    if (sCallId == -1) {
                        sCallId = dwCallId;
                        // A session left over from a conference is deleted before a new one is
                        // made, so at most one session handle is live.
                        if (sSession != 0) {
                            MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        }

                        // The new session is seeded with the background images, so pages have
                        // their images before any stroke arrives.
                        sSession = MtcDoodle.Mtc_DoodleCreateSession();
                        sChannelType = CHANNEL_OF_CALL;
                        if (sImages != null) {
                            for (int i = 0; i < sImages.length; i++) {
                                // Empty entries are skipped but still use up their index, so page
                                // ids keep matching array positions; entries must be non-null for
                                // isEmpty.
                                if(sImages[i].isEmpty()){
                                    continue;
                                }

                                String fileName = "";

                                // Takes the name between the last '/' and the last '.'. For
                                // "/sdcard/bg/page1.png", iLast is 10 and iDot is 16, giving
                                // "page1". A path with no slash, no extension, or a trailing dot
                                // keeps the empty name.
                                int iLast = sImages[i].lastIndexOf("/");
                                int iDot = sImages[i].lastIndexOf(".");
                                if (iLast > -1 && iDot > iLast && iDot < sImages[i].length()-1)
                                {
                                    fileName = sImages[i].substring(iLast+1,iDot);
                                }

                                // The page id is the array index i, so images[2] belongs to page
                                // 2.
                                addImageToSession(fileName, sImages[i], i);
                            }
                        }
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallTalkingReceiver,
                    new IntentFilter("MtcCallTalkingNotification"));
        }

        if (sMtcCallDidTermReceiver == null){
            sMtcCallDidTermReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int dwCallId;
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        dwCallId = jsonObject.getInt("MtcCallIdKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Teardown runs only for the tracked call and only while a session exists. The
                    // session is deleted before the screen is closed and the fields reset.
                    if (sCallId == dwCallId && sSession != 0) {
                        MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        recvStopAction();
                        sCallId = -1;
                        sSession = 0;
                        sChannelType = "";
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallDidTermReceiver,
                    new IntentFilter("MtcCallDidTermNotification"));
        }

        // Same teardown as the did-term receiver, for the other end-of-call notification, so
        // either notice closes the doodle.
        if (sMtcCallTermedReceiver == null) {
            sMtcCallTermedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int dwCallId;
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        dwCallId = jsonObject.getInt("MtcCallIdKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (sCallId == dwCallId && sSession != 0) {
                        MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        recvStopAction();
                        sCallId = -1;
                        sSession = 0;
                        sChannelType = "";
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallTermedReceiver,
                    new IntentFilter("MtcCallTermedNotification"));
        }

        // Tears the session down when the tracked call reports a particular network status on a
        // channel that is neither send nor video.
        if (sMtcCallNetworkStatusChangedReceiver == null) {
            sMtcCallNetworkStatusChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int dwCallId;
                    boolean bSend;
                    boolean bVideo;
                    int iStatus;
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        dwCallId = jsonObject.getInt("MtcCallIdKey");
                        bVideo = jsonObject.getBoolean("MtcCallIsVideoKey");
                        bSend = jsonObject.getBoolean("MtcCallIsSendKey");
                        iStatus = jsonObject.getInt("MtcCallNetworkStatusKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Any notification with bSend or bVideo true, or a status other than -3,
                    // returns at once; only the single combination (false, false, -3) reaches
                    // teardown.
                    if (bSend || bVideo || iStatus != -3) {
                        return;
                    }

                    if (sCallId == dwCallId && sSession != 0) {
                        MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        recvStopAction();
                        sCallId = -1;
                        sSession = 0;
                        sChannelType = "";
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcCallNetworkStatusChangedReceiver,
                    new IntentFilter("MtcCallNetworkStatusChangedNotification"));
        }

        // Logout closes the doodle only when a call is tracked; a conference-only session stays
        // until its leave notification or destroy.
        if (sMtcLogoutedReceiver == null){
            sMtcLogoutedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (sCallId != -1 && sSession != 0) {
                        MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        recvStopAction();
                        sCallId = -1;
                        sSession = 0;
                        sChannelType = "";
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcLogoutedReceiver,
                    new IntentFilter("MtcLogoutedNotification"));
        }

        // Same teardown for the second logout notification, so either one ends a call-bound
        // session.
        if (sMtcDidLogoutReceiver == null){
            sMtcDidLogoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (sCallId != -1 && sSession != 0) {
                        MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        recvStopAction();
                        sCallId = -1;
                        sSession = 0;
                        sChannelType = "";
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcDidLogoutReceiver,
                    new IntentFilter("MtcDidLogoutNotification"));
        }

        // In a conference, all doodle traffic sent by this class uses the DOODLE type, with the
        // real action type inside the printed action; the other names are also handled.
        if (sMtcConfDataReceivedReceiver == null) {
            sMtcConfDataReceivedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        int dwConfId = jsonObject.getInt("MtcConfIdKey");

                        // A message passes if it comes from the tracked conference, or if its type
                        // is "doodle" whatever conference id it carries; any other type from
                        // another conference is dropped.
                        String dwType = jsonObject.getString("MtcConfDataTypeKey");
                        // filter
                        if (sConfId != dwConfId && !dwType.equals("doodle")) {
                            return;
                        }

                        // Read only after the filter, so dropped messages are never checked for a
                        // content key.
                        String dwDataValue = jsonObject.getString("MtcConfDataContentKey");
                        if (dwType.equals("start_doodle")){
                            recvStartAction(dwDataValue);
                        }
                        else if (dwType.equals("stop_doodle")){
                            recvStopAction();
                        }
                        else if (dwType.equals(DATA_NAME_ACTION)){
                            parseAction(dwDataValue);
                        }
                        else if (dwType.equals(DATA_NAME_CLEAN)){
                            parseCleanAction(dwDataValue);
                        }
                        else if (dwType.equals(DATA_NAME_SELECT)) {
                            parseSelectAction(dwDataValue);
                        }
                        // The DOODLE type goes through recvDoodleData, which reads the action type
                        // from the parsed action itself.
                        if (dwType.equals(DOODLE)) {
                            recvDoodleData(dwDataValue);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcConfDataReceivedReceiver,
                    new IntentFilter("MtcConfDataReceivedNotification"));
        }

        // Mirrors the call talking receiver: the first joined conference gets a fresh session
        // seeded with the background images.
        if (sMtcConfJoinOkReceiver == null){
            sMtcConfJoinOkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int dwConfId;
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        dwConfId = jsonObject.getInt("MtcConfIdKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Only sConfId is checked, so joining while a call session exists replaces
                    // that session and switches sChannelType to the meeting channel, while sCallId
                    // keeps its value.
                    if (sConfId == -1) {
                        sConfId = dwConfId;
                        if (sSession != 0) {
                            MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        }

                        sSession = MtcDoodle.Mtc_DoodleCreateSession();
                        sChannelType = CHANNEL_OF_MEETING;
                        if (sImages != null) {
                            for (int i = 0; i < sImages.length; i++) {
                                if(sImages[i].isEmpty()){
                                    continue;
                                }

                                String fileName = "";

                                int iLast = sImages[i].lastIndexOf("/");
                                int iDot = sImages[i].lastIndexOf(".");
                                if (iLast > -1 && iDot > iLast && iDot < sImages[i].length()-1)
                                {
                                    fileName = sImages[i].substring(iLast+1,iDot);
                                }

                                addImageToSession(fileName, sImages[i], i);
                            }
                        }
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcConfJoinOkReceiver,
                    new IntentFilter("MtcConfJoinOkNotification"));
        }

        // Ends the conference session. It resets sConfId, not sCallId.
        if(sMtcConfDidLeaveReceiver == null){
            sMtcConfDidLeaveReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int dwConfId;
                    try {
                        String info = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(info).nextValue();
                        dwConfId = jsonObject.getInt("MtcConfIdKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Teardown needs the tracked conference and a live session. With sSession
                    // already 0 (for example after a call teardown) nothing is reset here.
                    if (sConfId == dwConfId && sSession != 0) {
                        MtcDoodle.Mtc_DoodleDeleteSession(sSession);
                        recvStopAction();
                        sConfId = -1;
                        sSession = 0;
                        sChannelType = "";
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcConfDidLeaveReceiver,
                    new IntentFilter("MtcConfDidLeaveNotification"));
        }
    }

    /**
     * Manual teardown that clears both call and conference ids; if no session exists it does
     * nothing, and the ids keep their values.
     */
    public static void destroy() {
        if (sSession != 0) {
            MtcDoodle.Mtc_DoodleDeleteSession(sSession);
            recvStopAction();
            sCallId = -1;
            sConfId = -1;
            sSession = 0;
            sChannelType = "";
        }
    }


    /**
     * Null clears the reference instead of wrapping null, so getCallback can test one field.
     */
    public static void setCallback(Callback callback) {
        sCallback = callback == null ? null : new WeakReference<>(callback);
    }

    /**
     * Returns null both when none was set and when the weakly held callback has been collected;
     * callers skip their notifications in either case.
     */
    public static Callback getCallback() {
        return sCallback == null ? null : sCallback.get();
    }

    /**
     * Takes effect only for sessions created after this call; the array is stored as given, not
     * copied here.
     */
    public static void setBackgroundImages(String[] backgroundImages) {
        sImages = backgroundImages;
    }

    /**
     * Must run before any stroke is sent or drawn, since all conversions use these sizes.
     */
    public static void setCanvas(int canvasWidth) {
        // 按照 16:9 比例计算画布的高度
        sCanvasWidth = canvasWidth;
        // Integer arithmetic, multiply first: width 900 gives 900*16/9 = 1600, width 1000 gives
        // 16000/9 = 1777 after truncation. The height is the larger side.
        sCanvasHeight = canvasWidth * 16 / 9;
    }

    /**
     * Opens the local doodle screen and tells the peer to open theirs with the same page count.
     * Without a stored context nothing happens at all, not even the send.
     */
    public static void startDoodle(int pageCount) {
        // The flags let the screen start from a non-Activity context and bring an existing
        // instance to the front instead of stacking a new one.
        if (sContext != null) {
            Intent intent = new Intent(sContext, DoodleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(PAGE_COUNT, pageCount);
            sContext.startActivity(intent);

            // The meeting message is a printed native action; the handle is freed after printing,
            // and the string is what is sent.
            long action = MtcDoodle.Mtc_DoodleCreateAction();
            JSONObject jsonObject = new JSONObject();
            try {
                // The conference side reads it back through recvDoodleData.
                jsonObject.put("MtcDoodleActionTypeKey", ACTION_START);
                jsonObject.put("MtcDoodlePageCountKey", pageCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MtcDoodle.Mtc_DoodleSetActionAttr(action, jsonObject.toString());

            // The action is printed for both channels, but only the meeting branch sends it; the
            // call branch sends the bare page count.
            String strAction = MtcDoodle.Mtc_DoodlePrintAction(action);
            MtcDoodle.Mtc_DoodleDeleteAction(action);
            // With no session (empty sChannelType) neither branch runs, so the screen opens
            // locally without telling anyone.
            if (sChannelType.equals(CHANNEL_OF_MEETING)) {
                MtcConf.Mtc_ConfSendData(sConfId, null, DOODLE, strAction);
            }
            // For pageCount 3 the peer receives type start_doodle with value "3", which
            // recvStartAction(String) parses back.
            if (sChannelType.equals(CHANNEL_OF_CALL)) {
                String count = Integer.toString(pageCount);
                String typename = START_DOODLE;
                MtcCall.Mtc_CallSendStreamData(sCallId, true, typename, count);
            }
        }
    }

    /**
     * Only a call sends a stop; in a meeting nothing is sent and remote screens stay open.
     */
    public static void stopDoodle() {
        if (sChannelType.equals(CHANNEL_OF_CALL)) {
            MtcCall.Mtc_CallSendStreamData(sCallId, true, STOP_DOODLE, "stopdoodle");
        }
    }

    /**
     * Tells the peer to show pageId. The selection is not added to the session, so replay methods
     * never see it.
     */
    public static void selectPage(int pageId) {
        long action = MtcDoodle.Mtc_DoodleCreateAction();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", ACTION_SELECT_PAGE);
            // Sequence number 0 is used for every select; no counter is kept.
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodlePageIdKey", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcDoodle.Mtc_DoodleSetActionAttr(action, jsonObject.toString());

        String strAction = MtcDoodle.Mtc_DoodlePrintAction(action);
        MtcDoodle.Mtc_DoodleDeleteAction(action);
        // A meeting gets the full printed action, which recvDoodleData routes to
        // parseSelectAction(JSONObject).
        if (sChannelType.equals(CHANNEL_OF_MEETING)) {
            MtcConf.Mtc_ConfSendData(sConfId, null, DOODLE, strAction);
        }
        // A call gets only the page id as text: page 2 is sent as "2" under DATA_NAME_SELECT,
        // which parseSelectAction(String) turns back into 2.
        if (sChannelType.equals(CHANNEL_OF_CALL)) {
            String pageid = Integer.toString(pageId);
            String typename = DATA_NAME_SELECT;
            MtcCall.Mtc_CallSendStreamData(sCallId, true, typename, pageid);
        }
    }


    /**
     * Decodes a printed action, routes it by the type in its attributes, and frees the parsed
     * handle. Only draw, erase and clean are stored in the session.
     */
    public static void recvDoodleData(String data) {
        try {
            // A failure anywhere from here on is caught and printed; if it happens after parsing,
            // the delete at the end is skipped.
            long action = MtcDoodle.Mtc_DoodleParseAction(data);
            String actionInfo = MtcDoodle.Mtc_DoodleGetActionAttr(action);
            JSONObject jsonObject = (JSONObject) new JSONTokener(actionInfo).nextValue();
            int kMtcDoodleActionTypeKey = jsonObject.getInt("MtcDoodleActionTypeKey");

            // Types other than the ones listed, including 3, go to default and are ignored.
            switch (kMtcDoodleActionTypeKey) {
                case ACTION_START:
                    recvStartAction(jsonObject);
                    break;

                case ACTION_STOP:
                    recvStopAction();
                    break;

                // The action is stored with flag false, while local sends in sendAction and
                // sendCleanAction pass true; it is then drawn from the same handle before the
                // delete below.
                case ACTION_DRAW: {
                    MtcDoodle.Mtc_DoodleSessionAddAction(sSession, false, action);
                    parseAction(action, jsonObject);
                }
                break;

                case ACTION_ERASE:  // 橡皮擦
                {
                    MtcDoodle.Mtc_DoodleSessionAddAction(sSession, false, action);
                    parseAction(action, jsonObject);
                }
                break;

                case ACTION_CLEAN: // 清屏
                {
                    MtcDoodle.Mtc_DoodleSessionAddAction(sSession, false, action);
                    parseCleanAction(jsonObject);
                }
                break;

                // Page selection only moves the screen; it is not recorded in the session.
                case ACTION_SELECT_PAGE:
                    parseSelectAction(jsonObject);
                    break;

                default:
                    break;
            }

            // Runs after the switch for every type, so parseAction(long, JSONObject) must not
            // delete the handle itself.
            MtcDoodle.Mtc_DoodleDeleteAction(action);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a received file notice from a call; the user data is the JSON that sendImage
     * attached, carrying the page id.
     */
    public static void recvDoodleFile(String data) {
        try {
            // get type
            JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
            String strFileName = jsonObject.getString("MtcCallFileNameKey");
            String strFilePath = jsonObject.getString("MtcCallFilePathKey");
            // Missing keys throw and are caught below, so a file without page data is neither
            // shown nor stored.
            String strUserData = jsonObject.getString("MtcUserDataKey");

            // recvFile can throw JSONException from the user data; it is caught by the same
            // handler.
            recvFile(strFileName, strFilePath, strUserData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays every stored stroke and clear, on all pages, to the callback, for example to redraw
     * after the screen is recreated. Coordinates use the current canvas size, so a resized canvas
     * redraws in proportion.
     */
    public static void getActionByParseSession(boolean isHistoryAction) {
        Callback callback = getCallback();
        if (callback != null) {
            // Actions are replayed in session order, so clears and strokes are applied in the
            // order they were stored.
            int iActionCount = MtcDoodle.Mtc_DoodleSessionGetActionCount(sSession);
            for (int i = 0; i < iActionCount; i++) {
                try {
                    long action = MtcDoodle.Mtc_DoodleSessionEnumAction(sSession, i);
                    String actionInfo = MtcDoodle.Mtc_DoodleGetActionAttr(action);

                    JSONObject jsonObject = (JSONObject) new JSONTokener(actionInfo).nextValue();
                    int kMtcDoodleActionTypeKey = jsonObject.getInt("MtcDoodleActionTypeKey");
                    // Every stored action needs a page id; a record without one throws, and the
                    // catch ends the replay there.
                    int kMtcDoodlePageIdKey = jsonObject.getInt("MtcDoodlePageIdKey");

                    switch (kMtcDoodleActionTypeKey) {
                        case ACTION_DRAW:   // 画笔
                        case ACTION_ERASE:  // 橡皮擦
                            {
                                JSONObject jsonBrush = jsonObject.getJSONObject("MtcDoodleBrushKey");
                                float kMtcDoodleWidthKey = (float) jsonBrush.getDouble("MtcDoodleWidthKey");
                                int kMtcDoodleColorKey = jsonBrush.getInt("MtcDoodleColorKey");

                                // 按照当前的画布转换得到画笔占画布屏幕的比例。
                                float brushWidth = kMtcDoodleWidthKey * sCanvasWidth;
                                // The stored width is a fraction of the sender's canvas width:
                                // 0.01 on a 1080-wide canvas gives 10.8 px.
                                callback.getActionAtrr(kMtcDoodleActionTypeKey, kMtcDoodlePageIdKey, brushWidth, kMtcDoodleColorKey);
                                int iPositionCount = MtcDoodle.Mtc_DoodleGetActionPositionCount(action);
                                for (int j = 0; j < iPositionCount; j++) {
                                    MtcDoodle.Mtc_DoodleGetActionIntval(action, j);
                                    // 获取点在x[-1 , 1]轴上 的位置
                                    float x = MtcDoodle.Mtc_DoodleGetActionPositionX(action, j);
                                    // 获取点在y[-1 , 1]轴上 的位置
                                    float y = MtcDoodle.Mtc_DoodleGetActionPositionY(action, j);

                                    // Maps [-1, 1] to pixels: x = -1 gives 0, x = 0 gives half the
                                    // width, x = 1 gives the full width. With width 900, x = 0.5
                                    // gives 1.5*900/2 = 675.
                                    float XW = (float) ((x + 1.0) * sCanvasWidth / 2.0);
                                    float YW = (float) ((y + 1.0) * sCanvasHeight / 2.0);
                                    // For a stroke of 3 points the flags are false, false, true,
                                    // so the receiver knows when the stroke ends.
                                    callback.getActionPosition(j, XW, YW, (j == iPositionCount - 1) ? true : false, isHistoryAction);
                                }
                            }
                            break;
                        case ACTION_CLEAN: //清空
                            {
                                callback.recvCleanAction(kMtcDoodlePageIdKey);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure stops the whole replay instead of skipping one action, so
                    // actions after a bad one are not shown.
                    break;
                }
            }
        }
    }

    /**
     * Same replay as above, limited to one page. Other pages' actions are skipped before their
     * brush data is read, so a bad record on another page does not stop this one.
     */
    public static void getActionByParseSession(int curPageId, boolean isHistoryAction) {
        Callback callback = getCallback();
        if (callback != null) {
            int iActionCount = MtcDoodle.Mtc_DoodleSessionGetActionCount(sSession);
            for (int i = 0; i < iActionCount; i++) {
                try {
                    long action = MtcDoodle.Mtc_DoodleSessionEnumAction(sSession, i);
                    String actionInfo = MtcDoodle.Mtc_DoodleGetActionAttr(action);

                    JSONObject jsonObject = (JSONObject) new JSONTokener(actionInfo).nextValue();
                    int kMtcDoodleActionTypeKey = jsonObject.getInt("MtcDoodleActionTypeKey");
                    int kMtcDoodlePageIdKey = jsonObject.getInt("MtcDoodlePageIdKey");
                    // Filtering happens after the page id is read; a record without a page id
                    // still ends the loop.
                    if (kMtcDoodlePageIdKey != curPageId) {
                        continue;
                    }

                    switch (kMtcDoodleActionTypeKey) {
                        case ACTION_DRAW:   // 画笔
                        case ACTION_ERASE:  // 橡皮擦
                            {
                                JSONObject jsonBrush = jsonObject.getJSONObject("MtcDoodleBrushKey");
                                float kMtcDoodleWidthKey = (float) jsonBrush.getDouble("MtcDoodleWidthKey");
                                int kMtcDoodleColorKey = jsonBrush.getInt("MtcDoodleColorKey");

                                // 按照当前的画布转换得到画笔占画布屏幕的比例。
                                float brushWidth = kMtcDoodleWidthKey * sCanvasWidth;
                                callback.getActionAtrr(kMtcDoodleActionTypeKey, kMtcDoodlePageIdKey, brushWidth, kMtcDoodleColorKey);
                                int iPositionCount = MtcDoodle.Mtc_DoodleGetActionPositionCount(action);
                                for (int j = 0; j < iPositionCount; j++) {
                                    MtcDoodle.Mtc_DoodleGetActionIntval(action, j);
                                    // 获取点在x[-1 , 1]轴上 的位置
                                    float x = MtcDoodle.Mtc_DoodleGetActionPositionX(action, j);
                                    // 获取点在y[-1 , 1]轴上 的位置
                                    float y = MtcDoodle.Mtc_DoodleGetActionPositionY(action, j);

                                    float XW = (float) ((x + 1.0) * sCanvasWidth / 2.0);
                                    float YW = (float) ((y + 1.0) * sCanvasHeight / 2.0);
                                    callback.getActionPosition(j, XW, YW, (j == iPositionCount - 1) ? true : false, isHistoryAction);
                                }
                            }
                            break;
                        case ACTION_CLEAN: //清空
                            {
                                callback.recvCleanAction(kMtcDoodlePageIdKey);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * Starts a new outgoing stroke. The handle is freed by sendAction, so this must be called
     * again before each stroke.
     */
    public static void createAction(){
        // 创建一条新的行为报文
        sSendAction = MtcDoodle.Mtc_DoodleCreateAction();
    }

    /**
     * Writes the stroke's type, sequence number, page and brush onto the handle from createAction;
     * it must follow createAction and come before sendAction.
     */
    public static void setActionAttr(final int kMtcDoodleActionTypeKey, final int kMtcDoodleSeqNoKey
                                    , final int kMtcDoodlePageIdKey, final float burshWidth, final int burshColor) {
        // 行为的属性
        JSONObject Attr = new JSONObject();
        try {
            Attr.put("MtcDoodleActionTypeKey", kMtcDoodleActionTypeKey);
            Attr.put("MtcDoodleSeqNoKey", kMtcDoodleSeqNoKey);
            Attr.put("MtcDoodlePageIdKey", kMtcDoodlePageIdKey);

            // The width is stored relative to canvas width so the peer can scale it: 9 px on a
            // 900-wide canvas is sent as 0.01. The division is in float, so with sCanvasWidth
            // still 0 it gives infinity or NaN rather than throwing.
            JSONObject jsonBrush = new JSONObject();
            // 按照当前的画布转换得到画笔占画布屏幕的比例
            jsonBrush.put("MtcDoodleWidthKey", burshWidth / sCanvasWidth);
            jsonBrush.put("MtcDoodleColorKey", burshColor);
            Attr.put("MtcDoodleBrushKey", jsonBrush);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置行为的属性
        MtcDoodle.Mtc_DoodleSetActionAttr(sSendAction, Attr.toString());
    }

    /**
     * Adds one point in local pixels, converted to [-1, 1] with the inverse of the receive
     * mapping; setCanvas must have run first.
     */
    public static void addActionPosition(float x, float y) {
        // With width 900, x = 675 gives 675*2/900 - 1 = 0.5, and x = 0 gives -1. The same applies
        // to y with the canvas height.
        float XL = x * 2 / sCanvasWidth - 1;  // X 轴上的逻辑坐标
        float YL = y * 2 / sCanvasHeight - 1; // Y 轴上的逻辑坐标
        // 设置画笔在屏幕上的位置
        MtcDoodle.Mtc_DoodleAddActionPosition(sSendAction, XL, YL);
    }

    /**
     * Finishes the stroke: stores it in the session with flag true, prints it, frees the shared
     * handle, then sends the text on the active channel.
     */
    public static void sendAction(){
        // 将创建的action添加到session中
        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, true, sSendAction);
        // Printing must come before the delete on the next line, since the handle is not valid
        // after it.
        String strAction = MtcDoodle.Mtc_DoodlePrintAction(sSendAction);
        // 发送完删除对应的行为报文
        MtcDoodle.Mtc_DoodleDeleteAction(sSendAction);

        if (sChannelType.equals(CHANNEL_OF_CALL)) {
            MtcCall.Mtc_CallSendStreamData(sCallId, true, DATA_NAME_ACTION, strAction);
        }
        if (sChannelType.equals(CHANNEL_OF_MEETING)) {
            MtcConf.Mtc_ConfSendData(sConfId, null, DOODLE, strAction);
        }
    }

    /**
     * Clears a page for everyone: builds a clean action, stores it in the session so replays also
     * clear, and sends it. It does not notify the local callback; the caller clears its own view.
     */
    public static void sendCleanAction(int curPageId){
        long action = MtcDoodle.Mtc_DoodleCreateAction();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", ACTION_CLEAN);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodlePageIdKey", curPageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcDoodle.Mtc_DoodleSetActionAttr(action, jsonObject.toString());

        // Stored before sending, so a replay from this device includes the clear even if the send
        // fails.
        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, true, action);

        String strAction = MtcDoodle.Mtc_DoodlePrintAction(action);
        MtcDoodle.Mtc_DoodleDeleteAction(action);
        // A call uses DATA_NAME_CLEAN so the receiver calls parseCleanAction(String); a meeting
        // uses DOODLE and recvDoodleData switches on the embedded type.
        if (sChannelType.equals(CHANNEL_OF_CALL)) {
            MtcCall.Mtc_CallSendStreamData(sCallId, true, DATA_NAME_CLEAN, strAction);
        }
        if (sChannelType.equals(CHANNEL_OF_MEETING)) {
            MtcConf.Mtc_ConfSendData(sConfId, null, DOODLE, strAction);
        }
    }

    /**
     * Reports every background image in the session, on all pages, to the callback.
     */
    public static void getImageByParseSession() {
        Callback callback = getCallback();
        if (callback != null) {
            int iImageCount = MtcDoodle.Mtc_DoodleSessionGetImageCount(sSession);
            for (int i = 0; i < iImageCount; i++) {
                try {
                    long image = MtcDoodle.Mtc_DoodleSessionEnumImage(sSession, i);
                    String strImageAttr = MtcDoodle.Mtc_DoodleGetImageAttr(image);
                    JSONObject jsonObject = (JSONObject) new JSONTokener(strImageAttr).nextValue();
                    String fileName = jsonObject.getString("MtcDoodleImageNameKey");
                    String filePath = jsonObject.getString("MtcDoodleImageUriKey");
                    int iPageid = jsonObject.getInt("MtcDoodlePageIdKey");

                    callback.recvImage(fileName, filePath, iPageid);
                } catch (JSONException e) {
                    // A malformed image record stops the loop, so later images are not reported.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Same as above, but reports only images whose page id equals curPageId; others are read and
     * then skipped.
     */
    public static void getImageByParseSession(int curPageId) {
        Callback callback = getCallback();
        if (callback != null) {
            int iImageCount = MtcDoodle.Mtc_DoodleSessionGetImageCount(sSession);
            for (int i = 0; i < iImageCount; i++) {
                try {
                    long image = MtcDoodle.Mtc_DoodleSessionEnumImage(sSession, i);
                    String strImageAttr = MtcDoodle.Mtc_DoodleGetImageAttr(image);
                    JSONObject jsonObject = (JSONObject) new JSONTokener(strImageAttr).nextValue();
                    String fileName = jsonObject.getString("MtcDoodleImageNameKey");
                    String filePath = jsonObject.getString("MtcDoodleImageUriKey");
                    int iPageid = jsonObject.getInt("MtcDoodlePageIdKey");
                    // Page ids are compared as ints from the stored attributes, which came from
                    // array indexes or received page ids.
                    if (iPageid == curPageId) {
                        callback.recvImage(fileName, filePath, iPageid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Adds a background image to a page: it is sent as a file with the page id as user data (on a
     * call), stored in the session, and shown locally.
     */
    public static void sendImage(String fileName, String filePath, int pageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodlePageIdKey", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a call transmits the file; in a meeting the image is stored and shown locally, and
        // nothing is sent.
        if (sChannelType.equals(CHANNEL_OF_CALL)) {
            MtcCall.Mtc_CallSendStreamFile(sCallId, fileName, filePath, jsonObject.toString());
        }

        // Stored on every channel so later getImageByParseSession calls include it.
        addImageToSession(fileName, filePath, pageId);
        Callback callback = getCallback();
        if (callback != null) {
            callback.recvImage(fileName, filePath, pageId);
        }
    }

    /**
     * Starts recording from the doodle capture id into filePath; only a call does this, and in a
     * meeting nothing happens.
     */
    public static void startRecordDoodleVideo(String filePath){
        if (sChannelType.equals(CHANNEL_OF_CALL)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("MtcMediaVideoRecordOptionKey", 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The size 360 by 640 and option 4 are passed to the recorder as given.
            MtcCall.Mtc_CallRecCameraStart(sCallId, filePath, sCaptureId, 360, 640, jsonObject.toString());
        }
    }

    /**
     * Stops the recording started above; it too runs only on a call.
     */
    public static void stopRecordDoodleVideo(){
        if (sChannelType.equals(CHANNEL_OF_CALL)) {
            MtcCall.Mtc_CallRecCameraStop(sCallId);
        }
    }

    /**
     * Pushes one bitmap frame into the video pipeline under sCaptureId, converting its pixels to
     * I420 first.
     */
    protected static void captureSnapshort(Bitmap bmp) {
        int iLen = bmp.getByteCount();
        // Sized from getByteCount so copyPixelsToBuffer has room for every pixel row.
        ByteBuffer byTmp = ByteBuffer.allocateDirect(iLen);
        bmp.copyPixelsToBuffer(byTmp);

        // I420 holds a full-size Y plane plus two quarter-size chroma planes, w*h*3/2 bytes: a
        // 360x640 bitmap needs 230400 + 115200 = 345600.
        ByteBuffer byI420 = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 3/2);
        // Converts from the raw bitmap bytes in byTmp into byI420, using the bitmap's own width
        // and height.
        ZmfVideo.convertToI420(byI420, 4, byTmp, bmp.getWidth(), bmp.getHeight(), 0);
        ZmfVideo.onCapture(sCaptureId, 0, 0, 0, bmp.getWidth(), bmp.getHeight(), byI420);
    }



    /**
     * Creates an image record with name, path and page, adds it to the current session, and frees
     * the local handle; sSession must be live for the add.
     */
    private static void addImageToSession(String iName, String iPath, int iPageId){
        long image = MtcDoodle.Mtc_DoodleCreateImage();
        JSONObject imageAttr = new JSONObject();
        try {
            imageAttr.put("MtcDoodleImageNameKey", iName);
            imageAttr.put("MtcDoodleImageUriKey", iPath);
            imageAttr.put("MtcDoodlePageIdKey", iPageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcDoodle.Mtc_DoodleSetImageAttr(image, imageAttr.toString());
        // The add comes before the delete, since the handle is freed afterwards.
        MtcDoodle.Mtc_DoodleSessionAddImage(sSession, image);
        MtcDoodle.Mtc_DoodleDeleteImage(image);
    }

    /**
     * Opens the doodle screen when a call peer started one; dwDataValue is the page count as text,
     * and a non-numeric value throws NumberFormatException.
     */
    private static void recvStartAction(String dwDataValue) {
        // The throw goes back to the data receiver's catch, so a bad count just drops the message.
        int pageCount = Integer.parseInt(dwDataValue);
        Intent intent = new Intent(sContext, DoodleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PAGE_COUNT, pageCount);
        sContext.startActivity(intent);
    }

    /**
     * Meeting form of the start handler; the page count comes from the action attributes that
     * startDoodle wrote.
     */
    private static void recvStartAction(JSONObject jsonObject) throws JSONException {
        int pageCount = jsonObject.getInt("MtcDoodlePageCountKey");
        Intent intent = new Intent(sContext, DoodleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PAGE_COUNT, pageCount);
        sContext.startActivity(intent);
    }

    /**
     * Closes the doodle screen through the callback; if it is unset or already collected, nothing
     * happens.
     */
    private static void recvStopAction() {
        Callback callback = getCallback();
        if (callback != null) {
            // The cast needs the callback to be an Activity; any other implementation throws
            // ClassCastException here.
            Activity localDioodle = (Activity) callback;
            localDioodle.finish();
        }
    }

    /**
     * Handles an image received as a file: the page id comes from the user-data JSON, and the
     * image is shown and then stored.
     */
    private static void recvFile(String fileName, String filePath, String data) throws JSONException {
        // A non-object or malformed user-data string throws here, before anything is shown or
        // stored.
        JSONObject jsonDoodlePageIdKey = (JSONObject) new JSONTokener(data).nextValue();
        int kMtcDoodlePageIdKey = jsonDoodlePageIdKey.getInt("MtcDoodlePageIdKey");
        Callback callback = getCallback();
        if (callback != null) {
            // The callback is told first, then the image is stored; with no callback it is still
            // stored, so a later replay shows it.
            callback.recvImage(fileName, filePath, kMtcDoodlePageIdKey);
        }
        addImageToSession(fileName, filePath, kMtcDoodlePageIdKey);
    }

    /**
     * Handles a call stroke: parses the printed action, stores it in the session with flag false,
     * then draws it through the callback.
     */
    private static void parseAction(String dwDataValue) throws Exception {
        long sReceivedAction = MtcDoodle.Mtc_DoodleParseAction(dwDataValue);
        // Stored before its attributes are read, so a stroke whose attributes fail to parse is
        // still in the session.
        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, false, sReceivedAction);
        String actionInfo = MtcDoodle.Mtc_DoodleGetActionAttr(sReceivedAction);

        JSONObject jsonObject = (JSONObject) new JSONTokener(actionInfo).nextValue();
        //行为类型
        int kMtcDoodleActionTypeKey = jsonObject.getInt("MtcDoodleActionTypeKey");
        //接收到的页ID
        int kMtcDoodlePageIdKey = jsonObject.getInt("MtcDoodlePageIdKey");

        JSONObject jsonBrush = jsonObject.getJSONObject("MtcDoodleBrushKey");
        //画笔的宽度
        float kMtcDoodleWidthKey = (float) jsonBrush.getDouble("MtcDoodleWidthKey");
        //画笔颜色
        int kMtcDoodleColorKey = jsonBrush.getInt("MtcDoodleColorKey");

        Callback callback = getCallback();
        if (callback != null) {
            // 按照当前画布转换得到画笔占画布屏幕的比例。
            float brushWidth = kMtcDoodleWidthKey * sCanvasWidth;
            callback.getActionAtrr(kMtcDoodleActionTypeKey, kMtcDoodlePageIdKey, brushWidth, kMtcDoodleColorKey);
        }

        // Points are decoded even when there is no callback; they are only delivered when one
        // exists.
        int iPositionCount = MtcDoodle.Mtc_DoodleGetActionPositionCount(sReceivedAction);
        for (int j = 0; j < iPositionCount; j++) {
            MtcDoodle.Mtc_DoodleGetActionIntval(sReceivedAction, j);
            // 获取点在x[-1 , 1]轴上 的位置
            float x = MtcDoodle.Mtc_DoodleGetActionPositionX(sReceivedAction, j);
            // 获取点在y[-1 , 1]轴上 的位置
            float y = MtcDoodle.Mtc_DoodleGetActionPositionY(sReceivedAction, j);

            float XW = (float) ((x + 1.0) * sCanvasWidth / 2.0);
            float YW = (float) ((y + 1.0) * sCanvasHeight / 2.0);
            if (callback != null) {
                // Live strokes always pass isHistoryAction false, so the receiver can tell them
                // from replayed ones.
                callback.getActionPosition(j, XW, YW, (j == iPositionCount - 1) ? true : false, false);
            }
        }
        // Reached only when nothing above throws; the handle is freed after all points are read.
        MtcDoodle.Mtc_DoodleDeleteAction(sReceivedAction);
    }

    /**
     * Draws an already parsed stroke with the same width and coordinate conversion as
     * parseAction(String); it neither stores nor frees the action, since recvDoodleData does both.
     */
    private static void parseAction(long action, JSONObject jsonObject) throws Exception {
        int kMtcDoodleActionTypeKey = jsonObject.getInt("MtcDoodleActionTypeKey");
        //接收到的页ID
        int kMtcDoodlePageIdKey = jsonObject.getInt("MtcDoodlePageIdKey");

        JSONObject jsonBrush = jsonObject.getJSONObject("MtcDoodleBrushKey");
        //画笔的宽度
        float kMtcDoodleWidthKey = (float) jsonBrush.getDouble("MtcDoodleWidthKey");
        //画笔颜色
        int kMtcDoodleColorKey = jsonBrush.getInt("MtcDoodleColorKey");

        Callback callback = getCallback();
        if (callback != null) {
            // 按照当前画布转换得到画笔占画布屏幕的比例。
            float brushWidth = kMtcDoodleWidthKey * sCanvasWidth;
            callback.getActionAtrr(kMtcDoodleActionTypeKey, kMtcDoodlePageIdKey, brushWidth, kMtcDoodleColorKey);
        }

        // Positions are read from the native handle, not from the JSON, which carries only type,
        // page and brush.
        int iPositionCount = MtcDoodle.Mtc_DoodleGetActionPositionCount(action);
        for (int j = 0; j < iPositionCount; j++) {
            MtcDoodle.Mtc_DoodleGetActionIntval(action, j);
            // 获取点在x[-1 , 1]轴上 的位置
            float x = MtcDoodle.Mtc_DoodleGetActionPositionX(action, j);
            // 获取点在y[-1 , 1]轴上 的位置
            float y = MtcDoodle.Mtc_DoodleGetActionPositionY(action, j);

            float XW = (float) ((x + 1.0) * sCanvasWidth / 2.0);
            float YW = (float) ((y + 1.0) * sCanvasHeight / 2.0);
            if (callback != null) {
                callback.getActionPosition(j, XW, YW, (j == iPositionCount - 1) ? true : false, false);
            }
        }
    }

    /**
     * Handles a call clear: parses it, stores it with flag false, and notifies the callback only
     * if the type inside is ACTION_CLEAN.
     */
    private static void parseCleanAction(String dwDataValue) throws Exception {
        long action = MtcDoodle.Mtc_DoodleParseAction(dwDataValue);
        MtcDoodle.Mtc_DoodleSessionAddAction(sSession, false, action);

        String actionInfo = MtcDoodle.Mtc_DoodleGetActionAttr(action);
        JSONObject jsonObject = (JSONObject) new JSONTokener(actionInfo).nextValue();
        int kMtcDoodleActionTypeKey = jsonObject.getInt("MtcDoodleActionTypeKey");
        int kMtcDoodlePageIdKey = jsonObject.getInt("MtcDoodlePageIdKey");

        Callback callback = getCallback();
        if (callback != null) {
            // A non-clean type sent under DATA_NAME_CLEAN is still stored in the session but not
            // shown.
            if (kMtcDoodleActionTypeKey == ACTION_CLEAN) {
                callback.recvCleanAction(kMtcDoodlePageIdKey);
            }
        }
        MtcDoodle.Mtc_DoodleDeleteAction(action);
    }

    /**
     * Meeting form: recvDoodleData has already checked the type and stored the action, so this
     * only reads the page and notifies.
     */
    private static void parseCleanAction(JSONObject jsonObject) throws Exception {
        int kMtcDoodlePageIdKey = jsonObject.getInt("MtcDoodlePageIdKey");
        Callback callback = getCallback();
        if (callback != null) {
            callback.recvCleanAction(kMtcDoodlePageIdKey);
        }
    }

    /**
     * Call form of page selection; the message value is the bare page id as text, and a
     * non-numeric value throws NumberFormatException.
     */
    private static void parseSelectAction(String dwDataValue) {
        int kMtcDoodlePageIdKey = Integer.parseInt(dwDataValue);
        Callback callback = getCallback();
        if (callback != null) {
            callback.selectPageAction(kMtcDoodlePageIdKey);
        }
    }

    /**
     * Meeting form: the page id comes from the parsed action attributes that selectPage wrote.
     */
    private static void parseSelectAction(JSONObject jsonObject) throws JSONException {
        int kMtcDoodlePageIdKey = jsonObject.getInt("MtcDoodlePageIdKey");
        Callback callback = getCallback();
        if (callback != null) {
            callback.selectPageAction(kMtcDoodlePageIdKey);
        }
    }
}
