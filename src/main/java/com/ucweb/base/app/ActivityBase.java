/*
 * Maps each activity lifecycle callback to a number handed to its component: create 1, start 2,
 * resume 3, pause 4, stop 5, destroy 6. A static map holds the newest instance of each concrete
 * subclass. When a new instance is created, the previous one's component is detached and driven on
 * to 6. The lifecycle overrides are final, so subclasses add behaviour only through the component
 * returned by createComponent.
 */
package com.ucweb.base.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

public abstract class ActivityBase extends Activity {

    /**
     * Keyed by the concrete subclass and holding a strong reference to its latest instance until a
     * newer one replaces it.
     */
    private static final HashMap<Class<?>, ActivityBase> instances = new HashMap<Class<?>, ActivityBase>();

    /**
     * Field initializers run before any subclass field initializer, so an override of
     * createComponent sees the subclass's fields at their default values.
     */
    private ActivityComponent component = createComponent();

    @Override protected final void onCreate(Bundle savedInstanceState) {
        Class<?> clz = getClass();
        ActivityBase instance = instances.get(clz);
        instances.put(clz, this);

        // bring the previous instance's controller down to destroyed
        if (instance != null) {
            ActivityController mc = instance.component;
            // Nulling the old instance's field turns its remaining lifecycle callbacks into no-ops
            // through their null checks.
            instance.component = null;
            // Chooses the steps needed to bring the old component from its present state to 6.
            switch (mc.state.getState()) {
                case 1:
                case 5: {
                    mc.dispatchState(6);
                    break;
                }

                // Falls through, so a resumed component receives 4, then 5, then 6 in order.
                case 3:
                    mc.dispatchState(4);

                case 2:
                case 4: {
                    mc.dispatchState(5);
                    mc.dispatchState(6);
                    break;
                }
            }
        }

        super.onCreate(savedInstanceState);

        // No null check is needed, because only a later instance's onCreate clears this field.
        component.dispatchState(1);
    }

    @Override protected final void onStart() {
        super.onStart();

        if (component != null) {
            component.dispatchState(2);
        }
    }

    @Override protected final void onPause() {
        super.onPause();

        if (component != null) {
            component.dispatchState(4);
        }
    }

    @Override protected final void onResume() {
        super.onResume();

        if (component != null) {
            component.dispatchState(3);
        }
    }

    @Override protected final void onStop() {
        super.onStop();

        if (component != null) {
            component.dispatchState(5);
        }
    }

    @Override protected final void onDestroy() {
        super.onDestroy();

        if (component != null) {
            component.dispatchState(6);
        }
    }

    @Override protected final void onNewIntent(Intent intent) {
        if (component != null) {
            component.onIntent(intent);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (component != null) {
            component.onResultReceived(requestCode, resultCode);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The component gets the key first; the default handling runs only when there is no
        // component or it returns false.
        return (component != null && component.onKeyPressed(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    protected abstract ActivityComponent createComponent();
}
