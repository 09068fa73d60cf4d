package androidx.customview;

public final class R {
  private R() {}

  public static final class attr {
    /**
     *  Float value to indicate the alpha properties of a color.
     */
    public static int alpha = 0x7f03002a;

    /**
     * Reference to a framework font family resource
     */
    public static int font = 0x7f030088;

    /**
     * The authority for a font provider
     */
    public static int fontProviderAuthority = 0x7f03008a;

    /**
     * The sets of hashes for the certificates to check.
     */
    public static int fontProviderCerts = 0x7f03008b;

    /**
     * The strategy to be used for fetching the font.
     */
    public static int fontProviderFetchStrategy = 0x7f03008d;

    public static int fontProviderFetchTimeout = 0x7f03008e;

    /**
     * The package to be used when fetching the font
     */
    public static int fontProviderPackage = 0x7f03008f;

    /**
     * The query to be sent over to the font; usually the text of the font
     */
    public static int fontProviderQuery = 0x7f030090;

    public static int fontStyle = 0x7f030092;

    /**
     * The desired OpenType variation settings.
     */
    public static int fontVariationSettings = 0x7f030093;

    /**
     * The desired weight of the font.  The system uses this to pick the best font to draw.
     */
    public static int fontWeight = 0x7f030094;

    /**
     * The index of the ttc font in the ttc file to be used
     */
    public static int ttcIndex = 0x7f03012c;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 0x7f050044;

    public static int notification_icon_bg_color = 0x7f050045;

    public static int ripple_material_light = 0x7f050050;

    public static int secondary_text_default_material_light = 0x7f050053;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f060051;

    public static int compat_button_inset_vertical_material = 0x7f060052;

    public static int compat_button_padding_horizontal_material = 0x7f060053;

    public static int compat_button_padding_vertical_material = 0x7f060054;

    public static int compat_control_corner_material = 0x7f060055;

    public static int compat_notification_large_icon_max_height = 0x7f060056;

    public static int compat_notification_large_icon_max_width = 0x7f060057;

    public static int notification_action_icon_size = 0x7f060061;

    public static int notification_action_text_size = 0x7f060062;

    public static int notification_big_circle_margin = 0x7f060063;

    public static int notification_content_margin_start = 0x7f060064;

    public static int notification_large_icon_height = 0x7f060065;

    public static int notification_large_icon_width = 0x7f060066;

    public static int notification_main_column_padding_top = 0x7f060067;

    public static int notification_media_narrow_margin = 0x7f060068;

    public static int notification_right_icon_size = 0x7f060069;

    public static int notification_right_side_padding_top = 0x7f06006a;

    public static int notification_small_icon_background_padding = 0x7f06006b;

    public static int notification_small_icon_size_as_large = 0x7f06006c;

    public static int notification_subtext_size = 0x7f06006d;

    public static int notification_top_pad = 0x7f06006e;

    public static int notification_top_pad_large_text = 0x7f06006f;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 0x7f07005f;

    public static int notification_bg = 0x7f070060;

    public static int notification_bg_low = 0x7f070061;

    public static int notification_bg_low_normal = 0x7f070062;

    public static int notification_bg_low_pressed = 0x7f070063;

    public static int notification_bg_normal = 0x7f070064;

    public static int notification_bg_normal_pressed = 0x7f070065;

    public static int notification_icon_background = 0x7f070066;

    public static int notification_template_icon_bg = 0x7f070068;

    public static int notification_template_icon_low_bg = 0x7f070069;

    public static int notification_tile_bg = 0x7f07006a;

    public static int notify_panel_notification_icon_bg = 0x7f07006b;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 0x7f08002e;

    public static int action_divider = 0x7f080030;

    public static int action_image = 0x7f080031;

    public static int action_text = 0x7f080037;

    public static int actions = 0x7f080038;

    public static int async = 0x7f08003e;

    public static int blocking = 0x7f080040;

    public static int chronometer = 0x7f080046;

    public static int forever = 0x7f08005f;

    public static int icon = 0x7f080067;

    public static int icon_group = 0x7f080068;

    public static int info = 0x7f08006b;

    public static int italic = 0x7f08006e;

    public static int line1 = 0x7f08006f;

    public static int line3 = 0x7f080070;

    public static int normal = 0x7f080079;

