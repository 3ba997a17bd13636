/*
 * Rebuilds the web view cookie store for NotificationHelper.HOST so that only cookies whose names
 * are not in RootPaths.excludedCookieNames remain. It reads the host's cookie string, clears the
 * store, re-adds each permitted pair, then syncs. It then waits half a second and logs what the
 * store now holds for the host.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renlavel.lottedutyfreeChinaBusan.config.RootPaths;
import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;

class CookieSyncTask implements Runnable
{

    final LotteDutyfreeActivity activity;
    
    CookieSyncTask(LotteDutyfreeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(NotificationHelper.HOST);
    	
        // A null string means the host has no cookies, and the task then changes nothing at all.
        if (cookies != null)
        {
            // Splitting at single spaces keeps each pair's trailing semicolon: "a=1; b=2" gives
            // "a=1;" and "b=2", whose names are "a" and "b".
            String[] eachCookie = cookies.split(" ");
            
            // Clearing must come before re-adding, because setCookie only adds or replaces, so
            // excluded cookies would otherwise survive.
            cookieManager.removeAllCookie();
            
            String tempCookieName;
            for(int i=0; i<eachCookie.length; i++)
            {
                tempCookieName = eachCookie[i].substring(0, eachCookie[i].indexOf("="));
            
                if (!RootPaths.excludedCookieNames.contains(tempCookieName))
                {
                    AppLogger.debug("LotteDutyfreeActivity", "포함 : " + tempCookieName);
                    // 허가된 쿠키
                    cookieManager.setCookie(NotificationHelper.HOST, eachCookie[i]);
                }
                else
                    AppLogger.debug("LotteDutyfreeActivity", "미포함 : " + tempCookieName);
            }
        
        
            CookieSyncManager.getInstance().sync();
            
            try
            {
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
                AppLogger.logException(e);
            }
            
            String cookies2 = cookieManager.getCookie(NotificationHelper.HOST);
            if (cookies2 != null)
            {
                String[] eachCookie2 = cookies2.split(" ");
                for(int i=0; i<eachCookie2.length; i++)
                {
                    AppLogger.debug("LotteDutyfreeActivity", "수정 : " + eachCookie2[i]);
                }
            }
        }
    }
}
