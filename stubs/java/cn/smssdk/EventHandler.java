package cn.smssdk;

/**
 * Stand-in for the SMS SDK's result callback: SMSSDK hands each event's result to it.
 */
public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
