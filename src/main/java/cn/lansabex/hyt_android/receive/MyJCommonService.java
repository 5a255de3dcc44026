/*
 * Extends the JPush common service with no overrides, so the base service runs unchanged.
 */
package cn.lansabex.hyt_android.receive;

import cn.jpush.android.service.JCommonService;

public class MyJCommonService extends JCommonService{
}
