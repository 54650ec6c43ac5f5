package com.qualefen.coreservice.client.actionbean;

/**
 * A pose with the fields of a place as the robot sends it: name, id, time and status.
 */
public class Pose extends BasePoseBean {
    /**
     * With no setters, these fields are set only by reflection, such as Gson parsing a place.
     */
    private String name;
    private String id;
    private long time;
    private int status;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Pose{name=" + name + ", " + super.toString() + ", id=" + id + ", time=" + time
                + ", status=" + status + '}';
    }
}
