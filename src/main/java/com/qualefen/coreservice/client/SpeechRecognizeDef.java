/*
 * Defines the string names of recognized speech domains and, in nested classes, the intent and
 * parameter names that go with some of them. isRobotDomain tests a domain string against all seven
 * domain constants. The nested classes hold only constants, which can be read without creating an
 * instance.
 */
package com.qualefen.coreservice.client;

public class SpeechRecognizeDef {

    /**
     *  导航
     */
    public static final String DOMAIN_NAVIGATION        = "robot_navigation";
    /**
     *  跟随
     */
    public static final String DOMAIN_FOLLOW_ME         = "follow_me";
    /**
     * 引导
     */
    public static final String DOMAIN_LEADING_PERSON    = "guide";
    /**
     * 照相
     */
    public static final String DOMAIN_PHOTO             = "photo";
    /**
     * 接待
     */
    public static final String DOMAIN_RECEPTION         = "verification_code";
    /**
     * 注册
     */
    public static final String DOMAIN_REGISTER          = "register";

    /**
     * motion 相关
     */

    public static final String DOMAIN_MOTION = "motion";




    /**
     * 判断是否是机器人的domain
     */
    public static boolean isRobotDomain(String domain){
        // Calls equals on each constant, so a null domain returns false instead of throwing.
        // Matching is exact and case-sensitive: "photo" returns true while "Photo" returns false.
        if (DOMAIN_NAVIGATION.equals(domain)
                || DOMAIN_FOLLOW_ME.equals(domain)
                || DOMAIN_LEADING_PERSON.equals(domain)
                || DOMAIN_PHOTO.equals(domain)
                || DOMAIN_RECEPTION.equals(domain)
                || DOMAIN_REGISTER.equals(domain)
                || DOMAIN_MOTION.equals(domain)) {
            return true;
        }
        // Any other string is not a domain, including an intent or parameter value such as
        // "start".
        return false;
    }

    /**
     *
     *  用户导航相关参数
     */
    public class Navigation{
        /**
         *  地点
         */
        public static final String PARAM_LOCATION = "location";
    }

    /**
     *  用户注册相关参数
     */
    public class Register{
        /**
         * 用户名称
         */
        public static final String PARAM_NAME = "start";
    }


    /**
     *  开始/结束 跟随参数
     */
    public class FollowMe{
        /**
         *  开始跟随
         */
        public static final String INTENT_START = "start";
        /**
         *  结束跟随
         */
        public static final String INTENT_END = "end";
    }

    /**
     *  引导参数
     */
    public class LeadingPerson{
        /**
         *  引导对象
         */
        public static final String PARAM_WHO = "who";
        /**
         *  目的地
         */
        public static final String PARAM_DESTINATION = "destination";
    }

    /**
     *  照相参数
     */
    public class Photo{
        /**
         * 照相
         */
        public static final String INTENT_TAKE = "take";
    }

    /**
     * 接待参数
     */
    public class Reception{
        /**
         * 结束接待
         */
        public static final String INTENT_STOP = "stop";
        /**
         * 通知
         */
        public static final String INTENT_INFORM = "inform";

    }

}
