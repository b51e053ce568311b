package com.fenreren.impl;

/**
 * What a caller of TaskManager may hand it with a task.
 */
public interface TaskCallback {
}
