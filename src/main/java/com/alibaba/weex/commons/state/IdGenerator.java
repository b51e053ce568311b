/*
 * Hands out sequential int ids starting at 0, shared process-wide and thread-safe.
 */
package com.alibaba.weex.commons.state;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

  private static final AtomicInteger counter = new AtomicInteger(0);

  public static int next() {
    return counter.getAndIncrement();
  }

}
