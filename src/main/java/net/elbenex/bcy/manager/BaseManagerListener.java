/*
 * Implements every ManagerListener callback as an empty method, so subclasses override only the
 * callbacks they need.
 */
package net.elbenex.bcy.manager;

public class BaseManagerListener implements ManagerListener {
    @Override
    public void OnProgress(int current, int total) {

    }

    @Override
    public void OnSuccess(String type, String msg, Object obj) {

    }

    @Override
    public void OnFailure(String type, String msg) {

    }

}
