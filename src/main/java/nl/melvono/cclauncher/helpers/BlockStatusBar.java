package nl.melvono.cclauncher.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Process-wide singleton that keeps the status bar panel closed. It does this by repeatedly
 * calling the hidden StatusBarManager collapse method through reflection.
 */
public class BlockStatusBar {

    private Context context;
    private boolean isPaused;

    public static Handler collapseNotificationHandler;

    private boolean currentFocus = false;

    private static BlockStatusBar instance;
    /**
     * Lazily creates the single instance. It is synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized BlockStatusBar getInstance(){
        if(instance == null){
            instance = new BlockStatusBar();
        }
        return instance;
    }

    public static final String STATUS_BAR_SERVICE = "statusbar";
    Method collapseStatusBar = null;

    /**
     * Must be called before the task posted by collapseNow runs, because that task reads this
     * context.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setPaused(boolean yes_no) {
        this.isPaused = yes_no;
    }

    public void setFocus(boolean hasFocus) {
        this.currentFocus = hasFocus;
    }

    /**
     * The first collapse attempt runs after 1 ms, then repeats every 50 ms while focus is absent
     * and the activity is not paused. Every call that passes the check posts its own repeating
     * task.
     */
    public void collapseNow() {

        // Initialize 'collapseNotificationHandler'
        if(collapseNotificationHandler==null) {
            // A no-argument Handler binds to the calling thread's Looper. The first call must
            // therefore come from a thread that has one, such as the main thread.
            collapseNotificationHandler = new Handler();
        }

        // If window focus has been lost && Activity is not paused
        // Its Status bar may need to be collapsed
        if(!currentFocus && !isPaused){

            // Post a Runnable with some delay
            collapseNotificationHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Use reflection to trigger a method from 'StatusBarManager'
                    @SuppressLint("WrongConstant") Object statusBarService = context.getSystemService(STATUS_BAR_SERVICE);

                    // Get StatusBarManager class
                    Class<?> statusbarManager = null;
                    try {
                        statusbarManager = Class.forName("android.app.StatusBarManager");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return;  // nothing to collapse with, so the loop ends
                    }

                    // Using reflection
                    try {
                        // The method is named collapse before API 17 and collapsePanels from API
                        // 17 on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            collapseStatusBar = statusbarManager.getMethod("collapsePanels");
                        else
                            collapseStatusBar = statusbarManager.getMethod("collapse");

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        return;  // nothing to collapse with, so the loop ends
                    }
                    // Now we are going to access the collapse method
                    collapseStatusBar.setAccessible(true);

                    // Invoke the collapse method
                    try {
                        collapseStatusBar.invoke(statusBarService);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    if(!currentFocus && !isPaused){
                        // Re-post this Runnable
                        collapseNotificationHandler.postDelayed(this,50);
                    }

                    // The null token clears every pending task on the shared static handler, so
                    // all running loops stop at once.
                    if(!currentFocus && isPaused){
                        // if paused and lost focus
                        // don't restart
                        collapseNotificationHandler.removeCallbacksAndMessages(null);
                    }

                }

            // Just relax 1 millisecond
            }, 1);

        }
    }

}
