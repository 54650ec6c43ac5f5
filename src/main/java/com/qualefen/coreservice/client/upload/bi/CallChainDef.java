/*
 * Fixed string values for call-chain report fields: where a call comes from, the app package, the
 * kind of method node, and business names. CallChainReport's shortcut setters write the source,
 * package and method-type values. The business names can be passed to its constructor.
 */
package com.qualefen.coreservice.client.upload.bi;

public class CallChainDef {

    // source
    public static final String SOURCE_ROM = "rom";
    public static final String SOURCE_ROBOT_OS = "robot_os";
    public static final String SOURCE_ROVER_SERVICE = "rover_service";
    public static final String SOURCE_VISION_SDK = "vision_sdk";

    // packageName
    public static final String APP_PLATFORM = "com.qualefen.platform";
    public static final String APP_CORESERVICE = "com.qualefen.coreservice";
    public static final String APP_NAVIGATIONSERVICE = "com.qualefen.navigationservice";
    public static final String APP_HEADSERVICE = "com.qualefen.headservice";

    // MethodType
    public static final String TYPE_API_CALL = "api_call";
    public static final String TYPE_API_CALLBACK = "api_callback";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_LIFECYCLE = "lifecycle";
    public static final String TYPE_FUNCTION = "function";

    // 跟身
    public static final String NAME_MOTION_BODY_FOLLOW = "motion_body_follow";
    public static final String NAME_NAVIGATION_BODY_FOLLOW = "navigation_body_follow";

}
