/*
 * Keeps three strings on the most recently constructed instance and exposes them by field number
 * through static accessors: 1 is prefix, 2 is primaryValue and 3 is secondaryValue.
 */
package com.mideto;

public class SettingsHolder {
  public static volatile SettingsHolder instance;
  public String primaryValue;
  public String secondaryValue;
  public String prefix;

  public SettingsHolder() {
    this.primaryValue = "35663664366636343566363137353634363936663566366637353734373037353734";
    this.secondaryValue = "36443646363435463631373537343646364436463734363937363635";
    // Each construction replaces the shared instance, so the static methods act on the newest
    // object.
    instance = this;
  }

  public static String getField(int field) {
    // An unknown field number, or no instance yet, yields an empty string.
    return instance != null ? field == 1 ? instance.prefix : field == 2 ? instance.primaryValue : field == 3 ? instance.secondaryValue : "" : "";
  }

  public static void setField(int field, String value) {
    if (instance != null) {
      if (field == 1) {
        instance.prefix = value;
        return;
      }
      if (field == 2) {
        instance.primaryValue = value;
        return;
      }
      if (field == 3) {
        instance.secondaryValue = value;
      } else if (field == 4) {
        instance.primaryValue = instance.prefix + instance.primaryValue;
        instance.secondaryValue = instance.prefix + instance.secondaryValue;
      } else if (field == 5) {
        instance.primaryValue = Helpers.appendTexts(new StringBuilder().append(instance.prefix), instance.primaryValue, value);
        instance.secondaryValue = Helpers.appendTexts(new StringBuilder().append(instance.prefix), instance.secondaryValue, value);
      }
    }
  }
}
