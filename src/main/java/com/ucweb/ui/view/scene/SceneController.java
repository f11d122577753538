package com.ucweb.ui.view.scene;

import android.view.View;

import com.ucweb.base.collect.Pair;
import com.ucweb.base.collect.ValueHolder;
import com.ucweb.base.collect.event.ValueFilter;
import com.ucweb.base.model.PooledMap;
import com.ucweb.ui.gate.DataGate;

import java.util.ArrayList;

/**
 * Scene controller.
 */
public abstract class SceneController extends DataGate {
    public static final int FLAG_COMMAND_CHANGED = 0x01;
    public static final int FLAG_SIZE_AVAILABLE = 0x02;

    /**
     * Pending commands, first in, first out. Each is a code with arguments, whose order must match
     * the switch in SceneLayout.processQueue.
     */
    final ArrayList<Pair<Integer, Object[]>> commands = new ArrayList<Pair<Integer, Object[]>>();
    int width, height;

    public SceneController() {
        getObserver().setFilter(new ValueFilter(this) {
            @Override
            public final Object resolve(final int key, final ValueHolder target) {
                switch (key) {
                    case FLAG_COMMAND_CHANGED:
                        // True while any command is pending; the size flag is true only while both
                        // dimensions are non-zero.
                        target.value = commands.size() > 0;
                        break;
                    case FLAG_SIZE_AVAILABLE:
                        target.value = (width != 0 && height != 0);
                        break;
                    default:
                        break;
                }
                return null;
            }
        });
    }

    public abstract View getView(int viewId);

    /**
     * Push a new item into this stack, with no update.
     *
     * @param enter   Transition animator.
     * @param viewId  New view id.
     */
    public final void push(final AnimatedSceneTransition enter, final int viewId) {
        enqueuePush(null, enter, viewId, null);
    }

    /**
     * Push a new item into this stack, with a message for the scene contents.
     *
     * @param enter   Transition animator.
     * @param viewId  New view id.
     * @param args    Message passed to the scene contents.
     */
    public final void pushWithCallback(AnimatedSceneTransition enter, int viewId, PooledMap args) {
        enqueuePush(null, enter, viewId, args);
    }

    /**
     * Push a new item into this stack.
     *
     * @param update  Update transition to apply to previous item.
     * @param enter   Transition animator for new item.
     * @param viewId  New view id.
     */
    public final void pushTransition(final SceneTransition update, final AnimatedSceneTransition enter,
                                     final int viewId) {
        enqueuePush(update, enter, viewId, null);
    }

    /**
     * The push case reads args back in exactly this order: update, enter, viewId, message.
     */
    private void enqueuePush(SceneTransition update, AnimatedSceneTransition enter, int viewId, PooledMap args) {
        commands.add(new Pair<Integer, Object[]>(1, // push
                new Object[]{update, enter, viewId, args}));
        dispatch(FLAG_COMMAND_CHANGED, null);
    }

    /**
     * Pop out current scene item, and prior scene item will be resume.
     */
    public final void pop() {
        popWithCallback(null);
    }

    /**
     * Pop out current scene item, passing a message to the scene contents.
     *
     * @param args Message passed to the scene contents.
     */
    public final void popWithCallback(final PooledMap args) {
        commands.add(new Pair<Integer, Object[]>(2, new Object[]{args})); // pop
        dispatch(FLAG_COMMAND_CHANGED, null);
    }

    /**
     * Remove prior scene just without pop.
     */
    public final void removePrevious() {
        // Offset -1 and count 1 remove the single entry directly below the top; the top inherits
        // that entry's exit transition.
        commands.add(new Pair<Integer, Object[]>(3, new Object[]{-1, 1})); // remove
        dispatch(FLAG_COMMAND_CHANGED, null);
    }

    /**
     * Add a view at the place just before top.
     *
     * @param transition Transition animator for the new entry.
     */
    public final void insertBeforeTop(final AnimatedSceneTransition transition) {
        // Offset 0 inserts just below the top with view id 1, and the displaced top gets a null
        // exit transition.
        commands.add(new Pair<Integer, Object[]>(4, // insert
                new Object[]{0, transition, 1, null}));
        dispatch(FLAG_COMMAND_CHANGED, null);
    }

    public final void updateTop(final AnimatedSceneTransition mutateTransition) {
        // Replaces the top's exit transition with null and its enter transition with the given
        // one.
        commands.add(new Pair<Integer, Object[]>(5, // update top
                new Object[]{0, null, mutateTransition}));
        dispatch(FLAG_COMMAND_CHANGED, null);
    }

    final Pair<Integer, Object[]> takeCommand() {
        // Takes from the head, so commands run in the order they were issued.
        return commands.isEmpty() ? null : commands.remove(0);
    }

    final void requestRemove() {
        // Dispatched when a pop finds one entry or none.
        dispatch(3, null);
    }

    final void flush() {
        // Dispatched when the scene animation ends, before the layout resets.
        dispatch(4, null);
    }

    public final int getWidth() {
        return width;
    }

    final void setSize(int width, int height) {
        // Only an actual change dispatches FLAG_SIZE_AVAILABLE, so repeated measures at the same
        // size stay silent.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            dispatch(FLAG_SIZE_AVAILABLE, null);
        }
    }
}
