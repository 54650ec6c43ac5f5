/*
 * A screen that connects to a WebSocket server at a host typed by the user and then reports a
 * fixed robot-state message on a timer. The text watcher keeps the field's latest text in
 * editTextIp, and the connect button passes it to initWebSocket, which replaces any earlier
 * client. When a connection opens, sendOrionDataToRMS schedules a repeating task on the activity's
 * single Timer. Each incoming message goes to checkRMSServerMessgae, which answers a "ping" op
 * with a fixed pong, and onDestroy cancels the timer and closes the client.
 */
package com.lenovo.orionrobot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AppCompatActivity {

    private EditText editText;
    private Button connectBtn;
    private String editTextIp;
    /**
     * The current connection. Each connect tap replaces it, and every send goes through it,
     * including sends from tasks that an earlier connection scheduled.
     */
    private WebSocketClient client;
    /**
     * Template for every status message: a publish on a robot_state topic. Each send parses it
     * again, so the string itself never changes and only the parsed copy's
     * battery_state.battery_level is overwritten.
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

    private String SERVER_IP = "172.20.10.3";//请以实际服务器IP地址为准

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main2);
        // EdgeToEdge lets content draw under the system bars, so this listener pads the root view
        // by the bar insets to keep the controls clear of them. It returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        editText = findViewById(R.id.edText_1);
        connectBtn = findViewById(R.id.connect_btn_1);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so editTextIp always holds the field's whole current
                // text. Once text has been typed and then cleared, it is the empty string rather
                // than null, so a later tap still reaches initWebSocket.
                editTextIp = s.toString();
            }
        });

        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editTextIp stays null until the user types, so a tap before any input does
                // nothing. Each tap closes the previous client before building a new one.
                if (editTextIp != null) {
                    if (client != null) {
                        client.close();
                    }
                    initWebSocket(editTextIp);
                }
            }
        });

    }

    /**
     * Builds a client for the given host and starts its handshake. The new client is stored in the
     * field before connect, so every send after this point goes through it, and its callbacks run
     * later on the library's own thread.
     */
    private void initWebSocket(String serverIp) {
        Log.d("WebSocket", "ipAddress : " + serverIp);
        try {
            // The URL is built by plain concatenation with a fixed port 3232, so serverIp must be
            // a bare host or IPv4 address with no scheme or port. A malformed address throws
            // URISyntaxException, which is only printed below.
            URI serverUri = new URI("ws://" + serverIp + ":" + MainActivity.RMS_SERVER_PORT);
            client = new WebSocketClient(serverUri) {
                // This connection's periodic task, cancelled when the connection closes.
                private TimerTask sendTask;

                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.d("WebSocket", "连接成功");
                    websocketConnect = true;
                    // The returned task is kept so that onClose can stop exactly this connection's
                    // sends without touching any other task on the shared timer.
                    sendTask = sendOrionDataToRMS();
                }

                @Override
                public void onMessage(String message) {
                    Log.d("WebSocket", "收到消息：" + message);
                    // Each text frame is handed to the op parser, and only a ping gets a reply.
                    checkRMSServerMessgae(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d("WebSocket", "连接关闭");
                    // sendTask is still null when the connection closes before onOpen ran, for
                    // example on a refused connect, and this check covers that case.
                    if (sendTask != null) {
                        sendTask.cancel();
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            };
            // connect returns at once. A failure to reach the server shows up later through
            // onError and onClose, not as an exception here.
            client.connect();

        } catch (Exception e) {
            // This is reached for a malformed address. The earlier client was already closed by
            // the button handler, so the field keeps pointing at that closed connection.
            e.printStackTrace();
        }
    }

    private boolean websocketConnect = false;

    /**
     * The value written into battery_level on each send. Nothing shown changes it, so every
     * message reports 39.
     */
    private int batteryLevel = 39;

    /**
     * One Timer serves the whole activity. Every connection's task runs on its single background
     * thread, and onDestroy stops them all at once.
     */
    private Timer timer = new Timer();

    /**
     * Creates and schedules the periodic status task and returns it so the caller can cancel it
     * later. Each run parses testData into a new JSONObject, sets battery_state.battery_level to
     * batteryLevel and sends the result. For example, with batteryLevel at 39, the template's
     * battery_level of 0 goes out as 39, and every other field goes out exactly as written in
     * testData.
     */
    private TimerTask sendOrionDataToRMS() {
        TimerTask batteryTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(testData);
                    JSONObject msgObject = jsonObject.getJSONObject("msg");
                    JSONObject batteryState = msgObject.getJSONObject("battery_state");
                    batteryState.put("battery_level", batteryLevel);
                    Log.d("WebScoket", "send : " + jsonObject.toString());
                    sendWebSocketMessage(jsonObject.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // The task runs at once and then every 2000 ms on the shared timer, until its connection
        // closes.
        timer.schedule(batteryTask, 0, 2000);
        return batteryTask;
    }

    /**
     * Parses a server message and replies only to op "ping", with a constant pong; any other op is
     * ignored. Because the pong is a fixed string, its timestamp field is the same on every reply.
     */
    private void checkRMSServerMessgae(String serverMessage) {
        try {
            JSONObject jsonObject = new JSONObject(serverMessage);
            // getString throws JSONException when "op" is absent, which makes the null check below
            // unreachable in that case. That exception, like non-JSON text, is only printed.
            String op = jsonObject.getString("op");
            if (op != null) {
                if (op.equals("ping")){//回复RMS服务的Ping
                    sendWebSocketMessage("{\n" +
                            "    \"from\": \"orion_device\",\n" +
                            "    \"op\": \"pong\",\n" +
                            "    \"timestamp\": \"1743401614.939\",\n" +
                            "    \"to\": \"Q1_P365\"\n" +
                            "}");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendRadarData() {
        // 发送雷达数据
    }

    private void sendNaviPositionData() {
        // 发送Q1导航定位数据
    }

    private void sendMapData() {
        // 发送地图数据
    }

    private void sendBattraryData() {
        // 发送电池数据
    }

    private class DataHandler extends Handler {
        public DataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Called from the timer thread and from the client's callback thread, only after some client
     * has opened, so client is not null here. The message goes through whichever client the field
     * holds at that moment, so a task from an older connection that has not yet been cancelled
     * writes to the newer connection.
     */
    private void sendWebSocketMessage(String message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            // The connection closed meanwhile: the message is dropped, and the timer's thread lives on.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling discards every scheduled task and ends the timer's thread, and the Timer
        // cannot schedule again afterwards. Closing the client next still runs its onClose, where
        // cancelling an already-discarded task has no further effect.
        timer.cancel();
        if (client != null) {
            client.close();
        }
    }
}
