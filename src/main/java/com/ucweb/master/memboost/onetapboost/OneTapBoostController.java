/*
 * Runs the one-tap boost in a daemon worker: command 1 starts a ProcessCleaner pass while the
 * cleaner's event 1 shows the rocket animation in an overlay window. Two asynchronous endings,
 * cleaner event 13 and the view's onBoostFinished, are joined through step. Whichever arrives
 * second moves step to 4 and shows the result window. That window closes itself after 1.5 seconds,
 * or on a click, which also opens MainActivity. dismissResult returns step to 0, the only state in
 * which a new command is accepted.
 */
package com.ucweb.master.memboost.onetapboost;

import android.content.Intent;
import android.view.View;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.daemon.DaemonWorker;
import com.ucweb.master.floatwidget.state.FloatWidgetState;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.memboost.cleaner.running.ProcessCleaner;
import com.ucweb.master.ui.view.OverlayWindowView;
import com.ucweb.master.ui.view.WindowView;
import com.ucweb.master.utils.SizeFormatter;

import java.util.HashMap;
import java.util.Map;

public class OneTapBoostController
        extends DaemonWorker
{
    static final String TAG = OneTapBoostController.class.getSimpleName();

    OneTapBoostView boostView;

    WindowView boostWindow;

    ProcessCleaner cleaner;

    private Runnable closeResultTask;

    private EventListener eventListener;

    /**
     * Example: if the animation ends first, step goes 1 to 3 and event 13 then takes it to 4. If
     * cleaning ends first, it goes 1 to 2 and onBoostFinished takes it to 4.
     */
    int step = 0;  // 0 idle, 1 cleaning and animating, 2 cleaning done, 3 animation done, 4 result shown

    WindowView resultWindow;

    public OneTapBoostController()
    {
        eventListener = new EventListener() {

            final OneTapBoostController controller;

            @Override
            public final void onEvent(Object obj, int i, Object obj1)
            {
                switch (i) {
                    case 1:
                        controller.showBoost();
                        break;
                    case 13:
                        String tag = TAG;
                        switch(controller.step){
                            case 1:
                                controller.step = 2;
                                Map<String, String> params = new HashMap<>();
                                // The timed event is closed here only when cleaning finishes
                                // before the animation ends.
                                params.put("RocketBoost.TimeSpend.end", Boolean.toString(true));
                                Log2.endTimedEvent("RocketBoost.TimeSpend", params);
                                break;
                            case 3:
                                controller.step = 4;
                                controller.showResult();
                                break;
                            default:
                                break;
                        }
                        // The float widget circle is shown on every event 13, whatever the step.
                        InstanceCache.getInstance(FloatWidgetState.class).showCircle();
                        break;
                }
            }

            {
                controller = OneTapBoostController.this;
            }
        };

        closeResultTask = new Runnable() {

            final OneTapBoostController controller;

            @Override
            public final void run()
            {
                controller.dismissResult();
            }

            {
                controller = OneTapBoostController.this;
            }
        };
        // The listener is registered once, so every pass of this cleaner reports to this
        // controller.
        cleaner = new ProcessCleaner(2);
        cleaner.getObserver().add(eventListener);
    }

    @Override
    protected final void handleEvent(int i, int j)
    {
        switch(i){
            case 1:
                // Command 1 is ignored unless step is 0, so a tap during a boost or while the
                // result is shown does nothing.
                switch(step){
                    case 0:
                        step = 1;
                        Log2.logEvent("shortcut.boost");
                        Log2.logEventWithArgs("main.info", "session.on.start", "ClearShortcut");
                        Log2.startTimedEvent("RocketBoost.TimeSpend");
                        cleaner.stop();
                        cleaner.start();
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    public final void showBoost()
    {
        boostWindow = new OverlayWindowView();
        boostView = new OneTapBoostView(AppContext.getAppContext());
        boostView.setListener(new BoostListener() {

            final OneTapBoostController controller;

            @Override
            public final void onBoostFinished()
            {
                String tag = TAG;
                // The overlay is destroyed whichever step follows, so the view is not reused
                // between boosts.
                if(controller.boostWindow != null){
                    controller.boostWindow.destroy();
                    controller.boostWindow = null;
                    controller.boostView = null;
                }
                switch(controller.step){
                    case 1:
                        controller.step = 3;
                        return;
                    case 2:
                        controller.step = 4;
                        controller.showResult();
                        break;
                    default:
                        break;
                }
            }

            {
                controller = OneTapBoostController.this;
            }
        });
        boostWindow.setContentView(boostView);
        boostWindow.show();
        boostView.start();
    }

    final void showResult()
    {
        resultWindow = new WindowView();
        OneTapBoostResultView resultView = new OneTapBoostResultView(AppContext.getAppContext());
        resultWindow.setContentView(resultView);
        // Reports the cleaner's selected count and selectedSize, formatted as text.
        resultView.setResult(cleaner.getSelectedCount(), SizeFormatter.formatSize(cleaner.selectedSize, true));
        resultView.setOnClickListener(new View.OnClickListener() {

            final OneTapBoostController controller;

            @Override
            public final void onClick(View view)
            {
                Intent intent = new Intent(AppContext.getAppContext(), MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context.
                intent.setFlags(0x10000000);
                intent.putExtra("show_poster_flag", 1);
                AppContext.getAppContext().startActivity(intent);
                controller.dismissResult();
            }

            {
                controller = OneTapBoostController.this;
            }
        });
        resultWindow.show();
        // If the user clicks first, the timer later finds resultWindow null and does nothing.
        MainLooperScheduler.postDelayed(closeResultTask, 1500L);
    }

    final void dismissResult()
    {
        // The null check makes a second call harmless, and step returns to 0 only when a window
        // was shown.
        if(resultWindow != null){
            step = 0;
            resultWindow.fadeOut();
            resultWindow = null;
        }
    }
}
