package com.norrator.icam365;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int app_name = 2131755422;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131951636;
  }
}
