/*
 * Mutable holder for one public boolean switch, false until set.
 */
package flags;

public class Flags {

    public boolean enabled;

}
