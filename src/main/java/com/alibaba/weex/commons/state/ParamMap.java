/*
 * Holds string parameters under lowercased keys, so lookups ignore case. Numbers and booleans are
 * stored as their text and parsed again by the typed getters, which fall back to the given default
 * when the key is absent.
 */
package com.alibaba.weex.commons.state;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ParamMap {

  private Bundle bundle;
  private HashMap<String, String> values = new HashMap<>(20);

  public ParamMap() {
  }

  public Map<String, String> getValues(){
    return values;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }


  public void putDouble(String key, double value) {
    putString(key, value + "");
  }


  public void putInt(String key, int value) {
    putString(key, value + "");
  }

  public void putString(String key, String value) {
    // Locale.ENGLISH keeps lowercasing stable whatever the device locale is.
    values.put(key.toLowerCase(Locale.ENGLISH), value);
  }

  public void putBoolean(String key, boolean value) {
    putString(key, value + "");
  }


  public boolean contains(String key) {
    // True only when a non-null value is stored, so a key put with a null value counts as absent.
    return getString(key, null) != null;
  }

  public double getDouble(String key, double defaultValue) {
    String value = values.get(key.toLowerCase(Locale.ENGLISH));
    return value != null ? Double.valueOf(value) : defaultValue;
  }

  public int getInt(String key, int defaultValue) {
    String value = values.get(key.toLowerCase(Locale.ENGLISH));
    // Long.decode accepts hex and octal forms, e.g. "0x10" gives 16, and the cast then keeps only
    // the low 32 bits.
    return value != null ? (int) (long) Long.decode(value) : defaultValue;
  }

  public String getString(String key, String defaultValue) {
    String value = values.get(key.toLowerCase(Locale.ENGLISH));
    return value != null ? value : defaultValue;

  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = values.get(key.toLowerCase(Locale.ENGLISH));
    // Any stored text other than "true" (case ignored) reads as false.
    return value != null ? Boolean.parseBoolean(value) : defaultValue;
  }

}
