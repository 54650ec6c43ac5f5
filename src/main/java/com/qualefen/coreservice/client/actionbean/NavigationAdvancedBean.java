/*
 * Extends the basic navigation settings with multi-floor, avoidance, timeout and pose-target
 * options, and can load most of them from a JSON string. setNavigationParams stores the string and
 * at once calls initNavigationParams. That method reads each key named in the nested Navigation
 * class, uses a fallback for absent keys and passes every value through the setters. The setter
 * rules therefore apply to JSON input too: a timeout of zero means unlimited, the distance
 * interval has a minimum, and speeds are clamped. The constructor applies its own defaults first,
 * and a later JSON load overrides them with the fallbacks read there.
 */
package com.qualefen.coreservice.client.actionbean;

import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.client.Definition;

import java.util.List;

import org.json.JSONObject;

public class NavigationAdvancedBean extends NavigationBean implements Cloneable {
    /**
     * Speed bounds applied by rectifyLinearSpeed and rectifyAngularSpeed to speeds read from JSON;
     * values set directly through the inherited setters are not clamped.
     */
    public static final float ANGULAR_SPEED_MAX = 1.8f;
    public static final float ANGULAR_SPEED_MIN = 0.2f;
    public static final float LINEAR_SPEED_MAX = 1.2f;
    public static final float LINEAR_SPEED_MIN = 0.1f;

    /**
     * Fallback used by initNavigationParams when moving_timeout_time is absent; the constructor
     * instead uses GO_DESTINATION_MOVING_TIMEOUT_TIME, 20 * 1000 * 30 = 600000 ms, so loading JSON
     * without that key lowers the timeout to 20000 ms.
     */
    private static final long DEFAULT_MOVING_TIMEOUT_TIME = 20 * 1000L;
    /**
     * 300 * 1000 = 300000 ms; set by the constructor and used again whenever the JSON wait time is
     * missing, zero or negative.
     */
    private static final long DEFAULT_MULTI_ROBOT_AVOID_WAITING_TIMEOUT = 300 * 1000L;
    private static final long DEFAULT_AVOID_INTERVAL_TIME = 5 * 1000L;
    private static final int DEFAULT_MAX_AVOID_COUNT = 5;
    private static final long GET_DISTANCE_INTERVAL_TIME = 1000L;
    /**
     * Lower bound for setDistanceIntervalTime; anything below it is replaced by
     * GET_DISTANCE_INTERVAL_TIME, not raised to this value.
     */
    private static final long GET_DISTANCE_MIN_INTERVAL_TIME = 200L;
    private static final int DEFAULT_NAVIGATION_TASK_PRIORITY = 0;

    // 对外开放
    public static final double NAVIGATION_DEFAULT_DESTINATION_RANGE = 0.5;

    /**
     * Values for naviType; only TYPE_POSE makes initNavigationParams build naviPose from the
     * pose_x, pose_y and pose_theta keys.
     */
    public static final int TYPE_DESTINATION = 1;

    public static final int TYPE_POSE = 2;
    private static final double DEFAULT_COORDINATE_DEVIATION = 0.5;
    private static final double DEFAULT_DESTINATION_COORDINATE_DEVIATION = 0.5;
    private static final long GO_DESTINATION_MOVING_TIMEOUT_TIME = DEFAULT_MOVING_TIMEOUT_TIME * 30;
    /**
     * Retry count used when the JSON key is absent or negative.
     */
    private static final int WHEEL_OVER_CURRENT_RETRY_DEFAULT_COUNT = 0;

