/*
 * Keeps a timed sequence of head moves and one of foot moves, each stored as a JSON array string
 * that the lists are rebuilt from. The list setters serialize each action through its toJsonObject
 * into headActionJson or footActionJson, and the list getters parse those strings back into newly
 * built HeadAction or FootAction lists on every call, replacing the cached list fields. The two
 * action classes are non-static inner classes with package-private constructors, so callers
 * outside this package create them through obtainHeadAction and obtainFootAction on a bean
 * instance.
 */
package com.qualefen.coreservice.client.actionbean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongFuBean extends BaseBean {

    private String footActionJson;
    private String headActionJson;
    private List<HeadAction> mHeadActionList;
    private List<FootAction> mFootActionList;
    private int mGongFuTyep;

    public String getFootActionJson() {
        return footActionJson;
    }

    public void setFootActionJson(String footActionJson) {
        this.footActionJson = footActionJson;
    }

    public String getHeadActionJson() {
        return headActionJson;
    }

    public void setHeadActionJson(String headActionJson) {
        this.headActionJson = headActionJson;
    }


    /**
     * Returns null, not an empty list, when headActionJson is null or empty, which is what
     * setHeadActionList leaves after an empty list.
     */
    public List<HeadAction> getHeadActionList() {
        if (TextUtils.isEmpty(headActionJson)) {
            return null;
        }
        // A new list is built on each call and replaces mHeadActionList, so the list a caller
        // passed to setHeadActionList is not what comes back.
        mHeadActionList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(headActionJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject headObject = jsonArray.getJSONObject(i);
                HeadAction headAction = new HeadAction();
                // optInt reads a missing key as 0 and truncates a fractional number, so an angle
                // of 12.7 becomes 12; a missing begin_time becomes 0.
                headAction.setAngle_horizontal(headObject.optInt("angle_horizontal"));
                headAction.setAngle_vertical(headObject.optInt("angle_vertical"));
                headAction.setBeginTime(headObject.optLong("begin_time"));
                headAction.setSpeed_horizontal(headObject.optInt("speed_horizontal"));
                headAction.setSpeed_vertical(headObject.optInt("speed_vertical"));
                mHeadActionList.add(headAction);
            }
        } catch (JSONException e) {
            // A malformed string or a non-object element stops parsing; the exception is printed
            // and the actions read so far are returned, so [{"angle_vertical":5},7] yields a
            // one-element list.
            e.printStackTrace();
        }
        return mHeadActionList;
    }

    public List<FootAction> getFootActionList() {
        if (TextUtils.isEmpty(footActionJson)) {
            return null;
        }
        // Same parsing rules as the head list: null for an empty string, a fresh list each call,
        // and a partial list if parsing fails midway.
        mFootActionList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(footActionJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject footObject = jsonArray.getJSONObject(i);
                FootAction footAction = new FootAction();
                footAction.setBeginTime(footObject.optLong("begin_time"));
                // A missing or non-numeric angle, distance or speed reads as 0, as in head actions.
                footAction.setAngle((float) footObject.optDouble("angle", 0));
                footAction.setDistance((float) footObject.optDouble("distance", 0));
                footAction.setSpeed((float) footObject.optDouble("speed", 0));
                mFootActionList.add(footAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mFootActionList;
    }


    /**
     * Stores the caller's list itself in mHeadActionList and rewrites headActionJson from it; null
     * or an empty list sets the string to "", so a later getHeadActionList returns null.
     */
    public void setHeadActionList(ArrayList<HeadAction> headActionList) {
        this.mHeadActionList = headActionList;
        if (headActionList == null || headActionList.size() < 1) {
            headActionJson = "";
            return;
        }
        // Serialization runs over a copy, and the string is fixed at this moment: later edits to
        // the caller's list do not reach headActionJson.
        List<HeadAction> actions = new ArrayList<HeadAction>(headActionList);
        JSONArray jsonArray = new JSONArray();
        for (HeadAction action : actions) {
            jsonArray.put(action.toJsonObject());
        }
        headActionJson = jsonArray.toString();
    }

    /**
     * Mirrors setHeadActionList for foot actions, including setting footActionJson to "" on null
     * or empty input.
     */
    public void setFootActionList(ArrayList<FootAction> footActionList) {
        this.mFootActionList = footActionList;
        if (footActionList == null || footActionList.size() < 1) {
            footActionJson = "";
            return;
        }
        List<FootAction> actions = new ArrayList<FootAction>(footActionList);
        JSONArray jsonArray = new JSONArray();
        for (FootAction action : actions) {
            jsonArray.put(action.toJsonObject());
        }
        footActionJson = jsonArray.toString();
    }

    public int getmGongFuTyep() {
        return mGongFuTyep;
    }

    public void setmGongFuTyep(int gongFuType) {
        this.mGongFuTyep = gongFuType;
    }

    public class HeadAction {

        /**
         * headType is neither written by toJsonObject nor read by getHeadActionList, so it does
         * not survive a round trip through headActionJson.
         */
        private int headType;

        private int angle_vertical;
        private int angle_horizontal;
        private int speed_horizontal;
        private int speed_vertical;

        /**
         * Boxed, so an action made with the no-argument constructor has a null begin time until
         * one is set.
         */
        private Long beginTime;

        HeadAction() {
        }

        /**
         * Arguments run horizontal angle, vertical angle, horizontal speed, vertical speed, begin
         * time, matching obtainHeadAction.
         */
        HeadAction(int angle_horizontal, int angle_vertical, int speed_horizontal, int speed_vertical, long beginTime) {
            this.angle_vertical = angle_vertical;
            this.angle_horizontal = angle_horizontal;
            this.speed_horizontal = speed_horizontal;
            this.speed_vertical = speed_vertical;
            this.beginTime = beginTime;
        }

        public int getHeadType() {
            return headType;
        }

        public void setHeadType(int headType) {
            this.headType = headType;
        }

        public int getAngle_horizontal() {
            return angle_horizontal;
        }

        public void setAngle_horizontal(int angle_horizontal) {
            this.angle_horizontal = angle_horizontal;
        }

        public int getAngle_vertical() {
            return angle_vertical;
        }

        public void setAngle_vertical(int angle_vertical) {
            this.angle_vertical = angle_vertical;
        }

        public int getSpeed_horizontal() {
            return speed_horizontal;
        }

        public void setSpeed_horizontal(int speed_horizontal) {
            this.speed_horizontal = speed_horizontal;
        }

        public int getSpeed_vertical() {
            return speed_vertical;
        }

        public void setSpeed_vertical(int speed_vertical) {
            this.speed_vertical = speed_vertical;
        }

        public Long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(Long beginTime) {
            this.beginTime = beginTime;
        }

        @Override
        public String toString() {
            return "head type: " + headType + " , angle_horizontal: " + angle_horizontal + " , angle_vertical: "
                    + angle_vertical + " , speed_vertical: " + speed_vertical + " , speed_h: " + speed_horizontal + " , begin time: " + beginTime;
        }

        public JSONObject toJsonObject() {
            JSONObject object = new JSONObject();
            try {
                object.put("angle_horizontal", angle_horizontal);
                object.put("angle_vertical", angle_vertical);
                object.put("speed_vertical", speed_vertical);
                object.put("speed_horizontal", speed_horizontal);
                // With a null beginTime this put removes the key instead of storing null, and
                // getHeadActionList then reads begin_time as 0.
                object.put("begin_time", beginTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    public class FootAction {

        private float angle;

        private float distance;

        private float speed;

        private Long beginTime;

        FootAction() {
        }

        /**
         * Speed comes before distance in the argument order, as in obtainFootAction, unlike the
         * order in which toJsonObject writes the keys.
         */
        FootAction(float angle, float speed, float distance, long beginTime) {
            this.beginTime = beginTime;
            this.angle = angle;
            this.speed = speed;
            this.distance = distance;
        }

        public Long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(Long beginTime) {
            this.beginTime = beginTime;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        @Override
        public String toString() {
            return "angle: " + angle + " , distance: " + distance + " , speed: " + speed + " , begin time: " + beginTime;
        }

        public JSONObject toJsonObject() {
            JSONObject object = new JSONObject();
            try {
                // Each float is widened to double, so 0.1f is written as 0.10000000149011612; a
                // NaN or infinite value makes put throw, the exception is printed, and that key
                // and the ones after it are left out.
                object.put("angle", angle);
                object.put("distance", distance);
                object.put("speed", speed);
                object.put("begin_time", beginTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    /**
     * A non-static inner class needs an enclosing GongFuBean, and these factories supply this bean
     * as that instance.
     */
    public HeadAction obtainHeadAction(int angle_horizontal, int angle_vertical, int speed_horizontal, int speed_vertical, long beginTime) {
        return new HeadAction(angle_horizontal, angle_vertical, speed_horizontal, speed_vertical, beginTime);
    }

    public FootAction obtainFootAction(float angle, float speed, float distance, long beginTime) {
        return new FootAction(angle, speed, distance, beginTime);
    }

}
