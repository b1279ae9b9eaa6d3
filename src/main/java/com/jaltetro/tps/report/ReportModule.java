/*
 * Stateless singleton in which each method makes one Analytics.track call: the first argument
 * names the kind of report and the second carries the value. For example, event("login_click")
 * tracks ("event", "login_click"). Page resume and pause send the activity's class name relative
 * to the app's package.
 */
package com.jaltetro.tps.report;

import android.app.Activity;

import analytics.Analytics;

/**
 * Hands each report to the analytics service.
 */
public class ReportModule {

    private static final ReportModule ourInstance = new ReportModule();

    public static ReportModule getInstance() {
        return ourInstance;
    }

    private ReportModule() {
    }

    public void sendJSSubChannel(String subChannel) {
        Analytics.track("subChannel", subChannel);
    }

    public void onResume(Activity activity) {
        Analytics.track("pageResume", activity.getLocalClassName());
    }

    public void onPause(Activity activity) {
        Analytics.track("pagePause", activity.getLocalClassName());
    }

    public void event(String name) {
        Analytics.track("event", name);
    }

    public void beginTimeEvent(String name) {
        Analytics.track("beginTimeEvent", name);
    }

    public void endTimeEvent(String name) {
        Analytics.track("endTimeEvent", name);
    }

    public void error(String error) {
        Analytics.track("error", error);
    }

    public void setMemberId(String memberId) {
        Analytics.track("memberId", memberId);
    }
}
