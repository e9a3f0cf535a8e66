/*
 * Callback that GuideFragment's host activity implements; it receives 1 or 2 for the chosen step.
 */
package app.guide;

public interface StepListener {
    void onStepSelected(int i);
}
