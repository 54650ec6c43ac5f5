/*
 * Bridges a robot SDK to a WebSocket server whose host the user types in. When the SDK service
 * connects, robot status listeners are registered, and pose and battery text is posted to
 * MainUIHandler for display. A click queues work on a background HandlerThread, which probes the
 * host over TCP until it answers and then opens the WebSocket. On open, a task on the shared Timer
 * sends a state message every 2 s, built from the testData template and the volatile batteryLevel;
 * battery updates are also sent at once while websocketConnect is true. Server "ping" messages get
 * a fixed "pong" reply, and onDestroy tears down listeners, timer, thread and client in turn.
 */
package com.lenovo.orionrobot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.qualefen.coreservice.client.ApiListener;
import com.qualefen.coreservice.client.RobotApi;
import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.client.ashmem.ShareMemoryApi;
import com.qualefen.coreservice.client.listener.CommandListener;
import com.qualefen.coreservice.client.module.ModuleCallbackApi;
import com.lenovo.orionrobot.maputils.MapUtils;
import com.lenovo.orionrobot.maputils.RoverMap;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private String TAG ="OrionLenovoRobot";
    /**
     * Runs on handlerThread's looper so the blocking reachability probe and connectBlocking never
     * run on the main thread, where Android forbids network calls.
     */
    private DataHandler myHandler;
    /**
     * Bound to the main looper: status callbacks pass their raw text here because views may only
     * be touched on the main thread.
     */
    private MainUIHandler mainUIHandler;
    private HandlerThread handlerThread;
    private EditText editText;
    private Button connectBtn;
    private RobotApi robotApi;
    /**
     * The same request id is passed to every RobotApi call in this file.
     */
    private final static int reqId = 9;
    static final int RMS_SERVER_PORT = 3232;
    private TextView battery_data;
    private TextView pose_data;
    /**
     * Null until the first edit, so a click before typing does nothing; once the field is cleared
     * it holds an empty string, which is not null and is passed along.
     */
    private String editTextIp;
    /**
     * Replaced on each successful connect attempt; initWebSocket closes the previous instance
     * before building a new one.
     */
    private WebSocketClient client;
    private String tempBatteryData ="{\"bmsTemp\":22, \"isCharging\":false, \"isLow”:false, \"level”:49}";
    /**
     * Example pose payload with the px, py and theta keys that sendNaviPositionData reads.
     */
    private String tempPoseData = "{\"px\":-0.15648192167282104,\"py\":-0.11870793253183365,\"theta\":0.12561152875423431,\"status\":3,\"obs_distance\":0}";
    /**
     * Template of the state message sent to the server; only msg.battery_state.battery_level is
     * ever replaced, so every other field, including timestamps and topic, goes out exactly as
     * written here.
     */
    private String testData = "{\n" +
            "    \"msg\": {\n" +
            "        \"battery_state\": {\n" +
            "            \"battery_level\": 0,\n" +
            "            \"charge_percentage\": 0,\n" +
            "            \"current\": 0,\n" +
            "            \"estimated_runtime\": 0,\n" +
            "            \"state\": 0,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 399790134,\n" +
            "                \"sec\": 1743401604\n" +
            "            },\n" +
            "            \"voltage\": 0\n" +
            "        },\n" +
            "        \"comm_state\": {\n" +
            "            \"rms_server_ip\": \"192.168.11.76:3232\",\n" +
            "            \"state\": 3,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 341971569,\n" +
            "                \"sec\": 1743401614\n" +
            "            },\n" +
            "            \"wifi_ssid\": \"\"\n" +
            "        },\n" +
            "        \"control_state\": {\n" +
            "            \"mode\": 0,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 399880749,\n" +
            "                \"sec\": 1743401604\n" +
            "            }\n" +
            "        },\n" +
            "        \"dock_state\": {\n" +
            "            \"docking_station_id\": \"\",\n" +
            "            \"state\": 0,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 406367311,\n" +
            "                \"sec\": 1743401604\n" +
            "            }\n" +
            "        },\n" +
            "        \"estop_state\": {\n" +
            "            \"name\": \"\",\n" +
            "            \"state\": 0,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 401427093,\n" +
            "                \"sec\": 1743401604\n" +
            "            },\n" +
            "            \"type\": 0\n" +
            "        },\n" +
            "        \"kinematic_state\": {\n" +
            "            \"joint_states\": {\n" +
            "                \"effort\": null,\n" +
            "                \"header\": {\n" +
            "                    \"frame_id\": \"\",\n" +
            "                    \"stamp\": {\n" +
            "                        \"nanosec\": 0,\n" +
            "                        \"sec\": 0\n" +
            "                    }\n" +
            "                },\n" +
            "                \"name\": null,\n" +
            "                \"position\": null,\n" +
            "                \"velocity\": null\n" +
            "            },\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 0,\n" +
            "                \"sec\": 0\n" +
            "            }\n" +
            "        },\n" +
            "        \"localization_state\": {\n" +
            "            \"state\": 1,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 453372521,\n" +
            "                \"sec\": 1743401613\n" +
            "            }\n" +
            "        },\n" +
            "        \"mission_state\": {\n" +
            "            \"state\": 0,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 402993491,\n" +
            "                \"sec\": 1743401604\n" +
            "            }\n" +
            "        },\n" +
            "        \"mobility_state\": {\n" +
            "            \"state\": 0,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 0,\n" +
            "                \"sec\": 0\n" +
            "            }\n" +
            "        },\n" +
            "        \"system_state\": {\n" +
            "            \"state\": 0,\n" +
            "            \"timestamp\": {\n" +
            "                \"nanosec\": 0,\n" +
            "                \"sec\": 0\n" +
            "            }\n" +
            "        },\n" +
            "        \"timestamp\": {\n" +
            "            \"nanosec\": 453198596,\n" +
            "            \"sec\": 1743401614\n" +
            "        }\n" +
            "    },\n" +
            "    \"op\": \"publish\",\n" +
            "    \"timestamp\": \"1743401614.453\",\n" +
            "    \"topic\": \"/Q1_P365/system/robot_state\"\n" +
            "}";


    private String SERVER_IP = "172.20.10.3";

    /**
     * Set by the client's callbacks and read by status callbacks to decide whether battery and
     * pose data should also be sent straight away.
     */
    private boolean websocketConnect = false;

    /**
     * Volatile because it is written by the status callback and read by the Timer's thread on each
     * tick.
     */
    private volatile int batteryLevel =39;

    /**
     * A single Timer shared by all connections; each open adds one task to it, and after onDestroy
     * cancels it no new task can be scheduled on it.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main2);
        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets to keep controls visible.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        editText = findViewById(R.id.edText_1);
        connectBtn = findViewById(R.id.connect_btn_1);
        battery_data = findViewById(R.id.battery_data);
        pose_data = findViewById(R.id.pose_data);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps editTextIp equal to the field's full text after every change, so a click
                // always uses the latest input.
                editTextIp = s.toString();
            }
        });
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextIp!= null){
                    // Only message 0 is queued here; each click queues another, and each one that
                    // reaches a reachable host calls initWebSocket again, which closes the earlier
                    // client first.
                    myHandler.sendEmptyMessage(0);
                }
            }
        });

        robotApi = RobotApi.getInstance();
        // Both listeners are created before connectSDKServer because handleApiConnected registers
        // them; created later, the registration could receive null.
        myStatusListener = new MyStatusListener();
        naviPoseStatusListener  = new NaviPoseStatusListener();
        connectSDKServer();
        startService(new Intent(this, OrionStateService.class));

        handlerThread = new HandlerThread("orion_lenovo_robot");
        // The thread must be started before getLooper, which otherwise returns null and leaves
        // DataHandler without a looper.
        handlerThread.start();
        myHandler = new DataHandler(handlerThread.getLooper());
        mainUIHandler = new MainUIHandler(Looper.getMainLooper());
        checkPermissions(needPermissions);

    }

    private void createROS2JavaNode(){


    }

    private void initWebSocket(String ip){
        Log.d(TAG,"ipAddress : "+ip);
        URI uri = null;
        try {
            // The previous connection is closed first; its onClose cancels its task.
            if (client != null) {
                client.closeBlocking();
            }
            // 1. 创建 WebSocket 客户端
            String urlStr = "ws://"+ip+":"+RMS_SERVER_PORT;
            uri = new URI(urlStr);
            // Callbacks of this client run on the WebSocket library's own threads, not on the main
            // or handler thread.
            client = new WebSocketClient(uri) {
                // This connection's repeating task on the shared timer, cancelled on close.
                private TimerTask sendTask;

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.d(TAG, "连接成功");
                    websocketConnect = true;
                    // Starts the periodic send only after the handshake, so the first send (delay
                    // 0) already has an open connection.
                    sendTask = sendOrionDataToRMS();
                }

                @Override
                public void onMessage(String message) {
                    Log.d(TAG, "收到消息：" + message);
                    checkRMSServerMessgae(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d(TAG, "连接关闭");
                    websocketConnect = false;
                    if (sendTask != null) {
                        sendTask.cancel();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    ex.printStackTrace();
                    websocketConnect = false;
                }
            };
            // 2. 建立连接
            client.connectBlocking();
        }catch (Exception e){
            // A malformed host makes the URI constructor throw; that error, like an interrupted
            // wait, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Reachability means a plain TCP connect succeeding within 3000 ms; refused, timed-out and
     * unresolvable hosts all surface as IOException and give false. The try-with-resources closes
     * the probe socket at once.
     */
    private boolean isHostReachable(String host, int port) {
        try {
            InetSocketAddress address = new InetSocketAddress(host, port);
            try (Socket socket = new Socket()) {
                // 设置连接超时为 3 秒
                socket.connect(address, 3000);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the task so the owning client can cancel it on close. Timer.schedule with a period
     * is fixed-delay: each run starts 2000 ms after the previous one was due, and all runs share
     * the Timer's single thread.
     */
    private TimerTask sendOrionDataToRMS(){
        // 定义一个 TimerTask 任务，表示每隔 2 秒执行的操作
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The template is parsed fresh on every tick, so testData itself is never
                    // modified. Only battery_level is overwritten, with the batteryLevel field (the
                    // level of the last battery update, 39 until the first one).
                    JSONObject object = new JSONObject(testData);
                    JSONObject battery_state = object.getJSONObject("msg").getJSONObject("battery_state");
                    battery_state.put("battery_level",batteryLevel);
                    Log.d(TAG,"send : "+ object.toString());
                    sendWebSocketMessage(object.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // 定义任务从第 0 毫秒开始，每隔 2000 毫秒执行一次
        timer.schedule(task, 0, 2000);
        // Sends a message right away (delay 0), then one about every 2 s.
        return task;
    }

    /**
     * Called from the client's reading thread; only op "ping" gets a reply, and any other op is
     * ignored.
     */
    private void checkRMSServerMessgae(String json){
        try {
            JSONObject response = new JSONObject(json);
            // getString throws if "op" is absent. A non-JSON or op-less message is only printed.
            String op = response.getString("op");
            if (op!= null && op.equals("ping")){
                // Shadows the testData field; the reply is a constant string, so its timestamp is
                // the same in every pong.
                String testData= "{\n" +
                        "    \"from\": \"orion_device\",\n" +
                        "    \"op\": \"pong\",\n" +
                        "    \"timestamp\": \"1743401614.939\",\n" +
                        "    \"to\": \"Q1_P365\"\n" +
                        "}";
                sendWebSocketMessage(testData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the Timer thread, the client's thread and status callbacks, all through the one
     * current client.
     */
    private void sendWebSocketMessage(String message){
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            // The connection closed meanwhile: the message is dropped, and the timer's thread lives on.
            e.printStackTrace();
        }
    }



    //List of Permissions required to run the app
    protected String[] needPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.MANAGE_EXTERNAL_STORAGE"
    };
    // check runtime permission
    private void checkPermissions(String... permissions) {
        try {
            // Runtime permission checks exist only for apps targeting API 23 or higher; below
            // that, install-time grants apply and nothing is requested.
            if (this.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
                    // When any permission is listed, the whole needPermissions array is requested,
                    // not just the listed ones.
                    ActivityCompat.requestPermissions(this, needPermissions, PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the target SDK is below 23, and null if anything throws, which
     * checkPermissions treats as nothing to request.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        try {
            List<String> needRequestPermissonList = new ArrayList<>();
            if (this.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                for (String perm : permissions) {
                    // A permission is also listed when a rationale should be shown.
                    if (this.checkMySelfPermission(perm) != PackageManager.PERMISSION_GRANTED || this.shouldShowMyRequestPermissionRationale(perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            }

            return needRequestPermissonList;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean shouldShowMyRequestPermissionRationale(String perm) {
        try {
            // Looked up by reflection. Any failure counts as "no rationale" here, and as
            // PERMISSION_DENIED in checkMySelfPermission.
            Method method = this.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
            return (Boolean)method.invoke(this, perm);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Resolved by reflection on this activity, so on a platform without the method getMethod
     * throws and the permission counts as denied.
     */
    private int checkMySelfPermission(String perm) {
        try {
            Method method = this.getClass().getMethod("checkSelfPermission", String.class);
            return (Integer)method.invoke(this, perm);
        } catch (Throwable e) {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    private static final int PERMISSON_REQUESTCODE = 0;

    /**
     * True only when every entry is granted; an empty array, as delivered when the request is
     * interrupted, also gives true, so no dialog appears.
     */
    private boolean verifyPermissions(int[] grantResults) {
        try {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            for (String per : permissions) {
                // Re-checks each permission directly instead of using grantResults, and only logs
                // the ones still missing.
                boolean hasPer = checkSelfPermission(per) == PackageManager.PERMISSION_GRANTED;
                if (!hasPer) {
                    Log.e(TAG,"权限" + per + "没有授权");
                }
            }

            // Only the request made with PERMISSON_REQUESTCODE can raise the missing-permission
            // dialog.
            if (requestCode == PERMISSON_REQUESTCODE && !this.verifyPermissions(grantResults)) {
                this.showMissingPermissionDialog();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must pick a button; the
     * negative one finishes the activity.
     */
    private void showMissingPermissionDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        MainActivity.this.finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void connectSDKServer(){
        // Connection is asynchronous: listeners are registered only in handleApiConnected, so no
        // status update arrives before the service connects.
        RobotApi.getInstance().connectServer(getApplicationContext(), new ApiListener() {
            @Override
            public void handleApiDisabled() {

            }

            @Override
            public void handleApiConnected() {
                // Installs the module callback before any subscription is made.
                RobotApi.getInstance().setCallback(new ModuleCallback());
                // 连接服务完成  注册位姿与状态订阅
                registerOrionState();
            }

            @Override
            public void handleApiDisconnected() {

            }
        });
    }

    /**
     * Called from handleApiConnected. myStatusListener is subscribed to five status types, and
     * naviPoseStatusListener also to navi_pose, so every pose update reaches both listeners.
     */
    private void registerOrionState(){
        Log.d(TAG,"registerOrionState");
        //启用导航线数据推送功能
        RobotApi.getInstance().setNavigationLineData(reqId,true);

        RobotApi.getInstance().getMapName(reqId, new CommandListener() {
            @Override
            public void onResult(int resultCode, String message) {
                Log.d(TAG,"getMapName message : " + message);
                // An empty or null map name skips the map load entirely.
                if (!TextUtils.isEmpty(message)) {
                    Log.d(TAG,"mapName : " + message);
                    getMap(message);
                }

            }
        });

        //注册状态变化接口
        robotApi.registerStatusListener("navi_pose", myStatusListener);
        robotApi.registerStatusListener("status_battery", myStatusListener);
        robotApi.registerStatusListener("navi_map", myStatusListener);
        robotApi.registerStatusListener("status_radar", myStatusListener);
        robotApi.registerStatusListener("status_line_data", myStatusListener);
        robotApi.registerStatusListener("navi_pose", naviPoseStatusListener);
        //获取当前位于位置 判断isLocation message ：true 已定位， false 未定位
        robotApi.isRobotEstimate(reqId, new CommandListener() {
            @Override
            public void onResult(int resultCode, String message) {
                if (!"true".equals(message)) {
                    Log.d(TAG,"current is not location : ");
                } else {
                    Log.d(TAG,"current is location  : ");
                }
            }
        });
        //获取地点列表
        robotApi.getPlaceList(reqId, new CommandListener() {
            @Override
            public void onResult(int resultCode, String message) {
                // Any entry missing one of the read keys, or holding an unconvertible value,
                // throws and stops the loop there; earlier entries have already been logged.
                try {
                    JSONArray jsonArray = new JSONArray(message);
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String placeName = object.getString("name");
                        Double placeX = object.getDouble("x");
                        Double placeY = object.getDouble("y");
                        // The theta, id and time values are discarded, but reading them still
                        // throws when a key is missing, so they act as checks.
                        object.getDouble("theta");
                        object.getString("id");
                        object.getLong("time");
                        int placeArea = object.getInt("status");
                        Log.d(TAG,"placeName : "+placeName+" placeX : "+placeX + " placeY : "+placeY + " placeArea : "+placeArea );

                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private  class DataHandler extends Handler{
        public DataHandler(Looper looper){
            super(looper);
        }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Each attempt can block this thread up to 3 s: a timed-out host gives roughly
                    // 4 s per retry cycle, a refused one about 1 s.
                    if (isHostReachable(editTextIp,RMS_SERVER_PORT)){
                        initWebSocket(editTextIp);
                    }else {
                        // If the host is not reachable yet, the same message is posted again after
                        // 1000 ms. This keeps polling until the host answers, or until onDestroy
                        // quits the handler thread.
                        this.sendEmptyMessageDelayed(0,1000);
                    }
                    break;
            }

        }
    }

    private class MainUIHandler extends Handler{
        public MainUIHandler(Looper looper){
            super(looper);
        }
        /**
         * what 0 carries pose text and what 1 battery text; obj is always the raw info string from
         * the status callback.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    pose_data.setText((String)msg.obj);
                    break;
                case 1:
                    battery_data.setText((String)msg.obj);
                    break;
            }

        }
    }

    private MyStatusListener myStatusListener;

    /**
     * Dispatches on the status type string; navi_map, status_radar and status_line_data are only
     * logged.
     */
    private class MyStatusListener extends StatusListener {
        @Override
        public void onStatusUpdate(String data, String info) throws RemoteException {
            super.onStatusUpdate(data, info);
            Log.d(TAG, "onStatusUpdate type: " + data);
            if (data.equals("navi_pose")) {
                Log.d(TAG,"pose data: " + info);
                // A fresh message each time: the looper recycles a message once handled. what 0
                // means pose and 1 means battery.
                mainUIHandler.obtainMessage(0, info).sendToTarget();
                if (websocketConnect)
                    sendNaviPositionData(info);
            } else if (data.equals("status_battery")) {
                Log.d(TAG,"battery data: " + info);
                try {
                    // If info is not JSON or lacks an integer level, batteryLevel keeps its
                    // previous value, but the raw text is still shown.
                    batteryLevel = new JSONObject(info).getInt("level");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mainUIHandler.obtainMessage(1, info).sendToTarget();
                // This direct send is in addition to the periodic one, so while connected the
                // server gets a message on every battery update as well as every 2 s.
                if (websocketConnect)
                    sendBattraryData(info);
            } else if (data.equals("navi_map")) {
                Log.d(TAG,"map data: " + info);
            }else if (data.equals("status_radar")) {
                Log.d(TAG,"radar data: " + info);
            }else if (data.equals("status_line_data")){
                Log.d(TAG,"STATUS_LINE_DATA data: " + info);
            }
        }
    }
    private NaviPoseStatusListener naviPoseStatusListener;
    /**
     * A second subscriber on navi_pose that only logs the pose text.
     */
    private class NaviPoseStatusListener extends StatusListener {
        @Override
        public void onStatusUpdate(String data, String info) throws RemoteException {
            super.onStatusUpdate(data, info);
            Log.d(TAG, "onStatusUpdate type: " + data);
            if (data.equals("navi_pose")) {
                Log.d(TAG,"pose data: " + info);
            }
        }
    }

    public class ModuleCallback extends ModuleCallbackApi {

        public void onSuspend() throws RemoteException {

        }

        /**
         * Returns true for every request regardless of its name or content; the other two
         * callbacks do nothing.
         */
        public boolean onSendRequest(int reqId, String reqName, String reqContent, String from) throws RemoteException {
            return true;
        }

        public void onRecovery() throws RemoteException {

        }
    }

    /**
     * Builds the same message as the periodic task but takes level straight from info as-is; for
     * info with "level":49, battery_level becomes 49 in the sent message.
     */
    private void sendBattraryData(String info){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(info);

            JSONObject object = new JSONObject(testData);
            JSONObject battery_state = object.getJSONObject("msg").getJSONObject("battery_state");
            battery_state.put("battery_level",jsonObject.get("level"));
            Log.d(TAG,"sendBattraryData : "+ object.toString());
            sendWebSocketMessage(object.toString());

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }
    /**
     * Reads px, py and theta and converts theta to a quaternion; the results are only logged.
     */
    private void sendNaviPositionData(String info){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(info);
            double px = jsonObject.getDouble("px");
            double py = jsonObject.getDouble("py");
            double theta = jsonObject.getDouble("theta");
            float [] quaternion = thetaToQuaternion(theta);
            Log.d(TAG,"px : "+px + " py : "+py + " theta : "+theta);
            Log.d(TAG,"w : "+quaternion[0] + " z : "+quaternion[3]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Planar yaw θ about the Z axis gives w = cos(θ/2), z = sin(θ/2), x = y = 0, returned in order
     * w, x, y, z, so index 3 is z. θ = 0 gives (1, 0, 0, 0); θ = π/2 gives w ≈ 0.7071, z ≈ 0.7071.
     * θ/2 is cast to float before the trig call, so it carries float precision.
     */
    public float[] thetaToQuaternion(double theta) {
        float w = (float) Math.cos((float) (theta * 0.5d));
        float x = 0f; // 在平面内，沿Z轴的旋转
        float y = 0f; // 在平面内，沿Z轴的旋转
        float z = (float) Math.sin((float) (theta * 0.5d));
        return new float[] {w,x,y,z};
    }

    /**
     * Set from the getMapName callback; stays null until a non-empty map name has been returned
     * and loaded.
     */
    private RoverMap mRoverMap;

    private void getMap(String mapName) {
        // local map info
        Log.d(TAG,"getMapPgmPFD: mapName="+mapName);
        // use share memory API
        FileDescriptor fileDescriptor = ShareMemoryApi.getInstance().getMapPgmPFD(mapName).getFileDescriptor();

        // load pfd and localMapInfo info
        mRoverMap = MapUtils.loadPFD2RoverMap(new FileInputStream(fileDescriptor));

        // 释放地图
        ShareMemoryApi.getInstance().releaseGetMapPgmPFD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops status callbacks from reaching this destroyed activity and its handlers, then the
        // timer, the connect loop and the RMS connection.
        robotApi.unregisterStatusListener(myStatusListener);
        robotApi.unregisterStatusListener(naviPoseStatusListener);
        timer.cancel();
        handlerThread.quit();
        if (client != null) {
            // close() does not wait; the client's onClose then runs on its own thread and cancels
            // its task, which timer.cancel has already stopped.
            client.close();
        }
    }
}
