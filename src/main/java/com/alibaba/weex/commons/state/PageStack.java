/*
 * Keeps a process-wide stack of page entries, each pairing an instance id with the path that was
 * current when it was pushed. Callers set the path with setCurrentPath before push, because later
 * path changes never touch existing entries. The top of the stack is the last list element, which
 * peek, pop and isTop all read. The rest of the methods reorder the list or remove entries by
 * instance id.
 */
package com.alibaba.weex.commons.state;

import java.util.ArrayList;

public class PageStack {

  public static String currentPath = "/root";
  public static ArrayList<PageEntry> pageStack = new ArrayList<>();

  public static PageEntry pop() {
    // Returns null on an empty stack instead of throwing.
    return pageStack.size() > 0 ? pageStack.remove(pageStack.size() - 1) : null;
  }

  public static void setCurrentPath(String path) {
    currentPath = path;
  }

  public static PageEntry peek() {
    return pageStack.size() > 0 ? pageStack.get(pageStack.size() - 1) : null;
  }

  /**
   * Copies currentPath at push time, so set the path first.
   */
  public static void push(String instanceId) {
    PageEntry pe = new PageEntry();
    pe.setInstanceId(instanceId);
    pe.setPath(currentPath);
    pageStack.add(pe);
  }

  /**
   * Rotates the top entry to the bottom, e.g. [A,B,C] becomes [C,A,B]; with fewer than two entries
   * there is nothing to rotate.
   */
  public static void moveLastToFirst() {
    if (pageStack.size() < 2) {
      return;
    }
    PageEntry pe = pop();
    pageStack.add(0, pe);
  }

  public static boolean isTop(String instanceId) {
    PageEntry e = peek();
    return e != null && instanceId.equals(e.getInstanceId());
  }

  /**
   * Returns the live shared list, so a caller's changes alter the stack itself.
   */
  public static ArrayList getPageStack() {
    return pageStack;
  }

  public static void removeByInstanceId(String instanceId) {
    // Walks backwards so removing an element never shifts the indices still to be visited; every
    // matching entry is removed.
    for (int i = (pageStack.size() - 1); i >= 0; i--) {
      if (pageStack.get(i).getInstanceId()
          .equals(instanceId)) {
        pageStack.remove(i);
      }
    }
  }

  public static void clear() {
    pageStack.clear();
  }

  public static void verifyTop(String instanceId) {
    PageEntry e = peek();
    if (e == null) {
      return;
    }

    if (e.getInstanceId() == instanceId) {
    } else {
    }
  }

  /**
   * Removes every entry for the id, then puts back at the top the matching entry that sat lowest
   * in the stack; e.g. [A,B,A,C] with A gives [B,C,A], where A is the entry from index 0.
   */
  public static void removeByInstanceIdKeepingLast(String instanceId) {
    PageEntry last = null;
    for (int i = (pageStack.size() - 1); i >= 0; i--) {
      PageEntry p = pageStack.get(i);
      if (p.getInstanceId()
          .equals(instanceId)) {
        pageStack.remove(i);
        last = p;
      }
    }
    if (last != null) {
      pageStack.add(last);
    }

  }


  public static class PageEntry {

    public String getInstanceId() {
      return instanceId;
    }

    public void setInstanceId(String instanceId) {
      this.instanceId = instanceId;
    }

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    private String instanceId;
    private String path;


    @Override
    public String toString() {
      return "{" +
          "\"m_instance_id\":\"" + instanceId + "\"" +
          ",\"m_path\":\"" + path + "\"" +
          '}';

    }


  }

}
