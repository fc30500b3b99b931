/*
 * Stand-in for the SMS SDK's result callback: SMSSDK hands each event's result to it.
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
