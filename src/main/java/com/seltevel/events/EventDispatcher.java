/*
 * Forwards ad lifecycle and tool events to the Unity side by calling the matching static method on
 * UnityBridge. The per-kind methods each forward to one UnityBridge callback for one of four ad
 * kinds: static interstitial, video interstitial, video and panel. The send*Event methods let
 * callers that hold only a numeric ad type reach the right callback through a switch. dispatch
 * sends a generic name/value pair instead. No state is kept, so the methods may be called in any
 * order.
 */
package com.seltevel.events;

import com.seltevel.tools.unity.UnityBridge;
import com.seltevel.tools.utils.DataStructures.EventData;

public class EventDispatcher {

    // Tools UnityEvents: the event's name is the method that Unity receives, its value the message
    public static void dispatch(EventData event) {
        // Neither name nor value is checked here; whatever is passed goes straight to
        // UnityBridge.sendMessage.
        UnityBridge.sendMessage(event.getName(), event.getValue());
    }

    //Static Interstitial UnityEvents
    public static void staticLoaded() {
        UnityBridge.onStaticLoaded();
    }
    public static void staticOpened() {
        UnityBridge.onStaticOpened();
    }
    public static void staticClicked() {
        UnityBridge.onStaticClicked();
    }
    public static void staticClosed() {
        UnityBridge.onStaticClosed();
    }
    public static void staticNoFill() {
        UnityBridge.onStaticNoFill();
    }
    /**
     * Error variants pass the error text through unchanged.
     */
    public static void staticError(String error) {
        UnityBridge.onStaticError(error);
    }

    //Video Interstitial UnityEvents
    public static void videoInterstitialLoaded() {
        UnityBridge.onVideoInterstitialLoaded();
    }
    public static void videoInterstitialOpened() {
        UnityBridge.onVideoInterstitialOpened();
    }
    public static void videoInterstitialClosed() {
        UnityBridge.onVideoInterstitialClosed();
    }
    public static void videoInterstitialCompleted() {
        UnityBridge.onVideoInterstitialCompleted();
    }
    public static void videoInterstitialClicked() {
        UnityBridge.onVideoInterstitialClicked();
    }
    public static void videoInterstitialNoFill() {
        UnityBridge.onVideoInterstitialNoFill();
    }
    public static void videoInterstitialError(String error) {
        UnityBridge.onVideoInterstitialError(error);
    }

    //Video UnityEvents
    public static void videoLoaded() {
        UnityBridge.onVideoLoaded();
    }
    public static void videoOpened() {
        UnityBridge.onVideoOpened();
    }
    public static void videoClosed() {
        UnityBridge.onVideoClosed();
    }
    public static void videoCompleted() {
        UnityBridge.onVideoCompleted();
    }
    public static void videoClicked() {
        UnityBridge.onVideoClicked();
    }
    public static void videoNoFill() {
        UnityBridge.onVideoNoFill();
    }

    public static void videoError(String error) {
        UnityBridge.onVideoError(error);
    }

    //Panel UnityEvents
    public static void panelLoaded() {
        UnityBridge.onPanelLoaded();
    }
    public static void panelShow() {
        UnityBridge.onPanelShow();
    }
    public static void panelClick() {
        UnityBridge.onPanelClick();
    }
    public static void panelNofill() {
        UnityBridge.onPanelNoFill();
    }
    public static void panelError(String error) {
        UnityBridge.onPanelError(error);
    }


    // AdEvents
    public static void sendAdLoadedEvent(int adType){
        // Ad type codes are 1 static interstitial, 2 video, 3 video interstitial and 4 panel. Any
        // other value matches no case, and the call does nothing without any sign. For example,
        // sendAdLoadedEvent(3) reaches videoInterstitialLoaded and so onVideoInterstitialLoaded.
        switch (adType){
            case 1 /*STATIC*/:
                staticLoaded();
                break;
            case 2 /*VIDEO*/:
                videoLoaded();
                break;
            case 3 /*VIDEO INTERSTITIAL*/:
                videoInterstitialLoaded();
                break;
            case 4 /*PANEL*/:
                panelLoaded();
                break;
        }
    }

    public static void sendAdClickEvent(int adType){
        // Uses the same codes as sendAdLoadedEvent; panel clicks go through panelClick.
        switch (adType){
            case 1 /*STATIC*/:
                staticClicked();
                break;
            case 2 /*VIDEO*/:
                videoClicked();
                break;
            case 3 /*VIDEO INTERSTITIAL*/:
                videoInterstitialClicked();
                break;
            case 4 /*PANEL*/:
                panelClick();
                break;
        }
    }

    public static void sendNoFillEvent(int adType){
        // Same codes again; a code outside 1 to 4 reports nothing.
        switch (adType){
            case 1 /*STATIC*/:
                staticNoFill();
                break;
            case 2 /*VIDEO*/:
                videoNoFill();
                break;
            case 3 /*VIDEO INTERSTITIAL*/:
                videoInterstitialNoFill();
                break;
            case 4 /*PANEL*/:
                panelNofill();
                break;
        }
    }

    public static void sendErrorEvent(int adType, String error){
        // The error string is forwarded only for codes 1 to 4; with any other code it is dropped.
        switch (adType){
            case 1 /*STATIC*/:
                staticError(error);
                break;
            case 2 /*VIDEO*/:
                videoError(error);
                break;
            case 3 /*VIDEO INTERSTITIAL*/:
                videoInterstitialError(error);
                break;
            case 4 /*PANEL*/:
                panelError(error);
                break;
        }
    }
}
