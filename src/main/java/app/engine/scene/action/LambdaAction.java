/*
 * Wraps a per-frame callback as a pooled scene2d action that finishes on the frame the callback
 * returns true.
 */
package app.engine.scene.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Action that calls its step every frame and ends on the frame the step returns true.
 */
public class LambdaAction extends Action {

    public interface Step {
        boolean update(float delta, Actor actor);
    }

    private Step step;

    public static LambdaAction create(Step step) {
        // The action is taken from the shared pool for this class, so it goes back there when its
        // actor drops it.
        LambdaAction action = Actions.action(LambdaAction.class);
        action.step = step;
        return action;
    }

    @Override
    public boolean act(float delta) {
        return step.update(delta, actor);
    }

    @Override
    public void reset() {
        super.reset();
        // Dropping the step means a pooled action keeps no callback and no captured objects.
        step = null;
    }
}
