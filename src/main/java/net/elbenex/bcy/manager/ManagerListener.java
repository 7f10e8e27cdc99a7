/*
 * Declares two string constants and three result callbacks: progress as current and total counts,
 * success with a type, message and payload, and failure with a type and message.
 */
package net.elbenex.bcy.manager;

/**
 * 描述：返回功能，处理要执行的动作
 */
public interface ManagerListener {
    String ERROR = "ERROR";
    String FROM_CACHE = "FROM CACHE";

    void OnProgress(int current, int total);//关于进度的操作

    void OnSuccess(String type, String msg, Object object);//关于确认的操作

    void OnFailure(String type, String msg);//关于失败的操作
}
