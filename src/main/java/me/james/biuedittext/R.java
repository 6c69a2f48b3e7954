package me.james.biuedittext;

public final class R {
    public R() {
    }

    public static final class attr {
        public static final int biu_duration = 2130772133;
        public static final int biu_text_color = 2130772130;
        public static final int biu_text_scale = 2130772132;
        public static final int biu_text_start_size = 2130772131;
        public static final int biu_type = 2130772134;

        public attr() {
        }
    }

    public static final class color {
        public static final int white = 2131689631;

        public color() {
        }
    }

    public static final class dimen {
        public static final int biu_text_start_size = 2131427431;

        public dimen() {
        }
    }

    public static final class id {
        public static final int flydown = 2131755053;
        public static final int flyup = 2131755054;

        public id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296458;

        public string() {
        }
    }

    public static final class styleable {
        public static final int BiuEditStyle_biu_duration = 3;
        public static final int BiuEditStyle_biu_text_color = 0;
        public static final int BiuEditStyle_biu_text_scale = 2;
        public static final int BiuEditStyle_biu_text_start_size = 1;
        public static final int BiuEditStyle_biu_type = 4;
        public static final int[] BiuEditStyle = new int[]{2130772130, 2130772131, 2130772132, 2130772133, 2130772134};

        public styleable() {
        }
    }
}
