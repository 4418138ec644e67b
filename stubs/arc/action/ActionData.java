package arc.action;

import net.minecraft.class_3222;

// Stand-in for the action system's action data, as a job coin event hands it on.
public class ActionData {
    private final Object sourceActionHolder;
    private final class_3222 player;

    public ActionData(Object sourceActionHolder, class_3222 player) {
        this.sourceActionHolder = sourceActionHolder;
        this.player = player;
    }

    public Object getSourceActionHolder() {
        return sourceActionHolder;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
