/*
 * Defines named int ids for the android.support.transition package in one nested holder class.
 * Nothing here computes them, and some are assigned in a static block rather than where they are
 * declared.
 */
package android.support.transition;

public final class n
{
    /**
     * Every field is public static final int. Those with a value on the declaration are constant
     * variables in the Java sense, so code that uses them takes the value when it is compiled
     * against this class.
     */
    public static final class a
    {
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230766;
        public static final int blocking = 2131230770;
        public static final int chronometer = 2131230793;
        public static final int forever = 2131230840;
        /**
         * Declared without a value and set in the static block below. As blank finals they are not
         * constant expressions, so code that uses them reads the field once the class is
         * initialised rather than holding a copied literal.
         */
        public static final int ghost_view;
        public static final int icon = 2131230849;
        public static final int icon_group = 2131230850;
        public static final int info = 2131230869;
        public static final int italic = 2131230871;
        public static final int line1 = 2131230879;
        public static final int line3 = 2131230880;
        public static final int normal = 2131230899;
        public static final int notification_background = 2131230900;
        public static final int notification_main_column = 2131230901;
        public static final int notification_main_column_container = 2131230902;
        public static final int parent_matrix;
        public static final int right_icon = 2131230939;
        public static final int right_side = 2131230941;
        public static final int save_image_matrix;
        public static final int save_non_transition_alpha;
        public static final int save_scale_type;
        public static final int tag_transition_group = 2131230994;
        public static final int tag_unhandled_key_event_manager = 2131230995;
        public static final int tag_unhandled_key_listeners = 2131230996;
        public static final int text = 2131230998;
        public static final int text2 = 2131230999;
        public static final int time = 2131231007;
        public static final int title = 2131231008;
        public static final int transition_current_scene;
        public static final int transition_layout_save;
        public static final int transition_position;
        public static final int transition_scene_layoutid_cache = 2131231019;
        public static final int transition_transform;
        
        static {
            // Runs once when a is initialised. Each blank final above must be assigned exactly
            // once here, and any read that happens before this block finishes sees 0.
            ghost_view = 2131230842;
            parent_matrix = 2131230918;
            save_image_matrix = 2131230944;
            save_non_transition_alpha = 2131230945;
            save_scale_type = 2131230946;
            transition_current_scene = 2131231016;
            transition_layout_save = 2131231017;
            transition_position = 2131231018;
            transition_transform = 2131231020;
        }
    }
}
