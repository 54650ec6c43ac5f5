/*
 * Stand-in for the robot's core service (the app com.qualefen.coreservice on the robot: a
 * device's service, not rebuilt here). It holds the robot's state, read from a file such as
 * stubs/robot-state.json (map name and its PGM file, places, pose, battery, localized or not,
 * line data on or off, the self-check states of its parts, part versions, service configs, the
 * commands sent to a hardware service once mounted) with the robot's settings (its settingsFile,
 * id=value), and answers the client's binders from it: the binder pool, the RobotApi registry
 * (commands, status listeners, module callback), the map PGM as a ParcelFileDescriptor, the
 * first-config registry (the same commands and listeners), RobotCore's binder and the dump registry
 * (hardware services are mounted and sent commands; requests go to the module in control, commands
 * are answered like RobotApi's or acknowledged), the robot settings (a set tells the listeners of
 * its key) and the OTA registry (an upgrade request starts the upgrade through the OTA callback,
 * commands are answered through it with the part's version or acknowledged). What hardware services
 * and the OTA client report is printed and kept (received()). The host (the launcher, or a test)
 * registers pool(), firstConfig() and dump() for bindService and moves the robot with setPose and
 * setBatteryLevel; each change is pushed to the listeners of its type.
 */
package com.qualefen.coreservice.service;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.qualefen.coreservice.IDumpRegistry;
import com.qualefen.coreservice.IFirstConfigRegistry;
import com.qualefen.coreservice.IHWService;
import com.qualefen.coreservice.IInspectCallBack;
import com.qualefen.coreservice.IModuleCallback;
import com.qualefen.coreservice.IOtaCallback;
import com.qualefen.coreservice.IOtaRegistry;
import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.IRobotCore;
import com.qualefen.coreservice.IRobotRegistry;
import com.qualefen.coreservice.IRobotSettingApi;
import com.qualefen.coreservice.IStatusListener;
import com.qualefen.coreservice.bean.Command;
import com.qualefen.coreservice.client.actionbean.CommandBean;
import com.qualefen.coreservice.client.actionbean.InspectionBean;
import com.qualefen.coreservice.config.ServiceConfig;
import com.qualefen.coreservice.listener.IActionListener;
import com.qualefen.coreservice.listener.IRobotSettingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreService {

    private final JSONObject state;
    private final File mapFile;
    private final Map<String, String> listenerTypes = new ConcurrentHashMap<>();
    private final Map<String, IStatusListener> listeners = new ConcurrentHashMap<>();
    private final AtomicInteger lastListenerId = new AtomicInteger();
    private volatile IModuleCallback moduleCallback;
    private final Properties settings = new Properties();
    private final Map<IBinder, List<String>> settingListeners = new ConcurrentHashMap<>();
    private final List<ServiceConfig> configs;
    private final Map<String, IHWService> hwServices = new ConcurrentHashMap<>();
    private final Set<String> statusSockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastRequestId = new AtomicInteger();
    private volatile IOtaCallback otaCallback;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public CoreService(File stateFile) throws IOException, JSONException {
        state = new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8));
        mapFile = new File(stateFile.getParentFile(), state.getString("mapFile"));
        try (Reader reader = Files.newBufferedReader(
                new File(stateFile.getParentFile(), state.getString("settingsFile")).toPath())) {
            settings.load(reader);
        }
        configs = Arrays.asList(new Gson().fromJson(state.getJSONArray("services").toString(), ServiceConfig[].class));
    }

    /** What the core service returns when bound with the action IRobotBinderPool. */
    public IBinder pool() {
        return pool;
    }

    /** What the core service returns when bound with the action IFirstConfigRegistry. */
    public IBinder firstConfig() {
        return firstConfig;
    }

    /** What the core service returns when bound with the action IDumpRegistry. */
    public IBinder dump() {
        return dump;
    }

    /** What hardware services and the OTA client reported, and requests, as printed. */
    public List<String> received() {
        return received;
    }

    public synchronized int batteryLevel() throws JSONException {
        return state.getJSONObject("battery").getInt("level");
    }

    public synchronized void setPose(double px, double py, double theta) throws JSONException {
        JSONObject pose = state.getJSONObject("pose");
        JSONObject line = new JSONObject()
                .put("start", new JSONObject().put("x", pose.getDouble("px")).put("y", pose.getDouble("py")))
                .put("end", new JSONObject().put("x", px).put("y", py));
        pose.put("px", px).put("py", py).put("theta", theta);
        push("navi_pose", pose.toString());
        if (state.getBoolean("lineData")) {
            push("status_line_data", line.toString());
        }
    }

    public synchronized void setBatteryLevel(int level) throws JSONException {
        push("status_battery", state.getJSONObject("battery").put("level", level).toString());
    }

    /** Sends a status update to every listener registered for its type. */
    public void push(String type, String data) {
        listenerTypes.forEach((id, listenerType) -> {
            IStatusListener listener = listeners.get(id);
            if (listenerType.equals(type) && listener != null) {
                try {
                    listener.onStatusUpdate(type, data);
                } catch (RemoteException e) {
                    unregister(id);
                }
            }
        });
    }

    /** Hands a request to the module in control; false when no module took it. */
    public boolean sendRequest(int reqId, String reqName, String reqContent) throws RemoteException {
        IModuleCallback callback = moduleCallback;
        return callback != null && callback.onSendRequest(reqId, reqName, reqContent, "core_service");
    }

    /**
     * Sends a command to a mounted hardware service; returns its answer to a sync command, null
     * for an async one.
     */
    public String command(String service, String cmdType, String value, String param, boolean sync)
            throws RemoteException {
        IHWService hwService = hwServices.get(service);
        if (!sync) {
            hwService.exeAsyncCommand(cmdType, value, param);
            return null;
        }
        String answer = hwService.exeSyncCommand(cmdType, value, param);
        receive(service + " answers " + cmdType + ": " + answer);
        return answer;
    }

    /** Mounts a hardware service with its config, if it has one, then sends it the mount commands. */
    private void mount(String name, IHWService hwService) throws RemoteException {
        hwServices.put(name, hwService);
        ServiceConfig config = null;
        for (ServiceConfig c : configs) {
            if (name.equals(c.getServiceName())) {
                config = c;
            }
        }
        hwService.mount(name, config);
        try {
            JSONArray commands = state.getJSONArray("mountCommands");
            for (int i = 0; i < commands.length(); i++) {
                JSONObject c = commands.getJSONObject(i);
                command(name, c.getString("cmdType"), c.getString("value"), c.getString("param"), c.getBoolean("sync"));
            }
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
    }

    private void receive(String line) {
        System.out.println("CoreService: " + line);
        received.add(line);
    }

    private boolean unregister(String id) {
        listenerTypes.remove(id);
        return listeners.remove(id) != null;
    }

    private final IRobotRegistry.Stub registry = new IRobotRegistry.Stub() {
        @Override
        public int startAction(int reqId, int actionId, String param, IActionListener listener) throws RemoteException {
            String result;
            int status = 1;
            try {
                JSONObject command = new JSONObject(param);
                synchronized (CoreService.this) {
                    // action 20 is the inspection: the parts' states that the state sets, laid over
                    // the bean's passing defaults
                    if (actionId == 20) {
                        JSONObject parts = new JSONObject(new InspectionBean().toJsonStr());
                        JSONObject checked = state.optJSONObject("inspection");
                        if (checked != null) {
                            for (Iterator<String> part = checked.keys(); part.hasNext(); ) {
                                String name = part.next();
                                JSONObject fields = checked.getJSONObject(name);
                                for (Iterator<String> field = fields.keys(); field.hasNext(); ) {
                                    String key = field.next();
                                    parts.getJSONObject(name).put(key, fields.get(key));
                                }
                            }
                        }
                        InspectionBean inspection = new Gson().fromJson(parts.toString(), InspectionBean.class);
                        inspection.setResultChecked();
                        result = inspection.toJsonStr();
                    } else if (actionId == 21) {
                        // goes to the charge pile and charges
                        JSONObject battery = state.getJSONObject("battery").put("isCharging", true);
                        push("status_battery", battery.toString());
                        result = battery.toString();
                    } else if (actionId == 22) {
                        // the robot's pose becomes the charge pose
                        result = state.put("chargePose", state.getJSONObject("pose")).getJSONObject("pose").toString();
                    } else switch (command.getString("cmdType")) {
                        case "cmd_navi_get_map_name":
                            result = state.getString("mapName");
                            break;
                        case "cmd_navi_is_estimate":
                            result = String.valueOf(state.getBoolean("localized"));
                            break;
                        case "cmd_navi_get_place_list":
                            result = state.getJSONArray("places").toString();
                            break;
                        case "cmd_navi_set_line_data":
                            state.put("lineData", new JSONObject(command.getString("params")).getBoolean("enable"));
                            result = String.valueOf(state.getBoolean("lineData"));
                            break;
                        case "cmd_navi_get_position":
                            result = state.getJSONObject("pose").toString();
                            break;
                        case "cmd_navi_get_place_name":
                            result = command.optString("params");
                            JSONArray places = state.getJSONArray("places");
                            status = 2;
                            for (int i = 0; i < places.length() && status == 2; i++) {
                                if (places.getJSONObject(i).getString("name").equals(result)) {
                                    result = places.getJSONObject(i).toString();
                                    status = 1;
                                }
                            }
                            break;
                        case "cmd_navi_move_direction":
                            // along the heading, forward or backward
                            JSONObject move = new JSONObject(command.getString("params"));
                            JSONObject pose = state.getJSONObject("pose");
                            result = move.getString("direction");
                            int sign = "forward".equals(result) ? 1 : "backward".equals(result) ? -1 : 0;
                            status = sign == 0 ? 2 : 1;
                            if (sign != 0) {
                                double distance = sign * move.getDouble("distance");
                                double theta = pose.getDouble("theta");
                                setPose(pose.getDouble("px") + distance * Math.cos(theta),
                                        pose.getDouble("py") + distance * Math.sin(theta), theta);
                                result = pose.toString();
                            }
                            break;
                        case "cmd_can_auto_charge_start":
                        case "cmd_can_auto_charge_end":
                            JSONObject battery = state.getJSONObject("battery")
                                    .put("isCharging", command.getString("cmdType").endsWith("start"));
                            push("status_battery", battery.toString());
                            result = String.valueOf(battery.getBoolean("isCharging"));
                            break;
                        case "cmd_navi_switch_auto_charge_mode":
                            result = String.valueOf(state.put("autoChargeMode", true).getBoolean("autoChargeMode"));
                            break;
                        case "cmd_can_get_charge_status":
                            result = String.valueOf(state.getJSONObject("battery").getBoolean("isCharging"));
                            break;
                        case "cmd_remote_qrcode":
                        case "cmd_remote_bind_status":
                        case "cmd_remote_charge_pile":
                        case "cmd_remote_first_charging":
                        case "cmd_remote_post_set_place":
                            // for the server side, which is not here: acknowledged with what was sent
                            result = command.optString("params");
                            break;
                        default:
                            return -1;
                    }
                }
            } catch (JSONException e) {
                return -1;
            }
            if (listener != null) {
                listener.onResult(status, result);
            }
            return 0;
        }

        @Override
        public String registerStatusListener(String type, IStatusListener listener) {
            String id = String.valueOf(lastListenerId.incrementAndGet());
            listeners.put(id, listener);
            listenerTypes.put(id, type);
            return id;
        }

        @Override
        public boolean unregisterStatusListener(String id) {
            return id != null && unregister(id);
        }

        @Override
        public boolean setCallback(IModuleCallback callback) {
            moduleCallback = callback;
            return true;
        }
    };

    /** First config: the same commands and status listeners as the RobotApi registry. */
    private final IFirstConfigRegistry.Stub firstConfig = new IFirstConfigRegistry.Stub() {
        @Override
        public int sendFirstConfigRequest(String type, String param) {
            return 0;
        }

        @Override
        public int sendFirstConfigCommand(String cmdType, String param) {
            return 0;
        }

        @Override
        public int startAction(int reqId, int actionId, String param, IActionListener listener) throws RemoteException {
            return registry.startAction(reqId, actionId, param, listener);
        }

        @Override
        public int stopAction(int reqId, int force, boolean reset) {
            // every action ends when it is answered
            return 0;
        }

        @Override
        public String registerStatusListener(String type, IStatusListener listener) throws RemoteException {
            return registry.registerStatusListener(type, listener);
        }

        @Override
        public boolean unregisterStatusListener(String id) throws RemoteException {
            return registry.unregisterStatusListener(id);
        }

        @Override
        public void startInspection(int reqId, IActionListener listener) throws RemoteException {
            startAction(reqId, 20, "{}", listener);
        }
    };

    /** Shares the current map's PGM file under the key "map_pgm"; nothing else. */
    private final IHWService.Stub shareMemory = new IHWService.Stub() {
        @Override
        public ParcelFileDescriptor getParcelFileDescriptor(String key, String name) throws RemoteException {
            try {
                synchronized (CoreService.this) {
                    if ("map_pgm".equals(key) && state.getString("mapName").equals(name)) {
                        return ParcelFileDescriptor.open(mapFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            } catch (JSONException | FileNotFoundException e) {
                throw new RemoteException(e.toString());
            }
            return null;
        }

        @Override
        public void releaseParcelFileDescriptor(String key) {
        }

        @Override
        public boolean setParcelFileDescriptor(String key, ParcelFileDescriptor pfd, String name) {
            return false;
        }

        @Override
        public boolean closeStatusSocket(String type, int socketPort) {
            return false;
        }

        @Override
        public void exeAsyncCommand(String cmdType, String params, String language) {
        }

        @Override
        public String exeSyncCommand(String cmdType, String params, String language) {
            return null;
        }

        @Override
        public String getBoardName() {
            return null;
        }

        @Override
        public int getHWStatus() {
            return 0;
        }

        @Override
        public String getVersion(String subsystem) {
            return null;
        }

        @Override
        public boolean isNeedUpgrade(String subsystem, String version) {
            return false;
        }

        @Override
        public List<Command> mount(String name, ServiceConfig serviceConfig) {
            return null;
        }

        @Override
        public void startInspect(IInspectCallBack callBack) {
        }

        @Override
        public boolean startStatusSocket(String type, int socketPort) {
            return false;
        }

        @Override
        public void startUpgrade(String subsystem, String params) {
        }

        @Override
        public void switchAppControl(String packageName, String lastPackageName) {
        }

        @Override
        public void reset() {
        }

        @Override
        public void setLanguage(String language) {
        }
    };

    /** RobotCore's binder: hardware services, requests, commands, status. */
    private final IRobotCore.Stub robotCore = new IRobotCore.Stub() {
        @Override
        public void registerHWCallback(String serviceName, IHWService callback) throws RemoteException {
            mount(serviceName, callback);
        }

        @Override
        public int sendRequest(String type, String requestText, String extraData) throws RemoteException {
            // handed to the module in control; the request's id acknowledges it
            int reqId = lastRequestId.incrementAndGet();
            boolean taken = CoreService.this.sendRequest(reqId, type, requestText);
            receive("request " + reqId + " " + type + ": " + requestText + ", taken by the module: " + taken);
            return reqId;
        }

        @Override
        public int sendCommand(String cmdType, String params, boolean hasResult, IActionListener listener)
                throws RemoteException {
            // answered from the robot's state as RobotApi's commands are; any other is acknowledged
            // with its params
            IActionListener answer = hasResult ? listener : null;
            String command = new Gson().toJson(new CommandBean(cmdType, params, false));
            if (registry.startAction(0, 0, command, answer) < 0 && answer != null) {
                answer.onResult(1, params);
            }
            return 0;
        }

        @Override
        public void sendAsyncResponse(String cmdType, int status, String message) {
            receive("async response " + cmdType + " " + status + ": " + message);
        }

        @Override
        public void sendAsyncStatus(String cmdType, String cmdParams) {
            receive("async status " + cmdType + ": " + cmdParams);
        }

        @Override
        public void sendStatusReport(String serviceName, String statusType, String statusParams) {
            receive("status report " + serviceName + " " + statusType + ": " + statusParams);
        }

        @Override
        public void sendExceptionReport(String serviceName, String exceptionType, String exceptionParams) {
            receive("exception report " + serviceName + " " + exceptionType + ": " + exceptionParams);
        }

        @Override
        public String registerStatusListener(String type, IStatusListener listener) throws RemoteException {
            return registry.registerStatusListener(type, listener);
        }

        @Override
        public boolean unregisterStatusListener(String id) throws RemoteException {
            return registry.unregisterStatusListener(id);
        }

        @Override
        public boolean startStatusSocket(String action, int socketPort) {
            // false when that socket is already started
            return statusSockets.add(action + ":" + socketPort);
        }

        @Override
        public boolean closeStatusSocket(String action, int socketPort) {
            return statusSockets.remove(action + ":" + socketPort);
        }
    };

    /** The dump registry: hardware services register and report as through RobotCore. */
    private final IDumpRegistry.Stub dump = new IDumpRegistry.Stub() {
        @Override
        public void registerHWCallback(String serviceName, IHWService callback) throws RemoteException {
            mount(serviceName, callback);
        }

        @Override
        public void unregisterHWCallback(String serviceName) {
            hwServices.remove(serviceName);
        }

        @Override
        public void sendAsyncResponse(String cmdType, int status, String message) throws RemoteException {
            robotCore.sendAsyncResponse(cmdType, status, message);
        }

        @Override
        public void sendAsyncStatus(String cmdType, String cmdParams) throws RemoteException {
            robotCore.sendAsyncStatus(cmdType, cmdParams);
        }

        @Override
        public void sendStatusReport(String serviceName, String statusType, String statusParams)
                throws RemoteException {
            robotCore.sendStatusReport(serviceName, statusType, statusParams);
        }

        @Override
        public void sendExceptionReport(String serviceName, String exceptionType, String exceptionParams)
                throws RemoteException {
            robotCore.sendExceptionReport(serviceName, exceptionType, exceptionParams);
        }
    };

    /** The robot's settings; a set tells the listeners registered for its key. */
    private final IRobotSettingApi.Stub robotSettings = new IRobotSettingApi.Stub() {
        @Override
        public boolean containsRobotConfig(String key) {
            return settings.containsKey(key);
        }

        @Override
        public boolean hasRobotSetting(String prefixKey) {
            return settings.stringPropertyNames().stream().anyMatch(key -> key.startsWith(prefixKey));
        }

        @Override
        public String getRobotSetting(String key) {
            return settings.getProperty(key, "");
        }

        @Override
        public void setRobotSetting(String key, String value) {
            settings.setProperty(key, value);
            settingListeners.forEach((listener, keys) -> {
                if (keys.contains(key)) {
                    try {
                        IRobotSettingListener.Stub.asInterface(listener).onRobotSettingChanged(key);
                    } catch (RemoteException e) {
                        settingListeners.remove(listener);
                    }
                }
            });
        }

        @Override
        public void registerRobotSettingListener(List<String> keys, IRobotSettingListener listener) {
            settingListeners.put(listener.asBinder(), new ArrayList<>(keys));
        }

        @Override
        public void unregisterRobotSettingListener(IRobotSettingListener listener) throws RemoteException {
            if (settingListeners.remove(listener.asBinder()) != null) {
                listener.onUnregister();
            }
        }
    };

    /** OTA: requests and commands answered through the client's callback, progress, configs. */
    private final IOtaRegistry.Stub ota = new IOtaRegistry.Stub() {
        @Override
        public void registerCallback(IOtaCallback callback) {
            otaCallback = callback;
        }

        @Override
        public String registerStatusListener(String type, IStatusListener listener) throws RemoteException {
            return registry.registerStatusListener(type, listener);
        }

        @Override
        public boolean unregisterStatusListener(String id) throws RemoteException {
            return registry.unregisterStatusListener(id);
        }

        @Override
        public int sendOtaRequest(String type, String params) throws RemoteException {
            int reqId = lastRequestId.incrementAndGet();
            receive("OTA request " + reqId + " " + type + ": " + params);
            IOtaCallback callback = otaCallback;
            // the robot is idle, so an upgrade starts at once
            if (callback != null && type.startsWith("req_ota_upgrade")) {
                receive("OTA upgrade started: " + callback.onOtaUpgradeStart(type.endsWith("_force")));
            }
            return reqId;
        }

        @Override
        public int sendOtaCommand(String cmdType, String params, boolean hasResult) throws RemoteException {
            int reqId = lastRequestId.incrementAndGet();
            // a version command (cmd_<part>_..._version) is answered with the part's version, any
            // other acknowledged with its params
            String result = params;
            if (cmdType.endsWith("_version")) {
                synchronized (CoreService.this) {
                    result = state.optJSONObject("versions").optString(cmdType.split("_")[1]);
                }
            }
            receive("OTA command " + reqId + " " + cmdType + ": " + params + " -> " + result);
            IOtaCallback callback = otaCallback;
            if (callback != null) {
                callback.onCmdResponse(reqId, cmdType, result);
            }
            return reqId;
        }

        @Override
        public void updateProgress(String progress) {
            receive("OTA progress: " + progress);
        }

        @Override
        public List<ServiceConfig> getConfig() {
            return configs;
        }
    };

    private final IRobotBinderPool.Stub pool = new IRobotBinderPool.Stub() {
        @Override
        public IBinder queryBinder(int code, String pkgName) {
            // the codes RobotApi (1), ShareMemoryApi (2), RobotSettingApi (4), RobotCore (6) and
            // OtaApi (9) ask for
            switch (code) {
                case 1:
                    return registry;
                case 2:
                    return shareMemory;
                case 4:
                    return robotSettings;
                case 6:
                    return robotCore;
                case 9:
                    return ota;
                default:
                    return null;
            }
        }
    };
}
