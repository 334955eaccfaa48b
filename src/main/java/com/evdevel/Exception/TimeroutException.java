package com.evdevel.Exception;

/**
 * post 等待服务器返回超时
 */
public class TimeroutException extends Exception {
}
