package com.elralor;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131623936;

        public static final int AppTheme = 2131623937;
    }

    public static final class string {
        public static final int action_settings = 2131558414;

        public static final int app_name = 2131558417;

        public static final int hello_world = 2131558527;
    }

    public static final class menu {
        public static final int main = 2131689474;
    }

    public static final class layout {
        public static final int activity_main = 2130903076;
        
        public static final int linkedin_auth_activity = 2130903114;
    }

    public static final class id {
        public static final int action_settings = 2131427586;
        public static final int LinkedInAuthActivity_web_view = 2131427540;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837665;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361809;

        public static final int activity_vertical_margin = 2131361810;
    }

}
