/*
 * A Parcelable bean for one task event: task id, type and data, event type and data, sub-task id,
 * type and data, plus an int flag that starts at 1. It can cross process boundaries through a
 * Parcel, and it can be rendered as a JSON string, which toString also returns. The Parcel
 * constructor and writeToParcel must list the fields in the same order.
 */
package com.qualefen.coreservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskEvent implements Parcelable {
    private String taskId;
    private String taskType;
    private String eventType;
    private String eventData;
    private String taskData;
    private String subTaskId;
    private String subTaskType;
    private String subTaskData;
    /**
     * Starts at 1, so an instance built with the no-arg constructor carries 1 until the setter
     * changes it. An instance rebuilt from a Parcel takes whatever value was written.
     */
    private int isCreateOnStart = 1;

    public TaskEvent() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Moving a read or a write
     * without the other shifts values into the wrong fields. A null string that was written comes
     * back as null.
     */
    protected TaskEvent(Parcel in) {
        taskId = in.readString();
        taskType = in.readString();
        eventType = in.readString();
        eventData = in.readString();
        taskData = in.readString();
        subTaskId = in.readString();
        subTaskType = in.readString();
        subTaskData = in.readString();
        isCreateOnStart = in.readInt();
    }

    /**
     * The Parcelable framework uses this to rebuild instances, and arrays of them, on the
     * receiving side.
     */
    public static final Creator<TaskEvent> CREATOR = new Creator<TaskEvent>() {
        @Override
        public TaskEvent createFromParcel(Parcel in) {
            return new TaskEvent(in);
        }

        @Override
        public TaskEvent[] newArray(int size) {
            return new TaskEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(taskType);
        dest.writeString(eventType);
        dest.writeString(eventData);
        dest.writeString(taskData);
        dest.writeString(subTaskId);
        dest.writeString(subTaskType);
        dest.writeString(subTaskData);
        dest.writeInt(isCreateOnStart);
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTaskData() {
        return taskData;
    }

    public void setTaskData(String taskData) {
        this.taskData = taskData;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public String getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(String subTaskId) {
        this.subTaskId = subTaskId;
    }

    public String getSubTaskType() {
        return subTaskType;
    }

    public void setSubTaskType(String subTaskType) {
        this.subTaskType = subTaskType;
    }

    public String getSubTaskData() {
        return subTaskData;
    }

    public void setSubTaskData(String subTaskData) {
        this.subTaskData = subTaskData;
    }

    public int getIsCreateOnStart() {
        return isCreateOnStart;
    }

    public void setIsCreateOnStart(int isCreateOnStart) {
        this.isCreateOnStart = isCreateOnStart;
    }

    /**
     * Keys are snake_case and differ from the field names. Android's JSONObject.put removes the
     * key when the value is null, so unset fields are left out and do not appear as JSON nulls.
     * The flag is written as a number. On JSONException the trace is printed, and the string still
     * holds every field put before the failure.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_id", taskId);
            jsonObject.put("event_data", eventData);
            jsonObject.put("event_type", eventType);
            jsonObject.put("task_type", taskType);
            jsonObject.put("task_data", taskData);
            jsonObject.put("sub_task_id", subTaskId);
            jsonObject.put("sub_task_type", subTaskType);
            jsonObject.put("sub_task_data", subTaskData);
            jsonObject.put("is_create_on_start", isCreateOnStart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Returns the same JSON as toJson, so logging an event shows its fields.
        return toJson();
    }
}
