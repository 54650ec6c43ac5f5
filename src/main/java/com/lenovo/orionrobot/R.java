package com.lenovo.orionrobot;

public final class R {

    public static final class color {
        public static int black = 0x7f050021;
        public static int white = 0x7f050306;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 0x7f070090;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f080091;
        public static int ic_launcher_foreground = 0x7f080092;

        private drawable() {
        }
    }

    public static final class id {
        public static int FirstFragment = 0x7f090005;
        public static int SecondFragment = 0x7f09000d;
        public static int action_FirstFragment_to_SecondFragment = 0x7f090036;
        public static int action_SecondFragment_to_FirstFragment = 0x7f090037;
        public static int action_settings = 0x7f090048;
        public static int battery_data = 0x7f090061;
        public static int battery_layout = 0x7f090062;
        public static int button_first = 0x7f09006e;
        public static int button_second = 0x7f09006f;
        public static int connect_btn_1 = 0x7f090088;
        public static int edText_1 = 0x7f0900b8;
        public static int fab = 0x7f0900c6;
        public static int ipLayout = 0x7f0900f4;
        public static int main = 0x7f090106;
        public static int nav_graph = 0x7f090143;
        public static int nav_host_fragment_content_main = 0x7f090145;
        public static int navi_pose_layout = 0x7f090146;
        public static int pose_data = 0x7f090179;
        public static int textview_first = 0x7f0901e8;
        public static int textview_second = 0x7f0901e9;
        public static int toolbar = 0x7f0901ef;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_main2 = 0x7f0b001d;
        public static int content_main = 0x7f0b001e;
        public static int fragment_first = 0x7f0b002f;
        public static int fragment_second = 0x7f0b0030;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 0x7f0f0000;

        private navigation() {
        }
    }

    public static final class string {
        public static int action_settings = 0x7f11001b;
        public static int app_name = 0x7f11001d;
        public static int first_fragment_label = 0x7f110036;
        public static int lorem_ipsum = 0x7f11003a;
        public static int next = 0x7f1100a1;
        public static int previous = 0x7f1100a7;
        public static int second_fragment_label = 0x7f1100ac;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Robot_IS_XT_PRoject = 0x7f120078;
        public static int Theme_Robot_IS_XT_PRoject = 0x7f120275;

        private style() {
        }
    }

    private R() {
    }
}
