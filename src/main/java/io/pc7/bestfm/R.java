package io.pc7.bestfm;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 2130837506;

    public static final int ic_launcher_background = 2130837507;

    public static final int ic_launcher_new_background = 2130837508;

    public static final int purple_200 = 2130837511;

    public static final int purple_500 = 2130837512;

    public static final int purple_700 = 2130837513;

    public static final int teal_200 = 2130837514;

    public static final int teal_700 = 2130837515;

    public static final int white = 2130837516;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bestfm = 2130968577;

    public static final int bestfm_logo = 2130968578;

    public static final int ic_launcher_foreground = 2130968579;

    public static final int ic_launcher_new_foreground = 2130968580;

    public static final int kermit = 2130968581;

    public static final int note = 2130968582;

    public static final int pause = 2130968595;

    public static final int play = 2130968596;

    public static final int volumedown = 2130968597;

    public static final int volumeup = 2130968598;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131296256;

    public static final int ic_launcher_foreground = 2131296257;

    public static final int ic_launcher_new = 2131296258;

    public static final int ic_launcher_new_round = 2131296259;

    public static final int ic_launcher_round = 2131296260;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 2131361793;

    public static final int title_activity_main2 = 2131361807;
  }

  public static final class style {
    private style() {}

    public static final int Theme_BestFm = 2131427334;
  }
}