    public static int notification_background = 0x7f08007a;

    public static int notification_main_column = 0x7f08007b;

    public static int notification_main_column_container = 0x7f08007c;

    public static int right_icon = 0x7f080086;

    public static int right_side = 0x7f080087;

    public static int tag_transition_group = 0x7f0800ad;

    public static int tag_unhandled_key_event_manager = 0x7f0800ae;

    public static int tag_unhandled_key_listeners = 0x7f0800af;

    public static int text = 0x7f0800b1;

    public static int text2 = 0x7f0800b2;

    public static int time = 0x7f0800b5;

    public static int title = 0x7f0800b6;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 0x7f090005;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 0x7f0b001f;

    public static int notification_action_tombstone = 0x7f0b0020;

    public static int notification_template_custom_big = 0x7f0b0021;

    public static int notification_template_icon_group = 0x7f0b0022;

    public static int notification_template_part_chronometer = 0x7f0b0023;

    public static int notification_template_part_time = 0x7f0b0024;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 0x7f0d0076;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7f0e00f1;

    public static int TextAppearance_Compat_Notification_Info = 0x7f0e00f2;

    public static int TextAppearance_Compat_Notification_Line2 = 0x7f0e00f3;

    public static int TextAppearance_Compat_Notification_Time = 0x7f0e00f4;

    public static int TextAppearance_Compat_Notification_Title = 0x7f0e00f5;

    public static int Widget_Compat_NotificationActionContainer = 0x7f0e0162;

    public static int Widget_Compat_NotificationActionText = 0x7f0e0163;

    private style() {}
  }

  public static final class styleable {
    /**
     *  Used internally by the framework to find resource ids for individual attributes.
     */
    public static int[] ColorStateListItem = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f03002a, 0x7f0300a6 };

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#alpha}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_android_alpha = 1;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#color}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_android_color = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#lStar}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_android_lStar = 2;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#alpha}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_alpha = 3;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#lStar}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_lStar = 4;

    /**
     * Attributes that can be used with a FontFamily.
     */
    public static int[] FontFamily = { 0x7f03008a, 0x7f03008b, 0x7f03008c, 0x7f03008d, 0x7f03008e, 0x7f03008f, 0x7f030090, 0x7f030091 };

    /**
     * Attributes that can be used with a FontFamilyFont.
     */
    public static int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f030088, 0x7f030092, 0x7f030093, 0x7f030094, 0x7f03012c };

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_font = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_fontStyle = 2;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_ttcIndex = 3;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_fontVariationSettings = 4;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_fontWeight = 1;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_font = 5;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_fontStyle = 6;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_fontVariationSettings = 7;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_fontWeight = 8;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_ttcIndex = 9;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderAuthority}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderAuthority = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderCerts}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderCerts = 1;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderFallbackQuery}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderFallbackQuery = 2;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderFetchStrategy}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderFetchStrategy = 3;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderFetchTimeout}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderFetchTimeout = 4;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderPackage}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderPackage = 5;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderQuery}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderQuery = 6;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#fontProviderSystemFontFamily}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static int FontFamily_fontProviderSystemFontFamily = 7;

    /**
     * Attributes that can be used with a GradientColor.
     */
    public static int[] GradientColor = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };

    /**
     * Attributes that can be used with a GradientColorItem.
     */
    public static int[] GradientColorItem = { 0x010101a5, 0x01010514 };

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#centerColor}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_centerColor = 7;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#centerX}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_centerX = 3;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#centerY}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_centerY = 4;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#endColor}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_endColor = 1;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#endX}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_endX = 10;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#endY}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_endY = 11;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#gradientRadius}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_gradientRadius = 5;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#startColor}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_startColor = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#startX}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_startX = 8;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#startY}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_startY = 9;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#tileMode}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_tileMode = 6;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#type}
     * attribute's value can be found in the {@link #GradientColor} array.
     */
    public static int GradientColor_android_type = 2;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#color}
     * attribute's value can be found in the {@link #GradientColorItem} array.
     */
    public static int GradientColorItem_android_color = 0;

    /**
     * <p>This symbol is the offset where the {@link androidx.customview.R.attr#offset}
     * attribute's value can be found in the {@link #GradientColorItem} array.
     */
    public static int GradientColorItem_android_offset = 1;

    private styleable() {}
  }
}
