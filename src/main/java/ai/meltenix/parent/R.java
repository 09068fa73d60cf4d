package ai.meltenix.parent;

public final class R {
  private R() {}

  public static final class style {
    private style() {}

    public static int Theme_Mozhi = 2131624207;
  }
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;

    public static int ic_launcher_foreground = 2131492865;

    public static int ic_launcher_round = 2131492866;
  }
  public static final class color {
    private color() {}

    public static int ink = 2131034165;

    public static int ink_paper = 2131034166;

    public static int mist = 2131034179;

    public static int paper = 2131034182;

    public static int screen_bg = 2131034193;

    public static int stone = 2131034198;

    public static int vermilion = 2131034209;

    public static int white = 2131034210;
  }
  public static final class string {
    private string() {}

    public static int app_name = 2131558428;
  }
  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131165277;

    public static int ic_scan_viewfinder = 2131165278;
  }
  public static final class xml {
    private xml() {}

    public static int file_paths = 2131755008;

    public static int network_security_config = 2131755009;
  }
}
