// Stand-in for the JPush Android SDK's tag/alias/mobile operation result; only a parameter type here
// (no service answers).
package cn.jpush.android.api;

public class JPushMessage {
}
