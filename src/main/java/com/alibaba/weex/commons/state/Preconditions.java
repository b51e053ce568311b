package com.alibaba.weex.commons.state;

/**
 * The caller builds the exception up front. It is thrown unchanged, and T lets checked types pass
 * through.
 */
public class Preconditions {

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @param exception an custom exception
   * @throws T if {@code reference} is null
   */
  public static <T extends Exception> void checkNotNull(Object reference, T exception)
      throws T {
    if (reference == null) {
      throw exception;
    }
  }
}
