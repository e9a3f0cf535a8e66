package multitype;

import androidx.annotation.NonNull;

/**
 * Thrown when an item's class has no registered item binder.
 */
public class BinderNotFoundException extends RuntimeException {

    public BinderNotFoundException(@NonNull Class<?> clazz) {
        super("Do you have registered the binder for {className}.class in the adapter/pool?"
                .replace("{className}", clazz.getSimpleName()));
    }
}
