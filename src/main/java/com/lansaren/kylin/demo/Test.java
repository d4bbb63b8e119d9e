/*
 * Sends numbered test strings to Unity's TestScript.OnReceive. Each TestFun call raises a shared
 * static counter, so params "a" sends "a1", then "a2".
 */
package com.lansaren.kylin.demo;

import com.unity3d.player.UnityPlayer;

public class Test {

    public static int TestInt = 0;

    public static void TestFun(String params){
        ++TestInt;
        SendSDKMessage(params + String.valueOf(TestInt));
    }

    public static void SendSDKMessage(String args){
        UnityPlayer.UnitySendMessage("TestScript", "OnReceive", args);
    }
}
