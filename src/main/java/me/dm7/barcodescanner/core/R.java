package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131427445;
        public static final int viewfinder_laser = 2131427447;
        public static final int viewfinder_mask = 2131427448;
    }

    public static final class id {
        public static final int camera_preview = 2131755390;
        public static final int view_finder_view = 2131755391;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131558400;
        public static final int viewfinder_border_width = 2131558401;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130968653;
    }
}
