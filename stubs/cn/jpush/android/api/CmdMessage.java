// Stand-in for the JPush Android SDK's command result; only a parameter type here (no service answers).
package cn.jpush.android.api;

public class CmdMessage {
}
