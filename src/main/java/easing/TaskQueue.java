/*
 * Static per-frame runner for Effect objects: runAll updates every unfinished effect and then
 * notifies the single WidgetApp listener. A post or cancel made during runAll is queued and
 * applied after the loop, so the effects Vector is not changed while it is being iterated.
 * Finished effects stay in the list until they are cancelled.
 */
package easing;

import animation3.Effect;
import widget.WidgetApp;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class TaskQueue {
    private static boolean running;
    private static WidgetApp listener;
    private static Vector<Effect> effects = new Vector<>();
    private static ArrayList<Effect> pendingAdds = new ArrayList<>();
    private static ArrayList<Effect> pendingRemoves = new ArrayList<>();
    private static Vector<Effect> idle = new Vector<>();

    public static void runAll() {

        running = true;
        // The listener is notified only when at least one effect is registered.
        if (effects.size() > 0) {
            Enumeration<Effect> elems = effects.elements();

            while (elems.hasMoreElements()) {
                Effect e = elems.nextElement();
                if (e != null && !e.finished) {
                    e.update();
                }
            }

            notifyListener();
        }
        running = false;

        // Adds are applied before removes, so an effect posted and then cancelled during the same
        // run ends up removed.
        while (!pendingAdds.isEmpty()) {
            post(pendingAdds.remove(0));
        }

        while (!pendingRemoves.isEmpty()) {
            cancel(pendingRemoves.remove(0));
        }
    }

    public static void setListener(WidgetApp listener){
        TaskQueue.listener = listener;
    }

    public static void post(Effect effect){
        if(running){
            pendingAdds.add(effect);
        }
        else {
            effects.addElement(effect);
        }
    }

    public static void cancel(Effect effect) {
        if(running){
            // Marking it finished at once makes the running loop skip it even before it is
            // removed.
            effect.finished = true;
            pendingRemoves.add(effect);
        }
        else {
            effects.removeElement(effect);
        }
    }

    private static void notifyListener(){
        WidgetApp temp = listener;
        if(temp!=null){
            temp.onUpdate();
        }
    }
}