    private int targetFloor = 0;                                    //多楼层目标楼层
    private Definition.AdvNaviStrategy advNaviStrategy = Definition.AdvNaviStrategy.DEFAULT;     //导航策略
    private boolean fillingStrategy = false;                    //补位控制
    private List<String> standbyDesList;                            //待机点位
    private long movieTimeout = DEFAULT_MOVING_TIMEOUT_TIME;        //平台移动或避障超时时间
    private long avoidIntervalTime = DEFAULT_AVOID_INTERVAL_TIME;   //避障保护时间间隔
    private int maxAvoidCount = DEFAULT_MAX_AVOID_COUNT;            //最大避障次数
    private long distanceIntervalTime = GET_DISTANCE_INTERVAL_TIME;           //获取距离时间间隔
    private double inDestinationRange = DEFAULT_DESTINATION_COORDINATE_DEVIATION; //到达目的地容许偏离距离
    private boolean isNeedAvoidNotifyImmediately = true;            //是否需要及时通知遇到障碍
    private Pose naviPose;      //导航目标点位, 在TYPE_POSE使用
    private int naviType = TYPE_DESTINATION;      //导航类型:destination/pose
    private String currentPlace;   //当前位置
    private int lastAvoidMaxCnt = 0;

    /**
     * Raw JSON last passed to setNavigationParams, or null if none was given or it failed to
     * parse.
     */
    private String navigationParams;
    private Pose gateFirstPose;
    private Pose gateSecondPose;

    /**
     * Order matters: super() runs first, then these setters overwrite the superclass defaults for
     * coordinate deviation and multi-robot wait time, and the moving timeout becomes 600000 ms.
     */
    public NavigationAdvancedBean() {
        super();
        setCoordinateDeviation(DEFAULT_COORDINATE_DEVIATION);
        setMovieTimeout(GO_DESTINATION_MOVING_TIMEOUT_TIME);
        setMultipleWaitTime(DEFAULT_MULTI_ROBOT_AVOID_WAITING_TIMEOUT);
    }

    public int getTargetFloor() {
        return targetFloor;
    }

    public void setTargetFloor(int targetFloor) {
        this.targetFloor = targetFloor;
    }

    public Definition.AdvNaviStrategy getNaviStrategy() {
        return advNaviStrategy;
    }

    public void setNaviStrategy(Definition.AdvNaviStrategy advNaviStrategy) {
        this.advNaviStrategy = advNaviStrategy;
    }

    public boolean isFillingStrategy() {
        return fillingStrategy;
    }

    public void setFillingStrategy(boolean fillingStrategy) {
        this.fillingStrategy = fillingStrategy;
    }

    public int getLastAvoidMaxCnt() {
        return lastAvoidMaxCnt;
    }

    public void setLastAvoidMaxCnt(int lastAvoidMaxCnt) {
        this.lastAvoidMaxCnt = lastAvoidMaxCnt;
    }

    public Pose getGateFirstPose() {
        return gateFirstPose;
    }

    public void setGateFirstPose(Pose gateFirstPose) {
        this.gateFirstPose = gateFirstPose;
    }

    public Pose getGateSecondPose() {
        return gateSecondPose;
    }

    public void setGateSecondPose(Pose gateSecondPose) {
        this.gateSecondPose = gateSecondPose;
    }

    public Pose getNaviPose() {
        return naviPose;
    }

    /**
     * The destination name is replaced only when the pose is non-null and carries a non-empty
     * name; a null pose is still stored and leaves destination as it was.
     */
    public void setNaviPose(Pose naviPose) {
        this.naviPose = naviPose;
        if (naviPose != null && !TextUtils.isEmpty(naviPose.getName())) {
            setDestination(naviPose.getName());
        }
    }

    public String getNavigationParams() {
        return navigationParams;
    }

