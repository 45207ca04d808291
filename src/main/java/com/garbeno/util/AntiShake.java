/*
 * Offers two ways to suppress repeated actions. check keeps one OneClickUtil per flag string,
 * creates it on first use and returns whatever that helper's check returns. isFastDoubleClick
 * instead uses a single static timestamp shared by every caller.
 */
package com.garbeno.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加防抖动类
 */
public class AntiShake {
    private List<OneClickUtil> utils = new ArrayList<>();

    //判断是否重复
    public boolean check(Object o) {
        String flag;
        if (o == null) {
            // 获得方法栈中的直接上级方法的名称作为验证参数
            flag = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else {
            flag = o.toString();
        }
        // Linear search; helpers are never removed, so the list grows by one entry per distinct
        // flag.
        for (OneClickUtil util : utils) {
            if (util.getMethodName().equals(flag)) {
                return util.check();
            }
        }
        OneClickUtil util = new OneClickUtil(flag);
        utils.add(util);
        return util.check();
    }

    /**
     * Passes a String, so check(Object) takes the toString branch with the method name found at
     * index 2 of the stack.
     */
    public boolean check() {
        return check(Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Static, so every caller and instance shares one last-click time.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: an accepted click at 1000 ms and a call at 1300 give 300, which returns true
        // without moving lastClickTime; a call at 1600 gives 600, returns false and records 1600.
        // A difference of 0 counts as not fast.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
