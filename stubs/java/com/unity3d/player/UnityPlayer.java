// Stand-in for Unity, the host that loads this library: Unity can't run here. It prints each
// message that the game would receive.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
