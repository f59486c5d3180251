package pt.privotor.pulltoupdatelibrary;

public final class R {
    public static final class id {
        public static final int footer_message = 0x7f070075;
        public static final int footer_progressbar = 0x7f070076;
        public static final int headerImage = 0x7f070081;
        public static final int headerLayout = 0x7f070082;
        public static final int headerMessage = 0x7f070083;
        public static final int headerProgressbar = 0x7f070084;
        public static final int rl = 0x7f0700c8;
    }
    public static final class layout {
        public static final int footer = 0x7f090037;
        public static final int header = 0x7f09003a;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0e0005;
        public static final int AppTheme = 0x7f0e0006;
    }
}
