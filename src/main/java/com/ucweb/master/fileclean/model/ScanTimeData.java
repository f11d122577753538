/*
 * Serializable holder of the last scan time as ScanTimeStore sets it from the clock; an unset
 * timestamp reads as 0.
 */
package com.ucweb.master.fileclean.model;

import com.ucweb.data.SerializableData;

public class ScanTimeData extends SerializableData {
  private Long timestamp;

  public long timestamp() {
    return timestamp != null ? timestamp.longValue() : 0L;
  }

  public void timestamp(long value) {
    timestamp = Long.valueOf(value);
  }

  @Override
  protected int version() {
    return version;
  }
}
