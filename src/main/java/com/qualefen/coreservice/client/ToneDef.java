/*
 * Names the tone types as string constants, from dialogue and wait tones to alarms and the photo
 * shutter; the class holds no state or logic, so values are compared with equals.
 */
package com.qualefen.coreservice.client;

public class ToneDef{
        public static final String TYPE_DIALOGUE = "dialogue";
        public static final String TYPE_WAIT = "wait";
        public static final String TYPE_SYSTEM_CONFLICT = "system_conflict";
        public static final String TYPE_CORRECT = "correct";
        public static final String TYPE_ERROR = "error";
        public static final String TYPE_WELCOME = "welcome";
        public static final String TYPE_ALARM = "alarm";
        public static final String TYPE_OPERATION_FEEDBACK = "operation_feedback";
        public static final String TYPE_MESSAGE = "message";
        public static final String TYPE_PHOTO_SHUTTER = "photo_shutter";
}
