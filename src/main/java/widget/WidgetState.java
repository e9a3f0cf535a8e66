package widget;

/**
 * The state WidgetApp keeps for the widgets it hosts; nothing is read from it yet.
 */
public class WidgetState {
}