    /**
     * Does nothing when no JSON has been stored. Keys are read with opt calls, so a missing or
     * uncoercible value yields the given fallback instead of an exception; an unparsable string or
     * pose coordinate ends in the catch block.
     */
    public void initNavigationParams() {
        if (navigationParams != null) {
            try {
                JSONObject params = new JSONObject(navigationParams);
                Log.d("NaviAdvancedAction", "setNavigationParams params " + params);
                // Each setter below is called even when its key is absent, so a reload resets
                // every field it covers to its fallback, not to the value it held before.
                setLastAvoidMaxCnt(params.optInt(Navigation.PARAM_LAST_NAVIGATION_AVOID_MAX_COUNT, 0));
                // naviType is set here, before the TYPE_POSE check further down, so that check
                // sees the value from this JSON.
                setNaviType(params.optInt(Navigation.PARAM_NAVIGATION_TYPE, TYPE_DESTINATION));
                setFillingStrategy(params.optBoolean(Navigation.PARAM_FILLING_WHEN_DELIVERY, false));
                setCurrentPlace(params.optString(Navigation.PARAM_CURRENT_PLACE, ""));
                setCoordinateDeviation(params.optDouble(Navigation.PARAM_COORDINATE_DEVIATION, DEFAULT_COORDINATE_DEVIATION));
                setMovieTimeout(params.optLong(Navigation.PARAM_MOVING_TIMEOUT_TIME, DEFAULT_MOVING_TIMEOUT_TIME));
                setMaxAvoidCount(params.optInt(Navigation.PARAM_MAX_AVOID_COUNT, DEFAULT_MAX_AVOID_COUNT));
                setAvoidIntervalTime(params.optLong(Navigation.PARAM_AVOID_INTERVAL_TIME, DEFAULT_AVOID_INTERVAL_TIME));
                setDistanceIntervalTime(params.optLong(Navigation.PARAM_GET_DISTANCE_INTERVAL_TIME, GET_DISTANCE_INTERVAL_TIME));
                setAdjustAngle(params.optBoolean(Navigation.PARAM_IS_ADJUST_ANGLE, false));
                setDestinationRange(params.optDouble(Navigation.PARAM_DESTINATION_RANGE, NAVIGATION_DEFAULT_DESTINATION_RANGE));
                setInDestinationRange(params.optDouble(Navigation.PARAM_IN_DESTINATION_RANGE, NAVIGATION_DEFAULT_DESTINATION_RANGE));
                long multiRobotTimeout = params.optLong(Navigation.PARAM_MULTI_ROBOT_WAITING_TIMEOUT_TIME, DEFAULT_MULTI_ROBOT_AVOID_WAITING_TIMEOUT);
                // Example: a wait time of 0 or -5 becomes 300000 ms; 60000 is kept.
                setMultipleWaitTime(multiRobotTimeout > 0 ? multiRobotTimeout : DEFAULT_MULTI_ROBOT_AVOID_WAITING_TIMEOUT);
                setPriority(params.optInt(Navigation.PARAM_PRIORITY, DEFAULT_NAVIGATION_TASK_PRIORITY));
                setNeedAvoidNotifyImmediately(params.optBoolean(Navigation.PARAM_IS_NEED_AVOID_NOTIFY_IMMEDIATELY, true));
                setLinearAcceleration(params.optDouble(Navigation.PARAM_LINEAR_ACCELERATION, 0f));
                setAngularAcceleration(params.optDouble(Navigation.PARAM_ANGULAR_ACCELERATION, 0f));
                setStartModeLevel(params.optInt(Navigation.PARAM_START_MODE_LEVEL, 0));
                setBrakeModeLevel(params.optInt(Navigation.PARAM_BRAKE_MODE_LEVEL, 0));
                int overCurrentRetryCount = params.optInt(Navigation.PARAM_WHEEL_OVER_CURRENT_RETRY_COUNT, WHEEL_OVER_CURRENT_RETRY_DEFAULT_COUNT);
                // Example: -1 becomes 0, while 3 is kept.
                setWheelOverCurrentRetryCount(overCurrentRetryCount >= 0 ? overCurrentRetryCount : WHEEL_OVER_CURRENT_RETRY_DEFAULT_COUNT);

                // The fallbacks 0.7 and 1.2 match the superclass initial speeds and already lie
                // within the clamp ranges.
                float linearSpeed = (float) params.optDouble(Navigation.PARAM_LINEAR_SPEED, 0.7f);
                float angularSpeed = (float) params.optDouble(Navigation.PARAM_ANGULAR_SPEED, 1.2f);

                // Example: a linear speed of 2.0 is stored as 1.2 and 0.05 as 0.1; an angular
                // speed of 0.1 becomes 0.2.
                setLinearSpeed(rectifyLinearSpeed(linearSpeed));
                setAngularSpeed(rectifyAngularSpeed(angularSpeed));

                if (naviType == TYPE_POSE) {
                    Pose pose = new Pose();
                    // Coordinates are read as strings and parsed; the fallback "0f" parses to 0.0
                    // because Float.parseFloat accepts a trailing f, while a non-numeric value
                    // throws and ends in the catch block.
                    String x = params.optString(Navigation.PARAM_POSE_X, "0f");
                    pose.setX(Float.parseFloat(x));
                    String y = params.optString(Navigation.PARAM_POSE_Y, "0f");
                    pose.setY(Float.parseFloat(y));
                    String theta = params.optString(Navigation.PARAM_POSE_THETA, "0f");
                    pose.setTheta(Float.parseFloat(theta));
                    // The pose built here sets only x, y and theta, so whether destination changes
                    // depends on the name check in setNaviPose.
                    setNaviPose(pose);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Fields assigned earlier in the try block keep their new values; only the stored
                // string is discarded.
                navigationParams = null;
                Log.e("NaviAdvancedAction", "setNavigationParams error: " + e.getMessage());
            }

        }
    }

    /**
     * Parsing happens at once, so the object reflects the new JSON as soon as this returns;
     * passing null stores null and changes no other field.
     */
    public void setNavigationParams(String navigationParams) {
        this.navigationParams = navigationParams;
        initNavigationParams();
    }

    public List<String> getStandbyDesList() {
        return standbyDesList;
    }

    public void setStandbyDesList(List<String> standbyDesList) {
        this.standbyDesList = standbyDesList;
    }

    public long getMovieTimeout() {
        return movieTimeout;
    }

    public void setMovieTimeout(long movieTimeout) {
        // Zero or a negative value means no limit: it is stored as Long.MAX_VALUE, so an elapsed
        // time never exceeds it.
        this.movieTimeout = movieTimeout <= 0 ? Long.MAX_VALUE : movieTimeout;
    }

    public long getAvoidIntervalTime() {
        return avoidIntervalTime;
    }

    public void setAvoidIntervalTime(long avoidIntervalTime) {
        this.avoidIntervalTime = avoidIntervalTime;
    }

    public int getMaxAvoidCount() {
        return maxAvoidCount;
    }

    public void setMaxAvoidCount(int maxAvoidCount) {
        this.maxAvoidCount = maxAvoidCount;
    }

    public long getDistanceIntervalTime() {
        return distanceIntervalTime;
    }

    public void setDistanceIntervalTime(long distanceIntervalTime) {
        // Example: 150 is below 200 and becomes 1000; 200 and above are kept as given.
        this.distanceIntervalTime = distanceIntervalTime < GET_DISTANCE_MIN_INTERVAL_TIME ? GET_DISTANCE_INTERVAL_TIME : distanceIntervalTime;
    }

    public boolean isNeedAvoidNotifyImmediately() {
        return isNeedAvoidNotifyImmediately;
    }

    public void setNeedAvoidNotifyImmediately(boolean isNeedAvoidNotifyImmediately) {
        this.isNeedAvoidNotifyImmediately = isNeedAvoidNotifyImmediately;
    }

    public int getNaviType() {
        return naviType;
    }

    public void setNaviType(int naviType) {
        this.naviType = naviType;
    }

    public String getCurrentPlace() {
        return currentPlace;
    }

    public void setCurrentPlace(String currentPlace) {
        this.currentPlace = currentPlace;
    }

    public double getInDestinationRange() {
        return inDestinationRange;
    }

    public void setInDestinationRange(double inDestinationRange) {
        this.inDestinationRange = inDestinationRange;
    }

    /**
     * Relies on super.clone; with the field-by-field copy of Object.clone, standbyDesList,
     * naviPose and the gate poses are shared with the original, so changing them through one copy
     * shows in the other. Returns null if CloneNotSupportedException is thrown.
     */
    @Override
    public NavigationAdvancedBean clone() {
        NavigationAdvancedBean bean = null;
        try {
            bean = (NavigationAdvancedBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String toString() {
        // destination is read through getDestination because that field is private to
        // NavigationBean.
        return "NavigationAdvancedBean{" +
                "destination=" + getDestination() +
                ", targetFloor=" + targetFloor +
                ", naviStrategy=" + advNaviStrategy +
                ", fillingStrategy=" + fillingStrategy +
                ", standbyDesList=" + standbyDesList +
                ", movieTimeout=" + movieTimeout +
                ", avoidIntervalTime=" + avoidIntervalTime +
                ", maxAvoidCount=" + maxAvoidCount +
                ", distanceIntervalTime=" + distanceIntervalTime +
                ", isNeedAvoidNotifyImmediately=" + isNeedAvoidNotifyImmediately +
                ", destinationPose=" + naviPose +
                ", naviType=" + naviType +
                ", currentPlace='" + currentPlace +
                ", lastAvoidMaxCnt=" + lastAvoidMaxCnt +
                ", inDestinationRange=" + inDestinationRange +
                ", navigationParams='" + navigationParams +
                '}';
    }

    /**
     * Clamps to the range 0.2 to 1.8: 0.1 gives 0.2, 2.5 gives 1.8, and 1.0 is returned unchanged.
     */
    private float rectifyAngularSpeed(float angularSpeed) {
        float result;
        if (angularSpeed < ANGULAR_SPEED_MIN) {
            result = ANGULAR_SPEED_MIN;
        } else if (angularSpeed > ANGULAR_SPEED_MAX) {
            result = ANGULAR_SPEED_MAX;
        } else {
            result = angularSpeed;
        }

        return result;
    }

    /**
     * Clamps to the range 0.1 to 1.2 in the same way, e.g. 1.5 gives 1.2.
     */
    private float rectifyLinearSpeed(float linearSpeed) {
        float result;
        if (linearSpeed < LINEAR_SPEED_MIN) {
            result = LINEAR_SPEED_MIN;
        } else if (linearSpeed > LINEAR_SPEED_MAX) {
            result = LINEAR_SPEED_MAX;
        } else {
            result = linearSpeed;
        }

        return result;
    }

    /**
     * JSON key names read by initNavigationParams; each constant is used there, so changing a
     * value changes what incoming JSON must contain.
     */
    public static class Navigation {
        public static final String PARAM_COORDINATE_DEVIATION = "coordinate_deviation";
        public static final String PARAM_GET_DISTANCE_INTERVAL_TIME = "get_distance_interval_time";
        public static final String PARAM_MAX_AVOID_COUNT = "max_avoid_count";
        public static final String PARAM_AVOID_INTERVAL_TIME = "avoid_interval_time";
        public static final String PARAM_MOVING_TIMEOUT_TIME = "moving_timeout_time";
        public static final String PARAM_NAVIGATION_TYPE = "navigation_type";
        public static final String PARAM_LAST_NAVIGATION_AVOID_MAX_COUNT = "last_navigation_avoid_max_count";
        public static final String PARAM_CURRENT_PLACE = "current_place";
        public static final String PARAM_FILLING_WHEN_DELIVERY = "fillingWhenDelivery";
        public static final String PARAM_POSE_X = "pose_x";
        public static final String PARAM_POSE_Y = "pose_y";
        public static final String PARAM_POSE_THETA = "pose_theta";
        public static final String PARAM_IS_ADJUST_ANGLE = "param_is_adjust_angle";
        public static final String PARAM_DESTINATION_RANGE = "param_destination_range";
        public static final String PARAM_IN_DESTINATION_RANGE = "in_destination_range";
        public static final String PARAM_MULTI_ROBOT_WAITING_TIMEOUT_TIME = "param_multi_waiting_timeout_time";
        public static final String PARAM_PRIORITY = "param_priority";
        public static final String PARAM_IS_NEED_AVOID_NOTIFY_IMMEDIATELY = "param_is_need_avoid_notify_immediately";
        public static final String PARAM_LINEAR_SPEED = "param_linear_speed";
        public static final String PARAM_ANGULAR_SPEED = "param_angular_speed";
        public static final String PARAM_LINEAR_ACCELERATION = "linear_acceleration";
        public static final String PARAM_ANGULAR_ACCELERATION = "angular_acceleration";
        public static final String PARAM_START_MODE_LEVEL = "start_mode_level";
        public static final String PARAM_BRAKE_MODE_LEVEL = "brake_mode_level";
        public static final String PARAM_WHEEL_OVER_CURRENT_RETRY_COUNT = "param_wheel_over_current_retry_count";
    }
}
